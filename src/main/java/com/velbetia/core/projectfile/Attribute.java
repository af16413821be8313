/*
 * Wraps one attribute of a project file, addressed by its own handle rather than by name. Values
 * are written through typed overloads, but every getter returns a String, so callers parse numbers
 * and flags themselves.
 */
package com.velbetia.core.projectfile;

public class Attribute extends Projectfilepart {
	public static String NAME_TBYTE4;
	public static String NAME_TSTRING;
	public static String NAME_TBOOL;
	public static String NAME_TREAL8;

	public Attribute(Projectfile projectfile, String sName, int handle) {
		super(projectfile, sName, handle);
	}

	/**
	 * Unlike the other methods, this one catches a ProjectfileException and returns null, so
	 * callers must treat null as a failed lookup. The name is fetched from the file on each call
	 * rather than kept from the constructor.
	 */
	@Override
	public String getName() {
		String sResult = null;

		try {
			sResult = getValidPrjf().getAttribute_Name(getValidHandle());
		} catch (ProjectfileException e) {
			sResult = null;
		}

		return sResult;
	}

	/**
	 * Java picks the overload from the argument's static type: an int literal goes to
	 * setAttribute_IntValue, and 1.0 goes to setAttribute_DoubleValue.
	 */
	public void setValue(String value) throws ProjectfileException {
		getValidPrjf().setAttribute_StringValue(getValidHandle(), value);
	}

	public void setValue(int value) throws ProjectfileException {
		getValidPrjf().setAttribute_IntValue(getValidHandle(), value);
	}

	public void setValue(boolean value) throws ProjectfileException {
		getValidPrjf().setAttribute_BooleanValue(getValidHandle(), value);
	}

	public void setValue(double value) throws ProjectfileException {
		getValidPrjf().setAttribute_DoubleValue(getValidHandle(), value);
	}

	public String getValue() throws ProjectfileException {
		return getValidPrjf().getAttribute_Value(getValidHandle());
	}

	public String getDefaultValue() throws ProjectfileException {
		return getValidPrjf().getAttribute_DefValue(getValidHandle());
	}

	public String getLowerbound() throws ProjectfileException {
		return getValidPrjf().getAttribute_LowBound(getValidHandle());
	}

	public String getUpperbound() throws ProjectfileException {
		return getValidPrjf().getAttribute_UpBound(getValidHandle());
	}

	public String getType() throws ProjectfileException {
		return getValidPrjf().getAttribute_Type(getValidHandle());
	}

	public String getDescription() throws ProjectfileException {
		return getValidPrjf().getAttribute_Description(getValidHandle());
	}

	public boolean isEncrypted() throws ProjectfileException {
		return getValidPrjf().getAttribute_IsEncrypted(getValidHandle());
	}
}
