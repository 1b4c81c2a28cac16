/*
 * Runs the camera side of a live broadcast: it opens a camera on the preview surface, picks a
 * preview size close to the screen's aspect ratio, and once a channel, server address and port
 * arrive in the intent it starts video, audio and upload workers after one autofocus attempt. The
 * chosen size is shared through the static preview_width and preview_height and through
 * LiveUtil.camera_width and camera_height, which getOptimalSize writes and changeCamera and
 * StartLive read. Starting the live chains a token request, an IM connect, a room lookup and a
 * room join, and also starts a floating-heart animation loop, a once-a-second audience poll and a
 * once-a-second stats task. Background loops hand their results to Handlers so that views change
 * on the thread that created those Handlers. Ending the live clears the loop flags, stops capture
 * and upload, tells the server to stop the channel and then opens MainActivity and finishes.
 */
package tv.drarazo.LiveStores;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.drarazo.LiveStores.Adapter.LiveAudienceGridAdapter;
import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.NewPowerLive.AudioRecordRunnable;
import tv.drarazo.LiveStores.NewPowerLive.CameraPreview;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;
import tv.drarazo.LiveStores.NewPowerLive.GenericTask;
import tv.drarazo.LiveStores.NewPowerLive.LiveUpload;
import tv.drarazo.LiveStores.NewPowerLive.TaskAdapter;
import tv.drarazo.LiveStores.NewPowerLive.TaskListener;
import tv.drarazo.LiveStores.NewPowerLive.TaskParams;
import tv.drarazo.LiveStores.NewPowerLive.TaskResult;
import tv.drarazo.LiveStores.Protocol.IProtocolUIUpdate;
import tv.drarazo.LiveStores.Protocol.Live;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.LiveUtil;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.SpaceAudienceHandler;

public class PowerLiveActivityNew extends Activity implements SurfaceHolder.Callback{

	private static final String TAG = "PowerLiveActivityNew";
	/**
	 * Static, so one Tencent instance is shared by every instance of this activity; onCreate
	 * creates it only while it is still null, and the QQ share button uses it.
	 */
	public static Tencent mTencent;
	public static String mAppid = "YOUR_QQ_APP_ID";
	private Context mContext;
	private  Camera mCamera = null;
	/**
	 * Static preview size, starting at 640x480; getOptimalSize first loads the screen size into
	 * these two fields in landscape order and then overwrites them with the chosen camera size,
	 * which changeCamera passes to setPreviewSize.
	 */
	private static int preview_width = 640;
	private static int preview_height = 480;
	/**
	 * Written only by getOptimalSize; because ENABLE_SCALE is false, every path through that
	 * method leaves this false.
	 */
	private static boolean mNeedScale = false;
	private static final boolean ENABLE_SCALE = false;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Thread mAudioThread;
	private Thread mUploadThread;
	private Thread mAudienceThread = null;
	private Thread mDonghuaThread = null;
	/**
	 * Loop condition of both the animation thread and the audience polling thread; EndLive sets it
	 * to false, and nothing shown here sets it back to true.
	 */
	private Boolean threadRun = true;
	private UserInfo mUserInfo = null;
	private String sessionKey = null;
	View main;
	Timer timer;
	
	/** 是否使用后置摄像头 */
	private Boolean mIsBackCamera = true;
	ImageView iv_btn_hongbao = null;
	ImageView iv_btn_chatinfo = null;
	ImageView iv_btn_flashlight = null;
	ImageView iv_btn_qiehuan = null;
	ImageView iv_btn_close = null;
	ImageView iv_btn_share = null;
	ImageView iv_btn_focus = null;
	TextView tv_video_info = null;
	TextView tv_vierwer_count = null;
	LinearLayout ll_bar_chatInput = null;
	TableLayout tl_control = null;	//用来存放控制图标；
	Button btnChatSend;
	EditText etChatMessage;
	ListView mListView;
	/**
	 * Backing rows for the chat list; each row is a map with the keys "userName" and "msg", which
	 * must match the from-keys given to the SimpleAdapter.
	 */
	private ArrayList<Map<String, Object>> listItems;
	public SimpleAdapter mAdapter;
	
	/**
	 * Channel, server address and port come from the launching intent; changeCamera starts the
	 * live only when the channel and port are non-zero and the address is non-empty.
	 */
	private int channelId = 0;
	private String ipAddress = "";
	private int port = 0;
	/**
	 * Filled only by StartLive and then handed to the LiveUpload singleton; until then its channel
	 * id stays 0, which shareLiveTo treats as "not live yet".
	 */
	LiveInfo mLiveInfo = new LiveInfo();
	boolean mIsLight = false;
	private AudioRecordRunnable mAudioRecordRunnable;
	private LiveUpload mLiveUploadRunnable;
	private CameraPreview previewCallback;
	
	/**
	 * Loop condition of ShowLiveDetailTask; EndLive clears it, and the task then stops within
	 * about one second.
	 */
	private boolean liveDetailInfoFlag = true;
	/**
	 * Delay-packet count from the previous stats update, kept so that each update can compare
	 * against the last one.
	 */
	private int liveSignalDelayCount = 0;
	/**
	 * Set by StartLive; after that, changeCamera (run again on a camera switch or when the surface
	 * is recreated) skips the autofocus-then-start step, so the live is started only once.
	 */
	private  boolean isLive = false;
	private AlertDialog myDialog = null;
	
	/**
	 * Replaced with a freshly parsed list on every successful audience poll; the grid's item-click
	 * handler indexes into this list by position.
	 */
	ArrayList<LiveAudienceInfo> liveAudienceInfos = new ArrayList<LiveAudienceInfo>();
	LiveAudienceGridAdapter liveAudienceGridAdapter=null;
	GridView liveAudiGridView=null;
	
	// 动画需要的参数
	private float mScreenHeight;
	/**
	 * Drawable id picked by the animation thread and read on the main thread by startDonghua when
	 * the next heart is drawn.
	 */
	int rid = 0;
	ImageView imageView;
	/**
	 * Heart images; the animation thread picks one at random for each burst.
	 */
	Integer[] rids = new Integer[]{R.drawable.heart_a,R.drawable.heart_c,R.drawable.heart_d,R.drawable.heart_e,R.drawable.heart_f,R.drawable.heart_g,R.drawable.heart_h};
	/**
	 * Twenty-one horizontal drift distances from -100 to 100 in steps of 10; startDonghua picks
	 * one at random for each heart.
	 */
	Double[] translationOffsets = new Double[]{-100.00,-90.00,-80.00,-70.00,-60.00,-50.00,-40.00,-30.00,-20.00,-10.00,0.00,10.00,20.00,30.00,40.00,50.00,60.00,70.00,80.00,90.00,100.00};
	/**
	 * Burst sizes 1 to 10; because the sending loop runs from 0 to the picked value inclusive, a
	 * burst actually posts 2 to 11 hearts.
	 */
	Integer[] numbers = new Integer[]{1,2,3,4,5,6,7,8,9,10};
	RelativeLayout actionAnimationLayout = null;
	Integer liveTime = 0;
	RelativeLayout layout_main ;
	ShowLiveDetailTask mShowLiveDetailTask=null;

