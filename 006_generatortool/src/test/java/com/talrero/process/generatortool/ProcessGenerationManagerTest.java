/*
 * Runs the command-line generator end to end against a StandInServer and a PostgreSQL audit
 * database. Setup once per class starts the server on a free port, loads the audit schema, copies
 * the process file into a temporary folder and clears its rows. Each test writes its own config
 * XML naming the process, its file, the server's port and a log directory, then runs
 * ProcessGenerationManager or one of its helpers. Results are read from the server's listing, from
 * row counts in the audit tables and from the build report files. The server, process file and
 * process key are shared static state, and the process's rows are deleted before and after the
 * class.
 */
package com.talrero.process.generatortool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.process.generator.model.impl.LogicProcessGeneratedComponentsModel;
import com.talrero.process.generatortool.server.ServerConnectionManager;
import com.talrero.process.model.ProcessIDUtil;
import com.talrero.stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tool end to end: a stand-in Integration Server on a free port, the PostgreSQL
 * audit database of the machine, and a config file naming a process of four steps.
 */
public class ProcessGenerationManagerTest {

	/**
	 * The system property auditdb.url overrides the default local database.
	 */
	private static final String DB_URL = System.getProperty("auditdb.url", "jdbc:postgresql://127.0.0.1:5432/test");
	// the tool's connections carry this name, so the test can count those it leaves open
	private static final String TOOL_DB = "GenToolTest" + ProcessHandle.current().pid();

	/**
	 * Created before the class and deleted after it; it holds the process file, every config file
	 * and every log directory.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static StandInServer server;
	private static File processFile;
	private static String processKey;

	@BeforeClass
	public static void startServerAndSchema() throws Exception {
		// Port "0" lets the server take a free port, which config later reads back through
		// getPort.
		Properties settings = new Properties();
		settings.setProperty("port", "0");
		// The ApplicationName is appended with "&" if the URL already has a query and with "?"
		// otherwise, so the default URL becomes ...5432/test?ApplicationName=GenToolTest followed
		// by the pid.
		settings.setProperty("db.url", DB_URL + (DB_URL.contains("?") ? "&" : "?") + "ApplicationName=" + TOOL_DB);
		server = new StandInServer(settings);
		server.start();

		try (InputStream in = ProcessGenerationManagerTest.class
				.getResourceAsStream("/com/talrero/process/metadatadeployer/db/processaudit-postgresql.sql");
				Connection c = connect(); Statement s = c.createStatement()) {
			// The whole schema script is read as UTF-8 and executed as one statement string.
			s.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The config needs an absolute file path, so the classpath resource is copied to a real
		// file.
		processFile = tmp.newFile("OrderProcess.process");
		try (InputStream in = ProcessGenerationManagerTest.class.getResourceAsStream("/OrderProcess.process")) {
			Files.copy(in, processFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The key comes from the same project and file name that config writes as ProcessProject
		// and ProcessFile.
		processKey = ProcessIDUtil.getProcessIDFromWorkspacePath("/GenToolTest/OrderProcess.process");
		// Clears rows a previous run left under this key, so the counts in the tests start from
		// zero.
		deleteProcess();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		deleteProcess();
	}

	/**
	 * Test connections use the plain URL without ApplicationName, so counting the tool's
	 * connections never counts the test's own.
	 */
	private static Connection connect() throws Exception {
		return DriverManager.getConnection(DB_URL, "postgres", "");
	}

