/*
 * Holds one second-level category's id, name, order, description and links; only Id and Name have
 * getters, and all fields start null or 0.
 */
package tv.drarazo.LiveStores.Entity;

import java.io.Serializable;

/**
 * 类名： SndType.java
 * 描述：二级分类 (SndlvlTypes.aspx 的一个 Type)
 */
public class SndType implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized objects readable as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String Id;
	private String Name;
	private int Order;
	private String Desc;
	private String Url;
	private String PicUrl;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
}
