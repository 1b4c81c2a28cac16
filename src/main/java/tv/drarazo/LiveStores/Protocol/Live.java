/*
 * Sends the three server actions as form POSTs through one helper. Each public method builds its
 * parameters and a fresh bean of the matching type. request fills that bean from the response body
 * and hands the same object to doOver. login sends only imsi, while createChannel and stopLive
 * also send the sessionKey they are given.
 */
package tv.drarazo.LiveStores.Protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import tv.drarazo.LiveStores.Http.HttpClient;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;
import tv.drarazo.LiveStores.Protocol.Bean.BaseBean;
import tv.drarazo.LiveStores.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.LiveStores.Protocol.Bean.LiveLoginBean;
import tv.drarazo.LiveStores.Protocol.Bean.LiveStopBean;

/**
 * 直播服务器协议：登录、创建频道、停止直播。请求在工作线程中发送，解析后的数据在主线程交给 doOver。
 */
public class Live {
	static final String TAG = "Live";
	private final String mLiveUrl;
	/**
	 * The Handler is bound to the main looper, so doOver runs on the main thread whatever thread
	 * called login, createChannel or stopLive.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Live(String liveUrl) {
		mLiveUrl = liveUrl;
	}

	public void login(String imsi, IProtocolUIUpdate ui) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imsi", imsi));
		request("Login", params, new LiveLoginBean(), ui);
	}

	public void createChannel(LiveInfo info, String sessionKey, IProtocolUIUpdate ui) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sessionKey", sessionKey));
		params.add(new BasicNameValuePair("title", info.getTitle()));
		params.add(new BasicNameValuePair("contact", info.getContact()));
		params.add(new BasicNameValuePair("publicFlag", info.getPublicFlag()));
		// Numeric fields are sent as decimal text.
		params.add(new BasicNameValuePair("expectTime", String.valueOf(info.getExpectTime())));
		params.add(new BasicNameValuePair("spaceId", String.valueOf(info.getSpaceId())));
		params.add(new BasicNameValuePair("width", String.valueOf(info.getWidth())));
		params.add(new BasicNameValuePair("height", String.valueOf(info.getHeight())));
		request("CreateChannel", params, new LiveCreateChannelBean(), ui);
	}

	public void stopLive(int channelId, String sessionKey, IProtocolUIUpdate ui) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sessionKey", sessionKey));
		params.add(new BasicNameValuePair("channelId", String.valueOf(channelId)));
		request("StopLive", params, new LiveStopBean(), ui);
	}

	private void request(final String action, final ArrayList<BasicNameValuePair> params,
			final BaseBean bean, final IProtocolUIUpdate ui) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// mLiveUrl is joined directly to Channel.aspx, so it must already end where
					// that page belongs. Each call starts a new thread, so requests can overlap.
					String body = new HttpClient().httpRequest(mLiveUrl + "Channel.aspx?action=" + action,
							params, false, "POST").asString();
					bean.resolveRst(body);
				} catch (Exception e) {
					// 网络或解析失败：bean 保持未成功
					LogFile.v(TAG, action + "失败：" + e);
				}
				// doOver is posted after failures as well, so the UI always gets one callback and
				// must check the bean's own state.
				mHandler.post(new Runnable() {
					public void run() {
						// With a null ui, the filled bean is dropped.
						if (ui != null) {
							ui.doOver(bean);
						}
					}
				});
			}
		}).start();
	}
}
