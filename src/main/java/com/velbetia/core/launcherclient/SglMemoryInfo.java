package com.velbetia.core.launcherclient;

/**
 * Container class to store memory information (total memory, available memory...)
 */
public class SglMemoryInfo {
	
	private long totalMem;
	private long availMem;	
	
	
	/**
	 * Stores the values as given; units are whatever the native getMemoryInfo supplies.
	 */
	public SglMemoryInfo(long tMem, long aMem) {
		totalMem = tMem;
		availMem = aMem;
	}


	public long getTotalMemory() {
		return totalMem;
	}


	public long getAvailableMemory() {
		return availMem;
	}

	
}
