package com.velbetia.core.launcherclient;

/**
 * Static bridge to the native system launcher client library
 */
public abstract class SglClient {
	
	/**
	 * Default digital port of the service that listens to system launcher
	 * control message 
	 */
	public static int DEFAULT_PORT_PERFORMER_SERVICE = 0;
	/**
	 * Default secure digital port of the service that listens to system
	 * launcher control message 
	 */
	public static int DEFAULT_PORT_PERFORMER_SERVICE_SECURE = 0;
	/**
	 * Default UDP port used for the host search broadcast
	 */
	public static int DEFAULT_PORT_UDP_AGENT_BROADCAST = 0;
	
    /**
     * Static flag set to true if and only if all native library methods and
     * fields are successfully registered with the JVM
     */
	private static boolean sSuccessfullyInitialized = false;
	/**
	 * Link error raised if native library methods and fields were no
	 * successfully registered with the JVM and null otherwise
	 */
	private static Throwable sInitialisationProblem = null;

    static {
    	// The guard is always true here, because static initialisation runs once per class loader.
    	if (!sSuccessfullyInitialized) {
    		try {
				// A load failure is recorded rather than thrown, so the class still loads; later
				// native calls then fail with UnsatisfiedLinkError.
				System.loadLibrary("perfSglClientBridge");
				// Native init runs only after the library has loaded; the flag is set only when
				// both steps succeed.
				SglClientInitStaticFields();
				sSuccessfullyInitialized = true;
			} catch (java.lang.UnsatisfiedLinkError err) {
				sInitialisationProblem = err;
			} catch (java.lang.SecurityException e) {
				sInitialisationProblem = e;
			} 
    	}
    }

    private static native void SglClientInitStaticFields();
    private static native void SglClientConnectToSls(String host, boolean secure, int port, String proxyAddress, int proxyPort, String socksProxyAddress, int socksProxyPort, String password) throws SglException;
	private static native void SglClientDisconnect();
	private static native void SglClientRegisterAgent(String name, int major, int minor, String agentFile, String directory) throws SglException;
	private static native void SglClientUnregisterAgent(String name, int major, int minor) throws SglException;
	private static native void SglClientSearchAllHosts(int portSend, SglCallback callback, Object callbackContext, boolean includeLocalhost, boolean replaceLocalhost) throws SglException;	
	private static native void SglClientSearchAgentHosts(String name, int major, int minor, int portSend, SglCallback callback, Object callbackContext, boolean includeLocalhost, boolean replaceLocalhost, int lowerBound, int upperBound) throws SglException;
	private static native void SglClientCancelSearch() throws SglException;
	private static native void SglClientAuthenticate(String password) throws SglException;
	private static native void SglClientCheckAuthentication() throws SglException;
	private static native String SglClientGetFirstHost() throws SglException;
	private static native String SglClientGetNextHost() throws SglException;
	private static native String SglClientGetFirstAgent(String host) throws SglException;
	private static native String SglClientGetNextAgent(String host) throws SglException;
	private static native void SglClientLock(String owner) throws SglException;
	private static native void SglClientUnlock(String owner) throws SglException;
	private static native SglLock SglClientGetLockedBy() throws SglException;
	private static native void SglClientReinit(boolean disconnect) throws SglException;
	private static native void SglClientReboot() throws SglException;
	private static native SglAgent SglClientCreateAgent(String name, int major, int minor, String account,  String password, String owner, String params, boolean secure) throws SglException;
	private static native void SglClientDestroyAgent(int id) throws SglException;
	private static native int SglClientGetAgentStatus(int id) throws SglException;
	private static native String SglClientGetServiceVersion() throws SglException;
	private static native int SglClientGetSecureStatus() throws SglException;
	private static native SglAgentConnectionInfo SglClientGetConnectionInfo(String name, int major, int minor) throws SglException;
	private static native String SglClientGetAgentHomeDirectory(String name, int major, int minor) throws SglException;
	private static native void SglClientCreateDirectory(String dir) throws SglException;
	private static native void SglClientSendFile(String sourceFile, String targetFile) throws SglException;
	private static native void SglClientGetFile(String sourceFile, String targetFile) throws SglException;
	private static native void SglClientExecute(String cmdLine, String account, String password) throws SglException;
	private static native SglRunningAgent SglClientGetFirstRunningAgent() throws SglException;
	private static native SglRunningAgent SglClientGetNextRunningAgent() throws SglException;
	private static native int SglClientGetAgentInstances(String name, int major, int minor) throws SglException;
	private static native SglSystemInfo SglClientGetSystemInfo() throws SglException;
	private static native SglOsInfo SglClientGetOsInfo() throws SglException;
	private static native String SglClientGetOsInfoString() throws SglException;
	private static native SglProcessorInfo SglClientGetProcessorInfo() throws SglException;
	private static native String SglClientGetProcessorInfoString() throws SglException;
	private static native SglMemoryInfo SglClientGetMemoryInfo() throws SglException;

    
	
