package com.velbetia.core.projectfile;

/**
 * Wraps one workload usergroup as a parent project file plus an integer handle; every accessor
 * forwards to the project file with that handle.
 */
public class WLUsergroup
{
	private Projectfile mPrjf;
	/**
	 * Zero marks a missing usergroup; the handle is kept as given and checked only when it is
	 * used.
	 */
	private int mHandle;
	
	public WLUsergroup(Projectfile projectfile, int handle)
	{
		mPrjf = projectfile;
		mHandle = handle;
	}

	// convenience method to access an object
	public int getValidHandle() throws ProjectfileException
	{
		// Fails before any call reaches the project file, so a usergroup built with handle 0
		// throws on every getter and setter.
		if (mHandle == 0)
			throw new ProjectfileException("WLUsergroup-handle is null");
		return mHandle;
	}

	// convenience method to access parent object
	public Projectfile getPrjf()
	{
		return mPrjf;
	}

	/**
	 * Profile, script and usergroup name together identify this usergroup in the agent association
	 * calls below.
	 */
	public String getProfileName() throws ProjectfileException
	{
		return getPrjf().getWLUgrpAttribute_ProfileName(getValidHandle());
	}
		
	public String getScriptName() throws ProjectfileException
	{
		return getPrjf().getWLUgrpAttribute_ScriptName(getValidHandle());
	}
	
	public String getUsergroupName() throws ProjectfileException
	{
		return getPrjf().getWLUgrpAttribute_UsergroupName(getValidHandle());
	}
		
	/**
	 * The manual agent assignment methods below require this setting to be false.
	 */
	public void setWLUgrpSetting_AutoAssignAgents(boolean bParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_AutoAssignAgents(getValidHandle(),
		                                            bParam);
	}
	
	/**
	 * Count of virtual users run concurrently; a matching getter reads it back.
	 */
	public void setWLUgrpSetting_Users(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_Users(getValidHandle(),
		                                 iParam);
	}
	
	public void setWLUgrpSetting_StartTime(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_StartTime(getValidHandle(),
		                                     iParam);
	}
	
	public void setWLUgrpSetting_Enabled(boolean bParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_Enabled(getValidHandle(),
		                                   bParam);
	}
	
	public void setWLUgrpSetting_SimulationTime(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_SimulationTime(getValidHandle(),
		                                          iParam);
	}
	
	public void setWLUgrpSetting_WarmupTime(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_WarmupTime(getValidHandle(),
		                                      iParam);
	}
	
	public void setWLUgrpSetting_MeasurementTime(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_MeasurementTime(getValidHandle(),
		                                           iParam);
	}
	
	public void setWLUgrpSetting_StartUsers(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_StartUsers(getValidHandle(),
		                                      iParam);
	}
	
	/**
	 * With StartUsers 10, AddUsers 5 and AddUserInterval 30, the group has 10 users at first and
	 * 15 after 30 seconds, going by the getter descriptions.
	 */
	public void setWLUgrpSetting_AddUsers(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_AddUsers(getValidHandle(),
		                                    iParam);
	}
	
	public void setWLUgrpSetting_AddUserInterval(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_AddUserInterval(getValidHandle(),
		                                           iParam);
	}
	
	public void setWLUgrpSetting_NumberOfSessions(int iParam)
		throws ProjectfileException
	{
		getPrjf().setWLUgrpSetting_NumberOfSessions(getValidHandle(),
		                                            iParam);
	}
	
	public boolean getWLUgrpSetting_AutoAssignAgents()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_AutoAssignAgents(getValidHandle());
	}
	
	/**
	 * @return Number of virtual users (instances of script) to run concurrently.
	 */
	public int getWLUgrpSetting_Users()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_Users(getValidHandle());
	}
	
	/**
	 * @return Start time (in seconds) after beginning of workload.
	 */
	public int getWLUgrpSetting_StartTime()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_StartTime(getValidHandle());
	}
	
	/**
	 * @return Whether usergroup is taking part in the workload.
	 */
	public boolean getWLUgrpSetting_Enabled()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_Enabled(getValidHandle());
	}
	
	/**
	 * @return Time (in seconds) after which to end test.
	 */
	public int getWLUgrpSetting_SimulationTime()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_SimulationTime(getValidHandle());
	}
	
	/**
	 * @return Time (in seconds) after which to begin measuring.
	 */
	public int getWLUgrpSetting_WarmupTime()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_WarmupTime(getValidHandle());
	}

	/**
	 * @return Time (in seconds) for which to collect data.
	 */
	public int getWLUgrpSetting_MeasurementTime()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_MeasurementTime(getValidHandle());
	}
	
	/**
	 * @return Number of virtual users to start in first interval.
	 */
	public int getWLUgrpSetting_StartUsers()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_StartUsers(getValidHandle());
	}
	
	/**
	 * @return Number of virtual users to add in every following interval.
	 */
	public int getWLUgrpSetting_AddUsers()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_AddUsers(getValidHandle());
	}
	
	/**
	 * @return Time (in seconds) to wait until starting new users.
	 */
	public int getWLUgrpSetting_AddUserInterval()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_AddUserInterval(getValidHandle());
	}
	
	/**
	 * @return Number of concurrent sessions this usergroup starts.
	 */
	public int getWLUgrpSetting_NumberOfSessions()
		throws ProjectfileException
	{
		return getPrjf().getWLUgrpSetting_NumberOfSessions(getValidHandle());
	}
	
	/**
	 * Returns the number of users of this usergroup assigned to the specified agent.
	 * <pre>
	 * Agent must be assigned to workload
	 * Usergroup must have "Auto Assign Agents" == false
	 * </pre>
	 * @param sAgent       agent of the workload
	 */
	public int getWLUgrpSetting_AssocAgent(String sAgent)
		throws ProjectfileException
	{
		// These calls use the project file's own handle instead of this usergroup's, so a zero
		// usergroup handle is not checked here. The group is identified by its three names
		// instead, each fetched through a separate call.
		return getPrjf().prjfGetSettingAssocAgent(
		                         getPrjf().getValidHandle(),
		                         getScriptName(),
		                         getUsergroupName(),
		                         getProfileName(),
		                         sAgent);
	}
	
	/**
	 * Assigns the number of users running in this Usergroup to the specified agent.
	 * <pre>
	 * Agent must be assigned to workload
	 * Usergroup must have "Auto Assign Agents" == false
	 * </pre>
	 * @param sAgent       agent of the workload
	 * @param iUsers       number of users assigned to agent
	 */
	public void putWLUgrpSetting_AssocAgent(String sAgent, 
	                                        int iUsers)
		throws ProjectfileException
	{
		// The association is stored under script, usergroup and profile name, so renaming any of
		// them afterwards may no longer reach the stored user count.
		getPrjf().prjfPutSettingAssocAgent(
		                         getPrjf().getValidHandle(),
		                         getScriptName(),
		                         getUsergroupName(),
		                         getProfileName(),
		                         sAgent,
		                         iUsers);
	}

	/**
	 * Deletes the relations between a usergroup and an agent
	 * @param sAgent       agent of the workload
	 */
	public void deleteWLUgrpSetting_AssocAgent(String sAgent)
		throws ProjectfileException
	{
		// Removes only the link between this usergroup and the given agent.
		getPrjf().prjfDeleteAssocAgent(
		                         getPrjf().getValidHandle(),
		                         getScriptName(),
		                         getUsergroupName(),
		                         getProfileName(),
		                         sAgent);
	}
}
