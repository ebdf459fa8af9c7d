package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK. No push server: enable() gives the device a registration id,
 * and a test hands a message to the app through {@link #deliver(UMessage)}.
 */
public class PushAgent {
	private static PushAgent sInstance;

	private final Context context;
	private boolean enabled;
	private String registrationId = "";
	private UmengMessageHandler messageHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public synchronized void enable() {
		enabled = true;
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized void disable() {
		enabled = false;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized String getRegistrationId() {
		return registrationId;
	}

	public void setDebugMode(boolean debug) {
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	/** Hands a custom message to the handler, as the push server would; false when off. */
	public boolean deliver(UMessage msg) {
		if (!isEnabled() || messageHandler == null) {
			return false;
		}
		messageHandler.dealWithCustomMessage(context, msg);
		return true;
	}
}
