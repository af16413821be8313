/*
 * Holds four strings describing an operating system; the constructor sets them once and there are
 * only getters, so the values stay as constructed.
 */
package com.velbetia.core.launcherclient;

public class SglOsInfo
{  
  private String sVendor;
  private String sVersion;
  private String sBuild;
  private String sSpec;
  
  public SglOsInfo(String vendor, String version, String build, String spec)
  {
    sVendor = vendor;
    sVersion = version;
    sBuild = build;
    sSpec = spec;
  }
  
  public String getVendor()
  {
    return sVendor;
  }
  
  public String getVersion()
  {
    return sVersion;
  }
  
  public String getBuild()
  {
    return sBuild;
  }
  
  public String getSpec()
  {
    return sSpec;
  }
}
