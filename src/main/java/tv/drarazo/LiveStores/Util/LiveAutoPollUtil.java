/*
 * Polls the server about once a second on a background daemon thread and passes each reply to a
 * Handler. startThread loops on requestData while isPoll stays true, and stopThread clears the
 * flag and interrupts the sleep. requestData builds a GET URL from the live channel, the session
 * key and the chat cursor fields, then sends it with a blocking client. It posts what=1 with the
 * reply text, or what=0 with an empty string on failure. Callers move lastChatInfoTime and
 * chatIdString forward between polls so that later requests carry them.
 */
package tv.drarazo.LiveStores.Util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;

public class LiveAutoPollUtil {
	private final static String TAG = "LiveAutoPollUtil";
	private Thread mThread = null;
	public LiveInfo mLiveInfo = null;
	private String lastChatInfoTime = "";
	private String chatIdString = "";
	public Handler resultHandler = null;
	/**
	 * Only the constructors set this to true. After stopThread clears it, a later startThread
	 * leaves its loop at once unless isPoll is set back to true first.
	 */
	public boolean isPoll=false;

	public String getLastChatInfoTime() {
		return lastChatInfoTime;
	}

	public void setLastChatInfoTime(String lastChatInfoTime) {
		this.lastChatInfoTime = lastChatInfoTime;
	}

	public LiveAutoPollUtil(){
		this(null, null);
	}
	
	public LiveAutoPollUtil( Handler handler,LiveInfo liveInfo){
		isPoll=true;
		resultHandler = handler;		
		mLiveInfo = liveInfo;
	}

	public void startThread(){
		Log.v(TAG, "startThread");
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long i = 0;
				while (isPoll) {
					if(i < 100) i++;
					try {
						requestData();// 请求数据
						// SyncHttpClient blocks inside requestData, so each cycle takes the
						// request time plus one second. Any exception from the request or the
						// sleep, including the interrupt from stopThread, is logged, and then the
						// loop checks isPoll again.
						Thread.sleep(1000);
					} catch (Exception e) {
						LogFile.v(TAG, "获取观看异常：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
		mThread.setDaemon(true);
		mThread.start();
	}

	public void stopThread(){
		Log.v(TAG,"stopThread");
		isPoll=false;
		try{
			if(mThread != null && mThread.isAlive()){
				// Interrupting wakes the thread from Thread.sleep, so it sees isPoll as false
				// without waiting out the rest of the second.
				mThread.interrupt();
			}
			mThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	void requestData(){
		long rnd = System.currentTimeMillis();
		String url = ConfigInfo.Link_Base+"LiveAutoPoll.aspx";
		url +=  "?action=GetPollData";
		if(mLiveInfo != null){
			url +=  "&channelId="  + mLiveInfo.getChannelId();
			url +=  "&spaceId="  + mLiveInfo.getSpaceId();
		}
		// Only the session key is URL-encoded; the channel, space, time and chat id values are
		// appended as they are. GlobalData.getUserInfo() must return a user here.
		url +=  "&sessionKey="  + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		// lastChatInfoTime starts as "", so the first poll sends the parameter with an empty
		// value. The parameter is left out only when the setter was given null.
		if(lastChatInfoTime != null){
			url +=  "&lastChatInfoTime="  + getLastChatInfoTime();
		}
		if(chatIdString != null && chatIdString.length() > 0){
			url +=  "&ChatId="  + getChatIdString();
		}
		// The current milliseconds make each URL unique from one poll to the next.
		url +=  "&rnd="  + rnd;
		
		SyncHttpClient client = new SyncHttpClient();
		
		RequestParams params = new RequestParams();
		FunCom.addCommonParams(params, client);
		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Message message = new Message();
				message.what = 1;
				message.obj = responseString;
				// resultHandler must not be null. The message is sent from the poll thread and
				// handled on the Handler's own looper.
				resultHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Message message = new Message();
				message.what = 0;
				message.obj = "";
				resultHandler.sendMessage(message);
			}
		});
	}

	public String getChatIdString() {
		return chatIdString;
	}

	public void setChatIdString(String chatIdString) {
		this.chatIdString = chatIdString;
	}	
}
