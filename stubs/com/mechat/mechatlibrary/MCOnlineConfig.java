package com.mechat.mechatlibrary;

/**
 * Stand-in for the MeChat customer-service SDK: which agent to go online with.
 */
public class MCOnlineConfig {
	String agentId;

	public void setSpecifyAgent(String agentId, boolean isGroup) {
		this.agentId = agentId;
	}
}
