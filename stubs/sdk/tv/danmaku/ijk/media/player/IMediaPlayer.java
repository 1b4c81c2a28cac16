/* Stand-in for ijkplayer's IMediaPlayer (the native video player library, not served by a registry): the members the app and its IjkVideoView use. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

public interface IMediaPlayer {
	int MEDIA_ERROR_UNKNOWN = 1;
	int MEDIA_ERROR_IO = -1004;

	void setDisplay(SurfaceHolder sh);

	void setDataSource(Context context, Uri uri);

	void prepareAsync();

	void start();

	void pause();

	void stop();

	void release();

	void reset();

	boolean isPlaying();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}
}
