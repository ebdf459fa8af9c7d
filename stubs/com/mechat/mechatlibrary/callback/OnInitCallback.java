package com.mechat.mechatlibrary.callback;

/**
 * Stand-in for the MeChat customer-service SDK: outcome of init of the client.
 */
public interface OnInitCallback {
	void onSuccess(String success);

	void onFailed(String fail);
}
