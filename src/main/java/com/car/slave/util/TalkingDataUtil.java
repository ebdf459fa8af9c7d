/*
 * Forwards a named click event to TalkingData through TCAgent.onEvent.
 */
package com.car.slave.util;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

public class TalkingDataUtil {

	/**
	 * 点击事件监听
	 * 
	 * @param event
	 */
	public static void clickEvent(Context context, String event) {
		TCAgent.onEvent(context, event);
	}

}
