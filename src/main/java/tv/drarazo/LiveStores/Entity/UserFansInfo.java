/*
 * Holds one row of a fan or follow list: names, ids, head URL, signature, level and sex, plus the
 * IsFocus flag and the list's paging counts. Strings start null except IsFocus and RecCount, and
 * ints start at 0.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名： UserFansInfo.java
 * 描述：粉丝/关注列表的一行 (粉丝为 user*, 关注为 subscribedUser*), 分页信息存于每一项
 */
public class UserFansInfo {
	private String UserName;
	/**
	 * An unset id reads 0, so a row with no id cannot be told apart from id 0.
	 */
	private int UserId;
	private String SubscribedUserName;
	private int SubscribedUserId;
	private String UserHeadUrl;
	private String UserSignature;
	private int UserLevel;
	private String Sex;
	/**
	 * IsFocus is text; an unset row reads "False" with a capital F, which Boolean.parseBoolean or
	 * equalsIgnoreCase("false") handle, but a plain equals("false") does not match.
	 */
	private String IsFocus = "False";
	private int CurrentPage;
	private int PageCount;
	/**
	 * RecCount is a string defaulting to "0"; parse it before arithmetic.
	 */
	private String RecCount = "0";

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getSubscribedUserName() {
		return SubscribedUserName;
	}

	public void setSubscribedUserName(String subscribedUserName) {
		SubscribedUserName = subscribedUserName;
	}

	public int getSubscribedUserId() {
		return SubscribedUserId;
	}

	public void setSubscribedUserId(int subscribedUserId) {
		SubscribedUserId = subscribedUserId;
	}

	public String getUserHeadUrl() {
		return UserHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}

	public String getUserSignature() {
		return UserSignature;
	}

	public void setUserSignature(String userSignature) {
		UserSignature = userSignature;
	}

	public void setUserLevel(int userLevel) {
		UserLevel = userLevel;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getIsFocus() {
		return IsFocus;
	}

	public void setIsFocus(String isFocus) {
		IsFocus = isFocus;
	}

	public void setCurrentPage(int currentPage) {
		CurrentPage = currentPage;
	}

	public int getPageCount() {
		return PageCount;
	}

	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}

	public String getRecCount() {
		return RecCount;
	}

	public void setRecCount(String recCount) {
		RecCount = recCount;
	}
}
