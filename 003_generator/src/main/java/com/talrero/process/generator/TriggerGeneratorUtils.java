/*
 * Builds JMS triggers on the integration server for one logic server of a logic process model,
 * either by invoking the server's createJMSTrigger and updateJMSTrigger services or by returning
 * destination and selector pairs for a caller to use. The subscription paths walk every step whose
 * invoke-form logic server matches the requested one, collect its subscribed documents, drop
 * duplicates and OR their filters into a map keyed by document name or by the shared signal
 * document; that map then drives destinations and routing rules. The transition paths build one
 * message selector on the transition queue from target step IDs plus fixed subprocess and call
 * activity message types, and pair it with routing rules chosen from the integer type constants.
 * Each create method first assembles an IData pipeline of destinations and routing rules and then
 * hands it to createJMSTrigger, which adds the name, package, alias and properties last.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicNoneEventModel;
import com.talrero.process.generator.model.ILogicProcessErrorStepModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepModel.StepType;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedTNDocumentModel;
import com.talrero.process.generator.model.impl.LogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceProcessStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.util.EdaEventData;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReceiveStep.JMSDestinationType;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSJMSTrigger;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSTrigger;
import com.wm.msg.JMSDestinationFilterPair;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The only fields are the singleton, the Random and constants; each public method builds its maps
 * and IData afresh from the model it is given.
 */
public class TriggerGeneratorUtils {
	
	/**
	 * A new Random is assigned on every getInstance call, even when the singleton already exists.
	 */
	static Random _mesgIdGenerator = null;
	/**
	 * Created lazily by the first getInstance call and then returned by every later call.
	 */
	private static TriggerGeneratorUtils instance = null;
	/**
	 * Rule type codes put into the HashSet given to createTransitionRoutingRules; each value
	 * selects one routing rule case there, so the values must stay distinct and match the switch
	 * labels.
	 */
	private final int TRANSITION = 1;
	private final int REFPROC_DONE = 2;		
	private final int WEBSERVICE = 3;
	private final int REFPROC_START = 4;
	private final int REFPROC_RETURN = 5;
	/**
	 * The call activity codes are static while the others are instance fields; all of them are
	 * compile-time constants, which the switch in createTransitionRoutingRules needs for its case
	 * labels.
	 */
	private static final int CALLACTIVITY_START = 6;
	private static final int CALLACTIVITY_RETURN = 7;
	/**
	 * Key set to false on each destination that createEDAJMSSubscriptionTrigger builds.
	 */
	private static final String SHARED_STATE = "sharedState";

	/**
	 * Returns the shared instance; the signal branches of the subscription methods call it again
	 * to reach createSignalTriggerFilter, which also resets the Random each time.
	 */
	public static TriggerGeneratorUtils getInstance(){
		if (instance == null){
			instance = new TriggerGeneratorUtils(); 
		}
		_mesgIdGenerator = new Random();
		return instance;
	}
	
