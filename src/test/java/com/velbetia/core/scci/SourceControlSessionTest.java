/*
 * Exercises SourceControlSession against a provider library, with a fresh repository path and
 * working folder per test in a temporary folder. Most calls report failure by a negative or
 * non-zero return code rather than by throwing. Two sessions with different users and working
 * folders can open the same repository at once.
 */
package com.velbetia.core.scci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceControlSessionTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  private String mRepo;
  private File mWork;

  @Before
  public void setUp() throws Exception
  {
    // This is only a path; the repository folder is made by openProject with the create flag.
    mRepo = new File(mTmp.getRoot(), "repo").getPath();
    mWork = mTmp.newFolder("work");
  }

  private SourceControlSession openSession(String user, File work)
  {
    SourceControlSession session = new SourceControlSession("test", "provider.so");
    // The last argument asks for the repository to be created when it is missing.
    assertEquals(0, session.openProject(user, mRepo, work.getPath(), "project", true));
    return session;
  }

  private File write(File dir, String name, String text) throws Exception
  {
    File file = new File(dir, name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Runs history in a fresh JVM, since the provider prints it to the process's standard output; it
   * starts the session with the one-argument constructor and initialize, which must load the library.
   */
  public static void main(String[] args)
  {
    SourceControlSession session = new SourceControlSession("history");
    session.initialize("provider.so");
    session.openProject("viewer", args[0], args[1], "", false);
    System.exit(session.history(1, args[2], 0));
  }

  @Test
  public void openProjectCreatesRepository()
  {
    SourceControlSession session = new SourceControlSession("test", "provider.so");
    // Before the repository exists, getProjectPath gives null.
    assertNull(session.getProjectPath("alice", mRepo, mWork.getPath(), false, false));

    assertEquals(0, session.openProject("alice", mRepo, mWork.getPath(), "project", true));
    assertEquals(mRepo, session.getProjectPath("alice", mRepo, mWork.getPath(), false, false));
    assertEquals(0, session.closeProject());
  }

  @Test
  public void addCheckoutCheckinAndHistory() throws Exception
  {
    SourceControlSession session = openSession("alice", mWork);
    File a = write(mWork, "a.txt", "one");
    assertEquals(0, session.add(1, a.getPath(), "first a", SourceControlSession.SCC_FILETYPE_TEXT));
    // A checkout and then a checkin of changed content make version 2.
    assertEquals(0, session.checkout(1, "a.txt", "editing", 0));
    write(mWork, "a.txt", "two");
    assertEquals(0, session.checkin(1, "a.txt", "second a", 0));

    // Runs this class's main with the same library path and class path, passing the repository,
    // the working folder and the file; stderr is merged so failures show in the captured text.
    Process history = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"),
        SourceControlSessionTest.class.getName(), mRepo, mWork.getPath(), "a.txt")
        .redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = history.getInputStream())
    {
      byte[] buf = new byte[4096];
      // read gives -1 at end of stream, which ends the loop.
      for (int n; (n = in.read(buf)) > 0; )
        out.write(buf, 0, n);
    }
    String printed = out.toString("UTF-8");
    // The child's exit status is the return of history, so 0 means success; the printed text is
    // the assertion message.
    assertEquals(printed, 0, history.waitFor());
    assertTrue(printed, printed.contains("version 1 by alice: first a"));
    assertTrue(printed, printed.contains("version 2 by alice: second a"));
  }

  @Test
  public void getBringsFileToAnotherWorkingFolder() throws Exception
  {
    SourceControlSession session = openSession("alice", mWork);
    assertEquals(0, session.add(1, write(mWork, "a.txt", "one").getPath(), "", 0));

    File fresh = mTmp.newFolder("fresh");
    // A second user's session on the same repository, with an empty working folder.
    SourceControlSession other = openSession("bob", fresh);
    // get copies the repository's file into bob's folder with the content alice added.
    assertEquals(0, other.get(1, "a.txt", SourceControlSession.SCC_GET_FILES));
    assertEquals("one", read(new File(fresh, "a.txt")));
  }

  @Test
  public void openingMissingRepositorySilentlyFails()
  {
    SourceControlSession session = new SourceControlSession("test", "provider.so");
    // Without the create flag a missing repository gives a non-zero code, makes no folder and
    // throws nothing.
    assertNotEquals(0, session.openProject("alice", mRepo, mWork.getPath(), "", false));
    assertFalse(new File(mRepo).exists());
  }

  @Test
  public void badOptionFileCountAndContextGiveErrorCodes()
  {
    SourceControlSession session = openSession("alice", mWork);
    // An unknown option, a count of 2 with one file name and a zeroed context handle each give a
    // negative code.
    assertTrue(session.setOption(-12345, 1) < 0);
    assertTrue(session.get(2, "a.txt", 0) < 0);
    session.getContext().setContextHandle(0);
    assertTrue(session.closeProject() < 0);
  }
}
