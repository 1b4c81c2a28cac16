/*
 * Holds one advertisement's image and title as plain strings with no defaults, so both read null
 * until set.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：AdInfo.java
 * 描述：广告信息(图片,标题)
 * 项目： LiveStores
 */
public class AdInfo {
	private String adImage;
	private String adTitle;

	public String getAdImage() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
}
