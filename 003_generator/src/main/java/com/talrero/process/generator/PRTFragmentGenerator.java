/*
 * Turns a logic process model into one PRT fragment per logical server, then publishes those
 * fragments and the partner-link deployment bindings to the IS. generatePRTFragments runs the
 * steps in a fixed order. First, buildPRTFragmentModel walks every step, creating a fragment with
 * the process-wide settings the first time a logical server is seen. For each step,
 * buildPRTStepModel then picks a runtime step class and wires its transitions, documents,
 * timeouts, boundary events and logged fields. Next, each server's stored fragment is removed and
 * replaced through wm.prt.model:addFragment and recorded in the generated-components receipt,
 * after which the bindings are sent per server. The _prtFragments, _deploymentBindings and
 * boundaryEvents maps build up across these calls, and EDA logged-field trees are assembled
 * through the static _curLoggedFieldParentList shared by addLoggedField and getCurrentDoc.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.exception.GenerationException;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicEmptyStepModel;
import com.talrero.process.generator.model.ILogicGatewayStepModel;
import com.talrero.process.generator.model.ILogicISProcessStepModel;
import com.talrero.process.generator.model.ILogicManualTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessCancelStepModel;
import com.talrero.process.generator.model.ILogicProcessEndErrorEventModel;
import com.talrero.process.generator.model.ILogicProcessErrorStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.ILogicProcessGlobalDataItemModel;
import com.talrero.process.generator.model.ILogicProcessGlobalDataModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessPartnerLinkModel;
import com.talrero.process.generator.model.ILogicProcessPartnerLinksModel;
import com.talrero.process.generator.model.ILogicProcessPropertiesModel;
import com.talrero.process.generator.model.ILogicProcessPropertyAliasModel;
import com.talrero.process.generator.model.ILogicProcessPropertyModel;
import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepRetryModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.generator.model.ILogicProcessStepWmRuleInputParameterModel;
import com.talrero.process.generator.model.ILogicProcessStepWmRuleOutputParameterModel;
import com.talrero.process.generator.model.ILogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.ILogicWebServiceInvokeStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReplyStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReplyStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.TerminateStatus;
import com.wm.app.prt.model.BaseStep;
import com.wm.app.prt.model.BoundaryErrorEvent;
import com.wm.app.prt.model.BoundaryEvent;
import com.wm.app.prt.model.BoundaryMessageEvent;
import com.wm.app.prt.model.BoundarySignalEvent;
import com.wm.app.prt.model.BoundaryTimerEvent;
import com.wm.app.prt.model.BusinessRuleParameter;
import com.wm.app.prt.model.BusinessRuleTask;
import com.wm.app.prt.model.CallActivity;
import com.wm.app.prt.model.EndErrorEvent;
import com.wm.app.prt.model.EndMessageEvent;
import com.wm.app.prt.model.EndNoneEvent;
import com.wm.app.prt.model.EndSignalEvent;
import com.wm.app.prt.model.EndTerminateEvent;
import com.wm.app.prt.model.ExclusiveGateway;
import com.wm.app.prt.model.Gateway;
import com.wm.app.prt.model.InclusiveGateway;
import com.wm.app.prt.model.IntermediateCatchMessageEvent;
import com.wm.app.prt.model.IntermediateCatchSignalEvent;
import com.wm.app.prt.model.IntermediateThrowMessageEvent;
import com.wm.app.prt.model.IntermediateThrowNoneEvent;
import com.wm.app.prt.model.IntermediateThrowSignalEvent;
import com.wm.app.prt.model.LoggedDocument;
import com.wm.app.prt.model.LoggedElement;
import com.wm.app.prt.model.LoggedField;
import com.wm.app.prt.model.ManualTask;
import com.wm.app.prt.model.PRTBizDocInputDef;
import com.wm.app.prt.model.PRTDeadPathTargetDef;
import com.wm.app.prt.model.PRTFragmentDef;
import com.wm.app.prt.model.PRTInvokeStepDef;
import com.wm.app.prt.model.PRTPublishedDocInputDef;
import com.wm.app.prt.model.PRTPublishedDocOutputDef;
import com.wm.app.prt.model.PRTStepDef;
import com.wm.app.prt.model.PRTTransitionOutputDef;
import com.wm.app.prt.model.ParallelGateway;
import com.wm.app.prt.model.PartnerLink;
import com.wm.app.prt.model.PropertyAlias;
import com.wm.app.prt.model.ReceiveTask;
import com.wm.app.prt.model.SendTask;
import com.wm.app.prt.model.ServiceTask;
import com.wm.app.prt.model.StandardLoopCharacteristic;
import com.wm.app.prt.model.StartMessageEvent;
import com.wm.app.prt.model.StartNoneEvent;
import com.wm.app.prt.model.StartSignalEvent;
import com.wm.app.prt.model.Subprocess;
import com.wm.app.prt.model.SubprocessStepDef;
import com.wm.app.prt.model.UserTask;
import com.wm.app.prt.model.timer.TimeDuration;
import com.wm.app.prt.model.timer.TimerEventDefinition;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *         This class generates the PRT fragment from the logic process model and passes to the generation
 *         module.
 */
public class PRTFragmentGenerator implements IPRTFragmentGenerator {
	/** Hashmap of PRT Fragments*/
	HashMap _prtFragments;
	/** Hashmap of Deployment Bindings*/
	HashMap _deploymentBindings;
	/** Connection Manager */
	IGeneratorConnectionManager _generatorConnectionManager;
	/** Message ID Generator*/
	Random _mesgIdGenerator;
	/** Logical Server Used In Enable Transaction*/
	String _enableLogicServer = "";
	/** Transition Queue*/
	String _destination = "";
	/** Connection Alias*/
	String _connectionAlias = "";
	/** Logged Field Parent List*/
	private static List _curLoggedFieldParentList = null;
	/**
	 * Qualified name put in place of a document's own qualified name whenever the step document is
	 * a TN document model. This happens for subprocess return documents, message documents,
	 * subprocess start publications and step publications; subscribed TN documents keep their own
	 * type.
	 */
	public static final String TN_BIZ_DOC_ENVELOPE = "wm.tn.rec:BizDocEnvelope";
	/**
	 * Boundary event steps already built, keyed by step id. Timer, error, message and signal
	 * boundary branches of buildPRTStepModel store their event here and return early.
	 * parseBoundaryEventsForActivity builds any event missing from this map and then attaches the
	 * stored instance to its activity, so an event reached both from the step map and from its
	 * parent is built once.
	 */
	private Map<String, BaseStep> boundaryEvents = new HashMap<String, BaseStep>(); // Keep track of boundary events created
	/**Logger to generate daignostic messages.*/
	public IGeneratorLog genLog;
	/**
	 * Only compared with null: when it is non-null, custom logging is also turned into EDA
	 * logged-field trees for the step's inputs and outputs.
	 */
	private Object wmEDA = null;
	private String caseUser = null;
	private String casePassword = null;
	private String caseDomain = null;
	

