/*
 * Callback contract for an activity's pause, resume and stop events.
 */
package tv.drarazo.LiveStores.Interface;

public interface ActivityEvent
{
	void onPause();
	
	void onResume();
	
	void onStop();
}
