/*
 * Shows the signed-in user's profile page. onCreate wires five clickable rows to a shared listener
 * and opens a progress dialog. onResume requests the profile XML with the global session key, so
 * it runs on first display and again each time the screen returns. GetUserInfoCallback parses the
 * reply into userCenterInfo. When parsing succeeds, BindUserInfo fills the views and closes the
 * dialog; when parsing or the request fails, only the dialog is closed.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

// 个人中心Activity
public class UserCenterActivityNew extends Activity {
	private static final String TAG = "UserCenterActivity";
	/**
	 * Replaced by every reply, including with null when a reply can't be parsed; stays null until
	 * the first reply parses.
	 */
	UserCenterInfo userCenterInfo = null; // 获取个人中心信息；
	Button btnExit = null; // 退出
	ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout productLayout = null; // 商品信息box
	LinearLayout UnPayOrderLayout = null; // 待付款订单box
	LinearLayout UnReceiveOrderLayout = null; // 待收货订单box
	LinearLayout UnCommentLayout = null; // 待评价订单box
	LinearLayout AfterSaleLayout = null; // 退换货订单box
	LinearLayout AllOrderLayout = null; // 所有订单box
	LinearLayout saleOrderLayout = null; // 已认购值
	LinearLayout liveVideoLayout = null; // 直播视频
	LinearLayout ll_MyFaceValue = null; // 颜值信息
	LinearLayout ll_MyLiveMenu = null; // 直播点播信息
	LinearLayout ll_MyMessage = null; // 我的消息
	LinearLayout ll_userInfoSet = null; // 个人信息设置
	LinearLayout ll_top_UserName = null; // top 点击跳转到个人信息界面
	LinearLayout ll_subNum_attention = null; // 关注点击
	LinearLayout ll_subNum_fans = null; // 粉丝点击
	/**
	 * Filled from the face-level string in BindUserInfo.
	 */
	RatingBar rb_userFaceLevel = null; // 颜值等级

	/**
	 * 个人信息回调
	 */
	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, "个人资料：" + responseString);
			// A null result means the reply couldn't be parsed; in that case the views keep
			// whatever values they had before.
			userCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(responseString);
			if (userCenterInfo != null)
				BindUserInfo();
			else
				CustomDialog.stopProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			// No message is shown on failure, and the views are left unchanged.
			CustomDialog.stopProgressDialog();
		}

	};

	/**
	 * 订单点击事件
	 */
	View.OnClickListener orderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usercenter);
		// initCtrl looks views up in this layout, so it must follow setContentView.
		initCtrl();
		// This dialog is closed at the end of BindUserInfo, or when the request fails.
		CustomDialog.startProgressDialog(this, "加载中");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Because onCreate runs before onResume, this also performs the first load.
		GetUserInfo();
	}


	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 给控件绑定点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views whose ids aren't listed here are ignored.
			switch (v.getId()) {
				case R.id.ll_top_UserName:
					Intent intent = new Intent(UserCenterActivityNew.this,
							UserInfoSetActivity.class);
					startActivity(intent);
					// The request goes out at once, while the next screen is opening; onResume
					// sends another when this screen comes back.
					GetUserInfo();
					break;
				case R.id.ll_subNum_attention:
					Intent intent2 = new Intent(UserCenterActivityNew.this,
							UserAttentionActivity.class);
					startActivity(intent2);
					break;
				case R.id.ll_subNum_fans:
					Intent intent3 = new Intent(UserCenterActivityNew.this,
							UserFansActivity.class);
					startActivity(intent3);
					break;
				case R.id.activityUserCenter_MyLiveMenu:
					Intent intents= new Intent(UserCenterActivityNew.this,
							LiveVideoActivity.class);
					startActivity(intents);
					break;
				case R.id.activityUserCenter_UserInfoSet:
					Intent intents2= new Intent(UserCenterActivityNew.this,
							UserSettingActivity.class);
					// The privacy value is passed only once a profile has loaded; otherwise the
					// settings screen gets no extra.
					if (userCenterInfo!=null && userCenterInfo.getVodPrivacy()!=null){
						intents2.putExtra("VodPrivacy", userCenterInfo.getVodPrivacy());
					}
					startActivity(intents2);
					GetUserInfo();
					break;
			}
		}
	};

	/**
	 * Looks up the rating bar and the five clickable rows, and gives all five the same
	 * clickListener. If the layout is missing, findViewById returns null and setOnClickListener
	 * throws.
	 */
	void initCtrl()
	{
		ll_top_UserName= (LinearLayout) findViewById(R.id.ll_top_UserName);
		rb_userFaceLevel= (RatingBar) findViewById(R.id.rb_userFaceLevel);
		ll_MyFaceValue = (LinearLayout) findViewById(R.id.activityUserCenter_MyFaceValue);
		ll_MyLiveMenu = (LinearLayout) findViewById(R.id.activityUserCenter_MyLiveMenu);
		ll_userInfoSet = (LinearLayout) findViewById(R.id.activityUserCenter_UserInfoSet);
		ll_subNum_attention = (LinearLayout) findViewById(R.id.ll_subNum_attention);
		ll_subNum_fans = (LinearLayout) findViewById(R.id.ll_subNum_fans);
		ll_MyLiveMenu.setOnClickListener(clickListener);
		ll_userInfoSet.setOnClickListener(clickListener);
		ll_top_UserName.setOnClickListener(clickListener);
		ll_subNum_attention.setOnClickListener(clickListener);
		ll_subNum_fans.setOnClickListener(clickListener);
	}

	/**
	 * 绑定用户信息
	 */
	private void BindUserInfo() {
		ImageView UserHead = (ImageView) findViewById(R.id.activityUserCenter_UserHead);
		if (userCenterInfo.getUserHeadPic() != null
				&& userCenterInfo.getUserHeadPic().length() > 0) {
			imageLoader.displayImage(userCenterInfo.getUserHeadPic(), UserHead,
					LoadImageOptions.getHttpImageOptions(90));
		} else {
			Log.v(TAG, "getUserHeadPic为空");
			imageLoader.displayImage(
					"drawable://" + R.drawable.user_head,
					UserHead, LoadImageOptions.getLocalImageOptions(90));
		}
		TextView userName = (TextView) findViewById(R.id.activityUserCenter_UserName);
		userName.setText(userCenterInfo.getUserName());// 设置用户名
		TextView userSignature = (TextView) findViewById(R.id.activityUserCenter_UserSignature);
		userSignature.setText(userCenterInfo.getUserSignature()); // 设置用户签名
		ImageView userLevel = (ImageView) findViewById(R.id.activityUserCenter_UserLevel);
		// getUserLevel must hold an integer string, or parseInt throws NumberFormatException.
		int userLevelInt = Integer.parseInt(userCenterInfo.getUserLevel()); // 设置用户等级
		TextView userReceive= (TextView) findViewById(R.id.ll_user_receivetxt);
		// The server value is shown exactly as sent, with the yuan sign appended; for example
		// "12.5" becomes 12.5元.
		userReceive.setText(userCenterInfo.getUserReceive()+"元");
		TextView userSend= (TextView) findViewById(R.id.ll_user_sendtxt);
		userSend.setText(userCenterInfo.getUserSend()+"元");
		// Levels 1 to 5 choose badges dengji_1 to dengji_5; for example, level 3 shows dengji_3.
		// Any other level leaves the badge view unchanged.
		switch (userLevelInt) {
		case 1:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_1, userLevel,LoadImageOptions.getLocalImageOptions());
			break;
		case 2:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_2, userLevel,LoadImageOptions.getLocalImageOptions());
			break;
		case 3:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_3, userLevel,LoadImageOptions.getLocalImageOptions());
			break;
		case 4:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_4, userLevel,LoadImageOptions.getLocalImageOptions());
			break;
		case 5:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_5, userLevel,LoadImageOptions.getLocalImageOptions());
			break;
		default:
			break;
		}
		TextView userFans = (TextView) findViewById(R.id.activityUserCenter_Fans);
		userFans.setText(userCenterInfo.getFans()); // 设置用户粉丝数量
		TextView userFocus = (TextView) findViewById(R.id.activityUserCenter_Focus);
		userFocus.setText(userCenterInfo.getFocus()); // 设置用户关注数量
		// The face level must be a float string; for example, "3.5" fills three and a half stars.
		rb_userFaceLevel.setRating(Float.parseFloat(userCenterInfo.getFaceLevel()));
		// The dialog closes only after every view is filled.
		CustomDialog.stopProgressDialog();
	}

	/**
	 * 获取个人信息
	 */
	private void GetUserInfo() {
		// The one-argument URLEncoder.encode uses the platform default charset.
		String link = ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetUserCenterInfo&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		// Each call makes a new client, but all replies share GetUserInfoCallback. Overlapping
		// requests, such as one from a click and one from onResume, therefore overwrite
		// userCenterInfo in the order they arrive.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(link, GetUserInfoCallback);
		// 不记录sessionKey
		Log.v(TAG, ConfigInfo.Link_Base + "PowerClient.aspx?action=GetUserCenterInfo");
	}
}
