/*
 * Exposes one workload of an open Projectfile as an object: each setter and getter fetches the
 * parent Projectfile and this part's handle through getValidPrjf and getValidHandle, then forwards
 * to the matching Projectfile method with that handle. getWLUsergroups first asks the Projectfile
 * for an array of usergroup handles and then has it turn that array into an Enumeration of
 * WLUsergroup wrappers.
 */
package com.velbetia.core.projectfile;

import java.util.Enumeration;

public class Workload extends Projectfilepart
{
	/**
	 * The workload model codes used with setWorkloadModel and getWorkloadModel have no Java
	 * initializer here, so each reads 0 until something assigns it.
	 */
	public static int WORKLOAD_STEADYSTATE;
	public static int WORKLOAD_INCREASING;
	public static int WORKLOAD_DYNAMIC;
	public static int WORKLOAD_QUEUING;
	public static int WORKLOAD_MONITORING;
	public static int WORKLOAD_ALLDAY;
	public static int WORKLOAD_VERIFY;
	public static int WORKLOAD_SINGLEUSER;
	public static int WORKLOAD_MERGED;
	
	// creating a Projectfile once makes sure the native side is initialized
	static
	{
    // A ProjectfileException from creating or closing the throwaway Projectfile is ignored, so
    // loading Workload still succeeds when that step fails.
    try
    {
      Projectfile dummyProjectfile = new Projectfile();
      dummyProjectfile.close();
    }
    catch (ProjectfileException pe)
    {
    }
	}
	
	public Workload(Projectfile p, String sName, int handle)
	{
		super(p, sName, handle);
	}
	
	public void setWorkloadDescription(String sParam)
		throws ProjectfileException
	{
		getValidPrjf().setWorkloadSetting_WorkloadDescription(
		                      getValidHandle(),
		                      sParam);
	}
	
	public void setStartTime(String sParam)
		throws ProjectfileException
	{
		getValidPrjf().setWorkloadSetting_StartTime(getValidHandle(),
		                                            sParam);
	}
	
	public void setIsStartTimeAbsolute(boolean bParam)
		throws ProjectfileException
	{
		getValidPrjf().setWorkloadSetting_IsStartTimeAbsolute(
		                         getValidHandle(),
		                         bParam);
	}
	
	public void setBalanceLoadAcrossAgents(boolean bParam)
		throws ProjectfileException
	{
		getValidPrjf().setWorkloadSetting_BalanceLoadAcrossAgents(
		                         getValidHandle(),
		                         bParam);
	}
	
	public String getWorkloadDescription()
		throws ProjectfileException
	{
		return getValidPrjf().getWorkloadSetting_WorkloadDescription(
		                           getValidHandle());
	}
	
	public String getStartTime()
		throws ProjectfileException
	{
		return getValidPrjf().getWorkloadSetting_StartTime(getValidHandle());
	}
	
	public boolean getIsStartTimeAbsolute()
		throws ProjectfileException
	{
		return getValidPrjf().getWorkloadSetting_IsStartTimeAbsolute(
		                           getValidHandle());
	}
	
	public boolean getBalanceLoadAcrossAgents()
		throws ProjectfileException
	{
		return getValidPrjf().getWorkloadSetting_BalanceLoadAcrossAgents(
		                           getValidHandle());
	}
	
	/**
	 * @return Usergroups belonging to this workload.
	 */
	public Enumeration<WLUsergroup> getWLUsergroups()
		throws ProjectfileException
	{
		int list[] = getValidPrjf().prjfGetWLUsergroups(getValidHandle());
		return getValidPrjf().getWLUsergroupList(list);
	}
	
	/**
	 * The model code is passed to the Projectfile as given; no range check happens on the Java
	 * side.
	 */
	public void setWorkloadModel(int eWorkload)
	throws ProjectfileException
	{
	  getValidPrjf().prjfSetWorkloadModel( getValidHandle(), eWorkload);
	}
	
	public int getWorkloadModel() throws ProjectfileException
	{
	  return getValidPrjf().prjfGetWorkloadModel( getValidHandle());
	}

}
