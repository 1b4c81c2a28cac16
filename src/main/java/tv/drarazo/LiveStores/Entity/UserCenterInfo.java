/*
 * Holds a user-center profile, including identity, levels, consumption and income totals, social
 * counts, contact details and balance, all as Strings. The constructor and field initializers give
 * email "", privacy "0", record count "0" and receive and send amounts "", while every other field
 * starts null; no value is parsed or validated.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：UserCenterInfo.java
 * 描述：用户中心对象
 * 项目： LiveStores
 */
public class UserCenterInfo {
	private String UserId;//	用户号	String
	private String UserName;//用户名	
	private String UserLevel;//	用户级别
	private String UserSignature;// 用户签名
	private String UserSpaceId; //用户空间ID
	private String UserHeadPic;//用户头像
	private String FaceLevel ;//用户等级
	private String BuyCount;//	累计消费
	private String SellCount;//	累计收入
	private String Fans ;//	粉丝
	private String Focus ;//	关注
	/**
	 * Explicitly null, the same as an uninitialized field; the focus flag has no default meaning
	 * until set.
	 */
	private String IsFocus = null ;
	private String UserSex;
	private String UserCellPhone;
	private String UserAddress;
	private String UserEmail;
	/**
	 * The balance is text with no default, so arithmetic on it needs both a null check and an
	 * explicit parse.
	 */
	private String UserAmount; //用户余额
	private String VodPrivacy; 
	/**
	 * Defaults to the string "0" rather than null, so reading it before it is set yields a
	 * parseable zero.
	 */
	private String recCount = "0";
	private String userReceive = ""; //用户接收量
	private String userSend = ""; //用户发送量
	
	/**
	 * Runs after the field initializers, so email becomes "" and privacy "0" on every new
	 * instance; setters can still overwrite them with null.
	 */
	public UserCenterInfo(){
		this.UserEmail = "";
		// Privacy is kept as a String flag; only "0" is set here and no other values are checked.
		this.VodPrivacy = "0";
	}
	
	public String getVodPrivacy() {
		return VodPrivacy;
	}

	public void setVodPrivacy(String vodPrivacy) {
		VodPrivacy = vodPrivacy;
	}
	
	public String getRecCount() {
		return recCount;
	}

	public void setRecCount(String recCount) {
		this.recCount = recCount;
	}
		
	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		// Setters assign capitalized fields from lowercase parameters; that case difference is
		// what lets them omit this.
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(String userLevel) {
		UserLevel = userLevel;
	}

	public String getUserSignature() {
		return UserSignature;
	}

	public void setUserSignature(String userSignature) {
		UserSignature = userSignature;
	}

	public String getUserSpaceId() {
		return UserSpaceId;
	}

	public void setUserSpaceId(String userSpaceId) {
		UserSpaceId = userSpaceId;
	}

	public String getUserHeadPic() {
		return UserHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		UserHeadPic = userHeadPic;
	}

	public String getFaceLevel() {
		return FaceLevel;
	}

	public void setFaceLevel(String faceLevel) {
		FaceLevel = faceLevel;
	}

	public String getBuyCount() {
		return BuyCount;
	}

	public void setBuyCount(String buyCount) {
		BuyCount = buyCount;
	}

	public String getSellCount() {
		return SellCount;
	}

	public void setSellCount(String sellCount) {
		SellCount = sellCount;
	}

	public String getFans() {
		return Fans;
	}

	public void setFans(String fans) {
		Fans = fans;
	}

	public String getFocus() {
		return Focus;
	}

	public void setFocus(String focus) {
		Focus = focus;
	}

	public String getIsFocus() {
		return IsFocus;
	}

	public void setIsFocus(String isFocus) {
		IsFocus = isFocus;
	}
	
	public String getUserSex() {
		return UserSex;
	}

	public void setUserSex(String userSex) {
		UserSex = userSex;
	}

	public String getUserCellPhone() {
		return UserCellPhone;
	}

	public void setUserCellPhone(String userCellPhone) {
		UserCellPhone = userCellPhone;
	}

	public String getUserAddress() {
		return UserAddress;
	}

	public void setUserAddress(String userAddress) {
		UserAddress = userAddress;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}	
	
	public String getUserAmount() {
		return UserAmount;
	}

	public void setUserAmount(String userAmount) {
		UserAmount = userAmount;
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
