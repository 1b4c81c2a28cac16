/*
 * Holds a broadcaster's space profile as String properties. Display-oriented fields such as names,
 * signature, pictures, service time and the receive and send amounts start as empty strings, while
 * ids and levels start null, so a fresh object can be shown as text without null checks but its
 * ids cannot be relied on until set.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：LiveUserSpaceInfo.java
 * 描述：主播空间对象信息
 * 项目： LiveStores
 */
public class LiveUserSpaceInfo {
	/**
	 * Left null by default, unlike the text fields below, so code that needs the id must check for
	 * null.
	 */
	private String userId;//主播用户号
	private String userName="";//主播用户名
	private String userSignature="";//主播签名
	private String userHeadPic="";//主播头像路径
	private String userSpaceId;
	private String faceLevel;
	/**
	 * Levels are Strings; no numeric range is enforced here.
	 */
	private String userLevel;
	
	private String spaceName="";
	private String spaceHeadPic="";
	private String serviceTime="";
	private String liveId;
	/**
	 * Amounts are text defaulting to empty, so an unset amount reads as an empty string rather
	 * than zero.
	 */
	private String userReceive = ""; //用户接收量
	private String userSend = ""; //用户发送量
	
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		// Setters accept null and overwrite the empty default, so the no-null state holds only
		// until a null is set.
		this.userName = userName;
	}
	
	public String getUserSignature() {
		return userSignature;
	}
	
	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}
	
	public String getUserLevel() {
		return userLevel;
	}
	
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	
	public String getUserHeadPic() {
		return userHeadPic;
	}
	
	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}
	
	public String getUserSpaceId() {
		return userSpaceId;
	}
	
	public void setUserSpaceId(String userSpaceId) {
		this.userSpaceId = userSpaceId;
	}
	
	public String getFaceLevel() {
		return faceLevel;
	}
	
	public void setFaceLevel(String faceLevel) {
		this.faceLevel = faceLevel;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceHeadPic() {
		return spaceHeadPic;
	}

	public void setSpaceHeadPic(String spaceHeadPic) {
		this.spaceHeadPic = spaceHeadPic;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getUserReceive() {
		return userReceive;
	}

	public void setUserReceive(String userReceive) {
		this.userReceive = userReceive;
	}

	public String getUserSend() {
		return userSend;
	}

	public void setUserSend(String userSend) {
		this.userSend = userSend;
	}
}
