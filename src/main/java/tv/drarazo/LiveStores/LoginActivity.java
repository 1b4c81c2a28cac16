/*
 * Signs a user in with an account and password posted to the PowerClient Login action, or through
 * QQ or WeChat, and on success stores the returned user in GlobalData and opens MainActivity. The
 * QQ path is a chain of callbacks. The SDK result reaches loginListener, which records the openid
 * and fetches the QQ profile. GetUserInfoCallback sends that profile to RegisterForWebChat, and
 * RegisterCallback then logs in with the openid. userUnionid is the state these stages share, so
 * it must be set before the later requests run.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LoginInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.LoginHandler;
import tv.drarazo.LiveStores.Util.Xml.RegisterHandler;

public class LoginActivity extends Activity {
	EditText txtLoginId = null;
	EditText txtLoginPass = null;
	Button btnLogin = null;
	Button btnWX = null;
	Button btnQQ = null;
	TextView txtForgotPassword = null;
	TextView txtRegister = null;
	Context mContext = null;
	/**
	 * Holds the QQ openid from the latest QQ login; it is sent as loginId to RegisterForWebChat
	 * and as both loginId and loginPass to Login, and it stays empty until a QQ login completes.
	 */
	String userUnionid = "";
	protected static final String TAG = "LoginActivity";
	
	/**
	 * Handles the reply to the password login: LoginHandler parses the XML body, a null result
	 * shows nothing, Error_Id "00" means success, and any other code shows a failure toast.
	 */
	TextHttpResponseHandler LoginCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			Log.v(TAG,statusCode+ ",失败返回:"+responseString);
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			// Closes the dialog opened by LoginCheck, since a failed request never reaches
			// onSuccess.
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode,Header[] headers, String responseString) {
			CustomDialog.stopProgressDialog();
			Log.v(TAG,statusCode+ ",成功返回:"+responseString);
			LoginInfo loginInfo = LoginHandler.GetLoginInfoForXml(responseString);
			if(loginInfo!=null){
				if(loginInfo.getHeadInfo().getError_Id().equals("00")){
					//登陆成功后,将用户信息保存到Global中
					GlobalData.setUserInfo(loginInfo.getUserInfo());
					//跳转到主页
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so Back from MainActivity does not return to
					// the login form.
					finish();
				}else{
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				}
			}
		}

	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A user who is already signed in, meaning a UserInfo with a non-empty session key, is
		// sent straight to MainActivity.
		UserInfo userInfo = GlobalData.getUserInfo();
		if(userInfo!=null&&!userInfo.getSessionKey().equals("")){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		mContext = this;
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置当前的content
		setContentView(R.layout.activity_login);
		
		// mTencent is static, so the SDK instance created by the first LoginActivity is reused by
		// later ones and by initOpenidAndToken.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}

		txtLoginId = (EditText) findViewById(R.id.login_txtLoginId);
		txtLoginPass = (EditText) findViewById(R.id.login_txtLoginPass);
		btnLogin = (Button) findViewById(R.id.login_btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginCheck();
			}
		});
		btnWX = (Button) findViewById(R.id.login_btnWX);
		btnWX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.startProgressDialog(LoginActivity.this, "正在处理");
				try{
					SendAuth.Req req = new SendAuth.Req();
					// Asks WeChat for an authorization that covers the user's profile; state is a
					// fixed tag returned with the response.
					req.scope = "snsapi_userinfo";
					req.state = "LiveStores_wx_login";
					// The dialog stays open after a successful send and is closed here only when
					// sendReq reports that the request could not be sent.
					if (!LiveStoresApplication.api.sendReq(req)) CustomDialog.stopProgressDialog();
				}catch(Exception ex){
					LogFile.v(ex);
				}
			}
		});
		btnQQ = (Button) findViewById(R.id.login_btnQQ);
		btnQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.startProgressDialog(LoginActivity.this, "正在处理");
				// Without a valid session the QQ login is started; with a valid session the tap
				// logs out, and when isServerSideLogin is set it also logs in again.
				if (!mTencent.isSessionValid()) {
					mTencent.login(LoginActivity.this, "all", loginListener);
					isServerSideLogin = false;
				} else {
					if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
						mTencent.logout(LoginActivity.this);
						mTencent.login(LoginActivity.this, "all", loginListener);
						isServerSideLogin = false;
						Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
								+ SystemClock.elapsedRealtime());
						// This branch alone returns early, leaving the progress dialog open.
						return;
					}
					mTencent.logout(LoginActivity.this);
				}
				// Runs after the login call in the first branch and after a plain logout.
				CustomDialog.stopProgressDialog();
			}
		});
		
		txtForgotPassword = (TextView)findViewById(R.id.login_txtForgotPassword);
		txtForgotPassword.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		txtRegister = (TextView)findViewById(R.id.login_txtRegister);
		txtRegister.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				// Unlike the forgot-password link, opening registration also finishes this screen.
				finish();
			}
		});
	}

	public static Tencent mTencent;
	/**
	 * App id given to Tencent.createInstance.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";// 自己到qq互联注册的应用ID
	/**
	 * When a QQ session is already valid, this chooses between logging out and logging in again
	 * (true) or only logging out (false).
	 */
	private static boolean isServerSideLogin = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
	     // Results carrying either request code are handed to the Tencent SDK together with
	     // loginListener, which is how a QQ login started by mTencent.login reaches
	     // BaseUiListener.onComplete.
	     if (requestCode == 11101 ||
	    	        requestCode == 10102) {
	    	    	    com.tencent.tauth.Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
	    	    	}
	    	 super.onActivityResult(requestCode, resultCode, data);
	}

	// 验证用户名与密码
	private void LoginCheck() {
		String loginId = txtLoginId.getText().toString();
		String loginPass = txtLoginPass.getText().toString();
		// Both fields must be non-empty. The login id goes URL-encoded into the query string, the
		// password travels in the POST body, and LoginCallback handles the reply.
		if (loginId != null && loginId.length() > 0 && loginPass != null && loginPass.length() > 0) {
			CustomDialog.startProgressDialog(LoginActivity.this, "正在登录");
			AsyncHttpClient asynClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("loginPass", loginPass);
			asynClient.post(ConfigInfo.Link_Base + "PowerClient.aspx?action=Login&loginId=" + URLEncoder.encode(loginId), params, LoginCallback);
		} else {
			Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs initOpenidAndToken through the doComplete hook, so mTencent receives the token before
	 * onComplete goes on to request the profile.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"
					+ SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
		}
	};

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null response or an empty JSON object ends the login with a toast and makes no
			// request.
			if (null == response) {
				Toast.makeText(LoginActivity.this, "登录失败,返回为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(LoginActivity.this, "登录失败,返回为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			LogFile.v(response.toString());
			doComplete(jsonResponse);

			try {
				String accessToken = jsonResponse.getString("access_token");
				// expires_in is read only so that a missing key throws and skips the profile
				// request, as a missing token or openid would.
				jsonResponse.getString("expires_in");
				String openid = jsonResponse.getString("openid");
				userUnionid = openid;
				
				//获取用户信息
				AsyncHttpClient asynClient = new AsyncHttpClient();
				// The reply goes to GetUserInfoCallback, which continues the chain toward
				// registration.
				asynClient.get("https://graph.qq.com/user/get_user_info?access_token="+accessToken+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+openid, GetUserInfoCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this, "登录失败,onError", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		protected void doComplete(JSONObject values) {

		}
	}

	/**
	 * Hands the token, its lifetime and the openid to the shared mTencent only when all three are
	 * non-empty. A missing key throws JSONException, which is caught and dropped, leaving mTencent
	 * unchanged.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {

		}
	}
	
	//根据用户QQ获取用户信息
	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			Log.v(TAG,statusCode+ ",失败返回:"+responseString);
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			CustomDialog.stopProgressDialog();
		}
		
		
		@Override
		public void onSuccess(int statusCode,Header[] headers, String responseString) {
			CustomDialog.stopProgressDialog();
			LogFile.v(responseString);
			Log.v(TAG,statusCode+ ",成功返回:"+responseString);
			
			try {
				// Each of the five fields read with getString must be present, or the whole
				// registration is skipped through the catch.
				JSONObject jsonObject = new JSONObject(responseString);  
			  if(jsonObject!=null){
			    	String userName = jsonObject.getString("nickname");
			    	String userSex = jsonObject.getString("gender");
			    	String userProvince = jsonObject.getString("province");
			    	String userCity = jsonObject.getString("city");
			    	String userHeadUrl =  jsonObject.getString("figureurl_qq_2");
			    	// Falls back to figureurl_qq_1 when figureurl_qq_2 is empty.
			    	if(userHeadUrl==null||userHeadUrl.length()==0){
			    		userHeadUrl = jsonObject.getString("figureurl_qq_1");
			    	}
			    	AsyncHttpClient asynClient = new AsyncHttpClient();
					// Registers the QQ user with registerType 1. Only the nickname is URL-encoded,
					// and userAddress joins province and city with no separator, so province A and
					// city B give AB.
					asynClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=RegisterForWebChat&loginId=" + userUnionid +"&userSex="+userSex+"&userName="+URLEncoder.encode(userName)+"&userHeadUrl="+userHeadUrl+"&registerType="+"1"+"&userAddress="+userProvince+userCity, RegisterCallback);
			    }
		      } catch (JSONException e) {  
		        e.printStackTrace();  
		     }  
		}
	};
	
	//用户注册
	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			LogFile.v("注册失败onFailure:"+throwable+" statusCode:"+statusCode);
		}


		@Override
		public void onSuccess(int statusCode,Header[] headers, String responseString) {
			// Error_Id "00" and "-1" both go on to log in. Any other code gives no message, and
			// only a reply that parses to null shows the failure toast.
			HeadInfo headInfo = RegisterHandler.GetHeadInfoForXml(responseString);
			if(headInfo!=null){
				if(headInfo.getError_Id().equals("00")||headInfo.getError_Id().equals("-1")){
					//请求登陆获取用户信息
					AsyncHttpClient asynClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// The openid in userUnionid serves as both login id and password, matching the
					// loginId it was registered under.
					params.put("loginPass", userUnionid);
					asynClient.post(ConfigInfo.Link_Base + "PowerClient.aspx?action=Login&loginId=" + userUnionid, params, NormalLoginCallback);
				}
			}else{
				Toast.makeText(LoginActivity.this, "注册失败,请稍后重试", Toast.LENGTH_LONG).show();
			}
		}

	};			
	
	/**
	 * Handles the reply as LoginCallback does, but also reports the user id to Umeng through
	 * MobclickAgent.onProfileSignIn before opening MainActivity.
	 */
	TextHttpResponseHandler NormalLoginCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.v(TAG,statusCode+ ",失败返回:"+responseString);
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode,Header[] headers, String responseString) {
			CustomDialog.stopProgressDialog();
			Log.v(TAG,statusCode+ ",成功返回:"+responseString);
			LoginInfo loginInfo = LoginHandler.GetLoginInfoForXml(responseString);
			if(loginInfo!=null){
				if(loginInfo.getHeadInfo().getError_Id().equals("00")){
					//登陆成功后,将用户信息保存到Global中
					GlobalData.setUserInfo(loginInfo.getUserInfo());
					//友盟统计
					MobclickAgent.onProfileSignIn(loginInfo.getUserInfo().getUserId());
					//跳转到主页
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	};	
}
