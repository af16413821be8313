/*
 * Checked exception with no message or cause; its only constructor takes no arguments.
 */
package com.velbetia.core.scci;

public class SourceControlException extends Exception
{

  private static final long serialVersionUID = 6999580648949965369L;

  public SourceControlException()
  {
    super();
  }
  
  
}
