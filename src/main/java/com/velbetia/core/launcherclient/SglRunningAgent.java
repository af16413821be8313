/*
 * Pairs a name with an instance count; both are set by the constructor and can only be read
 * afterwards through getters.
 */
package com.velbetia.core.launcherclient;

public class SglRunningAgent
{
  private String sName;
  private int instances;
  
  public SglRunningAgent(String name, int inst)
  {
    sName = name;
    instances = inst;
  }
  
  public String getName()
  {
    return sName;
  }
  
  public int getInstanceCount()
  {
    return instances;
  }
}
