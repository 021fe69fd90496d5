/*
 * Removes what an earlier generation run of a process left on Integration Servers. cleanup first
 * records every logic server name from the process model. It then calls the wm.prt.model
 * removeFragment service on each server that has a PRT fragment entry. When a server cannot be
 * reached or the call fails, a warning is appended to the caller's shared message list and the
 * next server is tried. A separate test path works on one logical server: it deletes two triggers,
 * the fragment and the nodes of one package, and prints a console warning if anything fails.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Cleans up objects generated during 
 * previous code generation completed
 * by  Process Engine code generator
 * 
 */
public class GeneratorCleanupManager implements IGeneratorCleanupManager {

	/**
	 * Logic server names gathered by cleanup from the keys of the process model's server map;
	 * being a set, each name is kept once.
	 */
	HashSet _logicServers;
	ILogicProcessModel _logicProcessModel;
	IGeneratorConnectionManager _generatorConnectionManager;
	/**
	 * The caller's message list, held by reference, so warnings appended here are visible to the
	 * caller.
	 */
	private LinkedList _codeGenMessages;
	/**
	 * Source of message ids; they are random ints, so they carry no order.
	 */
	private Random _mesgIdGenerator;

	public GeneratorCleanupManager(
		IGeneratorConnectionManager generatorConnectionManager,
		ILogicProcessModel logicProcessModel,
		LinkedList codeGenMessages) {
		this._logicProcessModel = logicProcessModel;
		this._logicServers = new HashSet();
		this._codeGenMessages = codeGenMessages;
		this._mesgIdGenerator = new Random();
		_generatorConnectionManager = generatorConnectionManager;
	}

	/**
	 * cleans up previously generated assets  
	 */
	public void cleanup() {
		Map logicServerConnectionModels =
			_logicProcessModel.getLogicServerModels();
		Set keys = logicServerConnectionModels.keySet();
		Iterator iter = keys.iterator();
		// Only the keys are read here; the helpers look up each server's connection model again.
		while (iter.hasNext()) {
			String logicServer = (String) iter.next();
			_logicServers.add(logicServer);
		}

		// remove PRT fragments from Design Server
		cleanPRTFragments();
	}

