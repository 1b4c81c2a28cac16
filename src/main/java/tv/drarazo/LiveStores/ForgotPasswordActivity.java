/*
 * Resets a password by phone number in two server steps and then logs the user in. Tapping the
 * code button checks the number and requests a verification code; a success reply starts a
 * 60-second countdown that keeps the button disabled. The confirm button checks every field, posts
 * the new password with the number and code, and on success at once posts a login with the same
 * number and password. Those values are kept in fields so the callback can reuse them. A
 * successful login stores the user in GlobalData and replaces this screen with MainActivity.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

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

public class ForgotPasswordActivity extends Activity {
	EditText txtLoginId = null;
	EditText txtLoginPass = null;
	EditText txtLoginPass1 = null;
	EditText txtValidateCode = null;

	Button btnLogin = null;
	TextView btnValidateCode = null;
	LinearLayout btnBack = null;

	Button btnRegister = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_password);

		txtLoginId = (EditText) findViewById(R.id.forgot_password_txtLoginId);
		txtLoginPass = (EditText) findViewById(R.id.forgot_password_txtLoginPass);
		txtLoginPass1 = (EditText) findViewById(R.id.forgot_password_txtLoginPass1);
		txtValidateCode = (EditText) findViewById(R.id.forgot_password_txtValidateCode);
		btnBack = (LinearLayout) findViewById(R.id.forgot_password_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ForgotPasswordActivity.this.finish();
			}
		});

		// The code "button" is a TextView; the countdown timer drives its enabled state, color and
		// text.
		btnValidateCode = (TextView) findViewById(R.id.forgot_password_btnValidateCode);
		btnValidateCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GetValidateCode();
			}
		});

		btnRegister = (Button) findViewById(R.id.forgot_password_btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Register();
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void GetValidateCode() {
		String loginId = txtLoginId.getText().toString();

		// Each check shows one toast and returns, so only the first failed rule is reported and no
		// request is sent.
		if (loginId == null || loginId.length() <= 0) {
			Toast.makeText(ForgotPasswordActivity.this, "手机号不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (!MyTools.isMobileNO(loginId)) {
			Toast.makeText(ForgotPasswordActivity.this, "手机号格式错误",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The number passed MyTools.isMobileNO and is appended to the query string as typed;
		// GetValidateCodeCallback handles the reply.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient
				.get(new StringBuilder(ConfigInfo.Link_Base).append(
						"PowerClient.aspx?action=GetForgotPasswordValidateCode&cellPhone=")
						.append(loginId).toString(), GetValidateCodeCallback);
	}
	
	/**
	 * These are fields rather than locals because RegisterCallback reads loginId and loginPass
	 * again to send the follow-up login request.
	 */
	String loginId, loginPass, loginPass1, validateCode;

	/**
	 * 确认修改
	 */
	private void Register() {
		// Checks run in this order: number present, number format, both passwords present,
		// passwords equal, code present.
		loginId = txtLoginId.getText().toString();
		loginPass = txtLoginPass.getText().toString();
		loginPass1 = txtLoginPass1.getText().toString();
		validateCode = txtValidateCode.getText().toString();
		if (loginId == null || loginId.length() <= 0) {
			Toast.makeText(ForgotPasswordActivity.this, "手机号不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (!MyTools.isMobileNO(loginId)) {
			Toast.makeText(ForgotPasswordActivity.this, "手机号格式错误",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (loginPass == null || loginPass.length() <= 0) {
			Toast.makeText(ForgotPasswordActivity.this, "密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (loginPass1 == null || loginPass1.length() <= 0) {
			Toast.makeText(ForgotPasswordActivity.this, "密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!loginPass.equals(loginPass1)) {
			Toast.makeText(ForgotPasswordActivity.this, "两次密码输入不一致",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (validateCode == null || validateCode.length() <= 0) {
			Toast.makeText(ForgotPasswordActivity.this, "验证码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The new password goes in the POST body, while loginId and code travel in the URL;
		// RegisterCallback handles the reply.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("loginPass", loginPass);
		asyncHttpClient
				.post(new StringBuilder(ConfigInfo.Link_Base).append(
						"PowerClient.aspx?action=ChangePassWord&loginId=").append(loginId)
						.append("&code=")
						.append(validateCode).toString(), params, RegisterCallback);
	}

	/**
	 * 获取验证码回调
	 */
	TextHttpResponseHandler GetValidateCodeCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A failed request is only logged: no toast is shown and the timer does not start, so
			// the button stays enabled for another try.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {

			// 返回验证码数据
			HeadInfo headInfo = RegisterHandler
					.GetHeadInfoForXml(responseString);
			// "00" in the parsed header is the success code checked by every callback here. A null
			// parse result or any other code shows a retry toast instead.
			if (headInfo != null && headInfo.getError_Id().equals("00")) {
				// 显示60s
				timer.start();
			} else {
				Toast.makeText(ForgotPasswordActivity.this, "获取验证码失败,请稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 60秒倒计时,每秒刷新一次
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled again on every tick. With 59400 ms left, integer division
			// shows "59秒后获取".
			btnValidateCode.setEnabled(false);
			btnValidateCode.setTextColor(Color.parseColor("#a8a8a8"));
			btnValidateCode.setText(millisUntilFinished / 1000 + "秒后获取");
		}

		@Override
		public void onFinish() {
			// Once the 60 seconds have elapsed, the button is enabled again and its label reset.
			btnValidateCode.setEnabled(true);
			btnValidateCode.setTextColor(Color.parseColor("#f75b5f"));
			btnValidateCode.setText("获取验证码");
		}
	};

	/**
	 * 注册回调
	 */
	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A failed request is only logged, and no login follows.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {

			HeadInfo headInfo = RegisterHandler
					.GetHeadInfoForXml(responseString);
			if (headInfo != null) {
				// On success the login request reuses loginId and loginPass as Register captured
				// them when confirm was last pressed.
				if (headInfo.getError_Id().equals("00")) {
					Toast.makeText(ForgotPasswordActivity.this, "修改成功.",
							Toast.LENGTH_LONG).show();
					
					//进行登录
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("loginPass", loginPass);
					asyncHttpClient
						.post(new StringBuilder(ConfigInfo.Link_Base).append(
								"PowerClient.aspx?action=Login&loginId=").append(loginId)
								.toString(), params, LoginCallback);
					
				} else {
					// For any other code the server's own error description is shown.
					Toast.makeText(ForgotPasswordActivity.this,
							String.valueOf(headInfo.getError_Desc()), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ForgotPasswordActivity.this, "注册失败,请稍后重试",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 登录回调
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
			// The progress dialog is closed before parsing, here and in onFailure alike.
			CustomDialog.stopProgressDialog();
			LoginInfo loginInfo = LoginHandler
					.GetLoginInfoForXml(responseString);
			// A null parse result leaves the screen as it is and shows no message.
			if (loginInfo != null) {
				if (loginInfo.getHeadInfo().getError_Id().equals("00")) {
					// The stored user is what AppStartActivity checks at start and what
					// HomeActivity reads its session key from.
					GlobalData.setUserInfo(loginInfo.getUserInfo());

					Intent intent = new Intent(ForgotPasswordActivity.this,
							MainActivity.class);
					startActivity(intent);
					// Finishing keeps Back in MainActivity from returning to the reset form.
					ForgotPasswordActivity.this.finish();
				} else {
					Toast.makeText(ForgotPasswordActivity.this, "登录失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

}
