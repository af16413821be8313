package com.velbetia.core.launcherclient;

/**
 * Callback class invoked during host searches
 * @see SglClient#searchAllHosts
 * @see SglClient#searchAllAgentHosts
 */
public abstract class SglCallback {

	/**
	 * Implementations may throw SglException from inside a host search.
	 */
	public abstract void callme(Object obj, SglHostInfo info, int version) throws SglException;
	
}
