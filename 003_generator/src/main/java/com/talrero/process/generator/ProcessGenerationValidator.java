/*
 * Checks a process diagram before code generation and collects the problems it finds as
 * CodeGenMessage errors and warnings. The constructor takes the steps and transitions of one
 * internal pool and builds a connection manager over the known logical servers. Most checks look
 * up documents, services, packages and calendar aliases on the Integration Server by a step's
 * logical server. validate() runs the checks in a fixed order. Every check shares the messageId
 * counter, the two message lists and codeGenMessageArgs, so messages pile up across calls and are
 * read afterwards through getErrors() and getWranings().
 */
package com.talrero.process.generator;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.process.common.model.INode;
import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.DBUtils;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.connection.GeneratorConnectionManager;
import com.talrero.process.generator.plugins.parsers.modelerfile.ConditionGenerator;
import com.talrero.process.generator.util.ImplException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICase;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmBusinessRuleDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.Messages;
import com.talrero.process.model.ProcessIDUtil;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 *  This Class is used for running necessary validations that are needed to be done before actual code generation starts.
 *  
 *	 1) Verifies transitions and logs any FATAL transitions.
 *   2) Verifies Publish Steps
 */
public class ProcessGenerationValidator {

	/**
	 * The diagram under validation. Container and pool checks walk its pools directly, while the
	 * step checks use only the pool picked in the constructor.
	 */
	private IBusinessProcessDiagram bpd;
	/**
	 * The internal pool picked by BpdUtil.getAnInternalPool; stepsList and transitions are both
	 * taken from this pool.
	 */
	private IPool pool;

	private Collection<IStep> stepsList;
	private List<ITransition> transitions;
	/**
	 * Every Integration Server lookup goes through this manager, keyed by a step's logical server
	 * name; it is built over the servers listed when the validator is constructed.
	 */
	private GeneratorConnectionManager connMgr;
	/**
	 * Joins a QName's namespace URI and local part into the qualified name used for server
	 * lookups, e.g. namespace "orders.docs" and local part "Order" give "orders.docs:Order".
	 */
	private static String COLON = ":";

	/**
	 * Errors and warnings are kept in insertion order; a check may add to either list whatever
	 * severity label it gives the message.
	 */
	private List<CodeGenMessage> errorStack;
	private List<CodeGenMessage> warningStack;
	/**
	 * Id stamped on the next message; producers increment it after building a message, except
	 * checkEFormJCRExists, which increments it first.
	 */
	private int messageId = 0;
	/**
	 * Holds the process name at index 0 and the version at index 1; it is attached to messages
	 * built with the five-argument constructor.
	 */
	Vector<String> codeGenMessageArgs;
	
	/**
	 * Type codes that tell PackagesFoundonIS which server package to look up.
	 */
	private static final int PRT = 1;
	private static final int TASK = 2;
	private static final int WMBUSINESSRULE = 3;
	/**
	 * Splits a filter row's left field path, e.g. "customer/address/city" gives three tokens.
	 */
	private static String FIELD_PATH_SEPARATOR = "/";
	/**
	 * Handed to ConditionGenerator when subscription filter strings are generated in
	 * ValidateFilterString.
	 */
	IGeneratorLog genLog = null;

	/**
	 * Derives all pool state once, so the diagram must have an internal pool when the validator is
	 * created; later changes to the diagram's pool choice are not picked up.
	 */
	public ProcessGenerationValidator(IBusinessProcessDiagram businessProcessDiagram, IGeneratorLog genLog) {
		this.bpd = businessProcessDiagram;
		this.pool = BpdUtil.getAnInternalPool(bpd);
		this.stepsList = pool.getMasterStepsMap().values();
		this.transitions = pool.listTransitions();
		this.connMgr = new GeneratorConnectionManager(ServerConfigurationManager.listLogicalServers (), null);
		this.errorStack = new LinkedList<CodeGenMessage>();
		this.warningStack = new LinkedList<CodeGenMessage>();
		// Order matters: the messages rely on the name being first and the version second.
		this.codeGenMessageArgs = new Vector<String>();
		this.codeGenMessageArgs.add(bpd.getProcessName());
		this.codeGenMessageArgs.add(bpd.getProcessVersion());
		this.genLog = genLog;
	}

	/**
	 * Runs every check and returns true only if each check whose result is kept passed. The first
	 * three gating checks end validation at once. Later checks keep running after a failure so
	 * that more messages are gathered, and the last group runs only while everything has passed so
	 * far.
	 */
	public boolean validate() {		
		boolean valid = true;
		// Runs before any gating check, so its warnings show up even when validation stops at the
		// internal pool check.
		maxLoopCountFieldWarning();
		//checkInternalPool
		if(!checkInternalPool()) {
			return false;
		}
		
		//checkLogicalServerState
		if (!checkLogicalServerState()) {
			return false;
		}
		
		//ValidateProcessIdKey
		if (valid && !ValidateProcessIdKey()) {
			return false;
		}
		// valid is still true at this point, so the process calendar check always runs. A missing
		// alias adds to errorStack and fails validation.
		if (valid) {
			valid = validateProcessBusinessCalendar();	
		}
		// These three checks only add warnings and never change valid.
		warnProjectNamePunyCoded();
		WarnWmSubprocessWithLoopExpression();	
		warnUnsynchORAtContainerEnd();
		// checkSubscriptionsExist
		if (valid) {
			valid = checkSubscriptionsExist();
		} else {
			checkSubscriptionsExist();
		}
		// checkPublicationsExist
		if (valid) {
			valid = checkPublicationsExist();
		} else {
			checkPublicationsExist();
		}
		// checkISServicesExist
		if (valid) {
			valid = checkISServicesExist();
		} else {
			checkISServicesExist();
		}
	
		//ValidateTransitions
		if (valid) {
			valid = ValidateTransitions();
		} else {
			ValidateTransitions();
		}
		
		//ValidateSubscriptionFilterFieldNames
		if (valid) {
			valid = ValidateSubscriptionFilterFieldNames();
		} else {
			ValidateSubscriptionFilterFieldNames();
		}
		
		//validateSubscriptionConnectionType
		if (valid) {
			valid = validateSubscriptionConnectionType();
		} else {
			validateSubscriptionConnectionType();
		}
		
		//ValidateFilterString
		if (valid) {
			valid = ValidateFilterString();
		} else {
			ValidateFilterString();
		}
		
		
		// ValiateContainerStartSteps
		if (valid) {
			valid = ValiateContainerStartSteps();
		} else {
			ValiateContainerStartSteps();
		}
		
		// validate boundary events
		if (valid) {
			valid = validateBoundaryEventsOnContainers();
		} else {
			validateBoundaryEventsOnContainers();
		}
		
		// checkBusinessCalendarExist
		if (valid) {
			valid = checkBusinessCalendarExist();
		} else {
			checkBusinessCalendarExist();
		}	
		
		// ValidateCallActivitySteps
		if (valid) {
			// From here on each check runs only while all earlier checks passed; after a failure
			// these checks are skipped and add nothing.
			valid = ValidateCallActivitySteps();
		}
		
		// ValidateWmRuleSteps
		if (valid) {
			ValidateWmRuleSteps();
		}
		
		// ValidateStepJMSProperties
		if (valid) {
			valid = ValidateStepJMSProperties();
		}
		
		//compares the stage details stored in DB with the current process
		if (valid) {
			valid = CompareStages();
		}
		return valid;
	}	
	
