package com.velbetia.core.launcherclient;

/**
 * Base exception class of the system launcher client
 */
public class SglException extends Exception {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID	= 4191557515301860548L;
	
	/**
	 * Error code related to the native exception
	 */
	private int mErrCode = 0;
	
	
	/**
	 * Constructor
	 * @param sMessage Specific error message
	 */
	public SglException(String sMessage) {
		//Forward message to the parent constructor
		super(sMessage);
	}
	
	/**
	 * Exception code getter
	 * @return Error code related to the native exception
	 */
	public int getErrCode() {
		//Return code
		return mErrCode;
	}

}
