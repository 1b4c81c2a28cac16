/*
 * Pairs the error head returned for a login with the user object; both references are null until
 * set and setters store the passed references as they are.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 登录对象信息
 */
public class LoginInfo {
	private HeadInfo headInfo;
	private UserInfo userInfo;

	public HeadInfo getHeadInfo() {
		return headInfo;
	}
	
	public void setHeadInfo(HeadInfo headInfo) {
		this.headInfo = headInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
}
