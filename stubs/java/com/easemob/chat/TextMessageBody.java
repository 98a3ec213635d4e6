/*
 * Stand-in for the EaseMob (环信) chat SDK, which can't be had here: the body of a text message.
 */
package com.easemob.chat;

public class TextMessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
