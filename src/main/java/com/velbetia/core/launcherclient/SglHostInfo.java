package com.velbetia.core.launcherclient;

/**
 * Container class to store diverse information about host (processors,
 * memory, system, port...)
 */
public class SglHostInfo {
	
	/**
	 * Filled in by the host search and handed to SglCallback.callme; all values are kept as given.
	 */
	private String sHost;
	private String sVersion;
	private String sNumOfProc;
	private String sProcInfo;
	private String sMemory;
	private String sSystem;
	private String sSysVersion;
	private String sServicePack;
	/**
	 * The IP address is held as a long; this class does not define a byte order.
	 */
	private long ipAddress;
	private boolean bLocalHost;
	private int port;
	private int portSecure;
	private boolean pwdRequired;
	/**
	 * Only the getter is shown for the agent VCN; it is returned as given.
	 */
	private long agentVCN;
	private String sAgentName;

	/**
	 * Constructor
	 */
	public SglHostInfo(String sHost, String sVersion, String sNumOfProc, String sProcInfo, 
						String sMemory, String sSystem, String sSysVersion, String sServicePack,  
						String sAgentName, long agentVCN, long ipAddress, 
						int port, int portSecure, boolean bLocalHost, boolean pwdRequired) {
		this.sHost			= sHost;
		this.sVersion		= sVersion;
		this.sNumOfProc		= sNumOfProc;
		this.sProcInfo		= sProcInfo;
		this.sMemory		= sMemory;
		this.sSystem		= sSystem;
		this.sSysVersion	= sSysVersion;
		this.sServicePack	= sServicePack;
		this.ipAddress		= ipAddress;
		this.bLocalHost		= bLocalHost;
		this.port			= port;
		this.portSecure		= portSecure; 
		this.pwdRequired	= pwdRequired;
		this.agentVCN		= agentVCN;
		this.sAgentName		= sAgentName;
	}


	/**
	 * Host name getter
	 * @return Host name
	 */
	public String getHost() {
		return sHost;
	}

	
	/**
	 * Host version getter
	 * @return Host version
	 */
	public String getVersion() {
		return sVersion;
	}

	
	/**
	 * Host number of processor(s) getter
	 * @return Number of processor(s)
	 */
	public String getNumOfProc() {
		return sNumOfProc;
	}

	
	/**
	 * Host processor(s) informations getter
	 * @return Processor(s) informations
	 */
	public String getProcInfo() {
		return sProcInfo;
	}

	
	/**
	 * Host memory size getter
	 * @return Memory size
	 */
	public String getMemory() {
		return sMemory;
	}

	
	/**
	 * Host operating system getter
	 * @return Operating system
	 */
	public String getSystem() {
		return sSystem;
	}

	/**
	 * Host operating system version getter
	 * @return Operating system version
	 */
	public String getSysVersion() {
		return sSysVersion;
	}


	/**
	 * Host service pack getter
	 * @return Host service pack
	 */
	public String getServicePack() {
		return sServicePack;
	}


	/**
	 * Host ip address getter
	 * @return Host IP address
	 */
	public long getIpAddress() {
		return ipAddress;
	}


	/**
	 * Host local flag
	 * @return Host local flag value (true for localhost and false otherwise)
	 */
	public boolean isLocalHost() {
		return bLocalHost;
	}


	/**
	 * Host digital port getter
	 * @return Host digital port
	 */
	public int getPort() {
		return port;
	}


	/**
	 * Host secure digital port getter
	 * @return Host secure digital port
	 */
	public int getPortSecure() {
		return portSecure;
	}


	/**
	 * Host password usage status
	 * @return True if the host uses a password for authentication and false
	 * otherwise
	 */
	public boolean isPwdRequired() {
		return pwdRequired;
	}


	/**
	 * Agent VCN getter
	 * @return Agent VCN
	 */
	public long getAgentVCN() {
		return agentVCN;
	}


	public String getAgentName() {
		return sAgentName;
	}


}
