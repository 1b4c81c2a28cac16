/*
 * Registers a new account by phone number, nickname, password and an SMS validation code, then
 * signs the new user in. GetValidateCode checks the phone and asks the server for a code, and a
 * successful reply starts a 60-second countdown that disables the code button. Register validates
 * all four inputs, stores them in fields and posts them; when RegisterCallback sees error id "00"
 * it posts a login with the same phone and password. LoginCallback then stores the returned user
 * in GlobalData and opens MainActivity. Each server reply is parsed by the XML handlers into a
 * header whose error id decides success.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LoginInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.LoginHandler;
import tv.drarazo.LiveStores.Util.Xml.RegisterHandler;

/**
 * 用户注册
 */
public class RegisterActivity extends Activity {

	EditText txtLoginId = null;
	EditText txtLoginPass = null;
	EditText txtUserName = null;
	EditText txtValidateCode = null;
	Button btnLogin = null;
	Button btnRegister = null;
	TextView btnValidateCode = null;
	TextView txtSupport = null;
	TextView txtLogin = null;
	LinearLayout btnBack = null;
	/**
	 * Filled by Register and read again by RegisterCallback for the automatic login, so they hold
	 * the values from the most recent register tap.
	 */
	String loginId;
	String loginPass;
	String userName;
	String validateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		txtLoginId = (EditText) this.findViewById(R.id.register_txtLoginId);
		txtLoginPass = (EditText) this.findViewById(R.id.register_txtLoginPass);
		txtUserName = (EditText) this.findViewById(R.id.register_txtUserName);
		txtValidateCode = (EditText) this
				.findViewById(R.id.register_txtValidateCode);

