/*
 * Runs a phone's camera as a live video broadcast. The camera is opened into a SurfaceView
 * preview, and a supported preview size and frame-rate range are chosen for it. A channel is
 * created on the live server, and CameraPreview, an audio thread and the LiveUpload singleton
 * thread are then started to push the stream. While live, ShowLiveDetailTask samples upload
 * figures every second for the on-screen info line and signal icon, and LiveAutoPollUtil posts
 * viewer counts and chat to mAutoPollHandler. Two pieces of shared state steer every path:
 * recorderStatus (init, recording, stop) and the channel ID in mLiveInfo, where 0 means no
 * channel. Stopping tears the camera and threads down, tells the server, opens MainActivity and
 * finishes this screen.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.Entity.LiveUserSpaceInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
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
import tv.drarazo.LiveStores.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.LiveStores.Protocol.Bean.LiveLoginBean;
import tv.drarazo.LiveStores.Protocol.Bean.LiveStopBean;
import tv.drarazo.LiveStores.Protocol.IProtocolUIUpdate;
import tv.drarazo.LiveStores.Protocol.Live;
import tv.drarazo.LiveStores.UI.ChatRecordListLayout;
import tv.drarazo.LiveStores.UI.CountdownTimer;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.UI.SpaceProductLayout;
import tv.drarazo.LiveStores.UI.TodayDiscountLayout;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.LiveAutoPollUtil;
import tv.drarazo.LiveStores.Util.LiveUtil;
import tv.drarazo.LiveStores.Util.StringUtilities;
import tv.drarazo.LiveStores.Util.Xml.LiveAutoPollHandler;
import tv.drarazo.LiveStores.Util.Xml.LiveCreateHandler;
import tv.drarazo.LiveStores.Util.Xml.SpaceProductHandler;

@SuppressWarnings("deprecation")
public class PowerLiveActivity extends Activity implements
		android.view.SurfaceHolder.Callback {
	private static final String TAG = "SXOnLine.PowerLiveActivity";
	/**
	 * The one open camera. Null means released: initCameraOnly reopens it directly when null and
	 * through changeCamera otherwise, and every teardown path sets it back to null.
	 */
	private Camera mCamera = null;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;

	private static long mDelta = 1;

	private static long recordingStartTime; // 录像开始时间
	// 展示信息控件变量
	ImageView iv_top_chatinfo = null;
	ImageView iv_top_flashlight = null;
	ImageView iv_top_voice = null;
	ImageView iv_top_qiehuan = null;
	ImageView iv_top_close = null;

	ImageView iv_top_share = null;
	ImageView img_signal = null;
	TextView tv_video_info = null; // 实时信息展示

	TextView tv_vierwer_count = null;

	LinearLayout ll_bar_chatRecord = null;
	LinearLayout ll_chatList_sub = null;

	ScrollView childChatScrollView = null;
	ChatRecordListLayout llChatList;

	// 顶部标题展示框
	LinearLayout ll_bar_topInput = null;
	EditText etTitle = null; // 标题
	EditText etExpectTime = null;// 预计时长
	ImageView ivExpectTimeIco = null;
	TextView tvMsg = null; // 视频开始时提示文字
	EditText etPhone = null; // 手机号码
	ImageView ivPhoneIco = null;
	/**
	 * Expected broadcast length in minutes, set by the time picker as hours*60+minutes. The
	 * countdown gets it times 60 as seconds, and while 0 showCtrlWhenLiving keeps the countdown
	 * hidden.
	 */
	int nExpectTime = 0; // 预计时长(分)

	LinearLayout ll_counttime = null;
	CountdownTimer countdownTimer = null; // 计时控件

	// 房间信息控件
	LinearLayout ll_bar_space = null;
	TextView tvLiveStatusTag = null;
	TextView tvLiveUserName = null;
	TextView tvLiveSpaceId = null;
	TextView tvLiveSpaceName = null;
	ImageView ivLive_ChatOpen = null;

	// 底部聊天
	LinearLayout ll_bar_chatInput = null;
	EditText etChatMessage;
	Button btnChatSend;

	ImageView ivLive_SpaceHead = null;
	ImageView ivLive_UserHead = null;

	// 控制底部按钮
	LinearLayout ll_live_discountList = null;
	LinearLayout ll_ProductAdd = null;
	LinearLayout ll_playButton = null;
	TextView tv_playButton = null;

	/**
	 * Built lazily by tpd_init on the first tap of the expected-time field or its icon, then
	 * reused.
	 */
	TimePickerDialog timePickerDialog = null;

	private String imsi;

	// 按钮状态
	boolean mIsRecording = false;
	boolean mIsLight = false;
	boolean mIsVoiceForbidden = false;
	/**
	 * Read by getDefaultCameraId each time a camera is opened; the switch button flips it before
	 * changeCamera reopens.
	 */
	boolean mIsBackCamera = true; // 标记后置摄像头
	/**
	 * Copied into LiveInfo's public flag by collectLiveInfo when a channel is created.
	 */
	private String mShareFlag = "1";

	/**
	 * Static preview size. getOptimalSize first overwrites these with the screen size, long side
	 * first, then with the chosen camera size; 640x480 stays only if the camera lists no preview
	 * sizes.
	 */
	private static int preview_width = 640;// 当前预览宽
	private static int preview_height = 480;// 当前预览高
	/**
	 * Channel ID 0 means no channel. The createChannel callbacks set it together with IP and port,
	 * and stopVideoRecording sets it back to 0.
	 */
	LiveInfo mLiveInfo = new LiveInfo();
	/**
	 * Taken from the signed-in user. doLogin fills it only when empty, and startVideoRecording
	 * uses it to choose between creating a channel and logging in.
	 */
	private String sessionKey = null;
	private int recorderStatus = LiveUtil.RECORD_STATUS_INIT; // 记录当前录像的状况 0.初始 1.录制中 2.停止

	/**
	 * Null until startLive builds it, so the setPreviewCallback calls made before broadcasting
	 * register no frame callback.
	 */
	private CameraPreview previewCallback;

	private AudioRecordRunnable mAudioRecordRunnable;
	private Thread mAudioThread;

	private LiveUpload mLiveUploadRunnable;
	private Thread mUploadThread;

	/**
	 * Loop condition of ShowLiveDetailTask. showCtrlWhenLiving sets it before the task starts, and
	 * stopVideoRecording clears it so the loop ends within about a second.
	 */
	private boolean liveDetailInfoFlag = false;
	/**
	 * Delay-packet count from the previous stats update, so the signal icon is driven by the
	 * change rather than the total.
	 */
	private int liveSignalDelayCount = 0; // 上一次的延迟包数

	private Context mContext;
	private static int rangeSmall = 0;
	private static int rangeBig = 0;

	private UserInfo mUserInfo = null;
	/**
	 * Set just before the share screen is opened; onActivityResult clears it for
	 * REQUEST_CODE_SHARE whatever the result code.
	 */
	private boolean mIsSharing = false;

	private Camera.AutoFocusCallback autoFocusCallback;

	int mDefaultCameraId;
	int mNumberOfCameras;
	int mCameraCurrentlyLocked;

	int mScreenHeight;
	int mScreenWidth;

	/**
	 * mUserInfo must be set before anything else, since the session key, share flag and space ID
	 * all come from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveStoresApplication.getInstance().addActivity(this);
		LiveUtil.initActivityMode(this);
		setContentView(R.layout.activity_power_live);
		mContext = this;
		mUserInfo = GlobalData.getUserInfo();
		sessionKey = mUserInfo.getSessionKey();
		mShareFlag = LiveUtil.getShareFlag(mUserInfo);
		LogFile.v("SXOnLine.PowerLiveActivity",
				"getUserSpaceId:" + mUserInfo.getUserSpaceId());
		// Must come before initCtrl: bindUserSpaceInfo and loadTodayDiscount inside it read the
		// space ID from mLiveInfo.
		setLiveSpaceId(); // 设置房间号码
		initCtrl();
	}

	@Override
	protected void onResume() {
		LogFile.v("SXOnLine.PowerLiveActivity", "onResume");
		super.onResume();
		// The camera is not released in onPause, so on resume this normally finds it open and goes
		// through changeCamera's full release and reopen.
		initCameraOnly();
	}

	@Override
	protected void onPause() {
		LogFile.v("SXOnLine.PowerLiveActivity", "onPause");
		super.onPause();
		LogFile.v("SXOnLine.PowerLiveActivity", "onPause.recordStatus:"
				+ recorderStatus);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogFile.v("SXOnLine.PowerLiveActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		LogFile.v("SXOnLine.PowerLiveActivity", "onDestroy");
		// With a channel this runs stopVideoRecording, which also notifies the server and
		// redirects. Without one it releases the camera directly, so mCamera is null either way.
		releaseCamera();

		if (mCamera != null) {
			mCamera.stopPreview(); // 停止预览捕获
			mCamera.release(); // 将所占内存释放
			mCamera = null;
		}
		this.mLiveInfo = new LiveInfo();
		// Same call the voice button uses to restore sound, so a muted state is not carried past
		// this screen.
		FunCom.openMacro(mContext);
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogFile.v("SXOnLine.PowerLiveActivity", "SurfaceView大小改变了");
		// Only redraws; the camera's preview size and orientation are not recomputed on a size
		// change.
		mSurfaceView.invalidate();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogFile.v("SXOnLine.PowerLiveActivity", "SurfaceView被创建了..."
				+ mLiveInfo.getChannelId());
		// Opens the camera, or reopens it through changeCamera if onResume already opened it.
		initCameraOnly();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogFile.v("SXOnLine.PowerLiveActivity", "SurfaceView被销毁了..."
				+ mLiveInfo.getChannelId());
		// Only logs. The upload and audio threads keep running when the surface goes away
		// mid-broadcast.
		if (recorderStatus == LiveUtil.RECORD_STATUS_RECORDING) {
			LogFile.v("SXOnLine.PowerLiveActivity",
					"stopVideoRecording() 停止直播-继续tcp "
							+ mLiveInfo.getChannelId());
		}
	}

	/**
	 * A non-zero channel ID means the server side must be stopped too, so stopVideoRecording does
	 * the full teardown. Otherwise only the camera is freed, with its preview callback cleared
	 * before release.
	 */
	void releaseCamera() {
		if (mLiveInfo.getChannelId() != 0) {
			stopVideoRecording();
		} else {
			if (mCamera != null) {
				Log.d(TAG, " --> Realease camera");
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * The range min to max when the camera lists it, else the last listed range holding min:
	 * setParameters throws on a range the camera doesn't list.
	 */
	static int[] listedFpsRange(Camera.Parameters p, int min, int max) {
		int[] fpsRange = { min, max };
		for (int[] r : p.getSupportedPreviewFpsRange())
			if (r[0] == min && r[1] == max)
				return fpsRange;
		// Fallback when there is no exact match. With listed ranges [15000,15000], [15000,30000]
		// and [24000,30000], asking for 20000-30000 finds no exact pair; [15000,30000] is the last
		// range holding 20000, so it is returned. If no range holds min, {min, max} is returned
		// unchanged.
		for (int[] r : p.getSupportedPreviewFpsRange())
			if (r[0] <= min && min <= r[1])
				fpsRange = r;
		return fpsRange;
	}

	/**
	 * Opens and configures the camera for preview. Size and frame rate come from getOptimalSize
	 * and the configured fps, and the frame callback is whatever previewCallback holds at the
	 * time.
	 */
	void initCameraOnly() {
		LogFile.d(TAG, "initCameraOnly...");
		try {
			// When a camera is already open, changeCamera releases it and repeats the whole
			// configuration for the current mIsBackCamera, so nothing below runs twice.
			if (mCamera != null) { // 重新加载
				changeCamera(); // 转化Camera
				return;
			}

			mCamera = Camera.open(getDefaultCameraId());
			mCamera.stopPreview(); // 停止预览
			LogFile.d(TAG, "initSurfaceHolder...");
			initSurfaceHolder();
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (Exception ex) {
			LogFile.v("SXOnLine.PowerLiveActivity",
					"initCameraOnly.Camera.open异常." + ex.getMessage());
			// A failure in open or in attaching the display ends here, and none of the parameters
			// below are applied.
			showToast("Camera启动失败.");
			return;
		}

		// 是否展示对象状况
		if (!GlobalData.getConfig().isRelease()) {
			DebugCameraInfo();
		}

		// Must run before setPreviewSize, because it writes the static preview_width and
		// preview_height read on the next lines.
		getOptimalSize(); // 获取最佳照片大小

		Camera.Parameters p = mCamera.getParameters();
		try {
			p.setPreviewSize(preview_width, preview_height); // 设置预览大小
			int fps = GlobalData.getConfig().getVideoFps(); // 读取配置-帧数
			// 判断当前手机是否支持这种帧数
			int[] prevFpsRange = new int[2];
			p.getPreviewFpsRange(prevFpsRange);
			LogFile.v("SXOnLine.PowerLiveActivity",
					"getPreviewFpsRange：" + prevFpsRange[0] + " - "
							+ prevFpsRange[1]);

			// Camera fps ranges are in thousandths of a frame per second. A configured 20 becomes
			// 20000; with a current range of [7000,30000] it stays 20000, while a configured 60
			// becomes 60000 and is clamped down to 30000.
			int fpsScaled = fps * 1000;
			if (fpsScaled < prevFpsRange[0])
				fpsScaled = prevFpsRange[0];
			if (fpsScaled > prevFpsRange[1])
				fpsScaled = prevFpsRange[1];
			String mtype = Build.MODEL;
			LogFile.v("SXOnLine.PowerLiveActivity", "mtype：" + mtype);
			// Device models whose name contains "MT7" keep the camera's current range untouched,
			// with no configured rate applied.
			if (mtype.indexOf("MT7") > -1) { // MT7机型使用默认帧数范围
				p.setPreviewFpsRange(prevFpsRange[0], prevFpsRange[1]);
			} else {
				// Only the lower bound is raised to the configured rate; the upper bound stays at
				// the camera's own maximum, unless the camera doesn't list that range.
				int[] fpsRange = listedFpsRange(p, fpsScaled, prevFpsRange[1]);
				p.setPreviewFpsRange(fpsRange[0], fpsRange[1]); // 设置一般手机帧数
			}
			// The format is only logged; NV21 is not requested or enforced.
			int fmt = p.getPreviewFormat();
			if (fmt == ImageFormat.NV21) {
				LogFile.v("SXOnLine.PowerLiveActivity", "getPreviewFormat："
						+ "NV21---" + fmt);
			} else {
				LogFile.v("SXOnLine.PowerLiveActivity", "getPreviewFormat："
						+ fmt);
			}
			int prevFps = p.getPreviewFrameRate();
			LogFile.v("SXOnLine.PowerLiveActivity", "getPreviewFrameRate："
					+ prevFps);
			mCamera.setPreviewCallback(previewCallback); // 设置回调方法
			// If the camera rejects a value, setParameters throws. The catch below is reached and
			// startPreview never runs.
			mCamera.setParameters(p); // 设置完成

			// 方向
			if (LiveUtil.camera_width < LiveUtil.camera_height) {
				mCamera.setDisplayOrientation(90);
			}

			mCamera.startPreview(); // 开启预览
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the current camera and, only when recording or not yet started, reopens one by
	 * mIsBackCamera and repeats initCameraOnly's configuration. In the STOP state the camera stays
	 * closed.
	 */
	void changeCamera() {
		LogFile.d(TAG, "changeCamera...");
		if (mCamera != null) {
			mCamera.setPreviewCallback(null); // 清空回调
			mCamera.stopPreview(); // 停止预览捕获
			mCamera.release(); // 将所占内存释放
			mCamera = null;

			LogFile.d(TAG, "当前tcp-recorderStatus:" + recorderStatus);
			// While recording, previewCallback from startLive is set on the new camera below, so
			// frames from the switched camera keep reaching the same callback.
			if (recorderStatus == LiveUtil.RECORD_STATUS_RECORDING || recorderStatus == LiveUtil.RECORD_STATUS_INIT) { // 录制中或未开始时
				LogFile.d(TAG, "切换camera");
				try {
					if (mCamera == null) { // 打开摄像头
						int cameraId = getDefaultCameraId();
						mCamera = Camera.open(cameraId);
						mCamera.stopPreview(); // 停止预览
					}

					LogFile.d(TAG, "initSurfaceHolder...");
					initSurfaceHolder();
					mCamera.setPreviewDisplay(mSurfaceHolder);

					// 是否展示对象状况
					if (!GlobalData.getConfig().isRelease()) {
						DebugCameraInfo();
					}

					getOptimalSize(); // 获取最佳照片大小

					Camera.Parameters p = mCamera.getParameters();
					p.setPreviewSize(preview_width, preview_height);

					int fps = GlobalData.getConfig().getVideoFps(); // 读取配置-帧数
					// 判断当前手机是否支持这种帧数
					int[] prevFpsRange = new int[2];
					p.getPreviewFpsRange(prevFpsRange);
					LogFile.v("SXOnLine.PowerLiveActivity",
							"getPreviewFpsRange：" + prevFpsRange[0] + " - "
									+ prevFpsRange[1]);

					int fpsScaled = fps * 1000;
					if (fpsScaled < prevFpsRange[0])
						fpsScaled = prevFpsRange[0];
					if (fpsScaled > prevFpsRange[1])
						fpsScaled = prevFpsRange[1];

					String mtype = Build.MODEL;
					LogFile.v("SXOnLine.PowerLiveActivity", "mtype：" + mtype);
					if (mtype.indexOf("MT7") > -1) { // MT7机型使用默认帧数范围
						p.setPreviewFpsRange(prevFpsRange[0], prevFpsRange[1]);
					} else {
						int[] fpsRange = listedFpsRange(p, fpsScaled, prevFpsRange[1]);
						p.setPreviewFpsRange(fpsRange[0], fpsRange[1]); // 设置一般手机帧数
					}

					int fmt = p.getPreviewFormat();
					if (fmt == ImageFormat.NV21) {
						LogFile.v("SXOnLine.PowerLiveActivity",
								"getPreviewFormat：" + "NV21---" + fmt);
					} else {
						LogFile.v("SXOnLine.PowerLiveActivity",
								"getPreviewFormat：" + fmt);
					}
					int prevFps = p.getPreviewFrameRate();
					LogFile.v("SXOnLine.PowerLiveActivity",
							"getPreviewFrameRate：" + prevFps);

					mCamera.setPreviewCallback(previewCallback); // 设置回调方法
					mCamera.setParameters(p); // 设置完成

					// 设置方向-预览界面
					if (LiveUtil.camera_width < LiveUtil.camera_height) {
						mCamera.setDisplayOrientation(90); // 将视窗旋转90度
					}
					mCamera.startPreview(); // 开始预览
				} catch (Exception e) {
					// Unlike initCameraOnly, a failed reopen here is only logged; no toast is
					// shown and mCamera may stay null.
					LogFile.d(TAG, "设置相机异常" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs every supported format, size and frame rate the camera reports. Each list is
	 * null-checked because the Camera API may return null for unsupported queries. Only called
	 * when the config is not a release build.
	 */
	private void DebugCameraInfo() {
		Camera.Parameters p = mCamera.getParameters();
		// getSupportedPreviewFormats
		List<Integer> prevFmts = p.getSupportedPreviewFormats();
		if (prevFmts == null) {
			LogFile.d(TAG, "getSupportedPreviewFormats：" + "null");
		} else {
			for (Integer fmt : prevFmts) {
				LogFile.d(TAG, "getSupportedPreviewFormats：" + fmt);
			}
		}
		// getSupportedPreviewSizes
		List<Size> prevSizes = p.getSupportedPreviewSizes();
		if (prevSizes == null) {
			LogFile.d(TAG, "getSupportedPreviewSizes：" + "null");
		} else {
			for (Size size : prevSizes) {
				LogFile.d(TAG, "getSupportedPreviewSizes：" + size.width + "x"
						+ size.height);
			}
		}
		// getSupportedPreviewFrameRates
		List<Integer> frameRates = p.getSupportedPreviewFrameRates();
		if (frameRates == null) {
			LogFile.d(TAG, "getSupportedPreviewFrameRates：" + "null");
		} else {
			for (Integer fps : frameRates) {
				LogFile.d(TAG, "getSupportedPreviewFrameRates：" + fps);
			}
		}
		// getSupportedPreviewFpsRange
		List<int[]> fpsRange = p.getSupportedPreviewFpsRange();
		if (fpsRange == null) {
			LogFile.d(TAG, "getSupportedPreviewFpsRange：" + "null");
		} else {
			for (int[] range : fpsRange) {
				LogFile.d(TAG, "getSupportedPreviewFpsRange：");
				for (int i = 0; i < range.length; i++) {
					LogFile.v("SXOnLine.PowerLiveActivity", " range："
							+ range[i]);
				}
			}
		}
		// getSupportedPictureFormats
		List<Integer> picFmts = p.getSupportedPictureFormats();
		if (picFmts == null) {
			LogFile.d(TAG, "getSupportedPictureFormats：" + "null");
		} else {
			for (Integer fmt : picFmts) {
				LogFile.d(TAG, "getSupportedPictureFormats：" + fmt);
			}
		}
		// getSupportedPictureSizes
		List<Size> picSizes = p.getSupportedPictureSizes();
		if (picSizes == null) {
			LogFile.d(TAG, "getSupportedPictureSizes：" + "null");
		} else {
			for (Size size : picSizes) {
				LogFile.d(TAG, "getSupportedPictureSizes：" + size.width + "x"
						+ size.height);
			}
		}
		// getSupportedVideoSizes
		List<Size> videoSizes = p.getSupportedVideoSizes();
		if (videoSizes == null) {
			LogFile.d(TAG, "getSupportedVideoSizes：" + "null");
		} else {
			for (Size size : videoSizes) {
				LogFile.d(TAG, "getSupportedVideoSizes：" + size.width + "x"
						+ size.height);
			}
		}
		Size prefSize = p.getPreferredPreviewSizeForVideo();
		if (prefSize == null) {
			LogFile.d(TAG, "getPreferredPreviewSizeForVideo：" + "null");
		} else {
			LogFile.d(TAG, "getPreferredPreviewSizeForVideo："
					+ prefSize.width + "x" + prefSize.height);
		}

	}

	/**
	 * Keeps only sizes whose width/height ratio is within the tolerance of targetRatio, and among
	 * those picks the width nearest w. The < test means the first of equally near sizes wins.
	 * Returns null when no size passes the ratio test, so the caller can retry looser.
	 */
	private Size getOptimalSize(List<Size> sizes, int w, double targetRatio,
			double ASPECT_TOLERANCE) {
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		double ratio;

		for (Size size : sizes) {
			ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;

			if (Math.abs(size.width - w) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.width - w);
				LogFile.v("SXOnLine.PowerLiveActivity", "tolerance="
						+ ASPECT_TOLERANCE + " optimalSize："
						+ optimalSize.width + "x" + optimalSize.height
						+ " targetWidth=" + w + " minDiff=" + minDiff);
			}
		}

		return optimalSize;
	}

	/**
	 * Picks the preview size and writes it to both the static preview fields and LiveUtil's camera
	 * dimensions. Example: a portrait 1080x1920 screen gives preview 1920x1080 and ratio 1.778.
	 * With camera dimensions 640x480 the target width is 640; of supported 640x480 (ratio 1.333)
	 * and 1280x720 (1.778), only 1280x720 is within 0.03 and is taken. Portrait then stores
	 * camera_width=720, camera_height=1280.
	 */
	private void getOptimalSize() {
		Camera.Parameters params = mCamera.getParameters();
		List<Size> sizes = params.getSupportedPreviewSizes();
		Size optimalSize;
		if (sizes != null) {
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();

			// Camera sizes are listed with the long side as width, so the screen's long side
			// becomes the width before the ratio is taken.
			if (w > h) {
				preview_width = w;
				preview_height = h;
			} else {
				preview_width = h;
				preview_height = w;
			}

			// Tolerances widen from 0.03 to 0.1 to 1.0; the last accepts almost any landscape
			// size, so a match is nearly always found.
			double ASPECT_TOLERANCE = 0.03;
			final double ASPECT_TOLERANCE_02 = 0.1;
			final double ASPECT_TOLERANCE_03 = 1.0;

			double targetRatio = (double) preview_width / preview_height;

			int targetWidth = LiveUtil.camera_width;

			// The target width is the longer of the stored camera dimensions, matching the
			// long-side-first order of the listed sizes.
			if (targetWidth < LiveUtil.camera_height) {
				targetWidth = LiveUtil.camera_height;
			}

			optimalSize = getOptimalSize(sizes, targetWidth, targetRatio,
					ASPECT_TOLERANCE);
			if (optimalSize == null) {
				optimalSize = getOptimalSize(sizes, targetWidth, targetRatio,
						ASPECT_TOLERANCE_02);
				if (optimalSize == null) {
					optimalSize = getOptimalSize(sizes, targetWidth,
							targetRatio, ASPECT_TOLERANCE_03);
				}
			}

			// If even the widest tolerance finds nothing, the screen size set above remains as the
			// preview size.
			if (optimalSize != null) {
				preview_width = optimalSize.width;
				preview_height = optimalSize.height;
			}

			// Portrait screens store the dimensions swapped; initCameraOnly and changeCamera test
			// this order to decide on the 90-degree rotation.
			if (w > h) {
				LiveUtil.camera_width = preview_width;
				LiveUtil.camera_height = preview_height;
			} else {
				LiveUtil.camera_width = preview_height;
				LiveUtil.camera_height = preview_width;
			}
		}
	}

	private void startTimer() {
		Log.v("SXOnLine.PowerLiveActivity", "mTimer.start();");
		startCountdownTimer();
	}

	private void stopTimer() {
		Log.v("SXOnLine.PowerLiveActivity", "mTimer.stop();");
		stopCountdownTimer();
	}

	/**
	 * 展示或隐藏控制信息
	 * 
	 * @param isVisiable
	 *            是否显示
	 */
	void displayCtrl(boolean isVisiable) {
		// INVISIBLE rather than GONE keeps the signal icon and info text's space in the layout, so
		// showing them later doesn't shift the overlay.
		if (isVisiable) {
			img_signal.setVisibility(View.VISIBLE);
			tv_video_info.setVisibility(View.VISIBLE);
		} else {
			img_signal.setVisibility(View.INVISIBLE);
			tv_video_info.setVisibility(View.INVISIBLE);
		}
	}

	private void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化Activity
	 */
	void initCtrl() {
		Log.v("SXOnLine.PowerLiveActivity", "执行initCtrl.");

		// 实时信息框
		tv_video_info = (TextView) findViewById(R.id.tv_video_info); // 视频状态信息提示
		tv_video_info.setText("");
		img_signal = (ImageView) findViewById(R.id.img_signal);

		// 当前观看人数
		tv_vierwer_count = (TextView) findViewById(R.id.tv_vierwer_count);
		tv_vierwer_count.setVisibility(View.GONE);

		// 聊天列表框
		ll_bar_chatRecord = (LinearLayout) findViewById(R.id.ll_bar_chatRecord);
		ll_bar_chatRecord.setVisibility(View.GONE);
		ll_chatList_sub = (LinearLayout) findViewById(R.id.ll_chatList_sub);

		ll_bar_topInput = (LinearLayout) findViewById(R.id.ll_bar_topInput);

		// 房间名
		etTitle = (EditText) findViewById(R.id.etTitle); // 标题设置框

		// 预计时间
		ll_counttime = (LinearLayout) findViewById(R.id.ll_counttime);
		ll_counttime.setVisibility(View.INVISIBLE);
		etExpectTime = (EditText) findViewById(R.id.etExpectTime);
		ivExpectTimeIco = (ImageView) findViewById(R.id.ivExpectTimeIco);

		etExpectTime.setOnClickListener(clickListener);
		ivExpectTimeIco.setOnClickListener(clickListener);

		// 消息框
		tvMsg = (TextView) findViewById(R.id.tvMsg); // 视频开始时提示文字
		// The prompt line starts out showing the current date and time.
		tvMsg.setText(FunCom.getCurrentDatetime());

		// 电话
		etPhone = (EditText) findViewById(R.id.etPhone); // 联系电话
		ivPhoneIco = (ImageView) findViewById(R.id.ivPhoneIco); // 通讯录选择ico
		ivPhoneIco.setOnClickListener(clickListener);

		ivPhoneIco.setEnabled(true);
		etTitle.setEnabled(true);
		etPhone.setEnabled(true);

		// 时间控件
		countdownTimer = (CountdownTimer) findViewById(R.id.countdownTimer);
		// Armed here with nExpectTime still 0; the time picker re-arms it once a duration is
		// chosen.
		initCountdownTimer(countdownTimer);

		// 右侧按钮
		iv_top_chatinfo = (ImageView) findViewById(R.id.iv_top_chatinfo);
		iv_top_flashlight = (ImageView) findViewById(R.id.iv_top_flashlight);
		iv_top_voice = (ImageView) findViewById(R.id.iv_top_voice);
		iv_top_qiehuan = (ImageView) findViewById(R.id.iv_top_qiehuan);
		iv_top_close = (ImageView) findViewById(R.id.iv_top_close);
		iv_top_share = (ImageView) findViewById(R.id.iv_top_share); // 分享
		iv_top_chatinfo.setOnClickListener(clickListener);
		iv_top_share.setOnClickListener(clickListener);
		iv_top_flashlight.setOnClickListener(clickListener);
		iv_top_voice.setOnClickListener(clickListener);
		iv_top_qiehuan.setOnClickListener(clickListener);
		iv_top_close.setOnClickListener(clickListener);

		// 房间信息
		ll_bar_space = (LinearLayout) findViewById(R.id.ll_bar_space);
		tvLiveUserName = (TextView) findViewById(R.id.tvLiveUserName);
		tvLiveStatusTag = (TextView) findViewById(R.id.tvLiveStatusTag);
		tvLiveSpaceId = (TextView) findViewById(R.id.tvLiveSpaceId);
		tvLiveSpaceName = (TextView) findViewById(R.id.tvLiveSpaceName);
		ivLive_ChatOpen = (ImageView) findViewById(R.id.ivLive_ChatOpen);
		ivLive_ChatOpen.setOnClickListener(clickListener);
		ivLive_ChatOpen.setVisibility(View.GONE);

		// 底部聊天框
		ll_bar_chatInput = (LinearLayout) findViewById(R.id.ll_bar_chatInput);
		ll_bar_chatInput.setVisibility(View.GONE);
		etChatMessage = (EditText) findViewById(R.id.etChatMessage);
		btnChatSend = (Button) findViewById(R.id.btnChatSend);
		btnChatSend.setOnClickListener(clickListener);

		ivLive_SpaceHead = (ImageView) findViewById(R.id.ivLive_SpaceHead);
		ivLive_UserHead = (ImageView) findViewById(R.id.ivLive_UserHead);

		// Fires an HTTP request for the space owner's details; the space bar is filled when it
		// returns.
		bindUserSpaceInfo(); // 加载用户信息

		// 特价商品框设置
		ll_live_discountList = (LinearLayout) findViewById(R.id.ll_live_discountList);
		loadTodayDiscount(); // 加载特价商品列表

		ll_ProductAdd = (LinearLayout) findViewById(R.id.ll_ProductAdd);
		ll_ProductAdd.setOnClickListener(clickListener);

		ll_playButton = (LinearLayout) findViewById(R.id.ll_playButton);
		tv_playButton = (TextView) findViewById(R.id.tv_playButton);
		ll_playButton.setOnClickListener(clickListener);

		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		// mSurfaceView must be found first, since this registers the activity as its surface
		// callback and surfaceCreated then opens the camera.
		initSurfaceHolder();

		displayCtrl(false); // 页面信息不显示
	}

	void initScrollTouch() {

	}

	/**
	 * The timer takes seconds: 1h30 gives nExpectTime 90, so 5400 seconds. Completion is only
	 * logged and does not stop the broadcast.
	 */
	void initCountdownTimer(CountdownTimer cTimer) {
		// 设置部分
		cTimer.initTime(nExpectTime * 60);
		cTimer.setOnTimeCompleteListener(new CountdownTimer.OnTimeCompleteListener() {
			@Override
			public void onTimeComplete() {
				Log.v("SXOnLine.PowerLiveActivity", nExpectTime + "计时完成.");
			}

		});
	}

	/**
	 * SURFACE_TYPE_PUSH_BUFFERS is the deprecated type older Android versions need for a camera
	 * preview surface; newer versions ignore it.
	 */
	void initSurfaceHolder() {
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(PowerLiveActivity.this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 返回当前选择（前置/后置）的摄像头ID
	 */
	private int getDefaultCameraId() {
		Log.d(TAG, "getDefaultCameraId");
		return LiveUtil.getDefaultCameraId(mContext, mIsBackCamera);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
		case LiveUtil.REQUEST_CODE_LIVE_CONTACT:
			Log.v("SXOnLine.PowerLiveActivity", "通讯录resultCode:" + resultCode);
			if (resultCode == RESULT_OK) {

				if (data == null) {
					Log.v("SXOnLine.PowerLiveActivity", "通讯录data为空");
					return;
				}
				uri = data.getData();
				LogFile.v("SXOnLine.PowerLiveActivity setActivityResult");
				String number = FunCom.getContactPhone(mContext, uri);
				Log.d(TAG, "通讯录number:" + number);
				String phones = etPhone.getText().toString();
				// Numbers are kept comma-separated without repeats. A field of "111" picking "222"
				// becomes "111,222", while picking "111" again leaves it as is. The test is a
				// substring check, so a number inside a longer one also counts as present.
				if (phones.contains(number) == false) {
					if (MyTools.isEmpty(phones)) {
						phones = number;
					} else {
						phones = phones + "," + number;
					}
				}
				etPhone.setText(phones);

			} else {
				Log.v("SXOnLine.PowerLiveActivity", "通讯录-resultCode：" + resultCode);
			}
			break;
		case LiveUtil.REQUEST_CODE_SHARE:
			// 分享返回
			Log.v("SXOnLine.PowerLiveActivity", "分享resultCode:" + resultCode
					+ ", mIsSharing = false;");
			mIsSharing = false;
			try {
				Log.v("SXOnLine.PowerLiveActivity", "调用系统分享-后...recorderStatus:"
						+ recorderStatus);
			} catch (Exception e) {
				Log.v("SXOnLine.PowerLiveActivity", "分享回调异常:" + e.getMessage());
			}

			break;
		case LiveUtil.REQUEST_CODE_TodayDiscount: // 重载今日特价
			Log.v("SXOnLine.PowerLiveActivity", "重载今日特价...");
			// Reloads regardless of resultCode, so backing out of the product screen also
			// refreshes the list.
			loadTodayDiscount();
			break;
		default:
			Log.v("SXOnLine.PowerLiveActivity", "onActivityResult返回resultCode："
					+ resultCode);
			break;
		}
	}

	/**
	 * Only when no session key is held. The callback stores the new key for later
	 * startVideoRecording calls but starts nothing itself.
	 */
	private void doLogin() {
		if (sessionKey == null || sessionKey.equals("")) {
			Live live = new Live(GlobalData.getConfig().getLiveUrl());
			live.login(imsi, new IProtocolUIUpdate() {
				public void doProcess(long whatOfProcess,
						long currentProcessPos, Object param) {
				}

				public void doOver(Object rst) {
					LiveLoginBean bean = (LiveLoginBean) rst;
					sessionKey = bean.getSessionKey();
				}
			});
		}
	}

	/**
	 * Reopens the camera and resets to INIT. Clearing both static sync flags keeps the stats text
	 * hidden until the new stream sets them again.
	 */
	void initVideo() {
		Log.v("SXOnLine.PowerLiveActivity", "initVideo-1");
		initCameraOnly(); // 初始化相机
		recorderStatus = LiveUtil.RECORD_STATUS_INIT;

		CameraPreview.videoSynFlag = false;
		AudioRecordRunnable.audioSynFlag = false;
	}

	/**
	 * 开始录制
	 */
	public void startVideoRecording() {
		if (mCamera != null) {
			recordingStartTime = SystemClock.uptimeMillis();

			// Width and height come from LiveUtil's orientation-adjusted values, so a portrait
			// stream is sent as e.g. 720x1280.
			mLiveInfo.setWidth(LiveUtil.camera_width);
			mLiveInfo.setHeight(LiveUtil.camera_height);

			recorderStatus = LiveUtil.RECORD_STATUS_RECORDING;

			Log.v("SXOnLine.PowerLiveActivity",
					"当前频道ID:" + mLiveInfo.getChannelId());
			if (mLiveInfo.getChannelId() != 0) {
				Log.v("SXOnLine.PowerLiveActivity", "进入startLive()...");
				startLive();
			} else {
				if (sessionKey != null && !sessionKey.equals("")) {
					mLiveInfo.setSessionKey(sessionKey);
					doCreateChannel();
				} else {
					doLogin();
				}
			}
		}
	}

	/**
	 * 停止录制
	 */
	public void stopVideoRecording() {
		liveDetailInfoFlag = false;

		LiveUpload.getInstance().stop();
		AudioRecordRunnable.running = false;

		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			System.gc();
		}

		// Must run before the channel ID is reset on the next line, because doStopLive reads that
		// ID to build its request.
		doStopLive();
		mLiveInfo.setChannelId(0); // 已结束，onDestroy 不再重复停止
		stopTimer();
		recorderStatus = LiveUtil.RECORD_STATUS_STOP;
		System.gc();
		hideCtrlWhenLived();
		LogFile.v("SXOnLine.PowerLiveActivity", "停止直播按钮重定向");
		redirectTo();
	}

	/**
	 * Needs an open camera and a channel (IP and port in mLiveInfo). showCtrlWhenLiving runs first
	 * because it sets liveDetailInfoFlag; a stats task started with the flag still false would
	 * exit at once.
	 */
	void startLive() {
		showCtrlWhenLiving();

		Camera.Parameters p = mCamera.getParameters();
		int camera_width = LiveUtil.camera_width;
		int camera_height = LiveUtil.camera_height;

		// The frame consumer is sized from LiveUtil's current dimensions, which getOptimalSize set
		// when the camera was opened.
		previewCallback = new CameraPreview(camera_width, camera_height,
				mCamera);
		mCamera.setPreviewCallback(previewCallback);
		mCamera.setParameters(p);

		mAudioRecordRunnable = new AudioRecordRunnable();
		// Daemon threads, so neither the audio nor the upload loop keeps the process alive on its
		// own.
		mAudioThread = new Thread(mAudioRecordRunnable);
		mAudioThread.setDaemon(true);
		mAudioThread.start();

		mLiveUploadRunnable = LiveUpload.getInstance();
		// The uploader is a singleton and takes channel, IP and port from this LiveInfo before its
		// thread starts.
		mLiveUploadRunnable.setLiveInfo(mLiveInfo);
		mUploadThread = new Thread(mLiveUploadRunnable);
		mUploadThread.setDaemon(true);
		mUploadThread.start();

		startTimer();

		doShowLiveDetail();
		LogFile.v("SXOnLine.PowerLiveActivity", "m_threadUpload start()");
		showToast(R.string.live_create);
	}

	/**
	 * Sends the stop request for the current channel ID and toasts the server's answer. It returns
	 * before the answer, so callers may change mLiveInfo right after.
	 */
	private void doStopLive() {
		LogFile.v("SXOnLine.PowerLiveActivity.doStopLive();");
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		live.stopLive(mLiveInfo.getChannelId(), sessionKey,
				new IProtocolUIUpdate() {
					public void doProcess(long whatOfProcess,
							long currentProcessPos, Object param) {
					}

					public void doOver(Object rst) {
						LiveStopBean liveStopBean = (LiveStopBean) rst;
						if (liveStopBean.isSuc()) {
							showToast(R.string.live_stop);
						} else {
							showToast(R.string.operate_fail);
						}
					}
				});
	}

	/**
	 * Reused only while running; doShowLiveDetail builds a fresh task when this is null or not
	 * RUNNING, since an AsyncTask can only be executed once.
	 */
	ShowLiveDetailTask mShowLiveDetailTask = null;

	private void doShowLiveDetail() {
		Log.v("SXOnLine.PowerLiveActivity", "上传信息:1");
		if (mShowLiveDetailTask == null
				|| mShowLiveDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			Log.v("SXOnLine.PowerLiveActivity", "上传信息:2");
			mShowLiveDetailTask = new ShowLiveDetailTask();
			mShowLiveDetailTask.setListener(mShowLiveDetailListener);
			mShowLiveDetailTask.execute();
		}
	}

	/**
	 * Turns each stats snapshot into the info line and the signal icon. count counts updates over
	 * the life of this listener.
	 */
	private TaskListener mShowLiveDetailListener = new TaskAdapter() {
		private int count = 0;

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			TaskParams taskParams = (TaskParams) param;
			StringBuffer str = new StringBuffer();

			if (taskParams != null) {
				str.append("上传:");
				try {
					str.append(taskParams.getInt("speed"));
				} catch (HttpException e1) {
					e1.printStackTrace();
				}
				int delay = 0;
				try {
					delay = taskParams.getInt("delayPackets");
					// The delay is only shown above 1 packet; 0 or 1 gives just the speed.
					if (delay > 1) {
						str.append("KB/s 延迟:");
						str.append(delay);
					} else {
						str.append("KB/s ");
					}
				} catch (HttpException e1) {
					e1.printStackTrace();
				}

				if (!GlobalData.getConfig().isRelease()) { // 测试模式下
					str.append("流量:");
					try {
						// Bytes become KB, and MB past 1024 KB: 3145728 bytes gives 3072.0 KB,
						// which is over 1024, so "3.0MB" is shown.
						float all = taskParams.getInt("flow") / 1024.0F;
						if (all > 1024) {
							str.append(all / 1024);
							str.append("MB ");
						} else {
							str.append(all);
							str.append("KB ");
						}
					} catch (HttpException e) {
						e.printStackTrace();
					}

					try {
						str.append(taskParams.getInt("vfps"));
					} catch (HttpException e) {
						e.printStackTrace();
					}
					str.append("帧/秒\n音频码率:");

					try {
						str.append(taskParams.getInt("akbps"));
						str.append("Kbps 视频码率:");
					} catch (HttpException e) {
						e.printStackTrace();
					}
					try {
						str.append(taskParams.getInt("vkbps"));
					} catch (HttpException e) {
						e.printStackTrace();
					}
					str.append("Kbps");
				}

				// 信息都填充后显示
				int temp = delay - liveSignalDelayCount;
				liveSignalDelayCount = delay;
				LiveUtil.setSignal(temp, img_signal); // 设置信号

				count++;

				// At 50 or more delayed packets the weak-network toast repeats on every update,
				// about once a second.
				if (delay < 50) {
					if (count == 10 && mLiveInfo != null) {
						mLiveInfo.getChannelId();
					}
				} else {
					showToast("当前网络信号不佳，可能影响当前直播效果。");
				}
			}
			// The text is only shown after CameraPreview or AudioRecordRunnable sets its static
			// sync flag; initVideo clears both.
			if (CameraPreview.videoSynFlag || AudioRecordRunnable.audioSynFlag) {
				Log.v("SXOnLine.PowerLiveActivity", str.toString());
				tv_video_info.setText(str.toString());
			}
		}

		@Override
		public String getName() {
			return "ShareLive";
		}

	};

	/**
	 * Background sampler. Once a second while liveDetailInfoFlag holds, it reads speed, delay and
	 * bytes sent from the LiveUpload singleton, plus fps and bitrates when the video and audio
	 * pieces exist (0 otherwise). Each snapshot goes to publishProgress for the listener set in
	 * doShowLiveDetail.
	 */
	private class ShowLiveDetailTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			int speend;
			long flow;
			int vfps, vkbps, akbps;
			int delayPackets;

			while (liveDetailInfoFlag) {
				speend = LiveUpload.getInstance().getCurrentSendSpeend();
				delayPackets = LiveUpload.getInstance().getDelayPackets();
				flow = LiveUpload.getInstance().getSendBytes();
				vfps = 0;
				vkbps = 0;
				akbps = 0;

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
				publishProgress(parms);
				try {
					// An interrupt is only logged; the loop ends solely when liveDetailInfoFlag
					// turns false.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.v("SXOnLine.PowerLiveActivity", "上传信息:9,异常：" + e.getMessage());
				}
			}
			return TaskResult.OK;
		}

	}

	/**
	 * A bound space wins over the user's own: bind 0 with user space 12 gives 12, bind 7 gives 7.
	 * With neither, 0 is returned and a toast appears on every call.
	 */
	int getLiveSpaceId() {
		int selectSpaceId = 0;
		if (mUserInfo.getBindSpaceId() > 0) { // 如果有绑定的空间
			selectSpaceId = mUserInfo.getBindSpaceId();
		} else {
			if (mUserInfo.getUserSpaceId() > 0) {
				selectSpaceId = mUserInfo.getUserSpaceId(); // 默认空间
			} else {
				showToast("未设置房间号");
			}
		}
		return selectSpaceId;
	}

	/**
	 * 设置房间号
	 */
	void setLiveSpaceId() {
		int selectSpaceId = getLiveSpaceId();
		mLiveInfo.setSpaceId(selectSpaceId);
	}

	/**
	 * Used by startVideoRecording when it holds a session key but no channel. Success stores
	 * channel, IP and port and starts streaming at once. Failure goes through stopVideoRecording's
	 * full teardown, then initVideo reopens the camera in the INIT state.
	 */
	private void doCreateChannel() {
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		setLiveSpaceId();
		live.createChannel(mLiveInfo, sessionKey, new IProtocolUIUpdate() {
			public void doProcess(long whatOfProcess, long currentProcessPos,
					Object param) {
			}

			public void doOver(Object rst) {
				LiveCreateChannelBean bean = (LiveCreateChannelBean) rst;
				if (!bean.isSuc()) {
					LogFile.v("创建频道号失败！");
					stopVideoRecording();
					initVideo(); // 重新初始化流
				} else {
					int channelId = bean.getChannelId();
					mLiveInfo.setChannelId(channelId);
					mLiveInfo.setIpAddress(bean.getIpAddress());
					mLiveInfo.setPort(bean.getPort());
					startLive();
				}
			}
		});
	}

	/**
	 * The first press only creates a channel, and its callback starts the broadcast; every later
	 * press toggles through setPlayButtonStyle.
	 */
	void onPlayButtonClick() {
		if (mLiveInfo.getChannelId() == 0) {
			createChannel();
		} else {
			setPlayButtonStyle();
		}
	}

	/**
	 * 采集房间信息
	 */
	boolean collectLiveInfo() {
		String title = etTitle.getText().toString();
		String contact = etPhone.getText().toString();

		mLiveInfo.setPublicFlag(mShareFlag);
		mLiveInfo.setTitle(title);
		mLiveInfo.setContact(contact);

		return true;
	}

	/**
	 * 创建房间号
	 */
	void createChannel() {
		String sessionKey = GlobalData.getUserInfo().getSessionKey();
		String liveUrl = GlobalData.getConfig().getLiveUrl();
		LogFile.v("SXOnLine.PowerLiveActivity", "创建频道号liveUrl:" + liveUrl);
		Log.v("SXOnLine.PowerLiveActivity", "创建频道号sessionKey:" + sessionKey);
		Live live = new Live(liveUrl);
		if (collectLiveInfo()) {
			setLiveSpaceId(); // 设置当前房间号

			mLiveInfo.setExpectTime(nExpectTime);
			// Dismissed in the callback on both outcomes.
			DialogTools.showProcessDialog(mContext);
			live.createChannel(mLiveInfo, sessionKey, new IProtocolUIUpdate() {
				public void doProcess(long whatOfProcess,
						long currentProcessPos, Object param) {
				}

				public void doOver(Object rst) {
					DialogTools.dismissProcessDialog();
					LiveCreateChannelBean bean = (LiveCreateChannelBean) rst;
					if (!bean.isSuc()) {
						LogFile.v("创建频道号失败！无法分享。");
					} else {
						int channelId = bean.getChannelId();
						LogFile.v("SXOnLine.PowerLiveActivity", " 当前频道号："
								+ channelId);
						mLiveInfo.setChannelId(channelId);
						mLiveInfo.setIpAddress(bean.getIpAddress());
						mLiveInfo.setPort(bean.getPort());

						iv_top_share.setImageResource(R.drawable.live_fenxiang2_hover);

						ivPhoneIco.setEnabled(false);

						setPlayButtonStyle();
					}
				}
			});
		}
	}

	/**
	 * One listener for all overlay buttons, dispatching on view ID. Any exception from a handler
	 * is logged here instead of reaching the framework.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int resId = v.getId();
			try {
				switch (resId) {
				case R.id.btnChatSend: // 发送消息按钮
					String strMsg = etChatMessage.getText().toString().trim();
					if (!MyTools.isEmpty(strMsg)) {
						sendChatMessage(strMsg);// 发送聊天消息
						etChatMessage.setText("");
					} else {
						showToast("请输入聊天内容.");
					}
					break;
				case R.id.ivLive_ChatOpen: // 底部消息窗口
					if (ll_bar_chatInput.getVisibility() != View.VISIBLE) {
						ll_bar_chatInput.setVisibility(View.VISIBLE);
					} else {
						ll_bar_chatInput.setVisibility(View.GONE);
					}
					break;
				case R.id.ivPhoneIco: // 通讯录选择联系人
					startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
							LiveUtil.REQUEST_CODE_LIVE_CONTACT);
					break;
				case R.id.ll_ProductAdd: // 商品添加
					addProduct();
					break;
				case R.id.ll_playButton: // 直播
					try {
						onPlayButtonClick();
					} catch (Exception e) {
						LogFile.v("SXOnLine.PowerLiveActivity", "直播异常："
								+ e.getMessage());
						e.printStackTrace();
					}
					break;
				case R.id.etExpectTime:
				case R.id.ivExpectTimeIco:
					// Built on first use, so the picker keeps its last choice between openings.
					if (timePickerDialog == null) {
						tpd_init();
					}
					timePickerDialog.show();
					break;
				case R.id.iv_top_chatinfo: // 聊天列表
					chatRecordOpen();
					break;
				case R.id.iv_top_flashlight: // 闪光灯

					mIsLight = mIsLight ? false : true;
					if (mIsLight) { // 打开了
						// Acts on whatever camera is open now; the icon follows mIsLight even when
						// no camera is open.
						FunCom.setLightOn(mCamera);
						// 设置按钮样式
						iv_top_flashlight.setImageResource(R.drawable.live_flash_on);
					} else {
						FunCom.setLightOff(mCamera);
						// 设置按钮样式
						iv_top_flashlight.setImageResource(R.drawable.live_flash_off);
					}
					break;
				case R.id.iv_top_voice:// 声音控制
					mIsVoiceForbidden = mIsVoiceForbidden ? false : true;
					if (mIsVoiceForbidden == true) { // 禁言了
						FunCom.closeMacro(mContext);
						// 设置按钮样式
						iv_top_voice.setImageResource(R.drawable.live_voice_off);
					} else {
						FunCom.openMacro(mContext);
						// 恢复声音
						iv_top_voice.setImageResource(R.drawable.live_voice_on);
					}
					break;
				case R.id.iv_top_share: // 分享
					Log.v(TAG,
							"调用系统分享-前...recorderStatus:" + recorderStatus);
					shareLiveTo();
					break;
				case R.id.iv_top_qiehuan: // 转换摄像头
					// The static CameraPreview flag is switched too, along with the field used by
					// getDefaultCameraId, before changeCamera reopens the other camera.
					mIsBackCamera = mIsBackCamera ? false : true;
					if (mIsBackCamera) {
						CameraPreview.isBackCamera = true;
						iv_top_qiehuan.setImageResource(R.drawable.live_qiehuan);
					} else {
						CameraPreview.isBackCamera = false;
						iv_top_qiehuan
								.setImageResource(R.drawable.live_qiehuan_hover);
					}
					changeCamera(); // 关闭相机 重新初始化
					break;
				case R.id.iv_top_goback: // 返回按钮
				case R.id.iv_top_close: // 关闭
					leaveLive();
					break;
				}
			} catch (Exception e) {
				LogFile.v("SXOnLine.PowerLiveActivityclickListener异常："
						+ e.getMessage());
				LogFile.v(e);
			}
		}
	};

	/**
	 * 分享直播给好友
	 */
	void shareLiveTo() {
		if (mLiveInfo.getChannelId() == 0) {
			showToast("直播开始后才能分享");
			iv_top_share.setImageResource(R.drawable.live_fenxiang2);

			ivPhoneIco.setEnabled(true);
		} else {
			String shareUrl = GlobalData.getConfig().getLiveShareUrl();// 分享地址
			if (MyTools.isEmpty(shareUrl)) {
				showToast("未找到分享地址");
			} else {
				Log.v(TAG, "shareUrl:" + shareUrl);
				String shareStr = shareUrl + "?ChannelId="
						+ mLiveInfo.getChannelId();
				String shareMsg = GlobalData.getUserInfo().getUserName() + "通过“"
						+ "小淘TV" + "”给您分享一个链接:" + shareStr;
				Log.v(TAG, "shareMsg:" + shareMsg);
				mIsSharing = true;
				Log.v("SXOnLine.PowerLiveActivity", "shareLiveTo.mIsSharing:"
						+ String.valueOf(mIsSharing));
				// The message is copied to the clipboard first. REQUEST_CODE_SHARE comes back in
				// onActivityResult, which clears mIsSharing.
				ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cManager.setText(shareMsg);
				showToast("分享链接已复制");
				// The share screen opens two seconds later, posted, so the page isn't held meanwhile.
				new Handler().postDelayed(new Runnable() {
					// Created on the main thread, so the share screen opens on it; the result
					// returns under REQUEST_CODE_SHARE.
					public void run() {
						FunCom.shareMessage(mContext, "我要直播", shareMsg, LiveUtil.REQUEST_CODE_SHARE);
					}
				}, 2000);
			}

		}
	}

	/**
	 * recorderStatus decides the action and mIsRecording then flips on its own. After
	 * createChannel the state is INIT, so recording starts and mIsRecording goes true with the
	 * stop label. On the next press RECORDING leads to stopVideoRecording, which also redirects,
	 * and the label goes back.
	 */
	void setPlayButtonStyle() {
		if (recorderStatus == LiveUtil.RECORD_STATUS_RECORDING) {
			stopVideoRecording();
		} else if (recorderStatus == LiveUtil.RECORD_STATUS_STOP || recorderStatus == LiveUtil.RECORD_STATUS_INIT) {
			startVideoRecording();
		}

		mIsRecording = mIsRecording ? false : true;
		if (mIsRecording) {
			iv_top_share.setImageResource(R.drawable.live_fenxiang2_hover);
			tv_playButton.setText("停止直播");
			startTimer();
		} else {
			iv_top_share.setImageResource(R.drawable.live_fenxiang2);
			tv_playButton.setText("开始直播");
			stopTimer();
		}
	}

	/**
	 * 返回页面
	 */
	private void redirectTo() {
		if (isFinishing()) { // 已离开
			return;
		}
		// 跳转
		try {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Pauses the calling thread, the main thread for button and dialog paths, for a second
			// between starting MainActivity and finishing.
			Thread.sleep(1000);
		} catch (Exception e) {
			LogFile.v("SXOnLine.PowerLiveActivity", "跳转MainActivity异常."
					+ e.getMessage());
			LogFile.v(e);
		}
		System.gc();
		finish();
	}

	/**
	 * 离开直播
	 */
	private void leaveLive() {
		new AlertDialog.Builder(mContext)
				.setTitle("提示:")
				.setMessage("确定退出直播吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // 关闭alertDialog
						LogFile.v("SXOnLine.PowerLiveActivity", "关闭releaseCamera...");
						releaseCamera();
						LogFile.v("SXOnLine.PowerLiveActivity",
								"关闭releaseCamera...完成");
						redirectTo();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogFile.v("SXOnLine.PowerLiveActivity", "返回键");
			leaveLive();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// ----------------------------------------------------------------------------
	// 预计时长
	// ----------------------------------------------------------------------------
	/**
	 * 设置计时器
	 */
	void tpd_init() {
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hourString = "";
				String minuteString = "";
				if (hourOfDay > 9) {
					hourString = "" + hourOfDay;
				} else {
					hourString = "0" + hourOfDay;
				}
				if (minute > 9) {
					minuteString = "" + minute;
				} else {
					minuteString = "0" + minute;
				}
				etExpectTime.setText("预计持续：" + hourString + "时" + minuteString
						+ "分");
				nExpectTime = (hourOfDay * 60) + minute;
				timePickerDialog.dismiss();
				initCountdownTimer(countdownTimer);
			}
		};

		Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = 0;
		int minute = 0;
		boolean is24HourView = true;
		timePickerDialog = new TimePickerDialog(PowerLiveActivity.this, otsl,
				hourOfDay, minute, is24HourView);
	}

	// 开始显示计时
	void startCountdownTimer() {
		// The timer restarts from its armed duration each time broadcasting starts.
		ll_counttime.setVisibility(View.VISIBLE);
		countdownTimer.reStart();
	}

	// 停止显示计时
	void stopCountdownTimer() {
		ll_counttime.setVisibility(View.INVISIBLE);
		countdownTimer.onPause();
	}

	/**
	 * 展示直播时的状态
	 */
	void showCtrlWhenLiving() {
		liveDetailInfoFlag = true;
		displayCtrl(true);
		tv_video_info.setText("");
		ll_bar_topInput.setVisibility(View.GONE);
		etTitle.setEnabled(false);
		etExpectTime.setEnabled(false);

		etTitle.setVisibility(View.GONE);
		etExpectTime.setVisibility(View.GONE);
		ivExpectTimeIco.setVisibility(View.GONE);

		tvLiveStatusTag.setVisibility(View.VISIBLE);
		tv_vierwer_count.setVisibility(View.VISIBLE);

		if (nExpectTime > 0) { // 展示计时器
			startCountdownTimer();
		} else {
			ll_counttime.setVisibility(View.INVISIBLE);
		}

		startAutoPool(); // 启动自动拉取信息

		ll_bar_chatRecord.setVisibility(View.VISIBLE);
		ivLive_ChatOpen.setVisibility(View.VISIBLE);
	}

	/**
	 * 直播结束后恢复控件状态
	 */
	void hideCtrlWhenLived() {
		tv_video_info.setText("");
		etTitle.setEnabled(true);
		etExpectTime.setEnabled(true);

		ivExpectTimeIco.setVisibility(View.VISIBLE);
		tvLiveStatusTag.setVisibility(View.INVISIBLE);

		tv_vierwer_count.setText("");
		tv_vierwer_count.setVisibility(View.GONE);

		if (nExpectTime > 0) { // 停止计时器
			stopCountdownTimer();
		}

		stopAutoPool(); // 停止自动拉取信息
		ivLive_ChatOpen.setVisibility(View.GONE);

		ll_bar_chatInput.setVisibility(View.GONE);
	}

	/**
	 * 加载当前用户信息
	 */
	void bindUserSpaceInfo() {
		int spaceId = mLiveInfo.getSpaceId();

		String url = ConfigInfo.Link_Base + "LiveInterface.aspx";
		url += "?action=GetUserSpaceInfo&rnd=" + System.currentTimeMillis();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("spaceId", spaceId);
		FunCom.addCommonParams(params, client); // 默认参数
		Log.v("SXOnLine.PowerLiveActivity.bindUserSpaceInfo",
				url + " 参数:" + FunCom.GetPostParmas(params));

		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				Log.v("SXOnLine.PowerLiveActivity.bindUserSpaceInfo",
						statusCode + ",成功返回:" + content);
				LiveUserSpaceInfo info = LiveCreateHandler
						.resolveUserSpaceInfo(content);
				try {
					if (info != null) {
						ll_bar_space.setVisibility(View.VISIBLE);
						tvLiveSpaceId.setText("TV-" + mLiveInfo.getSpaceId());
						tvLiveSpaceName.setText(info.getSpaceName());
						tvLiveUserName.setText(info.getUserName());
						if (!StringUtilities.isBlank(info.getSpaceHeadPic())) {
							FunCom.displayImage(info.getSpaceHeadPic(),
									ivLive_SpaceHead);
						} else {
							ivLive_SpaceHead
									.setImageResource(R.drawable.icon_big_red_wode);
						}
						if (!StringUtilities.isBlank(info.getUserHeadPic())) {
							FunCom.displayImage(info.getUserHeadPic(),
									ivLive_UserHead);
						} else {
							ivLive_UserHead
									.setImageResource(R.drawable.user_head);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				Log.v("SXOnLine.PowerLiveActivity.bindUserSpaceInfo",
						statusCode + ",失败返回:" + content);
				showToast("加载个人信息失败");
			}
		});
	}

	// -----------------特价商品逻辑------------

	/**
	 * 添加商品
	 */
	void addProduct() {
		new AlertDialog.Builder(mContext).setItems(new String[] { "添加新商品", "添加已有商品" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							addNewProduct();
						} else {
							addExistProduct();
						}
					}
				}).show();
	}

	/**
	 * 添加新商品
	 */
	void addNewProduct() {
		// The request code is also the one onActivityResult reloads the discount list on, so
		// returning from this screen refreshes the list.
		int requestCode = LiveUtil.REQUEST_CODE_TodayDiscount; // 方便重载
		Intent intent = new Intent(this, ProductAddActivity.class);
		intent.putExtra("CODE", requestCode);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 添加已有商品
	 */
	void addExistProduct() {
		// 窗口对象
		final CustomDialog cdSelect = new CustomDialog(mContext);
		// 获取房间对象
		int spaceId = getLiveSpaceId();
		Log.v("SXOnLine.PowerLiveActivity", "spaceId:" + spaceId);

		final SpaceProductLayout llProduct = new SpaceProductLayout(mContext);
		llProduct.setSpaceId(spaceId);
		// 设置弹出窗口默认属性
		int[] screenSize = FunCom.getScreenSize();
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, FunCom.dip2px(mContext,
						screenSize[1] - 390));

		llProduct.setLayoutParams(llParams);
		llProduct.GetProductListInfo(); // 加载信息

		// 选中的商品保存为今日特价
		LinearLayout llSelect = new LinearLayout(mContext);
		llSelect.setOrientation(LinearLayout.VERTICAL);
		llSelect.addView(llProduct);
		Button btnSave = new Button(mContext);
		btnSave.setText("确定");
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTodayDiscount(FunCom.formatListToString(llProduct.getCheckedItemIds()), cdSelect);
			}
		});
		llSelect.addView(btnSave);
		cdSelect.setContentView(llSelect);
		cdSelect.show();
	}

	/**
	 * 更新今日特价
	 * 
	 * @param ids
	 *            商品ID列表
	 * @param cdSelect
	 *            保存成功后关闭的窗口
	 */
	void updateTodayDiscount(String ids, final CustomDialog cdSelect) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base
				+ "LiveInterface.aspx?action=UpdateTodayDiscount&spaceId="
				+ mLiveInfo.getSpaceId() + "&productIds=" + ids;
		RequestParams params = new RequestParams();
		FunCom.addCommonParams(params, client);

		DialogTools.showProcessDialog(mContext);
		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogFile.v("SXOnLine.PowerLiveActivity", "更新特价成功:" + url + ";"
						+ data);
				DialogTools.dismissProcessDialog();
				try {
					if (SpaceProductHandler.updateTodayDiscount(data)) {
						cdSelect.dismiss();
						loadTodayDiscount(); // 重载特价列表
					} else
						FunCom.showToast("特价商品保存失败，请重试...");
				} catch (Exception e) {
					LogFile.v(e);
					FunCom.showToast("特价商品处理失败，请重试...");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String data, Throwable throwable) {
				LogFile.v("SXOnLine.PowerLiveActivity", "更新特价失败:" + url + ";"
						+ data);
				DialogTools.dismissProcessDialog();
				FunCom.showToast("特价商品提交失败，请重试...");
			}
		});
	}

	// ----------------聊天记录
	boolean isInitChatList = false;
	// 聊天记录
	Handler mAutoPollHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 主线程 使用Hander及时更新界面
			try {
				refreshViewerCount(msg.what, msg.obj.toString());
				refreshChatList(msg.what, msg.obj.toString());
			} catch (Exception e) {
				Log.v("SXOnLine.PowerLiveActivity", "设置观看人数异常："
						+ e.getMessage());
				LogFile.v(e);
			}
			super.handleMessage(msg);
		}
	};

	LiveAutoPollUtil mAutoPoll = null;

	/**
	 * Opening the chat list needs a channel; closing it is always allowed.
	 */
	void chatRecordOpen() {
		if (ll_bar_chatRecord.getVisibility() == View.GONE) {
			if (mLiveInfo == null || mLiveInfo.getChannelId() == 0) {
				showToast("直播后才可查看聊天记录");
			} else {
				ll_bar_chatRecord.setVisibility(View.VISIBLE);
			}
		} else {
			ll_bar_chatRecord.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送聊天信息
	 */
	void sendChatMessage(String message) {
		final String strMsg = message; // 发送的内容
		int spaceId = mLiveInfo.getSpaceId();
		int channelId = mLiveInfo.getChannelId();

		String url = ConfigInfo.Link_Base + "LiveInterface.aspx";
		url += "?action=AddChatMsg&rnd=" + System.currentTimeMillis();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("msg", strMsg);
		params.put("spaceId", spaceId);
		params.put("channelId", channelId);
		FunCom.addCommonParams(params, client); // 默认参数

		LogFile.v("SXOnLine.PowerLiveActivity.dialogcallback", url + " 参数"
				+ params.toString());
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				LogFile.v("SXOnLine.PowerLiveActivity.sendChatMessage", strMsg
						+ "," + statusCode + ",成功返回:" + content);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				LogFile.v("SXOnLine.PowerLiveActivity.sendChatMessage", strMsg
						+ "," + statusCode + ",失败返回:" + content);
				showToast("消息发送失败：" + strMsg);
			}
		});
	}

	/**
	 * Each call builds a new poll thread over the shared mLiveInfo, replacing the reference to any
	 * previous one.
	 */
	void startAutoPool() {
		loadChatRecord(); // 载入消息记录
		mAutoPoll = new LiveAutoPollUtil(mAutoPollHandler, mLiveInfo); // 创建一个线程
		mAutoPoll.startThread();
	}

	void stopAutoPool() {
		if (mAutoPoll != null) {
			mAutoPoll.stopThread();
		}
	}

	/**
	 * Status 1 shows the parsed viewer count, leaving the old one if parsing gives null. -1 shows
	 * the reply text as a toast. Any other status shows 0.
	 */
	void refreshViewerCount(int what, String data) {
		if (what == 1) { // 正常
			String viewerCount = LiveAutoPollHandler.resolveViewerInfo(data);
			if (viewerCount != null)
				tv_vierwer_count.setText("" + viewerCount);
		} else if (what == -1) { // 登录错误
			showToast(data);
		} else {
			tv_vierwer_count.setText("0");
		}
	}

	/**
	 * Only status 1 carries chat. The list view is built on first use, and the send time of the
	 * record at index 0 is handed to mAutoPoll via setLastChatInfoTime. The parsed records are
	 * then appended, even when there are none.
	 */
	void refreshChatList(int what, String data) {
		if (what == 1) { // 正常
			try {
				ArrayList<ChatInfo> chatArray = LiveAutoPollHandler
						.resolveChatInfo(data);

				if (isInitChatList == false) {
					initChatListLayout(); // 初始化ChatList
					isInitChatList = true;
				}

				if (chatArray != null && chatArray.size() > 0) {
					String lastChatInfoTime = chatArray.get(0).getSendTime(); // 取最后一条记录时间
					mAutoPoll.setLastChatInfoTime(lastChatInfoTime);
				}
				llChatList.appendArrayData(chatArray);

				ll_bar_chatRecord.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				LogFile.v("SXOnLine.PowerLiveActivity", "loadChatRecord异常："
						+ e.getMessage());
				LogFile.v(e);
			}
		}
	}

	/**
	 * 载入聊天记录
	 */
	void loadChatRecord() {
		// Also reached from refreshChatList, so whichever runs first builds the list and the other
		// skips.
		if (isInitChatList == false) { // 只执行一次
			initChatListLayout(); // 初始化ChatList
			isInitChatList = true;
		}
		llChatList.mChatOpen = true;
	}

	/**
	 * Builds an empty chat list view and makes it the only child of ll_chatList_sub, replacing
	 * anything shown before.
	 */
	void initChatListLayout() {
		llChatList = new ChatRecordListLayout(mContext);
		LinearLayout.LayoutParams lparams;
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		llChatList.setOrientation(LinearLayout.VERTICAL);
		llChatList.initArrayData(null); // 设置空数据

		llChatList.reloadRecord(); // 加载
		ll_chatList_sub.removeAllViews();
		ll_chatList_sub.addView(llChatList, lparams);
	}

	/**
	 * 加载今日特价商品
	 */
	void loadTodayDiscount() {
		TodayDiscountLayout tdLayout = new TodayDiscountLayout(mContext);
		int spaceId = mLiveInfo.getSpaceId();
		tdLayout.loadProduct(spaceId);
		LinearLayout.LayoutParams lparams;
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_live_discountList.removeAllViews();
		ll_live_discountList.addView(tdLayout, lparams);
	}
}
