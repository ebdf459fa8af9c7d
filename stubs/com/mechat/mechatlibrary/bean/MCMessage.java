package com.mechat.mechatlibrary.bean;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the MeChat customer-service SDK: a chat message; id and creation time (ms, as
 * text) are set when it is made, the status is "sending", "arrived" or "failure".
 */
public abstract class MCMessage {
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final String id = String.valueOf(NEXT_ID.incrementAndGet());
	private final String createdTime = String.valueOf(System.currentTimeMillis());
	private String status = "arrived";
	protected String content = "";

	public String getId() {
		return id;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}
}
