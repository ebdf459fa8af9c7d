/*
 * One shared client holds the app context from init, the online flag and agent id from
 * letUserOnline, and a history list locked on itself. Sends made before going online fail with
 * "unknow". letUserOnline fails when init has not run; otherwise it picks the configured agent,
 * else "agent-1", or no agent while agentOnline is false.
 */
package com.mechat.mechatlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCService;
import com.mechat.mechatlibrary.callback.OnGetMessagesCallback;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.mechat.mechatlibrary.callback.OnLeaveMessageCallback;
import com.mechat.mechatlibrary.callback.OnMessageSendStateCallback;
import com.mechat.mechatlibrary.callback.UserOnlineCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MeChat customer-service SDK. No service is reached: init always succeeds,
 * messages are kept in memory, an agent is online while {@link #agentOnline} is true (else sends
 * fail with "no service online" and are left as messages), and a test hands the app an agent's
 * message with {@link #deliver(MCMessage)}. Callbacks arrive on the main looper.
 */
public class MCClient {
	public static volatile boolean agentOnline = Boolean.parseBoolean(System.getProperty("car.mechat.agent", "true"));

	private static final MCClient INSTANCE = new MCClient();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MCMessage> history = new ArrayList<MCMessage>();
	private Context context;
	private boolean online;
	private String serviceUsid;
	Map<String, String> userInfo;

	public static MCClient getInstance() {
		return INSTANCE;
	}

	public static void init(Context context, String appKey, final OnInitCallback callback) {
		INSTANCE.context = context.getApplicationContext();
		INSTANCE.handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess("init success");
			}
		});
	}

	public void letUserOnline(final UserOnlineCallback callback, MCOnlineConfig config) {
		final boolean ready = context != null;
		if (ready) {
			online = true;
			serviceUsid = agentOnline ? (config != null && config.agentId != null && config.agentId.length() > 0 ? config.agentId : "agent-1") : null;
		}
		final String usid = serviceUsid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ready) {
					callback.onSuccess(true, usid == null ? null : new MCService(usid));
				} else {
					callback.onFailure("not initialized");
				}
			}
		});
	}

	public void letUserOffline() {
		online = false;
	}

	public String getServiceUsid() {
		return serviceUsid;
	}

	public void getRecentMessages(final int count, final OnGetMessagesCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<MCMessage> recent;
				synchronized (history) {
					recent = new ArrayList<MCMessage>(history.subList(Math.max(0, history.size() - count), history.size()));
				}
				callback.onSuccess(recent);
			}
		});
	}

	public void sendMCMessage(final MCMessage message, final OnMessageSendStateCallback callback) {
		final String failure = !online ? "unknow" : !agentOnline ? "no service online" : null;
		if (failure == null) {
			add(message);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					callback.onSuccess(message);
				} else {
					callback.onFailure(message, failure);
				}
			}
		});
	}

	public void sendLeaveMessage(final MCMessage message, final OnLeaveMessageCallback callback) {
		add(message);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(message);
			}
		});
	}

	/** An agent's message reaches the user: it is kept and announced by broadcast. */
	public void deliver(MCMessage message) {
		add(message);
		if (context != null) {
			Intent intent = new Intent(MCMessageManager.getInstance().getNewMessageReceivedAction());
			intent.putExtra("msgId", message.getId());
			context.sendBroadcast(intent);
		}
	}

	private void add(MCMessage message) {
		synchronized (history) {
			if (!history.contains(message)) {
				history.add(message);
			}
		}
	}

	MCMessage find(String id) {
		synchronized (history) {
			for (MCMessage m : history) {
				if (m.getId().equals(id)) {
					return m;
				}
			}
		}
		return null;
	}
}
