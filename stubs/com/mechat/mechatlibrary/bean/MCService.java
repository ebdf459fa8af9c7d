package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the MeChat customer-service SDK: the agent serving the user.
 */
public class MCService {
	private final String usid;

	public MCService(String usid) {
		this.usid = usid;
	}

	public String getUsid() {
		return usid;
	}
}
