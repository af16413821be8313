/*
 * Checked exception carrying a message; getErrCode returns mErrCode, which no constructor sets, so
 * 0.
 */
package com.velbetia.core.projectfile;

public class ProjectfileException extends Exception { 

	private static final long serialVersionUID = 1805843758545577396L;

	public ProjectfileException(String msg) {
		super(msg);
	}
	
	public int getErrCode() {
		return mErrCode;
	}
	
	private int mErrCode;
	
}
