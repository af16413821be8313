package com.velbetia.core.bexfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides Java apis to read information from a bex file
 */
public class BexFile {

	
	private ArrayList<Usergroup> mUsergroups;
	private String mBenchmarkName;
	private int mBexId;
	private int mCurrentCoreBexId;
	
	public BexFile(String filename) throws BexFileException
	{
		BexFileScanner.initNative(); // ensure that jni library is loaded
		mUsergroups = new ArrayList<Usergroup>();
		sync_Constructor(filename); 
	}
	
	
	/**
	 * Returns the internal list itself, so changes made by a caller show up in later calls.
	 */
	public List<Usergroup> getUsergroups()
	{
		return mUsergroups;
	}
	
	public String getBenchmarkName()
	{
		return mBenchmarkName;
	}
	
	
	/**
	 * returns the highest bexfile id supported by the core perf libraries
	 */
	public int getCurrentCoreBexId()
	{
		return mCurrentCoreBexId;
	}
	
	public int getBexId()
	{
		return mBexId;
	}
	/**
	 * BexFileScanner holds one parsed file and its cursors in static native state, so the order is
	 * fixed. First readBex, then the scalar getters, then each group's transactions right after
	 * that group is fetched, and freeBex last. The whole walk holds the BexFileScanner class lock,
	 * so two BexFile objects built at once do not share that state.
	 */
	private void sync_Constructor(String filename) throws BexFileException 
	{
		synchronized (BexFileScanner.class) {
		// A read failure throws BexFileException here and leaves the constructor before any field
		// below is set.
		BexFileScanner.readBex(filename);
		mBenchmarkName = BexFileScanner.getBenchmarkName();
		mBexId = BexFileScanner.getBexId();
		mCurrentCoreBexId = BexFileScanner.getCurrentCoreBexId();
    	
		String ugrpName = BexFileScanner.getFirstUserGroup();
		// A null name ends the walk, so a file with no user groups yields an empty list, never
		// null.
		while (ugrpName != null)
		{
			Usergroup ugrp = new Usergroup(ugrpName);
			Transaction trans = BexFileScanner.getFirstTraCall();
			while (trans != null)
			{
				ugrp.addTransaction(trans);
				trans = BexFileScanner.getNextTraCall();
			}
			
			mUsergroups.add(ugrp);
			ugrpName = BexFileScanner.getNextUserGroup();
		}
		
		BexFileScanner.freeBex();
		}
	}
}
