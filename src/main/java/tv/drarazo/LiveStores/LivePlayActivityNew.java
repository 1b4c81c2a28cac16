/*
 * Runs the screen where a viewer watches one live space. onCreate reads the "Id" and "LiveId"
 * extras, tells the server the user has joined, and asks for the space info. When that info
 * arrives, GetLiveSpaceInfoCallback fetches the play URL and hands it to the IjkVideoView, fills
 * in the anchor's head and amounts, and starts the IM chain: get a token, connect, ask for the
 * room id, join the chat room. Two daemon threads run alongside. One polls the audience list
 * through audienceHandler; the other posts batches of heart animations through handlerDonghua.
 * Several buttons do nothing until liveUserSpaceInfo is set, and leaving tells the server through
 * removedSpaceAudience, whose callback finishes the activity.
 */
package tv.drarazo.LiveStores;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.drarazo.LiveStores.Adapter.LiveAudienceGridAdapter;
import tv.drarazo.LiveStores.Entity.ChatInfo;
import tv.drarazo.LiveStores.Entity.HeadInfo;
import tv.drarazo.LiveStores.Entity.LiveAudienceInfo;
import tv.drarazo.LiveStores.Entity.LivePlayInfo;
import tv.drarazo.LiveStores.Entity.LiveUserSpaceInfo;
import tv.drarazo.LiveStores.Entity.UserCenterInfo;
import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.UI.RedPackagePopup;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.LivePlayHandler;
import tv.drarazo.LiveStores.Util.Xml.ServerResponseHandler;
import tv.drarazo.LiveStores.Util.Xml.SpaceAudienceHandler;
import tv.drarazo.LiveStores.Util.Xml.UserCenterInfoHandler;
import tv.drarazo.ijkplayer.IjkVideoView;

