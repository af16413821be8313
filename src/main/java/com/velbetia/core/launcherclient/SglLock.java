package com.velbetia.core.launcherclient;

/**
 * Container class to store lock informations
 * @see SglClient#lock(SglLock)
 * @see SglClient#unlock(SglLock)
 * @see SglClient#getLockedBy()
 */
public class SglLock {
	
	/**
	 * Lock status (true locked and false unlocked)
	 */
	private boolean locked;
		
	/**
	 * Host agent account
	 */
	private String sOwner;
	
	
	/**
	 * Constructor
	 * @param locked Initial lock status
	 * @param owner Host agent account
	 */
	public SglLock(boolean locked, String owner) {
		// The locked flag is only informational here; lock and unlock send only the owner.
		this.locked	= locked;
		sOwner 		= owner;
	}

	
	/**
	 * Default constructor using owner parameter. All other parameters are initialized to default value.
	 * @param owner Host agent account 
	 */
	public SglLock(String owner){
		this(false, owner);
	}

	
	/**
	 * Default constructor. All parameters are initialized to default value.
	 */
	public SglLock(){
		// The owner is null and locked is false.
		this(null);
	}
	
	
	/**
	 * Lock status getter
	 * @return Lock status (true if the host is locked and false otherwise)
	 */
	public boolean getIsLocked() {
		return locked;
	}

	
	/**
	 * Host agent account getter
	 * @return Host agent account interacting with the locked host
	 */
	public String getOwner() {
		return sOwner;
	}
	
	
}
