/*
 * Shows a popup profile card for the audience member passed in the launching intent under
 * "AudienceInfo", and lets the signed-in user follow that member. onCreate reads the extra into
 * liveAudienceInfo, fills the views and keeps the follow icon in imgFocus. A tap on that icon
 * calls AddFocus, whose GET request is answered in AddFocusCallback, which redraws imgFocus from
 * the server's reply. Each tap also sets isChange, which finish turns into result code 1
 * (otherwise 0) so the caller can tell whether a follow was attempted.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.BlogFocusInfoHandler;

/**
 * 弹出用户信息
 */
public class PopupUserInfoActivity extends Activity {

	/**
	 * Read from the intent in onCreate and null when no extra was supplied, in which case onCreate
	 * stops before the follow state and counters are filled.
	 */
	LiveAudienceInfo liveAudienceInfo = null; // 用户信息
	ImageView imgFocus = null; // 添加关注图标
	/**
	 * Set to true on every tap of the follow icon, whether or not AddFocus sends a request, and
	 * never reset; finish maps it to the result code.
	 */
	Boolean isChange = false; // 关注图标是否发生变化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addPopActivity(this);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popupuserinfo);
		liveAudienceInfo = (LiveAudienceInfo) getIntent().getSerializableExtra(
				"AudienceInfo");
		ImageView userHead = (ImageView) this
				.findViewById(R.id.activity_popupuserinfo_userhead);
		ImageView userLevel = (ImageView) this
				.findViewById(R.id.activity_popupuserinfo_userlive);
		TextView userName = (TextView) this
				.findViewById(R.id.activity_popupuserinfo_username);
		TextView userSignature = (TextView) this
				.findViewById(R.id.activity_popupuserinfo_userSignature);
		RatingBar userFaceLevel = (RatingBar) this
				.findViewById(R.id.activity_popupuserinfo_userFaceLevel);
		TextView userFocus = (TextView) this
				.findViewById(R.id.activity_popupuserinfo_userFocus);
		TextView userFans = (TextView) this
				.findViewById(R.id.activity_popupuserinfo_userFans);
		TextView userFavorite = (TextView) this
				.findViewById(R.id.activity_popupuserinfo_userFavorite);
		imgFocus = (ImageView) this
				.findViewById(R.id.activity_popupuserinfo_add);
		imgFocus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFocus();
				isChange = true;
			}
		});

		ImageView msg = (ImageView) this
				.findViewById(R.id.activity_popupuserinfo_msg);
		msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(PopupUserInfoActivity.this, "私信功能暂未开发,敬请期待",
						Toast.LENGTH_SHORT).show();
			}
		});

		if (liveAudienceInfo != null) {
			// Appending "" turns a null head URL into the text "null" instead of passing null to
			// the loader.
			ImageLoader.getInstance().displayImage(
					liveAudienceInfo.getAudienceHead() + "", userHead,
					LoadImageOptions.getHttpImageOptions(80));
			userName.setText(liveAudienceInfo.getAudienceName());
			// A null or empty signature falls back to a fixed placeholder line.
			if (liveAudienceInfo.getAudienceSignature() != null
					&& liveAudienceInfo.getAudienceSignature().length() > 0)
				userSignature.setText(liveAudienceInfo.getAudienceSignature());
			else
				userSignature.setText("这个家伙很懒,什么都没留下..");

			// The level must be a decimal integer string or parseInt throws NumberFormatException;
			// 0 hides the icon, 1 to 5 pick dengji_1 to dengji_5 (for example "3" shows dengji_3),
			// and any other value leaves the view as laid out.
			Integer userLevelInt = Integer.parseInt(liveAudienceInfo
					.getAudienceLevel());
			switch (userLevelInt) {
			// 用户等级图标,0级不显示
			case 0:
				userLevel.setVisibility(View.GONE);
				break;
			case 1:
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.dengji_1,
						userLevel, LoadImageOptions.getLocalImageOptions());
				break;
			case 2:
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.dengji_2,
						userLevel, LoadImageOptions.getLocalImageOptions());
				break;
			case 3:
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.dengji_3,
						userLevel, LoadImageOptions.getLocalImageOptions());
				break;
			case 4:
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.dengji_4,
						userLevel, LoadImageOptions.getLocalImageOptions());
				break;
			case 5:
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.dengji_5,
						userLevel, LoadImageOptions.getLocalImageOptions());
				break;

			default:
				break;
			}

			// parseFloat likewise throws on a non-numeric face level; "3.5" sets the rating to
			// 3.5.
			userFaceLevel.setRating(Float.parseFloat(liveAudienceInfo
					.getAudienceFaceLevel()));
		}
		if (liveAudienceInfo == null) {
			return;
		}
		// 判断是否关注
		if (Boolean.parseBoolean(liveAudienceInfo.getAudienceIsFocus())) {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.my_top_abate_hover, imgFocus,
					LoadImageOptions.getLocalImageOptions());
		} else {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.my_top_add_red, imgFocus,
					LoadImageOptions.getLocalImageOptions());
		}
		userFans.setText(liveAudienceInfo.getAudienceFans());
		userFocus.setText(liveAudienceInfo.getAudienceFocus());
		userFavorite.setText(liveAudienceInfo.getAudienceLiveNumber());
	}

	/**
	 * The result code and the "ResultCode" extra always carry the same value, so the caller can
	 * read either; the default back-key handling also closes the screen through this method.
	 */
	@Override
	public void finish() {
		// 关注状态改变
		if (isChange) {
			Intent mIntent = new Intent();
			mIntent.putExtra("ResultCode", 1);
			this.setResult(1, mIntent);
		}
		// 关注状态未改变
		else {
			Intent mIntent = new Intent();
			mIntent.putExtra("ResultCode", 0);
			this.setResult(0, mIntent);
		}
		super.finish();
	}

	/**
	 * 添加关注用户
	 */
	private void AddFocus() {
		UserInfo userInfo = GlobalData.getUserInfo(); // 用户信息
		// With no stored user or an empty session key nothing is sent and no message appears.
		if (userInfo != null && !userInfo.getSessionKey().equals("")) {
			// Following oneself is refused locally by comparing the two ids as strings.
			if (!userInfo.getUserId().equals(liveAudienceInfo.getAudienceId())) {
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				// The session key is URL-encoded, while the audience id is appended as it stands.
				asyncHttpClient.get(ConfigInfo.Link_Base
						+ "PowerClient.aspx?action=AddFocus&" + "SessionKey="
						+ URLEncoder.encode(userInfo.getSessionKey())
						+ "&userId=" + liveAudienceInfo.getAudienceId(),
						AddFocusCallback);
			} else {
				Toast.makeText(PopupUserInfoActivity.this, "不能关注自己",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 关注用户请求工作网络回调
	 * 
	 */
	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// On failure the icon keeps whatever it showed before the tap.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(PopupUserInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// The icon follows the server's answer rather than a local toggle: true shows the
			// followed icon, false the add icon.
			Boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if (isFocus) {
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.my_top_abate_hover, imgFocus,
						LoadImageOptions.getLocalImageOptions());
			} else {
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.my_top_add_red, imgFocus,
						LoadImageOptions.getLocalImageOptions());
			}
		}
	};

}
