/*
 * Holds a description of one host: its name and version, processor details, total memory, OS name
 * and version, and a free-form extra string. The constructor sets all fields and only getters
 * follow, so the values stay as constructed.
 */
package com.velbetia.core.launcherclient;

public class SglSystemInfo
{
  private String sHost;
  private String sVersion;
  private int procNumber;
  private String sProcInfo;
  private int procSpeed;
  private long totalMem;
  private String sOs;
  private String sOsVersion;
  private String sAddInfo;
  
  /**
   * Parameters map by position: proc is the processor count, speed the processor speed, mem the
   * total memory as a long, and info the extra string.
   */
  public SglSystemInfo(String host, String version, int proc, String procInfo, int speed, long mem,
                       String os, String osVersion, String info)
  {
    sHost = host;
    sVersion = version;
    procNumber = proc;
    sProcInfo = procInfo;
    procSpeed = speed;
    totalMem = mem;
    sOs = os;
    sOsVersion = osVersion;
    sAddInfo = info;
  }
  
  public String getHost()
  {
    return sHost;
  }
  
  public String getVersion()
  {
    return sVersion;
  }
  
  public String getProcInfo()
  {
    return sProcInfo;
  }
  
  public String getOs()
  {
    return sOs;
  }
  
  public String getOsVersion()
  {
    return sOsVersion;
  }
  
  public String getAddInfo()
  {
    return sAddInfo;
  }
  
  public int getProcNumber()
  {
    return procNumber;
  }
  
  public int getProcSpeed()
  {
    return procSpeed;
  }
  
  public long getTotalMem()
  {
    return totalMem;
  }
}
