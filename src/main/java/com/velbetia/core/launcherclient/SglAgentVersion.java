package com.velbetia.core.launcherclient;

/**
 * Container class to store agent name and version
 */
public class SglAgentVersion {
	
	/**
	 * Agent name
	 */
	private String  mAgentName;
	/**
	 * Agent major version
	 */
	private int mMajor;
	/**
	 * Agent minor version
	 */
	private int mMinor;
	
	
	/**
	 * Constructor
	 * @param name Agent name
	 * @param major Agent major version
	 * @param minor Agent minor version
	 */
	public SglAgentVersion(String name, int major, int minor) {
		// The name and the two version numbers are always passed together to the native calls that
		// identify an agent.
		mAgentName	= name;
		mMajor 		= major;
		mMinor 		= minor;
	}
	
	
	/**
	 * Agent name getter
	 * @return Agent name
	 */
	public String getName() {
		return mAgentName;
	}
	

	/**
	 * Agent major version getter
	 * @return Agent major version
	 */
	public int getMajorVersion() {
		return mMajor;
	}
	
	
	/**
	 * Agent minor version getter
	 * @return Agent minor version
	 */
	public int getMinorVersion() {
		return mMinor;
	}
	
	
}
