package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TalkingData analytics SDK: nothing is sent; each event is kept in
 * {@link #EVENTS} as {id, label} (label null when none) for tests to read.
 */
public class TCAgent {
	public static boolean LOG_ON;
	public static final List<String[]> EVENTS = Collections.synchronizedList(new ArrayList<String[]>());

	public static void init(Context context) {
	}

	/** No crash reports are sent. */
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		EVENTS.add(new String[] { eventId, label });
		if (LOG_ON) {
			System.out.println("TCAgent event " + eventId + (label == null ? "" : " / " + label));
		}
	}
}
