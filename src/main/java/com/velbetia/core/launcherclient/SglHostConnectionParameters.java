package com.velbetia.core.launcherclient;

/**
 * Container class to store host connection parameters
 * @see SglClient#connectToSls(SglHostConnectionParameters)
 */
public class SglHostConnectionParameters {
	
	/**
	 * Host name
	 */
	protected String mHost;	
	/**
	 * Host secure status
	 */
	protected boolean mSecure;
	/**
	 * Host digital port
	 */
	protected int mPort;
	/**
	 * Proxy host name
	 */
	protected String mProxyAddress;
	/**
	 * Proxy host digital port 
	 */
	protected int mProxyPort;
	/**
	 * SOCKS proxy host name
	 */
	protected String mSocksProxyAddress;
	/**
	 * SOCKS proxy host digital port
	 */
	protected int mSocksProxyPort;
	/**
	 * Host password (authentication)
	 */
	protected String mPassword;
	
	
	/**
	 * Constructor
	 * @param sHost Host name
	 * @param bSecure Host secure status
	 * @param iPort Host digital port
	 * @param sProxyAddress Proxy host name
	 * @param iProxyPort Proxy host digital port
	 * @param sSocksProxyAddress SOCKS proxy host name
	 * @param iSocksProxyPort SOCKS proxy host digital port
	 * @param sPassword Host password (for authentication)
	 */
	public SglHostConnectionParameters(String sHost, boolean bSecure, int iPort, String sProxyAddress, int iProxyPort, String sSocksProxyAddress, int iSocksProxyPort, String sPassword) {
		// Fields are protected so that SglClient can read them directly; there are no getters.
		mHost           	= sHost;
		mSecure         	= bSecure;
		mPort           	= iPort;
		mProxyAddress   	= sProxyAddress;
		mProxyPort      	= iProxyPort;
		mSocksProxyAddress 	= sSocksProxyAddress;
		mSocksProxyPort 	= iSocksProxyPort;
		mPassword       	= sPassword;
	}

	/**
	 * Default constructor using only host name parameter. All other parameters are initialized to default value.
	 * @param sHost Host name
	 */
	public SglHostConnectionParameters(String sHost){
		// Uses the non-secure default port, with no proxy, no SOCKS proxy and no password; the
		// ports are 0 and the strings null.
		this(sHost, false, SglClient.DEFAULT_PORT_PERFORMER_SERVICE, null, 0, null, 0, null);
	}
}
