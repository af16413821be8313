/*
 * Checked IOException subtype holding only a message; BexFile and the native readBex declare it.
 */
package com.velbetia.core.bexfile;

import java.io.IOException;

public class BexFileException extends IOException
{
	private static final long serialVersionUID = 4728084844964320738L;

	public BexFileException(String msg)
	{
		super(msg);
	}
}
