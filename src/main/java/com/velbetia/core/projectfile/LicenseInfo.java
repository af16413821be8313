/*
 * Immutable pair of license and version strings, set once by the constructor and read through
 * getters.
 */
package com.velbetia.core.projectfile;

public class LicenseInfo
{
	public LicenseInfo(String license, String version)
	{
		mLicense = license;
		mVersion = version;
	}

	public String getLicense()
	{
		return mLicense;
	}
	public String getVersion()
	{
		return mVersion;
	}

	private String mLicense;
	private String mVersion;
}
