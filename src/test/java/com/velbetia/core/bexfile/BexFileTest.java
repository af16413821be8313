package com.velbetia.core.bexfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BexFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * SHOP covers a comment, a blank line, begin and end markers and a negative count. Buyer gets
	 * three transactions and Admin gets one.
	 */
	private static final String SHOP = "# a shop\nbenchmark Shop\n\nbexid 3\n"
			+ "usergroup Buyer\ntransaction TInit begin\ntransaction TBrowse 5\ntransaction TEnd end\n"
			+ "usergroup Admin\ntransaction TOdd -7\n";

	private String write(String content) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static void assertTra(Transaction t, String name, int count, int type) {
		assertEquals(name, t.getName());
		assertEquals(count, t.getCount());
		assertEquals(type, t.getType());
	}

	@Test
	public void readsUsergroupsAndTransactionsInFileOrder() throws Exception {
		BexFile bx = new BexFile(write(SHOP));
		assertEquals("Shop", bx.getBenchmarkName());
		assertEquals(3, bx.getBexId());
		List<Usergroup> groups = bx.getUsergroups();
		assertEquals(2, groups.size());
		assertEquals("Buyer", groups.get(0).getName());
		List<Transaction> buyer = groups.get(0).getTransactions();
		assertEquals(3, buyer.size());
		// The begin and end markers each count as one transaction of their own type.
		assertTra(buyer.get(0), "TInit", 1, Transaction.TYPE_BEGIN);
		assertTra(buyer.get(1), "TBrowse", 5, Transaction.TYPE_NORMAL);
		assertTra(buyer.get(2), "TEnd", 1, Transaction.TYPE_END);
		assertEquals("Admin", groups.get(1).getName());
		assertEquals(1, groups.get(1).getTransactions().size());
		// a negative count reaches Transaction as written, which reads it as an unknown type
		assertTra(groups.get(1).getTransactions().get(0), "TOdd", 1, Transaction.TYPE_UNKNOWN);
	}

	@Test
	public void fileWithoutUsergroupsGivesEmptyList() throws Exception {
		BexFile bx = new BexFile(write("benchmark Empty\nbexid 1\n"));
		assertTrue(bx.getUsergroups().isEmpty());
	}

	/**
	 * Two threads parse different files 300 times each, so any parser state shared between readers
	 * would mix up names.
	 */
	@Test
	public void filesReadAtOnceStayApart() throws Exception {
		final String other = write("benchmark Other\nbexid 1\nusergroup Solo\ntransaction TOne 1\n");
		final Exception[] failure = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 300; i++) {
						BexFile bx = new BexFile(other);
						assertEquals("Other", bx.getBenchmarkName());
						assertEquals("Solo", bx.getUsergroups().get(0).getName());
					}
				} catch (Exception | AssertionError e) {
					// An assertion failing in this thread would not fail the test by itself, so it
					// is kept and rethrown after join.
					failure[0] = new Exception(e);
				}
			}
		};
		t.start();
		String shop = write(SHOP);
		for (int i = 0; i < 300; i++) {
			BexFile bx = new BexFile(shop);
			assertEquals("Shop", bx.getBenchmarkName());
			assertEquals(2, bx.getUsergroups().size());
		}
		t.join();
		if (failure[0] != null)
			throw failure[0];
	}

	@Test
	public void mainPrintsDiagnosticThenWhatBexFileReads() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// BexFileScanner runs in its own JVM with the same library path and classpath, so its
		// whole output can be checked. Stderr is merged in so the order of the parts is kept.
		Process p = new ProcessBuilder(java, "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), BexFileScanner.class.getName(), write(SHOP))
				.redirectErrorStream(true).start();
		// The \A delimiter reads the whole stream as one token; no output gives an empty string.
		Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
		String out = s.hasNext() ? s.next() : "";
		assertEquals(out, 0, p.waitFor());
		int diag = out.indexOf("    TInit begin\n    TBrowse 5\n    TEnd end\n  usergroup Admin");
		int core = out.indexOf("current core bexid: ");
		int tras = out.indexOf("Buyer\n  TInit :1 (BEGIN)\n  TBrowse :5\n  TEnd :1 (END)\nAdmin\n  TOdd :1\n");
		// The diagnostic dump must come first, then the core bexid line, then the transaction
		// listing.
		assertTrue(out, diag >= 0 && core > diag && tras > core);
		assertTrue(out, out.contains("\nShop\n3\nprinting names of usergroups\nname of usergroup = Buyer\n"));
	}

	private void assertRejected(String path, String expected) {
		try {
			new BexFile(path);
			fail("read " + path);
		} catch (BexFileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void malformedOrMissingFilesThrow() throws Exception {
		assertRejected(new File(tmp.getRoot(), "none.bex").getPath(), "cannot open");
		String head = "benchmark B\nbexid 1\n";
		assertRejected(write(head + "transaction T 1\n"), ":3: transaction before any usergroup");
		assertRejected(write(head + "usergroup G\ntransaction T many\n"), ":4: count 'many'");
		assertRejected(write(head + "usergroup G\ntransaction T\n"), ":4: transaction needs");
		assertRejected(write(head + "usergrup G\n"), ":3: unknown statement");
		assertRejected(write("bexid 1\n"), "no benchmark");
		assertRejected(write("benchmark B\n"), "no bexid");
		assertRejected(write("benchmark B\nbexid one\n"), ":2: bexid 'one'");
	}
}
