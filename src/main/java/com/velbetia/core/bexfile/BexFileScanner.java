package com.velbetia.core.bexfile;

import java.util.Iterator;
import java.util.List;

/**
 * Java to c bridge to call c code to read information from a bex file
 */
class BexFileScanner {

	/**
	 * Reads bex file and populates data structures.  throws exception on failure 
	 */
	public static native void readBex(String filename) throws BexFileException;
	
	/**
	 * This needs to be called after BexFileScanner.readBex() to clean up native resources
	 */
	public static native void freeBex();
	
	/**
	 * First/Next pairs walk a native cursor. Call First before Next, and a null result ends the
	 * walk.
	 */
	public static native String getFirstUserGroup();
	public static native String getNextUserGroup();
	/**
	 * Yields the transactions of the user group last returned by getFirstUserGroup or
	 * getNextUserGroup.
	 */
	public static native Transaction getFirstTraCall();
	public static native Transaction getNextTraCall();
	
	public static native String getBenchmarkName();
	public static native int getBexId();

	public static native int getCurrentCoreBexId();

	
	
    private static native void testBexFileScanner(String name);

    private static boolean sSuccessfullyInitialized = false;
    
    
    /**
     * Called by java code to initialize the native library once
     */
    protected synchronized static void initNative()
    {
    	// Synchronized so two first callers cannot both load the library. If loadLibrary throws,
    	// the flag stays false and the next call tries again.
    	if (sSuccessfullyInitialized == false) {
    		System.loadLibrary("perfBexScannerBridge");
    		sSuccessfullyInitialized = true;
    	}
    }
    
    
	/**
	 * Diagnostic entry point where args[0] is the bex file path. The file is read once by the
	 * native test routine and again through BexFile.
	 */
	public static void main(String[] args) throws Exception
	{
		initNative();
		testBexFileScanner(args[0]);
		System.out.println("current core bexid: " + getCurrentCoreBexId());
		BexFile bx = new BexFile(args[0]);
		System.out.println(bx.getBenchmarkName());
		System.out.println(bx.getBexId());
		List<Usergroup> l = bx.getUsergroups();
		Iterator<Usergroup> i;
		
		System.out.println("printing names of usergroups");
		for (i = l.iterator(); i.hasNext(); ) {
			Usergroup ugrp = i.next();
			System.out.println("name of usergroup = " + ugrp.getName());
		}
		
		for (i = l.iterator(); i.hasNext(); )
		{
			Usergroup ugrp = i.next();
			System.out.println(ugrp.getName());
			Iterator<Transaction> i2 = ugrp.getTransactions().iterator();
			while (i2.hasNext())
			{
				Transaction t = i2.next();
				if (t != null) {
					System.out.print("  " + t.getName() + " :" + t.getCount());
					// TYPE_NORMAL and TYPE_UNKNOWN get no suffix, only a line break.
					switch (t.getType()) {
					case Transaction.TYPE_BEGIN:
						System.out.println(" (BEGIN)");
						break;
					case Transaction.TYPE_END:
						System.out.println(" (END)");
						break;
					default:
						System.out.println();
					}
				}
			}
		}
	}
	
}
