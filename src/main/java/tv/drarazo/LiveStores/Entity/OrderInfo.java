/*
 * Carries one order as twenty string fields in four groups: the order itself, the seller space,
 * the buyer and a single product. Every field starts null and the setters store values unchecked,
 * so callers must null-check before comparing or parsing.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 订单信息 (every value is the element text of the order XML)
 */
public class OrderInfo {
	/**
	 * orderId and orderNumber are separate values, and neither is derived from the other here.
	 */
	private String orderId;
	private String orderNumber;
	private String orderTime;
	/**
	 * statue and statueDesc are kept side by side as strings, so checks on statue compare text,
	 * not numbers.
	 */
	private String statue;
	private String statueDesc;
	/**
	 * Both transport fields stay null until set, so an order with no shipping data reads null
	 * here, not an empty string.
	 */
	private String transportCompany;
	private String transportNumber;
	/**
	 * The picture field of this group is named spaceHead, while ProductDetailsInfo names its field
	 * spaceHeadPic, so mapping code must use the right name for each class.
	 */
	private String spaceId;
	private String spaceName;
	private String spaceHead;
	private String userId;
	private String userName;
	private String userHead;
	private String userAddress;
	/**
	 * Only one product's fields exist, so each instance holds exactly one product.
	 */
	private String productId;
	private String productPic;
	private String productName;
	/**
	 * Price and quantity are text and must be parsed before arithmetic, e.g. "12.50" and "2" give
	 * 25.00 after Double.parseDouble and Integer.parseInt; parsing null throws.
	 */
	private String productPrice;
	private String productQuantity;
	private String spacePayType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getStatueDesc() {
		return statueDesc;
	}

	public void setStatueDesc(String statueDesc) {
		this.statueDesc = statueDesc;
	}

	public String getTransportCompany() {
		return transportCompany;
	}

	public void setTransportCompany(String transportCompany) {
		this.transportCompany = transportCompany;
	}

	public String getTransportNumber() {
		return transportNumber;
	}

	public void setTransportNumber(String transportNumber) {
		this.transportNumber = transportNumber;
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

	public String getSpaceHead() {
		return spaceHead;
	}

	public void setSpaceHead(String spaceHead) {
		this.spaceHead = spaceHead;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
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

	public String getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(String productQuantity) {
		this.productQuantity = productQuantity;
	}

	public String getSpacePayType() {
		return spacePayType;
	}

	public void setSpacePayType(String spacePayType) {
		this.spacePayType = spacePayType;
	}
}
