/*
 * Holds one product comment with its id, text and time and the commenter's name and head image,
 * all strings starting as "". Setters store values unchecked, so passing null replaces the empty
 * default.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：ProductCommentsInfo.java
 * 描述：商品评价
 */
public class ProductCommentsInfo {
	private String commentId = "";
	private String commentDesc = "";
	/**
	 * commentTime is kept as the text that was set and is never parsed here.
	 */
	private String commentTime = "";
	private String userName = "";
	private String userHead = "";

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentDesc() {
		return commentDesc;
	}

	public void setCommentDesc(String commentDesc) {
		this.commentDesc = commentDesc;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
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
}
