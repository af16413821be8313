/*
 * Wraps a native project-file library through JNI. Each instance holds an int handle from the
 * native new or open call, and most public methods check that handle with getValidHandle, then
 * forward it with their arguments to a private native method. The class loads the library once and
 * has native code fill the public static int constants. Only agents are cached on the Java side,
 * in a table keyed by name that is built at construction and extended after addAgent; workloads,
 * profiles, usergroups, scripts and attributes are wrapped in new objects on each call. Create or
 * open a file first, then read, change and save it; after close the handle is 0 and handle-checked
 * methods throw.
 */
package com.velbetia.core.projectfile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Companion classes such as Agent, Workload, Profile, WLUsergroup, Attribute and BdlScript receive
 * this instance plus a native handle. The protected native methods below can be called from them
 * because protected members are visible within the same package.
 */
public class Projectfile {
	
	// constants
	public static final int NEW = 0x0001;
	/**
	 * NEW and OPEN are compile-time final constants, 1 and 2, for the constructor's mode argument.
	 * The constructor compares only against NEW, so any other value, including OPEN, takes the
	 * open path.
	 */
	public static final int OPEN = 0x0002;
	
	// public project-type-constants
	public static int PROJECT_TYPE_BusinessTransaction;
	/**
	 * These fields are not final. They hold 0 until prjfInitStaticFields assigns them during class
	 * initialization, so they cannot be used as switch case labels. Compare against the fields
	 * rather than copying their numbers.
	 */
	public static int PROJECT_TYPE_InfrastructureMonitor;
	public static int PROJECT_TYPE_ActionScript;
	public static int PROJECT_TYPE_SilkDiscoverEssential;
	public static int PROJECT_TYPE_PingTransaction;
	
	/**
	 * Also assigned at class initialization by the native library rather than by Java
	 * initializers.
	 */
	public static int ProjectType_WebBusiness;
	public static int ProjectType_WebHighSpeed;
	public static int ProjectType_Corba;
	public static int ProjectType_Oracle;
	public static int ProjectType_Odbc;
	public static int ProjectType_Email;
	public static int ProjectType_DirectoryServer;
	public static int ProjectType_Java;
	public static int ProjectType_VBFramework;
	public static int ProjectType_RealMedia;
	public static int ProjectType_TcpIp;
	public static int ProjectType_Tuxedo_JOLT;
	public static int ProjectType_Ftp;
	public static int ProjectType_Tuxedo_ATMI;
	public static int ProjectType_Mixed;
	public static int ProjectType_Com;
	public static int ProjectType_WapHighSpeed;
	public static int ProjectType_XML;
	
	public static int ProjectType_iMode;
	public static int ProjectType_PeopleSoft8_Web;
	public static int ProjectType_MySapWorkplace;
    public static int ProjectType_ChordiantCRM;
    public static int ProjectType_PeopleSoft7_Tuxedo;
	public static int ProjectType_Clarify8_10;
	public static int ProjectType_DotNet_WebServices;
	public static int ProjectType_DotNet_Framework;
	public static int ProjectType_EJB_RMI_IIOP;
	public static int ProjectType_DB2CLI;
	public static int ProjectType_Framework;
	public static int ProjectType_SilkEssential;
	public static int ProjectType_DotNetRemoting;
    public static int ProjectType_DotNetExplorer;
    public static int ProjectType_JavaExplorer;
	public static int ProjectType_EJB_JavaExplorer;
	public static int ProjectType_ADO;
	public static int ProjectType_SV_InfrastrucMonitor;
	public static int ProjectType_Framework_DotNet;
	public static int ProjectType_OracleApplications11i;
	public static int ProjectType_OracleForms6i;
	public static int ProjectType_OracleForms9i;
	public static int ProjectType_CitrixMetaFrame;

	// project workflow status
	public static int WORKFLOW_STATUS_Start;
	/**
	 * setProjSetting_Workflow_Status(int) turns its argument into decimal text before storing it,
	 * so a value held in one of these fields can be passed to it directly.
	 */
	public static int WORKFLOW_STATUS_CreateScript;
	public static int WORKFLOW_STATUS_DebugScript;
	public static int WORKFLOW_STATUS_AnalyzeDebug;
	public static int WORKFLOW_STATUS_CustomizeScript;
	public static int WORKFLOW_STATUS_BaselineTest;
	public static int WORKFLOW_STATUS_AnalyzeBaseline;
	public static int WORKFLOW_STATUS_RunLoadtest;
	public static int WORKFLOW_STATUS_ExploreResults;
	
	// Project Configuration constants
	public static int PROJ_CONFIG_TRYSCRIPT;
	public static int PROJ_CONFIG_BASELINE;
	public static int PROJ_CONFIG_MONITOR;
	public static int PROJ_CONFIG_SINGLE_USER;
	public static int PROJ_CONFIG_UNATTENDED_TEST;

	// handle of the project file
	private int mPrjfHandle;

	// Agent cache
	private java.util.Hashtable<String, Agent> mAgentTable = null;

	// flag that is set after successfull libary initialization
	private static boolean sSuccessfullyInitialized = false;

	static {
		// Runs on first use of the class, so the library is loaded and the static ints are filled
		// before any constructor runs or any static field is read. If loading fails, the error
		// escapes the initializer and the class cannot be used afterwards.
		initNative();
	}

	// initializes the static constant fields from the native library
	private native static void prjfInitStaticFields();

	// initializes the JNI interface, loads the library
	public static synchronized void initNative()
	{
		// The flag makes repeated calls cheap no-ops. Because the method is synchronized, two
		// threads cannot both load the library and fill the fields.
		if (!sSuccessfullyInitialized) {
			// throws error, if the dll cannot be loaded
			System.loadLibrary("perfPrjFileBridge");
			// Must come after loadLibrary, because the native implementation of this method lives
			// in the library just loaded.
			prjfInitStaticFields();
			// Set last, so if either call above throws, the flag stays false and a later call
			// tries again.
			sSuccessfullyInitialized = true;
		}
	}

	// getter for handle
	private int getHandle()
	{
		// Returns the raw value without any check, unlike getValidHandle, so it returns 0 after
		// close.
		return mPrjfHandle;
	}

	// constructor
	public Projectfile(String sPrjfName, int mode)
			throws ProjectfileException {
		// otherwise implicitely called by static initializer
		initNative();
		// The field already defaults to 0. If the native call below throws, the constructor ends
		// with it still 0 and no instance is returned.
		mPrjfHandle = 0;
		// Example: Projectfile() goes through this(NEW) and then this("", NEW), ending in
		// prjfNew(""); Projectfile("x", OPEN) calls prjfOpen("x"). If the returned handle is 0,
		// fillAgentTable below throws the RuntimeException from getValidHandle, so no instance is
		// ever built around a zero handle.
		if (mode == NEW)
			mPrjfHandle = prjfNew(sPrjfName);
		else
			mPrjfHandle = prjfOpen(sPrjfName);
		// initialize agent hashtable
		fillAgentTable();
	}

	// constructor
	public Projectfile(String sPrjfName) throws ProjectfileException {
		// The one-argument form always creates a new file under the given name. To open an
		// existing file, pass OPEN explicitly.
		this(sPrjfName, NEW);
	}

	// constructor
	public Projectfile(int mode) throws ProjectfileException {
		// Passes an empty name together with the given mode.
		this("", mode);
	}

	// empty constructor
	public Projectfile() throws ProjectfileException {
		// Shorthand for new mode with an empty name.
		this(NEW);
	}

