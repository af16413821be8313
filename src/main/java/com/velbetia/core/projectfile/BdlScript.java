/*
 * BDL script part whose addUsergroup passes its checked handle and a group name to the owning
 * project file.
 */
package com.velbetia.core.projectfile;

public class BdlScript extends Projectfilepart {

	public BdlScript(Projectfile p, String sName, int handle) {
		super(p, sName, handle);
	}

	public void addUsergroup(String usergroup) throws ProjectfileException {
		getValidPrjf().addUsergroup2BdlScript(getValidHandle(), usergroup );
	}
}
