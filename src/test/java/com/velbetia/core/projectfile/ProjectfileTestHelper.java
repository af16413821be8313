/*
 * Shared helpers: expectPrjf runs a call that must throw ProjectfileException, and saveAndReopen
 * writes, closes and reopens a project so that callers see only what the file kept.
 */
package com.velbetia.core.projectfile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Helpers that ProjectfileTest and WorkloadProfileTest share. */
class ProjectfileTestHelper
{
	interface Call { void run() throws Exception; }

	static void expectPrjf(String what, Call call)
	{
		try {
			call.run();
			// fail throws an AssertionError, which is not an Exception, so the catch below lets it
			// through.
			fail(what + " did not throw");
		} catch (Exception e) {
			assertTrue(what + ": " + e, e instanceof ProjectfileException);
		}
	}

	static Projectfile saveAndReopen(Projectfile prj, String file) throws Exception
	{
		prj.save();
		prj.close();
		return new Projectfile(file, Projectfile.OPEN);
	}
}
