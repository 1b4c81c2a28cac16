/*
 * Keeps process-wide state in static fields: the app context, the asset-based configuration, the
 * debug flag, the signed-in user and which screen is showing. appInit must run first, because
 * isLogin and getContext rely on the stored context, and LogFile.d relies on the stored
 * configuration. Login state is read first from the "UserInfo" SharedPreferences entry and only
 * then from the in-memory UserInfo.
 */
package tv.drarazo.LiveStores.Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import tv.drarazo.LiveStores.Entity.UserInfo;

/**
 * 保存一些公共信息
 *
 */
public class GlobalData {
    private static String siteHost = null;
    public static boolean DEBUG = true;
    private static ConfigManager config = null;
    private static Context context;
    
    /**
     * DEBUG follows the manifest's debuggable flag. The configuration is built only on the first
     * call. It is built before LogFile.init because that call reads the sdcard directory from
     * getConfig().
     */
    public static void appInit(Context _context){
    	int flag = _context.getApplicationInfo().flags;  
    	if((flag&ApplicationInfo.FLAG_DEBUGGABLE)!=0)   {  
    		DEBUG = true;
    	}else{
    		DEBUG = false;
    	}  
    	GlobalData.context = _context;
        if (config == null){ 
        	config = new ConfigManager(_context.getAssets(), "config.txt");
        }
        LogFile.init(getConfig().getSdcardDir(), true);
        CrashHandler.getInstance().init(context);
       // 注册全局未处理异常侦听实例
    }
    
    private static UserInfo userInfo = null;
   
    /**
     * 根据本地保存的用户信息判断是否已登录
     */
    public static boolean isLogin() {
		boolean isLogin=false;
		// Needs appInit to have stored the context first; otherwise this call throws a
		// NullPointerException.
		SharedPreferences dataStored = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(dataStored!=null){
			if(userInfo==null){
				userInfo=new UserInfo();
			}
			String loingId= dataStored.getString("loginId", "");
			// A non-empty stored loginId is enough to count as signed in, whatever the in-memory
			// UserInfo says.
			if(!MyTools.isEmpty(loingId)){
				isLogin=true;
				Log.v("GlobalData.isLogin()", "UserInfo通过SharedPreferences登录");
				return isLogin;
			}
		}
		Log.v("GlobalData.isLogin()", "dataStored为null");
		// Reached when no loginId is stored. The user then counts as signed in only if the
		// in-memory UserInfo reports itself logged in.
		isLogin=userInfo!=null&&userInfo.isLogin();
		return isLogin;
	}
	
	public static UserInfo getUserInfo() {
		if(userInfo==null){
			userInfo = new UserInfo();
		}
		return userInfo;
	}
	/**
	 * Replaces the cached user and persists it through save(). A null argument throws at save().
	 */
	public static void setUserInfo(UserInfo userInfo) {
		GlobalData.userInfo = userInfo;
		userInfo.save();
	}
	public static String getSiteHost() {
        return siteHost;
    }
	
	public static void setSiteHost(String siteHost) {
		GlobalData.siteHost = siteHost;
	}
	public static ConfigManager getConfig(){
		return config;
	}
	
	public static Context getContext() {
		return context;
	}
	
	/**
     * 当前显示的ACT的ID
     */
    private static int curActivity = -1;
    /**
     * 是否是home键按下标识
     */
    private static boolean isHomePress = true;
    
	public static int getCurActivity() {
		return curActivity;
	}
	public static void setCurActivity(int curActivity) {
		GlobalData.curActivity = curActivity;
	}
	public static boolean isHomePress() {
		return isHomePress;
	}
	public static void setHomePress(boolean isHomePress) {
		GlobalData.isHomePress = isHomePress;
	}
    
}
