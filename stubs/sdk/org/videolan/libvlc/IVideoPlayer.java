/* Stand-in for libVLC-android's IVideoPlayer (the VLC video player library, not served by a registry). */
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
