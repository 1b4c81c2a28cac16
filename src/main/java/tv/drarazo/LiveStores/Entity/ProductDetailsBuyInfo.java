/*
 * Bundles a product's details with its lists of sizes, colors and inventory entries. All four
 * fields start null until set, and the getters return the stored lists themselves, so a caller's
 * changes to a list show through here.
 */
package tv.drarazo.LiveStores.Entity;

import java.util.ArrayList;

/**
 * 类名：ProductDetailsBuyInfo.java
 * 描述：购买商品属性分类
 */
public class ProductDetailsBuyInfo {
	private ProductDetailsInfo productDetailsInfo;
	private ArrayList<ProductSizes> productSizes;
	private ArrayList<ProductColors> productColors;
	/**
	 * Inventory entries carry colorId and sizeId, the same id fields held by the color and size
	 * lists.
	 */
	private ArrayList<ProductInventorys> productInventorys;

	public ProductDetailsInfo getProductDetailsInfo() {
		return productDetailsInfo;
	}

	public void setProductDetailsInfo(ProductDetailsInfo productDetailsInfo) {
		this.productDetailsInfo = productDetailsInfo;
	}

	public ArrayList<ProductSizes> getProductSizes() {
		return productSizes;
	}

	public void setProductSizes(ArrayList<ProductSizes> productSizes) {
		this.productSizes = productSizes;
	}

	public ArrayList<ProductColors> getProductColors() {
		return productColors;
	}

	public void setProductColors(ArrayList<ProductColors> productColors) {
		this.productColors = productColors;
	}

	public ArrayList<ProductInventorys> getProductInventorys() {
		return productInventorys;
	}

	public void setProductInventorys(ArrayList<ProductInventorys> productInventorys) {
		this.productInventorys = productInventorys;
	}
}
