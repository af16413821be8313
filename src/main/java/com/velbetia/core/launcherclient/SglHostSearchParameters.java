package com.velbetia.core.launcherclient;

/**
 * Container class to store host search parameters(SearchAllHosts() and SearchAgentHosts())
 * @see SglClient#searchAllHosts(SglHostSearchParameters)
 */
public class SglHostSearchParameters {

	/**
	 * Port used to send the search broadcast
	 */
	protected int mPortSend = 0;
	/**
	 * Callback invoked by the search
	 */
	protected SglCallback mCallbackObject;
	/**
	 * Context object passed to the callback
	 */
	protected Object mCallbackContextObject;
	/**
	 * Flag value (true/false) to indicate if the local host can be used to
	 * retrieve host informations.
	 */
	protected boolean mIncludeLocalhost = false;
	/**
	 * Flag value (true/false) passed to the search as the replace localhost
	 * option
	 */
	protected boolean mReplaceLocalhost = false;
	/**
	 * Lower bound passed to the agent host search
	 */
	protected int mLowerBound = 0;
	/**
	 * Upper bound passed to the agent host search
	 */
	protected int mUpperBound = 0;

	/**
	 * Constructor
	 */
	public SglHostSearchParameters(int iPortSend, SglCallback cb, Object cbCtx, boolean bIncludeLocalhost, boolean bReplaceLocalhost, int iLower, int iUpper) {
		// Bounds are used only by searchAllAgentHosts.
		mPortSend			= iPortSend;
		mCallbackObject		= cb;
		mCallbackContextObject	= cbCtx;
		mIncludeLocalhost	= bIncludeLocalhost;
		mReplaceLocalhost	= bReplaceLocalhost;
		mLowerBound			= iLower;
		mUpperBound			= iUpper;
	}

	/**
	 * Both bounds default to 0.
	 */
	public SglHostSearchParameters(int iPortSend, SglCallback cb, Object cbCtx, boolean bIncludeLocalhost, boolean bReplaceLocalhost) {
		this(iPortSend, cb, cbCtx, bIncludeLocalhost, bReplaceLocalhost, 0, 0);
	}

	/**
	 * No callback and no context are set; the native search receives nulls.
	 */
	public SglHostSearchParameters(int iPortSend, boolean bIncludeLocalhost, boolean bReplaceLocalhost) {
		this(iPortSend, null, null, bIncludeLocalhost, bReplaceLocalhost);
	}

	public SglHostSearchParameters(SglCallback cb, Object cbCtx) {
		// Uses the default broadcast port, with localhost neither included nor replaced.
		this(SglClient.DEFAULT_PORT_UDP_AGENT_BROADCAST, cb, cbCtx, false, false);
	}

	public SglHostSearchParameters() {
		this(SglClient.DEFAULT_PORT_UDP_AGENT_BROADCAST, false, false);
	}
	
}
