package com.velbetia.core.sgelm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvalLicenseManagerTest
{
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final EvalLicenseManager mManager = EvalLicenseManager.getInstance();

    private static void assertRefused( EvalCheckResult result, String licenseName, String version )
    {
        assertFalse( result.isValid() );
        assertEquals( EvalLicenseManager.SGME_ERROR_NO_EVAL, result.getErrorCode() );
        assertTrue( result.getErrorString(), result.getErrorString().contains( licenseName ) );
        assertTrue( result.getErrorString(), result.getErrorString().contains( version ) );
    }

    @Test
    public void checkOutIsRefusedWithNoEvalCodeAndMessage()
    {
        EvalCheckResult result = mManager.checkOut( "Controller", "19.0", 30 );
        assertEquals( 251, result.getErrorCode() );
        assertRefused( result, "Controller", "19.0" );
    }

    @Test
    public void checkEvalAndProbeCheckOutRefuse()
    {
        assertEquals( EvalLicenseManager.NO_EVAL, mManager.checkEval( "Agent", "7.5" ) );
        assertRefused( mManager.probeCheckOut( "Agent", "7.5", 15 ), "Agent", "7.5" );
    }

    @Test
    public void homeDirectoryAndDisableLeaveEverythingRefused() throws Exception
    {
        mManager.setEvalHomeDirectory( mTmp.newFolder( "eval" ).getPath() );
        mManager.disableEval( "Analyzer", "19.0" );
        mManager.checkIn( "Analyzer", "19.0", 30 );

        assertEquals( EvalLicenseManager.NO_EVAL, mManager.checkEval( "Analyzer", "19.0" ) );
        assertRefused( mManager.checkOut( "Analyzer", "19.0", 30 ), "Analyzer", "19.0" );
        assertRefused( mManager.probeCheckOut( "Analyzer", "19.0", 30 ), "Analyzer", "19.0" );
        assertEquals( 0, mManager.getIntFeature( "Analyzer", "19.0", "maxUsers" ) );
        assertNull( mManager.getStringFeature( "Analyzer", "19.0", "edition" ) );
        assertFalse( mManager.getBoolFeature( "Analyzer", "19.0", "cloud" ) );
    }
}
