/*
 * Holds one processor's number, speed, model, stepping and a text description, all fixed by the
 * constructor and read through getters only.
 */
package com.velbetia.core.launcherclient;

public class SglProcessorInfo
{
  private int procNumber;
  private int speed;
  private String sInfo;
  private int model;
  private int stepping;
  
  /**
   * The argument order puts the string last, after the four ints, which differs from the order of
   * the fields.
   */
  public SglProcessorInfo(int procNumber, int speed, int model, int stepping, String sInfo)
  {
    this.procNumber = procNumber;
    this.speed = speed;
    this.sInfo = sInfo;
    this.model = model;
    this.stepping = stepping;
  }
  
  public int getProcNumber()
  {
    return procNumber;
  }
  
  public int getSpeed()
  {
    return speed;
  }
  
  public String getInfo()
  {
    return sInfo;
  }
  
  public int getModel()
  {
    return model;
  }
  
  public int getStepping()
  {
    return stepping;
  }
}
