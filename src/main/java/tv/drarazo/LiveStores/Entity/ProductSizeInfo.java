/*
 * Holds a size and color as text with their stock as an int that starts at 0, unlike
 * ProductInventorys, which keeps stock as a string.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductSizeInfo.java
 * 描述：商品尺寸、颜色、库存
 */
public class ProductSizeInfo {
	private String size = "";
	private String color = "";
	private int inventory;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
}
