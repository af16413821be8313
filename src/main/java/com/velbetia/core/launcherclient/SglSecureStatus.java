/*
 * Groups a status code, an owner string and a lock flag as private fields.
 */
package com.velbetia.core.launcherclient;

public class SglSecureStatus
{
  private int status;
  private String sOwner;
  private boolean locked;
}
