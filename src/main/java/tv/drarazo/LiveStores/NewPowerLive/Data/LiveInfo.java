/*
 * Plain holder for one live channel. Live.createChannel sends title, contact, publicFlag,
 * expectTime, spaceId, width and height to the server. LiveUpload.run reads ipAddress and port as
 * the TCP target, and channelId, sessionKey, width and height for its first header line. The
 * setters do no checks, so null and zero values pass through unchanged.
 */
package tv.drarazo.LiveStores.NewPowerLive.Data;

/** 一次直播的频道信息 */
public class LiveInfo {
	private int channelId;
	private int spaceId;
	/**
	 * ipAddress is used with port in one InetSocketAddress, which run connects to with a 5000 ms
	 * timeout.
	 */
	private String ipAddress;
	private int port;
	private int width;
	private int height;
	private String sessionKey;
	private String title;
	private String contact;
	private String publicFlag;
	private int expectTime; // 预计持续时间（分钟）

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPublicFlag() {
		return publicFlag;
	}

	public void setPublicFlag(String publicFlag) {
		this.publicFlag = publicFlag;
	}

	public int getExpectTime() {
		return expectTime;
	}

	public void setExpectTime(int expectTime) {
		this.expectTime = expectTime;
	}
}