	/**
	 * Connects the remote host defined by the 'params' argument to the local
	 * system launcher server
	 * @param params Parameters object related to the host that should be
	 *  controlled
	 */
	public static void connectToSls(SglHostConnectionParameters params) throws SglException {
		// The params fields are read directly, so this class has to stay in the same package as
		// SglHostConnectionParameters.
		SglClientConnectToSls(params.mHost, params.mSecure, params.mPort, params.mProxyAddress, params.mProxyPort, params.mSocksProxyAddress, params.mSocksProxyPort, params.mPassword);
	}
	/**
	 * Disconnects the currently controlled host
	 */
	public static void disconnect() throws SglException{
		SglClientDisconnect();
	}
	/**
	 * Registers an agent with the currently managed system launcher server
	 * @param params Parameters object related to the agent executable file 
	 * @see SglClient#connectToSls(SglHostConnectionParameters)
	 */
	public static void registerAgent(SglAgentRegisterParameters params)	throws SglException{
		// Agent version, file and directory must be set; getAgentVersion() is dereferenced without
		// a null check.
		SglClientRegisterAgent(
				params.getAgentVersion().getName(), 
				params.getAgentVersion().getMajorVersion(), 
				params.getAgentVersion().getMinorVersion(), 
				params.mAgentFile, 
				params.mDirectory
				);
	}
	/**
	 * @see SglClient#unregisterAgent(SglAgentRegisterParameters)
	 */
	public static void unregisterAgent(SglAgentVersion agV) throws SglException{
		SglClientUnregisterAgent(
				agV.getName(), 
				agV.getMajorVersion(), 
				agV.getMinorVersion()
				);
	}
	
