package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MeChat customer-service SDK: the user's details shown to the agents; kept in
 * the client; done (may be null) runs when they are stored.
 */
public class MCUserConfig {

	public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra, Runnable done) {
		Map<String, String> all = new HashMap<String, String>();
		if (userInfo != null) {
			all.putAll(userInfo);
		}
		if (userInfoExtra != null) {
			all.putAll(userInfoExtra);
		}
		MCClient.getInstance().userInfo = all;
		if (done != null) {
			done.run();
		}
	}
}
