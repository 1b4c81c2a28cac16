/*
 * Plays a live stream for the user and live ids passed in the launching intent, and lets the
 * viewer share it to QQ, WeChat chats or WeChat Moments. onCreate reads the ids, builds the share
 * popup and requests the stream URL over HTTP. The response handler parses the XML reply and, when
 * it holds a non-empty URL, stores it in path and calls playVideo, which starts the IjkVideoView
 * and hides the loading panel once the player is prepared. The share icon runs shareLiveTo, which
 * opens the popup, and each popup entry builds its own link from the same ids. onDestroy either
 * releases the player or hands it to background play.
 */
package tv.drarazo.LiveStores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.drarazo.LiveStores.Entity.LivePlayInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Lib.MyTools;
import tv.drarazo.LiveStores.Util.FunCom;
import tv.drarazo.LiveStores.Util.Xml.LivePlayHandler;
import tv.drarazo.ijkplayer.IjkVideoView;

public class LiveVideoPlayActivity extends Activity {

    private static final String TAG = "LiveVideoPlayActivity";

    public static String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Static, so one Tencent instance is created on the first onCreate and then reused by every
     * later instance of this activity in the process.
     */
    public static Tencent mTencent;
    private Context mContext;

    private IjkVideoView mVideoView;

    /**
     * Stream address, set only by the HTTP success handler just before playVideo reads it.
     */
    private String path;

    PopupWindow popupWindow;

    /**
     * Parsed from the "uid" extra and sent as the pid parameter, both in the play URL request and
     * in every share link.
     */
    Integer userId;

    LinearLayout liveplay_layoutprogress = null;

    /**
     * Parsed from the "lid" extra and sent as cid; a value of 0 makes shareLiveTo refuse to share.
     */
    Integer liveId = 0;

    LivePlayInfo livePlayInfo = null;

    ImageView iv_btn_share = null;

