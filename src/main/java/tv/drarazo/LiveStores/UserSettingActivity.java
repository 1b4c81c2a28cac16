/*
 * Settings screen that opens the privacy settings and signs the user out. The privacy value comes
 * in with the launching Intent, is passed on to UserSettingPrivacyActivity, and is replaced when
 * that screen returns RESULT_OK. One shared click listener dispatches on the tapped view's id for
 * all four controls.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;

/**
 * 设置中心
 * 
 */
public class UserSettingActivity extends Activity
{

	static final String TAG = "UserSettingActivity";
	/**
	 * Static, so every instance of this screen shares the privacy value; onCreate overwrites it
	 * only when the launching Intent carries extras.
	 */
	public static String mVodPrivacy = null;
	protected Context mContext;
	LinearLayout ll_UserSet_Privacy = null; // 隐私设置菜单栏
	ImageView iv_back = null; // 返回图标
	TextView tv_back = null; // 标题栏的返回
	Button btn_exit = null; // 退出按钮
	
	/** 控件事件 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		// The view id picks the action; ids not listed do nothing.
		public void onClick(View v)
		{
			int resId = v.getId();
			switch (resId)
			{
				case R.id.activityUserSet_ll_UserSet_Privacy: // 隐私设置
					Intent intent = new Intent(mContext, UserSettingPrivacyActivity.class);
					intent.putExtra("VodPrivacy", mVodPrivacy);
					// Request code 1; onActivityResult reads the new value without checking the
					// code.
					startActivityForResult(intent, 1);
					break;

				case R.id.activityUserSetting_iv_back:// 头部返回按钮
					finish();

				case R.id.activityUserSetting_tv_back:// 头部返回按钮
					finish();
					break;

				// Logs the user out, signs the analytics profile off, then asks the application
				// object to exit.
				case R.id.activityUserSetting_Exit: // 退出按钮
					GlobalData.getUserInfo().LogOut();
					MobclickAgent.onProfileSignOff();
					LiveStoresApplication.getInstance().exit();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_setting);
		mContext = this;
		// Without extras the previous static value is kept.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mVodPrivacy = bundle.getString("VodPrivacy");
		}
		initCtrl();
	}

	void initCtrl()
	{
		ll_UserSet_Privacy = (LinearLayout) findViewById(R.id.activityUserSet_ll_UserSet_Privacy);
		iv_back = (ImageView) findViewById(R.id.activityUserSetting_iv_back);
		tv_back = (TextView) findViewById(R.id.activityUserSetting_tv_back);
		btn_exit = (Button) findViewById(R.id.activityUserSetting_Exit);
		ll_UserSet_Privacy.setOnClickListener(clickListener);
		iv_back.setOnClickListener(clickListener);
		tv_back.setOnClickListener(clickListener);
		btn_exit.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or an empty result keeps the old value; a result Intent without VodPrivacyNew
		// sets it to null.
		if (resultCode == RESULT_OK && data != null)
		{
			mVodPrivacy = data.getStringExtra("VodPrivacyNew");
		}
	}

}
