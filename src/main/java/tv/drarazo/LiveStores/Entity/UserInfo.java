/*
 * Represents the signed-in user and mirrors part of its state in the private SharedPreferences
 * file "UserInfo". Construction gets the context from GlobalData and calls load, so each new
 * instance starts from stored values; setter changes stay in memory until save writes them back.
 * LogOut blanks the session, installs a fresh instance in GlobalData and wipes the stored file.
 */
package tv.drarazo.LiveStores.Entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.MyTools;

public class UserInfo {
	private static final String TAG = null;
	public static final String LOGIN_ID = "nickName";
	public static final String PASS = "password";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userID";
	private String loginId;// 登陆Id
	private String loginPass;// 登陆密码
	private String userId;
	private String userName;
	private String sex;
	private String userAddress;
	private int userHeadPicId;
	private String userHeadPic;
	private String cellPhone;
	private int userSpaceId;
	private int bindSpaceId;
	private int status;
	private String registerTime;
	private int userLevel;
	String sessionKey = "";
	String sessionID = "";
	SharedPreferences info = null;
	Context mContext = null;
	public static final String SESSION_KEY = "sessionKey";
	public static final String SESSION_ID = "sessionID";

	public UserInfo() {
		// Any exception while fetching the context or loading is printed and swallowed, so the
		// object is still created with default field values.
		try {
			mContext = GlobalData.getContext();
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads seven values back, substituting empty strings and 0 for missing keys; a value never
	 * saved, or wiped by LogOut, comes back as those defaults.
	 */
	public void load() {
		// Reopens the preferences when the constructor did not set them; this requires mContext to
		// have been set.
		if (info == null) {
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}

		userId = info.getString("userId", "");
		userName = info.getString("userName", "");
		loginId = info.getString("loginId", "");
		sessionKey = info.getString("sessionKey", "");
		cellPhone = info.getString("cellPhone", "");
		userSpaceId = info.getInt("userSpaceId", 0);
		bindSpaceId = info.getInt("bindSpaceId", 0);
	}

	/**
	 * Writes exactly the seven values load reads, under the same keys; loginPass, sex, status,
	 * sessionID and the other fields are not persisted.
	 */
	public void save() {
		if (info == null) {
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor edit = info.edit();
		edit.putString("userId", userId);
		edit.putString("userName", userName);
		edit.putString("loginId", loginId);
		edit.putString("sessionKey", sessionKey);
		edit.putString("cellPhone", cellPhone);
		edit.putInt("userSpaceId", userSpaceId);
		edit.putInt("bindSpaceId", bindSpaceId);
		// commit writes synchronously on the calling thread, so the values are stored when save
		// returns.
		edit.commit();
	}

	/**
	 * True only when none of userId, userName and sessionKey is empty by MyTools.isEmpty; loginId
	 * and cellPhone play no part.
	 */
	public boolean isLogin() {
		return !(MyTools.isEmpty(userId) || MyTools.isEmpty(userName) || MyTools
				.isEmpty(sessionKey));
	}

	/**
	 * Blanks this object's identity and session fields, then replaces the global user with a new
	 * instance and clears every stored key.
	 */
	public void LogOut() {
		userId = "";
		userName = "";
		sessionID = "";
		sessionKey = "";
		// The new instance is built before the preferences are cleared, so its constructor loads
		// the still-stored userId and userName; only its session key is blanked here.
		UserInfo userInfo = new UserInfo();
		userInfo.setSessionKey("");

		GlobalData.setUserInfo(userInfo);

		// Skipped when the constructor never opened the preferences, in which case nothing is
		// removed from storage.
		if (info != null) {
			SharedPreferences.Editor editor = info.edit();
			editor.clear();
			editor.commit();
			Log.v(TAG, "清空dataStored");
		}
	}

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
		this.userName = userName;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginPass() {
		return loginPass;
	}

	public void setLoginPass(String loginPass) {
		this.loginPass = loginPass;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getUserHeadPicId() {
		return userHeadPicId;
	}

	public void setUserHeadPicId(int userHeadPicId) {
		this.userHeadPicId = userHeadPicId;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public int getUserSpaceId() {
		return userSpaceId;
	}

	public void setUserSpaceId(int userSpaceId) {
		this.userSpaceId = userSpaceId;
	}

	public int getBindSpaceId() {
		return bindSpaceId;
	}

	public void setBindSpaceId(int bindSpaceId) {
		this.bindSpaceId = bindSpaceId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}

}
