/*
 * Base for parts of a project file, holding the owning Projectfile, a name and an int handle. The
 * getValid accessors throw ProjectfileException for a null owner or a zero handle.
 */
package com.velbetia.core.projectfile;

public abstract class Projectfilepart {
	
	public Projectfilepart(Projectfile p, String sName, int handle) {
		mPrjf = p;
		msName = sName;
		mHandle = handle;
	}	
	
	public Projectfile getValidPrjf() throws ProjectfileException {
		if (mPrjf == null)
			throw new ProjectfileException("Projectfile handle is null");
		return mPrjf;
	}

	public String getName() {
		return msName;
	}	
	
	public int getValidHandle() throws ProjectfileException {
		if (mHandle == 0)
			throw new ProjectfileException("Handle is null");
		return mHandle;
	}
	
	private Projectfile mPrjf; 
	private String msName;
	private int mHandle;
}
