/*
 * Describes one replay entry with its title, picture, ids, time and user, plus paging state for
 * the replay list.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 直播回放信息对象
 * 
 */
public class LiveVideoInfo {
	private String LiveTitle;
	private String LivePic;
	private String LiveId;
	private String LiveTime;
	private String LiveUserName;
	private String LiveUserId;
	private String ClipId;

	/**
	 * Paging starts at pageCount 0, currentPage 1 and recCount "0", so an untouched object reads
	 * as page 1 with zero pages and zero records.
	 */
	private Integer pageCount=0;
	private Integer currentPage=1;
	/**
	 * The record count is a String, unlike the Integer page fields, so it must be parsed before
	 * numeric use.
	 */
	private String recCount="0";
	
	
	public String getLiveId() {
		return LiveId;
	}
	
	public void setLiveId(String liveId) {
		LiveId = liveId;
	}
	
	public String getLiveTitle() {
		return LiveTitle;
	}
	
	public void setLiveTitle(String liveTitle) {
		LiveTitle = liveTitle;
	}

	public String getLiveTime() {
		return LiveTime;
	}
	
	public void setLiveTime(String liveTime) {
		LiveTime = liveTime;
	}

	public String getLiveUserName() {
		return LiveUserName;
	}
	
	public void setLiveUserName(String liveUserName) {
		LiveUserName = liveUserName;
	}

	public String getLiveUserId() {
		return LiveUserId;
	}
	
	public void setLiveUserId(String liveUserId) {
		LiveUserId = liveUserId;
	}
	
	public String getLivePic() {
		return LivePic;
	}

	public void setLivePic(String livePic) {
		LivePic = livePic;
	}
	
	public Integer getPageCount() {
		return pageCount;
	}
	
	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}
	
	public Integer getCurrentPage() {
		return currentPage;
	}
	
	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public String getRecCount() {
		return recCount;
	}
	
	public void setRecCount(String recCount) {
		this.recCount = recCount;
	}
	
	public String getClipId() {
		return ClipId;
	}

	public void setClipId(String clipId) {
		// Assigns the capitalized field directly; the lowercase parameter name keeps it from
		// shadowing.
		ClipId = clipId;
	}
}
