/*
 * Shows the closing screen of a finished live broadcast for the streamer named by the "userId" and
 * "userName" intent extras, and lets the viewer follow that streamer or go home. onCreate wires
 * the buttons, sets the title and starts GetLiveUserInfo, whose asynchronous reply later decides
 * whether the follow section is visible. The follow button runs AddFocus, and its reply arrives in
 * AddFocusCallback. Both the home button and a confirmed follow open MainActivity and finish this
 * screen.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.BlogFocusInfoHandler;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

public class LivePlayFinishActivity extends Activity {

	/**
	 * Streamer id parsed from the intent, compared with the logged-in user's id to hide the follow
	 * section and to block following oneself.
	 */
	Integer userId ;
	String userName ;
	Context mContext = null;
	TextView title = null;
	Button focus = null;
	Button home = null;
	LinearLayout focusLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		LiveStoresApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_liveplay_finish);
		
		Intent intent = getIntent();
		// The extra must be a decimal string; a missing or non-numeric value makes parseInt throw
		// a NumberFormatException, and onCreate fails.
		userId = Integer.parseInt(intent.getStringExtra("userId"));
		userName = intent.getStringExtra("userName");
		
		title = (TextView)findViewById(R.id.liveplay_finish_title);
		focus = (Button)findViewById(R.id.liveplay_finish_focus);
		focusLayout =(LinearLayout)findViewById(R.id.liveplay_finish_focuslayout);
		focus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddFocus();
			}
		});
		home = (Button)findViewById(R.id.liveplay_finish_home);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// The request is asynchronous, so the title below is set at once, and focusLayout changes
		// visibility only when the reply comes.
		GetLiveUserInfo();
		
		title.setText(userName+"的直播已经结束");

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
	
	/**
	 * Asks for the streamer's profile and shows the follow section only if the viewer does not
	 * follow them yet and is not that streamer; a failed request changes nothing, so the section
	 * keeps its layout-file visibility.
	 */
	public void GetLiveUserInfo(){
        String url = ConfigInfo.Link_Base + "LiveInterface.aspx?action=GetUserInfo"
        		+"&userId=" + userId
				+ "&PageNo=1&SessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] headers, String data) {
				try {
					UserCenterInfo mUserCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(data);
					if (mUserCenterInfo != null) {
						// parseBoolean gives true only for "true" in any letter case, so null or
						// other text counts as not followed; userId is unboxed here, so the ids
						// are compared by value.
						if(Boolean.parseBoolean(mUserCenterInfo.getIsFocus()) || userId == Integer.parseInt(GlobalData.getUserInfo().getUserId())){
							focusLayout.setVisibility(View.GONE);
						}else{
							if(focusLayout != null){
								focusLayout.setVisibility(View.VISIBLE);
							}
							
						}
				     }
				} catch (Exception e) {
					// A parse error or a non-numeric logged-in user id lands here and leaves the
					// follow section as it was.
					LogFile.v(e);
				}
			}
			
			@Override
			public void onFailure(int code, Header[] headers, String data, Throwable throwable) {
				
			}
		});
		
	}
	
	/**
	 * Shared handler for follow requests; it uses mContext, which onCreate sets before any request
	 * can be sent.
	 */
	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络",
					Toast.LENGTH_SHORT).show();
		}
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			// Only a true result shows a toast and leaves the screen; any other result gives no
			// feedback and the screen stays.
			if(isFocus){
				Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(mContext,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	
	/**
	 * Sends the follow request unless there is no logged-in user or the session key is empty, in
	 * which case it returns silently.
	 */
	private void AddFocus(){
		UserInfo userInfo = GlobalData.getUserInfo();
		if(userInfo == null || userInfo.getSessionKey().equals("")){
			return;
		}
		
		// The logged-in id is parsed from a string, and userId is unboxed, so both ids are
		// compared as ints.
		if(Integer.parseInt(userInfo.getUserId()) != userId){
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(
					ConfigInfo.Link_Base + "PowerClient.aspx?action="
							+ "AddFocus&" + "SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey())+ "&userId=" + userId, AddFocusCallback);
		}else{
			Toast.makeText(mContext, "不能关注自己", Toast.LENGTH_SHORT).show();
		}

	}
}
