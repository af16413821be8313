/*
 * Tests two parts of the native bridge: how BridgeException splits a 32-bit native status into
 * facility and severity, and how NativeObject keeps a registry from handle to live object that
 * releaseObject empties.
 */
package com.velbetia.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.velbetia.core.PerfErrors;
import org.junit.Test;

public class BridgeTest
{
	private static BridgeException withCode(int code)
	{
		BridgeException e = new BridgeException("native failure");
		// errCode is set directly, which works because the test shares the package, so no native
		// call is needed.
		e.errCode = code;
		return e;
	}

	@Test
	public void decodesFacilityAndSeverityOfNativeCodes()
	{
		// 0xE0110025 has both top bits set, giving severity 3, and bits 16-27 hold 0x011.
		BridgeException customer = withCode(0xE0110025);
		assertEquals(0x011, customer.getNativeFacilityCode());
		assertEquals(3, customer.getNativeSeverityCode());

		assertEquals(PerfErrors.STATUS_SEVERITY_ERROR, withCode(0x80070005).getNativeSeverityCode());
		assertEquals(PerfErrors.STATUS_SEVERITY_SUCCESS, withCode(0).getNativeSeverityCode());
		assertEquals(PerfErrors.STATUS_SEVERITY_SUCCESS,
			withCode(PerfErrors.ERROR_CL_SUCCESS).getNativeSeverityCode());
	}

	private static class Handled extends NativeObject
	{
		Handled(int iHandle)
		{
			super(iHandle);
		}
	}

	@Test
	public void handleRegistryFindsLiveObjectsOnly() throws Throwable
	{
		Handled object = new Handled(4711);
		assertSame(object, NativeObject.getObjectByHandle(4711));
		// After release the handle answers like one never registered, both with "unknown handle
		// N".
		object.releaseObject();
		for (int handle : new int[] {4711, 4712})
		{
			try
			{
				NativeObject.getObjectByHandle(handle);
				fail("handle " + handle + " was found");
			}
			catch (InvalidHandleException e)
			{
				assertEquals("unknown handle " + handle, e.getMessage());
			}
		}
	}
}
