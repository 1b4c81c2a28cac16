/*
 * Plays a video stream in a SurfaceView with a seek bar, elapsed/total time and a play-pause
 * button. onCreate binds the views, reads the "uid" and "lid" extras and requests the play URL;
 * each reply with a URL builds a new MediaPlayer on the surface holder, which prepares
 * asynchronously and starts itself in onPrepared. updateThread copies the play position to the
 * seek bar every 100 ms while a player exists, and SeekBarChangeListener seeks on drags and
 * renders the time text. Destroying the surface releases the player and sets it to null, which the
 * pause, seek and update code all check; on completion the player is reset and the centre play
 * button shows again, and tapping it requests a fresh URL.
 */
package tv.drarazo.LiveStores;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import tv.drarazo.LiveStores.Entity.LivePlayInfo;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.LiveStoresApplication;
import tv.drarazo.LiveStores.Lib.LoadImageOptions;
import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.Util.Xml.LivePlayHandler;

public class LiveVideoPlaySysActivity extends Activity {
    /**
     * Both ids come from string extras in onCreate and are sent as pid (userId) and cid (liveId)
     * when asking for the play URL.
     */
    Integer userId;
    Integer liveId;
    ProgressBar layoutProgress = null;
    SurfaceView surface;
    SurfaceHolder surfaceHolder;
    TextView txtVideoTime = null;
    LinearLayout layoutPlayControl = null;


    LivePlayInfo livePlayInfo=null;

    ImageView btnPlay=null;  //中间的播放按钮
    ImageView btnback = null;//左上角返回按钮
    ImageView btnplayOrPause = null;//播放按钮

    SeekBar seekBar;
    MediaPlayer player;

    /**
     * Flipped by each tap on the surface to show or hide the control panel.
     */
    boolean isHide = false; //播放控制面板是否隐藏
    /**
     * Tracks which action the play-pause button performs; onPrepared resets it to false because
     * playback starts then.
     */
    boolean isPause;

    boolean needResume = false; //是否需要继续播放
    Handler handler = new Handler();
    /**
     * Re-posts itself every 100 ms and stops on its own once player is null; surfaceDestroyed and
     * onCompletion also remove it so no tick is left pending.
     */
    Runnable updateThread = new Runnable(){
        @Override
        public void run(){
            if(player!=null){
                // Progress is in milliseconds, the same unit as the seek bar maximum taken from
                // getDuration in onPrepared.
                seekBar.setProgress(player.getCurrentPosition());
                handler.postDelayed(updateThread, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        LiveStoresApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_livevideoplaysys);

        surface = (SurfaceView)this.findViewById(R.id.videoinfo_surface);
        seekBar = (SeekBar)findViewById(R.id.videoinfo_seekbar);
        txtVideoTime = (TextView)findViewById(R.id.videoinfo_videotime);
        btnplayOrPause = (ImageView)findViewById(R.id.videoinfo_playbtn);
        btnplayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause();
            }
        });
        layoutProgress = (ProgressBar) findViewById(R.id.videoinfo_layout_progress);
        layoutPlayControl = (LinearLayout)findViewById(R.id.videoinfo_layout_playcontrol);

