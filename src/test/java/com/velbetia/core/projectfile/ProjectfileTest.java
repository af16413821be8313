/*
 * Tests Projectfile mostly by round trips: a test builds a project in the temporary folder, saves,
 * closes and reopens it through saveAndReopen, and checks what came back. Only the reopened object
 * shows what the file stored. Other tests check through expectPrjf which misuses throw
 * ProjectfileException. saveAndReopen returns a new object, so tests reassign prj and fetch parts
 * again from it.
 */
package com.velbetia.core.projectfile;

import static org.junit.Assert.*;
import static com.velbetia.core.projectfile.ProjectfileTestHelper.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectfileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String name)
	{
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void newProjectSavesReopensAndSavesAs() throws Exception
	{
		String file = path("shop.ltp"), copy = path("copy.ltp");
		Projectfile prj = new Projectfile(file, Projectfile.NEW);
		// NEW names the project after the file without its extension, shop.ltp giving shop, and
		// fills in a non-empty build info.
		assertEquals("shop", prj.getProjSetting_ProjectName());
		assertEquals(Projectfile.PROJECT_TYPE_BusinessTransaction, prj.getProjSetting_ProjectType());
		assertFalse(prj.getProjSetting_BuildInfo().isEmpty());
		// saveAs moves the project to copy.ltp, so the later save writes there and shop.ltp is
		// never created.
		prj.saveAs(copy);
		prj.setProjSetting_ProjectDescription("only in the copy");
		prj.save();
		prj.close();
		assertFalse(new File(file).exists());
		Projectfile again = new Projectfile(copy, Projectfile.OPEN);
		assertEquals("shop", again.getProjSetting_ProjectName());
		assertEquals("only in the copy", again.getProjSetting_ProjectDescription());
		again.close();
	}

	@Test
	public void projectAndSystemSettingsSurviveReopen() throws Exception
	{
		String file = path("settings.ltp");
		// The one-argument constructor starts an empty project, with empty descriptions and system
		// flags off.
		Projectfile prj = new Projectfile(file);
		assertEquals("", prj.getProjSetting_LoadtestDescription());
		assertFalse(prj.getSystemSetting_GenerateVuOutputFile());
		// Newline, tab and backslash must come back unchanged from the saved file.
		prj.setProjSetting_LoadtestDescription("two lines\nwith\ttab and \\ backslash");
		prj.setProjSetting_Workflow_Status(Projectfile.WORKFLOW_STATUS_RunLoadtest);
		prj.setProjSetting_RESULTS_Option_OnlinePerformanceData(true);
		prj.setSystemSetting_ActualRepository("repo");
		prj.setSystemSetting_DirectoryData("data");
		prj.setSystemSetting_GenerateVuOutputFile(true);
		prj = saveAndReopen(prj, file);
		assertEquals("two lines\nwith\ttab and \\ backslash", prj.getProjSetting_LoadtestDescription());
		// The workflow status reads back as the decimal string of the constant.
		assertEquals("" + Projectfile.WORKFLOW_STATUS_RunLoadtest, prj.getProjSetting_Workflow_Status());
		assertTrue(prj.getProjSetting_RESULTS_Option_OnlinePerformanceData());
		assertEquals("repo", prj.getSystemSetting_ActualRepository());
		assertEquals("data", prj.getSystemSetting_DirectoryData());
		assertTrue(prj.getSystemSetting_GenerateVuOutputFile());
		prj.close();
	}

	@Test
	public void scriptsKeepOrderUsergroupsAndDataFiles() throws Exception
	{
		String file = path("scripts.ltp");
		Projectfile prj = new Projectfile(file);
		BdlScript first = prj.addBdlScript("b.bdf");
		prj.addBdlScript("a.bdf").addUsergroup("Readers");
		first.addUsergroup("Buyers");
		// Adding a name that exists gives back the same script with the same handle, not a second
		// entry.
		assertEquals(first.getValidHandle(), prj.addBdlScript("b.bdf").getValidHandle());
		prj.addDataFile("customers.csv");
		prj = saveAndReopen(prj, file);
		// Scripts keep their order of addition; they are not sorted by name.
		assertArrayEquals(new String[] { "b.bdf", "a.bdf" }, prj.getScriptNames());
		// No getter is used for usergroups and data files, so the saved text is searched for them.
		String text = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		assertTrue(text.contains("Buyers") && text.contains("Readers") && text.contains("customers.csv"));
		prj.close();
	}

	@Test
	public void attributesOfEachTypeReadBackAndDelete() throws Exception
	{
		String file = path("attrs.ltp");
		Projectfile prj = new Projectfile(file);
		// The overload picks the type: the int form takes value, default, lower and upper bound
		// and gives TBYTE4; the double form gives TREAL8; the encrypted form gives TSTRING; the
		// boolean form gives TBOOL.
		prj.addAttribute("users", 5, 1, 1, 100, "how many");
		prj.addAttribute("think", 2.5, 1.0, "seconds");
		prj.addAttributeEncrypted("pass", "secret", "", "password");
		prj.addBooleanAttribute("debug", true, false);
		prj = saveAndReopen(prj, file);
		List<Attribute> attrs = prj.getAttributes();
		// getAttributes keeps the order of addition.
		assertEquals(4, attrs.size());
		Attribute users = attrs.get(0), think = attrs.get(1), pass = attrs.get(2), debug = attrs.get(3);
		assertEquals("users", users.getName());
		assertEquals(Attribute.NAME_TBYTE4, users.getType());
		assertEquals("5 1 1 100 how many", users.getValue() + " " + users.getDefaultValue() + " "
				+ users.getLowerbound() + " " + users.getUpperbound() + " " + users.getDescription());
		assertEquals(Attribute.NAME_TREAL8, think.getType());
		assertEquals("2.5", think.getValue());
		assertEquals(Attribute.NAME_TSTRING, pass.getType());
		assertTrue(pass.isEncrypted());
		assertFalse(users.isEncrypted());
		assertEquals(Attribute.NAME_TBOOL, debug.getType());
		assertEquals("true", debug.getValue());
		// Setters work on attribute objects of the reopened project and reach the file at the next
		// save.
		users.setValue(7);
		think.setValue(0.1);
		pass.setValue("other");
		debug.setValue(false);
		prj.deleteAttribute("think");
		prj = saveAndReopen(prj, file);
		attrs = prj.getAttributes();
		assertEquals(3, attrs.size());
		// With think deleted, the order is users, pass, debug.
		assertEquals("7 other false", attrs.get(0).getValue() + " " + attrs.get(1).getValue() + " "
				+ attrs.get(2).getValue());
		// deleteAllAttributes takes effect at once, before any save.
		prj.deleteAllAttributes();
		assertTrue(prj.getAttributes().isEmpty());
		prj.close();
	}

	@Test
	public void agentsKeepTheirSettingsAndDeletion() throws Exception
	{
		String file = path("agents.ltp");
		Projectfile prj = new Projectfile(file);
		Agent a1 = prj.addAgent("host1");
		Agent a2 = prj.addAgent("host2");
		// New agents start enabled, and an unset maximum of virtual users reads back as 0.
		assertTrue(a1.getAgentEnabled());
		a1.setMaxVirtualUsers(250);
		a1.setProcessorType("arm64");
		a1.setUseSSLEncryption(true);
		a2.setAgentEnabled(false);
		a2.setConnectPortSecure(19201);
		prj = saveAndReopen(prj, file);
		a1 = prj.getAgent("host1");
		a2 = prj.getAgent("host2");
		assertEquals(250, a1.getMaxVirtualUsers());
		assertEquals("arm64", a1.getProcessorType());
		assertTrue(a1.getUseSSLEncryption());
		assertFalse(a2.getAgentEnabled());
		assertEquals(19201, a2.getConnectPortSecure());
		assertEquals(0, a2.getMaxVirtualUsers());
		// deleteAgent takes the agent object; getAgent then gives null rather than throwing.
		prj.deleteAgent(a2);
		prj = saveAndReopen(prj, file);
		assertNull(prj.getAgent("host2"));
		assertNotNull(prj.getAgent("host1"));
		prj.close();
	}

	@Test
	public void licenseInfoAndDefaultSettingsSurviveReopen() throws Exception
	{
		String file = path("license.ltp");
		Projectfile prj = new Projectfile(file);
		// A fresh project has an empty license string.
		assertEquals("", prj.getLicenseInfo().getLicense());
		prj.setLicenseInfo(new LicenseInfo("team", "2.1"));
		prj.setDefaultSettings(Projectfile.PROJ_CONFIG_BASELINE);
		prj = saveAndReopen(prj, file);
		assertEquals("team", prj.getLicenseInfo().getLicense());
		assertEquals("2.1", prj.getLicenseInfo().getVersion());
		assertTrue(prj.getProjSetting_RESULTS_Option_GenerateBaselineReport());
		assertTrue(prj.getProjSetting_RESULTS_Option_WriteToRepository());
		// Switching to the try-script configuration clears both flags and sets TrueLogOnError to 2
		// at once, with no save in between.
		prj.setDefaultSettings(Projectfile.PROJ_CONFIG_TRYSCRIPT);
		assertFalse(prj.getProjSetting_RESULTS_Option_GenerateBaselineReport());
		assertFalse(prj.getProjSetting_RESULTS_Option_WriteToRepository());
		assertEquals(2, prj.getProjSetting_RESULTS_Option_TrueLogOnError());
		prj.close();
	}

	@Test
	public void openingAMissingFileThrows() throws Exception
	{
		// OPEN needs the file to exist.
		expectPrjf("missing file", () -> new Projectfile(path("none.ltp"), Projectfile.OPEN));
	}

	@Test
	public void savingWithoutUsableFileNameFails() throws Exception
	{
		// A project made with no name has no file, so save fails; saveAs does not create missing
		// folders.
		Projectfile prj = new Projectfile();
		expectPrjf("save without name", prj::save);
		expectPrjf("save into a missing folder", () -> prj.saveAs(path("no/such/dir/x.ltp")));
		prj.close();
	}

	@Test
	public void agentAndAttributeMistakesThrow() throws Exception
	{
		Projectfile prj = new Projectfile(path("mistakes.ltp"));
		Agent agent = prj.addAgent("host1");
		// Each of these must raise ProjectfileException: a duplicate agent, a second delete, a
		// setting on a deleted agent, an int on a string attribute, a duplicate attribute name
		// even with another type, an unknown attribute and a configuration of -1.
		expectPrjf("agent added twice", () -> prj.addAgent("host1"));
		prj.deleteAgent(agent);
		expectPrjf("agent deleted twice", () -> prj.deleteAgent(agent));
		expectPrjf("setting of a deleted agent", () -> agent.setMaxVirtualUsers(3));
		prj.addAttribute("url", "http://shop", "", "start page");
		Attribute url = prj.getAttributes().get(0);
		expectPrjf("int on a string attribute", () -> url.setValue(3));
		expectPrjf("attribute added twice", () -> prj.addAttribute("url", 1, 1, ""));
		expectPrjf("unknown attribute deleted", () -> prj.deleteAttribute("nope"));
		expectPrjf("unknown default configuration", () -> prj.setDefaultSettings(-1));
		prj.close();
	}

	@Test
	public void partsOfAClosedProjectThrow() throws Exception
	{
		Projectfile closed = new Projectfile(path("closed.ltp"));
		Projectfile open = new Projectfile(path("open.ltp"));
		closed.addAttribute("a", 1, 1, "");
		open.addAttribute("a", 2, 2, "");
		Attribute stale = closed.getAttributes().get(0);
		closed.close();
		// Parts of a closed project throw, while the same-named attribute of another open project
		// still reads 2, so close touches only its own project.
		expectPrjf("attribute after close", stale::getValue);
		assertEquals("2", open.getAttributes().get(0).getValue());
		open.close();
	}
}
