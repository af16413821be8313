/*
 * Holds the id and port of an agent returned by native creation; destroyAgent and getAgentStatus
 * send only the id.
 */
package com.velbetia.core.launcherclient;

public class SglAgent {

	private int port;
	private int agentId;
	
	public SglAgent(int port, int agentId) {
		this.port = port;
		this.agentId = agentId;
	}
	
	public int getPort() {
		return port;
	}
	
	public int getAgentId() {
		return agentId;
	}
	
}
