/* Stands in for a received RongIM message (io.rong.imlib.model.Message): its target (the chat room) and content. */
package io.rong.imlib.model;

public class Message {
	private final String targetId;
	private final MessageContent content;

	public Message(String targetId, MessageContent content) {
		this.targetId = targetId;
		this.content = content;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}
}