    final int REQUEST_LIVE_VIDEO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStoresApplication.getInstance().addActivity(this);
        mContext = this;
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, LiveVideoPlayActivity.this);
        }
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_livevideoplay);

        iv_btn_share = (ImageView) findViewById(R.id.iv_btn_share);
        iv_btn_share.setOnClickListener(clickListener);
        
        // 初始化进度条
        liveplay_layoutprogress = (LinearLayout) findViewById(R.id.activityLiveVideoPlay_loading);

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        Intent intent = getIntent();
        // Both extras must be present as decimal strings; a missing or non-numeric value makes
        // Integer.parseInt throw and onCreate fails.
        userId = Integer.parseInt(intent.getStringExtra("uid"));
        liveId = Integer.parseInt(intent.getStringExtra("lid"));

        liveplay_layoutprogress.setVisibility(View.VISIBLE);

        // The popup is built here, before any click can reach showPopupWindow, so popupWindow is
        // non-null whenever the share icon is tapped.
        initPopupWindow();

        // The request is asynchronous; playback only begins later, from the response handler.
        GetLivePlayUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics session covers only the time
        // the activity is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_btn_share:
                    Log.v(TAG, "调用系统分享");
                    shareLiveTo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     *  获取播放地址
     */
    TextHttpResponseHandler GetLiveVideUrlCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable err) {
            // A failed request is only logged, so the loading panel stays visible and nothing
            // plays.
            LogFile.v("onFailure:" + err + " statusCode:" + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String res) {
            Log.v("获取播放链接返回:", res);
            // Playback starts only when parsing yields an object with a non-empty play URL;
            // otherwise the response is ignored.
            livePlayInfo = LivePlayHandler.GetLivePlayInfoForXml(res);
            if (livePlayInfo == null || livePlayInfo.getPlayUrl() == null || livePlayInfo.getPlayUrl().length() <= 0) {
            } else {
                path = livePlayInfo.getPlayUrl();
                playVideo();
            }
        }
    };

    private void GetLivePlayUrl() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("User-Agent", FunCom.GetUserAgent(mContext));
        // For example, liveId 12 and userId 5 give Link_Base followed by
        // "GetLiveurl.aspx?cid=12&pid=5".
        String url = ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + liveId + "&pid=" + userId;
        client.get(url, GetLiveVideUrlCallback);
    }

    private void playVideo() {
        try {
            Uri mVideoUri = Uri.parse(path);
            mVideoView.setVideoURI(mVideoUri);
            mVideoView.start();
            mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Returning false tells the player the error was not handled here.
                    return false;
                }
            });
            mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                @SuppressLint("ShowToast")
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Toast.makeText(mContext, "播放完成", Toast.LENGTH_SHORT).show();
                    // Finishing the activity leads to onDestroy, which stops or backgrounds the
                    // player.
                    finish();
                }
            });
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The loading panel shown in onCreate stays up until the player reports it is
                    // prepared.
                    liveplay_layoutprogress.setVisibility(View.GONE);
                }
            });

            mVideoView.toggleAspectRatio();

            // 音量键调节媒体音量
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            // Any exception while setting up playback is logged and swallowed, leaving the
            // activity open without video.
            LogFile.v(TAG, "error: " + e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 界面退出，如果是后台播放模式，进入后台并播放
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        // Runs in both branches, after the player has been released or sent to the background.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     *  显示分享面板
     */
    void shareLiveTo() {
        // liveId keeps its default 0 when "lid" parsed to 0, which is treated as having no live to
        // share.
        if (liveId == 0) {
            FunCom.showToast("参数错误无法分享");
            return;
        }

        // The share URL comes from global config; the popup opens only when it is non-empty, and
        // each entry checks it again when tapped.
        String shareUrl = GlobalData.getConfig().getLiveShareUrl();
        if (MyTools.isEmpty(shareUrl)) {
            FunCom.showToast("未找到分享地址");
        } else {
            showPopupWindow();
        }
    }

    private void showPopupWindow() {
        // Anchored to the root video view, so the panel slides in along the bottom edge, centred
        // horizontally.
        popupWindow.showAtLocation((View) findViewById(R.id.video_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initPopupWindow() {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.uc_share, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the popup be dismissed by touches outside it together with
        // setOutsideTouchable, and focusable lets the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 分享到QQ
        LinearLayout shareQQLayout = (LinearLayout) contentView.findViewById(R.id.playpopup_qq);
        shareQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String shareUrl = GlobalData.getConfig().getLiveShareUrl();
                if (MyTools.isEmpty(shareUrl)) {
                    FunCom.showToast("未找到分享地址");
                } else {
                    Log.v(TAG, "shareUrl:" + shareUrl);
                    // For example, cid 12 and pid 5 append "?cid=12&pid=5" to the configured share
                    // URL.
                    shareUrl = shareUrl + "?cid=" + liveId + "&pid=" + userId;
                    String shareMsg = GlobalData.getUserInfo().getUserName() + "给您分享链接:" + shareUrl;
                    Log.v(TAG, "shareMsg:" + shareMsg);
                    final Bundle params = new Bundle();
                    params.putString("title", GlobalData.getUserInfo().getUserName() + "的直播");
                    params.putString("targetUrl", shareUrl);
                    params.putString("summary", shareMsg);
                    // Results arrive on qqShareListener; the popup is dismissed right after the
                    // request is sent, without waiting for them.
                    mTencent.shareToQQ(LiveVideoPlayActivity.this, params, qqShareListener);

                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            }
        });
        // 分享到微信好友
        LinearLayout shareWXLayout = (LinearLayout) contentView.findViewById(R.id.playpopup_webchat);
        shareWXLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each WeChat entry first checks that the WeChat app is installed, and shows a
                // toast instead of sharing when it is not.
                if (!LiveStoresApplication.api.isWXAppInstalled()) {
                    Toast.makeText(LiveVideoPlayActivity.this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                } else {
                    String shareUrl = GlobalData.getConfig().getLiveShareUrl();
                    if (MyTools.isEmpty(shareUrl)) {
                        FunCom.showToast("未找到分享地址");
                    } else {
                        Log.v(TAG, "shareUrl:" + shareUrl);
                        // Same link format as the QQ share, so every channel points to the same
                        // live page.
                        shareUrl = shareUrl + "?cid=" + liveId + "&pid=" + userId;
                        String shareMsg = GlobalData.getUserInfo().getUserName() + "给您分享链接:" + shareUrl;
                        Log.v(TAG, "shareMsg:" + shareMsg);
                        WXVideoObject video = new WXVideoObject();
                        video.videoUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(video);
                        msg.title = GlobalData.getUserInfo().getUserName() + "的直播";
                        msg.description = shareMsg;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // A unique transaction tag such as "video12345" identifies this request
                        // among WeChat responses.
                        req.transaction = buildTransaction("video");
                        req.message = msg;
                        // No scene is set here, so the SDK's default scene applies, unlike the
                        // Moments handler below, which sets the timeline scene.
                        LiveStoresApplication.api.sendReq(req);
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                }

            }
        });
        // 分享朋友圈
        LinearLayout layoutwebchatfriend = (LinearLayout) contentView.findViewById(R.id.playpopup_webchatfriend);
        layoutwebchatfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LiveStoresApplication.api.isWXAppInstalled()) {
                    Toast.makeText(LiveVideoPlayActivity.this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                } else {
                    String shareUrl = GlobalData.getConfig().getLiveShareUrl();
                    if (MyTools.isEmpty(shareUrl)) {
                        FunCom.showToast("未找到分享地址");
                    } else {
                        Log.v(TAG, "shareUrl:" + shareUrl);
                        shareUrl = shareUrl + "?cid=" + liveId + "&pid=" + userId;
                        String shareMsg = GlobalData.getUserInfo().getUserName() + "给您分享链接:" + shareUrl;
                        Log.v(TAG, "shareMsg:" + shareMsg);
                        WXVideoObject video = new WXVideoObject();
                        video.videoUrl = shareUrl;
                        WXMediaMessage msg = new WXMediaMessage(video);
                        msg.title = GlobalData.getUserInfo().getUserName() + "的直播";
                        msg.description = shareMsg;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("video");
                        req.message = msg;
                        // The only difference from the chat share handler: the timeline scene
                        // posts to Moments.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        LiveStoresApplication.api.sendReq(req);
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                }
            }
        });
        // 关闭
        Button imgClose = (Button) contentView.findViewById(R.id.playpopup_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the popup; the same instance is reused by the next
                // showPopupWindow.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Passed to every shareToQQ call, so it receives the results of all QQ shares from this
     * activity.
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
            // Cancel and completion are ignored, so only errors are reported to the user.
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
        }
    };

    private String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, e.g. "video" and 12345 give
        // "video12345"; a null type yields the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
