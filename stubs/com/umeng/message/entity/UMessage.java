package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK: a pushed message (its text and extra fields).
 */
public class UMessage {
	public String text;
	public Map<String, String> extra = new HashMap<String, String>();
}
