package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the MeChat customer-service SDK: a picture message (a local file, or a URL for one
 * received).
 */
public class MCImageMessage extends MCMessage {
	private String localPath;
	private String picUrl;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