	// method implicitely called by garbage collector
	public void finalize() throws ProjectfileException {
		// Delegates to close, which does nothing when the handle is already 0. An explicit close
		// followed by garbage collection therefore passes the handle to prjfClose only once.
		close();
	}

	// internal, check for null pointer before accessing C++ class
	protected int getValidHandle() {
		// Every handle-based public method goes through this check. It throws a RuntimeException
		// rather than ProjectfileException, so callers that catch only the checked type will not
		// catch it.
		if (mPrjfHandle == 0)
			throw new RuntimeException("Projectfile-handle is null, file is not open");
		return mPrjfHandle;
	}

	// save the project file
	public void save() throws ProjectfileException 
	{
		// The native call reports failure by returning false, and that is turned into a checked
		// ProjectfileException.
		if (!prjfSave(getValidHandle()))
			throw new ProjectfileException("Failed to save project file.");
	}

	/**
	 * Uses the same false-to-exception conversion and the same message as save.
	 */
	public void saveAs(String sPrjfname) throws ProjectfileException 
	{
		// Saves under the given name.
		if (!prjfSaveAs(getValidHandle(), sPrjfname))
			throw new ProjectfileException("Failed to save project file.");
	}

	// close the project file
	// called by finalizer
	public synchronized void close() throws ProjectfileException 
	{
		// Zero marks the closed state, so repeated close calls do nothing. Synchronization keeps
		// two callers, such as the finalizer and user code, from passing the same handle to
		// prjfClose twice.
		if (mPrjfHandle != 0) {
			prjfClose(mPrjfHandle);
			// Cleared only after prjfClose returns; if that call throws, the handle stays
			// non-zero. Once it is cleared, getValidHandle throws and getAgent returns null.
			mPrjfHandle = 0;
		}
	}

	// check if a given agent name is a valid one
	private boolean isValidAgentName(String sName) throws ProjectfileException 
	{
		// Looks only at the Java-side cache, not the native file. A null name makes Hashtable
		// throw NullPointerException.
		return mAgentTable.containsKey(sName);
	}

	// fill the internal list of agents
	private void fillAgentTable() throws ProjectfileException {
		// Always starts from a new table; updateAgentTable is the variant that merges into the
		// existing one.
		mAgentTable = new Hashtable<String, Agent>();
		// Agent handles come back as an int array. Each handle is asked for its name and wrapped
		// in an Agent together with this instance.
		int[] agentHandleList = this.prjfGetAgents(getValidHandle());
		Agent tmpAgent;
		String sAgentName;
		for (int i = 0; i < agentHandleList.length; i++) {
			sAgentName = this.prjfGetAgentName(agentHandleList[i]);
			tmpAgent = new Agent(this, sAgentName, agentHandleList[i]);
			// Names are the keys, so if two handles report the same name, the later entry replaces
			// the earlier one.
			mAgentTable.put(sAgentName, tmpAgent);
		}
	}

	// called by addAgent to update the list of agents
	private void updateAgentTable() throws ProjectfileException {
		// Unlike fillAgentTable, keeps the current table and only adds names that are not yet
		// present.
		if (mAgentTable == null)
			mAgentTable = new Hashtable<String, Agent>();
		int[] agentHandleList = this.prjfGetAgents(getValidHandle());
		Agent tmpAgent;
		String sAgentName;
		for (int i = 0; i < agentHandleList.length; i++) {
			sAgentName = this.prjfGetAgentName(agentHandleList[i]);
			// Existing Agent objects are kept even if the native layer now reports a different
			// handle for that name. Names that are no longer in the file are not removed here.
			if (!mAgentTable.containsKey(sAgentName)) {
				tmpAgent = new Agent(this, sAgentName, agentHandleList[i]);
				mAgentTable.put(sAgentName, tmpAgent);
			}
		}
	}

	// get all agents
	public Enumeration<Agent> getAgents() throws ProjectfileException {
		// Returns an enumeration over the cached agents in Hashtable order, which need not match
		// the order of the native handle list.
		return mAgentTable.elements();
	}

	// adds the specified agent name to the project file
	public Agent addAgent(String sName) throws ProjectfileException 
	{
		// A false result throws an unchecked RuntimeException, not ProjectfileException.
		boolean bRetVal = prjfAddAgent(getValidHandle(), sName);
		if (!bRetVal)
			throw new RuntimeException(
					"probably forgot to raise an exception in projectfile bridge");
		// Refreshes the cache from the file so the new agent is picked up; getAgent below reads
		// only that cache.
		updateAgentTable();
		// The lookup uses the name that was passed in. If no cache entry has that exact name after
		// the refresh, the result is null and the second RuntimeException is thrown.
		Agent ag = getAgent(sName);
		if (ag == null)
			throw new RuntimeException(
					"unexpected exception in addAgent(String)");
		return ag;
	}

	// get an agent by name, null if unknown or the file is not open
	public Agent getAgent(String sName) throws ProjectfileException 
	{
		Agent ag = null;
		// For a closed file this returns null instead of throwing the exception that
		// getValidHandle would throw.
		if (mPrjfHandle != 0) {
			if (isValidAgentName(sName)) {
				ag = mAgentTable.get(sName);
			}
		}
		return ag;
	}

	// Deletes the specified agent from the project file
	public void deleteAgent(Agent ag) throws ProjectfileException 
	{
		// Both steps use ag.getName(), so a null Agent throws NullPointerException before anything
		// changes.
		mAgentTable.remove(ag.getName());
		prjfDeleteAgent(getValidHandle(), ag.getName());
	}

	// returns the current workload.
	public Workload getCurrentWorkload() throws ProjectfileException 
	{
		// Makes two native calls: the first gets a workload handle and the second gets its name. A
		// new Workload wraps both on every call, so repeated calls return distinct objects.
		int hWorkload = prjfGetCurrentWorkload(getValidHandle());
		String sWorkload = prjfGetWorkloadName(hWorkload);
		return new Workload(this, sWorkload, hWorkload);
	}

	// Sets the current workload to the next one in the workload list
	public void nextCurrentWorkload() throws ProjectfileException 
	{
		// Only the native state changes; call getCurrentWorkload again to get the workload that is
		// now current.
		prjfNextCurrentWorkload(getValidHandle());
	}

	// Sets the current workload to the specified workload.
	public void setCurrentWorkload(String sWorkload)
			throws ProjectfileException 
	{
		// The workload is selected by name.
		prjfSetCurrentWorkload(getValidHandle(), sWorkload);
	}

	// Adds the specified workload to the workloads of this project file.
	public String addWorkload(String sWorkload, int eType, boolean bAutoAddUsergroups)
			throws ProjectfileException 
	{
		// The native layer returns a workload name, and this method passes it back unchanged;
		// eType and bAutoAddUsergroups are forwarded as given.
		String sRealWorkloadName = prjfAddWorkload(getValidHandle(), sWorkload,
				eType, bAutoAddUsergroups);
		return sRealWorkloadName;
	}

	// Deletes the specified workload from the project file.
	public void deleteWorkload(String sWorkload) throws ProjectfileException 
	{
		prjfDeleteWorkload(getValidHandle(), sWorkload);
	}

	// Gets the number of workloads in this project file
	public int getWorkloadCount() throws ProjectfileException 
	{
		// Counted by the native file each time, since there is no Java-side workload cache.
		return prjfGetWorkloadCount(getValidHandle());
	}

