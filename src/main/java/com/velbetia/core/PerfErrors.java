package com.velbetia.core;

/**
 * Layout of the 32-bit status codes that the native libraries report: severity in the top two
 * bits, the customer bit 29, the facility in bits 16-27 and the code in the low 16 bits.
 */
public class PerfErrors
{
	/**
	 * Example: 0xE0110025 has severity 3, the customer bit set, facility 0x011 and code 0x0025.
	 */
	public static final int SEVERITY_MASK = 0xC0000000;
	public static final int CUSTOMER_MASK = 0x20000000;
	public static final int FACILITY_MASK = 0x0FFF0000;

	public static final int STATUS_SEVERITY_SUCCESS = 0;
	public static final int STATUS_SEVERITY_ERROR = 3;

	// success status of the launcher client's facility (0x011)
	public static final int ERROR_CL_SUCCESS = 0x00110000;
}
