package com.velbetia.core;

/**
 * Every getter returns a compile-time constant, so all instances report the same values and the
 * constructor keeps no state.
 */
public class CoreVersionInfo
{
    private static final String VENDOR = "Example Software Ltd";
    
    // Immutable strings describing this particular version 
    private static final String COMPONENT_NAME = "Core";
    private static final String MAJOR_VERSION = "19";
    private static final String MINOR_VERSION = "0";
    private static final String BUILD_NUMBER = "8012";
    private static final String BUILD_DATE = "2018-06-11";
 
    // 'constructor' does nothing, version strings are immutable
    public CoreVersionInfo(){};

    // Component 
    public String getComponentName() 
    {
        return COMPONENT_NAME; 
    }
   
    // Major version   
    public String getMajorVersion() 
    {
        return MAJOR_VERSION; 
    }

    // Minor version   
    public String getMinorVersion() 
    {
        return MINOR_VERSION;
    }

    // Build number
    public String getBuildNumber() 
    {
        return BUILD_NUMBER;
    }

    // Build date
    public String getBuildDate() 
    {
        return BUILD_DATE;
    }
   
	// Console only - 'toString' is for user-friendly reading.  Cannot be translated
	public String toString() 
	{
		return COMPONENT_NAME + " " + MAJOR_VERSION + "." + MINOR_VERSION + ", build " + BUILD_NUMBER
			+ " (" + BUILD_DATE + "), " + VENDOR;
	}

    // Simple stub to test loading of version info.
    public static void main(String[] args)
    {
        // Creating an instance and printing it is enough to show the class loads and runs.
        System.out.println("(core) ");
        System.out.println("(core) " + new CoreVersionInfo().toString());        
        System.out.println("(core) ");
    }
}
