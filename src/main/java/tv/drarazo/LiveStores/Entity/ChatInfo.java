/*
 * Holds one chat message's sender name, text, send time and id as strings. Every field starts
 * null, unlike the product entities here, whose string fields default to "".
 */
package tv.drarazo.LiveStores.Entity;

/** 一条聊天记录 */
public class ChatInfo {
	private String userName;
	private String chatDesc;
	private String sendTime;
	private String chatId;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getChatDesc() {
		return chatDesc;
	}

	public void setChatDesc(String chatDesc) {
		this.chatDesc = chatDesc;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
}
