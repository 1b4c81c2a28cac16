/*
 * Shows a full-screen splash with the installed version name, then after a fixed delay opens the
 * login screen or the main screen depending on whether GlobalData holds a user with a non-empty
 * session key, and finishes itself.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;

/**
 * 启动页
 *
 */
public class AppStartActivity extends Activity {
	// 3秒后跳转
	private final int SPLASH_DISPLAY_LENGHT = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView below, otherwise the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 应用运行时，保持屏幕高亮，不锁屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_appstart);

		PackageManager manager = this.getPackageManager();
		try {
			// On NameNotFoundException the label keeps whatever text the layout gives it, and the
			// exception is only printed.
			PackageInfo pi = manager.getPackageInfo("tv.drarazo.LiveStores", 0);
			TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
			versionNumber.setText("版本号:"+pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				UserInfo userInfo = GlobalData.getUserInfo();
				Intent mainIntent;
				// A missing user and an empty session key both count as not logged in and lead to
				// LoginActivity.
				if (userInfo == null || userInfo.getSessionKey().equals("")) {
					mainIntent = new Intent(AppStartActivity.this,
							LoginActivity.class);
				} else {
					mainIntent = new Intent(AppStartActivity.this,
							MainActivity.class);
				}

				AppStartActivity.this.startActivity(mainIntent);
				// Finishing takes the splash off the back stack, so Back from the next screen does
				// not return here.
				AppStartActivity.this.finish();

			}
		}, SPLASH_DISPLAY_LENGHT);
	}

}
