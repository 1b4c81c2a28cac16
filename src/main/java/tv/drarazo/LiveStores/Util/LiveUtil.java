/*
 * Holds constants shared by the live-streaming screens, such as share flags, message codes, stream
 * statistic keys, record states, dialog ids and request codes, along with a few static helpers.
 * initActivityMode sets up a full-screen window that keeps the screen on. setSignal turns a change
 * in queued packets into a status icon. getDefaultCameraId picks a camera index by which way it
 * faces, and getShareFlag supplies the share flag.
 */
package tv.drarazo.LiveStores.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;

public class LiveUtil {
	private static final String TAG = "LiveUtil";
	public static final String LIVE_SHARE_PUBLIC ="1";
	public static final String LIVE_SHARE_PRIVATE ="0";
	/**直播屏幕方向*/
	public static final int LIVE_STREAM_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**开始录制**/
	public static final int START_LIVE = 6;
	/**更新录制时间**/
	public static final int UPDATE_RECORD_TIME = 5;
	/**视频的比特率**/
	public static final String VIDEO_KBPS = "vkbps";
	/**音频的比特率**/
	public static final String AUDIO_KBPS = "akbps";
	/**视频的帧数**/
	public static final String VIDEO_FPS = "vfps";
	/**发送包的速率**/
	public static final String SPEED = "speed";
	/**发送流的速率**/
	public static final String FLOW = "flow";
	/**平均缓冲包**/
	public static final String DELAY_PACKETS = "delayPackets";
	/**没有录制**/
	public static final int RECORD_STATUS_INIT = 0;
	/**开始录制**/
	public static final int RECORD_STATUS_RECORDING = 1;
	/**暂停录制**/
	public static final int RECORD_STATUS_STOP = 2;
	/**退出提示框id**/
	public static final int LIVE_EXIT_CONFIRM = 1;
	/**添加联系人选择框**/
	public static final int DIALOG_ADD_CONTACTS = 2;
	/**添加联系人请求code**/
    public static final int REQUEST_CODE_LIVE_CONTACT = 100;
    /**直播时请求code**/
    public static final int REQUEST_CODE_LIVE = 101;
    /**开启分享请求code**/
    public static final int REQUEST_CODE_SHARE = 102;
    public static final int REQUEST_CODE_TodayDiscount = 103;

    /**
     * Both sizes are read from GlobalData's config once, when the class is first loaded. They are
     * public and not final, so a later config change shows up here only if someone assigns these
     * fields again.
     */
    public static int camera_width = GlobalData.getConfig().getVideoWidth();
    public static int camera_height = GlobalData.getConfig().getVideoHeight();
    /**
     * 设置直播界面模式
     * @param activity
     */
	 public static void initActivityMode(Activity activity) {
		 // Android accepts requestWindowFeature only before the activity's content view is set, so
		 // this method must be called before setContentView.
		 activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 activity.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, 
				 		LayoutParams.FLAG_KEEP_SCREEN_ON);
		 activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);  
        activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,  
		 		LayoutParams.FLAG_FULLSCREEN); // 防止状态栏弹出
    }
    
    /**
     * 按排队包数的变化设置信号图标：不增为好，少量增加为一般，增加较多为差
     * @param change 本次与上次排队包数之差
     * @param imgSignal
     */
    public static void setSignal(int change, ImageView imgSignal) {
    	// For example, a change of -2 or 0 shows the online icon, 3 shows away, and 6 shows busy.
    	if (change <= 0) {
    		imgSignal.setImageResource(android.R.drawable.presence_online);
    	} else if (change <= 5) {
    		imgSignal.setImageResource(android.R.drawable.presence_away);
    	} else {
    		imgSignal.setImageResource(android.R.drawable.presence_busy);
    	}
    }

    /**
     * 获得默认摄像头ID
     * @param context
     * @return
     */
    public static int getDefaultCameraId(Context context, boolean mIsBackCamera){
    	int Camera_ID = -1;
		// 每次打开摄像头首先取得摄像头的个数
		int mNumberOfCameras = Camera.getNumberOfCameras();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		// 按 mIsBackCamera 选择后置或前置摄像头
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && mIsBackCamera) {
				Camera_ID = i;
				Log.v(TAG, "摄像头Back-i："+i);
			}
			if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !mIsBackCamera) {
				Camera_ID = i;
				Log.v(TAG, "摄像头Front-i："+i);
			}
		}

		// When nothing faces the requested way but cameras exist, index 0 is used. With no cameras
		// at all, a toast is shown and -1 is returned, which callers must handle.
		if(-1 == Camera_ID) {
			if(mNumberOfCameras > 0) {
				Camera_ID = 0;
			} else {
				Toast.makeText(context, "没有摄像头", Toast.LENGTH_LONG).show();
			}
		}
		return Camera_ID;
    }
    
    /**
     * 获取可分享状态，默认公开
     * @param mUserInfo
     * @return
     */
    public static String getShareFlag(UserInfo mUserInfo){
    	// mUserInfo is not read, so the result is always LIVE_SHARE_PUBLIC ("1").
    	String isPublic = LIVE_SHARE_PUBLIC;		
    	return isPublic;
    }
}
