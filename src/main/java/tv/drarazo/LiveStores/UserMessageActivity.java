/*
 * Shows the user message layout without a title bar, registers itself with the application's
 * activity list, and closes when the back row is tapped.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import tv.drarazo.LiveStores.Lib.LiveStoresApplication;

public class UserMessageActivity extends Activity {
	LinearLayout ll_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStoresApplication.getInstance().addActivity(this);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_message);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserMessageActivity.this.finish();
			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The switch has only a default branch, so a click on any view does nothing here.
			switch (v.getId()) {
				default:
					break;
			}
		}
	};
}
