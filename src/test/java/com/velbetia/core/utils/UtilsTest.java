/*
 * Exercises the core utility classes through their observable effects: keyword and name checks,
 * environment variables, folder lookups driven by the environment, file permissions, PATH and
 * classpath extension, and error codes. Several tests change the environment of the test process
 * itself, so a value set in one test stays visible to the others unless it is restored. The child
 * helper starts a shell after such a change, so the test can prove that new processes see the
 * update.
 */
package com.velbetia.core.utils;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the script with sh -c and returns the first line it prints, or null if it prints
     * nothing. It waits for the shell to exit before returning.
     */
    private static String child(String script) throws Exception {
        // ProcessBuilder copies the current process environment when it is created, so the child
        // sees whatever OsEnvironment.set has changed by this point.
        Process p = new ProcessBuilder("sh", "-c", script).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line = r.readLine();
            p.waitFor();
            return line;
        }
    }

    @Test
    public void keywordsAndNames() {
        assertTrue(Keywords.isBdlKeyword("DclTrans"));
        assertFalse(Keywords.isBdlKeyword("dcltransaction"));
        assertTrue(Keywords.isJavaKeyword("class"));
        assertFalse(Keywords.isJavaKeyword("Class"));
        assertTrue(Filenames.isValidJavaClassName("Script_1"));
        assertFalse(Filenames.isValidJavaClassName("int"));
        assertNull(Filenames.isValidSilkPerformerProjectName("Shop test 2.1"));
        assertNotNull(Filenames.isValidSilkPerformerProjectName("a:b"));
    }

    @Test
    public void environment() throws Exception {
        OsEnvironment.set("UtilsTest_Var", "test;test");
        assertEquals("test;test", OsEnvironment.get("UtilsTest_Var"));
        // The lookup is expected to ignore case in the variable name.
        assertEquals("test;test", OsEnvironment.get("utilstest_var"));
        // The value is quoted in the echo so the shell prints the semicolon as text instead of
        // treating it as a command separator.
        assertEquals("test;test", child("echo \"$UtilsTest_Var\""));
        // Setting null removes the variable, so the following get returns null.
        OsEnvironment.set("UtilsTest_Var", null);
        assertNull(OsEnvironment.get("UtilsTest_Var"));
    }

    @Test
    public void folderSettings() {
        String programData = System.getenv("CORE_PROGRAMDATA_DIR");
        try {
            OsEnvironment.set("CORE_PROGRAMDATA_DIR", "/opt/data");
            // The folder comes back with a trailing slash, for example /opt/data becomes
            // /opt/data/.
            assertEquals("/opt/data/", Utils.getSilkPerformerProgramDataDir());
            OsEnvironment.set("CORE_PROGRAMDATA_DIR", null);
            // An unset program-data variable yields an empty string, while an unset install
            // variable below yields null.
            assertEquals("", Utils.getSilkPerformerProgramDataDir());
            OsEnvironment.set("CORE_INSTALL_DIR", "/opt/core");
            assertEquals("/opt/core", Utils.getSilkTestInstallDir());
            OsEnvironment.set("CORE_INSTALL_DIR", null);
            assertNull(Utils.getSilkTestInstallDir());
        } finally {
            OsEnvironment.set("CORE_PROGRAMDATA_DIR", programData);
        }
    }

    @Test
    public void makeFileWritable() throws Exception {
        File f = tmp.newFile("ro.txt");
        // The r--r----- mode removes the owner write bit, so the later contains check can only
        // pass if makeFileWritable added it back.
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("r--r-----"));
        assertTrue(Utils.makeFileWritable(f));
        assertTrue(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        // A file that does not exist makes the call return false instead of throwing.
        assertFalse(Utils.makeFileWritable(new File(tmp.getRoot(), "missing.txt")));
    }

    @Test
    public void extendProcessPath() throws Exception {
        File dir = tmp.newFolder("bin");
        File tool = new File(dir, "utilstest-tool");
        Files.write(tool.toPath(), "#!/bin/sh\necho found\n".getBytes("UTF-8"));
        // The execute bit is needed because the shell runs the tool by its bare name, found
        // through the extended PATH.
        tool.setExecutable(true);
        Utils.extendProcessPath(dir.getPath());
        assertEquals("found", child("utilstest-tool"));
        try {
            Utils.extendProcessPath(new File(tmp.getRoot(), "missing").getPath());
            fail();
        } catch (UtilsException e) {
            assertTrue(e.getMessage().contains("missing"));
            // The exception's error code maps back to a fixed message through getErrorMsg.
            assertEquals("the folder does not exist", Utils.getErrorMsg(e.getErrCode()));
        }
    }

    @Test
    public void enableUNCAccess() throws Exception {
        // An existing local folder counts as accessible and returns true.
        assertTrue(Utils.enableUNCAccess(tmp.getRoot().getPath(), "user", "secret"));
        String missing = new File(tmp.getRoot(), "share").getPath();
        try {
            Utils.enableUNCAccess(missing, "user", "secret");
            fail();
        } catch (UtilsException e) {
            assertTrue(e.getMessage().contains(missing));
        }
    }

    @Test
    public void errorMessages() throws Exception {
        try {
            // A code that has no message makes getErrorMsg throw, and the thrown exception carries
            // the same code.
            Utils.getErrorMsg(0xE0FF7777);
            fail();
        } catch (UtilsException e) {
            assertEquals(0xE0FF7777, e.getErrCode());
        }
    }

    @Test
    public void extendSystemClasspath() throws Exception {
        File src = tmp.newFile("UtilsTestAddedLater.java");
        Files.write(src.toPath(), "public class UtilsTestAddedLater {}".getBytes("UTF-8"));
        File out = tmp.newFolder("classes");
        // Null streams make the compiler use the standard streams, and zero means the compile
        // succeeded. The output folder is not on the classpath at start-up.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), src.getPath()));
        Utils.extendSystemClasspath(out.getPath());
        // The class can only be loaded by name through the system class loader once its folder has
        // been added.
        assertEquals("UtilsTestAddedLater",
                Class.forName("UtilsTestAddedLater", true, ClassLoader.getSystemClassLoader()).getName());
    }
}
