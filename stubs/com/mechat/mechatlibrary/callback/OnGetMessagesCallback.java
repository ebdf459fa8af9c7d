package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCMessage;

import java.util.List;

/**
 * Stand-in for the MeChat customer-service SDK: outcome of reading the message history.
 */
public interface OnGetMessagesCallback {
	void onSuccess(List<MCMessage> messages);

	void onFailure(String error);
}
