package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the MeChat customer-service SDK: a text message.
 */
public class MCTextMessage extends MCMessage {
	public MCTextMessage(String content) {
		this.content = content;
	}
}
