package com.mechat.mechatlibrary;

import android.content.Context;

/**
 * Stand-in for the MeChat customer-service SDK: display options.
 */
public class MCOptions {
	static boolean showVoiceMessage;

	public MCOptions(Context context) {
	}

	public void setShowVoiceMessage(boolean show) {
		showVoiceMessage = show;
	}
}
