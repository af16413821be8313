package com.velbetia.core.projectfile;

import static org.junit.Assert.*;
import static com.velbetia.core.projectfile.ProjectfileTestHelper.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Workloads, workload usergroups, profiles, presets and network emulation of a project file. */
public class WorkloadProfileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file;

	/** Two scripts (usergroups A, B and C), two agents and two profiles, saved to a file. */
	private Projectfile project() throws Exception
	{
		// Each call sets the file, and saveAndReopen later reopens the project from it.
		file = new File(tmp.getRoot(), "load.ltp").getPath();
		Projectfile p = new Projectfile(file, Projectfile.NEW);
		BdlScript s1 = p.addBdlScript("shop.bdf");
		s1.addUsergroup("A");
		s1.addUsergroup("B");
		p.addBdlScript("admin.bdf").addUsergroup("C");
		p.addAgent("agent1");
		p.addAgent("agent2");
		assertEquals("Base", p.addProfile("Base"));
		assertEquals("Mobile", p.addProfile("Mobile"));
		return p;
	}

	/**
	 * Sorts the entries, so the order of the enumeration does not matter. Each entry reads
	 * script/usergroup/profile, as "shop.bdf/A/Base".
	 */
	private static List<String> names(Enumeration<WLUsergroup> e) throws Exception
	{
		List<String> l = new ArrayList<String>();
		while (e.hasMoreElements()) {
			WLUsergroup g = e.nextElement();
			l.add(g.getScriptName() + "/" + g.getUsergroupName() + "/" + g.getProfileName());
		}
		Collections.sort(l);
		return l;
	}

	private Profile profile(Projectfile p, String name) throws Exception
	{
		p.setCurrentProfile(name);
		return p.getCurrentProfile();
	}

	@Test
	public void workloadsAreAddedRenamedSteppedAndActivated() throws Exception
	{
		Projectfile p = project();
		assertEquals("Peak", p.addWorkload("Peak", Workload.WORKLOAD_INCREASING, true));
		// A name already in use is not kept, so later calls must use the returned name.
		String second = p.addWorkload("Peak", Workload.WORKLOAD_STEADYSTATE, false);
		assertNotEquals("Peak", second);
		assertEquals(2, p.getWorkloadCount());
		// The second add, passed false, leaves Peak as the current and the active workload.
		assertEquals("Peak", p.getCurrentWorkload().getName());
		assertEquals("Peak", p.getActiveWorkload().getName());
		p.renameWorkload(second, "Night");
		// Stepping from the last workload wraps round to the first, so two steps return to Peak.
		p.nextCurrentWorkload();
		assertEquals("Night", p.getCurrentWorkload().getName());
		p.nextCurrentWorkload();
		assertEquals("Peak", p.getCurrentWorkload().getName());
		p.setCurrentWorkload("Night");
		p.activateWorkload("Night");
		Workload w = p.getCurrentWorkload();
		w.setWorkloadDescription("nightly run");
		w.setIsStartTimeAbsolute(true);
		w.setWorkloadModel(Workload.WORKLOAD_QUEUING);

		p = saveAndReopen(p, file);
		w = p.getActiveWorkload();
		assertEquals("Night", w.getName());
		assertEquals("Night", p.getCurrentWorkload().getName());
		assertEquals("nightly run", w.getWorkloadDescription());
		assertTrue(w.getIsStartTimeAbsolute());
		assertEquals(Workload.WORKLOAD_QUEUING, w.getWorkloadModel());
		// Night has no workload usergroups, while Peak holds every script usergroup on the Base
		// profile.
		assertTrue(names(w.getWLUsergroups()).isEmpty());
		p.setCurrentWorkload("Peak");
		w = p.getCurrentWorkload();
		assertEquals(Workload.WORKLOAD_INCREASING, w.getWorkloadModel());
		assertEquals(Arrays.asList("admin.bdf/C/Base", "shop.bdf/A/Base", "shop.bdf/B/Base"),
		             names(w.getWLUsergroups()));
		p.deleteWorkload("Peak");
		assertEquals(1, p.getWorkloadCount());
		// Deleting the current workload makes the remaining one current.
		assertEquals("Night", p.getCurrentWorkload().getName());
		p.close();
	}

	@Test
	public void workloadUsergroupsAreSetUpAndAssociatedWithAgents() throws Exception
	{
		Projectfile p = project();
		String wl = p.addWorkload("Peak", Workload.WORKLOAD_DYNAMIC, false);
		p.addWLUsergroup(wl, "shop.bdf", "A", "Mobile");
		p.addWLUsergroup(wl, "admin.bdf", "C", "Base");
		WLUsergroup g = p.getWLUsergroup("shop.bdf", "A", "Mobile");
		g.setWLUgrpSetting_Users(50);
		g.setWLUgrpSetting_Enabled(false);
		// Associations can only be put once auto-assignment is off; workloadUsergroupMistakesThrow
		// shows that a put throws while it is on.
		g.setWLUgrpSetting_AutoAssignAgents(false);
		g.putWLUgrpSetting_AssocAgent("agent1", 30);
		g.putWLUgrpSetting_AssocAgent("agent2", 20);
		// A deleted association reads back as 0 after reopening.
		g.deleteWLUgrpSetting_AssocAgent("agent2");

		p = saveAndReopen(p, file);
		p.setCurrentWorkload("Peak");
		assertEquals(Arrays.asList("admin.bdf/C/Base", "shop.bdf/A/Mobile"),
		             names(p.getCurrentWorkload().getWLUsergroups()));
		g = p.getWLUsergroup("shop.bdf", "A", "Mobile");
		assertEquals(50, g.getWLUgrpSetting_Users());
		assertFalse(g.getWLUgrpSetting_Enabled());
		assertFalse(g.getWLUgrpSetting_AutoAssignAgents());
		assertEquals(30, g.getWLUgrpSetting_AssocAgent("agent1"));
		assertEquals(0, g.getWLUgrpSetting_AssocAgent("agent2"));
		p.deleteWLUsergroup("Peak", "shop.bdf", "A", "Mobile");
		// The handle is fetched after the delete, and reading through it throws.
		final WLUsergroup gone = p.getWLUsergroup("shop.bdf", "A", "Mobile");
		expectPrjf("a deleted workload usergroup", () -> gone.getWLUgrpSetting_Users());
		p.close();
	}

	@Test
	public void profilesAreCopiedRenamedSteppedAndDeleted() throws Exception
	{
		Projectfile p = project();
		assertEquals("Base", p.getCurrentProfile().getName());
		assertEquals("Base", p.getActiveProfile().getName());
		// Returns a generated name, which is kept for the workload usergroup and the delete below.
		String dflt = p.addDefaultProfile();
		assertEquals(3, p.getProfileCount());
		profile(p, "Mobile").putSetting(Profile.PROFSetting_INTERNET_TimeoutConnect, 4000);
		assertEquals("Tablet", p.copyProfile("Mobile", "Tablet"));
		// Without a target name the copy gets a new, non-empty name.
		String copy = p.copyProfile("Mobile");
		assertFalse(copy.isEmpty() || copy.equals("Mobile"));
		p.setCurrentProfile("Base");
		// Profiles step in the order they were added, so Mobile follows Base.
		p.nextCurrentProfile();
		assertEquals("Mobile", p.getCurrentProfile().getName());
		p.activateProfile(copy);
		String wl = p.addWorkload("Peak", Workload.WORKLOAD_STEADYSTATE, false);
		p.addWLUsergroup(wl, "shop.bdf", "A", "Mobile");
		p.addWLUsergroup(wl, "shop.bdf", "B", dflt);
		// The rename is carried into workload usergroup A. Deleting dflt also drops usergroup B,
		// which used it.
		p.renameProfile("Mobile", "Phone");
		p.deleteProfile(dflt);

		p = saveAndReopen(p, file);
		// Three profiles, plus Tablet and the unnamed copy, minus dflt, makes 4.
		assertEquals(4, p.getProfileCount());
		assertEquals(copy, p.getActiveProfile().getName());
		assertEquals(4000, profile(p, "Tablet").getSetting_Int(Profile.PROFSetting_INTERNET_TimeoutConnect));
		assertEquals(4000, profile(p, "Phone").getSetting_Int(Profile.PROFSetting_INTERNET_TimeoutConnect));
		assertEquals(Arrays.asList("shop.bdf/A/Phone"), names(p.getCurrentWorkload().getWLUsergroups()));
		p.close();
	}

	@Test
	public void profileSettingsOfEveryTypeRoundTrip() throws Exception
	{
		Projectfile p = project();
		Profile prof = p.getCurrentProfile();
		prof.putSetting(Profile.PROFSetting_INTERNET_ProxyAddressHttp, "proxy.local");
		prof.putSetting(Profile.PROFSetting_INTERNET_ProxyPortHttp, 8080);
		prof.putSetting(Profile.PROFSetting_LOGGING_Option_Errors, true);
		// The comma inside "b, c" checks that an array element is not split when stored.
		prof.putSetting(Profile.PROFSetting_INTERNET_ProxyUsageExceptions, new String[] { "a.local", "b, c" });
		prof.putSetting(Profile.PROFSetting_LOGGING_Option_First, new boolean[] { true, false, true });

		prof = saveAndReopen(p, file).getCurrentProfile();
		assertEquals("proxy.local", prof.getSetting_String(Profile.PROFSetting_INTERNET_ProxyAddressHttp));
		assertEquals(8080, prof.getSetting_Int(Profile.PROFSetting_INTERNET_ProxyPortHttp));
		assertTrue(prof.getSetting_Boolean(Profile.PROFSetting_LOGGING_Option_Errors));
		assertArrayEquals(new String[] { "a.local", "b, c" },
		                  prof.getSetting_StringArray(Profile.PROFSetting_INTERNET_ProxyUsageExceptions));
		assertTrue(Arrays.equals(new boolean[] { true, false, true },
		                  prof.getSetting_BoolArray(Profile.PROFSetting_LOGGING_Option_First)));
		// Only the profile was kept, so the reopened project is reached through it to close it.
		prof.getValidPrjf().close();
	}

	@Test
	public void browsersComeFromThePresetsAndWriteToTheProfile() throws Exception
	{
		Projectfile p = project();
		Profile prof = p.getCurrentProfile();
		ArrayList<String> all = prof.getAllBrowsers();
		assertTrue(all.contains("Firefox"));
		// Lookup ignores case: "firefox" gives the Firefox preset.
		Browser b = prof.getBrowser("firefox");
		assertEquals("Firefox", b.getName());
		assertTrue(b.getUserAgent().contains("Firefox"));
		assertEquals(6, b.getLimitConcurrentConnects());
		assertTrue(BrowserCollection.getInstance().getDefaultBrowserSettings() != null);
		// a name that is not in the presets gives the default preset
		assertEquals("Chrome", prof.getBrowser("Lynx").getName());
		// The setters write profile settings, so after reopening they read back through the plain
		// getSetting calls.
		b.setName("Firefox");
		b.setUserAgent("agent/1.0");
		b.setLimitConcurrentConnects(2);
		b.setOption_KeepAliveSemantics(true);

		prof = saveAndReopen(p, file).getCurrentProfile();
		assertEquals("Firefox", prof.getSetting_String(Profile.PROFSetting_INTERNET_Browser));
		assertEquals("agent/1.0", prof.getSetting_String(Profile.PROFSetting_INTERNET_Browser_UserAgent));
		assertEquals(2, prof.getSetting_Int(Profile.PROFSetting_INTERNET_Browser_LimitConcurrentConnects));
		assertTrue(prof.getSetting_Boolean(Profile.PROFSetting_INTERNET_Browser_KeepAliveSemantics));
		prof.getValidPrjf().close();
	}

	/**
	 * Puts all six fields into one string, so two Bandwidth values can be compared with one
	 * assert.
	 */
	private static String emulation(Bandwidth b)
	{
		return b.getSpecifier() + " " + b.getUpStream() + " " + b.getDownStream() + " " + b.isDuplex() + " "
		       + b.getLatency() + " " + b.getPacketDrop();
	}

	@Test
	public void bandwidthAndNetworkEmulationComeBackAsSet() throws Exception
	{
		Projectfile p = project();
		assertTrue(Bandwidth.getAllNetworkEmulationPresets().contains("DSL"));
		p.getCurrentProfile().setBandwidth(Bandwidth.BANDWIDTH_ISDN);
		// Preset lookup ignores case as well.
		profile(p, "Mobile").setNetworkEmulation(BandwidthCollection.getInstance().getBandwidthSettings("dsl"));
		String fresh = p.addDefaultProfile();
		Bandwidth high = profile(p, fresh).getBandwidth();
		assertEquals(Bandwidth.BANDWIDTH_HIGHSPEED, high.getSpecifier());
		// A fresh default profile has a HIGHSPEED bandwidth, and its network emulation equals that
		// bandwidth.
		assertEquals(emulation(high), emulation(profile(p, fresh).getNetworkEmulation()));

		p = saveAndReopen(p, file);
		assertEquals(emulation(high), emulation(profile(p, fresh).getBandwidth()));
		assertEquals(emulation(high), emulation(profile(p, fresh).getNetworkEmulation()));
		Bandwidth isdn = profile(p, "Base").getBandwidth();
		assertEquals(Bandwidth.BANDWIDTH_ISDN, isdn.getSpecifier());
		assertEquals(64000, isdn.getDownStream());
		Bandwidth back = profile(p, "Mobile").getNetworkEmulation();
		// The DSL preset gives 1,000,000 up, 16,000,000 down and a latency of 25.
		assertEquals(1000000, back.getUpStream());
		assertEquals(16000000, back.getDownStream());
		assertEquals(25, back.getLatency());
		p.close();
	}

	@Test
	public void workloadMistakesThrow() throws Exception
	{
		final Projectfile p = project();
		// A new project has no workload yet.
		expectPrjf("current workload of none", () -> p.getCurrentWorkload());
		// -12345 is not a workload model.
		expectPrjf("unknown model", () -> p.addWorkload("W", -12345, false));
		p.addWorkload("W", Workload.WORKLOAD_VERIFY, false);
		expectPrjf("unknown model set", () -> p.getCurrentWorkload().setWorkloadModel(-12345));
		expectPrjf("rename of an unknown workload", () -> p.renameWorkload("none", "Y"));
		p.close();
	}

	@Test
	public void workloadUsergroupMistakesThrow() throws Exception
	{
		final Projectfile p = project();
		p.addWorkload("W", Workload.WORKLOAD_VERIFY, false);
		// admin.bdf has only usergroup C.
		expectPrjf("usergroup the script lacks", () -> p.addWLUsergroup("W", "admin.bdf", "A", "Base"));
		p.addWLUsergroup("W", "shop.bdf", "A", "Base");
		final WLUsergroup g = p.getWLUsergroup("shop.bdf", "A", "Base");
		// A new workload usergroup starts with auto-assignment on.
		expectPrjf("association while agents are auto-assigned", () -> g.putWLUgrpSetting_AssocAgent("agent1", 5));
		p.close();
	}

	@Test
	public void profileMistakesThrow() throws Exception
	{
		final Projectfile p = project();
		final Profile prof = p.getCurrentProfile();
		prof.putSetting(Profile.PROFSetting_INTERNET_LoginName, "tom");
		// A setting of one type is not converted when read as another.
		expectPrjf("string read as int", () -> prof.getSetting_Int(Profile.PROFSetting_INTERNET_LoginName));
		expectPrjf("no such setting id", () -> prof.putSetting(-7, 1));
		expectPrjf("unknown bandwidth", () -> prof.setBandwidth("Carrier pigeon"));
		expectPrjf("unknown profile", () -> p.deleteProfile("none"));
		p.close();
	}
}
