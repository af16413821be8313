/*
 * Holds what SglClient.getAgentConnectionInfo returns from native code for one agent: whether a
 * password is needed, plain and secure ports, and control version. Each value is set once in the
 * constructor and only read afterwards.
 */
package com.velbetia.core.launcherclient;

public class SglAgentConnectionInfo {

	private boolean pwdNeeded;
	private int port;
	private int securePort;
	private int controlVersion;
	public SglAgentConnectionInfo(boolean pwdNeeded, int port, int securePort,
			int controlVersion) {
		this.pwdNeeded = pwdNeeded;
		this.port = port;
		this.securePort = securePort;
		this.controlVersion = controlVersion;
	}
	
	public boolean getPwdNeeded() {
		return pwdNeeded;
	}
	
	public int getPort() {
		return port;
	}
	
	public int getSecurePort() {
		return securePort;
	}
	
	public int getControlVersion() {
		return controlVersion;
	}

}
