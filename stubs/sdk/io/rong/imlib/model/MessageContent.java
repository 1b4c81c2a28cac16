/* Stands in for the RongIM message content base (io.rong.imlib.model.MessageContent). */
package io.rong.imlib.model;

public abstract class MessageContent {
}
