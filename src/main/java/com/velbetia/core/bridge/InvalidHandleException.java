package com.velbetia.core.bridge;

/**
 * Thrown by NativeObject.getObjectByHandle for a handle that is unknown or already released.
 */
public class InvalidHandleException extends BridgeException
{
	/**
	 * Fixed serialization version; keep it unless the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidHandleException(String s)
	{
		super(s);
	}
}
