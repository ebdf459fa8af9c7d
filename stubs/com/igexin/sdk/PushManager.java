package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK. No push server: initialize() gives the device a client id and
 * broadcasts it (action 10002, "clientid") to the app's push receiver; a test sends a pass-through
 * message (action 10001, "payload") with {@link #sendPayload(Context, byte[])}.
 */
public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.pushmessage";
	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void sendPayload(Context context, byte[] payload) {
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}
}
