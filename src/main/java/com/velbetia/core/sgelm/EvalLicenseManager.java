/*
 * Wraps the native evaluation-license library behind a lazily created singleton. Creating the
 * instance loads the library and initializes its constants once, and a static flag records whether
 * that worked. checkEval, disableEval and setEvalHomeDirectory consult that flag, while the other
 * methods call the native bridge directly. checkOut turns a failed check-out into one of two error
 * codes by asking checkEval whether the evaluation has expired.
 */
package com.velbetia.core.sgelm;

public class EvalLicenseManager {
    /**
     * Status values returned by checkEval; EXPIRED is 0, the value checkOut tests for.
     */
    static public int INVALID_INSTALLATION = -2;
    static public int NO_EVAL = -1;
    static public int EXPIRED = 0;

    /**
     * Error codes checkOut writes into a failed result: 250 when checkEval reports expiry, 251 for
     * any other status.
     */
    static public int SGME_ERROR_EVAL_EXPIRED = 250;
    static public int SGME_ERROR_NO_EVAL = 251;

    // Shared object (DLL/so) initialization status.
    private static boolean sSuccessfullyInitialized = false;

    // The singleton.
    private static EvalLicenseManager sInstance = null;

    // Initializes the native constants; called once after the library is loaded.
    private static native void initConstants();

    private native int bridgeCheckEval(String licenseName, String version);
    private native EvalCheckResult bridgeCheckOut(String licenseName, String version, int days);
    private native EvalCheckResult bridgeProbeCheckOut(String licenseName, String version, int days);
    private native void bridgeCheckIn(String licenseName, String version, int days);
    private native void bridgeDisableEval(String licenseName, String version);
    private native int bridgeGetIntFeature(String licenseName, String version, String varName);
    private native String bridgeGetStringFeature(String licenseName, String version, String varName);
    private native boolean bridgeGetBoolFeature(String licenseName, String version, String varName);
    private native boolean bridgeInstallEval(String licenseName, String version, String key, int days);
    private native void bridgeSetEvalHomeDirectory(String homeDir);

    /**
     * Synchronized and guarded by the flag, so the library loads only once; if loading or
     * initConstants throws UnsatisfiedLinkError, the flag stays false and a later call tries
     * again.
     */
    public static synchronized void initNative() {
        if (!sSuccessfullyInitialized) {
            try {
                System.loadLibrary("sgElmBridgeDll");
                initConstants();
                sSuccessfullyInitialized = true;
            } catch (UnsatisfiedLinkError e) {
                sSuccessfullyInitialized = false;
            }
        }
    }

    // Singleton implementation.
    public static EvalLicenseManager getInstance() {
        // The first call builds the instance, whose constructor runs initNative.
        if (sInstance == null)
            sInstance = new EvalLicenseManager();
        return sInstance;
    }

    private EvalLicenseManager() {
        initNative();
    }

    public int checkEval(String licenseName, String version) {
        // Without a loaded library, returns INVALID_INSTALLATION (-2) instead of calling native
        // code.
        if (!sSuccessfullyInitialized)
            return INVALID_INSTALLATION;

        return bridgeCheckEval(licenseName, version);
    }

    public EvalCheckResult checkOut(String licenseName, String version, int days) {
        EvalCheckResult result = bridgeCheckOut(licenseName, version, days);
        // On failure, asks checkEval for the reason: a status of 0 gives code 250 with a fixed
        // expiry message, and any other status, such as -1 or -2, gives 251 and keeps whatever
        // message the native call set.
        if ( !result.isValid() )
        {
            int check = checkEval( licenseName, version );
            String errStr;
            if ( check == 0 )
            {
                errStr = "Your evaluation period has expired.";
                result.setErrorString( errStr );
                result.setErrorCode( SGME_ERROR_EVAL_EXPIRED );
            }
            else
            {
                result.setErrorCode( SGME_ERROR_NO_EVAL );
            }
        }
        return result;
    }

    public EvalCheckResult probeCheckOut(String licenseName, String version, int days) {
        EvalCheckResult result = bridgeProbeCheckOut(licenseName, version, days);
        return result;
    }

    public void checkIn(String licenseName, String version, int days) {
        bridgeCheckIn(licenseName, version, days);
    }

    public void disableEval(String licenseName, String version) {
        if (sSuccessfullyInitialized)
            bridgeDisableEval(licenseName, version);
    }

    public int getIntFeature(String licenseName, String version, String varName) {
        return bridgeGetIntFeature(licenseName, version, varName);
    }

    public String getStringFeature(String licenseName, String version, String varName) {
        return bridgeGetStringFeature(licenseName, version, varName);
    }

    public boolean getBoolFeature(String licenseName, String version, String varName) {
        return bridgeGetBoolFeature(licenseName, version, varName);
    }

    public void setEvalHomeDirectory(String homeDir) {
        if (sSuccessfullyInitialized)
            bridgeSetEvalHomeDirectory(homeDir);
    }
}
