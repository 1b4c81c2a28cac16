/*
 * Lets the user choose one of three base privacy levels, 0, 1 or 2, and opens the per-clip editor.
 * The starting level comes from the "VodPrivacy" intent extra and is shown as a single visible
 * check image. Tapping a level sends an UpdatePrivacy request. Only when it succeeds do the check
 * mark and mVodPrivacy change. The new value is written to UserSettingActivity.mVodPrivacy, and
 * the back button returns it as "VodPrivacyNew" with RESULT_OK.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.FunCom;

//修改基本隐私
public class UserSettingPrivacyActivity extends Activity {
	final static String TAG = "UserSettingPrivacyActivity";
	Context mContext;

	LinearLayout ll_back = null;
	LinearLayout ll_privacy_all, ll_privacy_only_friend, ll_privacy_only_self;
	ImageView iv_privacy_all, iv_privacy_only_friend, iv_privacy_only_self;
	TextView tv_privacy_advance_edit = null;
	UserInfo mUserInfo = null;
	/**
	 * Stays null when no extra is passed and no save succeeds, and is replaced only by a
	 * successful update.
	 */
	String mVodPrivacy = null;// 公共0，互粉1， 私有2

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.activityUserSetPriv_ll_back:
				gotoPrev();
				break;
			case R.id.tv_privacy_advance_edit:
				Intent intent = new Intent(mContext,
						UserSettingPrivAllActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_privacy_all:
				updateBasePrivacy(0);

				break;
			case R.id.ll_privacy_only_friend:
				updateBasePrivacy(1);

				break;
			case R.id.ll_privacy_only_self:
				updateBasePrivacy(2);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_setting_privacy);

		mContext = this;
		// 用户信息
		mUserInfo = GlobalData.getUserInfo();
		// Without user info, initCtrl is skipped, so no view gets a click listener and nothing
		// here can reach code that reads mUserInfo.
		if (mUserInfo == null) {
			FunCom.showToast("请先登录！");
		} else {
			// 接受参数
			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				mVodPrivacy = b.getString("VodPrivacy");
			}

			initCtrl();

			// A non-numeric extra is caught and only printed, which leaves the check images as the
			// layout set them.
			if (mVodPrivacy != null && mVodPrivacy.length() > 0) {
				try {
					setPrivItemSelected(Integer.parseInt(mVodPrivacy));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// umengsdk统计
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

	void initCtrl() {
		ll_back = (LinearLayout) findViewById(R.id.activityUserSetPriv_ll_back);
		ll_back.setOnClickListener(clickListener);
		tv_privacy_advance_edit = (TextView) findViewById(R.id.tv_privacy_advance_edit);
		ll_privacy_all = (LinearLayout) findViewById(R.id.ll_privacy_all);
		iv_privacy_all = (ImageView) findViewById(R.id.iv_privacy_all);
		ll_privacy_only_friend = (LinearLayout) findViewById(R.id.ll_privacy_only_friend);
		iv_privacy_only_friend = (ImageView) findViewById(R.id.iv_privacy_only_friend);
		ll_privacy_only_self = (LinearLayout) findViewById(R.id.ll_privacy_only_self);
		iv_privacy_only_self = (ImageView) findViewById(R.id.iv_privacy_only_self);
		ll_privacy_all.setOnClickListener(clickListener);
		ll_privacy_only_friend.setOnClickListener(clickListener);
		ll_privacy_only_self.setOnClickListener(clickListener);
		tv_privacy_advance_edit.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * type is 0, 1 or 2, coming from the three option rows in the click listener.
	 */
	void updateBasePrivacy(int type) {
		// /LiveInterface.aspx?action=UpdatePrivacy&type=1&userId=3
		String urlString = ConfigInfo.Link_Base
				+ "LiveInterface.aspx?action=UpdatePrivacy" + "&type=" + type
				+ "&userId=" + mUserInfo.getUserId() + "&rnd="
				+ System.currentTimeMillis();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// ////////////////////参数//////////////////////////
		
		FunCom.addCommonParams(params, httpClient);
		// ////////////////////
		Log.v(TAG, "updateBasePrivacy--" + urlString + ", " + params.toString());

		DialogTools.showProcessDialog(mContext);
		// The handler captures type, so the value applied on success is the one that was sent.
		httpClient.get(urlString, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				DialogTools.dismissProcessDialog();
				try {
					FunCom.showToast("保存成功");
					// Marks and stored value change only here, so a failed request keeps the
					// previous selection on screen.
					setPrivItemSelected(type);

					mVodPrivacy = String.valueOf(type);
					// 回传值
					UserSettingActivity.mVodPrivacy = mVodPrivacy;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				DialogTools.dismissProcessDialog();
				FunCom.showToast("保存失败,可能是网络连接问题。");
				// Records the failed response body through LogFile as well as showing the toast.
				LogFile.v(TAG, responseString);
			}
		});
	}

	/**
	 * Shows one check image for 0, 1 or 2 and hides the other two. Any other value leaves all
	 * three unchanged.
	 */
	void setPrivItemSelected(int type) {
		switch (type) {
		case 0:
			iv_privacy_all.setVisibility(View.VISIBLE);
			iv_privacy_only_friend.setVisibility(View.INVISIBLE);
			iv_privacy_only_self.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_privacy_all.setVisibility(View.INVISIBLE);
			iv_privacy_only_friend.setVisibility(View.VISIBLE);
			iv_privacy_only_self.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_privacy_all.setVisibility(View.INVISIBLE);
			iv_privacy_only_friend.setVisibility(View.INVISIBLE);
			iv_privacy_only_self.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 返回前回传选中的隐私设置
	void gotoPrev() {
		Intent intent = new Intent();
		// Carries null if the screen opened without a value and nothing was saved.
		intent.putExtra("VodPrivacyNew", mVodPrivacy);
		setResult(RESULT_OK, intent);
		finish();
	}

}
