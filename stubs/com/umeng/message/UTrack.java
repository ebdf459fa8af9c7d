package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng push SDK: records message clicks in a list a test can read.
 */
public class UTrack {
	private static final UTrack INSTANCE = new UTrack();
	public static final List<UMessage> CLICKS = Collections.synchronizedList(new ArrayList<UMessage>());

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage msg) {
		CLICKS.add(msg);
	}
}
