/*
 * Helpers that generation code calls to work with an Integration Server and its JMS setup for a
 * process model: they build namespace names and folder interfaces, look up JMS connection alias
 * details and turn them into provider URLs, create JMS or Nirvana destinations for process steps,
 * and read, rewrite and push a model's QoS settings. Every method is static, and the lazily
 * created singleton has no instance state. The JMS methods share one path: getJMSProviderData
 * calls the alias report service (and the JNDI alias service for JNDI aliases), getProviderUrl
 * turns that map into a URL, and JMSProviderUtil creates the destination. Most service failures
 * are rethrown as IntegrationServerConnectionException, while interface creation prints them and
 * carries on.
 */
package com.talrero.process.generator.util;

import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.IGeneratedProcessModel;
import com.talrero.process.generator.model.ILogicISProcessStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicWorkflowProcessStepModel;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IEvent;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Includes the auxiliary methods needed for generation process.
 */
public class GeneratorUtils {
	/**
	 * Lazily created shared instance; it is set on the first getInstance call and reused after
	 * that.
	 */
	private static GeneratorUtils me = null;

	/**
	 * Log field type codes; getPRTLogType returns these same numbers (0 string, 1 number, 2
	 * timestamp, 3 binary).
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_TSTAMP = 2;
	public static final int TYPE_BINARY = 3;
	public static final String LOCAL_HOST = "localhost";

	/**
	 * Builds the instance on first use without any locking, then returns the same object on every
	 * later call.
	 */
	public static GeneratorUtils getInstance() {
		if (me == null) {
			me = new GeneratorUtils();
		}
		return me;
	}

	 /**
	  * Splits a "folder.path:node" name at the first colon into {interfaces, node}; for example
	  * "a.b:svc" gives {"a.b", "svc"}.
	  */
	 public static String[] dissectQualifiedName(String fullyQualifiedName) { 
		 	int colonIndex = fullyQualifiedName.indexOf(":"); 
		 	int nameStart = colonIndex + 1; 
		 	// With no colon, indexOf gives -1, so nameStart is 0 and the interface part becomes ""
		 	// while the node part is the whole input.
		 	if(colonIndex==-1) { 
		 		colonIndex=0; 
		 	} 
		 	String interfaces = fullyQualifiedName.substring(0, colonIndex); 
		 	String nodeName = fullyQualifiedName.substring(nameStart, fullyQualifiedName.length()); 
		 	String[] cutUpName = {interfaces,nodeName}; 
		 	return cutUpName; 
	}
	
	/**
	 * Maps an Integration Server field type to a log type code: every numeric type gives 1, a date
	 * gives 2, a string gives 0, and any other type (including unknown codes) falls through to 3.
	 */
	public static int getPRTLogType(short type) {
		switch (type) {
		case FieldTypeConstants.TYPE_DOUBLE:
		case FieldTypeConstants.TYPE_FLOAT:
		case FieldTypeConstants.TYPE_INT:
		case FieldTypeConstants.TYPE_LONG:
		case FieldTypeConstants.TYPE_SHORT:
			return 1;
		case FieldTypeConstants.TYPE_DATE:
			return 2;
		case FieldTypeConstants.TYPE_STRING:
			return 0;
		default:
			return 3;
		}

	}

	/**
	 * Shorthand for the two-argument form with an empty alternate label.
	 */
	public static String makeInvokeName(String label) {
		return makeInvokeName(label,"");
	}

	public static String makeInvokeName(String labelName, String altLabel) {
		// Slashes in the alternate label become underscores before the name is built, so "a/b" is
		// passed on as "a_b".
		altLabel = altLabel.replace('/', '_');
		return ISConnectionUtil.makeInvokeName(labelName,altLabel);
	}

	/**
	 * Builds a "host:port" key for a server model and returns "" for a null model.
	 */
	public static String makeServerKey(ILogicServerConnectionModel logicServerConnectionModel) {
		if (logicServerConnectionModel != null) {
			String hostname = logicServerConnectionModel.getHost();
			// Only the exact, case-sensitive text "localhost" is swapped for this machine's host
			// name, so "localhost" with port 5555 becomes "<local machine name>:5555"; if that
			// lookup fails, the error is printed and "localhost" is kept.
			if (hostname.equals("localhost")) {
				try {
					hostname = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					System.out.println(uhe);
				}
			}
			return new String(hostname + ":" + logicServerConnectionModel.getPort());
		}
		return "";
	}