        btnback = (ImageView)findViewById(R.id.videoinfo_back);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        btnPlay = (ImageView)findViewById(R.id.videoinfo_playimage);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutPlayControl.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                Play();
            }
        });


        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Release frees the decoder, and the null is what Pause, the seek listener and
                // updateThread test before touching the player.
                if(player != null){
                    player.release();
                    player = null;
                }
                if (holder != null) {
                    handler.removeCallbacks(updateThread);

                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });

        // The surface buffer is fixed at 1024x768 whatever the view's size, and the system scales
        // it to fit the view.
        surfaceHolder.setFixedSize(1024, 768);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Intent intent = getIntent();
        // parseInt throws if either extra is missing or not a number, ending onCreate before the
        // URL is requested.
        userId =  Integer.parseInt(intent.getStringExtra("uid"));
        liveId =  Integer.parseInt(intent.getStringExtra("lid"));

        // The spinner stays up until onPrepared starts playback or the reply turns out to be
        // unusable.
        layoutProgress.setVisibility(View.VISIBLE);
        GetLivePlayUrl();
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

    private ImageLoader imageLoader = ImageLoader.getInstance();
    //播放
    private void Play() {
        // Playing again does not reuse the old player: the URL is fetched anew and the reply
        // builds a fresh MediaPlayer.
        layoutProgress.setVisibility(View.VISIBLE);
        GetLivePlayUrl();
    }
    //暂停
    private void Pause(){
        // Before the first player is made, or after its surface released it, there is nothing to
        // pause.
        if(player == null) {
            return;
        }
        // The icon shows the action now available: after pausing it shows play, after resuming it
        // shows pause.
        if(!isPause) {
            player.pause();
            isPause = true;
            imageLoader.displayImage("drawable://" + R.drawable.videoinfo_play, btnplayOrPause, LoadImageOptions.getLocalImageOptions());
        }
        else{
            player.start();
            isPause=false;
            imageLoader.displayImage("drawable://" + R.drawable.videoinfo_pause, btnplayOrPause, LoadImageOptions.getLocalImageOptions());
        }
    }
    //获取播放链接
    private void GetLivePlayUrl(){
        AsyncHttpClient client = new AsyncHttpClient();
        // Every URL request carries this fixed browser User-Agent header instead of the HTTP
        // library's default.
        client.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3C Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.0.1");
        // Both ids are integers, so they are appended without URL encoding.
        String url =ConfigInfo.Link_Base+"GetLiveurl.aspx?cid="+liveId+"&pid="+userId;
        client.get(url,GetLiveVideUrlCallback);
    }

    TextHttpResponseHandler GetLiveVideUrlCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.v("获取播放链接返回:", responseString);
            livePlayInfo = LivePlayHandler.GetLivePlayInfoForXml(responseString);
            // With no usable URL, or once the screen is closing, the spinner is hidden and no player
            // is created.
            if(isFinishing() || livePlayInfo==null || livePlayInfo.getPlayUrl()==null || livePlayInfo.getPlayUrl().length()<=0) {
                layoutProgress.setVisibility(View.GONE);
                return;
            }
            // A new player is created for each successful response, and all listeners are attached
            // before prepareAsync.
            player = new MediaPlayer(); //实例化播放器
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(surfaceHolder);
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Converts the buffered percentage into a position on the seek bar; for
                    // example, 40 percent of a 600000 ms stream gives a secondary progress of
                    // 240000.
                    double dd = Double.parseDouble(percent + "") / Double.parseDouble("100");
                    int current = (int) (mp.getDuration() * dd);
                    seekBar.setSecondaryProgress(current);
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the event as handled; when buffering ends while paused,
                    // the spinner stays visible because isPlaying is false.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {  //缓存开始
                        layoutProgress.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {  //缓存结束
                        if (mp.isPlaying())
                            layoutProgress.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) { //准备完毕，隐藏进度条
                    // Setting the maximum to the duration in milliseconds lets progress values and
                    // player positions be used unchanged in both directions.
                    int max = mp.getDuration();  //视频总时间
                    seekBar.setMax(max);
                    // The seek listener is attached only here, so drags before preparation
                    // finishes do not reach the player.
                    seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
                    // Position updates begin just before start, so the bar begins moving as soon
                    // as playback starts.
                    handler.post(updateThread);
                    mp.start();
                    seekBar.setEnabled(true);
                    isPause=false;
                    layoutProgress.setVisibility(View.GONE);
                }
            });
            //surface点击监听，点击后控制面板出现或消失
            surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isHide) {
                        layoutPlayControl.setVisibility(View.VISIBLE);
                        isHide = false;
                    } else {
                        layoutPlayControl.setVisibility(View.GONE);
                        isHide = true;
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {  //视频播放完毕后，重置播放进度，隐藏控制面板并显示播放按钮
                    handler.removeCallbacks(updateThread);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setEnabled(false);
                    layoutPlayControl.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);

                    // reset returns the player to its idle state without releasing it; replay goes
                    // through Play, which builds another player.
                    player.reset(); //重置播放器，可以重复播放同一个video
                }
            });
            try {
                player.setDataSource(livePlayInfo.getPlayUrl());
                // prepareAsync() returns at once; the prepared listener starts playback once the
                // stream is ready. If anything here throws, the spinner stays up and playback never
                // starts.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // After the surface released the player there is nothing to seek or time.
            if(progress>=0 && player!=null){
                if(fromUser){   //手动拖动进度条 ，视频同样跳转到指定位置继续播放
                    player.seekTo(progress);
                }
                int allCount = player.getDuration();
                int currentCount = player.getCurrentPosition();

                // Formats positions as minutes:seconds with minutes not capped at 59; for example,
                // 125000 ms gives 125000/60000 = 2 and 125000/1000%60 = 5, shown "02:05", and
                // 3700000 ms shows "61:40".
                txtVideoTime.setText(new StringBuilder()
                        .append(String.format("%02d:%02d",
                                currentCount/60000,
                                currentCount/1000%60))
                        .append("/")
                        .append(String.format("%02d:%02d",
                                allCount/60000,
                                allCount/1000%60)).toString());
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


}
