/*
 * Parses the reply to a channel-creation request into the host, port and channel number of the
 * stream address it carries. The reply must contain <Result>0</Result> and a description holding
 * that address. resolveRst sets mSuc and rstCode from these three fields only; the other fields
 * are filled only through their setters. Only the no-argument constructor exists, so callers
 * create the object and then call resolveRst themselves.
 */
package tv.drarazo.LiveStores.Protocol.Bean;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播频道 解析得到的返回数据
 * 
 */
public class LiveCreateChannelBean extends BaseBean {

	private int mWidth; // 视频画面宽度
	private int mHeight; // 视频画面高度
	private int mChannelId; // 直播频道id
	private String mSessionKey;
	private String mIpAddress; // 视频直播播放地址（绑定的ip地址）
	private int mPort; // 直播端口号（绑定的端口号）
	private String mContact; // 联系人
	private String mTitle; // 频道名称

	@Override
	public boolean resolveRst(String content) {

		boolean state = true;
		if (content != null && !content.equals("")) {
			if (content.indexOf("<Result>0</Result>") != -1) {
				// Once the result tag and the description tags are removed, only the trimmed
				// address text should remain.
				content = content.replace("<Result>0</Result>", "").trim()
						.replace("<Description>", "")
						.replace("</Description>", "");
				// 返回地址形如：rtsp://203.0.113.1:8080/1
				String pattern = "[a-zA-Z]://[\\w.]+(:\\d)?(/(\\w/_.]*)?)?";
				// find accepts a match anywhere in the text, not only one that covers the whole
				// string.
				boolean isMatch = isResultException(content, pattern);
				if (isMatch) {
					String sub = content.substring(
							content.indexOf("://") + 3, content.length());
					this.mIpAddress = sub.substring(0, sub.indexOf(":"));
					String portAndChannel = sub.replace(this.mIpAddress, "");
					String port = portAndChannel.substring(1, portAndChannel.indexOf("/"));
					this.mPort = Integer.valueOf(port);
					// Here portAndChannel is ":8080/1". Removing ":8080/" leaves "1".
					this.mChannelId = Integer
							.valueOf(portAndChannel.replace(":" + mPort + "/", ""));
					Log.v("live", "mIpAddress:" + mIpAddress + " mPort"
							+ mPort + " mChannelId:" + mChannelId);
				}

				// A missing address or a zero port or channel makes the result false with code -1.
				if (mIpAddress == null || mIpAddress.equals("") || mPort == 0
						|| mChannelId == 0) {
					setRstCode(-1);
					state = false;
				} else {
					// mSuc is set only here; a failed parse leaves it as it was.
					this.mSuc = true;
					setRstCode(0);
				}
			} else {
				setRstCode(-1);
				state = false;
			}
		} else {
			// Empty or null content returns false without touching rstCode.
			state = false;
		}
		return state;
	}

	/**
	 * 判断字符串中是否能找到与正则表达式匹配的内容
	 * 
	 * @param result
	 *            待检查的字符串
	 * @param reg
	 *            正则表达式
	 * @return
	 */
	public static boolean isResultException(String result, String reg) {

		// A null string gives false before any matcher is built.
		if (result == null) {
			return false;
		}

		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		return matcher.find();
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.mSessionKey = sessionKey;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.mIpAddress = ipAddress;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		this.mPort = port;
	}

	public String getContact() {
		return mContact;
	}

	public void setContact(String contact) {
		this.mContact = contact;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