	/**
	 * Returns true as soon as any step in the model's step map is a workflow step, and false for
	 * an empty map.
	 */
	public static boolean hasWorkflowSteps(ILogicProcessModel logicProcessModel) {
		HashMap processSteps = logicProcessModel.getLogicProcessSteps();

		Set keys = processSteps.keySet();
		Iterator iter = keys.iterator();

		while (iter.hasNext()) {
			String stepId = (String) iter.next();
			ILogicProcessStepModel processStepModel = (ILogicProcessStepModel) processSteps.get(stepId);

			if (processStepModel instanceof ILogicWorkflowProcessStepModel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates one interface for each dotted prefix of the namespace, outermost first, so "a.b.c"
	 * leads to calls for "a", then "a.b", then "a.b.c", with each segment run through
	 * makeInvokeName.
	 */
	public static void createInterface(IIntegrationServerClient isServerClient, NSPackage nsPackage, String namespace)
			throws IntegrationServerConnectionException {

		StringTokenizer strtok = new StringTokenizer(namespace, ".");
		StringBuffer interfaceQualName = new StringBuffer();
		int index = 0;
		// countTokens is zero only when the namespace is empty or holds nothing but dots; that
		// case falls to the else branch, which builds a single name from the whole string.
		if (strtok.countTokens() != 0) {
			int tokenCnt = strtok.countTokens();
			while (strtok.hasMoreTokens()) {
				interfaceQualName.append(GeneratorUtils.makeInvokeName(strtok.nextToken()));
				NSName interfaceNSName = NSName.create(interfaceQualName.toString());
				GeneratorUtils.createInterface(isServerClient, nsPackage, interfaceNSName);
				// A dot is appended after every token except the last, so the buffer always holds
				// a valid prefix when it is turned into an NSName.
				if (index != (tokenCnt - 1)) {
					interfaceQualName.append(".");
				}
				index++;
			}
		} 
		else {
			NSName interfaceNSName = NSName.create(GeneratorUtils.makeInvokeName(namespace));
			GeneratorUtils.createInterface(isServerClient, nsPackage, interfaceNSName);
		}
	}
	
	/**
	 * Creates the interface in the package only if the package's node list is non-null and no
	 * matching interface is found; returns the new interface, or null if it already existed, the
	 * node list was null, or an exception was thrown (exceptions are printed, not rethrown).
	 */
	public static NSInterface createInterface(IIntegrationServerClient isServerClient, NSPackage nsPackage, NSName interfaceNSName) {
		NSInterface ifc = null;
		try {
			NSNode[] nodes = isServerClient.getNodes(nsPackage);
			//check if interface exists
			if (nodes != null) {
				boolean interfaceExist = checkIfInterfaceExists(isServerClient, nsPackage, nodes,interfaceNSName.getFullName());
				if (!interfaceExist) {
					ifc = isServerClient.createInterface(nsPackage, interfaceNSName);
					// The package is set on the new interface before makeNode, so the node is
					// created inside that package.
					ifc.setPackage(nsPackage);
					isServerClient.makeNode(ifc);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return ifc;
	}
	
	/**
	 * Searches the package's top-level nodes for the target interface: a case-insensitive exact
	 * name match returns true at once, while an interface whose name occurs anywhere inside the
	 * target name is searched further through the recursive overload.
	 */
	public static boolean checkIfInterfaceExists(IIntegrationServerClient isServerClient, NSPackage nsPackage, NSNode[] nodes, String interfaceName) {
		// The wrapper is shared with the recursive overload, which reports a deeper match by
		// setting it, since a plain boolean could not be changed by the callee.
		BooleanWrapper interfaceExists = new BooleanWrapper(false);
		Integer clevel  = new Integer(0);
		// The depth limit is the number of dotted segments, so "a.b.c" has level 3, and descent
		// only goes on while the current depth is below level - 1.
		int level = calculateInterfaceLevel(interfaceName);
		for (int i = 0; i < nodes.length; i++) {
			NSNode nd = nodes[i];
			if (nd instanceof NSInterface) {
				NSInterface nsInterface = (NSInterface)nd;
				String ifcName = nsInterface.getNSName().getFullName();
				if (interfaceName.equalsIgnoreCase(ifcName)) {
					interfaceExists.setValue(true);
					return interfaceExists.getValue();
				}
				else if (interfaceName.indexOf(ifcName) != -1) {
					// Worked case for "a.b.c": top-level "a" is contained in the target and 0 < 2,
					// so clevel becomes 1 and the children of "a" are searched; there "a.b"
					// matches, 1 < 2 takes the depth to 2, and inside that the child "a.b.c"
					// matches exactly and sets the flag.
					if (clevel < level - 1) {
						int ivalue = clevel;
						ivalue++;
						clevel = new Integer(ivalue);
						checkIfInterfaceExists(isServerClient, nsPackage, nsInterface, interfaceName, interfaceExists, level, clevel);
					}
				}
			}
		}	
		return interfaceExists.getValue();
	}
	
	/**
	 * Recursive step: fetches only the interface-type stubs under the given interface, loads each
	 * full node, and applies the same exact-match or contained-name test, descending further while
	 * the depth counter is below level - 1.
	 */
	public static Integer checkIfInterfaceExists(IIntegrationServerClient isServerClient, NSPackage nsPackage, NSInterface nsInterface, String interfaceName, BooleanWrapper interfaceExists, int level, Integer clevel) {
		NSType[] nsType = new NSType[1];
		nsType[0] = NSInterface.TYPE;
		NSNode[] nds = isServerClient.getNodeStubs(nsInterface, nsPackage, nsType);
		if (nds != null) {
			for (int i = 0; i < nds.length; i++) {
				if (nds[i].getNodeTypeObj().equals(NSInterface.TYPE)) {
					NSInterface ifc = null;
					try {
						// The stub is re-read by name to get the full interface; if that read
						// fails, the error is printed and the stub is skipped because ifc stays
						// null.
						ifc = (NSInterface) isServerClient.getNode(nds[i].getNSName());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ifc != null) {
						NSName ifcNSName = ifc.getNSName();
						if (ifcNSName != null) {
							String ifcName = ifcNSName.getFullName();
							if (interfaceName.equalsIgnoreCase(ifcName)) {
								// An exact match only sets the shared flag; the loop keeps going
								// over the remaining siblings instead of returning early.
								interfaceExists.setValue(true);
							} 
							else if (interfaceName.indexOf(ifcName) != -1) {
								if (clevel < level - 1) {
									int ivalue = clevel;
									ivalue++;
									clevel = new Integer(ivalue);
									// The deeper call returns its depth minus one, so after it
									// returns clevel is back at this call's level before the next
									// sibling is checked.
									clevel = checkIfInterfaceExists(isServerClient, nsPackage, ifc, interfaceName, interfaceExists, level, clevel);
								}
							}
						}
					}
				}
			}
		}
		// The depth is decremented on the way out; for example, a call entered at depth 2 returns
		// 1 to its caller.
		int ivalue = clevel;
		ivalue--;
		clevel = new Integer(ivalue);
		return clevel;
	}
	
	/**
	 * Counts dot-separated segments, so "a.b.c" gives 3; empty segments are skipped, so "a..b"
	 * gives 2.
	 */
	private static int calculateInterfaceLevel(String interfaceName) {
		int level = 0;
		StringTokenizer strtok = new StringTokenizer(interfaceName, ".");
		while (strtok.hasMoreTokens()) {
			strtok.nextToken();
			level++;
		}
		return level;
	}

	/**
	 * For each logical server, reads the process's enabled state from the process audit database
	 * and calls the matching enable or disable service for the process id and version; any failure
	 * stops the loop and is rethrown with its message.
	 */
	public static void runServiceToUpdateQOSforPRT(HashSet logicalServer, IGeneratorConnectionManager generatorConnectionManager, IGeneratedProcessModel processModel) throws IntegrationServerConnectionException {
		Iterator iter = logicalServer.iterator();

		try {
			while (iter.hasNext()) {
				IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) iter.next());
				// A new database connection is built for each server from the current database
				// preferences, so each server's decision is read separately.
				ProcessAuditJDBCConnection dbConnection = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
				boolean enabled = false;
				// Only a value of exactly 1 counts as enabled; any other result leads to the
				// disable service.
				if(dbConnection.isProcessEnabled(processModel.getProcessId(),processModel.getProcessVersion()) == 1) {
					enabled = true;
				}
				IData pipeline = IDataFactory.create();
				IDataCursor cursor = pipeline.getCursor();
				String processId = processModel.getProcessId();
				String version = processModel.getProcessVersion();
				cursor.insertAfter("procID", processId);
				String service = "disableProcessForExecution";
				cursor.insertAfter("ProcessModelID",processId );
				cursor.insertAfter("ProcessModelVersion",version);
				if(enabled){
					service = "enableProcessForExecution";
				}
				// The client cache is cleared before each invoke, as in the other service calls in
				// this class.
				client.clearCache();
				client.invoke("wm.prt.model", service, pipeline);
			}
		} 
		catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
		

	}
	
	/**
	 * Reads the current QoS settings for a model from one server and returns the nested
	 * "wm.prt.model:QoSChange" document.
	 */
	public static IData collectModelQOS(HashSet logicalServer, String processId, String processVersion, IGeneratorConnectionManager generatorConnectionManager) throws IntegrationServerConnectionException {
		IData pipeline = IDataFactory.create();

		Iterator iter = logicalServer.iterator();

		try {
			// Only the first server in the set's iteration order is asked; an empty set skips the
			// call and returns the empty pipeline created above.
			if (iter.hasNext()) {
				IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) iter.next());
				IDataCursor cursor = pipeline.getCursor();
				cursor.insertAfter("ModelID", processId);
				cursor.insertAfter("ModelVersion", processVersion);
				client.clearCache();
				pipeline = client.invoke("wm.prt.monitor", "getModelQoS", pipeline);
				// The response is replaced by its nested QoSChange record, so callers get the
				// settings document itself, not the service output around it.
				pipeline = IDataUtil.getIData(pipeline.getCursor(), "wm.prt.model:QoSChange");
				System.out.println("READ QOS " + pipeline.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
		return pipeline;
	}


	/**
	 * Fills in model identity and defaults on the given QoS document, rebuilds the per-step
	 * resubmission list and event logging level from the diagram's config, and then sends the
	 * result to every logical server of the diagram.
	 */
	public static void resetModelQos(IBusinessProcessDiagram bpd, IData QosData, IGeneratorConnectionManager generatorConnectionManager) throws IntegrationServerConnectionException {
		HashSet<String>  stepIdList = BpdUtil.getAllInternalPoolStepId(bpd);
		HashSet logicalServer = BpdUtil.getLogicalServersList(bpd);
		String processId = bpd.getProcessId();
		String processVersion = bpd.getProcessVersion();

		IData newQos = IDataFactory.create();
		// Despite its name, this cursor walks the caller's QosData, so all the changes below are
		// made to that object in place; newQos stays empty until the edited document is wrapped
		// inside it.
		IDataCursor newQosCursor = QosData.getCursor();
		IBusinessProcessConfig bpc = bpd.getBusinessProcessConfig();
        
		// Model id and version are always overwritten with the diagram's values, so a QoS document
		// read from another version is retargeted to this one.
		if(newQosCursor.first("ModelID")) {
			newQosCursor.setValue(processId);
		}
		else {
			IDataUtil.put( newQosCursor, "ModelID", processId );
		}
		
		if(newQosCursor.first("ModelVersion")) {
			newQosCursor.setValue(processVersion);
		}
		else {
			IDataUtil.put( newQosCursor, "ModelVersion", processVersion );
		}
		
		// The logging level and the transitions flag are only filled in when absent, so values
		// already in the document are kept.
		if(!newQosCursor.first("LoggingLevel")) {
			IDataUtil.put(newQosCursor, "LoggingLevel",bpc.getMinimumLoggingLevel());
		}
		
		// IDataUtil.put stores this primitive false as a Boolean object.
		if(!newQosCursor.first("LogTransitions")) {
			IDataUtil.put(newQosCursor, "LogTransitions", false);
		}
		
		// Add the per-step "EnableResubmission" values
		if (bpd.getBusinessProcessConfig() != null) {
			// The resubmit map comes from "stepId:...:value" strings; steps not in the map get
			// "false" below.
			Map<String, String> resubmitMap = convertStepResubmit(bpd.getBusinessProcessConfig().getStepsEnabledForResubmitInTarget());
			// The array is sized to the internal pool steps and filled once per step id, so every
			// slot is set and the list covers exactly those steps.
			IData[] resubmissionSteps = new IData[stepIdList.size()];
			int newStepCounter = 0;
			for (String stepId : stepIdList) {
				IData stepiData = IDataFactory.create();
				IDataCursor stepCursor = stepiData.getCursor();
				String enabled = "false";
				if (resubmitMap.containsKey(stepId)) {
					enabled = resubmitMap.get(stepId);
				}
				IDataUtil.put(stepCursor, "StepID", stepId);
				IDataUtil.put(stepCursor, "EnableResubmissionValue", enabled);
				// The step cursor is destroyed after its two values are written; the data stays in
				// stepiData.
				stepCursor.destroy();
				resubmissionSteps[newStepCounter] = stepiData;
				newStepCounter++;
			}
			if (newQosCursor.first("EnableResubmission")) {
				newQosCursor.setValue(resubmissionSteps);
			} else {
				IDataUtil.put(newQosCursor, "EnableResubmission",resubmissionSteps);
			}

			// The event logging level is only set when the config has EDA events; with none, any
			// EventLoggingLevel already in the document is left alone.
			EDAEvents edaEvents = bpd.getBusinessProcessConfig().getEDAEvents();
			if (edaEvents != null) {
				DbEDAEvents dbEdaEvents = new DbEDAEvents(edaEvents);
				int eventLoggingLevel = dbEdaEvents.getQOSSetting();
				if (newQosCursor.first("EventLoggingLevel")) {
					newQosCursor.setValue(eventLoggingLevel);
				} else {
					IDataUtil.put(newQosCursor, "EventLoggingLevel",eventLoggingLevel);
				}

			}
		}
		
		//close the cursor
		newQosCursor.destroy();

		
		// The edited QosData is nested under "wm.prt.model:QoSChange", the same key that
		// collectModelQOS reads, so the change service gets the same layout that the read returns.
		IDataUtil.put(newQos.getCursor(), "wm.prt.model:QoSChange",QosData);

		try {
			// The same wrapped document is sent to each logical server in turn; a failure on one
			// server stops the loop and is rethrown.
			for (Object server : logicalServer) {
				IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS((String) server);
				client.clearCache();
				System.out.println("UPDATE QOS TO " + newQos.toString());
				client.invoke("wm.prt.monitor", "changeModelQoS", newQos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}

	
	/**
	 * Reads the details of the fixed nontransactional or transactional JMS alias on a logical
	 * server and returns them as a map that always holds "associationType", plus JNDI or broker
	 * details depending on that type.
	 */
	public static HashMap getBrokerSettings(String logicalServer, IGeneratorConnectionManager generatorConnectionManager, boolean transactional) throws IntegrationServerConnectionException {
		HashMap brokerData = new HashMap();
		try {
			IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS(logicalServer);
			client.clearCache();
			IData pipelineIn = IDataFactory.create();
			IDataCursor cur = pipelineIn.getCursor();
			if (transactional) {
				IDataUtil.put(cur, "aliasName", "PE_TRANSCATIONAL_ALIAS");
			} else {
				IDataUtil.put(cur, "aliasName", "PE_NONTRANSACTIONAL_ALIAS");
			}
			IData pipeline = client.invoke("wm.server.jms", "getConnectionAliasReport", pipelineIn);
			String associationType = IDataUtil.getString(pipeline.getCursor(), "associationType");
			brokerData.put("associationType", associationType);
			// A non-numeric or null association type makes parseInt throw, and the catch rethrows
			// it as a connection exception; types other than 0 and 1 return a map with only the
			// type.
			if (Integer.parseInt(associationType) == 0) {
				// Type 0 is JNDI: the alias report names a JNDI alias, and a second service call
				// on that alias yields the provider URL.
				String jndi_jndiAliasName = IDataUtil.getString(pipeline.getCursor(), "jndi_jndiAliasName");
				String jndiConnectionFactoryName = IDataUtil.getString(pipeline.getCursor(),"jndi_connectionFactoryLookupName");
				IData jndipipelineIn = IDataFactory.create();
				IDataCursor jndiCur = jndipipelineIn.getCursor();
				IDataUtil.put(jndiCur, "jndiAliasName", jndi_jndiAliasName);
				IData jndiPipeline = client.invoke("wm.server.jndi", "getJNDIAliasData", jndipipelineIn);
				String url = IDataUtil.getString(jndiPipeline.getCursor(), "providerURL");
				brokerData.put("providerURL", url);
				brokerData.put("jndi_jndiAliasName", jndi_jndiAliasName);
				brokerData.put("jndi_connectionFactoryLookupName",jndiConnectionFactoryName);
			} 
			else if (Integer.parseInt(associationType) == 1) {
				// Type 1 is a broker host in "host:port" form; a value without a colon makes
				// indexOf return -1 and substring throw.
				String brokerHost = IDataUtil.getString(pipeline.getCursor(),"nwm_brokerHost");
				String host = brokerHost.substring(0,brokerHost.indexOf(':'));
				// A "localhost" broker host is replaced with the host part of the logical server's
				// physical mapping, unless that mapping is missing or also "localhost"; for
				// example "localhost:6849" with mapping "srv1:5555" becomes "srv1:6849".
				if (host.equalsIgnoreCase("localhost")) {
					Properties prop = generatorConnectionManager.getLogicaltoPhysicalMapList();
					String host1 = prop.getProperty(logicalServer);
					if (host1 != null) {
						if (!host1.equalsIgnoreCase("localhost")) {
							host = host1.substring(0, host1.indexOf(':'));
						}
					}
				}
					System.out.println(" Broker host is " + host);

				// The port always comes from the alias's own broker host; only the host part may
				// be replaced.
				String port = brokerHost.substring(brokerHost.indexOf(':') + 1);
				brokerHost = host + ":" + port;
				System.out.println(" Broker FULL  host is " + brokerHost);

				String brokerName = IDataUtil.getString(pipeline.getCursor(),"nwm_brokerName");
				String clientGroupName = IDataUtil.getString(pipeline.getCursor(), "nwm_clientGroup");
				brokerData.put("nwm_brokerHost", brokerHost);
				brokerData.put("nwm_brokerName", brokerName);
				brokerData.put("nwm_clientGroup", clientGroupName);
				System.out.println("READ broker data" + brokerData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
		return brokerData;

	}

	/**
	 * Creates the JMS or Nirvana destinations a process model needs: one for each subscribed
	 * document of each step, then the transition queue, then the start event's subscription queue
	 * for JMS or EDA models, and for non-EDA models the publish destinations.
	 */
	public static void createJNDIDestinations(ILogicProcessModel logicProcessModel, IGeneratorConnectionManager _generatorConnectionManager, Object wmEDA)throws IntegrationServerConnectionException, Exception{	
		
		String logicServer = null;
		Iterator iter = logicProcessModel.getLogicProcessSteps().values().iterator();
		while (iter.hasNext()) {
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel)iter.next();
			HashMap stepSubscribedDocumentModels = stepModel.getLogicProcessStepSubscribedDocumentModel();
			Set subKeys = stepSubscribedDocumentModels.keySet();
			Iterator subIter = subKeys.iterator();
			while(subIter.hasNext()){
				String subKey = subIter.next().toString();
				ILogicProcessStepSubscribedDocumentModel stepSubscribedDocumentModel = (ILogicProcessStepSubscribedDocumentModel)stepSubscribedDocumentModels.get(subKey);
				HashMap jmsProviderData=null;
				String connectionAlias = stepSubscribedDocumentModel.getJMSAliasConnection();
				// logicServer is reassigned for every subscribed document, so after the loops it
				// holds the server of the last one handled; the transition queue below uses that
				// server.
				logicServer = stepModel.getLogicServerModel().getLogicServer();
				// Subscriptions always ask for provider data with transactional set to false, so
				// an empty alias falls back to the nontransactional alias.
				jmsProviderData = GeneratorUtils.getJMSProviderData(logicServer, connectionAlias, _generatorConnectionManager, false);
				String associationType =(String) jmsProviderData.get("associationType");
				String url = null;
				if(Integer.parseInt(associationType) == 0){
					url = (String) jmsProviderData.get("providerURL");		
				}
				else{
					String brokerName = (String) jmsProviderData.get("nwm_brokerName");
					String brokerHost = (String) jmsProviderData.get("nwm_brokerHost");
					url = "wmjmsnaming://"+brokerName+"@" + brokerHost;
				}
				String destination = stepSubscribedDocumentModel.getJMSDestination();
				// A document with no JMS destination uses the model's subscription queue instead.
				if((destination==null) || (destination.equals(""))){
					destination = logicProcessModel.getSubscriptionQueue();
				}
				// EDA models get their subscription destinations through NirvanaUtils, and all
				// other models through JMSProviderUtil with the full alias data.
				if((logicProcessModel.getIsEDA())){
					NirvanaUtils.createNirvanaDestination(destination, url);
				}
				else{
					JMSProviderUtil.createDestination(destination, url, jmsProviderData, connectionAlias, logicServer, _generatorConnectionManager);	
				}
			}
		}
		
		//create transition queue even for just EDA model
		HashMap jmsProviderData=null;
		String connectionAlias = "PE_NONTRANSACTIONAL_ALIAS";
		// If no step supplied a server, the first key of the model's logic server map is used;
		// with an empty map logicServer stays null or empty when passed on.
		if(logicServer==null||logicServer.equals("")){
			Iterator logicServerIter = logicProcessModel.getLogicServerModels().keySet().iterator();
			if (logicServerIter.hasNext()) {
				logicServer = (String)logicServerIter.next();
			}
		}
		jmsProviderData = GeneratorUtils.getJMSProviderData(logicServer, connectionAlias, _generatorConnectionManager, false);
		String url = GeneratorUtils.getProviderUrl(jmsProviderData);
		// The transition queue is always created on the nontransactional alias, whether or not the
		// model is EDA.
		JMSProviderUtil.createDestination(logicProcessModel.getTransitionQueue(), url, jmsProviderData, connectionAlias, logicServer, _generatorConnectionManager);	
		
		if(logicProcessModel.getIsJMS() || logicProcessModel.getIsEDA()){
			// The subscription queue is only created here when a START none event exists, using
			// that event's server and JMS alias.
			ILogicNoneEventModel noneEvent = GeneratorUtils.getNoneStartEvent(logicProcessModel);
			if(noneEvent!=null){
				logicServer = noneEvent.getLogicServerModel().getLogicServer();
				connectionAlias = noneEvent.getJmsAliasConnection();
				jmsProviderData = GeneratorUtils.getJMSProviderData(logicServer, connectionAlias, _generatorConnectionManager, false);
				url = GeneratorUtils.getProviderUrl(jmsProviderData);
				JMSProviderUtil.createDestination(logicProcessModel.getSubscriptionQueue(), url, jmsProviderData, connectionAlias, logicServer, _generatorConnectionManager);
			}
		}
		
		// Publish destinations are skipped for EDA models; createPublishDestinations also returns
		// at once for non-JMS models.
		if(!logicProcessModel.getIsEDA()){
			GeneratorUtils.createPublishDestinations(logicProcessModel, _generatorConnectionManager);
		}
		
	}
	
	private static String getProviderUrl(HashMap jmsProviderData){
		String url = null;
		String associationType = (String) jmsProviderData.get("associationType");
		if (Integer.parseInt(associationType) == 0) {
			url = (String) jmsProviderData.get("providerURL");
		} 
		else {
			String brokerName = (String) jmsProviderData.get("nwm_brokerName");
			String brokerHost = (String) jmsProviderData.get("nwm_brokerHost");
			url = "wmjmsnaming://" + brokerName + "@" + brokerHost;
		}
		return url;
	}

	/**
	 * Same lookup as getBrokerSettings but for a given alias: an empty or null alias falls back to
	 * the transactional or nontransactional default, and JNDI aliases may also return a client
	 * group.
	 */
	public static HashMap getJMSProviderData(String logicalServer,String connectionAlias, IGeneratorConnectionManager generatorConnectionManager, boolean transactional) throws IntegrationServerConnectionException {
		 HashMap jmsProviderData = new HashMap();
		try {
			IIntegrationServerClient client = generatorConnectionManager.getConnectionToIS(logicalServer);
			client.clearCache();
			IData pipelineIn = IDataFactory.create();
			IDataCursor cur = pipelineIn.getCursor();
			if(connectionAlias==null || connectionAlias.equals("")){
				if (transactional) {
					connectionAlias = "PE_TRANSCATIONAL_ALIAS"; 
				} else {
					connectionAlias = "PE_NONTRANSACTIONAL_ALIAS";
				}
			}
			IDataUtil.put(cur, "aliasName", connectionAlias);
			IData pipeline = client.invoke("wm.server.jms", "getConnectionAliasReport", pipelineIn);
			String associationType = IDataUtil.getString(pipeline.getCursor(), "associationType");
			jmsProviderData.put("associationType", associationType);
			if (Integer.parseInt(associationType) == 0) {
				String jndi_jndiAliasName = IDataUtil.getString(pipeline.getCursor(), "jndi_jndiAliasName");
				String jndiConnectionFactoryName = IDataUtil.getString(pipeline.getCursor(),"jndi_connectionFactoryLookupName");
				IData jndipipelineIn = IDataFactory.create();
				IDataCursor jndiCur = jndipipelineIn.getCursor();
				IDataUtil.put(jndiCur, "jndiAliasName", jndi_jndiAliasName);
				IData jndiPipeline = client.invoke("wm.server.jndi", "getJNDIAliasData", jndipipelineIn);
				String url = IDataUtil.getString(jndiPipeline.getCursor(), "providerURL");
				jmsProviderData.put("providerURL", url);
				jmsProviderData.put("jndi_jndiAliasName", jndi_jndiAliasName);
				jmsProviderData.put("jndi_connectionFactoryLookupName",jndiConnectionFactoryName);

				// Find the client group for JNDI lookup
				String otherProps = IDataUtil.getString(jndiPipeline.getCursor(), "otherProps");
				String clientgroup = null;
				// The client group is read from the alias's extra properties text: when the marker
				// appears, everything from a fixed 38 characters past where the marker starts to
				// the end of otherProps is stored as "nwm_clientGroup".
				if(otherProps.contains("com.talrero.jms.naming.clientgroup=")){
					int x = otherProps.indexOf("com.talrero.jms.naming.clientgroup=");
					clientgroup = otherProps.substring(x+38);
					jmsProviderData.put("nwm_clientGroup",clientgroup);
				}

			} 
			else if (Integer.parseInt(associationType) == 1) {
				String brokerHost = IDataUtil.getString(pipeline.getCursor(),"nwm_brokerHost");
				String host = brokerHost.substring(0,brokerHost.indexOf(':'));
				// A "localhost" broker host in the JMS alias is replaced by the mapped physical host
				if (host.equalsIgnoreCase("localhost")) {
					Properties prop = generatorConnectionManager.getLogicaltoPhysicalMapList();
					String host1 = prop.getProperty(logicalServer);
					if (host1!=null) {
						if (!host1.equalsIgnoreCase("localhost")) {
							host = host1.substring(0, host1.indexOf(':'));
						}
					}
				}
					System.out.println(" Broker host is "+ host);	
				
				// The broker's own port is kept after the host swap above, so only the host part
				// changes.
				String port = brokerHost.substring(brokerHost.indexOf(':') + 1);
				brokerHost = host+":" +port;
				System.out.println(" Broker FULL  host is "+ brokerHost);
				String brokerName = IDataUtil.getString(pipeline.getCursor(),"nwm_brokerName");
				String clientGroupName = IDataUtil.getString(pipeline.getCursor(), "nwm_clientGroup");
				
				
				
				jmsProviderData.put("nwm_brokerHost", brokerHost);
				jmsProviderData.put("nwm_brokerName", brokerName);
				jmsProviderData.put("nwm_clientGroup", clientGroupName);
				System.out.println("READ broker data" + jmsProviderData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
		return jmsProviderData;

	}

	/**
	 * Converts a "{namespace}local" type name into an Integration Server type code as a string;
	 * for example "{ns}int" is looked up as QName("ns", "int").
	 */
	public static String getISType(String fieldType) {
		javax.xml.namespace.QName qname = null;
		if (fieldType != null && !fieldType.equals("")) {
			// A non-empty name with no '}' leaves qname null and gives "-1" below; null or empty
			// input is looked up as QName("", "").
			if(fieldType.indexOf('}') > -1){
			qname = new javax.xml.namespace.QName(fieldType.substring(1, fieldType.indexOf('}')), fieldType.substring(fieldType.indexOf('}') + 1));
			}
		} else {
			qname = new javax.xml.namespace.QName("", "");
		}
		if (qname != null) {
			return Short.toString(com.talrero.process.connection.is.WmISTypes.getISTypeShort(qname));
		}
		return Short.toString((short)-1);
	}
	
	/**
	 * Encodes the two intrinsic EDA event switches as bit flags: process events add 1 and step
	 * events add 2, so both on gives 3 and both off gives 0.
	 */
	public static int getEventLoggingLevel(IBusinessProcessDiagram bpd) {
		return (bpd.isEnableEDAIntrinsicProcessEvent() ? 1 : 0)
				+ (bpd.isEnableEDAIntrinsicStepEvent() ? 2 : 0);
		
	}
	/**
	 * Returns the first none event whose type is START in the step map's iteration order, or null
	 * when there is none.
	 */
	public static ILogicNoneEventModel getNoneStartEvent(ILogicProcessModel model) {
		for (Iterator iterator = model.getLogicProcessSteps().values().iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			if (!(obj instanceof ILogicNoneEventModel))
				continue;
			ILogicNoneEventModel step = (ILogicNoneEventModel) obj;
			if (!step.getEventType().equals(IEvent.EventType.START))
				continue;
			return step;
		}
		return null;
	}
	
	/**
	 * For JMS models only, creates a destination for each IS step's inbound message document that
	 * names one, and for each named published document of a step that is also a publish step.
	 */
	public static void createPublishDestinations(ILogicProcessModel model, IGeneratorConnectionManager _generatorConnectionManager) throws Exception {
		if (!model.getIsJMS())
			return;
		String key;
		String connectionAlias;
		String logicServer;
		ILogicPublishStepModel step;
		for (Iterator iterator = model.getLogicProcessSteps().values().iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			if (obj instanceof ILogicISProcessStepModel) {
				if (obj instanceof ILogicISProcessStepModel) {
					ILogicISProcessStepModel step2 = (ILogicISProcessStepModel) obj;
					if (step2.getLogicProcessMessageDocumentModel() != null) {
						ILogicProcessStepDocumentModel inboundDoc = step2.getLogicProcessMessageDocumentModel();
						if (inboundDoc.getJMSDestination() != null && !inboundDoc.getJMSDestination().equals("")) {
							logicServer = step2.getLogicServerModel().getLogicServer();
							connectionAlias = inboundDoc.getJMSAliasConnection();
							HashMap jmsProviderData = GeneratorUtils.getJMSProviderData(logicServer, connectionAlias, _generatorConnectionManager, false);
							String url = GeneratorUtils.getProviderUrl(jmsProviderData);
							JMSProviderUtil.createDestination(inboundDoc.getJMSDestination(), url, jmsProviderData, connectionAlias, logicServer, _generatorConnectionManager);
						}
					}
				}
				// This check sits inside the IS step branch, so published documents are handled
				// only for objects that are both IS steps and publish steps.
				if (obj instanceof ILogicPublishStepModel) {
					step = (ILogicPublishStepModel) obj;
					if (step.getLogicProcessStepPublishedDocumentModel() != null) {
						HashMap logicProcessStepPublishedDocumentModels = step.getLogicProcessStepPublishedDocumentModel();
						Set keys = logicProcessStepPublishedDocumentModels.keySet();
						Iterator iter = keys.iterator();
						while (iter.hasNext()) {
							key = (String) iter.next();
							ILogicProcessStepDocumentModel pubDocModel = (ILogicProcessStepDocumentModel) logicProcessStepPublishedDocumentModels.get(key);
							// Null document entries and empty destination names are skipped, so
							// only named destinations reach createDestination.
							if (pubDocModel != null) {
								String jmsDestination = pubDocModel.getJMSDestination();
								if (jmsDestination != null && !jmsDestination.equals("")) {
									logicServer = step.getLogicServerModel().getLogicServer();
									connectionAlias = pubDocModel.getJMSAliasConnection();
									HashMap jmsProviderData = GeneratorUtils.getJMSProviderData(logicServer, connectionAlias, _generatorConnectionManager, false);
									String url = GeneratorUtils.getProviderUrl(jmsProviderData);
									JMSProviderUtil.createDestination(jmsDestination, url, jmsProviderData, connectionAlias, logicServer, _generatorConnectionManager);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Turns "stepId:x:value" entries into a step id to value map, for example "s1:x:true" becomes
	 * s1 -> "true"; each entry needs at least three colon-separated parts or indexing throws, and
	 * a repeated step id keeps its last value.
	 */
	private static Map <String, String> convertStepResubmit(List<String> resubmit) {
		Map <String, String> result = new HashMap<String, String>();
		for (String str: resubmit) {
			String[] strSplit = str.split(":");
			result.put(strSplit[0], strSplit[2]);
		}	
		return result;
	}
}
