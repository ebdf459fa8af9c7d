package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the service entity handed to share listeners.
 */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