	/**
	 * Delegates with a null alias, which the six-argument version replaces with
	 * PE_NONTRANSACTIONAL_ALIAS.
	 */
	public void createJMSSubscriptionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer) throws IntegrationServerConnectionException{
		createJMSSubscriptionTrigger(logicProcessModel, regen, isServerClient, triggerName, logicServer, null);
	}
	
	/**
	 * Builds a subscription trigger for the documents subscribed by steps on logicServer. The step
	 * loop fills documentToFilterMap with one merged filter per document name, or one shared key
	 * for signal events; the try block then gets destinations from getJMSDestinationsIData and
	 * routing rules from createSubscriptionRoutingRules and creates the trigger only when both
	 * exist. The regen flag is not read here. Any exception from these calls is rethrown as
	 * IntegrationServerConnectionException carrying its localized message.
	 */
	public void createJMSSubscriptionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer, String jmsConnectionAlias) throws IntegrationServerConnectionException{
		IData data = IDataFactory.create();
        IDataCursor dc = data.getCursor();
        IData properties = IDataFactory.create();
        IDataUtil.put(dc,"properties", properties);
        // Maps a document qualified name, or the signal dispatch key, to the OR-ed filter
        // expression that createSubscriptionRoutingRules turns into that document's routing rule
        // filter.
        HashMap documentToFilterMap = new HashMap();
        // Records each accepted subscription with the step type it came from, so that a later
        // identical subscription can be detected and skipped.
        HashMap<ILogicProcessStepSubscribedDocumentModel,ILogicProcessStepModel.StepType> subscribedTriggerDocs = new HashMap<ILogicProcessStepSubscribedDocumentModel, ILogicProcessStepModel.StepType>();
        HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
        Set keys = logicProcessSteps.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
        	String processStepId = (String) iter.next();
        	ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
        	// The step's logic server is compared in invoke-name form, so logicServer has to equal
        	// the makeInvokeName result for any step to match.
        	String stepLogicServer = logicProcessStepModel.getLogicServerModel().getLogicServer();
        	stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
        	// Web service process steps never contribute subscriptions here, and neither do steps
        	// of other logic servers.
        	if(logicProcessStepModel instanceof LogicWebServiceProcessStepModel)
        		continue;
        	if(!logicServer.equals(stepLogicServer))
        		continue;
        	// The subscribed documents map is keyed by document user name; only its values are
        	// used below.
        	HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
        	Set skeys = subscribedDocuments.keySet();
			Iterator siter = skeys.iterator();
			while(siter.hasNext()){
				String documentUserName = (String) siter.next();
				ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments.get(documentUserName);				
				// Documents of the TN model type are left out of the JMS trigger entirely.
				if(logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel){
					continue;
				}
				String documentQualifiedName = logicProcessStepSubscribedDocument.getDocumentQualifiedName();
				String documentFilterExpression = logicProcessStepSubscribedDocument.getDocumentFilterExpression();
				// The step type read here is part of the duplicate key below, so the same document
				// and filter under different step types stay separate.
				ILogicProcessStepModel.StepType stepType = logicProcessStepModel.getStepType();
				// skip documents already subscribed with the same filter and step type
				HashSet<ILogicProcessStepSubscribedDocumentModel> sameDocuments = new HashSet<ILogicProcessStepSubscribedDocumentModel>();
				// A match needs the same qualified name, an equal non-null filter and the same
				// step type; for example two steps of one type both subscribing to a:Order with
				// filter f give a single entry, while a null filter never matches, so such
				// subscriptions are never skipped here.
				for (Map.Entry<ILogicProcessStepSubscribedDocumentModel, ILogicProcessStepModel.StepType> subDocIter : subscribedTriggerDocs.entrySet()) {
					ILogicProcessStepSubscribedDocumentModel subscribedDocModel = subDocIter.getKey();	
					String qName = subscribedDocModel.getDocumentQualifiedName();
					String filterExp = subscribedDocModel.getDocumentFilterExpression();
					ILogicProcessStepModel.StepType type = subDocIter.getValue();					
					if(qName.equals(documentQualifiedName) && filterExp != null && filterExp.equals(documentFilterExpression) && stepType.equals(type)){
						sameDocuments.add(subscribedDocModel);					
					}
				}				
				if(sameDocuments.size() > 0)
					continue;
				// Only subscriptions that passed the duplicate check are recorded and merged into
				// the filter map.
				subscribedTriggerDocs.put(logicProcessStepSubscribedDocument, stepType);
				// signal events share one filter on the signal document type
				if(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL) && 
				   (logicProcessStepModel.getEventType().equals(EventType.START)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){
					// All qualifying signal subscriptions go under the single key
					// wm.prt.dispatch:Signal, each contributing a filter that tests the document
					// type and then the rewritten user filter.
					String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, documentFilterExpression, false, logicProcessModel.getIsJMS());
					String key = "wm.prt.dispatch:Signal";
					// check for duplicates filter here as well, since its possible that downstream flows have same filters
					String expression = (String) documentToFilterMap.get(key);
					// Merging example: stored A and new B give (A) || (B); a third filter C then
					// gives (A) || (B) || (C), since the stored text already holds ' || '. A new
					// filter already contained in the stored text leaves it unchanged.
					if(expression != null && !expression.equals("")){
						if(expression.contains(signalFilter)){
							signalFilter = expression;
						}else{
							if(!expression.contains(" || ")){
								signalFilter = "(" + expression + ")" + " || " + "(" + signalFilter + ")";
							}else{
								signalFilter = expression + " || " + "(" + signalFilter + ")";
							}
						}
					}
					documentToFilterMap.put(key, signalFilter);
				}else{
					String key = documentQualifiedName;					
					String expression = (String) documentToFilterMap.get(key);
					// Other document types are OR-ed without parentheses. For example, "x" then
					// "y" gives "x || y". An empty stored or new expression leaves the document unfiltered.
					if(documentToFilterMap.containsKey(key) && (expression == null || expression.equals("") || documentFilterExpression == null || documentFilterExpression.equals(""))){
						// Once the stored value is empty it stays empty, because every later
						// subscription to the same document again finds an empty stored
						// expression; for x, then none, then z the result is empty.
						documentFilterExpression = "";
					}else if(expression != null && !expression.equals("")){
						documentFilterExpression = expression + " || " + documentFilterExpression;						
					}						
					// The first subscription to a document stores its own expression, which can be
					// null; createSubscriptionRoutingRules treats null as empty.
					documentToFilterMap.put(key, documentFilterExpression);
				}
			}
        }        
        try{          			
			// set JMS alias name
			if(jmsConnectionAlias==null || jmsConnectionAlias.equals(""))
				jmsConnectionAlias = "PE_NONTRANSACTIONAL_ALIAS";
			// getJMSDestinationsIData returns null when there are no destination pairs or when
			// building them fails, and then no destinations are put into the pipeline.
			IData[] destinations = getJMSDestinationsIData(logicProcessModel,isServerClient,logicServer);
			if(destinations != null)
				IDataUtil.put(dc, "destinations", destinations);
			// Routing rules come from the merged filter map plus the subprocess start and call
			// activity start rules; null means there is nothing to route.
			IData[] routingRules = createSubscriptionRoutingRules(logicServer,documentToFilterMap,logicProcessModel);
			if (routingRules != null)
				IDataUtil.put(dc, "routingRules", routingRules);
			// The trigger is created only when both destinations and routing rules exist;
			// otherwise the method returns without creating a trigger.
			if(destinations != null && routingRules != null)
				createJMSTrigger(data, isServerClient, triggerName.getFullName(), logicProcessModel.getPackageName(),jmsConnectionAlias);			
        } catch (Exception e){
        	// Checked and unchecked exceptions alike are wrapped, keeping only the localized
        	// message.
        	throw new IntegrationServerConnectionException(e.getLocalizedMessage());
        }
		
	}
	/**
	 * Builds a trigger for EDA events subscribed by steps on logicServer. It collects the same
	 * deduplicated filter map as createJMSSubscriptionTrigger, without the step type in the
	 * duplicate check, plus a map from document name to EdaEventData holding destination and event
	 * name. Each map key becomes one Topic destination with a durable subscriber and an event type
	 * selector, a none start event on this server adds a queue destination, and after creation the
	 * trigger node is hinted as EDA. The regen flag is not read here.
	 */
	public void createEDAJMSSubscriptionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer, String jmsConnectionAlias) throws IntegrationServerConnectionException{
		String destinationName = null;
		IData data = IDataFactory.create();
        IDataCursor dc = data.getCursor();
        IData properties = IDataFactory.create();
        IDataUtil.put(dc,"properties", properties);
        HashMap documentToFilterMap = new HashMap();
        // Holds the destination and full event name per document name; a later subscription to the
        // same document replaces the earlier entry, because it is put before the duplicate check.
        HashMap<String,EdaEventData> documentToEdaEventMap = new HashMap<String,EdaEventData>();
        HashSet subscribedTriggerDocs = new HashSet();
        HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
        Set keys = logicProcessSteps.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
        	String processStepId = (String) iter.next();
        	ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
        	String stepLogicServer = logicProcessStepModel.getLogicServerModel().getLogicServer();
        	stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
        	if(logicProcessStepModel instanceof LogicWebServiceProcessStepModel)
        		continue;
        	if(!logicServer.equals(stepLogicServer))
        		continue;
        	HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
        	String edaEventName = logicProcessStepModel.getEDAEventName();
        	Set skeys = subscribedDocuments.keySet();
			Iterator siter = skeys.iterator();
			while(siter.hasNext()){
				String documentUserName = (String) siter.next();
				ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments.get(documentUserName);	
				// destinationName and edaEventName are taken from the subscribed document, so the
				// step-level event name read above is replaced for each document.
				destinationName = logicProcessStepSubscribedDocument.getJMSDestination();
				edaEventName = logicProcessStepSubscribedDocument.getEdaEventName();
				if(logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel){
					continue;
				}
				String documentQualifiedName = logicProcessStepSubscribedDocument.getDocumentQualifiedName();
				String documentFilterExpression = logicProcessStepSubscribedDocument.getDocumentFilterExpression();
				
				EdaEventData edaEventInfo = new EdaEventData();
				edaEventInfo.setDestinationName(destinationName);
				edaEventInfo.setEventName(getEventFullName(edaEventName));
				documentToEdaEventMap.put(documentQualifiedName, edaEventInfo);
				
				HashSet sameDocuments = new HashSet();
				for (Iterator subDocIter = subscribedTriggerDocs.iterator(); subDocIter.hasNext();) {
					ILogicProcessStepSubscribedDocumentModel subscribedDocModel = (ILogicProcessStepSubscribedDocumentModel) subDocIter.next();
					String qName = subscribedDocModel.getDocumentQualifiedName();
					String filterExp = subscribedDocModel.getDocumentFilterExpression();
					// Unlike the subscription trigger, the step type is not compared, so two steps
					// of different types with the same document and non-null filter count as one.
					if(qName.equals(documentQualifiedName) && filterExp != null && filterExp.equals(documentFilterExpression)){
						sameDocuments.add(subscribedDocModel);					
					}
				}				
				if(sameDocuments.size() > 0)
					continue;
				subscribedTriggerDocs.add(logicProcessStepSubscribedDocument);
				// signal events share one filter on the signal document type
				if(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL) && 
				   (logicProcessStepModel.getEventType().equals(EventType.START)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){
					String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, documentFilterExpression, false, logicProcessModel.getIsJMS());
					String key = "wm.prt.dispatch:Signal";
					// The signal key reuses the event data of the current signal subscription, so
					// the last accepted signal subscription decides the destination and event name
					// used for all of them.
					documentToEdaEventMap.put(key, edaEventInfo);
					String expression = (String) documentToFilterMap.get(key);
					if(expression != null && !expression.equals("")){
						if(expression.contains(signalFilter)){
							signalFilter = expression;
						}else{
							if(!expression.contains(" || ")){
								signalFilter = "(" + expression + ")" + " || " + "(" + signalFilter + ")";
							}else{
								signalFilter = expression + " || " + "(" + signalFilter + ")";
							}
						}
					}
					documentToFilterMap.put(key, signalFilter);
				}else{
					String key = documentQualifiedName;					
					String expression = (String) documentToFilterMap.get(key);
					// The stored expression is OR-ed with the new one whenever the stored one is
					// non-empty; the merged filters here only decide which keys exist, since the
					// destinations below select by event name, not by filter.
					if(expression != null && !expression.equals("")){
						documentFilterExpression = expression + " || " + documentFilterExpression;						
					}						
					documentToFilterMap.put(key, documentFilterExpression);
				}
			}
        }
        // create the destinations and routing rules
		int destinationsCount = 0;
		// Counts follow the map: each key is one destination and all keys share one messageHandler
		// rule, while a none start event on this server adds one destination and one rule.
		// Example: two documents and a none start event give three destinations and two routing
		// rules.
		int routingRuleCount = 0;        
		ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);
		boolean createCallActivityStartRule = false;
		boolean createEDAServiceRule = false;		
		if (documentToFilterMap.size() > 0) routingRuleCount++;
		destinationsCount = documentToFilterMap.size();
		// A none start event on another logic server is ignored, so only the server that owns the
		// start event listens for call activity starts.
		if (noneStart != null && GeneratorUtils.makeInvokeName(noneStart.getLogicServerModel().getLogicServer()).equals(logicServer)) {
			destinationsCount++;
			routingRuleCount++;
			createCallActivityStartRule = true;
		}
		IData[] destinations = null;
		// With no documents and no none start event, destinations stays null and routingRules
		// becomes an empty array.
		if (destinationsCount > 0)
			destinations = new IData[destinationsCount];       
        int i=0;
		// Destinations are filled from index 0 in the map's iteration order, leaving the last slot
		// for the call activity queue when one is needed.
		for (Iterator it = documentToFilterMap.keySet().iterator();it.hasNext();) {
			String documentQualifiedName = (String)it.next();
			String documentFilterExpression = (String) documentToFilterMap.get(documentQualifiedName);
			if (documentFilterExpression == null) documentFilterExpression = new String();
			EdaEventData edaEventInfo = documentToEdaEventMap.get(documentQualifiedName);
			if(documentFilterExpression == null)
				documentFilterExpression = "";
			destinations[i] = IDataFactory.create();
			IDataCursor destinationCursor = destinations[i].getCursor();
			// When the subscription names no destination, one is derived from the document name by
			// getEDADestinationName.
			destinationName = edaEventInfo.getDestinationName();
			if (destinationName == null)				
				destinationName = getEDADestinationName(documentQualifiedName);		
			destinationCursor.insertAfter("destinationType", "Topic");
			// Example: process ID proj/proc and destination Event::docs::Order give durable
			// subscriber Event::docs::Order::proj::proc, so each process keeps its own durable
			// subscription per topic.
			String processId = logicProcessModel.getProcessId().replace("/", "::");
			String durableSubscriberName = destinationName + "::" + processId;
			destinationCursor.insertAfter("durableSubscriberName", durableSubscriberName);
			destinationCursor.insertAfter(SHARED_STATE,false);
			destinationCursor.insertAfter("destination", destinationName);		
			// The selector matches the full event name from getEventFullName; for event a/b/Evt it
			// reads $Event$Type = '{a/b}Evt'.
			String messageSelectorString = "$Event$Type = '"+edaEventInfo.getEventName()+'\'';
			destinationCursor.insertAfter("messageSelector",messageSelectorString);
			destinationCursor.destroy();
			i++;
			createEDAServiceRule = true;
		}
		if (createCallActivityStartRule) {
			// The last slot is reserved by the count above; the queue is the none start event's
			// own JMS destination or, when that is null or empty, the model's subscription queue.
			int index = destinationsCount-1;
			destinations[index] = IDataFactory.create();
			IDataCursor destinationCursor = destinations[index].getCursor();
			destinationName = noneStart.getJmsDestination();
			if (destinationName == null || destinationName.equals("")) destinationName =  logicProcessModel.getSubscriptionQueue();
			destinationCursor.insertAfter("destinationType", JMSDestinationType.Queue.toString());
			String processId = logicProcessModel.getProcessId().replace("/", "::");
			destinationCursor.insertAfter(SHARED_STATE,false);
			destinationCursor.insertAfter("destination", destinationName);		
			String messageSelectorString = "type = 'CallActivityStart'";
			destinationCursor.insertAfter("messageSelector",messageSelectorString);
			destinationCursor.destroy();
		}        
		// Rule layout: the call activity start rule, when present, takes index 0 and the
		// messageHandler rule takes the last index, so with both there are two rules and with only
		// one it sits at index 0.
		IData[] routingRules = new IData[routingRuleCount];
		if (createCallActivityStartRule) {
			routingRules[0] = IDataFactory.create();
			IDataCursor ruleCursor = routingRules[0].getCursor();
			ruleCursor.insertAfter("ruleName", "Call Activity Start Event");
			ruleCursor.insertAfter("filter", "%properties/type/% = 'CallActivityStart'");
			ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleCallActivityStart");
			ruleCursor.destroy();
		}
		// The messageHandler rule has no filter, so every EDA message that reaches the trigger is
		// dispatched to handleEDAEvent.
		if (createEDAServiceRule) {
			routingRules[routingRuleCount-1] = IDataFactory.create();
			IDataCursor ruleCursor = routingRules[routingRuleCount-1].getCursor();
			ruleCursor.insertAfter("ruleName", "messageHandler");
			ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleEDAEvent");
		}
		IDataUtil.put(dc, "destinations", destinations);
		IDataUtil.put(dc, "routingRules", routingRules);
        try{        			
			// After the trigger exists it is looked up by name and given an EDA hint; a null node
			// leaves it without the hint.
			createJMSTrigger(data, isServerClient, triggerName.getFullName(), logicProcessModel.getPackageName(),jmsConnectionAlias);	
			// mark the trigger as an EDA trigger
			NSTrigger nsTrigger = (NSTrigger) isServerClient.getNode(NSName.create(triggerName.getFullName()));
			if(nsTrigger != null){
				Values hint = new Values();
				hint.put("EDA", true);	
				nsTrigger.setHints(hint);
			}			
        } catch (Exception e){
        	throw new IntegrationServerConnectionException(e.getLocalizedMessage());
        }
		
	}
	
	/**
	 * Completes and sends the create request: it adds triggerName, package and aliasName to the
	 * given pipeline and replaces its properties with fixed values. data must already hold the
	 * destinations and routing rules. When the alias type reported by the server is UM,
	 * connectionCount is the number of destinations, so that key must be present; otherwise it
	 * stays 1. Example: three destinations on UM give connectionCount 3 and maxExecutionThreads of
	 * three times MAX_CONCURRENT_TRIGGER_THREADS.
	 */
	private void createJMSTrigger(IData data, IIntegrationServerClient isServerClient, String triggerName, String packageName, String alias) throws IntegrationServerConnectionException {
		// add the additional required variables
		try{   
			String connectionAliasType = null;
			int connectionCount=1;
			IDataCursor dc = data.getCursor();
			connectionAliasType = getConnectionAliasType(
					isServerClient);
			// The constant is compared first, so a null alias type just keeps connectionCount at
			// 1.
			if ("UM".equals(connectionAliasType)) {
				IData[] destinations=(IData[])IDataUtil.get(dc, "destinations");
				connectionCount=destinations.length;
			}

			System.out.println(" trigger name is " + triggerName);
			IDataUtil.put(dc, "triggerName", triggerName);	      
			IDataUtil.put(dc, "package", packageName);
			IDataUtil.put(dc, "aliasName", alias);	     
					    	
        	// This new properties document replaces the one the caller put into the pipeline, so
        	// callers cannot pass trigger properties through it.
        	IData properties = IDataFactory.create();
        	IDataCursor propC = properties.getCursor();
			IDataUtil.put(propC, "enabled", "True");
			IDataUtil.put(propC, "isConcurrent", "True");
			IDataUtil.put(propC, "onTransientError", Integer.toString(1));
			IDataUtil.put(propC,
				"resumeTaskSvcName",
				"wm.prt.admin:monitorPRTDB");
			IDataUtil.put(propC,"maxRetryAttempts", String.valueOf(GeneratorConstants.DEFAULT_RETRY_MAX_VALUE));
			IDataUtil.put(propC,"connectionCount", String.valueOf(connectionCount));
			IDataUtil.put(propC,"maxExecutionThreads", String.valueOf(connectionCount * GeneratorConstants.MAX_CONCURRENT_TRIGGER_THREADS));
			IDataUtil.put(propC, "prefetchSize", "1");
			IDataUtil.put(dc, "properties", properties);
			System.out.println("invoking service for JMS " + data.toString());
	        // Failures are printed and rethrown as IntegrationServerConnectionException with the
	        // localized message.
	        isServerClient.invoke("wm.server.jms","createJMSTrigger", data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}

	/**
	 * Asks the server for the alias type tied to wm.prt.dispatch:CallActivityStart; any exception
	 * is printed and turned into a null result, which createJMSTrigger treats as a non-UM alias.
	 */
	private String getConnectionAliasType(
			IIntegrationServerClient isClient) {
		try {
			String connectionAliasType = isClient.getConnectionAliasType("wm.prt.dispatch:CallActivityStart");
			return connectionAliasType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Rebuilds the routing rules of an existing transition trigger from the same message types as
	 * createJMSTransitionTrigger and sends them through updateJMSTrigger, which receives only the
	 * trigger name and those rules. The regen and wasTriggerPresent flags are not read.
	 */
	public void updateJMSTransitionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer, boolean wasTriggerPresent) throws IntegrationServerConnectionException{
		try{
		   		HashSet<Integer> triggerServiceTypes = new HashSet<Integer>();
				String messageSelectorString;
				// A null selector, meaning no transition targets on this server, becomes empty so
				// the fixed message types can still be appended.
				messageSelectorString = createProcessTransitionTriggerData(logicProcessModel, logicServer);
				if (messageSelectorString == null) messageSelectorString = "";
				
				triggerServiceTypes.add(TRANSITION);		
										
				// A referenced process start step on this server means it must also accept
				// subprocess done and return messages, so both types join the selector and the
				// rule set.
				if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, true)) {
					String refprocDoneString = "type = 'SubprocessDone'";
					messageSelectorString = messageSelectorString.concat(" OR " + refprocDoneString);
					triggerServiceTypes.add(REFPROC_DONE);
					
					String refprocReturnString = "type = 'SubprocessReturn'";
					messageSelectorString = messageSelectorString.concat(" OR " + refprocReturnString);
					triggerServiceTypes.add(REFPROC_RETURN);					
				}

				// A call activity step on this server adds call activity return messages.
				if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, false)) {
					String callActivityReturnString = "type = 'CallActivityReturn'";
					messageSelectorString = messageSelectorString.concat(" OR " + callActivityReturnString);
					triggerServiceTypes.add(CALLACTIVITY_RETURN);
				}
		
				IData[] destinations = new IData[1];
				destinations[0] = IDataFactory.create();
				IDataCursor destinationCursor = destinations[0].getCursor();
				destinationCursor.insertAfter("messageSelector",messageSelectorString);
				destinationCursor.destroy();						
				
				
				// createTransitionRoutingRules gives one rule per collected type; for example
				// TRANSITION plus the two subprocess types give three rules.
				IData[] routingRules = createTransitionRoutingRules(triggerServiceTypes);
				updateJMSTrigger(routingRules,triggerName.getFullName(),isServerClient);
			        	
		} catch(Exception e){
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns the transition trigger as a one-element list of destination and selector pairs on
	 * the model's transition queue, with type 0, the code used for queues. The selector is built
	 * as in createJMSTransitionTrigger; exceptions are printed and rethrown as
	 * IntegrationServerConnectionException.
	 */
	public ArrayList getJMSTransitionTriggerDestinations(ILogicProcessModel logicProcessModel, String logicServer) throws IntegrationServerConnectionException{
		try{
			ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = new ArrayList<JMSDestinationFilterPair>(); 
	   		HashSet<Integer> triggerServiceTypes = new HashSet<Integer>();
			String messageSelectorString;
			messageSelectorString = createProcessTransitionTriggerData(logicProcessModel, logicServer);
			if (messageSelectorString == null) messageSelectorString = "";
			
			triggerServiceTypes.add(TRANSITION);		
									
			if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, true)) {
				String refprocDoneString = "type = 'SubprocessDone'";
				messageSelectorString = messageSelectorString.concat(" OR " + refprocDoneString);
				triggerServiceTypes.add(REFPROC_DONE);
				
				String refprocReturnString = "type = 'SubprocessReturn'";
				messageSelectorString = messageSelectorString.concat(" OR " + refprocReturnString);
				triggerServiceTypes.add(REFPROC_RETURN);					
			}

			if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, false)) {
				String callActivityReturnString = "type = 'CallActivityReturn'";
				messageSelectorString = messageSelectorString.concat(" OR " + callActivityReturnString);
				triggerServiceTypes.add(CALLACTIVITY_RETURN);
			}
	
			// When no transition targets exist the selector starts with ' OR '; cutting four
			// characters turns ' OR type = 'CallActivityReturn'' into type = 'CallActivityReturn'.
			if (messageSelectorString.startsWith(" OR "))
				messageSelectorString = messageSelectorString.substring(4);
			IData[] destinations = new IData[1];
			destinations[0] = IDataFactory.create();
			IDataCursor destinationCursor = destinations[0].getCursor();
			destinationCursor.insertAfter("messageSelector",messageSelectorString);
			destinationCursor.destroy();
					
			// The list starts empty, so addOrUpdateJMSDestinationFilterPair simply appends this
			// pair.
			JMSDestinationFilterPair jmsDestFilterPair = new JMSDestinationFilterPair();
			jmsDestFilterPair.setDestinationName(logicProcessModel.getTransitionQueue());
			jmsDestFilterPair.setDestinationType(0);						
			jmsDestFilterPair.setMesageSelector(messageSelectorString);
			addOrUpdateJMSDestinationFilterPair(jmsDestFilterPair,jmsDestFilterPairs);
			
	        return jmsDestFilterPairs;				
        	
	} catch(Exception e){
		e.printStackTrace();
        throw new IntegrationServerConnectionException(e.getLocalizedMessage());
    }
}
	
	/**
	 * Recomputes the subscription routing rules for an existing trigger with the same merging as
	 * createJMSSubscriptionTrigger and sends them through updateJMSTrigger; destinations are not
	 * recalculated here. The regen flag is not read.
	 */
	public void updateJMSSubscriptionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer) throws IntegrationServerConnectionException{
		
		HashMap documentToFilterMap = new HashMap();
        HashMap<ILogicProcessStepSubscribedDocumentModel,ILogicProcessStepModel.StepType> subscribedTriggerDocs = new HashMap<ILogicProcessStepSubscribedDocumentModel, ILogicProcessStepModel.StepType>();
        HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
        Set keys = logicProcessSteps.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()){
        	String processStepId = (String) iter.next();
        	ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
        	String stepLogicServer = logicProcessStepModel.getLogicServerModel().getLogicServer();
        	stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
        	if(logicProcessStepModel instanceof LogicWebServiceProcessStepModel)
        		continue;
        	if(!logicServer.equals(stepLogicServer))
        		continue;
        	HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
        	Set skeys = subscribedDocuments.keySet();
			Iterator siter = skeys.iterator();
			while(siter.hasNext()){
				String documentUserName = (String) siter.next();
				ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments.get(documentUserName);				
				if(logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel){
					continue;
				}
				String documentQualifiedName = logicProcessStepSubscribedDocument.getDocumentQualifiedName();
				String documentFilterExpression = logicProcessStepSubscribedDocument.getDocumentFilterExpression();
				ILogicProcessStepModel.StepType stepType = logicProcessStepModel.getStepType();
				HashSet sameDocuments = new HashSet();
				for (Map.Entry<ILogicProcessStepSubscribedDocumentModel, ILogicProcessStepModel.StepType> subDocIter : subscribedTriggerDocs.entrySet()) {
					ILogicProcessStepSubscribedDocumentModel subscribedDocModel = subDocIter.getKey();	
					String qName = subscribedDocModel.getDocumentQualifiedName();
					String filterExp = subscribedDocModel.getDocumentFilterExpression();
					ILogicProcessStepModel.StepType type = subDocIter.getValue();					
					if(qName.equals(documentQualifiedName) && filterExp != null && filterExp.equals(documentFilterExpression) && stepType.equals(type)){
						sameDocuments.add(subscribedDocModel);					
					}
				}				
				if(sameDocuments.size() > 0)
					continue;
				subscribedTriggerDocs.put(logicProcessStepSubscribedDocument, stepType);
				if(logicProcessStepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL) && 
				   (logicProcessStepModel.getEventType().equals(EventType.START)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
				   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){
					String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, documentFilterExpression, false, logicProcessModel.getIsJMS());
					String key = "wm.prt.dispatch:Signal";
					String expression = (String) documentToFilterMap.get(key);
					if(expression != null && !expression.equals("")){
						if(expression.contains(signalFilter)){
							signalFilter = expression;
						}else{
							if(!expression.contains(" || ")){
								signalFilter = "(" + expression + ")" + " || " + "(" + signalFilter + ")";
							}else{
								signalFilter = expression + " || " + "(" + signalFilter + ")";
							}
						}
					}
					documentToFilterMap.put(key, signalFilter);
				}else{
					String key = documentQualifiedName;					
					String expression = (String) documentToFilterMap.get(key);
					if(documentToFilterMap.containsKey(key) && (expression == null || expression.equals("") || documentFilterExpression == null || documentFilterExpression.equals(""))){
						documentFilterExpression = "";
					}else if(expression != null && !expression.equals("")){
						documentFilterExpression = expression + " || " + documentFilterExpression;						
					}						
					documentToFilterMap.put(key, documentFilterExpression);
				}
			}
        }
        // createSubscriptionRoutingRules returns null when there are no documents and no start
        // events, and that null is passed on as the rules.
        IData[] routingRules = createSubscriptionRoutingRules(logicServer,documentToFilterMap, logicProcessModel);
        try{
        	updateJMSTrigger(routingRules,triggerName.getFullName(),isServerClient);
        } catch(Exception e){
        	throw new IntegrationServerConnectionException(e.getLocalizedMessage());
        }
		
	}

	/**
	 * Sends new routing rules for the named trigger by invoking wm.server.jms:updateJMSTrigger
	 * with only triggerName and routingRules, after first requesting the trigger report. It then
	 * sets the prefetch size on the trigger node; exceptions are printed and rethrown as
	 * IntegrationServerConnectionException.
	 */
	private void updateJMSTrigger(IData[] routingRules, String triggerName, IIntegrationServerClient isServerClient) throws IntegrationServerConnectionException {
		try{
			IData pipeline = IDataFactory.create();
			IData pipe = IDataFactory.create();
			IDataCursor cursor = pipe.getCursor();			
		    cursor.insertAfter("triggerName",triggerName);   
		    pipe = isServerClient.invoke("wm.server.jms", "getTriggerReport", pipe);	
			IData data = (IData)ValuesEmulator.get(pipe, "trigger");
			IDataUtil.put(pipeline.getCursor(),"routingRules",routingRules);
			IDataUtil.put(pipeline.getCursor(),"triggerName",triggerName);
			isServerClient.invoke("wm.server.jms", "updateJMSTrigger", pipeline);
        	setPrefetchSize(isServerClient, triggerName);
        } catch (Exception e){
			e.printStackTrace();
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}

	/**
	 * Looks the trigger up by name and sets prefetch size 1 only when the node is a JMS trigger;
	 * any other node, including null, is left alone.
	 */
	private void setPrefetchSize(IIntegrationServerClient isServerClient, String triggerName) {
		NSTrigger nsTrigger = (NSTrigger) isServerClient.getNode(NSName.create(triggerName));
		// The casts through Object let the check and cast compile even if NSJMSTrigger is not
		// declared as a subtype of NSTrigger.
		if((Object) nsTrigger instanceof NSJMSTrigger){
			NSJMSTrigger jmsTrigger = (NSJMSTrigger) (Object) nsTrigger;
			jmsTrigger.setPrefetchSize(1);
		}
	}
	
	/**
	 * Creates the transition trigger on the model's transition queue with alias
	 * PE_NONTRANSACTIONAL_ALIAS. The selector picks transition messages for the target steps on
	 * this server plus subprocess done and return or call activity return messages where the
	 * process calls out from this server, and each selected message type gets one routing rule.
	 * Unlike the seven-argument version, a trigger is still created when there are no transition
	 * targets.
	 */
	public void createJMSTransitionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer, boolean wasTriggerPresent) throws IntegrationServerConnectionException {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		IData properties = IDataFactory.create();
		IDataUtil.put(dc, "properties", properties);
		HashSet<Integer> triggerServiceTypes = new HashSet<Integer>();
		String messageSelectorString;
		// Example: targets s1 and s2 plus a call activity step give (type = 'Transition'  AND
		// (TargetStepID = 's1' OR TargetStepID = 's2')) OR type = 'CallActivityReturn'.
		messageSelectorString = createProcessTransitionTriggerData(logicProcessModel, logicServer);
		if (messageSelectorString == null)
			messageSelectorString = "";

		triggerServiceTypes.add(TRANSITION);

		if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, true)) {
			String refprocDoneString = "type = 'SubprocessDone'";
			messageSelectorString = messageSelectorString.concat(" OR " + refprocDoneString);
			triggerServiceTypes.add(REFPROC_DONE);

			String refprocReturnString = "type = 'SubprocessReturn'";
			messageSelectorString = messageSelectorString.concat(" OR " + refprocReturnString);
			triggerServiceTypes.add(REFPROC_RETURN);
		}

		if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, false)) {
			String callActivityReturnString = "type = 'CallActivityReturn'";
			messageSelectorString = messageSelectorString.concat(" OR " + callActivityReturnString);
			triggerServiceTypes.add(CALLACTIVITY_RETURN);
		}

		// With no targets the null selector became empty, so appended types leave a leading ' OR '
		// that is cut here; with none of them appended the selector stays empty.
		if (messageSelectorString.startsWith(" OR "))
			messageSelectorString = messageSelectorString.substring(4);
		IData[] destinations = new IData[1];
		destinations[0] = IDataFactory.create();
		IDataCursor destinationCursor = destinations[0].getCursor();
		// The destination names the transition queue; unlike the subscription destinations, no
		// destination type is set here.
		destinationCursor.insertAfter("destination", logicProcessModel.getTransitionQueue());
		destinationCursor.insertAfter("messageSelector", messageSelectorString);
		destinationCursor.destroy();
		IDataUtil.put(dc, "destinations", destinations);

		// The TRANSITION rule is always in the set, even when the selector has no transition
		// clause.
		IData[] routingRules = createTransitionRoutingRules(triggerServiceTypes);
		IDataUtil.put(dc, "routingRules", routingRules);
		try {
			createJMSTrigger(data, isServerClient, triggerName.getFullName(), logicProcessModel.getPackageName(), "PE_NONTRANSACTIONAL_ALIAS");
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Variant with an alias argument that returns without creating anything when this server has
	 * no transition targets. The alias argument is overwritten with PE_NONTRANSACTIONAL_ALIAS
	 * before the create call, so the trigger uses that alias whatever is passed in.
	 */
	public void createJMSTransitionTrigger(ILogicProcessModel logicProcessModel, boolean regen, IIntegrationServerClient isServerClient, NSName triggerName, String logicServer,String jmsAliasConnection, boolean wasTriggerPresent) throws IntegrationServerConnectionException {
		IData data = IDataFactory.create();
		IDataCursor dc = data.getCursor();
		IData properties = IDataFactory.create();
		IDataUtil.put(dc, "properties", properties);
		HashSet<Integer> triggerServiceTypes = new HashSet<Integer>();
		String messageSelectorString;
		messageSelectorString = createProcessTransitionTriggerData(logicProcessModel,logicServer);
		// A non-null selector always starts with the transition clause, so no leading ' OR ' can
		// occur and none is cut.
		if (messageSelectorString == null) return;
	    triggerServiceTypes.add(TRANSITION);
		if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, true)) {
			String refprocDoneString = "type = 'SubprocessDone'";
			messageSelectorString = messageSelectorString.concat(" OR " + refprocDoneString);
			triggerServiceTypes.add(REFPROC_DONE);

			String refprocReturnString = "type = 'SubprocessReturn'";
			messageSelectorString = messageSelectorString.concat(" OR " + refprocReturnString);
			triggerServiceTypes.add(REFPROC_RETURN);
		}
		if (isReferencedProcessStepLogicServer(logicServer, logicProcessModel, false)) {
			String callActivityReturnString = "type = 'CallActivityReturn'";
			messageSelectorString = messageSelectorString.concat(" OR " + callActivityReturnString);
			triggerServiceTypes.add(CALLACTIVITY_RETURN);
		}
		IData[] destinations = new IData[1];
		destinations[0] = IDataFactory.create();
		IDataCursor destinationCursor = destinations[0].getCursor();
		destinationCursor.insertAfter("destination", logicProcessModel.getTransitionQueue());
		destinationCursor.insertAfter("messageSelector", messageSelectorString);		
		destinationCursor.destroy();
		IDataUtil.put(dc, "destinations", destinations);
		IData[] routingRules = createTransitionRoutingRules(triggerServiceTypes);
		IDataUtil.put(dc, "routingRules", routingRules);
		try {
			jmsAliasConnection = "PE_NONTRANSACTIONAL_ALIAS";
			createJMSTrigger(data, isServerClient, triggerName.getFullName(), logicProcessModel.getPackageName(), jmsAliasConnection);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Builds a filter for a signal subscription in the ampersand syntax used for routing rules.
	 * Unless prtFrag is set it starts with a document type test, %body/data/DocType% for JMS or
	 * %DocType% otherwise, and joins the user filter with ' && '. Each space-separated token
	 * holding a %path% has its path moved under DocData/. Example, non-JMS: a:Sig with %x% == 1
	 * gives %DocType% L_EQUALS "a:Sig" && %DocData/x% == 1.
	 */
	public String createSignalTriggerFilter(String documentQualifiedName, String filterExpression, boolean prtFrag, boolean isJMS) {
		String signalFilter = "";		
		if(!prtFrag){
			if(isJMS){
				signalFilter = "%body/data/DocType% L_EQUALS \"" + documentQualifiedName + "\"";
			}else{
				signalFilter = "%DocType% L_EQUALS " + "\"" + documentQualifiedName  + "\"";
			}	
			
		}
		if(filterExpression != null && !"".equals(filterExpression)){
			if(!prtFrag)
				signalFilter += " && ";
			StringBuffer polishedFilter = new StringBuffer();
			// Spaces are returned as tokens too, so appending every token rebuilds the expression
			// with its original spacing.
			StringTokenizer strtok = new StringTokenizer(filterExpression, " ", true);
			if(isJMS){
				while(strtok.hasMoreTokens()){
					String token = strtok.nextToken();
					int firstIdx = token.indexOf('%');
					int lastIdx = token.lastIndexOf('%');
					// Only a token with at least two percent signs is rewritten, using the text
					// between the first and the last of them.
					if(firstIdx >= 0 && lastIdx > firstIdx){
						String subStr = token.substring(firstIdx + 1, lastIdx);
						int wrapperIndex = subStr.lastIndexOf("body/data/");
						// For JMS the path after the last body/data/ is kept, ten being the length
						// of that prefix. Example: %body/data/x% yields x and becomes
						// %body/data/DocData/x%, since replace substitutes the kept part inside
						// the token.
						subStr = subStr.substring(wrapperIndex+10);
						String newStr = "DocData/" + subStr;
						token = token.replace(subStr, newStr);
					}
					polishedFilter.append(token);
				}
			}else{
				while(strtok.hasMoreTokens()){
					String token = strtok.nextToken();
					int firstIdx = token.indexOf('%');
					int lastIdx = token.lastIndexOf('%');
					if(firstIdx >= 0 && lastIdx > firstIdx){
						String subStr = token.substring(firstIdx + 1, lastIdx);
						String newStr = "DocData/" + subStr;
						token = token.replace(subStr, newStr);
					}
					polishedFilter.append(token);
				}
			}			
			// With prtFrag set and a filter, only the rewritten filter is returned; with no
			// filter, only the document test, or an empty string when prtFrag is also set.
			signalFilter += polishedFilter;
		}		
		return signalFilter;
	}
	
	/**
	 * Same token rewriting as createSignalTriggerFilter, but in the non-JMS case the document test
	 * is DocType = 'name' and the parts are joined with ' and '. Example, non-JMS: a:Sig with %x%
	 * = 1 gives DocType = 'a:Sig' and %DocData/x% = 1. The JMS document test is the same as in the
	 * other method.
	 */
	public String createSignalTriggerUMFilter(String documentQualifiedName, String filterExpression, boolean prtFrag, boolean isJMS) {
		String signalFilter = "";
		if(!prtFrag){
			if(isJMS){
				signalFilter = "%body/data/DocType% L_EQUALS \"" + documentQualifiedName + "\"";
			}else{
				signalFilter = "DocType = " + "'" + documentQualifiedName  + "'";
			}				
		}
		if(filterExpression != null && !"".equals(filterExpression)){
			if(!prtFrag)
				signalFilter += " and ";
			StringBuffer polishedFilter = new StringBuffer();
			StringTokenizer strtok = new StringTokenizer(filterExpression, " ", true);
			if(isJMS){
				while(strtok.hasMoreTokens()){
					String token = strtok.nextToken();
					int firstIdx = token.indexOf('%');
					int lastIdx = token.lastIndexOf('%');
					if(firstIdx >= 0 && lastIdx > firstIdx){
						String subStr = token.substring(firstIdx + 1, lastIdx);
						int wrapperIndex = subStr.lastIndexOf("body/data/");
						subStr = subStr.substring(wrapperIndex+10);
						String newStr = "DocData/" + subStr;
						token = token.replace(subStr, newStr);
					}
					polishedFilter.append(token);
				}
			}else{
				while(strtok.hasMoreTokens()){
					String token = strtok.nextToken();
					int firstIdx = token.indexOf('%');
					int lastIdx = token.lastIndexOf('%');
					if(firstIdx >= 0 && lastIdx > firstIdx){
						String subStr = token.substring(firstIdx + 1, lastIdx);
						String newStr = "DocData/" + subStr;
						token = token.replace(subStr, newStr);
					}
					polishedFilter.append(token);
				}
			}			
			signalFilter += polishedFilter;
		}		
		return signalFilter;
	}
	/* Only the process steps of triggerLogicServer are considered */ 
	private String createProcessTransitionTriggerData(ILogicProcessModel logicProcessModel, String triggerLogicServer) {
			// Builds the selector for transition messages aimed at steps on triggerLogicServer, or
			// null when there are none. Steps that are not start steps are targets, as are task
			// start steps and start steps with input transitions; the process error and timeout
			// steps are added when their logic server equals the process ID. The result reads
			// (type = 'Transition'  AND (TargetStepID = 'a' OR TargetStepID = 'b')), with clause
			// order following the HashSet.
			logicProcessModel.getProcessVersion();
			String processModelId = logicProcessModel.getProcessId();
			HashSet nonStartSteps = new HashSet();
			HashMap logicProcessStepModels = logicProcessModel.getLogicProcessSteps();
			Set keys = logicProcessStepModels.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String processStepId = (String) iter.next();
				ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessStepModels.get(processStepId);
				ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
				// The invoke-form name is compared, matching how callers pass the logic server.
				String logicServer = GeneratorUtils.makeInvokeName(logicServerModel.getLogicServer());
				// skip over the steps of other logic servers
				if (!logicServer.equals(triggerLogicServer))
					continue;
				if (logicProcessStepModel instanceof ILogicTaskProcessStepModel) {					
					if(logicProcessStepModel.getIsStartStep()){
						// task start steps are transition targets as well
						nonStartSteps.add(logicProcessStepModel);
					}				
				} else {
					if(logicProcessStepModel.getIsStartStep()){					
						HashMap inputTransitionModel = logicProcessStepModel.getLogicProcessStepInputTransitionModel();
						if(!inputTransitionModel.isEmpty()){
							// start steps with input transitions are transition targets as well
							nonStartSteps.add(logicProcessStepModel);
						}	
					}
				}
				// Start steps added above stay in the set even though the checks below skip them
				// with continue.
				Boolean isStartStep = logicProcessStepModel.getIsStartStep();
				if(logicProcessStepModels.size() == 1){
					// a process with a single step: skip a start step that is not the error or timeout step
					ILogicProcessErrorStepModel logicProcessErrorStepModel = logicProcessModel.getLogicProcessErrorStepModel();
					if(logicProcessErrorStepModel != null){
						String processErrorStepId = logicProcessErrorStepModel.getStepId();
						if(isStartStep && !processStepId.equals(processErrorStepId)){
							continue;
						}						
					}
					ILogicProcessTimeoutStepModel logicProcessTimeoutStepModel = logicProcessModel.getLogicProcessTimeoutStepModel();
					if(logicProcessTimeoutStepModel != null){
						String processTimeoutStepId = logicProcessTimeoutStepModel.getStepId();
						if(isStartStep && !processStepId.equals(processTimeoutStepId)){
							continue;
						}						
					}
				}
				if(isStartStep){
					// collect only non start steps
					continue;
				}else{
					nonStartSteps.add(logicProcessStepModel);
				}				
			}
			// if process has a refproc error step then consider that for transition trigger
			ILogicProcessErrorStepModel logicProcessErrorStepModel = logicProcessModel.getLogicProcessErrorStepModel();
			// The error step's logic server is compared as stored, not in invoke-name form,
			// against the process ID; the trigger's logic server plays no part in this check.
			if(logicProcessErrorStepModel != null){
				// now check if the process error step's logic server belongs to this process, then add it to the error step to the transition map
				ILogicServerModel logicServerModel = logicProcessErrorStepModel.getLogicServerModel();
				String processErrorLogicServer = logicServerModel.getLogicServer();
				// if process error protocol is a separate related subprocess then it will have a different process model id as the triggerServer String
				if (processModelId.equals(processErrorLogicServer)) {
					String processErrorStepId = logicProcessErrorStepModel.getStepId();
					// A null or empty step ID keeps the error step out of the selector.
					if(processErrorStepId != null && !processErrorStepId.equals("")){
						nonStartSteps.add(logicProcessErrorStepModel);
					}
				}							
			}
			// if process has a refproc timeout step then consider that for transition trigger
			ILogicProcessTimeoutStepModel logicProcessTimeoutStepModel = logicProcessModel.getLogicProcessTimeoutStepModel();
			if (logicProcessTimeoutStepModel != null) {
				// now check if the process timeout step's logic server belongs to this process, then add the timeout
				// step to the transition map
				ILogicServerModel logicServerModel = logicProcessTimeoutStepModel.getLogicServerModel();
				String processTimeoutLogicServer = logicServerModel.getLogicServer();
				// if process Timeout protocol is a separate related subprocess then it will have a different process model id as the triggerServer String
				if (processModelId.equals(processTimeoutLogicServer)) {
					String processTimeoutStepId = logicProcessTimeoutStepModel.getStepId();
					if (processTimeoutStepId != null && !processTimeoutStepId.equals("")) {
						nonStartSteps.add(logicProcessTimeoutStepModel);
					}
				}			
			}
				
			// generate a transition selector string which filters out transition events for the relevant non start steps
			if (nonStartSteps.size() > 0) {
				logicProcessModel.getIsVolatilePTE();
				
				// The opening clause ends with a space and each branch adds ' AND (' or ' OR ', so
				// the text holds two spaces before AND; cnt tells whether the first target has
				// been written.
				StringBuffer filterString = new StringBuffer("(type = 'Transition' ");
				Iterator itr = nonStartSteps.iterator();
				int cnt = 0;
				while (itr.hasNext()) {
					ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) itr.next();
					if (cnt == 0)
						filterString.append(" AND (");
					else
						filterString.append(" OR ");
					String processStepId = logicProcessStepModel.getStepId();
					if(logicProcessStepModel instanceof ILogicTaskProcessStepModel){
						filterString.append("TargetStepID = '" + processStepId + "'");
					}else if(logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel){
						// For a referenced process end step the first eight characters of its step
						// ID are dropped and the rest becomes the target ID; for example eight
						// characters followed by p1 yield TargetStepID = 'p1'.
						String processId = processStepId.substring(8, processStepId.length());
						filterString.append("TargetStepID = '" + processId + "'");			
					}else{
						filterString.append("TargetStepID = '" + processStepId + "'");					
					}
					cnt++;
				}
				// cnt is positive whenever this block runs, because the set is non-empty, so both
				// parentheses are always closed.
				if (cnt > 0)
				filterString.append("))");
				
				return filterString.toString();
			}
			return null;
		}

	/**
	 * Reports whether any step of the given kind runs on logicServer: with isReferenceProcess true
	 * it looks for LogicReferencedProcessStartStepModel instances, otherwise for call activity
	 * steps. Logic servers are compared in invoke-name form and the first match returns true.
	 */
	public boolean isReferencedProcessStepLogicServer(String logicServer, ILogicProcessModel logicProcessModel, boolean isReferenceProcess) {
		HashMap logicProcessStepModels = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessStepModels.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String processStepId = (String) iter.next();			
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessStepModels.get(processStepId);
			// The check uses the concrete class LogicReferencedProcessStartStepModel, so other
			// implementations of the interface it is cast to are not counted.
			if (logicProcessStepModel instanceof LogicReferencedProcessStartStepModel && isReferenceProcess == true) {
				ILogicReferencedProcessStartStepModel referencedStartStepModel = (ILogicReferencedProcessStartStepModel) logicProcessStepModel;
				ILogicServerModel logicServerModel = referencedStartStepModel.getLogicServerModel();
				String slogicServer = logicServerModel.getLogicServer();
				slogicServer = GeneratorUtils.makeInvokeName(slogicServer);
				if (slogicServer.equals(logicServer)) {
					return true;
				}
			}
			if (logicProcessStepModel instanceof ILogicCallActivityStepModel && isReferenceProcess == false) {
				ILogicCallActivityStepModel callActivityStepModel = (ILogicCallActivityStepModel) logicProcessStepModel;
				ILogicServerModel logicServerModel = callActivityStepModel.getLogicServerModel();
				String slogicServer = logicServerModel.getLogicServer();
				slogicServer = GeneratorUtils.makeInvokeName(slogicServer);
				if (slogicServer.equals(logicServer)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a condition over every web service receive step in the model, regardless of logic
	 * server, as (OperationName = 'ns:op' && DocType = 'var') per step. The buffer starts with the
	 * type clause, so it is never empty, the method never returns null, and each step's condition
	 * follows a ' || '.
	 */
	private String createWebServiceReceiveCondition(ILogicProcessModel logicProcessModel) {
		StringBuffer filterString = null;
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		filterString = new StringBuffer("(type = 'Webservice' ");
		while(iter.hasNext()){
			String processStepId = (String) iter.next();
			ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
			LogicWebServiceReceiveStepModel logicWebServiceReceiveStepModel = null;
			if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)
				logicWebServiceReceiveStepModel = (LogicWebServiceReceiveStepModel) logicProcessStepModel;
			else
				continue;
			String operationName = logicWebServiceReceiveStepModel.getComponentToGenerateNamespace() + ":" + logicWebServiceReceiveStepModel.getComponentToGenerate();
			String docTypeName = logicWebServiceReceiveStepModel.getVariable();
			if(filterString.length() != 0){
				filterString.append(" || ");
			}	
			filterString.append("(OperationName = '" + operationName + "' && DocType = '" + docTypeName + "')");
		}
		if(filterString.length() != 0){
			return filterString.toString();
		}
		return null;
	}
	
	/**
	 * Adds ' OR type = 'SubprocessStart'' to each pair's selector unless it already contains that
	 * text, so repeated calls add it once. Example: documentType = 'a:D' becomes documentType =
	 * 'a:D' OR type = 'SubprocessStart'. Every selector in the list must be non-null.
	 */
	public void setSubProcessStartMessageSelector(ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs){
		String subProcessStartMsgSelString = "type = 'SubprocessStart'";
		for(int i=0; i<jmsDestFilterPairs.size(); i++){
			String msgSelector = (String)jmsDestFilterPairs.get(i).getMesageSelector();
			StringBuffer newMsgSelector = null;
			if(!msgSelector.contains(subProcessStartMsgSelString)){
				newMsgSelector = new StringBuffer(msgSelector + " OR " + subProcessStartMsgSelString);
				jmsDestFilterPairs.get(i).setMesageSelector(newMsgSelector.toString());
			}
		}
	}
	
	/**
	 * Builds subscription routing rules in a fixed order: the subprocess start rule when the model
	 * has a start receive step, the call activity start rule when a none start event runs on
	 * logicServer, then one handlePublishedInput rule per key of documentToFilterMap. Returns null
	 * when there is nothing to add. Example: two documents and both start rules give four rules,
	 * with the documents at indexes 2 and 3.
	 */
	private IData[] createSubscriptionRoutingRules(String logicServer, HashMap documentToFilterMap, ILogicProcessModel logicProcessModel) {
		IData[] routingRules = null; 
		int additionalRoutingRules = 0;
		boolean createRefProcessStartRule = false;
		boolean createCallActivityStartRule = false;
		ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);
		// This compares the invoke-form logic server name, as the step loops do.
		if (noneStart != null && GeneratorUtils.makeInvokeName(noneStart.getLogicServerModel().getLogicServer()).equals(logicServer)) {
			additionalRoutingRules = 1;
			createCallActivityStartRule = true;
		}
		
		// The start receive step is searched across all steps without checking its logic server.
		if (getStartMessageEvent(logicProcessModel) != null)
		{
			additionalRoutingRules++;
			createRefProcessStartRule = true;
		}
		if(documentToFilterMap.size() + additionalRoutingRules > 0){
			routingRules = new IData[documentToFilterMap.size() + additionalRoutingRules];
		} else
			return null;
		int count = 0;
		if (createRefProcessStartRule) {
			routingRules[count] = IDataFactory.create();
			IDataCursor ruleCursor = routingRules[count].getCursor();
			ruleCursor.insertAfter("ruleName", "Subprocess Start Event");
			ruleCursor.insertAfter("filter", "%properties/type/% = 'SubprocessStart'");
			ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessStart");
			ruleCursor.destroy();
			count++;
		}
		if (createCallActivityStartRule) {
			routingRules[count] = IDataFactory.create();
			IDataCursor ruleCursor = routingRules[count].getCursor();
			ruleCursor.insertAfter("ruleName", "Call Activity Start Event");
			ruleCursor.insertAfter("filter", "%properties/type/% = 'CallActivityStart'");
			ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleCallActivityStart");
			ruleCursor.destroy();
			count++;
		}
		Iterator it = documentToFilterMap.keySet().iterator();
		while(it.hasNext()){
			String documentQualifiedName = (String)it.next();
			String documentFilterExpression = (String) documentToFilterMap.get(documentQualifiedName);
			if (documentFilterExpression == null) documentFilterExpression = new String();
			// Each document rule tests the document type and ANDs the merged filter in
			// parentheses, for example %properties/documentType% = "a:D" && (x || y); an empty
			// merged filter leaves only the type test.
			if(documentFilterExpression.length() == 0){
				documentFilterExpression = "%properties/documentType% = \"" + documentQualifiedName + '\"';
			} else {
				documentFilterExpression = "%properties/documentType% = \"" + documentQualifiedName + "\" && (" + documentFilterExpression + ")";
			}
			routingRules[count] = IDataFactory.create();
			IDataCursor ruleCursor = routingRules[count].getCursor();
			// The rule name is the part after the last colon, so pkg.docs:Order is named Order; a
			// name without a colon is used whole.
			ruleCursor.insertAfter("ruleName", documentQualifiedName.substring(documentQualifiedName.lastIndexOf(':')+1));
			ruleCursor.insertAfter("filter", documentFilterExpression);
			ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handlePublishedInput");
			ruleCursor.destroy();
			count++;
		}
		return routingRules;	
	}
	
	 /**
	  * Returns a one-rule array with the same call activity start rule that
	  * createSubscriptionRoutingRules and createEDAJMSSubscriptionTrigger build inline.
	  */
	 private IData[] createCallActivityStartRoutingRule() {
		IData[] routingRules = new IData[1];
		routingRules[0] = IDataFactory.create();
		IDataCursor ruleCursor = routingRules[0].getCursor();
		ruleCursor.insertAfter("ruleName", "Call Activity Start Event");
		ruleCursor.insertAfter("filter", "%properties/type/% = 'CallActivityStart'");
		ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleCallActivityStart");
		ruleCursor.destroy();
		return routingRules;		 
	 }
	
	/**
	 * Creates one rule per type code in the set, each matching %properties/type/% against its
	 * message type and dispatching to the matching wm.prt.dispatch handler. The array has exactly
	 * the set's size and the rules follow the set's iteration order.
	 */
	private IData[] createTransitionRoutingRules(HashSet<Integer> triggerServiceTypes) {
		IData[] routingRules = new IData[triggerServiceTypes.size()];
		Iterator iter = triggerServiceTypes.iterator();
		int i = 0;
		while(iter.hasNext()){		
			int ruleType = (Integer)iter.next();
			routingRules[i] = IDataFactory.create();
			// The index is advanced as the cursor is taken, so each slot is filled before the
			// switch runs.
			IDataCursor ruleCursor = routingRules[i++].getCursor();
			switch(ruleType){
				case TRANSITION :
					ruleCursor.insertAfter("ruleName", "Inbound transitions");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'Transition'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleTransition");
					break;
					
				case REFPROC_DONE :
					ruleCursor.insertAfter("ruleName", "Subprocess Done Event");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'SubprocessDone'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessDone");
					break;
					
				case WEBSERVICE :
					ruleCursor.insertAfter("ruleName", "Web service receive input");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'WebService'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleRequestReply");
					break;
					
				case REFPROC_START :
					ruleCursor.insertAfter("ruleName", "Subprocess Start Event");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'SubprocessStart'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessStart");
					break;
					
				case REFPROC_RETURN :
					ruleCursor.insertAfter("ruleName", "Subprocess Return Event");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'SubprocessReturn'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleSubprocessReturn");
					break; 								
					
				case CALLACTIVITY_START :
					ruleCursor.insertAfter("ruleName", "Call Activity Start Event");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'CallActivityStart'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleCallActivityStart");
					break;
					
				case CALLACTIVITY_RETURN:
					ruleCursor.insertAfter("ruleName", "Call Activity Return Event");
					ruleCursor.insertAfter("filter", "%properties/type/% = 'CallActivityReturn'");
					ruleCursor.insertAfter("serviceName", "wm.prt.dispatch:handleCallActivityReturn");
					break;					
				
				// A code without a case leaves its slot as an empty IData and skips the cursor
				// destroy.
				default:
					continue;
			}
			ruleCursor.destroy();			
		}
		return routingRules;				
	}
	
 	/**
 	 * Derives an EDA topic name from a document name: the text after the first dot is prefixed
 	 * with Event., then dots and colons become hyphens and every hyphen becomes ::. Example:
 	 * pkg.docs:Order gives Event.docs:Order, then Event-docs-Order, then Event::docs::Order. A
 	 * name without a dot is used whole, and hyphens already in it also turn into ::.
 	 */
 	public String getEDADestinationName(String docName){
		String destinationName = new String("Event." + docName.substring(docName.indexOf('.')+1));
		destinationName = destinationName.replace('.', '-');
		destinationName = destinationName.replace(':', '-');
		destinationName = destinationName.replace("-", "::");
		return destinationName;
 	}	
 	
 	/**
 	 * Converts the pairs from getJMSDestinations into IData destinations with destination,
 	 * destinationType and messageSelector keys. An empty list gives null, which makes
 	 * createJMSSubscriptionTrigger skip creating the trigger; any exception is printed and also
 	 * yields null.
 	 */
 	public IData[] getJMSDestinationsIData(ILogicProcessModel logicProcessModel, IIntegrationServerClient isServerClient, String logicServer){
 		IData[] destinations = null;  
 		try{
 			ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = getJMSDestinations(logicProcessModel, isServerClient, logicServer) ; 
 			if(jmsDestFilterPairs != null && jmsDestFilterPairs.size()<=0)
 				return null;
 			destinations = new IData[jmsDestFilterPairs.size()];       
 			for(int i=0; i<jmsDestFilterPairs.size(); i++){
 				destinations[i] = IDataFactory.create();
 				IDataCursor destinationCursor = destinations[i].getCursor();
 				destinationCursor.insertAfter("destination",jmsDestFilterPairs.get(i).getDestinationName());
 				// destinationType holds the integer code the pair builders set, 0 for queue pairs
 				// and 1 for topic pairs.
 				destinationCursor.insertAfter("destinationType",jmsDestFilterPairs.get(i).getDestinationType());
 				destinationCursor.insertAfter("messageSelector",jmsDestFilterPairs.get(i).getMesageSelector());
 				destinationCursor.destroy();
 			}
 			return destinations;
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 		return destinations;        		
 	}
 	
 	/**
 	 * Lists the JMS destinations and message selectors for the subscribed documents of steps on
 	 * logicServer. Each subscription becomes a pair on its own JMS destination or the subscription
 	 * queue, with selector documentType = 'name' or the shared signal selector, and pairs on one
 	 * destination are merged by addOrUpdateJMSDestinationFilterPair. Every resulting selector then
 	 * also accepts subprocess start messages, and a none start event on this server adds call
 	 * activity start messages to its destination.
 	 */
 	public ArrayList<JMSDestinationFilterPair> getJMSDestinations(ILogicProcessModel logicProcessModel, IIntegrationServerClient isServerClient, String logicServer) throws IntegrationServerConnectionException{
 		
 		ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = new ArrayList<JMSDestinationFilterPair>(); 

 		    	IData data = IDataFactory.create();
 		        IDataCursor dc = data.getCursor();
 		        IData properties = IDataFactory.create();
 		        IDataUtil.put(dc,"properties", properties);
 		        HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
 		        Set keys = logicProcessSteps.keySet();
 		        Iterator iter = keys.iterator();
 		        while(iter.hasNext()){
 		        	String messageSelectorString = null;
 		        	String processStepId = (String) iter.next();
 		        	ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
 		        	String stepLogicServer = logicProcessStepModel.getLogicServerModel().getLogicServer();
 		        	stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
 		        	if(logicProcessStepModel instanceof LogicWebServiceProcessStepModel)
 		        		continue;
 		        	if(!logicServer.equals(stepLogicServer))
 		        		continue;
 		        	HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
 		        	Set skeys = subscribedDocuments.keySet();
 					Iterator siter = skeys.iterator();
 					while(siter.hasNext()){
 						String documentQualifiedName = null;
 						String documentUserName = (String) siter.next();
 						ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments.get(documentUserName);				
 						if(logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel){
 							continue;
 						}
 						documentQualifiedName = logicProcessStepSubscribedDocument.getDocumentQualifiedName();
 						
 						// Signal start, catch and boundary events all select the signal dispatch
 						// document type, so several signal subscriptions on one destination merge
 						// into a single clause.
 						if(logicProcessStepModel.getStepType().equals(StepType.SIGNAL) && 
 								(logicProcessStepModel.getEventType().equals(EventType.START)
 							   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)
 							   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
 							   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){
 							messageSelectorString = "documentType = 'wm.prt.dispatch:Signal'";							
 						}else{
 							messageSelectorString = "documentType = '" + (documentQualifiedName) + "'";
 						}    		   					
 		                				
 						
 						JMSDestinationFilterPair jmsDestFilterPair = new JMSDestinationFilterPair();
 							
 						// A null or empty destination on the subscription falls back to the
 						// model's subscription queue.
 						if(logicProcessStepSubscribedDocument.getJMSDestination() != null && !logicProcessStepSubscribedDocument.getJMSDestination().equals("")){
 							jmsDestFilterPair.setDestinationName(logicProcessStepSubscribedDocument.getJMSDestination());
 						}else{
 							jmsDestFilterPair.setDestinationName(logicProcessModel.getSubscriptionQueue());
 						}
 								
 						// Null and Queue destination types give 0 and Topic gives 1; a Topic also
 						// gets a durable subscriber name of destination::processId, with slashes
 						// in the process ID turned into ::.
 						if(logicProcessStepSubscribedDocument.getJMSDestinationType() == null){
 							jmsDestFilterPair.setDestinationType(0);
 						}else{	
 							if(logicProcessStepSubscribedDocument.getJMSDestinationType().equals(JMSDestinationType.Queue)){
 								jmsDestFilterPair.setDestinationType(0);
 							}else if(logicProcessStepSubscribedDocument.getJMSDestinationType().equals(JMSDestinationType.Topic)){
 								jmsDestFilterPair.setDestinationType(1);
 								String processId = logicProcessModel.getProcessId().replace("/", "::");							     
 							    String durableSubscriberName = logicProcessStepSubscribedDocument.getJMSDestination() + "::" + processId;							   
 							    jmsDestFilterPair.setDurableSubscriberName(durableSubscriberName);
 							}
 						}
 						jmsDestFilterPair.setMesageSelector(messageSelectorString);
 						addOrUpdateJMSDestinationFilterPair(jmsDestFilterPair,jmsDestFilterPairs);		
 					} 			
 	            }
 		        
 		        // we do need to set the message selector for the subprocessstart event just like we do for transitions	
 				setSubProcessStartMessageSelector(jmsDestFilterPairs);	
 				
 				/* none start handling */			
 				ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);			
 				// This runs after the subprocess start clause was applied, so a new destination
 				// created here for the none start event selects only call activity starts, while
 				// an existing destination gets that clause OR-ed onto its selector.
 				if (noneStart != null && GeneratorUtils.makeInvokeName(noneStart.getLogicServerModel().getLogicServer()).equals(logicServer) ){
 					String messageSelectorString = "type = 'CallActivityStart'";			
 					JMSDestinationFilterPair jmsDestFilterPair = new JMSDestinationFilterPair();			
 					if (noneStart.getJmsDestination() != null && !noneStart.getJmsDestination().equals(""))
 						jmsDestFilterPair.setDestinationName(noneStart.getJmsDestination());
 					else
 						jmsDestFilterPair.setDestinationName(logicProcessModel.getSubscriptionQueue());			
 					jmsDestFilterPair.setDestinationType(0);
 					jmsDestFilterPair.setMesageSelector(messageSelectorString);
 					addOrUpdateJMSDestinationFilterPair(jmsDestFilterPair,jmsDestFilterPairs);					
 				}
 	        return jmsDestFilterPairs;
 		    	
 	}

	/**
	 * Returns true when any pair in the list has the same destination name; the listed pairs need
	 * non-null names.
	 */
	private boolean checkIfExists(JMSDestinationFilterPair jmsDestFilterPair, ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs) {
		for(int i=0; i<jmsDestFilterPairs.size(); i++){
			if(jmsDestFilterPairs.get(i).getDestinationName().equals(jmsDestFilterPair.getDestinationName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Merges a pair into the list by destination name. For the first matching entry whose selector
	 * does not already contain the new selector text, the new pair takes the combined selector old
	 * OR new and replaces the entry, so its destination type and durable subscriber name win.
	 * Example: Q with documentType = 'a:A' plus documentType = 'a:B' gives documentType = 'a:A' OR
	 * documentType = 'a:B'. When the text is already there nothing changes; with no match the pair
	 * is appended.
	 */
	private void addOrUpdateJMSDestinationFilterPair(JMSDestinationFilterPair jmsDestFilterPair, ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs) {
		for(int i=0; i<jmsDestFilterPairs.size(); i++){
			if(jmsDestFilterPairs.get(i).getDestinationName().equals(jmsDestFilterPair.getDestinationName())){
				String msgSelector = (String)jmsDestFilterPairs.get(i).getMesageSelector();
				StringBuffer newMsgSelector = null;
				// The check is a substring test, so a selector that appears inside a longer
				// existing one counts as present.
				if(!msgSelector.contains(jmsDestFilterPair.getMesageSelector())){
					newMsgSelector = new StringBuffer(msgSelector + " OR " + jmsDestFilterPair.getMesageSelector());
					jmsDestFilterPair.setMesageSelector(newMsgSelector.toString());
					jmsDestFilterPairs.set(i, jmsDestFilterPair);
				}
				return;
			}
		}
		jmsDestFilterPairs.add(jmsDestFilterPair);
	}
	
	/**
	 * Returns the first none event whose event type is START, in the step map's iteration order,
	 * or null.
	 */
	private ILogicNoneEventModel getNoneStartEvent(ILogicProcessModel model){
		for (Object object : model.getLogicProcessSteps().values())
		{
			ILogicProcessStepModel step = (ILogicProcessStepModel)object;
			if (step instanceof ILogicNoneEventModel)
			{
				if( true == ((ILogicNoneEventModel)step).getEventType().equals(EventType.START))
					return (ILogicNoneEventModel)step;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first start step of type RECEIVE or RECEIVE_TASK in iteration order, or null;
	 * createSubscriptionRoutingRules uses its presence to add the subprocess start rule.
	 */
	private ILogicProcessStepModel getStartMessageEvent(ILogicProcessModel model)
	{
		for (Object object : model.getLogicProcessSteps().values())
		{
			ILogicProcessStepModel step = (ILogicProcessStepModel)object;
			if ((step.getStepType().equals(StepType.RECEIVE) || step.getStepType().equals(StepType.RECEIVE_TASK)) && step.getIsStartStep())
				return step;
		}
		return null;
	}
	
	/**
	 * Turns a slash-separated event name into the {namespace}local form by splitting at the last
	 * slash; for example a/b/Evt becomes {a/b}Evt. A null name gives null.
	 */
	private String getEventFullName(String edaEventName) {
		if(edaEventName == null)
			return null;
		return "{"+edaEventName.substring(0,edaEventName.lastIndexOf('/'))+"}"+edaEventName.substring(edaEventName.lastIndexOf('/')+1);
	}
	
	/**
	 * Lists the EDA destinations for steps on logicServer as destination and selector pairs, using
	 * the same filter map and event data collection as createEDAJMSSubscriptionTrigger. Each key
	 * yields a pair with the $Event$Type selector on the subscription's destination or a derived
	 * topic name. Returns null when no subscription was found, before any none start pair is
	 * considered; otherwise a none start event on this server adds call activity start messages on
	 * the subscription queue.
	 */
	public ArrayList<JMSDestinationFilterPair> getEDADestinations(ILogicProcessModel logicProcessModel,
			IIntegrationServerClient isServerClient, String logicServer) {
		ArrayList<JMSDestinationFilterPair> jmsDestFilterPairs = new ArrayList<JMSDestinationFilterPair>(); 

		String destinationName = null;
		HashMap documentToFilterMap = new HashMap();
			HashMap<String,EdaEventData> documentToEdaEventMap = new HashMap<String,EdaEventData>();
			
			HashSet subscribedTriggerDocs = new HashSet();
			HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
			Set keys = logicProcessSteps.keySet();
			Iterator iter = keys.iterator();
			while(iter.hasNext()){
				String processStepId = (String) iter.next();
				ILogicProcessStepModel logicProcessStepModel = (ILogicProcessStepModel) logicProcessSteps.get(processStepId);
				String stepLogicServer = logicProcessStepModel.getLogicServerModel().getLogicServer();
				stepLogicServer = GeneratorUtils.makeInvokeName(stepLogicServer);
				if(logicProcessStepModel instanceof LogicWebServiceProcessStepModel)
					continue;
				if(!logicServer.equals(stepLogicServer))
					continue;
				HashMap subscribedDocuments = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
				String edaEventName = logicProcessStepModel.getEDAEventName();
				Set skeys = subscribedDocuments.keySet();
				Iterator siter = skeys.iterator();
				while(siter.hasNext()){
					String documentUserName = (String) siter.next();
					ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocument = (ILogicProcessStepSubscribedDocumentModel) subscribedDocuments.get(documentUserName);	
					edaEventName = logicProcessStepSubscribedDocument.getEdaEventName();
					destinationName = logicProcessStepSubscribedDocument.getJMSDestination();
					// The destination type is kept in the event data so the pair built below can
					// choose between topic and queue.
					IReceiveStep.JMSDestinationType destinationType = logicProcessStepSubscribedDocument.getJMSDestinationType();
					if(logicProcessStepSubscribedDocument instanceof LogicProcessStepSubscribedTNDocumentModel){
						continue;
					}
					String documentQualifiedName = logicProcessStepSubscribedDocument.getDocumentQualifiedName();
					String documentFilterExpression = logicProcessStepSubscribedDocument.getDocumentFilterExpression();
					EdaEventData edaEventInfo = new EdaEventData();
					edaEventInfo.setDestinationName(destinationName);
					edaEventInfo.setDestinationType(destinationType);
					edaEventInfo.setEventName(getEventFullName(edaEventName));
					// As in the trigger method, the event data is put before the duplicate check,
					// so the last subscription to a document name decides its destination.
					documentToEdaEventMap.put(documentQualifiedName, edaEventInfo);				
					HashSet sameDocuments = new HashSet();
					for (Iterator subDocIter = subscribedTriggerDocs.iterator(); subDocIter.hasNext();) {
						ILogicProcessStepSubscribedDocumentModel subscribedDocModel = (ILogicProcessStepSubscribedDocumentModel) subDocIter.next();
						String qName = subscribedDocModel.getDocumentQualifiedName();
						String filterExp = subscribedDocModel.getDocumentFilterExpression();
						if(qName.equals(documentQualifiedName) && filterExp != null && filterExp.equals(documentFilterExpression)){
							sameDocuments.add(subscribedDocModel);					
						}
					}				
					if(sameDocuments.size() > 0)
						continue;
					subscribedTriggerDocs.add(logicProcessStepSubscribedDocument);
					// signal events share one filter on the signal document type
					if(logicProcessStepModel.getStepType().equals(StepType.SIGNAL) && 
					   (logicProcessStepModel.getEventType().equals(EventType.START)
					   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_CATCH)
					   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
					   || logicProcessStepModel.getEventType().equals(EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))){
						String signalFilter = TriggerGeneratorUtils.getInstance().createSignalTriggerFilter(documentQualifiedName, documentFilterExpression, false, logicProcessModel.getIsJMS());
						String key = "wm.prt.dispatch:Signal";
						documentToEdaEventMap.put(key, edaEventInfo);
						String expression = (String) documentToFilterMap.get(key);
						if(expression != null && !expression.equals("")){
							if(expression.contains(signalFilter)){
								signalFilter = expression;
							}else{
								if(!expression.contains(" || ")){
									signalFilter = "(" + expression + ")" + " || " + "(" + signalFilter + ")";
								}else{
									signalFilter = expression + " || " + "(" + signalFilter + ")";
								}
							}
						}
						documentToFilterMap.put(key, signalFilter);
					}else{
						String key = documentQualifiedName;					
						String expression = (String) documentToFilterMap.get(key);
						// Merged filters only decide which keys exist; the pairs below select by
						// event type, not by filter.
						if(expression != null && !expression.equals("")){
							documentFilterExpression = expression + " || " + documentFilterExpression;						
						}						
						documentToFilterMap.put(key, documentFilterExpression);
					}
				}
			}
			// no subscribed events: no EDA destinations needed
			if (documentToFilterMap.size() == 0) return null;
			// Slashes in the process ID become :: for the durable subscriber names; for example
			// proj/proc becomes proj::proc.
			String processId = logicProcessModel.getProcessId().replace("/", "::");				
			// create the destinations
			IData[] destinations = new IData[documentToFilterMap.size()];       
			int i=0;
			for (Iterator it = documentToFilterMap.keySet().iterator();it.hasNext();) {
				String documentQualifiedName = (String)it.next();
				String documentFilterExpression = (String) documentToFilterMap.get(documentQualifiedName);
				if (documentFilterExpression == null) documentFilterExpression = new String();
				EdaEventData edaEventInfo = documentToEdaEventMap.get(documentQualifiedName);
				if(documentFilterExpression == null)
					documentFilterExpression = "";
				destinations[i] = IDataFactory.create();
				IDataCursor destinationCursor = destinations[i].getCursor();
				destinationCursor.insertAfter("destinationType", "Topic");
				// A null destination falls back to getEDADestinationName.
				destinationName = edaEventInfo.getDestinationName();
				IReceiveStep.JMSDestinationType destinationType = edaEventInfo.getDestinationType();
				if (destinationName == null)				
					destinationName = getEDADestinationName(documentQualifiedName);		
				destinationCursor.insertAfter("destination", destinationName);			
				String messageSelectorString = "$Event$Type = '"+edaEventInfo.getEventName()+'\'';
				destinationCursor.destroy();
				
				JMSDestinationFilterPair jmsDestFilterPair = new JMSDestinationFilterPair();
				jmsDestFilterPair.setDestinationName(destinationName);
				// A null or Topic destination type gives a topic pair with code 1 and durable
				// subscriber destination::processId; Queue gives code 0 with no subscriber name.
				if(destinationType == null || destinationType.equals(IReceiveStep.JMSDestinationType.Topic)){
					jmsDestFilterPair.setDestinationType(1);
					String durableSubscriberName = destinationName + "::" + processId;
					jmsDestFilterPair.setDurableSubscriberName(durableSubscriberName);
				}else if(destinationType.equals(IReceiveStep.JMSDestinationType.Queue))
					jmsDestFilterPair.setDestinationType(0);
				jmsDestFilterPair.setMesageSelector(messageSelectorString);
				addOrUpdateJMSDestinationFilterPair(jmsDestFilterPair,jmsDestFilterPairs);	
			}

		
			ILogicNoneEventModel noneStart = getNoneStartEvent(logicProcessModel);			
			// Unlike getJMSDestinations, this pair always uses the subscription queue, not the
			// none start event's own JMS destination.
			if (noneStart != null && GeneratorUtils.makeInvokeName(noneStart.getLogicServerModel().getLogicServer()).equals(logicServer)){
				JMSDestinationFilterPair jmsDestFilterPair = new JMSDestinationFilterPair();			
				jmsDestFilterPair.setDestinationName(logicProcessModel.getSubscriptionQueue());
				jmsDestFilterPair.setDestinationType(0);					
				String messageSelectorString = "type = 'CallActivityStart'";
				jmsDestFilterPair.setMesageSelector(messageSelectorString);
				addOrUpdateJMSDestinationFilterPair(jmsDestFilterPair,jmsDestFilterPairs);									
			}
			
		return jmsDestFilterPairs;
	}
 	
 	
}
