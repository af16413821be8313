/*
 * Named list of transactions, filled in file order by BexFile as it walks the native cursors.
 */
package com.velbetia.core.bexfile;

import java.util.ArrayList;
import java.util.List;

public class Usergroup {

	private String mName;
	private ArrayList<Transaction> mTransactionList;
	
	protected Usergroup(String name) {
		mTransactionList = new ArrayList<Transaction>();
		mName = name;
	}
	
	protected void addTransaction(Transaction t) {
		mTransactionList.add(t);
	}
	
	/**
	 * Returns the internal list itself, so callers' changes alter the group.
	 */
	public List<Transaction> getTransactions() {
		return mTransactionList;
	}
	
	public String getName() {
		return mName;
	}
}