	// Gets the active workload
	public Workload getActiveWorkload() throws ProjectfileException 
	{
		// Uses the same handle-then-name lookup as getCurrentWorkload, but for the active
		// workload. Current and active are read through different native calls.
		int hWorkload = prjfGetActiveWorkload(getValidHandle());
		String sWorkloadName = prjfGetWorkloadName(hWorkload);
		return new Workload(this, sWorkloadName, hWorkload);
	}

	// Activates the specified workload
	public void activateWorkload(String sWorkload)
			throws ProjectfileException 
	{
		prjfActivateWorkload(getValidHandle(), sWorkload);
	}

	public void renameWorkload(String sSrcWorkload, String sDestWorkload)
	throws ProjectfileException 
	{
		// Renames by name; the source and destination names are forwarded as given.
		prjfRenameWorkload(getValidHandle(), sSrcWorkload, sDestWorkload);
	}
	
	protected Enumeration<WLUsergroup> getWLUsergroupList(int[] list)
			throws ProjectfileException 
	{
		// Keyed by the handle boxed as an Integer, so duplicate handles in the input collapse into
		// one WLUsergroup. The enumeration follows Hashtable order, not array order, and an empty
		// array gives an empty enumeration.
		Hashtable<Integer, WLUsergroup> tResult = new Hashtable<Integer, WLUsergroup>();
		WLUsergroup tmpWLUgrp;
		Integer key;
		for (int i = 0; i < list.length; i++) {
			tmpWLUgrp = new WLUsergroup(this, list[i]);
			key = new Integer(list[i]);
			tResult.put(key, tmpWLUgrp);
		}
		return tResult.elements();
	}

	// Adds a workload usergroup for a specified workload, script, usergroup and profile
	public void addWLUsergroup(String sWorkload, String sScript,
			String sUsergroup, String sProfile) throws ProjectfileException 
	{
		// Links a workload with a script, usergroup and profile, each identified by name.
		prjfAddWLUsergroup(getValidHandle(), sWorkload, sScript, sUsergroup,
				sProfile);
	}

	// Gets the workload usergroup of a specified script, usergroup and profile
	public WLUsergroup getWLUsergroup(String sScript, String sUsergroup,
			String sProfile) throws ProjectfileException 
	{
		// Looked up by script, usergroup and profile only, with no workload name, unlike add and
		// delete. A new WLUsergroup wraps the returned handle.
		int hWLUgrp = prjfGetWLUsergroup(getValidHandle(), sScript, sUsergroup,
				sProfile);
		return new WLUsergroup(this, hWLUgrp);
	}

	// Deletes the workload usergroup of a specified workload, script, usergroup and profile
	public void deleteWLUsergroup(String sWorkload, String sScript,
			String sUsergroup, String sProfile) throws ProjectfileException 
	{
		prjfDeleteWLUsergroup(getValidHandle(), sWorkload, sScript, sUsergroup,
				sProfile);
	}

	// Gets the associated agent settings.
	public int getSettingAssocAgent(String sScript, String sUsergroup,
			String sProfile, String sAgent) throws ProjectfileException 
	{
		// The agent association setting is an int keyed by four names: script, usergroup, profile
		// and agent.
		return prjfGetSettingAssocAgent(getValidHandle(), sScript, sUsergroup,
				sProfile, sAgent);
	}

	// Sets the associated agent settings.
	public void putSettingAssocAgent(String sScript, String sUsergroup,
			String sProfile, String sAgent, int iParam)
			throws ProjectfileException 
	{
		// Writes the int for the same four-name key that getSettingAssocAgent reads.
		prjfPutSettingAssocAgent(getValidHandle(), sScript, sUsergroup,
				sProfile, sAgent, iParam);
	}

	// Deletes the associated agent.
	public void deleteAssocAgent(String sScript, String sUsergroup,
			String sProfile, String sAgent) throws ProjectfileException 
	{
		// Uses the same four-name key as the get and put methods above.
		prjfDeleteAssocAgent(getValidHandle(), sScript, sUsergroup, sProfile,
				sAgent);
	}

	// Gets the profile count
	public int getProfileCount() throws ProjectfileException 
	{
		// Read from the native file each time; nothing is cached.
		return prjfGetProfileCount(getValidHandle());
	}

	// Gets the current profile
	public Profile getCurrentProfile() throws ProjectfileException 
	{
		// Profiles follow the same handle-then-name pattern as workloads, and each call returns a
		// new Profile.
		int hProfile = prjfGetCurrentProfile(getValidHandle());
		String sProfile = prjfGetProfileName(hProfile);
		return new Profile(this, sProfile, hProfile);
	}

	// Gets the active profile
	public Profile getActiveProfile() throws ProjectfileException 
	{
		int hProfile = prjfGetActiveProfile(getValidHandle());
		String sProfile = prjfGetProfileName(hProfile);
		return new Profile(this, sProfile, hProfile);
	}

	// Activates the specified profile
	public void activateProfile(String sProfile) throws ProjectfileException 
	{
		// Activates by name. Activation and current selection go through different native calls.
		prjfActivateProfile(getValidHandle(), sProfile);
	}

	// Sets the currently selected profile.
	public void setCurrentProfile(String sProfile) throws ProjectfileException 
	{
		prjfSetCurrentProfile(getValidHandle(), sProfile);
	}

	// Sets the currently selected profile to the next one in the profile list.
	public void nextCurrentProfile() throws ProjectfileException 
	{
		// Advances the native current-profile selection, as nextCurrentWorkload does for
		// workloads.
		prjfNextCurrentProfile(getValidHandle());
	}

	// Adds the specified profile.
	public String addProfile(String sProfile) throws ProjectfileException 
	{
		// Returns the profile name reported by the native layer, passed through unchanged.
		String sUniqueProfile = prjfAddProfile(getValidHandle(), sProfile);
		return sUniqueProfile;
	}

	// Adds a default profile to the project file.
	public String addDefaultProfile() throws ProjectfileException 
	{
		// Takes no name argument, so the returned string is how the caller learns the new
		// profile's name.
		String sUniqueProfile = prjfAddDefaultProfile(getValidHandle());
		return sUniqueProfile;
	}

	// Deletes the specified profile.
	public void deleteProfile(String sProfile) throws ProjectfileException 
	{
		prjfDeleteProfile(getValidHandle(), sProfile);
	}

	// Copies the specified profile.
	public String copyProfile(String sSrcProfile, String sDestProfile)
			throws ProjectfileException 
	{
		// The destination name comes back from the native call and is returned as is.
		String sUniqueDestProfile = prjfCopyProfile(getValidHandle(),
				sSrcProfile, sDestProfile);
		return sUniqueDestProfile;
	}

	// Copies the specified profile.
	public String copyProfile(String sSrcProfile) throws ProjectfileException 
	{
		// Delegates with an empty destination name and returns the native result.
		return copyProfile(sSrcProfile, "");
	}

	// Renames the specified profile.
	public void renameProfile(String sSrcProfile, String sDestProfile)
			throws ProjectfileException 
	{
		prjfRenameProfile(getValidHandle(), sSrcProfile, sDestProfile);
	}

	public String getProjSetting_ProjectName() throws ProjectfileException 
	{
		// This getter and those below are one-line forwards: check the handle, call the matching
		// native getter and return its value.
		return getProjectSetting_ProjectName(getValidHandle());
	}

