/*
 * Application subclass that stores itself and its application context in static fields at startup
 * so other code can reach them. It reads the SIM subscriber id and holds shared session strings
 * and a network-type value as mutable statics.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class LiveApplication extends Application
{
	public static final String TAG = "ESharingApplication";
	
	private static LiveApplication instance;
	public static Context mContext;
	public static SharedPreferences mPref;
	
	public static int networkType = 0;
	
	public static String imsi = "";
	public static String UserId = "";
	public static String LoginId = "";
	public static String SessionKey = "";
	public static String sCookie = "";
	public static String AspSessionID = "";
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static LiveApplication getInstance()
	{
		return instance;
	}
	
	/**
	 * 保存应用实例和上下文，读取IMSI
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		instance = this;
		mContext = getApplicationContext();
		
		int flags = getApplicationInfo().flags;

		TelephonyManager mTelephonyMgr;
		mTelephonyMgr= (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId needs phone-state permission and can return null, so imsi may end up
		// null despite its empty default.
		imsi = mTelephonyMgr.getSubscriberId();
	}
	
	@Override
	public void onTerminate()
	{
		// onTerminate runs only in emulated environments, so this toast never shows on a device.
		Toast.makeText(this,"exit app", Toast.LENGTH_LONG).show();
		super.onTerminate();
	}
}
