/*
 * Command-line entry point that reads a config file listing processes, then generates each process
 * in turn. Parsing the arguments sets the config path in generatorParams. init then fills the
 * process list from that file and sets up logging on the static GenerationConsoleUtil.
 * generateProcess walks the list: it loads each diagram from its file, checks its name against the
 * config, sets its project and process ID, and hands it to a GenerateProcessAction. So the calls
 * must run in this order: arguments, then init, then generateProcess. main ends the JVM with
 * status 0 on success or -1 on any exception.
 */
package com.talrero.process.generatortool;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.process.generatortool.console.GenerationConsoleUtil;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ProcessIDUtil;
import com.talrero.process.model.impl.BusinessProcessDiagram;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ProcessGenerationManager extends CommandLineArgsUtil   
{
    /**
     * Option names looked up by validateOption; -configFile carries a value, the path of the
     * config XML.
     */
    public static final String CONFIG_FILE_ARG = "-configFile";
    public static final String HELP_ARG = "-help";
    
	/**
	 * Exceptions are logged here at info level before they are rethrown or the JVM exits.
	 */
	private static Logger logger = Logger.getLogger(ProcessGenerationManager.class);	
	
	/**
	 * Holds the config path and the process list that init fills in; stays null after the
	 * no-argument constructor until setGeneratorParams is called.
	 */
	private ProcessGeneratorParams generatorParams;
	
	public ProcessGeneratorParams getGeneratorParams() {
		return generatorParams;
	}

	public void setGeneratorParams(ProcessGeneratorParams generatorParams) {
		this.generatorParams = generatorParams;
	}

	
	/**
	 * Parses arguments, then reads the process list and log directory from the config file; init
	 * needs the config path set by processArgs, so the order matters. With -help or no option only
	 * the usage is printed: no config file is read and there is nothing to generate.
	 */
	public ProcessGenerationManager(String[] args) throws Exception {
		super(args);		
		processArgs();			
		if (generatorParams.getConfigFilePath() != null)
			init();
	}
	
	/**
	 * Leaves generatorParams unset, so the caller must call setGeneratorParams and init before
	 * generateProcess, which reads the process list through it.
	 */
	public ProcessGenerationManager() {
		
	}
	
	/**
	 * Calls init at once, so the given params must already carry a config file path.
	 */
	public ProcessGenerationManager(ProcessGeneratorParams generatorParams) throws Exception {

		this.generatorParams = generatorParams;
		init();
	}
	
	private void processArgs()
    {
        // A fresh params object is created on every call, replacing any that were set before.
        generatorParams = new ProcessGeneratorParams();
    

        // Help wins over -configFile when both are given; the usage is printed and no path is set.
        if (validateOption(HELP_ARG))
        {
            // -help
            showUsage();
        }
   
        else if (validateOption(CONFIG_FILE_ARG))
        {
            // -configFile
        	generatorParams.setConfigFilePath((getOptionValue(CONFIG_FILE_ARG)));	
        }
        

        else
        {
            // With neither option the usage is printed and no path is set.
            showUsage();
        }
    }    
		

	/**
	 * Prints a sample config XML to standard output only; it does not stop the program, and the
	 * caller decides what happens next.
	 */
	private void showUsage()
    {
        StringBuffer usage = new StringBuffer();
        
        usage.append("\nUsage: buildUploadProcess.bat "+ CONFIG_FILE_ARG+" <configFilePath> \n");
        usage.append("\nwhere  "+ CONFIG_FILE_ARG+" is the location of a xml file\n");
        usage.append("\tBelow is the structure of the xml file:\n\n");
        usage.append("\t<?xml version='1.0'?>\n");
        usage.append("\t<ProcessConfig>\n");
        usage.append("\t\t<Processes>\n");
        usage.append("\t\t\t\t\t\t\t\t\t\n");
        usage.append("\t\t\t<!--The Process node below must have all information about the Process which needs to b generated-->\t\n");
        usage.append("\t\t\t<Process>\n");
        usage.append("\t\t\t\t\t\n");
        usage.append("\t\t\t\t<!-- Provide Process name, ProcessProject name, ProcesFilePath-->\n");
        usage.append("\t\t\t\t<ProcessName>processName</ProcessName>\n");
        usage.append("\t\t\t\t<ProcessProject>processProj</ProcessProject>\n");
        usage.append("\t\t\t\t<ProcessFile>$(process file path)</ProcessFile>\n");
        usage.append("\t\t\t\t\t\t\n");
        usage.append("\t\t\t\t<!-- Provide Logical servers associated with the process-->\n");
        usage.append("\t\t\t\t<IntegrationServer>\n");
        usage.append("\t\t\t\t\t<Name>ISServerName1</Name>\n");
        usage.append("\t  \t\t\t\t<Host>HostUrl1</Host>\n");
        usage.append("\t  \t\t\t\t<Port>5555</Port>\n");
        usage.append("\t\t\t\t\t<UserID>UserID1</UserID>\n");
        usage.append("\t\t\t\t\t<Pwd>Pwd1</Pwd>\n");
        usage.append("\t\t\t\t\t<UseSSL>false</UseSSL>\t  \t\t\t\n");
        usage.append("\t\t\t\t</IntegrationServer>\t\n");
        usage.append("\t\t\t\t<IntegrationServer>\n");
        usage.append("\t\t\t\t\t<Name>ISServerName2</Name>\n");
        usage.append("\t\t\t\t\t<Host>HostUrl2</Host>\n");
        usage.append("\t\t\t\t\t<Port>5555</Port>\n");
        usage.append("\t\t\t\t\t<UserID>User2</UserID>\n");
        usage.append("\t\t\t\t\t<Pwd>pwd2</Pwd>\n");
        usage.append("\t\t\t\t\t<UseSSL>false</UseSSL> \n ");
        usage.append("\t\t\t\t</IntegrationServer>\n");
        usage.append("\t\t\t</Process>\n");
        usage.append("\t\t\t<!--For uploading multiple processes you need to provide multiple 'Process' nodes -->\n");       
        usage.append("\t\t</Processes>\n");
        usage.append("\t\t\t\n");
        usage.append("\t\t<!--logs will be generated in the folder '$logDir/logs' directory  -->\n");
        usage.append("\t\t<!--File name will be appended with the time stamp-->\n");
        usage.append("\t\t<logDir>$(logDir)>\n");
        usage.append("\t\t\n");
        usage.append("\t</ProcessConfig>\n");
        
        
        System.out.println(usage.toString());
        
    }
	
	public void generateProcess() throws Exception
    {
		
				
		// Processes are generated one at a time; the first failure stops the loop and later
		// processes are not attempted. There are none when only the usage was printed.
		List<Process> processes = getGeneratorParams().getProcesses();
		if (processes == null)
			return;
		
		for (Process process : processes) {
			generateProcess(process);
		}		
    }
	
	/**
	 * Any exception from loading or running is logged and rethrown unchanged, so the loop in
	 * generateProcess() stops at it.
	 */
	public void generateProcess(Process process) throws Exception
    {       
		
		
		try {
				
				// Load first, so that a diagram whose name does not match the config never reaches
				// the action.
				IBusinessProcessDiagram bpd = loadBPDfromFile(process);
				
				GenerateProcessAction cmdGenAction = new GenerateProcessAction(bpd,process);
				cmdGenAction.run();
			
		 } catch (Exception e) {
			 logger.info(e);
			 throw e;
		 } 
		
		
    }
	
	/**
	 * Returns a diagram with its project and process ID already set; the ID is derived from the
	 * project and process names, not read from the file.
	 */
	public IBusinessProcessDiagram loadBPDfromFile(Process process) throws Exception
    {     
		
		
		IBusinessProcessDiagram bpd = new BusinessProcessDiagram();
		IXMLSerializerInfo loadInfo = new XMLSerializerInfo();
		try {
					
					
					bpd.loadFromFilePath(process.getProcessFilePath(),loadInfo);
					
					// The name in the file must equal the config's ProcessName exactly, with case
					// counted. This Exception is not one of the caught types below, so it passes
					// out without being logged here.
					if (!bpd.getProcessName().equals(process.getProcessName())) {
						throw new Exception(
				    			"Generation of the process '"
				    			+process.getProcessName() +
				    			"' failed.Incorrect Process name provided in the configFile s");
					}
					
					
				
			    } catch( FileNotFoundException  e) {
			    	// A missing file is logged and rethrown; no diagram is returned.
			    	logger.info(e);
			    	throw e;
			    } catch( BpdSerializationException e)	{
			    	logger.info(e);
			    	e.printStackTrace();
			    	throw e;
			    }						
					
				// Project and ID are set only after the load and the name check both succeed.
				bpd.setCurrentProject(process.getProcessProj());
				// Example: project "procProj" and name "orderFlow" give the workspace path
				// "/procProj/orderFlow.process", and ProcessIDUtil derives the ID from that path.
				String procId = ProcessIDUtil.getProcessIDFromWorkspacePath("/"+(process.getProcessProj())+"/"+
				(process.getProcessName())+".process");
				bpd.setProcessId(procId);	
				
				
  
        return bpd;		
    }

	
	
    /**
     * The catch block exits with -1, so the System.exit(0) after it is reached only when
     * construction and generation both succeed.
     */
    public static void main(String[] args)
    {
    	
    	
 		try {
			
			ProcessGenerationManager manager = new ProcessGenerationManager(args);
			
			manager.generateProcess();
			
		} catch (Exception e) {
		
			logger.info(e);
			e.printStackTrace();
			System.exit(-1);
		}
		System.exit(0);
    }

 	/**
 	 * Builds a separate manager from args and leaves this instance's own params unused; unlike
 	 * main, errors are logged and printed but swallowed, and the JVM keeps running.
 	 */
 	public void generateProcessFromFile(String[] args) {
 		
		try {
			
			ProcessGenerationManager manager = 
				new ProcessGenerationManager(args);
			
			manager.generateProcess();
			
		} catch (Exception e) {
		
			logger.info(e);
			e.printStackTrace();			
		}		
		
	}
 	
 	/**
 	 * @throws ParserConfigurationException 
 	 * @throws IOException 
 	 * @throws SAXException 
 	 */
 	public void init() throws SAXException, IOException, ParserConfigurationException{
		// The process list comes from the same config file whose path processArgs or the caller
		// set.
		generatorParams.setProcesses(
				GeneratorToolUtils.getProcessList(generatorParams.getConfigFilePath()));
		
		
		// The log directory is set on the static console utility before initializeLogs is called
		// below.
		GenerationConsoleUtil.setLogDir(GeneratorToolUtils.readLogDirectory(
				generatorParams.getConfigFilePath()));
		
		GenerationConsoleUtil.initializeLogs();
	}

 	


}
