/*
 * Loads bandwidth presets once from an XML file into an ordered list of name and Bandwidth pairs,
 * and answers lookups by name. getInstance creates the single instance and calls read on first
 * use, so the static path must be set before that call to take effect. Lookups scan the list in
 * file order, match names case-insensitively and return the first hit.
 */
package com.velbetia.core.projectfile;

import com.velbetia.core.utils.Utils;

import java.io.File;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BandwidthCollection {
	private class MapEntry {
		public String Key;
		public Bandwidth Value;
		
		public MapEntry( String key, Bandwidth value ) {
			Key = key;
			Value = value;
		}
	}
	
	private static String s_bandwidthXmlPath = Utils.getSilkPerformerProgramDataDir() + "WanEmulationPresets.xml";
	/**
	 * Kept in file order; duplicates are allowed, and the first matching name wins.
	 */
	private LinkedList<MapEntry> m_bandwidthPresets;
	private Document m_xmlDocument;
	private static BandwidthCollection s_instance = null;
	
	public static BandwidthCollection getInstance() {
		if ( s_instance == null ) {
			s_instance = new BandwidthCollection();
			// read runs only here; if it fails, the partly filled or empty instance is kept and
			// not retried.
			s_instance.read();
		}
		
		return s_instance;
	}
	
	private BandwidthCollection() {
		m_bandwidthPresets = new LinkedList<MapEntry>();
	}
	
	
	private boolean hasBandwidth( String bandwidthName ) {
		boolean bContains = false;
		MapEntry entry;
		
		for ( int i=0; (i < m_bandwidthPresets.size()) && (bContains == false); i++ ) {
			entry = m_bandwidthPresets.get(i);
			// A null name never matches, since equalsIgnoreCase returns false for null.
			if ( entry.Key.equalsIgnoreCase(bandwidthName) ) {
				bContains = true;
			}
		}
		
		return bContains;
	}
	
	private Bandwidth getBandwidth( String bandwidthName ) {
		boolean bFound = false;
		
		MapEntry entry = null;
		
		for ( int i=0; (i < m_bandwidthPresets.size()) && (bFound == false); i++ ) {
			entry = m_bandwidthPresets.get(i);
			if ( entry.Key.equalsIgnoreCase(bandwidthName) ) {
				bFound = true;
			}			
		}
		
		return (bFound ? entry.Value : null);
	}
	
	public Bandwidth getBandwidthSettings( String bandwidthName ) {
		// Scans twice, once to test and once to fetch; returns null for unknown or null names.
		return (hasBandwidth(bandwidthName) ? getBandwidth(bandwidthName) : null);
	}
	
	public static void setBandwidthPresetFileName(String pathToBandwidthXml) {
		s_bandwidthXmlPath = pathToBandwidthXml;
	}
	
	public static String getBandwidthPresetFileName() {
		return s_bandwidthXmlPath;
	}
	
	public String[] getAvailableBandwidthPresetNames() {
		String[] bandwidthNames = new String[m_bandwidthPresets.size()];
		
		for ( int i=0; i < m_bandwidthPresets.size(); i++ ) {
			bandwidthNames[i] = m_bandwidthPresets.get(i).Key;
		}
		
		return bandwidthNames;
	}
	
	public Bandwidth getDefaultBandwidth() {
		Bandwidth defaultSettings = null;
		
		for ( int i=0; (i < m_bandwidthPresets.size()) && (defaultSettings == null); i++ ) {
			// Picks the first preset whose isDefault is true; null when none is.
			if ( m_bandwidthPresets.get(i).Value.isDefault() ) {
				defaultSettings = m_bandwidthPresets.get(i).Value;
			}
		}
		
		return defaultSettings;
	}

	public boolean read() {
		boolean bSuccess = false;
		
		File fXmlFile = new File( getBandwidthPresetFileName() );
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;	

		try {
			// keep external entities and DTDs out of parsing
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			// parse xml
			dBuilder = dbFactory.newDocumentBuilder();
			m_xmlDocument = dBuilder.parse(fXmlFile);
			// Merges adjacent text nodes so element text reads as one value.
			m_xmlDocument.getDocumentElement().normalize();
			
			NodeList nList = m_xmlDocument.getElementsByTagName("connection");
			
			Node node;
			
			// connection elements are visited in document order, nested ones included. A Bandwidth
			// constructor failure ends the loop, keeping entries already added, and read returns
			// false.
			for ( int idx=0; idx < nList.getLength(); idx++ ) {
				node = nList.item(idx);
				Bandwidth entry = new Bandwidth(node);
				// Each entry is keyed by the preset's key value and holds a second Bandwidth built
				// from the same node.
				m_bandwidthPresets.add( new MapEntry( entry.getSpecifier(), new Bandwidth(node)) );
			}
			
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
}
