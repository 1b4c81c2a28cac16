/*
 * Holds one entry of a live program list, with program, user and space details all kept as
 * Strings, plus two Integer fields carrying the paging state of the list it came from. Nothing is
 * computed or validated and every field starts null, so readers must handle missing values.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：LiveInfo.java
 * 描述：直播节目单信息对象
 * 项目： LiveStores
 */
public class LiveInfo {
	private String LiveId;
	private String LiveTitle;
	/**
	 * Time is stored as raw text; no format is parsed or enforced here.
	 */
	private String LiveTime;  
	private String UserId;//	用户号	
	private String UserName;
	private String UserHead;
	private String UserAddress;
	private String UserFaceLevel;
	private String SpaceId;	
	private String SpaceName;//	空间名称
	private String SpaceHead;//	空间头像
	private String LivePic;//	直播图片
	/**
	 * The online count is text, not a number, so arithmetic on it needs an explicit parse.
	 */
	private String LiveOnlineCount;//	直播在线人数
	/**
	 * Both flags are Strings rather than booleans; their accepted values are not fixed by this
	 * class.
	 */
	private String IsLive;
	private String IsFocus;
	
	
	/**
	 * Paging fields are boxed and default to null, unlike the 0 and 1 defaults in LiveVideoInfo,
	 * so unboxing them before they are set throws NullPointerException.
	 */
	private Integer pageCount;// 节目总页数
	private Integer currentPage;// 前返回的是第几页面
	
	
	public String getLiveId() {
		return LiveId;
	}
	
	/**
	 * Parameters differ from fields only by case, which is why these setters can assign without
	 * this.
	 */
	public void setLiveId(String liveId) {
		LiveId = liveId;
	}
	
	public String getLiveTitle() {
		return LiveTitle;
	}
	
	public void setLiveTitle(String liveTitle) {
		LiveTitle = liveTitle;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getLiveTime() {
		return LiveTime;
	}

	public void setLiveTime(String liveTime) {
		LiveTime = liveTime;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public String getUserFaceLevel() {
		return UserFaceLevel;
	}

	public void setUserFaceLevel(String userFaceLevel) {
		UserFaceLevel = userFaceLevel;
	}
	
	public String getSpaceId() {
		return SpaceId;
	}

	public void setSpaceId(String spaceId) {
		SpaceId = spaceId;
	}

	public String getSpaceName() {
		return SpaceName;
	}

	public void setSpaceName(String spaceName) {
		SpaceName = spaceName;
	}

	public String getSpaceHead() {
		return SpaceHead;
	}

	public void setSpaceHead(String spaceHead) {
		SpaceHead = spaceHead;
	}

	public String getLivePic() {
		return LivePic;
	}

	public void setLivePic(String livePic) {
		LivePic = livePic;
	}

	public String getLiveOnlineCount() {
		return LiveOnlineCount;
	}

	public void setLiveOnlineCount(String liveOnlineCount) {
		LiveOnlineCount = liveOnlineCount;
	}

	public String getUserAddress() {
		return UserAddress;
	}

	public void setUserAddress(String userAddress) {
		UserAddress = userAddress;
	}

	public String getIsFocus() {
		return IsFocus;
	}

	public void setIsFocus(String isFocus) {
		IsFocus = isFocus;
	}
	
	public String getIsLive() {
		return IsLive;
	}

	public void setIsLive(String isLive) {
		IsLive = isLive;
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
	
}
