/*
 * Builds the personal-center screen: it loads the user's profile summary from the server and binds
 * it into header views and counters. Nearly every row shares one click listener that turns the
 * row's id into the screen to open. GetUserInfo sends the request from both onCreate and onResume,
 * and GetUserInfoCallback parses the reply into userCenterInfo. When that result is non-null,
 * BindUserInfo fills the views and closes the progress dialog. Only the settings row reads
 * userCenterInfo outside the callback.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

public class UserCenterActivity extends Activity {
	private static final String TAG = "UserCenterActivity";
	/**
	 * Replaced by each successful reply. A reply that cannot be parsed sets it back to null, which
	 * the settings click checks before reading it.
	 */
	UserCenterInfo userCenterInfo = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView userSetting = null;
	private ImageView userImage = null;
	private ImageView userLevel = null;
	private TextView userName = null;
	private TextView userSignature = null;
	private RatingBar userFaceLevel = null;
	private LinearLayout ll_user_attention = null;
	private TextView ll_user_attentiontxt = null;
	private LinearLayout ll_user_fans = null;
	private TextView ll_user_fanstxt = null;
	private LinearLayout ll_user_receive = null;
	private TextView ll_user_receivetxt = null;
	private LinearLayout ll_user_send = null;
	private TextView ll_user_sendtxt = null;
	private LinearLayout ll_user_order = null;
	private LinearLayout ll_user_pay = null;
	private LinearLayout ll_user_check = null;
	private LinearLayout ll_user_reply = null;
	private LinearLayout ll_user_shop = null;
	private LinearLayout ll_user_wallet = null;
	private LinearLayout ll_user_live = null;
	private LinearLayout ll_user_message = null;
	private LinearLayout ll_user_fav = null;
	private LinearLayout ll_user_adress = null;
	private LinearLayout ll_user_date = null;
	private LinearLayout ll_user_money = null;
	private LinearLayout ll_user_setting = null;
	private TextView ll_user_wallettxt = null;
	private LinearLayout mainLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_center);
		// Made visible in onWindowFocusChanged. This method only ever sets it to visible.
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		initCtrl();
		// The reply is handled later on the main thread, so the dialog opened on the next line is
		// already showing when a callback closes it.
		GetUserInfo();
		CustomDialog.startProgressDialog(this,"加载中");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onResume also runs right after onCreate, so the first display sends a second request.
		// Each later return to this screen reloads the counters, and every successful reply binds
		// the views again.
		GetUserInfo();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// 绑定页面控件
	void initCtrl() {
		userSetting = (ImageView) findViewById(R.id.userSetting);
		// The settings icon and the avatar open the same profile-editing screen.
		userSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserInfoSetActivity.class);
				startActivity(intent);
			}
		});
		userImage = (ImageView) findViewById(R.id.userImage);
		userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, UserInfoSetActivity.class);
				startActivity(intent);
			}
		});
		userLevel = (ImageView) findViewById(R.id.userLevel);
		// 用户名，签名等信息
		userName = (TextView) findViewById(R.id.userName);
		userSignature = (TextView) findViewById(R.id.userSignature);
		userFaceLevel = (RatingBar) findViewById(R.id.userFaceLevel);
		// 个人中心的点击事件
		ll_user_attention = (LinearLayout) findViewById(R.id.ll_user_attention);
		ll_user_attention.setOnClickListener(layoutClickListener);
		ll_user_attentiontxt = (TextView) findViewById(R.id.ll_user_attentiontxt);
		ll_user_fans = (LinearLayout) findViewById(R.id.ll_user_fans);
		ll_user_fans.setOnClickListener(layoutClickListener);
		ll_user_fanstxt = (TextView) findViewById(R.id.ll_user_fanstxt);
		ll_user_receive = (LinearLayout) findViewById(R.id.ll_user_receive);
		ll_user_receive.setOnClickListener(layoutClickListener);
		ll_user_receivetxt = (TextView) findViewById(R.id.ll_user_receivetxt);
		ll_user_send = (LinearLayout) findViewById(R.id.ll_user_send);
		ll_user_send.setOnClickListener(layoutClickListener);
		ll_user_sendtxt = (TextView) findViewById(R.id.ll_user_sendtxt);
		ll_user_order = (LinearLayout) findViewById(R.id.ll_user_order);
		ll_user_order.setOnClickListener(layoutClickListener);
		ll_user_pay = (LinearLayout) findViewById(R.id.ll_user_pay);
		ll_user_pay.setOnClickListener(layoutClickListener);
		ll_user_check = (LinearLayout) findViewById(R.id.ll_user_check);
		ll_user_check.setOnClickListener(layoutClickListener);
		ll_user_reply = (LinearLayout) findViewById(R.id.ll_user_reply);
		ll_user_reply.setOnClickListener(layoutClickListener);
		ll_user_shop = (LinearLayout) findViewById(R.id.ll_user_shop);
		ll_user_shop.setOnClickListener(layoutClickListener);
		ll_user_wallet = (LinearLayout) findViewById(R.id.ll_user_wallet);
		ll_user_wallet.setOnClickListener(layoutClickListener);
		ll_user_live = (LinearLayout) findViewById(R.id.ll_user_live);
		ll_user_live.setOnClickListener(layoutClickListener);
		ll_user_message = (LinearLayout) findViewById(R.id.ll_user_message);
		ll_user_message.setOnClickListener(layoutClickListener);
		ll_user_fav = (LinearLayout) findViewById(R.id.ll_user_fav);
		ll_user_fav.setOnClickListener(layoutClickListener);
		ll_user_adress = (LinearLayout) findViewById(R.id.ll_user_adress);
		ll_user_adress.setOnClickListener(layoutClickListener);
		ll_user_date = (LinearLayout) findViewById(R.id.ll_user_date);
		ll_user_date.setOnClickListener(layoutClickListener);
		ll_user_money = (LinearLayout) findViewById(R.id.ll_user_money);
		ll_user_money.setOnClickListener(layoutClickListener);
		ll_user_setting = (LinearLayout) findViewById(R.id.ll_user_setting);
		ll_user_setting.setOnClickListener(layoutClickListener);
		ll_user_wallettxt = (TextView) findViewById(R.id.ll_user_wallettxt);
	}

	/**
	 * Only these ids open a screen. Every other row registered with this listener falls
	 * through to default and does nothing.
	 */
	View.OnClickListener layoutClickListener = new View.OnClickListener() {// 监听点击事件
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ll_user_attention:// 我的关注
				intent = new Intent(UserCenterActivity.this,
						UserAttentionActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_user_fans:// 我的粉丝
				intent = new Intent(UserCenterActivity.this,
						UserFansActivity.class);
				startActivity(intent);
				break;

			case R.id.ll_user_money:// 我的收益
				intent = new Intent(UserCenterActivity.this,
						AmountPayActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_user_live:// 我的直播
				intent = new Intent(UserCenterActivity.this,
						LiveVideoActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_user_order:// 全部订单
			case R.id.ll_user_pay:// 待付款
			case R.id.ll_user_check:// 待收货
			case R.id.ll_user_reply:// 待评价
				intent = new Intent(UserCenterActivity.this,
						UserOrderListActivity.class);
				// The order rows map to an Id extra: all orders give "0", unpaid gives "1",
				// awaiting delivery gives "2", and to review gives "3". For example, tapping
				// ll_user_check starts UserOrderListActivity with Id "2".
				intent.putExtra("Id", v.getId() == R.id.ll_user_order ? "0" : v.getId() == R.id.ll_user_pay ? "1"
						: v.getId() == R.id.ll_user_check ? "2" : "3");
				startActivity(intent);
				break;
			case R.id.ll_user_message:// 我的消息
				intent = new Intent(UserCenterActivity.this,
						UserMessageActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_user_setting:// 系统设置
				intent = new Intent(UserCenterActivity.this,
						UserSettingActivity.class);
				// VodPrivacy is added only after a reply has parsed and carries that value.
				// Otherwise the settings screen opens without the extra.
				if ((userCenterInfo != null)
						&& (userCenterInfo.getVodPrivacy() != null)) {
					intent.putExtra("VodPrivacy",
							userCenterInfo.getVodPrivacy());
				}
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	};

	// 绑定信息
	private void BindUserInfo() {
		// A non-empty head picture URL is loaded over HTTP. A null or empty one falls back to the
		// bundled default avatar.
		if (userCenterInfo.getUserHeadPic() != null
				&& userCenterInfo.getUserHeadPic().length() > 0) {
			imageLoader.displayImage(userCenterInfo.getUserHeadPic(), userImage, LoadImageOptions.getHttpImageOptions(50));
		} else {
			Log.v(TAG, "getUserHeadPic为空");
			imageLoader.displayImage("drawable://" + R.drawable.user_head, userImage, LoadImageOptions.getLocalImageOptions(50));
		}
		// 用户名字、等级和签名
		userName.setText(userCenterInfo.getUserName());
		userSignature.setText(userCenterInfo.getUserSignature());
		// The level must be a decimal integer string, because Integer.parseInt throws on anything
		// else. Values 1 to 5 pick the matching badge drawable.
		switch (Integer.parseInt(userCenterInfo.getUserLevel())) {
		case 1:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_1, userLevel, LoadImageOptions.getLocalImageOptions());
			break;
		case 2:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_2, userLevel, LoadImageOptions.getLocalImageOptions());
			break;
		case 3:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_3, userLevel, LoadImageOptions.getLocalImageOptions());
			break;
		case 4:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_4, userLevel, LoadImageOptions.getLocalImageOptions());
			break;
		case 5:
			imageLoader.displayImage("drawable://" + R.drawable.dengji_5, userLevel, LoadImageOptions.getLocalImageOptions());
			break;
		// Any other level leaves the badge view showing whatever it already had.
		default:

			break;
		}
		// 数值
		ll_user_fanstxt.setText(userCenterInfo.getFans());
		ll_user_attentiontxt.setText(userCenterInfo.getFocus());
		// Received and sent totals are shown with a 元 suffix, e.g. 30 becomes "30元". The balance
		// on the wallet row also gets a 余额 prefix.
		ll_user_receivetxt.setText(userCenterInfo.getUserReceive() + "元");
		ll_user_sendtxt.setText(userCenterInfo.getUserSend() + "元");
		ll_user_wallettxt.setText("余额" + userCenterInfo.getUserAmount() + "元");
		// The face level must parse as a float. The rating bar shows that value, e.g. "3.5" shows
		// three and a half stars.
		userFaceLevel.setRating(Float.parseFloat(userCenterInfo.getFaceLevel()));
		// The dialog is closed only after every view has been bound. If any parse above throws, it
		// stays open.
		CustomDialog.stopProgressDialog();
	}

	// 获取用户信息
	private void GetUserInfo() {
		// The session key is URL-encoded so that characters such as + or & do not break the query
		// string.
		String UserInfostr = ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetUserCenterInfo&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(UserInfostr, this.GetUserInfoCallback);
		Log.v(TAG, "PowerClient.aspx?action=GetUserCenterInfo");
	}

	// 获取用户信息回调
	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

			// A failed request is logged. The page keeps whatever values it showed before.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Log.v(TAG, "个人资料：" + responseString);
			// The raw XML reply is parsed into a new object, and a null result means it could not
			// be read.
			userCenterInfo = UserCenterInfoHandler
					.UserCenterInfoForXml(responseString);
			if (userCenterInfo != null) {// 如果用户信息不为空则刷新页面
				BindUserInfo();
			} else {
				// With nothing to bind, only the dialog is closed and the views keep their earlier
				// values.
				CustomDialog.stopProgressDialog();
			}
		}

	};

	// 获取窗口焦点方法
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus leaves the layout as it is. It only ever changes to visible here.
		if(hasFocus)
			mainLayout.setVisibility(View.VISIBLE);
	}
}
