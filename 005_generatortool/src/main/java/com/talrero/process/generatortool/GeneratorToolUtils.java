/*
 * Static helpers that let the generator tool read its XML configuration, talk to Integration
 * Servers, and work out the types of data fields. The configuration readers turn server entries
 * into ISConnectionSpec objects keyed by logical server name, and turn process entries into
 * Process objects. Those specs are used to open clients that fetch database credentials, JMS alias
 * settings and model QoS data, and that push enable/disable or QoS changes through the wm.prt
 * services. Other methods resolve the type of a field addressed by a slash-separated path by
 * fetching IS document definitions, which they cache on the business process diagram.
 * loadExpressionRowFieldTypes applies that resolution to every condition and receive-filter row of
 * a pool.
 */
package com.talrero.process.generatortool;

import com.softwareag.g11n.text.PunycodeCoder;
import com.talrero.core.util.StringUtils;
import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.FlowServiceGenerator;
import com.talrero.process.generator.model.IGeneratedProcessModel;
import com.talrero.process.generatortool.console.GenerationConsoleUtil;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmExpression;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class GeneratorToolUtils
{
  /**
   * Singleton instance created lazily by getInstance; every method in the class is static, so the
   * instance holds no state of its own.
   */
  private static GeneratorToolUtils me = null;
  
  public static final String COLON = ":";
  public static final String PIPE = "|";
  public static final String SLASH_STRING = "/";
  public static final char SLASH_CHAR = '/';	
  public static final String FIELD_PATH_SEPARATOR = "/";

  public static final String PROCESS_SUFFIX = ".process";
  public static final String SIMULATION_SUFFIX = ".simulation";

  /**
   * Shared Punycode coder; static initializers run in textual order, so this field exists before
   * the later static block configures it.
   */
  private static PunycodeCoder coder = new PunycodeCoder();

  public static final int TYPE_STRING = 0;
  public static final int TYPE_NUMBER = 1;
  public static final int TYPE_TSTAMP = 2;
  public static final int TYPE_BINARY = 3;

  public static final String LOCAL_HOST = "localhost";

  private static Logger logger;

  static
  {
	  // The logger uses FlowServiceGenerator's category, so its messages are filed under that
	  // class rather than this one.
	  logger = Logger.getLogger(FlowServiceGenerator.class);
  }
  
  public static GeneratorToolUtils getInstance()
  {
	  if(me == null)
	  {
	    me = new GeneratorToolUtils();
	  }
	  return me;
  }
  
   /**
    * Runs after the coder field initializer above, so setJavaMode and the unencoded slash apply
    * before any other code can reach the coder.
    */
   static
   {
	coder.setJavaMode(true);
	// the path separator is kept unencoded
	coder.addUnencodedCharacter(SLASH_CHAR);
   }

  /**
   * 
   * @param logicalServer
   * @param generatorConnectionManager
   * @param processModel
   * @param process
   * @throws IntegrationServerConnectionException
   */
	public static void runServiceToUpdateQOSforPRT(HashSet logicalServer,IGeneratorConnectionManager generatorConnectionManager,IGeneratedProcessModel processModel,Process process) throws IntegrationServerConnectionException{	
		
		// For each logical server name, a client is opened and the audit database is asked whether
		// this process id and version are enabled; the matching wm.prt.model service is then
		// invoked. An empty set does nothing. The first exception, including a database failure,
		// stops the loop, so later servers are not updated, and only its localized message is
		// kept.
		Iterator iter = logicalServer.iterator();
	    try{
		  while (iter.hasNext())
		  {  
		      IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) iter.next());
		      // The audit connection is built from loadDbProperties, which yields empty Properties
		      // unless the IS database credential option is on.
		      ProcessAuditJDBCConnection dbConnection = new ProcessAuditJDBCConnection(loadDbProperties(process));
			  boolean enabled =false;
			  // Only a status of exactly 1 counts as enabled; any other value leads to the disable
			  // service being called.
			  if(dbConnection.isProcessEnabled(processModel.getProcessId(), processModel.getProcessVersion())==1)enabled =true;	
			  IData pipeline = IDataFactory.create();
			  IDataCursor cursor = pipeline.getCursor();
			  String processId=processModel.getProcessId();
			  String version=processModel.getProcessVersion();
			  // The process id is sent under both procID and ProcessModelID.
			  cursor.insertAfter( "procID", processId );
			  // Default service name; it is replaced by the enable service only when the status
			  // check above succeeded.
			  String service = "disableProcessForExecution";
			  cursor.insertAfter( "ProcessModelID", processId );
			  cursor.insertAfter( "ProcessModelVersion", version);
			  if(enabled)
			  {
			  service = "enableProcessForExecution";
			  }
			  client.clearCache();
		      client.invoke("wm.prt.model", service, pipeline);	
		  }
	    }
	    catch (Exception e) 
	    {
		throw new IntegrationServerConnectionException(e.getLocalizedMessage());
	    }
	}
	/**
	 * @param logicalServer
	 * @param processId
	 * @param processVersion
	 * @param generatorConnectionManager
	 * @return
	 * @throws IntegrationServerConnectionException
	 */
	public static IData collectModelQOS(HashSet logicalServer,String processId,String processVersion,IGeneratorConnectionManager generatorConnectionManager) throws IntegrationServerConnectionException
	{
		// When the set is empty, this freshly created empty pipeline is what gets returned.
		IData pipeline = IDataFactory.create();
		Iterator iter = logicalServer.iterator();
	    try{
	    	// Only the first name produced by the set's iterator is queried; HashSet order is
	    	// unspecified, so with several servers any one of them may answer.
	    	if(iter.hasNext())
	    	{  
		      IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) iter.next());
			  IDataCursor cursor = pipeline.getCursor();
			  cursor.insertAfter( "ModelID", processId );
			  cursor.insertAfter( "ModelVersion", processVersion);
			  client.clearCache();
			  pipeline = client.invoke("wm.prt.monitor", "getModelQoS", pipeline);	
			  // The reply is replaced by its nested wm.prt.model:QoSChange document, the same key
			  // resetModelQos wraps its payload under, so the result can be passed straight back
			  // there.
			  pipeline = IDataUtil.getIData( pipeline.getCursor(), "wm.prt.model:QoSChange" );

	    	}
	    }catch(Exception e) {
	    	e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
	    }
	    return pipeline;
	}
	
	/**
	 * @param bpd
	 * @param stepIdList
	 * @param QosData
	 * @param logicalServer
	 * @param generatorConnectionManager
	 * @param processId
	 * @param processVersion
	 * @throws IntegrationServerConnectionException
	 */
	 public static void resetModelQos(IBusinessProcessDiagram bpd, HashSet<String> stepIdList, IData QosData, HashSet logicalServer,IGeneratorConnectionManager generatorConnectionManager,String processId,String processVersion) throws IntegrationServerConnectionException
	 {
		 
		 // newQos is only the outer envelope; all edits go through a cursor on QosData itself, so
		 // the caller's document is changed in place.
		 IData newQos = IDataFactory.create();
		 IDataCursor newQosCursor = QosData.getCursor();
		 // ModelID and ModelVersion are always overwritten with the given values, while
		 // LoggingLevel and LogTransitions are added only when absent, keeping whatever values the
		 // document already carried.
		 if(newQosCursor.first("ModelID"))newQosCursor.setValue(processId);
		 else IDataUtil.put(newQosCursor, "ModelID", processId);
		 if(newQosCursor.first("ModelVersion"))newQosCursor.setValue(processVersion);
		 else IDataUtil.put(newQosCursor, "ModelVersion", processVersion);
		 if(!newQosCursor.first("LoggingLevel"))IDataUtil.put(newQosCursor, "LoggingLevel", bpd.getMinimumLoggingLevel());
		 if(!newQosCursor.first("LogTransitions"))IDataUtil.put(newQosCursor, "LogTransitions", false);
		 if(bpd.getBusinessProcessConfig()!=null){ 	 
			 // Maps each step id to its resubmit flag text. Example: config entry "S1:x:true" with
			 // stepIdList {S1, S2} yields S1 → "true" and S2 → the default "false".
			 Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
			 
			 // One entry per requested step id, in HashSet iteration order; step ids configured
			 // for resubmit but absent from stepIdList get no entry.
			 IData[] resubmissionSteps = new IData[stepIdList.size()];
			 int newStepCounter = 0;
			 Iterator<String> stepIds = stepIdList.iterator();
             while(stepIds.hasNext()) {
            	String stepId = stepIds.next();
				IData stepiData = IDataFactory.create();
				IDataCursor stepCursor = stepiData.getCursor();
				String enabled = "false";
				if(resubmitMap.containsKey(stepId)){ enabled = resubmitMap.get(stepId);}
				IDataUtil.put(stepCursor, "StepID", stepId);
				IDataUtil.put(stepCursor, "EnableResubmissionValue", enabled);
				stepCursor.destroy();
				resubmissionSteps[newStepCounter] = stepiData;
				newStepCounter++;
			 }
	         // Replaces any existing EnableResubmission array as a whole rather than merging with
	         // it.
	         if(newQosCursor.first("EnableResubmission"))newQosCursor.setValue(resubmissionSteps);
			 else IDataUtil.put(newQosCursor, "EnableResubmission", resubmissionSteps);
			 // EventLoggingLevel is set only when the configuration defines EDA events; otherwise
			 // any value already in the document stays.
			 EDAEvents edaEvents = bpd.getBusinessProcessConfig().getEDAEvents();
			 if(edaEvents != null){
				DbEDAEvents dbEdaEvents = new DbEDAEvents(edaEvents);
				int eventLoggingLevel= dbEdaEvents.getQOSSetting();
				if(newQosCursor.first("EventLoggingLevel"))newQosCursor.setValue(eventLoggingLevel);
				else IDataUtil.put(newQosCursor, "EventLoggingLevel", eventLoggingLevel);
			 }
		 }
	     newQosCursor.destroy();
		 // Wraps the edited QosData under wm.prt.model:QoSChange, the key the changeModelQoS call
		 // below reads from the envelope.
		 IDataUtil.put(newQos.getCursor(), "wm.prt.model:QoSChange", QosData);
		 try
		  {
		      // Every server in logicalServer is updated; an empty set updates none.
		      for (Object server : logicalServer)
		      {
		      	IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) server);
		      	client.clearCache();
		      	// The same envelope object is sent to every server; the first failing server
		      	// aborts the loop and the rest are not updated.
		      	client.invoke("wm.prt.monitor", "changeModelQoS", newQos);
		      }
		    }catch(Exception e) {
		    	e.printStackTrace();
				throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		    }
	 }
	 /**
	  * Splits each entry on colons and maps the first part to the third, ignoring the second.
	  * Example: "S1:abc:true" gives S1 → "true", and "a:b:c:d" gives a → "c". An entry with fewer
	  * than three parts throws ArrayIndexOutOfBoundsException, and a repeated step id keeps the
	  * last entry's value.
	  */
	 private static Map<String, String> convertStepResubmit(List<String> resubmit) {
		 Map<String, String> result = new HashMap<String, String>();
         for(String str : resubmit){
        	 String[] strSplit = str.split(":");
     		 result.put(strSplit[0], strSplit[2]);
         }
		return result;
	 }
	/**
	 * Reads the JMS connection alias report for the transactional or the non-transactional alias
	 * and copies the relevant fields into a map. associationType 0 adds the JNDI alias and
	 * connection factory lookup name. Type 1 adds the native broker host, broker name and client
	 * group. Any other number returns only associationType, and a non-numeric value ends in
	 * NumberFormatException. Every failure is rethrown as IntegrationServerConnectionException.
	 */
	public static HashMap getBrokerSettings(String  logicalServer,IGeneratorConnectionManager generatorConnectionManager,boolean transactional) throws IntegrationServerConnectionException  {
		  HashMap brokerData= new HashMap();
		  try{
		      IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS(logicalServer);
		      
				client.clearCache(); 
			IData pipelineIn = IDataFactory.create();	
			IDataCursor cur = pipelineIn.getCursor();
			if(transactional)
			{
			IDataUtil.put( cur, "aliasName", "PE_TRANSCATIONAL_ALIAS" );
			}
			else{
			IDataUtil.put( cur, "aliasName", "PE_NONTRANSACTIONAL_ALIAS" );
			}         
			// Which alias is reported depends on the transactional flag set just above.
			IData pipeline = client.invoke("wm.server.jms", "getConnectionAliasReport", pipelineIn);
			String associationType =IDataUtil.getString( pipeline.getCursor(), "associationType" );		
		  		    
		    brokerData.put( "associationType", associationType );
		    if(Integer.parseInt(associationType) ==0)
		    {
				String jndi_jndiAliasName =IDataUtil.getString( pipeline.getCursor(), "jndi_jndiAliasName" );
			    String jndiConnectionFactoryName = IDataUtil.getString( pipeline.getCursor(), "jndi_connectionFactoryLookupName");
			    brokerData.put( "jndi_jndiAliasName", jndi_jndiAliasName );
			    brokerData.put( "jndi_connectionFactoryLookupName", jndiConnectionFactoryName );   
		    }
		    else if(Integer.parseInt(associationType) ==1)
		    {
		          String brokerHost =IDataUtil.getString( pipeline.getCursor(), "nwm_brokerHost" );
		          // Splits the host text at its first colon. Example: "bhost:6849" gives host
		          // "bhost" and port "6849". Text with no colon makes substring throw, which the
		          // catch below wraps.
		          String host = brokerHost.substring(0, brokerHost.indexOf(':'));
		          System.out.println(" Broker host is "+ host);
		          String port = brokerHost.substring(brokerHost.indexOf(':')+1);
		    	  brokerHost = host + ":" + port;
		          System.out.println(" Broker FULL  host is "+ brokerHost);
			      String brokerName = IDataUtil.getString( pipeline.getCursor(), "nwm_brokerName" );
			      String clientGroupName = IDataUtil.getString( pipeline.getCursor(), "nwm_clientGroup");
			      brokerData.put( "nwm_brokerHost", brokerHost );
			      brokerData.put( "nwm_brokerName", brokerName );
				  brokerData.put( "nwm_clientGroup", clientGroupName );
				  System.out.println("READ broker data"+brokerData.toString());
		    }
			  }catch(Exception e) {
			     e.printStackTrace();
				  throw new IntegrationServerConnectionException(e.getLocalizedMessage());
			    }
		  return brokerData;
	}
	
	
	/**
	 * READS THE LOG FILE FOLDER FROM THE CONFIGURATION FILE
	 * @param   configFile
	 * @return  logDir
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static String readLogDirectory(String configFile) throws SAXException, IOException, ParserConfigurationException 
	{
		         // Parses the file and returns the trimmed text of the first child of the first
		         // logDir element; without such an element, item(0) yields null and a
		         // NullPointerException follows. Other logDir elements are ignored.
		         String logDir = null;
			     DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			     // External general and parameter entities are turned off, so entity references in
			     // the file are not resolved against outside resources.
			     docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			     docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			     DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			     Document doc = docBuilder.parse (configFile);
			     doc.getDocumentElement ().normalize ();
			     NodeList logFileList = doc.getElementsByTagName("logDir");
			     Element logFileElement = (Element)logFileList.item(0);
		         NodeList textlogFileList = logFileElement.getChildNodes();
		         logDir = textlogFileList.item(0).getNodeValue().trim();
		         return logDir;
	}    
	/**
	 * READS THE PROCESS AND INTEGRATION SERVER DETAILS FROM THE CONFIGURATION FILE
	 * @param configFile
	 * @return
	 */
    public static Properties readConfigFile(File configFile) 
	{
		// Returns a map from logical server name to ISConnectionSpec built from the file. Reading
		// also sets the build report file on GenerationConsoleUtil, so a buildReportFile element
		// with text is required.
		Properties logicalServers = new Properties();
		     try
		     {
			     DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();	
			     docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			     docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			     DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			     Document doc = docBuilder.parse (configFile);
			     doc.getDocumentElement ().normalize ();
			     NodeList buildReportList = doc.getElementsByTagName("buildReportFile");
			     Element buildReportElement = (Element)buildReportList.item(0);
			     NodeList textbuildReportList = buildReportElement.getChildNodes();
			     GenerationConsoleUtil.getInstance().setBuildReportFile(textbuildReportList.item(0).getNodeValue().trim());
			     // Matches the lowercase "process" tag, whereas getProcessList matches "Process".
			     NodeList listOfProcesses = doc.getElementsByTagName("process");
			     List<Process> processes =new ArrayList();
			     for(int s=0; s<listOfProcesses.getLength() ; s++)
			     {
			    	 Process process= new Process();
				     Node firstProcessNode = listOfProcesses.item(s);
				     if(firstProcessNode.getNodeType() == Node.ELEMENT_NODE)
				     {
					     Element firstProcessElement = (Element)firstProcessNode;
					     NodeList processNameList = firstProcessElement.getElementsByTagName("ProcessName");
					     Element processNameElement = (Element)processNameList.item(0);
				         NodeList textProcessNameList = processNameElement.getChildNodes();
				         process.setProcessName(textProcessNameList.item(0).getNodeValue().trim());
					     NodeList processProjectList = firstProcessElement.getElementsByTagName("ProcessProject");
					     Element processProjectElement = (Element)processProjectList.item(0);
				         NodeList textProcessProjectList = processProjectElement.getChildNodes();
				         process.setProcessProj(textProcessProjectList.item(0).getNodeValue().trim());
					     NodeList processFileList = firstProcessElement.getElementsByTagName("ProcessFile");
					     Element processFileElement = (Element)processFileList.item(0);
				         NodeList textProcessFileList = processFileElement.getChildNodes();
				         process.setProcessFilePath(textProcessFileList.item(0).getNodeValue().trim());
				         // This search covers the whole document, not only the current process
				         // element, so every process gets the same logicalServers map filled with
				         // all servers.
				         NodeList listOfServers = doc.getElementsByTagName("IntegrationServer");
				     
				         for(int i=0; i<listOfServers.getLength() ; i++)
					     {
				        	 ISConnectionSpec spec = new ISConnectionSpec();
						     Node firstServerNode = listOfServers.item(i);
						     if(firstServerNode.getNodeType() == Node.ELEMENT_NODE)
						     {
							     Element firstServerElement = (Element)firstServerNode;
							     NodeList serverNameList = firstServerElement.getElementsByTagName("Name");
							     Element serverNameElement = (Element)serverNameList.item(0);
						         NodeList textServerNameList = serverNameElement.getChildNodes();
						         // Each server needs Name, Host, Port, UserID, UseSSL and Pwd
						         // children with text; a missing one causes a
						         // NullPointerException, which the Throwable handler wraps in a
						         // RuntimeException.
						         spec.setLogicalServerName(textServerNameList.item(0).getNodeValue().trim());
							     NodeList hostList = firstServerElement.getElementsByTagName("Host");
							     Element hostElement = (Element)hostList.item(0);
						         NodeList textHOSTList = hostElement.getChildNodes();
						         spec.setHost(textHOSTList.item(0).getNodeValue().trim());
							     NodeList portList = firstServerElement.getElementsByTagName("Port");
							     Element portElement = (Element)portList.item(0);
						         NodeList textPortList = portElement.getChildNodes();
						         spec.setPort(textPortList.item(0).getNodeValue().trim());
							     NodeList userIDList = firstServerElement.getElementsByTagName("UserID");
							     Element userIDElement = (Element)userIDList.item(0);
						         NodeList textuserIDList = userIDElement.getChildNodes();
						         spec.setUser(textuserIDList.item(0).getNodeValue().trim());
							     NodeList useSSLList = firstServerElement.getElementsByTagName("UseSSL");
							     Element useSLLElement = (Element)useSSLList.item(0);
						         NodeList textuseSLLList = useSLLElement.getChildNodes();
						         // Boolean.valueOf yields true only for the text "true", ignoring
						         // case; anything else, including "yes", gives false.
						         spec.setUseSSL(Boolean.valueOf(textuseSLLList.item(0).getNodeValue().trim()));
						         NodeList pwdList = firstServerElement.getElementsByTagName("Pwd");
						         Element pwdElement = (Element)pwdList.item(0);
						         NodeList textPwd = pwdElement.getChildNodes();
						         spec.setPassword(textPwd.item(0).getNodeValue().trim());
						     }
						     // The logical name is the key, so a later server with the same Name
						     // replaces the earlier spec.
						     logicalServers.put(spec.getLogicalServerName(), spec);
					     }
				         process.setLogicalServers(logicalServers);
				     }
				     processes.add(process);
			     }
			     // Collects every IntegrationServer element in the document again into the same
			     // map, so servers are read even when the file has no process elements.
			     NodeList listOfServers = doc.getElementsByTagName("IntegrationServer");
			     for(int s=0; s<listOfServers.getLength() ; s++)
			     {
			    	 ISConnectionSpec spec = new ISConnectionSpec();
				     Node firstServerNode = listOfServers.item(s);
				     if(firstServerNode.getNodeType() == Node.ELEMENT_NODE)
				     {
					     Element firstServerElement = (Element)firstServerNode;
					     NodeList serverNameList = firstServerElement.getElementsByTagName("Name");
					     Element serverNameElement = (Element)serverNameList.item(0);
				         NodeList textServerNameList = serverNameElement.getChildNodes();
				         spec.setLogicalServerName(textServerNameList.item(0).getNodeValue().trim());
					     NodeList hostList = firstServerElement.getElementsByTagName("Host");
					     Element hostElement = (Element)hostList.item(0);
				         NodeList textHOSTList = hostElement.getChildNodes();
				         spec.setHost(textHOSTList.item(0).getNodeValue().trim());
					     NodeList portList = firstServerElement.getElementsByTagName("Port");
					     Element portElement = (Element)portList.item(0);
				         NodeList textPortList = portElement.getChildNodes();
				         spec.setPort(textPortList.item(0).getNodeValue().trim());
					     NodeList userIDList = firstServerElement.getElementsByTagName("UserID");
					     Element userIDElement = (Element)userIDList.item(0);
				         NodeList textuserIDList = userIDElement.getChildNodes();
				         spec.setUser(textuserIDList.item(0).getNodeValue().trim());
					     NodeList useSSLList = firstServerElement.getElementsByTagName("UseSSL");
					     Element useSLLElement = (Element)useSSLList.item(0);
				         NodeList textuseSLLList = useSLLElement.getChildNodes();
				         spec.setUseSSL(Boolean.valueOf(textuseSLLList.item(0).getNodeValue().trim()));
				         NodeList pwdList = firstServerElement.getElementsByTagName("Pwd");
				         Element pwdElement = (Element)pwdList.item(0);
				         NodeList textPwd = pwdElement.getChildNodes();
				         spec.setPassword(textPwd.item(0).getNodeValue().trim());
				     }
				     logicalServers.put(spec.getLogicalServerName(), spec);
			     }
		     } 
		     catch (SAXParseException err) 
		     {
		    	 // Parse errors are wrapped without printing; other SAX errors print their nested
		    	 // cause when one exists. Every failure reaches callers as an unchecked
		    	 // RuntimeException.
		    	 throw new RuntimeException(err);
		     }
		     catch (SAXException e) 
		     {
			     Exception x = e.getException();
			    ((x == null) ? e : x).printStackTrace();
			    throw new RuntimeException(e);	
		     }
		     catch (Throwable t)
			 {
				t.printStackTrace();	
				throw new RuntimeException(t);
			 }
		     return logicalServers;
	}    
	
	/**
	 * 
	 * @param configFile
	 * @return
	 */
	public static List<Process> getProcessList(String configFile) {
	    // Wraps the path in a File and delegates to the File overload.
	    return getProcessList(new File(configFile));
	}
	/**
	 * 
	 * @param configFile
	 * @return
	 */
	public static List<Process> getProcessList(File configFile) 
	{
	     // Returns one Process per "Process" element, in document order, or an empty list when
	     // there are none. Unlike readConfigFile, servers are read only from IntegrationServer
	     // elements nested inside each process.
	     List<Process> processes =new ArrayList();
	     try
	     {
		     DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();	
		     docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		     docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		     DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		     Document doc = docBuilder.parse (configFile);
		     doc.getDocumentElement ().normalize ();
		     NodeList listOfProcesses = doc.getElementsByTagName("Process");
		     for(int s=0; s<listOfProcesses.getLength() ; s++)
		     {
		    	 Process process= new Process();
			     Node firstProcessNode = listOfProcesses.item(s);
			     if(firstProcessNode.getNodeType() == Node.ELEMENT_NODE)
			     {
				     Element firstProcessElement = (Element)firstProcessNode;
				     NodeList processNameList = firstProcessElement.getElementsByTagName("ProcessName");
				     Element processNameElement = (Element)processNameList.item(0);
			         NodeList textProcessNameList = processNameElement.getChildNodes();
			         process.setProcessName(textProcessNameList.item(0).getNodeValue().trim());
				     NodeList processProjectList = firstProcessElement.getElementsByTagName("ProcessProject");
				     Element processProjectElement = (Element)processProjectList.item(0);
			         NodeList textProcessProjectList = processProjectElement.getChildNodes();
			         process.setProcessProj(textProcessProjectList.item(0).getNodeValue().trim());
				     NodeList processFileList = firstProcessElement.getElementsByTagName("ProcessFile");
				     Element processFileElement = (Element)processFileList.item(0);
			         NodeList textProcessFileList = processFileElement.getChildNodes();
			         process.setProcessFilePath(textProcessFileList.item(0).getNodeValue().trim());
			         NodeList listOfServers = firstProcessElement.getElementsByTagName("IntegrationServer");
			         // A fresh map per process keeps servers of one process out of another's map;
			         // duplicate Names within a process keep the last spec.
			         Properties logicalServers = new Properties();
			         for(int i=0; i<listOfServers.getLength() ; i++)
				     {
			        	 ISConnectionSpec spec = new ISConnectionSpec();
					     Node firstServerNode = listOfServers.item(i);
					     if(firstServerNode.getNodeType() == Node.ELEMENT_NODE)
					     {
						     Element firstServerElement = (Element)firstServerNode;
						     NodeList serverNameList = firstServerElement.getElementsByTagName("Name");
						     Element serverNameElement = (Element)serverNameList.item(0);
					         NodeList textServerNameList = serverNameElement.getChildNodes();
					         spec.setLogicalServerName(textServerNameList.item(0).getNodeValue().trim());
						     NodeList hostList = firstServerElement.getElementsByTagName("Host");
						     Element hostElement = (Element)hostList.item(0);
					         NodeList textHOSTList = hostElement.getChildNodes();
					         spec.setHost(textHOSTList.item(0).getNodeValue().trim());
						     NodeList portList = firstServerElement.getElementsByTagName("Port");
						     Element portElement = (Element)portList.item(0);
					         NodeList textPortList = portElement.getChildNodes();
					         spec.setPort(textPortList.item(0).getNodeValue().trim());
						     NodeList userIDList = firstServerElement.getElementsByTagName("UserID");
						     Element userIDElement = (Element)userIDList.item(0);
					         NodeList textuserIDList = userIDElement.getChildNodes();
					         spec.setUser(textuserIDList.item(0).getNodeValue().trim());
						     NodeList useSSLList = firstServerElement.getElementsByTagName("UseSSL");
						     Element useSLLElement = (Element)useSSLList.item(0);
					         NodeList textuseSLLList = useSLLElement.getChildNodes();
					         spec.setUseSSL(Boolean.valueOf(textuseSLLList.item(0).getNodeValue().trim()));
					         NodeList pwdList = firstServerElement.getElementsByTagName("Pwd");
					         Element pwdElement = (Element)pwdList.item(0);
					         NodeList textPwd = pwdElement.getChildNodes();
					         spec.setPassword(textPwd.item(0).getNodeValue().trim());
					     }
					     logicalServers.put(spec.getLogicalServerName(), spec);
				     }
			         process.setLogicalServers(logicalServers);
			     }
			     processes.add(process);
		     }
	     }
	     catch (SAXParseException err) 
	     {
	    	 throw new RuntimeException(err);
	     }
	     catch (SAXException e) 
	     {
		     Exception x = e.getException();
		    ((x == null) ? e : x).printStackTrace();
		    throw new RuntimeException(e);	
	     }
	     catch (Throwable t)
		 {
			t.printStackTrace();	
			throw new RuntimeException(t);
		 }
	     return processes;
	}
	/**
	 * @param process
	 * @return
	 */
	public static Properties loadDbProperties(Process process)
	{
		// Empty Properties are returned unless the IS database credential option is set; only then
		// are driver, url, user and password filled from the server.
		Properties dbProperties=new Properties();
		if(ProcessGeneratorParams.isUseISDBCredential())
		{
			Properties serverlist = process.getLogicalServers();
		    String logicalServerName = null;
			// Takes whichever key the Properties enumeration yields first; with several servers
			// that choice is unspecified, and with none the name "Default" is looked up.
			Enumeration logicalServerNames = serverlist.keys();
			if (logicalServerNames.hasMoreElements()) 
			{
				logicalServerName = (String) logicalServerNames.nextElement();
			}else{
				logicalServerName = "Default";
			}
			HashMap<String,String> dbParams = new HashMap();			
			// Lookup failures are only printed, leaving dbParams empty; a null return is also
			// possible. Properties rejects null values, so in those cases, or when the driver text
			// is unrecognised, the setProperty calls below throw NullPointerException.
			try {
				dbParams = getISDbParamsForLogicalServer((ISConnectionSpec)serverlist.get(logicalServerName));
			} catch (IntegrationServerConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}	    
			dbProperties.setProperty( "driver", dbParams.get("ISJdbcDriverName"));
			dbProperties.setProperty( "url", dbParams.get("ISJdbcDriverUrl"));
			dbProperties.setProperty( "user", dbParams.get("ISJdbcUserID"));
			dbProperties.setProperty( "password", dbParams.get("ISJdbcPassword"));
		}
		return dbProperties;
	}
	/**
	 * gets the database connection parameter from the specified logical server
	 * 
	 * @param logicalServer
	 * @return
	 * @throws Exception 
	 */
	public static HashMap getISDbParamsForLogicalServer(ISConnectionSpec logicalServer) throws Exception
	{
		// Asks the server's wm.administrator.util getDbInfo service for the ProcessAudit
		// function's connection and returns its url, mapped driver class, user and password under
		// ISJdbc keys.
		HashMap dbParams = new HashMap();
		String lServer = logicalServer.getLogicalServerName();
		// No logical name, a null reply or a false status all give null instead of a map.
		if(lServer == null)return null;
		IIntegrationServerClient client = GeneratorConnectionManager.getISClient(logicalServer);   
		String url="";
		String driver="";
		String username="";
		String pword="";
		// When no client can be obtained, the map is still returned with all four values as empty
		// strings.
		if (client != null) 
		{
			IData pipeline = IDataFactory.create();
			IDataCursor cur = pipeline.getCursor();
			try 
			{
				cur.insertAfter("functionName", "ProcessAudit");
				pipeline = client.invoke("wm.administrator.util", "getDbInfo", pipeline);
				if (pipeline == null) return null;
				boolean status = IDataUtil.getBoolean(pipeline.getCursor(),	"status");
				if (!status) return null;
				url = IDataUtil.getString(pipeline.getCursor(),	"url");
				driver = IDataUtil.getString(pipeline.getCursor(),	"driver");
				// The driver description returned by the server is turned into a class name; an
				// unrecognised description becomes null.
				driver = getDriverClass(driver);
				username = IDataUtil.getString(pipeline.getCursor(),	"userName");
				pword = IDataUtil.getString(pipeline.getCursor(),	"password");
			} catch (Exception e) 
			{
				logger.info(e);
				e.printStackTrace();
				throw new IntegrationServerConnectionException(e.getLocalizedMessage());
			}
		}
		dbParams.put("ISJdbcDriverUrl", url);
		dbParams.put("ISJdbcPassword", pword);
		dbParams.put("ISJdbcDriverName", driver);
		dbParams.put("ISJdbcUserID", username);

		return dbParams;
	}
	/**
	 * 
	 * @param driver
	 * @return
	 */
	private static String getDriverClass(String driver) 
	{
		// Checks the description by substring in a fixed order (SQL Server, Oracle, DB2, Sybase),
		// and the first match wins. Example: "Example JDBC Oracle Driver" maps to the Oracle
		// class. Anything else returns null, and a null description throws NullPointerException.
		if (driver.contains("JDBC SQL")) 
		{
			return "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
		}
		if (driver.contains("JDBC Oracle")) 
		{
			return "com.wm.dd.jdbc.oracle.OracleDriver";
		}
		if (driver.contains("JDBC DB2")) 
		{
			return "com.wm.dd.jdbc.db2.DB2Driver";
		}
		if (driver.contains("JDBC Sybase")) 
		{
			return "com.wm.dd.jdbc.sybase.SybaseDriver";
		} 
		else 
		{
			return null;
		}
	}
	/**
	 * 
	 * @param dmWrapper
	 * @param bpd
	 * @param serverSpec
	 * @return
	 */
	public static QName lookupFieldType(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, ISConnectionSpec serverSpec) 
	{
		// Resolution order: a type already set on the wrapper; the item's own type when there is
		// no path or the path equals the display name; fixed types for trading-network profile,
		// sender and receiver; the item type for non-document types; otherwise the path is walked
		// through the server's document definition.
		if (dmWrapper == null)
			return null;

		if (dmWrapper.getFieldType() != null)	return dmWrapper.getFieldType();

		QName fieldType;
		ILogicalDataItem dm = dmWrapper.getDataItem();

		if (dm == null)
			return null;

		fieldType = dm.getType();

		String fieldPath = dmWrapper.getFieldPath();
		if (fieldPath == null || fieldPath.equals("") || dm.getDisplayName().equals(fieldPath)) return fieldType;
		
		// there is field path -- derive type from hierarchy
		String recQualName = null;

		if (dm.getType().equals(WmISTypes.TNPROFILE))	return WmISTypes.STRING;

		if (dm.getType().equals(WmISTypes.TNSENDER) || dm.getType().equals(WmISTypes.TNRECEIVER)) return WmISTypes.RECORD;

		String namespaceURI = dm.getType().getNamespaceURI();
		// A TnDoc-namespace type uses its local part as the record name, while an IS document type
		// uses the "namespace:local" form from formatQNameType.
		if (namespaceURI.equals("http://talrero.com/bpm/TnDoc/2006")) { recQualName = dm.getType().getLocalPart(); } else if (WmISTypes.isISDocumentType(dm.getType())) { recQualName = formatQNameType(dm.getType()); } 

		if (recQualName == null || recQualName.equals("")) return dm.getType();

		// Passing a null client lets getAndCacheServerDoc open one from serverSpec when the
		// document is not already cached.
		ServerDoc serverDoc = getAndCacheServerDoc(dmWrapper, bpd, serverSpec,null);

		if (serverDoc == null)	return null;

		// Path tokens before the last one descend into nested documents, and the last is looked up
		// as a field. Example: "a/b/c" descends into a, then b, then returns c's type in b. A path
		// made only of slashes has no tokens and returns the item's type.
		StringTokenizer tokenizer = new StringTokenizer(fieldPath, FIELD_PATH_SEPARATOR);

		ServerDoc nestedDoc = serverDoc;
		int count = tokenizer.countTokens();

		while (tokenizer.hasMoreTokens()) 
		{
			String nextToken = tokenizer.nextToken();
			if (count == 1) 
			{
				// last token is the field itself
				fieldType = getFieldTypeByFieldName(nestedDoc, nextToken);
				break;
			} 
			else
			{
				try
				{
					// A failed descent is swallowed and leaves nestedDoc at its previous level, so
					// the walk continues from there.
					nestedDoc = nestedDoc.getNestedDoc(nextToken);
				}
				catch (Exception e) 
				{
				}
			}
			count--;
		}
		return fieldType;
	}
	/**
	 * 
	 * @param serverDoc
	 * @param fieldName
	 * @return
	 */
	public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName) 
	{
		// A null document yields null; otherwise the field's IS short type code is converted to a
		// QName.
		if (serverDoc == null) return null;
		QName fieldType = WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
		return fieldType;
	}

	/**
	 * 
	 * @param dmWrapper
	 * @param bpd
	 * @param serverSpec
	 * @param isClient
	 * @return
	 */
	public static ServerDoc getAndCacheServerDoc(IDataItemWrapper dmWrapper,IBusinessProcessDiagram bpd,ISConnectionSpec serverSpec,IIntegrationServerClient isClient) 
	{
		// The wrapper's own field type takes precedence over the data item's type, both for the
		// record name and for the cache key.
		QName dataType = dmWrapper.getFieldType() != null ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType();
		String recQualName = formatQNameType(dataType);
		// A client is opened only when none was passed and a spec exists; failures are printed and
		// leave isClient null, so getServerDoc then returns null unless the document is already
		// cached.
		if(isClient == null && serverSpec != null)
		{
	    	try 
	    	{
	    		isClient = GeneratorConnectionManager.getISClient(serverSpec);
	    	}catch (IntegrationServerConnectionException e) 
	    	{
			  e.printStackTrace();
	    	}
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
		}
		// Without a spec the result is null even if a matching document sits in the diagram's
		// cache.
		if(serverSpec != null)
		{
			return getServerDoc(recQualName, serverSpec.getLogicalServerName(),dmWrapper.getFieldPath(), dataType, bpd,isClient);
		}
		return null;
	}
	
	/**
	 * 
	 * @param row
	 * @param whichSide
	 * @param bpd
	 * @param serverInfo
	 * @return
	 */
	public static QName getDataTypeWithDynamicLookup(IWmExpression.IWmExpressionRow row,String whichSide, IBusinessProcessDiagram bpd, ISConnectionSpec serverInfo) 
	{
		// Does the same resolution as lookupFieldType for one side of an expression row, and
		// records the result on the row so later calls return it at the first check. whichSide
		// must be exactly "left" to pick the left side; any other text means right. A right
		// operand that is not an ILogicalDataItem leaves the type unresolved.
		ILogicalDataItem operand = null;
		QName fieldType;

		boolean leftSide = whichSide.equals("left");

		fieldType = leftSide ? row.getLeftType() : row.getRightType();

		if (fieldType != null)	return fieldType;

		if (leftSide)
		{
			operand = row.getLeftOperand();
		}
		else if (row.getRightOperand() != null && row.getRightOperand() instanceof ILogicalDataItem) 
		{
			operand = (ILogicalDataItem) row.getRightOperand();
		}

		String fieldPath = leftSide ? row.getLeftFieldPath() : row.getRightFieldPath();
		if (operand == null) return fieldType;
		
		
		if (fieldPath == null||fieldPath.equals("") || operand.getDisplayName().equals(fieldPath)) 
		{
			fieldType = operand.getType();
			if (leftSide) 
			{
				row.setLeftType(fieldType);
			} 
			else 
			{
				row.setRightType(fieldType);
			}
			return fieldType;
		}
		// there is field path -- derive type from hierarchy
		String recQualName = null;

		// These fixed answers, like the null returns below, are returned without being recorded on
		// the row, so they are worked out again on each call.
		if (operand.getType().equals(WmISTypes.TNPROFILE))
			return WmISTypes.STRING;

		if (operand.getType().equals(WmISTypes.TNSENDER) || operand.getType().equals(WmISTypes.TNRECEIVER))
			return WmISTypes.RECORD;

		String namespaceURI = operand.getType().getNamespaceURI();
		if (namespaceURI.equals("http://talrero.com/bpm/TnDoc/2006")) 
		{
			recQualName = operand.getType().getLocalPart();
		} 
		else if (WmISTypes.isISDocumentType(operand.getType())) 
		{
			recQualName = formatQNameType(operand.getType());
		}

		if (recQualName == null || recQualName.equals("")) 
		{
			fieldType = operand.getType();
			if (leftSide) 
			{
				row.setLeftType(fieldType);
			} 
			else 
			{
				row.setRightType(fieldType);
			}
			return fieldType;
		}

		ServerDoc serverDoc = null;
		try 
		{
			// A new client is requested on every call; if that throws, the error is printed and
			// the null document makes the method return null.
			serverDoc = getServerDoc(recQualName, serverInfo.getLogicalServerName(),fieldPath, operand.getType(), bpd,GeneratorConnectionManager.getISClient(serverInfo));
		} catch (Exception e1) 
	    {
		     e1.printStackTrace();
		   }
		if (serverDoc == null)	return null;

		// Walks the path the same way as lookupFieldType: intermediate tokens descend, and the
		// last token names the field.
		StringTokenizer tokenizer = new StringTokenizer(fieldPath, FIELD_PATH_SEPARATOR);

		ServerDoc nestedDoc = serverDoc;
		int count = tokenizer.countTokens();

		while (tokenizer.hasMoreTokens()) 
		{
			String nextToken = tokenizer.nextToken();
			if (count == 1) 
			{
				// last token is the field itself
				fieldType = getFieldTypeByFieldName(nestedDoc, nextToken);
				break;
			} 
			else 
			{
				try
				{
					nestedDoc = nestedDoc.getNestedDoc(nextToken);
				}
				catch (Exception e){}
			}
			count--;
		}

		// The result is recorded even when null; a null never satisfies the first check, so a
		// later call repeats the lookup.
		if (leftSide) 
		{
			row.setLeftType(fieldType);
		} 
		else 
		{
			row.setRightType(fieldType);
		}
		return fieldType;
	}

	/**
	 * 
	 * @param recQualName
	 * @param logicalServer
	 * @param fieldpath
	 * @param dataType
	 * @param bpd
	 * @param isClient
	 * @return
	 */
	public static ServerDoc getServerDoc(String recQualName, String logicalServer,String fieldpath,
			QName dataType, IBusinessProcessDiagram bpd, IIntegrationServerClient isClient) 
	{
		// Fetches a document definition once per diagram and key, then serves it from the
		// diagram's cache. The key joins server, record name, field path and QName text with
		// pipes, so the same document reached by two paths is fetched and cached twice.
		ServerDoc serverDoc = null;
		String serverDocKey = logicalServer + "|" + recQualName + "|"+ fieldpath + "|" + dataType;

		// Without a diagram there is no cache, and nothing is fetched either: null is returned.
		if (bpd != null) 
		{
			if (!bpd.getCachedServerDocs().containsKey(serverDocKey)) 
			{
				// An empty record name or a missing client returns null without caching anything,
				// so a later call with a client can still fetch.
				if (recQualName == null || recQualName.equals("")) 
				{
					return null;
				}
				if (isClient == null) 
				{
					return null;
				}
				try 
				{
					// The client must be an IntegrationServerClient; any other implementation
					// causes a ClassCastException, which the catch below turns into null.
					serverDoc = ((IntegrationServerClient)isClient).getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName);
					// Whatever the server returns is cached, null included, and later hits return
					// that cached value.
					bpd.addServerDocToCache(serverDocKey, serverDoc);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					return null;
				}
			} 
			else 
			{
				serverDoc = (ServerDoc) bpd.getCachedServerDocs() .get(serverDocKey);
			}
		}
		return serverDoc;
	}
	
	/**
	 * 
	 * @param fieldType
	 * @return
	 */
	public static String formatQNameType(QName fieldType) 
	{
		// Gives the record name for a document type: "namespace:local" for IS document types when
		// both parts are non-empty, the bare local part for TnDoc types, and "" for every other
		// type. Example: an IS document QName with namespace "pkg.docs" and local part "Order"
		// becomes "pkg.docs:Order". Callers treat "" as "not a document".
		if (fieldType == null) return "";

		String recordRefQualifiedName = fieldType.toString();
		if (WmISTypes.isISDocumentType(fieldType)) 
		{
			if (fieldType.getNamespaceURI() != null && !fieldType.getNamespaceURI().equals("")&& fieldType.getLocalPart() != null &&!fieldType.getLocalPart().equals("")) 
			{
				// Used only when both parts are present; otherwise the QName's own toString text
				// is kept.
				recordRefQualifiedName = fieldType.getNamespaceURI() + COLON + fieldType.getLocalPart();
			}
		} else if (fieldType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) 
		{
			recordRefQualifiedName = fieldType.getLocalPart();
		} else 
		{
			// not a document type
			recordRefQualifiedName = "";
		}
		return recordRefQualifiedName;

	}

	/**
	 * 
	 * @param serverInfo
	 * @param tnDocID
	 * @param bpd
	 * @return
	 */
	public static ITnDocWrapper loadTnDocFromIS(ISConnectionSpec serverInfo,String tnDocID, IBusinessProcessDiagram bpd) 	throws IntegrationServerConnectionException 
	{
	    // Looks up a trading-network document type name by id and, when one is found, builds a
	    // wrapper, caches it on the diagram and returns it; an unknown id gives null.
	    ITnDocWrapper tnNode;
	    IIntegrationServerClient isClient = null;
		try 
		{
			isClient = GeneratorConnectionManager.getISClient(serverInfo);
		} catch (Exception e) 
	    {
		     // The original failure is dropped, and the exception carries an empty message.
		     throw new IntegrationServerConnectionException("");
		}
		if (isClient == null)
		{
			throw new IntegrationServerConnectionException("");

		} 
		else 
		{
			String typeName = isClient.getTnDocTypeNameById(tnDocID);
			if (StringUtils.neitherNullNorEmpty(typeName)) 
			{
				String logicalServer = serverInfo.getLogicalServerName();
				// Server name and id are joined with no separator. Example: "IS1" and "42" give
				// the key "IS142".
				String key = logicalServer + tnDocID;
				tnNode = bpd.getBpdFactory().newTnDocWrapper();
				tnNode.setName(typeName);
				tnNode.setId(tnDocID);
				tnNode.setLogicalServer(logicalServer);
				bpd.cacheTnDoc(key, tnNode);
				return tnNode;
			}
		}
		return null;

	}
	
	/**
	 * 
	 * @param bpd
	 * @param logicalToPhysicalMapList
	 */
	public static void loadExpressionRowFieldTypes(IBusinessProcessDiagram bpd,Properties logicalToPhysicalMapList)
	{
		// Fills in operand types for every transition condition row and then every receive-step
		// filter row of one internal pool. The server for a row comes from mapping the step's
		// logical server through logicalToPhysicalMapList; rows whose step has no mapped server
		// are skipped. Results are stored on the rows themselves, so the return values are ignored
		// here.
		IPool pool = BpdUtil.getAnInternalPool(bpd);
		Map<IUid, ITransition> transitions = pool.getMasterTransitionsMap();
		Iterator<ITransition> iter = transitions.values().iterator();

		while(iter.hasNext())
		{
			ITransition transition = iter.next();
			IStep sourceStep = transition.getSource();
			IExpression exp = transition.getCondition().getExpression();
			// Only table-style IWmExpression conditions have rows to resolve; other expression
			// kinds are left alone.
			if(exp == null || !(exp instanceof IWmExpression))
				continue;
			
			IWmExpression wmExp = (IWmExpression)exp;
			
			ListIterator<IWmExpression.IWmExpressionRow> eIter = wmExp.getTableRows().listIterator();
			while(eIter.hasNext())
			{
				IWmExpression.IWmExpressionRow row = eIter.next();
				ISConnectionSpec serverInfo = (ISConnectionSpec)logicalToPhysicalMapList.get(sourceStep.getLogicalServer());
				if(serverInfo == null)
					continue;
				// A side is resolved only when it has a non-empty field path, so sides without a
				// path keep any type they already have.
				if(StringUtils.neitherNullNorEmpty(row.getLeftFieldPath()))
				{					
					GeneratorToolUtils.getDataTypeWithDynamicLookup(row,"left", bpd,serverInfo);
				}
				if(StringUtils.neitherNullNorEmpty(row.getRightFieldPath()))
				{
					GeneratorToolUtils.getDataTypeWithDynamicLookup(row, "right", bpd,serverInfo);
				}
			}
		}
		for(IStep step : pool.getMasterStepsMap().values())
		{
			if(step instanceof IReceiveStep)
			{
				// Receive steps carry a separate filter condition whose rows are resolved the same
				// way, using the receive step's own logical server.
				IExpression exp =  ((IReceiveStep)step).getFilterCondition().getExpression();
				
				if(exp != null && exp instanceof IWmExpression)
				{
					IWmExpression wmExp = (IWmExpression)exp;
					ListIterator<IWmExpression.IWmExpressionRow> eIter = wmExp.getTableRows().listIterator();
					while(eIter.hasNext())
					{
						IWmExpression.IWmExpressionRow row = eIter.next();
						ISConnectionSpec serverInfo = (ISConnectionSpec)logicalToPhysicalMapList.get(step.getLogicalServer());
						if(serverInfo == null)
							continue;
						
						if(StringUtils.neitherNullNorEmpty(row.getLeftFieldPath()))
						{			
							GeneratorToolUtils.getDataTypeWithDynamicLookup(row,"left", bpd,serverInfo);
						}
						if(StringUtils.neitherNullNorEmpty(row.getRightFieldPath()))
						{
							GeneratorToolUtils.getDataTypeWithDynamicLookup(row, "right", bpd,serverInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the EDA support object, or returns null when EDA is not installed.
	 */
	public static Object getWmEDA()
	{
		// The class is loaded by name, so this code needs no compile-time dependency on it. Any
		// Exception while loading or instantiating it, including the class being absent, prints
		// the note and returns null, so callers must check for null.
		Object eda = null;
	    try {
	    	eda = Class.forName("com.talrero.process.eda.WmEDA").newInstance();
	    } catch (Exception e)
	    {
			System.out.println("Note : EDA is not installed, hence no EDA Assets generated");
		}
	    return eda;	
	}
	
}
