/*
 * Links one size, by id and display text, to a product id; all three are strings starting as "",
 * so unset values read empty rather than null.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductSizes.java
 * 描述：商品尺寸
 */
public class ProductSizes {
	private String productId = "";
	private String sizeId = "";
	private String productSize = "";

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSizeId() {
		return sizeId;
	}

	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}
}