	/**
	 * Unregisters (removal of all information in relation with the agent
	 * defined by the 'params') the agent controlled by the currently managed
	 * system launcher server 
	 * @param params Parameters object related to the agent that should  be
	 * removed
	 * @see SglClient#connectToSls(SglHostConnectionParameters)
	 */
	public static void unregisterAgent(SglAgentRegisterParameters params) throws SglException {
		SglClientUnregisterAgent(
				params.getAgentVersion().getName(), 
				params.getAgentVersion().getMajorVersion(), 
				params.getAgentVersion().getMinorVersion()
				);
	}
	/**
	 * Searches for all the managed system launcher servers on the network by
	 * sending a UDP broadcast message through the specified port 
	 * @param params Parameters object related to the searchAllHosts method
	 * @see SglClient#registerAgent(SglAgentRegisterParameters)
	 */
	public static void searchAllHosts(SglHostSearchParameters params) throws SglException {
		// Search parameters are read from protected fields; the bounds are not used by this
		// search.
		SglClientSearchAllHosts(
				params.mPortSend, 
				params.mCallbackObject, 
				params.mCallbackContextObject, 
				params.mIncludeLocalhost, 
				params.mReplaceLocalhost
				);
	}
	/**
	 * Searches for all the managed system launcher servers on the network
	 * which controls the agent defined by the agV argument by sending a UDP
	 * broadcast message through the specified port
	 * @param hP Host search parameters
	 * @param agV Agent version and name
	 * @see SglClient#registerAgent(SglAgentRegisterParameters)
	 */
	public static void searchAllAgentHosts(SglHostSearchParameters hP, SglAgentVersion agV)	throws SglException{
		// Unlike searchAllHosts, this call also passes the lower and upper bounds from the search
		// parameters.
		SglClientSearchAgentHosts(
				agV.getName(), 
				agV.getMajorVersion(), 
				agV.getMinorVersion(), 
				hP.mPortSend, 
				hP.mCallbackObject, 
				hP.mCallbackContextObject, 
				hP.mIncludeLocalhost, 
				hP.mReplaceLocalhost, 
				hP.mLowerBound, 
				hP.mUpperBound
				);
	}
	/**
	 * Cancels the broadcasting of searchAllHosts or searchAllAgentHosts
	 * @see SglClient#searchAllHosts(SglHostSearchParameters)
	 * @see SglClient#searchAllAgentHosts(SglHostSearchParameters, SglAgentVersion)
	 */
	public static void cancelSearch() throws SglException {
		SglClientCancelSearch();
	}
	/**
	 * Sends an authentication request to the currently managed system launcher
	 * server
	 * @param pwd Password used for the authentication request
	 */
	public static void authenticate(String pwd) throws SglException {
		SglClientAuthenticate(pwd);
	}
	/**
	 * Checks if a managed system launcher server is in authentication mode
	 * @see SglClient#authenticate(String)
	 * @see SglException#getErrCode()
	 */
	public static void checkAuthentication() throws SglException {
		SglClientCheckAuthentication();
	}
	/**
	 * Retrieve the name of first known (ie from the last searchAllHosts or
	 * searchAllAgentHosts) system launcher server on the network
	 * @return Name of the first known system launcher server on the network
	 * @see SglClient#searchAllHosts(SglHostSearchParameters)
	 * @see SglClient#searchAllAgentHosts(SglHostSearchParameters, SglAgentVersion)
	 */
	public static String getFirstHost() throws SglException {
		// No end-of-enumeration handling is done here, unlike getNextHost, so any native error is
		// thrown to the caller.
		return SglClientGetFirstHost();
	}
	/**
	 * Retrieve the name of next known system launcher server on the network
	 * @return Name of the next known system launcher server on the network,
	 * or null at the end of the enumeration
	 * @see SglClient#searchAllHosts(SglHostSearchParameters)
	 * @see SglClient#searchAllAgentHosts(SglHostSearchParameters, SglAgentVersion)
	 * @see SglClient#getFirstHost()
	 */
	public static String getNextHost() throws SglException {
		String retVal=null;
		try{
			// The native call signals the end of the list by throwing rather than by returning
			// null.
			retVal = SglClientGetNextHost();
		}catch(SglException e){
			// -535756763 signals the end of the enumeration
			if(e.getErrCode() != -535756763){
				throw e;
			}
			retVal = null;
		}
		return retVal;
	}
	/**
	 * Retrieves the name of the agent controlled by the first known system
	 * launcher server,
	 * @param host Name of the system launcher server that controls the agent
	 * @return Name of the agent controlled by the first known SLS
	 * @see SglClient#getFirstHost()
	 */
	public static String getFirstAgent(String host) throws SglException {
		return SglClientGetFirstAgent(host);
	}
	/**
	 * Retrieves the name of the agent controlled by the next known system laucher server
	 * @param host Name of the system launcher server that controls the agent
	 * @return Name of the agent controlled by next known SLS, or null at the
	 * end of the enumeration
	 * @see SglClient#getNextHost()
	 */
	public static String getNextAgent(String host) throws SglException {
		String retVal=null;
		try{
			// Same end-of-enumeration translation as getNextHost, applied per host.
			retVal = SglClientGetNextAgent(host);
		}catch(SglException e){
			// -535756763 signals the end of the enumeration
			if(e.getErrCode() != -535756763){
				throw e;
			}
			retVal = null;
		}
		return retVal;
	}
	/**
	 * Retrieves the first running agent
	 * @return First running agent
	 * @see SglClient#getNextRunningAgent()
	 */
	public static SglRunningAgent getFirstRunningAgent() throws SglException{
		return SglClientGetFirstRunningAgent();
	}
	/**
	 * Retrieves the next running agent
	 * @return Instance of the agent, or null at the end of the enumeration
	 * @see SglClient#getFirstRunningAgent()
	 */
	public static SglRunningAgent getNextRunningAgent() throws SglException{
		SglRunningAgent retVal=null;
		try{
			// Same end-of-enumeration translation as getNextHost.
			retVal = SglClientGetNextRunningAgent();
		}catch(SglException e){
			// -535756763 signals the end of the enumeration
			if(e.getErrCode() != -535756763){
				throw e;
			}
			retVal = null;
		}
		return retVal;
	}
	/**
	 * Returns the number of instances of the agent given by the agV argument
	 * that are currently running
	 * @param agV Agent version and name
	 * @return Number of instances of the agent given by the agV argument that
	 * are currently running
	 * @see SglClient#getFirstRunningAgent()
	 * @see SglClient#getNextRunningAgent()
	 */
	public static int getAgentInstances(SglAgentVersion agV) throws SglException{
		return SglClientGetAgentInstances(agV.getName(), agV.getMajorVersion(), agV.getMinorVersion());
	}
	/**
	 * Locks the managed system launcher server by using an owner value;
	 * @see SglClient#unlock(SglLock)
	 * @see SglClient#getLockedBy()
	 */
	public static void lock(SglLock lock) throws SglException {
		// Only the owner is sent; the lock's locked flag is ignored.
		SglClientLock(lock.getOwner());
	}
	/**
	 * Unlocks the managed system launcher server by using an owner value;
	 * @see SglClient#lock(SglLock)
	 * @see SglClient#getLockedBy()
	 */
	public static void unlock(SglLock lock) throws SglException {
		SglClientUnlock(lock.getOwner());
	}
	/**
	 * Retrieves the current lock information about the managed system launcher
	 * server
	 * @see SglClient#lock(SglLock)
	 * @see SglClient#unlock(SglLock)
	 */
	public static SglLock getLockedBy() throws SglException {
		return SglClientGetLockedBy();
	}
	/**
	 * Reinitializes the managed system launcher server. If the disconnect
	 * argument is equal to true, it destroys all agents of the managed system
	 * laucnher server.
	 * @param disconnect Specifies whether or not agent destruction should be
	 * peformed
	 * @see SglClient#reboot()
	 */
	public static void reinit(boolean disconnect) throws SglException {
		// When true, all agents of the managed server are destroyed as well.
		SglClientReinit(disconnect);
	}
	/**
	 * Reboots the host of the managed system launcher server
	 * @see SglClient#reinit(boolean)
	 */
	public static void reboot() throws SglException {
		SglClientReboot();
	}	
	/**
	 * Retrieves the version of the system launcher service of the managed
	 * system launcher server
	 */
	public static String getServiceVersion() throws SglException {
		return SglClientGetServiceVersion();
	}
	/**
	 * Returns the secure status of the managed system launcher server
	 * @return Secure status value of the managed system launcher server
	 */
	public static int getSecureStatus() throws SglException {
		return SglClientGetSecureStatus();
	}
	/**
	 * Returns the connection information (password requirement, ports and
	 * control version) about the specified agent on the managed host
	 * @param agV Agent version and name
	 * @return Connection information about the specified agent
	 */
	public static SglAgentConnectionInfo getAgentConnectionInfo(SglAgentVersion agV) throws SglException {
		return SglClientGetConnectionInfo(agV.getName(), agV.getMajorVersion(), agV.getMinorVersion());
	}
	/**
	 * Returns the home directory of the specified agent on the managed host
	 * @param agV Agent version and name
	 * @return Specified agent home directory on the managed host
	 */
	public static String getAgentHomeDirectory(SglAgentVersion agV) throws SglException {
		return SglClientGetAgentHomeDirectory(agV.getName(), agV.getMajorVersion(), agV.getMinorVersion());
	}
	
