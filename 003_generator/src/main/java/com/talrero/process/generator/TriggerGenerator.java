/*
 * Creates, updates, moves and deletes the message triggers that feed a process model's dispatch
 * services on each logic server the model uses. generateTriggers collects servers and JMS aliases
 * from the steps into shared maps and cleans up against the previous generation receipt. Then
 * createNSTrigger builds one transition trigger and one subscription trigger per server and stores
 * the new receipt in the model. Broker-local triggers get their conditions from the
 * create...Condition methods, while JMS and EDA triggers come from TriggerGeneratorUtils.
 * setTriggerFilter writes each filter either unchanged or converted for a "UM" alias type, which
 * is looked up once and cached.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.exception.GenerationException;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessErrorStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedTNDocumentModel;
import com.talrero.process.generator.model.impl.LogicWebServiceProcessStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicWorkflowProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IReceiveStep;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSBrokerLocalTrigger;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSTrigger;
import com.wm.msg.ConditionFactory;
import com.wm.msg.ICondition;
import com.wm.msg.JMSDestinationFilterPair;
import com.wm.msg.MessageTypeFilterPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class TriggerGenerator implements ITriggerGenerator {
	/**
	 * Keys are the raw logic server names of all steps. The value only tells workflow steps from
	 * others and is never read, so a server hosting both kinds keeps whichever step the iteration
	 * met last. Like the other maps here, it is filled by generateTriggers and never cleared in
	 * this class, so a reused instance carries servers over to the next model.
	 */
	HashMap _logicServers = new HashMap();

	/**
	 * Maps a logic server in makeInvokeName form to the JMS connection alias used for its
	 * subscription trigger. Later puts for the same server replace earlier ones. The none start
	 * event's alias is put after the step loop, so it overrides anything the steps stored for that
	 * server.
	 */
	HashMap _jmsAliasConnections;

	ArrayList<JMSDestinationFilterPair> _jmsDestFilterPairs;

	/**
	 * Keyed by each subscribed document's logical server, so only the last document model met for
	 * a server is kept.
	 */
	HashMap _subscribedDocuments = new HashMap();

	/**
	 * Model of the running generateTriggers call. createStatusControlCondition reads the volatile
	 * flag from this field rather than from a parameter, so generateTriggers must have run first.
	 */
	ILogicProcessModel _logicProcessModel;

	IGeneratorConnectionManager _generatorConnectionManager;

	/**
	 * Supplies the id of every CodeGenMessage this class logs, through nextInt().
	 */
	Random _mesgIdGenerator;

	public IGeneratorLog genLog;

	/**
	 * Cache for getConnectionAliasType(). Null means no server has reported a type yet, so the
	 * lookup runs again on the next call.
	 */
	private String _connectionAliasType;

	/**
	 * Only the connection manager and the log are kept. The JMS list and alias map start empty,
	 * and message ids come from a fresh Random.
	 */
	public TriggerGenerator(IGeneratorConnectionManager generatorConnectionManager, @SuppressWarnings("rawtypes")
	LinkedList generationMessages, IGeneratorLog genLog) {

		_jmsDestFilterPairs = new ArrayList();
		_jmsAliasConnections = new HashMap();
		_generatorConnectionManager = generatorConnectionManager;
		_mesgIdGenerator = new Random();
		this.genLog = genLog;
	}

	/**
	 * Entry point for one process model. The step walk must finish before any trigger is built,
	 * because createNSTrigger iterates _logicServers and the subscription trigger reads
	 * _jmsAliasConnections. A GenerationException from createNSTrigger is printed and rethrown,
	 * and in that case cleanupOldTriggers does not run.
	 */
	@Override
	public void generateTriggers(ILogicProcessModel logicProcessModel,
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
			throws GenerationException {
		// Logs an empty status line before the heading message for this process.
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
				Messages.getString("generator.emptyString"), "", "Status"));

		String processLabel = logicProcessModel.getProcessLabel();
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null,
				Messages.getString("generator.generatingTriggers"),
				processLabel, "Status"));
		// Stored before any condition is built, since createStatusControlCondition reads the
		// volatile flag from this field.
		this._logicProcessModel = logicProcessModel;
		// Collect logic servers and JMS alias connections per logic server
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps
					.get(key);
			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String stepLogicServer = logicServerModel.getLogicServer();
			// Task steps mark their server as a workflow server and any other step marks it as a
			// plain server. Only the key is used later, so every server with at least one step
			// gets triggers.
			if (logicProcessStepModel instanceof ILogicTaskProcessStepModel) {
				_logicServers.put(stepLogicServer, "workflowLogicServer");
			} else {
				_logicServers.put(stepLogicServer, "isLogicServer");
			}
			HashMap subscribedDocuments = logicProcessStepModel
					.getLogicProcessStepSubscribedDocumentModel();
			Set sKeys = subscribedDocuments.keySet();
			Iterator siter = sKeys.iterator();
			while (siter.hasNext()) {
				String documentQualifiedName = (String) siter.next();
				ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocumentModel = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments
						.get(documentQualifiedName);

				// Null entries in a step's subscription map are skipped.
				if (logicProcessStepSubscribedDocumentModel != null) {
					String logicServer = logicProcessStepSubscribedDocumentModel
							.getLogicalServer();
					_subscribedDocuments.put(logicServer,
							logicProcessStepSubscribedDocumentModel);

					// Only JMS or EDA subscriptions with a non-null alias record it. The key goes
					// through makeInvokeName so it matches the server name that createNSTrigger
					// passes to the trigger methods.
					if (logicProcessStepSubscribedDocumentModel
							.getReceiveProtocol() != null
							&& (logicProcessStepSubscribedDocumentModel
									.getReceiveProtocol().equals(
											IReceiveStep.ReceiveProtocol.JMS) || logicProcessStepSubscribedDocumentModel
									.getReceiveProtocol().equals(
											IReceiveStep.ReceiveProtocol.EDA))) {
						if (logicProcessStepSubscribedDocumentModel
								.getJMSAliasConnection() != null) {
							_jmsAliasConnections
									.put(GeneratorUtils.makeInvokeName(logicServer),
											logicProcessStepSubscribedDocumentModel
													.getJMSAliasConnection());
						}
					}
				}

			}
			// A step's message document can name its own alias, stored under the document's
			// logical server. It replaces any alias that a subscription put there before for the
			// same server.
			ILogicProcessStepDocumentModel documentModel = logicProcessStepModel
					.getLogicProcessMessageDocumentModel();
			if (documentModel != null) {
				if (documentModel.getJMSAliasConnection() != null) {
					_jmsAliasConnections.put(GeneratorUtils.makeInvokeName(documentModel.getLogicalServer()),
							documentModel.getJMSAliasConnection());
				}
			}

		}
		// For EDA or JMS processes the none start event's alias is written after the step loop, so
		// it wins over aliases from steps on the same server. It is stored even when it is null.
		if (logicProcessModel.getIsEDA() || logicProcessModel.getIsJMS()) {
			ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);
			if (noneStart != null) {
				_jmsAliasConnections.put(GeneratorUtils.makeInvokeName(noneStart.getLogicServerModel()
						.getLogicServer()), noneStart.getJmsAliasConnection());

			}

		}

		try {
			// If the protocol changed since the last generation, remove all previous triggers
			if (!logicProcessModel.getIsModelFirstGeneration()
					&& !logicProcessModel.getIsModelVersionFirstGeneration()) {
				// Only reached for a model already generated in this version. A JMS flag that
				// differs from the recorded one deletes every recorded trigger. Otherwise
				// cleanupTrigger removes only the triggers on servers whose name, host or port no
				// longer match.
				if (logicProcessGeneratedComponentsModel.getIsJMS() != logicProcessModel
						.getIsJMS()) {
					deleteAllPreviousTriggers(
							logicProcessGeneratedComponentsModel
									.getGeneratedTriggerModels(),
							logicProcessModel);
				} else {
					cleanupTrigger(logicProcessGeneratedComponentsModel,
							logicProcessModel);
				}

				// Passing the old receipt lets the create methods move a trigger whose qualified
				// name changed instead of leaving it behind.
				createNSTrigger(
						logicProcessModel,
						logicProcessGeneratedComponentsModel
								.getGeneratedTriggerModels());
			} else {

				// First generation of the model or of this version: there is no old receipt, so
				// nothing is moved or compared.
				createNSTrigger(logicProcessModel, null);
			}
		} catch (GenerationException e) {
			// Printed and rethrown unchanged, so the cleanup below is skipped for this run.
			e.printStackTrace();
			throw e;
		}

		// Runs after createNSTrigger has stored the new receipt in the model, which
		// cleanupOldTriggers compares against the old one.
		if (!(logicProcessModel.getIsModelFirstGeneration() || logicProcessModel
				.getIsModelVersionFirstGeneration())) {
			cleanupOldTriggers(logicProcessGeneratedComponentsModel,
					logicProcessModel);
		}
	}

	/**
	 * Moves a trigger whose qualified name changed since the last generation. The receipt key has
	 * the form '<server>-<trigger key>', and the server is the text before the first '-', so
	 * 'srv1-X' gives 'srv1'. Nothing happens when the key is missing or the path is unchanged;
	 * otherwise moveTriggers relocates the node through the current server connection.
	 */
	private void comparePreviousGeneratedTriggers(
			HashMap triggerInfoForOldGenerationReceipt,
			String currentTriggerPath, String key, String packageName) {
		if (triggerInfoForOldGenerationReceipt.containsKey(key)) {
			ILogicProcessGeneratedTriggerModel currentTriggerInfo = (ILogicProcessGeneratedTriggerModel) triggerInfoForOldGenerationReceipt
					.get(key);
			String previousTriggerPath = currentTriggerInfo
					.getGeneratedTriggerQualName();
			String logicServerName = key.substring(0, key.indexOf("-"));
			if (!currentTriggerPath.equals(previousTriggerPath)) {
				moveTriggers(logicServerName, previousTriggerPath,
						currentTriggerPath, packageName);
			}
		}
	}

	/**
	 * Deletes, from the previous server connection, the old copy of each trigger that now lives
	 * under a different path but keeps its simple name. The new receipt is read from the model, so
	 * this must run after createNSTrigger stored it. A key without '-' is used whole as the server
	 * name. Example: old 'a.b.c:t' and new 'a.x.c:t' share ':t' but differ in path, so 'a.b.c:t'
	 * is deleted.
	 */
	private void cleanupOldTriggers(
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel,
			ILogicProcessModel logicProcessModel) {
		if (logicProcessGeneratedComponentsModel == null) {
			return;
		}

		HashMap triggerInfoForOldGenerationReceipt = logicProcessGeneratedComponentsModel
				.getGeneratedTriggerModels();
		HashMap currentTriggerModels = logicProcessModel
				.getLogicProcessGeneratedComponentsModel()
				.getGeneratedTriggerModels();

		Set logicServers = triggerInfoForOldGenerationReceipt.keySet();
		Iterator iter = logicServers.iterator();
		while (iter.hasNext()) {
			String keyString = (String) iter.next();

			String logicServerName = keyString;
			if (keyString.contains("-")) {
				logicServerName = keyString.substring(0,
						keyString.indexOf("-"));
			}

			ILogicProcessGeneratedTriggerModel generatedTriggerInfo = (ILogicProcessGeneratedTriggerModel) triggerInfoForOldGenerationReceipt
					.get(keyString);
			if (currentTriggerModels.containsKey(keyString)) {
				ILogicProcessGeneratedTriggerModel currentTriggerInfo = (ILogicProcessGeneratedTriggerModel) currentTriggerModels
						.get(keyString);
				String currentTriggerPath = currentTriggerInfo
						.getGeneratedTriggerQualName();
				String previousTriggerPath = generatedTriggerInfo
						.getGeneratedTriggerQualName();

				// The name part keeps the ':' itself, so 'p.f:t' gives ':t'. Both paths must
				// contain ':', because indexOf would return -1 and substring(-1) throws.
				String currentTriggerName = currentTriggerPath
						.substring(currentTriggerPath.indexOf(":"));
				String previousTriggerName = previousTriggerPath
						.substring(previousTriggerPath.indexOf(":"));
				
				if (currentTriggerName != null && previousTriggerName != null &&  currentTriggerName.equals(previousTriggerName) && !(currentTriggerPath.equals(previousTriggerPath))){
					cleanTriggerFromPreviousIS(logicServerName,previousTriggerPath, logicProcessModel.getPackageName());					
				}		
			}

		}
	}

	/**
	 * Removes triggers from servers that are no longer used the same way. For each old key of the
	 * form '<server>-<trigger>', it asks isServerFoundInCurrentMap whether the current model still
	 * has that server name at the recorded host and port. If not, it deletes the recorded trigger
	 * through the old connection. Keys without '-' are ignored here, unlike in
	 * deleteAllPreviousTriggers.
	 */
	private void cleanupTrigger(
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel,
			ILogicProcessModel logicProcessModel) {

		HashMap triggerInfoForOldGenerationReceipt = logicProcessGeneratedComponentsModel
				.getGeneratedTriggerModels();

		Set logicServers = triggerInfoForOldGenerationReceipt.keySet();
		Iterator iter = logicServers.iterator();
		while (iter.hasNext()) {
			String keyString = (String) iter.next();

			String logicServerName = null;
			String originalTriggerName = null;

			// Splits at the first '-': 'srv1-SubscriptionTrigger' gives server 'srv1' and trigger
			// part 'SubscriptionTrigger'.
			if (keyString.contains("-")) {
				logicServerName = keyString.substring(0,
						keyString.indexOf("-"));
				originalTriggerName = keyString.substring(keyString
						.indexOf("-") + 1);
			}

			if (logicServerName != null && originalTriggerName != null) {

				ILogicProcessGeneratedTriggerModel generatedTriggerInfo = (ILogicProcessGeneratedTriggerModel) triggerInfoForOldGenerationReceipt
						.get(keyString);

				if (generatedTriggerInfo != null) {	
					// The previous server map must hold this server name, because
					// isServerFoundInCurrentMap reads its host and port without a null check.
					if (!isServerFoundInCurrentMap(
							logicServerName,
							logicProcessModel.getLogicServerModels(),
							logicProcessGeneratedComponentsModel
									.get_serverMap())) {
						cleanTriggerFromPreviousIS(
								logicServerName,
								generatedTriggerInfo
										.getGeneratedTriggerQualName(),
								logicProcessModel.getPackageName());
					}
				}
			}
		}
	}

	/**
	 * Deletes every trigger in the old receipt through the previous server connection; this is
	 * used when the JMS flag changed, so no old trigger is kept. The server name is the key up to
	 * its first '-', or the whole key when it has none. Null entries are skipped.
	 */
	private void deleteAllPreviousTriggers(
			HashMap triggerInfoForOldGenerationReceipt,
			ILogicProcessModel logicProcessModel) {

		Set logicServers = triggerInfoForOldGenerationReceipt.keySet();
		Iterator iter = logicServers.iterator();
		while (iter.hasNext()) {
			String keyString = (String) iter.next();

			String logicServerName = keyString;
			if (keyString.contains("-")) {
				logicServerName = keyString.substring(0,
						keyString.indexOf("-"));
			}

			ILogicProcessGeneratedTriggerModel generatedTriggerInfo = (ILogicProcessGeneratedTriggerModel) triggerInfoForOldGenerationReceipt
					.get(keyString);

			if (generatedTriggerInfo == null) {
				continue;
			}
			cleanTriggerFromPreviousIS(logicServerName,
					generatedTriggerInfo.getGeneratedTriggerQualName(),
					logicProcessModel.getPackageName());

		}

	}

	/**
	 * Deletes one trigger from the server used by the previous generation (getConnectionToOldIS),
	 * then removes the folders it left empty. The cache is cleared before the lookup and again at
	 * the end. Connection failures are logged as warnings and never thrown, so cleanup of the
	 * other triggers goes on.
	 */
	private void cleanTriggerFromPreviousIS(String logicServer,
			String generatedTriggerName, String packageName) {
		NSNode trigger = null;
		try {
			IIntegrationServerClient isOldServerClient = _generatorConnectionManager
					.getConnectionToOldIS(logicServer);
			isOldServerClient.clearCache();
			trigger = isOldServerClient.getNode(NSName
					.create(generatedTriggerName));
			// A trigger that no longer exists is not an error, and the folder cleanup below still
			// runs.
			if (trigger != null) {
				isOldServerClient.deleteNode(trigger);
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						generatedTriggerName,
						Messages.getString("generator.triggerDeletedForCleanUp"),
						logicServer, "Status"));
			}

			cleanUpEmptyPackages(generatedTriggerName, isOldServerClient,
					logicServer, packageName);
			isOldServerClient.clearCache();
		} catch (IntegrationServerConnectionException ex) {
			ex.printStackTrace();
			// When the node had been fetched, a warning is logged only if its lock state equals 4.
			// Any other lock state leaves only the stack trace.
			if (trigger != null) {
				if (trigger.getLockState() == 4) {
					Vector args = new Vector();
					args.add(logicServer);
					genLog.log(new CodeGenMessage(
							_mesgIdGenerator.nextInt(),
							generatedTriggerName,
							Messages.getString("generator.unableToCleanupTriggersLocked"),
							logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						generatedTriggerName,
						Messages.getString("generator.unableToCleanupTriggers"),
						logicServer, "Warning"));
			}
		}
	}

	/**
	 * Walks the folder path of a deleted trigger from the deepest folder up, deleting each folder
	 * that has no children in the given package. It stops at the first folder that still holds
	 * nodes. Example: for 'p.a.b:t' it checks 'p.a.b', then 'p.a', then 'p'. A missing folder or a
	 * connection error moves on to the parent. The name must contain ':'.
	 */
	private void cleanUpEmptyPackages(String generatedTriggerName,
			IIntegrationServerClient isClient, String logicServer,
			String packageName) {
		// The text before ':' is the dotted folder path.
		String packageList = generatedTriggerName.substring(0,
				generatedTriggerName.indexOf(':'));
		while (packageList.length() != 0) {
			try {
				NSName interfaceName = NSName.create(packageList);
				NSPackage pkg = isClient.getPackage(packageName);
				NSInterface folderInterface = (NSInterface) isClient
						.getNode(interfaceName);
				if (folderInterface != null) {
					// Binding the folder to the package makes getNodes list only the children
					// inside that package.
					folderInterface.setPackage(pkg);
					NSNode[] children = isClient.getNodes(folderInterface,
							pkg, null);
					// A null or empty child list counts as an empty folder.
					if (children == null || children.length == 0) {
						isClient.deleteNode(folderInterface);
					} else {
						// A folder that still has children ends the walk: the empty path makes the
						// while test fail after continue.
						packageList = "";
						continue;
					}
					// After a delete, the parent is tried by cutting at the last '.'. A path
					// without '.' was the top folder, so the walk ends.
					if (packageList.contains(".")) {
						packageList = packageList.substring(0,
								packageList.lastIndexOf('.'));
						continue;
					}
					packageList = "";
				} else {
					if (packageList.contains(".")) {
						packageList = packageList.substring(0,
								packageList.lastIndexOf('.'));
						continue;
					}

					packageList = "";
				}
			} catch (IntegrationServerConnectionException ex) {
				// Errors do not stop the walk; the warning is logged and the parent folder is
				// tried next.
				ex.printStackTrace();
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						generatedTriggerName,Messages.getString("generator.unableToCleanupPackage"),
						logicServer, "Warning"));
				if (packageList.contains(".")) {
					packageList = packageList.substring(0,
							packageList.lastIndexOf('.'));
				} else {
					packageList = "";
				}
			}
		}
	}

	/**
	 * Returns true only when the current model maps the same server name to the same host and port
	 * as the previous generation. Example: previous 'S1' at host h port 5555 and current 'S1' at h
	 * port 5556 returns false, so the caller deletes the old trigger. The previous map must
	 * contain the name, and every current entry needs a non-null host and port.
	 */
	private boolean isServerFoundInCurrentMap(
			String oldLogicServerName,
			Map<String, ILogicServerConnectionModel> currentConnMap,
			Map<String, ILogicServerConnectionModel> previousConnMap) {
		ILogicServerConnectionModel oldConnectionModel = previousConnMap
				.get(oldLogicServerName);
		String generatedHost = oldConnectionModel.getHost();
		String generatedPort = oldConnectionModel.getPort();

		Set currentLogicServers = currentConnMap.keySet();
		Iterator iter = currentLogicServers.iterator();
		while (iter.hasNext()) {
			String currentLogicServerName = (String) iter.next();
			ILogicServerConnectionModel newConnectionModel = currentConnMap
					.get(currentLogicServerName);
			String currentHost = newConnectionModel.getHost();
			String currentPort = newConnectionModel.getPort();

			if (currentHost.equals(generatedHost)
					&& currentPort.equals(generatedPort)
					&& currentLogicServerName.equals(oldLogicServerName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Moves a trigger from its previous qualified name to the current one, using the current
	 * server connection (getConnectionToIS), unlike the delete path. The target package is created
	 * when missing. A trigger not found at the old path only logs a warning, and connection
	 * failures are logged, not thrown.
	 */
	private void moveTriggers(String logicServer,
			String generatedTriggerName, String currentTriggerPath,
			String packageName) {
		NSNode oldtrigger = null;
		NSName currentTriggerName = NSName.create(currentTriggerPath);
		try {
			IIntegrationServerClient isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
			isServerClient.clearCache();
			oldtrigger = isServerClient.getNode(NSName
					.create(generatedTriggerName));
			if (oldtrigger == null) {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						generatedTriggerName,
						Messages.getString("generator.triggerNotFoundForCleanUp"),
						logicServer, "Warning"));
			} else {
				NSPackage pkg = isServerClient.getPackage(packageName);
				if (pkg == null) {
					pkg = isServerClient.createPackage(packageName);
				}
				isServerClient.moveNode(oldtrigger, pkg, currentTriggerName,
						true);
				// Message arguments are the old path followed by the new path.
				Vector messageArgs = new Vector();
				messageArgs.add(generatedTriggerName);
				messageArgs.add(currentTriggerPath);
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						packageName,
						Messages.getString("generator.movingTriggers"),
						messageArgs, "Status"));
			}
			isServerClient.clearCache();
		} catch (IntegrationServerConnectionException ex) {
			// As in cleanTriggerFromPreviousIS, a fetched node produces a warning only when its
			// lock state equals 4.
			if (oldtrigger != null) {
				if (oldtrigger.getLockState() == 4) {
					Vector args = new Vector();
					args.add(logicServer);
					genLog.log(new CodeGenMessage(
							_mesgIdGenerator.nextInt(),
							generatedTriggerName,
							Messages.getString("generator.unableToCleanupTriggers"),
							logicServer, "Warning"));
				}
			} else {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
						generatedTriggerName,
						Messages.getString("generator.unableToCleanupTriggers"),
						logicServer, "Warning"));
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh receipt for this generation. Each server in _logicServers is converted with
	 * makeInvokeName; its transition trigger is handled first and its subscription trigger second,
	 * and each adds its entry to the receipt. The receipt replaces the model's trigger models only
	 * after every server is done. A GenerationException stops the loop and leaves the model's old
	 * receipt in place; connection errors are logged inside the per-server methods and the loop
	 * goes on.
	 */
	public void createNSTrigger(ILogicProcessModel logicProcessModel,
			HashMap triggerInfoForOldGenerationReceipt) throws GenerationException {
		String logicServer = "";
		try {
			HashMap triggerInfoForGenerationReceipt = new HashMap();
			// makeInvokeName combines the label and the process id; the result is part of every
			// interface and trigger name built below.
			String processLabel = GeneratorUtils.makeInvokeName(
					logicProcessModel.getProcessLabel(),
					logicProcessModel.getProcessId());
			String packageName = GeneratorUtils.makeInvokeName(logicProcessModel.getPackageName());
			Set keys = _logicServers.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				logicServer = (String) iter.next();
				logicServer = GeneratorUtils.makeInvokeName(logicServer);
				createOrUpdateTransitionTrigger(logicProcessModel,
						triggerInfoForOldGenerationReceipt,
						logicServer, packageName,
						processLabel, triggerInfoForGenerationReceipt);
				createOrUpdateSubscriptionTrigger(logicProcessModel, triggerInfoForOldGenerationReceipt,
						logicServer, packageName,
						processLabel, triggerInfoForGenerationReceipt);

			}
			logicProcessModel
					.getLogicProcessGeneratedComponentsModel()
					.setTriggerModels(triggerInfoForGenerationReceipt);
		} catch (GenerationException ex1) {
			throw ex1;

		}
	}

	/**
	 * Decides whether an existing trigger can be reused under the current protocol, and returns
	 * false when it was deleted. A broker-local trigger is deleted when the process is now JMS,
	 * and a non-broker-local trigger is deleted when it is not. A kept JMS trigger whose
	 * redelivery failure action equals 0, or a kept broker-local trigger whose max delivery
	 * attempts is not -1, only logs a warning. -1 is the value this class gives new broker-local
	 * triggers.
	 */
	private boolean comparePreviousGenerationAndProtocol(
			NSTrigger generatedTrigger, boolean isJMS,
			IIntegrationServerClient isServerClient, String logicServer) {
		boolean wasTriggerPresent = true;
		try {

			// This branch clears the flag before the delete and the next branch clears it after,
			// so a failing delete returns false here and true there.
			if (generatedTrigger instanceof NSBrokerLocalTrigger && isJMS) {
				wasTriggerPresent = false;
				isServerClient.deleteNode(generatedTrigger);
			} else if (!(generatedTrigger instanceof NSBrokerLocalTrigger)
					&& !isJMS) {
				isServerClient.deleteNode(generatedTrigger);
				wasTriggerPresent = false;
			} else if (isJMS
					&& generatedTrigger.getRedeliveryFailureAction() == 0) {
				// Return warning
				Vector args = new Vector();
				if (generatedTrigger != null)
					args.add(generatedTrigger.getNSName());
				else
					args.add("");
				genLog.log(new CodeGenMessage(
						_mesgIdGenerator.nextInt(),
						"",
						Messages.getString("generator.transientErrorHandlingDataLossWarning.JMS"),
						args, "Warning"));
			} else if (!isJMS && generatedTrigger.getMaxDeliveryAttempts() != -1) {
				// Return warning

				Vector args = new Vector();
				if (generatedTrigger != null)
					args.add(generatedTrigger.getNSName());
				else
					args.add("");

				genLog.log(new CodeGenMessage(
						_mesgIdGenerator.nextInt(),
						"",
						Messages.getString("generator.transientErrorHandlingDataLossWarning.broker"),
						args, "Warning"));
			}

		} catch (IntegrationServerConnectionException ex) {
			// Connection errors are logged as errors and not rethrown; the returned flag keeps
			// whatever value it had when the call failed.
			Vector args = new Vector();
			if (generatedTrigger != null)
				args.add(generatedTrigger.getNSName());
			else
				args.add("");
			args.add(logicServer);
			args.add(ex.getMessage());
			genLog.log(
					new CodeGenMessage(
							_mesgIdGenerator.nextInt(),
							"",
							Messages.getString("generator.unableToCreateOrUpdateTrigger"),
							args, "Error"));
		}

		return wasTriggerPresent;
	}

	/**
	 * Builds a simple condition that sends status change commands for this model id and version to
	 * handleControlEvent. The message type depends on the volatile flag of _logicProcessModel.
	 * Example: id 'P1' and version '2' give ProcessModelID L_EQUALS "P1" && ProcessModelVersion
	 * L_EQUALS "2", which setTriggerFilter may still convert.
	 */
	private ICondition createStatusControlCondition(String processModelId,
			String processModelVersion) {
		ConditionFactory conditionFactory = null;

		// The condition data holds the service and condition names. The message-type/filter pair
		// is built in a separate IData and copied in below as its values.
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.status:handleControlEvent");

		dc.insertAfter("conditionName", "Status control events");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();

		if (_logicProcessModel.isVolatilePTE()) {
			mdataCursor.insertAfter("messageType",
					"wm.prt.status:ChangeCommandVol");
		} else {
			mdataCursor.insertAfter("messageType",
					"wm.prt.status:ChangeCommand");
		}

		String filterString = "ProcessModelID L_EQUALS \"" + processModelId
				+ "\" && ProcessModelVersion L_EQUALS \""
				+ processModelVersion + "\"";

		setTriggerFilter(filterString, null, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();

		// The set holds exactly the one pair added above, so the test always passes and element 0
		// is that pair.
		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}
		return conditionFactory.create(data);

	}

	/**
	 * Same structure as the status control condition, routed to handleEnableRequest. Example: id
	 * 'P1' and version '2' give (EnableModelID L_EQUALS "P1" || DisableModelID L_EQUALS "P1") &&
	 * ProcessModelVersion L_EQUALS "2", so both enable and disable requests for the model match.
	 */
	private ICondition createModelControlCondition(String processModelId,
			String processModelVersion) {
		ConditionFactory conditionFactory = null;

		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.model:handleEnableRequest");

		dc.insertAfter("conditionName", "Model control events");

		IData mdata = IDataFactory.create();
		IDataCursor mDataCursor = mdata.getCursor();

		HashSet messageTypeFilterPairs = new HashSet();
		mDataCursor.insertAfter("messageType", "wm.prt.model:EnableRequest");
		String filterString = "(EnableModelID L_EQUALS \"" + processModelId
				+ "\" || DisableModelID L_EQUALS \"" + processModelId
				+ "\") && ProcessModelVersion L_EQUALS \""
				+ processModelVersion + "\"";
		setTriggerFilter(filterString, null, mDataCursor);
		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}

		return conditionFactory.create(data);
	}

	/**
	 * Builds the inbound-transition condition for one server, or returns null when nothing can be
	 * a target, so the caller leaves it out. Targets are this server's non-start steps, its task
	 * start steps, and its other start steps that have input transitions, plus the error and
	 * timeout steps under the checks below. The filter adds one TargetStepID test per target after
	 * the model id and version test. Their order follows HashSet iteration, not step order.
	 */
	private ICondition createProcessTransitionCondition(
			ILogicProcessModel logicProcessModel, String triggerLogicServer,
			String processModelVersion) {
		String processModelId = logicProcessModel.getProcessId();
		ConditionFactory conditionFactory = null;

		HashSet nonStartSteps = new HashSet();
		HashMap logicProcessStepModels = logicProcessModel
				.getLogicProcessSteps();
		Set keys = logicProcessStepModels.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessStepModels
					.get(processStepId);
			ILogicServerModel logicServerModel = logicProcessStepModel
					.getLogicServerModel();
			String logicServer = logicServerModel.getLogicServer();
			logicServer = GeneratorUtils.makeInvokeName(logicServer);
			// triggerLogicServer is already in makeInvokeName form, so the step's server is
			// converted before the compare.
			if (logicServer.equals(triggerLogicServer)) {
				if (logicProcessStepModel instanceof ILogicTaskProcessStepModel) {
					if (logicProcessStepModel.getIsStartStep()) {
						nonStartSteps.add(logicProcessStepModel);
					}
				} else {
					if (logicProcessStepModel.getIsStartStep()) {
						HashMap inputTransitionModel = logicProcessStepModel
								.getLogicProcessStepInputTransitionModel();
						if (!inputTransitionModel.isEmpty()) {
							nonStartSteps.add(logicProcessStepModel);
						}
					}
				}

				Boolean isStartStep = logicProcessStepModel.getIsStartStep();
				// Single-step process: skip a start step that is not the error or timeout step
				if (logicProcessStepModels.size() == 1) {
					// With neither an error nor a timeout model, a single start step is not
					// skipped here. Being a start step, it is still not added by the test at the
					// end of the loop.
					ILogicProcessErrorStepModel logicProcessErrorStepModel = logicProcessModel
							.getLogicProcessErrorStepModel();
					if (logicProcessErrorStepModel != null) {
						String processErrorStepId = logicProcessErrorStepModel
								.getStepId();
						if (isStartStep && !processStepId.equals(processErrorStepId)) {
							continue;
						}
					}

					ILogicProcessTimeoutStepModel logicProcessTimeoutStepModel = logicProcessModel
							.getLogicProcessTimeoutStepModel();
					if (logicProcessTimeoutStepModel != null) {
						String processTimeoutStepId = logicProcessTimeoutStepModel
								.getStepId();
						if (isStartStep && !processStepId.equals(processTimeoutStepId)) {
							continue;
						}
					}
				}

				// Every non-start step on this server is a possible transition target.
				if (!isStartStep) {
					nonStartSteps.add(logicProcessStepModel);
				}
			}
		}

		// process error step
		ILogicProcessErrorStepModel logicProcessErrorStepModel = logicProcessModel
				.getLogicProcessErrorStepModel();
		if (logicProcessErrorStepModel != null) {
			ILogicServerModel logicServerModel = logicProcessErrorStepModel
					.getLogicServerModel();
			String processErrorLogicServer = logicServerModel.getLogicServer();
			// The error step joins only when its server name equals the process id and its step id
			// is non-empty; the timeout step below follows the same rule. This test does not
			// involve triggerLogicServer.
			if (processModelId.equals(processErrorLogicServer)) {
				String processErrorStepId = logicProcessErrorStepModel
						.getStepId();
				if (processErrorStepId != null && !processErrorStepId.equals("")) {
					nonStartSteps.add(logicProcessErrorStepModel);
				}
			}
		}

		// process timeout step
		ILogicProcessTimeoutStepModel logicProcessTimeoutStepModel = logicProcessModel
				.getLogicProcessTimeoutStepModel();
		if (logicProcessTimeoutStepModel != null) {
			ILogicServerModel logicServerModel = logicProcessTimeoutStepModel
					.getLogicServerModel();
			String processTimeoutLogicServer = logicServerModel
					.getLogicServer();
			if (processModelId.equals(processTimeoutLogicServer)) {
				String processTimeoutStepId = logicProcessTimeoutStepModel
						.getStepId();
				if (processTimeoutStepId != null
						&& !processTimeoutStepId.equals("")) {
					nonStartSteps.add(logicProcessTimeoutStepModel);
				}
			}
		}

		if (nonStartSteps.size() > 0) {
			boolean isVolatilePTE = logicProcessModel.getIsVolatilePTE();
			IData data = IDataFactory.create();
			IDataCursor dc = data.getCursor();
			conditionFactory = ConditionFactory.getInstance("simple");
			dc.insertAfter("serviceName", "wm.prt.dispatch:handleTransition");
			dc.insertAfter("conditionName", "Inbound transitions");
			IData mdata = IDataFactory.create();
			IDataCursor mDataCursor = mdata.getCursor();
			HashSet messageTypeFilterPairs = new HashSet();

			if (isVolatilePTE) {
				mDataCursor.insertAfter("messageType",
						"wm.prt.dispatch:ProcessTransitionVol");
			} else {
				mDataCursor.insertAfter("messageType",
						"wm.prt.dispatch:ProcessTransition");
			}

			// Example: targets s1 and s2 give (ProcessModelID L_EQUALS "P" && ProcessModelVersion
			// L_EQUALS "1") && (TargetStepID L_EQUALS "s1" || TargetStepID L_EQUALS "s2").
			StringBuffer filterString = new StringBuffer("(ProcessModelID L_EQUALS \""
					+ processModelId
					+ "\" && ProcessModelVersion L_EQUALS \""
					+ processModelVersion + "\")");
			Iterator itr = nonStartSteps.iterator();
			int cnt = 0;
			while (itr.hasNext()) {
				ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) itr
						.next();
				if (cnt == 0) {
					filterString.append(" && (");
				} else {
					filterString.append(" || ");
				}
				String processStepId = logicProcessStepModel.getStepId();
				// Task steps with a task type and ordinary steps both use the step id as is; only
				// referenced process end steps differ.
				if (logicProcessStepModel instanceof ILogicTaskProcessStepModel
						&& ((ILogicTaskProcessStepModel) logicProcessStepModel)
								.getTaskTypeId() != null
						&& !((ILogicTaskProcessStepModel) logicProcessStepModel)
								.getTaskTypeId().equals("")) {
					filterString
							.append("TargetStepID L_EQUALS \""
									+ processStepId + "\"");
				} else if (logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel) {
					// For a referenced process end step, the first eight characters of the step id
					// are dropped and the rest is used as the target id. An id shorter than eight
					// characters throws StringIndexOutOfBoundsException.
					String processId = processStepId.substring(8,
							processStepId.length());
					filterString.append("TargetStepID L_EQUALS \""
							+ processId + "\"");
				} else {
					filterString.append("TargetStepID L_EQUALS \""
							+ processStepId + "\"");
				}
				cnt++;
			}
			// cnt is at least one here because the set was not empty, so the group opened with '
			// && (' is always closed.
			if (cnt > 0) {
				filterString.append(")");
			}
			setTriggerFilter(filterString.toString(), null, mDataCursor);

			MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
			messageTypeFilterPair.setFromData(mdata);
			messageTypeFilterPairs.add(messageTypeFilterPair);
			if (messageTypeFilterPairs.size() != 0) {
				MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
						.toArray(new MessageTypeFilterPair[0]);
				dc.insertAfter("messageTypeFilterPair",
						msgTypeFilterPair[0].getValues());
			}
			return conditionFactory.create(data);
		}
		return null;
	}

	/**
	 * Builds the condition that routes TDEStart messages to handleTDEStart. The filter tests only
	 * the model id, such as ProcessModelID L_EQUALS "P1", so start messages for any version of the
	 * model match.
	 */
	public ICondition createWorkFlowStartCondition(String processModelId) {
		ConditionFactory conditionFactory = null;

		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.dispatch:handleTDEStart");
		dc.insertAfter("conditionName", "Workflow Start Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();
		mdataCursor.insertAfter("messageType", "wm.prt.dispatch:TDEStart");

		String filterString = "ProcessModelID L_EQUALS \"" + processModelId
				+ "\"";
		setTriggerFilter(filterString, null, mdataCursor);
		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();
		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}
		return conditionFactory.create(data);
	}

	/**
	 * Collects every web service receive step of the model into one OR filter on WebserviceRequest
	 * messages; no server is passed, so steps on all servers count. Example: operation 'ns:op'
	 * with variable 'Doc' adds (OperationName L_EQUALS "ns:op" && DocType L_EQUALS "Doc"). Returns
	 * null when there is no such step.
	 */
	private ICondition createWebServiceReceiveCondition(
			ILogicProcessModel logicProcessModel) {

		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.dispatch:handleRequestReply");
		dc.insertAfter("conditionName", "Web service receive input");

		HashSet messageTypeFilterPairs = new HashSet();

		String documentQualifiedName = "wm.prt.webservices:WebserviceRequest";
		IData documentFilterData = IDataFactory.create();
		IDataCursor documentFilterDataCursor = documentFilterData.getCursor();
		documentFilterDataCursor
				.insertAfter("messageType", documentQualifiedName);

		StringBuffer filterString = new StringBuffer();

		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps
					.get(processStepId);
			LogicWebServiceReceiveStepModel logicWebServiceReceiveStepModel = null;

			// The check is against the concrete receive step class; any other step adds nothing.
			if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
				continue;
			}
			logicWebServiceReceiveStepModel = (LogicWebServiceReceiveStepModel) logicProcessStepModel;
			String operationName = logicWebServiceReceiveStepModel
					.getComponentToGenerateNamespace()
					+ ":"
					+ logicWebServiceReceiveStepModel.getComponentToGenerate();
			String docTypeName = logicWebServiceReceiveStepModel.getVariable();

			if (filterString.length() != 0) {
				filterString.append(" || ");
			}

			filterString
					.append("(OperationName L_EQUALS \"" + operationName + "\" "
							+ "&& DocType L_EQUALS \"" + docTypeName + "\")");

		}

		if (filterString.length() != 0) {

			setTriggerFilter(filterString.toString(), null,
					documentFilterDataCursor);

			MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
			messageTypeFilterPair.setFromData(documentFilterData);
			messageTypeFilterPairs.add(messageTypeFilterPair);

			documentFilterDataCursor.destroy();
			if (messageTypeFilterPairs.size() != 0) {
				MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
						.toArray(new MessageTypeFilterPair[0]);
				dc.insertAfter("messageTypeFilterPair",
						msgTypeFilterPair[0].getValues());
			}
			return conditionFactory.create(data);
		}
		return null;
	}

	/**
	 * Builds the join condition that sends published documents subscribed by this server's steps
	 * to handlePublishedInput, with one message-type/filter pair per document type. Web service
	 * process steps and TN subscription models are left out. Signal subscriptions of signal start,
	 * catch and boundary events merge into one wm.prt.dispatch:Signal pair, and other documents
	 * merge per qualified name. Returns null when no pair was built.
	 */
	private ICondition createSubscribedInputsCondition(
			ILogicProcessModel logicProcessModel, String logicServer) {
		HashSet workFlowStartDocument = new HashSet();
		workFlowStartDocument.add("wm.prt.dispatch:TDEStart");
		ConditionFactory conditionFactory = null;

		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		// Uses the 'join' factory, unlike the simple conditions built elsewhere in this class.
		conditionFactory = ConditionFactory.getInstance("join");
		dc.insertAfter("serviceName", "wm.prt.dispatch:handlePublishedInput");
		dc.insertAfter("conditionName", "Subscribed inputs");

		HashMap documentToFilterMap = new HashMap();
		HashMap documentToUMFilterMap = new HashMap();
		HashSet subscribedTriggerDocs = new HashSet();
		HashSet messageTypeFilterPairs = new HashSet();

		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps
					.get(processStepId);
			String stepLogicServer = logicProcessStepModel
					.getLogicServerModel().getLogicServer();
			stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
			if (logicProcessStepModel instanceof LogicWebServiceProcessStepModel) {
				continue;
			}

			if (logicServer.equals(stepLogicServer)) {
				HashMap subscribedDocuments = logicProcessStepModel
						.getLogicProcessStepSubscribedDocumentModel();
				Set skeys = subscribedDocuments.keySet();
				Iterator siter = skeys.iterator();
				while (siter.hasNext()) {
					String documentUserName = (String) siter.next();
					ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments
							.get(documentUserName);
					if (logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel) {
						continue;
					}
					String documentQualifiedName = logicProcessStepSubscribedDocument
							.getDocumentQualifiedName();
					String documentFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentFilterExpression();
					String documentUMFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentUMFilterExpression();

					// For signal-catching steps, the filters from TriggerGeneratorUtils go into
					// the shared Signal entry instead of a pair of their own. The loop then moves
					// on to the next document.
					if (logicProcessStepModel.getStepType().equals(
							ILogicProcessStepModel.StepType.SIGNAL)
							&& (logicProcessStepModel.getEventType().equals(
									IEvent.EventType.START)
									|| logicProcessStepModel
											.getEventType()
											.equals(IEvent.EventType.INTERMEDIATE_CATCH)
									|| logicProcessStepModel
											.getEventType()
											.equals(
													IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || logicProcessStepModel
									.getEventType()
									.equals(
											IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
						String signalFilter = TriggerGeneratorUtils
								.getInstance().createSignalTriggerFilter(
										documentQualifiedName,
										documentFilterExpression, false,
										logicProcessModel.getIsEForm());
						String signalUMFilter = TriggerGeneratorUtils
								.getInstance().createSignalTriggerUMFilter(
										documentQualifiedName,
										documentUMFilterExpression, false,
										logicProcessModel.getIsEForm());

						String expression = (String) documentToFilterMap
								.get("wm.prt.dispatch:Signal");
						// Merge rule: if the stored expression already contains the new filter
						// text, it is kept; otherwise the new one is ORed on. Example: stored A
						// and new B give (A) || (B). A later C then gives (A) || (B) || (C),
						// because the stored text already contains ' || ' and is not wrapped
						// again.
						if (expression != null && !expression.equals("")) {
							if (expression.contains(signalFilter)) {
								signalFilter = expression;
							} else {
								if (!expression.contains(" || ")) {
									signalFilter = "("
											+ expression
											+ ")"
											+

											" || " + "(" + signalFilter + ")";
								} else {
									signalFilter = expression + " || " + "("
											+ signalFilter + ")";
								}
							}
						}
						documentToFilterMap.put(
								"wm.prt.dispatch:Signal",
								signalFilter);

						String UMexpression = (String) documentToUMFilterMap
								.get("wm.prt.dispatch:Signal");
						// The UM form follows the same merge rule, with ' or ' as the joiner.
						if (UMexpression != null && !UMexpression.equals("")) {
							if (UMexpression.contains(signalUMFilter)) {
								signalUMFilter = UMexpression;
							} else {
								if (!UMexpression.contains(" or ")) {
									signalUMFilter = "("
											+ UMexpression
											+ ")"
											+

											" or " + "(" + signalUMFilter + ")";
								} else {
									signalUMFilter = UMexpression + " or " + "("
											+ signalUMFilter + ")";
								}
							}
						}
						documentToUMFilterMap.put(
								"wm.prt.dispatch:Signal",
								signalUMFilter);
						continue;
					}

					HashSet sameDocuments = new HashSet();
					Iterator subDocIter = subscribedTriggerDocs.iterator();
					while (subDocIter.hasNext()) {
						ILogicProcessStepSubscribedDocumentModel subscribedDocModel = (ILogicProcessStepSubscribedDocumentModel) subDocIter
								.next();
						String qName = subscribedDocModel
								.getDocumentQualifiedName();
						String filterExp = subscribedDocModel
								.getDocumentFilterExpression();
						// Subscriptions with the same document and filter are collapsed so each
						// pair is added once; two missing filter expressions count as equal.
						if (qName.equals(documentQualifiedName)
								&& Objects.equals(filterExp, documentFilterExpression)) {
							sameDocuments.add(subscribedDocModel);
						}
					}
					if (sameDocuments.size() <= 0) {
						subscribedTriggerDocs
								.add(logicProcessStepSubscribedDocument);
						String expression = (String) documentToFilterMap
								.get(documentQualifiedName);
						// Merge rule for one document type: two non-empty filters become (old ||
						// new). An empty or null new filter next to an existing one gives an empty
						// filter, so the unfiltered subscription wins. Example: old %a% L_EQUALS
						// "1" and new %b% L_EQUALS "2" give (%a% L_EQUALS "1" || %b% L_EQUALS
						// "2").
						if (expression != null && !expression.equals("")) {
							if (documentFilterExpression != null
									&& !documentFilterExpression.equals("")) {
								documentFilterExpression = "(" + expression
										+ " || " + documentFilterExpression
										+ ")";
							} else {

								documentFilterExpression = "";
							}
						} else if (documentToFilterMap.containsKey(documentQualifiedName)) {
							// A subscription without a filter takes every document of the type.
							documentFilterExpression = "";
						}
						documentToFilterMap.put(documentQualifiedName,
								documentFilterExpression);

						String UMexpression = (String) documentToUMFilterMap
								.get(documentQualifiedName);
						// The UM filter merges the same way with ' or ', so each document type
						// holds both forms for setTriggerFilter.
						if (UMexpression != null && !UMexpression.equals("")) {
							if (documentUMFilterExpression != null
									&& !documentUMFilterExpression.equals("")) {
								documentUMFilterExpression = "(" + UMexpression
										+ " or " + documentUMFilterExpression
										+ ")";
							} else {
								documentUMFilterExpression = "";
							}
						} else if (documentToUMFilterMap.containsKey(documentQualifiedName)) {
							documentUMFilterExpression = "";
						}
						documentToUMFilterMap.put(documentQualifiedName,
								documentUMFilterExpression);

					}
				}
			}
		}

		// One pair is built per document type, in the key order of the HashMap.
		Set kys = documentToFilterMap.keySet();
		Iterator itr = kys.iterator();
		while (itr.hasNext()) {
			String documentQualifiedName = (String) itr.next();
			String documentFilterExpression = (String) documentToFilterMap
					.get(documentQualifiedName);
			String documentUMFilterExpression = (String) documentToUMFilterMap
					.get(documentQualifiedName);

			IData documentFilterData = IDataFactory.create();
			IDataCursor documentFilterDataCursor = documentFilterData
					.getCursor();
			MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();

			documentFilterDataCursor
					.insertAfter("messageType", documentQualifiedName);
			// With a 'UM' alias, the Signal filter is written as a plain 'filter' entry, bypassing
			// setTriggerFilter and its conversion; the merged Signal UM filter is then not used.
			if ("UM".equals(getConnectionAliasType())
					&& documentQualifiedName
							.equals("wm.prt.dispatch:Signal")) {
				setTriggerFilterIS(documentFilterExpression,
						documentFilterDataCursor);
			} else {
				setTriggerFilter(documentFilterExpression,
						documentUMFilterExpression, documentFilterDataCursor);
			}

			messageTypeFilterPair.setFromData(documentFilterData);
			messageTypeFilterPairs.add(messageTypeFilterPair);
			documentFilterDataCursor.destroy();
		}

		HashSet messageTypeFilterPairsData = new HashSet();
		Iterator miter = messageTypeFilterPairs.iterator();
		while (miter.hasNext()) {
			MessageTypeFilterPair msgTypeFilterPair = (MessageTypeFilterPair) miter
					.next();
			if (msgTypeFilterPair != null) {
				// In UM filters '/' becomes '.' and every '%' is removed, so %DocData/a% becomes
				// DocData.a.
				if (msgTypeFilterPair.getUMFilter() != null) {
					msgTypeFilterPair.setUMFilter(msgTypeFilterPair
							.getUMFilter().replace("/", "."));
					msgTypeFilterPair.setUMFilter(msgTypeFilterPair
							.getUMFilter().replace("%", ""));
				}
				messageTypeFilterPairsData.add(msgTypeFilterPair.getAsData());
			}
		}

		// Join type 3 is passed as is. The condition is created only when at least one pair
		// exists; otherwise null is returned.
		dc.insertAfter("joinType", new Integer(3));
		dc.insertAfter("messageTypeFilterPairs",
				(IData[]) messageTypeFilterPairsData
						.toArray(new IData[0]));
		if (messageTypeFilterPairsData.size() > 0) {
			return conditionFactory.create(data);
		}
		return null;
	}

	/**
	 * Builds the document part of the subprocess start filter in the local syntax. Subscriptions
	 * on this server merge per document type as in createSubscribedInputsCondition, without the
	 * Signal special case. Each type with a non-empty filter becomes ( DocType L_EQUALS "doc" &&
	 * filter), and these are joined by ' || '. Types with an empty merged filter are left out, so
	 * the result is empty when no subscription has a filter.
	 */
	private String createReferenceProcessStartFilter(
			ILogicProcessModel logicProcessModel, String logicServer) {
		HashMap documentToFilterMap = new HashMap();
		HashMap documentToUMFilterMap = new HashMap();
		HashSet subscribedTriggerDocs = new HashSet();

		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps
					.get(processStepId);
			String stepLogicServer = logicProcessStepModel
					.getLogicServerModel().getLogicServer();
			stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
			if (logicProcessStepModel instanceof LogicWebServiceProcessStepModel) {
				continue;
			}

			if (logicServer.equals(stepLogicServer)) {
				HashMap subscribedDocuments = logicProcessStepModel
						.getLogicProcessStepSubscribedDocumentModel();
				Set skeys = subscribedDocuments.keySet();
				Iterator siter = skeys.iterator();
				while (siter.hasNext()) {
					String documentUserName = (String) siter.next();
					ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments
							.get(documentUserName);
					if (logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel) {
						continue;
					}
					String documentQualifiedName = logicProcessStepSubscribedDocument
							.getDocumentQualifiedName();
					String documentFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentFilterExpression();
					String documentUMFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentUMFilterExpression();

					HashSet sameDocuments = new HashSet();
					Iterator subDocIter = subscribedTriggerDocs.iterator();
					while (subDocIter.hasNext()) {
						ILogicProcessStepSubscribedDocumentModel subscribedDocModel = (ILogicProcessStepSubscribedDocumentModel) subDocIter
								.next();
						String qName = subscribedDocModel
								.getDocumentQualifiedName();
						String filterExp = subscribedDocModel
								.getDocumentFilterExpression();
						if (qName.equals(documentQualifiedName)
								&& Objects.equals(filterExp, documentFilterExpression)) {
							sameDocuments.add(subscribedDocModel);
						}
					}
					if (sameDocuments.size() <= 0) {
						subscribedTriggerDocs
								.add(logicProcessStepSubscribedDocument);
						String expression = (String) documentToFilterMap
								.get(documentQualifiedName);
						if (expression != null && !expression.equals("")) {
							if (documentFilterExpression != null
									&& !documentFilterExpression.equals("")) {
								documentFilterExpression = "(" + expression
										+ " || " + documentFilterExpression
										+ ")";
							} else {

								documentFilterExpression = "";
							}
						} else if (documentToFilterMap.containsKey(documentQualifiedName)) {
							documentFilterExpression = "";
						}
						documentToFilterMap.put(documentQualifiedName,
								documentFilterExpression);

						String UMexpression = (String) documentToUMFilterMap
								.get(documentQualifiedName);
						if (expression != null && !expression.equals("")) {
							if (documentUMFilterExpression != null
									&& !documentUMFilterExpression.equals("")) {
								documentUMFilterExpression = "(" + UMexpression
										+ " or " + documentUMFilterExpression
										+ ")";
							} else {
								documentUMFilterExpression = expression;
							}
						}

						documentToUMFilterMap.put(documentQualifiedName,
								documentUMFilterExpression);

					}
				}
			}
		}
		String documentFilterExpression = "";
		Set kys = documentToFilterMap.keySet();
		Iterator itr = kys.iterator();
		boolean firstDoc = true;
		while (itr.hasNext()) {
			String documentQualifiedName = (String) itr.next();
			// firstDoc stays true past skipped types, so the first type with a filter starts the
			// string without a leading ' || '.
			if (firstDoc) {
				String exp = (String) documentToFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentExpression = "( DocType L_EQUALS \""
						+ documentQualifiedName + "\"";
				documentFilterExpression = documentExpression + " && " + exp
						+ ")";
				firstDoc = false;
			} else {
				String exp = (String) documentToFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentExpression = "( DocType L_EQUALS \""
						+ documentQualifiedName + "\"";
				documentFilterExpression = documentFilterExpression + " || "
						+ documentExpression + " && " + exp + ")";
			}
		}

		String documentUMFilterExpression = "";
		kys = documentToUMFilterMap.keySet();
		itr = kys.iterator();
		firstDoc = true;
		while (itr.hasNext()) {
			String documentQualifiedName = (String) itr.next();
			if (firstDoc) {
				String exp = (String) documentToUMFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentUMExpression = "( DocType = '"
						+ documentQualifiedName + "'";
				documentUMFilterExpression = documentUMExpression + " and "
						+ exp + ")";
				firstDoc = false;
			} else {
				String exp = (String) documentToUMFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentUMExpression = "( DocType = '"
						+ documentQualifiedName + "'";
				documentUMFilterExpression = documentUMFilterExpression
						+ " or " + documentUMExpression + " and " + exp + ")";
			}
		}

		// Prefix every %...% variable reference with DocData/
		StringBuffer polishedFilter = new StringBuffer();
		StringTokenizer strtok = new StringTokenizer(documentFilterExpression,
				"%", false);
		// Tokens alternate between text outside and inside '%' pairs; this works because the built
		// expression starts with '( DocType', never with '%'. Example: ( DocType L_EQUALS "d" &&
		// %a% L_EQUALS "x") becomes ( DocType L_EQUALS "d" && %DocData/a% L_EQUALS "x").
		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			polishedFilter.append(token);
			if (strtok.hasMoreTokens()) {
				token = strtok.nextToken();
				polishedFilter.append("%DocData/" + token + "%");
			} else {
				break;
			}
		}

		return polishedFilter.toString();
	}

	/**
	 * Builds the document part of the subprocess start filter in UM syntax, from the UM filters of
	 * this server's subscriptions. Each type with a filter becomes ( DocType = 'doc' and filter),
	 * and these are joined by ' or '. Types without a filter are left out.
	 */
	private String createReferenceProcessStartUMFilter(
			ILogicProcessModel logicProcessModel, String logicServer) {
		HashMap documentToUMFilterMap = new HashMap();
		HashSet subscribedTriggerDocs = new HashSet();

		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps
					.get(processStepId);
			String stepLogicServer = logicProcessStepModel
					.getLogicServerModel().getLogicServer();
			stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
			if (logicProcessStepModel instanceof LogicWebServiceProcessStepModel) {
				continue;
			}
			if (logicServer.equals(stepLogicServer)) {
				HashMap subscribedDocuments = logicProcessStepModel
						.getLogicProcessStepSubscribedDocumentModel();
				Set skeys = subscribedDocuments.keySet();
				Iterator siter = skeys.iterator();
				while (siter.hasNext()) {
					String documentUserName = (String) siter.next();
					ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments
							.get(documentUserName);
					if (logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel) {
						continue;
					}
					String documentQualifiedName = logicProcessStepSubscribedDocument
							.getDocumentQualifiedName();
					String documentFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentFilterExpression();
					String documentUMFilterExpression = logicProcessStepSubscribedDocument
							.getDocumentUMFilterExpression();

					HashSet sameDocuments = new HashSet();
					Iterator subDocIter = subscribedTriggerDocs.iterator();
					while (subDocIter.hasNext()) {
						ILogicProcessStepSubscribedDocumentModel subscribedDocModel = (ILogicProcessStepSubscribedDocumentModel) subDocIter
								.next();
						String qName = subscribedDocModel
								.getDocumentQualifiedName();
						String filterExp = subscribedDocModel
								.getDocumentFilterExpression();
						if (qName.equals(documentQualifiedName)
								&& Objects.equals(filterExp, documentFilterExpression)) {
							sameDocuments.add(subscribedDocModel);
						}
					}
					if (sameDocuments.size() <= 0) {
						subscribedTriggerDocs
								.add(logicProcessStepSubscribedDocument);
						String expression = (String) documentToUMFilterMap
								.get(documentQualifiedName);
						// Unlike the local merge, an empty new filter keeps the stored one instead
						// of clearing it. Stored a = '1' plus new a = '2' gives (a = '1' or a =
						// '2'), while stored a = '1' plus an empty filter stays a = '1'.
						if (expression != null && !expression.equals("")) {
							if (documentUMFilterExpression != null
									&& !documentUMFilterExpression.equals("")) {
								documentUMFilterExpression = "("
										+ expression
										+ " or "
										+ documentUMFilterExpression
										+ ")";

							} else {
								documentUMFilterExpression = expression;
							}
						}

						documentToUMFilterMap.put(documentQualifiedName,
								documentUMFilterExpression);

					}
				}
			}
		}
		String documentUMFilterExpression = "";
		Set kys = documentToUMFilterMap.keySet();
		Iterator itr = kys.iterator();
		boolean firstDoc = true;
		while (itr.hasNext()) {
			String documentQualifiedName = (String) itr.next();
			if (firstDoc) {
				String exp = (String) documentToUMFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentUMExpression = "( DocType = '"
						+ documentQualifiedName + "'";
				documentUMFilterExpression = documentUMExpression + " and "
						+ exp + ")";
				firstDoc = false;
			} else {
				String exp = (String) documentToUMFilterMap
						.get(documentQualifiedName);
				if (exp == null || exp.length() == 0) {
					continue;
				}
				String documentUMExpression = "( DocType = '"
						+ documentQualifiedName + "'";
				documentUMFilterExpression = documentUMFilterExpression
						+ " or " + documentUMExpression + " and " + exp + ")";
			}
		}

		return documentUMFilterExpression;
	}

	/**
	 * Returns the first none event step whose event type is START, in HashMap value order, or null
	 * when there is none.
	 */
	private ILogicNoneEventModel getNoneStartEvent(ILogicProcessModel model) {
		Iterator iterator = model.getLogicProcessSteps().values().iterator();
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			Object obj = iterator.next();
			ILogicProcessStepModel step = (ILogicProcessStepModel) obj;
			if ((step instanceof ILogicNoneEventModel)
					&& (((ILogicNoneEventModel) step).getEventType()
							.equals(IEvent.EventType.START))) {
				return (ILogicNoneEventModel) step;
			}
		} while (true);
	}

	/**
	 * Returns the first start step of type RECEIVE or RECEIVE_TASK, or null. The caller only tests
	 * it against null to decide whether to add the subprocess start condition.
	 */
	private ILogicProcessStepModel getStartMessageEvent(
			ILogicProcessModel model) {
		Iterator iterator = model.getLogicProcessSteps().values().iterator();
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			Object obj = iterator.next();
			ILogicProcessStepModel step = (ILogicProcessStepModel) obj;
			if ((step.getStepType()
					.equals(ILogicProcessStepModel.StepType.RECEIVE) || step
					.getStepType().equals(
							ILogicProcessStepModel.StepType.RECEIVE_TASK))
					&& step.getIsStartStep()) {
				return step;
			}
		} while (true);
	}

	/**
	 * Builds the condition routing CallActivityStart messages to handleCallActivityStart. Only the
	 * model id enters the filter, such as ProcessModelID L_EQUALS "P1", so a start is accepted for
	 * any version.
	 */
	public ICondition createCallActivityStartCondition(String processModelId,
			String processModelVersion, ILogicProcessModel logicProcessModel,
			String logicServer, ICondition subscribedDocumentsCondition) {
		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName",
				"wm.prt.dispatch:handleCallActivityStart");
		dc.insertAfter("conditionName", "Call Activity Start Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();

		mdataCursor.insertAfter("messageType",
				"wm.prt.dispatch:CallActivityStart");
		String filterString = "";

		filterString = "ProcessModelID L_EQUALS \"" + processModelId + "\"";

		setTriggerFilter(filterString, null, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();
		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}
		return conditionFactory.create(data);
	}

	// Start handle- Process Start by message event and subscribed process start
	// triggers
	public ICondition createReferenceProcessStartCondition(
			String processModelId, String processModelVersion,
			ILogicProcessModel logicProcessModel, String logicServer,
			ICondition subscribedDocumentsCondition) {
		// Builds the subprocess start condition. The document types subscribed on this server come
		// from the message types of subscribedDocumentsCondition and become DocType tests. Signal,
		// and any type already named in the document filter from
		// createReferenceProcessStartFilter, are skipped. Example: model P, types A and Signal,
		// and an empty document filter give ProcessModelID L_EQUALS "P" && (DocType L_EQUALS "A").
		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName",
				"wm.prt.dispatch:handleSubprocessStart");
		dc.insertAfter("conditionName", "Subprocess Start Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();
		mdataCursor.insertAfter("messageType", "wm.prt.dispatch:SubprocessStart");

		String filterExp = createReferenceProcessStartFilter(logicProcessModel,
				logicServer);
		String UMfilterExp = createReferenceProcessStartUMFilter(
				logicProcessModel, logicServer);

		String filterString = "";
		String docTypesString = "";
		String docTypesUMString = "";
		if (subscribedDocumentsCondition != null) {
			Iterator itr = subscribedDocumentsCondition.getMessageTypes()
					.listIterator();
			while (itr.hasNext()) {
				Object nextObj = itr.next();
				if (nextObj == null
						|| nextObj.toString().equals(
								"wm.prt.dispatch:Signal")
						|| filterExp.contains(nextObj.toString())) {
					continue;
				}
				if (docTypesString.equals("")) {
					docTypesString = "DocType L_EQUALS \""
							+ nextObj.toString() + "\"";
				} else {
					docTypesString = docTypesString
							+ " || DocType L_EQUALS \""
							+ nextObj.toString() + "\"";
				}
			}
		}

		if (subscribedDocumentsCondition != null) {
			Iterator itr = subscribedDocumentsCondition.getMessageTypes()
					.listIterator();
			while (itr.hasNext()) {
				Object nextObj = itr.next();
				if (nextObj == null
						|| nextObj.toString().equals(
								"wm.prt.dispatch:Signal")
						|| UMfilterExp.contains(nextObj.toString())) {
					continue;
				}
				if (docTypesUMString.equals("")) {
					docTypesUMString = "DocType = '"
							+ nextObj.toString() + "'";
				} else {
					docTypesUMString = docTypesUMString
							+ " or DocType = '"
							+ nextObj.toString() + "'";
				}
			}
		}
		filterString = "ProcessModelID L_EQUALS \"" + processModelId + "\"";
		// Without a document filter, only the DocType tests are appended; without DocType tests,
		// only the filter; with both, they are ORed in one group. When both are empty, the filter
		// is just the model id test.
		if (filterExp == null || filterExp.length() == 0) {
			if (!docTypesString.equals("")) {
				filterString = filterString + " && (" + docTypesString + ")";
			}
		} else {
			if (docTypesString.equals("")) {
				filterString = filterString + " && (" + filterExp + ")";
			} else {
				filterString = filterString + " && (" + docTypesString + "||"
						+ filterExp + ")";
			}
		}
		// With a 'UM' alias, the UM filter tests only the model id, such as ProcessModelID = 'P'.
		// setTriggerFilter then also writes the local filter only when it holds %DocData/
		// references.
		String filterStringUM = null;
		if (getConnectionAliasType() != null
				&& getConnectionAliasType().equals("UM")) {
			filterStringUM = "ProcessModelID = '" + processModelId + "'";
		}
		setTriggerFilter(filterString, filterStringUM, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();

		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}

		return conditionFactory.create(data);
	}

	// End handle- Process Start by message event and subscribed process triggers

	public ICondition createReferenceProcessDoneCondition(String processModelId,
			String processModelVersion) {
		// Routes SubprocessDone messages to handleSubprocessDone, filtered on this model id and
		// version, such as ProcessModelID L_EQUALS "P1" && ProcessModelVersion L_EQUALS "2".
		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessDone");
		dc.insertAfter("conditionName", "Subprocess Done Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();
		mdataCursor.insertAfter("messageType", "wm.prt.dispatch:SubprocessDone");

		String filterString = "ProcessModelID L_EQUALS \"" + processModelId
				+ "\" && ProcessModelVersion L_EQUALS \""
				+ processModelVersion + "\"";

		setTriggerFilter(filterString, null, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();

		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}

		return conditionFactory.create(data);
	}

	/**
	 * Routes SubprocessReturn messages to handleSubprocessReturn with the same id and version
	 * filter. The transition trigger adds it together with the done condition.
	 */
	public ICondition createReferenceProcessReturnCondition(
			String processModelId, String processModelVersion) {
		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessReturn");
		dc.insertAfter("conditionName", "Subprocess Return Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();

		mdataCursor.insertAfter("messageType",
				"wm.prt.dispatch:SubprocessReturn");

		String filterString = "ProcessModelID L_EQUALS \"" + processModelId
				+ "\" && ProcessModelVersion L_EQUALS \""
				+ processModelVersion + "\"";
		setTriggerFilter(filterString, null, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();
		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}

		return conditionFactory.create(data);
	}

	/**
	 * Routes CallActivityReturn messages to handleCallActivityReturn. The filter tests
	 * ParentModelID and ParentModelVersion, such as ParentModelID L_EQUALS "P1" &&
	 * ParentModelVersion L_EQUALS "2", so it matches returns addressed to this model as the
	 * parent.
	 */
	public ICondition createCallActivityReturnCondition(String processModelId,
			String processModelVersion) {
		ConditionFactory conditionFactory = null;
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		conditionFactory = ConditionFactory.getInstance("simple");
		dc.insertAfter("serviceName",
				"wm.prt.dispatch:handleCallActivityReturn");
		dc.insertAfter("conditionName", "Call Activity Return Event");
		HashSet messageTypeFilterPairs = new HashSet();
		IData mdata = IDataFactory.create();
		IDataCursor mdataCursor = mdata.getCursor();

		mdataCursor.insertAfter("messageType",
				"wm.prt.dispatch:CallActivityReturn");

		String filterString = "ParentModelID L_EQUALS \"" + processModelId
				+ "\" && ParentModelVersion L_EQUALS \""
				+ processModelVersion + "\"";
		setTriggerFilter(filterString, null, mdataCursor);

		MessageTypeFilterPair messageTypeFilterPair = new MessageTypeFilterPair();
		messageTypeFilterPair.setFromData(mdata);
		messageTypeFilterPairs.add(messageTypeFilterPair);
		mdataCursor.destroy();

		if (messageTypeFilterPairs.size() != 0) {
			MessageTypeFilterPair[] msgTypeFilterPair = (MessageTypeFilterPair[]) messageTypeFilterPairs
					.toArray(new MessageTypeFilterPair[0]);
			dc.insertAfter("messageTypeFilterPair",
					msgTypeFilterPair[0].getValues());
		}

		return conditionFactory.create(data);
	}

	/**
	 * Returns true as soon as one workflow step is a start step with no subscribed inputs (a null
	 * or empty map), and false otherwise. The step's start flag is unboxed, so it must not be
	 * null.
	 */
	public boolean checkIfWorkflowTriggeredProcess(
			ILogicProcessModel logicProcessModel) {
		HashMap logicProcessStepModels = logicProcessModel
				.getLogicProcessSteps();
		Set keys = logicProcessStepModels.keySet();
		Iterator iter = keys.iterator();
		boolean ret = false;
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessStepModels
					.get(processStepId);
			Boolean isStartStep = logicProcessStepModel.getIsStartStep();
			if (logicProcessStepModel instanceof LogicWorkflowProcessStepModel) {
				HashMap subscribedInputs = logicProcessStepModel
						.getLogicProcessStepSubscribedDocumentModel();
				if (isStartStep && (subscribedInputs == null
						|| subscribedInputs.size() == 0)) {
					return true;
				}

			}
		}
		return ret;
	}

	/**
	 * Creates or updates the transition trigger
	 * '<package>.<label>.<label>_<version>.<server>:TRANSITION_TRIGGER' on one server. The node is
	 * rebuilt only on a first generation or when the model's transition-change flag is set.
	 * Otherwise an existing broker-local trigger is left as is but still recorded in the receipt.
	 * Connection errors are logged and swallowed, while GenerationException propagates and stops
	 * the run.
	 */
	public void createOrUpdateTransitionTrigger(
			ILogicProcessModel logicProcessModel,
			HashMap triggerInfoForOldGenerationReceipt, String logicServer,
			String packageName, String processLabel,
			HashMap triggerInfoForGenerationReceipt)
			throws GenerationException {
		NSBrokerLocalTrigger trigger = null;
		try {
			String interfaceQualName = getInterfaceQualName(packageName, processLabel, logicServer, logicProcessModel.getProcessVersion());
			TriggerGeneratorUtils trigUtils = TriggerGeneratorUtils
					.getInstance();
			IIntegrationServerClient isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
			isServerClient.clearCache();

			// When the old receipt has an entry for this key with a different path, the node is
			// moved before the lookup below, which then finds it at the new path.
			if (triggerInfoForOldGenerationReceipt != null) {
				comparePreviousGeneratedTriggers(
						triggerInfoForOldGenerationReceipt, interfaceQualName
								+ ":" + GeneratorConstants.TRANSITION_TRIGGER,
						logicServer + "-"
								+ GeneratorConstants.TRANSITION_TRIGGER_KEY,
						packageName);
			}
			NSName triggerName = NSName.create(interfaceQualName,
					GeneratorConstants.TRANSITION_TRIGGER);
			// The package is created on the server when missing, before any interface or trigger
			// is placed in it.
			NSPackage nsPackage = isServerClient.getPackage(packageName);
			if (nsPackage == null) {
				nsPackage = isServerClient.createPackage(packageName);
			}

			NSTrigger generatedTrigger = (NSTrigger) isServerClient
					.getNode(triggerName);

			if (generatedTrigger instanceof NSBrokerLocalTrigger) {
				trigger = (NSBrokerLocalTrigger) generatedTrigger;
			}
			// A model generated before whose trigger is missing on the server sets the change
			// flag. The flag lives on the model, so once set it also forces a rebuild on every
			// server handled after this one.
			if (!logicProcessModel.getIsModelFirstGeneration()
					&& !logicProcessModel.getIsTransitionTriggerChange()
					&& generatedTrigger == null) {
				logicProcessModel.setIsTransitionTriggerChange(true);
			}

			// Marks that TriggerGeneratorUtils built or updated a JMS trigger; trigger stays null
			// in that case, yet the receipt entry is still needed.
			boolean wasTransitionTriggerPresent = false;
			boolean JMSTransitionTrigger = false;
			if (logicProcessModel.getIsModelFirstGeneration()
					|| logicProcessModel.getIsTransitionTriggerChange()) {
				wasTransitionTriggerPresent = false;
				if (generatedTrigger != null) {
					wasTransitionTriggerPresent = true;
				}

				// Create an NSInterface for storing trigger.
				GeneratorUtils.createInterface(isServerClient, nsPackage,
						interfaceQualName);
				NSName interfaceNSQualName = NSName.create(interfaceQualName);
				NSInterface triggerInterface = (NSInterface) isServerClient
						.getNode(interfaceNSQualName);
				// If NSInterface is not existing, create it.
				if (triggerInterface == null) {
					GeneratorUtils.createInterface(isServerClient, nsPackage,
							interfaceNSQualName);
				}

				// An existing trigger is first checked against the current protocol and may be
				// deleted. For broker-local processes its threads are then checked, unless the
				// 'prefValueUploadDuplicateProcess' preference is 'never'. A new PreferenceStore
				// returns an empty string for the key, so without the plug-in the check always
				// runs.
				if (wasTransitionTriggerPresent) {
					wasTransitionTriggerPresent = comparePreviousGenerationAndProtocol(
							generatedTrigger, logicProcessModel.getIsJMS(),
							isServerClient, logicServer);
					if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
						String triggerNameStr = null;
						triggerNameStr = packageName + "." + processLabel + "_"
						+ logicProcessModel.getProcessVersion() + "."
								+ logicServer;

						// the command-line tool runs without the editor plug-in: no preference set there
						IPreferenceStore prefStore = ProcessEditorPlugin.getDefault() == null ? new PreferenceStore()
								: ProcessEditorPlugin.getDefault().getPreferenceStore();
						String prefValue = prefStore
								.getString("prefValueUploadDuplicateProcess");
						if (triggerNameStr != null
								&& !prefValue.equalsIgnoreCase("never")) {
							try {
								// The name checked is the one the node was fetched under. A
								// GenerationException for active threads aborts this server and
								// the whole run.
								validateIsActiveThreads(interfaceQualName + ":" + GeneratorConstants.TRANSITION_TRIGGER, logicServer, packageName);
							} catch (GenerationException e) {
								e.printStackTrace();
								throw e;
							}
						}
					}
				}

				if (!wasTransitionTriggerPresent) {
					if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
						// Names longer than 190 characters are refused, with an error message and
						// an empty GenerationException, before any node is created.
						if (triggerName.toString().length() > 190) {
							Vector args = new Vector();
							args.add(processLabel);
							genLog.log(new CodeGenMessage(
									_mesgIdGenerator.nextInt(),
									"",
									Messages.getString("generator.invalidProcessName"),
									args, "Error"));
							throw new GenerationException("");
						}

						// New broker-local triggers are concurrent, capped at
						// MAX_CONCURRENT_TRIGGER_THREADS threads, and get max delivery attempts -1
						// and monitorPRTDB as resource monitoring service. The node is only saved
						// further down, once conditions exist.
						trigger = (NSBrokerLocalTrigger) isServerClient
								.createTrigger(nsPackage, triggerName);
						trigger.setPackage(nsPackage);
						trigger.setConcurrent(true);
						trigger.setMaxConcurrentThreads(GeneratorConstants.MAX_CONCURRENT_TRIGGER_THREADS);
						trigger.setMaxDeliveryAttempts(-1);
						trigger.setResourceMonitoringSvcName(NSName.create("wm.prt.admin:monitorPRTDB"));
					} else {
						// Transition triggers of JMS and EDA processes always use the
						// PE_NONTRANSACTIONAL_ALIAS alias, unlike subscription triggers, which use
						// the per-server alias.
						trigUtils.createJMSTransitionTrigger(logicProcessModel,
								false, isServerClient, triggerName,
								logicServer,"PE_NONTRANSACTIONAL_ALIAS",
								wasTransitionTriggerPresent);
						JMSTransitionTrigger = true;
					}

				} else {
					if (logicProcessModel.getIsJMS() || logicProcessModel.getIsEDA()) {

						// An existing JMS trigger is set to the PE_NONTRANSACTIONAL_ALIAS alias
						// when needed. Its destinations are always recomputed, so the node is
						// always saved before TriggerGeneratorUtils updates it.
						if (generatedTrigger instanceof NSJMSTrigger) {
							boolean updated = false;
							NSJMSTrigger jmsTrigger = (NSJMSTrigger) generatedTrigger;
							if (!jmsTrigger.getAliasName().equals(
									"PE_NONTRANSACTIONAL_ALIAS")) {

								jmsTrigger
										.setAliasName("PE_NONTRANSACTIONAL_ALIAS");
								updated = true;
							}

							ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = trigUtils
									.getJMSTransitionTriggerDestinations(
											logicProcessModel, logicServer);
							jmsTrigger
									.setDestinationFilterPairs(jmsDestFilterPairs);
							updated = true;

							if (updated) {
								isServerClient.putNode(jmsTrigger);
							}
						}

						trigUtils.updateJMSTransitionTrigger(
								logicProcessModel,
								true, 
								isServerClient, 
								triggerName, 
								logicServer, 
								wasTransitionTriggerPresent);
						JMSTransitionTrigger = true;
					}
				}

				// Only broker-local triggers get conditions here. Each is added only when it
				// applies: transitions when a target step exists, web service input when a receive
				// step exists, and workflow start when checkIfWorkflowTriggeredProcess holds.
				// Subprocess done and return are added when isReferencedProcessStepLogicServer
				// holds for true, and call activity return when it holds for false.
				if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
					String processModelId = logicProcessModel.getProcessId();
					HashSet triggerConditions = new HashSet();
					String processModelVersion = logicProcessModel
							.getProcessVersion();

					ICondition inboundTransitionCondition = createProcessTransitionCondition(
							logicProcessModel, logicServer,
							processModelVersion);
					if (inboundTransitionCondition != null) {
						triggerConditions.add(inboundTransitionCondition);
					}

					ICondition webserviceReceiveDocumentCondition = createWebServiceReceiveCondition(logicProcessModel);
					if (webserviceReceiveDocumentCondition != null) {
						triggerConditions.add(webserviceReceiveDocumentCondition);
					}

					boolean isWFTriggeredProcess = checkIfWorkflowTriggeredProcess(logicProcessModel);
					if (isWFTriggeredProcess) {
						ICondition workFlowStartCondition = createWorkFlowStartCondition(processModelId);
						triggerConditions.add(workFlowStartCondition);
					}

					boolean isReferencedProcessStepLogicServer = trigUtils.isReferencedProcessStepLogicServer(logicServer, logicProcessModel, true);
					if (isReferencedProcessStepLogicServer) {
						ICondition referenceProcessDoneCondition = createReferenceProcessDoneCondition(processModelId, processModelVersion);
						triggerConditions.add(referenceProcessDoneCondition);

						ICondition referenceProcessReturnCondition = createReferenceProcessReturnCondition(processModelId, processModelVersion);
						triggerConditions.add(referenceProcessReturnCondition);
					}

					boolean isCallActivityStepLogicServer = trigUtils.isReferencedProcessStepLogicServer(logicServer, logicProcessModel, false);
					if (isCallActivityStepLogicServer) {
						ICondition callActivityHandleCondition = createCallActivityReturnCondition(processModelId, processModelVersion);
						triggerConditions.add(callActivityHandleCondition);
					}

					trigger.setConditions((ICondition[]) triggerConditions.toArray(new ICondition[0]));

					// makeNode creates a new node and putNode saves over the existing one; with no
					// conditions, nothing is saved here.
					if (triggerConditions.size() > 0) {
						if (!wasTransitionTriggerPresent) {
							isServerClient.makeNode(trigger);
						} else {
							isServerClient.putNode(trigger);
						}
					}
				}
	
			}

			// Log the generation status.
			Vector args = new Vector();
			args.add(processLabel);
			args.add(logicServer);

			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
					"", Messages.getString("generator.generatingTrigger"), args,
					"Status"));

			// The receipt entry is added when a broker-local trigger is known, even one left
			// unchanged, or when a JMS trigger was built. It is stored under the server name.
			if (trigger != null || JMSTransitionTrigger) {
				ILogicProcessGeneratedTriggerModel generatedTriggerModel = new LogicProcessGeneratedTriggerModel();
				generatedTriggerModel.setGeneratedTriggerQualName(triggerName
						.getFullName());

				generatedTriggerModel.setLogicServer(logicServer);
				generatedTriggerModel
						.setTriggerType("TransitionTrigger");
				String triggerKey = logicServer + "-"
						+ "TransitionTrigger";
				triggerInfoForGenerationReceipt.put(
						generatedTriggerModel.getLogicServer(),
						generatedTriggerModel);
			}
		} catch (IntegrationServerConnectionException ex) {
			// Connection errors are logged with the trigger name when known, the server and the
			// cause, and are not rethrown, so createNSTrigger goes on to the subscription trigger.
			Vector args = new Vector();
			if (trigger != null)
				args.add(trigger.getNSName());
			else
				args.add("");
			args.add(logicServer);
			args.add(ex.getMessage());
			genLog.log(
					new CodeGenMessage(
							_mesgIdGenerator.nextInt(),
							"",
							Messages.getString("generator.unableToCreateOrUpdateTrigger"),
							args, "Error"));
		} catch (GenerationException ex1) {
			throw ex1;
		}

	}

	/**
	 * Creates or updates the subscription trigger
	 * '<package>.<label>.<server>:SUBSCRIPTION_TRIGGER' on one server; unlike the transition
	 * trigger, its path has no version. It follows the same rebuild rule with its own change flag.
	 * Broker-local triggers get subprocess start, call activity start and subscribed input
	 * conditions. JMS and EDA triggers use the alias collected for this server in
	 * _jmsAliasConnections. The receipt key is '<server>-SubscriptionTrigger'.
	 */
	public void createOrUpdateSubscriptionTrigger(ILogicProcessModel logicProcessModel, 
			HashMap triggerInfoForOldGenerationReceipt, 
			String logicServer,
			String packageName, 
			String processLabel, 
			HashMap triggerInfoForGenerationReceipt) 
					throws GenerationException {
		NSBrokerLocalTrigger triggerInputTrigger = null;
		try {
			IIntegrationServerClient isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
			isServerClient.clearCache();

			TriggerGeneratorUtils trigUtils = TriggerGeneratorUtils
					.getInstance();

			String interfaceQualNameInputTrigger = packageName + "."
					+ processLabel + "." + logicServer;
			String interfaceQualName = getInterfaceQualName(packageName, processLabel, logicServer, logicProcessModel.getProcessVersion());
			NSName interfaceNSQualNameInputTrigger = NSName
					.create(interfaceQualNameInputTrigger);
			NSPackage nsPackage = isServerClient.getPackage(packageName);
			if (nsPackage == null) {
				nsPackage = isServerClient.createPackage(packageName);
			}
			if (triggerInfoForOldGenerationReceipt != null) {
				comparePreviousGeneratedTriggers(
						triggerInfoForOldGenerationReceipt,
						interfaceQualNameInputTrigger
								+ ":"
								+ GeneratorConstants.SUBSCRIPTION_TRIGGER,
						logicServer + "-"
								+ GeneratorConstants.SUBSCRIPTION_TRIGGER_KEY,
						packageName);
			}

			NSName triggerNameInputTrigger = NSName.create(interfaceQualNameInputTrigger,GeneratorConstants.SUBSCRIPTION_TRIGGER);
			NSTrigger generatedTriggerInputTrigger = (NSTrigger) isServerClient.getNode(triggerNameInputTrigger);

			if (generatedTriggerInputTrigger instanceof NSBrokerLocalTrigger) {
				triggerInputTrigger = (NSBrokerLocalTrigger) generatedTriggerInputTrigger;
			}

			// The generated components model's version is compared with the current one using !=,
			// and a difference sets the change flag so the trigger is rebuilt.
			if (logicProcessModel
					.getLogicProcessGeneratedComponentsModel()
					.get_processVersion() != logicProcessModel
					.getProcessVersion()) {
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}

			if (!logicProcessModel.getIsModelFirstGeneration()
					&& !logicProcessModel.getIsSubscriptionTriggerChange()
					&& generatedTriggerInputTrigger == null) {
				logicProcessModel.setIsSubscriptionTriggerChange(true);
			}

			boolean wasSubscriptionTriggerPresent = false;
			boolean JMSSubscriptionTrigger = false;
			if (logicProcessModel.getIsModelFirstGeneration()|| logicProcessModel.getIsSubscriptionTriggerChange()) {
				if (generatedTriggerInputTrigger != null) {
					wasSubscriptionTriggerPresent = true;
				}

				if (wasSubscriptionTriggerPresent) {
					wasSubscriptionTriggerPresent = comparePreviousGenerationAndProtocol(generatedTriggerInputTrigger, logicProcessModel.getIsJMS(),isServerClient, logicServer);
					if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
						// The name passed to validateIsActiveThreads is the same path the node was
						// fetched under.
						String triggerNameStr = packageName + "."+ processLabel + "." + logicServer;

						IPreferenceStore prefStore = ProcessEditorPlugin.getDefault() == null ? new PreferenceStore()
								: ProcessEditorPlugin.getDefault().getPreferenceStore();
						String prefValue = prefStore.getString("prefValueUploadDuplicateProcess");
						if (triggerNameStr != null&& !prefValue.equalsIgnoreCase("never")) {
							try {
								validateIsActiveThreads(triggerNameStr + ":"+ GeneratorConstants.SUBSCRIPTION_TRIGGER,logicServer, packageName);
							} catch (GenerationException e) {
								e.printStackTrace();
								throw e;
							}
						}
					}
				}
				// Create an NSInterface for storing trigger.
				isServerClient.clearCache();
				GeneratorUtils.createInterface(isServerClient, nsPackage,interfaceNSQualNameInputTrigger);
				if (!wasSubscriptionTriggerPresent) {
					if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
						// Settings match those of a new transition trigger; the node is saved only
						// after its conditions are set below.
						triggerInputTrigger = (NSBrokerLocalTrigger) isServerClient.createTrigger( nsPackage,triggerNameInputTrigger);
						triggerInputTrigger.setPackage(nsPackage);
						triggerInputTrigger.setConcurrent(true);
						triggerInputTrigger.setMaxConcurrentThreads(GeneratorConstants.MAX_CONCURRENT_TRIGGER_THREADS);
						triggerInputTrigger.setMaxDeliveryAttempts(-1);
						triggerInputTrigger.setResourceMonitoringSvcName(NSName.create("wm.prt.admin:monitorPRTDB"));
						triggerInputTrigger.setResourceMonitoringSvcName(NSName.create("wm.prt.admin:monitorPRTDB"));
					} else {
						// EDA is checked first, so a model flagged both EDA and JMS gets an EDA
						// trigger. The alias may be null when generateTriggers stored none for
						// this server.
						if (logicProcessModel.getIsEDA()) {
							trigUtils.createEDAJMSSubscriptionTrigger(logicProcessModel, false,	isServerClient, triggerNameInputTrigger,logicServer, (String) _jmsAliasConnections.get(logicServer));
						} else {
							trigUtils.createJMSSubscriptionTrigger(logicProcessModel, false, isServerClient, triggerNameInputTrigger, logicServer, (String) _jmsAliasConnections.get(logicServer));
						}
						JMSSubscriptionTrigger = true;

					}
				} else {
					// Only JMS models update an existing trigger in this branch. For an existing
					// trigger of an EDA-only model nothing happens here, and
					// JMSSubscriptionTrigger stays false.
					if (logicProcessModel.getIsJMS()) {
						NSJMSTrigger jmsTrigger = null;
						if (generatedTriggerInputTrigger instanceof NSJMSTrigger) {
							jmsTrigger =  (NSJMSTrigger) generatedTriggerInputTrigger;
							if (!jmsTrigger	.getAliasName().equals(_jmsAliasConnections.get(logicServer))) {
								jmsTrigger.setAliasName((String) _jmsAliasConnections.get(logicServer));
							}
						}
						if (logicProcessModel.getIsEDA()) {
							ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = trigUtils .getEDADestinations(logicProcessModel,isServerClient, logicServer);
							jmsTrigger .setDestinationFilterPairs(jmsDestFilterPairs);
							isServerClient.putNode(jmsTrigger);
							JMSSubscriptionTrigger = true;
						} else {
							ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = trigUtils .getJMSDestinations(logicProcessModel,isServerClient, logicServer);

							jmsTrigger .setDestinationFilterPairs(jmsDestFilterPairs);
							isServerClient.putNode(jmsTrigger);
							trigUtils.updateJMSSubscriptionTrigger( logicProcessModel, true,isServerClient, triggerNameInputTrigger, logicServer);
							JMSSubscriptionTrigger = true;
						}

					}
				}

				// Conditions are the subprocess start condition when the model has a start message
				// event, the call activity start condition when the none start event sits on this
				// server, and the subscribed inputs. Unlike the transition trigger, the node is
				// saved even with no conditions.
				if (!logicProcessModel.getIsJMS() && !logicProcessModel.getIsEDA()) {
					HashSet triggerConditionsInputTrigger = new HashSet();
					// Built first because the subprocess start condition reads its message types.
					ICondition subscribedDocumentsCondition = createSubscribedInputsCondition(logicProcessModel, logicServer);

					String processModelId = logicProcessModel.getProcessId();
					String processModelVersion = logicProcessModel.getProcessVersion();

					ILogicProcessStepModel startMsgEvent = getStartMessageEvent(logicProcessModel);
					if (startMsgEvent != null) {
						ICondition referenceProcessStartCondition = createReferenceProcessStartCondition(
								processModelId, processModelVersion,
								logicProcessModel, logicServer,
								subscribedDocumentsCondition);
						triggerConditionsInputTrigger
								.add(referenceProcessStartCondition);
					}

					ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);
					if (noneStart != null) {
						String startEventLogicServer = GeneratorUtils.makeInvokeName(noneStart
								.getLogicServerModel().getLogicServer());
						if (startEventLogicServer.equals(logicServer)) {
							ICondition callActivityStartCondition = createCallActivityStartCondition(
									processModelId, processModelVersion,
									logicProcessModel, logicServer,
									subscribedDocumentsCondition);
							triggerConditionsInputTrigger
									.add(callActivityStartCondition);
						}
					}
					if (subscribedDocumentsCondition != null) {
						triggerConditionsInputTrigger
								.add(subscribedDocumentsCondition);
					}

					triggerInputTrigger
							.setConditions((ICondition[]) triggerConditionsInputTrigger
									.toArray(new ICondition[0]));
					if (!wasSubscriptionTriggerPresent) {
						isServerClient.makeNode(triggerInputTrigger);
					} else {
						isServerClient.putNode(triggerInputTrigger);
					}
				}

			}

			// Log the generation status.
			Vector args = new Vector();
			args.add(processLabel);
			args.add(logicServer);

			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),
					"", Messages.getString("generator.SubscripitonTrigger"), args,
					"Status"));

			// A receipt entry is recorded for a broker-local trigger, whether rebuilt or left
			// unchanged, or for a JMS/EDA trigger handled above.
			if (triggerInputTrigger != null || JMSSubscriptionTrigger) {

				ILogicProcessGeneratedTriggerModel generatedTriggerModel = new LogicProcessGeneratedTriggerModel();
				generatedTriggerModel
						.setGeneratedTriggerQualName(triggerNameInputTrigger
								.getFullName());

				generatedTriggerModel.setLogicServer(logicServer);
				generatedTriggerModel
						.setTriggerType("SubscriptionTrigger");
				String triggerKey = logicServer
						+ "-"
						+ "SubscriptionTrigger";
				triggerInfoForGenerationReceipt.put(triggerKey,
						generatedTriggerModel);

			}
		} catch (IntegrationServerConnectionException ex) {

			// Only connection errors are caught here; a GenerationException from the thread check
			// passes to the caller.
			Vector args = new Vector();
			if (triggerInputTrigger != null)
				args.add(triggerInputTrigger.getNSName());
			else
				args.add("");
			args.add(logicServer);
			args.add(ex.getMessage());
			genLog.log(
					new CodeGenMessage(
							_mesgIdGenerator.nextInt(),
							"",
							Messages.getString("generator.unableToCreateOrUpdateTrigger"),
							args, "Error"));
		}

	}

	/**
	 * Example: package 'p', label 'L', version '3' and server 'S' give 'p.L.L_3.S'. The label
	 * appears twice, the second time with the version, so each version gets its own folder under
	 * the label folder.
	 */
	public String getInterfaceQualName(String packageName, String processLabel, String logicServer, String processVersion) {
		String interfaceQualName = packageName + "." + processLabel + "." + processLabel + "_" + processVersion + "." + logicServer;
		return interfaceQualName;
	}

	/**
	 * Sets the filterString as UM filter
	 * 
	 * @param filterString
	 * @param mDataCursor
	 */
	private void setTriggerFilterUM(String filterString,
			IDataCursor mDataCursor) {
		mDataCursor.insertAfter("umFilter", filterString);
	}

	/**
	 * Sets the filterString as IS filter
	 * 
	 * @param filterString
	 * @param mDataCursor
	 */
	private void setTriggerFilterIS(String filterString,
			IDataCursor mDataCursor) {
		mDataCursor.insertAfter("filter", filterString);
	}

	/**
	 * Sets the filterString and filterStringUM depending on the Connection
	 * Alias Type
	 * 
	 * @param filterString
	 * @param filterStringUM
	 * @param mDataCursor
	 */
	private void setTriggerFilter(String filterString, String filterStringUM,
			IDataCursor mDataCursor) {
		// Without a 'UM' alias, the filter goes in unchanged. With one, a filter whose left side
		// holds ':' is written only as a local filter with symbolic operators. Otherwise a given
		// UM filter is converted without optimization. A filter with %DocData/ references is also
		// written as a local filter; if it has none and no UM filter was given, it is converted
		// with in-list optimization. Example: ProcessModelID L_EQUALS "P" becomes umFilter
		// ProcessModelID = 'P'.
		if (getConnectionAliasType() != null
				&& getConnectionAliasType().equals("UM")) {
			if (useISClientFilter(filterString)) {
				String filterStringISOnly = convertToISOnlyFilterString(filterString);
				mDataCursor.insertAfter("filter", filterStringISOnly);
				return;
			}
			if (filterStringUM != null) {
				filterStringUM = getUMFilterString(filterStringUM, false);
				mDataCursor.insertAfter("umFilter", filterStringUM);
			}

			if (filterString.toString().contains("%DocData/")) {
				mDataCursor.insertAfter("filter", filterString);
			} else {
				if (filterStringUM == null) {
					filterStringUM = getUMFilterString(filterString.toString(), true);
					mDataCursor.insertAfter("umFilter", filterStringUM);
				}
			}
		} else {
			mDataCursor.insertAfter("filter", filterString);
		}
	}
	
	/**
	 * Swaps the L_ operator words for symbols but keeps && and ||, double quotes and ':' in names.
	 * L_NOT_EQUALS becomes != here, while the UM form uses <>. Example: %a:b% L_EQUALS "x" becomes
	 * %a:b% = "x".
	 */
	private String convertToISOnlyFilterString(String filterString) {
		String filterStringISOnly = new String(filterString);
		filterStringISOnly = filterStringISOnly.replace(" L_EQUALS ", " = ");
		filterStringISOnly = filterStringISOnly.replace(" L_GREATER_OR_EQUAL ", " >= ");
		filterStringISOnly = filterStringISOnly.replace(" L_NOT_EQUALS ", " != ");
		filterStringISOnly = filterStringISOnly.replace(" L_LESS_THAN ", " < ");
		filterStringISOnly = filterStringISOnly.replace(" L_GREATER_THAN ", " > ");
		filterStringISOnly = filterStringISOnly.replace(" L_LESS_OR_EQUAL ", " <= ");
		
		return filterStringISOnly;
	}

	/**
	 * Returns the filterString Type in UM format
	 * 
	 * @param filterString
	 * @param optimize
	 * @return the filter string in UM format
	 */
	private String getUMFilterString(String filterString, boolean optimize) {
		// Double quotes become single quotes, && and || become and and or, and the L_ operators
		// and != become =, >=, <>, <, >, <=. replaceDocSeparator then rewrites '/' and ':' in
		// left-hand names. Example: %DocData/a:b% L_EQUALS "x" gives %DocData.a_b% = 'x'; the %
		// signs stay.
		int[] filterIndexes = new int[] {};
		String[] logicOpers = {" and ", " or "};
		String[] opers = {" = ", " >= ", " <> ", " < ", " > ", " <= ", " like ", " exists "};
		
		Map<String, String> opersOrderedMap = new LinkedHashMap<String, String>();
		
		String filterStringUM = new String(filterString);
		filterStringUM = filterStringUM.replace("\"", "'");
		filterStringUM = filterStringUM.replace(" && ", " and ");
		filterStringUM = filterStringUM.replace(" || ", " or ");
		filterStringUM = filterStringUM.replace(" L_EQUALS ", " = ");
		filterStringUM = filterStringUM.replace(" L_GREATER_OR_EQUAL ", " >= ");
		filterStringUM = filterStringUM.replace(" L_NOT_EQUALS ", " <> ");
		filterStringUM = filterStringUM.replace(" L_LESS_THAN ", " < ");
		filterStringUM = filterStringUM.replace(" L_GREATER_THAN ", " > ");
		filterStringUM = filterStringUM.replace(" L_LESS_OR_EQUAL ", " <= ");
		filterStringUM = filterStringUM.replace(" != ", " <> ");		

		String newString = replaceDocSeparator(filterStringUM, logicOpers, opers);
		
		if(optimize) {
			return optimizeUMFilter(newString);
		} else {
			return newString;
		}
	}

	/**
	 * Each left-hand side starts at position 0 or at an ' and ' or ' or ' found by getAllIndexes.
	 * stringReplaceAll rewrites only that stretch, so '/' and ':' in values are kept.
	 */
	private String replaceDocSeparator(String filterStringUM,
			String[] logicOpers, String[] opers) {
		int[] logicIndexArr = getAllIndexes(filterStringUM, logicOpers);
			
		String newString = stringReplaceAll(filterStringUM, opers,
				logicIndexArr);

		return newString;
	}

	/**
	 * Checks whether a sub-condition of the filter has a left-hand side
	 * containing ':' and must therefore be evaluated as an IS filter
	 * @param filter
	 * @return true if the IS filter is to be used
	 */
	private boolean useISClientFilter(String filter) {
		// Splits the filter at position 0 and at every ' && ' and ' || '. It returns true as soon
		// as a piece holds exactly one comparison operator whose left side contains ':'.
		// getAllIndexes always adds position 0, so a length of 2 means one operator was found.
		// Example: %a:b% L_EQUALS "x" gives true, while ProcessModelID L_EQUALS "P" gives false.
		String[] logicOpers = {" && ", " || "};
		String[] opers = {" L_EQUALS ", " L_GREATER_OR_EQUAL ", " L_NOT_EQUALS ", " L_LESS_THAN ", " L_GREATER_THAN ", " L_LESS_OR_EQUAL ", " != ", " = ", " < ", " > ", " <= ", " >= "};
		
		int[] filterIndexArr = getAllIndexes(filter, logicOpers);
		
		for (int i = 0; i < filterIndexArr.length; i++) {
			String subFilter = null;
			if (i == filterIndexArr.length - 1) {
				subFilter = filter.substring(filterIndexArr[i]);
			}
			else {
				subFilter = filter.substring(filterIndexArr[i], filterIndexArr[i+1]);
			}
			
			int[] lhsFilterIndexArr = getAllIndexes(subFilter, opers);
			if (lhsFilterIndexArr.length-1 == 1 
					&& subFilter.substring(0, lhsFilterIndexArr[1]).contains(":")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the sorted start positions of every non-overlapping occurrence of each delimiter,
	 * always led by 0. A match at position 0 is not added, since the leading 0 already covers it.
	 * Example: 'a && b || c' with ' && ' and ' || ' gives [0, 1, 6].
	 */
	private int[] getAllIndexes(String filterStringUM, String [] delims) {
		
		List<Integer> indexList = new ArrayList<Integer>(Arrays.asList(0));		
		for (int i = 0; i < delims.length; i++) {
			int start = 0;
			int filterLen = filterStringUM.length();
			int delimLen = delims[i].length();
			
			while(start < filterLen) {  
				int index = filterStringUM.indexOf(delims[i], start);  
				if(index > 0) {
					indexList.add(index);  
					start = index+delimLen;  
				}
				else {
					start = filterLen;
				}
			}
		}

		return toIntSortedArray(indexList);
	}

	/**
	 * Unboxes and sorts ascending, keeping duplicates; [0, 6, 1] becomes [0, 1, 6].
	 */
	private int[] toIntSortedArray(List<Integer> list){
		int[] res = new int[list.size()];
		for(int i = 0; i < res.length; i++) {
			res[i] = list.get(i);
		}

		Arrays.sort(res);
			
		return res;
	}
	
	/**
	 * Replace all reserved characters in the UM filter, for e.g. "/" and ":" in ToAddress filter
	 * @param filterStringUM
	 * @param opers
	 * @param logicIndexArr
	 * @return the filter string with the characters replaced
	 */
	private String stringReplaceAll(String filterStringUM, String[] opers,
			int[] logicIndexArr) {
		// For each start in logicIndexArr, the first operator in opers order found after it ends
		// the range. Inside that range '/' becomes '.' and ':' becomes '_'. Positions come from
		// the unchanged input and stay valid because each swap keeps the length. Example: a/b:c =
		// 'x' and d/e = 'y' becomes a.b_c = 'x' and d.e = 'y'.
		String newString = new String(filterStringUM);
		for (int i = 0; i < logicIndexArr.length; i++) {
			int start = logicIndexArr[i];
			int end = -1;
			for (int j = 0; j < opers.length; j++) {
				end = filterStringUM.indexOf(opers[j], start);
				if (end > 0 && start < end) {
					newString = stringReplace(newString, "/", ".", start, end);
					newString = stringReplace(newString, ":", "_", start, end);					
					break;
				}
			}
		}
		return newString;
	}

	/**
	 * Replaces replaceStr only between start (inclusive) and end (exclusive), keeping the text on
	 * both sides.
	 */
	private String stringReplace(String filterStringUM, String replaceStr,
			String replaceWith, int start, int end) {
		String newString = filterStringUM.substring(start, end).replace(
				replaceStr, replaceWith);
		newString = new StringBuffer(filterStringUM.substring(0, start)).append(
				newString).append(filterStringUM.substring(end)).toString();
		return newString;
	}

	/**
	 * @return the _connectionAliasType
	 */
	public String getConnectionAliasType() {
		// The servers are asked, in _logicServers order, for the alias type of
		// wm.prt.dispatch:CallActivityStart until one returns a non-null value, which is then
		// cached. Before generateTriggers fills _logicServers, or when every lookup fails, null is
		// returned and the lookup repeats on the next call; setTriggerFilter calls this for every
		// filter.
		if ( _connectionAliasType == null ){
			Set keys = _logicServers.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext() && _connectionAliasType == null) {
				String logicServer = (String) iter.next();
				logicServer = GeneratorUtils.makeInvokeName(logicServer);
				setConnectionAliasType(getConnectionAliasType(logicServer, "wm.prt.dispatch:CallActivityStart"));
			}
		}
		return _connectionAliasType;
	}

	/**
	 * @param _connectionAliasType the connectionAliasType to set
	 */
	public void setConnectionAliasType(String _connectionAliasType) {
		this._connectionAliasType = _connectionAliasType;
	}
	
	/**
	 * Asks one server for the connection alias type of a document; connection errors are printed
	 * and give null.
	 */
	private String getConnectionAliasType(String logicServer, String docName) {
		try {
			IIntegrationServerClient isClient = _generatorConnectionManager.getConnectionToIS(logicServer);
			String connectionAliasType = isClient.getConnectionAliasType(docName);
			return connectionAliasType;
		} catch (IntegrationServerConnectionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 *  Return All same string logicOper indexes in the filterStringUM(filterString)
	 *  
	 * @param filterStringUM
	 * @param indexStr
	 * @param indexes
	 */
	private TreeMap getStringIndexes(String filterStringUM, String indexStr, TreeMap indexes) {
		// Adds each position of indexStr to the map, with the operator as value, and returns the
		// same map. For ' or ' into an empty map it also adds key -4 (minus the operator's
		// length), so the text before the first or is read as an or-term starting at 0. Example: a
		// = '1' or a = '2' gives {-4: or, 7: or}. An absent indexStr leaves the map unchanged.
		int lastIndex = filterStringUM.lastIndexOf(indexStr);
		int index = -1, newIndex = 0;
		while (index <= lastIndex) {
			newIndex = filterStringUM.indexOf(indexStr, index + 1);
			if (newIndex == -1)
				return indexes;
			else if (indexes.size() == 0 && indexStr.equals(" or ")) {
				indexes.put(0 - indexStr.length(), indexStr);
			}
			indexes.put(newIndex, indexStr);
			index = newIndex;
		}
		return indexes;
	}

	/**
	 * Optimizes the filter string in UM format by evaluating the "in" condition,
	 * returns the same filter string if "in" condition not found
	 * 
	 * @param filterStr
	 * @return the optimized filter string
	 */
	private String optimizeUMFilter(String filterStr) {
		// Only filters containing ' or ' are touched. Each parenthesized group, innermost first,
		// goes through preprocessOptimizeUMFilter and is replaced by a 'PREPROCESS#n' tag. If any
		// group still contains ' or' afterwards, the whole input is returned unchanged. Example:
		// (a = '1' or a = '2') becomes roughly ( a in ( '1', '2' ) ). Text outside parentheses is
		// never optimized, and the rejoined pieces get extra spaces.
		if (!filterStr.contains(" or "))
			return filterStr;
		
		Stack<String> stack = new Stack<String>();
		String subString = new String();
		Map<String, String> optimizedSubStrings = new HashMap<String, String>();
		int i;
		int lastStrIndexOnStack = -1;
		int tagIncr = 0;
		for (i = 0; i < filterStr.length(); i++) {
			char c = filterStr.charAt(i);
			if (c == '(') {
				if (i > 0) {
					stack.push(filterStr.substring(lastStrIndexOnStack+1, i));
				}
				stack.push(String.valueOf(c));
				lastStrIndexOnStack = i;
			} else if (c == ')') {
				String appendString = new String();
				while (!stack.isEmpty() && stack.peek()!=null) {
					if (stack.peek().equals("(")) {
						break;
					}
					String poppedString = stack.pop();
					appendString = poppedString + appendString;
				}
				// The group's text is everything popped down to its '(' plus the text since the
				// last parenthesis.
				appendString = appendString + filterStr.substring(lastStrIndexOnStack+1, i);
				
				String tagName = "PREPROCESS#" + tagIncr++;
				String optimizedSubString = preprocessOptimizeUMFilter(appendString);
				if (optimizedSubString.contains(" or")) {
					return filterStr;
				} else {
					optimizedSubStrings.put(tagName, optimizedSubString);	
				}
				stack.push(tagName);
				stack.push(String.valueOf(c));
				lastStrIndexOnStack = i;
			}
		}
		// Text after the last parenthesis is kept as a final piece.
		if (lastStrIndexOnStack + 1 < filterStr.length()) {
			stack.push(filterStr.substring(lastStrIndexOnStack + 1));
		}
		String appendString = new String();
		// Popping prepends each piece, so the original order is rebuilt, with a space after every
		// piece.
		while (!stack.isEmpty() && stack.peek()!=null) {
			String poppedString = stack.pop();
			appendString = poppedString + " " + appendString;
		}
		for (String tagName : optimizedSubStrings.keySet()) {
			appendString = appendString.replace(tagName, optimizedSubStrings.get(tagName));
		}
		
		return appendString;
	}

	/**
	 * For a sub-string optimize the UM filter by evaluating the "in" condition, if found
	 * 
	 * @param filterStringUM
	 * @return the optimized sub-string
	 */
	private String preprocessOptimizeUMFilter(String filterStringUM) {
		// Turns a chain of equality tests on one name, joined by ' or ', into an in-list. The
		// input comes back unchanged when it has no ' or ', any <, >=, <=, <> or != term, a term
		// without '=', a term joined by ' and ', or more than one name. Example: a = '1' or a =
		// '2' collects '1' and '2' under 'a' and returns a in ( '1', '2' ) with extra spaces.
		TreeMap<java.lang.Integer, String> indexes = new TreeMap<java.lang.Integer, String>();
		getStringIndexes(filterStringUM, " or ", indexes);
		if (indexes.size() == 0) {
			return filterStringUM;
		}
		getStringIndexes(filterStringUM, " and ", indexes);

		String appendString = new String();
		HashMap map = new HashMap();
		
		for (Map.Entry<java.lang.Integer, String> entry : indexes.entrySet()) {
			// Each term runs from just after its operator to the next recorded position, or to the
			// end of the string for the last term.
			int end = -1, start = entry.getKey().intValue() + entry.getValue().length();
			if (indexes.higherKey(entry.getKey()) != null)
				end = indexes.higherKey(entry.getKey()).intValue();
			String str;
			if (end == -1 || end >= filterStringUM.length())
				str = filterStringUM.substring(start);
			else
				str = filterStringUM.substring(start, end);
			if (str.contains("<") || str.contains(">=") || str.contains("<=")
					|| str.contains("<>") || str.contains("!=")) {
				return filterStringUM;
			} else if (entry.getValue().contains(" or ")) {
				String[] values = str.split("=");
				Object lhs = map.get(values[0]);
				if (lhs == null)
				{
					if (values.length == 1)
						return filterStringUM; 
					
					map.put(values[0], new String(values[1]));
				} else
					map.put(values[0], new String(lhs.toString() + "," + values[1]));
			} else {
				// And-operands are collected; a group that mixes them with or-terms is left
				// unoptimized.
				appendString = appendString + str;
			}
		}

		// Only a single name with no and-terms is rewritten; values for it are chained with commas
		// in term order.
		if (map.size() > 1 || appendString.length() > 0) {
			return filterStringUM;
		}
		String optimizeStr = new String();
		
		for (Object key : map.keySet()) {
			String valuesString = " in ( ";
			optimizeStr = optimizeStr + key.toString() + valuesString
					+ map.get(key).toString() + " ) ";
		}
		
		return optimizeStr + appendString;
	}

	/**
	 * Pauses processing of an existing trigger, reads its active thread count from
	 * getTriggerReport, and then either resumes the trigger or stops generation. The suspend
	 * request covers processing only (retrieval 'ignore'), is not persisted or applied across the
	 * cluster, and is forced. Failed service calls are only printed; a connection failure becomes
	 * a GenerationException.
	 */
	private void validateIsActiveThreads(String triggerName,
			String logicServer, String packageName)
			throws GenerationException {
		IIntegrationServerClient isServerClient;
		try {
			isServerClient = _generatorConnectionManager
					.getConnectionToIS(logicServer);
			IData suspendData = IDataFactory.create();
			IDataCursor dc_suspendData = suspendData.getCursor();
			String[] triggerNameList = { triggerName };
			String retrievalSuspend = "ignore";
			String processingSuspend = "true";
			String persistChange = "false";
			String applyChangeAcrossCluster = "false";
			String force = "true";

			IDataUtil.put(dc_suspendData, "triggerNameList", triggerNameList);
			IDataUtil.put(dc_suspendData, "retrievalSuspend", retrievalSuspend);
			IDataUtil.put(dc_suspendData, "processingSuspend",
					processingSuspend);
			IDataUtil.put(dc_suspendData, "persistChange", persistChange);
			IDataUtil.put(dc_suspendData, "applyChangeAcrossCluster",
					applyChangeAcrossCluster);
			IDataUtil.put(dc_suspendData, "force", force);

			try {
				isServerClient.invoke("wm.server.triggers", "suspendTrigger",
						suspendData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			isServerClient.clearCache();

			IData activeThreadData = IDataFactory.create();
			IDataCursor dc_activeThread = activeThreadData.getCursor();
			IDataUtil.put(dc_activeThread, "triggerName", triggerName);
			int activeThreadCount = 0;
			// If the report call fails, activeThreadData is still the request, which has no
			// 'triggers' entry, so the count stays 0 and processing is resumed.
			try {
				activeThreadData = isServerClient.invoke("wm.server.triggers",
						"getTriggerReport", activeThreadData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Object nestedObj_Triggers = IDataUtil.get(
					activeThreadData.getCursor(), "triggers");

			// A missing report only prints a line to standard output; the count stays 0.
			if (nestedObj_Triggers == null) {
				System.out.println("Trigger not found" + triggerName);
			}

			if (nestedObj_Triggers instanceof IData[]) {
				IData[] triggers = (IData[]) nestedObj_Triggers;
				for (int i = 0; i < triggers.length; i++) {
					Object nestedObj_properties = IDataUtil.get(triggers[i]
							.getCursor(), "properties");
					if (nestedObj_properties != null) {
						Object obj = IDataUtil.get(
								((IData) nestedObj_properties).getCursor(),
								"maxExecutionThreads");
						int invokeState = Integer.parseInt(obj.toString());
					}

				}

				triggers = (IData[]) nestedObj_Triggers;
				// The count comes from the last report entry that has a processingStatus; entries
				// without it are skipped.
				for (int i = 0; i < triggers.length; i++) {
					Object nestedObj_properties = IDataUtil.get(triggers[i]
							.getCursor(), "processingStatus");
					if (nestedObj_properties != null) {
						Object obj = IDataUtil.get(
								((IData) nestedObj_properties).getCursor(),
								"activeThreadCount");
						activeThreadCount = Integer.parseInt(obj.toString());
					}
				}
			}

			// With active threads, a warning dialog with one OK button is shown when the plug-in
			// is running. A return value of 0 repeats the suspend request, whose data still asks
			// for processing to stay suspended, then logs an error and throws, ending generation.
			// Any other return value resumes processing as in the idle case.
			if (activeThreadCount > 0) {
				String message = Messages
						.getString("GenerationPreference.UploadReferencedProcessDialogMessage");

				// Without the editor plug-in no dialog can be shown, so generation stops as when the
				// dialog's OK button is pressed.
				int retVal = 0;
				if (ProcessEditorPlugin.getDefault() != null) {
					MessageDialog warningDialog = new MessageDialog(
							ProcessEditorPlugin
									.getDefault()
									.getWorkbench()
									.getActiveWorkbenchWindow()
									.getShell(),
							Messages.getString("GenerationPreference.windowTitle.warning"),
							null, message, MessageDialog.WARNING,
							new String[] { IDialogConstants.OK_LABEL }, 1);
					retVal = warningDialog.open();
				}

				if (retVal == 0) {
					processingSuspend = "true";
					IDataUtil.put(dc_suspendData, "retrievalSuspend",
							retrievalSuspend);

					try {
						isServerClient
								.invoke("wm.server.triggers",
										"suspendTrigger",
										suspendData);
						// The exception is thrown and caught at once so the error is logged under
						// the trigger name before it is rethrown.
						throw new GenerationException("GenerationPreference.UploadFailedExecutionThreadsMessage");
					} catch (GenerationException e) {
						genLog.log(new CodeGenMessage(_mesgIdGenerator
								.nextInt(), "", Messages
								.getString("GenerationPreference.UploadFailedExecutionThreadsMessage"),
								triggerName, "Error"));

						throw e;
					}
				}
				processingSuspend = "false";
				IDataUtil.put(dc_suspendData, "processingSuspend",
						processingSuspend);
				try {
					isServerClient.invoke("wm.server.triggers",
							"suspendTrigger", suspendData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// No active threads: processing is resumed through the same service with
				// processingSuspend set to false.
				processingSuspend = "false";
				IDataUtil.put(dc_suspendData, "processingSuspend",
						processingSuspend);
				try {
					isServerClient.invoke("wm.server.triggers",
							"suspendTrigger", suspendData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IntegrationServerConnectionException e) {
			// A failed connection is reported as a GenerationException whose text is the message
			// key.
			e.printStackTrace();
			throw new GenerationException("GenerationPreference.UploadFailedExecutionThreadsMessage");
		}

	}
}