		txtSupport = (TextView) this.findViewById(R.id.register_txtSupport);
		txtLogin = (TextView) this.findViewById(R.id.register_txtLogin);
		// setFlags replaces the paint's whole flag set with only the underline flag, which marks
		// the login text as a link.
		txtLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnBack = (LinearLayout) this.findViewById(R.id.register_back);
		// Back and the underlined login link do the same thing: open LoginActivity and finish this
		// screen so it does not stay on the stack.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
		btnLogin = (Button) this.findViewById(R.id.register_btnLogin);
		btnRegister = (Button) this.findViewById(R.id.register_btnRegister);
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Register();
			}
		});
		txtLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
			}
		});

		btnValidateCode = (TextView) this
				.findViewById(R.id.register_btnValidateCode);
		btnValidateCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetValidateCode();
			}
		});
	}

	/**
	 * 注册
	 */
	private void Register() {
		// 获取手机号/密码/昵称/验证码
		loginId = txtLoginId.getText().toString();
		loginPass = txtLoginPass.getText().toString();
		userName = txtUserName.getText().toString();
		validateCode = txtValidateCode.getText().toString();

		// 验证手机号
		if (loginId != null && loginId.length() > 0) {
			// 验证手机格式是否规范
			if (!MyTools.isMobileNO(loginId)) {
				// Checks run in the order phone, nickname, password, code, and the first failure
				// shows its toast and returns. An empty phone together with an empty password
				// therefore shows only the phone message. The phone format itself is judged by
				// MyTools.isMobileNO.
				Toast.makeText(RegisterActivity.this, "手机号格式错误",
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			Toast.makeText(RegisterActivity.this, "手机号不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// 验证昵称
		if (userName == null || userName.length() <= 0) {
			// Length checks do not trim, so a nickname made of a single space passes.
			Toast.makeText(RegisterActivity.this, "昵称不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// 验证密码
		if (loginPass == null || loginPass.length() <= 0) {
			Toast.makeText(RegisterActivity.this, "密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// 验证码
		if (validateCode == null || validateCode.length() <= 0) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The password travels in the POST body, while phone, nickname (URL-encoded) and code go
		// in the query string; phone and code are appended as typed.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("loginPass", loginPass);
		asyncHttpClient.post(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=Register&" + "loginId=" + loginId
				+ "&userName="
				+ URLEncoder.encode(userName) + "&code=" + validateCode,
				params, RegisterCallback);
	}

	/**
	 * 注册工作网络回调
	 * 
	 */
	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A network failure is only logged; the user sees no message.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			HeadInfo headInfo = RegisterHandler
					.GetHeadInfoForXml(responseString);
			if (headInfo != null) {
				// Error id "00" means success; the automatic login reuses the loginId and
				// loginPass fields set by Register, and its reply is handled by LoginCallback.
				if (headInfo.getError_Id().equals("00")) {
					// 注册成功
					Toast.makeText(RegisterActivity.this, "注册成功.",
							Toast.LENGTH_LONG).show();
					// 注册成功自动登录
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("loginPass", loginPass);
					asyncHttpClient.post(ConfigInfo.Link_Base
							+ "PowerClient.aspx?action=Login&" + "loginId="
							+ loginId, params, LoginCallback);
				} else {
					// 失败,提示错误信息
					Toast.makeText(RegisterActivity.this,
							headInfo.getError_Desc() + "", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// A null header means the reply could not be parsed.
				Toast.makeText(RegisterActivity.this, "注册失败,请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 登陆工作网络回调
	 * 
	 */
	TextHttpResponseHandler LoginCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The progress dialog is stopped in both outcomes before the reply is parsed.
			CustomDialog.stopProgressDialog();
			LoginInfo loginInfo = LoginHandler.GetLoginInfoForXml(responseString);
			if (loginInfo!=null) {
				// The user info is stored in GlobalData before MainActivity starts so the next
				// screen can read it; a reply that cannot be parsed shows nothing.
				if (loginInfo.getHeadInfo().getError_Id().equals("00"))
				{
					//登录成功,进入APP
					GlobalData.setUserInfo(loginInfo.getUserInfo());
					Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
					RegisterActivity.this.startActivity(intent);
					RegisterActivity.this.finish();
				}
				else
				{
					//失败,提示错误信息
					Toast.makeText(RegisterActivity.this, "登录失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * 获取验证码工作网络回调
	 * 
	 */
	TextHttpResponseHandler GetValidateCodeCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// On failure the countdown is not started, so the code button stays enabled for
			// another try.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			HeadInfo headInfo = RegisterHandler
					.GetHeadInfoForXml(responseString);
			// Only a parsed header with error id "00" starts the countdown; anything else asks the
			// user to retry.
			if (headInfo != null
					&& headInfo.getError_Id().equals("00")) {
				// 获取成功,启动倒计时
				timer.start();
			} else {
				Toast.makeText(RegisterActivity.this, "获取验证码失败,请稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void GetValidateCode() {
		// 判断手机号
		String loginId = txtLoginId.getText().toString();
		// This local loginId shadows the field, so requesting a code does not change the phone
		// value Register later sends; the checks match Register's phone checks.
		if (loginId != null && loginId.length() > 0) {
			// 验证手机格式是否规范
			if (!MyTools.isMobileNO(loginId)) {
				Toast.makeText(RegisterActivity.this, "手机号格式错误",
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			Toast.makeText(RegisterActivity.this, "手机号不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient
				.get(ConfigInfo.Link_Base
						+ "PowerClient.aspx?action=GetRegisterValidateCode&"
						+ "cellPhone=" + loginId, GetValidateCodeCallback);
	}

	/**
	 * 验证码时间启动定时器
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// The timer runs for 60000 ms with a tick every 1000 ms, and each tick keeps the
			// button disabled and dimmed. Integer division gives whole seconds, so 45300 ms left
			// shows "45秒后获取".
			btnValidateCode.setEnabled(false);
			btnValidateCode.setTextColor(Color.parseColor("#a8a8a8"));
			btnValidateCode.setText(millisUntilFinished / 1000 + "秒后获取");
		}

		@Override
		public void onFinish() {
			// After the full minute the button is enabled again with its normal color and label,
			// so a new code can be requested.
			btnValidateCode.setEnabled(true);
			btnValidateCode.setTextColor(Color.parseColor("#f75b5f"));
			btnValidateCode.setText("获取验证码");
		}
	};
}
