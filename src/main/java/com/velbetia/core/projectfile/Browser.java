/*
 * Browser view over one profile. Getters read values from the named browser preset in
 * BrowserCollection, and setters write values into the Profile through putSetting. The integer
 * constants select preset settings, and BrowserSettings decodes them into XML element names.
 * Setters do not touch the preset, so a value set here is not returned by the matching getter on
 * this object.
 */
package com.velbetia.core.projectfile;

public class Browser
{

	/**
	 * Setting ids run from 0 to 30; BrowserSettings maps only some of them to element names and
	 * returns null for the rest.
	 */
	public final static int BrowserConfiguration_ReplaceUserAgent = 0;
	public final static int BrowserConfiguration_KeepAliveSemantics = 1;
	public final static int BrowserConfiguration_ContentEncoding = 2;
	public final static int BrowserConfiguration_UserAgent = 3;
	public final static int BrowserConfiguration_Accept = 4;
	public final static int BrowserConfiguration_HttpVersion = 5;
	public final static int BrowserConfiguration_LimitConcurrentConnects = 6;
	public final static int BrowserConfiguration_LimitConnectionsPerServer = 7;
	public final static int BrowserConfiguration_MaxConnectsPerHTTP10Server = 8;
	public final static int BrowserConfiguration_MaxConnectsPerHTTP11Server = 9;
	public final static int BrowserConfiguration_MaxTotalConnects = 10;
	public final static int BrowserConfiguration_BdhName = 11;
	public final static int BrowserConfiguration_BdhId = 12;
	public final static int BrowserConfiguration_BdhLegacy = 13;
	public final static int BrowserConfiguration_JavaBridgeAlias = 14;
	public final static int BrowserConfiguration_PerformerDefines = 15;
	public final static int BrowserConfiguration_InternalAlias = 16;
	public final static int BrowserConfiguration_BDLTSupported = 17;
	public final static int BrowserConfiguration_DefaultIEMode = 18;
	public final static int BrowserConfiguration_SupportedIEModes = 19;
	public final static int BrowserConfiguration_IsMobile = 20;
	public final static int BrowserConfiguration_UserAgentHint = 21;
	public final static int BrowserConfiguration_UserAgentHintPriority = 22;
	public final static int BrowserConfiguration_IsCustom = 23;
	public final static int BrowserConfiguration_SlowJSDownload = 24;
	public final static int BrowserConfiguration_IsDefault = 25;
	public final static int BrowserConfiguration_IsLegacy = 26;
	public final static int BrowserConfiguration_ScreenX = 27;
	public final static int BrowserConfiguration_ScreenY = 28;
	public final static int BrowserConfiguration_DevicePixelRatio = 29;
	public final static int BrowserConfiguration_ScriptSuffix = 30;
	
	/**
	 * Target of every setter.
	 */
	private Profile m_prof;
	/**
	 * Source of every getter, fixed at construction.
	 */
	private BrowserSettings m_browserSettings;
	
	public Browser( Profile prof, String browserName ) {
		
		m_prof = prof;
		// Looked up case-insensitively, so a name that matches only when letter case is ignored
		// still finds the preset.
		m_browserSettings = BrowserCollection.getInstance().getBrowserSettings(browserName);
		
		// The default preset stands in for a name that is not in the presets file.
		if ( m_browserSettings == null ) {
			// If the file has no default preset either, this stays null and getters then fail with
			// NullPointerException.
			m_browserSettings = BrowserCollection.getInstance().getDefaultBrowserSettings();
		}
	}
	
	public String getName() throws ProjectfileException
	{
		// Returns the preset's own name, which is the default preset's name when the fallback was
		// used, not the name passed in.
		return m_browserSettings.getName();
	}

	public void setName(String value) throws ProjectfileException
	{
		// Writes only to the profile; the preset and getName are unchanged.
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser, value);
	}

	public boolean getOption_KeepAliveSemantics() throws ProjectfileException
	{
		// Throws ProjectfileException when the preset has no KeepAliveSemantics element; any text
		// other than true, in any letter case, reads as false.
		return m_browserSettings.getBoolean(BrowserConfiguration_KeepAliveSemantics);
	}
	
	public void setOption_KeepAliveSemantics(boolean value)
			throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_KeepAliveSemantics, value);
	}

	public boolean getOption_ContentEncoding() throws ProjectfileException
	{
		return m_browserSettings.getBoolean(BrowserConfiguration_ContentEncoding);
	}
	
	public void setOption_ContentEncoding(boolean value)
			throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_ContentEncoding, value);
	}

	public String getUserAgent() throws ProjectfileException
	{
		// Returns null when the preset has no UserAgent element.
		return m_browserSettings.getString(BrowserConfiguration_UserAgent);
	}
	
	public void setUserAgent(String value) throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_UserAgent, value);
	}

	public String getAccept() throws ProjectfileException
	{
		return m_browserSettings.getString(BrowserConfiguration_Accept);
	}
	
	public void setAccept(String value) throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_Accept, value);
	}

	public String getHttpVersion() throws ProjectfileException
	{
		return m_browserSettings.getString(BrowserConfiguration_HttpVersion) ;
	}
	
	public void setHttpVersion(String value) throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_HttpVersion, value);
	}

	public int getLimitConcurrentConnects() throws ProjectfileException
	{
		// Throws ProjectfileException when the element is missing. Throws NumberFormatException
		// when its text is not a plain integer, such as 6 with surrounding spaces.
		return m_browserSettings.getInt(BrowserConfiguration_LimitConcurrentConnects);
	}
	
	public void setLimitConcurrentConnects(int value)
			throws ProjectfileException
	{
		m_prof.putSetting(Profile.PROFSetting_INTERNET_Browser_LimitConcurrentConnects, value);
	}

}