	public String getProjSetting_ProjectFileVersion() throws ProjectfileException{
		return getProjectSetting_ProjectFileVersion(getValidHandle());
	}
	public String getProjSetting_BuildNumber() throws ProjectfileException{
		return getProjectSetting_BuildNumber(getValidHandle());
	}
	public String getProjSetting_BuildInfo() throws ProjectfileException{
		return getProjectSetting_BuildInfo(getValidHandle());
	}
	public String getProjSetting_ProjectDescription()
			throws ProjectfileException {
		return getProjectSetting_ProjectDescription(getValidHandle());
	}

	/**
	 * Returned as an int, unlike most project settings here, which are strings.
	 */
	public int getProjSetting_ProjectType() throws ProjectfileException {
		return getProjectSetting_ProjectType(getValidHandle());
	}

	public String getProjSetting_LoadtestDescription()
			throws ProjectfileException {
		return getProjectSetting_LoadtestDescription(getValidHandle());
	}

	public String getProjSetting_LOCKED_HostName()
			throws ProjectfileException {
		return getProjectSetting_LOCKED_HostName(getValidHandle());
	}

	public String getProjSetting_LOCKED_UserName()
			throws ProjectfileException {
		return getProjectSetting_LOCKED_UserName(getValidHandle());
	}

	public String getProjSetting_OriginalFileNameTemp()
			throws ProjectfileException {
		return getProjectSetting_OriginalFileNameTemp(getValidHandle());
	}

	public String getProjSetting_ActualResultsDirectory()
			throws ProjectfileException {
		return getProjectSetting_ActualResultsDirectory(getValidHandle());
	}

