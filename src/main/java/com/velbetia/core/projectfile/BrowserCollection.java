/*
 * Loads browser presets once from an XML file into an ordered list of name and BrowserSettings
 * pairs. It serves lookups by name, the name list and the default preset. getInstance builds the
 * single instance and reads the file on first call, so setBrowserConfigFileName only matters
 * before then. Name lookups are case-insensitive linear scans in file order, and the first match
 * wins.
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

public class BrowserCollection {
	
	private class MapEntry {
		public String Key;
		public BrowserSettings Value;
		
		public MapEntry( String key, BrowserSettings value ) {
			Key = key;
			Value = value;
		}
	}
	
	private static String s_browserXmlPath = Utils.getSilkPerformerProgramDataDir() + "Browsers.xml";
	private LinkedList<MapEntry> m_browserSettings;
	private Document m_xmlDocument;
	private static BrowserCollection s_instance = null;
	
	public static BrowserCollection getInstance() {
		if ( s_instance == null ) {
			s_instance = new BrowserCollection();
			// Runs once; after a failed read the instance keeps whatever entries were added and is
			// not reloaded.
			s_instance.read();
		}
		
		return s_instance;
	}
	
	private BrowserCollection() {
		m_browserSettings = new LinkedList<MapEntry>();
	}
	
	private boolean hasBrowser( String browserName ) {
		boolean bContains = false;
		MapEntry entry;
		
		for ( int i=0; (i < m_browserSettings.size()) && (bContains == false); i++ ) {
			entry = m_browserSettings.get(i);
			// A null name matches nothing, so lookups for null return null.
			if ( entry.Key.equalsIgnoreCase(browserName) ) {
				bContains = true;
			}
		}
		
		return bContains;
	}
	
	private BrowserSettings getBrowser( String browserName ) {
		boolean bFound = false;
		
		MapEntry entry = null;
		
		for ( int i=0; (i < m_browserSettings.size()) && (bFound == false); i++ ) {
			entry = m_browserSettings.get(i);
			if ( entry.Key.equalsIgnoreCase(browserName) ) {
				bFound = true;
			}			
		}
		
		return (bFound ? entry.Value : null);
	}
	
	public BrowserSettings getBrowserSettings( String browserName ) {
		// Walks the list twice for a hit; returns null for an unknown name.
		return (hasBrowser(browserName) ? getBrowser(browserName) : null);
	}
	
	public static void setBrowserConfigFileName(String pathToBrowserXml) {
		s_browserXmlPath = pathToBrowserXml;
	}
	
	public static String getBrowserConfigFileName() {
		return s_browserXmlPath;
	}
	
	public String[] getAvailableBrowsers() {
		String[] browserNames = new String[m_browserSettings.size()];
		
		for ( int i=0; i < m_browserSettings.size(); i++ ) {
			// Names keep the spelling and order of the file.
			browserNames[i] = m_browserSettings.get(i).Key;
		}
		
		return browserNames;
	}
	
	public BrowserSettings getDefaultBrowserSettings() {
		BrowserSettings defaultSettings = null;
		
		
		// A browser with no IsDefault element throws; that is printed and the search goes on.
		for ( int i=0; (i < m_browserSettings.size()) && (defaultSettings == null); i++ ) {
			try {
				// Stops at the first preset whose IsDefault text is true; returns null if none is.
				if ( m_browserSettings.get(i).Value.
						getBoolean(Browser.BrowserConfiguration_IsDefault) ) 
				{
					defaultSettings = m_browserSettings.get(i).Value;
				}
			} catch ( ProjectfileException e ) {
				e.printStackTrace();
			}
		}
		
		return defaultSettings;
	}

	public boolean read() {
		boolean bSuccess = false;
		
		File fXmlFile = new File( getBrowserConfigFileName() );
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
			m_xmlDocument.getDocumentElement().normalize();
			
			// Browser elements are taken in document order, including nested ones.
			NodeList nList = m_xmlDocument.getElementsByTagName("Browser");
			
			// iterate over browsers
			Node node;
			
			for ( int idx=0; idx < nList.getLength(); idx++ ) {
				node = nList.item(idx);
				// The key is the value of the element's first attribute in the DOM map. With no
				// attributes item(0) is null, so the call throws and read returns false, keeping
				// earlier entries.
				String browserName = node.getAttributes().item(0).getNodeValue();
				// The same name is stored as the key and in the settings object, which getName
				// returns.
				m_browserSettings.add( new MapEntry( browserName, new BrowserSettings(node, browserName)) );
			}
			
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
}
