package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK: the newer version found by a check.
 */
public class UpdateResponse {
	public String version;
	public String updateLog;
}
