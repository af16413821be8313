/*
 * Holds the outcome of one license check-out: a validity flag, a numeric error code and an error
 * message. The native bridge returns it, and EvalLicenseManager.checkOut may overwrite the code
 * and message through the setters when the check-out is not valid.
 */
package com.velbetia.core.sgelm;

/**
 * container class for the results of the EvalLicenseManager checkOuts
 *
 */
public class EvalCheckResult
{
    private boolean mIsValid;
    private long    mErrorCode;
    private String  mErrorString;
    
    public EvalCheckResult( boolean isValid , int errorCode , String errorString )
    {
        this.mIsValid     = isValid;
        this.mErrorCode   = errorCode;
        this.mErrorString = errorString;
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    public long getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorString()
    {
        return mErrorString;
    }

    public void setErrorString( String errorString )
    {
        this.mErrorString = errorString;
    }

    public void setIsValid( boolean isValid )
    {
        this.mIsValid = isValid;
    }

    public void setErrorCode( long errorCode )
    {
        this.mErrorCode = errorCode;
    }
    
    
}
