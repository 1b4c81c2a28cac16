/*
 * Hands each NV21 preview frame to the LiveUpload singleton as a video packet, rotating it a
 * quarter turn only when the preview is landscape but the encode size is portrait. videoSynFlag
 * turns true once a frame has been handed over. isBackCamera is read for every frame to pick the
 * rotation direction, so changing it takes effect on the next frame.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import android.hardware.Camera;

/**
 * 摄像头预览回调：把每帧 NV21 图像转成编码尺寸的方向（竖屏时后置顺时针转90度，前置逆时针转90度），
 * 交给 LiveUpload 发送，并统计帧率与码率。
 */
public class CameraPreview implements Camera.PreviewCallback {
	/** 是否已开始送出视频帧 */
	public static boolean videoSynFlag = false;
	/** 当前是否为后置摄像头 */
	public static boolean isBackCamera = true;

	private final int mWidth;
	private final int mHeight;
	private int mSrcWidth;
	private int mSrcHeight;
	private volatile boolean closed = false;
	private final long startTime = System.currentTimeMillis();
	private long second = System.currentTimeMillis();
	private int secondFrames = 0;
	private long secondBytes = 0;
	private int fps = 0;
	private int kbps = 0;

	/**
	 * The preview size is read only once, so every later frame is checked and rotated with these
	 * dimensions.
	 */
	public CameraPreview(int width, int height, Camera camera) {
		mWidth = width;
		mHeight = height;
		Camera.Size size = camera.getParameters().getPreviewSize();
		mSrcWidth = size.width;
		mSrcHeight = size.height;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (closed || data == null) {
			return;
		}
		byte[] frame = data;
		int ySize = mSrcWidth * mSrcHeight;
		// 预览为横向而编码为竖向时旋转
		if (mWidth < mHeight && mSrcWidth > mSrcHeight && data.length >= ySize * 3 / 2) {
			frame = rotate(data, mSrcWidth, mSrcHeight, isBackCamera);
		}
		int pts = (int) (System.currentTimeMillis() - startTime);
		LiveUpload.getInstance().putPacket(LiveUpload.TYPE_VIDEO, frame, frame.length, pts);
		videoSynFlag = true;
		secondFrames++;
		secondBytes += frame.length;
		long now = System.currentTimeMillis();
		// fps is frames per elapsed second, and kbps is bits per millisecond, which equals
		// kilobits per second. For example, 30 frames of 460800 bytes in 1000 ms give 30 and
		// 110592.
		if (now - second >= 1000) {
			fps = (int) (secondFrames * 1000 / (now - second));
			kbps = (int) (secondBytes * 8 / (now - second));
			second = now;
			secondFrames = 0;
			secondBytes = 0;
		}
	}

	/** NV21 旋转：back 为顺时针90度，否则逆时针90度 */
	private static byte[] rotate(byte[] src, int w, int h, boolean back) {
		byte[] dst = new byte[w * h * 3 / 2];
		int i = 0;
		// The output is h wide and w tall. Each source column x becomes one output row: for the
		// back camera it is read bottom-up, and for the front camera it is read top-down from the
		// mirrored column w-1-x.
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int sx = back ? x : w - 1 - x;
				int sy = back ? h - 1 - y : y;
				dst[i++] = src[sy * w + sx];
			}
		}
		int uv = w * h;
		// Chroma moves in VU byte pairs, so x steps by 2. For the front camera the start of each
		// pair is mirrored to w-2-x, which keeps the bytes of every pair in order.
		for (int x = 0; x < w; x += 2) {
			for (int y = 0; y < h / 2; y++) {
				int sx = back ? x : w - 2 - x;
				int sy = back ? h / 2 - 1 - y : y;
				dst[i++] = src[uv + sy * w + sx];
				dst[i++] = src[uv + sy * w + sx + 1];
			}
		}
		return dst;
	}

	public int getFps() {
		return fps;
	}

	public int getKbps() {
		return kbps;
	}

	public void Close() {
		closed = true;
	}
}
