/* Stand-in for libVLC-android's LibVLC (the VLC video player, not rebuilt): no decoding. playIndex opens the media on
 * its own thread (http, https, file: the stream; any other scheme such as rtsp: a TCP connection to host:port that asks
 * "PLAY <url>"), sends Playing once it is open or EncounteredError when it cannot be opened, reads and drops the bytes and sends EndReached
 * at the end of the source; stop sends Stopped. Options and the surface are kept; native calls are no-ops. */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

public class LibVLC {
	private static LibVLC instance;
	private final MediaList mediaList = new MediaList();
	private int hardwareAcceleration, networkCaching, aout;
	private boolean timeStretching, verbose, activityCreated;
	private Surface surface;
	private IVideoPlayer videoPlayer;
	private Thread player;
	private volatile Closeable source;
	private volatile boolean stopped;

	public static synchronized LibVLC getInstance() throws LibVlcException {
		if (instance == null) instance = new LibVLC();
		return instance;
	}

	public static void restart(Context context) {
		if (instance != null) instance.stop();
	}

	public static String PathToURI(String path) {
		return path.contains("://") ? path : Uri.fromFile(new java.io.File(path)).toString();
	}

	public void setHardwareAcceleration(int mode) {
		hardwareAcceleration = mode;
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
		activityCreated = created;
	}

	public void setNetworkCaching(int ms) {
		networkCaching = ms;
	}

	public void setAout(int aout) {
		this.aout = aout;
	}

	public void setTimeStretching(boolean on) {
		timeStretching = on;
	}

	public void setVerboseMode(boolean on) {
		verbose = on;
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
		this.surface = surface;
		this.videoPlayer = player;
	}

	public void detachSurface() {
		surface = null;
		videoPlayer = null;
	}

	public void clearBuffer() {
		// nothing is buffered: the bytes read are dropped at once
	}

	public synchronized void playIndex(int index) {
		stop();
		final String location = mediaList.items.get(index).location;
		stopped = false;
		player = new Thread(new Runnable() {
			@Override
			public void run() {
				play(location);
			}
		}, "LibVLC");
		player.setDaemon(true);
		player.start();
	}

	private void play(String location) {
		InputStream in;
		try {
			Uri u = Uri.parse(location);
			String scheme = String.valueOf(u.getScheme()).toLowerCase();
			if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
				in = new URL(location).openStream();
				source = in;
			} else {
				Socket s = new Socket(u.getHost(), u.getPort() < 0 ? 554 : u.getPort());
				source = s;
				s.getOutputStream().write(("PLAY " + location + "\n").getBytes("UTF-8"));
				in = s.getInputStream();
			}
		} catch (IOException e) {
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		if (stopped) {
			close();
			return;
		}
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
		byte[] buf = new byte[8192];
		try {
			while (!stopped && in.read(buf) >= 0) {
				// dropped: there is no decoder
			}
		} catch (IOException e) {
			// a closed source ends the playback like its end
		}
		close();
		if (!stopped) EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
	}

	private void close() {
		try {
			if (source != null) source.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public synchronized void stop() {
		if (player != null && !stopped) {
			stopped = true;
			close();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
		}
		player = null;
	}
}
