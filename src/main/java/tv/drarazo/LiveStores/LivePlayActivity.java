/*
 * Plays a space's live or recorded stream through LibVLC on a SurfaceView, with the owner's head
 * image, an audience strip and a chat list on top. onCreate reads the Id and LiveId extras,
 * registers the viewer with SetSpaceAudience and requests the space info. That reply picks the
 * channel, requests the play URL and starts the poller. Poll messages update the viewer count and
 * chat list, and a count change reloads the audience strip. LibVLC events come back through
 * MyHandler, which hides the progress bar and replays non-live streams through replayHandler;
 * closing waits for RemovedSpaceAudience before finishing.
 */
package tv.drarazo.LiveStores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

import tv.drarazo.LiveStores.Adapter.LiveAudienceGridAdapter;
import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.LivePlayInfo;
import tv.drarazo.LiveStores.Entity.LiveUserSpaceInfo;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;
import tv.drarazo.LiveStores.UI.ChatRecordListLayout;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.LiveAutoPollUtil;
import tv.drarazo.LiveStores.Util.LiveUtil;
import tv.drarazo.LiveStores.Util.Xml.LiveAutoPollHandler;
import tv.drarazo.LiveStores.Util.Xml.LivePlayHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.SpaceAudienceHandler;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;

/**
 * Implements SurfaceHolder.Callback so surface changes attach LibVLC's output to the SurfaceView,
 * and IVideoPlayer so LibVLC reports the decoded video size back through setSurfaceSize.
 */
