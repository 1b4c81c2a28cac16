/*
 * Holds a cover picture URL, which starts empty, and a head-info object, which stays null until it
 * is set.
 */
package tv.drarazo.LiveStores.Entity;

public class LiveCoverInfo
{
	//封面图片地址
	private String picUrl = "";

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public HeadInfo getHeadInfo() {
		return headInfo;
	}

	public void setHeadInfo(HeadInfo headInfo) {
		this.headInfo = headInfo;
	}

	//头像信息
	private HeadInfo headInfo;
}
