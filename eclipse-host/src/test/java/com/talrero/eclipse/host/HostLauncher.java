package com.talrero.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.stubs.server.StandInServer;

/**
 * Starts the assembled workbench (target/eclipse) through run-eclipse.sh on a workspace, with the test
 * driver bundle (this module's test classes) added, runs one scenario in it and returns the scenario's
 * result. Without a DISPLAY it starts its own Xvfb for the run.
 */
public class HostLauncher {

	/**
	 * These paths can be overridden by system properties; the defaults are relative to the working
	 * directory.
	 */
	private final File eclipse = new File(System.getProperty("eclipse.dir", "target/eclipse"));
	private final File driver = new File(System.getProperty("driver.bundle", "target/test-classes"));
	private final File script = new File(System.getProperty("host.script", "run-eclipse.sh"));
	private final File dir;
	private final Map<String, String> systemProperties = new LinkedHashMap<>();

	/** The run's files go to target/test-eclipse/name: configuration, workspace, console log, result. */
	public HostLauncher(String name) throws IOException {
		// The run directory is target/test-eclipse/name beside the workbench and is deleted first.
		// Repeated run() calls on one launcher share its workspace, which the restart test relies
		// on.
		dir = new File(eclipse.getParentFile(), "test-eclipse/" + name);
		deleteTree(dir);
		new File(dir, "workspace").mkdirs();
	}

	public File workspace() {
		return new File(dir, "workspace");
	}

