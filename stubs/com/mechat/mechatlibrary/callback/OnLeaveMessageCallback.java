package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCMessage;

/**
 * Stand-in for the MeChat customer-service SDK: outcome of leaving a message while no agent is online.
 */
public interface OnLeaveMessageCallback {
	void onSuccess(MCMessage message);

	void onFailure(MCMessage message, String response);
}
