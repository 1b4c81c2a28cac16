/*
 * Wraps one IjkMediaPlayer and a SurfaceView child. Surface callbacks attach and detach the
 * display as the surface comes and goes, so a player made before the surface exists gets it later.
 * mStartWhenPrepared records a request to play: start sets it, onPrepared acts on it, and
 * completion, errors and stopPlayback clear it. The user listeners live in the view and are called
 * from wrappers installed on each new player, which is why they may be set at any time. A static
 * field lets one player outlive the view for background play.
 */
package tv.drarazo.ijkplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放控件:一个SurfaceView加一个IjkMediaPlayer。
 * setVideoURI打开并异步准备播放器,start在准备好后开始播放;监听器可在start之后设置。
 */
public class IjkVideoView extends FrameLayout {
	public static final int AR_ASPECT_FIT_PARENT = 0;
	public static final int AR_ASPECT_FILL_PARENT = 1;
	public static final int AR_MATCH_PARENT = 2;

	/** 后台播放中的播放器(enterBackground交出,stopBackgroundPlay停止) */
	private static IMediaPlayer sBackgroundPlayer;

	private Uri mUri;
	private IMediaPlayer mMediaPlayer;
	/**
	 * start checks this flag and starts the player only once it is prepared.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	private SurfaceHolder mSurfaceHolder;
	private final SurfaceView mSurfaceView;
	private int mCurrentAspectRatio = AR_ASPECT_FIT_PARENT;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public IjkVideoView(Context context) {
		this(context, null);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The holder is kept for players created later, and the current player gets it
				// now.
				mSurfaceHolder = holder;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Clearing the holder keeps new players from receiving a destroyed surface.
				mSurfaceHolder = null;
				if (mMediaPlayer != null) {
					mMediaPlayer.setDisplay(null);
				}
			}
		});
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// release(false) drops the previous player but keeps mStartWhenPrepared, so a start
		// request made before switching URI also applies to the new video.
		release(false);
		mPrepared = false;
		mMediaPlayer = new IjkMediaPlayer();
		mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				// If start ran before preparation, it only set the flag, so playback begins here
				// instead.
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				mStartWhenPrepared = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				mStartWhenPrepared = false;
				// With no user listener, the error is reported as not handled.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		// mSurfaceHolder may still be null here; surfaceCreated attaches the surface later.
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mMediaPlayer.setDataSource(getContext(), mUri);
		mMediaPlayer.prepareAsync();
	}

	public void start() {
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		}
		// The flag is set even when the player is unprepared, so the next onPrepared, including
		// one for a player opened by a later setVideoURI, starts playback.
		mStartWhenPrepared = true;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	/** 轮换画面比例:适应、填充、铺满;返回新的比例 */
	public int toggleAspectRatio() {
		// The ratio cycles 0, 1, 2, 0. Fit wraps both sizes, fill matches the width and wraps the
		// height, and match fills both. For example, going from fit to fill sets width
		// MATCH_PARENT and height WRAP_CONTENT.
		mCurrentAspectRatio = (mCurrentAspectRatio + 1) % 3;
		LayoutParams lp = (LayoutParams) mSurfaceView.getLayoutParams();
		lp.width = mCurrentAspectRatio == AR_ASPECT_FIT_PARENT ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
		lp.height = mCurrentAspectRatio == AR_MATCH_PARENT ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		mSurfaceView.setLayoutParams(lp);
		return mCurrentAspectRatio;
	}

	/** 没有后台播放服务,后台播放不开启 */
	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	/** 播放器离开本控件继续播放(不再显示画面),直到stopBackgroundPlay */
	public void enterBackground() {
		if (mMediaPlayer != null) {
			// The player stops drawing into this view's surface, and the view forgets it, so
			// stopPlayback and release here no longer touch it.
			mMediaPlayer.setDisplay(null);
			sBackgroundPlayer = mMediaPlayer;
			mMediaPlayer = null;
		}
	}

	public void stopBackgroundPlay() {
		if (sBackgroundPlayer != null) {
			sBackgroundPlayer.release();
			sBackgroundPlayer = null;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			// Unlike release(false), this also clears the pending start request.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
			mStartWhenPrepared = false;
		}
	}

	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPrepared = false;
		}
		// clearTargetState decides whether a pending start request survives; openVideo passes
		// false so the request carries over to the next player.
		if (clearTargetState) {
			mStartWhenPrepared = false;
		}
	}
}
