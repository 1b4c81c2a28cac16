/*
 * Stands in for the RongIM chat client (io.rong.imlib.RongIMClient): connects with the token from
 * IMPage.aspx?action=GetToken and sends and receives chat-room text messages through the backend's chat
 * relay (IMPage.aspx actions Connect, Join, Send, Poll, Quit under the app's LinkBase). Incoming messages of
 * the joined rooms, except one's own, go to the listener set by setOnReceiveMessageListener (on the polling
 * thread); the other callbacks run on the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import tv.drarazo.LiveStores.Lib.ConfigInfo;

/**
 * Unlike the library, which keeps one lasting connection of its own, every step here is a separate
 * form POST on a new daemon thread, and messages arrive through a poll loop that runs only while
 * the token it started with is still the current one.
 */
public class RongIMClient {
	private static Context appContext;
	private static final RongIMClient instance = new RongIMClient();
	private static OnReceiveMessageListener receiveListener;
	private static volatile String token;
	private static Handler mainHandler;

	public enum ErrorCode {
		NETWORK_ERROR(1), TOKEN_INCORRECT(2), NOT_CONNECTED(3), REFUSED(4);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void connect(final String connectToken, final ConnectCallback callback) {
		background(new Runnable() {
			public void run() {
				try {
					JSONObject r = call("Connect", "token", connectToken);
					if (r.optInt("code", -1) != 0) {
						post(new Runnable() {
							public void run() {
								callback.onTokenIncorrect();
							}
						});
						return;
					}
					token = connectToken;
					startPolling(connectToken, r.optLong("last"));
					final String userId = r.optString("userId");
					post(new Runnable() {
						public void run() {
							callback.onSuccess(userId);
						}
					});
				} catch (Exception e) {
					post(new Runnable() {
						public void run() {
							callback.onError(ErrorCode.NETWORK_ERROR);
						}
					});
				}
			}
		});
	}

	/**
	 * defMessageCount is ignored, so no earlier messages arrive on joining, unlike the library,
	 * which fetches that many.
	 */
	public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
		final String t = token;
		background(new Runnable() {
			public void run() {
				ErrorCode error = t == null ? ErrorCode.NOT_CONNECTED : null;
				if (error == null) {
					try {
						error = call("Join", "token", t, "roomId", chatRoomId).optInt("code", -1) == 0 ? null : ErrorCode.REFUSED;
					} catch (Exception e) {
						error = ErrorCode.NETWORK_ERROR;
					}
				}
				final ErrorCode result = error;
				post(new Runnable() {
					public void run() {
						if (callback == null) {
							return;
						}
						if (result == null) {
							callback.onSuccess();
						} else {
							callback.onError(result);
						}
					}
				});
			}
		});
	}

	/** Sends a text message to a chat room the client has joined. */
	public void sendMessage(Conversation.ConversationType type, final String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback,
			ResultCallback<Message> resultCallback) {
		// The conversation type, both push texts and resultCallback are ignored, and content must
		// be a TextMessage, unlike the library, which sends any MessageContent.
		final String t = token;
		final TextMessage text = (TextMessage) content;
		background(new Runnable() {
			public void run() {
				int id = -1;
				ErrorCode error = t == null ? ErrorCode.NOT_CONNECTED : null;
				if (error == null) {
					try {
						JSONObject r = call("Send", "token", t, "roomId", targetId, "content", text.getContent(),
								"extra", text.getExtra() == null ? "" : text.getExtra());
						id = r.optInt("id", -1);
						if (r.optInt("code", -1) != 0) {
							error = ErrorCode.REFUSED;
						}
					} catch (Exception e) {
						error = ErrorCode.NETWORK_ERROR;
					}
				}
				final ErrorCode result = error;
				final Integer messageId = id;
				post(new Runnable() {
					public void run() {
						if (callback == null) {
							return;
						}
						if (result == null) {
							callback.onSuccess(messageId);
						} else {
							callback.onError(messageId, result);
						}
					}
				});
			}
		});
	}

	/** Leaves the rooms and stops receiving. */
	public void disconnect() {
		final String t = token;
		token = null;
		if (t != null) {
			background(new Runnable() {
				public void run() {
					try {
						call("Quit", "token", t);
					} catch (Exception e) {
						// the relay drops the rooms of an unknown token anyway
					}
				}
			});
		}
	}

	public void logout() {
		disconnect();
	}

	private static void startPolling(final String t, final long from) {
		background(new Runnable() {
			public void run() {
				long since = from;
				// The loop ends once disconnect or a later connect replaces token; a failed poll
				// waits 1 s and tries again, and the 300 ms pause after each poll sets how soon
				// new messages show up.
				while (t.equals(token)) {
					try {
						JSONObject r = call("Poll", "token", t, "since", String.valueOf(since));
						JSONArray list = r.optJSONArray("messages");
						since = r.optLong("last", since);
						for (int i = 0; list != null && i < list.length() && t.equals(token); i++) {
							JSONObject m = list.getJSONObject(i);
							TextMessage text = TextMessage.obtain(m.optString("content"));
							text.setExtra(m.optString("extra"));
							OnReceiveMessageListener l = receiveListener;
							if (l != null) {
								l.onReceived(new Message(m.optString("roomId"), text), list.length() - 1 - i);
							}
						}
						Thread.sleep(300);
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		});
	}

	private static void background(Runnable r) {
		Thread th = new Thread(r, "RongIMClient");
		th.setDaemon(true);
		th.start();
	}

	private static synchronized void post(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}

	/** POSTs the name/value pairs to IMPage.aspx?action=… and reads the JSON answer. */
	private static JSONObject call(String action, String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.Link_Base + "IMPage.aspx?action=" + action)
				.openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new JSONObject(buf.toString("UTF-8"));
		} finally {
			c.disconnect();
		}
	}
}
