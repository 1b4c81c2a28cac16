/*
 * Callback contract for results delivered to an activity's onActivityResult.
 */
package tv.drarazo.LiveStores.Interface;

import android.content.Intent;

public interface ActivityResultEvent {
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
