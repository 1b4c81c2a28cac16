/*
 * Builds Universal Image Loader display options, a new instance per call. Network variants cache
 * in memory and on disk, local ones in memory only, and the cornerRadius variants round corners
 * with RoundedBitmapDisplayer, radius in pixels.
 */
package tv.drarazo.LiveStores.Lib;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * ImageLoader的显示参数
 */
public class LoadImageOptions {

	/** 网络图片 */
	public static DisplayImageOptions getHttpImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 网络图片,圆角 */
	public static DisplayImageOptions getHttpImageOptions(int cornerRadius) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	/** 本地图片(drawable://, file://) */
	public static DisplayImageOptions getLocalImageOptions() {
		// Without disk caching, a local image evicted from memory is decoded again from its
		// source.
		return new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	/** 本地图片,圆角 */
	public static DisplayImageOptions getLocalImageOptions(int cornerRadius) {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}
}
