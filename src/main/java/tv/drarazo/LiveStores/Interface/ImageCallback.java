package tv.drarazo.LiveStores.Interface;

import android.graphics.drawable.Drawable;

/**
 * Gets the loaded Drawable together with its URL, so results can be matched to requests.
 */
public interface ImageCallback {
	
	/**
	 * 图像被加载后执行的函数
	 * 
	 * @param imageDrawable
	 *            加载的图像
	 * @param imageUrl
	 *            图像url
	 */
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
