/*
 * Checks that CoreVersionInfo.main prints one line made of the component name, version, build
 * number and date and a fixed vendor suffix, by capturing standard output while main runs.
 */
package com.velbetia.core;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CoreVersionInfoTest
{
    @Test
    public void mainPrintsNameVersionBuildDateAndVendor()
    {
        CoreVersionInfo info = new CoreVersionInfo();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            CoreVersionInfo.main(new String[0]);
        }
        finally
        {
            // Standard output is restored in finally so a failing main does not leave later tests
            // writing into the buffer.
            System.setOut(original);
        }
        String line = "(core) " + info.getComponentName() + " " + info.getMajorVersion() + "."
            + info.getMinorVersion() + ", build " + info.getBuildNumber() + " (" + info.getBuildDate()
            + "), Example Software Ltd";
        assertTrue(out.toString(), out.toString().contains(line + System.lineSeparator()));
    }
}
