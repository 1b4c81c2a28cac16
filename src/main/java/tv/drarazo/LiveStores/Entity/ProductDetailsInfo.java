/*
 * Holds one product's details together with its space's id, name and picture, plus a list of
 * ProductInfo entries in sapceProductInfos. String fields start as "" and setters store values
 * unchecked.
 */
package tv.drarazo.LiveStores.Entity;

import java.util.ArrayList;

/**
 * 类名：ProductDetailsInfo.java
 * 描述：商品详情与空间信息
 */
public class ProductDetailsInfo {
	private String productId = "";
	private String productName = "";
	/**
	 * productPrice, like every field here, is text; parse it before arithmetic and expect "" when
	 * unset.
	 */
	private String productPrice = "";
	private String productDesc = "";
	private String productPic = "";
	private String spaceId = "";
	private String spaceName = "";
	private String spaceHeadPic = "";
	/**
	 * isPraise and isFavorite are strings, not booleans, so checks must compare the exact text
	 * that was set; unset values read "".
	 */
	private String isPraise = "";
	private String isFavorite = "";
	/**
	 * Unlike the string fields, the list has no default and stays null until setSapceProductInfos
	 * runs, so check it before iterating; the getter returns the stored list itself.
	 */
	private ArrayList<ProductInfo> sapceProductInfos;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceHeadPic() {
		return spaceHeadPic;
	}

	public void setSpaceHeadPic(String spaceHeadPic) {
		this.spaceHeadPic = spaceHeadPic;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public ArrayList<ProductInfo> getSapceProductInfos() {
		return sapceProductInfos;
	}

	public void setSapceProductInfos(ArrayList<ProductInfo> sapceProductInfos) {
		this.sapceProductInfos = sapceProductInfos;
	}
}
