package com.velbetia.core.launcherclient;

/**
 * Container class to store agent creation parameters
 * @see SglClient#createAgent(SglAgentCreationParameters)
 */
public class SglAgentCreationParameters {

	/**
	 * Agent version and name
	 */
	private SglAgentVersion mAgentVersion = null;	
	/**
	 * Agent account
	 */
	protected String mAccount = null;
	/**
	 * Agent password
	 */
	protected String mPassword = null;	
	/**
	 * Agent owner
	 */
	protected String mOwner = null;
	/**
	 * Agent command line options
	 */
	protected String mParams = null;	
	/**
	 * Agent secure status
	 */
	protected boolean mSecure = false;

	
	/**
	 * Constructor
	 * @param agV Agent version and name
	 * @param sAccount Agent account
	 * @param sPassword Agent password
	 * @param sOwner Agent onwer
	 * @param sParams Agent command line options
	 * @param bSecure Agent secure status (SSL)
	 */
	public SglAgentCreationParameters(SglAgentVersion agV, String sAccount,
			String sPassword, String sOwner, String sParams, boolean bSecure) {
		// References are stored as given, with no copying or null checks; a null agV fails later
		// in createAgent.
		mAgentVersion = agV;
		mAccount = sAccount;
		mPassword = sPassword;
		mOwner = sOwner;
		mParams = sParams;
		mSecure = bSecure;
	}

	/**
	 * Default constructor using only agent version and name parameter. All other parameters are initialized to default value.  
	 * @param agV Agent version and name
	 */
	public SglAgentCreationParameters(SglAgentVersion agV) {
		// Account, password, owner and options are passed as null, and secure is false.
		this(agV, null, null, null, null, false);
	}
	
	/**
	 * Agent version and name getter
	 * @return Agent version and name
	 */
	public SglAgentVersion getAgentVersion(){
		return mAgentVersion;
	}
	
}
