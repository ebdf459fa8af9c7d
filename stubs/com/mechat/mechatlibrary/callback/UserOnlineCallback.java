package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCService;

/**
 * Stand-in for the MeChat customer-service SDK: outcome of going online (service is null when
 * no agent is online).
 */
public interface UserOnlineCallback {
	void onSuccess(boolean state, MCService service);

	void onFailure(String info);
}
