package com.mechat.mechatlibrary;

import com.mechat.mechatlibrary.bean.MCMessage;

/**
 * Stand-in for the MeChat customer-service SDK: the broadcast actions of the client and the
 * messages it holds by id.
 */
public class MCMessageManager {
	private static final MCMessageManager INSTANCE = new MCMessageManager();

	public static MCMessageManager getInstance() {
		return INSTANCE;
	}

	public String getNewMessageReceivedAction() {
		return "com.mechat.mechatlibrary.NEW_MESSAGE";
	}

	public String getUserIsRedirectedEventAction() {
		return "com.mechat.mechatlibrary.USER_REDIRECTED";
	}

	public String getReAllocationEventAction() {
		return "com.mechat.mechatlibrary.RE_ALLOCATION";
	}

	public MCMessage getMessage(String id) {
		return MCClient.getInstance().find(id);
	}
}
