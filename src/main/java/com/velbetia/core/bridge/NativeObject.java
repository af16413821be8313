package com.velbetia.core.bridge;

import java.util.HashMap;
import java.util.Map;

/** 
 * This abstract class provides the basis for any Java object that represents a native (C++) object.
 * Any subclass of this class will resolve the native handle that is passed to it into some
 * meaningful Java object.
 */
public abstract class NativeObject 
{

	// Maps (Integer)handle -> (NativeObject)Java object
	protected static Map<Integer,NativeObject> s_knownobjects = new HashMap<Integer,NativeObject>();
	
	
	/* Static method to load a NativeObject subclass from a handle
	 */
	public static NativeObject getObjectByHandle(int iHandle)
	{
		// Note that the data member is a HashMap, not a SynchronizedHashMap, so 
		// we must guard all access ourselves
		synchronized (NativeObject.s_knownobjects)
		{
			// The boxed key matches by int value, so any Integer with the same value finds the
			// entry.
			Integer hObject = new Integer(iHandle);
			NativeObject retval = NativeObject.s_knownobjects.get(hObject);
			
			if (retval == null)
			{
				// Raised both for handles never registered and for handles already released.
				throw new InvalidHandleException("unknown handle " + iHandle);
			}
			
			return retval;
		}
	}
	

	// Constructor remembers the native handle
	protected NativeObject(int iHandle)
	{
		// Registration happens in the base constructor, so the object can be found by handle
		// before the subclass constructor has finished. A second object with the same handle
		// replaces the first in the map.
		mHandle = iHandle;
		
		synchronized (NativeObject.s_knownobjects)
		{
			NativeObject.s_knownobjects.put( new Integer(iHandle), this );
		}
	}
	
	// returns the handle.
	protected int getHandle()
	{
		return mHandle;
	}
	
	// releases the native object
	protected void releaseObject() throws Throwable
	{
		// perform whatever release mechanism necessary *in the JVM*
		if (this.mHandle != 0)
		{
			synchronized (NativeObject.s_knownobjects)
			{
				NativeObject.s_knownobjects.remove( new Integer(this.mHandle) );
			}
			
			// Zeroing the handle makes a second release do nothing, including the one from
			// finalize.
			this.mHandle = 0;
		}
	}
	
	protected void finalize() throws Throwable
	{
		if (this.mHandle != 0)
		{
			this.releaseObject();
		}
	}

	/** Handle encoding the native object 
	 */
	private int mHandle;

}
