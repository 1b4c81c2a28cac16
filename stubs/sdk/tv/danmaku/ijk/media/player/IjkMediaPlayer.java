/* Stand-in for ijkplayer's IjkMediaPlayer (a native video player, not rebuilt): no decoding. On prepareAsync it opens
 * the source on its own thread (http, https, file: the stream; any other scheme: a TCP connection to host:port that asks
 * "PLAY <url>"), reports prepared once it is open or an error when it cannot be opened, reads and drops the bytes while started, and
 * reports completion at the end of the source. Listeners are called later, on the main looper. Native calls are no-ops. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private Uri uri;
	private volatile boolean started, released, playing;
	private volatile Closeable source;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnBufferingUpdateListener onBufferingUpdate;

	public static void native_profileEnd() {
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		// nothing is drawn: there are no decoded frames
	}

	@Override
	public void setDataSource(Context context, Uri uri) {
		this.uri = uri;
	}

	@Override
	public void prepareAsync() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}, "IjkMediaPlayer");
		t.setDaemon(true);
		t.start();
	}

	private void play() {
		InputStream in;
		try {
			in = open(uri);
		} catch (IOException e) {
			post(new Runnable() {
				public void run() {
					if (onError != null) onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
				}
			});
			return;
		}
		post(new Runnable() {
			public void run() {
				if (onPrepared != null) onPrepared.onPrepared(IjkMediaPlayer.this);
			}
		});
		byte[] buf = new byte[8192];
		try {
			while (!released) {
				if (!started) {
					Thread.sleep(20);
				} else if (in.read(buf) < 0) {
					break;
				}
			}
		} catch (IOException | InterruptedException e) {
			// a closed source ends the playback like its end
		}
		close();
		playing = false;
		post(new Runnable() {
			public void run() {
				if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
			}
		});
	}

	private InputStream open(Uri u) throws IOException {
		if (u == null) throw new IOException("no data source");
		String scheme = String.valueOf(u.getScheme()).toLowerCase();
		InputStream in;
		if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
			in = new URL(u.toString()).openStream();
			source = in;
		} else {
			Socket s = new Socket(u.getHost(), u.getPort() < 0 ? 554 : u.getPort());
			source = s;
			s.getOutputStream().write(("PLAY " + u + "\n").getBytes("UTF-8"));
			in = s.getInputStream();
		}
		if (released) close();
		return in;
	}

	private void close() {
		try {
			if (source != null) source.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!released) r.run();
			}
		});
	}

	@Override
	public void start() {
		started = true;
		playing = true;
	}

	@Override
	public void pause() {
		started = false;
		playing = false;
	}

	@Override
	public void stop() {
		pause();
	}

	@Override
	public void release() {
		released = true;
		playing = false;
		close();
	}

	@Override
	public void reset() {
		release();
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdate = listener;
	}
}
