package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCMessage;

/**
 * Stand-in for the MeChat customer-service SDK: outcome of sending a message.
 */
public interface OnMessageSendStateCallback {
	void onSuccess(MCMessage message);

	void onFailure(MCMessage message, String response);
}
