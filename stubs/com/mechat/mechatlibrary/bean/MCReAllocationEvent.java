package com.mechat.mechatlibrary.bean;

import com.mechat.mechatlibrary.MCClient;

/**
 * Stand-in for the MeChat customer-service SDK: the user was handed to another agent; holds the
 * agent now serving.
 */
public class MCReAllocationEvent {
	private final String usid = MCClient.getInstance().getServiceUsid();

	public String getUsid() {
		return usid;
	}
}