	/**
	 * Turns each published stats bundle into the text under the preview; every getInt is caught
	 * separately, so a missing key drops only its own part of the text.
	 */
	private TaskListener mShowLiveDetailListener = new TaskAdapter() {
		int count = 0;

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			// A null bundle skips all formatting, and the empty text is then shown only if a sync
			// flag is set.
			TaskParams taskParams = (TaskParams)param;
			StringBuffer str = new StringBuffer();
			if(taskParams!=null){
				str.append("上传速度:");
				// Upload speed is always shown, and the delay is appended only when more than one
				// packet is delayed; for example, speed 120 with delay 3 gives "…120KB/s …3".
				try {
					str.append(taskParams.getInt("speed"));
				} catch (HttpException e) {
					e.printStackTrace();
				}
				int delay = 0;
				try {
					delay = taskParams.getInt("delayPackets");
					if (delay > 1) {
						str.append("KB/s 延迟:");
						str.append(delay);
					}else{
						str.append("KB/s ");
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// Traffic, frame rate and bitrates are shown only when the config is not a release
				// build.
				if(!GlobalData.getConfig().isRelease()){
					int flow = 0;
					str.append("流量:");
					try {
						flow = taskParams.getInt("flow");//字节
						// Bytes are scaled to KB, and to MB once above 1024 KB; for example,
						// 2,621,440 bytes gives 2560 KB, which is printed as 2.5MB.
						float kb = flow / 1024.0f;
						if(kb > 1024){
							float mb = kb/1024.0f;
							str.append(mb);
							str.append("MB ");
						}else{
							str.append(kb);
							str.append("KB ");
						}
					} catch (HttpException e) {
						e.printStackTrace();
					}
					try {
						str.append(taskParams.getInt("vfps"));//帧/秒
					} catch (HttpException e) {
						e.printStackTrace();
					}
					str.append("帧/秒");
					str.append("\n音频码率:");
					try {
						str.append(taskParams.getInt("akbps"));//kbps
						str.append("Kbps 视频码率:");
					} catch (HttpException e) {
						e.printStackTrace();
					}
					try {
						str.append(taskParams.getInt("vkbps"));//kbps
					} catch (HttpException e) {
						e.printStackTrace();
					}
					str.append("Kbps");
				}
				// The difference from the previous delay is computed, and the current delay is
				// saved for the next update; count grows by one per update.
				int i = delay - liveSignalDelayCount;
				liveSignalDelayCount = delay;
				count++;
				if(delay < 50) {
					if (count == 10) {
						if (mLiveInfo != null) {
							mLiveInfo.getChannelId();
						}
					}
				}
			}
			
			//当上传视频流或者音频流时，显示上传信息
			if (CameraPreview.videoSynFlag || AudioRecordRunnable.audioSynFlag) {
				Log.v(TAG,str.toString());
				tv_video_info.setText(str.toString());
			}
		}

		@Override
		public String getName() {
			return "ShareLive";
		}
	};
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object, which keeps its own list of open
        // activities.
        LiveStoresApplication.getInstance().addActivity(this);
        
        //获取屏幕高度
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Screen height in pixels; startDonghua moves each heart up by half of it.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        
        mContext = this;
        // The Tencent instance is created only once, because the field is static and survives
        // later launches of this activity.
        if (mTencent == null) {
    		mTencent = Tencent.createInstance(mAppid, this);
    	}
        //使得activity不息屏
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        //设置该activity的屏幕格式为半透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		Intent intent = getIntent();
		// A missing extra gives 0 for the channel and port and null for the address, any of which
		// stops the automatic start in changeCamera.
		channelId = intent.getIntExtra("channelId", 0);
		ipAddress = intent.getStringExtra("ip");
		port = intent.getIntExtra("port", 0);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated by hand so that the system UI flag can be set on the root view before it
		// becomes the content view.
		main = LayoutInflater.from(this).inflate(R.layout.activity_powerlive, null);
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(main);
        
        mSurfaceView = (SurfaceView)findViewById(R.id.live_surface_camera);
        layout_main=(RelativeLayout)findViewById(R.id.layout_main);
        actionAnimationLayout = (RelativeLayout) findViewById(R.id.liveactionAnimation_Layout);
        iv_btn_chatinfo =  (ImageView)findViewById(R.id.iv_btn_chatinfo);
        iv_btn_flashlight =  (ImageView)findViewById(R.id.iv_btn_flashlight);
        iv_btn_qiehuan =  (ImageView)findViewById(R.id.iv_btn_qiehuan);
        iv_btn_close =  (ImageView)findViewById(R.id.iv_btn_close);
        iv_btn_share =  (ImageView)findViewById(R.id.iv_btn_share);
        iv_btn_focus =  (ImageView)findViewById(R.id.iv_btn_focus);
        iv_btn_hongbao = (ImageView)findViewById(R.id.iv_btn_hongbao);
        tv_video_info= (TextView)findViewById(R.id.tv_video_info);
        
        ll_bar_chatInput= (LinearLayout)findViewById(R.id.ll_bar_chatInput);
        tl_control= (TableLayout)findViewById(R.id.tl_control);
        
        btnChatSend = (Button)findViewById(R.id.btnChatSend);
        etChatMessage = (EditText)findViewById(R.id.etChatMessage);
        tv_vierwer_count= (TextView)findViewById(R.id.tv_vierwer_count);
        liveAudiGridView = (GridView)findViewById(R.id.liveplay_audienceGrid);
        
        mListView = (ListView)findViewById( R.id.ll_chatList);
        listItems = new ArrayList<Map<String, Object>>();

        //生成适配器的Item和动态数组对应的元素
        mAdapter = new SimpleAdapter( mContext,
                listItems,
                R.layout.uc_live_chat_info_item,

                new String[] {"userName","msg" },
                new int[] { R.id.tvChat_UserName,R.id.tvChat_Message }
        );
        mListView.setAdapter(mAdapter); 
        
        
        //添加click响应
        btnChatSend.setOnClickListener(clickListener);
        iv_btn_share.setOnClickListener(clickListener);    	
        iv_btn_chatinfo.setOnClickListener(clickListener); 
        iv_btn_flashlight.setOnClickListener(clickListener);
        iv_btn_qiehuan.setOnClickListener(clickListener);
        iv_btn_close.setOnClickListener(clickListener);
        iv_btn_focus.setOnClickListener(clickListener);
        iv_btn_hongbao.setOnClickListener(clickListener);
        
        // Tapping an audience avatar opens PopupUserInfoActivity with that viewer's entry from
        // liveAudienceInfos, passed as a Serializable.
        liveAudiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        		long id) {
        		
        		Intent intent = new Intent(mContext, PopupUserInfoActivity.class);
        		Bundle mBundle = new Bundle();  
               	mBundle.putSerializable("AudienceInfo", liveAudienceInfos.get(position));
               	intent.putExtras(mBundle);
        		startActivityForResult(intent, 0);
        	}
        });
        
        //检测是否显示摄像头切换按钮
        checkCamera();
        
      	mContext = this;
        // The global user supplies the session key used in server calls and the space id that
        // serves as the chat target and audience key.
        mUserInfo = GlobalData.getUserInfo();
        sessionKey = mUserInfo.getSessionKey();

        // Registering this activity as the surface callback means surfaceCreated will later open
        // the camera and, when the intent data is complete, start the live.
        initSurfaceHolder();
		// The static sync flags are reset so that the stats text stays hidden until capture
		// actually starts again.
		CameraPreview.videoSynFlag = false;
		AudioRecordRunnable.audioSynFlag = false;
		
		// The share popup is built and measured here so that showSharePopupWindow can read its
		// measured size.
		initSharePopupWindow();
		
		// Show and hide animations shared by the chat-input toggle and the send button.
		animationHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popuppindowhide); 
		animationShow = AnimationUtils.loadAnimation(getApplicationContext(),  R.anim.popuppindowshow);
    }
    
	private Animation animationHide;
	private Animation animationShow;
    /**
     * MobclickAgent.onResume and onPause are called as a pair around the activity's visible period
     * for analytics.
     */
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Only a redraw is requested here; the camera is configured in surfaceCreated, not on size
	 * changes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		mSurfaceView.invalidate();
	}

	/**
	 * The surface format is set before changeCamera opens the camera and attaches it to this
	 * holder.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{		
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		changeCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// The camera is freed while the surface is gone; surfaceCreated opens it again.
		releaseCamera();
	}
		
	
	/** 释放摄像头 */
	void releaseCamera(){
		// The order matters: the frame callback is cleared and the preview stopped before release,
		// and the field is nulled so that later null checks see no camera.
		if(null != mCamera){
			Log.d(TAG, " --> Realease camera");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	
	/**
	 * Called from onCreate and again from changeCamera before every setPreviewDisplay.
	 */
	void initSurfaceHolder()
    {       
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

	
	/** 切换摄像头调用 */
	void changeCamera(){
		// Closes any open camera, opens the one chosen by mIsBackCamera, applies the preview size
		// and frame rate, and starts the preview; on the first open it may also autofocus and then
		// start the live.
		LogFile.d(TAG, "changeCamera...");
		if(mCamera != null){
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		try 
		{
        	// The block above always sets mCamera to null, so a camera is always opened here.
        	if (mCamera == null) 
            {
        		int cameraId = getDefaultCameraId();
        		mCamera = Camera.open(cameraId);
        		// Stops any preview on the freshly opened camera before its display and parameters
        		// are set.
        		mCamera.stopPreview();
            }
        	
        	initSurfaceHolder();
			mCamera.setPreviewDisplay(mSurfaceHolder);
			
			// Sets preview_width and preview_height, and the LiveUtil encode size, before they are
			// passed to setPreviewSize below.
			getOptimalSize();
			
			Camera.Parameters p = mCamera.getParameters();
			p.setPreviewSize(preview_width, preview_height);
			
			// The target frame rate comes from the global config.
			int fps = GlobalData.getConfig().getVideoFps();
			
			// 输出当前预览格式
			int fmt = p.getPreviewFormat();
			debugImageFormat(fmt, "当前预览");
			
            // 获取预览帧率
            int prevFps = p.getPreviewFrameRate();
            LogFile.v(TAG,"getPreviewFrameRate：" + prevFps);
            
            // 获取预览最大/小帧率，常见帧率都是 10000-30000之间
            int[] prevFpsRange = new int[2];
            p.getPreviewFpsRange(prevFpsRange);
            LogFile.v(TAG,"getPreviewFpsRange：" + prevFpsRange[0] + " - " + prevFpsRange[1]);
            
            //华为，帧率以PreviewFrameRate为主
            String model = android.os.Build.MODEL;
            // For models whose name contains MT7 or P6-C00, the single frame-rate setter is used
            // instead of a range.
            if(model.indexOf("MT7") >= 0 || model.indexOf("P6-C00") >= 0){
            	p.setPreviewFrameRate(fps);
            	LogFile.v(TAG,"华为mate7：setPreviewFrameRate" + fps);
            }else{
            	//多数机型，设置固定的帧率
            	// 示例：15帧的定义入参为 (15*1000,15*1000)
            	int max = fps * 1000;
            	int min = fps * 1000;
            	// Other models request a fixed range: at 15 fps this is (15000, 15000), and
            	// listedFpsRange returns the pair that is actually applied.
            	int[] fpsRange = PowerLiveActivity.listedFpsRange(p, min, max);
            	p.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            	LogFile.v(TAG,"setPreviewFpsRange：" + fpsRange[0] + " - " + fpsRange[1]);
            }
            
			// On the first open previewCallback is still null, so no frames are delivered until
			// StartLive installs a CameraPreview; after a camera switch the existing callback
			// object is attached again.
			mCamera.setPreviewCallback(previewCallback);
			
			// All parameter changes above take effect only with this single setParameters call.
			mCamera.setParameters(p);
			// 竖屏时旋转预览
            if(LiveUtil.camera_width < LiveUtil.camera_height){
            	// Portrait screens leave camera_width smaller than camera_height in
            	// getOptimalSize, which triggers this 90-degree rotation of the preview display.
            	mCamera.setDisplayOrientation(90);
    		}
			// The preview must be running before autoFocus can be requested below.
			mCamera.startPreview();
			
			//如果进入此界面时已获取到直播间信息，则聚焦后开启直播（聚焦失败也开启）。
			if (!isLive && (channelId != 0) && (port != 0) && (ipAddress != null && ipAddress.length() > 0)) {
				//直播开始后开始进行设置重新录像时不进行聚焦，因为一般第一次录像聚焦成功后，再次录像是不用再次进行聚焦。
				LogFile.v(TAG,"asasdfasdfadsfadsf  ");
				// Sets FOCUS_MODE_AUTO without a support check; an exception from here is caught
				// by the surrounding try block.
				setFocusModeAuto(); //自动聚焦
		        // Both focus outcomes call StartLive, so a failed focus still starts the
		        // broadcast.
		        autoFocusCallback = new Camera.AutoFocusCallback() {
		            /**
		             * 聚焦完成后回调的方法，在该方法中开启直播
		             */
		            public void onAutoFocus(boolean success, Camera camera) {
		                if (success) {
		                    StartLive();
		                    LogFile.v(TAG, "聚焦成功，启动录像。 ");
		                } else {
		                	StartLive();
		                    LogFile.v(TAG, "聚焦失败，不能启动录像。 ");
		                }
		            }
		        };	
				// StartLive runs later, from the focus callback, not inline here.
				mCamera.autoFocus(autoFocusCallback);
				
			}
		}
		catch(Exception ex)
		{
				// Any exception from opening or configuring the camera is only logged, so the
				// activity stays open with whatever camera state was reached.
				LogFile.v(TAG,"设置相机异常" + ex.getMessage());
				ex.printStackTrace();
		}
	}
	
	
	/** 自动检测设备的摄像头切换按钮是否显示 */
	void checkCamera(){
		// 第一次打开默认摄像头
		int backWidth = 0;
		int backHeight = 0;
		// Opens the default camera and then the other one, records the size getOptimalSize picks
		// for each, and shows the switch button only if both sizes match; as a side effect,
		// LiveUtil's encode size is left at the second camera's values until changeCamera
		// recomputes it.
		int cameraId = getDefaultCameraId();
 		mCamera = Camera.open(cameraId);
    	getOptimalSize();
    	backWidth = preview_width;
    	backHeight = preview_height;
    	releaseCamera();
    	
    	// Flips the flag so that getDefaultCameraId returns the other camera; the second flip at
    	// the end restores it.
    	mIsBackCamera = !mIsBackCamera;
    	
    	// 再打开另一个摄像头
    	int frontWidth = 0;		// 初始化为0
    	int frontHeight = 0;
    	mCamera = Camera.open(getDefaultCameraId());
    	getOptimalSize();
    	frontWidth = preview_width;
    	frontHeight = preview_height;
    	releaseCamera();
    	
        // 判断两次打开获取的摄像头size是否相等，是判断是否支持转换摄像头
        if(backWidth == frontWidth && backHeight == frontHeight){
        	iv_btn_qiehuan.setVisibility(View.VISIBLE);
        }else{
        	iv_btn_qiehuan.setVisibility(View.GONE);
        }
    	
    	// 恢复状态
		mIsBackCamera = !mIsBackCamera;
    }
	
	/**
	 * The camera id comes from LiveUtil, based on whether the back camera is wanted.
	 */
	private int getDefaultCameraId()
	{
		Log.d(TAG, "getDefaultCameraId");
	    return LiveUtil.getDefaultCameraId(mContext, mIsBackCamera);
	}
	
    //判断设备的聚焦模式是否支持
    private Boolean isFocusModeSupported(String focusMode){
    	// A null list of focus modes is treated as "not supported".
    	List<String> focusModes =mCamera.getParameters().getSupportedFocusModes();
    	if(focusModes==null){
    		return false;
    	}else{
    		return focusModes.contains(focusMode);
    	}
    }
    
    /**
     * Returns true only if the exact rate appears in the camera's supported preview frame rates; a
     * null list gives false.
     */
    private Boolean isFrameRateSupported(int frameRate){
    	List<Integer> frameRates =mCamera.getParameters().getSupportedPreviewFrameRates();
    	if(frameRates!=null){
    		for(Integer fps:frameRates){
    			// The Integer unboxes here, so values are compared, not references.
    			if(fps==frameRate){
    				return true;
    			}
    		}
    	}
    	return false;
    }  
    
    /**
     * Among sizes whose aspect ratio is within ratioTolerance of targetRatio and whose width is at
     * least targetWidth, keeps the one with the smallest excess width, then rejects it if that
     * excess is widthTolerance or more; narrower sizes are never chosen, and if no size qualifies
     * the result is null.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int targetWidth, double targetRatio, double ratioTolerance, double widthTolerance) {
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        
        for (Camera.Size size : sizes) {
        	// For example, with target width 640 and ratio 1.778, 1280x720 has excess 640 and
        	// 960x540 has excess 320, so 960x540 wins; a tolerance of 200 then rejects it, while a
        	// tolerance of 1000 returns it.
        	double ratio = (double)size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ratioTolerance){
            	continue;
            }else if (size.width >= targetWidth && (size.width - targetWidth) < minDiff) {
                optimalSize = size;
                minDiff = size.width - targetWidth;
            	LogFile.v(TAG,"ratioTolerance=" + ratioTolerance + " widthTolerance=" + widthTolerance 
            			+ " optimalSize：" + optimalSize.width + "x" + optimalSize.height
            			+ " targetWidth=" + targetWidth + " minDiff=" + minDiff
            			+ " ratio=" + ratio + " targetRatio=" + targetRatio);
            }
        }
        // If nothing matched, minDiff is still Double.MAX_VALUE, so this check also turns the
        // no-match case into null.
        if (minDiff >= widthTolerance){
        	optimalSize = null;
        }
        return optimalSize;
    }
    
    private void getOptimalSize(){
    	// A null size list leaves the previous preview and encode sizes unchanged.
    	List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
    	if (sizes != null){
    		//如果是竖屏，取高宽数据
    		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    		// The screen size is put into landscape order, so the target ratio is always at least
    		// 1; for example, 1080x1920 in portrait becomes 1920x1080, a ratio of about 1.778.
    		int w = wm.getDefaultDisplay().getWidth();
    		int h = wm.getDefaultDisplay().getHeight();
    		if(w > h){
    			preview_width = w;
    			preview_height = h;
    		}else{
    			preview_width = h;
    			preview_height = w;
    		}
    		
    		// The target aspect ratio comes from the screen, while the target width comes from the
    		// config.
    		double targetRatio = (double)preview_width / preview_height;
    		LogFile.v(TAG,"屏幕：preview_width=" + preview_width + " preview_height=" + preview_height
    				+ " targetRatio=" + targetRatio);
    		
    		int targetWidth = GlobalData.getConfig().getVideoWidth();
    		Camera.Size optimalSize = null;
    		//优先按比例完全匹配(极小容错)，优选尺寸=最小且>目标值
    		Camera.Size optimalSize1 = getOptimalSize(sizes, targetWidth, targetRatio, 0.03, 200);
    		if(optimalSize1 == null){
    			//其次按容错比例、优选尺寸=最小且>目标值
    			Camera.Size optimalSize2 = getOptimalSize(sizes, targetWidth, targetRatio, 0.13, 200);
    			if(optimalSize2 == null){
    				//最后按高容错、优选尺寸=目标值最接近值
    				Camera.Size optimalSize3 = getOptimalSize(sizes, targetWidth, targetRatio, 1, 1000);
    				optimalSize = optimalSize3;
    			}else{
    				optimalSize = optimalSize2;
    			}
    		}else{
    			optimalSize = optimalSize1;
    		}
    		// If all three passes fail, the preview size stays at the screen size written above.
    		if(optimalSize != null){
    			preview_width = optimalSize.width;
    			preview_height = optimalSize.height;
    		}
    		double previewRatio = (double)preview_width / preview_height;
    		LogFile.v(TAG,"选取：preview_width=" + preview_width + " preview_height=" + preview_height
    				+ " previewRatio=" + previewRatio);
    		
    		//如果<=容错比例，则编码参数不用缩放
    		if(Math.abs(previewRatio - targetRatio) <= 0.13){
    			// The ratio is close enough, so the encode size equals the preview size, swapped
    			// into portrait order when the screen is taller than wide.
    			mNeedScale = false;
    			if(w > h){
    				LiveUtil.camera_width = preview_width;
    				LiveUtil.camera_height = preview_height;
    			}else{
    				LiveUtil.camera_width = preview_height;
    				LiveUtil.camera_height = preview_width;
    			}
    		}else{
    			//如果>容错比例，按目标所需宽度重新选取
        		Camera.Size optimalSize4 = getOptimalSize(sizes, targetWidth, targetRatio, 0.13, 1000);
        		// If this wider search also fails, the size chosen earlier is kept.
        		if(optimalSize4 != null){
        			preview_width = optimalSize4.width;
        			preview_height = optimalSize4.height;
        		}
        		double previewRatio2 = (double)preview_width / preview_height;
        		LogFile.v(TAG,"重新选取：preview_width=" + preview_width + " preview_height=" + preview_height
        				+ " previewRatio=" + previewRatio2);
    			// ENABLE_SCALE is a constant false, so only the "disabled" branch runs.
    			if(ENABLE_SCALE){
    				mNeedScale = true;
    				LogFile.v(TAG,"缩放开启。");
    			}else{
    				mNeedScale = false;
    				LogFile.v(TAG,"缩放已禁用。");
    			}
    			// Because targetWidth is set to preview_width, targetHeight works out to
    			// preview_height, so the encode size again equals the preview size; for example,
    			// 960 and 540 give 540*960/960 = 540.
    			targetWidth = preview_width;
    			int targetHeight = preview_height * targetWidth / preview_width;
    			if(w > h){
    				LiveUtil.camera_width = targetWidth;
    				LiveUtil.camera_height = targetHeight;
    			}else{
    				LiveUtil.camera_width = targetHeight;
    				LiveUtil.camera_height = targetWidth;
    			}
    		}
    		LogFile.v(TAG,"编码参数：LiveUtil.camera_width=" + LiveUtil.camera_width + 
    					" LiveUtil.camera_height=" + LiveUtil.camera_height);
    	}    	
    }
    
    // 设置自动聚焦
    private void setFocusModeAuto(){
        // Focus mode is set without checking whether it is supported; both callers run this inside
        // a try block.
        Camera.Parameters p = mCamera.getParameters();
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(p);
        LogFile.v(TAG,"setFocusModeAuto：FOCUS_MODE_AUTO");
    }
    
    // 设置连续聚焦
    private void setFocusModeOptimal(){        
        // Uses continuous video focus when the camera lists it; otherwise it falls back to auto
        // focus plus one explicit autoFocus request whose result is only logged.
        Camera.Parameters p = mCamera.getParameters(); 
        String continuousMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;        
        boolean isSupported =isFocusModeSupported(continuousMode); 
        if (isSupported){
        	p.setFocusMode(continuousMode);
        	LogFile.v(TAG,"setFocusModeOptimal：" + continuousMode);
        }
        else{  
        	p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            LogFile.v(TAG,"setFocusModeOptimal：FOCUS_MODE_AUTO");
            }  
        mCamera.setParameters(p);
        
        if(!isSupported){
        	//不支持持续聚焦模式，设置一次聚焦
        	autoFocusCallback = new Camera.AutoFocusCallback() {
                /**
                 * 聚焦完成后记录结果
                 */
                public void onAutoFocus(boolean success, Camera camera) {
                	LogFile.v(TAG, "Camera autoFocus " + success);
                }
            };
        	mCamera.autoFocus(autoFocusCallback); 
        }
    }
    
    /**
     * Kept as a field and replaced by each focus request: the start-on-focus callback, the manual
     * focus button and the fallback in setFocusModeOptimal.
     */
    private Camera.AutoFocusCallback autoFocusCallback;
    
    
	//开始直播
	void StartLive() {
		// Nothing starts without an open camera; StartLive is normally reached from the autofocus
		// callback set in changeCamera.
		if (mCamera != null) {
			// The encode size comes from LiveUtil as set by getOptimalSize, so the camera setup
			// must run before this.
			mLiveInfo.setChannelId(channelId);
			mLiveInfo.setIpAddress(ipAddress);
			mLiveInfo.setPort(port);
			mLiveInfo.setWidth(LiveUtil.camera_width);
			mLiveInfo.setHeight(LiveUtil.camera_height);
			mLiveInfo.setSessionKey(sessionKey);
			mLiveInfo.setSpaceId(mUserInfo.getUserSpaceId());
			
			Camera.Parameters p = mCamera.getParameters();
			int camera_width = LiveUtil.camera_width;
			int camera_height = LiveUtil.camera_height;
			// A new CameraPreview built for the encode size replaces the frame callback, so frames
			// reach the encoder from here on.
			previewCallback = new CameraPreview(camera_width, camera_height, mCamera);
			mCamera.setPreviewCallback(previewCallback);
			
			mCamera.setParameters(p);

			// The audio and upload workers are daemon threads, so they do not keep the process
			// alive on their own.
			mAudioRecordRunnable = new AudioRecordRunnable();
			mAudioThread = new Thread(mAudioRecordRunnable);
			mAudioThread.setDaemon(true);
			mAudioThread.start();

			// The upload worker is a singleton and is given the filled LiveInfo before its thread
			// starts.
			mLiveUploadRunnable = LiveUpload.getInstance();
			mLiveUploadRunnable.setLiveInfo(mLiveInfo);
			
			mUploadThread = new Thread(mLiveUploadRunnable);
			mUploadThread.setDaemon(true);
			mUploadThread.start();
			// Marks the live as started before the chat, animation, audience and stats work
			// begins, so a camera reopen will not start it again.
			isLive=true;
			//启动聊天
			GetIMToken();
			startDonghuaThread();
			StartAudienceThread();
			// 显示直播上传信息
			doShowLiveDetail();
		}
	}

	/** 每秒采集一次上传速度、延迟、流量、帧率与码率并发布 */
	private class ShowLiveDetailTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Samples the upload, video and audio counters once a second until EndLive clears
			// liveDetailInfoFlag.
			while (liveDetailInfoFlag) {
				int speend = LiveUpload.getInstance().getCurrentSendSpeend();
				int delayPackets = LiveUpload.getInstance().getDelayPackets();
				long flow = LiveUpload.getInstance().getSendBytes();
				int vfps = 0;
				int vkbps = 0;
				int akbps = 0;
				// The null checks cover the window after EndLive has cleared previewCallback while
				// this loop is still running.
				if (previewCallback != null) {
					vfps = previewCallback.getFps();
					vkbps = previewCallback.getKbps();
				}
				if (mAudioRecordRunnable != null) {
					akbps = mAudioRecordRunnable.getKbps();
				}
				TaskParams parms = new TaskParams();  
				parms.put("speed", speend);
				parms.put("delayPackets", delayPackets);
				parms.put("flow", flow);
				parms.put("vfps", vfps);
				parms.put("vkbps", vkbps);
				parms.put("akbps", akbps);
				// Published through publishProgress; the listener attached in doShowLiveDetail
				// formats the values for display.
				publishProgress(parms);
				try { 
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only cuts the pause short; the loop still continues while the
					// flag is set.
					Log.v(TAG, "上传信息:9,异常：" + e.getMessage());
				}
			}
			// Reached only after liveDetailInfoFlag becomes false.
			return TaskResult.OK;
		}
	}

	/**
	 * A new stats task is created only when none exists or the last one is no longer RUNNING, so
	 * two sampling loops never run at the same time from this call.
	 */
	private void doShowLiveDetail() {
		Log.v(TAG, "上传信息:1");
		//如果没有执行或者线程没在运行的话
		if(mShowLiveDetailTask==null||mShowLiveDetailTask.getStatus()!= AsyncTask.Status.RUNNING){
			Log.v(TAG, "上传信息:2");
			mShowLiveDetailTask = new ShowLiveDetailTask();
			mShowLiveDetailTask.setListener(mShowLiveDetailListener);
			mShowLiveDetailTask.execute();
		}

	}
	
	/** 结束直播：停止采集与上传，断开聊天，停止动画与观众线程，并通知服务器 */
	void EndLive() {
		// The progress dialog stays up until the server answers stopLive, or the room lookup
		// fails; both paths close it.
		CustomDialog.startProgressDialog(mContext,"处理中,请稍候");
		// The stats loop is stopped first, then the upload singleton, then the static audio flag,
		// so the workers wind down before the camera goes away.
		liveDetailInfoFlag = false;
		LiveUpload.getInstance().stop();
		AudioRecordRunnable.running = false;
		// Releasing the camera stops frame delivery to CameraPreview before that object is closed
		// below.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			System.gc();
		}
		// Closing the preview callback after the camera is released means no frame can arrive
		// while it is being closed.
		if (previewCallback != null) {
			previewCallback.Close();
			previewCallback = null;
			System.gc();
		}

        //在页面取消时，必须要断开当前连接。不用等回调结果
        RongIMClient.getInstance().disconnect();
        RongIMClient.getInstance().logout();

		//停止礼物动画线程
		threadRun = false;
		// Clearing threadRun ends both loops at their next check; interrupt wakes a thread from
		// its sleep, so the animation thread leaves its 10-second pause at once, and a sleep
		// interrupted inside a burst is caught and the burst continues.
		handlerDonghua.removeCallbacks(mDonghuaThread);
		if (mDonghuaThread != null && mDonghuaThread.isAlive()) {
			mDonghuaThread.interrupt();
		}
		mDonghuaThread = null;

		//停止观众查询信息
		audienceHandler.removeCallbacks(mAudienceThread);
		if (mAudienceThread != null && mAudienceThread.isAlive()) {
			mAudienceThread.interrupt();
		}
		mAudienceThread=null;
		
		// The server is told to stop only after all local capture, chat and polling work has been
		// shut down.
		doStopLive();
	}
	
    /**
     * Asks the live service to stop this channel using the session key; when doOver is called, the
     * dialog closes and the app moves on, whatever the result object holds.
     */
    private void doStopLive() {
		LogFile.v(TAG + ".doStopLive();");
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		// The channel id comes from mLiveInfo, which is 0 if StartLive never ran.
		live.stopLive(mLiveInfo.getChannelId(), sessionKey,
				new IProtocolUIUpdate() {

					@Override
					public void doProcess(long cur, long total,
							Object obj) {

					}

					@Override
					public void doOver(Object rst) {
						HashMap map = new HashMap();
						String httpRst = "直播";
						map.put(httpRst, httpRst);
						// The progress dialog opened in EndLive is closed here, just before
						// leaving this screen.
						CustomDialog.stopProgressDialog();
						redirectTo();
					}
				});
	}
    
	/**
	 * Releases the camera again if it is still open, opens MainActivity and finishes this
	 * activity; a failure to start MainActivity is only logged, and finish still runs.
	 */
	private void redirectTo() {
		if(null != mCamera){
			Log.d(TAG, " --> Realease camera");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// The activity is finished even if starting MainActivity throws.
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			LogFile.d(TAG, "跳转MainActivity异常." + e.getMessage());
			LogFile.v(e);
		}
		System.gc();
		finish();
	}
    
    
	/**
	 * Only a share error gives feedback, a long toast; completion and cancel do nothing.
	 */
	IUiListener qqShareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    }
	    @Override
	    public void onComplete(Object response) {
	    }
	    @Override
	    public void onError(UiError e) {
	    	Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
	    }
	};
	
 	/**
 	 * A channel id of 0 means StartLive has not yet filled mLiveInfo, so sharing is refused with a
 	 * toast.
 	 */
 	void shareLiveTo()
 	{
 		if(mLiveInfo.getChannelId() == 0){
 			FunCom.showToast("直播开始后才能分享");
 		}else{
 			showSharePopupWindow();
 		}
	}
	
 	//弹出分享窗口
 	PopupWindow popupWindow 	;
 	/**
 	 * Places the popup centred above the share button using the size measured in
 	 * initSharePopupWindow.
 	 */
 	private void showSharePopupWindow() {
		// 显示在分享按钮上方居中位置
		int[] location = new int[2];
		// These sizes are valid only because the content view was measured when the popup was
		// built.
		int popupWidth =popupWindow.getContentView().getMeasuredWidth();
		int popupHeight =popupWindow.getContentView().getMeasuredHeight();
		iv_btn_share.getLocationOnScreen(location);
		// For example, a button at x=500 that is 80 wide with a 200-wide popup gives x = 500 + 40
		// - 100 = 440, and y is the button's top minus the popup's height.
		popupWindow.showAtLocation(iv_btn_share, Gravity.NO_GRAVITY, (location[0] + iv_btn_share.getWidth() / 2) - popupWidth / 2, location[1] - popupHeight );
	}
 	
 	/**
 	 * Builds the share popup once, with QQ and WeChat entries that each build the same share link
 	 * from the config URL, the channel id and the user id.
 	 */
 	private void initSharePopupWindow() {
		// 获取自定义布局文件的视图
		View shareView = LayoutInflater.from(mContext).inflate(R.layout.uc_share_menuwindow, null);
		// Measuring with unspecified specs gives the content a measured size before it is ever
		// shown.
		shareView.measure(0, 0);
		// 创建PopupWindow实例，宽高自适应
		popupWindow = new PopupWindow(shareView, 
				ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 点击其他地方消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// A background drawable, outside touch and focus together let a tap outside the popup, or
		// the back key, dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		LinearLayout shareQQLayout = (LinearLayout) shareView.findViewById(R.id.uc_share_qq);
		shareQQLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty share URL in the config stops the share with a toast.
				String shareUrl = GlobalData.getConfig().getLiveShareUrl();
				if (MyTools.isEmpty(shareUrl)) {
					FunCom.showToast("未找到分享地址");
				} else {
					Log.v(TAG, "shareUrl:" + shareUrl);
					// For example, base URL U, channel 12 and user 7 give U?cid=12&pid=7.
					shareUrl = shareUrl + "?cid=" + mLiveInfo.getChannelId() + "&pid=" + GlobalData.getUserInfo().getUserId();//分享地址
					String shareMsg = GlobalData.getUserInfo().getUserName() 
							+ "邀请您观看直播:"
							+ shareUrl;
					
					Bundle bundle = new Bundle();
					bundle.putString("title", 
							// 标题  
							GlobalData.getUserInfo().getUserName() + "的直播");
					bundle.putString("targetUrl",
							// 目标URL  
							shareUrl);
					bundle.putString("summary", 
							// 内容  
							shareMsg);
					// Sends the title, link and summary through the Tencent SDK, with
					// qqShareListener receiving the result.
					mTencent.shareToQQ(PowerLiveActivityNew.this, 
							bundle, qqShareListener);
					
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
			}
		});
		
		LinearLayout shareWXLayout = (LinearLayout) shareView.findViewById(R.id.uc_share_wx);
		shareWXLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String shareUrl = GlobalData.getConfig().getLiveShareUrl();
				if (MyTools.isEmpty(shareUrl)) {
					FunCom.showToast("未找到分享地址");
				} else {
					Log.v(TAG, "shareUrl:" + shareUrl);
					shareUrl = shareUrl + "?cid=" + mLiveInfo.getChannelId() + "&pid=" + GlobalData.getUserInfo().getUserId();//分享地址
					String shareMsg = GlobalData.getUserInfo().getUserName() 
							+ "邀请您观看直播:"
							+ shareUrl;
					
					// The WeChat share sends the same link as a video object with a title and a
					// description.
					WXVideoObject video = new WXVideoObject();
					video.videoUrl = shareUrl;
					WXMediaMessage msg = new WXMediaMessage(video);
					msg.title = GlobalData.getUserInfo().getUserName() + "的直播";
							
					msg.description = shareMsg;
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction tag is "video" followed by the current time in milliseconds,
					// which keeps tags distinct from one request to the next.
					req.transaction = buildTransaction("video");
					req.message = msg;
					LiveStoresApplication.api.sendReq(req);
					
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
			}
		});
	}
	 
 	/**
 	 * A null type gives only the millisecond timestamp.
 	 */
 	private String buildTransaction(final String type) {  
         return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
 	
 	
	 /**
	  * Downloads and decodes an image over a blocking HTTP connection, so it cannot be called on
	  * the main thread; a malformed URL or an I/O error gives null.
	  */
	 public Bitmap returnBitMap(String url) {    
		 
	        URL myFileUrl = null;    
	        Bitmap bitmap = null;    

	        try {    
	                myFileUrl = new URL(url);    
	        } catch (MalformedURLException e) {    
	            e.printStackTrace();    
	        }    
	        // A malformed URL leaves myFileUrl null, so null is returned before any connection is
	        // tried.
	        if (myFileUrl == null) {
	        	return bitmap;
	        }

	        // The stream is closed only when decoding returns normally; an IOException is printed
	        // and null is returned.
	        try {    
	                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();    
	                conn.setDoInput(true);    
	                conn.connect();    
	                InputStream is = conn.getInputStream();    
	                bitmap = BitmapFactory.decodeStream(is);    
	                is.close();    
	        } catch (IOException e) {    
	                e.printStackTrace();    
	        }     

	        return bitmap;    
	 } 	
	
	 
	/**
	 * Routes every control tap by view id; any exception from a branch, such as a camera call on a
	 * released camera, is logged and the screen stays open.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				switch(v.getId()){
				case R.id.iv_btn_share:
					Log.v(TAG, "调用系统分享");
					shareLiveTo();
					break;
				case R.id.iv_btn_chatinfo:
					// Opening chat swaps the control table for the input bar, moves focus to the
					// text box and hides the hearts; a second tap reverses all of this.
					if(ll_bar_chatInput.getVisibility()!=View.VISIBLE){
						ll_bar_chatInput.startAnimation(animationShow);
						ll_bar_chatInput.setVisibility(View.VISIBLE);
						tl_control.startAnimation(animationHide);
						tl_control.setVisibility(View.GONE);
						etChatMessage.setFocusable(true);
						etChatMessage.setFocusableInTouchMode(true);
						etChatMessage.requestFocus();
						etChatMessage.requestFocusFromTouch();
						actionAnimationLayout.setVisibility(View.GONE);
					}else{
						ll_bar_chatInput.startAnimation(animationHide);
						ll_bar_chatInput.setVisibility(View.GONE);
						tl_control.startAnimation(animationShow);
						tl_control.setVisibility(View.VISIBLE);
						actionAnimationLayout.setVisibility(View.VISIBLE);
					}
					break;
				// Switching flips the camera choice, copies it to the static
				// CameraPreview.isBackCamera, and turns the torch off and resets its icon when
				// moving to the front camera.
				case R.id.iv_btn_qiehuan:
					mIsBackCamera=!mIsBackCamera;
					if(mIsBackCamera){
						CameraPreview.isBackCamera=true;
					}else{
						CameraPreview.isBackCamera=false;
						// The torch is switched off on the old camera, before changeCamera
						// releases it.
						FunCom.setLightOff(mCamera);
						iv_btn_flashlight
								.setImageResource(R.drawable.live_flash_off);
						mIsLight=false;
					}
					// The camera is reopened; because isLive is true during a live, changeCamera
					// will not start the broadcast again.
					changeCamera();
					break;
				case R.id.iv_btn_close:
					ConfirmExitLive();
					break;
				// A manual one-shot focus; the callback only logs, so a tap here never starts the
				// live.
				case R.id.iv_btn_focus:
					setFocusModeAuto(); 			
			        autoFocusCallback = new Camera.AutoFocusCallback() {
			            /**
			             * 聚焦完成后记录结果
			             */
			            public void onAutoFocus(boolean success, Camera camera) {
			                if (success) {
			                    LogFile.v(TAG, "聚焦成功，启动录像。 ");
			                } else {
			                    LogFile.v(TAG, "聚焦失败，不能启动录像。 ");
			                }
			            }
			        };			        
					mCamera.autoFocus(autoFocusCallback);
					break;
				// The torch toggles only on the back camera; on the front camera each tap forces
				// it off and resets the icon and state.
				case R.id.iv_btn_flashlight:
					if(mIsBackCamera){
						mIsLight=!mIsLight;
						if (mIsLight) {
							FunCom.setLightOn(mCamera);
							iv_btn_flashlight.setImageResource(R.drawable.live_flash);
						} else {
							FunCom.setLightOff(mCamera);
							iv_btn_flashlight
									.setImageResource(R.drawable.live_flash_off);
						}
					}else{
						FunCom.setLightOff(mCamera);
						iv_btn_flashlight
								.setImageResource(R.drawable.live_flash_off);
					}
					break;
				// Sending hides the keyboard, sends the trimmed text if it is not empty, clears
				// the box and brings the controls and hearts back.
				case R.id.btnChatSend:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        // Toggling the keyboard with HIDE_NOT_ALWAYS dismisses the keyboard the text
			        // box opened.
			        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			        String strMsg = etChatMessage.getText().toString().trim();
			        // Blank or whitespace-only text is not sent, but the input is still cleared
			        // and closed.
			        if (!MyTools.isEmpty(strMsg)) {
			        	sendChatMessage(strMsg);
			        }
			        etChatMessage.setText("");
			        ll_bar_chatInput.setVisibility(View.GONE);
					ll_bar_chatInput.startAnimation(animationHide);
					tl_control.setVisibility(View.VISIBLE);
					tl_control.startAnimation(animationShow);
					actionAnimationLayout.setVisibility(View.VISIBLE);
					break;
					default:
						break;
				}
				
			}catch(Exception ex){
				LogFile.v( "PowerLiveActivityNewclickListener异常：" + ex.getMessage());
				LogFile.v(ex);
			}
			
		}
	};
	
	//询问是否退出直播。
	private void ConfirmExitLive() {
		 // The custom layout is set after show(), so it replaces the content the dialog builds
		 // when it is shown.
		 myDialog = new AlertDialog.Builder(this).create();
		 myDialog.show();
		 myDialog.getWindow().setContentView(R.layout.uc_live_confirmexit);
		
		 myDialog.getWindow().findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener(){
			@Override  
		    public void onClick(View v) {
				myDialog.dismiss();  
			}
		});  
		// Confirming releases the camera first and then runs the full EndLive teardown.
		myDialog.getWindow().findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {     
				@Override     
			    public void onClick(View v) {
				    myDialog.dismiss();  
					releaseCamera();
					EndLive();
			  }   
		 });	
	}
	
	
   /**
    * Back opens the exit confirmation instead of leaving; the method returns true for every key,
    * so no key press reaches the default handling.
    */
   @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
	if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExitLive();
		}	 
		  return true;
	   }
   
	/**
	 * Logs the name of a known ImageFormat constant, or the raw number for vendor formats.
	 */
	private void debugImageFormat(int imageFormat, String imageType){
		switch(imageFormat){
			case ImageFormat.JPEG: LogFile.d(TAG, imageType + "支持的图像格式：JPEG"); break;
	        case ImageFormat.NV16: LogFile.d(TAG, imageType + "支持的图像格式：NV16"); break;
	        case ImageFormat.NV21: LogFile.d(TAG, imageType + "支持的图像格式：NV21"); break;
	        case ImageFormat.RGB_565: LogFile.d(TAG, imageType + "支持的图像格式：RGB_565"); break;
	        case ImageFormat.UNKNOWN:LogFile.d(TAG, imageType + "支持的图像格式：UNKNOWN"); break;
	        case ImageFormat.YUY2: LogFile.d(TAG, imageType + "支持的图像格式：YUY2");break;
	        case ImageFormat.YV12: LogFile.d(TAG, imageType + "支持的图像格式：YV12"); break;
	        default:LogFile.d(TAG, imageType + "支持的图像格式（厂商扩展）：" + imageFormat);break;
		}
	} 

	   
	   
	//发送聊天消息到聊天室
	void sendChatMessage(String message) {
		// The message is shown in the local list straight away, before the network send and
		// whatever its outcome.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", GlobalData.getUserInfo().getUserName());
		map.put("msg", message);// 数据
		listItems.add(map);
		mAdapter.notifyDataSetChanged();
		// The sender's display name travels in the message extra, which MyReceiveMessageListener
		// reads back as the name.
		TextMessage textMessage = TextMessage.obtain(message);
		textMessage.setExtra(GlobalData.getUserInfo().getUserName());
		// The list is set to stick to the newest row so that the latest message stays in view.
		mListView.setDivider(null);
		mListView.setFooterDividersEnabled(false);
		mListView.setStackFromBottom(true);
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mListView.setSelection(mListView.getBottom());
		// Sent to the chat room whose id is the user's space id as a string, the same id the
		// receive listener filters on; send success or failure is only logged.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, mUserInfo.getUserSpaceId() + "", textMessage, null, null,
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer integer) {
						Log.d(TAG, "发送成功");
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
						Log.d(TAG, "发送失败");
					}
				}, null);
	}
	
	/**
	 * Runs on the main thread through handlerDonghua; it adds one heart view using the current rid
	 * and animates it upward and sideways while it grows and fades.
	 */
	public void startDonghua(){
		imageView = new ImageView(mContext);
		imageView.setBackgroundResource(rid);
		// A random index into the 21 drift values; Math.random() is below 1, so the index stays in
		// range.
		int i = (int) (Math.random() * translationOffsets.length);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A 100-pixel bottom margin positions the heart within actionAnimationLayout.
		layoutParams.bottomMargin = 100;
		imageView.setLayoutParams(layoutParams);
		actionAnimationLayout.addView(imageView,layoutParams);
		// The Double offset is converted through its text form; for example, -30.0 becomes -30.0f,
		// and the heart drifts that far over 5 seconds.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(imageView, "translationX", 0.0f,Float.parseFloat(""+translationOffsets[i])).setDuration(5000);
		
		// anim1:x轴上的移动距离
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView, "translationY", 0.0f,-mScreenHeight/2).setDuration(5000);
		// anim2:y轴上的移动距离
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 2f).setDuration(1000);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 2f).setDuration(1000);
		// anim3、anim4:增加移动的大小
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(imageView, "alpha", 0f).setDuration(4000);
		// anim5:放大后在4s内渐变消失
		AnimatorSet bouncer = new AnimatorSet();
		// The drift, the rise and both scale animations start together; the fade starts after the
		// 1-second scale, so it runs from 1 to 5 seconds and ends with the rise.
		bouncer.play(anim3).with(anim1);
		bouncer.play(anim1).with(anim2);
		bouncer.play(anim3).with(anim4);
		// The fade runs from the current alpha to 0 over 4 seconds.
		bouncer.play(anim5).after(anim3);
		bouncer.start();
		bouncer.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}
			public void onAnimationRepeat(Animator animation) {}
			public void onAnimationEnd(Animator animation) {
			}
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	
	
	/**
	 * Created during field setup on the main thread, so its messages are handled on the main
	 * looper; only what == 1 draws a heart.
	 */
	private Handler handlerDonghua = new Handler() { 
        public void handleMessage(Message msg) 
        { 
            // Any other message code is ignored.
            if (msg.what==1) 
            {
            	PowerLiveActivityNew.this.startDonghua();
            } 
            
        }; 
    }; 
    
    /**
     * Runs bursts of hearts: it picks an image and a burst size, posts one draw message every 200
     * ms, then pauses 10 seconds, until threadRun is cleared.
     */
    public void startDonghuaThread() {
    	
		mDonghuaThread = new Thread(new Thread() {
			@Override
			public void run() {
				while (threadRun) {
					try {
						// The random index is replaced in place by the drawable id it selects.
						rid = (int) (Math.random() * rids.length);
						rid = rids[rid];
						// Same for the burst size; for example, a pick of 3 gives loop values 0 to
						// 3, so 4 hearts over about 800 ms.
						int i = (int) (Math.random() * numbers.length);
						i = numbers[i];

						// Each sleep happens before its message is posted, so the first heart
						// appears 200 ms into the burst.
						for (int j = 0; j <= i; j++) {
							// 每隔200毫秒通过Handler在主线程播放一次动画，不阻塞主线程
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 1;
							handlerDonghua.sendMessage(msg);
						}
						// An interrupt during this pause is caught below, and the loop then checks
						// threadRun again.
						Thread.sleep(10000);
					} catch (Exception e) {
						LogFile.v(TAG, "现场启动：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}

		});
		
		
		mDonghuaThread.setDaemon(true);
		mDonghuaThread.start();
	}
	
	
	/** 随机次数地发送动画消息，每次间隔200毫秒 */
	private class WorkThread extends Thread {

		@Override
		public void run() {
			
				// Picks a burst size from 1 to 10 and posts that many plus one draw messages, 200
				// ms apart.
				int i = (int) (Math.random() * numbers.length);
				i=numbers[i];

			for (int j = 0; j <= i; j++) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handlerDonghua.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Polls the audience list once a second until threadRun is cleared; the request is
	 * asynchronous, so the sleep does not wait for the reply.
	 */
	public void StartAudienceThread() {
		//每隔1秒请求一次观众列表
		mAudienceThread = new Thread(new Thread() {
			@Override
			public void run() {
				while (threadRun) {
					try {
						// requestData returns at once; its reply reaches audienceHandler through
						// requestDataCallback.
						requestData();
						Thread.sleep(1000);
					} catch (Exception e) {
						LogFile.v(TAG, "现场启动：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}

		});
		
		
		mAudienceThread.setDaemon(true);
		mAudienceThread.start();
	}
	
	//按观众人数设置横向观众列表
	private void SetLiveAudienceList() {
		// The viewer count label is updated only here, that is, only after a successful parse.
		int size = liveAudienceInfos.size();
		tv_vierwer_count.setText(String.valueOf(size));
		int length = 35;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each avatar is 35 dp wide; for example, 4 viewers at density 2.0 give a 280-pixel-wide
		// grid with 70-pixel columns.
		int gridviewWidth = (int) (size * length * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		liveAudiGridView.setLayoutParams(params);
		liveAudiGridView.setColumnWidth(itemWidth);
		liveAudiGridView.setHorizontalSpacing(5);
		liveAudiGridView.setStretchMode(GridView.NO_STRETCH);
		// One column per viewer keeps all avatars in a single horizontal row; with 0 viewers the
		// width and column count are both 0.
		liveAudiGridView.setNumColumns(size);
		// A new adapter is built on each refresh, around the list object that is current at that
		// moment.
		liveAudienceGridAdapter = new LiveAudienceGridAdapter(liveAudienceInfos, this);
		liveAudiGridView.setAdapter(liveAudienceGridAdapter);
		liveAudienceGridAdapter.notifyDataSetChanged();
	}
	
	//获取直播间观众列表
	void requestData() {
		// Requests the audience list for this space with the URL-encoded session key; the text
		// reply goes to requestDataCallback.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetSpaceAudience&spaceId=" + mUserInfo.getUserSpaceId()
				+ "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), requestDataCallback);
	}
	
	void setSpaceAudience() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SetSpaceAudience&spaceId=" + mUserInfo.getUserSpaceId()
				+ "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), setSpaceAudienceCallback);
	}
	
	/**
	 * Asks the server to remove this space's audience; the callback finishes the activity on
	 * success code "00" and also on a request failure.
	 */
	void removedSpaceAudience() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=RemovedSpaceAudience&spaceId=" + mUserInfo.getUserSpaceId()
				+ "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), removedSpaceAudienceCallback);
	}
	
	/**
	 * Turns the HTTP outcome into an audienceHandler message: a failure becomes what 0 with an
	 * empty body, which clears the grid, and a success becomes what 1 with the reply text.
	 */
	TextHttpResponseHandler requestDataCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			// obj is set to an empty string, not null, because audienceHandler calls toString on
			// it.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "";
			audienceHandler.sendMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v(TAG, responseString);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = responseString;
			audienceHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Failure gives a network toast; success only logs the reply.
	 */
	TextHttpResponseHandler setSpaceAudienceCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(PowerLiveActivityNew.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v(TAG, responseString);
		}
	};
	
	/**
	 * On success the XML header is parsed, and only an error id of "00" finishes the activity;
	 * other codes leave it open.
	 */
	TextHttpResponseHandler removedSpaceAudienceCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(PowerLiveActivityNew.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			PowerLiveActivityNew.this.finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v(TAG, responseString);
			HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
			// A null header or any other error id leaves the activity open.
			if (headInfo != null && headInfo.getError_Id().equals("00")) {
				PowerLiveActivityNew.this.finish();
			}
		}
	};
	
	/**
	 * Passes each poll outcome to refreshSpaceAudience; any exception there is logged so the
	 * handler keeps running.
	 */
	Handler audienceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.obj is never null here, because both the failure and the success paths set
				// it.
				refreshSpaceAudience(msg.what, msg.obj.toString());
			} catch (Exception e) {
				Log.v(TAG, "设置观众信息：" + e.getMessage());
				LogFile.v(e);
			}
			super.handleMessage(msg);
		}
	};
	
	//what为1时解析观众列表并刷新，否则清空
	void refreshSpaceAudience(int what, String data) {
		// Only what == 1 is parsed; a failed request, a null parse result or a parse exception all
		// empty the list instead.
		if (what == 1) {
			try {
				ArrayList<LiveAudienceInfo> infos = SpaceAudienceHandler.GetSpaceAudienceInfos(data);
				if (infos != null) {
					// Replaces the list and rebuilds the grid, so the current adapter always holds
					// this same list object.
					liveAudienceInfos = infos;
					SetLiveAudienceList();
				} else {
					// Clearing acts on the list the current adapter was built with, so notifying
					// that adapter shows an empty grid; the viewer count label keeps its last
					// value.
					liveAudienceInfos.clear();
					if (liveAudienceGridAdapter != null) {
						liveAudienceGridAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				LogFile.v(TAG, "loadChatRecord异常：" + e.getMessage());
				LogFile.v(e);
				// A parse failure is handled the same way as an empty result.
				liveAudienceInfos.clear();
				if (liveAudienceGridAdapter != null) {
					liveAudienceGridAdapter.notifyDataSetChanged();
				}
			}
		} else {
			liveAudienceInfos.clear();
			if (liveAudienceGridAdapter != null) {
				liveAudienceGridAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Result of joinChatRoom; both outcomes are only logged.
	 */
	RongIMClient.OperationCallback IMcallBack = new RongIMClient.OperationCallback() {
		@Override
		public void onSuccess() {
			Log.v(TAG, "加入房间成功");
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			Log.v(TAG, "加入房间失败" + errorCode.getValue());
		}
	};
	
	//获取IM令牌后连接融云
	private void GetIMToken() {
		// First step of the chat chain: fetch an IM token, then connect, then look up the room,
		// then join it.
		String urlString = ConfigInfo.Link_Base + "IMPage.aspx?action=GetToken"
				+ "&SessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(urlString, GetIMTokenCallback);
	}
	
	/**
	 * A request failure or a missing "token" key is only logged, so the chat room is never joined
	 * and the rest of the live keeps running.
	 */
	TextHttpResponseHandler GetIMTokenCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				// The reply must be a JSON object with a string "token" field.
				String token = new JSONObject(responseString).getString("token");
				// The receive listener is installed before connecting, so messages are handled as
				// soon as the connection is up.
				RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
				// A rejected token or a connect error is only logged, so the room lookup never
				// runs.
				RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						Log.d(TAG, "--onTokenIncorrect");
					}

					@Override
					public void onSuccess(String userid) {
						// The room lookup waits until the IM connection succeeds.
						IMCheckRoom();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.d(TAG, "--onError" + errorCode);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	//查询聊天室编号后加入聊天室
	private void IMCheckRoom() {
		// Looks up the chat room for this space, using the same space id and session key as the
		// audience requests.
		String urlString = ConfigInfo.Link_Base + "IMPage.aspx?action=CheckRoom" + "&id=" + mUserInfo.getUserSpaceId()
				+ "&SessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(urlString, IMCheckRoomCallback);
	}
	
	/**
	 * On success the "chrmId" string is parsed as an integer, and the room is joined only when
	 * that id is positive.
	 */
	TextHttpResponseHandler IMCheckRoomCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			// A failed lookup also closes any progress dialog that is still showing.
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				// The id arrives as a JSON string and is parsed to an integer; a JSONException is
				// printed and no room is joined.
				Integer chatroomId = Integer.parseInt(new JSONObject(responseString).getString("chrmId"));
				// A zero or negative room id is treated as "no room", and nothing is joined.
				if (chatroomId > 0) {
					RongIMClient.getInstance().joinChatRoom(chatroomId.toString(), 10, IMcallBack);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Appends an incoming chat line on the thread that owns this handler, using the same row keys
	 * as sendChatMessage, and keeps the list pinned to the bottom.
	 */
	Handler chatInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ChatInfo chatInfo = (ChatInfo) msg.obj;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userName", chatInfo.getUserName());
				map.put("msg", chatInfo.getChatDesc());
				listItems.add(map);
				mAdapter.notifyDataSetChanged();
				mListView.setDivider(null);
				mListView.setFooterDividersEnabled(false);
				mListView.setStackFromBottom(true);
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				mListView.setSelection(mListView.getBottom());
				break;
			default:
				break;
			}
		}
	};
	
	/** 接收本直播间（聊天室编号为空间编号）的聊天消息 */
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(io.rong.imlib.model.Message message, int left) {
			// Only text messages are shown; a notification or an image is passed over.
			if (!(message.getContent() instanceof TextMessage)) {
				return true;
			}
			// Every message that reaches here carries text content, so the cast holds.
			TextMessage textMessage = (TextMessage) message.getContent();
			Log.v(TAG, textMessage.getContent());
			// Only messages whose target id equals this user's space id as a string are shown;
			// others are logged and dropped.
			if (message.getTargetId().equals("" + mUserInfo.getUserSpaceId()) && message.getContent() != null) {
				ChatInfo chatInfo = new ChatInfo();
				// The sender's name is read from the extra field that sendChatMessage fills in.
				chatInfo.setUserName(textMessage.getExtra());
				chatInfo.setChatDesc(textMessage.getContent());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = chatInfo;
				// The row is handed to chatInfoHandler, so the list and its adapter change on that
				// handler's thread, not the listener's.
				chatInfoHandler.sendMessage(msg);
			}
			// Every message returns true, whether it was shown or skipped.
			return true;
		}
	}
}
