package com.velbetia.core.bridge;

import com.velbetia.core.PerfErrors;

public class BridgeException extends RuntimeException
{
	private static final long serialVersionUID = 920516182968711445L;
					
	// Cause of this exception  
	Throwable cause = null;

	// native error code
	public int errCode = 0;


    public BridgeException()
    {
        super();
    }

    /**
     * Constructs a BridgeException with a detail message.
     * @param s the detail message
     */
    public BridgeException(String s) 
    {
        super(s);
    }

    public BridgeException(String s, Throwable cause)
    {
    	super(s);
    	// Stored in this class's own field, which getCause returns instead of the cause held by
    	// Throwable.
    	this.cause = cause;
    }

	public BridgeException(Throwable cause)
	{
		super();
    	this.cause = cause;
	}


    /**
     * Method used to retrieve cause of this exception
     * @return Throwable subclass
     */
    public Throwable getCause()
    {
        return cause;
    }

    /**
     * Get the facility code of the underlying native error code.
     * 
     * @return facility code (don't forget to double-check that you've really read an error code! As
     * STATUS_SEVERITY_SUCCESS and STATUS_SEVERITY_ERROR have a facility code of 0, you must check for both of
     * these!).  
     */
    public int getNativeFacilityCode()
    {
        // Keeps the FACILITY_MASK bits and moves them down 16 places, giving the facility number
        // itself rather than its shifted bit pattern.
        return (errCode&PerfErrors.FACILITY_MASK) >> 16;
    }
    
    /**
     * @return the severity bits of a customer error code, otherwise STATUS_SEVERITY_ERROR or
     * STATUS_SEVERITY_SUCCESS
     */
    public int getNativeSeverityCode()
    {
        // Only codes with a CUSTOMER_MASK bit carry their own severity, taken from the top two
        // bits by the unsigned shift of 30. Any other code is reduced to plain success or error.
        if ((errCode&PerfErrors.CUSTOMER_MASK) != 0)
        {
        	return (errCode&PerfErrors.SEVERITY_MASK) >>> 30;
        }
        else 
        {
        	// Both 0 and ERROR_CL_SUCCESS count as success, and every other value counts as an
        	// error.
        	if ((PerfErrors.ERROR_CL_SUCCESS != errCode) && (0 != errCode))
        	{
        		return PerfErrors.STATUS_SEVERITY_ERROR;
        	}
        	else
        	{
        		return PerfErrors.STATUS_SEVERITY_SUCCESS;
        	} 
        }
    }

}