@SuppressWarnings("deprecation")
public class LivePlayActivityNew extends Activity {
	private static final String TAG = "LivePlayActivityNew";
	/**
	 * Static, so it is shared by every instance of this activity. It is created once, the first
	 * time onCreate finds it null, and the QQ share tap uses it.
	 */
	public static Tencent mTencent;
	public static String mAppid = "YOUR_QQ_APP_ID";
	private PopupWindow popupWindow;// 手机分享的窗口对象
	/**
	 * The field initializer runs while the activity is constructed, so this always refers to the
	 * activity itself. That is why the QQ share can cast it to Activity.
	 */
	private Context mContext = this;
	private String path; // 视频播放地址
	private LinearLayout liveplay_layoutprogress = null; // 视频加载progress层
	private IjkVideoView mVideoView; // 视频播放
	/**
	 * Starts as the "Id" extra and is replaced by getUserSpaceId() once the space info arrives.
	 * The join request and any audience polls sent before then use the extra's value.
	 */
	private Integer spaceId = 0; // 直播空间ID
	/**
	 * Parsed from the space's live id, so it is 0 when the space reports "0" and the mLiveId
	 * fallback is being played.
	 */
	private Integer channelId = 0; // 视频频道
	private LivePlayInfo livePlayInfo = null; // 视频地址信息
	private LiveUserSpaceInfo liveUserSpaceInfo = null; // 直播间信息
	private ArrayList<LiveAudienceInfo> liveAudienceInfos = null; // 观众信息
	private LiveAudienceGridAdapter liveAudienceGridAdapter = null; // 观众图片GRID
	private GridView liveAudiGridView = null; // 观众图片列表
	private ImageView iv_btn_hongbao = null; // 红包发送弹出框
	private ImageView iv_btn_chatinfo = null; // 打开聊天框
	private ImageView iv_btn_flashlight = null;
	private ImageView iv_btn_qiehuan = null; // 点赞按钮
	private ImageView iv_btn_close = null; // 退出直播
	private ImageView iv_btn_share = null;// 分享按钮
	private ImageView iv_vierwer_userhead = null; // 主播头像
	private RelativeLayout rl_vierwer_userhead = null; // 头像点击
	private TextView tv_receive = null; // 收到金额
	private TextView tv_send = null; // 送出金额
	private TextView tv_video_info = null;
	private TextView tv_vierwer_count = null; // 观看人数
	private LinearLayout ll_bar_chatInput = null; // 输入框
	private TableLayout tl_control = null;
	private RelativeLayout actionAnimationLayout = null;
	private LiveInfo mLiveInfo = null;
	private LiveAudienceInfo liveAudienceInfo = null;
	/**
	 * Taken from the "LiveId" extra. It is used as the channel id for both the play URL and the
	 * share link whenever the space reports live id "0".
	 */
	private int mLiveId = 0;
	/**
	 * Holds the parsed id last passed to GetLivePlayUrl.
	 */
	private int myliveId = 0;
	/**
	 * Set only in onBackPressed. onDestroy reads it to decide between sending the video to the
	 * background and releasing the player.
	 */
	private boolean mBackPressed;
	/**
	 * True when the space's own live id was played, false when the mLiveId fallback was used.
	 */
	private boolean isLive = true; //当前进入的是否直播间
	/**
	 * Flips to true on the first like tap, so the heart chat message goes out once per activity
	 * instance; later taps only start animations.
	 */
	private Boolean isPraise = false;
	private Button btnChatSend;
	private EditText etChatMessage;
	private ListView mListView;
	/**
	 * Screen height in pixels, taken once in onCreate. Each heart rises by half of it.
	 */
	private float mScreenHeight; // 屏幕高度
	private Animation animationHide;
	private Animation animationShow;
	public  SimpleAdapter mAdapter;
	/**
	 * Server time copied from the space info.
	 */
	private String dateStr;// 服务器当前时间
	/**
	 * The heart view created most recently; each startDonghua call overwrites it.
	 */
	private ImageView imageView;
	/**
	 * Drawable resource for the next heart. The like tap and the animation thread both write it,
	 * and startDonghua reads it on the main thread when each heart is built.
	 */
	private int rid = 0;
	/**
	 * Seven heart drawables. (int)(Math.random() * 7) floors to an index from 0 to 6.
	 */
	private Integer[] rids = new Integer[] { R.drawable.heart_a,
			R.drawable.heart_c, R.drawable.heart_d, R.drawable.heart_e,
			R.drawable.heart_f, R.drawable.heart_g, R.drawable.heart_h, };
	/**
	 * Twenty-one horizontal end offsets for a heart, from -100 to 100 in steps of 10, used as the
	 * translationX target.
	 */
	private Double[] translationOffsets = new Double[] { -100.0, -90.0, -80.0,
			-70.0, -60.0, -50.0, -40.0, -30.0, -20.0, -10.0, 0.0, 10.0, 20.0,
			30.0, 40.0, 50.0, 60.0, 70.0, 80.0, 90.0, 100.0 };
	/**
	 * Batch sizes 1 to 10. Because the loops run k <= count, a batch posts count + 1 hearts, from
	 * 2 to 11.
	 */
	private Integer[] numbers = new Integer[] { 1,  2,  3,  4,  5,
			6, 7, 8, 9, 10, };
	private Thread mDonghuaThread = null;
	private Thread mAudienceThread = null;
	/**
	 * Loop flag for both background threads. onDestroy clears it so each loop ends after its
	 * current pass.
	 */
	private Boolean threadRun = true;
	/**
	 * Anchor view the red package popup is shown against.
	 */
	private RelativeLayout main_layout = null;
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Registers with the application's activity list, which onCompletion later clears through
		// popExit.
		LiveStoresApplication.getInstance().addActivity(LivePlayActivityNew.this);
		// 获取屏幕大小
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		// Keeps the screen on while the stream plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Window features must be requested before setContentView; asking afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liveplaynew);
		main_layout= (RelativeLayout)findViewById(R.id.layout_main);
		// Lazily creates the shared Tencent instance from mAppid.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, LivePlayActivityNew.this);
		}
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		actionAnimationLayout = (RelativeLayout) findViewById(R.id.actionAnimation_Layout);
		liveplay_layoutprogress = (LinearLayout) findViewById(R.id.liveplay_layoutprogress);
		liveAudiGridView = (GridView) findViewById(R.id.liveplay_audienceGrid);
		


		// 点赞按钮
		iv_btn_qiehuan = (ImageView) findViewById(R.id.iv_btn_qiehuan);
		iv_btn_qiehuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like message goes to the chat room of the space, so a tap before the space
				// info has come does nothing.
				if (liveUserSpaceInfo == null) {
					return;
				}
				// Picks a random heart for this tap's burst. For example, Math.random() = 0.5
				// gives (int)3.5 = 3, which is rids[3], heart_e.
				rid = (int) (Math.random() * rids.length);
				rid = rids[rid];
				if(!isPraise){
					isPraise = !isPraise;
					   sendChatMessage("送给主播一个♥");
				}
				// Each tap starts its own WorkThread, so fast taps overlap several bursts.
				WorkThread thread = new WorkThread();
				thread.start();

			}
		});
		// 红包按钮
		iv_btn_hongbao = (ImageView) findViewById(R.id.iv_btn_hongbao);
		iv_btn_hongbao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
             
				// Builds a UserInfo holding only the anchor's id and name as the recipient for
				// RedPackagePopup.
				UserInfo userInfo=new UserInfo();
				// Needs liveUserSpaceInfo, which is set only when GetLiveSpaceInfoCallback
				// succeeds; until then a tap does nothing.
				if (liveUserSpaceInfo == null) {
					return;
				}
				userInfo.setUserId(liveUserSpaceInfo.getUserId());
				userInfo.setUserName(liveUserSpaceInfo.getUserName());
				// tl_control is passed in as well as hidden here, so the popup can bring the
				// control bar back when it closes.
				RedPackagePopup popWindow= new RedPackagePopup(mContext,tl_control,userInfo);
				popWindow.showPopupWindow(main_layout);
				animationHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popuppindowhide);
				tl_control.startAnimation(animationHide);
				tl_control.setVisibility(View.GONE);
			}
		});
		// 打开聊天窗口按钮
		iv_btn_chatinfo = (ImageView) findViewById(R.id.iv_btn_chatinfo);

		// 关闭直播按钮
		iv_btn_close = (ImageView) findViewById(R.id.iv_btn_close);
		
		// 分享按钮
		iv_btn_share = (ImageView) findViewById(R.id.iv_btn_share);

		// 发送文本框
		ll_bar_chatInput = (LinearLayout) findViewById(R.id.ll_bar_chatInput);
		tl_control = (TableLayout) findViewById(R.id.tl_control);
		btnChatSend = (Button) findViewById(R.id.btnChatSend);
		etChatMessage = (EditText) findViewById(R.id.etChatMessage);

		// 观看人数
		tv_vierwer_count = (TextView) findViewById(R.id.tv_vierwer_count);
		// 主播头像
		rl_vierwer_userhead = (RelativeLayout) findViewById(R.id.rl_vierwer_userhead);
		// Loads the anchor's profile with GetUserInfo and opens PopupUserInfoActivity with it.
		// This tap has no check for liveUserSpaceInfo.
		rl_vierwer_userhead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				// 获取当前空间主播的用户信息
				final String logUrl = ConfigInfo.Link_Base + "LiveInterface.aspx?"
						+ "action=GetUserInfo" + "&userId="
						+ liveUserSpaceInfo.getUserId() + "&PageNo=1";
				// The session key is added only to url, so the log lines below, which use logUrl,
				// never carry it.
				final String url = logUrl
						+ "&SessionKey="
						+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(url, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String data, Throwable error) {
						Log.v("LivePlayActivityNew", logUrl + "失败:" + data);
						FunCom.showToast("加载个人资料失败.");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						Log.v("LivePlayActivityNew", logUrl + "成功:" + data);
						try {
							UserCenterInfo mUserCenterInfo = UserCenterInfoHandler.UserCenterInfoForXml(data);
							if (mUserCenterInfo != null) {
								Intent intent = new Intent(mContext,
										PopupUserInfoActivity.class);
								// Copies the UserCenterInfo fields into a LiveAudienceInfo, the
								// same shape an audience grid tap passes, so PopupUserInfoActivity
								// gets one kind of extra.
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
								mBundle.putSerializable("AudienceInfo",
										mAudienceInfo);
								intent.putExtras(mBundle);
								// Request code 0. The result comes back through onActivityResult,
								// which refreshes the audience list.
								startActivityForResult(intent, 0);

							}

						} catch (Exception e) {
							LogFile.v(e);
							FunCom.showToast("加载个人资料失败");
						}
					}
				});
			}
		});
		iv_vierwer_userhead = (ImageView) findViewById(R.id.iv_vierwer_userhead);
		// 收入
		tv_receive = (TextView) findViewById(R.id.liveplay_receive);
		tv_send = (TextView) findViewById(R.id.liveplay_send);
		mListView = (ListView) findViewById(R.id.ll_chatList);
		// Backing list for mAdapter. Each entry maps "userName" and "msg" to the two TextViews of
		// the item layout. sendChatMessage and chatInfoHandler both append to it on the main
		// thread.
		listItems = new ArrayList<Map<String, Object>>();
		  mAdapter= new SimpleAdapter(
	                mContext,
	                listItems,
	                R.layout.uc_live_chat_info_item,
	                new String[]{"userName", "msg"},
	                new int[]{R.id.tvChat_UserName, R.id.tvChat_Message}
	        );
		mListView.setAdapter(mAdapter);
		// The send, share, chat and close buttons share clickListener, which switches on the view
		// id.
		btnChatSend.setOnClickListener(clickListener); // 发送
		iv_btn_share.setOnClickListener(clickListener);//分享
		iv_btn_chatinfo.setOnClickListener(clickListener); // 聊天信息
		iv_btn_close.setOnClickListener(clickListener); // 关闭直播
		// 列表项单击事件
		liveAudiGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								PopupUserInfoActivity.class);
						Bundle mBundle = new Bundle();
						// position indexes liveAudienceInfos, which is the same list that
						// SetLiveAudienceList gives to the grid adapter.
						mBundle.putSerializable("AudienceInfo",
								liveAudienceInfos.get(position));
						intent.putExtras(mBundle);
						startActivityForResult(intent, 0);
					}
				});
		Intent intent = this.getIntent();
		// Both extras must be numeric strings. Integer.parseInt throws NumberFormatException on
		// anything else, null included, and onCreate would fail.
		spaceId = Integer.parseInt(intent.getStringExtra("Id"));
		mLiveId = Integer.parseInt(intent.getStringExtra("LiveId"));
		// The join request goes out with the extra's space id; GetLiveSpaceInfo starts the chain
		// that leads to playback and chat.
		setSpaceAudience(); // 设置进入空间观众
		GetLiveSpaceInfo();
		// Both threads start before any space info exists, so the first audience polls use the
		// extra's space id.
		startDonghuaThread();
		StartAudienceThread();
		// The share popup is built once here; showPopupWindow relies on it existing.
		initPopupWindow();
		animationHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popuppindowhide);
		animationShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popuppindowshow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts and stops the MobclickAgent analytics session together with the activity's
		// foreground state.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the server the user left. The callback's finish() then acts on an activity that is
		// already finishing.
		removedSpaceAudience();
		RongIMClient.getInstance().disconnect();
		RongIMClient.getInstance().logout();
		 // Without a back press and with background play enabled, playback continues in the
		 // background. Otherwise the player is stopped and released.
		 if (! mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
		        mVideoView.enterBackground();
		    } else {
		        mVideoView.stopPlayback();
		        mVideoView.release(true);
		        mVideoView.stopBackgroundPlay();
		    }
		    IjkMediaPlayer.native_profileEnd();
		try {
			// Clearing threadRun and interrupting cut the threads' sleeps short. The donghua loop
			// catches the interrupt and then sees the flag false and exits.
			threadRun = false;
			audienceHandler.removeCallbacks(mAudienceThread);
			if (mDonghuaThread != null && mDonghuaThread.isAlive()) {
				mDonghuaThread.interrupt();
			}
			mDonghuaThread = null;
			handlerDonghua.removeCallbacks(mDonghuaThread);
			if (mAudienceThread != null && mAudienceThread.isAlive()) {
				mAudienceThread.interrupt();
			}
			mAudienceThread = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() finishes the activity, and onDestroy runs later, so it sees this
		// flag as true.
		mBackPressed = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful QQ share result goes to qqShareListener. Every returning activity,
		// including PopupUserInfoActivity, also triggers one extra audience request.
		if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE
				&& resultCode == RESULT_OK) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);
		}
		requestData();

	}

	/**
	 * 视频加载播放
	 */
	private void playVideo() {
		try {
			// path must already hold the play URL; any exception here is only logged, and the
			// progress layer stays up.
			Uri mVideoUri = Uri.parse(path);
			mVideoView.setVideoURI(mVideoUri);
			mVideoView.start();
			mVideoView
					.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(IMediaPlayer mp, int what, int extra) {
							return false;
						}
					});
			mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(IMediaPlayer mp) {
							if (mVideoView != null) {
						        mVideoView.stopPlayback();
						        mVideoView.release(true);
						        mVideoView.stopBackgroundPlay();
						    } else {
						        mVideoView.enterBackground();
						    }
						    IjkMediaPlayer.native_profileEnd();
							Intent intent = new Intent(
									LivePlayActivityNew.this.mContext,
									LivePlayFinishActivity.class);
							intent.putExtra("userId",liveUserSpaceInfo.getUserId());
							intent.putExtra("userName",liveUserSpaceInfo.getUserName());
							startActivity(intent);
							LiveStoresApplication.getInstance().popExit();
							LivePlayActivityNew.this.finish();
						}
					});
			mVideoView
					.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(IMediaPlayer mp) {
							// The loading overlay stays until the player reports prepared.
							liveplay_layoutprogress.setVisibility(View.GONE);
						}
					});
			mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(IMediaPlayer mp, int percent) {
							
						}
					});
			mVideoView.toggleAspectRatio();
			// Makes the hardware volume keys control the music stream that the video plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			LogFile.v(TAG, "error: " + e.getMessage());
		}
	}

	/**
	 * 获取视频播放地址并播放视频
	 */
	private void GetLivePlayUrl(String liveId) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.addHeader("User-Agent", FunCom.GetUserAgent(this));
		asyncHttpClient.addHeader("cookie", "SessionKey");
		String url = ConfigInfo.Link_Base + "GetLiveurl.aspx?" + "cid="
				+ liveId + "&sessionKey="
				+ GlobalData.getUserInfo().getSessionKey() + "&pid="
				+ liveUserSpaceInfo.getUserId();
		Log.v("观看直播", ConfigInfo.Link_Base + "GetLiveurl.aspx?" + "cid="
				+ liveId + "&pid=" + liveUserSpaceInfo.getUserId());
		// liveId must be numeric; parseInt throws on anything else.
		myliveId = Integer.parseInt(liveId);
		asyncHttpClient.get(url,GetLiveVideUrlCallback);
	}

	/**
	 * 获取用户直播空间信息
	 */
	private void GetLiveSpaceInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetLiveSpaceInfo&spaceId=" + spaceId,
				GetLiveSpaceInfoCallback);
		Log.v("请求直播空间", ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetLiveSpaceInfo&spaceId=" + spaceId);
	}

	/**
	 * 获取视频播放地址回调
	 */
	TextHttpResponseHandler GetLiveVideUrlCallback=	new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			LogFile.v(TAG, responseString);
			livePlayInfo = LivePlayHandler.GetLivePlayInfoForXml(responseString);
			if (livePlayInfo != null
					&& livePlayInfo.getPlayUrl() != null
					&& livePlayInfo.getPlayUrl().length() > 0) {
				path = livePlayInfo.getPlayUrl();
				LogFile.v(TAG, path);
				playVideo();
			} else {
				Toast.makeText(LivePlayActivityNew.this, "该房间没有直播", Toast.LENGTH_SHORT).show();
				liveplay_layoutprogress.setVisibility(View.GONE);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(LivePlayActivityNew.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 获取用户直播空间回调
	 */
	TextHttpResponseHandler GetLiveSpaceInfoCallback =new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.v(responseString);
			liveUserSpaceInfo = LivePlayHandler.GetLiveUserSpaceInfo(responseString);
			if (liveUserSpaceInfo != null) {
				// When the space reports live id "0", the "LiveId" extra is played instead and
				// isLive becomes false.
				if (!liveUserSpaceInfo.getLiveId().equals("0")) {
					GetLivePlayUrl(liveUserSpaceInfo.getLiveId());
					isLive = true;
				} else {
					GetLivePlayUrl(mLiveId + "");
					isLive = false;
				}
				dateStr = liveUserSpaceInfo.getServiceTime();
				// From here on, every audience request and the chat room target use the server's
				// space id.
				spaceId = Integer.parseInt(liveUserSpaceInfo
						.getUserSpaceId());

				channelId = Integer.parseInt(liveUserSpaceInfo
						.getLiveId());
				mLiveInfo = new LiveInfo();
				mLiveInfo.setChannelId(channelId);
				mLiveInfo.setSpaceId(spaceId);

				// 主播头像
				if (liveUserSpaceInfo.getUserHeadPic() != null
						&& liveUserSpaceInfo.getUserHeadPic().length() > 0) {
					// 35 is passed to both image option builders, once for the remote head and
					// once for the local fallback drawable.
					ImageLoader.getInstance().displayImage(
							liveUserSpaceInfo.getUserHeadPic(),
							iv_vierwer_userhead,
							LoadImageOptions.getHttpImageOptions(35));

				} else {
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.head,
							iv_vierwer_userhead,
							LoadImageOptions.getLocalImageOptions(35));
				}
				tv_receive.setText("收到"
						+ liveUserSpaceInfo.getUserReceive() + "元");
				tv_send.setText("送出"
						+ liveUserSpaceInfo.getUserSend() + "元");
				// 获取融云token
				GetIMToken();
			}
		}
			
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
		}
		};

	/**
	 * 按钮的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any exception inside a case is caught and logged, so a tap here cannot crash the
			// activity.
			try {
				switch (view.getId()) {
				case R.id.btnChatSend:// 发送消息
					// The chat room is the space's, so before the space info has come the tap does
					// nothing and the text stays in the input.
					if (liveUserSpaceInfo == null) {
						break;
					}
					 // Toggles the soft keyboard rather than explicitly hiding it.
					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE );
			         imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					String strMsg = etChatMessage.getText().toString().trim();
					// Blank or whitespace-only text is not sent, but the input bar still closes
					// and the field is cleared.
					if (!MyTools.isEmpty(strMsg)) {
						sendChatMessage(strMsg);
					}
					etChatMessage.setText("");// 发送完清空文本
					ll_bar_chatInput.setVisibility(View.GONE);
					ll_bar_chatInput.startAnimation(animationHide);
					tl_control.setVisibility(View.VISIBLE);
					tl_control.startAnimation(animationShow);
					actionAnimationLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_btn_chatinfo:// 弹出发送消息框
					// Toggles between the chat input bar and the control bar, each with its
					// animation. The heart layer is hidden while typing.
					if (ll_bar_chatInput.getVisibility() != View.VISIBLE) {
						ll_bar_chatInput.startAnimation(animationShow);
						 ll_bar_chatInput.setVisibility(View.VISIBLE);
						 
						 tl_control.startAnimation(animationHide);
						 tl_control.setVisibility(View.GONE);
						 
						etChatMessage.setFocusable(true);
						etChatMessage.setFocusableInTouchMode(true);
						etChatMessage.requestFocus();
						etChatMessage.requestFocusFromTouch();
						actionAnimationLayout.setVisibility(View.GONE);
					} else {
						ll_bar_chatInput.startAnimation(animationHide);
						ll_bar_chatInput.setVisibility(View.GONE);
						tl_control.startAnimation(animationShow);
						tl_control.setVisibility(View.VISIBLE);
						actionAnimationLayout.setVisibility(View.VISIBLE);

					}
					break;
				case R.id.iv_btn_close:// 关闭直播
					// Only requests removal; the activity finishes in
					// removedSpaceAudienceCallback, on error id "00" or on network failure.
					removedSpaceAudience(); // 退出时告知服务器
					break;
				case R.id.iv_btn_share:// 弹出分享
					  Log.v(TAG,"调用系统分享");
					  SystemShare();
					break;
				}
			} catch (Exception ex) {
				LogFile.v("LivePlayActivityNewclickListener异常：" + ex.getMessage());
				LogFile.v(ex);
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = false;
		// Back while the input bar is showing is not passed on: the bar closes and the text is
		// dropped. The method still returns false, and mBackPressed is left as is.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& ll_bar_chatInput.getVisibility() == View.VISIBLE) {
			etChatMessage.setText("");// 清空输入框
			ll_bar_chatInput.setVisibility(View.GONE);
			tl_control.setVisibility(View.VISIBLE);
			actionAnimationLayout.setVisibility(View.VISIBLE);
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;
	}

	/**
	 * Makes a per-request tag from the current time. For example, type "video" at millis 12345
	 * gives "video12345"; a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private ArrayList<Map<String, Object>> listItems;
	
	/**
	 * Shows the message locally first, then sends it to the chat room keyed by the space id.
	 * Callers must have liveUserSpaceInfo set.
	 */
	void sendChatMessage(String message) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", GlobalData.getUserInfo().getUserName());
        map.put("msg", message);
        listItems.add(map);
        mAdapter.notifyDataSetChanged();
        TextMessage textMessage=TextMessage.obtain(message);
        // The sender's name rides in the message's extra, and MyReceiveMessageListener reads it
        // back as the display name on receipt.
        textMessage.setExtra(GlobalData.getUserInfo().getUserName());
        
              // Stack-from-bottom and always-scroll transcript mode keep the newest line in view
              // as items are added.
              mListView.setDivider(null);
              mListView.setFooterDividersEnabled(false);
              mListView.setStackFromBottom(true);
              mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
              mListView.setSelection(mListView.getBottom());
	    	  RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, liveUserSpaceInfo.getUserSpaceId(), textMessage, null, null,new RongIMClient.SendMessageCallback() {
				@Override
				public void onSuccess(Integer messageId) {
					Log.d(TAG, "发送成功");
				}
				@Override
				public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
					Log.d(TAG, "发送失败");
				}
			}, null);
	}

	/**
	 * 启动观众线程，无限循环取得视频观众信息
	 */
	public void StartAudienceThread() {
		mAudienceThread = new Thread(new Thread() {
			@Override
			public void run() {
				while (threadRun) {
					try {
						requestData(); // 请求现场信息
						Thread.sleep(1000);
					} catch (Exception e) {
						LogFile.v("LivePlayActivityNew", "现场启动：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});

		// As a daemon thread, it does not keep the process alive by itself.
		mAudienceThread.setDaemon(true);
		mAudienceThread.start();

	}

	/**
	 * 设置观众信息
	 */
	private void SetLiveAudienceList() {
		int size = liveAudienceInfos.size();
		// 内容显示图片数量
		tv_vierwer_count.setText(size + "");
		int length = 35;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		liveAudiGridView.setLayoutParams(params);
		liveAudiGridView.setColumnWidth(itemWidth);
		liveAudiGridView.setHorizontalSpacing(5);
		liveAudiGridView.setStretchMode(GridView.NO_STRETCH);
		liveAudiGridView.setNumColumns(size);
		liveAudienceGridAdapter = new LiveAudienceGridAdapter(liveAudienceInfos,
				this);
		liveAudiGridView.setAdapter(liveAudienceGridAdapter);
		liveAudienceGridAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取空间观众回调
	 */
	TextHttpResponseHandler  requestDataCallback = new  TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.v(TAG, responseString);
			Message msg = audienceHandler.obtainMessage();
			msg.what = 1;
			msg.obj = responseString;
			audienceHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable
					+ " statusCode:" + statusCode);
			Message msg = audienceHandler.obtainMessage();
			msg.what = 0;
			msg.obj = "";
			audienceHandler.sendMessage(msg);
		}

	};

	/**
	 * 获取空间观众信息
	 */
	void requestData() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base
				+ "PowerClient.aspx?action=GetSpaceAudience&spaceId=" + spaceId
				+ "&sessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()),
				requestDataCallback);
	}

	/**
	 * 设置进入空间观众回调
	 */
	TextHttpResponseHandler  setSpaceAudienceCallback = new  TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.v(TAG, responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable
					+ " statusCode:" + statusCode);
			Toast.makeText(LivePlayActivityNew.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * 设置进入空间观众
	 */
	void setSpaceAudience() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_Base + "PowerClient.aspx?action=SetSpaceAudience&spaceId="
						+ spaceId + "&sessionKey="
						+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()),setSpaceAudienceCallback);
	}

	/**
	 * 离开空间回调
	 */
	TextHttpResponseHandler  removedSpaceAudienceCallback = new  TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.v(TAG, responseString);
			HeadInfo headInfo = ServerResponseHandler
					.HeadInfoForXml(new String(responseString));
			// Finishes only when the server's head info reports error id "00"; any other reply
			// leaves the activity open.
			if(headInfo!=null&&headInfo.getError_Id().equals("00")){
				finish();
			}		
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable
					+ " statusCode:" + statusCode);
			Toast.makeText(LivePlayActivityNew.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			// A network failure closes the activity anyway.
			finish();
		}

	};

	/**
	 * 离开空间观众
	 */
	void removedSpaceAudience() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient
				.get(ConfigInfo.Link_Base
						+ "PowerClient.aspx?action=RemovedSpaceAudience&spaceId="
						+ spaceId
						+ "&sessionKey="
						+ URLEncoder.encode(GlobalData.getUserInfo()
								.getSessionKey()), removedSpaceAudienceCallback);
	}

	Handler audienceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Both senders set obj to a String, so toString() is never called on null here.
				refreshSpaceAudience(msg.what, msg.obj.toString());
			} catch (Exception e) {
				Log.v("LivePlayActivityNew", "设置观众信息：" + e.getMessage());
				LogFile.v(e);
			}
			super.handleMessage(msg);
		}
	};

	void refreshSpaceAudience(int what, String data) {
		// A parsed list replaces liveAudienceInfos and rebuilds the grid. A null parse, a parse
		// exception or a failed request all clear the current list instead.
		if (what == 1) {
			try {
				ArrayList<LiveAudienceInfo> infos = SpaceAudienceHandler.GetSpaceAudienceInfos(data);
				if (infos != null) {
					liveAudienceInfos = infos;
					SetLiveAudienceList();
				} else {
					liveAudienceInfos.clear();
					if (liveAudienceGridAdapter != null) {
						liveAudienceGridAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				LogFile.v("LivePlayActivityNew", "loadChatRecord异常：" + e.getMessage());
				LogFile.v(e);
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

	private class WorkThread extends Thread {
		@Override
		public void run() {
			// Posts count + 1 hearts 200 ms apart. For example, index 2 gives count 3, so 4 hearts
			// over 800 ms; each heart uses whatever rid holds when it is built.
			int count = (int) (Math.random() * numbers.length);
			count = numbers[count];
			for (int k = 0; k <= count; k++) {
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
	// ////////////////////////////////聊天动画消息//////////////////////////
	public void startDonghua() {

		imageView = new ImageView(mContext);
		imageView.setBackgroundResource(rid);
		// 生成随机数,选择这次要飞走的点.
		int index = (int) (Math.random() * translationOffsets.length);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 100;
		imageView.setLayoutParams(layoutParams);
		actionAnimationLayout.addView(imageView, layoutParams);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(imageView,
				"translationX", 0,
				Float.parseFloat("" + translationOffsets[index])).setDuration(5000);
		// Rises half the screen over 5 s. For example, mScreenHeight 1920 moves the heart 960 px
		// up.
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView,
				"translationY", 0, -mScreenHeight / 2).setDuration(5000);

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(imageView, "scaleX", 1,
				2).setDuration(1000);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(imageView, "scaleY", 1,
				2).setDuration(1000);
		ObjectAnimator anim5 = ObjectAnimator.ofFloat(imageView, "alpha", 0)
				.setDuration(4000);
		AnimatorSet bouncer = new AnimatorSet();
		// 放大、平移同时播放,放大结束后渐隐
		bouncer.play(anim3).with(anim1);
		bouncer.play(anim1).with(anim2);
		bouncer.play(anim3).with(anim4);
		bouncer.play(anim5).after(anim3);
		bouncer.start();
		// Captured in a final local because the imageView field is overwritten by the next heart
		// before this one ends.
		final ImageView heart = imageView;
		bouncer.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				actionAnimationLayout.removeView(heart);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	// 线程不断的产生聊天的动画效果..
	private Handler handlerDonghua = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startDonghua();
			}
		}
	};

	// 使用线程来控制动画产生的频率,每隔10秒产生一批随机数量的动画
	public void startDonghuaThread() {
		mDonghuaThread = new Thread(new Thread() {
			@Override
			public void run() {
				while (threadRun) {
					try {
						rid = (int) (Math.random() * rids.length);
						rid = rids[rid];
						int count = (int) (Math.random() * numbers.length);
						count = numbers[count];
						for (int k = 0; k <= count; k++) {
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = handlerDonghua.obtainMessage();
							msg.what = 1;
							handlerDonghua.sendMessage(msg);
						}
						Thread.sleep(10000);
					} catch (Exception e) {
						LogFile.v("LivePlayActivityNew", "现场启动：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
		mDonghuaThread.setDaemon(true);
		mDonghuaThread.start();
	}
 
	/**
	 * 显示分享窗口
	 */
	private void SystemShare()
	{
		showPopupWindow();
	}

	
	/**
	 * 显示分享窗口
	 */
	private void showPopupWindow() {

		// Centers the popup over the share button, with its bottom edge on the button's top. For
		// example, a button at x 600, width 80 and y 1700 with a 300 by 200 popup gives x 490 and
		// y 1500.
		int popupWidth = popupWindow.getContentView().getMeasuredWidth();
		int popupHeight = popupWindow.getContentView().getMeasuredHeight();
		int[] location = new int[2];
		iv_btn_share.getLocationOnScreen(location);
		popupWindow.showAtLocation(iv_btn_share, Gravity.NO_GRAVITY,
				(location[0] + iv_btn_share.getWidth() / 2) - popupWidth / 2, location[1]
						- popupHeight);
	}
	
	/**
	 * 初始化分享窗口
	 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.uc_share_menuwindow, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside touch lets a tap outside dismiss the popup. Focusable
		// lets it take key events, back included.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		popupWindow.setFocusable(true);
		LinearLayout shareQQLayout = (LinearLayout) contentView
				.findViewById(R.id.uc_share_qq);
		shareQQLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareUrl = GlobalData.getConfig().getLiveShareUrl();
				// With no configured share URL, or before the space info has come, the tap does nothing
				// and the popup stays open.
				if (!MyTools.isEmpty(shareUrl) && liveUserSpaceInfo != null) {
					// Same channel choice as GetLiveSpaceInfoCallback. For example, live id "12"
					// and user id 7 give shareUrl + "?cid=12&pid=7".
					String cid;
					if (!liveUserSpaceInfo.getLiveId().equals("0")) {
						cid =liveUserSpaceInfo.getLiveId();
					} else {
						cid= mLiveId+"";
					}
					String shareStr = shareUrl + "?cid="
							+ cid+ "&"+"pid=" + liveUserSpaceInfo.getUserId();
					String shareMsg = "“" + GlobalData.getUserInfo().getUserName()
							+ "”邀请您观看现场精彩直播。";
					Bundle bundle = new Bundle();
					bundle.putString(QQShare.SHARE_TO_QQ_TITLE, GlobalData.getUserInfo().getUserName() + "的直播");
					bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareStr);
					bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareMsg);
					// The outcome comes back through onActivityResult to qqShareListener; the
					// popup closes right away.
					mTencent.shareToQQ((Activity) mContext,
							bundle , qqShareListener);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		});
		// 微信分享
		LinearLayout shareWXLayout = (LinearLayout) contentView
				.findViewById(R.id.uc_share_wx);
		// Sends the same link as a WeChat video message through the application's shared api. It
		// has the same URL and space-info guard as the QQ share, so a blocked tap leaves the popup
		// open.
		shareWXLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareUrl = GlobalData.getConfig().getLiveShareUrl();
				if (!MyTools.isEmpty(shareUrl) && liveUserSpaceInfo != null) {
					String cid;
					if (!liveUserSpaceInfo.getLiveId().equals("0")) {
						cid =liveUserSpaceInfo.getLiveId();
					} else {
						cid= mLiveId+"";
					}
					String shareStr = shareUrl + "?cid="
							+ cid+ "&"+"pid=" + liveUserSpaceInfo.getUserId();
					String shareMsg = "“" + GlobalData.getUserInfo().getUserName()
							+ "”邀请您观看现场精彩直播。";
					WXVideoObject video = new WXVideoObject();
					video.videoUrl = shareStr;
					WXMediaMessage msg = new WXMediaMessage(video);
					msg.title = GlobalData.getUserInfo().getUserName()+ "的直播";
					msg.description = shareMsg;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A fresh time-based transaction tag per request, through buildTransaction.
					req.transaction = buildTransaction("video");
					req.message = msg;
					LiveStoresApplication.api.sendReq(req);

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			}
		});

		
	}
	/**
	 * Only an error is shown to the user; completion and cancel are ignored.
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
	 * First step of the IM chain, called from the space info callback.
	 */
	private void GetIMToken()
	{
		String urlString=ConfigInfo.Link_Base+ "IMPage.aspx?action=GetToken"
				 + "&SessionKey="
				 + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) ;
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				asyncHttpClient.get(urlString,
						GetIMTokenCallback);

	}
    /**
     * The result of joining the room is only logged.
     */
    RongIMClient.OperationCallback IMcallBack=new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				Log.v("LivePlayActivityNew", "加入房间成功");

			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.v("LivePlayActivityNew", "加入房间失败"+errorCode.getValue());
			}
		};
	/**
	 * Expects JSON with a "token" field. The receive listener is set before connect so it is in
	 * place when messages start arriving. Bad JSON is only printed, and the chat stays
	 * unconnected.
	 */
	TextHttpResponseHandler GetIMTokenCallback=new TextHttpResponseHandler() {
		 @Override
		 public void onSuccess(int statusCode, Header[] headers,
					String response) {
			 try {
				JSONObject jsonObject = new JSONObject(response);
				String  tokenStr=jsonObject.getString("token");
				// 设置接收消息的监听器。
				RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
				RongIMClient.connect(tokenStr, new RongIMClient.ConnectCallback() {
				    @Override
				    public void onTokenIncorrect() {
				        Log.d("LivePlayActivityNew", "--onTokenIncorrect");
				    }
				    @Override
				    public void onSuccess(String userid) {
				        IMCheckRoom();
				    }
				    @Override
				    public void onError(RongIMClient.ErrorCode errorCode) {
				        Log.d("LivePlayActivityNew", "--onError"+errorCode);
				    }
				});
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	      
		}
		 @Override
		 public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			 LogFile.v("onFailure:" + throwable
						+ " statusCode:" + statusCode);
			}
		};
		/**
		 * Asks the server which chat room belongs to this space; needs liveUserSpaceInfo set.
		 */
		private void IMCheckRoom()
		{
			String urlString=ConfigInfo.Link_Base+ "IMPage.aspx?action=CheckRoom"
					+ "&id="+liveUserSpaceInfo.getUserSpaceId()
					 + "&SessionKey="
					 + URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) ;
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					asyncHttpClient.get(urlString,
							IMCheckRoomCallback);

		}
	    /**
	     * Expects JSON with "chrmId" and joins only when it is above 0, passing 10 as the message
	     * count. A failure also stops any shown CustomDialog progress dialog.
	     */
	    TextHttpResponseHandler IMCheckRoomCallback=new TextHttpResponseHandler() {
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers,
					String response) {
	    		Integer cid = 0;
				try {
					JSONObject jsonObject = new JSONObject(response);
					cid=Integer.parseInt(jsonObject.getString("chrmId"));
					if (cid > 0) {
						RongIMClient.getInstance().joinChatRoom(cid.toString(), 10, IMcallBack);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
			}
	    	@Override
		    public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
		        LogFile.v("onFailure:" + throwable
						+ " statusCode:" + statusCode);
				CustomDialog.stopProgressDialog();
		    }
		};
	    
		// 自定义 OnReceiveMessageListener 获接收到的消息。
		 private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
			@Override
			public boolean onReceived(io.rong.imlib.model.Message message, int left) {
				if (!(message.getContent() instanceof TextMessage)) {
					return true;
				}
				TextMessage textMessage= (TextMessage)message.getContent();
				Log.v("LivePlayActivityNew", textMessage.getContent());
				if(message.getTargetId().equals(liveUserSpaceInfo.getUserSpaceId()+"")){
						
					if(message.getContent()!=null){
                             ChatInfo chatInfo=new ChatInfo();
                             chatInfo.setUserName(textMessage.getExtra());
                             chatInfo.setChatDesc(textMessage.getContent());
                             Message msg=new Message();
                             msg.what=1;
                             msg.obj=chatInfo;
                             chatInfoHandler.sendMessage(msg);
					}
				}
				return true;
			}
			
		}
	    
	    /**
	     * Appends an incoming message the same way sendChatMessage shows the local copy, with the
	     * name taken from the message's extra.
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
				}
			}
		};
    


}
