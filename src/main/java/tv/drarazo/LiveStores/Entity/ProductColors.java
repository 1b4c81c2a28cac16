/*
 * Links one color, by id and display text, to a product id. All three are strings starting as "",
 * so an unset value reads empty rather than null.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductColors.java
 * 描述：商品颜色
 */
public class ProductColors {
	private String productId = "";
	private String colorId = "";
	private String productColor = "";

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

	public String getProductColor() {
		return productColor;
	}

	public void setProductColor(String productColor) {
		this.productColor = productColor;
	}
}
