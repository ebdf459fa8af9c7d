package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the MeChat customer-service SDK: a voice message (a local file, or a URL for one
 * received) and its length in seconds.
 */
public class MCVoiceMessage extends MCMessage {
	private String localPath;
	private String voiceUrl;
	private int duration;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
