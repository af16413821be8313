/*
 * Network bandwidth preset with up and down rates, latency, packet loss, duplex, family and
 * default flags. It is built either from an XML connection element, read through the inherited
 * settings helpers, or from plain values. The value constructors chain down to the private no-node
 * constructor. Static helpers list the preset names loaded by BandwidthCollection and the fixed
 * specifier constants.
 */
package com.velbetia.core.projectfile;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class Bandwidth extends XmlBackedSettings {
	
	public static String BANDWIDTH_BLUETOOTH;
	public static String BANDWIDTH_GPRS;
	public static String BANDWIDTH_EDGE;
	public static String BANDWIDTH_UMTS;
	public static String BANDWIDTH_HSDPA;
	public static String BANDWIDTH_HSPA;
	public static String BANDWIDTH_LTE;
	public static String BANDWIDTH_WLAN_WIFI;
	public static String BANDWIDTH_MODEM;
	public static String BANDWIDTH_ISDN;
	public static String BANDWIDTH_T1;
	public static String BANDWIDTH_GLITE;
	public static String BANDWIDTH_ADSL;
	public static String BANDWIDTH_VDSL;
	public static String BANDWIDTH_HDSL;
	public static String BANDWIDTH_SDSL;
	public static String BANDWIDTH_HIGHSPEED;
	public static String BANDWIDTH_CUSTOM;
	
	static {
		// Runs once when the class is first initialized, before any constructor or static helper
		// here.
		Projectfile.initNative();
	}
	
	private Bandwidth() {
		// No XML node backs value-built presets; every value constructor ends here.
		super(null);
	}

	public Bandwidth(Node xmlNode) throws ProjectfileException {
		super(xmlNode);
		mIsDefault = false;
		mSpecifier = getString("key");
		Node down = getNodeForName("bandwidthDown");
		String unit = getString("bandwidthUnit");
		// Both rates share one unit: kbps multiplies by 1000, Mbps by 1000000 and anything else by
		// 1, so avg 256 with kbps gives 256000. The product is int arithmetic, so an Mbps avg
		// above 2147 leaves int range.
		mDownStream = getInt(down, "avg") * (unit.equals("kbps") ? 1000 : unit.equals("Mbps") ? 1000000 : 1);
		Node up = getNodeForName("bandwidthUp");
		mUpStream = getInt(up, "avg") * (unit.equals("kbps") ? 1000 : unit.equals("Mbps") ? 1000000 : 1);
		Node latency = getNodeForName("lantency");
		// Latency is taken as is, with no unit scaling.
		mLatency = getInt(latency, "avg");
		mPacketDrop = getFloat("packetLoss");
		mDuplex = getBoolean("duplex");
	}
	
	public Bandwidth(String family, String specifier, int upStream, int downStream, boolean duplex, int latency, float packetDrop) {
		// Chains through the five- and four-argument constructors with isDefault false. It then
		// replaces their zero latency and drop and sets family, which the other constructors leave
		// null.
		this(specifier, upStream, downStream, duplex, false);
		mLatency = latency;
		mPacketDrop = packetDrop;
		mFamily = family;
	}
	
	public Bandwidth(String specifier, int upStream, int downStream, boolean duplex, boolean isDefault) {
		this(specifier, upStream, downStream, duplex);
		mIsDefault = isDefault;
	}
	
	public Bandwidth(String specifier, int upStream, int downStream, boolean duplex) {
		this();
		mSpecifier = specifier;
		mUpStream = upStream;
		mDownStream = downStream;
		mDuplex = duplex;
		// Drop and latency start at zero; only the seven-argument constructor sets them.
		mPacketDrop = 0;
		mLatency = 0;
	}
	
	public String getSpecifier() {
		return mSpecifier;
	}
		
	public int getUpStream() {
		return mUpStream;
	}
	
	public int getDownStream() {
		return mDownStream;
	}
	
	public boolean isDuplex() {
		return mDuplex;
	}
	
	public boolean isDefault() {
		return mIsDefault;
	}
	
	public float getPacketDrop() {
		return mPacketDrop;
	}
	
	public String getFamily() {
		return mFamily;
	}
	
	public int getLatency() {
		return mLatency;
	}
	
	private String mSpecifier;
	private String mFamily;
	private int mUpStream;
	private int mDownStream;
	private int mLatency;
	private float mPacketDrop;
	private boolean mDuplex;
	private boolean mIsDefault;
	
	/**
	 * Loads BandwidthCollection on first use and copies its preset names in file order; the list
	 * is empty if loading failed.
	 */
	public static ArrayList<String> getAllNetworkEmulationPresets() {
		ArrayList<String> list = new ArrayList<String>();
		String[] bandwidthPresets = BandwidthCollection.getInstance().getAvailableBandwidthPresetNames();
		
		for ( int i=0; i < bandwidthPresets.length; i++ ) {
			list.add(bandwidthPresets[i]);
		}
		
		return list;
	}
	
	/**
	 * Lists the 18 specifier constants in declaration order, one entry each, whatever their
	 * current values.
	 */
	public static ArrayList<String> getAllBandwidthSpecifiers() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(BANDWIDTH_BLUETOOTH);
		list.add(BANDWIDTH_GPRS);
		list.add(BANDWIDTH_EDGE);
		list.add(BANDWIDTH_UMTS);
		list.add(BANDWIDTH_HSDPA);
		list.add(BANDWIDTH_HSPA);
		list.add(BANDWIDTH_LTE);
		list.add(BANDWIDTH_WLAN_WIFI);
		list.add(BANDWIDTH_MODEM);
		list.add(BANDWIDTH_ISDN);
		list.add(BANDWIDTH_T1);
		list.add(BANDWIDTH_GLITE);
		list.add(BANDWIDTH_ADSL);
		list.add(BANDWIDTH_VDSL);
		list.add(BANDWIDTH_HDSL);
		list.add(BANDWIDTH_SDSL);
		list.add(BANDWIDTH_HIGHSPEED);
		list.add(BANDWIDTH_CUSTOM);
		return list;
	}
}