	/** Copies a test resource (e.g. /fixtures/OrderProcess.process) into the folder of a workspace project. */
	public File addFile(String project, String resource) throws IOException {
		// Only the resource's last name segment is kept, so "/fixtures/X.process" lands at
		// project/X.process.
		File target = new File(workspace(), project + "/" + resource.substring(resource.lastIndexOf('/') + 1));
		target.getParentFile().mkdirs();
		// The resource must be on the test class path; otherwise the stream is null and the copy
		// fails.
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	/** Replaces text in a file of the workspace, e.g. a fixture changed for one test. */
	public static void replaceIn(File file, String text, String replacement) throws IOException {
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Every occurrence of the text is replaced.
		Files.write(file.toPath(), content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Starts the stand-in Integration Server on a free port and makes it the logical server "Default" of
	 * the workbench (talrero.logicalServers) and of this JVM; returns this JVM's client of it.
	 */
	public IntegrationServerClient defaultLogicalServer(StandInServer server) throws IOException {
		String port = String.valueOf(server.start());
		File logicalServers = new File(dir, "logicalServers.properties");
		Files.write(logicalServers.toPath(), ("Default=localhost:" + port + "\n").getBytes(StandardCharsets.UTF_8));
		// Handed to the workbench as a -D option on each later run(), so call this before run().
		systemProperties.put("talrero.logicalServers", logicalServers.getAbsolutePath());
		// Registered in this JVM too, so the returned client reaches the same server as the
		// workbench.
		ServerConfigurationManager.addLogicalServer(new LogicalServer("Default", "localhost", port, false));
		return ISConnectionUtil.getISClientByLogicalServer("Default", false);
	}

	/**
	 * Runs the scenario class (package com.talrero.eclipse.host.driver) with the given driver settings
	 * (system properties talrero.driver.*) and returns its result; fails the test when it did not finish.
	 */
	public Properties run(String scenario, Map<String, String> settings) throws Exception {
		File configuration = new File(dir, "configuration");
		configuration.mkdirs();
		String ini = new String(Files.readAllBytes(new File(eclipse, "configuration/config.ini").toPath()), StandardCharsets.UTF_8);
		// Appends the driver bundle to osgi.bundles as an in-place directory bundle (trailing
		// slash, forward slashes). Only this run's copy of config.ini changes; without an
		// osgi.bundles line, nothing is added.
		ini = ini.replaceFirst("(?m)^(osgi\\.bundles=.*)$", "$1,reference:file:" + driver.getAbsolutePath().replace("\\", "/") + "/");
		Files.write(new File(configuration, "config.ini").toPath(), ini.getBytes(StandardCharsets.UTF_8));

		File out = new File(dir, "result.properties");
		StringBuilder vmargs = new StringBuilder();
		vmargs.append("-Dtalrero.driver.scenario=com.talrero.eclipse.host.driver.").append(scenario);
		vmargs.append(" -Dtalrero.driver.out=").append(out.getAbsolutePath());
		for (Map.Entry<String, String> e : settings.entrySet()) {
			vmargs.append(" -Dtalrero.driver.").append(e.getKey()).append('=').append(e.getValue());
		}
		for (Map.Entry<String, String> e : systemProperties.entrySet()) {
			vmargs.append(" -D").append(e.getKey()).append('=').append(e.getValue());
		}
		// the secure storage of the run (e.g. the deployer's database credentials) is a file of its own,
		// opened with a password file, so that no master-password prompt comes up
		File password = new File(dir, "secure-storage-password");
		// The keyring and its password file live in the run directory, so each test starts with
		// empty secure storage.
		Files.write(password.toPath(), "test".getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder("sh", script.getAbsolutePath(), workspace().getAbsolutePath(), "-consoleLog",
				"-eclipse.keyring", new File(dir, "secure_storage").getAbsolutePath(), "-eclipse.password", password.getAbsolutePath());
		pb.environment().put("ECLIPSE_CONFIGURATION", configuration.getAbsolutePath());
		pb.environment().put("ECLIPSE_VMARGS", vmargs.toString());
		// stdout and stderr both go to console.log, which the failure messages point to.
		pb.redirectErrorStream(true);
		File log = new File(dir, "console.log");
		pb.redirectOutput(log);

		Process xvfb = null;
		if (System.getenv("DISPLAY") == null) {
			xvfb = startXvfb(pb);
		}
		try {
			Process eclipseProcess = pb.start();
			// After 300 s the workbench is killed and the test fails.
			if (!eclipseProcess.waitFor(300, TimeUnit.SECONDS)) {
				eclipseProcess.destroyForcibly();
				fail("the workbench did not finish within 300 s; see " + log);
			}
		} finally {
			// Xvfb is stopped even when the wait fails.
			if (xvfb != null) {
				xvfb.destroy();
			}
		}
		// A missing result file means the scenario never wrote one; the last part of the log is
		// shown.
		if (!out.isFile()) {
			fail("the workbench wrote no result; see " + log + ":\n" + tail(log));
		}
		Properties result = new Properties();
		try (InputStream in = new FileInputStream(out)) {
			result.load(in);
		}
		// The scenario must report status "done"; otherwise its "error" property goes into the
		// message.
		assertEquals("scenario " + scenario + " failed: " + result.getProperty("error") + "\nsee " + log,
				"done", result.getProperty("status"));
		return result;
	}

	/** Starts Xvfb on the first free display from :90 on and points the workbench at it. */
	private static Process startXvfb(ProcessBuilder workbench) throws Exception {
		// Displays :90 to :109 are tried; one with an X socket or lock file is taken as in use.
		for (int n = 90; n < 110; n++) {
			if (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) {
				continue;
			}
			Process xvfb = new ProcessBuilder("Xvfb", ":" + n, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Waits up to 100 × 100 ms = 10 s for the socket; if Xvfb exits earlier, the next
			// display is tried.
			for (int i = 0; i < 100 && xvfb.isAlive(); i++) {
				if (new File("/tmp/.X11-unix/X" + n).exists()) {
					workbench.environment().put("DISPLAY", ":" + n);
					return xvfb;
				}
				Thread.sleep(100);
			}
			xvfb.destroy();
		}
		throw new IllegalStateException("no DISPLAY and Xvfb could not be started (apt-get install xvfb)");
	}

	private static String tail(File log) throws IOException {
		if (!log.isFile()) {
			return "";
		}
		String s = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Keeps only the last 4000 characters, so the failure message stays short.
		return s.length() > 4000 ? s.substring(s.length() - 4000) : s;
	}

	/**
	 * Deletion failures are ignored; listFiles is null for a plain file or a missing path.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