	private void cleanPRTFragments() {
		ILogicProcessGeneratedComponentsModel generatedComponents =
			_logicProcessModel.getLogicProcessGeneratedComponentsModel();
		if (generatedComponents == null)
			return;
		// Keys of the fragment map are logic server names, and each key is also sent as the
		// FragmentID below, so a fragment is identified by its server name.
		HashMap prtFragments = generatedComponents.getPRTFragments();
		Set keys = prtFragments.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String logicServer = iter.next().toString();

			IIntegrationServerClient isServerClient = null;
			try {
				ILogicServerConnectionModel logicServerConnectionModel =
					_logicProcessModel
						.getLogicServerModels()
						.get(
						logicServer);
				// A fragment whose server is missing from the process's server map is skipped with
				// no message.
				if (logicServerConnectionModel == null)
					continue;
				isServerClient =
					_generatorConnectionManager.getConnectionToIS(
						logicServer);

				// remove PRT fragments from Design Server
				IData pipeline = IDataFactory.create();
				IDataCursor cursor = pipeline.getCursor();
				cursor.insertAfter(
					"ProcessModelID",
					_logicProcessModel.getProcessId());
				cursor.insertAfter("FragmentID", logicServer);
				isServerClient.clearCache();
				isServerClient.invoke("wm.prt.model", "removeFragment", pipeline);
			} catch (IntegrationServerConnectionException e) {
				// A failure on one server yields a warning whose argument is that server name, and
				// the loop then moves on to the next server.
				this._codeGenMessages.add(
					new CodeGenMessage(
						this._mesgIdGenerator.nextInt(),
						"",
						"generator.unableToCleanupFragments",
						logicServer,
						"Warning"));

			}
		}

	}

	/**
	 * Deletes the trigger named in each server's generated trigger model, if the server is in the
	 * process's server map and the node still exists; failures become warnings.
	 */
	private void cleanTriggers() {

		NSNode triggerNode = null;
		ILogicProcessGeneratedComponentsModel generatedComponents =
			_logicProcessModel.getLogicProcessGeneratedComponentsModel();
		if (generatedComponents == null)
			return;

		HashMap triggers = generatedComponents.getGeneratedTriggerModels();
		Set keys = triggers.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String logicServer = iter.next().toString();
			ILogicProcessGeneratedTriggerModel triggerModel =
				(ILogicProcessGeneratedTriggerModel) triggers.get(logicServer);

			IIntegrationServerClient isServerClient = null;
			try {
				ILogicServerConnectionModel logicServerConnectionModel =
					_logicProcessModel
						.getLogicServerModels()
						.get(
						logicServer);
				if (logicServerConnectionModel == null)
					continue;
				isServerClient =
					_generatorConnectionManager.getConnectionToIS(
						logicServer);

				String generatedTriggerName =
					triggerModel.getGeneratedTriggerQualName();
				triggerNode =
					isServerClient.getNode(NSName.create(generatedTriggerName));
				// A null node means the trigger is already gone, so nothing is deleted.
				if (triggerNode != null) {
					isServerClient.deleteNode(triggerNode);
				}

			} catch (IntegrationServerConnectionException e1) {
				if (triggerNode != null
					&& triggerNode.getLockState() == 4) {
					// the server has another user who owns the lock
					this._codeGenMessages.add(
						new CodeGenMessage(
							this._mesgIdGenerator.nextInt(),
							logicServer,
							"generator.unableToCleanupTriggersLockedByAnotherUser",
							logicServer,
							"Warning"));
				} else {
					// Any other failure gives a warning with empty server fields, unlike the
					// locked case, which names the server.
					this._codeGenMessages.add(
						new CodeGenMessage(
							this._mesgIdGenerator.nextInt(),
							"",
							"generator.unableToCleanupTriggers",
							"",
							"Warning"));
				}

			}
		}

	}
	
	/**
	 * cleans up the objects generated for a Process for testing purposes
	 */
	public void forceCleanupForTest(String logicalServer) {
		
		IIntegrationServerClient isServerClient =null ;
		try {
			isServerClient = _generatorConnectionManager.getConnectionToIS(logicalServer);
			isServerClient.clearCache();
			// With label Order, version 2 and server S1, this looks up node transitionTrigger in
			// Order.Order2.S1; the next lookup is subscriptionTrigger in Order.S1.
			NSNode triggerNode = isServerClient.getNode(NSName.create(_logicProcessModel.getProcessLabel() + "." + _logicProcessModel.getProcessLabel() +
					_logicProcessModel.getProcessVersion() + "." + logicalServer,"transitionTrigger"));
			if (triggerNode != null ) {
				isServerClient.deleteNode(triggerNode);
			}
			triggerNode = isServerClient.getNode(NSName.create(_logicProcessModel.getProcessLabel() + "." + logicalServer,"subscriptionTrigger"));
			if (triggerNode != null) {
				isServerClient.deleteNode(triggerNode);
			}												

// remove PRT fragments from Design Server
			IData pipeline = IDataFactory.create();
			IDataCursor cursor = pipeline.getCursor();
			// Unlike cleanPRTFragments, this request also carries the process version.
			cursor.insertAfter("ProcessModelID", this._logicProcessModel.getProcessId());
			cursor.insertAfter("ProcessModelVersion", this._logicProcessModel.getProcessVersion());
			cursor.insertAfter(
				"FragmentID",
				logicalServer);
			isServerClient.invoke("wm.prt.model", "removeFragment", pipeline);
			// With package name Pkg, the handle for Pkg.Order.Order2 comes from createPackage, and
			// every node getNodes returns for it is deleted.
			NSPackage pkg = isServerClient.createPackage(_logicProcessModel.getPackageName() + "." + _logicProcessModel.getProcessLabel() + "." +
					_logicProcessModel.getProcessLabel() + _logicProcessModel.getProcessVersion());
			NSNode[] nodes = isServerClient.getNodes(pkg);
			for (int i=0;i<nodes.length;i++){
				isServerClient.deleteNode(nodes[i]);
			}
		} catch(Exception e){
			// Any exception ends the method at that step, so later deletions are not done; only a
			// console line is printed, and nothing is added to the message list.
			System.out.println(" WARNING: Could not clean up objects from logicalserver " +
					logicalServer );
		}

	}
}
