/*
 * Stores the stock for one color and size of a product, holding both ids and both display texts.
 * All fields start as "".
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductInventorys.java
 * 描述：商品库存（颜色×尺寸）
 */
public class ProductInventorys {
	private String productId = "";
	private String colorId = "";
	private String sizeId = "";
	private String colorDesc = "";
	private String sizeDesc = "";
	/**
	 * inventory is text: "5" parses to 5, but Integer.parseInt on the default "" throws
	 * NumberFormatException, so treat empty as no data before parsing.
	 */
	private String inventory = "";

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getColorId() {
		return colorId;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public String getSizeId() {
		return sizeId;
	}

	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}

	public String getColorDesc() {
		return colorDesc;
	}

	public void setColorDesc(String colorDesc) {
		this.colorDesc = colorDesc;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
}
