/*
 * Configures log4j output for a generation run and routes generation messages to it.
 * initializeLogs replaces the root logger's appenders with a console appender and, when its
 * directory can be made, a timestamped UTF-8 report file. setLogDir must run first to choose where
 * that file goes. The static log methods write through a logger whose events reach those root
 * appenders. A lazily created shared instance carries a message list and a report file name.
 */
package com.talrero.process.generatortool.console;

import com.ibm.icu.util.Calendar;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generatortool.GeneratorConnectionManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class GenerationConsoleUtil {

	private static GenerationConsoleUtil instance = null;

	private static LinkedList generationMsgList;

	public static boolean logNone = false;

	private static Logger log = Logger.getLogger(GeneratorConnectionManager.class);

	private String buildReportFile;
	private static String logFile;
	private static String logDir;

	/* replaces the root logger's appenders with a console and a build report file appender */
	public static void initializeLogs() {
		try {
			getLogFileName();
			// The level is fixed, so the debug branch is the one taken: DEBUG level, with the
			// caller's simple class name and line number added to each line.
			String logLevel = "debug";
			PatternLayout layout = null;
			org.apache.log4j.Logger root = null;

			root = org.apache.log4j.Logger.getRootLogger();
			root.removeAppender(new ConsoleAppender());

			root.removeAllAppenders();

			// set level to info
			if (logLevel.equalsIgnoreCase("info")) {
				layout = new PatternLayout("[%d{dd MMM yyyy HH:mm:ss,SSS}] : %m %n");
				root.setLevel(org.apache.log4j.Level.INFO);
				// set level to debug
			} else if (logLevel.equalsIgnoreCase("debug")) {
				layout = new PatternLayout("[%d{dd MMM yyyy HH:mm:ss,SSS}] %C{1} %L: %m%n");
				root.setLevel(org.apache.log4j.Level.DEBUG);
			}

			Boolean termOn = true;
			Boolean spoolOn = true;

			if (termOn) {
				ConsoleAppender cslApp = new ConsoleAppender(layout);
				cslApp.setName("CmdLineProcessGenerationConsole");
				cslApp.activateOptions();
				root.addAppender(cslApp);
			}

			if (spoolOn) {
				// A null name means the logs directory could not be made; output then stays on the
				// console and a notice goes through the root logger.
				String logFile = getLogFileName();
				if (logFile != null) {
					FileAppender filelApp = null;

					filelApp = new FileAppender();
					filelApp.setFile(logFile);
					filelApp.setName("CmdLineProcessGenerationBuildReport");
					filelApp.setLayout(layout);
					filelApp.setEncoding("UTF-8");
					filelApp.setAppend(true);
					filelApp.activateOptions();
					root.addAppender(filelApp);
				} else {
					root.info("INSUFFICIENT_PERMISSIONS_MSG");
				}
			}

		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static GenerationConsoleUtil getInstance() {
		if (instance == null) {
			instance = new GenerationConsoleUtil();
		}
		return instance;
	}

	/**
	 * Unlike the no-argument form, this replaces the shared message list on every call, even when
	 * the instance already exists.
	 */
	public static GenerationConsoleUtil getInstance(LinkedList msgList) {
		if (instance == null) {
			instance = new GenerationConsoleUtil();
		}
		generationMsgList = msgList;
		return instance;
	}

	/**
	 * @return the LinkedList containing the messages
	 */
	public LinkedList getGenerationMsgList() {
		return generationMsgList;
	}

	/**
	 * @param generationMsgList
	 *            the LinkedList of messages to be set
	 */
	public void setGenerationMsgList(LinkedList generationMsgList) {
		this.generationMsgList = generationMsgList;
	}

	public void logMessagesForView() {
		if (generationMsgList == null)
			return;

	} /* END - public void logMessagesForView() */

	/**
	 * Skipped entirely while logNone is set; otherwise writes at INFO using the message's string
	 * form, so a null message logs as --->null<---.
	 */
	public static void log(CodeGenMessage codeGenMessage) {
		if (logNone) {
			return;
		}
		log.log(Level.INFO, "--->" + codeGenMessage + "<---");

		if (codeGenMessage == null) {
			return;
		}

	} /* END - public static void log(CodeGenMessage codeGenMessage) */

	public static boolean getLogNone() {
		return logNone;
	}

	public static void setLogNone(boolean log) {
		logNone = log;
	}

	/**
	 * Ignores logNone and logs at whatever level the caller passes.
	 */
	public static void log(Level level, CodeGenMessage codeGenMessage) {
		log.log(level, "--->" + codeGenMessage + "<---");
	}

	/**
	 * @param buildReportFile
	 *            the buildReportFile to set
	 */
	public void setBuildReportFile(String buildReportFile) {
		this.buildReportFile = buildReportFile;
	}

	/**
	 * @return the buildReportFile
	 */
	public String getBuildReportFile() {
		return buildReportFile;
	}

	/* builds a timestamped build report file name under the logs directory, creating the directory if needed */
	public static String getLogFileName() {
		String logFileName = null;
		String logDir = getLogDir();

		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmmss");
		// With a log directory d, the result is d/logs/buildReport_ followed by the 14 digits of
		// the current time and .log; without one, the canonical path of the working directory
		// takes the place of d.
		String fileName = "buildReport_" + fm.format(Calendar.getInstance().getTime()) + ".log";

		if (logDir != null && !logDir.equals("")) {
			logFileName = logDir + File.separator + "logs" + File.separator + fileName;
		} else {
			try {
				logFileName = new File("").getCanonicalPath() + File.separator + "logs" + File.separator + fileName;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the parent directory is created here; the file appender creates the file itself. If
		// mkdirs fails, the method returns null instead of the name.
		File dir = new File(logFileName).getParentFile();
		boolean created = true;
		if (!dir.exists()) {
			created = dir.mkdirs();
		}
		if (created) {
			return logFileName;
		} else {
			return null;
		}
	}

	/**
	 * Takes effect only for names built after this call, so set it before initializeLogs.
	 */
	public static void setLogDir(String dir) {
		logDir = dir;
	}

	public static String getLogDir() {
		return logDir;
	}

	public void updateProgress() {
	}
}
