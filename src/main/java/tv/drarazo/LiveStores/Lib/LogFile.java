/*
 * Writes log lines to logcat and, when enabled, appends them with a millisecond timestamp to one
 * text file per day. The files sit under a "log" folder inside rootPath. That folder is on
 * external storage when it is mounted, and otherwise in a fallback directory. init sets the folder
 * and whether writing is on. GlobalData.appInit calls init with the configured sdcard directory. d
 * depends on GlobalData's configuration, and the internal-storage fallback depends on GlobalData's
 * context.
 */
package tv.drarazo.LiveStores.Lib;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {
    public static final String TAG = "log";
    public static String rootPath = "LiveStores";
    public static boolean isOpen = true;
    
    public static void init(String path, boolean open){
    	rootPath = path;
    	isOpen = open;
    }
    /**
     * Logs only when the configuration is not a release build. It throws if called before
     * GlobalData.appInit has created the configuration.
     */
    public static void d(String tag, String msg){
    	if (!GlobalData.getConfig().isRelease()){
    		v(tag, msg);
    	}
    }    
    public static void v(String tag, String msg){
    	v(tag, msg, isOpen);
    }
    
    /**
     * Each call opens the day's file in append mode, writes one CRLF-terminated line and closes
     * it. The append stream creates the file if needed. When the directory cannot be made, only
     * logcat receives the message.
     */
    public static void v(String tag, String msg, boolean writeFile){
    	android.util.Log.v(tag, msg);
    	if (writeFile){
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            String strLongTime = sdf.format(new Date()) + " " + tag + " " + msg + "\r\n";
            File file = createFilePath(rootPath);
            if (file != null){
                OutputStreamWriter fout;
                try {
                    fout = new OutputStreamWriter(new FileOutputStream(file,true),"UTF-8");
                    fout.write(strLongTime);
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    	}
    }
    
    public static void v(String msg){
       v(TAG, msg);
    }   
    
    /**
     * Catches Throwables that are not Exceptions. It always writes to the file, ignoring isOpen,
     * whereas v(Exception) follows isOpen.
     */
    public static void v(Throwable e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        String str = sw.toString();
        v(TAG, str, true);
    }
    
    public static void v(Exception e){
    	v(e, isOpen);
     }  
    
    public static void v(Exception e,boolean wirteToFile){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        String str = sw.toString();
        v(TAG, str, wirteToFile);
    }
    
    private static File createFilePath(String path){
       return  createFilePath(path, System.currentTimeMillis(), false);
    }
 
    /**
     * The root is external storage when mounted. Otherwise it is /mnt/emmc/ on models whose name
     * contains "HTC T528d", and the app's files directory on any other device. The "yyMMdd"
     * pattern yields six digits, so each day gets a file named "log" plus those digits plus
     * ".txt". The method returns null only if the directory cannot be created or an explicit
     * createNewFile fails.
     */
    private static File createFilePath(String path, long timeMillis, boolean isCreateFile){
        File rootDir;
        String dirName;
        if (!Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
        	if (android.os.Build.MODEL.indexOf("HTC T528d") != -1){
        		rootDir = new File("/mnt/emmc/");
        	} else {
            	rootDir = GlobalData.getContext().getFilesDir();
        	}
        } else {
        	rootDir = Environment.getExternalStorageDirectory();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd",Locale.CHINA);
        
        String dateNow = sdf.format(new Date(timeMillis));

		String filePath = path + File.separator + TAG + File.separator;
        dirName = String.format("%s", filePath);
        File dir = new File(rootDir, dirName);
        if(!dir.exists()){
        	boolean isMakeDirSuccess = dir.mkdirs();
    		if (!isMakeDirSuccess) {
    			Log.e("test", "mkdir error dir:" + dir.getAbsolutePath());
    			return null;
    		}
        } 
        File f = new File(dir, "log" + dateNow + ".txt");
        if (!f.exists() && isCreateFile){
            try {
            	f.createNewFile();
            } catch(IOException e) {
                e.printStackTrace();
                f = null;
            }
        }
        return f;
    }
    
    /**
     * 获取log日志路径
     * @return 当前的log日志路径
     */
    public static String getLogFilePath( ){
    	return getLogFilePath(System.currentTimeMillis(), false);
    }
    
    
    /**
     * 获取log日志路径
     * @param timeMillis 只需要创建的时间的毫秒数
     * @param isCreate 是否确保创建 true:文件已经保证存在了，false:文件不一定存在（如果没有android不会自动帮你创建）
     * @return 当前的log日志路径
     */
    public static String getLogFilePath(long timeMillis, boolean isCreate){
    	// Returns an empty string instead of null when no file object could be produced, so
    	// callers must check for "" rather than null.
    	File f = createFilePath(rootPath, timeMillis, isCreate);
    	if (f!=null)
    		return f.getAbsolutePath();
    	return "";
    }
}