	/**
	 * Results options are booleans, except TrueLogOnError below, which is an int.
	 */
	public boolean getProjSetting_RESULTS_Option_GenerateTimeSeriesData()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_GenerateTimeSeriesData(getValidHandle());
	}

	public boolean getProjSetting_RESULTS_Option_WriteToRepository()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_WriteToRepository(getValidHandle());
	}

	public boolean getProjSetting_RESULTS_Option_AutostartMonitoring()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_AutostartMonitoring(getValidHandle());
	}

	public boolean getProjSetting_RESULTS_Option_UseCustomMonitoringTemplate()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_UseCustomMonitoringTemplate(getValidHandle());
	}

	public boolean getProjSetting_RESULTS_Option_OnlinePerformanceData()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_OnlinePerformanceData(getValidHandle());
	}

	public boolean getProjSetting_RESULTS_Option_GenerateBaselineReport()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_GenerateBaselineReport(getValidHandle());
	}

	/**
	 * The only int-valued results option; the setters below have no counterpart for it.
	 */
	public int getProjSetting_RESULTS_Option_TrueLogOnError()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_Option_TrueLogOnError(getValidHandle());
	}

	/**
	 * The time-series interval is carried as a string, not a number.
	 */
	public String getProjSetting_INTERVAL_TimeSeries()
			throws ProjectfileException {
		return getProjectSetting_INTERVAL_TimeSeries(getValidHandle());
	}

	/**
	 * Returned as a string even though the setter has an int overload. A status stored through the
	 * int form comes back as its decimal text, for example 3 as "3".
	 */
	public String getProjSetting_Workflow_Status()
			throws ProjectfileException {
		return getProjectSetting_Workflow_Status(getValidHandle());
	}

	public String getProjSetting_Workflow_TestType()
			throws ProjectfileException {
		return getProjectSetting_Workflow_TestType(getValidHandle());
	}

	public String getProjSetting_Workflow_ModelScriptMethod()
			throws ProjectfileException {
		return getProjectSetting_Workflow_ModelScriptMethod(getValidHandle());
	}

	public String getProjSetting_Workflow_ModelScriptDialog()
			throws ProjectfileException {
		return getProjectSetting_Workflow_ModelScriptDialog(getValidHandle());
	}

	public String getProjSetting_Workflow_AppProfile()
			throws ProjectfileException {
		return getProjectSetting_Workflow_AppProfile(getValidHandle());
	}

	public String getProjSetting_Workflow_AdditionalInfo()
			throws ProjectfileException {
		return getProjectSetting_Workflow_AdditionalInfo(getValidHandle());
	}

	public String getProjSetting_Workflow_ScriptName()
			throws ProjectfileException {
		return getProjectSetting_Workflow_ScriptName(getValidHandle());
	}

	public String getProjSetting_RESULTS_CustomTemplateFile()
			throws ProjectfileException {
		return getProjectSetting_RESULTS_CustomTemplateFile(getValidHandle());
	}

	/**
	 * Carried as a string, not a boolean, in both directions.
	 */
	public String getProjSetting_RunDebugAnimated()
			throws ProjectfileException {
		return getProjectSetting_RunDebugAnimated(getValidHandle());
	}

	/**
	 * Setters mirror the getters: check the handle and forward the value. Nothing is cached, so a
	 * later getter reads the value back from the native side.
	 */
	public void setProjSetting_ProjectName(String sParam)
			throws ProjectfileException {
		setProjectSetting_ProjectName(getValidHandle(), sParam);
	}

	public void setProjSetting_ProjectDescription(String sParam)
			throws ProjectfileException {
		setProjectSetting_ProjectDescription(getValidHandle(), sParam);
	}

	public void setProjSetting_LoadtestDescription(String sParam)
			throws ProjectfileException {
		setProjectSetting_LoadtestDescription(getValidHandle(), sParam);
	}

	public void setProjSetting_LOCKED_HostName(String sParam)
			throws ProjectfileException {
		setProjectSetting_LOCKED_HostName(getValidHandle(), sParam);
	}

	public void setProjSetting_LOCKED_UserName(String sParam)
			throws ProjectfileException {
		setProjectSetting_LOCKED_UserName(getValidHandle(), sParam);
	}

	public void setProjSetting_OriginalFileNameTemp(String sParam)
			throws ProjectfileException {
		setProjectSetting_OriginalFileNameTemp(getValidHandle(), sParam);
	}

	public void setProjSetting_ActualResultsDirectory(String sParam)
			throws ProjectfileException {
		setProjectSetting_ActualResultsDirectory(getValidHandle(), sParam);
	}

	public void setProjSetting_RESULTS_Option_GenerateTimeSeriesData(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_GenerateTimeSeriesData(getValidHandle(), bParam);
	}

	public void setProjSetting_RESULTS_Option_WriteToRepository(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_WriteToRepository(getValidHandle(), bParam);
	}

	public void setProjSetting_RESULTS_Option_AutostartMonitoring(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_AutostartMonitoring(getValidHandle(), bParam);
	}

	public void setProjSetting_RESULTS_Option_UseCustomMonitoringTemplate(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_UseCustomMonitoringTemplate(getValidHandle(), bParam);
	}

	public void setProjSetting_RESULTS_Option_OnlinePerformanceData(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_OnlinePerformanceData(getValidHandle(), bParam);
	}

	public void setProjSetting_RESULTS_Option_GenerateBaselineReport(boolean bParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_Option_GenerateBaselineReport(getValidHandle(), bParam);
	}

	public void setProjSetting_INTERVAL_TimeSeries(String sParam)
			throws ProjectfileException {
		setProjectSetting_INTERVAL_TimeSeries(getValidHandle(), sParam);
	}

	public void setProjSetting_Workflow_Status(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_Status(getValidHandle(), sParam);
	}
	public void setProjSetting_Workflow_Status(int iParam)
			throws ProjectfileException {
		// String concatenation turns the int into decimal text, so 7 becomes "7", and then the
		// same native setter as the String overload is called.
		setProjectSetting_Workflow_Status(getValidHandle(), "" + iParam);
	}

	public void setProjSetting_Workflow_TestType(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_TestType(getValidHandle(), sParam);
	}
	public void setProjSetting_Workflow_TestType(int iParam)
			throws ProjectfileException {
		// Uses the same int-to-text conversion as the workflow status overload.
		setProjectSetting_Workflow_TestType(getValidHandle(), "" + iParam);
	}

	public void setProjSetting_Workflow_ModelScriptMethod(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_ModelScriptMethod(getValidHandle(), sParam);
	}

	public void setProjSetting_Workflow_ModelScriptDialog(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_ModelScriptDialog(getValidHandle(), sParam);
	}

	public void setProjSetting_Workflow_AppProfile(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_AppProfile(getValidHandle(), sParam);
	}

	public void setProjSetting_Workflow_AdditionalInfo(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_AdditionalInfo(getValidHandle(), sParam);
	}

	public void setProjSetting_Workflow_ScriptName(String sParam)
			throws ProjectfileException {
		setProjectSetting_Workflow_ScriptName(getValidHandle(), sParam);
	}

	public void setProjSetting_RESULTS_CustomTemplateFile(String sParam)
			throws ProjectfileException {
		setProjectSetting_RESULTS_CustomTemplateFile(getValidHandle(), sParam);
	}

	public void setProjSetting_RunDebugAnimated(String sParam)
			throws ProjectfileException {
		setProjectSetting_RunDebugAnimated(getValidHandle(), sParam);
	}

	/**
	 * System settings use the same forward pattern, but for the repository and data directory the
	 * public names differ from the native ones.
	 */
	public void setSystemSetting_GenerateVuOutputFile(boolean bParam)
			throws ProjectfileException {
		setSystemSetting_GenerateVuOutputFile(getValidHandle(), bParam);
	}

	/**
	 * The public name ActualRepository maps to the native REPOSITORY_Actual setter.
	 */
	public void setSystemSetting_ActualRepository(String sParam)
			throws ProjectfileException {
		setSystemSetting_REPOSITORY_Actual(getValidHandle(), sParam);
	}

	public void setSystemSetting_DirectoryData(String sParam)
	throws ProjectfileException {
		setSystemSetting_DIRECTORY_Data(getValidHandle(), sParam);
	}

	public boolean getSystemSetting_GenerateVuOutputFile()
			throws ProjectfileException {
		return getSystemSetting_GenerateVuOutputFile(getValidHandle());
	}

	public String getSystemSetting_ActualRepository()
			throws ProjectfileException {
		return getSystemSetting_REPOSITORY_Actual(getValidHandle());
	}
	
	public String getSystemSetting_DirectoryData()
	throws ProjectfileException {
		return getSystemSetting_DIRECTORY_Data(getValidHandle());
	}
	
	public List<Attribute> getAttributes() throws ProjectfileException {
		// Each attribute handle from the native list becomes an Attribute with a null name. The
		// list keeps the native order and is a new ArrayList on every call, so editing it does not
		// change the file.
		int[] attrList = prjfGetAttributes(getValidHandle());
		Attribute tmpAttribute;
		ArrayList<Attribute> list = new ArrayList<Attribute>();
		for (int i = 0; i < attrList.length; i++) {
			tmpAttribute = new Attribute(this, null, attrList[i]);
			list.add(tmpAttribute);
		}
		return list;
	}
	
	public void deleteAttribute(String name) throws ProjectfileException {
		prjfDeleteAttribute(getValidHandle(), name);
	}
	
	public void deleteAllAttributes() throws ProjectfileException {
		prjfDeleteAllAttributes(getValidHandle());
	}
	
	
	public void addAttribute(String name, int val, int defVal, int iLow, int iUp,
			String sDescription) throws ProjectfileException {
		// Stores a four-byte integer attribute; the bounds iLow and iUp are forwarded as given.
		prjfAddAttributeByte4(getValidHandle(), name, val, defVal, iLow, iUp,
				sDescription);
	}
	
	public void addAttribute(String name, int val, int defVal,
			String sDescription) throws ProjectfileException {
		// Leaves out the bounds by sending 0 for both. With int arguments Java picks this
		// overload, and with double arguments the double one; for example, addAttribute("n", 5, 1,
		// "d") stores an integer attribute.
		addAttribute(name, val, defVal, 0, 0, sDescription);
	}
	
	public void addAttribute(String name, double val, double defVal, double dLow,
			double dUp, String sDescription) throws ProjectfileException {
		prjfAddAttributeDouble(getValidHandle(), name, val, defVal, dLow, dUp,
				sDescription);
	}

	public void addAttribute(String name, double val, double defVal,
			String sDescription) throws ProjectfileException {
		// The literal zeros widen to 0.0 to match the double overload.
		addAttribute(name, val, defVal, 0, 0, sDescription);
	}

	public void addAttributeEncrypted(String name, String val, String defVal, int iLow, 
			int iUp, String sDescription) throws ProjectfileException {
		// Uses the same native call as the plain string form; only the final flag differs, and it
		// is true here.
		prjfAddAttributeString(getValidHandle(), name, val, defVal, iLow, iUp, sDescription, true);
	}

	public void addAttributeEncrypted(String name, String val, String defVal,
			String sDescription) throws ProjectfileException {
		addAttributeEncrypted(name, val, defVal, 0, 0, sDescription);
	}

	public void addAttribute(String name, String val, String defVal,
			int iLow, int iUp, String sDescription) throws ProjectfileException {
		// Passes false as the encryption flag.
		prjfAddAttributeString(getValidHandle(), name, val, defVal, iLow, iUp, sDescription, false);
	}

	public void addAttribute(String name, String val, String defVal,
			String sDescription) throws ProjectfileException {
		addAttribute(name, val, defVal, 0, 0, sDescription);
	}

	public void addAttribute(String name, boolean val, boolean defVal,
			int iLow, int iUp, String sDescription) throws ProjectfileException {
		// Boolean attributes also take int bounds, and these are forwarded unchanged.
		prjfAddAttributeBoolean(getValidHandle(), name, val, defVal, iLow, iUp, sDescription);
	}

	public void addAttribute(String name, boolean val, boolean defVal,
			String sDescription) throws ProjectfileException {
		addAttribute(name, val, defVal, 0, 0, sDescription);
	}

	public String[] getScriptNames() 
	{
		// Does not declare ProjectfileException, but a closed file still throws the unchecked
		// exception from getValidHandle.
		return prjfGetBdlScriptList(getValidHandle());
	}
	
	public BdlScript addBdlScript(String scriptName) 
	{
		// The new script is wrapped with the name that was passed in and the handle the native
		// call returns.
		int handle = prjfAddBdlScript(getValidHandle(), scriptName);
		return new BdlScript(this, scriptName, handle);
	}
	
	public void addDataFile(String datafileName) 
	{
		prjfAddDataFile(getValidHandle(), datafileName);
	}
	
	public LicenseInfo getLicenseInfo() 
	{
		// The LicenseInfo object is built by native code and returned directly.
		return prjfGetLicenseInfo(getValidHandle());
	}
	
	public void setLicenseInfo(LicenseInfo info) 
	{
		// Only the license and version strings are taken from info. The handle is checked first,
		// and then a null info throws NullPointerException before the native call.
		prjfSetLicenseInfo(getValidHandle(), info.getLicense(), info.getVersion());
	}
	
	public void setDefaultSettings(int iConfig) 
	{
		// The configuration int is forwarded unchanged.
		prjfSetDefaultSettings(getValidHandle(), iConfig);
	}
	
	public void addIntAttribute(String name, int val, int defVal, int iLow, int iUp) throws ProjectfileException {
		// Uses the same native call as addAttribute with int values, but the description is always
		// empty.
		prjfAddAttributeByte4(getValidHandle(), name, val, defVal, iLow, iUp, "");
	}
	
	public void addIntAttribute(String name, int val, int defVal) throws ProjectfileException {
		addIntAttribute(name, val, defVal, 0, 0);
	}

	public void addDoubleAttribute(String name, double val, double defVal, double dLow, double dUp) throws ProjectfileException {
		prjfAddAttributeDouble(getValidHandle(), name, val, defVal, dLow, dUp, "");
	}

	public void addDoubleAttribute(String name, double val, double defVal) throws ProjectfileException {
		// The zero bounds widen to 0.0.
		addDoubleAttribute(name, val, defVal, 0, 0);
	}

	public void addStringAttribute(String name, String val, String defVal, int iLow, int iUp) 
	throws ProjectfileException {
		prjfAddAttributeString(getValidHandle(), name, val, defVal, iLow, iUp, "", false);
	}

	public void addStringAttribute(String name, String val, String defVal) 
	throws ProjectfileException {
		// The bounds default to 0, and the string is stored without the encryption flag.
		addStringAttribute(name, val, defVal, 0, 0);
	}

	public void addBooleanAttribute(String name, boolean val, boolean defVal) 
	throws ProjectfileException {
		// The bounds are fixed at 0 and the description is empty.
		prjfAddAttributeBoolean(getValidHandle(), name, val, defVal, 0, 0, "");
	}
	
	public void printHandle() {
		// Prints the raw handle to standard output, 0 when closed, without the check the other
		// methods make.
		System.out.println(mPrjfHandle);
	}
	
	/**
	 * Native entry points take the handle from getValidHandle first, followed by the Java
	 * arguments in the same order as in the public wrapper.
	 */
	private native void prjfSetCurrentProfile(int handle, String sProfile)
			throws ProjectfileException;

	private native void prjfNextCurrentProfile(int handle)
			throws ProjectfileException;

	private native int prjfGetActiveWorkload(int handle)
			throws ProjectfileException;

	private native void prjfActivateProfile(int handle, String sProfile)
			throws ProjectfileException;

	private native void prjfSetCurrentWorkload(int handle, String sWorkload)
			throws ProjectfileException;

	private native void prjfNextCurrentWorkload(int handle)
			throws ProjectfileException;

	private native int prjfGetCurrentWorkload(int handle)
			throws ProjectfileException;

	private native boolean prjfDeleteWorkload(int handle, String sWorkload)
			throws ProjectfileException;

	/**
	 * Returns a String, which addWorkload passes back to its caller.
	 */
	private native String prjfAddWorkload(int handle, String sWorkload, int eType, boolean bAutoAddUsergroups)
			throws ProjectfileException;

	////////////////////////////////////////////////////////////////////
	// project settings
	////////////////////////////////////////////////////////////////////
	private native String getProjectSetting_ProjectFileVersion(int handle)
			throws ProjectfileException;
	/**
	 * There is one native method per project setting, and each takes the project handle.
	 */
	private native String getProjectSetting_BuildNumber(int handle)
			throws ProjectfileException;
	private native String getProjectSetting_BuildInfo(int handle)
			throws ProjectfileException;
	private native String getProjectSetting_ProjectName(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_ProjectDescription(int handle)
			throws ProjectfileException;

	private native int getProjectSetting_ProjectType(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_LoadtestDescription(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_LOCKED_HostName(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_LOCKED_UserName(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_OriginalFileNameTemp(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_ActualResultsDirectory(int handle)
			throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_GenerateTimeSeriesData(
			int handle) throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_WriteToRepository(
			int handle) throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_AutostartMonitoring(
			int handle) throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_UseCustomMonitoringTemplate(
			int handle) throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_OnlinePerformanceData(
			int handle) throws ProjectfileException;

	private native boolean getProjectSetting_RESULTS_Option_GenerateBaselineReport(
			int handle) throws ProjectfileException;

	private native int getProjectSetting_RESULTS_Option_TrueLogOnError(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_RESULTS_CustomTemplateFile(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_INTERVAL_TimeSeries(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_Status(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_TestType(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_ModelScriptMethod(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_ModelScriptDialog(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_AppProfile(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_AdditionalInfo(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_Workflow_ScriptName(int handle)
			throws ProjectfileException;

	private native String getProjectSetting_RunDebugAnimated(int handle)
			throws ProjectfileException;

	private native void setProjectSetting_ProjectName(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_ProjectDescription(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_LoadtestDescription(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_LOCKED_HostName(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_LOCKED_UserName(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_OriginalFileNameTemp(int handle,
			String sValue) throws ProjectfileException;
	
	private native void setProjectSetting_ActualResultsDirectory(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_GenerateTimeSeriesData(
			int handle, boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_WriteToRepository(int handle,
			boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_AutostartMonitoring(int handle,
			boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_UseCustomMonitoringTemplate(
			int handle, boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_OnlinePerformanceData(
			int handle, boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_Option_GenerateBaselineReport(
			int handle, boolean bValue) throws ProjectfileException;

	private native void setProjectSetting_RESULTS_CustomTemplateFile(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_INTERVAL_TimeSeries(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_Workflow_Status(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_Workflow_TestType(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_Workflow_ModelScriptMethod(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_Workflow_ModelScriptDialog(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_Workflow_AppProfile(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_Workflow_AdditionalInfo(int handle,
			String sValue) throws ProjectfileException;

	private native void setProjectSetting_Workflow_ScriptName(int handle, String sValue)
			throws ProjectfileException;

	private native void setProjectSetting_RunDebugAnimated(int handle, String sValue)
			throws ProjectfileException;

	////////////////////////////////////////////////////////////////////
	// BDL scripts and data files
	////////////////////////////////////////////////////////////////////

	private native int prjfAddBdlScript(int handle, String script_name);

	/**
	 * Returns the script names as an array, which getScriptNames hands out directly.
	 */
	private native String[] prjfGetBdlScriptList(int handle);

	/**
	 * Protected rather than private, so other classes in this package can call it.
	 */
	protected native void addUsergroup2BdlScript(int handle, String sScriptName);

	private native void prjfAddDataFile(int handle, String sDatafileName);

	////////////////////////////////////////////////////////////////////
	// license info and default settings
	////////////////////////////////////////////////////////////////////

	private native LicenseInfo prjfGetLicenseInfo(int handle);

	/**
	 * Takes the two strings that setLicenseInfo extracts rather than a LicenseInfo, while the
	 * getter above returns a LicenseInfo.
	 */
	private native void prjfSetLicenseInfo(int handle, String sLicense, String sVersion);

	private native void prjfSetDefaultSettings(int handle, int iConfig);

	
	////////////////////////////////////////////////////////////////////
	// system settings
	////////////////////////////////////////////////////////////////////
	private native void setSystemSetting_REPOSITORY_Actual(int handle,
			String sValue) throws ProjectfileException;
	
	private native void setSystemSetting_DIRECTORY_Data(int handle,
			String sValue) throws ProjectfileException;

	private native void setSystemSetting_GenerateVuOutputFile(int handle,
			boolean bValue) throws ProjectfileException;

	private native String getSystemSetting_REPOSITORY_Actual(int handle)
			throws ProjectfileException;

	private native String getSystemSetting_DIRECTORY_Data(int handle)
	throws ProjectfileException;

	private native boolean getSystemSetting_GenerateVuOutputFile(int handle)
			throws ProjectfileException;

	////////////////////////////////////////////////////////////////////
	// attributes
	////////////////////////////////////////////////////////////////////
	private native int[] prjfGetAttributes(int handle) throws ProjectfileException;

	/**
	 * There is one native adder per value type: four-byte int, double, string with an encryption
	 * flag, and boolean.
	 */
	private native void prjfAddAttributeByte4(int handle, String sName, int iValue, int iDefValue,
			int iLow, int iUp, String sDescription) throws ProjectfileException;

	private native void prjfAddAttributeDouble(int handle, String sName, double dValue, double dDefValue,
			double dLow, double dUp, String sDescription) throws ProjectfileException;

	private native void prjfAddAttributeString(int handle, String sName, String sValue,
			String sDefValue, int iLow, int iUp, String sDescription, boolean bEncrypted) 
	throws ProjectfileException;

	private native void prjfAddAttributeBoolean(int handle, String sName, boolean bValue,
			boolean bDefValue, int iLow, int iUp, String sDescription) throws ProjectfileException;

	private native void prjfDeleteAttribute(int handle, String sName) throws ProjectfileException;
	private native void prjfDeleteAllAttributes(int handle) throws ProjectfileException;
	
	/**
	 * Attribute accessors take an int handle and return every property as text, including the
	 * bounds and the type; only the encryption flag is a boolean.
	 */
	protected native String getAttribute_Name(int handle) throws ProjectfileException;
	protected native String getAttribute_Value(int handle) throws ProjectfileException;
	protected native String getAttribute_DefValue(int handle) throws ProjectfileException;
	protected native String getAttribute_LowBound(int handle) throws ProjectfileException;
	protected native String getAttribute_UpBound(int handle) throws ProjectfileException;
	protected native String getAttribute_Type(int handle) throws ProjectfileException;
	protected native String getAttribute_Description(int handle) throws ProjectfileException;
	protected native boolean getAttribute_IsEncrypted(int handle) throws ProjectfileException;
	/**
	 * There is one setter per value type, and the Java side does not check that the variant
	 * matches the attribute's stored type.
	 */
	protected native void setAttribute_StringValue(int handle, String sValue);
	protected native void setAttribute_IntValue(int handle, int iValue);
	protected native void setAttribute_BooleanValue(int handle, boolean bValue);
	protected native void setAttribute_DoubleValue(int handle, double dValue);

	////////////////////////////////////////////////////////////////////
	// jni native methods
	////////////////////////////////////////////////////////////////////
	private native int prjfNew(String sPrjfName) throws ProjectfileException;

	/**
	 * Like prjfNew, returns the handle that the constructor stores in mPrjfHandle.
	 */
	private native int prjfOpen(String sPrjfName) throws ProjectfileException;

	private native boolean prjfSave(int handle) throws ProjectfileException;

	private native boolean prjfSaveAs(int handle, String sPrjfName) throws ProjectfileException;

	/**
	 * Called only from close, which clears the stored handle afterwards.
	 */
	private native void prjfClose(int handle) throws ProjectfileException;

	// agent methods
	private native int[] prjfGetAgents(int handle) throws ProjectfileException;

	/**
	 * Its boolean result is what addAgent checks.
	 */
	private native boolean prjfAddAgent(int handle, String sName) throws ProjectfileException;

	private native void prjfDeleteAgent(int handle, String sName) throws ProjectfileException;

	/**
	 * Takes an agent handle from prjfGetAgents, not the project handle, and returns the name used
	 * as the cache key.
	 */
	private native String prjfGetAgentName(int handle) throws ProjectfileException;

	// protected setter interface
	protected native void setAgentSetting_ProcessorType(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	/**
	 * Agent setters take a handle plus the agent's name. Counts and ports are ints, flags are
	 * booleans, and everything else, including memory and speed, is a string.
	 */
	protected native void setAgentSetting_ProcessorCount(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_ProcessorSpeed(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_TotalMemory(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_System(int handle, String sAgentName,
			String sValue) throws ProjectfileException;

	protected native void setAgentSetting_SysVersion(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_AgentVersion(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_MaxVirtualUsers(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_AgentEnabled(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	protected native void setAgentSetting_UseSSLEncryption(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	protected native void setAgentSetting_UseAuthentication(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	protected native void setAgentSetting_Password(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_ConnectPortUnsecure(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_ConnectPortSecure(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_UseHttpTunneling(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	protected native void setAgentSetting_HttpTunnelingAddress(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_HttpTunnelingPort(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_UseSocksTunneling(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	protected native void setAgentSetting_SocksTunnelingAddress(int handle,
			String sAgentName, String sValue) throws ProjectfileException;

	protected native void setAgentSetting_SocksTunnelingPort(int handle,
			String sAgentName, int iValue) throws ProjectfileException;

	protected native void setAgentSetting_GenerateHealthData(int handle,
			String sAgentName, boolean bValue) throws ProjectfileException;

	// protected getter interface
	protected native String getAgentSetting_ProcessorType(int handle,
			String sAgentName) throws ProjectfileException;

	/**
	 * Each getter returns the same type its setter accepts.
	 */
	protected native int getAgentSetting_ProcessorCount(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_ProcessorSpeed(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_TotalMemory(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_System(int handle, String sAgentName)
			throws ProjectfileException;

	protected native String getAgentSetting_SysVersion(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_AgentVersion(int handle,
			String sAgentName) throws ProjectfileException;

	protected native int getAgentSetting_MaxVirtualUsers(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_AgentEnabled(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_UseSSLEncryption(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_UseAuthentication(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_Password(int handle,
			String sAgentName) throws ProjectfileException;

	protected native int getAgentSetting_ConnectPortUnsecure(int handle,
			String sAgentName) throws ProjectfileException;

	protected native int getAgentSetting_ConnectPortSecure(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_UseHttpTunneling(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_HttpTunnelingAddress(int handle,
			String sAgentName) throws ProjectfileException;

	protected native int getAgentSetting_HttpTunnelingPort(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_UseSocksTunneling(int handle,
			String sAgentName) throws ProjectfileException;

	protected native String getAgentSetting_SocksTunnelingAddress(int handle,
			String sAgentName) throws ProjectfileException;

	protected native int getAgentSetting_SocksTunnelingPort(int handle,
			String sAgentName) throws ProjectfileException;

	protected native boolean getAgentSetting_GenerateHealthData(int handle,
			String sAgentName) throws ProjectfileException;

	private native int prjfGetWorkloadCount(int handle)
			throws ProjectfileException;

	/**
	 * Called with workload handles from prjfGetCurrentWorkload or prjfGetActiveWorkload, not with
	 * the project handle.
	 */
	private native String prjfGetWorkloadName(int handle)
			throws ProjectfileException;

	/**
	 * Likewise takes a profile handle rather than the project handle.
	 */
	private native String prjfGetProfileName(int handle)
			throws ProjectfileException;

	private native void prjfActivateWorkload(int handle, String sWorkload)
			throws ProjectfileException;

	private native void prjfRenameWorkload(int handle, String sSrcWorkload,
			String sDestWorkload) throws ProjectfileException;

	// Workloadmodel functions.
	protected native int[] prjfGetWLUsergroups(int handle)
			throws ProjectfileException;

	/**
	 * The workload model is an int passed through as given.
	 */
	protected native void prjfSetWorkloadModel(int handle, int iModel)
			throws ProjectfileException;

	protected native int prjfGetWorkloadModel(int handle)
			throws ProjectfileException;

	// Workload setting functions.
	protected native void setWorkloadSetting_WorkloadDescription(int handle,
			String sDescription) throws ProjectfileException;

	/**
	 * The start time is carried as a string, with a separate flag for whether it is absolute.
	 */
	protected native void setWorkloadSetting_StartTime(int handle,
			String sStartTime) throws ProjectfileException;

	protected native void setWorkloadSetting_IsStartTimeAbsolute(int handle,
			boolean bAbsolute) throws ProjectfileException;

	protected native void setWorkloadSetting_BalanceLoadAcrossAgents(
			int handle, boolean bBalance) throws ProjectfileException;

	protected native String getWorkloadSetting_WorkloadDescription(int handle)
			throws ProjectfileException;

	protected native String getWorkloadSetting_StartTime(int handle)
			throws ProjectfileException;

	protected native boolean getWorkloadSetting_IsStartTimeAbsolute(int handle)
			throws ProjectfileException;

	protected native boolean getWorkloadSetting_BalanceLoadAcrossAgents(
			int handle) throws ProjectfileException;

	// Workload usergroups functions.
	private native void prjfAddWLUsergroup(int handle, String sWorkload,
			String sScript, String sUsergroup, String sProfile)
			throws ProjectfileException;

	/**
	 * Returns the handle that getWLUsergroup wraps.
	 */
	private native int prjfGetWLUsergroup(int handle, String sScript,
			String sUsergroup, String sProfile) throws ProjectfileException;

	private native void prjfDeleteWLUsergroup(int handle, String sWorkload,
			String sScript, String sUsergroup, String sProfile)
			throws ProjectfileException;

	private native void prjfDeleteAllWLUsergroups(int handle, String sWorkload)
			throws ProjectfileException;

	// Setting associatedAgents.
	protected native int prjfGetSettingAssocAgent(int handle, String sScript,
			String sUsergroup, String sProfile, String sAgent)
			throws ProjectfileException;

	protected native void prjfPutSettingAssocAgent(int handle, String sScript,
			String sUsergroup, String sProfile, String sAgent, int iParam)
			throws ProjectfileException;

	protected native void prjfDeleteAssocAgent(int handle, String sScript,
			String sUsergroup, String sProfile, String sAgent)
			throws ProjectfileException;

	// WLUgrp attributes functions.
	protected native String getWLUgrpAttribute_ProfileName(int handle)
			throws ProjectfileException;

	/**
	 * Usergroup attributes are read-only names: profile, script and usergroup.
	 */
	protected native String getWLUgrpAttribute_ScriptName(int handle)
			throws ProjectfileException;

	protected native String getWLUgrpAttribute_UsergroupName(int handle)
			throws ProjectfileException;

	// WLUgrp settings.
	protected native void setWLUgrpSetting_AutoAssignAgents(int handle,
			boolean bAutoAssignAgents) throws ProjectfileException;

	/**
	 * Usergroup settings are int counts and times plus two boolean flags, and each has a matching
	 * getter below.
	 */
	protected native void setWLUgrpSetting_Users(int handle, int iUsers)
			throws ProjectfileException;

	protected native void setWLUgrpSetting_StartTime(int handle, int iStartTime)
			throws ProjectfileException;

	protected native void setWLUgrpSetting_Enabled(int handle, boolean bEnabled)
			throws ProjectfileException;

	protected native void setWLUgrpSetting_SimulationTime(int handle,
			int iSimulationTime) throws ProjectfileException;

	protected native void setWLUgrpSetting_WarmupTime(int handle,
			int iWarmupTime) throws ProjectfileException;

	protected native void setWLUgrpSetting_MeasurementTime(int handle,
			int iMeasurementTime) throws ProjectfileException;

	protected native void setWLUgrpSetting_StartUsers(int handle,
			int iStartUsers) throws ProjectfileException;

	protected native void setWLUgrpSetting_AddUsers(int handle, int iAddUsers)
			throws ProjectfileException;

	protected native void setWLUgrpSetting_AddUserInterval(int handle,
			int iAddUserInterval) throws ProjectfileException;

	protected native void setWLUgrpSetting_NumberOfSessions(int handle,
			int iNumberOfSessions) throws ProjectfileException;

	protected native boolean getWLUgrpSetting_AutoAssignAgents(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_Users(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_StartTime(int handle)
			throws ProjectfileException;

	protected native boolean getWLUgrpSetting_Enabled(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_SimulationTime(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_WarmupTime(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_MeasurementTime(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_StartUsers(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_AddUsers(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_AddUserInterval(int handle)
			throws ProjectfileException;

	protected native int getWLUgrpSetting_NumberOfSessions(int handle)
			throws ProjectfileException;

	private native int prjfGetProfileCount(int handle)
			throws ProjectfileException;

	private native int prjfGetCurrentProfile(int handle)
			throws ProjectfileException;

	private native int prjfGetActiveProfile(int handle)
			throws ProjectfileException;

	/**
	 * Returns the name string that addProfile passes back.
	 */
	private native String prjfAddProfile(int handle, String sProfile)
			throws ProjectfileException;

	private native String prjfAddDefaultProfile(int handle)
			throws ProjectfileException;

	private native void prjfDeleteProfile(int handle, String sProfile)
			throws ProjectfileException;

	private native String prjfCopyProfile(int handle, String sSrcProfile,
			String sDestProfile) throws ProjectfileException;

	private native void prjfRenameProfile(int handle, String sSrcProfile,
			String sDestProfile) throws ProjectfileException;

	// Setter methods for profile settings
	// Signature: (handle, iSetting, value)
	protected native void setProfileSetting_BoolArray(int handle, int iSetting,
			boolean[] abValue) throws ProjectfileException;

	/**
	 * Each profile setting is addressed by an int iSetting and written through one of five typed
	 * variants. Nothing on the Java side ties an iSetting to its type.
	 */
	protected native void setProfileSetting_StringArray(int handle,
			int iSetting, String[] asValue) throws ProjectfileException;

	protected native void setProfileSetting_String(int handle, int iSetting,
			String sValue) throws ProjectfileException;

	protected native void setProfileSetting_Byte4(int handle, int iSetting,
			int iValue) throws ProjectfileException;

	protected native void setProfileSetting_Boolean(int handle, int iSetting,
			boolean bValue) throws ProjectfileException;

	// Getter methods for profile settings
	// Signature: handle:int * iSetting:int -> value
	protected native boolean[] getProfileSetting_BoolArray(int handle,
			int iSetting) throws ProjectfileException;

	/**
	 * The typed getters mirror the five setters, so read a value with the same variant that wrote
	 * it.
	 */
	protected native String[] getProfileSetting_StringArray(int handle,
			int iSetting) throws ProjectfileException;

	protected native String getProfileSetting_String(int handle, int iSetting)
			throws ProjectfileException;

	protected native int getProfileSetting_Byte4(int handle, int iSetting)
			throws ProjectfileException;

	protected native boolean getProfileSetting_Boolean(int handle, int iSetting)
			throws ProjectfileException;

	/**
	 * Unlike the other natives, takes no handle, only a name, and returns a Bandwidth object from
	 * native code.
	 */
	protected native Bandwidth getBandwidth(String sName)
			throws ProjectfileException;
}
