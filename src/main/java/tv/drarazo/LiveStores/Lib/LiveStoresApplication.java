/*
 * Application subclass that initialises the app once per process. onCreate first sets up
 * GlobalData, which also starts file logging and the crash handler. It then sets up dialogs,
 * audio, image loading and the WeChat API, and starts the RongCloud client only in the main and
 * push processes. It also keeps two lists of activities: exit finishes the first list and kills
 * the process, while popExit finishes only the second list.
 */
package tv.drarazo.LiveStores.Lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import tv.drarazo.LiveStores.R;

public class LiveStoresApplication extends Application {
	public static boolean DEBUG = true;
	public static Context mContext = null;
	private static LiveStoresApplication instance; 
    public static String LoginId = "";
    public static String UserId = "";
	private List<Activity> mList = new LinkedList<Activity>();
	private List<Activity> popList = new LinkedList<Activity>();
	
	/**
	 * 单例
	 * @return
	 */
    public synchronized static LiveStoresApplication getInstance() {  
        if (null == instance) {  
            instance = new LiveStoresApplication();  
        }  
        return instance;  
    }  
	/**
	 * 添加activity
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}
	
	public void addPopActivity(Activity activity){
		popList.add(activity);
	}
	
	/**
	 * 整个应用退出
	 */
	public void exit() {
		// System.exit runs in finally, so the process ends even if finishing an activity throws.
		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	
	/**弹出框重新登录退出activity**/
	public void popExit() {
		// Finishes the activities in popList but leaves the process running. The list is never
		// cleared, so a second call finishes the same activities again.
		try {
			for (Activity activity : popList) {
				if (activity != null) {
					activity.finish();					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    // 低内存的时候执行 
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
    
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID" ;
	public static IWXAPI api;

    
    @Override
    public void onCreate() {
    	super.onCreate();
    	mContext = this;
    	// Runs before anything else here, so the configuration, log file and crash handler are
    	// ready for the rest of the set-up.
    	GlobalData.appInit(mContext);
        DialogTools.init(R.string.dialog_OK, R.string.dialog_Cancel, R.string.dialog_title_info);
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        // The image disk cache goes in a "LiveStores/Cache" folder that StorageUtils creates for
        // the app.
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "LiveStores/Cache"); //获取缓存目录
        //配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
        .memoryCacheExtraOptions(480, 800) //max width, max height，即保存的每个缓存文件的最大长宽
        .threadPoolSize(3) //线程池内加载的数量
        .threadPriority(Thread.NORM_PRIORITY - 2) 
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheSize(50 * 1024 * 1024)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5 加密
        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .diskCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) //default
        .imageDownloader(new BaseImageDownloader(mContext))
        
        .build();//开始构建ImageLoader
		
		// ImageLoader must be initialised once before any image is displayed through it.
		ImageLoader.getInstance().init(config);
		
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp(APP_ID);
	
		/**
		* io.rong.push 为融云 push 进程名称，不可修改。
		*/
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
		"io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
		/**
		* IMKit SDK调用第一步 初始化Context
		*/
			RongIMClient.init(this);
		}
	
	}
    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名称
     */
    public static String getCurProcessName(Context context) {

    // Finds this process's entry by matching its pid among the running app processes. Returns null
    // if no entry matches.
    int pid = android.os.Process.myPid();

    ActivityManager activityManager = (ActivityManager) context

    .getSystemService(Context.ACTIVITY_SERVICE);

    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager

    .getRunningAppProcesses()) {

    if (appProcess.pid == pid) {

    return appProcess.processName;

    }

    }

    return null;

    }
}
