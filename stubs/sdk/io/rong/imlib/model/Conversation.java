/* Stands in for the RongIM conversation model (io.rong.imlib.model.Conversation): only the conversation type. */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP, CHATROOM
	}
}
