package com.velbetia.core.launcherclient;

/**
 * Container class to store agent registration parameters
 * @see SglClient#registerAgent(SglAgentRegisterParameters)
 */
public class SglAgentRegisterParameters {
	
	/**
	 * Agent version and name
	 */
	private SglAgentVersion mAgentVersion;	
	/**
	 * Agent executable file path
	 */
	protected String mAgentFile;
	/**
	 * Agent executable directory
	 */
	protected String mDirectory;
	
	
	/**
	 * Constructor
	 * @param agV Agent version and name
	 * @param sAgentFile Agent executable file path
	 * @param sDirectory Agent executable directory
	 */
	public SglAgentRegisterParameters(SglAgentVersion agV, String sAgentFile,
			String sDirectory) {
		// Stored as given; registerAgent calls getAgentVersion() without a null check, so agV
		// must not be null.
		mAgentVersion	= agV;
		mAgentFile		= sAgentFile;
		mDirectory		= sDirectory;
	} 

	
	/**
	 * Agent version and name getter
	 * @return Agent version and name
	 */
	public SglAgentVersion getAgentVersion(){
		return mAgentVersion;
	}

}