	/**
	 * Constructor
	 * @param generatorConnectionManager
	 * @param generationMessages
	 * @param genLog
	 * @param wmEDA
	 */
	public PRTFragmentGenerator(IGeneratorConnectionManager generatorConnectionManager, LinkedList generationMessages, IGeneratorLog genLog, Object wmEDA) {
		// Each generator starts with no fragments, bindings or built boundary events. The maps are
		// filled by generatePRTFragments and nothing in this class clears them. The connection
		// manager is used later to reach the IS of each logical server by name.
		_generatorConnectionManager = generatorConnectionManager;
		_prtFragments = new HashMap();
		_deploymentBindings = new HashMap();
		_mesgIdGenerator = new Random();
		boundaryEvents = new HashMap<String, BaseStep>();
		this.genLog=genLog;
		this.wmEDA = wmEDA;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void generatePRTFragments(ILogicProcessModel logicProcessModel) throws GenerationException{
    }


	/**
	 * Runs the whole generation for one process: status logging, building fragment models,
	 * deleting the fragments listed in oldPRTFragments when that map is given, saving the new
	 * fragments and posting deployment bindings. Each stage reads what the previous one stored in
	 * the instance maps, so the order below cannot change.
	 */
	@Override
	public void generatePRTFragments(ILogicProcessModel logicProcessModel, HashMap<String, ILogicProcessGeneratedPRTFragmentModel> oldPRTFragments) throws GenerationException{
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.emptyString"), "", "Status"));
			String processLabel =logicProcessModel.getProcessLabel();			
			Vector args = new Vector();
			args.add(processLabel);		
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.generatingPRTFragments"), args, "Status"));			
			// Must be set before building, because every PRTTransitionOutputDef made by the output
			// and subprocess transition helpers copies _destination as its destination queue.
			_destination=logicProcessModel.getTransitionQueue();		
			try {
				// Building comes first: savePRTFragments iterates _prtFragments and
				// addBindingConfiguration iterates _deploymentBindings, both of which this call
				// fills.
				buildPRTFragmentModel(logicProcessModel);
				// delete the old PRT fragments
				if(oldPRTFragments!=null)
					cleanUpOldFragments(logicProcessModel, oldPRTFragments);
		
				// persist PRT Fragments to the IS
				savePRTFragments(logicProcessModel);
				
				// add Binding Configuration
				addBindingConfiguration(logicProcessModel);						
			}catch(Exception e){ 
				// Any failure, including an IS connection error from saving or a
				// NumberFormatException from a retry value, surfaces as a GenerationException with
				// the cause kept; a failure while saving means the bindings are never posted.
				throw new GenerationException(e);
			}
	}


	/**
	 * Cleans up references to the PRT fragments that will be replaced by the generation module.
	 * 
	 * @param logicProcessModel The logic process model to be cleaned up.
	 * @param oldFragments The existing PRT fragments corresponding to the logic process model provided.
	 * @throws IntegrationServerConnectionException
	 * 
	 */
	private void cleanUpOldFragments(ILogicProcessModel logicProcessModel, HashMap<String, ILogicProcessGeneratedPRTFragmentModel> oldFragments) 
																throws IntegrationServerConnectionException{
		// get data from old fragments and remove them from the IS		
		String processId =logicProcessModel.getProcessId();
		String processVersion=logicProcessModel.getProcessVersion();

		
		// One IS removal per old fragment, addressed by that fragment's logical server together
		// with the current process id and version. A connection or removal failure on one server
		// is logged as a warning naming the server, and the loop goes on with the next fragment.
		for(String key : oldFragments.keySet()){
			ILogicProcessGeneratedPRTFragmentModel model = oldFragments.get(key);
			String logicalServer = model.getLogicServer();
			try {
				IIntegrationServerClient isServerClient = _generatorConnectionManager.getConnectionToIS(logicalServer);
				// remove old fragment from the IS
				removeFragmentFromIS(isServerClient, processId, logicalServer, processVersion);
			} catch (IntegrationServerConnectionException e) {
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.unableToCleanupFragments"
																						, new String[] { logicalServer }), "", "Warning"));
				continue;
			} 
		}
	}// End of method
	
	/**
	 * Transforms the logic process model into a PRT fragment model.
	 * 
	 * @param logicProcessModel The logic process model to be transformed.
	 */
	private void buildPRTFragmentModel(ILogicProcessModel logicProcessModel){
		String processLabel = logicProcessModel.getProcessLabel();
		String processId = logicProcessModel.getProcessId();
		String processVersion=logicProcessModel.getProcessVersion();
		String packageName=logicProcessModel.getPackageName();
		// Steps are visited in the step map's iteration order, which decides which logical server
		// becomes _enableLogicServer and in what order steps are added to each fragment.
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		
		
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		boolean foundLogicServer = false;
		while (iter.hasNext()) {			
			String key = (String)iter.next();			
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel)logicProcessSteps.get(key);		
			ILogicServerModel stepLogicServerModel = logicProcessStepModel.getLogicServerModel();
			String stepLogicServer=stepLogicServerModel.getLogicServer();
			// Timeout models that report a parent step are not built from the step map. A timer
			// boundary event is only created when buildPRTStepModel is called for it, as
			// parseBoundaryEventsForActivity does for an activity's boundary events.
			if(logicProcessStepModel instanceof ILogicProcessStepTimeoutModel){
				if(((ILogicProcessStepTimeoutModel)logicProcessStepModel).hasParentStep())
						continue;
			}			
			// The first step visited that is not such a skipped timeout fixes _enableLogicServer;
			// later steps on other servers do not change it.
			if(!foundLogicServer){
				_enableLogicServer = stepLogicServer;
				foundLogicServer = true;
			}				
			// Fragments are keyed by logical server, so every step on one server shares a single
			// PRTFragmentDef and the set-up block below runs once per server. For example, steps A
			// and B on S1 and C on S2 give two fragments, with S1's block run for whichever of A
			// or B comes first.
			PRTFragmentDef prtFragmentDef = (PRTFragmentDef)_prtFragments.get(stepLogicServer);			
			if(prtFragmentDef==null){
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.generatingPRTFragments.logicalServer"), stepLogicServer, "Status"));
				prtFragmentDef = new PRTFragmentDef();
				try {
					// setModelId and setModelName are declared to throw; a failure is only
					// printed, and the fragment goes on being filled without that value.
					prtFragmentDef.setModelId(processId);
					prtFragmentDef.setModelName(processLabel);
					_connectionAlias = null;
				}catch(Exception e) { e.printStackTrace(); }		
				// usesJMS is only switched on from the process flag, while usesEDA is copied as
				// is, true or false.
				if(logicProcessModel.getIsJMS()) prtFragmentDef.usesJMS = true;
				prtFragmentDef.usesEDA = logicProcessModel.getIsEDA();
				// fragmentId is the raw logical server name; the IS file name and the removal id
				// both use its makeInvokeName form.
				prtFragmentDef.fragmentId = stepLogicServer;
				prtFragmentDef.packageName=logicProcessModel.getPackageName();				
				// Process timeout, error and cancel transitions target special steps that may run
				// on another logical server. Every fragment copies the same target server and step
				// id, and only a JMS process also gets the transition queue as destination.
				ILogicProcessTimeoutStepModel logicProcessTimeoutStepModel = logicProcessModel.getLogicProcessTimeoutStepModel();	
				if(logicProcessTimeoutStepModel!=null){
					PRTTransitionOutputDef timeoutTransDef = new PRTTransitionOutputDef();					
					ILogicServerModel logicServerModel = logicProcessTimeoutStepModel.getLogicServerModel();
					String logicServer=logicServerModel.getLogicServer();
					timeoutTransDef.targetServerId = logicServer;
					timeoutTransDef.targetStepId=logicProcessTimeoutStepModel.getStepId();
					if(logicProcessModel.getIsJMS()) timeoutTransDef.destination=logicProcessModel.getTransitionQueue();
					prtFragmentDef.timeout=timeoutTransDef;
				}				
				ILogicProcessErrorStepModel logicProcessErrorStepModel = logicProcessModel.getLogicProcessErrorStepModel();
               if (logicProcessErrorStepModel != null) {	
                    PRTTransitionOutputDef errorTransDef = new PRTTransitionOutputDef();	
                    if (logicProcessModel.getIsJMS()) {									
                       errorTransDef.destination = logicProcessModel.getTransitionQueue();
                    }				
                    ILogicServerModel logicServerModel = logicProcessErrorStepModel.getLogicServerModel();
                    errorTransDef.targetServerId = logicServerModel.getLogicServer();
                    errorTransDef.targetStepId = logicProcessErrorStepModel.getStepId();					
                    prtFragmentDef.error = errorTransDef;	
                }									
                ILogicProcessCancelStepModel logicProcessCancelStepModel =logicProcessModel.getLogicProcessCancelStepModel();
                 if(logicProcessCancelStepModel!=null){					
                    PRTTransitionOutputDef cancelTransDef = new PRTTransitionOutputDef();  
					if(logicProcessModel.getIsJMS()) cancelTransDef.destination=logicProcessModel.getTransitionQueue();
                   ILogicServerModel logicServerModel = logicProcessCancelStepModel.getLogicServerModel();
                   cancelTransDef.targetServerId = logicServerModel.getLogicServer();
                   cancelTransDef.targetStepId=logicProcessCancelStepModel.getStepId();
					prtFragmentDef.setCancel(cancelTransDef);
                }           
				prtFragmentDef.focalRole = logicProcessModel.getFocalRole();
				// Process timeout type codes: "2" becomes relative, "3" absolute, and null is
				// treated as "1", which gives an empty type; any other code leaves the type unset.
				// Timeout values are read only when a type is set and the XPath flag is non-null:
				// "true" takes the XPath expression, anything else takes milliseconds, then a
				// non-null pipeline value as the expression and a non-null calendar value with its
				// alias.
				String timeoutType = logicProcessModel.getProcessTimeoutType();				
				if(timeoutType!=null){
					String useXpathTimeout = logicProcessModel.getIsXpathProcessTimeout();
					if (useXpathTimeout != null) {
						if (useXpathTimeout.equals("true")) {
							prtFragmentDef.setProcessTimeoutExpr(logicProcessModel.getProcessTimeoutInXpath());
						} else {
							prtFragmentDef.setProcessTimeoutMs(logicProcessModel.getProcessTimeoutMs());
							if(logicProcessModel.getProcessTimeoutPipelineValue()!=null)
								prtFragmentDef.setProcessTimeoutExpr(logicProcessModel.getProcessTimeoutPipelineValue());
							if(logicProcessModel.getProcessTimeoutCalendarValue()!=null){
								prtFragmentDef.setProcessTimeoutBusiness(logicProcessModel.getProcessTimeoutCalendarValue());
								prtFragmentDef.setBusinessCalendarAlias(logicProcessModel.getProcessTimeoutCalendarAlias());
							}
						}
					}					
				}else{ 
					timeoutType="1"; 
				}				
			   if(timeoutType.equals("2"))
				 	prtFragmentDef.setProcessTimeoutType("relative");
			   else if(timeoutType.equals("3"))
					prtFragmentDef.setProcessTimeoutType("absolute");
			   else if (timeoutType.equals("1"))
				   prtFragmentDef.setProcessTimeoutType("");
			   //"true" means fail process on failure not allowed.
			   prtFragmentDef.useVersion97EscalationPolicy= !logicProcessModel.isFailProcessOnStepFailure();
			   prtFragmentDef.synch = logicProcessModel.getIsSynchronous();	
			   // Null process settings fall back to defaults: log level 4, volatile global data
			   // true and single server true.
			   Short loggingLevel=logicProcessModel.getLoggingLevel();
			   if(loggingLevel!=null)
				   prtFragmentDef.minimumLogLevel =loggingLevel.shortValue();
			   else
				   prtFragmentDef.minimumLogLevel=(short)4;
			   Boolean isVolatileGlobalData = logicProcessModel.isVolatileGlobalData();
			   if(isVolatileGlobalData!=null)
				   prtFragmentDef.volGlobalData	=isVolatileGlobalData;
			   else
				   prtFragmentDef.volGlobalData	=true;		   
			   Boolean isSingleServer=logicProcessModel.getIsSingleServer();
			   if(isSingleServer!=null)
				   prtFragmentDef.singleServer =logicProcessModel.getIsSingleServer();
			   else
				   prtFragmentDef.singleServer = true;
			   // Each alias of each process property becomes one PropertyAlias carrying the owning
			   // property's type; a property with no aliases adds nothing to the fragment.
			   ILogicProcessPropertiesModel propertiesModel = logicProcessModel.getLogicProcessPropertiesModel();					
			   HashSet properties = propertiesModel.getPropertyModels();				
			   Iterator propIter = properties.iterator();
			   while(propIter.hasNext()){
				   ILogicProcessPropertyModel propertyModel = (ILogicProcessPropertyModel)propIter.next();				
				   HashSet propertyAliases = propertyModel.getPropertyAliasModels();
				   Iterator propertyAliasesIter = propertyAliases.iterator();
				   while(propertyAliasesIter.hasNext()){				
					   ILogicProcessPropertyAliasModel propertyAliasModel = (ILogicProcessPropertyAliasModel)propertyAliasesIter.next();
					   PropertyAlias propAlias = new PropertyAlias();
					   propAlias.name = propertyAliasModel.getName();
					   propAlias.type = propertyModel.getPropertyType();
					   propAlias.part = propertyAliasModel.getMessagePartUserName();
					   propAlias.messageType = propertyAliasModel.getMessageType();
					   propAlias.query = propertyAliasModel.getQuery();
					   prtFragmentDef.addProperty(propAlias);
				   }		
			   }	
			   //Process and output the deployment bindings.
			   HashMap bindingMap = (HashMap)_deploymentBindings.get(stepLogicServer);				
			   // The server's binding map starts empty the first time the server is seen. Every
			   // partner link is added to the fragment, but only links with a non-null, non-empty
			   // deployment binding value are put in the map, keyed by link name.
			   if(bindingMap==null){ 
				   bindingMap=new HashMap(); 
			   }				
			   ILogicProcessPartnerLinksModel partnerLinksModel = logicProcessModel.getLogicProcessPartnerLinksModel();				  
			   HashSet partnerLinks = partnerLinksModel.getPartnerLinkModels();
			   Iterator partnerLinkIter = partnerLinks.iterator();				
			   while(partnerLinkIter.hasNext()){				
				   ILogicProcessPartnerLinkModel partnerLinkModel = (ILogicProcessPartnerLinkModel)partnerLinkIter.next();
				   PartnerLink partnerLink	= new PartnerLink();
				   partnerLink.name	= partnerLinkModel.getName();
				   partnerLink.myPortType=partnerLinkModel.getMyRole();
				   partnerLink.partnerPortType = partnerLinkModel.getPartnerRole();
				   partnerLink.messageSignature = partnerLinkModel.getFabricMessageSignature();
				   prtFragmentDef.addParnerLink(partnerLink);
				   if(!(partnerLinkModel.getDeploymentBindingValue()==null)){
					   if(!partnerLinkModel.getDeploymentBindingValue().equals(""))
						bindingMap.put(partnerLinkModel.getName(), partnerLinkModel.getDeploymentBindingValue());
				   }
			   }				
			   // Stored even when empty, so addBindingConfiguration visits every logical server
			   // that has a fragment and simply sends no bindings for it.
			   _deploymentBindings.put(stepLogicServer, bindingMap);				
			   // With package pkg, process invoke name P, version 2 and server invoke name S, the
			   // trigger name is pkg.P.P_2.S:transitionTrigger.
			   prtFragmentDef.triggerName = packageName+"."+GeneratorUtils.makeInvokeName(processLabel, processId) +"."+
			   																		GeneratorUtils.makeInvokeName(processLabel, processId)+"_"+processVersion+"."+
			   																		GeneratorUtils.makeInvokeName(stepLogicServer)+
			   																		":transitionTrigger";
			   // Each global data item is stored under its user name as a three-element array in
			   // the order the PRT model expects; without a global data model the fragment's
			   // globalVariables is left unset.
			   ILogicProcessGlobalDataModel globalDataModel = logicProcessModel.getLogicProcessGlobalDataItemModel();				
			   if(globalDataModel!=null){
					IData prtGlobalDataMap = IDataFactory.create();					
					HashSet globalDataItems = globalDataModel.getGlobalDataItemModels();					
					Iterator globalDataIter = globalDataItems.iterator();
					while(globalDataIter.hasNext()){					
						ILogicProcessGlobalDataItemModel globalDataItem = (ILogicProcessGlobalDataItemModel)globalDataIter.next();					
						String globalDataUserName = globalDataItem.getUserName();										
						//PRT model specifies that the tokens are in order: type, dimension, qualified name.				
						String[] prtGlobalData = new String[3];
						prtGlobalData[0] = globalDataItem.getType();
						prtGlobalData[1] = globalDataItem.getDimension();
						prtGlobalData[2] = globalDataItem.getQualifiedName();					
						ValuesEmulator.put(prtGlobalDataMap, globalDataUserName, prtGlobalData);
					}				
					prtFragmentDef.globalVariables = prtGlobalDataMap; 
			   }			   			   			   
			   // setModelVersion is declared to throw; a failure is printed and the fragment is
			   // stored without a version.
			   try { 
				   prtFragmentDef.setModelVersion(processVersion);
			   } catch(Exception e) { 
				   e.printStackTrace();			   
			   }		   			   
			   // Storing the fragment here is what makes later steps on the same server skip the
			   // whole set-up block.
			   _prtFragments.put(stepLogicServer, prtFragmentDef);				
			}			// build step		
			// Every visited step, including the one that caused the fragment to be created, is
			// built into its own server's fragment.
			buildPRTStepModel(logicProcessModel, logicProcessStepModel, prtFragmentDef);		
		}			
	}
	
	
	 
	/**
	 * Transforms a logic step model into a step def and add that definition to 
	 * the PRT fragment model.
	 * 
	 * @param logicProcessModel The logic process model that the step resides in.
	 * @param logicProcessStepModel The logic step model to be transformed.
	 * @param prtFragmentDef The PRT fragment model that will contain the step def.
	 */
	private void buildPRTStepModel(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, PRTFragmentDef prtFragmentDef) {
		// Each flag records which branch below built the step. The shared code after the branch
		// chain uses them to decide which boundary events, transitions, publications, input
		// transitions and service name apply. requireService stays true unless a throw, end or
		// boundary message or signal event clears it.
		Object step = null;
		boolean isSimpleStep = false;		
		boolean isEmptyStep = false;
		boolean isGatewayStep = false;
		boolean isTerminateStep = false;
		boolean isWorkflowStep = false;
		boolean isManualStep = false;
		boolean isSubprocessStartStep = false;
		boolean isSubprocessEndStep = false;
		boolean isWebServiceReplyStep = false;
		boolean isWebServiceInvokeStep = false;
		boolean isWebServiceReceiveStep = false;
		boolean isWmRuleStep = false;		
		boolean isNoneStartEventStep = false;
		boolean isCallActivityStep = false;
		boolean isNoneEndEventStep = false;
		boolean isEndErrorEvent=false;
		boolean requireService = true;
		boolean isNoneIntermediateEventStep = false;
		boolean isBPMNSubprocessStep  = false;
		// Branch order matters because a model can match several interfaces: manual tasks are
		// tested before user tasks, and the RECEIVE and SIGNAL step-type tests only see models
		// that matched none of the instanceof tests before them.
		if(logicProcessStepModel instanceof ILogicManualTaskProcessStepModel) {// Manual task
			step = new ManualTask();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			isManualStep = true;
		} else if((logicProcessStepModel instanceof ILogicTaskProcessStepModel) && (((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null &&
				 !((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("")) && 
				  ((ILogicTaskProcessStepModel)logicProcessStepModel).getStepSubType().equalsIgnoreCase((ILogicTaskProcessStepModel.StepSubType.TASK).name())){
			// User Task (Tasks UI).
			step = new UserTask();			
			ILogicTaskProcessStepModel taskModel = (ILogicTaskProcessStepModel)logicProcessStepModel;						
			// Mapping service names are split at the first ':' and only the part after it goes
			// through makeInvokeName; for ns.a:My Flow the prefix ns.a: is kept. Without a ':'
			// indexOf gives -1, so the prefix is empty and the whole name is converted.
			String inputService = taskModel.getInputMappingService();
			String namespace = inputService.substring(0,inputService.indexOf(':')+1);
			String flowName = inputService.substring(inputService.indexOf(':')+1, inputService.length());
			flowName = GeneratorUtils.makeInvokeName(flowName);
			String inputMappingService = namespace+flowName;			
			String outputService = taskModel.getOutputMappingService();
			String namespaceOut = outputService.substring(0,outputService.indexOf(':')+1);
			String flowNameOut = outputService.substring(outputService.indexOf(':')+1, outputService.length());
			flowNameOut = GeneratorUtils.makeInvokeName(flowNameOut);
			String outputMappingService = namespaceOut+flowNameOut;			
			((UserTask)step).setInputMappingService(inputMappingService);
			((UserTask)step).setOutputMappingService(outputMappingService);
			((UserTask)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			// Retry count and interval strings are parsed with Integer.parseInt, so a non-numeric
			// value throws out of generation; the same values are also set again for every step
			// near the end of this method.
			if(logicProcessStepModel.getISFlowRetry()!= null && !logicProcessStepModel.getISFlowRetry().equals("")){
				((UserTask)step).setStepRetryCount(Integer.parseInt(logicProcessStepModel.getISFlowRetry()));
			}
			if(logicProcessStepModel.getISFlowRetryInterval()!= null && !logicProcessStepModel.getISFlowRetryInterval().equals("")){
				((UserTask)step).setStepRetryInterval(Integer.parseInt(logicProcessStepModel.getISFlowRetryInterval()));
			}
			isWorkflowStep = true;
		}else if (logicProcessStepModel instanceof ILogicWmRuleProcessStepModel){ //Rules Task
			BusinessRuleParameter [] ruleInputs = null;
			BusinessRuleParameter [] ruleOutputs = null;
			// Rule steps are never start steps here, but the shared code further down sets the
			// start flag again from the model.
			step = new BusinessRuleTask();
			isWmRuleStep =true;
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			((BaseStep)step).setIsStart(false);
			((BusinessRuleTask)step).setProjectName(((ILogicWmRuleProcessStepModel)logicProcessStepModel).getProjectName());
			String ruleSetName = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getRuleSetName();
			String ruleSetCategory = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getRuleSetCategory();
			// The rule set path is category, a slash and name, for example
			// Sales/Discount.decisiontable. A .decisiontable or .decisiontree suffix is cut at its
			// last occurrence, so that example is set as Sales/Discount; names with neither suffix
			// are set whole.
			ruleSetName = ruleSetCategory +"/"+ ruleSetName;					
			if(ruleSetName != null){
				if (ruleSetName.lastIndexOf(".decisiontable") > -1){
					((BusinessRuleTask)step).setRulesetName(ruleSetName.substring(0,ruleSetName.lastIndexOf(".decisiontable")));
				}else if(ruleSetName.lastIndexOf(".decisiontree") >-1){
					((BusinessRuleTask)step).setRulesetName(ruleSetName.substring(0,ruleSetName.lastIndexOf(".decisiontree")));			
				}else{
					((BusinessRuleTask)step).setRulesetName(ruleSetName);
				}
			}
			((BusinessRuleTask)step).setInputMappingService(((ILogicWmRuleProcessStepModel)logicProcessStepModel).getInputMappingService());
			((BusinessRuleTask)step).setOutputMappingService(((ILogicWmRuleProcessStepModel)logicProcessStepModel).getOutputMappingService());
			List<ILogicProcessStepWmRuleInputParameterModel> inputRuleDataItems = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getWmRuleInputParameters();			
			List<ILogicProcessStepWmRuleOutputParameterModel> outputRuleDataItems = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getWmRuleOutputParameters();
			// Parameter arrays are sized to their list and filled in iteration order; a null or
			// empty list leaves the array null. Input parameters carry a name and class name,
			// output parameters only a name.
			if(inputRuleDataItems!=null && inputRuleDataItems.size() >0){
				ruleInputs = new BusinessRuleParameter[inputRuleDataItems.size()];
				Iterator iter = inputRuleDataItems.iterator();
				int i = 0;
				while(iter.hasNext()){
					ILogicProcessStepWmRuleInputParameterModel inputRuleDataItem = (ILogicProcessStepWmRuleInputParameterModel)iter.next();					
					ruleInputs[i] = new BusinessRuleParameter();
					ruleInputs[i].setParameterName(inputRuleDataItem.getParmeterName());
					ruleInputs[i].setClassName(inputRuleDataItem.getClassName());
					i ++;
				}
			}			
			if(outputRuleDataItems!=null && outputRuleDataItems.size() >0){
				ruleOutputs = new BusinessRuleParameter[outputRuleDataItems.size()];
				Iterator iter = outputRuleDataItems.iterator();
				int i = 0;
				while(iter.hasNext()){
				ILogicProcessStepWmRuleOutputParameterModel outputRuleDataItem = (ILogicProcessStepWmRuleOutputParameterModel)iter.next();
				ruleOutputs[i] = new BusinessRuleParameter();
				ruleOutputs[i].setParameterName(outputRuleDataItem.getParmeterName());
				i ++;
				}
			}	
			((BusinessRuleTask)step).setRuleInputs(ruleInputs);
			((BusinessRuleTask)step).setRuleOutputs(ruleOutputs);
		} else if(logicProcessStepModel instanceof ILogicNoneEventModel) {			
			// None events map by event type: START to a start event, END to an end event and
			// INTERMEDIATE_THROW to an intermediate throw event, each with its own flag for the
			// shared code below.
			if(logicProcessStepModel.getEventType().equals(EventType.START)){
				step = new StartNoneEvent();
				isNoneStartEventStep = true;
			} else if(logicProcessStepModel.getEventType().equals(EventType.END)){
				step = new EndNoneEvent();
				isNoneEndEventStep = true;
			}				
			else if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_THROW)){
				step = new IntermediateThrowNoneEvent();
				isNoneIntermediateEventStep = true;
			}
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
		} else if (logicProcessStepModel instanceof ILogicCallActivityStepModel) {
			isCallActivityStep = true;
			step = new CallActivity();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			((CallActivity)step).setModelId(((ILogicCallActivityStepModel)logicProcessStepModel).getCallActivityChildProcessId());
			((CallActivity)step).setDynamic(((ILogicCallActivityStepModel)logicProcessStepModel).getIsDynamic());
			
			// Without an explicit namespace the default is the process invoke name, a dot and the
			// logical server invoke name. The same default is built for subprocesses and for step
			// services further down.
			String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
			if (namespace == null || namespace.equals("")){
				String processName = GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel(), logicProcessModel.getProcessId());
				ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
				String logicServer=logicServerModel.getLogicServer();
				logicServer = GeneratorUtils.makeInvokeName(logicServer);
				StringBuffer buf = new StringBuffer("");
				buf.append(processName+"."+logicServer);
				namespace = buf.toString();
			}		
			// Both mapping services come from one component id: PRECALL_ is ensured on the input
			// side, then stripped and replaced by POSTCALL_. Component X, or one already named
			// PRECALL_X, yields ns:PRECALL_X and ns:POSTCALL_X.
			String modId = logicProcessStepModel.getComponentToGenerate();
			if (!modId.startsWith("PRECALL_"))	{
				modId = "PRECALL_" + modId;
			}
						
			((CallActivity)step).setInputMappingService(namespace + ":" + modId);
			
			if (modId.startsWith("PRECALL_"))	{
				modId = modId.substring("PRECALL_".length());
			}
			
			modId = "POSTCALL_" + modId;
			((CallActivity)step).setOutputMappingService(namespace + ":" + modId);
		} else if (logicProcessStepModel instanceof ILogicSubprocessStepModel) {
			// For a BPMN subprocess the prefixes are added to the component id as it is, and its
			// start activities become transition targets inside the subprocess.
			isBPMNSubprocessStep = true;
			step = new Subprocess();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
						
			String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
			if (namespace == null || namespace.equals("")){
				String processName = GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel(), logicProcessModel.getProcessId());
				ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
				String logicServer=logicServerModel.getLogicServer();
				logicServer = GeneratorUtils.makeInvokeName(logicServer);
				StringBuffer buf = new StringBuffer("");
				buf.append(processName+"."+logicServer);
				namespace = buf.toString();
			}
			
			((Subprocess)step).setInputMappingService(namespace + ":" + "PRECALL_" + logicProcessStepModel.getComponentToGenerate());
			((Subprocess)step).setOutputMappingService(namespace + ":" + "POSTCALL_" + logicProcessStepModel.getComponentToGenerate());
			
			addSubprocessStartActivityTransitionOutputModels((Subprocess)step, (ILogicSubprocessStepModel)logicProcessStepModel, logicProcessModel);
		} else if(logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel) {			
			// Referenced process start steps are marked as start steps; their subscribed documents
			// are later republished to the referenced process rather than published as step
			// outputs.
			step = new SubprocessStepDef();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			((SubprocessStepDef)step).setDynamic(((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getIsDynamicReferenceProcess());
			((BaseStep)step).setIsStart(true);			
			isSubprocessStartStep = true;			
		} else if(logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel) {
			// The end step keeps only the text after the last underscore of its id and label, so
			// POSTSUB_Step3 runs as Step3. That short id is what the PRESUB_ input transition and
			// the join expression below are built from.
			step = new PRTStepDef();		
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId().substring(logicProcessStepModel.getStepId().lastIndexOf('_')+1, logicProcessStepModel.getStepId().length()));
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel().substring(logicProcessStepModel.getStepLabel().lastIndexOf('_')+1, logicProcessStepModel.getStepLabel().length()));
			((BaseStep)step).setIsSubEnd(true);
			isSubprocessEndStep = true;
		} else if(logicProcessStepModel instanceof ILogicWebServiceInvokeStepModel) {
			step = new PRTInvokeStepDef();
			ILogicWebServiceInvokeStepModel invokeStepModel = (ILogicWebServiceInvokeStepModel)logicProcessStepModel;
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());			
			((PRTInvokeStepDef)step).operationName = invokeStepModel.getOperation();			
			String inputMessageBaseName = "";
			String outputMessageBaseName = "";
			String inputMessageUserName = "";
			String outputMessageUserName = "";	
			// Message user names keep only the part after the last ':', so ns:OrderMsg gives
			// OrderMsg; a null name leaves the empty string.
			if(invokeStepModel.getInputVariableUserName()!=null)
				inputMessageUserName = invokeStepModel.getInputVariableUserName().substring(invokeStepModel.getInputVariableUserName().lastIndexOf(':')+1);
			if(invokeStepModel.getOutputVariableUserName()!=null)				
				outputMessageUserName = invokeStepModel.getOutputVariableUserName().substring(invokeStepModel.getOutputVariableUserName().lastIndexOf(':')+1);
			if(invokeStepModel.getInputVariableQualName()!=null)
				inputMessageBaseName = invokeStepModel.getInputVariableQualName();
			if(invokeStepModel.getOutputVariableQualName()!=null)				
				outputMessageBaseName =invokeStepModel.getOutputVariableQualName();		
			((PRTInvokeStepDef)step).inputMessage = inputMessageUserName;			
			((PRTInvokeStepDef)step).outputMessage = outputMessageUserName;			
			((PRTInvokeStepDef)step).inputMessageRecord =inputMessageBaseName;			
			((PRTInvokeStepDef)step).outputMessageRecord = outputMessageBaseName;				
			((PRTInvokeStepDef)step).partnerLinkName=invokeStepModel.getPartnerLinkType();			
			// bindingType 1 copies the variable name, query, type and global flag for a binding
			// read at run time, and 2 a fixed address. Any other value uses the deployment WSDL
			// URI when non-empty, else the WSDL file when non-empty, else nothing.
			int bindingType =invokeStepModel.getBindingType();			
			((PRTInvokeStepDef)step).bindingType = bindingType;			
			if(bindingType==1){
				((PRTInvokeStepDef)step).varName=invokeStepModel.getDynamicBindingVariableName();											
				((PRTInvokeStepDef)step).query=invokeStepModel.getDynamicBindingQuery();										
				((PRTInvokeStepDef)step).varType=invokeStepModel.getDynamicBindingVariableType();							
				((PRTInvokeStepDef)step).isGlobalVariable=invokeStepModel.isDynamicBindingVariableGlobal();													
			} else if(bindingType==2){
				((PRTInvokeStepDef)step).address=invokeStepModel.getStaticBindingAddress();						
			} else if(invokeStepModel.getDeploymentWSDLUri()!=null && !invokeStepModel.getDeploymentWSDLUri().equals(""))	{			
				((PRTInvokeStepDef)step).WSDLURI=invokeStepModel.getDeploymentWSDLUri();
				((PRTInvokeStepDef)step).URIType=invokeStepModel.getURIType();
			}	else if(invokeStepModel.getDeploymentWSDLFile()!=null && !invokeStepModel.getDeploymentWSDLFile().equals("")){				
				((PRTInvokeStepDef)step).WSDLFile=invokeStepModel.getDeploymentWSDLFile();
			}
			isWebServiceInvokeStep=true;
		} else if(logicProcessStepModel instanceof ILogicWebServiceReceiveStepModel) {
			// Receive and reply steps are plain PRTStepDef instances; their documents and the
			// reply marking are attached later by the subscribed and published document helpers.
			step = new PRTStepDef();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			isWebServiceReceiveStep=true;
		} else if(logicProcessStepModel instanceof ILogicWebServiceReplyStepModel) {
			step = new PRTStepDef();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			isWebServiceReplyStep=true;
		}
		else if(logicProcessStepModel instanceof ILogicEmptyStepModel) {
			// An empty step is a ServiceTask that, through isEmptyStep, gets no service name and
			// no input transitions below.
			step = new ServiceTask();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			isEmptyStep = true;
		}
		else if(logicProcessStepModel instanceof ILogicGatewayStepModel) {
			// An unmatched gateway type falls back to a plain PRTStepDef, which is not a Gateway,
			// so the else-transition ordering in addStepOutputTransitionRuntimeInfo does not apply
			// to it.
			switch (((ILogicGatewayStepModel)logicProcessStepModel).getGatewayType()) {
				case EXCLUSIVE:
					step = new ExclusiveGateway();
					break;	
				case INCLUSIVE:
					step = new InclusiveGateway();
					break;
				case PARALLEL:
					step = new ParallelGateway();
					break;
				default:
					step = new PRTStepDef();
					break;
			}
			
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			isGatewayStep = true;
		}
		else if(logicProcessStepModel instanceof ILogicTerminateStepModel) {
			step = new EndTerminateEvent();
			((BaseStep)step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep)step).setStepLabel(logicProcessStepModel.getStepLabel());
			((EndTerminateEvent)step).setAction(((ILogicTerminateStepModel)logicProcessStepModel).getTerminateStatus().name());
			
			if (((ILogicTerminateStepModel)logicProcessStepModel).getTerminateStatus().equals(TerminateStatus.FAIL)) {
				((EndTerminateEvent)step).setEscalateFailure(((ILogicTerminateStepModel)logicProcessStepModel).isEscalateFailure());
			}
			isTerminateStep = true;
		}
		else if (logicProcessStepModel instanceof ILogicProcessStepTimeoutModel) {

			// The duration source follows the step timeout value type. "static" uses the
			// millisecond value and logs a warning when it is 0. "calendar" copies each non-empty
			// calendar alias, day, hour and minute variable and static business timeout. Any other
			// type uses the step timeout pipeline variable when set.
			TimeDuration duration = new TimeDuration();
		    Long longDur=logicProcessStepModel.getStepTimeoutMs();
		    if(logicProcessStepModel.getStepTimeoutValueType().equals("static")) {
		    	duration.setStaticTimeout(longDur);
		    	if(longDur == 0) {
		    		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("ProcessGenerationValidator.Warning.TimerValueNotSpecified", new String[]{logicProcessStepModel.getStepId()}), "", "Warning"));
		    	}
		    } else if(logicProcessStepModel.getStepTimeoutValueType().equals("calendar")) {
				if(logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable() !=""){					
					duration.setDynamicBusinessCalendarAlias(logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable());
				}
				if(logicProcessStepModel.getBusinessCalendarAlias()!=null && logicProcessStepModel.getBusinessCalendarAlias() !=""){					
						duration.setStaticBusinessCalendarAlias(logicProcessStepModel.getBusinessCalendarAlias());				
				}
				if(logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable() !=""){
					duration.setDynamicBusinessTimeoutDays(logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable());
				}
				if(logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable() !=""){
					duration.setDynamicBusinessTimeoutHours(logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable());
				}
				if(logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable() !=""){
					duration.setDynamicBusinessTimeoutMinutes(logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable());
				}
				if(logicProcessStepModel.getStaticBusinessCalendarTimeout()!=null && logicProcessStepModel.getStaticBusinessCalendarTimeout() !=""){
					duration.setStaticBusinessTimeout(logicProcessStepModel.getStaticBusinessCalendarTimeout());
				}
				
			} else {
		    	String pipelineVar = logicProcessStepModel.getStepTimeoutPipelineVariable();
		    	if(pipelineVar!=null && !"".equals(pipelineVar)) {
		    		duration.setDynamicTimeout(pipelineVar);
		    	}
		    }     
		   TimerEventDefinition eventDef = new TimerEventDefinition();
		   eventDef.setTimeDuration(duration);   		   
		    
			// The timer event is built, given its output transitions, container and attached step,
			// stored in boundaryEvents and returned. It never reaches prtFragmentDef.addStep; it
			// reaches the runtime by being attached to its activity in
			// parseBoundaryEventsForActivity.
			step = new BoundaryTimerEvent(((ILogicProcessStepTimeoutModel)logicProcessStepModel).isInterrupting(), eventDef);
			((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
			
			// Cancel-activity is true only for INTERMEDIATE_BOUNDARY_INTERRUPTING; every other
			// event type, non-interrupting included, gives false.
			if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
				((BoundaryTimerEvent)step).setCancelActivity(true);
			else
				((BoundaryTimerEvent)step).setCancelActivity(false);
			
			// Add output transitions for the boundary event.
			addStepOutputTransitionRuntimeInfo((BaseStep)step, logicProcessModel, logicProcessStepModel);
			
			// The container id is copied unless it names a subprocess step in the step map; an id
			// that is not in the map is still copied. The same rule is applied to every step kind
			// below.
			if (logicProcessStepModel.getContainerId() != null)	{
				Object container = logicProcessModel.getLogicProcessSteps().get(logicProcessStepModel.getContainerId());
				if (!(container instanceof ILogicSubprocessStepModel))
					((BaseStep)step).setContainerId(logicProcessStepModel.getContainerId());
			}
		
			if (logicProcessStepModel.getParentOfBoundaryEvent() != null)
				((BoundaryEvent)step).setAttachedToStepId(logicProcessStepModel.getParentOfBoundaryEvent()); // attach boundary event
			
			boundaryEvents.put(((ILogicProcessStepTimeoutModel)logicProcessStepModel).getStepId(), (BaseStep) step);
			return;
			
		}
		else if (logicProcessStepModel instanceof ILogicProcessStepErrorModel) {
			// An error boundary event already built, for example through its parent activity, is
			// not built again; the stored instance is the one attached.
			if (boundaryEvents.get(((ILogicProcessStepErrorModel)logicProcessStepModel).getStepId()) != null)
					return; // already created
			
			step = new BoundaryErrorEvent();
			((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
			
			// Only INTERMEDIATE_BOUNDARY_INTERRUPTING cancels the activity, the same rule as for
			// timers.
			if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
				((BoundaryErrorEvent)step).setCancelActivity(true);
			else
				((BoundaryErrorEvent)step).setCancelActivity(false);
			
			((BoundaryErrorEvent)step).setStartingPipeline(((ILogicProcessStepErrorModel)logicProcessStepModel).getIsStartingPipeline());
			
			// Add output transitions for the boundary event.
			addStepOutputTransitionRuntimeInfo((BaseStep)step, logicProcessModel, logicProcessStepModel);
			
			if (logicProcessStepModel.getContainerId() != null)	{
				Object container = logicProcessModel.getLogicProcessSteps().get(logicProcessStepModel.getContainerId());
				if (!(container instanceof ILogicSubprocessStepModel))
					((BaseStep)step).setContainerId(logicProcessStepModel.getContainerId());
			}
		
			if (logicProcessStepModel.getParentOfBoundaryEvent() != null)
				((BoundaryEvent)step).setAttachedToStepId(logicProcessStepModel.getParentOfBoundaryEvent()); // attach boundary event
			
			boundaryEvents.put(((ILogicProcessStepErrorModel)logicProcessStepModel).getStepId(), (BaseStep) step);
			
			return;
		}
		else if (logicProcessStepModel instanceof ILogicProcessEndErrorEventModel) {
			step = new EndErrorEvent();
			((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
			isEndErrorEvent=true;
		}
		else if((logicProcessStepModel.getStepType().equals(StepType.RECEIVE)) || (logicProcessStepModel.getStepType().equals(StepType.SIGNAL))) {
			if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)) {
				// Catch Event
				if(logicProcessStepModel.getStepType().equals(StepType.RECEIVE))
					step = new IntermediateCatchMessageEvent();
				else
					step = new IntermediateCatchSignalEvent();

			} // Throw Event
			else if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_THROW)) {
				if(logicProcessStepModel.getStepType().equals(StepType.RECEIVE)) {
					// Message events also carry the step's EDA flag; the signal classes do not.
					step = new IntermediateThrowMessageEvent();
					((IntermediateThrowMessageEvent)step).setUsesEDA(logicProcessStepModel.getIsEDA());					
				}else {
					step = new IntermediateThrowSignalEvent();
				}

				requireService = false;
			}
			else if(logicProcessStepModel.getEventType().equals(EventType.START)) {
				if(logicProcessStepModel.getStepType().equals(StepType.RECEIVE)) {
					step = new StartMessageEvent();
					((StartMessageEvent)step).setUsesEDA(logicProcessStepModel.getIsEDA());
				} else {
					step = new StartSignalEvent();
				}
			}
			else if(logicProcessStepModel.getEventType().equals(EventType.END)) {
				if(logicProcessStepModel.getStepType().equals(StepType.RECEIVE)) {
					step = new EndMessageEvent();
					((EndMessageEvent)step).setUsesEDA(logicProcessStepModel.getIsEDA());
				}
				else // signal
					step = new EndSignalEvent();
				
				requireService = false;
			}
			else if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) || 
					logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))	{
				if(logicProcessStepModel.getStepType().equals(StepType.RECEIVE))	{
					// Boundary message and signal events take their id, label and cancel flag
					// here, since they return before the shared id assignment below.
					step = new BoundaryMessageEvent();
					
					((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
					((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
					if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
						((BoundaryMessageEvent)step).setCancelActivity(true);
					else
						((BoundaryMessageEvent)step).setCancelActivity(false);
				}
				else // signal
				{
					step = new BoundarySignalEvent();
					
					((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
					((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
					if(logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
						((BoundarySignalEvent)step).setCancelActivity(true);
					else
						((BoundarySignalEvent)step).setCancelActivity(false);
				}
				
				// Add output transitions for the boundary event.
				addStepOutputTransitionRuntimeInfo((BaseStep)step, logicProcessModel, logicProcessStepModel);
				
				if (logicProcessStepModel.getContainerId() != null)	{
					Object container = logicProcessModel.getLogicProcessSteps().get(logicProcessStepModel.getContainerId());
					if (!(container instanceof ILogicSubprocessStepModel))
						((BaseStep)step).setContainerId(logicProcessStepModel.getContainerId());
				}
			
				if (logicProcessStepModel.getParentOfBoundaryEvent() != null)
					((BoundaryEvent)step).setAttachedToStepId(logicProcessStepModel.getParentOfBoundaryEvent()); // attach boundary event
				
				// Stored under its step id and returned like the other boundary events, after its
				// correlation settings and subscribed document are applied, because the shared
				// code below is skipped.
				boundaryEvents.put(((ILogicISProcessStepModel)logicProcessStepModel).getStepId(), (BaseStep) step);
			
				requireService = false;
				((BaseStep)step).setCorrelService(logicProcessStepModel.getCorrelationService());
				((BaseStep)step).setCorrelField(logicProcessStepModel.getCorrelationField());

				// The subscribed document sets the event's document type, name and filter; see
				// addStepSubscribedDocumentsRuntimeInfo.
				addStepSubscribedDocumentsRuntimeInfo((BaseStep) step, logicProcessStepModel, logicProcessModel, prtFragmentDef);
				return;
			}
				
			((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
			isSimpleStep=true;
		} else {
			// Remaining models map by step type: RECEIVE_TASK to a ReceiveTask that instantiates
			// the process when it is a start step, SEND_TASK to SendTask, INVOKE or RULE to
			// ServiceTask. Ids ending in _Start or _End become a plain PRTStepDef, and anything
			// else a ServiceTask.
			if((logicProcessStepModel.getStepType().equals(StepType.RECEIVE_TASK))){
				step = new ReceiveTask();
				((ReceiveTask)step).setInstantiate(logicProcessStepModel.getIsStartStep());
			} else if((logicProcessStepModel.getStepType().equals(StepType.SEND_TASK))) {
				step = new SendTask();
			}
			else if(logicProcessStepModel.getStepType().equals(StepType.INVOKE) || logicProcessStepModel.getStepType().equals(StepType.RULE))
				step = new ServiceTask();
			else if (logicProcessStepModel.getStepId().endsWith("_Start") || logicProcessStepModel.getStepId().endsWith("_End"))
				step = new PRTStepDef();
			else
				step = new ServiceTask();
			
			((BaseStep) step).setStepId(logicProcessStepModel.getStepId());
			((BaseStep) step).setStepLabel(logicProcessStepModel.getStepLabel());
			isSimpleStep=true;
		}
			
		
		// A loop is added only with a non-empty condition; a non-empty maximum field name is used
		// in place of the numeric maximum.
		if (logicProcessStepModel.getLoopCondition() != null && !logicProcessStepModel.getLoopCondition().equals("")) {
			StandardLoopCharacteristic standardLoop = new StandardLoopCharacteristic();
			standardLoop.setTestBefore(logicProcessStepModel.getIsTestBefore());
			if ((logicProcessStepModel.getLoopMaximumField() != null) && !(logicProcessStepModel.getLoopMaximumField().equals(""))) {
				standardLoop.setLoopMaximumField(logicProcessStepModel.getLoopMaximumField());
			}
			else {
				standardLoop.setLoopMaximum(logicProcessStepModel.getLoopMaximum());
			}
			standardLoop.setLoopCondition(logicProcessStepModel.getLoopCondition());
			((BaseStep)step).setLoopCharacteristic(standardLoop);
		}

		((BaseStep)step).setIsStart(logicProcessStepModel.getIsStartStep());
		// Set the skip so that we skip over the service call.
		if(logicProcessStepModel.getIsStartStep()) {
			// A start step skips its service call unless the model says its service is required;
			// the skip flag is not touched for other steps.
			if(logicProcessStepModel.getIsStartStepServiceRequired()==true)
				((BaseStep)step).setSkip(false);
			else
				((BaseStep)step).setSkip(true);
		}
		
		if (logicProcessStepModel.getContainerId() != null)	{
			Object container = logicProcessModel.getLogicProcessSteps().get(logicProcessStepModel.getContainerId());
			if (!(container instanceof ILogicSubprocessStepModel))
				((BaseStep)step).setContainerId(logicProcessStepModel.getContainerId());
		}
			
		((BaseStep)step).setCorrelService(logicProcessStepModel.getCorrelationService());
		((BaseStep)step).setCorrelField(logicProcessStepModel.getCorrelationField());
		// Warn when the process error step does not allow parallel execution
		if(prtFragmentDef.error != null){			
			// setParallelExecute receives the step-lock flag, so a warning is logged when this
			// step is the process error target and that flag is off.
			if(!logicProcessStepModel.getIsStepLockRequired() && logicProcessStepModel.getStepId().equals(prtFragmentDef.error.targetStepId)){
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", "Error Step should have parallel execute option enabled", "Warning"));
			}
		}
		((BaseStep)step).setParallelExecute(logicProcessStepModel.getIsStepLockRequired());
		// Retry values are parsed again for every step kind; the UserTask branch has already set
		// them once.
		if(logicProcessStepModel.getISFlowRetry()!= null && !logicProcessStepModel.getISFlowRetry().equals("")){
			((BaseStep)step).setStepRetryCount(Integer.parseInt(logicProcessStepModel.getISFlowRetry()));
		}
		if(logicProcessStepModel.getISFlowRetryInterval()!= null && !logicProcessStepModel.getISFlowRetryInterval().equals("")){
			((BaseStep)step).setStepRetryInterval(Integer.parseInt(logicProcessStepModel.getISFlowRetryInterval()));
		}
		// The end step of a referenced subprocess waits for the PRESUB_ transition and its
		// returned documents. Each return document is subscribed. The join is "and
		// TX-FROM-PRESUB_<id> " followed by the model's join expression when set, otherwise the
		// document user names separated by spaces in map order. For id Step3 with documents A and
		// B and no expression it reads "and TX-FROM-PRESUB_Step3 A B".
		if(isSubprocessEndStep)	{
			String joinExpr = "and TX-FROM-PRESUB_" + ((BaseStep)step).getStepId() + " ";
			HashMap pipelineInputDocumentModels = ((ILogicReferencedProcessEndStepModel)logicProcessStepModel).getSubProcessStepReturnDocumentModel();
			if(pipelineInputDocumentModels.size()!=0) {
				Set keys = pipelineInputDocumentModels.keySet();
				Iterator iter = keys.iterator();
				while(iter.hasNext()) {
					String key = iter.next().toString();
					ILogicProcessStepSubscribedDocumentModel stepInputPipelineDocumentModel = (ILogicProcessStepSubscribedDocumentModel)pipelineInputDocumentModels.get(key);
					String documentQualifiedName = "";
					if(stepInputPipelineDocumentModel instanceof ILogicProcessStepTNDocumentModel)
						documentQualifiedName = TN_BIZ_DOC_ENVELOPE;
					else
						documentQualifiedName = stepInputPipelineDocumentModel.getDocumentQualifiedName();
					String documentUserName = stepInputPipelineDocumentModel.getDocumentUserName();
					((BaseStep)step).addInputPublish(documentUserName, documentQualifiedName, true);
				}
				String joinExpression = logicProcessStepModel.getJoinExpression();
				if(joinExpression!=null)
					joinExpr += logicProcessStepModel.getJoinExpression();
				else {
					if(pipelineInputDocumentModels.size()!=0) {
						keys = pipelineInputDocumentModels.keySet();
						iter = keys.iterator();
						boolean joinReturnDocs = false;
						while(iter.hasNext()) {
							String key = iter.next().toString();
							ILogicProcessStepSubscribedDocumentModel stepInputPipelineDocumentModel = (ILogicProcessStepSubscribedDocumentModel)pipelineInputDocumentModels.get(key);
							String documentUserName = stepInputPipelineDocumentModel.getDocumentUserName();
							if(!joinReturnDocs) {
								joinExpr += documentUserName;
								joinReturnDocs = true;
							} else {
								joinExpr += " " + documentUserName;
							}
						}
					}
				}
			}
			else {
				// With no return documents a placeholder nullDoc input is subscribed so the join
				// still has a document to wait for.
				joinExpr+="nullDoc";
				((BaseStep)step).addInputPublish("nullDoc", "wm.prt.dispatch:nullDoc", true);
			}
			((BaseStep)step).setJoinExpression(joinExpr);
		} else {	
			String isXPATHJoinExpression =logicProcessStepModel.getIsXPATHJoinExpression();	
			// Other steps take the model's join expression unchanged; only the exact string "true"
			// marks it as an XPath expression.
			if (isXPATHJoinExpression != null && !isXPATHJoinExpression.equals("") && isXPATHJoinExpression.equals("true"))	{
				((BaseStep)step).setXPathJoinExpression(true);						
			}
			((BaseStep)step).setJoinExpression(logicProcessStepModel.getJoinExpression());
		}
		// Suppress-join-failure and synchronization point only mean something with a join, so they
		// are set only for a non-empty join expression.
		if(((BaseStep)step).getJoinExpression() != null && !"".equals(((BaseStep)step).getJoinExpression())) {
			((BaseStep)step).setSuppressUnsatisfiedJoin(logicProcessStepModel.isSuppressJoinFailure());
			((BaseStep)step).setIsSynchronizationPoint(logicProcessStepModel.isSynchronizationPoint());
		}
		// Join timeout settings need a timeout type; without one the type is treated as "1" and
		// becomes empty. An XPath flag of "true" takes the expression, otherwise milliseconds when
		// present; pipeline and calendar values are copied independently of that choice.
		String timeoutType = logicProcessStepModel.getTimeoutType();
		if(timeoutType!=null && !(step instanceof BoundaryEvent)){
			String useXpathJoinTimeout =logicProcessStepModel.getIsXPATHJoinTimeout();		
			if(useXpathJoinTimeout!= null && useXpathJoinTimeout.equals("true")){ 				
				((BaseStep)step).setjoinTimeoutExpr(logicProcessStepModel.getTimeoutInXpath());
			}else if(logicProcessStepModel.getJoinTimeoutMs()!=null) {
						long timeoutVal = logicProcessStepModel.getJoinTimeoutMs();
						((BaseStep)step).setTimeoutMs(timeoutVal);						
			}
			if(logicProcessStepModel.getJoinTimeoutPipelineVariable()!=null && logicProcessStepModel.getJoinTimeoutPipelineVariable()!="")
				((BaseStep)step).setJoinTimeoutPipelineVariable(logicProcessStepModel.getJoinTimeoutPipelineVariable());
			if(logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable() !=""){					
				((BaseStep)step).setBusinessCalendarAliasPipelineVariable(logicProcessStepModel.getDynamicBusinessCalendarAliasPipelineVariable());
			}
			if(logicProcessStepModel.getBusinessCalendarAlias()!=null && logicProcessStepModel.getBusinessCalendarAlias() !=""){					
					((BaseStep)step).setBusinessCalendarAlias(logicProcessStepModel.getBusinessCalendarAlias());				
			}
			if(logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable() !=""){
				((BaseStep)step).setJoinTimeoutBusinessDaysPipelineVariable(logicProcessStepModel.getDynamicBusinessCalendarDaysPipelineVariable());
			}
			if(logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable() !=""){
				((BaseStep)step).setJoinTimeoutBusinessHoursPipelineVariable(logicProcessStepModel.getDynamicBusinessCalendarHoursPipelineVariable());
			}
			if(logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable()!=null && logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable() !=""){
				((BaseStep)step).setJoinTimeoutBusinessMinutesPipelineVariable(logicProcessStepModel.getDynamicBusinessCalendarMinutesPipelineVariable());
			}
			if(logicProcessStepModel.getStaticBusinessCalendarTimeout()!=null && logicProcessStepModel.getStaticBusinessCalendarTimeout() !=""){
				((BaseStep)step).setJoinTimeoutBusiness(logicProcessStepModel.getStaticBusinessCalendarTimeout());
			}
		}else{ 
			timeoutType="1"; 
		}
		
		// Same code mapping as the process timeout: "2" relative, "3" absolute, "1" empty,
		// anything else left unset.
		if(timeoutType.equals("2"))		
			((BaseStep)step).setTimeoutType("relative");		
		else if(timeoutType.equals("3")) 
			((BaseStep)step).setTimeoutType("absolute");	
		else if (timeoutType.equals("1")) 
			((BaseStep)step).setTimeoutType("");
		//set step timeout
		String stepTimeoutType =logicProcessStepModel.getStepTimeoutType();
		// With a step timeout type, an XPath flag of "true" takes the expression, another non-null
		// flag takes milliseconds when present, and a null flag sets neither. The pipeline
		// variable is copied whenever set. Without a type the code becomes "1" and the step
		// timeout type is empty.
		if(stepTimeoutType!=null && !(step instanceof BoundaryEvent)){
			String useXpathStepTimeout =logicProcessStepModel.getIsXPATHStepTimeout();
			if(useXpathStepTimeout != null){
				if(useXpathStepTimeout.equals("true")){ 
					((BaseStep)step).setStepTimeoutExpr(logicProcessStepModel.getStepTimeoutInXpath());
				}else{ 
					if(logicProcessStepModel.getStepTimeoutMs()!=null){
						((BaseStep)step).setStepTimeoutMs( logicProcessStepModel.getStepTimeoutMs());		
				}
			}
		}
		if(logicProcessStepModel.getStepTimeoutPipelineVariable()!=null &&  logicProcessStepModel.getStepTimeoutPipelineVariable() != "" )
			((BaseStep)step).setStepTimeoutPipelineVariable(logicProcessStepModel.getStepTimeoutPipelineVariable());
		}else{stepTimeoutType="1";};
		if(stepTimeoutType.equals("2"))		
			((BaseStep)step).setStepTimeoutType("relative");
		else if(stepTimeoutType.equals("3")) 
			((BaseStep)step).setStepTimeoutType("absolute");	
		else if (stepTimeoutType.equals("1")) 
			((BaseStep)step).setStepTimeoutType("");
		// Activities get their boundary events attached and then their timeout, error, retry and
		// unsatisfied-join transitions. Events, terminate and manual steps, and referenced
		// subprocess start and end steps are not in this list.
		if(isSimpleStep || isWorkflowStep || isWebServiceInvokeStep ||
				isWebServiceReceiveStep || isWebServiceReplyStep || isEmptyStep || 
				isGatewayStep || isWmRuleStep || isCallActivityStep || isBPMNSubprocessStep) {
			// Add the error, retry,  and timeout boundary events.
			parseBoundaryEventsForActivity(logicProcessModel, logicProcessStepModel, prtFragmentDef, (BaseStep)step);
			
			if (!(step instanceof BoundaryEvent)) {
				// Add output transitions for the error, retry, and timeout

				addStepTimeoutTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
				addStepErrorTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
				addStepRetryTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
				addStepUnsatisfiedJoinTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
			}
		}		
		
		// A step inside a container gets the container's subprocess transition when the model
		// defines one.
		if (logicProcessStepModel.getContainerId() != null)	{
			addSubprocessTransitionOutputModel((BaseStep)step, logicProcessModel, isSubprocessEndStep);
		}
		// Set the input and output to end if end error event
		if(isEndErrorEvent){
			// An end error event is in none of the flag lists below, so its boundary events, input
			// transitions and output transitions are all added here.
			parseBoundaryEventsForActivity(logicProcessModel, logicProcessStepModel, prtFragmentDef, (BaseStep)step);
			addStepInputTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
			addStepOutputTransitionRuntimeInfo((BaseStep)step, logicProcessModel, logicProcessStepModel);
		}
		// Referenced subprocess start and end steps get retry, error and timeout transitions and
		// boundary events, but no unsatisfied-join transition.
		if (isSubprocessStartStep || isSubprocessEndStep) {
			addStepRetryTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
			addStepErrorTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
			addStepTimeoutTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
			parseBoundaryEventsForActivity(logicProcessModel, logicProcessStepModel, prtFragmentDef, (BaseStep)step);
		}
		// Subscribed documents are processed for every step kind reaching this point; the first
		// qualifying step also sets the fragment's input trigger name.
		addStepSubscribedDocumentsRuntimeInfo((BaseStep) step, logicProcessStepModel, logicProcessModel, prtFragmentDef);
		// Add the message document of throw and end events.
		addMessageDocumentRuntimeInfo((BaseStep) step, logicProcessStepModel);
				
		if(isSimpleStep || isSubprocessStartStep || isWorkflowStep
				|| isWebServiceInvokeStep
				|| isWebServiceReceiveStep || isWebServiceReplyStep || isTerminateStep || isGatewayStep
				|| isWmRuleStep || isNoneEndEventStep || isCallActivityStep || isManualStep || isNoneIntermediateEventStep ||
					isBPMNSubprocessStep){	
			// Empty steps, none start events and end error events are left out here; subprocess
			// end steps instead wait on their PRESUB_ step.
			addStepInputTransitionRuntimeInfo((BaseStep)step,logicProcessStepModel);
		} else if(isSubprocessEndStep)
			addSubprocessEndStepInputTransitionRuntimeInfo((BaseStep)step, logicProcessStepModel);
		
		// Add specified published documents.
		if(isSubprocessStartStep){
			// A subprocess start step republishes its subscribed documents to the referenced
			// process; every other step publishes its own published documents.
			addSubprocessStartStepPubDocRuntimeInfo((BaseStep)step, logicProcessStepModel);
		} else
			addStepPublishedDocumentsRuntimeInfo((BaseStep)step, logicProcessStepModel, logicProcessModel);
		
		// Add transition output models.
		if(isSimpleStep || isSubprocessEndStep || isWorkflowStep || isManualStep
				 || isWebServiceInvokeStep ||
				isWebServiceReceiveStep || isWebServiceReplyStep || isEmptyStep || isGatewayStep
				|| isWmRuleStep || isNoneStartEventStep || isNoneEndEventStep || isNoneIntermediateEventStep 
				|| isCallActivityStep || isBPMNSubprocessStep) {
			// Most step kinds take their modelled output transitions, while a subprocess start
			// step gets one fixed transition to the matching step inside the subprocess. Terminate
			// steps are in neither list.
			addStepOutputTransitionRuntimeInfo((BaseStep)step,logicProcessModel, logicProcessStepModel);
		} else if (isSubprocessStartStep) {
			addSubprocessStartStepOutputTransitionRuntimeInfo((BaseStep)step,logicProcessStepModel);
		}
		// Add the service name and package only if the step's service will be called.
		if((!isWorkflowStep && !isWebServiceInvokeStep && !isWebServiceReceiveStep &&
				!isEmptyStep && !isGatewayStep && !isEndErrorEvent && !isManualStep && requireService &&
				!isNoneIntermediateEventStep && !isNoneStartEventStep)){
			// The service name is namespace:component, using the same default namespace as call
			// activities. Call activities and subprocesses keep only their mapping services, but
			// every step passing the outer test gets the process package.
			String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
			if (namespace == null || namespace.equals("")){
				String processName = GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel(), logicProcessModel.getProcessId());
				ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
				String logicServer=logicServerModel.getLogicServer();
				logicServer = GeneratorUtils.makeInvokeName(logicServer);
				StringBuffer buf = new StringBuffer("");

				buf.append(processName+"."+logicServer);
	
				namespace = buf.toString();
			}
			if (!isCallActivityStep && !isBPMNSubprocessStep)  // for Call Activities as well as Subprocesses, service/operation generation is already taken care of
				((BaseStep)step).setServiceName(namespace + ":" + logicProcessStepModel.getComponentToGenerate());
			((BaseStep)step).setServicePackage(logicProcessModel.getPackageName());
		}
		// Add output pipeline variables for subprocess start step.
		if((isSubprocessStartStep) && (((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getIsDynamicReferenceProcess() == false)){
			// For a static referenced process, the qualified names of return documents whose user
			// and qualified names are both non-empty are collected into returnDocs, TN documents
			// under the envelope name. A dynamic reference leaves returnDocs untouched.
			HashMap outputPipelineDocumentModels = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getSubProcessStepReturnedDocumentModel();
			Vector returnDocs = new Vector();
			if(outputPipelineDocumentModels!=null && outputPipelineDocumentModels.size()!=0){
				// Grab all documents, no regard to trigger or pipeline type.
				Set keys = outputPipelineDocumentModels.keySet();
				Iterator iter = keys.iterator();
			
				while(iter.hasNext()) {
					String key = iter.next().toString();
					ILogicProcessStepSubscribedDocumentModel stepPipelineDocumentModel = (ILogicProcessStepSubscribedDocumentModel)outputPipelineDocumentModels.get(key);
					String documentQualifiedName = "";
					if(stepPipelineDocumentModel instanceof ILogicProcessStepTNDocumentModel)
						documentQualifiedName = TN_BIZ_DOC_ENVELOPE;
					else
						documentQualifiedName = stepPipelineDocumentModel.getDocumentQualifiedName();
					String documentUserName = stepPipelineDocumentModel.getDocumentUserName();
					if(documentUserName!=null && !documentUserName.equals("") && documentQualifiedName!=null && !documentQualifiedName.equals("")){
						returnDocs.add(documentQualifiedName);
					}
				}
			}
			((SubprocessStepDef)step).returnDocs = (String[])returnDocs.toArray(new String[0]);
		}
		if (logicProcessStepModel instanceof ILogicTaskProcessStepModel && 
				((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null &&
				 !((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals("")){
			// Input custom logged fields.
			HashSet customInLogModels = ((ILogicTaskProcessStepModel)logicProcessStepModel).getProcessStepInputCustomLogModel();
			// Task steps with a task type id keep separate input and output custom log sets. Each
			// set is added as plain logged fields and, with EDA present, as an EDA tree for its
			// own direction. An IS connection failure in the EDA part is logged as an error for
			// the step, and generation goes on.
			if(customInLogModels!=null) {
				addCustomLogging(customInLogModels, (BaseStep)step);
				if (wmEDA!=null){
					try {
						addEDACustomLogging(customInLogModels, (BaseStep)step, logicProcessStepModel, logicProcessModel, true);
					} catch (IntegrationServerConnectionException e) {
						e.printStackTrace();
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.Error.addCustomLoggedFields"), logicProcessStepModel.getStepId(), "Error"));
					}
				}					
			}			
			// Output custom logged fields.
			HashSet customOutLogModels = ((ILogicTaskProcessStepModel)logicProcessStepModel).getProcessStepOutputCustomLogModel();
			if(customOutLogModels!=null) {
				addCustomLogging(customOutLogModels, (BaseStep)step);
				if (wmEDA!=null){
					try {
						addEDACustomLogging(customOutLogModels, (BaseStep)step, logicProcessStepModel,  logicProcessModel, false);
					} catch (IntegrationServerConnectionException e) {
						e.printStackTrace();
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.Error.addCustomLoggedFields"), logicProcessStepModel.getStepId(), "Error"));
					}
				}
			}			
		}else{
			// Insert custom logging information.
			HashSet customLogModels = logicProcessStepModel.getProcessStepCustomLogModel();
			// Other steps keep one custom log set holding both directions. With EDA it is passed
			// twice, and addEDACustomLogging keeps only the models whose input flag matches each
			// call.
			if(customLogModels!=null) {
				addCustomLogging(customLogModels, (BaseStep)step);	
				//Check if we have EDA enabled and have custom logging. We need to consolidate and send to EDA.
				if (wmEDA!=null){
					
					try {
						addEDACustomLogging(customLogModels, (BaseStep)step, logicProcessStepModel, logicProcessModel,true);
						addEDACustomLogging(customLogModels, (BaseStep)step, logicProcessStepModel, logicProcessModel, false);
					} catch (IntegrationServerConnectionException e) {
						e.printStackTrace();
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.Error.addCustomLoggedFields"), logicProcessStepModel.getStepId(), "Error"));
					}
				}					
			}
		}
		if(isWebServiceInvokeStep) {
			ILogicWebServiceInvokeStepModel model =(ILogicWebServiceInvokeStepModel)logicProcessStepModel;						
		} else if(isWebServiceReceiveStep) {
			ILogicWebServiceReceiveStepModel model =(ILogicWebServiceReceiveStepModel)logicProcessStepModel;
		} else if(isWebServiceReplyStep) {
			ILogicWebServiceReplyStepModel model =(ILogicWebServiceReplyStepModel)logicProcessStepModel;
		}	
		//Grab any global data items from the conditions and append it to the global data copy variables.
		String[] globalDataCopy = ((BaseStep)step).getGlobalDataCopy();
		String[] newGlobalDataCopyArray = null;
		String[] conditionGlobalDataCopy = logicProcessStepModel.getGlobalDataForConditions();
		
		// Global data named in conditions is appended after any existing copy entries, so existing
		// [a, b] with condition data [c] gives [a, b, c]. With no existing entries the condition
		// array is used as is, which may be null.
		if(globalDataCopy!=null && globalDataCopy.length >0){
			int additionalSize = (conditionGlobalDataCopy != null) ?  conditionGlobalDataCopy.length : 0;
			int currentSize = globalDataCopy.length;
			newGlobalDataCopyArray = new String[currentSize + additionalSize];
			for(int i=0;i<currentSize;i++){
				newGlobalDataCopyArray[i] = globalDataCopy[i];
			}
			for(int j=0; j<additionalSize;j++){
				newGlobalDataCopyArray[currentSize + j] = conditionGlobalDataCopy[j];
			}
		} else {
			newGlobalDataCopyArray = conditionGlobalDataCopy;
		}
		((BaseStep)step).setGlobalDataCopy(newGlobalDataCopyArray);
		// Steps join the fragment only here; the boundary event branches returned before reaching
		// this point.
		prtFragmentDef.addStep((BaseStep)step);		
	}

	/**
	 * Adds boundary event steps to the PRT fragment model that are attached to the activity (step) specified.
	 * 
	 * @param logicProcessModel The process model that contains the activity.
	 * @param logicProcessStepModel The logic step that defines the activity definition.
	 * @param prtFragmentDef The PRT fragment model the will contain the boundary events.
	 * @param activity The step definition that will have boundary events added.
	 */
	private void parseBoundaryEventsForActivity(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, 
			PRTFragmentDef prtFragmentDef, BaseStep activity) {
		Map<String,ILogicProcessStepModel> events = logicProcessStepModel.getBoundaryEvents();
		
		if(events != null && events.size()>0) {
			for (ILogicProcessStepModel st : events.values()) {
				// A boundary event not yet built is built now, which stores it in boundaryEvents.
				// It is then attached unless the activity already holds an event with the same
				// step id, so the activity never lists one event twice.
				if (!boundaryEvents.containsKey(st.getStepId()))
					buildPRTStepModel(logicProcessModel, st, prtFragmentDef);
				
				boolean contains = false;
				if (activity.getBoundaryEvents() != null)
					for (BoundaryEvent evt : activity.getBoundaryEvents()) {
						if (st.getStepId().equals(evt.getStepId()))
							contains = true;
				}
				if (!contains) 
					activity.addBoundaryEvent((BoundaryEvent) boundaryEvents.get(st.getStepId()));
			}
		}
	}

	/**
	 * Adds custom logging models to the PRT fragment model.
	 * 
	 * @param customLogModels The HashSet of logic process step custom log models.
	 * @param prtStepDef The PRT step definition that will contain the custom logging fields.
	 */
	private void addCustomLogging(HashSet customLogModels, BaseStep prtStepDef) {
		// Each custom log model becomes one logged field. The field type goes through getISType,
		// is parsed as a short and turned into a PRT log type, so a non-numeric IS type throws
		// NumberFormatException. The global-data flag is true only for the exact string "true".
		Iterator iter = customLogModels.iterator();		
		while(iter.hasNext()) {
			ILogicProcessStepCustomLogModel customLogModel = (ILogicProcessStepCustomLogModel)iter.next();			
			String recordQualifiedName = customLogModel.getRecordQualifiedName();
			String fieldName = customLogModel.getFieldQualifiedName();
			String fieldAlias=customLogModel.getFieldAlias();
			String fieldType = GeneratorUtils.getISType(customLogModel.getFieldType());
			String fieldID =customLogModel.getFieldId();
			String isGlobalData = customLogModel.getIsGlobalData();
			boolean isInput=customLogModel.getIsInput();
			if(isGlobalData!=null && isGlobalData.equals("true")){
				prtStepDef.addLoggedField(fieldName, fieldAlias, recordQualifiedName, GeneratorUtils.getPRTLogType(Short.parseShort(fieldType)), fieldID, true, isInput);
			}else
				prtStepDef.addLoggedField(fieldName, fieldAlias, recordQualifiedName, GeneratorUtils.getPRTLogType(Short.parseShort(fieldType)), fieldID, false, isInput);
		}	// while		
	}
	
	/**
	 * Adds the step output transitions to the PRT step definition provided. Each transition goes to
	 * its target step on the target's logical server, with its condition, the pipeline keys it carries
	 * and the dead path targets it leaves behind. On a gateway the else transition is added last, after
	 * the conditions it is the negation of.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessModel The logic process model that the step resides in.
	 * @param logicProcessStepModel The logic process step model associated with the PRT step def.
	 */
	private void addStepOutputTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel) {
		HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
		if(stepOutputTransitionModels==null)
			return;
		List<ILogicProcessStepOutputTransitionModel> transitions = new ArrayList<ILogicProcessStepOutputTransitionModel>();
		ILogicProcessStepOutputTransitionModel elseTransition = null;
		Iterator iter = stepOutputTransitionModels.values().iterator();
		while(iter.hasNext()) {
			ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)iter.next();
			// Only the first else transition of a Gateway is held back to the end; another else
			// transition, or one on a non-gateway step, keeps its map position. Gateway
			// transitions A (else), B and C are added as B, C, A, with B and C in map order.
			if(prtStepDef instanceof Gateway && outputTransitionModel.isElseTransition() && elseTransition==null)
				elseTransition = outputTransitionModel;
			else
				transitions.add(outputTransitionModel);
		}
		if(elseTransition!=null)
			transitions.add(elseTransition);
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		for(ILogicProcessStepOutputTransitionModel outputTransitionModel : transitions) {
			String targetStepId = outputTransitionModel.getTargetStepId();
			String targetStepLogicServer = outputTransitionModel.getTargetProcessStepLogicServer();
			// When the target is in the step map, an empty target server falls back to the
			// target's own server; targets missing from the map keep the values given by the
			// transition.
			ILogicProcessStepModel targetStepModel = (ILogicProcessStepModel)logicProcessSteps.get(targetStepId);
			if(targetStepModel!=null) {
				if(targetStepLogicServer==null || targetStepLogicServer.equals(""))
					targetStepLogicServer = targetStepModel.getLogicServerModel().getLogicServer();
				// A referenced subprocess end step runs under its id without the "POSTSUB_" prefix.
				if(targetStepModel instanceof ILogicReferencedProcessEndStepModel)
					targetStepId = targetStepId.substring(targetStepId.lastIndexOf('_')+1);
			}
			// An empty condition is turned into null so the runtime sees it the same as no
			// condition.
			String condition = outputTransitionModel.getConditionExpression();
			if(condition!=null && condition.equals(""))
				condition = null;
			PRTTransitionOutputDef transitionOutputDef = prtStepDef.addOutputTransition(targetStepLogicServer, targetStepId, condition, 
																					outputTransitionModel.getPipeKeys(), _destination);
			assignDeadPathTargets(transitionOutputDef, outputTransitionModel);
		}
	}

	/**
	 * Adds the message document that a throw or end message event sends to the PRT step definition,
	 * published to its JMS destination when it has one.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model associated with the PRT step def.
	 */
	private void addMessageDocumentRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {
		ILogicProcessStepDocumentModel messageDocumentModel = logicProcessStepModel.getLogicProcessMessageDocumentModel();
		if(messageDocumentModel==null)
			return;
		String documentQualifiedName = "";
		if (messageDocumentModel instanceof ILogicProcessStepTNDocumentModel)
			documentQualifiedName = TN_BIZ_DOC_ENVELOPE;
		else
			documentQualifiedName = messageDocumentModel.getDocumentQualifiedName();
		String documentUserName = messageDocumentModel.getDocumentUserName();
		// Nothing is published unless both the user name and the qualified name are non-empty; a
		// TN document always has the envelope name.
		if(documentUserName==null || documentUserName.equals("") || documentQualifiedName==null || documentQualifiedName.equals(""))
			return;
		// Without a JMS destination the short form is used; otherwise the destination and its
		// alias connection are passed as well.
		String jmsDestination = messageDocumentModel.getJMSDestination();
		if (jmsDestination == null || jmsDestination.equals(""))
			prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null);
		else
			prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null, jmsDestination, messageDocumentModel.getJMSAliasConnection());
	}

	/**
	 * Assigns the dead path targets of an output transition to the PRT transition definition.
	 * 
	 * @param transitionOutputDef The PRT transition def.
	 * @param outputTransitionModel The logic output transition holding the dead path targets.
	 */
	private void assignDeadPathTargets(PRTTransitionOutputDef transitionOutputDef, ILogicProcessStepOutputTransitionModel outputTransitionModel) {
		assignDeadPathTargets(transitionOutputDef, outputTransitionModel.getDeadPathTargets());
	}

	/**
	 * Assigns dead path targets to the PRT transition definition: the steps (and their logical servers)
	 * that will not be reached when this transition is taken, so that joins waiting on them go on.
	 * 
	 * @param transitionOutputDef The PRT transition def.
	 * @param deadPathTargets The dead path targets; null or empty assigns none.
	 */
	private void assignDeadPathTargets(PRTTransitionOutputDef transitionOutputDef, HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargets) {
		// A null or empty set leaves deadPathTargets as it was; otherwise the array is replaced,
		// filled in the set's iteration order.
		if(deadPathTargets==null || deadPathTargets.size()==0)
			return;
		PRTDeadPathTargetDef[] deadPathTargetDefs = new PRTDeadPathTargetDef[deadPathTargets.size()];
		int i = 0;
		for(ILogicStepOutputTransitionDeadPathTargetModel deadPathTarget : deadPathTargets) {
			deadPathTargetDefs[i] = new PRTDeadPathTargetDef();
			deadPathTargetDefs[i].targetStepId = deadPathTarget.getTargetStepId();
			deadPathTargetDefs[i].targetServerId = deadPathTarget.getTargetServerId();
			i++;
		}
		transitionOutputDef.deadPathTargets = deadPathTargetDefs;
	}

	/**
	 * Adds subprocess pipeline output for the subprocess start activity to the PRT step def.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The subprocess step model.
	 */
	private void addSubprocessStartStepOutputTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {
		// Add transition for the start step in the subprocess.
		ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
		String logicServer=logicServerModel.getLogicServer();
		String targetStepId = logicProcessStepModel.getStepId();	
		// The target is the step's own id after the first PRESUB_, so PRESUB_Step3 targets Step3
		// on the start step's own logical server; an id without PRESUB_ targets itself.
		if(targetStepId.indexOf("PRESUB_")!=-1) {
			targetStepId = targetStepId.substring(targetStepId.indexOf("PRESUB_")+7, targetStepId.length());
		}
		PRTTransitionOutputDef transitionOutputDef = prtStepDef.addOutputTransition(logicServer, targetStepId, null, null, _destination);
		HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
		if(stepOutputTransitionModels!=null) {
			// Dead path targets come from the modelled transition keyed by the stripped target id,
			// when one exists.
			ILogicProcessStepOutputTransitionModel outputTransitionModel =  (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(targetStepId);						
			if(outputTransitionModel!=null) assignDeadPathTargets(transitionOutputDef, outputTransitionModel);
		}
	}
			
	/**
	 * Adds subprocess pipeline output for the POSTSUB_ activity to the PRT step def.
	 * 
	 * @param prtStepDef
	 * @param logicProcessModel
	 * @param issubprocessend
	 */
	private void addSubprocessTransitionOutputModel(BaseStep prtStepDef, ILogicProcessModel logicProcessModel, boolean issubprocessend) {
		HashMap stepMap = logicProcessModel.getLogicProcessSteps();
		// The step is looked up by its runtime id. A subprocess end step was shortened when built,
		// so its model is found again under POSTSUB_ plus that id.
		ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(prtStepDef.getStepId());
		if (stepModel == null && issubprocessend)
			stepModel = (ILogicProcessStepModel) stepMap.get("POSTSUB_" + prtStepDef.getStepId());
		ILogicProcessStepOutputTransitionModel outputTransitionModel = stepModel.getSubprocessTransition();
		if (outputTransitionModel != null)	{
			String targetStepId = outputTransitionModel.getTargetStepId();
			outputTransitionModel.getConditionExpression();
			String targetStepLogicServer = outputTransitionModel.getTargetProcessStepLogicServer();
			String[] pipeKeys = outputTransitionModel.getPipeKeys();
			// The subprocess transition is copied without a condition and uses _destination, like
			// the ordinary output transitions.
			PRTTransitionOutputDef transitionOutputDef = new PRTTransitionOutputDef();
			transitionOutputDef.targetServerId = targetStepLogicServer;
			transitionOutputDef.targetStepId = targetStepId;
			transitionOutputDef.condition = null;
			transitionOutputDef.pipeKeys = pipeKeys;
			transitionOutputDef.destination = _destination;
			prtStepDef.setSubprocessTransition(transitionOutputDef);
		}
	}
	
	/**
	 * Creates a PRT transition output model using the activity list provided.  The action is performed for each activity contained in the list.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param subprocessModel The subprocess call activity model.
	 * @param logicProcessModel
	 */
	private void addSubprocessStartActivityTransitionOutputModels(Subprocess prtStepDef, ILogicSubprocessStepModel subprocessModel, ILogicProcessModel logicProcessModel) {
		HashMap stepMap = logicProcessModel.getLogicProcessSteps();
		List<String> startActivities = subprocessModel.getStartActivities();
		List<PRTTransitionOutputDef> outputDefs = new LinkedList<PRTTransitionOutputDef>();
		// Start activity ids missing from the step map are skipped; each found one gets an
		// unconditional transition to its own logical server.
		for(String id : startActivities) {
				ILogicProcessStepModel stepModel =  (ILogicProcessStepModel) stepMap.get(id);
				if(stepModel!=null){
					ILogicServerModel serverModel = stepModel.getLogicServerModel();	
					PRTTransitionOutputDef transitionOutputDef = new PRTTransitionOutputDef();
					transitionOutputDef.targetServerId = serverModel.getLogicServer();
					transitionOutputDef.targetStepId = id;
					transitionOutputDef.condition = null;
					transitionOutputDef.pipeKeys = null;
					transitionOutputDef.destination = _destination;
					outputDefs.add(transitionOutputDef);
				}
		}
		prtStepDef.setStartActivities(outputDefs);
	}
	
	/**
	 * Adds the input transition from the PRESUB_ step to the PRT step definition provided.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model associated with the PRT step def.
	 */
	private void addSubprocessEndStepInputTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel){
		// The end step's only input transition comes from PRESUB_ plus its shortened id, so Step3
		// waits on PRESUB_Step3, matching the TX-FROM-PRESUB_ join built in buildPRTStepModel.
		String sourceStepId = "PRESUB_"+ prtStepDef.getStepId();
		prtStepDef.addInputTransition(sourceStepId);
	}
	
	/**
	 * Adds subscription documents for the subprocess start activity to the PRT step definition.
	 *   
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The subprocess step model.
	 */
	private void addSubprocessStartStepPubDocRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel){
		ILogicReferencedProcessStartStepModel referencedProcessStartStep = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel);
		HashMap inputPipelineDocumentModels = referencedProcessStartStep.getSubProcessStepSubscribedDocumentModel();
		Set keys = inputPipelineDocumentModels.keySet();
		Iterator iter = keys.iterator();
		
		while(iter.hasNext()) {
			String key = iter.next().toString();
			ILogicProcessStepDocumentModel stepPipelineDocumentModel =  (ILogicProcessStepDocumentModel)inputPipelineDocumentModels.get(key);
			String documentQualifiedName = "";
			if (stepPipelineDocumentModel instanceof ILogicProcessStepTNDocumentModel)
				documentQualifiedName = TN_BIZ_DOC_ENVELOPE;
			else
				documentQualifiedName = stepPipelineDocumentModel.getDocumentQualifiedName();
			String documentUserName = stepPipelineDocumentModel.getDocumentUserName();
			// Only documents with both names non-empty are published, each marked with the true
			// flag and the referenced process id.
			if(documentUserName!=null && !documentUserName.equals("") && documentQualifiedName!=null && !documentQualifiedName.equals("")) {
				String referencedProcessId = referencedProcessStartStep.getReferencedProcessId();				
				prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, true, referencedProcessId);
			}
		}
	}			
	
	/**
	 * Adds the step input transitions to the PRT step definition provided.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model associated with the PRT step def.
	 */
	private void addStepInputTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {			
		HashMap stepInputTransitionModels = logicProcessStepModel.getLogicProcessStepInputTransitionModel();
		// The input transition map must not be null, since keySet is called on it directly; each
		// entry adds its source step id.
		Set keys = stepInputTransitionModels.keySet();
		Iterator iter = keys.iterator();			
		while(iter.hasNext()){
			String sourceStepId = iter.next().toString();
			ILogicProcessStepInputTransitionModel stepInputTransitionModel = (ILogicProcessStepInputTransitionModel)stepInputTransitionModels.get(sourceStepId);
			prtStepDef.addInputTransition(stepInputTransitionModel.getSourceStepId());
		}
	}
	
	/**
	 * Adds inputs (specified documents) to the PRT step definition provided.  Also sets the Process Trigger.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model associated with the PRT step def.
	 */
	private void addStepSubscribedDocumentsRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel, ILogicProcessModel processModel, PRTFragmentDef prtFragmentDef){
		HashMap stepSubscribedDocumentModels = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
		// The subscribed document map must not be null, since keySet is called on it directly.
		Set keys = stepSubscribedDocumentModels.keySet();
		String processLabel = processModel.getProcessLabel();
		String processId = processModel.getProcessId();
		String packageName = processModel.getPackageName();
		// If there are subscribed documents on the start step then set the transition trigger info.
		if (prtFragmentDef.getInputTriggerName() == null && 
				(keys.size() > 0 || logicProcessStepModel instanceof ILogicNoneEventModel && ((ILogicNoneEventModel)logicProcessStepModel).getEventType().equals(EventType.START))) {
			// The input trigger is set once, by the first step processed that has subscribed
			// documents or is a none start event. With package pkg, process invoke name P and
			// server invoke name S it reads pkg.P.S:subscriptionTrigger.
			prtFragmentDef.inputTriggerName = packageName+"."+GeneratorUtils.makeInvokeName(processLabel, processId)+"."+
													GeneratorUtils.makeInvokeName(logicProcessStepModel.getLogicServerModel().getLogicServer())+":subscriptionTrigger";
		}

		Iterator iter = keys.iterator();
		String docName = null, documentQualifiedName = null;
		while(iter.hasNext()) {
			String key = iter.next().toString();
			
			ILogicProcessStepSubscribedDocumentModel stepSubscribedDocumentModel =  (ILogicProcessStepSubscribedDocumentModel)stepSubscribedDocumentModels.get(key);				
			String documentUserName = null;
			documentUserName = stepSubscribedDocumentModel.getDocumentUserName();
			documentQualifiedName = stepSubscribedDocumentModel.getDocumentQualifiedName();
			// TN documents become biz doc inputs with roles, attributes, sender and receiver
			// fields and a filter only when non-empty; they skip the name checks that other
			// documents need.
			if(stepSubscribedDocumentModel instanceof ILogicProcessStepTNDocumentModel){
				ILogicProcessStepTNDocumentModel stepTNDocumentModel=(ILogicProcessStepTNDocumentModel)stepSubscribedDocumentModel;
				PRTBizDocInputDef prtBizDocInputDef= new PRTBizDocInputDef();							
				prtBizDocInputDef.docName = stepTNDocumentModel.getDocumentUserName();
				prtBizDocInputDef.docType = stepTNDocumentModel.getDocumentQualifiedName();
				prtBizDocInputDef.senderRole = stepTNDocumentModel.getSenderRole();
				prtBizDocInputDef.receiverRole = stepTNDocumentModel.getReceiverRole();
				String[] tnDocumentAttributes = stepTNDocumentModel.getAttributes();
				prtBizDocInputDef.attribs = tnDocumentAttributes;
				String[] tnSenderFields = stepTNDocumentModel.getSenderFields();
				prtBizDocInputDef.senderFields = tnSenderFields;
				String[] tnReceiverFields = stepTNDocumentModel.getReceiverFields();
				prtBizDocInputDef.receiverFields = tnReceiverFields;
				String tnDocumentFilter = stepTNDocumentModel.getDocumentFilterExpression();
				if(tnDocumentFilter!=null && !tnDocumentFilter.equals(""))
					prtBizDocInputDef.filter=tnDocumentFilter;
				prtStepDef.addInputBizDoc(prtBizDocInputDef);
			}
			else {

				if(documentUserName!=null && !documentUserName.equals("") && documentQualifiedName!=null && !documentQualifiedName.equals("")) {
					PRTPublishedDocInputDef publishedDocInputDef = null;
					Object inputDef;
					// E-form steps subscribe under the text after the first ':' of the qualified
					// name, which is null when there is no ':'.
					if(logicProcessStepModel.getIsEForm()) {
						String eFormTemplate = logicProcessStepModel.getEFormTemplate();
						String eFormContentRepository = logicProcessStepModel.getEFormContentRepositoryFriendlyName();
						docName = getDocName(documentQualifiedName);
						inputDef = prtStepDef.addInputEForm(docName, documentQualifiedName, false, eFormTemplate, eFormContentRepository);
					}
					else  { // Message or Signal Boundary Event					
						// For message and signal boundary events the document also sets the
						// event's own document type, name and filter. A signal filter is rebuilt
						// by createSignalTriggerFilter, while a message keeps the document's
						// filter as is.
						if(prtStepDef instanceof BoundaryMessageEvent || prtStepDef instanceof BoundarySignalEvent) {
							if (prtStepDef instanceof BoundaryMessageEvent) {
								((BoundaryMessageEvent)prtStepDef).setDocType(documentQualifiedName);
								((BoundaryMessageEvent)prtStepDef).setDocName(documentUserName);
							}
							else {
								((BoundarySignalEvent)prtStepDef).setDocType(documentQualifiedName);
								((BoundarySignalEvent)prtStepDef).setDocName(documentUserName);
							}
							String filterExpression = stepSubscribedDocumentModel.getDocumentFilterExpression();
							if ((prtStepDef instanceof BoundarySignalEvent)) {
								String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, filterExpression, true, processModel.getIsJMS());
								((BoundarySignalEvent)prtStepDef).setFilter(signalFilter);
							} else
								((BoundaryMessageEvent)prtStepDef).setFilter(stepSubscribedDocumentModel.getDocumentFilterExpression());
							
						}
						inputDef = prtStepDef.addInputPublish(documentUserName, documentQualifiedName, false);
					}
					
					if(inputDef != null){
						// For a web service receive step the filter is the generated component's
						// qualified service name, namespace:component.
						if (logicProcessStepModel instanceof ILogicWebServiceReceiveStepModel) { // The filter names the generated receive service
							GeneratorUtils.makeInvokeName(((ILogicWebServiceReceiveStepModel)logicProcessStepModel).getOperation());
							GeneratorUtils.makeInvokeName(((ILogicWebServiceReceiveStepModel)logicProcessStepModel).getPortType().toString());
							GeneratorUtils.makeInvokeName(processModel.getProcessLabel(), processModel.getProcessId());
							GeneratorUtils.makeInvokeName(logicProcessStepModel.getLogicServerModel().getLogicServer());
							((PRTPublishedDocInputDef)inputDef).filter = logicProcessStepModel.getComponentToGenerateNamespace() + ":" + logicProcessStepModel.getComponentToGenerate();
						} else {
							// Signal start, catch and boundary events use the common signal filter
							// in place of the document expression; other steps keep the
							// expression, which may be null.
							String filterExpression = stepSubscribedDocumentModel.getDocumentFilterExpression();
							
							// If we have a signal as start/intermediate or boundary event, then set a common trigger format
							if (logicProcessStepModel.getStepType().equals(StepType.SIGNAL) && (logicProcessStepModel.getEventType().equals(EventType.START) ||
								 logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH) ||
									logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) ||
									logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
								String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, filterExpression, true, processModel.getIsJMS());
								filterExpression = signalFilter; // Replace expression 
							}
							
							((PRTPublishedDocInputDef)inputDef).filter = filterExpression;
						}
					}
				}
			}	// if documents exist			
			// A SubprocessStepDef also republishes each fully named subscribed document, TN ones
			// included, to the referenced process.
			if(documentUserName!=null && !documentUserName.equals("") && documentQualifiedName!=null && !documentQualifiedName.equals("")) {
				if(prtStepDef instanceof SubprocessStepDef){
					String referencedProcessId = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getReferencedProcessId();				
					prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, true, referencedProcessId);
				}
			}
		}// while				
	}
	
	/**
	 * Returns list of NoneStart events in logicProcessModel	
	 * @param lpm the process model
	 */
	private List<String> getNoneStartEvents(ILogicProcessModel lpm)
	{		
		List<String> result = new LinkedList<String>();
		// Ids of none start events are collected in step-map order; null values and values that
		// are not step models are skipped.
		for (Object item : lpm.getLogicProcessSteps().values())
		{
			if (item != null && item instanceof ILogicProcessStepModel)
			{
				ILogicProcessStepModel step = (ILogicProcessStepModel)item;
				if (step instanceof ILogicNoneEventModel)
					if (step.getEventType().equals(EventType.START))
						result.add(step.getStepId());
			}
		}
			
		return result;
	}
	
	/**
	 * Parses for a document name from the documentQualifiedName parameter 
	 * and returns it.
	 * @param documentQualifiedName a string containing a record namespace and a field namespace or other
	 * qualifiers
	 * @return
	 */
	private String getDocName(String documentQualifiedName) {
		String docName = null;
		// Returns the text after the first ':', so a.b:Order gives Order; without a ':' the result
		// is null.
		int colonIndex = documentQualifiedName.indexOf(":");
		
		if(colonIndex!=-1) {
			docName = documentQualifiedName.substring(colonIndex+1);
		}
		
		return docName;
	}
	
	/**
	 * Adds to the PRT step def the outputs from the provided logic model step.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model containing specifications for the outputs.
	 */
	private void addStepPublishedDocumentsRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {
		addStepPublishedDocumentsRuntimeInfo(prtStepDef, logicProcessStepModel, null);
	}

	/**
	 * Adds to the PRT step def the outputs from the provided logic model step.
	 * 
	 * @param prtStepDef The PRT step def.
	 * @param logicProcessStepModel The logic process step model containing specifications for the outputs.
	 * @param logicProcessModel The logic process model that the specified step is a member of.
	 */
	private void addStepPublishedDocumentsRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel, ILogicProcessModel logicProcessModel) {
		HashMap publishedDocumentModels = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
		// The published document map must not be null, since keySet is called on it directly.
		Set keys = publishedDocumentModels.keySet();
		Iterator iter = keys.iterator();		
		while(iter.hasNext()) {
			String key = iter.next().toString();			
			ILogicProcessStepDocumentModel stepPublishedDocumentModel = (ILogicProcessStepDocumentModel)publishedDocumentModels.get(key);				
			String documentQualifiedName = "";
			if (stepPublishedDocumentModel instanceof ILogicProcessStepTNDocumentModel)
				documentQualifiedName = TN_BIZ_DOC_ENVELOPE;
			else
				documentQualifiedName = stepPublishedDocumentModel.getDocumentQualifiedName();
			
			String documentUserName = stepPublishedDocumentModel.getDocumentUserName();
			String jmsDestination = stepPublishedDocumentModel.getJMSDestination();
			String jmsAliasConnection = stepPublishedDocumentModel.getJMSAliasConnection();
			
			// The reply check uses the concrete model class and comes first. Replies publish as
			// web service replies sourced from the receive variable; IS process steps add the JMS
			// destination when set; task steps publish plainly; any other model publishes nothing.
			if (logicProcessStepModel instanceof LogicWebServiceReplyStepModel) {
				PRTPublishedDocOutputDef pubDef = prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null);
				pubDef.isWebserviceReply = true;
				pubDef.sourceDocName = ((ILogicWebServiceReplyStepModel)logicProcessStepModel).getReceiveVariableUserName();
			} // Handle tasks/manual tasks separately
			else if (logicProcessStepModel instanceof ILogicISProcessStepModel) {				
				if (jmsDestination == null || jmsDestination.equals(""))
					prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null);	// don't include referenced process ID
				else
					prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null, jmsDestination, jmsAliasConnection);
			} else if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){				
				prtStepDef.addOutputPublish(documentUserName, documentQualifiedName, false, null);
			}
		}
	}
	
	/**
	 * Adds retry transition information to the PRT step definition provided.
	 * 
	 * @param prtStepDef The PRT step def that will be updated with retry information.
	 * @param logicProcessStepModel The logic step model containing the specifications for the retry transition.
	 */
	private void addStepRetryTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {
				
		ILogicProcessStepRetryModel logicProcessStepRetryModel = logicProcessStepModel.getRetryStepModel();
		// With a retry step model, the retry transition targets it on its own server and retryMax
		// comes from that model; without one, only a non-null retryMax from the step itself is
		// copied.
		if(logicProcessStepRetryModel!=null){
			ILogicServerModel retryLogicServerModel = logicProcessStepRetryModel.getLogicServerModel();
			String retryStepLogicServer=retryLogicServerModel.getLogicServer();
			if(logicProcessStepRetryModel!=null){
				PRTTransitionOutputDef retryTransDef = new PRTTransitionOutputDef();
				retryTransDef.targetStepId = logicProcessStepRetryModel.getStepId();
				retryTransDef.targetServerId = retryStepLogicServer;
				prtStepDef.setRetryTransition(retryTransDef);
				assignDeadPathTargets(retryTransDef, logicProcessStepRetryModel.getDeadPathTargets());
				prtStepDef.setRetryMax(logicProcessStepRetryModel.getRetryMax());
			}
		} else {
			Integer retriesMax = logicProcessStepModel.getRetryMax();
			if(retriesMax!=null){
				prtStepDef.setRetryMax(retriesMax);
			}
		}
	}
	
	/**
	 * Adds error transition information to the PRT step definition provided.
	 * 
	 * @param prtStepDef The PRT step def that will be updated with error information.
	 * @param logicProcessStepModel The logic step model containing the specifications for the error transition.
	 */
	private void addStepErrorTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel) {		
		ILogicProcessStepErrorModel logicProcessStepErrorModel = logicProcessStepModel.getLogicErrorStepModel();
		// The error transition targets the error step on its server. When it is compensating and
		// the step id ends in _Start, the step begins a compensating transaction.
		if(logicProcessStepErrorModel!=null){						
			ILogicServerModel errorStepLogicServerModel = logicProcessStepErrorModel.getLogicServerModel();			
			String errorStepLogicServer=errorStepLogicServerModel.getLogicServer();
			if(errorStepLogicServerModel!=null){
				PRTTransitionOutputDef errorTransDef = new PRTTransitionOutputDef();
				errorTransDef.targetStepId = logicProcessStepErrorModel.getStepId();
				errorTransDef.targetServerId = errorStepLogicServer;
				errorTransDef.compensating = logicProcessStepErrorModel.getIsCompensating();
				prtStepDef.setErrorTransition(errorTransDef);
				if((errorTransDef.compensating) && (logicProcessStepModel.getStepId().endsWith("_Start")))
						prtStepDef.setBeginsCompensatingTransaction(true);
				
				assignDeadPathTargets(errorTransDef, logicProcessStepErrorModel.getDeadPathTargets());
			}			
		}
		
		// Add the container error transition for activities nested in a container.
		if (logicProcessStepModel.getContainerId() != null && logicProcessStepModel.getContainerErrorStepModel() != null)	{
			// A step inside a container also gets the container's error step as a separate
			// container error transition, following the same _Start compensation rule.
			ILogicProcessStepErrorModel logicProcessStepContainerErrorModel = logicProcessStepModel.getContainerErrorStepModel();
			PRTTransitionOutputDef prtTransitionOutputDef = new PRTTransitionOutputDef();
			prtTransitionOutputDef.compensating = logicProcessStepContainerErrorModel.getIsCompensating();
			prtTransitionOutputDef.targetServerId = logicProcessStepContainerErrorModel.getLogicServerModel().getLogicServer();
			prtTransitionOutputDef.targetStepId = logicProcessStepContainerErrorModel.getStepId();
			prtStepDef.setContainerErrorTransition(prtTransitionOutputDef);
			if (prtTransitionOutputDef.compensating && logicProcessStepModel.getStepId().endsWith("_Start"))
				prtStepDef.setBeginsCompensatingTransaction(true);
		}
	}
	
	/**
	 * Adds timeout transition information to the PRT step definition provided.
	 * 
	 * @param prtStepDef The PRT step def that will be updated with timeout information.
	 * @param logicProcessStepModel The logic step model containing the specifications for the timeout transition.
	 */
	private void addStepTimeoutTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel){
		ILogicProcessStepTimeoutModel logicProcessStepTimeoutModel = logicProcessStepModel.getTimeoutStepModel(); 
		// Nothing is set unless both the timeout model and its server model exist; the transition
		// carries the timeout model's dead path targets.
		if(logicProcessStepTimeoutModel!=null){
			ILogicServerModel timeoutStepLogicServerModel = logicProcessStepTimeoutModel.getLogicServerModel();
			if(timeoutStepLogicServerModel!=null){
				PRTTransitionOutputDef timeoutTransDef = new PRTTransitionOutputDef();	
				String timeoutStepLogicServer=timeoutStepLogicServerModel.getLogicServer();
				timeoutTransDef.targetStepId = logicProcessStepTimeoutModel.getStepId();
				timeoutTransDef.targetServerId = timeoutStepLogicServer;
				prtStepDef.setTimeoutTransition(timeoutTransDef);
				assignDeadPathTargets(timeoutTransDef, logicProcessStepTimeoutModel.getDeadPathTargets());
			}
		}		
	}
	
	/**
	 * Adds join timeout transition info to the step def.
	 * 
	 * @param prtStepDef The step def.
	 * @param logicProcessStepModel The logic step model containing the specifications for the join timeout transition.
	 */
	private void addStepUnsatisfiedJoinTransitionRuntimeInfo(BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel){
		ILogicProcessStepUnsatisfiedJoinModel logicProcessStepUnsatisfiedJoinModel = logicProcessStepModel.getUnsatisfiedJoinStepModel();
		// Same pattern as the timeout transition, for the step that handles an unsatisfied join.
		if(logicProcessStepUnsatisfiedJoinModel!=null){
			ILogicServerModel unsatisfiedJoinStepLogicServerModel = logicProcessStepUnsatisfiedJoinModel.getLogicServerModel();
			if(unsatisfiedJoinStepLogicServerModel!=null){
				PRTTransitionOutputDef unsatisfiedTransDef = new PRTTransitionOutputDef();	
				String unsatisfiedJoinStepLogicServer=unsatisfiedJoinStepLogicServerModel.getLogicServer();
				unsatisfiedTransDef.targetStepId = logicProcessStepUnsatisfiedJoinModel.getStepId();
				unsatisfiedTransDef.targetServerId = unsatisfiedJoinStepLogicServer;
				prtStepDef.setUnsatisfiedJoinTransition(unsatisfiedTransDef);
				assignDeadPathTargets(unsatisfiedTransDef, logicProcessStepUnsatisfiedJoinModel.getDeadPathTargets());
			}
		}		
	}
	
	/**
	 * Writes the PRT Fragment Models to the IS Packages and persist them to the IS.
	 * Stores the fragment filenames to be used in the generation receipt.  
	 * 
	 * @param logicProcessModel The logic process model that the PRT fragments are derived from.
	 * @throws IntegrationServerConnectionException Thrown when the connection to the IS is broken.
	 */
	public void savePRTFragments(ILogicProcessModel logicProcessModel) throws IntegrationServerConnectionException{
		logicProcessModel.getProcessLabel();
		String processId = logicProcessModel.getProcessId();
		String processVersion = logicProcessModel.getProcessVersion();
		HashMap fragmentInfoForGenerationReceipt = new HashMap();
		// For each logical server with a fragment, in key-set order: connect, remove the stored
		// fragment for this process id and version, write the new one, then record its file name
		// in the receipt. The first connection or IS failure is rethrown, so servers after it are
		// left unsaved.
		Set logicalServers = _prtFragments.keySet();
		Iterator iter = logicalServers.iterator();
		boolean trackingSet=false;
		while(iter.hasNext()) {
			String logicalServer = iter.next().toString();

			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.savingPRTFragments"), logicalServer, "Status"));			
			try	{
			
				IIntegrationServerClient isServerClient = _generatorConnectionManager.getConnectionToIS(logicalServer);
				PRTFragmentDef prtFragmentDef = (PRTFragmentDef)_prtFragments.get(logicalServer);
				if(!trackingSet){
					trackingSet=true;
				}
				// remove old fragment from the IS
				removeFragmentFromIS(isServerClient, processId, logicalServer, processVersion);
			// write current fragment to the IS.
				String fragmentFileName=writeFragmentToIS(isServerClient, logicProcessModel, prtFragmentDef, fragmentInfoForGenerationReceipt, logicalServer);			
				// The receipt entry uses the file name returned by the write, so it matches what
				// the IS stored.
				addFragmentToReceipt(logicalServer, fragmentFileName, logicProcessModel.getLogicProcessGeneratedComponentsModel());			
			} catch (IntegrationServerConnectionException isce) {
				throw isce;
			}
		}
	}// end of method
	
	/**
	 * Records one generated fragment per non-empty logical server in the receipt model, keyed by
	 * the server name.
	 */
	private void addFragmentToReceipt(String logicalServer, String fragmentName, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel){
		if(logicalServer!=null && !logicalServer.equals("")){
			LogicProcessGeneratedPRTFragmentModel logicProcessGeneratedPRTFragmentModel = new LogicProcessGeneratedPRTFragmentModel();					
			logicProcessGeneratedPRTFragmentModel.setFragmentQualifiedName(fragmentName);
			logicProcessGeneratedPRTFragmentModel.setLogicServer(logicalServer);
			logicProcessGeneratedComponentsModel.addGeneratedPRTFragmentModel(logicalServer, logicProcessGeneratedPRTFragmentModel);		
		}
	}
	
	/**
	 * Persist PRT Fragments to the IS
	 * 
	 * @param isServerClient
	 * @param logicProcessModel
	 * @param prtFragmentDef
	 * @param fragmentInfoForGenerationReceipt
	 * @param logicalServer THis is the LogicServer that the Process is generating with.
	 * @return - A String containing the PRT file name created.
	 * @throws IntegrationServerConnectionException Thrown when the IS connection is broken.
	 */
	private String writeFragmentToIS(IIntegrationServerClient isServerClient, ILogicProcessModel logicProcessModel, PRTFragmentDef prtFragmentDef, 
									 											HashMap fragmentInfoForGenerationReceipt, String logicalServer) throws 
												 							IntegrationServerConnectionException{	
		String packageName=logicProcessModel.getPackageName();			
		// The process id goes through makeInvokeName before it is used in the package value and
		// the file name.
		String processId = GeneratorUtils.makeInvokeName(logicProcessModel.getProcessId());		
		String processVersion=logicProcessModel.getProcessVersion();
		
		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		cursor.insertAfter("Package", GeneratorUtils.makeInvokeName(packageName, processId));

		// The file name is id, a dot, the invoke name of id plus version, a dot, the invoke name
		// of the fragment id and .xml. With those parts written I, V and F it reads I.V.F.xml.
		String PRTFragmentName=processId+"."+GeneratorUtils.makeInvokeName(processId+processVersion)+"."+ GeneratorUtils.makeInvokeName(prtFragmentDef.fragmentId)+".xml";
		cursor.insertAfter("Filename", PRTFragmentName);
		cursor.insertAfter("Fragment", prtFragmentDef);		
		// On failure the error is printed. A file name over 255 characters is then logged with its
		// own message and rethrown with the original text; any other failure is rethrown as the
		// WmPrt unavailable message plus the server. Either way the save stops with an
		// IntegrationServerConnectionException.
		try {
			isServerClient.invoke("wm.prt.model", "addFragment", pipeline);
		} catch(Exception e) {
			System.out.println("ERROR: ");
			e.printStackTrace();
			
			// Report an overly long fragment file name separately
			if (PRTFragmentName.length() > 255)
			{
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.longFileNameError"), "", "Error"));
				throw new IntegrationServerConnectionException(e.getMessage());				
			}	
			
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.method.writeFragmentToIS"), "", "Error"));
			throw new IntegrationServerConnectionException(Messages.getString("PRTFragmentGenerator.WmPrt.Unavailable") + logicalServer);				
		}			
		// The file name is also put in the caller's map under the raw fragment id.
		fragmentInfoForGenerationReceipt.put(prtFragmentDef.fragmentId, PRTFragmentName);
		return PRTFragmentName;
	}//end of method
	
	/**
	 * Removes a PRT fragment from the IS.
	 * 
	 * @param isServerClient
	 * @param processId
	 * @param logicServer
	 * @param processVersion
	 * @throws IntegrationServerConnectionException Thrown when connection to the IS is broken.
	 */
	private void removeFragmentFromIS(IIntegrationServerClient isServerClient, String processId, String logicServer, String processVersion)
																	  throws IntegrationServerConnectionException {
		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		cursor.insertAfter("ProcessModelID", processId);
		cursor.insertAfter("ProcessModelVersion", processVersion);
		// The fragment id is sent in makeInvokeName form, the same conversion writeFragmentToIS
		// applies to the fragment id in the file name.
		cursor.insertAfter("FragmentID", GeneratorUtils.makeInvokeName(logicServer));		
		try {
			// Any failure is logged and rethrown as a connection exception naming the server.
			isServerClient.invoke("wm.prt.model", "removeFragment", pipeline);								
		} catch (Exception e) {				
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.method.removeFragment"), "", "Error"));
			throw new IntegrationServerConnectionException(Messages.getString("PRTFragmentGenerator.WmPrt.Unavailable") + logicServer);
		}			
	}//end of method
	
	/**
	 * Calls the wm.prt.model:addBindingConfiguration service on the IS to add deployment bindings.
	 * 
	 * @param logicProcessModel The logic process model containing the bindings to be process.
	 */
	private void addBindingConfiguration(ILogicProcessModel logicProcessModel){
		//Process and output the deployment bindings.
		Set logicalServers = _deploymentBindings.entrySet();
		// Sends one addBindingConfiguration call per partner-link binding per logical server,
		// carrying link name, value, process version and package. A connection or invoke failure
		// on one server abandons that server's remaining bindings and moves to the next, so
		// nothing is thrown to the caller.
		Iterator iter = logicalServers.iterator();		
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			String logicalServer = entry.getKey().toString();			
			IIntegrationServerClient isServerClient;
			try {
				isServerClient = _generatorConnectionManager.getConnectionToIS(logicalServer);
				String packageName=logicProcessModel.getPackageName();
				HashMap bindingMap = (HashMap)_deploymentBindings.get(logicalServer);			
				Iterator bindingIter = bindingMap.entrySet().iterator();
				while(bindingIter.hasNext()){
					Map.Entry bindingEntry = (Map.Entry)bindingIter.next();
					String partnerLinkName = (String)bindingEntry.getKey();
					String bindingValue = (String)bindingEntry.getValue();				
					IData pipeline = IDataFactory.create();
					IDataCursor cursor = pipeline.getCursor();
					cursor.insertAfter("PartnerLinkName", partnerLinkName);
					cursor.insertAfter("BindingValue", bindingValue);
					cursor.insertAfter("ProcessModelVersion", logicProcessModel.getProcessVersion());
					cursor.insertAfter("Package", packageName);
					try {						
						isServerClient.invoke("wm.prt.model", "addBindingConfiguration", pipeline);						
					} catch (Exception e) {						
						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "", Messages.getString("generator.method.addBindingConfiguration"), "", "Error"));
						throw new IntegrationServerConnectionException(Messages.getString("PRTFragmentGenerator.WmPrt.Unavailable") + logicalServer);						
					}
					cursor.destroy();
				}
			} catch (IntegrationServerConnectionException e2) {				
				continue;
			}			 
		}//while
	}//end of method
	
	/**
	 * Finds the starting step for the retry and gets it's stepId.
	 * 
	 * @param logicProcessModel The logic process model that the retry step belongs to.
	 * @param logicProcessStepModel The general step model that is used as a reference to the retry step.
	 * @return The id of the reference lookup step.
	 */
	public String getStepRetryId(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel){
		// Drops the first eight characters of the step id and looks up PRESUB_ plus the rest. That
		// start step must be in the map; its retry step id is returned, or null when it has no
		// retry model.
		String stepId = logicProcessStepModel.getStepId().substring(8);
		ILogicProcessStepModel startStepModel = (ILogicProcessStepModel)logicProcessModel.getLogicProcessSteps().get("PRESUB_"+stepId);		
		ILogicProcessStepRetryModel logicProcessStepRetryModel = startStepModel.getRetryStepModel();
		if(logicProcessStepRetryModel!=null){
			String retryStepId = logicProcessStepRetryModel.getStepId();
			return retryStepId;
		}
		return null;
	}
	
	/**
	 * Adds EDA event information and logged fields to the prtstep def object passed.
	 * 
	 * @param customLogModels The HashSet of logic process step custom log models.
	 * @param prtStepDef The PRT step def that will contain the custom logging fields.
	 * @param logicProcessStepModel The logic process step model used as a reference for the field information.
	 * @param logicProcessModel The logic process model that contains the step activity.
	 * @param isInput True if the fields logged should be inputs.
	 * @throws IntegrationServerConnectionException Thrown when the IS connection breaks.
	 */
	private void addEDACustomLogging(HashSet customLogModels, BaseStep prtStepDef, ILogicProcessStepModel logicProcessStepModel, 
			ILogicProcessModel logicProcessModel, boolean isInput) throws IntegrationServerConnectionException {
		
		List<LoggedDocument> loggedFields = new ArrayList<LoggedDocument>();
		Iterator iter = customLogModels.iterator();	
		boolean scalarFieldsPresent = false;
				
		while(iter.hasNext()){
			ILogicProcessStepCustomLogModel customLogModel =(ILogicProcessStepCustomLogModel)iter.next();
			// Only models whose input flag equals isInput are used, so the same set can be passed
			// once per direction.
			if(isInput==customLogModel.getIsInput()){
				String recordQualifiedName=customLogModel.getRecordQualifiedName();
				String fieldName=customLogModel.getFieldQualifiedName();
				String fieldAlias=customLogModel.getFieldAlias();
				String fieldType=customLogModel.getFieldType();
				String fldType=GeneratorUtils.getISType(fieldType);
				String recName=null;

				// A model counts as a document field when it has a field name or its IS type is
				// the reference type; anything else is scalar data filed under SCALAR_DATA
				// followed by its record name.
				if((fieldName!=null && !fieldName.equals("")) ||fldType.equals(String.valueOf(FieldTypeConstants.TYPE_REFERENCE))){					
					// recName joins record and field with '/', so Order and id give Order/id,
					// which addLoggedField splits into a document Order holding the field id.
					recName=recordQualifiedName+"/"+fieldName;
					String prefix = null;
					String nsRecName = getNSRecordName(fieldType);		
					// With no field name the field is a whole referenced document. Its event type
					// prefix is read from the document's node hints on the step's IS, and a
					// warning is logged when the document is in the process's recursive reference
					// list.
					if(fieldName==null || fieldName.equals("")){						
						
						prefix = getEventTypePrefix(logicProcessStepModel.getLogicServerModel().getLogicServer(), nsRecName);						
						if (logicProcessModel.getReferencedDocRecursiveList() != null && logicProcessModel.getReferencedDocRecursiveList().contains(nsRecName)){
							Vector args = new Vector();
							args.add(nsRecName);
							args.add(logicProcessStepModel.getStepId());
							genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), null, Messages.getString("generator.Warning.IntrinsicEventRecursive"), args, "Warning"));
						}
					} 
					
					// For intrinsic events, do not carry those fields beyond 
					// the first occurrence of the intrinsic event.
					if((logicProcessModel.getReferencedDocRecursiveList()!=null) && 
						(logicProcessModel.getReferencedDocRecursiveList()==null || 
								logicProcessModel.getReferencedDocRecursiveList().contains(nsRecName)))
						continue;					
					// Reached only when the process has no recursive reference list or the list
					// does not hold nsRecName; the prefix stays null unless the field name was
					// empty.
					addLoggedField(loggedFields, recName, fieldAlias, fieldType, null, prefix);					
				} else {
					// Scalar data-- they apply to this event.  Use special recName.
					recName = GeneratorConstants.SCALAR_DATA + "/" + recordQualifiedName;
					// Scalar fields are grouped under the SCALAR_DATA root so one header document
					// can describe them.
					addLoggedField(loggedFields, recName, fieldAlias, fieldType, null, null);
					scalarFieldsPresent = true;
				}				
			}// if input
			
		}//while
		
		
		// get the scalar fields
		if(scalarFieldsPresent){
			// Scalar fields also need the SCALAR_DATA header document for the same direction.
			if (isInput)
				setScalarDataHeaderFields(loggedFields, logicProcessStepModel, true);
			else
				setScalarDataHeaderFields(loggedFields, logicProcessStepModel, false);

		}
					
		// The finished list is set as the step's logged inputs or logged outputs, so the second
		// call of a pair fills the other side.
		if(isInput)
			prtStepDef.setLoggedInputFields(loggedFields);
		else 
			prtStepDef.setLoggedOutputFields(loggedFields);
		
	}// End of method
	
	/**
	 * Converts an IndexedElement.typeName() into a usable document name.
	 * 
	 * @param fieldType IndexedElemtnt.typeName() syntax string.
	 * @return A record that the IS is able to use.
	 */
	private String getNSRecordName(String fieldType){
		String docType = null;
		// Turns {ns}Name into ns:Name by replacing '}' with ':' and dropping '{', so {a.b}Order
		// gives a.b:Order; null or empty input gives null.
		if(fieldType != null && !fieldType.equals("")){
			fieldType.substring(fieldType.indexOf('}') + 1);
			docType = fieldType.replace('}', ':');
			docType = docType.replace("{", "");
			return docType;
		}
		return null;		
	}
	
	
	/**
	 * Sets the scalar data header fields in the inputs or outputs of the step
	 * and adds them to the specified document field list.
	 * 
	 * @param loggedFields A document containing the scalar data fields to be logged. 
	 * @param logicProcessStepModel  The logic step where the fields will  be logged.
	 * @param input  True if the fields are to be logged on the step's inputs, False if the fields will be logged on the outputs of the specified step.
	 */
	private void setScalarDataHeaderFields(List loggedFields, ILogicProcessStepModel logicProcessStepModel, boolean input)
																							throws IntegrationServerConnectionException{
		String scalarRecordName = null;
		String eventNSName = null; 
		if(input) {
			// Record and event names come from the input or output side of the step; without a
			// record name nothing is added.
			scalarRecordName = logicProcessStepModel.getInputScalarRecordName();
			eventNSName = logicProcessStepModel.getInputScalarNSEventName();
		}
		else {
			scalarRecordName = logicProcessStepModel.getOutputScalarRecordName();
			eventNSName = logicProcessStepModel.getOutputScalarNSEventName();
		}
		if(scalarRecordName == null) return;
		
		// We have scalar fields, add the data document with scalar fields.
		String fieldType = "{"+scalarRecordName.substring(0, scalarRecordName.indexOf(':'))+"}"+GeneratorConstants.SCALAR_DATA;
		// The header type is the namespace part of the record name before ':' in braces followed
		// by SCALAR_DATA, so a.b:Rec gives {a.b} and then SCALAR_DATA. The record name must
		// contain ':'.
		addLoggedField(loggedFields, GeneratorConstants.SCALAR_DATA, GeneratorConstants.SCALAR_DATA, fieldType, eventNSName, null);		
	}//end of method
	
	/**
	 * Obtains the event type prefix from the NSRecord hints of a document.
	 * 
	 * @param logicServer
	 * @param recordName
	 * @return
	 * @throws IntegrationServerConnectionException
	 */
	private String getEventTypePrefix(String logicServer, String recordName)  
			throws IntegrationServerConnectionException{
		String eventTypeIdPrefix = null;
		// Looks up the record node on the logical server's IS and returns its EventTypePrefix
		// hint; a missing node or missing hints give null.
		IIntegrationServerClient isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		NSNode doc = isServerClient.getNode(NSName.create(recordName));
		if(doc==null) return null;
		Values hints = doc.getHints();
		if(hints != null) {
			eventTypeIdPrefix = (String)hints.get("EventTypePrefix");
		}
		return eventTypeIdPrefix;
	}
	/**
	 * Adds a field to the loggedFields input list.  Note, the loggedFields list may be modified.
	 * 
	 * @param loggedFields A list that the field will be added to.
	 * @param fieldName The name of the field to be added.
	 * @param fieldAlias The alias for the field.
	 * @param fieldType The document type of the field, which may include a namespace
	 * @param eventNSName The full namespace of the event in which the field is located
	 * @param eventTypeIdPrefix The eventTypeIdPrefix in which the field is located
	 */
    private void addLoggedField(List loggedFields, String fieldName, String fieldAlias, String fieldType, 
    												String eventNSName, String eventTypeIdPrefix) {
		String eventName=null;
	
		
    	// fieldName is split on '/' and each part becomes one level of the tree: existing
    	// documents at a level are reused, missing ones are created, and the last part becomes a
    	// plain field unless the type is a document or record.
    	StringTokenizer strtok = new StringTokenizer(fieldName,"/");
    	int index = 0;
  	   int tokenCnt = strtok.countTokens();
  	   List parentList = loggedFields;
  	   // The static list is reset to the top level here and then moved by getCurrentDoc to the
  	   // children of each document it finds, which is how parentList descends into existing
  	   // documents.
  	   _curLoggedFieldParentList = loggedFields;
  	   boolean newParent = false;
  	   LoggedDocument currentDoc = null;	   
  	   // The IS type string is parsed as a short, so a non-numeric value throws
  	   // NumberFormatException.
  	   short fldType =  Short.valueOf(GeneratorUtils.getISType(fieldType));
  	   
  	   // 104 is the document field type
  	   if(fldType == FieldTypeConstants.TYPE_REFERENCE){
  		   // For a document field, the event name is the last path part and, when no event
  		   // namespace is supplied, one is built from the type by getEventNSName.
  		   eventName = getEventName(fieldName);
  		   if(eventNSName == null)
  			   // If full event name not available, synthesise it from document type name
  		   	eventNSName = getEventNSName(fieldType);  		   
  	   } 
  	   
  	   while (strtok.hasMoreTokens()) { 
			// Parts containing '.' are skipped entirely and add no level to the tree.
			String docName = strtok.nextToken();
			
			// Skip word that has a period it indicates an intrinsic event.
			if(docName.contains("."))
				continue;		
			
			// Until a new document has been created, each part is first matched against existing
			// documents at the current level. Once one is created, newParent stays true and every
			// deeper part is created fresh under it.
			if (!newParent) {
				currentDoc = getCurrentDoc(parentList, docName);
				if (currentDoc != null) {
				   if(fldType == FieldTypeConstants.TYPE_REFERENCE)
					   setDocumentFields(currentDoc, fieldType, fieldAlias, eventNSName, eventTypeIdPrefix);
					// A found document is re-typed for a document field, and the search moves into
					// its children.
					parentList = _curLoggedFieldParentList;
				}
			}
			
			if (currentDoc == null) {
				// For Order/Line/qty of a string type on an empty list, Order and Line are created
				// as nested documents and qty as a field inside Line. A later call with
				// Order/Line/price reuses Order and Line and adds price beside qty.
				if(index == tokenCnt-1 && fldType!=FieldTypeConstants.TYPE_REFERENCE && fldType!=FieldTypeConstants.TYPE_RECORD){
					LoggedField fld = new LoggedField(docName, fieldAlias, false, GeneratorUtils.getPRTLogType(fldType));
					parentList.add(fld);
				} else {
					// New documents carry the event namespace and event name, and their field list
					// is made non-null so deeper parts can be added to it.
					LoggedDocument doc = new LoggedDocument(docName, null, false, null, null, eventNSName, eventName, null);	
					
					// Only directly set the type if this is a Document.
					if(fldType == FieldTypeConstants.TYPE_REFERENCE)
						setDocumentFields(doc, fieldType, fieldAlias, eventNSName, eventTypeIdPrefix);
					
					parentList.add(doc);	
					List<LoggedElement> fldList = doc.getFields();
					if (fldList == null) fldList = new ArrayList<LoggedElement>();
					doc.setFields(fldList);
					parentList = fldList;
					newParent = true;
				}				
			}
			index++;
		}// while
  	   
  	   
    }
    
    /**
     * Copies type, alias and event type id parts onto a logged document: {a.b}Order gives doc type
     * a.b:Order and local name Order, with the namespace and prefix taken from the arguments.
     */
    private void setDocumentFields (LoggedDocument doc, String fieldType, String fieldAlias, String eventNSName, String eventTypeIdPrefix){
    	String docTypeLocalName = fieldType.substring(fieldType.indexOf('}') + 1);
    	String docType = fieldType.replace('}', ':');
		docType = docType.replace("{", "");
    	doc.setDocType(docType);
    	doc.setAlias(fieldAlias);
    	docType.substring(0, docType.indexOf(':')).replace('.', '/');    	
    	doc.setEventTypeIdNamespace(eventNSName);
    	doc.setEventTypeIdLocal(docTypeLocalName);
    	doc.setEventTypeIdPrefix(eventTypeIdPrefix);		
    }
    
    /**
     * Returns the first document at this level with the name and points _curLoggedFieldParentList
     * at its children. A plain field of the same name is passed over; no match returns null and
     * leaves the static list unchanged.
     */
    private LoggedDocument getCurrentDoc(List startList, String docName) {
		Iterator iter = startList.iterator();
		while(iter.hasNext()) {
			LoggedElement doc = (LoggedElement)iter.next();
			if (doc.getName().equals(docName)) {
				if(doc instanceof LoggedDocument){
					_curLoggedFieldParentList = ((LoggedDocument)doc).getFields();
					return (LoggedDocument)doc;
				}
			}
		}
		return null;		
	}

	/**
	 * SCALAR_DATA-prefixed names map to SCALAR_DATA; otherwise the text after the last '/' is
	 * returned, so Order/Line gives Line and a name without '/' comes back whole.
	 */
	private String getEventName(String fieldName) {
		String eventName = null;
		
		if(fieldName.startsWith(GeneratorConstants.SCALAR_DATA))
			eventName =  GeneratorConstants.SCALAR_DATA;
		else if(fieldName.lastIndexOf('/') < -1)
			eventName =  fieldName;
		else			
			eventName = fieldName.substring(fieldName.lastIndexOf('/')+1);
		
		return eventName;
	}
	
	/**
	 * Retrieve the namespace of the event.  
	 * Synthesise a namespace value from
	 * the field type.
	 * 
	 * Namespace name is constructed thus:
	 * 1) take the record namespace inside the braces, without a leading 'EventTypes.' segment
	 * 2) change '.' to '/'
	 * 3) prefix the EDA namespace and '/'
	 * 
	 * @param fieldType
	 * @return
	 */
	private String getEventNSName(String fieldType) {
		
		// For {EventTypes.a.b}Order the type becomes EventTypes.a.b:Order, startIndex skips the
		// EventTypes segment and its dot, and the part up to ':' turns into a/b, giving the EDA
		// namespace, a slash and a/b. Without a ':' after startIndex the whole remainder is
		// converted.
		String eventTypeNS = null;
		fieldType.substring(fieldType.indexOf('}') + 1);
		String docType = fieldType.replace('}', ':');
		docType = docType.replace("{", "");
		int startIndex = 0;
		
		if(docType.startsWith("EventTypes"))
			startIndex = "EventTypes".length() + 1;
		
		int endIndex = docType.indexOf(':');
		
		if( endIndex > 0 && endIndex > startIndex)
			eventTypeNS = docType.substring(startIndex, endIndex).replace('.', '/');
		else
			eventTypeNS = docType.substring(startIndex).replace('.', '/');
		
		// Complete full namespace
		return IGeneratorConstants.EDA_NAMESPACE + '/' + eventTypeNS;
	}
	
	/**
	 * Get case user
	 * @return
	 */
	public String getCaseUser(){
		return caseUser;
	}
	
	/**
	 * Set case user
	 * @param caseUser
	 */
	@Override
	public void setCaseUser(String caseUser) {
		this.caseUser = caseUser;
	}
	
	/**
	 * Get case password
	 * @return
	 */
	public String getCasePassword() {
		return casePassword;
	}
	
	/**
	 * Set password.
	 * @param casePassword
	 */
	@Override
	public void setCasePassword(String casePassword) {
		this.casePassword = casePassword;
	}
	
	/**
	 * Get case domain
	 * @return
	 */
	public String getCaseDomain() {
		return caseDomain;
	}
	
	/**
	 * Set case domain
	 * @param caseDomain
	 */
	@Override
	public void setCaseDomain(String caseDomain) {
		this.caseDomain = caseDomain;
	}
    
}