	/**
	 * One DELETE per audit table, each bound to the shared processKey.
	 */
	private static void deleteProcess() throws Exception {
		try (Connection c = connect()) {
			for (String table : new String[] { "WMPROCESSDEFINITION", "WMPROCESSIMAGE", "WMSTEPDEFINITION",
					"WMSTEPTRANSITIONDEFINITION", "WMCUSTOMFIELDDEFINITION", "WMSTAGEDEFINITION", "WMGENERATIONRECEIPT" }) {
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE PROCESSKEY = ?")) {
					ps.setString(1, processKey);
					ps.executeUpdate();
				}
			}
		}
	}

	private static int count(String sql) throws Exception {
		return count(sql, processKey);
	}

	/**
	 * The query must take the key as its only parameter and return one row; its first column is
	 * returned as an int.
	 */
	private static int count(String sql, String key) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private static File config(String processName, File logDir) throws Exception {
		return config(processName, processFile, logDir);
	}

	/**
	 * The config file sits in the log directory, so each run's config and logs stay together. The
	 * server port is taken from the started server.
	 */
	private static File config(String processName, File processFile, File logDir) throws Exception {
		File cfg = new File(logDir, "cfg.xml");
		String xml = "<?xml version='1.0'?>\n<ProcessConfig><Processes><Process>"
				+ "<ProcessName>" + processName + "</ProcessName>"
				+ "<ProcessProject>GenToolTest</ProcessProject>"
				+ "<ProcessFile>" + processFile.getAbsolutePath() + "</ProcessFile>"
				+ "<IntegrationServer><Name>Default</Name><Host>localhost</Host><Port>" + server.getPort() + "</Port>"
				+ "<UserID>Administrator</UserID><Pwd>manage</Pwd><UseSSL>false</UseSSL></IntegrationServer>"
				+ "</Process></Processes><logDir>" + logDir.getAbsolutePath() + "</logDir></ProcessConfig>\n";
		Files.write(cfg.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return cfg;
	}

	private static void run(File cfg) throws Exception {
		// Calls generateProcess directly instead of main.
		new ProcessGenerationManager(new String[] { "-configFile", cfg.getAbsolutePath() }).generateProcess();
	}

	/**
	 * Looks in logDir/logs for buildReport_*.log files. The result is false if that folder is
	 * missing, since listFiles then returns null, and false if the first match is empty.
	 */
	private static boolean hasReport(File logDir) {
		File[] reports = new File(logDir, "logs").listFiles((d, n) -> n.startsWith("buildReport_") && n.endsWith(".log"));
		return reports != null && reports.length > 0 && reports[0].length() > 0;
	}

	/**
	 * The first run should leave model version 1 uploaded and enabled, with both steps' services
	 * and the scalar data record. It should also leave one receipt, one process definition and
	 * four step rows.
	 */
	@Test
	public void generatesUploadsEnablesAndRegenerates() throws Exception {
		File logDir = tmp.newFolder("run1");
		run(config("OrderProcess", logDir));

		String listing = server.listing();
		assertTrue(listing, listing.contains("model " + processKey + " version 1"));
		assertTrue(listing, listing.contains("Enabled model versions: {" + processKey + "=1}"));
		assertTrue(listing, listing.contains("service GenToolTest.OrderProcess.OrderProcess_1.Default:Check_Order"));
		assertTrue(listing, listing.contains("service GenToolTest.OrderProcess.OrderProcess_1.Default:Ship_Order"));
		assertTrue(listing, listing.contains("Default:Check_Order  in(ProcessData) out()\n      FlowInvoke wm.server:ping\n"));
		// Check Order logs the scalar field orderId: its EDA scalar data record is generated
		assertTrue(listing, listing.contains("record GenToolTest.OrderProcess.OrderProcess_1.Default.Check_Order_Output:ScalarData  fields(orderId)"));
		assertEquals(1, count("SELECT COUNT(*) FROM WMGENERATIONRECEIPT WHERE PROCESSKEY = ?"));
		assertEquals(1, count("SELECT COUNT(*) FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?"));
		assertEquals(4, count("SELECT COUNT(*) FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?"));
		assertTrue(hasReport(logDir));

		// the second run regenerates the same model version and uploads it again
		File logDir2 = tmp.newFolder("run2");
		run(config("OrderProcess", logDir2));
		// After the second run the receipt is still one row, while the deployment version reaches
		// 2 and the enabled model version stays 1.
		assertEquals(1, count("SELECT COUNT(*) FROM WMGENERATIONRECEIPT WHERE PROCESSKEY = ?"));
		assertEquals(2, count("SELECT MAX(DEPLOYMENTVERSION) FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?"));
		assertTrue(server.listing().contains("Enabled model versions: {" + processKey + "=1}"));
		assertTrue(hasReport(logDir2));
	}

	@Test
	public void receiptLookupsAndAFailedSaveLeaveNoConnectionOpen() throws Exception {
		// The Process object comes from the first entry of a freshly written config.
		Process process = GeneratorToolUtils.getProcessList(config("OrderProcess", tmp.newFolder("receipts"))).get(0);
		// Counts the server sessions tagged with the tool's application name; an unchanged count
		// after the calls below means none was left open.
		String open = "SELECT COUNT(*) FROM pg_stat_activity WHERE application_name = ?";
		int before = count(open, TOOL_DB);
		ProcessGenerationReceiptDbUtil receipts = new ProcessGenerationReceiptDbUtil(process);
		// The lookup results are ignored; only the connection count matters here.
		receipts.generationRecordExists(processKey);
		receipts.getGenerationReceipt(processKey, "1");
		// a receipt without a model version is refused by the table
		LogicProcessGeneratedComponentsModel noVersion = new LogicProcessGeneratedComponentsModel();
		noVersion.set_processId(processKey);
		try {
			// The model has a process id but no model version, so the save must end in
			// SQLException.
			new ProcessGenerationReceiptDbUtil(noVersion, new byte[0], process).saveReceiptToDb();
			fail("a receipt without a model version must not be saved");
		} catch (SQLException expected) {
		}
		assertEquals(before, count(open, TOOL_DB));
	}

	@Test
	public void helpPrintsTheUsageAndEnds() throws Exception {
		// System.out is restored in finally even if generation throws, so later tests print
		// normally.
		PrintStream out = System.out;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		System.setOut(new PrintStream(usage, true));
		try {
			// main's path without its System.exit
			new ProcessGenerationManager(new String[] { "-help" }).generateProcess();
		} finally {
			System.setOut(out);
		}
		assertTrue(usage.toString().contains("Usage: buildUploadProcess"));
	}

	@Test
	public void connectionManagerLookupAddsNoLogAppender() {
		// The first lookup makes sure the instance exists before the appenders are counted.
		ServerConnectionManager.getInstance();
		int appenders = Collections.list(Logger.getRootLogger().getAllAppenders()).size();
		// each connect of a server connection looks the manager up again
		ServerConnectionManager.getInstance();
		assertEquals(appenders, Collections.list(Logger.getRootLogger().getAllAppenders()).size());
	}

	@Test
	public void missingProcessFileOrWrongProcessNameGeneratesNothing() throws Exception {
		// A snapshot of the listing; both failing runs must leave it unchanged.
		String before = server.listing();
		// a missing file is logged and fails the run, as a wrong process name does
		File logDir = tmp.newFolder("missingFile");
		try {
			// The configured path does not exist, so the run must throw FileNotFoundException and
			// still write a report.
			run(config("OrderProcess", new File(logDir, "NoSuchFile.process"), logDir));
			fail("a missing process file must fail");
		} catch (FileNotFoundException expected) {
		}
		assertEquals(before, server.listing());
		assertTrue(hasReport(logDir));

		logDir = tmp.newFolder("wrongName");
		try {
			// A process name that differs from the one in the file must fail with a message
			// containing "Incorrect Process name".
			run(config("NoSuchProcess", logDir));
			fail("a process name that differs from the file's must fail");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Incorrect Process name"));
		}
		assertEquals(before, server.listing());
		assertFalse(server.listing().contains("NoSuchProcess"));
	}
}
