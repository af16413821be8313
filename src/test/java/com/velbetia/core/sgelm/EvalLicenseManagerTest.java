/*
 * Checks that the shared license manager instance refuses every evaluation query for one product
 * and version. The refusal must hold both from the start and after an evaluation home folder is
 * set, the product is disabled and a checkout is returned.
 */
package com.velbetia.core.sgelm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvalLicenseManagerTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private final EvalLicenseManager mManager = EvalLicenseManager.getInstance();

    private void assertAllRefused() {
        assertEquals(EvalLicenseManager.NO_EVAL, mManager.checkEval("Analyzer", "19.0"));
        // The plain checkout and the probe must refuse in the same way: the result is invalid,
        // carries SGME_ERROR_NO_EVAL, and has a message that names the product.
        for (EvalCheckResult result : new EvalCheckResult[] { mManager.checkOut("Analyzer", "19.0", 30),
                mManager.probeCheckOut("Analyzer", "19.0", 30) }) {
            assertFalse(result.isValid());
            assertEquals(EvalLicenseManager.SGME_ERROR_NO_EVAL, result.getErrorCode());
            assertTrue(result.getErrorString(), result.getErrorString().contains("Analyzer"));
        }
        // A refused product gives default values: zero for an int feature, null for a string and
        // false for a boolean.
        assertEquals(0, mManager.getIntFeature("Analyzer", "19.0", "maxUsers"));
        assertNull(mManager.getStringFeature("Analyzer", "19.0", "edition"));
        assertFalse(mManager.getBoolFeature("Analyzer", "19.0", "cloud"));
    }

    @Test
    public void everythingIsRefusedAlsoAfterSettingHomeAndDisabling() throws Exception {
        assertAllRefused();
        mManager.setEvalHomeDirectory(mTmp.newFolder("eval").getPath());
        mManager.disableEval("Analyzer", "19.0");
        // The checkIn comes with no prior successful checkout, yet the later refusals must stay
        // the same.
        mManager.checkIn("Analyzer", "19.0", 30);
        assertAllRefused();
    }
}
