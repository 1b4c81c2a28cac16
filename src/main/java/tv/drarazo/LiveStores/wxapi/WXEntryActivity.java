/*
 * Signs a user in through WeChat and shares content through it, as the WeChat SDK's entry
 * activity. The SDK delivers its result to onResp, and the later steps run as a chain of
 * asynchronous HTTP callbacks. A login result's code is traded for an access token and openid,
 * then for the WeChat profile. The profile is registered with the app server, then used to log in
 * there. On a successful login the user info is stored in GlobalData and MainActivity opens. The
 * static userUnionid is how the profile step hands the id on to the registration and login steps.
 */
package tv.drarazo.LiveStores.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LoginInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.MainActivity;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.Xml.LoginHandler;
import tv.drarazo.LiveStores.Util.Xml.RegisterHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{	
	private static final String TAG = "WXEntryActivity";
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;
	/**
	 * Set by GetUserInfoCallback and read by RegisterCallback, where it serves as both login id
	 * and password. Being static, it is shared by every instance of this activity.
	 */
	private static String userUnionid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CustomDialog.stopProgressDialog();
		// When WeChat is missing, the toast is shown but finish is not called, so this activity
		// stays open.
		if(!LiveStoresApplication.api.isWXAppInstalled())				
		{
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
		}
		else
		{
			LiveStoresApplication.api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent returning the latest SDK callback rather
		// than the one that created the activity.
		setIntent(intent);
		LiveStoresApplication.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Error codes other than these three match no case, so nothing happens and the activity is
		// not finished.
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			// The type is compared with the local constants, 1 for a login response and 2 for a
			// share response.
			switch (resp.getType())
			{
			case RETURN_MSG_TYPE_LOGIN:
				//拿到了微信返回的code,立马再去请求access_token
				String code = ((SendAuth.Resp) resp).code;
				AsyncHttpClient client = new AsyncHttpClient();
				String wxOauthUrl = GlobalData.getConfig().getWXOauthUrl();
				String wxAappId = GlobalData.getConfig().getWXAppId();
				String wxAppSecret = GlobalData.getConfig().getWXAppSecret();
				// Exchanges the one-time code for an access token; LoginCallback continues the
				// chain.
				client.get(wxOauthUrl + "?appid=" + wxAappId + "&secret=" + wxAppSecret + "&code=" + code + "&grant_type=authorization_code", LoginCallback);
				
				break;
			case RETURN_MSG_TYPE_SHARE:
				Toast.makeText(this, "微信分享成功", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Both branches only finish, so cancelling a share and cancelling a login end the same
			// way.
			if (RETURN_MSG_TYPE_SHARE == resp.getType())
			{
				this.finish();
			}
			else
			{
				this.finish();
			}
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (RETURN_MSG_TYPE_SHARE == resp.getType())
			{
				this.finish();
			}
			else
			{
				this.finish();
			}
			break;
		}
	}
	
	TextHttpResponseHandler LoginCallback=new TextHttpResponseHandler()
	{

		// This and the other failure handlers log the error and stop the progress dialog, but none
		// of them finishes the activity or tells the user.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable)
		{
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString)
		{				
			CustomDialog.stopProgressDialog();
			// 返回内容含access_token,不写入日志
			Log.v(TAG, statusCode + ",成功返回");
			
			try
			{
				JSONObject jasonObject=null;
				jasonObject=new JSONObject(responseString);
				if (jasonObject == null)
				{
					return ;
				}
				// If either key is missing, getString throws a JSONException, which is caught
				// below and the chain stops silently.
				String ACCESS_TOKEN=jasonObject.getString("access_token");
				String OpenID=jasonObject.getString("openid");
				GetUserInfo(ACCESS_TOKEN,OpenID);					
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}		
	};
	
	/**
	 * Receives the WeChat profile, maps the fields to the server's registration parameters, and
	 * sends the registration request.
	 */
	private TextHttpResponseHandler GetUserInfoCallback=new TextHttpResponseHandler()
	{
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable)
		{ 
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString)
		{				
			CustomDialog.stopProgressDialog();
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			
			try
			{
				JSONObject jasonObject=null;
				jasonObject=new JSONObject(responseString);
				if (jasonObject == null)
				{
					return ;
				}
				
				String userName=jasonObject.getString("nickname");//微信用户名
				String userSex=jasonObject.getString("sex");
				// Only "1" maps to 男; any other value, such as "0" or "2", becomes 女.
				if(userSex.equals("1"))
				{
					userSex="男";
				}
				else
				{
					userSex="女";
				}//微信的性别
				String userProvince=jasonObject.getString("province");
				String userCity=jasonObject.getString("city");
				String userHeadUrl=jasonObject.getString("headimgurl");
				// Stored before the registration request so that RegisterCallback can reuse the
				// same id for the login request.
				userUnionid=jasonObject.getString("unionid");
				
				AsyncHttpClient userInfoClient = new AsyncHttpClient();
				// Only the nickname is URL-encoded; the other values are appended as they arrive.
				// Province and city are joined without a separator, so "广东" and "深圳" become
				// "广东深圳".
				userInfoClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=RegisterForWebChat&loginId="
						+ userUnionid + "&userSex="
						+ userSex + "&userName=" + URLEncoder.encode(userName) + "&userHeadUrl="
						+ userHeadUrl+"&registerType="+"1"+"&userAddress="+userProvince+userCity , RegisterCallback);						
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
		}		
	};
	
	/**注册的返回监听*/
	TextHttpResponseHandler RegisterCallback=new TextHttpResponseHandler() 
	{
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		{
			LogFile.v("注册失败" + "onFailure:" + throwable + " statusCode:" + statusCode);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString)
		{			
			// A null result means the XML could not be parsed, and only that case shows a toast.
			HeadInfo headInfo=RegisterHandler.GetHeadInfoForXml(responseString);
			if(headInfo!=null) //解析正确,注册成功
			{
				// Both "00" and "-1" go on to log in; any other error id ends the chain with no
				// message.
				if(headInfo.getError_Id().equals("00")||headInfo.getError_Id().equals("-1"))
				{
					AsyncHttpClient client=new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// The unionid is sent as the password in the POST body, while it also appears
					// in the query string as the login id.
					params.put("loginPass", userUnionid);
					client.post(ConfigInfo.Link_Base + "PowerClient.aspx?action=Login&loginId=" + userUnionid, params, NormalLoginCallback);
				}
			}
			else
			{
				Toast.makeText(WXEntryActivity.this, "注册失败,请稍后重试", Toast.LENGTH_LONG).show();				
			}
		}
	};
	
	/** 微信登录*/
	TextHttpResponseHandler NormalLoginCallback=new TextHttpResponseHandler()
	{
		
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final String responseString)
		{				
			CustomDialog.stopProgressDialog();
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			LoginInfo loginInfo=LoginHandler.GetLoginInfoForXml(responseString);
			if(loginInfo!=null) //获得正确的登录信息
			{
				// Only "00" counts as success. Any other id shows a toast and keeps this activity
				// open, and a null loginInfo does nothing.
				if(loginInfo.getHeadInfo().getError_Id().equals("00"))
				{
					GlobalData.setUserInfo(loginInfo.getUserInfo());
					Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
					WXEntryActivity.this.startActivity(intent);
					WXEntryActivity.this.finish();
				}
				else{
					Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_LONG).show();
				}				
			}
		}			
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable)
		{
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			CustomDialog.stopProgressDialog();
		}

	};
	
	/**把获得的token和openid放到请求用户微信信息的url中去*/
	private void GetUserInfo(String ACCESS_TOKEN,String OpenID)
	{
		// Requests the WeChat profile with the token and openid obtained in LoginCallback;
		// GetUserInfoCallback handles the reply.
		AsyncHttpClient client=new AsyncHttpClient();
		client.get("https://api.weixin.qq.com/sns/userinfo?access_token="+ACCESS_TOKEN+"&openid="+OpenID, GetUserInfoCallback);
	}
}
