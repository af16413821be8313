/*
 * Declares native utility functions and loads their library on demand. Each wrapper method except
 * extendSystemClasspath calls initNative before its native call, while Filenames, Keywords and
 * OsEnvironment load the library in their static initializers and reach the protected natives
 * through package access. Failures of the natives that declare it arrive as UtilsException.
 * extendSystemClasspath is pure Java and adds a directory to the system class loader by
 * reflection.
 */
package com.velbetia.core.utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Utility methods with a native implementation in the "perfUtilsBridge" library.
 *
 */
public class Utils
{
    // Shared object (DLL/so) initialization status.
    private static boolean sSuccessfullyInitialized = false;

    // Native implementations.
    private static native void utilsEnableUNCAccess( String sUNCPath , String sUsername , String sPassword )  throws UtilsException;
    private static native String utilsGetErrorMsg( int nErrCode ) throws UtilsException;
    private static native void utilsExtendProcessPath( String sPathToAdd )  throws UtilsException;
    private static native String utilsGetSilkTestInstallDir();
    private static native String utilsGetSilkPerformerProgramDataDir();

    protected static native boolean isBdlKeyword(String word);
    protected static native boolean isJavaKeyword(String word);
    protected static native String  isValidSilkPerformerProjectName(String filename);
    protected static native boolean isValidJavaClassName(String word);

    protected static native void setEnvironmentVariable(String key, String value);
    protected static native String getEnvironmentVariable(String key);

    public static native boolean makeFileWritable(String filename);

    // Initializes the dll.
    public static synchronized void initNative() {
        // Unlike EvalLicenseManager, there is no catch here: an UnsatisfiedLinkError reaches the
        // caller and leaves the flag false, so the next call retries the load.
        if (!sSuccessfullyInitialized) {
            System.loadLibrary("perfUtilsBridge");
            sSuccessfullyInitialized = true;
        }
    }

    // Wrapper to native DLL methods.

    public static boolean enableUNCAccess( String sUNCPath , String sUsername , String sPassword )  throws UtilsException
    {
        Utils.initNative();
        Utils.utilsEnableUNCAccess( sUNCPath , sUsername , sPassword );
        // Always true once the native call returns; failure surfaces as UtilsException instead.
        return true;
    }

    public static String getErrorMsg( int nErrCode )  throws UtilsException
    {
        Utils.initNative();
        return utilsGetErrorMsg( nErrCode );
    }

    /**
     * Extends the PATH environment variable of the current process with the given directory.
     * 
     * @param folderPath The directory to add to the PATH.
     * 
     * @throws UtilsException if the native call fails.
     */
    public static void extendProcessPath( String folderPath ) throws UtilsException
    {
        Utils.initNative();
        Utils.utilsExtendProcessPath( folderPath );
    }

    public static boolean makeFileWritable( File file ) {
        Utils.initNative();
        // Delegates to the native String overload with the absolute path, so a relative file
        // resolves against the working directory.
        return makeFileWritable( file.getAbsolutePath() );
    }

    public static String getSilkTestInstallDir() {
        Utils.initNative();
        return Utils.utilsGetSilkTestInstallDir();
    }

    public static String getSilkPerformerProgramDataDir() {
        Utils.initNative();
        return Utils.utilsGetSilkPerformerProgramDataDir();
    }

    public static void extendSystemClasspath( String folderPath ) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, MalformedURLException, NoSuchMethodException, SecurityException {
        // The cast throws ClassCastException unless the system class loader is a URLClassLoader.
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class<?> sysclass = URLClassLoader.class;
        Method method = sysclass.getDeclaredMethod("addURL", URL.class);
        // addURL is protected in URLClassLoader, so reflection must make it accessible before
        // invoking it on the system loader.
        method.setAccessible(true);
        File f = new File(folderPath);
        // File.toURI adds a trailing slash when the path is an existing directory, which
        // URLClassLoader needs in order to treat it as a class folder.
        method.invoke(sysloader, new Object[]{f.toURI().toURL()});
    }

}
