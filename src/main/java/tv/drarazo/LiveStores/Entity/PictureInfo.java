/*
 * Data holder for one picture: its id, full-size URL and description, each a string that starts
 * empty and is read or replaced through getters and setters.
 */
package tv.drarazo.LiveStores.Entity;

public class PictureInfo
{
	//图片编号
	private String picId = "";
	//图片原图地址
	private String picFullUrl = "";
	//图片注解
	private String picDesc = "";

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicFullUrl() {
		return picFullUrl;
	}

	public void setPicFullUrl(String picFullUrl) {
		this.picFullUrl = picFullUrl;
	}

	public String getPicDesc() {
		return picDesc;
	}

	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}
}
