package com.velbetia.core.utils;

/**
 * Exception thrown by the native utility calls.
 */
public class UtilsException extends Exception
{
    private static final long serialVersionUID = -452711281383430384L;
    /**
     * Never assigned by this constructor, so getErrCode returns 0.
     */
    private int mErrCode;

    public UtilsException(String msg)
    {
        super(msg);
    }

    public int getErrCode()
    {
        return mErrCode;
    }
}
