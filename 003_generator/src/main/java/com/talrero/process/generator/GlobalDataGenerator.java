/*
 * Builds a record that holds a process's global data items on Integration Servers.
 * generateGlobaData stores the process model and collects the logic servers named by the items; if
 * no item names one, it uses "Design Server". For each server it reuses or creates a package and
 * three nested interfaces, then replaces the global data record with a freshly built one.
 * buildNSRecord turns each item into a field or a document reference according to its numeric type
 * code. The helpers read the model stored by generateGlobaData, so that call must come first.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessGlobalDataItemModel;
import com.talrero.process.generator.model.ILogicProcessGlobalDataModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class GlobalDataGenerator implements IGlobalDataGenerator {

	/**
	 * Set by generateGlobaData; the private helpers read it, so they depend on that call having
	 * run.
	 */
	ILogicProcessModel _logicProcessModel;
	IGeneratorConnectionManager _generatorConnectionManager;
	LinkedList _codeGenMessages;

	public GlobalDataGenerator(
		IGeneratorConnectionManager generatorConnectionManager,
		LinkedList codeGenMessages) {
		this._codeGenMessages = codeGenMessages;
		_generatorConnectionManager = generatorConnectionManager;
	}

	/* this will generated the following objects for the 
	 * global data items contained in a process
	 * a package with 3 interfaces in it
	 * a record is generated containing all the variables
	 * these variables have the same names as in process global data
	 * 
	 */
	public void generateGlobaData(ILogicProcessModel logicProcessModel)
		throws IntegrationServerConnectionException {
		_logicProcessModel = logicProcessModel;
		ILogicProcessGlobalDataModel globalDataModel =
			_logicProcessModel.getLogicProcessGlobalDataItemModel();
		// A process with no global data model gets no package, interfaces or record.
		if (globalDataModel == null)
			return;
		Set logicServers = getLogicServersUsed(globalDataModel);
		// The set removes duplicates, so each named server is processed once; an empty set selects
		// the fallback branch.
		if (logicServers.size() > 0) {
			Iterator iter = logicServers.iterator();
			while (iter.hasNext()) {
				String logicServer = (String) iter.next();
				generateGlobalDataRecord(logicServer);
			}

		} else {
			String logicServer = "Design Server";
			generateGlobalDataRecord(logicServer);
		}

	}

	private void generateGlobalDataRecord(String logicServer) {

		String processLabel = _logicProcessModel.getProcessLabel();
		// The resulting name serves as both the package name and the top interface name.
		processLabel =
			GeneratorUtils.makeInvokeName(
				processLabel,
				_logicProcessModel.getProcessId());
		
		try {
			IIntegrationServerClient client =
				_generatorConnectionManager.getConnectionToIS(logicServer);
			
			//Get the package. Create one if not there
			NSPackage nsPackage = client.getPackage(processLabel);
			// An existing package is reused, so running again adds to the same package.
			if (nsPackage == null)
				nsPackage = client.createPackage(processLabel);
			
			//Create the following interfaces:
			//<ProcessName>
			//<ProcessName>.<LogicServerName>
			//<ProcessName>.<LogicServerName>.GlobalData
			//<ProcessName>.<LogicServerName>.GlobalData.<ProcessName>GlobalData //The global data record
			
			//Create the process interface
			createInterface(client, nsPackage, NSName.create(processLabel));
			
			//Create the logic server interface
			String processAndLogicServer =
				processLabel
					+ "."
					+ GeneratorUtils.makeInvokeName(logicServer);
			// With invoke names X for the process and Y for the server, the interfaces are X, X.Y
			// and X.Y.GlobalData, and the record is XGlobalData inside X.Y.GlobalData.
			createInterface(client, nsPackage, NSName.create(processAndLogicServer));
			
			//Create the global data interface
			String processAndLogicServerAndVariables =
				processLabel
					+ "."
					+ GeneratorUtils.makeInvokeName(logicServer)
					+ "."
					+ "GlobalData";
			createInterface(client, nsPackage, NSName.create(processAndLogicServerAndVariables));
								
			//Create the global data record
			NSRecord globalNSRecord;
			globalNSRecord = (NSRecord) client.getNode(NSName.create(
						processAndLogicServerAndVariables,
						processLabel + "GlobalData"));		
			if (globalNSRecord == null) {
				globalNSRecord =
					client.createNSRecord(
						nsPackage,
						NSName.create(
							processAndLogicServerAndVariables,
							processLabel + "GlobalData"));
				buildNSRecord(nsPackage, globalNSRecord);
				client.makeNode(globalNSRecord);
			} else {
				// An existing record is deleted and rebuilt rather than updated, so fields of
				// removed items do not linger.
				client.deleteNode(globalNSRecord);
				
				globalNSRecord =
					client.createNSRecord(
						nsPackage,
						NSName.create(
							processAndLogicServerAndVariables,
							processLabel + "GlobalData"));
				buildNSRecord(nsPackage, globalNSRecord);
				client.makeNode(globalNSRecord);
			}
					
		} catch (IntegrationServerConnectionException e) {
			// The exception is printed and not rethrown, so generateGlobaData goes on to the next
			// server.
			e.printStackTrace();
		}
	}

	/**
	 * Adds one entry to globalNSRecord for each global data item, in the set's iteration order;
	 * items for every server go into each record built.
	 */
	private void buildNSRecord(NSPackage nsPackage, NSRecord globalNSRecord) {

		ILogicProcessGlobalDataModel globalDataModel =
			_logicProcessModel.getLogicProcessGlobalDataItemModel();
		try {
			HashSet globalDataItems = globalDataModel.getGlobalDataItemModels();
			Iterator giter = globalDataItems.iterator();
			while (giter.hasNext()) {
				ILogicProcessGlobalDataItemModel globalDataItem =
					(ILogicProcessGlobalDataItemModel) giter.next();
				String globalDataItemLogicServer =
					globalDataItem.getLogicServer();
				String documentUserName = globalDataItem.getUserName();
				String documentQualName = globalDataItem.getQualifiedName();
				String documentType = globalDataItem.getType();
				String documentDimension = globalDataItem.getDimension();
				short type = 0;
				// For a code of 104 this gives 4. Codes of 100 or less give a value that is unused
				// for unbound items, since it is reassigned below.
				if (Integer.parseInt(documentType) > 0)
					type = (short)(Integer.parseInt(documentType) - 100);
				// A non-numeric dimension or type throws NumberFormatException, which the catch
				// below does not handle, so it leaves this method and the record is not made.
				short dimension = Short.parseShort(documentDimension);
				//Items bound to a logic server are added as references to its document types
				if (globalDataItemLogicServer != null
					&& !globalDataItemLogicServer.equals("")) {
					// Among items bound to a server, only code 104 is added, as a reference to the
					// document of that qualified name on the item's own server; other bound items
					// are skipped.
					if (type == 4) {
						IIntegrationServerClient isClient =
							_generatorConnectionManager.getConnectionToIS(
								globalDataItemLogicServer);
						NSRecord nsRecord =
							(NSRecord) isClient.getNode(
								NSName.create(documentQualName));
						// A missing document on that server adds nothing, with no message.
						if (nsRecord != null) {
							Namespace namespace=isClient.getNamespace();
							NSRecordRef recRef=new NSRecordRef(namespace,documentUserName, nsRecord,0);
							globalNSRecord.addField(recRef);
						}
					}
	
					continue;
				}

				NSField fld = null;
				fld = globalNSRecord.getFieldByName(documentUserName);
				// An item whose name already exists as a field is skipped, so the first item of a
				// name wins.
				if (fld == null) {
					// A code above 100 becomes the field type minus 100; for example, 105 gives
					// type 5 with the item's dimension.
					if (Integer.parseInt(documentType) > 100) {
						globalNSRecord.addField(
							documentUserName,
							Integer.parseInt(documentType) - 100,
							dimension);
					} else {
						type = (short) Integer.parseInt(documentType);
						// A dimension other than 0 is passed to the field as it is.
						if (dimension == 0) {
							// Codes up to 100 always become field type 3; the dimension is passed
							// either way.
							fld =
								globalNSRecord.addField(
									documentUserName,
									3,
									(short) 0);
						} else {
							fld =
								globalNSRecord.addField(
									documentUserName,
									3,
									dimension);
						}
						// The wrapper type equals the code when it is 1 through 9; for example,
						// code 5 sets wrapper 5. Other codes leave the wrapper unset.
						if (type == 2) {
							fld.setJavaWrapperType(2);
						} else if (type == 3) {
							fld.setJavaWrapperType(3);
						} else if (type == 9) {
									fld.setJavaWrapperType(9);
						} else if (type == 4) {
									fld.setJavaWrapperType(4);
						} else if (type == 6) {
									fld.setJavaWrapperType(6);
						} else if (type == 5) {
									fld.setJavaWrapperType(5);
						} else if (type == 7) {
									fld.setJavaWrapperType(7);
						} else if (type == 8) {
									fld.setJavaWrapperType(8);
						} else if (type == 1) {
									fld.setJavaWrapperType(1);
						}
					}

				}

			}
		} catch (IntegrationServerConnectionException e) {

			e.printStackTrace();
		}

	}

	private Set getLogicServersUsed(ILogicProcessGlobalDataModel globalDataModel) {
		Set logicServers = new HashSet();
		HashSet globalDataItems = globalDataModel.getGlobalDataItemModels();
		Iterator iter = globalDataItems.iterator();
		while (iter.hasNext()) {
			ILogicProcessGlobalDataItemModel globalDataItemModel =
				(ILogicProcessGlobalDataItemModel) iter.next();
			String logicServer = globalDataItemModel.getLogicServer();
			// Null and empty server names are ignored.
			if (logicServer != null && !logicServer.equals(""))
				logicServers.add(logicServer);
		}

		return logicServers;
	}

	/**
	 * Returns the new interface only when it was created; it returns null when the interface
	 * already exists, when the package has no nodes, or on failure. Callers ignore the result.
	 */
	private NSInterface createInterface(
		IIntegrationServerClient isServerClient,
		NSPackage nsPackage,
		NSName interfaceNSName) {		
		NSInterface ifc=null;
		try {
			NSNode[] nodes = isServerClient.getNodes(nsPackage);
			if ((nodes!=null) && 
					(!checkIfInterfaceExists(isServerClient,nsPackage,nodes,interfaceNSName.getFullName()))) {
				ifc = isServerClient.createInterface(nsPackage,interfaceNSName);
				ifc.setPackage(nsPackage);
				isServerClient.makeNode(ifc);
			}
		} catch (IntegrationServerConnectionException e1) {

			e1.printStackTrace();
		}

		return ifc;
	}

	/**
	 * Scans the package's interfaces and searches depth-first below any interface whose name does
	 * not match. A true found anywhere is passed through later calls, so the result stays true.
	 */
	private boolean checkIfInterfaceExists(
		IIntegrationServerClient isServerClient,
		NSPackage nsPackage,
		NSNode[] nodes,
		String interfaceName) {
		Boolean interfaceExists = new Boolean(false);
		for (int i = 0; i < nodes.length; i++) {
			NSNode nd = nodes[i];
			if (nd instanceof NSInterface) {
				NSInterface nsInterface = (NSInterface) nd;
				String ifcName = nsInterface.getNSName().getFullName();
				if (interfaceName.equals(ifcName))
					return new Boolean(true);
				else {
					// lets get all the interfaces under it
					interfaceExists =
						checkIfInterfaceExists(
							isServerClient,
							nsPackage,
							nsInterface,
							interfaceName,
							interfaceExists);
				}
			}
		}
		return interfaceExists;

	}

	private Boolean checkIfInterfaceExists(
		IIntegrationServerClient isServerClient,
		NSPackage nsPackage,
		NSInterface nsInterface,
		String interfaceName,
		Boolean interfaceExists) {
		// Children are listed as stubs, and only interface stubs are loaded in full by name; a
		// null listing returns the flag passed in unchanged.
		NSNode[] nds =
			isServerClient.getNodeStubs(nsInterface, nsPackage, null);

		if (nds != null) {
			for (int i = 0; i < nds.length; i++) {
				if (nds[i].getNodeTypeObj().equals(NSInterface.TYPE)) {
					NSInterface ifc =
						(NSInterface) isServerClient.getNode(nds[i]
							.getNSName());
					String ifcName = ifc.getNSName().getFullName();
					if (interfaceName.equals(ifcName))
						return new Boolean(true);
					else {
						// lets get all the interfaces under it
						interfaceExists =
							checkIfInterfaceExists(
								isServerClient,
								nsPackage,
								ifc,
								interfaceName,
								interfaceExists);
					}
				}
			}
			return interfaceExists;
		} else
			return interfaceExists;

	}

}
