/*
 * Holds one transaction record read from a bex file: its name, a count, and a type decoded from
 * the sign of the raw count passed to the protected constructor.
 */
package com.velbetia.core.bexfile;

public class Transaction {

	private String mName;
	private int mCount;
	private int mType;
	
	
	public static final int TYPE_BEGIN = -1;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_END = -2;
	public static final int TYPE_UNKNOWN = -3;
	
	protected Transaction(String name, int count) {
		mName = name;
		// Zero counts as normal, so raw 0 keeps count 0 with TYPE_NORMAL.
		if (count >= 0) {
			mCount = count;
			mType = TYPE_NORMAL;
		} else {
			// negative counts encode the transaction type
			mCount = 1;
			// For example, raw -1 gives TYPE_BEGIN, -2 gives TYPE_END and -7 gives TYPE_UNKNOWN,
			// each with count 1.
			switch (count) {
			case TYPE_BEGIN:
				mType = TYPE_BEGIN;
				break;
			case TYPE_END:
				mType = TYPE_END;
				break;
			default:
				mType = TYPE_UNKNOWN;
			}
		}
	}
	
	public String getName()
	{
		return mName;
	}
	
	public int getType() {
		return mType;
	}
	
	public int getCount()
	{
		return mCount;
	}
	
}
