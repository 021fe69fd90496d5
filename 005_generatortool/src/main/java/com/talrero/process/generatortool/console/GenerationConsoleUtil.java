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

/**
 * The GenerationConsoleUtil class is responsible for managing the console and log messages thrown by the generatortool. 
 * 
 * Messages are sent to the console and to a build report log file via the log4j api. 
 * 
 *  
 */
public class GenerationConsoleUtil {

	private static GenerationConsoleUtil instance = null;
	private static LinkedList generationMsgList;
	
	/**
	 * If logNone is true, then no messages will be logged to any target. The default is false. 
	 */
	public static boolean logNone = false;

	private static Logger log = Logger.getLogger(GeneratorConnectionManager.class);
	
	private String buildReportFile;

	private static String logFile;
	private static String logDir;

	/**
	 * This always uses the debug branch, because the level is fixed to "debug". The info pattern
	 * is never applied.
	 */
	public static void initializeLogs() {
		try {
			String defaultlogFile = getLogFileName();
			String logLevel = "debug"; 
			PatternLayout layout = null;
			
			//Reset the root logger appenders
			Logger root = Logger.getRootLogger();
			// Removing a freshly built appender matches no existing one; the line below is what
			// actually clears the root logger.
			root.removeAppender(new ConsoleAppender());
			root.removeAllAppenders();
			
			//Set the root log levels
			if( logLevel.equalsIgnoreCase( "info" ) )
			{
				layout = new PatternLayout( "[%d{dd MMM yyyy HH:mm:ss,SSS}] : %m %n" );
				root.setLevel( Level.INFO );
			}
			else if( logLevel.equalsIgnoreCase( "debug" ) )
			{
				layout = new PatternLayout( "[%d{dd MMM yyyy HH:mm:ss,SSS}] %C{1} %L: %m%n" );
				root.setLevel( Level.DEBUG );
			}
	        
			//Turn on/off the console appenders
	        Boolean termOn  = true;
	        Boolean spoolOn = true;
	        
	        //Initialize the console appender
	        if (termOn){
	        	ConsoleAppender cslApp = new ConsoleAppender(layout);
	        	cslApp.setName( "CmdLineProcessGenerationConsole" );
	        	cslApp.activateOptions();
	        	root.addAppender(cslApp);
	        }
	        
	        //Turn on/off the spool appenders
	        if (spoolOn){
	        	// This calls getLogFileName again instead of reusing the earlier value, so a
	        	// second-boundary crossing between the two calls can produce a different
	        	// timestamped name.
	        	String logFile = getLogFileName();
	        	if (logFile != null){
		        
	        		FileAppender filelApp = null;
	        		filelApp = new FileAppender();
			        
	        		filelApp.setFile( logFile );
		        	filelApp.setName( "CmdLineProcessGenerationBuildReport" );
		            filelApp.setLayout( layout );
		        	filelApp.setEncoding( "UTF-8" );
		        	filelApp.setAppend( true );
		        	filelApp.activateOptions();
		        
		        	root.addAppender(filelApp);
	        	} else {
	        		// When the log directory cannot be created only the console appender exists,
	        		// so this notice goes to the console alone.
	        		root.info("INSUFFICIENT_PERMISSIONS_MSG");
	        	}
	        }
		} catch (SecurityException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Lazy creation with no synchronization; concurrent first calls can build more than one
	 * instance.
	 */
	public static GenerationConsoleUtil getInstance(){
		if(instance == null){
			instance = new GenerationConsoleUtil();
		}
		return instance;
	}

	/**
	 * The message list is static, so this overwrites the list for every holder of the instance,
	 * even when the instance already existed.
	 */
	public static GenerationConsoleUtil getInstance(LinkedList msgList){
		if(instance == null){
			instance = new GenerationConsoleUtil();
		}
		generationMsgList = msgList;

		return instance;
	}

	public LinkedList getGenerationMsgList() {
		return generationMsgList;
	}

	public void setGenerationMsgList(LinkedList generationMsgList) {
		GenerationConsoleUtil.generationMsgList = generationMsgList;
	}

	public void logMessagesForView(){
		if (generationMsgList == null){ //Nothing to do
			return;
		}
	}
	
	/**
	 * 
	 * Log a message at INFO level.
	 * 
	 * @param codeGenMessage The message to log
	 */
	public static void log (CodeGenMessage codeGenMessage)
	{   
		//If logging is to none targets, then finish
		if (logNone){
			return;
		}
		
		//Log the message
		log.log(Level.INFO, "--->"+codeGenMessage+"<---");
		
		if (codeGenMessage == null){
			return;
		}
	}

	public static boolean getLogNone() {
		return logNone;
	}

	public static void setLogNone(boolean log) {
		GenerationConsoleUtil.logNone = log;
	}

	public static void log (Level level, CodeGenMessage codeGenMessage)
	{   
		//Log the message
		log.log(level, "--->"+codeGenMessage+"<---");
	}
	
	public void setBuildReportFile(String buildReportFile) {
		this.buildReportFile = buildReportFile;
	}
	
	public void updateProgress(){
		
	}
	
	public String getBuildReportFile() {
		return buildReportFile;
	}
	
	/**
	 * Builds a file name such as buildReport_20240131093005.log, based on the second at which it
	 * is called. It returns null only when the logs directory was missing and mkdirs failed.
	 */
	public static String getLogFileName(){
		String logFileName = null;
		//Use the configured log dir; if it is not set, use the working directory.
		String logDir =  GenerationConsoleUtil.getLogDir();
		SimpleDateFormat fm = new SimpleDateFormat( "yyyyMMddHHmmss" ); //$NON-NLS-1$
		String fileName = "buildReport_"+ fm.format( Calendar.getInstance().getTime() )+".log";
		
		if (logDir == null || logDir.equals("")){
			try {
				// Joins paths with the platform file separator.
				logFileName = new File("").getCanonicalPath() + File.separator + "logs" + File.separator + fileName;
			} catch (IOException e) {
				// If the working directory cannot be resolved, logFileName stays null; new
				// File(null) then throws NullPointerException rather than returning null.
				e.printStackTrace();
			}
		} else {
			logFileName = logDir + File.separator + "logs" + File.separator + fileName;
		}
		
		//Check directory exists or create it.
		File dir = new File(logFileName).getParentFile();
		boolean status = true;
		if(!dir.exists()){
			 status = dir.mkdirs();
		}
		
		if (status){
			return logFileName;
		} else {
			return null;
		}
		
	}
	
	public static void setLogDir(String logDirectory){
		logDir = logDirectory;
	}
	
	public static String getLogDir(){
		return logDir;
	}

}
