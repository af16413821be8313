/*
 * Carries the result of the native SccInit call for one source control provider: the native
 * context handle that SourceControlSession hands to each native call, along with the provider
 * name, auxiliary path label, capability value and comment lengths. Every field is a plain value
 * set by the constructor and replaceable through its setter, with no checks.
 */
package com.velbetia.core.scci;

public class Context
{
  private int mContextHandle; // pointer to native structure
  private String mSccName;
  private String mAuxPathLabel;
  private int mSccCaps;
  private int mCheckoutCommentLen;
  private int mCommentLen;
  public Context(int handle, String sccName, String auxPathLabel,
                 int sccCaps, int checkoutCommentLen, int commentLen)
  {
    super();
    mContextHandle = handle;
    mSccName = sccName;
    mAuxPathLabel = auxPathLabel;
    mSccCaps = sccCaps;
    mCheckoutCommentLen = checkoutCommentLen;
    mCommentLen = commentLen;
  }
  public int getContextHandle()
  {
    return mContextHandle;
  }
  /**
   * Replacing the handle changes what every later SourceControlSession operation sends to the
   * native side, because each call reads it again from this object.
   */
  public void setContextHandle(int contextHandle)
  {
    mContextHandle = contextHandle;
  }
  public String getSccName()
  {
    return mSccName;
  }
  public void setSccName(String sccName)
  {
    mSccName = sccName;
  }
  public String getAuxPathLabel()
  {
    return mAuxPathLabel;
  }
  public void setAuxPathLabel(String auxPathLabel)
  {
    mAuxPathLabel = auxPathLabel;
  }
  public int getSccCaps()
  {
    return mSccCaps;
  }
  public void setSccCaps(int sccCaps)
  {
    mSccCaps = sccCaps;
  }
  public int getCheckoutCommentLen()
  {
    return mCheckoutCommentLen;
  }
  public void setCheckoutCommentLen(int checkoutCommentLen)
  {
    mCheckoutCommentLen = checkoutCommentLen;
  }
  public int getCommentLen()
  {
    return mCommentLen;
  }
  public void setCommentLen(int commentLen)
  {
    mCommentLen = commentLen;
  }
}
