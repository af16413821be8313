/*
 * Package-private wrapper over one Browser XML element that reads settings by the integer ids
 * declared in Browser. An id is first turned into a child element name, and the node is then found
 * through the inherited getNodeForName. Its text content is returned as a string or parsed to int
 * or boolean. A missing element gives null from getString and a ProjectfileException from the
 * typed getters.
 */
package com.velbetia.core.projectfile;

import org.w3c.dom.Node;

class BrowserSettings extends XmlBackedSettings {
	private String m_browserName;
	
	public BrowserSettings(Node node, String browserName) {
		super(node);
		// The name comes from the caller; BrowserCollection passes the element's first attribute
		// value.
		m_browserName = browserName;
	}
	
	public String getName() {
		return m_browserName;
	}
	
	/**
	 * Returns the element name for ids that have one and null for all others, including ids
	 * outside 0 to 30. For example, 3 gives UserAgent and 12 gives null.
	 */
	private String getNodeNameForEnum(int setting) {
		StringBuilder strNodeName = new StringBuilder();
		
		boolean bSuccess = true;
		
		switch( setting ) {
			case Browser.BrowserConfiguration_ReplaceUserAgent:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_KeepAliveSemantics:
				strNodeName.append("KeepAliveSemantics");
				break;
			case Browser.BrowserConfiguration_ContentEncoding:
				strNodeName.append("ContentEncoding");
				break;
			case Browser.BrowserConfiguration_UserAgent:
				strNodeName.append("UserAgent");
				break;
			case Browser.BrowserConfiguration_Accept:
				strNodeName.append("Accept");
				break;
			case Browser.BrowserConfiguration_HttpVersion:
				strNodeName.append("HttpVersion");
				break;
			case Browser.BrowserConfiguration_LimitConcurrentConnects:
				strNodeName.append("LimitConcurrentConnects");
				break;
			case Browser.BrowserConfiguration_LimitConnectionsPerServer:
				strNodeName.append("LimitConnectionsPerServer");
				break;
			case Browser.BrowserConfiguration_MaxConnectsPerHTTP10Server:
				strNodeName.append("MaxConnectsPerHTTP10Server");
				break;
			case Browser.BrowserConfiguration_MaxConnectsPerHTTP11Server:
				strNodeName.append("MaxConnectsPerHTTP11Server");
				break;
			case Browser.BrowserConfiguration_MaxTotalConnects:
				strNodeName.append("MaxTotalConnects");
				break;
			case Browser.BrowserConfiguration_BdhName:
				strNodeName.append("BdhName");
				break;
			case Browser.BrowserConfiguration_BdhId:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_BdhLegacy:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_JavaBridgeAlias:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_PerformerDefines:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_InternalAlias:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_BDLTSupported:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_DefaultIEMode:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_SupportedIEModes:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_IsMobile:
				strNodeName.append("IsMobile");
				break;
			case Browser.BrowserConfiguration_UserAgentHint:
				strNodeName.append("UserAgentHint");
				break;
			case Browser.BrowserConfiguration_UserAgentHintPriority:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_IsCustom:
				strNodeName.append("IsCustom");
				break;
			case Browser.BrowserConfiguration_SlowJSDownload:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_IsDefault:
				strNodeName.append("IsDefault");
				break;
			case Browser.BrowserConfiguration_IsLegacy:
				strNodeName.append("IsLegacy");
				break;
			case Browser.BrowserConfiguration_ScreenX:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_ScreenY:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_DevicePixelRatio:
				bSuccess = false;
				break;
			case Browser.BrowserConfiguration_ScriptSuffix:
				bSuccess = false;
				break;
			default:
				bSuccess = false;
				break;
		}
		
		// Null rather than an empty string marks ids with no element.
		if ( !bSuccess ) {
			return null;
		}
		
		return strNodeName.toString();
	}
	
	public Node getNodeForEnum(int setting) {
		String nodeName = getNodeNameForEnum(setting);
		// Passes null straight on for ids without an element name.
		return getNodeForName(nodeName);
	}
	
	public String getString(int setting) {
		Node node = getNodeForEnum(setting);
		
		if ( node != null ) {
			// Returns the text of the element and all its descendants, whitespace included.
			return node.getTextContent();
		}
		
		return null;
	}
	
	public int getInt(int setting) throws ProjectfileException {
		String nodeValue = getString(setting);
		
		if ( nodeValue != null ) {
			// Text 6 gives 6. Text that is not a plain integer, including text with surrounding
			// whitespace, throws the unchecked NumberFormatException instead of
			// ProjectfileException.
			return Integer.parseInt( nodeValue );
		}
		
		// Reached only when no element was found for the id.
		throw new ProjectfileException("Not a valid number.");
	}
	
	public boolean getBoolean(int setting) throws ProjectfileException {
		String nodeValue = getString(setting);
		
		if ( nodeValue != null ) {
			// Case-insensitive: TRUE gives true, while yes, 1 or empty text give false.
			return Boolean.parseBoolean(nodeValue);
		}
		
		throw new ProjectfileException( "Not a boolean value." );
	}
}
