/*
 * Holds one product list item: identity, text, price, stock and sales figures, the space id and a
 * status, all as strings starting "". Paging state, currentPage and pageCount, is stored on each
 * item as ints starting at 0, so a page of results repeats it on every entry.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductInfo.java
 * 描述：商品
 */
public class ProductInfo {
	private String productId = "";
	private String productName = "";
	private String productDesc = "";
	/**
	 * Price, freight and all the counts below are text; parse them before comparing or summing,
	 * since "" or non-numeric text makes Integer.parseInt or Double.parseDouble throw
	 * NumberFormatException.
	 */
	private String productPrice = "";
	/**
	 * productInventory and productSaleNum are separate strings; nothing here keeps them consistent
	 * with each other.
	 */
	private String productInventory = "";
	private String productSaleNum = "";
	private String productPic = "";
	private String productSubject = "";
	private String productCategoryDesc = "";
	private String productFreight = "";
	private String spaceId = "";
	/**
	 * status is a string too, so checks compare text and an unset item reads "".
	 */
	private String status = "";
	private String productPraiseCount = "";
	private String productCommentCount = "";
	/**
	 * Both page numbers default to 0, so an item built without paging data reads as page 0 of 0.
	 */
	private int currentPage;
	/**
	 * Setting pageCount does not check it against currentPage; e.g. currentPage 3 with pageCount 2
	 * is stored as given.
	 */
	private int pageCount;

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

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductInventory() {
		return productInventory;
	}

	public void setProductInventory(String productInventory) {
		this.productInventory = productInventory;
	}

	public String getProductSaleNum() {
		return productSaleNum;
	}

	public void setProductSaleNum(String productSaleNum) {
		this.productSaleNum = productSaleNum;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getProductSubject() {
		return productSubject;
	}

	public void setProductSubject(String productSubject) {
		this.productSubject = productSubject;
	}

	public String getProductCategoryDesc() {
		return productCategoryDesc;
	}

	public void setProductCategoryDesc(String productCategoryDesc) {
		this.productCategoryDesc = productCategoryDesc;
	}

	public String getProductFreight() {
		return productFreight;
	}

	public void setProductFreight(String productFreight) {
		this.productFreight = productFreight;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProductPraiseCount() {
		return productPraiseCount;
	}

	public void setProductPraiseCount(String productPraiseCount) {
		this.productPraiseCount = productPraiseCount;
	}

	public String getProductCommentCount() {
		return productCommentCount;
	}

	public void setProductCommentCount(String productCommentCount) {
		this.productCommentCount = productCommentCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
