/*
 * Holds what a live or replay play request returns, all as Strings that start null and are stored
 * without validation or conversion.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 直播与回放播放返回信息
 */
public class LivePlayInfo {
	/**
	 * The URL is kept exactly as set; nothing here checks that it is well formed or non-empty.
	 */
	private String playUrl;//	无	String	播放URL
	private String providerPic;
	private String providerName;//	无	String	直播频道名楼层名称
	private String providerPos;//	无	String	直播频道号楼层号
	/**
	 * Viewer count is text, so comparing or summing it needs parsing first.
	 */
	private String viewerCount;//	无	String	直播在线数
	private String channelName;//	无	String	频道名称
	
	
	
	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getProviderPic() {
		return providerPic;
	}

	public void setProviderPic(String providerPic) {
		this.providerPic = providerPic;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderPos() {
		return providerPos;
	}

	public void setProviderPos(String providerPos) {
		this.providerPos = providerPos;
	}

	public String getViewerCount() {
		return viewerCount;
	}

	public void setViewerCount(String viewerCount) {
		this.viewerCount = viewerCount;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	
}
