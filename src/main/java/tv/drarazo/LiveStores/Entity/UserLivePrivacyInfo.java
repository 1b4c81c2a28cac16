/*
 * Holds one recorded clip's id, title, cover URL and privacy type as strings starting null.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 录播视频的隐私设置信息
 */
public class UserLivePrivacyInfo {
	private String ClipId;
	private String Title;
	private String Type;// 公共0，互粉1， 私有2
	private String CoverPicUrl;
	/**
	 * Paging numbers sit on every item and start at 0; only pageCount has a getter, so currentPage
	 * can be stored but not read back here.
	 */
	private int currentPage;
	private int pageCount;

	public String getClipId() {
		return ClipId;
	}

	public void setClipId(String clipId) {
		ClipId = clipId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getCoverPicUrl() {
		return CoverPicUrl;
	}

	public void setCoverPicUrl(String coverPicUrl) {
		CoverPicUrl = coverPicUrl;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