	/**
	 * Compares the stages stored in the database for this process with the stages in the current
	 * configuration and warns once for each stage of the larger set that has no equal in the
	 * smaller set. It returns true in every path, so stage differences never fail validation. A
	 * SQLException only prints its stack trace.
	 */
	private boolean CompareStages() {
		try {
			boolean matched = false;
			Set<IStage> dbStages = DBUtils.getStagesFromDatabase(bpd);
			Set<IStage> currentStages = bpd.getBusinessProcessConfig().getStages();
			Set<IStage> outerLoopStages = null;
			Set<IStage> innerLoopStages = null;
			// The larger set drives the outer loop, and the current stages win a tie. E.g.
			// database {A,B,C} against current {A,B} warns for C, and database {A} against current
			// {A,B} warns for B. With equal sizes, a stage found only in the database is not
			// reported.
			if (dbStages.size() > currentStages.size()) {
				outerLoopStages = dbStages;
				innerLoopStages = currentStages;
			} else {
				outerLoopStages = currentStages;
				innerLoopStages = dbStages;
			}

			for (IStage s1 : outerLoopStages) {
				matched = false;
				for (IStage s2 : innerLoopStages) {
					// Matching relies on IStage.equals, so whatever that method compares decides
					// whether a stage counts as unchanged.
					if (s2.equals(s1)) {
						// found
						matched = true;
						break;
					}
				}
				if (!matched) {
					CodeGenMessage msg;

					msg = new CodeGenMessage(
							messageId,
							null,
							Messages
									.getString(
											"ProcessGenerationValidator.Warning.StageCompare", //$NON-NLS-1$
											new Object[] { s1.getName()}),
							"Warning");
					messageId++;
					warningStack.add(msg);
				}
			}
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Adds one warning for each container of the first internal pool that has a loop maximum field
	 * set, naming the field and the container. It never adds an error and never affects the
	 * result.
	 */
	public void maxLoopCountFieldWarning(){
		Iterator containerIter = getInternalPoolContainerList(bpd).iterator();
		while (containerIter.hasNext()){
			IContainerStep container = (IContainerStep) containerIter.next();
			if(container.getLoopMaximumField()!=null){
				CodeGenMessage msg;
				msg = new CodeGenMessage(
						messageId,
						"",
						Messages
								.getString(
										"ProcessGenerationValidator.Warning.MaxLoopCountFieldOnLastStep", //$NON-NLS-1$
										new Object[] { container.getLoopMaximumField(), container.getName() }), //$NON-NLS-1$
						"Warning");
				messageId++;
				warningStack.add(msg);
			}
		
		}
		
	}

	/**
	 * Handles call-activity invokes that point to a fixed referenced process of subtype RSP. It
	 * loads that process by the invoke id and scans its internal pool for receive steps using the
	 * EDA protocol. The first such receive step adds a message to warningStack and makes the whole
	 * method return false, which ends the scan over the remaining steps.
	 */
	private boolean ValidateCallActivitySteps() {
		boolean valid = true;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IInvokeStep) {
				IInvokeStep invokeStep = (IInvokeStep) step;
				if (invokeStep.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)&& 
						!invokeStep.getIsDynamicReferenceProcess() 
						&& invokeStep.getInvokeSubType().equals(IInvokeStep.InvokeSubType.RSP)) {
					IBusinessProcessDiagram refBpd=null;
					// Any exception while loading or scanning the referenced process is caught and
					// ignored, so that step passes.
					try{
						refBpd=ProcessEditorUtils.loadProcessById(invokeStep.getInvokeId());
						IPool rspPool = BpdUtil.getAnInternalPool(refBpd);
						Collection<IStep> rspStepsList=rspPool.getMasterStepsMap().values();
						Iterator<IStep> rspIter = rspStepsList.iterator();
						while(rspIter.hasNext()){
							IStep rspStep=rspIter.next();
							if (rspStep instanceof IReceiveStep) {
								IReceiveStep receiveStep = (IReceiveStep) rspStep;
								if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
									CodeGenMessage msg = new CodeGenMessage(
											messageId,
											step.getUid().toString(),
											Messages
													.getString(
															"ProcessGenerationValidator.Error.NoEDAForWebMethodsReferencedProcess", //$NON-NLS-1$
															new Object[] {
																	Messages.getString("ProcessGenerationValidator.Error.NoEDAForWebMethodsReferencedProcess"),
																	receiveStep.getUid(), step.getName() }), //$NON-NLS-1$
											codeGenMessageArgs,
											"Error");
							
									messageId++;
									warningStack.add(msg);
									return false;
								}
							
					    	}
							
						}
					}catch(Exception e){
						 
					}
						
				}
					
			}
		}			
	return valid;
}
	
	/**
	 * Returns the live error list, holding messages from every check run so far.
	 */
	public Collection<CodeGenMessage> getErrors() {
		return errorStack;
	}
	
	/**
	 * Returns the live warning list, in the order the checks added them.
	 */
	public Collection<CodeGenMessage> getWranings() {
		return warningStack;
	}
	
	/**
	 * Warns when ProcessIDUtil reports the package name as punycoded; the message is given a fixed
	 * character list and the package name.
	 */
	public void warnProjectNamePunyCoded() {
		if(ProcessIDUtil.isPunyCoded(bpd.getPackageName())) {
		
			CodeGenMessage msg = new CodeGenMessage(
					messageId,
					null,
					Messages
							.getString(
									"ProcessGenerationValidator.Warning.ProjectNamePunycoded", //$NON-NLS-1$
									new Object[] { "- #&@^!%*:$./\\`;,~+=)(|}{][><\"",  bpd.getPackageName()}), //$NON-NLS-1$
					"Warning");
			messageId++;
			warningStack.add(msg);
		}		
	}

	/**
	 * Works in two passes over the pool's steps, skipping steps of external pools. The first pass
	 * finds out whether any non-case task step exists and warns for case-subtype task invokes with
	 * no task case. The second pass connects once to each distinct logical server, checks for the
	 * WmPRT package, checks eForm content repositories and, when task steps exist, checks the task
	 * client package. A failed package or connection check makes the result false.
	 */
	public boolean checkLogicalServerState() {
	
		boolean valid = true;	
		List<String> checkedLogicalServer = new LinkedList<String>();
		boolean containsTaskStep = false;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IPoolStep) {
				IPool pool = ((IPoolStep) step).getPool();
				if (pool != null) {
					if (pool.isExternal()) {
						continue;
					}
				}		
			}
			if (step instanceof IInvokeStep) {
				IInvokeStep.InvokeType invokeType = ((IInvokeStep) step).getInvokeType();
				IInvokeStep.InvokeSubType invokeSubType = ((IInvokeStep)step).getInvokeSubType();
				// The first non-case task step breaks out of the first pass, so case-subtype steps
				// that come after it are not checked for a missing task case.
				if(invokeType.equals(IInvokeStep.InvokeType.TASK) && !invokeSubType.equals(IInvokeStep.InvokeSubType.CASE) ) {
					containsTaskStep = true;
					break;
				}else if (IInvokeStep.InvokeSubType.CASE.equals(invokeSubType)){
					ICase taskCase = ((IInvokeStep)step).getTaskCase();
					if(taskCase == null || taskCase.equals("")) {
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								step.getUid().toString(),
								Messages
										.getString("ProcessGenerationValidator.NoTaskCaseSpecified"), //$NON-NLS-1$
								codeGenMessageArgs,
								"Warning");
						messageId++;
						warningStack.add(msg);
					}
				}
			}	
		}
		// Second pass: each logical server is handled by the first step that names it, so an eForm
		// receive step is checked only when it is the first step seen on its server.
		Iterator<IStep> iter1 = this.stepsList.iterator();
		while (iter1.hasNext()) {
			IStep step = iter1.next();
			if (step instanceof IPoolStep) {
				IPool pool = ((IPoolStep) step).getPool();
				if (pool != null) {
					if (pool.isExternal()) {
						continue;
					}
				}
			}		
		
			String logicalServer = step.getLogicalServer();
			
			// Timer event steps never cause a server to be connected or recorded.
			if (!(step instanceof ITimerEventStep)) {
				// E.g. steps on servers S1, S1, S2 give two connection attempts, one for S1 and
				// one for S2.
				if (!checkedLogicalServer.contains(logicalServer)) {
					checkedLogicalServer.add(logicalServer);
					try {
						
						IIntegrationServerClient isClient = connMgr.getConnectionToIS(logicalServer);
						isClient.clearCache();
						
						// A missing WmPRT package adds an error and skips the eForm and task
						// client checks for this server.
						if(!PackagesFoundonIS(isClient, logicalServer,PRT)) {
							valid = false;
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
									.getString(
											"PRTFragmentGenerator.WmPrt.Unavailable", //$NON-NLS-1$
											new Object[] { logicalServer }),
									"Error");
							messageId++;
							errorStack.add(msg);	
							continue;
						} else {
							if (step instanceof IReceiveStep) {
								IReceiveStep eForm = (IReceiveStep)step;
								if (eForm.isEForm()) {
									// The eForm check runs before valid is read, so its messages
									// are produced even when an earlier server already failed.
									valid = checkEFormJCRExists (eForm, logicalServer, isClient) && valid;
								}
							}
						}
						// warn up front when task steps exist but the task client package is missing
						if (!containsTaskStep) {
							continue;
						}					
						// A missing task client package only adds a warning, and only when the
						// first pass found a non-case task step.
						if(!PackagesFoundonIS(isClient, logicalServer,TASK)) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"PRTFragmentGenerator.wmtaskclient.Unavailable", //$NON-NLS-1$
													new Object[] { logicalServer }),
									"Warning");
							messageId++;
							warningStack.add(msg);
						}

					} catch(Exception e) {
						e.printStackTrace();
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								step.getUid().toString(),
								Messages
									.getString(
									"ProcessGenerationValidator.Error..unableToConnectToIS", //$NON-NLS-1$
									new Object[] {logicalServer }),
								"Error");
								e.getMessage();
								e.toString();
						messageId++;
						errorStack.add(msg);
						valid = false;					
					}
				}
			}
		}
	// The count includes servers whose checks failed; e.g. with volatile tracking on and steps on
	// two servers, one warning is added.
	if (bpd.isVolatileTracking() && checkedLogicalServer.size() > 1 ) {		
			CodeGenMessage msg = new CodeGenMessage(
						messageId,
						"",
						Messages
								.getString(
										"ProcessGenerationValidator.distributedVolatileTracking"), //$NON-NLS-1$
						"",
						"Warning");
			messageId++;
			warningStack.add(msg);
	}

		return valid;
	}
	/**
	 * Asks the server, through the wm.prt.eforms jcrExists service, about the content repository
	 * configured for an eForm receive step. It sends the friendly name and the output document
	 * type as "namespace:local". It then reads three flags in order: exists, jcrRunning and
	 * jcrMatches. The first false flag adds its own error and becomes the result, and flags after
	 * it are not read. The step's output message type must be non-null, since its parts are read
	 * directly.
	 */
	private boolean checkEFormJCRExists(IReceiveStep step, String logicalServer, 
			IIntegrationServerClient isClient) throws IntegrationServerConnectionException {	
		
		IData jcr = IDataFactory.create();
		IDataCursor cursor = jcr.getCursor();
		
		String friendlyName = step.getEFormContentRepositoryFriendlyName();
		cursor.insertAfter("friendlyName", friendlyName);
		QName subMsgType = step.getOutputMessageType();
		String docType = new StringBuilder(subMsgType.getNamespaceURI()).append(
		COLON).append(subMsgType.getLocalPart()).toString();
		cursor.insertAfter("docType", docType);
		// The input cursor is released before the call, and a new cursor is opened on the returned
		// output.
		cursor.destroy();
		
		IData output = isClient.invoke("wm.prt.eforms", "jcrExists", jcr);
		
		cursor = output.getCursor();
		boolean valid = IDataUtil.getBoolean(cursor, "exists");
		if (!valid) {
			messageId++;
			CodeGenMessage eFormMsg = new CodeGenMessage(
					messageId,
					step.getUid().toString(),
					Messages
							.getString(
									"PRTFragmentGenerator.EForm.JCRError", //$NON-NLS-1$
									new Object[] { friendlyName, logicalServer }),
					"Error");
			errorStack.add(eFormMsg);			
		} else {
			valid = IDataUtil.getBoolean(cursor, "jcrRunning");
			if (!valid) {
				messageId++;
				CodeGenMessage eFormJCRDownMsg = new CodeGenMessage(
						messageId,
						step.getUid().toString(),
						Messages
							.getString(
								"PRTFragmentGenerator.EForm.JCRDown", //$NON-NLS-1$
								new Object[] { friendlyName, logicalServer }),
						"Error");
				errorStack.add(eFormJCRDownMsg);									
			} else {					
				valid = IDataUtil.getBoolean(cursor, "jcrMatches");
				if (!valid) {
					// When the repository does not match, the server's currentDocType is put in
					// the message next to the friendly name and the server.
					String currDocType = IDataUtil.getString(cursor, "currentDocType");
					messageId++;
					CodeGenMessage eFormJCRDiffDocMsg = new CodeGenMessage(
							messageId,
							step.getUid().toString(),
							Messages
									.getString(
											"PRTFragmentGenerator.EForm.JCRDiffDoc", //$NON-NLS-1$
											new Object[] { friendlyName, logicalServer, currDocType }),
							"Error");
					errorStack.add(eFormJCRDiffDocMsg);	
				}				
			}			
		}
		
		return valid;
	}
	/**
	 * Looks up the package chosen by type (PRT, TASK or WMBUSINESSRULE) and returns whether it was
	 * found. A type code outside these three matches no case and returns true. Any exception
	 * returns false, so a lookup failure is reported the same way as a missing package.
	 */
	public boolean PackagesFoundonIS(IIntegrationServerClient isClient, String logicalServer,int type) {
		boolean valid = true;
		try {
			switch (type) {
			case PRT:
				NSPackage nsPackage = isClient.getPackage("WmPRT");
				if (nsPackage == null) {
					valid = false;
				}
				break;
			case TASK:	
				NSPackage taskClientPackage = isClient.getPackage("WmTaskClient");
				if (taskClientPackage == null) {
					valid = false;
				}
				break;
			case WMBUSINESSRULE:
				NSPackage businessRulesPackage = isClient.getPackage("WmBusinessRules");
				if (businessRulesPackage == null) {
					valid = false;
				}
				break;	
			}

		} catch (Exception e) {

			valid = false;
		}
		return valid;
	}
	
	/**
	 * Checks the subscribed document of every receive step. A null or "Unconfigured" output type
	 * is an error. An IS document type must exist as a node on the step's server. A trading
	 * networks document type must load through ProcessEditorUtils.loadTnDocFromIS. A connection
	 * failure skips the step and leaves the result unchanged.
	 */
	public boolean checkSubscriptionsExist() {
		boolean valid = true;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IReceiveStep) {
			try {
				IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
				isClient.clearCache();

				QName subMsgType = ((IReceiveStep) step)
						.getOutputMessageType();
				// QName equality compares both namespace and local part, so this matches only a
				// type with no namespace and local part "Unconfigured".
				if(subMsgType==null||subMsgType.equals(new QName("Unconfigured"))){ //$NON-NLS-1$
					CodeGenMessage msg = new CodeGenMessage(
							messageId,
							step.getUid().toString(),
							Messages
									.getString(
											"ProcessGenerationValidator.Error.FieldCannotBeNull", //$NON-NLS-1$
											new Object[] { Messages
													.getString("ProcessGenerationValidator.Subscription"), //$NON-NLS-1$
													step.getName()}),
							codeGenMessageArgs,
							"Error");
					messageId++;
					errorStack.add(msg);
					valid =false;
				}	else{							
					// IS document types are checked by qualified node name, e.g.
					// "orders.docs:Order".
					if(WmISTypes.isISDocumentType(subMsgType)){
					String recQualName = new StringBuilder(subMsgType
							.getNamespaceURI()).append(COLON).append(
							subMsgType.getLocalPart()).toString();
				
					if (!isClient.nodeExists(recQualName)) {
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								step.getUid().toString(),
								Messages
										.getString(
											"ProcessGenerationValidator.Error.FieldForStepNotExists", //$NON-NLS-1$
											new Object[] {
													Messages.getString("ProcessGenerationValidator.Subscription"), //$NON-NLS-1$
													recQualName, step.getName(), step.getLogicalServer() }),
								codeGenMessageArgs,
								"Error");
						messageId++;
						errorStack.add(msg);
						valid = false;
					}
					
				} else {
						// The type's IS short code is compared as text against the TN document
						// type code; other non-IS-document types are not checked further.
						String docType = Short.toString(WmISTypes
								.getISTypeShort(subMsgType));
						WmISTypes.getTypeAsISRecordQualifiedName(subMsgType);
						ServerDoc tnDoc = null;
						if (docType.equals(Short
								.toString(FieldTypeConstants.TYPE_TNDOC))) {
							if (ProcessEditorUtils
									.loadTnDocFromIS(step
											.getLogicalServer(), subMsgType
											.getLocalPart(), bpd) == null) {	
								Map<String, ITnDocWrapper> tnCache = bpd.getCachedTnDocs();	
								ITnDocWrapper wrapper = tnCache.get(step.getLogicalServer()+ subMsgType.getLocalPart());
								// The message names the document by its local part whenever tnDoc
								// is null.
								String errorDocName ="";
								if(tnDoc !=null){
									errorDocName = tnDoc.toString();
								}else{
									errorDocName = subMsgType.getLocalPart();
								}
								 
								CodeGenMessage msg = new CodeGenMessage(
										messageId,
										step.getUid().toString(),
										Messages
												.getString(
														"ProcessGenerationValidator.Error.FieldForStepNotExists", //$NON-NLS-1$
														new Object[] {
																Messages.getString("ProcessGenerationValidator.TNSubscription"), //$NON-NLS-1$
																errorDocName,
																step.getName(), step.getLogicalServer()}),
										codeGenMessageArgs,
										"Error");
								messageId++;
								errorStack.add(msg);
								valid = false;
							
							}							
						}
					 

					}
				}
				} catch (IntegrationServerConnectionException e) {
					continue;
				}
			}
		}
		return valid;
	}
	
	/**
	 * Runs two checks on every step. Any step that provides outputs gets an error for each output
	 * data item whose type is null. Receive steps also have their filter condition's field paths
	 * resolved through ValidateFilterFieldNames. If anything throws while the filter is read or
	 * resolved, one generic invalid-field error is added for that step.
	 */
	public boolean ValidateSubscriptionFilterFieldNames() {
		boolean valid = true;
		Iterator<IStep> iter = this.stepsList.iterator();
			while (iter.hasNext()) {
				
				IStep step = iter.next();
				
				if (step instanceof IOutputProvider) {
					IOutputProvider outputStep = (IOutputProvider) step;
					List<ILogicalDataItem> outputList = outputStep.listOutputLogicalData();
					 
					Iterator outputIter = outputList.iterator();
					while (outputIter.hasNext()) {
						ILogicalDataItem dataItem = (ILogicalDataItem) outputIter.next();
						
						if(dataItem.getType()==null){
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
												"ProcessGenerationValidator.Error.FieldForStepNotExists", //$NON-NLS-1$
												new Object[] {
														Messages.getString("ProcessGenerationValidator.Subscription"), //$NON-NLS-1$
														dataItem.getDisplayName(), step.getName(), step.getLogicalServer() }),
									codeGenMessageArgs,
									"Error");
							messageId++;
							errorStack.add(msg);
							valid = false;
						}							
					}						
				}	
				
				if (step instanceof IReceiveStep) {
					try{					
						IWmExpression wmExpression = (IWmExpression)(((IReceiveStep) step)).getFilterCondition().getExpression();
						String args[] = new String[1];
						args[0] = step.getName();
						// Field types for the expression rows are loaded for the step's diagram
						// before the paths are resolved.
						ProcessEditorUtils.loadExpressionRowFieldTypes(
								((IReceiveStep) step).getParentContainer().getBusinessProcessDiagram());
						// The filter check runs before valid is read, so its messages are produced
						// even after an earlier failure.
						valid = ValidateFilterFieldNames(wmExpression,step, false) && valid;					
					}catch(Exception e){
						CodeGenMessage msg = new CodeGenMessage(messageId,
								step.getUid().toString(),
								Messages
								.getString(
										"ProcessGenerationValidator.Error.SubscriptionFilter.InvalidField", new Object[] {}), "Error"); //$NON-NLS-1$
						messageId++;
						errorStack.add(msg);
						valid = false;
					}	
				}			 
			}	
		return valid;
	}
	
	/**
	 * Requires that every subscription-protocol receive step that starts the process, and every
	 * invoke-receive step, uses documents that share one connection alias on their servers. The
	 * first non-empty alias seen becomes the reference. The first mismatch adds an error and stops
	 * the loop. An exception for one step adds the same error but the loop goes on.
	 */
	public boolean validateSubscriptionConnectionType() {
		boolean valid = true;
		
		String connAlias = null;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep iStep = iter.next();
			
			if  (iStep instanceof IReceiveStep  && ((IReceiveStep)iStep).isStartStep()|| (iStep instanceof IInvokeReceiveStep)) {
				IReceiveStep step = (IReceiveStep) iStep;
				QName subscriptionDocType;
				
					if (step.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.SUBSCRIPTION)){
						subscriptionDocType = step.getOutputMessageType();
						if(subscriptionDocType!=null) {
							try {
								IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
								String docName = new StringBuilder(subscriptionDocType.getNamespaceURI()).append(
								COLON).append(subscriptionDocType.getLocalPart()).toString();
								
								String connType = isClient.getConnectionAliasType(docName);
								String currentConnAlias = isClient.getConnectionAlias(docName);
								
								// A null or empty reference is replaced by the current step's
								// alias without comparing, e.g. aliases "", "X", "X" pass, while
								// "X", "X", "Y" fail at the third step.
								if ((connAlias == null || connAlias.equals(""))) {
									connAlias = currentConnAlias;
								} else if (!connAlias.equals(currentConnAlias)) {
									CodeGenMessage msg = new CodeGenMessage(
											messageId,
											step.getUid().toString(),
											Messages
													.getString(
														"ProcessGenerationValidator.Error.subscriptionConnectionAliasNotMatched", //$NON-NLS-1$
														new Object[] {}),
											"Error");
									messageId++;
									errorStack.add(msg);
									valid = false;	
									break;
								}
															
								// The connection type is only printed to standard output and plays
								// no part in the result.
								System.out.println("docType: " + docName + "; connType: " + connType);							 
							} catch (Exception e) {
								CodeGenMessage msg = new CodeGenMessage(
										messageId,
										step.getUid().toString(),
										Messages
												.getString(
													"ProcessGenerationValidator.Error.subscriptionConnectionAliasNotMatched", //$NON-NLS-1$
													new Object[] {}),
										"Error");
								messageId++;
								errorStack.add(msg);
								valid = false;								
							}
						}
					}		
				
			}
		}				
		return valid;
	}
	
	
	/**
	 * Resolves the left field path of each row whose left operand is an IS document type against
	 * the document record on the step's server. The path is walked through nested documents down
	 * to its last field, whose type and dimension are then looked up. Rows fail only when
	 * resolving throws, and each failing row adds one error naming its path.
	 */
	public boolean ValidateFilterFieldNames(IWmExpression wmExpression, IStep step, boolean transitionFilter) {
		boolean valid = true;
		ServerDoc serverDoc = null;
		for (int i = 0; i < wmExpression.getRowCount(); i++) {
			IWmExpression.IWmExpressionRow wmExpressionRow = wmExpression.getRowAt(i); 
			try{			
				QName subMsgType = wmExpressionRow.getLeftOperand().getType();
				wmExpressionRow.getLeftOperand().getDimension();
				wmExpressionRow.getLeftType();	
				if(WmISTypes.isISDocumentType(subMsgType)){
					String recQualName = new StringBuilder(subMsgType
							.getNamespaceURI()).append(COLON).append(
							subMsgType.getLocalPart()).toString();
					// Transition filters fetch the record again for every row. A subscription
					// filter reuses the record fetched for its first document-typed row in all
					// later rows.
					if (serverDoc == null || transitionFilter) { 
					IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
						serverDoc = isClient.getRecordByName(recQualName);
					}
					
					// A row is skipped without a message when no record was found or the row has
					// no field path.
					if(serverDoc == null || wmExpressionRow.getLeftFieldPath() == null || recQualName == null || recQualName.equals("")) {
						continue;
					}
					
					StringTokenizer tokenizer = new StringTokenizer(wmExpressionRow.getLeftFieldPath(), FIELD_PATH_SEPARATOR);
					String nextToken;
				
					ServerDoc nestedDoc = serverDoc;
					// E.g. "customer/address[2]/city": count starts at 3, the walk enters
					// "customer", then "address" (the index is removed first), and at count 1 it
					// looks up "city" in that nested document.
					int count = tokenizer.countTokens();

					while(tokenizer.hasMoreTokens()) {			
						nextToken = tokenizer.nextToken();
				
						//handle case where user selects data set from Document
						if(nextToken.contains("[")){
							nextToken = nextToken.substring(0, nextToken.indexOf("["));
						}		    
			    			    
						if(count==1) {
							//last recordvar, find fieldname from this nestedDoc
							QName recVarType = getFieldTypeByFieldName(nestedDoc, nextToken);
							short leftFieldDimensions = getFieldDimensionByFieldName(nestedDoc, nextToken);		    					    		
							break;
						}else{
							//descend into the nested document
							nestedDoc = nestedDoc.getNestedDoc(nextToken);		    	
						}
						count--;
					}
				}
			}catch(Exception e){
				// The message key depends on whether the filter belongs to a transition or to a
				// subscription.
				String filterInvalidMsg = null;
				if (transitionFilter) {
					filterInvalidMsg = "ProcessGenerationValidator.Error.TransitionFilter.InvalidField";
				} else {
					filterInvalidMsg = "ProcessGenerationValidator.Error.SubscriptionFilter.InvalidField";
				}
				CodeGenMessage msg = new CodeGenMessage(messageId,
						step.getUid().toString(),
						Messages
						.getString(
								filterInvalidMsg, new Object[]{wmExpressionRow.getLeftFieldPath()}), 
						"Error");
				messageId++;
				errorStack.add(msg);
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * For each receive step it first checks the filter expression with
	 * validateConditionalExpression and then has ConditionGenerator build the broker filter
	 * string. The first step whose expression check fails ends the method with false.
	 * ImplExceptions with three known message texts become specific errors and return false. Any
	 * other exception, including an ImplException with a different text, lets the step pass.
	 */
	public boolean ValidateFilterString() {
		Iterator<IStep> iter = this.stepsList.iterator();			
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IReceiveStep) {
				try {		 
					IWmExpression wmExpression = (IWmExpression)(((IReceiveStep) step)).getFilterCondition().getExpression();
					String args[] = new String[1];
					args[0] = step.getName();					
					if (validateConditionalExpression(wmExpression, false, args, step.getUid().toString())) {
						ConditionGenerator.generateBrokerFilterString(wmExpression, genLog);
					} else {
						return false;
					}
				} catch (Exception e) {
					if(e instanceof ImplException){
						// The exception text is matched exactly, so a change to the generator's
						// message text makes that case pass without an error.
						if (e.getMessage().equals("Missing Comparison Value (RHS)")) {
							CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(),
									Messages.getString("ProcessGenerationValidator.Error.MissingComparisonValue", new Object[] {
											Messages.getString("ProcessGenerationValidator.Error.SubscriptionFilter"), step.getName() }),
									codeGenMessageArgs, "Error");
							messageId++;
							errorStack.add(msg);
							return false;
						} else if (e.getMessage().equals("Missing chain operator")) {
							CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(),
									Messages.getString("ProcessGenerationValidator.Error.MissingFilterOperator", new Object[] {
											Messages.getString("ProcessGenerationValidator.Error.SubscriptionFilter"), step.getName() }),
									codeGenMessageArgs, "Error");
							messageId++;
							errorStack.add(msg);
							return false;
						} else if (e.getMessage().equals("Unexpected chain operator")) {
							CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(),
									Messages.getString("ProcessGenerationValidator.Error.UnexpectedFilterOperator", new Object[] {
											Messages.getString("ProcessGenerationValidator.Error.SubscriptionFilter"), step.getName() }),
									codeGenMessageArgs, "Error");
							messageId++;
							errorStack.add(msg);
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Checks the published document of every publish step. A null or "Unconfigured" input type is
	 * an error, and an IS document type that does not exist on the step's server is an error. A
	 * document that exists but is not publishable only adds a warning. Other document types are
	 * not checked, and a connection failure skips the step.
	 */
	public boolean checkPublicationsExist() {
		boolean valid = true;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IPublishStep) {			
			try {
				IIntegrationServerClient isClient = connMgr
						.getConnectionToIS(step.getLogicalServer());

				QName pubMsgType = ((IPublishStep) step)
						.getInputMessageType();
				if(pubMsgType==null||pubMsgType.equals(new QName("Unconfigured"))){ //$NON-NLS-1$
					CodeGenMessage msg = new CodeGenMessage(
							messageId,
							step.getUid().toString(),
							Messages
									.getString(
											"ProcessGenerationValidator.Error.PubDocCannotBeNull", //$NON-NLS-1$
											new Object[] { Messages
													.getString("ProcessGenerationValidator.Publication"), //$NON-NLS-1$
													step.getName()}),
							codeGenMessageArgs,
							"Error");
					messageId++;
					errorStack.add(msg);
					valid =false;
				}else{
				if (WmISTypes.isISDocumentType(pubMsgType)) {
					String recQualName = new StringBuilder(pubMsgType
							.getNamespaceURI()).append(COLON).append(
							pubMsgType.getLocalPart()).toString();
					if (!isClient.nodeExists(recQualName)) {
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								step.getUid().toString(),
								Messages
										.getString(
												"ProcessGenerationValidator.Error.FieldForStepNotExists", //$NON-NLS-1$
												new Object[] {
														Messages.getString("ProcessGenerationValidator.Publication"), //$NON-NLS-1$
														recQualName, step.getName(),step.getLogicalServer() }),
								codeGenMessageArgs,
								"Error");
						messageId++;
						errorStack.add(msg);			
						valid = false;
					} else {
						// Reading the record needs the concrete IntegrationServerClient, since the
						// interface offers only nodeExists here.
						NSRecord rd=((IntegrationServerClient)isClient).getRecord(NSName.create(recQualName));
						if(!rd.isPublishable()){
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Warning.FieldForStepNotPublishable", //$NON-NLS-1$
													new Object[] {
															Messages
																	.getString("ProcessGenerationValidator.Publication"), //$NON-NLS-1$
															recQualName, step.getName(),
															step.getLogicalServer() }),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);
						}
						
				}
					
				}	
			}}
			catch (IntegrationServerConnectionException e) {
				continue;
			}
			}	
		}
		return valid;
	}
	
	/**
	 * Checks invokes of WMRULE rule subtype against the rule signature returned by
	 * StepSignatureMetadataUtil. In order it checks the project id, the rule set name and
	 * category, the counts of logical data and parameters, and finally parameter names and types.
	 * Every problem adds a warning, and most of them return at once, ending the scan of all
	 * remaining steps. Only compareWmRuleParameters changes the returned flag.
	 */
	public boolean ValidateWmRuleSteps() {
		boolean valid = true;
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IInvokeStep) {
				IInvokeStep invoke = (IInvokeStep) step;
				if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE) && invoke.getInvokeSubType() != null && invoke.getInvokeSubType().equals(IInvokeStep.InvokeSubType.WMRULE)) {
					try {
						String projectId = ((IInvokeStep) step).getInvokeContainer();
						
						// A null or empty project id ends the scan with a warning.
						if(projectId == null || projectId.equals("") || projectId.length() < 1) {
							
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
									.getString(
											"ProcessGenerationValidator.Error.InvalidRuleProjectName", //$NON-NLS-1$
											new Object[] {
											Messages.getString("ProcessGenerationValidator.Error.RuleProjectNameNull"),
											projectId, step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);
							return valid;
						}
						
						String metaphorId = ((IInvokeStep) step).getExtendedProperty("ruleSetName");
						if(metaphorId == null || metaphorId.equals("") || metaphorId.length() < 1) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidRuleMetaphorName", //$NON-NLS-1$
													new Object[] {
													Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorNameNull"),
													projectId, step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);
							return valid;
						}
						
						String ruleSetCategory = ((IInvokeStep) step).getExtendedProperty("ruleSetCategory");						
						if(ruleSetCategory == null) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidRuleMetaphorCategoryName", //$NON-NLS-1$
													new Object[] {
													Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorCategoryNameNull"),
													projectId, step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);
							return valid;
						}
						
						// Input (true) and output (false) signatures are fetched separately for
						// the same project, category and rule set.
						List<IPart> metadataInputParameters = StepSignatureMetadataUtil.getWmRuleStepMetadataParameters(true, 1, projectId,  ruleSetCategory, metaphorId, null);
						List<IPart> metadataOutputParameters = StepSignatureMetadataUtil.getWmRuleStepMetadataParameters(false, 1, projectId,  ruleSetCategory, metaphorId, null);
						
						if(((IInvokeStep) step).listInputLogicalData() == null || ((IInvokeStep) step).listInputLogicalData().size() < 0 ) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.NullInputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);							
							return valid;
						}						
												
						if(((IInvokeStep) step).listOutputLogicalData() == null || ((IInvokeStep) step).listOutputLogicalData().size() < 0) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.NullOutputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);
							return valid;
						}
						
						// Fewer input data items than signature inputs gives a warning, while more
						// are allowed here; e.g. a signature of 3 against 2 items warns.
						if(((IInvokeStep) step).listInputLogicalData().size() < metadataInputParameters.size() ) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidNoOfInputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);				
							return valid;
						}
						
						if(((IInvokeStep) step).listOutputLogicalData().size() < metadataOutputParameters.size() ) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidNoOfOutputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);				
							return valid;
						}
						
						// The input parameter list must match the signature count exactly, e.g. 3
						// against 4 warns.
						if(((IInvokeStep) step).getInputParameterList().size() != metadataInputParameters.size()) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidNoOfInputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
							messageId++;
							warningStack.add(msg);				
							return valid;
						}					
							
						// Only when the output parameter count matches are both directions
						// compared by name and type; a mismatch in either adds a warning and the
						// scan moves on to the next step.
						if(((IInvokeStep) step).getOutputParameterList().size() == metadataOutputParameters.size()) {
							
							List<IWmBusinessRuleDataItem> stepParamList = ((IInvokeStep) step).getInputParameterList();
							List<ILogicalDataItem> logicalDataItemList = ((IInvokeStep) step).listInputLogicalData();
							valid = compareWmRuleParameters(step, metadataInputParameters, stepParamList, logicalDataItemList);
							if(!valid) {
								CodeGenMessage  msg =  new CodeGenMessage(
										messageId,
										step.getUid().toString(),
										Messages
												.getString(
														"ProcessGenerationValidator.Error.InvalidNoOfInputParameters", //$NON-NLS-1$
														new Object[] {step.getName()}),
										codeGenMessageArgs,
										"Warning");
							messageId++;
							warningStack.add(msg);				
							}
								
							stepParamList = ((IInvokeStep) step).getOutputParameterList();
							logicalDataItemList = ((IInvokeStep) step).listOutputLogicalData();
							valid = compareWmRuleParameters(step, metadataOutputParameters, stepParamList, logicalDataItemList);
							
							if(!valid) {
								CodeGenMessage  msg =  new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
											.getString(
													"ProcessGenerationValidator.Error.InvalidNoOfOutputParameters", //$NON-NLS-1$
													new Object[] {step.getName()}),
									codeGenMessageArgs,
									"Warning");
								messageId++;
								warningStack.add(msg);				
							}								
						} else {
							CodeGenMessage  msg = new CodeGenMessage(
									messageId,
									step.getUid().toString(),
									Messages
										.getString(
												"ProcessGenerationValidator.Error.InvalidNoOfOutputParameters", //$NON-NLS-1$
												new Object[] {Messages.getString("ProcessGenerationValidator.Error.RuleOutputParametersNull"), 
													projectId, step.getName()}),
									codeGenMessageArgs,
									"Warning");
									messageId++;
									warningStack.add(msg);	
									return valid;
						}
					}catch(Exception e) {
							//just continue, dont break
					}
				}
			}			
		}	
		
		
		return valid;
	}
	
	
	/**
	 * For each signature parameter, requires a step parameter with the same name and then a
	 * logical data item with the same display name and the same type local part. The first
	 * signature parameter that fails returns false, and extra step parameters are ignored. E.g.
	 * signature amount:double with a data item "amount" of type double passes, but if that item's
	 * type is string the method fails.
	 */
	public boolean compareWmRuleParameters(IStep step, List<IPart> metadataInputParameters, List<IWmBusinessRuleDataItem> stepParamList, List<ILogicalDataItem> logicalDataItemList) {
		boolean valid = true;
		Iterator<IPart> metadataParamIter = metadataInputParameters.iterator();				
		while(metadataParamIter.hasNext()) {
			IPart metadataParam = metadataParamIter.next();
			boolean matches = false;
			Iterator<IWmBusinessRuleDataItem> stepParamIter = stepParamList.iterator();
			
			while(stepParamIter.hasNext()) {
				IWmBusinessRuleDataItem stepParam = stepParamIter.next();
				if(metadataParam.getName().equals(stepParam.getParameterName())) {
					matches = true;
					break;
				}
			}
			if(matches) {
				matches=false;
				Iterator<ILogicalDataItem> logicalDataItemIter = logicalDataItemList.iterator();
				while(logicalDataItemIter.hasNext()) {
					ILogicalDataItem steplogicalDataItem = logicalDataItemIter.next();
					if((metadataParam.getName().equals(steplogicalDataItem.getDisplayName())) && 
							metadataParam.getType().getLocalPart().equals(steplogicalDataItem.getType().getLocalPart())) {
						matches = true;
						break;
					}	
				}
			}	
			if(!matches) {
				valid = false;
				break;
			}			
		} 	
		return valid;
	}
	
	
	/**
	 * For IS service, web service and Blaze rule invokes with a non-empty invoke id, the id must
	 * exist as a node on the step's server. A missing node is an error, and a connection failure
	 * skips the step.
	 */
	public boolean checkISServicesExist() {
		boolean valid = true;		
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IInvokeStep) {
				IInvokeStep invoke = (IInvokeStep) step;
				if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.ISSERVICE)
						|| invoke.getInvokeType().equals(IInvokeStep.InvokeType.WEBSERVICE)
						|| (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE) && 
						IInvokeStep.InvokeSubType.BLAZERULE.equals(invoke.getInvokeSubType()))) {
					try {
						IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());					
						String invokeId = ((IInvokeStep) step).getInvokeId();
						if(invokeId != null && !invokeId.equals("")){
							if (!isClient.nodeExists(invokeId)) {
								CodeGenMessage msg = new CodeGenMessage(
										messageId,
										step.getUid().toString(),
										Messages
												.getString(
													"ProcessGenerationValidator.Error.FieldForStepNotExists", //$NON-NLS-1$
													new Object[] {Messages
														.getString("ProcessGenerationValidator.InvokeService"), //$NON-NLS-1$
														invokeId,step.getName(), step.getLogicalServer()}),
										codeGenMessageArgs,
										"Error");
								messageId++;
								errorStack.add(msg);
								valid = false;
							} 
						} 
					} catch (IntegrationServerConnectionException e) {
						continue;
					}
				}
			}
		}
		return valid;
	}
	
	/**
	 * Applies only when the process timeout uses a business calendar. The aliases are read from
	 * the logical server of the process's receive step, and the configured alias must equal one of
	 * them exactly. If the alias list cannot be read, the result is null, nothing is found and an
	 * error is added. A connection failure leaves the result true.
	 */
	private boolean validateProcessBusinessCalendar()
	{		
		boolean valid = true;
		if(bpd.getTimeout().isTimeoutValueCalendar())	{
			try {
				IIntegrationServerClient isClient = connMgr.getConnectionToIS(BpdUtil.getReceiveStepLogicalServer(bpd));				
				String[] cAliases = readCalendarAliasListFromIS(isClient, BpdUtil.getReceiveStepLogicalServer(bpd));
				boolean foundA = false;
				String cAlias = bpd.getTimeout().getCalendarAlias();
				// The loop tolerates a null alias list and simply finds nothing.
				for(int i=0; cAliases != null && i<cAliases.length; i++)
				{
					if(cAliases[i].equals(cAlias))
					{
						foundA = true;
					}
				}
				if(!foundA)	{
					// The message is tied to the process name, because this timeout belongs to the
					// process rather than to a step.
					CodeGenMessage msg = new CodeGenMessage(
							messageId,
							bpd.getProcessName(),						
							Messages
								.getString(
										"ProcessGenerationValidator.Error.BuisnessCalendarAliasForProcessNotExists", //$NON-NLS-1$
										new Object[] {cAlias, BpdUtil.getReceiveStepLogicalServer(bpd)}),
							codeGenMessageArgs, "Error");
					messageId++;
					errorStack.add(msg);
					valid = foundA;							
				}              
			} catch (IntegrationServerConnectionException e) {
			 
			}							
		}
		return valid;
	}
	
	/**
	 * Handles invoke steps whose AND join timeout uses a business calendar with a non-empty static
	 * alias. The alias must appear in the calendar list of the step's server. The first missing
	 * alias adds an error and ends the scan, while a connection failure skips the step.
	 */
	public boolean checkBusinessCalendarExist() {
		boolean valid = true;		
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IInvokeStep) {
				IInvokeStep invoke = (IInvokeStep) step;
				if (invoke.getJoin() != null &&   (invoke.getJoin().getType().equals(IJoin.JoinType.PRT_AND)&& invoke.getJoin().getAndJoinTimeout().isTimeoutValueCalendar())
						&&invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable()!=null && !(invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable()).equals("")) {	 
					try {					
					IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());				
					String[] cAliases = readCalendarAliasListFromIS(isClient, step.getLogicalServer());
					boolean foundA = false;
					String cAlias = invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable();
					for(int i=0; cAliases != null && i<cAliases.length; i++)
					{
						if(cAliases[i].equals(cAlias))
						{
							foundA = true;
						}
					}
					if(!foundA)	{
						CodeGenMessage msg = new CodeGenMessage(						
								messageId,
								step.getUid().toString(),
								Messages
									.getString(
											"ProcessGenerationValidator.Error.BuisnessCalendarAliasForStepNotExists", //$NON-NLS-1$
											new Object[] {cAlias, step.getUid(), step.getName(), step.getLogicalServer()}),
								codeGenMessageArgs, "Error");
						messageId++;
						errorStack.add(msg);
						valid = false;											
						break;
					}                    
				} catch (IntegrationServerConnectionException e) {
					continue;
				}							
		}
	}
}
		return valid;
	}
	
	
	/**
	 * Checks each transition of the pool. A missing source or target is an error. A condition
	 * written as a wm expression has its field paths resolved, and if that fails the transition's
	 * other checks are skipped. An unsatisfied-join transition leaving a multi-merge OR join is an
	 * error. IF transitions have their expression validated, and a failure there returns false at
	 * once, skipping all remaining transitions.
	 */
	private boolean ValidateTransitions() {
		boolean valid = true;

		Iterator it = transitions.iterator();		
		while (it.hasNext()) {
			ITransition transition = (ITransition) it.next();
			ITransitionSource source = transition.getSource();
			ITransitionTarget target = transition.getTarget();
			ITransition.TransitionType traisitionType = (ITransition.TransitionType) transition.getType();
			ICondition condition = transition.getCondition();
			if (source == null || target == null) {
				CodeGenMessage msg = new CodeGenMessage(
						messageId,
						transition.getUid().toString(),
						Messages
								.getString("ProcessGenerationValidator.Error.InvalidTransition"), //$NON-NLS-1$
						codeGenMessageArgs,
						"Error");
				messageId++;
				errorStack.add(msg);
				valid = false;
				continue;
			}

			IExpression expression = condition == null ? null : condition.getExpression();
			// Field paths are resolved against the source step's logical server, with the record
			// fetched again for each row.
			if (expression instanceof IWmExpression && !ValidateFilterFieldNames((IWmExpression)expression, source, true)) {
				valid = false;
				continue;
			} else { 
				 

			// For unsatisfied-join transitions the source's join is read directly, so such a
			// source is expected to have a join.
			if (traisitionType == ITransition.TransitionType.UNSATISFIEDJOIN) {
				System.out.println("DEBUG "+source.getJoin().getType().toString());
				String[] args = new String[] { source.getName(), target.getName() };	
				// The join type is compared by its text form.
				if(source.getJoin().getType().toString().equals("PRT_MULTIMERGE_OR")){
					String errorMessage = Messages
					.getString("ProcessGenerationValidator.Error.InvalidUnSatisfiedJoinTransition", args);
					CodeGenMessage msg = new CodeGenMessage(messageId, 
							transition.getUid().toString(), errorMessage, codeGenMessageArgs, "Error");
					messageId++;
					errorStack.add(msg);
					valid = false;
				}
								
			} else if (traisitionType == ITransition.TransitionType.IF
					&& expression instanceof IWmExpression) {

				IWmExpression wmExpression = (IWmExpression) expression;
				if (wmExpression == null)
					continue;

				String sourceName = source.getName();
				String targetName = target.getName();
				String[] args = new String[] { sourceName, targetName };

				if (!validateConditionalExpression(wmExpression, true, args, transition.getUid().toString())) {
					return false;
				}
			}
		}
		}
		return valid;
	}
	
	/**
	 * Checks each row of an expression and adds errors to errorStack under the id given. It checks
	 * that the right operand is present and not blank, that every row but the last has a chain
	 * operator, that boolean fields are compared with true or false, and that the compare value
	 * fits the field type. Every failing row adds one general error, which carries any format
	 * detail at its end.
	 */
	private boolean validateConditionalExpression(IWmExpression wmExpression, boolean isTransition, 
			String[] args, String id) {	
		boolean valid = true;

		int rowCount = wmExpression.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			IWmExpression.IWmExpressionRow wmExpressionRow = wmExpression.getRowAt(i);
			ILogicalDataItem leftLogicalDataItem = wmExpressionRow.getLeftOperand();			
			Object rightLogicalDataItem = wmExpressionRow.getRightOperand();
			
			boolean rightOperandValid = true;
			if (rightLogicalDataItem == null) {
				rightOperandValid = false;
			} else if (rightLogicalDataItem instanceof String) {
				String rightOperandString = (String) rightLogicalDataItem;
				if(rightOperandString == null || rightOperandString.trim().length() == 0) {
					rightOperandValid = false;
				}
			}
			
			IWmExpression.ChainOperatorEnum chainOp = wmExpressionRow.getChainOperator();
			// E.g. with two rows, a missing chain operator on row 0 is invalid, while the last row
			// may have none.
			if(chainOp == IWmExpression.ChainOperatorEnum.NULL && i < rowCount - 1) {
				rightOperandValid = false;
			}
			// For EXISTS and NOT_EXIST the rule is inverted: the row is valid only when the other
			// checks found it invalid. So an EXISTS row with a compare value fails, and one
			// without a value passes. A missing chain operator is checked again after this
			// inversion.
			if (wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.EXISTS
				|| wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.NOT_EXIST) {
				if (!rightOperandValid) {
					rightOperandValid = true;
				} else {
					rightOperandValid = false;
				}
			}
			 
			
			String error = null;
			if (leftLogicalDataItem != null && wmExpressionRow.getLeftType() != null &&
					rightLogicalDataItem != null) {
				// Boolean fields accept only "true" or "false" in any case, e.g. "TRUE" passes and
				// "yes" adds a separate boolean error.
				if (wmExpressionRow.getLeftType().equals(WmISTypes.BOOLEAN) &&
						rightLogicalDataItem instanceof String) {
					String val = (String)rightLogicalDataItem;
					if (!"true".equalsIgnoreCase(val) && !"false".equalsIgnoreCase(val)) { //$NON-NLS-1$ //$NON-NLS-2$
						CodeGenMessage msg;
						
						if (isTransition) {
							msg = new CodeGenMessage(messageId,	id, 
									Messages.getString(
											"ProcessGenerationValidator.Error.InvalidTransitionCondition.InvalidBooleanValue", args), 
											codeGenMessageArgs, "Error");
						} else {
							msg = new CodeGenMessage(messageId,	id, 
									Messages.getString(
											"ProcessGenerationValidator.Error.InvalidFilterCondition.InvalidBooleanValue", 
											args), 
											codeGenMessageArgs, "Error");
						}
						messageId++;
						errorStack.add(msg);
						valid = false;
					}
				}
				// check that the compare value fits the field type
				error = validateCompareValue(wmExpressionRow.getLeftType(), rightLogicalDataItem);				
			}
			// A null left operand is checked first, so getQName is never called on null.
			if (leftLogicalDataItem == null
					|| (chainOp == IWmExpression.ChainOperatorEnum.NULL && i < rowCount - 1)
					|| leftLogicalDataItem.getQName() == null
					|| wmExpressionRow.getOperator() == null 
					|| !rightOperandValid 
					|| error != null) {		
				String errorMessage;
				if (isTransition) {
					errorMessage = Messages
							.getString(
									"ProcessGenerationValidator.Error.InvalidTransitionCondition", args); //$NON-NLS-1$
				} else {
					errorMessage = Messages
							.getString(
									"ProcessGenerationValidator.Error.InvalidFilterCondition", args); //$NON-NLS-1$
				}
				if (error != null) {
					errorMessage += " " + error;
				}
				CodeGenMessage msg = new CodeGenMessage(messageId, id,
						errorMessage,
						codeGenMessageArgs,
						"Error");
				messageId++;
				errorStack.add(msg);
					valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * Returns null when the value fits, when it is not a String, or when the field type is none of
	 * the checked number types; otherwise it returns a message with the value and the type's local
	 * part. Integer and long values only need to parse.
	 */
	private String validateCompareValue(QName fieldType, Object compareValue) {
		boolean valid = true;
		String errorMsg = null;
		if (compareValue != null && compareValue instanceof String) {
			String strValue = (String)compareValue;
			if (fieldType.equals(WmISTypes.FLOAT)) {
				try {
					Float.parseFloat(strValue);
					// Float limits: a value with a decimal point may have at most 8 characters,
					// e.g. "1.234567" passes and "1.2345678" fails, and one without may have at
					// most 7, e.g. "1234567" passes and "12345678" fails.
					if (strValue.contains(".")) {
						if (strValue.length() > 8) {
							valid = false;
						}
					} else {
						if (strValue.length() > 7) {
							valid = false;
						}
					}					
					
				} catch (NumberFormatException e) {
					valid = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fieldType.equals(WmISTypes.INTEGER)) {
				try {
					Integer.parseInt(strValue);
				} catch (NumberFormatException e) {
					valid = false;
				}
			} else if (fieldType.equals(WmISTypes.LONG)) {
				try {
					Long.parseLong(strValue);
				} catch (NumberFormatException e) {
					valid = false;
				}
			} else if (fieldType.equals(WmISTypes.SHORT)) {
				try {
					Short.parseShort(strValue);
					// Parsing alone is not enough: at most 4 characters, the sign included, so
					// "9999" and "-999" pass while "10000" and "-1000" fail.
					if (strValue.length() > 4) {
						valid = false;
					}
				} catch (NumberFormatException e) {
					valid = false;
				}
			} else if (fieldType.equals(WmISTypes.DOUBLE)) {
				try {
					double val = Double.parseDouble(strValue);
					// A double must round-trip through Double.toString in value. "1.5", "1" and
					// "1.50" pass.
					if (!Double.toString(val).equals(strValue) && new BigDecimal(Double.toString(val)).compareTo(new BigDecimal(strValue)) != 0) {
						valid = false;
					}
				} catch (NumberFormatException e) {
					valid = false;
				}
			}
			if (!valid) {
				errorMsg = Messages.getString("ProcessGenerationValidator.Error.WrongValueFormat",
					new Object[] {strValue, fieldType.getLocalPart()});
			}
		}
		return errorMsg;
	}
	/**
	 * A process id of more than 255 characters is an error, e.g. 256 fails and 255 passes.
	 */
	public boolean ValidateProcessIdKey(){
		if (bpd.getProcessId().length() > 255) {	
			CodeGenMessage msg = new CodeGenMessage(
					messageId,
					"",
					Messages
							.getString(
									"ProcessGenerationValidator.ProcessIdTooLong", //$NON-NLS-1$
									new Object[] { bpd.getProcessId() }),
					codeGenMessageArgs,
					"Error");
			messageId++;
			errorStack.add(msg);					
			return false;			
		}
		return true;	
	}
	
	/**
	 * Maps the server's short type code for the field to a QName through WmISTypes; a null
	 * document gives null.
	 */
	public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName) {
		if (serverDoc == null)
			return null;
		QName fieldType = WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
		return fieldType;
	}

	/**
	 * A null document gives -1. Should getFieldDimension return null, unboxing it to short throws
	 * a NullPointerException, which ValidateFilterFieldNames reports as an invalid field.
	 */
	public static short getFieldDimensionByFieldName(ServerDoc serverDoc, String fieldName) {
		if (serverDoc == null)
			return -1;
		Short fieldDimension = serverDoc.getFieldDimension(fieldName);
		return fieldDimension;
	}
	
	/**
	 * Adds one error for each interrupting boundary event on a legacy webMethods subprocess
	 * container of the first internal pool. Every boundary event is cast to IEvent, and the
	 * message text is fixed English.
	 */
	private boolean validateBoundaryEventsOnContainers() {
		boolean valid = true;
		Iterator containerIter = getInternalPoolContainerList(bpd).iterator();
		while (containerIter.hasNext()) {
			IContainerStep container = (IContainerStep) containerIter.next();
			if (container.getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {				
				Map<String, IStep> boundaryEvents = container.getBoundaryEvents();
				for (IStep s : boundaryEvents.values()) {
					if (((IEvent)s).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
						CodeGenMessage msg = new CodeGenMessage(
								messageId, 
								s.getUid().getValue(), 
								"webMethods Subprocess cannot have interrupting boundary events " + s.getUid().getValue(), 
								"Error"
						);	
						messageId++;
						errorStack.add(msg);					
						valid = false;
					}
				}
			}
		}
		return valid;
	}
	
	/**
	 * For every pool it goes through the containers of the first internal pool. It first validates
	 * each container's loop condition, and any failure returns false at once. It then looks among
	 * that pool's steps for a non-container child of the container with no incoming transitions. A
	 * container whose children all have incoming transitions adds an error and ends the method. A
	 * container with no children in that pool passes.
	 */
	public boolean ValiateContainerStartSteps() {
		boolean validStartStepFound = true;
		
		String sid;
		boolean hasSteps=false;
		Iterator<IStep> stepIter;
		Set<IPool> poolSet = bpd.listPools();
		Iterator poolSetIterator = poolSet.iterator();		
		while (poolSetIterator.hasNext()) {
			IPool pool = (IPool) poolSetIterator.next();
			Iterator containerIter = getInternalPoolContainerList(bpd).iterator();		
			while (containerIter.hasNext()) {
				hasSteps = false;
				validStartStepFound = false;				
				IStep containerStep = (IStep) containerIter.next();
										
				ICondition loopCond = containerStep.getLoopCondition();				
				String args[] = new String[1];
				args[0] = containerStep.getName();
				// The loop condition is read without a null check, so every container is expected
				// to have one, and its expression is cast to IWmExpression.
				if (!validateConditionalExpression((IWmExpression)loopCond.getExpression(), 
						false, args, containerStep.getUid().toString())) {
					return false;
				}
				
				String containerId = containerStep.getUid().toString();
				stepIter = pool.getMasterStepsMap().values().iterator();
				sid=null;
				// The search stops at the first start step found; e.g. children X and Y that only
				// feed each other leave no start step and give an error.
				while (stepIter.hasNext() && !validStartStepFound) {
					IStep step = stepIter.next();
					sid = step.getUid().toString();
					if (!(step instanceof IContainerStep)) {
						if (step.getParentContainer() != null
								&& step.getParentContainer() instanceof IContainerStep) {
							if (!(step.getParentContainer() instanceof IPool)) {
								if (((IStep) step.getParentContainer()).getUid().toString().equals(containerId)) {
									hasSteps = true; 
									if (getIncomingTransitionsLength(pool
											.getMasterTransitionsMap(), sid) == 0) {
										validStartStepFound = true;	
									}
								}
							}
						}
					}
				} // step iterator
				if (!validStartStepFound) {
					if(hasSteps){
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								containerId,
								Messages.getString(
										"ProcessGenerationValidator.Error.AtleastOneStepWithNoInboundTransitionsInContainer", //$NON-NLS-1$
										new Object[] { containerId }),
								"Error");
						messageId++;
						errorStack.add(msg);
						return validStartStepFound;
					}
				}
			} // container iterator
			// Reset so that the next pool starts from a passing state.
			validStartStepFound = true;
		} // pool iterator	
		return validStartStepFound;	
	}
	
	/**
	 * For each container of the first internal pool whose loop condition has an expression, adds a
	 * warning listing the uids of the children with no outbound transitions, e.g. "A, B". The
	 * warning is added even when the list is empty, and the method always returns true.
	 */
	public boolean WarnWmSubprocessWithLoopExpression(){	
		 
		Iterator<IContainerStep> containerIter = getInternalPoolContainerList(bpd).iterator();
		while(containerIter.hasNext()){
		
			IContainerStep  containerStep= containerIter.next();
			if ((containerStep.getLoopCondition() != null) &&
					(containerStep.getLoopCondition().getExpression() != null) &&
					!(containerStep.getLoopCondition().getExpression()).equals("")) 	
			{
				StringBuffer endSteps = new StringBuffer();
				for (INode node : containerStep.getChildren())									 					
				{
					if ((node instanceof ITransitionSource))
					{
						ITransitionSource childStep = (ITransitionSource)node;
						if ((childStep.getOutboundTransitions() == null) ||
								childStep.getOutboundTransitions().size() == 0) 
						{
							if (endSteps.length() > 0)
							{
								endSteps.append(", ");
							}
							endSteps.append(childStep.getUid().toString());
						}
					}
								
				}
				CodeGenMessage msg = new CodeGenMessage(
						messageId,
						containerStep.getUid().toString(),
						Messages.getString("ProcessGenerationValidator.Warning.ReachEndStep", //$NON-NLS-1$
										new String[] {endSteps.toString() }),
						"Warning");
				messageId++;
				warningStack.add(msg);
			}
		
		}
		return true;
		
	}		
	
	/**
	 * Returns the container steps of the first non-external pool in listPools order, and returns
	 * right after that pool. Containers in any other internal pool are not included, and with no
	 * internal pool the list is empty.
	 */
	public List<IContainerStep> getInternalPoolContainerList(IBusinessProcessDiagram bpd) {
		List<IContainerStep> containerList = new ArrayList<IContainerStep>();			
		Iterator<IPool> poolSetIterator = bpd.listPools().iterator();
		while (poolSetIterator.hasNext()) {
			IPool pool = poolSetIterator.next();
			if (!pool.isExternal()) {
				Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
				while (stepIter.hasNext()) {
					IStep step = stepIter.next();
					if (step instanceof IContainerStep) {						
						containerList.add((IContainerStep)step);
					}
				}
				return containerList;
			}
		}
		return containerList;		
	}
	
	/**
	 * Counts the transitions in the map whose target uid string equals stepId; e.g. a step
	 * targeted by two transitions gives 2, and one with none gives 0.
	 */
	public int getIncomingTransitionsLength(
			Map<IUid, ITransition> transMap, String stepId) {
		List<String> sids = new ArrayList<String>();
		String sid = null;
		String tid = null;
		Iterator<ITransition> iter = transMap.values().iterator();
		while (iter.hasNext()) {
			ITransition trans = iter.next();
			if (trans != null) {
				if (trans.getSource() != null)
					sid = trans.getSource().getUid().toString();
				if (trans.getTarget() != null)
					tid = trans.getTarget().getUid().toString();
			}
			if (stepId.equals(tid)) {
				sids.add(sid);
			}
		}
		if (sids.size() > 0)
			return sids.size();
		else
			return 0;
	}
	
	/**
	 * Passes when BpdUtil finds at least one step id in the internal pools. Otherwise it adds a
	 * message to warningStack, and validate() returns false at once.
	 */
	private boolean checkInternalPool() {		
		HashSet set = BpdUtil.getAllInternalPoolStepId(bpd);
		boolean stepsInInternalPools = set != null && !set.isEmpty();
		
		//report that no internal pool holds any step
		if (!stepsInInternalPools) {
			CodeGenMessage msg = new CodeGenMessage(
					messageId,
					"",
					Messages.getString("ProcessGenerationValidator.Error.AtleastOneStepInInternalPool"),
					"Error");
			messageId++;
			warningStack.add(msg);	
		}
		
		return stepsInInternalPools;
	}
	
	/**
	 * Calls the server's wm.administrator.util getCalendarList service and collects the
	 * CalendarAlias of each AliasList entry. It returns null for a null client, a null reply or a
	 * false status. An exception is printed, and the result is null if it happens before the list
	 * is allocated or a partly filled list if it happens later.
	 */
	private String[] readCalendarAliasListFromIS(IIntegrationServerClient client, String lServer) {
		String[] list = null;
		IData pipeline = IDataFactory.create();
		if (client == null)
			return null;
		try {
			pipeline = client.invoke("wm.administrator.util", "getCalendarList", pipeline); //$NON-NLS-1$ //$NON-NLS-2$
			if (pipeline == null)
				return null;
			boolean status = IDataUtil.getBoolean(pipeline.getCursor(), "status"); //$NON-NLS-1$
			if (!status)
				return null;

			IData[] dataList = IDataUtil.getIDataArray(pipeline.getCursor(),
					"AliasList"); //$NON-NLS-1$
			int len = 0;
			list = new String[dataList.length];
			len = dataList.length;
			for (int i = 0; i < len; i++) {
				list[i] = IDataUtil.getString(dataList[i].getCursor(), "CalendarAlias"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns false at the first violation of three rules. An EDA receive step needs a JMS alias
	 * connection. All JMS or EDA receive steps on one logical server must use the same alias. A
	 * send step using JMS or EDA needs a destination.
	 */
	public boolean ValidateStepJMSProperties() {
		boolean valid = true;
		HashMap<String, String> jmsAliasConnections = new HashMap<String, String>();
		Iterator<IStep> iter = this.stepsList.iterator();
		while (iter.hasNext()) {
			IStep step = iter.next();
			if (step instanceof IReceiveStep ) {
				IReceiveStep rStep=(IReceiveStep)step;
				if(rStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)){
					if (rStep.getJMSAliasConnection() == null || rStep.getJMSAliasConnection()
							.equals("")) {
					CodeGenMessage msg = new CodeGenMessage(
							messageId,
							rStep.getUid().toString(),
							Messages
									.getString(
											"ProcessGenerationValidator.Error.EDAConnectionisEmpty", //$NON-NLS-1$
											new Object[] { rStep}),
							"Error");
					messageId++;
					errorStack.add(msg);
					return false;
					}
				}
			}
			if (step instanceof IReceiveStep ) {
				IReceiveStep rStep=(IReceiveStep)step;
				 
				if (rStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)
					|| rStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
					// The first alias seen on a server becomes its reference; a null alias leaves
					// the slot empty, so the next step fills it. E.g. aliases "a", "a", "b" on
					// server S1 fail at "b", and a step with a null alias is not compared.
					if (jmsAliasConnections.get(rStep.getLogicalServer()) == null) {
						jmsAliasConnections.put(rStep.getLogicalServer(), rStep.getJMSAliasConnection());
					} else {
						String jmsAliasConnection = jmsAliasConnections.get(rStep.getLogicalServer());
						String stepAlias = rStep.getJMSAliasConnection();
						if (stepAlias != null && !jmsAliasConnection.equals(stepAlias)) {
							CodeGenMessage msg = new CodeGenMessage(
									messageId,
									rStep.getUid().toString(),
									Messages
											.getString(
													"jms.SamelogicalServer.jmsAliasDoNotMatch", //$NON-NLS-1$
													new Object[] { rStep}),
									"Error");
							messageId++;
							errorStack.add(msg);
							return false;
						}
					}
				}				
			}
			if (step instanceof IInvokeSendStep ) {
				IInvokeSendStep rStep=(IInvokeSendStep)step;
				if(rStep.getReceiveProtocol()!=null){
					
					if(rStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS)
						|| rStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)){
						if (rStep.getJMSDestination()==null||rStep.getJMSDestination()
								.equals("")){
						CodeGenMessage msg = new CodeGenMessage(
								messageId,
								rStep.getUid().toString(),
								Messages
										.getString(
												"ProcessGenerationValidator.Error.DestinationNameCannotBeNull", //$NON-NLS-1$
												new Object[] { rStep }),
								"Error");
						messageId++;
						errorStack.add(msg);
						return false;
						}
					}
				}				
			}						
		}
		return valid;
	}
	
	/**
	 * Walks every internal pool, not only the first, and warns for each container step that has no
	 * outbound transitions and a multi-merge OR join. The outbound transition list is read without
	 * a null check, and this check never affects the result.
	 */
	public void warnUnsynchORAtContainerEnd(){
		Set<IPool> poolSet = bpd.listPools();		
		Iterator<IPool> poolSetIterator = poolSet.iterator();
		while (poolSetIterator.hasNext()) {
			IPool pool = poolSetIterator.next();
			if (!pool.isExternal()) {
				for (IStep container : pool.getContainerList()) {
					IContainer c = (IContainer) container;
					for ( IStep s : c.listSteps()) {
						// check if the step is a leaf node
						if (s instanceof ITransitionSource) {
							if (((ITransitionSource) s).getOutboundTransitions().size() == 0
									&& ((ITransitionSource) s).getJoin() != null 
									&& ((ITransitionSource) s).getJoin().getType().equals(IJoin.JoinType.PRT_MULTIMERGE_OR)) {
									CodeGenMessage msg = new CodeGenMessage(messageId,s.getUid().toString(),
											Messages.getString("ProcessGenerationValidator.Warning.unsyncORAtContainerEnd",
												 new String[] {s.getName(), ((IStep)c).getName() }), "Warning");
									messageId++;
									warningStack.add(msg);
							}
						}
					}
				}
			}
		}
	}
}