@SuppressLint("HandlerLeak") 
public class LivePlayActivity extends Activity implements SurfaceHolder.Callback,IVideoPlayer {
	private final static String TAG = "LivePlayActivity";
	private SurfaceView surface;
	private LibVLC libvlc;	
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Message code that MyHandler checks first; any other message is read as a LibVLC event from
	 * its data bundle.
	 */
	private final static int VideoSizeChanged = -1;
	/**
	 * Play URL from GetLiveVideUrlCallback, possibly rewritten to rtsp there; playVideoForVlc
	 * reads it.
	 */
	private String path;
	MediaPlayer player;
	LinearLayout liveplay_layoutprogress = null;
	private Context mContext;
	/**
	 * Starts as the "Id" extra and is replaced by the server's user space id once
	 * GetLiveSpaceInfoCallback runs, so SetSpaceAudience and RemovedSpaceAudience can be sent with
	 * different values.
	 */
	Integer spaceId = 0;
	/**
	 * Stays 0 until the space info arrives; then it is the server's live id, or mLiveId when the
	 * server reports "0". Chat posts and replays use it.
	 */
	Integer channelId = 0;
	/**
	 * The LiveId extra; playback falls back to it when the server reports live id 0.
	 */
	int mLiveId = 0;
	LivePlayInfo livePlayInfo = null;
	LiveUserSpaceInfo liveUserSpaceInfo = null;
	/**
	 * Stays null until the first non-empty audience reply; grid positions index into it, since the
	 * adapter is built from the same list.
	 */
	ArrayList<LiveAudienceInfo> liveAudienceInfos = null;
	LiveAudienceGridAdapter liveAudienceGridAdapter = null;
	GridView liveAudiGridView = null;
	ImageView iv_btn_chatinfo = null;
	ImageView iv_btn_flashlight = null;
	ImageView iv_btn_qiehuan = null;
	ImageView iv_btn_close = null;
	ImageView iv_btn_share = null;
	ImageView iv_vierwer_userhead = null;
	TextView tv_video_info = null;
	TextView tv_vierwer_count = null;
	LinearLayout ll_bar_chatInput = null;
	TableLayout tl_control = null;
	LinearLayout ll_bar_chatRecord = null;
	LinearLayout ll_chatList_sub = null;
	Button btnChatSend;
	EditText etChatMessage;
	/*聊天信息列表控件
	 * 
	 */
	ChatRecordListLayout llChatList;
	/**
	 * Built in GetLiveSpaceInfoCallback with channelId and spaceId; the poller and the share link
	 * read their ids from it.
	 */
	LiveInfo mLiveInfo = null;
	LiveAudienceInfo liveAudienceInfo = null;
	/**
	 * True until a play URL starting with "http" arrives; after that, reaching the end of the
	 * stream triggers a replay instead of stopping.
	 */
	Boolean isLive = true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStoresApplication.getInstance().addActivity(this);
        mContext = this;
        // Keeps the screen from sleeping while a stream is being watched.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        getWindow().setFormat(PixelFormat.TRANSLUCENT);  
        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_liveplaynew);
        liveplay_layoutprogress = (LinearLayout) findViewById(R.id.liveplay_layoutprogress);
        liveAudiGridView = (GridView) findViewById(R.id.liveplay_audienceGrid); 
        surface = (SurfaceView) findViewById(R.id.surface);
        // The holder is kept in a field so setSize and playVideoForVlc can reach it, and the
        // callback lets surfaceChanged hand each new surface to LibVLC.
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        iv_btn_chatinfo = (ImageView) findViewById(R.id.iv_btn_chatinfo);
        iv_btn_close = (ImageView) findViewById(R.id.iv_btn_close);
        iv_btn_share = (ImageView) findViewById(R.id.iv_btn_share);
        ll_bar_chatInput = (LinearLayout) findViewById(R.id.ll_bar_chatInput);
        tl_control = (TableLayout) findViewById(R.id.tl_control);
        btnChatSend = (Button) findViewById(R.id.btnChatSend);
        etChatMessage = (EditText)findViewById(R.id.etChatMessage);
        tv_vierwer_count = (TextView) findViewById(R.id.tv_vierwer_count); 
        ll_bar_chatRecord = (LinearLayout) findViewById(R.id.ll_bar_chatRecord);
        ll_chatList_sub = (LinearLayout) findViewById(R.id.ll_chatList_sub);
        iv_vierwer_userhead = (ImageView) findViewById(R.id.iv_vierwer_userhead);
        // Uses liveUserSpaceInfo, which is set only after GetLiveSpaceInfo succeeds; until then a
        // tap does nothing.
        iv_vierwer_userhead.setOnClickListener(new android.view.View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if (liveUserSpaceInfo == null) {
					return;
				}
				String url = ConfigInfo.Link_Base
						+ "LiveInterface.aspx?action=GetUserInfo"
						+ "&userId=" + liveUserSpaceInfo.getUserId()
						+ "&PageNo=1"
						+ "&SessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(url, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, String data) {
						Log.v(TAG, "GetUserInfo成功:" + data);
						try {
							UserCenterInfo mUserCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(data);
							if (mUserCenterInfo != null){
								Intent intent = new Intent(mContext, PopupUserInfoActivity.class);
								LiveAudienceInfo mAudienceInfo = new LiveAudienceInfo();
								mAudienceInfo.setAudienceFaceLevel(mUserCenterInfo.getFaceLevel());
								mAudienceInfo.setAudienceFans(mUserCenterInfo.getFans());
								mAudienceInfo.setAudienceFocus(mUserCenterInfo.getFocus());
								mAudienceInfo.setAudienceHead(mUserCenterInfo.getUserHeadPic());
								mAudienceInfo.setAudienceId(mUserCenterInfo.getUserId());
								mAudienceInfo.setAudienceIsFocus(mUserCenterInfo.getIsFocus());
								mAudienceInfo.setAudienceLevel(mUserCenterInfo.getUserLevel());
								mAudienceInfo.setAudienceLiveNumber(mUserCenterInfo.getRecCount());
								mAudienceInfo.setAudienceName(mUserCenterInfo.getUserName());
								mAudienceInfo.setAudienceSignature(mUserCenterInfo.getUserSignature());
								Bundle mBundle = new Bundle(); 
								mBundle.putSerializable("AudienceInfo",mAudienceInfo);
								intent.putExtras(mBundle);
								startActivityForResult(intent, 0);
							}
						}catch (Exception e) {
							LogFile.v(e);
							FunCom.showToast("加载个人资料失败");
						}
					}

					@Override
					public void onFailure(int code, Header[] headers, String data,
							Throwable err) {
						Log.v(TAG, "GetUserInfo失败:" + data);
						FunCom.showToast("加载个人资料失败.");
					}
				});
			}
		});
        btnChatSend.setOnClickListener(clickListener); 
        iv_btn_share.setOnClickListener(clickListener);
        iv_btn_chatinfo.setOnClickListener(clickListener);
        iv_btn_close.setOnClickListener(clickListener);
        liveAudiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View item, int position, long id) {	
				Intent intent = new Intent(mContext, PopupUserInfoActivity.class);
				Bundle mBundle = new Bundle(); 
				// The position indexes liveAudienceInfos, the same list SetLiveAudienceList gave
				// the adapter, so the popup shows the tapped viewer.
				mBundle.putSerializable("AudienceInfo", liveAudienceInfos.get(position));
				intent.putExtras(mBundle);
				// onActivityResult reloads the audience list whenever this popup returns.
				startActivityForResult(intent, 0);
			}
		});
        Intent intent = getIntent();
        // Integer.parseInt throws NumberFormatException when either extra is missing or not a
        // number, so both extras must be numeric strings.
        spaceId = Integer.parseInt(intent.getStringExtra("Id"));
        mLiveId = Integer.parseInt(intent.getStringExtra("LiveId"));
        // Sent with the spaceId from the intent, before the server's space id is known; its reply
        // is parsed but not acted on.
        setSpaceAudience();
        // Starts the chain that leads to the channel choice, the play URL request and the poller.
        GetLiveSpaceInfo();        
    }
    private SurfaceHolder surfaceHolder;
    private Handler replayHandler = new Handler() {

		// Message 2 is sent only from MyHandler, on MediaPlayerEndReached when isLive is false. It
		// asks for the play URL again and restarts playback.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				GetLivePlayUrl( channelId + "");
				break;

			default:
				break;
			}
		}
	};
    @Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// Forwards the size to mHandler, so setSize runs on that handler's looper thread rather
		// than on the thread LibVLC calls from.
		Message.obtain(mHandler, VideoSizeChanged, width, height).sendToTarget();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
			removedSpaceAudience();
			// The poller is stopped before LibVLC is stopped, so no further poll messages arrive
			// for this destroyed screen.
			stopAutoPool();
			if (libvlc != null) {
	            libvlc.eventVideoPlayerActivityCreated(false);
	            libvlc.clearBuffer(); 
	            libvlc.stop();               
	            EventHandler em = EventHandler.getInstance();
	            // Unregistering mHandler stops LibVLC events from reaching this activity after it
	            // is gone.
	            em.removeHandler(mHandler);
	    	}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }       
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Detaches this activity from LibVLC events, switches hardware acceleration off and forgets
	 * the holder and the video size.
	 */
	private void releasePlayer() {
		if (libvlc != null) {
			libvlc.eventVideoPlayerActivityCreated(false);
			EventHandler.getInstance().removeHandler(mHandler);
			libvlc.setHardwareAcceleration(0);
			surfaceHolder = null;
			mVideoWidth = 0;
			mVideoHeight = 0;
		}
	}	
	private void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// A zero or 1×1 size is stored but not laid out; onConfigurationChanged retries with the
		// stored values later.
		if (mVideoWidth * mVideoHeight <= 1)
			return;		
		// get screen size
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// The decor view can still report the old orientation's size, so the sides are swapped to
		// match it; in portrait, 1920×1080 becomes w=1080, h=1920.
		if(w > h && isPortrait || w < h && !isPortrait) { 
			int i = w;
			w = h;
			h = i;
		}
		float videoAR = (float) mVideoWidth / (float) mVideoHeight;
		float screenAR = (float) w / (float) h;
		// Fits the video inside the screen while keeping its aspect ratio: with a 1080×1920 screen
		// (0.5625) and 640×360 video (1.78), h becomes 1080/1.78 ≈ 607, giving a 1080×607 surface.
		if (screenAR < videoAR)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);
		if (surfaceHolder != null)
			surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		lp.width = w;
		lp.height = h;
		surface.setLayoutParams(lp);
		surface.invalidate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refits the stored video size to the rotated screen.
		setSize(mVideoWidth, mVideoHeight);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
		if (libvlc != null) {
			// Every surface change hands LibVLC the new Surface, with this activity as the
			// IVideoPlayer that gets size callbacks.
			libvlc.attachSurface(surfaceHolder.getSurface(), this);
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Before playVideoForVlc has run libvlc is null, and the catch below absorbs the
			// resulting exception.
			libvlc.detachSurface();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		 	
	}
	//vlc play code start
	private Handler mHandler = new MyHandler(this);

	/**
	 * Static, with only a weak reference to the activity, so registering it with LibVLC's
	 * EventHandler singleton does not keep the activity in memory.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LivePlayActivity> mOwner;

		public MyHandler(LivePlayActivity owner) {
			mOwner = new WeakReference<LivePlayActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LivePlayActivity player = mOwner.get();

			// SamplePlayer events
			if (msg.what == VideoSizeChanged) {
				// arg1 and arg2 carry the width and height passed to setSurfaceSize.
				player.setSize(msg.arg1, msg.arg2);
				return;
			}

			// Libvlc events
			Bundle b = msg.getData();
			// LibVLC events carry their type as the "event" int in the message's data bundle.
			switch (b.getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				LogFile.v("LivePlayActivity", "error: MediaPlayerEndReached");
				// Playback has begun, so the progress bar shown by GetLivePlayUrl is hidden.
				player.liveplay_layoutprogress.setVisibility(View.GONE);
				break;
			case EventHandler.MediaPlayerPaused:
			case EventHandler.MediaPlayerStopped:
				LogFile.v("LivePlayActivity", "error: MediaPlayerStopped");
				player.liveplay_layoutprogress.setVisibility(View.GONE);
				break;
			case EventHandler.MediaPlayerEncounteredError:
				LogFile.v("LivePlayActivity", "error: MediaPlayerEncounteredError");
				player.liveplay_layoutprogress.setVisibility(View.GONE);
				break;
			case EventHandler.MediaPlayerEndReached:
				LogFile.v("LivePlayActivity", "error: MediaPlayerEndReached");
				// Live streams stay stopped at their end; a stream whose URL was rewritten from
				// http is fetched and played again.
				if (!player.isLive){
					player.replayHandler.sendEmptyMessage(2);
				}
				break;
			default:

				break;
			}
		}
	}
	/**
	 * Sets up the LibVLC singleton, registers mHandler for its events and plays the single media
	 * built from path; surfaceChanged attaches the output surface separately.
	 */
	private void playVideoForVlc() {
				
		try{
			try {
				libvlc = LibVLC.getInstance();
				libvlc.setHardwareAcceleration(2);
				libvlc.eventVideoPlayerActivityCreated(true);
				// 1500 ms of network buffering before playback.
				libvlc.setNetworkCaching(1500);
				libvlc.setAout(2);		
				libvlc.setTimeStretching(true);
				libvlc.setVerboseMode(true);
				LibVLC.restart(this);
				EventHandler.getInstance().addHandler(mHandler); 
				surfaceHolder.setFormat(PixelFormat.RGBX_8888); 
				surfaceHolder.setKeepScreenOn(true);
				MediaList list = libvlc.getMediaList();
				// Clearing first leaves the new media as the only entry, so playIndex(0) plays it
				// and not an earlier URL.
				list.clear();	
				list.add(new Media(libvlc, LibVLC.PathToURI(path)), false);
				libvlc.playIndex(0);
			} catch (LibVlcException e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			LogFile.v(TAG, "error: " + e.getMessage());
		}
	}
	
	/**
	 * Shows the progress bar, which stays up until MyHandler gets a playback event or the reply
	 * has no URL. liveUserSpaceInfo must already be set, as it is on both paths that call this.
	 */
	private void GetLivePlayUrl(String liveId) {
		liveplay_layoutprogress.setVisibility(View.VISIBLE);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.addHeader("User-Agent", FunCom.GetUserAgent(mContext));
		asyncHttpClient.addHeader("cookie", "SessionKey");		
		// cid carries the channel id and pid the space owner's user id.
		String url = ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + liveId 
				+ "&sessionKey="+ GlobalData.getUserInfo().getSessionKey()
				+ "&pid=" + liveUserSpaceInfo.getUserId();
		LogFile.v(ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + liveId + "&pid=" + liveUserSpaceInfo.getUserId());
		asyncHttpClient.get(url, GetLiveVideUrlCallback);
	}
	TextHttpResponseHandler GetLiveVideUrlCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {			
			LogFile.v("LivePlayActivity", responseString);
			livePlayInfo = LivePlayHandler.GetLivePlayInfoForXml(responseString);
			// Only a non-null, non-empty play URL starts playback; otherwise a "no live broadcast"
			// toast is shown and the progress bar hidden.
			if (livePlayInfo != null && livePlayInfo.getPlayUrl() != null && livePlayInfo.getPlayUrl().length() > 0){								
				path = livePlayInfo.getPlayUrl();
				if (path.startsWith("http")){
					path = path.replace("http", "rtsp");
					path = path.replace(":8080/HttpServer", "");
					isLive = false;
				}
				LogFile.v("LivePlayActivity", path);
				playVideoForVlc();
			}
			else {
				Toast.makeText(mContext, "该房间没有直播", Toast.LENGTH_SHORT).show();
				liveplay_layoutprogress.setVisibility(View.GONE);
			}
		}
	};
	private void GetLiveSpaceInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		String url = ConfigInfo.Link_Base + "PowerClient.aspx" +
				"?action=GetLiveSpaceInfo&spaceId=" + spaceId;
		asyncHttpClient.get(url, GetLiveSpaceInfoCallback);
	}
	/**
	 * A failure is only logged, so no playback, chat or polling starts on this screen.
	 */
	TextHttpResponseHandler GetLiveSpaceInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {			
			LogFile.v(responseString);	
			liveUserSpaceInfo = LivePlayHandler.GetLiveUserSpaceInfo(responseString);
			if (liveUserSpaceInfo != null){
				
				// A live id of "0" from the server means the LiveId from the intent is used for
				// playback, and channelId below becomes that LiveId too.
				if (!liveUserSpaceInfo.getLiveId().equals("0")){
					GetLivePlayUrl(liveUserSpaceInfo.getLiveId());
				}
				else {
					GetLivePlayUrl( mLiveId + "");
				}
				// From here on spaceId is the server's space id, which chat posts, audience
				// requests and removal use.
				spaceId = Integer.parseInt(liveUserSpaceInfo.getUserSpaceId());
				channelId = liveUserSpaceInfo.getLiveId().equals("0") ? mLiveId : Integer.parseInt(liveUserSpaceInfo.getLiveId());
				mLiveInfo = new LiveInfo();
				mLiveInfo.setChannelId(channelId);
				mLiveInfo.setSpaceId(spaceId);
				// Falls back to the bundled head icon when the server gives no head picture URL.
				if (liveUserSpaceInfo.getUserHeadPic() != null && liveUserSpaceInfo.getUserHeadPic().length() > 0){					
					ImageLoader.getInstance().displayImage(liveUserSpaceInfo.getUserHeadPic(), iv_vierwer_userhead,LoadImageOptions.getHttpImageOptions(35));
                }
	    		else {
	    			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_head, iv_vierwer_userhead,LoadImageOptions.getLocalImageOptions(35));    			
	    		}
				// Started only here, after mLiveInfo exists, because the poller is built from it.
				startAutoPool();
			}
		}
	};
	/**
	 * Lays out the audience as a single horizontal row of 35dp cells: with 4 viewers and density
	 * 2, the grid is 4×35×2 = 280 px wide with 70 px columns.
	 */
	private void SetLiveAudienceList() {
		int itemWidth = 35;
		int gridviewWidth = 0;
		int itemCount = liveAudienceInfos.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		gridviewWidth = (int) (itemCount * (itemWidth) * density);
		itemWidth =  (int) ((itemWidth) * density);
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		liveAudiGridView.setLayoutParams(params);
		liveAudiGridView.setColumnWidth(itemWidth); 
		liveAudiGridView.setHorizontalSpacing(5); 
		liveAudiGridView.setStretchMode(GridView.NO_STRETCH); 
		// One column per viewer keeps every head in one row.
		liveAudiGridView.setNumColumns(itemCount);
		liveAudienceGridAdapter = new LiveAudienceGridAdapter(liveAudienceInfos, mContext);
		liveAudiGridView.setAdapter(liveAudienceGridAdapter);
		liveAudienceGridAdapter.notifyDataSetChanged();
	}
	/**
	 * 系统 分享
	 */
	private void SystemShare() {
		String shareUrl = GlobalData.getConfig().getLiveShareUrl();
		if (!MyTools.isEmpty(shareUrl)){
			// Nothing is shared when the configured share URL is empty; otherwise the channel id
			// is added as the "c" query value.
			shareUrl = shareUrl + "?c=" + this.mLiveInfo.getChannelId() + "&a=no";
			String shareMsg = "“" + GlobalData.getUserInfo().getUserName() + "”邀请您观看现场精彩直播，" + shareUrl;
			FunCom.shareMessage(mContext, "我要直播", shareMsg, LiveUtil.REQUEST_CODE_SHARE);
		}
	}
    /**
     * Fetches the space's audience and passes the result to spaceAudienceHandler as what=1 with
     * the XML on success, or what=0 with an empty string on failure.
     */
    void requestData(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(); 
        asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=GetSpaceAudience&"
        		+"spaceId=" + spaceId + "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), requestDataCallback);
    }
    TextHttpResponseHandler requestDataCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Message msg = new Message();
			msg.what = 0;
			// An empty string rather than null, so msg.obj.toString() in the handler does not
			// throw.
			msg.obj = "";
			spaceAudienceHandler.sendMessage(msg);//发送消息			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v("LivePlayActivity", responseString);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = responseString;
			spaceAudienceHandler.sendMessage(msg);//发送消息
		}				
	};
	
    void setSpaceAudience(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(); 
        asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SetSpaceAudience&"
        		+ "spaceId=" + spaceId + "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), setSpaceAudienceCallback);
    }
    TextHttpResponseHandler setSpaceAudienceCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {				
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v("LivePlayActivity", responseString);
			// The reply is parsed and the result discarded; joining has no visible effect here.
			ServerResponseHandler.HeadInfoForXml(new String(responseString));
		}				
	};
	
    void removedSpaceAudience(){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(); 
        asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=RemovedSpaceAudience&"
        		+"spaceId=" + spaceId + "&sessionKey=" + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), removedSpaceAudienceCallback);
    }
    TextHttpResponseHandler removedSpaceAudienceCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {				
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			// On a network failure the screen still finishes, so closing works without a server
			// reply.
			finish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v("LivePlayActivity", responseString);
			HeadInfo headInfo = ServerResponseHandler.HeadInfoForXml(new String(responseString));
			if (headInfo != null){
				// Only error id "00" finishes; any other id leaves the screen open after a close
				// tap.
				if (headInfo.getError_Id().equals("00")){
					finish();
				}
			}
		}				
	};
	
	Handler spaceAudienceHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			try {
				// Exceptions from parsing or layout are logged here instead of reaching the
				// looper.
				refreshSpaceAudience(msg.what, msg.obj.toString());
			}catch (Exception e) {
				Log.v(TAG, "设置观众信息：" +e.getMessage());
				LogFile.v(e);
			}		
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int iMenuResid = v.getId();
			try {
				switch (iMenuResid) {								
					case R.id.btnChatSend:
						String strMsg = etChatMessage.getText().toString().trim();
						if (!MyTools.isEmpty(strMsg)){
							sendChatMessage(strMsg);
						}
						// The input is cleared and the keyboard hidden even when the message was
						// blank and nothing was sent.
						etChatMessage.setText("");
			    		ll_bar_chatInput.setVisibility(View.GONE);
			    		tl_control.setVisibility(View.VISIBLE);
			    		InputMethodManager imm01 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    		imm01.hideSoftInputFromWindow(etChatMessage.getWindowToken(), 0);
						break;
					case R.id.iv_btn_chatinfo:
						// Toggles between the chat input bar, shown with the keyboard forced open,
						// and the control table.
						if (ll_bar_chatInput.getVisibility() != View.VISIBLE){
			    			ll_bar_chatInput.setVisibility(View.VISIBLE);
			    			tl_control.setVisibility(View.GONE);	
			    			etChatMessage.setFocusable(true);
							etChatMessage.setFocusableInTouchMode(true);
							etChatMessage.requestFocus();
							etChatMessage.requestFocusFromTouch();
			    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    			imm.showSoftInput(etChatMessage, InputMethodManager.SHOW_FORCED);
					    	} else {
					    		ll_bar_chatInput.setVisibility(View.GONE);
					    		tl_control.setVisibility(View.VISIBLE);
					    	}
						break;
					case R.id.iv_btn_share:	
						Log.v(TAG, "调用系统分享");
						SystemShare();
						break;
					case R.id.iv_btn_close:			
						// Finishing waits for RemovedSpaceAudienceCallback, so the screen closes
						// only after the server call returns.
						removedSpaceAudience();
						break;
				}
			} catch (Exception e) {
				LogFile.v("LivePlayActivityclickListener异常：" + e.getMessage());
				LogFile.v(e);
			}		
		}
	};
    /**
     * what==1 with a non-empty list replaces the audience and rebuilds the grid; an empty list, a
     * parse error or what!=1 clears the list and refreshes the adapter.
     */
    void refreshSpaceAudience(int what,String data){
		if(what==1){		 
	        try {
				ArrayList<LiveAudienceInfo> infos = SpaceAudienceHandler.GetSpaceAudienceInfos(data);
				if(infos!=null&&infos.size()>0){
					liveAudienceInfos = infos;
					SetLiveAudienceList();
				}
        		else {
        			liveAudienceInfos.clear();
        			if (liveAudienceGridAdapter != null){
        				liveAudienceGridAdapter.notifyDataSetChanged();
        			}
        		}
			}
	        catch (Exception e) {
				LogFile.v(TAG, "loadChatRecord异常：" + e.getMessage());
				LogFile.v(e);
				liveAudienceInfos.clear();
				if (liveAudienceGridAdapter != null){
    				liveAudienceGridAdapter.notifyDataSetChanged();
    			}
			}
		}
		else {
			liveAudienceInfos.clear();
			if (liveAudienceGridAdapter != null){
				liveAudienceGridAdapter.notifyDataSetChanged();
			}
		}
   }
    /**
	 * 发送聊天信息
	 * Params:
		 * msg:信息内容
		 * spaceId：创建聊天者的空间
		 * channelId:直播通道Id
	 * 
	 * @param message 发送的聊天内容
	 */
     void sendChatMessage(String message){    	 
    	 String url = ConfigInfo.Link_Base + "LiveInterface.aspx";
    	 // The current time makes every chat post URL distinct.
    	 url += "?action=AddChatMsg&rnd=" + System.currentTimeMillis();
         final String strMsg = message;
         AsyncHttpClient client = new AsyncHttpClient();
         RequestParams params = new RequestParams();
         params.put("msg", strMsg);
         params.put("spaceId", spaceId);
         params.put("channelId", channelId);         
         FunCom.addCommonParams(params, client);
         LogFile.v("LivePlayActivity.dialogcallback", url + " 参数"+params.toString());
         // Both outcomes are only logged; the user gets no feedback on a failed send.
         client.post(url, params,new TextHttpResponseHandler() {
 				@Override
 				public void onSuccess(int status, Header[] headers, String content) {
 					LogFile.v("LivePlayActivity.sendChatMessage", strMsg+","+status+",成功返回:" + content);

 				}

 				@Override
 				public void onFailure(int status, Header[] headers, String content, Throwable error) {
 					LogFile.v("LivePlayActivity.sendChatMessage", strMsg+","+status+",失败返回:" + content);

 				}
 			});
     }
     /*
      * 轮循         */ 
     LiveAutoPollUtil mAutoPoll=null;
     
     /**
      * Each poll message updates the viewer count and then the chat list; a non-null msg.obj is
      * required, and both steps see the same what code.
      */
     Handler mAutoPollHandler = new Handler() {
     	public void handleMessage(Message msg) {
     		try {
     			refreshViewerCount(msg.what, msg.obj.toString());
     			refreshChatList(msg.what, msg.obj.toString());
     		} catch (Exception e) {
     			Log.v(TAG, "设置观看人数异常：" + e.getMessage());
     			LogFile.v(e);
     		}
     		super.handleMessage(msg);
     	}
     };
     void startAutoPool(){
     	loadChatRecord();
     	// A new poller is built from mLiveInfo each time, so mLiveInfo must be set first.
     	mAutoPoll=new LiveAutoPollUtil(mAutoPollHandler,mLiveInfo);
     	mAutoPoll.startThread();
     }
     void stopAutoPool(){
     	if(mAutoPoll!=null)
     		mAutoPoll.stopThread();
     }
     //刷新观看人数
     void refreshViewerCount(int what,String data){
    	// A server count that differs from the displayed one reloads the audience strip: shown "3"
    	// with server "5" calls requestData and then shows 5. what=-1 leaves the count alone, and
    	// any other non-success code shows 0.
    	if(what==1){		 
    		String viewerCount= LiveAutoPollHandler.resolveViewerInfo(data);
        	if(viewerCount!=null){
        		// The displayed text must parse as an integer, or the exception is logged by
        		// mAutoPollHandler and the chat list is not refreshed for this message.
        		int count=Integer.parseInt(tv_vierwer_count.getText().toString().trim());
        		Log.v(TAG,"观众信息count=" + count + ",viewerCount=" + Integer.parseInt(viewerCount.trim()));
        		if(Integer.parseInt(viewerCount.trim())!=count){
        			requestData();
        		}
        		tv_vierwer_count.setText("" + viewerCount);
        	}
    	}
    	else if(what!=-1){
			tv_vierwer_count.setText("0");
		}
       }
     //刷新聊天列表
     void refreshChatList(int what,String data){
     	if(what==1){		 
     		try  {
     			ArrayList<ChatInfo> chatArray=LiveAutoPollHandler.resolveChatInfo(data);
     			// Builds the chat layout lazily if a poll result arrives before loadChatRecord has
     			// run.
     			if (!isInitChatList) {
       			 	initChatListLayout();
       			 	isInitChatList = true;
       		 	}
     			if(chatArray!=null&&chatArray.size()>0){   				
		     		// The send time of the first entry is stored in the poller as the latest chat
		     		// time.
		     		String lastChatInfoTime=chatArray.get(0).getSendTime();
		     		mAutoPoll.setLastChatInfoTime(lastChatInfoTime);		     		
     			}
         		llChatList.appendArrayData(chatArray);
     			// The chat record bar becomes visible on the first successful poll.
     			ll_bar_chatRecord.setVisibility(View.VISIBLE);
     			
			} catch (Exception e) {
				LogFile.v(TAG, "loadChatRecord异常：" + e.getMessage());
				LogFile.v(e);
			}
     	}
     }
    
     boolean isInitChatList = false;
     /**
      * Makes sure the chat layout exists and marks it open; startAutoPool calls this before
      * starting the poll thread.
      */
     void loadChatRecord() {
     	if (!isInitChatList) {
   			initChatListLayout();      			
   			isInitChatList = true;
   		}
     	llChatList.mChatOpen = true;
     }
     /**
      * Replaces whatever is in ll_chatList_sub with a fresh, full-size, vertical chat list.
      */
     void initChatListLayout() {
       	llChatList = new ChatRecordListLayout(mContext);    			
       	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
   				LinearLayout.LayoutParams.MATCH_PARENT,
   				LinearLayout.LayoutParams.MATCH_PARENT);
		llChatList.setOrientation(LinearLayout.VERTICAL);
		llChatList.initArrayData(null);
		llChatList.reloadRecord();
		ll_chatList_sub.removeAllViews();
		ll_chatList_sub.addView(llChatList, lparams);
       }
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	  			// Back finishes at once; onDestroy then sends RemovedSpaceAudience, whose reply
	  			// may call finish again.
	  			finish();
	  			return true;
    	} 
    	// Every other key, such as the volume keys, goes on to the default handling.
    	return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Runs for any request code, so returning from a viewer popup or the share screen reloads
	    // the audience list.
	    requestData();
	}

}