	/**
	 * Creates a directory on the managed host, given its full path.
	 * 
	 * @param sDirectory Full path of the directory to create
	 */
	public static void createDirectory(String sDirectory) throws SglException {
		SglClientCreateDirectory(sDirectory);
	}

	/**
	 * Sends a file to the remote host.
	 * 
	 * @param sSourceFile Local path to the file to send
	 * @param sTargetFile Remote target path
	 */
	public static void sendFile(String sSourceFile, String sTargetFile)	throws SglException {
		SglClientSendFile(sSourceFile, sTargetFile);
	}
	
	/**
	 * Gets a file from the remote host.
	 * 
	 * @param sSourceFile Remote source path
	 * @param sTargetFile Local path
	 */
	public static void getFile(String sSourceFile, String sTargetFile) throws SglException {
		SglClientGetFile(sSourceFile, sTargetFile);
	}

	/**
	 * Executes an application on the remote host.
	 * 
	 * @param sCmdLine Command line used to call the application
	 * @param sAccount Account used to run the application
	 * @param sPassword Password of the account
	 */
	public static void execute(String sCmdLine, String sAccount, String sPassword) throws SglException {
		SglClientExecute(sCmdLine, sAccount, sPassword);
	}

	/**
	 * Retrieves system information about the managed host
	 */
	public static SglSystemInfo getSystemInfo() throws SglException {
		return SglClientGetSystemInfo();
	}
	/**
	 * Retrieves operating system information about the managed host
	 */
	public static SglOsInfo getOsInfo() throws SglException {
		return SglClientGetOsInfo();
	}
	/**
	 * Retrieves operating system information about the managed host as text
	 */
	public static String getOsInfoString() throws SglException {
		return SglClientGetOsInfoString();
	}
	/**
	 * Retrieves processor information about the managed host
	 */
	public static SglProcessorInfo getProcessorInfo() throws SglException {
		return SglClientGetProcessorInfo();
	}
	/**
	 * Retrieves processor information about the managed host as text
	 */
	public static String getProcessorInfoString() throws SglException {
		return SglClientGetProcessorInfoString();
	}
	/**
	 * Retrieves memory information about the managed host
	 */
	public static SglMemoryInfo getMemoryInfo() throws SglException {
		return SglClientGetMemoryInfo();
	}
	/**
	 * Creates an agent on the managed host
	 * @see SglClient#execute(String, String, String)
	 */
	public static SglAgent createAgent(SglAgentCreationParameters params) throws SglException {
		// Null account, password, owner and params from the short constructor are passed to native
		// code as they are.
		return SglClientCreateAgent(
				params.getAgentVersion().getName(), 
				params.getAgentVersion().getMajorVersion(), 
				params.getAgentVersion().getMinorVersion(), 
				params.mAccount, 
				params.mPassword, 
				params.mOwner, 
				params.mParams, 
				params.mSecure
				);
	}
	/**
	 * Destroys an agent on the managed host
	 * @see SglClient#execute(String, String, String)
	 */
	public static void destroyAgent(SglAgent ag) throws SglException {
		// Only the agent id is sent; the port is not used.
		SglClientDestroyAgent(ag.getAgentId());
	}
	/**
	 * Retrieves the status of an agent on the managed host
	 * @see SglClient#execute(String, String, String)
	 */
	public static int getAgentStatus(SglAgent ag) throws SglException {
		return SglClientGetAgentStatus(ag.getAgentId());
	}
	
}
