/*
 * Exposes one agent's settings in a project file as typed getters and setters. Every method
 * forwards to the owning project file and passes that file's handle together with this agent's
 * name, so the agent is located by name rather than by its own handle. Each call fetches the file
 * again through getValidPrjf() and the handle through getValidHandle(). A ProjectfileException
 * from either step, or from the forwarded call, reaches the caller unchanged. Nothing is cached in
 * this class, and each read goes back to the project file.
 */
package com.velbetia.core.projectfile;

public class Agent extends Projectfilepart {
	/**
	 * The handle goes to the base class; the setting methods below use the project file's handle
	 * and the name instead.
	 */
	public Agent(Projectfile projectfile, String sName, int handle) {
		super(projectfile, sName, handle);
	}

	/**
	 * Each setter fetches the project file twice, once as the call target and once for its handle.
	 * Java evaluates the target before the arguments, so a failure in either fetch throws before
	 * the forwarded call runs.
	 */
	public void setProcessorType(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_ProcessorType(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	/**
	 * The count is an int, while type, speed and memory travel as strings, so callers must format
	 * numeric speed or memory values themselves.
	 */
	public void setProcessorCount(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_ProcessorCount(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	public void setProcessorSpeed(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_ProcessorSpeed(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setTotalMemory(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_TotalMemory(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setSystem(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_System(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setSysVersion(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_SysVersion(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setAgentVersion(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_AgentVersion(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	/**
	 * No range check is made here, so a zero or negative limit reaches the project file exactly as
	 * given.
	 */
	public void setMaxVirtualUsers(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_MaxVirtualUsers(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	/**
	 * Boolean flags such as enabled, SSL and authentication are forwarded as Java booleans; the
	 * project file decides how it stores them.
	 */
	public void setAgentEnabled(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_AgentEnabled(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	public void setUseSSLEncryption(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_UseSSLEncryption(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	public void setUseAuthentication(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_UseAuthentication(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	/**
	 * The password is passed through as the given String; nothing in this class transforms it.
	 */
	public void setPassword(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_Password(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	/**
	 * Unsecured and secure connections each have their own int port. This class does no range
	 * check, so it does not reject values outside 0-65535.
	 */
	public void setConnectPortUnsecure(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_ConnectPortUnsecure(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	public void setConnectPortSecure(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_ConnectPortSecure(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	/**
	 * HTTP tunneling uses a flag, an address string and an int port, each set on its own. Setting
	 * the address or port does not switch the flag on; that takes its own call.
	 */
	public void setUseHttpTunneling(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_UseHttpTunneling(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	public void setHttpTunnelingAddress(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_HttpTunnelingAddress(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setHttpTunnelingPort(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_HttpTunnelingPort(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	/**
	 * SOCKS tunneling mirrors the HTTP trio with its own flag, address and port.
	 */
	public void setUseSocksTunneling(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_UseSocksTunneling(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	public void setSocksTunnelingAddress(String sParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_SocksTunnelingAddress(getValidPrjf().getValidHandle(), getName(), sParam);
	}

	public void setSocksTunnelingPort(int iParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_SocksTunnelingPort(getValidPrjf().getValidHandle(), getName(), iParam);
	}

	public void setGenerateHealthData(boolean bParam) throws ProjectfileException {
		getValidPrjf().setAgentSetting_GenerateHealthData(getValidPrjf().getValidHandle(), getName(), bParam);
	}

	/**
	 * Getters repeat the setter pattern without a value argument. They return whatever the project
	 * file returns, with the same type as the matching setter.
	 */
	public String getProcessorType() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_ProcessorType(getValidPrjf().getValidHandle(), getName());
	}

	public int getProcessorCount() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_ProcessorCount(getValidPrjf().getValidHandle(), getName());
	}

	public String getProcessorSpeed() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_ProcessorSpeed(getValidPrjf().getValidHandle(), getName());
	}

	public String getTotalMemory() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_TotalMemory(getValidPrjf().getValidHandle(), getName());
	}

	public String getSystem() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_System(getValidPrjf().getValidHandle(), getName());
	}

	public String getSysVersion() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_SysVersion(getValidPrjf().getValidHandle(), getName());
	}

	public String getAgentVersion() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_AgentVersion(getValidPrjf().getValidHandle(), getName());
	}

	public int getMaxVirtualUsers() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_MaxVirtualUsers(getValidPrjf().getValidHandle(), getName());
	}

	/**
	 * Boolean settings are read through get- prefixes rather than is-, matching the project file's
	 * method names.
	 */
	public boolean getAgentEnabled() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_AgentEnabled(getValidPrjf().getValidHandle(), getName());
	}

	public boolean getUseSSLEncryption() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_UseSSLEncryption(getValidPrjf().getValidHandle(), getName());
	}

	public boolean getUseAuthentication() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_UseAuthentication(getValidPrjf().getValidHandle(), getName());
	}

	/**
	 * The password comes back as a String in whatever form the project file holds it.
	 */
	public String getPassword() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_Password(getValidPrjf().getValidHandle(), getName());
	}

	public int getConnectPortUnsecure() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_ConnectPortUnsecure(getValidPrjf().getValidHandle(), getName());
	}

	public int getConnectPortSecure() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_ConnectPortSecure(getValidPrjf().getValidHandle(), getName());
	}

	public boolean getUseHttpTunneling() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_UseHttpTunneling(getValidPrjf().getValidHandle(), getName());
	}

	public String getHttpTunnelingAddress() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_HttpTunnelingAddress(getValidPrjf().getValidHandle(), getName());
	}

	public int getHttpTunnelingPort() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_HttpTunnelingPort(getValidPrjf().getValidHandle(), getName());
	}

	public boolean getUseSocksTunneling() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_UseSocksTunneling(getValidPrjf().getValidHandle(), getName());
	}

	public String getSocksTunnelingAddress() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_SocksTunnelingAddress(getValidPrjf().getValidHandle(), getName());
	}

	public int getSocksTunnelingPort() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_SocksTunnelingPort(getValidPrjf().getValidHandle(), getName());
	}

	public boolean getGenerateHealthData() throws ProjectfileException {
		return getValidPrjf().getAgentSetting_GenerateHealthData(getValidPrjf().getValidHandle(), getName());
	}

}
