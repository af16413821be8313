/*
 * Integration tests of SglClient against a launcher service that must already run on this machine
 * at the default ports; the host checks read /proc and so need Linux. Each test starts connected
 * through the Before method. The After method reconnects, since some tests disconnect, and then
 * reboots the service. Errors are checked by the numeric code of the thrown SglException.
 * Enumerations end either by returning null or by throwing END_OF_ENUM, and hosts() accepts both.
 */
package com.velbetia.core.launcherclient;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class SglClientTest {

	private static final int END_OF_ENUM = -535756763;
	/**
	 * All share facility 0x011, the launcher client's facility, and severity 3 in the top two
	 * bits.
	 */
	private static final int NOT_CONNECTED = 0xE0110001, NOT_THIS_MACHINE = 0xE0110002,
			NOT_AUTHENTICATED = 0xE0110003, WRONG_PASSWORD = 0xE0110004, UNKNOWN_ID = 0xE0110006,
			LOCKED = 0xE0110007;
	/** The service password when the test run sets one, else null. */
	private static final String PASSWORD = System.getenv("CORE_LAUNCHER_PASSWORD");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Versions are major and minor; the search callback reports script's as 205.
	 */
	private final SglAgentVersion script = new SglAgentVersion("scriptagent", 2, 5);
	private final SglAgentVersion sleeper = new SglAgentVersion("sleeper", 1, 0);

	@Before
	public void connect() throws Exception {
		SglClient.connectToSls(new SglHostConnectionParameters("localhost", false, SglClient.DEFAULT_PORT_PERFORMER_SERVICE,
				null, 0, null, 0, PASSWORD));
	}

	@After
	public void resetService() throws Exception {
		// reboot ends every started agent and clears the registry, the lock and the connection
		connect();
		SglClient.reboot();
	}

	private static void assertCode(int code, ThrowingRunnable call) {
		// The exception message becomes the assertion message, so a wrong code shows the service's
		// text.
		SglException e = assertThrows(SglException.class, call);
		assertEquals(e.getMessage(), code, e.getErrCode());
	}

	private File agentScript() throws Exception {
		File f = tmp.newFile("agent.sh");
		// The script writes its arguments and working folder under a temporary name and then
		// renames the file, so a poller never sees args.txt half written; exec sleep 30 keeps the
		// process alive for status checks.
		Files.write(f.toPath(), "#!/bin/sh\necho \"$@\" > args.tmp\npwd >> args.tmp\nmv args.tmp args.txt\nexec sleep 30\n".getBytes());
		assertTrue(f.setExecutable(true));
		return f;
	}

	private void registerBoth() throws Exception {
		File f = agentScript();
		// The script agent starts by a relative command, so it needs its folder as home; sleeper
		// uses an absolute command with / as home.
		SglClient.registerAgent(new SglAgentRegisterParameters(script, "./" + f.getName(), f.getParent()));
		SglClient.registerAgent(new SglAgentRegisterParameters(sleeper, "/bin/sleep", "/"));
	}

	private static String hostName() throws Exception {
		// The kernel's host name, trimmed of its newline, is what the service reports for this
		// machine.
		return new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath())).trim();
	}

	private static List<String> hosts() throws Exception {
		List<String> l = new ArrayList<String>();
		try {
			// The loop stops on null; an END_OF_ENUM exception also ends it, and any other code
			// fails the test.
			for (String h = SglClient.getFirstHost(); h != null; h = SglClient.getNextHost())
				l.add(h);
		} catch (SglException e) {
			assertEquals(END_OF_ENUM, e.getErrCode());
		}
		return l;
	}

	@Test
	public void connectsSecurelyAndDisconnects() throws Exception {
		// This passes because the Before method connected with PASSWORD.
		SglClient.checkAuthentication();
		// The secure flag on the secure port gives a secure status of 1.
		SglClient.connectToSls(new SglHostConnectionParameters("127.0.0.1", true, SglClient.DEFAULT_PORT_PERFORMER_SERVICE_SECURE,
				null, 0, null, 0, PASSWORD));
		assertEquals(1, SglClient.getSecureStatus());
		SglClient.disconnect();
		// Once disconnected, calls fail with NOT_CONNECTED rather than returning a value.
		assertCode(NOT_CONNECTED, () -> SglClient.getServiceVersion());
	}

	@Test
	public void passwordModeNeedsThePassword() throws Exception {
		Assume.assumeTrue("CORE_LAUNCHER_PASSWORD is not set", PASSWORD != null && !PASSWORD.isEmpty());
		// This constructor passes no password, so the session connects but stays unauthenticated
		// until authenticate gets the right one.
		SglClient.connectToSls(new SglHostConnectionParameters("localhost"));
		assertCode(NOT_AUTHENTICATED, () -> SglClient.checkAuthentication());
		assertCode(WRONG_PASSWORD, () -> SglClient.authenticate(PASSWORD + "x"));
		SglClient.authenticate(PASSWORD);
		SglClient.checkAuthentication();
	}

	@Test
	public void searchFindsThisMachineAndWalksItsAgents() throws Exception {
		registerBoth();
		SglClient.searchAllHosts(new SglHostSearchParameters(0, true, true));
		// The search finds exactly one host, this machine's kernel host name.
		assertEquals(java.util.Collections.singletonList(hostName()), hosts());
		final List<Object> seen = new ArrayList<Object>();
		SglCallback cb = new SglCallback() {
			public void callme(Object ctx, SglHostInfo info, int version) {
				seen.add(ctx);
				seen.add(info);
				seen.add(version);
			}
		};
		// The callback gets the context object back as given, plus host info and the agent version
		// as one number, here 2*100+5 = 205.
		SglClient.searchAllAgentHosts(new SglHostSearchParameters(0, cb, "ctx", true, false), script);
		assertEquals("ctx", seen.get(0));
		SglHostInfo info = (SglHostInfo) seen.get(1);
		// The callback names the host localhost, while the host enumeration gives the kernel name.
		assertEquals("localhost", info.getHost());
		assertEquals("scriptagent", info.getAgentName());
		assertEquals(205, seen.get(2));
		List<String> found = hosts();
		assertEquals(1, found.size());
		List<String> agents = new ArrayList<String>();
		for (String a = SglClient.getFirstAgent(found.get(0)); a != null; a = SglClient.getNextAgent(found.get(0)))
			agents.add(a);
		assertEquals(2, agents.size());
		assertTrue(agents.contains("scriptagent") && agents.contains("sleeper"));
		assertEquals("/", SglClient.getAgentHomeDirectory(sleeper));
		// A registered agent needs a password exactly when the service has one.
		assertEquals(PASSWORD != null && !PASSWORD.isEmpty(), SglClient.getAgentConnectionInfo(script).getPwdNeeded());
		// With sleeper unregistered, the agent enumeration gives scriptagent and then null.
		SglClient.unregisterAgent(sleeper);
		assertEquals("scriptagent", SglClient.getFirstAgent("localhost"));
		assertNull(SglClient.getNextAgent("localhost"));
	}

	@Test
	public void lockIsHeldByOneOwner() throws Exception {
		// Only one owner holds the lock; a second owner gets LOCKED until the first unlocks, and
		// reinit(false) drops the lock too.
		SglClient.lock(new SglLock("alice"));
		SglLock held = SglClient.getLockedBy();
		assertTrue(held.getIsLocked());
		assertEquals("alice", held.getOwner());
		assertCode(LOCKED, () -> SglClient.lock(new SglLock("bob")));
		SglClient.unlock(new SglLock("alice"));
		assertFalse(SglClient.getLockedBy().getIsLocked());
		SglClient.lock(new SglLock("bob"));
		SglClient.reinit(false);
		assertFalse(SglClient.getLockedBy().getIsLocked());
	}

	@Test
	public void agentRunsInItsDirectoryWithItsParams() throws Exception {
		registerBoth();
		// The parameter string is split like a shell command line, so 'two three' stays one
		// argument, and echo joins all of them with spaces.
		SglAgent ag = SglClient.createAgent(new SglAgentCreationParameters(script, null, null, "me", "one 'two three'", false));
		File args = new File(tmp.getRoot(), "args.txt");
		// Polls up to 100 times at 50 ms, about five seconds, for the renamed file.
		for (int i = 0; i < 100 && !args.exists(); i++)
			Thread.sleep(50);
		assertEquals("one two three\n" + tmp.getRoot().getCanonicalPath() + "\n", new String(Files.readAllBytes(args.toPath())));
		// Status 1 means running; the script's final sleep keeps it so.
		assertEquals(1, SglClient.getAgentStatus(ag));
		SglRunningAgent running = SglClient.getFirstRunningAgent();
		assertEquals("scriptagent", running.getName());
		assertEquals(1, running.getInstanceCount());
		assertNull(SglClient.getNextRunningAgent());
		assertEquals(1, SglClient.getAgentInstances(script));
		// destroyAgent ends the process and forgets its id, so a later status call fails with
		// UNKNOWN_ID instead of giving 0.
		SglClient.destroyAgent(ag);
		assertEquals(0, SglClient.getAgentInstances(script));
		assertCode(UNKNOWN_ID, () -> SglClient.getAgentStatus(ag));
	}

	@Test
	public void agentsEndByThemselvesOrByReinit() throws Exception {
		registerBoth();
		// sleep 0 ends at once, so quick's status should turn 0, while slow is still sleeping at
		// reinit.
		SglAgent quick = SglClient.createAgent(new SglAgentCreationParameters(sleeper, null, null, null, "0", false));
		SglAgent slow = SglClient.createAgent(new SglAgentCreationParameters(sleeper, null, null, null, "30", false));
		for (int i = 0; i < 100 && SglClient.getAgentStatus(quick) != 0; i++)
			Thread.sleep(50);
		assertEquals(0, SglClient.getAgentStatus(quick));
		// reinit(true) ends running agents; with none left, the first call of the running-agent
		// enumeration throws END_OF_ENUM instead of returning null.
		SglClient.reinit(true);
		assertCode(UNKNOWN_ID, () -> SglClient.getAgentStatus(slow));
		assertCode(END_OF_ENUM, () -> SglClient.getFirstRunningAgent());
	}

	@Test
	public void filesAndCommandsWorkOnThisMachine() throws Exception {
		File src = tmp.newFile("src.txt");
		Files.write(src.toPath(), "payload".getBytes());
		File dir = new File(tmp.getRoot(), "a/b/c");
		// createDirectory makes all missing parents, here a, b and c.
		SglClient.createDirectory(dir.getPath());
		assertTrue(dir.isDirectory());
		File sent = new File(dir, "sent.txt"), got = new File(tmp.getRoot(), "got.txt");
		// The file is sent and fetched back, a round trip through the service.
		SglClient.sendFile(src.getPath(), sent.getPath());
		SglClient.getFile(sent.getPath(), got.getPath());
		assertEquals("payload", new String(Files.readAllBytes(got.toPath())));
		File out = new File(tmp.getRoot(), "out.txt");
		// The command goes through a shell, since $((6 * 7)) is shell arithmetic that expands to
		// 42.
		SglClient.execute("echo \"$((6 * 7))\" > '" + out.getPath() + "'", null, null);
		assertEquals("42\n", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void machineInfoMatchesThisMachine() throws Exception {
		long memTotal = 0;
		// /proc/meminfo counts kB: "MemTotal: 16384 kB" keeps only digits, giving 16384 * 1024 =
		// 16777216 bytes.
		for (String line : Files.readAllLines(new File("/proc/meminfo").toPath()))
			if (line.startsWith("MemTotal:"))
				memTotal = Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
		SglSystemInfo sys = SglClient.getSystemInfo();
		assertEquals(hostName(), sys.getHost());
		SglOsInfo os = SglClient.getOsInfo();
		assertEquals(System.getProperty("os.version"), os.getVersion());
		// The OS string starts with vendor and version, and the processor string with the CPU
		// count, " x " and the processor info.
		assertTrue(SglClient.getOsInfoString().startsWith(os.getVendor() + " " + os.getVersion()));
		assertEquals(cpuCount(), SglClient.getProcessorInfo().getProcNumber());
		assertTrue(SglClient.getProcessorInfoString().startsWith(cpuCount() + " x " + sys.getProcInfo()));
		assertEquals(memTotal, SglClient.getMemoryInfo().getTotalMemory());
	}

	@Test
	public void nextCallsPassOtherErrorsOn() throws Exception {
		// Next calls pass other errors through: an unknown host gives NOT_THIS_MACHINE and no
		// connection gives NOT_CONNECTED.
		assertCode(NOT_THIS_MACHINE, () -> SglClient.getNextAgent("example.invalid"));
		SglClient.disconnect();
		assertCode(NOT_CONNECTED, () -> SglClient.getNextRunningAgent());
	}

	private static int cpuCount() throws Exception {
		int n = 0;
		// /proc/cpuinfo has one "processor : N" line per CPU entry.
		for (String line : Files.readAllLines(new File("/proc/cpuinfo").toPath()))
			if (line.matches("processor\\s*:.*"))
				n++;
		return n;
	}
}
