/*
 * Turns process-diagram steps into the logic step models that code generation reads: subscribed
 * and published documents, pipeline inputs and outputs, task and rule signatures, transitions with
 * pipe keys, join expressions, timeouts and custom-log entries. Much of it depends on
 * collectUsedOutputs. That method walks recursively from a step along its outbound transitions. It
 * sorts upstream data items into those used downstream and records, per TN record key, the TN
 * fields referenced. Pipe keys and TN attribute lists are built from its results. Condition
 * strings come from ConditionGenerator through getConditionFilterString. A two-stack converter
 * rewrites complex join strings into prefix form. Every method is static, and _mesgIdGenerator is
 * the only shared mutable state.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;

import com.softwareag.process.common.model.INode;
import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.IGeneratorConstants;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedTNDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepWmRuleInputParameterModel;
import com.talrero.process.generator.model.ILogicProcessStepWmRuleOutputParameterModel;
import com.talrero.process.generator.model.ILogicPublishStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicTaskDocumentModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskSignaturePartModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.impl.LogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedTNDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepWmRuleInputParameterModel;
import com.talrero.process.generator.model.impl.LogicProcessStepWmRuleOutputParameterModel;
import com.talrero.process.generator.model.impl.LogicTaskDocumentModel;
import com.talrero.process.generator.model.impl.LogicTaskSignaturePartModel;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmBusinessRuleDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.properties.util.LogicalDataItemManager;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

public class ModelerFileParserUtil {
	/**
	 * Prefix of join tokens that name the source step of an inbound transition, as in
	 * "Transition-From-" plus a step uid. calculateComplexJoinExpression shortens it to "TX-FROM"
	 * before converting.
	 */
	public static final String TRANSITION_FROM = "Transition-From-";

	/**
	 * These lower-case words are exactly the tokens convertSubExpression pushes as operators, and
	 * getJoinOperatorString maps join types onto them. Changing one breaks the match between the
	 * join strings built here and the converter.
	 */
	public static final String NOT = "not";
	public static final String AND = "and";
	public static final String XOR = "xor";
	public static final String OR = "or";
	public static final String UNSYNCHRONIZEDOR = "unsynchronizedor";
	public static final String WRAPPER_RETRIES_EXTPROPERTY = "retries";
	public static final String WRAPPER_RETRY_INTERVAL_EXTPROPERTY = "retryInterval";
	/**
	 * Extended-property keys on an invoke step. parseSubProcessInputDocData and
	 * parseSubProcessOutputDocData read their values and cast them to a List of IPart.
	 */
	public static final String REFPROCESS_INPUT_EXTPROPERTY = "refProcessInput";
	public static final String REFPROCESS_OUTPUT_EXTPROPERTY = "refProcessOutput";
	/**
	 * Document-type code, kept as a string. It is set on every non-TN subscribed, published and
	 * referenced-process document built here, and on the two fixed pipeline documents added near
	 * the end.
	 */
	private static final String RECORDREF_TYPE = "104";
	/**
	 * Type code set on the task input and output documents built by createDocFromInputParts and
	 * createDocFromOutputParts.
	 */
	private static final String RECORD = "102";
	/**
	 * Dimension written for single documents throughout; addDynamicReferencedProcessInputs passes
	 * "1" instead.
	 */
	private static final String FIELD_DIMENSION = "0";
	private static final String COLON = ":";
	/**
	 * Shared static state. createDocFromInputParts, createDocFromWmRuleInputParts and the stepName
	 * overload of getConditionFilterString each replace it with a fresh Random. Only that overload
	 * draws from it, to number the error messages it logs.
	 */
	private static Random _mesgIdGenerator = null;
	/**
	 * Name and qualified name of the multi-dimension output document that
	 * addDynamicReferencedProcessInputs adds.
	 */
	public static final String REFERENCEDPROCESS_DATA = "SubprocessModels";
	public static final String REFERENCEDPROCESS_DATA_QUAL_NAME = "pub.prt:SubprocessModel";
	/**
	 * Name and qualified name of the input document that addExceptionTransitionDoc adds at most
	 * once per step.
	 */
	public static final String EXCEPTIONTRANSITION_DATA = "ExceptionTransitionInfo";
	public static final String EXCEPTIONTRANSITION_DATA_QUAL_NAME = "pub.prt:ExceptionTransitionInfo";

	/**
	 * Builds the subscription model for a receive step and registers it on the step model. Unless
	 * stepGeneration is true, it also adds it to the generated component as an input and a
	 * subscription filter. TN output types produce a TN model whose attributes and sender and
	 * receiver fields come from collectUsedOutputs. Other types produce a record-reference model
	 * keyed by the type's local part. A step without an output message type leaves everything
	 * unchanged. The filter condition must be non-null, because its expression is read for every
	 * type.
	 */
	public static void parseSubscribedDocument(
			ILogicProcessStepModel stepModel, IReceiveStep receiveStep,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			ILogicProcessModel lpm, boolean stepGeneration, IGeneratorLog genLog,
			IGeneratorConnectionManager generatorConnectionManager) {

		// Built before the null check but filled only in the non-TN branch.
		ILogicProcessStepSubscribedDocumentModel subscribeModel = new LogicProcessStepSubscribedDocumentModel();

		QName docItem = receiveStep.getOutputMessageType();
		if (docItem == null)
			return;

		// The IS type code as a decimal string. Equality with the TYPE_TNDOC string chooses
		// between the TN and the record-reference branch, both here and below.
		String docType = Short.toString(WmISTypes.getISTypeShort(docItem));
		String userName = receiveStep.getOutputMessageType().getLocalPart();

		// Besides naming the record, this is the key looked up in tnFields after
		// collectUsedOutputs. Attributes are found only when it equals one of the keys that walk
		// writes.
		String qualifiedName = WmISTypes.getTypeAsISRecordQualifiedName(receiveStep
				.getOutputMessageType());

		ServerDoc tnDoc = null;
		String tnType = null;
		// For TN types, the server-side document is resolved first, so that the filter generators
		// below receive tnType and tnDoc; for other types both stay null.
		if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {

			ITnDocWrapper tnData = ProcessEditorUtils.getTnDocForStep(receiveStep);

			tnType = tnData.toString();

			IBusinessProcessDiagram bpd = receiveStep.getParentContainer()
					.getParentPool().getBusinessProcessDiagram();
			String logicalServer = receiveStep.getLogicalServer();

			IIntegrationServerClient isClient = null;
			// A failed connection only prints the stack trace. isClient then stays null and is
			// still handed to getServerDoc.
			try {
				isClient = generatorConnectionManager
						.getConnectionToIS(logicalServer);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String recQualName = tnData.getId();
			String fieldpath = tnData.toString();
			// The data type for the lookup uses the TN document namespace with the TN id as local
			// part, the same namespace collectUsedOutputs tests for.
			QName dataType = new QName("http://talrero.com/bpm/TnDoc/2006", tnData.getId());

			tnDoc = ProcessEditorUtils.getServerDoc(recQualName, logicalServer,
					fieldpath, dataType, bpd, isClient);

		}

		// One list is handed to all three generator calls below. Whatever it holds afterwards is
		// merged into the TN attributes, with its own entries first.
		ArrayList tnAttrs = new ArrayList<String>();
		// Three strings are built from the same expression. The default one goes through the
		// stepName overload, which logs failures. The IS trigger and UM variants go through the
		// filterType overload, which only prints failures. The IS variant is used only in the TN
		// branch, and the UM variant is stored in both branches without the JMS rewrite.
		String conditionString = ModelerFileParserUtil.getConditionFilterString(
				receiveStep.getFilterCondition().getExpression(), true, tnType,
				tnDoc, tnAttrs, genLog, receiveStep.getName());

		String ISTriggerConditionString = ModelerFileParserUtil
				.getConditionFilterString(receiveStep.getFilterCondition()
						.getExpression(), true, ConditionGenerator.ISFILTER,
						tnType, tnDoc, tnAttrs, genLog);

		String UMFilterConditionString = ModelerFileParserUtil
				.getConditionFilterString(receiveStep.getFilterCondition()
						.getExpression(), true, ConditionGenerator.UMFILTER,
						tnType, tnDoc, tnAttrs, genLog);

		// The step model must already carry a logic server model; both branches read it.
		String logicServer = stepModel.getLogicServerModel().getLogicServer();
		if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {
			ITnDocWrapper tnData = ProcessEditorUtils.getTnDocForStep(receiveStep);

			ILogicProcessStepSubscribedTNDocumentModel logicProcessStepSubscribedTNDocumentModel = new LogicProcessStepSubscribedTNDocumentModel();

			logicProcessStepSubscribedTNDocumentModel
					.setDocumentDimension(FIELD_DIMENSION);
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentUserName(tnData.toString());
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentQualifiedName(tnData.getId());
			logicProcessStepSubscribedTNDocumentModel.setDocumentType(tnData
					.toString());
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentFilterExpression(conditionString);
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentUMFilterExpression(UMFilterConditionString);
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentFilterISExpression(ISTriggerConditionString);
			logicProcessStepSubscribedTNDocumentModel
					.setLogicalServer(logicServer);

			logicProcessStepSubscribedTNDocumentModel
					.setSenderRole(tnData.getSender());
			logicProcessStepSubscribedTNDocumentModel.setReceiverRole(tnData
					.getReceiver());

			// find subscribed document info
			List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
			Map<String, Set> tnFields = new HashMap<String, Set>();

			// Starts a fresh walk at this receive step with new result holders. When the step's
			// filter has rows and its type is in the TN namespace, the walk itself records the
			// type's local part under the "namespace:local" key.
			collectUsedOutputs(receiveStep,
					GeneratorTransitionType.REGULAR, usedOutputs,
					tnFields, null, null);

			if (tnFields.get(qualifiedName) != null) {
				String[] attributes = getDataFromTnField(tnFields, qualifiedName); 
				logicProcessStepSubscribedTNDocumentModel
						.setAttributes(attributes);
			}

			// preserve the tnDoc expression fields
			if (tnAttrs.size() > 0) {
				// Merge example: tnAttrs ["a"] and existing attributes ["b","a"] give ["a","b"].
				// Expression fields come first, and only unseen existing attributes are appended.
				String[] origAttrs = logicProcessStepSubscribedTNDocumentModel
						.getAttributes();

				if (origAttrs != null) {
					for (int i = 0; i < origAttrs.length; i++) {
						if (!tnAttrs.contains(origAttrs[i]))
							tnAttrs.add(origAttrs[i]);
					}
				}
				logicProcessStepSubscribedTNDocumentModel
				.setAttributes((String[]) tnAttrs.toArray(new String[0]));
				
			}

			// find referenced fields
			if (tnData.getSender() != null) {
				// The sender role is used as a tnFields key. collectConditionVariables keys TN
				// profile items by display name, so a profile item whose display name equals this
				// role supplies the fields; otherwise an empty array is set.
				String[] attributes = getDataFromTnField(tnFields, tnData.getSender());
				logicProcessStepSubscribedTNDocumentModel
						.setSenderFields(attributes);
			}

			// find referenced fields
			if (tnData.getReceiver() != null) {
				String[] attributes = getDataFromTnField(tnFields, tnData.getReceiver());
				logicProcessStepSubscribedTNDocumentModel
						.setReceiverFields(attributes);
			}

			// conditionString was already stored on the TN model above. The JMS rewrite therefore
			// reaches only the subscription filter given to the generated component further down.
			if (receiveStep.getReceiveProtocol().equals(
					IReceiveStep.ReceiveProtocol.JMS)) {
				if (!lpm.getIsJMS())
					lpm.setISJMS(true);

				logicProcessStepSubscribedTNDocumentModel
						.setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
				stepModel.setIsJMS(true);
				conditionString = createFilterStringForJMS(conditionString);
			}

			// EDA in the TN branch raises the process JMS flag and the step EDA flag, and applies
			// the same field-path rewrite as JMS.
			if (receiveStep.getReceiveProtocol().equals(
					IReceiveStep.ReceiveProtocol.EDA)) {
				if (!lpm.getIsJMS())
					lpm.setISJMS(true);

				logicProcessStepSubscribedTNDocumentModel
						.setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);

				stepModel.setIsEDA(true);
				conditionString = createFilterStringForJMS(conditionString);
			}
			
			// eForm marks both the process model and the step model; the process flag is set only
			// once.
			if (receiveStep.isEForm()) {
				if (!lpm.getIsEForm())
					lpm.setIsEForm(true);

				stepModel.setIsEForm(true);
			}
			
			// The TN model is keyed by the TN wrapper's string form, the same value used as its
			// user name and type.
			stepModel.addLogicProcessStepSubscribedDocumentModel(tnData
					.toString(), logicProcessStepSubscribedTNDocumentModel);

			// When stepGeneration is true, the generated component is left untouched; only the
			// step model gets the subscription.
			if (!stepGeneration) {
				stepGeneratedComponentModel
						.setSubscriptionFilter(conditionString);
				stepGeneratedComponentModel
						.addInputSubscribedDoc(logicProcessStepSubscribedTNDocumentModel
								.getDocumentQualifiedName());
			}
		} else {
			// Non-TN branch: a record-reference document whose user name is the output type's
			// local part and whose qualified name comes from WmISTypes.
			subscribeModel.setLogicalServer(logicServer);
			subscribeModel.setDocumentQualifiedName(qualifiedName);
			subscribeModel.setDocumentUserName(userName);
			subscribeModel.setDocumentDimension(FIELD_DIMENSION);
			subscribeModel.setDocumentType(RECORDREF_TYPE);

			// JMS copies the alias connection, destination and destination type from the step,
			// then rewrites the filter's field paths.
			if (receiveStep.getReceiveProtocol().equals(
					IReceiveStep.ReceiveProtocol.JMS)) {
				if (!lpm.getIsJMS())
					lpm.setISJMS(true);

				subscribeModel
						.setReceiveProtocol(IReceiveStep.ReceiveProtocol.JMS);
				stepModel.setIsJMS(true);

				subscribeModel.setJMSAliasConnection(receiveStep
						.getJMSAliasConnection());
				subscribeModel.setJMSDestination(receiveStep.getJMSDestination());
				subscribeModel.setJMSDestinationType(receiveStep
						.getJMSDestinationType());

				conditionString = createFilterStringForJMS(conditionString);

			}
			// EDA raises both the JMS and the EDA flag on the process model, unlike the TN branch,
			// which raises only JMS.
			if (receiveStep.getReceiveProtocol().equals(
					IReceiveStep.ReceiveProtocol.EDA)) {
				if (!lpm.getIsJMS())
					lpm.setISJMS(true);
				if (!lpm.getIsEDA())
					lpm.setIsEDA(true);

				subscribeModel
				.setReceiveProtocol(IReceiveStep.ReceiveProtocol.EDA);
				stepModel.setIsEDA(true);

				subscribeModel.setJMSAliasConnection(receiveStep
						.getJMSAliasConnection());
				// An empty destination is derived from the EDA event name and written back onto
				// the receive step. Later readers of the step, such as setMessageEventInfo, then
				// see the derived value.
				if (receiveStep.getJMSDestination() == null || receiveStep.getJMSDestination().equals(""))
				{
					String eventName = receiveStep.getEDAEventName();
					String destinationName = getEDAEventDestinationName(eventName);

					receiveStep.setJMSDestination(destinationName);
				}

				subscribeModel.setJMSDestination(receiveStep.getJMSDestination());
				subscribeModel.setJMSDestinationType(receiveStep
						.getJMSDestinationType());
				// get the event name to put into the service template
				subscribeModel.setEdaEventName(receiveStep.getEDAEventName());
				
				conditionString = createFilterStringForJMS(conditionString);
			}

			if (receiveStep.isEForm()) {
				if (!lpm.getIsEForm())
					lpm.setIsEForm(true);

				stepModel.setIsEForm(true);
			}

			// Here the filter is stored after any JMS or EDA rewrite, so the document model and
			// the component share the same string.
			subscribeModel.setDocumentFilterExpression(conditionString);
			subscribeModel.setDocumentUMFilterExpression(UMFilterConditionString);

			if (!stepGeneration) {
				// The component gets the document both as a plain input, under its user name, and
				// as a subscribed document, followed by the filter string.
				stepGeneratedComponentModel.addInput(subscribeModel
						.getDocumentUserName(), subscribeModel
						.getDocumentQualifiedName());
				stepGeneratedComponentModel
						.addInputSubscribedDoc(subscribeModel
								.getDocumentQualifiedName());
				stepGeneratedComponentModel
						.setSubscriptionFilter(conditionString);
			}
			stepModel.addLogicProcessStepSubscribedDocumentModel(subscribeModel
					.getDocumentUserName(), subscribeModel);
		}
	}

	/**
	 * Prepares a filter for JMS subscriptions. Null or empty input gives null. "L_EQUALS" is
	 * turned back into "=", and each field name between a pair of "%" signs gets "body/data/" in
	 * front. For example, "%amount% L_EQUALS 5" becomes "%body/data/amount% = 5". Text outside the
	 * pairs is copied unchanged.
	 */
	private static String createFilterStringForJMS(String value)
	{
		if (value == null || value.length() == 0)
			return null;

		// restore the "=" that was encoded as "L_EQUALS"
		value = value.replace("L_EQUALS", "=");

		String delimitedString = value;

		StringBuffer polishedJMSFilter = new StringBuffer();

		// The tokenizer returns the "%" signs as tokens, so the flag can toggle on each one.
		// Tokens seen while it is set are field names.
		StringTokenizer strtok = new StringTokenizer(delimitedString, "%", true);
		boolean parsedFirstDelimiter = false;
		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();

			if (token.equals("%")) {
				// field names are enclosed between pairs of delimiters
				if (parsedFirstDelimiter == false) {
					parsedFirstDelimiter = true;
				} else {
					parsedFirstDelimiter = false;
				}
				polishedJMSFilter.append(token);
			} else if (parsedFirstDelimiter)
			{
				polishedJMSFilter.append("body/data/" + token);
			}
			else
				polishedJMSFilter.append(token);
		}

		return polishedJMSFilter.toString();
	}

	/* 
	 * return array of tn attributes for the record name
	 * @param dataString name of Tn record to lookup
	 */
	private static String[] getDataFromTnField(Map<String, Set> tnFields, String dataString)
	{
		// An absent key or an empty set gives a zero-length array, never null. Null elements are
		// skipped, but the array keeps the set's size, so each skipped element leaves a null slot
		// at the end.
		String[] attributes = {};
		Set attrib = tnFields.get(dataString);
		if (attrib != null && attrib.size() != 0) 
		{
			Iterator attribIter = attrib.iterator();
			attributes = new String[attrib.size()];

			int count = 0;
			while (attribIter.hasNext()) 
			{
				Object attribute = attribIter.next();
				if (attribute != null)
					attributes[count++] = attribute.toString();
			}
		}
		return attributes;
	}

	/**
	 * Builds a non-global pipeline document and registers it under docName, both as a component
	 * input and in the step's input pipeline map. The step model must have a logic server model,
	 * because it is read without a check.
	 */
	private static void addInputToStepModel(String docName, String dimension, String type, String qualName,
			ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{
		ILogicProcessStepPipelineDocumentModel inputModel = new LogicProcessStepPipelineDocumentModel();

		inputModel.setDocumentDimension(dimension);
		inputModel.setDocumentQualifiedName(qualName);
		inputModel.setDocumentType(type);
		inputModel.setDocumentUserName(docName);

		stepGeneratedComponentModel.addInput(inputModel.getDocumentUserName(),
				inputModel.getDocumentQualifiedName());

		inputModel.setLogicalServer(stepModel.getLogicServerModel()
				.getLogicServer());
		inputModel.setIsGlobalData("false");

		stepModel.addProcessStepInputPipelineDocumentModel(inputModel
				.getDocumentUserName(), inputModel);
	}

	/**
	 * Output counterpart of addInputToStepModel; it registers on the component's outputs and the
	 * step's output pipeline map.
	 */
	private static void addOutputToStepModel(String docName, String dimension, String type, String qualName,
			ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{
		ILogicProcessStepPipelineDocumentModel inputModel = new LogicProcessStepPipelineDocumentModel();

		inputModel.setDocumentDimension(dimension);
		inputModel.setDocumentQualifiedName(qualName);
		inputModel.setDocumentType(type);
		inputModel.setDocumentUserName(docName);

		stepGeneratedComponentModel.addOutput(inputModel.getDocumentUserName(),
				inputModel.getDocumentQualifiedName());

		inputModel.setLogicalServer(stepModel.getLogicServerModel()
				.getLogicServer());
		inputModel.setIsGlobalData("false");

		stepModel.addProcessStepOutputPipelineDocumentModel(inputModel
				.getDocumentUserName(), inputModel);
	}

	/**
	 * Copies each logical input of the step into a non-global pipeline document, keyed by display
	 * name in the step's input map. The generated component is optional, and the logical server is
	 * copied only when the step has a logic server model.
	 */
	public static void parseInputProcessData(
			ILogicProcessStepModel stepModel,
			IInputProvider inputStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel) {

		List<ILogicalDataItem> inputList = inputStep.listInputLogicalData();
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();

			ILogicProcessStepPipelineDocumentModel inputModel = new LogicProcessStepPipelineDocumentModel();
			String namespaceURI = dataItem.getType().getNamespaceURI();
			String qualname;
			// Qualified name example: QName("pkg.docs","Order") gives "pkg.docs:Order", while an
			// empty or null namespace gives just "Order".
			if (namespaceURI != null && namespaceURI.length() != 0)
				qualname = namespaceURI + ":" + dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();
			inputModel.setDocumentQualifiedName(qualname);

			inputModel.setDocumentUserName(dataItem.getDisplayName());
			inputModel.setDocumentDimension(Short.toString(dataItem
					.getDimension()));

			String docType = Short
					.toString(WmISTypes.getISTypeShort(dataItem.getType()));
			inputModel.setDocumentType(docType);

			// Types that WmISTypes does not report as IS documents get their Java type name as the
			// qualified name instead. The TN namespace test is meant to exclude TN types from
			// this.
			if (!WmISTypes.isISDocumentType(dataItem.getType())
					&& dataItem.getType().getNamespaceURI() != "http://talrero.com/bpm/TnDoc/2006") {
				inputModel.setDocumentQualifiedName(WmISTypes
						.getJavaTypeName(dataItem.getType()));
			}
			// A null component model is allowed; only the step model then receives the document.
			if (stepGeneratedComponentModel != null) {
				stepGeneratedComponentModel.addInput(inputModel
						.getDocumentUserName(), inputModel
						.getDocumentQualifiedName());
			}

			if (stepModel.getLogicServerModel() != null) {
				inputModel.setLogicalServer(stepModel.getLogicServerModel()
						.getLogicServer());
			}
			inputModel.setIsGlobalData("false");

			stepModel.addProcessStepInputPipelineDocumentModel(inputModel
					.getDocumentUserName(), inputModel);
		}
	}

	/**
	 * Output twin of parseInputProcessData; the same naming rules apply, and the result goes to
	 * the step's output pipeline map and the component's outputs.
	 */
	public static void parseOutputProcessData(
			ILogicProcessStepModel stepModel,
			IOutputProvider outputStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel) {

		List<ILogicalDataItem> outputList = outputStep.listOutputLogicalData();
		Iterator iter = outputList.iterator();
		while (iter.hasNext()) {
			ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
			ILogicProcessStepPipelineDocumentModel outputModel = new LogicProcessStepPipelineDocumentModel();
			String namespaceURI = dataItem.getType().getNamespaceURI();
			String qualname;
			if (namespaceURI != null && namespaceURI.length() != 0)
				qualname = namespaceURI + ":" + dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();
			outputModel.setDocumentQualifiedName(qualname);

			outputModel.setDocumentUserName(dataItem.getDisplayName());
			outputModel.setDocumentDimension(Short.toString(dataItem
					.getDimension()));

			String docType = Short
					.toString(WmISTypes.getISTypeShort(dataItem.getType()));
			outputModel.setDocumentType(docType);
			if (!WmISTypes.isISDocumentType(dataItem.getType())
					&& dataItem.getType().getNamespaceURI() != "http://talrero.com/bpm/TnDoc/2006") {
				outputModel.setDocumentQualifiedName(WmISTypes
						.getJavaTypeName(dataItem.getType()));
			}
			if (stepGeneratedComponentModel != null) {
				stepGeneratedComponentModel.addOutput(outputModel
						.getDocumentUserName(), outputModel
						.getDocumentQualifiedName());
			}
			if (stepModel.getLogicServerModel() != null) {
				outputModel.setLogicalServer(stepModel.getLogicServerModel()
						.getLogicServer());

			}
			outputModel.setIsGlobalData("false");

			stepModel.addProcessStepOutputPipelineDocumentModel(outputModel
					.getDocumentUserName(), outputModel);
		}
	}

	/**
	 * create the input mapping information from the WebM TDE input mapping
	 * information
	 * 
	 * @param stepModel
	 * @param invokeStep
	 * @param processVersion
	 * @param stepGeneratedComponentModel
	 */
	public static void createDocFromInputParts(
			ILogicTaskProcessStepModel stepModel,
			IInvokeStep invokeStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			WmJournalLogger logger) {
		// hasCases becomes true once any data item belongs to the case document.
		// genReceiptTaskInputs maps display names to IS type codes for the component.
		boolean hasCases = false;
		ILogicTaskDocumentModel logicTaskDocumentModel = new LogicTaskDocumentModel();
		ILogicTaskDocumentModel logicCaseDocumentModel = new LogicTaskDocumentModel();
		HashMap<String, String> genReceiptTaskInputs = new HashMap<String, String>();
		String dataQName = stepModel.getComponentToGenerateNamespace();
		_mesgIdGenerator = new Random();
		List<ILogicalDataItem> inputList = new LinkedList<ILogicalDataItem>();

		// Task business data from the TDE plugin is preferred. Any exception is logged as a
		// warning and leaves the list empty, which triggers the fallback below.
		try {
			LogicalDataItemManager ld = LogicalDataItemManager.getInstance();
			ld.setStep(invokeStep);
			inputList = ld.getTaskBusinessData(true);
			logger.warn("TDE plugin read size is " + inputList.size());
		} catch (Exception e) {
			logger.warn("Could not acess TDE plugin to read task business data");
		}

		// The flag records which source supplied the data: true for TDE business data, false for
		// the step's own logical inputs.
		if (inputList.size() == 0) {
			stepModel.setFoundBusinessDataInTask(false);
			inputList = invokeStep.listInputLogicalData();
		} else {
			stepModel.setFoundBusinessDataInTask(true);
		}
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			// Each item yields two parts. The task part is qualified by the item's type; the case
			// part is qualified by the item's ID.
			ILogicTaskSignaturePartModel logicTaskSignaturePartModel = new LogicTaskSignaturePartModel();
			ILogicTaskSignaturePartModel logicCaseSignaturePartModel = new LogicTaskSignaturePartModel();

			ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
			logicTaskSignaturePartModel.setName(dataItem.getDisplayName());
			logicCaseSignaturePartModel.setName(dataItem.getDisplayName());
			logicTaskSignaturePartModel.setType(Short.toString(WmISTypes
					.getISTypeShort(dataItem.getType())));
			logicCaseSignaturePartModel.setType(Short.toString(WmISTypes
					.getISTypeShort(dataItem.getType())));
			logicCaseSignaturePartModel.setQualifiedName(dataItem.getID());

			// Keyed by display name, so a later item with the same name replaces the earlier type
			// code.
			genReceiptTaskInputs.put(dataItem.getDisplayName(), Short
					.toString(WmISTypes.getISTypeShort(dataItem.getType())));

			logicTaskSignaturePartModel.setDocumentDimension(dataItem
					.getDimension());
			logicCaseSignaturePartModel.setDocumentDimension(dataItem
					.getDimension());

			String namespaceURI = dataItem.getType().getNamespaceURI();
			String qualname;
			if (namespaceURI != null && namespaceURI.length() != 0)
				qualname = namespaceURI + ":" + dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();
			logicTaskSignaturePartModel.setQualifiedName(qualname);
			logicTaskDocumentModel.addTaskSignaturePart(logicTaskSignaturePartModel);
			// QName.toString gives "{namespace}local", so this substring test matches the URI in
			// either part. Matching items also join the case document.
			if(dataItem.getQName().toString().contains("http://www.talrero.com/aa/"))
			{	hasCases = true;
				logicCaseDocumentModel.addTaskSignaturePart(logicCaseSignaturePartModel);
			}
		}

		if (stepGeneratedComponentModel != null) {
			stepGeneratedComponentModel
					.setTaskTypeInputDataItems(genReceiptTaskInputs);
		}

		logicTaskDocumentModel.setLogicalServer(stepModel
				.getLogicServerModel().getLogicServer());

		// Naming example: namespace "a.b" and component "Review" give "a.b:ReviewInputDocument"
		// and the map service "a.b:Review_InputMapService".
		String docQualifiedName = dataQName + ":"
				+ stepModel.getComponentToGenerate()
				+ "InputDocument";
		logicTaskDocumentModel.setDocumentQualifiedName(docQualifiedName);

		String userName = "TaskData";
		logicTaskDocumentModel.setDocumentUserName(userName);
		logicTaskDocumentModel.setDocumentDimension(FIELD_DIMENSION);
		logicTaskDocumentModel.setDocumentType(RECORD);

		stepModel.setTaskInputDocumentModel(logicTaskDocumentModel);
		// The case document is set only when at least one item matched; otherwise the step model
		// keeps whatever it had.
		if(hasCases)
			stepModel.setLogicCaseDocumentModel(logicCaseDocumentModel);
		
		String mapService = dataQName + ":"
				+ stepModel.getComponentToGenerate()
				+ "_InputMapService";

		stepModel.setInputMappingService(mapService);
	}

	/**
	 * Copies only each rule output parameter's name, in list order. It then sets the output map
	 * service name, for example "a.b:Rule_OutputMapService" for namespace "a.b" and component
	 * "Rule".
	 */
	public static void createDocFromWmRuleOutputParts(
			ILogicWmRuleProcessStepModel stepModel,
			IInvokeStep invokeStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			WmJournalLogger logger) {

		HashMap<String, String> genReceiptTaskInputs = new HashMap<String, String>();

		String dataQName = stepModel.getComponentToGenerateNamespace();

		List<IWmBusinessRuleDataItem> outputList;

		outputList = invokeStep.getOutputParameterList();
		List<ILogicProcessStepWmRuleOutputParameterModel> outputParametersList = new LinkedList<ILogicProcessStepWmRuleOutputParameterModel>();
		Iterator iter = outputList.iterator();
		while (iter.hasNext()) {
			IWmBusinessRuleDataItem ruleDataItem = (IWmBusinessRuleDataItem) iter.next();
			LogicProcessStepWmRuleOutputParameterModel outputParametersListItem = new LogicProcessStepWmRuleOutputParameterModel();

			outputParametersListItem.setParameterName(ruleDataItem.getParameterName());
			outputParametersList.add(outputParametersListItem);

		}

		String mapService = dataQName + ":" + stepModel.getComponentToGenerate()
				+ "_OutputMapService";
		stepModel.setOutputMappingService(mapService);
		stepModel.setWmRuleOutputParameters(outputParametersList);

	}

	/**
	 * Input counterpart: each rule input parameter contributes its class name and parameter name,
	 * in list order, and the input map service name is set.
	 */
	public static void createDocFromWmRuleInputParts(
			ILogicWmRuleProcessStepModel stepModel,
			IInvokeStep invokeStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			WmJournalLogger logger) {

		HashMap<String, String> genReceiptTaskInputs = new HashMap<String, String>();

		String dataQName = stepModel.getComponentToGenerateNamespace();
		_mesgIdGenerator = new Random();

		List<IWmBusinessRuleDataItem> inputList;

		inputList = invokeStep.getInputParameterList();
		List<ILogicProcessStepWmRuleInputParameterModel> inputParametersList = new LinkedList<ILogicProcessStepWmRuleInputParameterModel>();

		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			IWmBusinessRuleDataItem ruleDataItem = (IWmBusinessRuleDataItem) iter.next();
			LogicProcessStepWmRuleInputParameterModel inputParametersListItem = new LogicProcessStepWmRuleInputParameterModel();

			inputParametersListItem.setClassName(ruleDataItem.getClassName());
			inputParametersListItem.setParameterName(ruleDataItem.getParameterName());

			inputParametersList.add(inputParametersListItem);

		}

		String mapService = dataQName + ":" + stepModel.getComponentToGenerate()
				+ "_InputMapService";
		stepModel.setInputMappingService(mapService);
		stepModel.setWmRuleInputParameters(inputParametersList);

	}

	/**
	 * create the output mapping information from the WebM TDE output mapping
	 * information
	 * 
	 * @param stepModel
	 * @param invokeStep
	 * @param processVersion
	 * @param stepGeneratedComponentModel
	 */
	public static void createDocFromOutputParts(
			ILogicTaskProcessStepModel stepModel,
			IInvokeStep invokeStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			WmJournalLogger logger) {

		// The false argument to getTaskBusinessData, against true in createDocFromInputParts,
		// selects output business data. The fallback and flag logic match the input version, but
		// no case document is built.
		ILogicTaskDocumentModel logicTaskDocumentModel = new LogicTaskDocumentModel();
		HashMap<String, String> genReceiptTaskOutputs = new HashMap<String, String>();
		String dataQName = stepModel.getComponentToGenerateNamespace();
		 
		List<ILogicalDataItem> outputList = new LinkedList<ILogicalDataItem>();
		try {
			LogicalDataItemManager ld = LogicalDataItemManager.getInstance();
			ld.setStep(invokeStep);
			outputList = ld.getTaskBusinessData(false);
			logger.warn("TDE plugin read size is " + outputList.size());
		} catch (Exception e) {
			logger.warn("Could not acess TDE plugin to read task business data");
		}
		if (outputList.size() == 0) {
			stepModel.setFoundBusinessDataInTask(false);
			outputList = invokeStep.listOutputLogicalData();
		} else {
			stepModel.setFoundBusinessDataInTask(true);
		}
		Iterator iter = outputList.iterator();
		while (iter.hasNext()) {
			ILogicTaskSignaturePartModel logicTaskSignaturePartModel = new LogicTaskSignaturePartModel();
			ILogicalDataItem dataItem = (ILogicalDataItem) iter.next();
			logicTaskSignaturePartModel.setName(dataItem.getDisplayName());
			logicTaskSignaturePartModel.setType(Short.toString(WmISTypes
					.getISTypeShort(dataItem.getType())));

			genReceiptTaskOutputs.put(dataItem.getDisplayName(), Short
					.toString(WmISTypes.getISTypeShort(dataItem.getType())));

			logicTaskSignaturePartModel.setDocumentDimension(dataItem
					.getDimension());
			String namespaceURI = dataItem.getType().getNamespaceURI();
			String qualname;
			if (namespaceURI != null && namespaceURI.length() != 0)
				qualname = namespaceURI + ":" + dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();
			logicTaskSignaturePartModel.setQualifiedName(qualname);
			logicTaskDocumentModel.addTaskSignaturePart(logicTaskSignaturePartModel);

		}
		if (stepGeneratedComponentModel != null) {
			stepGeneratedComponentModel
					.setTaskTypeOutputDataItems(genReceiptTaskOutputs);
		}
		logicTaskDocumentModel.setLogicalServer(stepModel
				.getLogicServerModel().getLogicServer());
		// For namespace "a.b" and component "Review" this gives "a.b:ReviewOutputDocument" and the
		// map service "a.b:Review_OutputMapService".
		String docQualifiedName = dataQName + ":"
				+ stepModel.getComponentToGenerate()
				+ "OutputDocument";
		logicTaskDocumentModel.setDocumentQualifiedName(docQualifiedName);

		String userName = "TaskData";
		logicTaskDocumentModel.setDocumentUserName(userName);
		logicTaskDocumentModel.setDocumentDimension(FIELD_DIMENSION);
		logicTaskDocumentModel.setDocumentType(RECORD);

		stepModel.setTaskOutputDocumentModel(logicTaskDocumentModel);

		String mapService = dataQName + ":"
				+ stepModel.getComponentToGenerate()
				+ "_OutputMapService";
		stepModel.setOutputMappingService(mapService);
	}

	private static IWmTde getWmTde()
	{
		return WmTdeUtil.getWmTdeExtension();
	}

	/**
	 * Registers each part of the referenced process's output property as a returned document. Each
	 * part is added to the end step model, the start step model and the generated component. Every
	 * part is typed as a record reference with dimension "0". A missing property returns without
	 * change.
	 */
	public static void parseSubProcessOutputDocData(
			ILogicReferencedProcessEndStepModel stepModel,
			IOutputProvider outputStep,
			String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel,
			ILogicReferencedProcessStartStepModel startStepModel) {
		// The output step must be an IInvokeStep whose property value is a List of IPart;
		// otherwise the cast throws.
		List<IPart> inputList = (List<IPart>) ((IInvokeStep) outputStep)
				.getExtendedPropertyAsObject(REFPROCESS_OUTPUT_EXTPROPERTY);
		if (inputList == null) {
			return;
		}
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			IPart dataItem = (IPart) iter.next();
			ILogicProcessStepSubscribedDocumentModel inputModel = new LogicProcessStepSubscribedDocumentModel();

			String namespaceURI = dataItem.getType().getNamespaceURI();
			String qualname;
			if (namespaceURI != null && namespaceURI.length() != 0)
				qualname = namespaceURI + ":" + dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();
			inputModel.setDocumentQualifiedName(qualname);

			inputModel.setDocumentUserName(dataItem.getName());
			inputModel.setDocumentDimension(FIELD_DIMENSION);

			inputModel.setDocumentType(RECORDREF_TYPE);
			inputModel.setLogicalServer(stepModel.getLogicServerModel()
					.getLogicServer());
			// A failure prints the stack trace and the loop moves to the next part. Registrations
			// made for the failed part before the exception stay in place.
			try {
				stepModel.addSubProcessStepReturnDocumentModel(inputModel
						.getDocumentUserName(), inputModel);
				startStepModel
						.addSubProcessStepReturnedDocumentModel(inputModel
								.getDocumentUserName(), inputModel);

				stepGeneratedComponentModel
						.addSubProcessOutputSubscribedDoc(inputModel
								.getDocumentQualifiedName());

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Links two step models both ways. The source gets an output transition keyed by the target's
	 * id; the target gets an input transition keyed by the source's id. The condition is empty and
	 * the condition type is the literal "conditionType". The target must have a logic server
	 * model.
	 */
	public static void createTransitions(ILogicProcessStepModel startStepModel,
			ILogicProcessStepModel endStepModel, boolean clearPiplineVar) {

		// used to add a transition between two steps in the new process
		// startStepModel is FROM endStepModel is TO
		ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
		outputTransModel.setTargetStepId(endStepModel.getStepId());
		outputTransModel.setTargetProcessStepLogicServer(endStepModel
				.getLogicServerModel().getLogicServer());
		outputTransModel.setConditionExpression("");
		outputTransModel.setConditionType("conditionType");
		// clearPiplineVar chooses between a one-element array holding an empty string and null
		// pipe keys; the two values are passed on as they are.
		if (clearPiplineVar) {
			String[] pipe = new String[1];
			pipe[0] = "";
			outputTransModel.setPipeKeys(pipe);
		} else {
			outputTransModel.setPipeKeys(null);
		}

		startStepModel.addLogicProcessStepOutputTransitionModel(endStepModel
				.getStepId(), outputTransModel);
		ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();
		inputTransModel.setSourceStepId(startStepModel.getStepId());
		endStepModel.addLogicProcessStepInputTransitionModel(startStepModel
				.getStepId(), inputTransModel);

	}

	/**
	 * Turns a container's loop condition into a back edge from the container's end step to its
	 * start step, with the condition on that transition. It then rebuilds the start step's join so
	 * that the back edge can re-enter. With no usable condition, the end step is marked as not
	 * looping.
	 */
	public static void processContainerLoopCondition(IContainerStep containerStep, ILogicProcessStepModel startStepModel, ILogicProcessStepModel endStepModel, IGeneratorLog genLog) {
		// CHECK FOR CONTAINER LOOPCONDITIONS
		String loopCondition = "";

		// A missing loop condition, or one that produces null or an empty string, leads to the
		// else branch at the bottom.
		if (containerStep.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(containerStep.getLoopCondition().getExpression(), false, genLog, containerStep.getName());
		}

		if (loopCondition != null && !loopCondition.equals("")) {
			// create a transition between the end and start of the loop
			ModelerFileParserUtil.createTransitions(endStepModel, startStepModel, false);
			// get the outputTransModel
			ILogicProcessStepOutputTransitionModel outputTransModel = (ILogicProcessStepOutputTransitionModel) endStepModel
					.getLogicProcessStepOutputTransitionModel().get(
							startStepModel.getStepId());
			// set the condition expression to the loopCondition
			outputTransModel.setConditionExpression(loopCondition);

			// set the value of the container loop in the endStepModel to be the start model
			endStepModel.setIsContainerLoop(true);
			// The loop transition is created before this line, so it can be fetched from the end
			// step's map by the start step's id.
			endStepModel.setContainerLoopStartStep(startStepModel.getStepId());

			// With zero or one inbound transitions, an unsynchronizedor join is enough. With more,
			// the inbound join is combined with the loop-back transition.
			int numberOfIncomingTransitions = containerStep.getInboundTransitions().size();
			if (numberOfIncomingTransitions <= 1) {
				// just one transition into the container
				String joinType = ModelerFileParserUtil.UNSYNCHRONIZEDOR;
				startStepModel.setJoinType(joinType);
			} else {
				// Complex joins at one level up
				String joinString = "";
				// With two or more inbound transitions, the container must have a join; it is read
				// without a null check.
				IJoin join = containerStep.getJoin();
				startStepModel.setSuppressJoinFailure(join
						.isSuppressJoinFailure());
				// is it a complex join?
				if (join.getType() != IJoin.JoinType.PRT_COMPLEX) {
					// handle as a single join on the parent
					String joinOperatorString = ModelerFileParserUtil.getJoinOperatorString(join.getType());
					StringBuffer complexJoinStringBuffer = new StringBuffer();
					List<ITransition> transitions = containerStep
							.getInboundTransitions();
					// make sure the expression starts with a (
					complexJoinStringBuffer.append("(");
					complexJoinStringBuffer.append(ModelerFileParserUtil.TRANSITION_FROM
							+ transitions.get(0).getSource().getUid()
									.toString());

					for (int i = 1; i < transitions.size(); i++) {
						// join the inbound transitions with the join operator
						complexJoinStringBuffer.append(" ")
								.append(joinOperatorString).append(" ").append(
										ModelerFileParserUtil.TRANSITION_FROM).append(
										transitions.get(i).getSource().getUid()
												.toString());
					}

					// the loop-back transition from the end step is joined with unsynchronizedor
					complexJoinStringBuffer.append(" ) ").append(
							ModelerFileParserUtil.UNSYNCHRONIZEDOR);
					complexJoinStringBuffer.append(" ").append(
							ModelerFileParserUtil.TRANSITION_FROM).append(
							endStepModel.getStepId());
					// Example: inbound from X and Y, an AND join and end step E give
					// "(Transition-From-X and Transition-From-Y ) unsynchronizedor
					// Transition-From-E".
					joinString = complexJoinStringBuffer.toString();
				} else {
					// A complex join keeps the modeller's own condition in parentheses and ORs it
					// with the loop-back token in the same way.
					joinString = " ( " + join.getJoinCondition() + " ) "
							+ ModelerFileParserUtil.UNSYNCHRONIZEDOR + " "
							+ ModelerFileParserUtil.TRANSITION_FROM + endStepModel.getStepId();
				}

				startStepModel.setJoinType("complex");
				startStepModel.setJoinExpression(joinString);
			}
		}
		else
			endStepModel.setIsContainerLoop(false);
	}

	/*
	 * if the step is a process loop step, then this will add the variables to both sides of
	 * the loop
	 */
	public static void setExpressPipelineContainerLoop(IContainerStep containerStep, ILogicProcessStepModel startStepModel, ILogicProcessStepModel endStepModel, IGeneratorLog genLog) {

		// Puts every variable of the container's loop condition into the pipe keys of all the
		// start step's outgoing transitions, so the condition can be evaluated on both sides of
		// the loop.
		String loopCondition = "";


		if (containerStep.getLoopCondition() != null) {
			loopCondition = ModelerFileParserUtil.getConditionFilterString(containerStep.getLoopCondition().getExpression(), false, genLog, containerStep.getName());
		}

		if (loopCondition != null && !loopCondition.equals("")) {
			// must make sure both container start and end have all variables in the condition set

			List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
			Map<String, Set> tnFields = new HashMap<String, Set>();
			// The loop condition's expression must be an IWmExpression; the cast throws otherwise.
			List<IWmExpression.IWmExpressionRow> tableRows = ((IWmExpression) (containerStep.getLoopCondition().getExpression())).getTableRows();
			collectConditionVariables(tableRows, usedOutputs, tnFields);

			String[] keys = null;

			// keys stays null when the condition names no data items.
			if (usedOutputs.size() > 0) {
				Iterator iter = usedOutputs.listIterator();
				keys = new String[usedOutputs.size()];
				int i = 0;
				while (iter.hasNext()) {
					ILogicalDataItem data = (ILogicalDataItem) iter.next();
					keys[i++] = data.getDisplayName();
				}
			}

			// set keys for all startStepModel outputtransmodels

			HashMap outputTransModels = startStepModel.getLogicProcessStepOutputTransitionModel();
			Iterator iter = outputTransModels.keySet().iterator();
			while (iter.hasNext()) {
				String targetStepId = (String) iter.next();
				ILogicProcessStepOutputTransitionModel outputTransModel = (ILogicProcessStepOutputTransitionModel) outputTransModels.get(targetStepId);

				String[] existingKeys = outputTransModel.getPipeKeys();

				// combine with existing keys for this step
				List l1 = new ArrayList();
				List l2 = null;
				if (keys != null) {
					l1.addAll(Arrays.asList(keys));
				}
				if (existingKeys != null) {
					l2 = Arrays.asList(existingKeys);
				}
				if (l2 != null)
					l1.addAll(l2);

				// keys is overwritten with the merged array. Each later transition therefore also
				// receives the keys merged for the earlier ones, and duplicates are not removed.
				keys = (String[]) l1.toArray(new String[0]);

				outputTransModel.setPipeKeys(keys);
			}	


		}

	}

	/**
	 * Maps a join type to the operator word used in join strings. Both AND types give "and". Any
	 * other type, PRT_COMPLEX included, throws a RuntimeException.
	 */
	private static String getJoinOperatorString(IJoin.JoinType joinType) {
		switch (joinType) {

		case PRT_AND:
			return AND;
		case PRT_MULTIMERGE_OR:
			return UNSYNCHRONIZEDOR;
		case PRT_XOR:
			return XOR;
		case BOOLEAN_AND:
			return AND;
		case BOOLEAN_OR:
			return OR;
		default:
			throw new RuntimeException("Unrecognized Join type");
		}
	}

	/**
	 * Handles only the first outbound transition whose type prints as "Timeout"; the loop stops
	 * there. A static timeout is stored in milliseconds on the end step. A dynamic one stores the
	 * pipeline variable name and makes it the only pipe key on the start-to-end transition.
	 */
	public static void processContainerTimeout(IContainerStep step, ILogicProcessStepModel startStepModel, ILogicProcessStepModel endStepModel, boolean transitionAlreadyPresent) {
		List<ITransition> transList = step.getOutboundTransitions();
		Iterator iter = transList.iterator();
		boolean timeoutFound = false;
		while (iter.hasNext() && !timeoutFound) {
			ITransition trans = (ITransition) iter.next();
			String transType = trans.getType().toString();

			if (transType.equals("Timeout")) {
				timeoutFound = true;

				// if no transitions in the container use the endStep as the
				// transitionModel Holder
				if (!transitionAlreadyPresent) {
					// When the container has no inner transitions, a start-to-end transition is
					// created so that it can carry the timeout and its pipe key.
					createTransitions(startStepModel, endStepModel, true);
				}
				if (step.getTimeout().isTimeoutValueStatic()) {
					endStepModel.setJoinTimeoutMs(step.getTimeout()
							.getTimeoutValue());

				} else {
					endStepModel
							.setJoinTimeoutPipelineVariable(step.getTimeout().getDynamicFieldName());

					if (step.getTimeout().getDynamicFieldName() != null) {
						// the pipeKeys must exist on the outputTransModel
						HashMap outputTransModelMap = startStepModel.getLogicProcessStepOutputTransitionModel();
						// This transition exists because it was either present already or created
						// above; the pipe keys are replaced, not merged.
						ILogicProcessStepOutputTransitionModel outputTransModel = (ILogicProcessStepOutputTransitionModel) outputTransModelMap.get(endStepModel.getStepId());
						String[] pipeKeys = { new String(step.getTimeout()
								.getDynamicFieldName()) };
						outputTransModel.setPipeKeys(pipeKeys);
					}
				}
			}

		}
	}

	/**
	 * Overload without TN context: tnType, tnDoc and tnAttrs are passed as null.
	 */
	public static String getConditionFilterString(IExpression expression,
			boolean isFilter, IGeneratorLog genLog, String stepName) {
		return getConditionFilterString(expression, isFilter, null, null, null, genLog, stepName);
	}

	/**
	 * Picks the generator by filterType when isFilter is set: ISFILTER, UMFILTER, or the broker
	 * form for any other value. Without isFilter it builds a condition string. A non-IWmExpression
	 * or any failure returns null; failures are printed but not sent to genLog.
	 */
	public static String getConditionFilterString(IExpression expression,
			boolean isFilter, int filterType, String tnType, ServerDoc tnDoc,
			ArrayList tnAttrs, IGeneratorLog genLog) {

		String conditionString = null;

		if (expression instanceof IWmExpression) {
			try {

				IWmExpression wmExpression = (IWmExpression) expression;

				if (isFilter) {
					// SubscribeFilter in the generated component
					if (filterType == ConditionGenerator.ISFILTER) {
						conditionString = ConditionGenerator
								.generateISFilterString(wmExpression, tnType,
										tnDoc, tnAttrs, genLog);
					} else if (filterType == ConditionGenerator.UMFILTER) {
						conditionString = ConditionGenerator
								.generateUMFilterString(wmExpression, tnType,
										tnDoc, tnAttrs, genLog);
					}

					else
						conditionString = ConditionGenerator
								.generateBrokerFilterString(wmExpression,
										tnType, tnDoc, tnAttrs, genLog);
				} else {
					// Condition in the condition node
					conditionString = ConditionGenerator
							.generatePrtConditionString(wmExpression, tnType,
									tnDoc, tnAttrs, genLog);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return conditionString;
	}

	/**
	 * Same as the filterType overload but limited to the broker form or a condition string. On
	 * failure it also logs an error CodeGenMessage, naming stepName, through genLog, and returns
	 * null.
	 */
	public static String getConditionFilterString(IExpression expression,
			boolean isFilter, String tnType, ServerDoc tnDoc,
			ArrayList tnAttrs, IGeneratorLog genLog, String stepName) {

		String conditionString = null;

		if (expression instanceof IWmExpression) {
			try {

				IWmExpression wmExpression = (IWmExpression) expression;

				if (isFilter) {

					conditionString = ConditionGenerator
							.generateBrokerFilterString(wmExpression, tnType,
									tnDoc, tnAttrs, genLog);
				} else {
					// Condition in the condition node
					conditionString = ConditionGenerator
							.generatePrtConditionString(wmExpression, tnType,
									tnDoc, tnAttrs, genLog);

				}
			} catch (Exception e) {

				e.printStackTrace();
				System.err.println("condition error for expr: "
						+ expression);

				
				String[] args = { stepName };
				String errorMessage = com.talrero.process.generator.Messages.getString(
						"ProcessGenerationValidator.Error.InvalidFilterCondition",
						args);

				Vector<String> codeGenMessageArgs = new Vector<String>();
				// The message id is a random int from a fresh generator, so uniqueness among
				// messages is not checked.
				_mesgIdGenerator = new Random();
				CodeGenMessage msg = new CodeGenMessage(_mesgIdGenerator
						.nextInt(), "", errorMessage, codeGenMessageArgs,
						"Error");
				genLog.log(msg);
			}
		}
		return conditionString;
	}

	/** builds "a AND NOT b", or "NOT b" when a is empty */
	public static String makeAndNotPrtConditionString(String conditionStringOne,
			String andNotConditionStringTwo) {
		// Example: ("x > 1", "y") gives "((x > 1) && (!(y)))", while a null or empty first
		// argument gives "(!(y))". The second argument is never checked.
		if (conditionStringOne != null && !conditionStringOne.equals("")) {
			return new String("((" + conditionStringOne + ") && (!("
					+ andNotConditionStringTwo + ")))");
		} else {
			return new String("(!("
					+ andNotConditionStringTwo + "))");
		}
	}

	/**
	 * Copies the step's logged fields into custom-log models. isInput selects the input or output
	 * list, and the step must implement the matching provider interface, or the cast throws. A
	 * null list means nothing is logged.
	 */
	public static void setLogging(IStep step,
			ILogicProcessStepModel stepModel, boolean isInput) {

		List<IDataItemWrapper> inputLogs = null;
		// copy input logging
		if (isInput)
			inputLogs = ((IInputProvider) step).getInputLoggedFields();

		else
			inputLogs = ((IOutputProvider) step).getOutputLoggedFields();

		if (inputLogs == null)
			return;

		Iterator inLogsIter = inputLogs.iterator();

		while (inLogsIter.hasNext()) {
			IDataItemWrapper data = (IDataItemWrapper) inLogsIter.next();
			ILogicProcessStepCustomLogModel inputCustomLogInfo = new LogicProcessStepCustomLogModel();

			inputCustomLogInfo.setFieldAlias(data.getAlias());

			String fieldPath = data.getFieldPath();
			short fieldDim = data.getFieldDimension();

			inputCustomLogInfo.setFieldQualifiedName(fieldPath);
			inputCustomLogInfo.setFieldDimension(fieldDim);

			// The field type is looked up through the step's diagram and logical server; a failed
			// lookup is stored as an empty string rather than null.
			QName fieldType = ProcessEditorUtils.lookupFieldType(data, step
					.getParentContainer().getBusinessProcessDiagram(), step
					.getLogicalServer());

			if (fieldType == null)
				inputCustomLogInfo.setFieldType("");
			else
				inputCustomLogInfo.setFieldType(fieldType.toString());
			inputCustomLogInfo.setIsGlobalData("false");
			inputCustomLogInfo.setIsInput(isInput);
			// The record name is the local part of the wrapped data item's QName, without its
			// namespace.
			inputCustomLogInfo.setRecordQualifiedName(data.getDataItem()
					.getQName().getLocalPart());

			// Task step models keep input and output log entries apart. Every other step model
			// gets a single combined list, with the direction kept in the isInput flag.
			if (stepModel instanceof ILogicTaskProcessStepModel && isInput)
				((ILogicTaskProcessStepModel) stepModel)
						.addProcessStepInputCustomLogModel(inputCustomLogInfo);
			else if (stepModel instanceof ILogicTaskProcessStepModel
					&& !isInput)
				((ILogicTaskProcessStepModel) stepModel)
						.addProcessStepOutputCustomLogModel(inputCustomLogInfo);
			else
				stepModel.addProcessStepCustomLogModel(inputCustomLogInfo);

		}
	}

	/**
	 * Message-event variant that never copies JMS or EDA settings.
	 */
	public static void setMessageEventDocument(ILogicProcessStepModel stepModel, IReceiveStep receiveStep) {
		setMessageEventInfo(stepModel, receiveStep, false);
	}

	/**
	 * Builds the single message document of a message event and stores it on the step model,
	 * replacing any earlier one. TN types get placeholder role names and attributes from
	 * collectUsedOutputs. Other types become record references with JMS details when jms is true.
	 * A null output type leaves the model unchanged.
	 */
	public static void setMessageEventInfo(ILogicProcessStepModel stepModel, IReceiveStep receiveStep, boolean jms) {
		QName docItem = receiveStep.getOutputMessageType();
		if (docItem == null)
			return;

		String docType = Short.toString(WmISTypes.getISTypeShort(docItem));
		String userName = receiveStep.getOutputMessageType().getLocalPart();

		String qualifiedName = "";
		String outputMessageNamespaceURI = receiveStep.getOutputMessageType().getNamespaceURI();
		if (outputMessageNamespaceURI != null && outputMessageNamespaceURI.length() != 0)
			qualifiedName = outputMessageNamespaceURI + ":"
			+ receiveStep.getOutputMessageType().getLocalPart();
		else
			qualifiedName = receiveStep.getOutputMessageType().getLocalPart();

		String logicServer = stepModel.getLogicServerModel().getLogicServer();

		// Unlike parseSubscribedDocument, the TN model here uses the plain "namespace:local" name
		// and the literal role strings "senderRole" and "receiverRole".
		if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {

			ILogicProcessStepSubscribedTNDocumentModel logicProcessStepSubscribedTNDocumentModel = new LogicProcessStepSubscribedTNDocumentModel();

			logicProcessStepSubscribedTNDocumentModel.setDocumentDimension(FIELD_DIMENSION);
			logicProcessStepSubscribedTNDocumentModel.setDocumentUserName(userName);
			logicProcessStepSubscribedTNDocumentModel.setDocumentQualifiedName(qualifiedName);
			logicProcessStepSubscribedTNDocumentModel.setDocumentType(docType);
			logicProcessStepSubscribedTNDocumentModel.setLogicalServer(logicServer);
			logicProcessStepSubscribedTNDocumentModel.setSenderRole("senderRole");
			logicProcessStepSubscribedTNDocumentModel.setReceiverRole("receiverRole");

			// find subscribed document info
			List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
			Map<String, Set> tnFields = new HashMap<String, Set>();

			collectUsedOutputs(receiveStep, GeneratorTransitionType.REGULAR,
					usedOutputs, tnFields, null, null);

			// Every element found in the set fills the array; null elements leave empty slots at
			// the end.
			if (tnFields.get(qualifiedName) != null) {
				Set attrib = tnFields.get(qualifiedName);
				Iterator attribIter = attrib.iterator();
				String[] attributes = new String[attrib.size()];

				int count = 0;
				while (attribIter.hasNext()) {
					Object attribute = attribIter.next();
					if (attribute != null)
						attributes[count++] = attribute.toString();
				}

				logicProcessStepSubscribedTNDocumentModel
						.setAttributes(attributes);
			}
			stepModel.setLogicProcessMessageDocumentModel(logicProcessStepSubscribedTNDocumentModel);
		} else {
			ILogicProcessStepSubscribedDocumentModel subscribeModel = new LogicProcessStepSubscribedDocumentModel();
			subscribeModel.setLogicalServer(stepModel
					.getLogicServerModel().getLogicServer());
			subscribeModel.setDocumentQualifiedName(qualifiedName);
			subscribeModel.setDocumentUserName(userName);
			subscribeModel.setDocumentDimension(FIELD_DIMENSION);
			subscribeModel.setDocumentType(RECORDREF_TYPE);

			// The EDA event name is copied only for EDA receive steps, and only when it is
			// non-empty.
			if (jms) {
				String jmsDestination = receiveStep.getJMSDestination();
				String jmsAliasConnection = receiveStep.getJMSAliasConnection();

				subscribeModel.setJMSDestination(jmsDestination);
				subscribeModel.setJMSAliasConnection(jmsAliasConnection);
				if(receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA))
				{
					// get the event name to put into the service template
					String edaEventName = receiveStep.getEDAEventName();
					if (edaEventName != null && !edaEventName.equals(""))
						subscribeModel.setEdaEventName(edaEventName);
				}
			}

			stepModel.setLogicProcessMessageDocumentModel(subscribeModel);
		}
	}

	/**
	 * Returns "namespace:local" for the step's output message type, or just the local part without
	 * a namespace. The output type must be non-null.
	 */
	public static String getMessageEventDocument(IReceiveStep receiveStep) {
		String qualifiedName = null;
		String outputMessageNamespaceURI = receiveStep.getOutputMessageType().getNamespaceURI();

		if (outputMessageNamespaceURI != null && outputMessageNamespaceURI.length() != 0)
			qualifiedName = outputMessageNamespaceURI + ":"
			+ receiveStep.getOutputMessageType().getLocalPart();
		else
			qualifiedName = receiveStep.getOutputMessageType().getLocalPart();

		return qualifiedName;
	}

	/**
	 * Builds the published document for a publish step, named from its input message type, and
	 * sets the component's publish document name when a component is given. JMS alias and
	 * destination are taken only from IInvokeSendStep instances and are null otherwise. A null
	 * input type leaves everything unchanged.
	 */
	public static void setPublishDocument(ILogicPublishStepModel stepModel,
			IPublishStep receiveStep,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel) {
		IInvokeSendStep invokeSendStep = null;
		String jmsAliasConnection = null;
		String jmsDestination = null;

		if (receiveStep instanceof IInvokeSendStep) {
			invokeSendStep = (IInvokeSendStep) receiveStep;
			jmsAliasConnection = invokeSendStep.getJMSAliasConnection();
			jmsDestination = invokeSendStep.getJMSDestination();
		}

		QName docItem = receiveStep.getInputMessageType();
		if (docItem == null)
			return;

		String docType = Short.toString(WmISTypes.getISTypeShort(docItem));
		String userName = receiveStep.getInputMessageType().getLocalPart();

		String qualifiedName = "";
		String outputMessageNamespaceURI = receiveStep
				.getInputMessageType().getNamespaceURI();
		if (outputMessageNamespaceURI != null
				&& outputMessageNamespaceURI.length() != 0)
			qualifiedName = outputMessageNamespaceURI + ":"
					+ receiveStep.getInputMessageType().getLocalPart();
		else
			qualifiedName = receiveStep.getInputMessageType().getLocalPart();

		String logicServer = stepModel.getLogicServerModel().getLogicServer();

		// TN types get placeholder roles and attributes gathered by collectUsedOutputs from this
		// step, keyed by "namespace:local".
		if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {

			ILogicProcessStepSubscribedTNDocumentModel logicProcessStepSubscribedTNDocumentModel = new LogicProcessStepSubscribedTNDocumentModel();

			logicProcessStepSubscribedTNDocumentModel
					.setDocumentDimension(FIELD_DIMENSION);
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentUserName(userName);
			logicProcessStepSubscribedTNDocumentModel
					.setDocumentQualifiedName(qualifiedName);
			logicProcessStepSubscribedTNDocumentModel.setDocumentType(docType);
			logicProcessStepSubscribedTNDocumentModel
					.setLogicalServer(logicServer);
			logicProcessStepSubscribedTNDocumentModel
					.setSenderRole("senderRole");
			logicProcessStepSubscribedTNDocumentModel
					.setReceiverRole("receiverRole");

			// find subscribed document info
			List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
			Map<String, Set> tnFields = new HashMap<String, Set>();

			collectUsedOutputs(receiveStep, GeneratorTransitionType.REGULAR,
					usedOutputs, tnFields, null, null);

			if (tnFields.get(qualifiedName) != null) {
				Set attrib = tnFields.get(qualifiedName);
				Iterator attribIter = attrib.iterator();
				String[] attributes = new String[attrib.size()];

				int count = 0;
				while (attribIter.hasNext()) {
					Object attribute = attribIter.next();
					if (attribute != null)
						attributes[count++] = attribute.toString();
				}

				logicProcessStepSubscribedTNDocumentModel
						.setAttributes(attributes);
			}
			stepModel
					.addLogicProcessStepPublishedDocumentModel(logicProcessStepSubscribedTNDocumentModel
							.getDocumentUserName(),
							logicProcessStepSubscribedTNDocumentModel);
			if (stepGeneratedComponentModel != null) {
				stepGeneratedComponentModel.setPublishDocname(qualifiedName);
			}
		} else {
			ILogicProcessStepSubscribedDocumentModel subscribeModel = new LogicProcessStepSubscribedDocumentModel();
			subscribeModel.setLogicalServer(stepModel
					.getLogicServerModel().getLogicServer());
			subscribeModel.setDocumentQualifiedName(qualifiedName);
			subscribeModel.setDocumentUserName(userName);
			subscribeModel.setDocumentDimension(FIELD_DIMENSION);
			subscribeModel.setDocumentType(RECORDREF_TYPE);

			subscribeModel.setJMSAliasConnection(jmsAliasConnection);
			subscribeModel.setJMSDestination(jmsDestination);

			stepModel.addLogicProcessStepPublishedDocumentModel(subscribeModel
					.getDocumentUserName(), subscribeModel);

			if (stepGeneratedComponentModel != null) {
				stepGeneratedComponentModel.setPublishDocname(qualifiedName);
			}

		}
	}

	/**
	 * used for the ExpressPipeLine (PRT) step
	 * add the keys for all outgoing transitions using 
	 * the base of the previous step for the stepId 
	 * @param step
	 * @param stepModel
	 */
	public static void setExpressPipelineAttributes(IStep step, ILogicProcessStepOutputTransitionModel stepModel) {

		// A transition from a container to its own end step (target id "<uid>_End") gets an empty
		// key array and returns early. Every other transition gets keys from collectUsedOutputs.
		if (step instanceof IContainerStep) {

			String containerId = ((IContainerStep) step).getUid().toString();

			if (stepModel.getTargetStepId() != null && stepModel.getTargetStepId().equals(
					containerId + "_End")) {

				String[] keys = new String[0];
				stepModel.setPipeKeys(keys);
				return;
			}
		}

		List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
		Map<String, Set> tnFields = new HashMap<String, Set>();
		collectUsedOutputs(step, GeneratorTransitionType.REGULAR, usedOutputs,
				tnFields, null, null);

		// Keys are the display names of the used outputs, in the order they were found. With no
		// used outputs the keys become null, not an empty array.
		if (usedOutputs.size() > 0) {
			Iterator iter = usedOutputs.listIterator();
			String[] keys = new String[usedOutputs.size()];
			int i = 0;
			while (iter.hasNext()) {
				ILogicalDataItem data = (ILogicalDataItem) iter.next();
				keys[i++] = data.getDisplayName();
			}
			stepModel.setPipeKeys(keys);

		}
		else
			stepModel.setPipeKeys(null);

	}

	/**
	 * Collects, into usedOutputs, the upstream outputs of the starting step that some step
	 * reachable from it reads. It also records the TN fields used, per key, in tnFields. Callers
	 * pass null for outputs and seenSteps. Both are then created once and shared by every
	 * recursive call, so all recursive calls test against the outputs of the first step. Sources
	 * checked include transition conditions, target inputs, logged fields, loop conditions and
	 * limits, join and timer timeouts, and throw or end documents.
	 */
	public static void collectUsedOutputs(IStep step, GeneratorTransitionType transitionType, List<ILogicalDataItem> usedOutputs, Map<String, Set> tnFields, List<ILogicalDataItem> outputs, List<IStep> seenSteps) {

		// seenSteps guards against cycles, since loops in the diagram would otherwise recurse
		// forever. A step already visited returns at once.
		if (seenSteps == null)
			seenSteps = new LinkedList<IStep>();

		// get all steps from step along outward paths and classify all avail
		// upstream outputs as used or not.

		if (seenSteps.contains(step))
			return; // loop, to prevent endless loop

		seenSteps.add(step); 

		// Only the outermost call computes outputs. GHOST_CONTAINER_START uses the BpdUtil
		// overload with a false argument; every recursive call passes REGULAR.
		if (outputs == null) {
			// first time
			outputs = new LinkedList<ILogicalDataItem>();
			if (transitionType
					.equals(GeneratorTransitionType.GHOST_CONTAINER_START))
				BpdUtil.collectUpstreamOutputs(step, false, outputs, null);
			else
				BpdUtil.collectUpstreamOutputs(step, outputs, null);

			// first time in, there may be a subscribed TN var in the output
			if (step instanceof IReceiveStep) {
				// For a receive step with a non-empty filter and a TN type, the type's local part
				// is recorded under "namespace:local". The filter expression must be an
				// IWmExpression.
				QName dataType = ((IReceiveStep) step).getOutputMessageType();
				List<IWmExpression.IWmExpressionRow> filterTableRow = ((IWmExpression) ((IReceiveStep) step)
						.getFilterCondition().getExpression()).getTableRows();
				if (!filterTableRow.isEmpty()
						&& dataType != null
						&& dataType.getNamespaceURI().equals(
								"http://talrero.com/bpm/TnDoc/2006")) {
					String field = dataType.getLocalPart();
					String key = ((IReceiveStep) step)
							.getOutputMessageType().getNamespaceURI()
							+ ":"
							+ ((IReceiveStep) step).getOutputMessageType()
									.getLocalPart();
					setTNFields(tnFields, field, key);
				}
			}

		}

		// Logged input and output fields count as used whether or not they are upstream outputs.
		// TN items among them record their field under the wrapper's record-reference name.
		List<IDataItemWrapper> loggedFields = new LinkedList<IDataItemWrapper>();
		if ((step instanceof IInputProvider) && ((IInputProvider)step).getInputLoggedFields() != null) {			
			ListIterator<IDataItemWrapper> iter = ((IInputProvider)step).getInputLoggedFields().listIterator();
			while (iter.hasNext()) {
				loggedFields.add(iter.next());
			}
		}
		if ((step instanceof IOutputProvider) && ((IOutputProvider)step).getOutputLoggedFields() != null) {
			ListIterator<IDataItemWrapper> dmIter = ((IOutputProvider)step).getOutputLoggedFields().listIterator();
			while (dmIter.hasNext()) {
				loggedFields.add(dmIter.next());
			}
		}

		if (loggedFields != null && !loggedFields.isEmpty()) 
		{
			ListIterator<IDataItemWrapper> iter = loggedFields.listIterator();
			while (iter.hasNext()) {
				IDataItemWrapper dmWrapper = iter.next();

				ILogicalDataItem item = dmWrapper.getDataItem();
				if (item != null) {
					if (!usedOutputs.contains(item))
						usedOutputs.add(item);

					if (item.getType().getNamespaceURI().equals(
							"http://talrero.com/bpm/TnDoc/2006")) {
						String field = item.getType().getLocalPart();
						String key = dmWrapper.getRecordRefQualifiedName();
						setTNFields(tnFields, field, key);
					}
				}
			}

		}

		// Variables of the enclosing container's loop condition and of the step's own loop
		// condition count as used.
		if (step.getParentContainer() != null && step.getParentContainer() instanceof IContainerStep
				&& ((IContainerStep) step.getParentContainer()).getLoopCondition() != null) {
			IContainerStep containerStep = (IContainerStep) (step
					.getParentContainer());
			List<IWmExpression.IWmExpressionRow> tableRows = ((IWmExpression) (containerStep
					.getLoopCondition().getExpression()))
					.getTableRows();
			collectConditionVariables(tableRows, usedOutputs, tnFields);
		}
		if (step.getLoopCondition() != null) {
			List<IWmExpression.IWmExpressionRow> tableRows = ((IWmExpression) (step
					.getLoopCondition().getExpression())).getTableRows();
			collectConditionVariables(tableRows, usedOutputs, tnFields);
		}

		// check the loopLimit field for the current step
		if (step instanceof IContainerStep && step.getLoopMaximumField() != null && !step.getLoopMaximumField().equals("")) {
			// Only the first path segment names the data item; for example "order/count" looks up
			// display name "order". A miss adds null, which the cleanup at the end removes.
			String dynamicField = step.getLoopMaximumField();
			String[] paths = dynamicField.split("/");
			ILogicalDataItem dm = getLogicalDataItemByDisplayName(paths[0],
					step);
			if (!usedOutputs.contains(dm))
				usedOutputs.add(dm);
		}

		// if this step is a container get its children start nodes and scan
		// those for used.

		if (step instanceof IContainerStep) {
			// A container is entered through its start steps, found recursively in nested
			// containers, rather than through its own transitions.
			List<IStep> containerStarts = new LinkedList<IStep>();
			collectContainerStartSteps((IContainerStep) step,
					containerStarts);

			ListIterator<IStep> sIter = containerStarts.listIterator();
			while (sIter.hasNext()) {
				IStep startStep = sIter.next();

				if (startStep instanceof IInputProvider) {
					List<ILogicalDataItem> inputs = ((IInputProvider) startStep)
							.listInputLogicalData();
					ListIterator<ILogicalDataItem> inputIter = inputs
							.listIterator();
					while (inputIter.hasNext()) {
						ILogicalDataItem targetStepInput = inputIter
								.next();
						// Only inputs that are also upstream outputs of the first step are
						// counted; other inputs are ignored here.
						if (outputs.contains(targetStepInput)) {
							if (!usedOutputs.contains(targetStepInput))
								usedOutputs.add(targetStepInput);
						}
					}
				}

				collectUsedOutputs(startStep, GeneratorTransitionType.REGULAR,
						usedOutputs, tnFields, outputs, seenSteps);
			}

		} else {
			if (step instanceof ITransitionSource) {
				List<ITransition> transitionList = ((ITransitionSource) step)
						.getOutboundTransitions();

				// A step with no outgoing transitions inside a container continues along the
				// container's own outgoing transitions.
				if (transitionList.size() == 0 && step.getParentContainer() instanceof IContainerStep) {
					// use the transitions of the parent container
					transitionList = ((ITransitionSource) step
							.getParentContainer()).getOutboundTransitions();
				}
				ListIterator<ITransition> iter = transitionList.listIterator();
				while (iter.hasNext()) {
					ITransition transition = iter.next();
					// Each transition condition must be an IWmExpression, and its variables count
					// as used.
					List<IWmExpression.IWmExpressionRow> tableRows = ((IWmExpression) (transition
							.getCondition().getExpression()))
							.getTableRows();
					collectConditionVariables(tableRows, usedOutputs, tnFields);

					IStep targetStep = transition.getTarget();
					// get targetSteps inputs
					if (targetStep instanceof IInputProvider) {
						List<ILogicalDataItem> inputs = ((IInputProvider) targetStep)
								.listInputLogicalData();
						ListIterator<ILogicalDataItem> inputIter = inputs
								.listIterator();
						while (inputIter.hasNext()) {
							ILogicalDataItem targetStepInput = inputIter
									.next();
							if (outputs.contains(targetStepInput)) {
								if (!usedOutputs.contains(targetStepInput))
									usedOutputs.add(targetStepInput);
							} else {
								System.err.println("********collectUsedOutputs3: not matched! "
										+ targetStepInput);
								// On a miss, the input's QName is set to its type and containment
								// is checked again. The original QName is restored in both
								// outcomes, so the item leaves unchanged.
								QName origQ = targetStepInput.getQName();
								targetStepInput.setQName(targetStepInput.getType());
								if (outputs.contains(targetStepInput)) {
									targetStepInput.setQName(origQ);
									System.err.println("********collectUsedOutputs4: matched "
											+ targetStepInput);
									if (!usedOutputs.contains(targetStepInput))
										usedOutputs.add(targetStepInput);
								} else
									targetStepInput.setQName(origQ);
							}
						}
					
					}

					// a throw or end event target uses its output document
					if ((targetStep instanceof IOutputProvider)
							&& (targetStep instanceof IEvent)
							&& ((((IEvent) targetStep).getEventType()
									.equals(IEvent.EventType.INTERMEDIATE_THROW)) || ((IEvent) targetStep)
									.getEventType().equals(
											IEvent.EventType.END))) {
						// The output type of a throw or end event is resolved to a diagram data
						// item by type; a null type or a miss adds nothing.
						QName throwDoc = ((IOutputProvider) targetStep)
								.getOutputMessageType();
						// throw document is not always 'available' (yet).
						if (throwDoc != null) {
							ILogicalDataItem docDataItem = getLogicalDataItemByType(
									throwDoc, targetStep);
							if ((docDataItem != null)
									&& !usedOutputs.contains(docDataItem))
								usedOutputs.add(docDataItem);
						}
					}

					// a dynamic AND/complex join timeout uses its pipeline variable
					String timeoutVariable = "";
					if (targetStep instanceof ITransitionTarget) {

						// For AND and complex joins, the output whose display name equals a
						// dynamic, non-calendar join timeout variable is used. The join's AND
						// timeout must be non-null.
						if (((ITransitionTarget) targetStep).getJoin() != null
								&& (((ITransitionTarget) targetStep)
										.getJoin().getType().equals(
												IJoin.JoinType.PRT_COMPLEX)
										|| ((ITransitionTarget) targetStep)
												.getJoin().getType().equals(
														IJoin.JoinType.BOOLEAN_AND) || ((ITransitionTarget) targetStep)
														.getJoin()
														.getType()
														.equals(
																IJoin.JoinType.PRT_AND))) {
							ITimeout timeout = ((ITransitionTarget) targetStep)
									.getJoin().getAndJoinTimeout();
							if (timeout.isJoinTimeout()
									&& !timeout.isTimeoutValueStatic()
									&& !timeout.isTimeoutValueCalendar()) {
								timeoutVariable = timeout
										.getDynamicFieldName();
							}

							ListIterator<ILogicalDataItem> outputIter = outputs
									.listIterator();
							while (outputIter.hasNext()) {
								ILogicalDataItem outputDataItem = outputIter
										.next();
								if (outputDataItem.getDisplayName()
										.equals(timeoutVariable)
										&& !usedOutputs.contains(outputDataItem)) {
									usedOutputs.add(outputDataItem);
								}
							}
						}
					}

					// check the loopLimit field for the target step
					if (targetStep.getLoopMaximumField() != null && !targetStep.getLoopMaximumField().equals("")) {
						// As for the current step above, only the first path segment of the
						// target's loop limit field is looked up.
						String dynamicField = targetStep.getLoopMaximumField();
						String[] paths = dynamicField.split("/");

						ILogicalDataItem dm = getLogicalDataItemByDisplayName(
								paths[0], targetStep);
						if (!usedOutputs.contains(dm))
							usedOutputs.add(dm);
					}
					// look for boundaryEvents on targetStep with dynamic
					// variables
					if (targetStep.getBoundaryEvents() != null) {
						// Timer boundary events contribute their dynamic field, or for calendar
						// timeouts each non-empty alias, days, hours and minutes pipeline
						// variable, again by first path segment.
						for (IStep boundaryEvt : targetStep.getBoundaryEvents()
								.values()) {
							if (boundaryEvt instanceof ITimerEventStep
									&& ((ITimerEventStep) boundaryEvt)
											.getTimeout() != null) {
								if (!((ITimerEventStep) boundaryEvt)
										.getTimeout().isTimeoutValueStatic()) {
									if (!((ITimerEventStep) boundaryEvt)
											.getTimeout().isTimeoutValueCalendar()) {
										// A dynamic, non-calendar timeout is expected to carry a
										// field name; split is called on it without a null check.
										String dynamicField = ((ITimerEventStep) boundaryEvt)
												.getTimeout().getDynamicFieldName();
										String[] paths = dynamicField
												.split("/");
										ILogicalDataItem dm = getLogicalDataItemByDisplayName(
												paths[0], boundaryEvt);
										if (!usedOutputs.contains(dm))
											usedOutputs.add(dm);
									} else {
										if (((ITimerEventStep) boundaryEvt)
												.getTimeout()
												.getDynamicBusinessCalendarAliasPipelineVariable() != null
												&& !((ITimerEventStep) boundaryEvt)
														.getTimeout()
														.getDynamicBusinessCalendarAliasPipelineVariable()
														.equals("")) {
											String[] paths = ((ITimerEventStep) boundaryEvt)
													.getTimeout()
													.getDynamicBusinessCalendarAliasPipelineVariable()
													.split("/");
											ILogicalDataItem dm = getLogicalDataItemByDisplayName(
													paths[0], boundaryEvt);
											if (!usedOutputs.contains(dm))
												usedOutputs.add(dm);
										}
										if (((ITimerEventStep) boundaryEvt)
												.getTimeout()
												.getDynamicBusinessCalendarDaysPipelineVariable() != null
												&& !((ITimerEventStep) boundaryEvt)
														.getTimeout()
														.getDynamicBusinessCalendarDaysPipelineVariable()
														.equals("")) {
											String[] paths = ((ITimerEventStep) boundaryEvt)
													.getTimeout()
													.getDynamicBusinessCalendarDaysPipelineVariable()
													.split("/");
											ILogicalDataItem dm = getLogicalDataItemByDisplayName(
													paths[0], boundaryEvt);
											if (!usedOutputs.contains(dm))
												usedOutputs.add(dm);
										}
										if (((ITimerEventStep) boundaryEvt)
												.getTimeout()
												.getDynamicBusinessCalendarHoursPipelineVariable() != null
												&& !((ITimerEventStep) boundaryEvt)
														.getTimeout()
														.getDynamicBusinessCalendarHoursPipelineVariable()
														.equals("")) {
											String[] paths = ((ITimerEventStep) boundaryEvt)
													.getTimeout()
													.getDynamicBusinessCalendarHoursPipelineVariable()
													.split("/");
											ILogicalDataItem dm = getLogicalDataItemByDisplayName(
													paths[0], boundaryEvt);
											if (!usedOutputs.contains(dm))
												usedOutputs.add(dm);
										}
										if (((ITimerEventStep) boundaryEvt)
												.getTimeout()
												.getDynamicBusinessCalendarMinutesPipelineVariable() != null
												&& !((ITimerEventStep) boundaryEvt)
														.getTimeout()
														.getDynamicBusinessCalendarMinutesPipelineVariable()
														.equals("")) {
											String[] paths = ((ITimerEventStep) boundaryEvt)
													.getTimeout()
													.getDynamicBusinessCalendarMinutesPipelineVariable()
													.split("/");
											ILogicalDataItem dm = getLogicalDataItemByDisplayName(
													paths[0], boundaryEvt);
											if (!usedOutputs.contains(dm))
												usedOutputs.add(dm);
										}
									}
								}
							}

						}

					}

					// continue with the target step
					collectUsedOutputs(targetStep,
							GeneratorTransitionType.REGULAR, usedOutputs,
							tnFields, outputs, seenSteps);
				}
			}

		}
		
		// Cleanup
		if(usedOutputs != null)
		{
			// a field naming no data item left a null entry
			usedOutputs.remove(null);
			// Runs at every recursion level. The contains checks above keep at most one null and
			// one ProcessData entry, so a single remove of each is enough.
			Iterator iterator = usedOutputs.iterator();
			while (iterator.hasNext()) {
				ILogicalDataItem dm = (ILogicalDataItem)iterator.next();
				
				QName processData = new QName("ProcessNamespace", "ProcessData");
				if (dm.getQName().equals(processData)) {
					usedOutputs.remove(dm);
					break;
				}			
			}
		
		}

	}

	/**
	 * Searches every logical data item of the step's diagram, not just upstream ones, and returns
	 * the first with that display name, or null.
	 */
	private static ILogicalDataItem getLogicalDataItemByDisplayName(
			String displayName, IStep step) {
		List<ILogicalDataItem> dataItems = step.getParentContainer()
				.getBusinessProcessDiagram().listLogicalDataItems();
		Iterator iterator = dataItems.iterator();
		while (iterator.hasNext()) {
			ILogicalDataItem dm = (ILogicalDataItem) iterator.next();
			if (dm.getDisplayName().equals(displayName))
				return dm;
		}
		return null;
	}

	/**
	 * Returns the first diagram data item whose type equals docType, or null when none matches.
	 */
	private static ILogicalDataItem getLogicalDataItemByType(QName docType,
			IStep step) {
		List<ILogicalDataItem> dataItems = step.getParentContainer()
				.getBusinessProcessDiagram().listLogicalDataItems();
		Iterator iterator = dataItems.iterator();
		while (iterator.hasNext()) {
			ILogicalDataItem dm = (ILogicalDataItem) iterator.next();
			if (dm.getType().equals(docType))
				return dm;

		}
		return null;
	}

	/**
	 * Adds to containerStarts every child with no inbound transitions. Nested containers are
	 * searched recursively instead of being added, and children that cannot be transition targets
	 * are skipped. Results reach the caller only through the list it passed in.
	 */
	public static void collectContainerStartSteps(IContainerStep containerStep, List<IStep> containerStarts) {
		if (containerStarts == null)
			containerStarts = new LinkedList<IStep>();

		// get the children of the containerStep and find steps without inbound
		// transitions
		List<INode> children = containerStep.getChildren();

		ListIterator<INode> iter = children.listIterator();
		while (iter.hasNext()) {
			INode node = iter.next();
			if (node instanceof IContainerStep) {				
				collectContainerStartSteps((IContainerStep)node, containerStarts);
			}
			else if (node instanceof ITransitionTarget) {
				// add the node if it has no inbound transitions
				if (((ITransitionTarget) node).getInboundTransitions().size() == 0) {					
					containerStarts.add((IStep) node);
				}
			}
		}
	}

	/*
	 * adds the tn field id to the set of tn fields stored under the given key
	 */
	protected static void setTNFields(Map<String, Set> tnFields, String tnFieldId, String tnFieldKey) {
		// Example: calling it twice with field "po" and key "ns:po" leaves {"po"} under that key.
		// The cast assumes the existing value is a HashSet, which holds for sets created here.
		HashSet<String> fieldSet = null;
		if (tnFields.containsKey(tnFieldKey)) {
			fieldSet = (HashSet<String>) tnFields.get(tnFieldKey);
		} else
			fieldSet = new HashSet<String>();

		fieldSet.add(tnFieldId);
		tnFields.put(tnFieldKey, fieldSet);
	}

	/**
	 * Registers referenced-process input parts. A missing property means there is nothing to do.
	 * After a TN part is registered, the loop moves on to the next part.
	 */
	public static void parseSubProcessInputDocData(ILogicReferencedProcessStartStepModel stepModel, IInputProvider inputStep, String processVersion,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel) {
		// The step must be an IInvokeStep, or the cast throws. Each TN part starts its own
		// collectUsedOutputs walk from the step and looks up its attributes under
		// "namespace:local".
		List<IPart> inputList = (List<IPart>) ((IInvokeStep) inputStep).getExtendedPropertyAsObject(REFPROCESS_INPUT_EXTPROPERTY);
		if (inputList == null) {
			return;
		}
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			IPart dataItem = (IPart) iter.next();

			QName docItem = dataItem.getType();
			String docType = Short.toString(WmISTypes.getISTypeShort(docItem));
			String userName = dataItem.getName();
			String outputMessageNamespaceURI = dataItem.getType().getNamespaceURI();
			String qualname = null;
			if (outputMessageNamespaceURI != null && outputMessageNamespaceURI.length() != 0)
				qualname = outputMessageNamespaceURI + ":" +
				dataItem.getType().getLocalPart();
			else
				qualname = dataItem.getType().getLocalPart();

			String logicServer = stepModel.getLogicServerModel().getLogicServer();
			if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {

				ILogicProcessStepSubscribedTNDocumentModel logicProcessStepSubscribedTNDocumentModel = new LogicProcessStepSubscribedTNDocumentModel();

				logicProcessStepSubscribedTNDocumentModel.setDocumentDimension(FIELD_DIMENSION);
				logicProcessStepSubscribedTNDocumentModel.setDocumentUserName(userName);
				logicProcessStepSubscribedTNDocumentModel.setDocumentQualifiedName(qualname);
				logicProcessStepSubscribedTNDocumentModel.setDocumentType(docType);
				logicProcessStepSubscribedTNDocumentModel.setLogicalServer(logicServer);
				logicProcessStepSubscribedTNDocumentModel.setSenderRole("senderRole");
				logicProcessStepSubscribedTNDocumentModel.setReceiverRole("receiverRole");

				// find subscribed document info
				List<ILogicalDataItem> usedOutputs = new LinkedList<ILogicalDataItem>();
				Map<String, Set> tnFields = new HashMap<String, Set>();

				collectUsedOutputs((IStep) inputStep,
						GeneratorTransitionType.REGULAR, usedOutputs,
						tnFields, null, null);

				if (tnFields.get(qualname) != null) {
					Set attrib = tnFields.get(qualname);
					Iterator attribIter = attrib.iterator();
					String[] attributes = new String[attrib.size()];

					int count = 0;
					while (attribIter.hasNext()) {
						Object attribute = attribIter.next();
						if (attribute != null)
							attributes[count++] = attribute.toString();
					}

					logicProcessStepSubscribedTNDocumentModel.setAttributes(attributes);
				}
				// The TN part is given to the component before the step model, the reverse of the
				// non-TN order below. A failure is printed, and the part may be partly registered.
				try {
					stepGeneratedComponentModel.addSubProcessInputSubscribedDoc(logicProcessStepSubscribedTNDocumentModel.getDocumentQualifiedName());
					stepModel.addSubProcessStepSubscribedDocumentModel(userName, logicProcessStepSubscribedTNDocumentModel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}
			ILogicProcessStepSubscribedDocumentModel inputModel = new LogicProcessStepSubscribedDocumentModel();

			
			inputModel.setDocumentQualifiedName(qualname);

			inputModel.setDocumentUserName(dataItem.getName());
			inputModel.setDocumentDimension(FIELD_DIMENSION);

			inputModel.setDocumentType(RECORDREF_TYPE);
			inputModel.setLogicalServer(stepModel.getLogicServerModel().getLogicServer());
			try {
				stepModel.addSubProcessStepSubscribedDocumentModel(inputModel.getDocumentUserName(), inputModel);
				stepGeneratedComponentModel.addSubProcessInputSubscribedDoc(inputModel.getDocumentQualifiedName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Traverses the infix expression and returns the Prefix notation of the infix
	 * expression
	 * 
	 * @param joinString
	 *            the string which consists of complex join expression
	 * @return the corresponding prefix notation of joinString
	 */
	public static String calculateComplexJoinExpression(String joinString, IBusinessProcessDiagram bpd, String processId) {
		// Example: "(Transition-From-A and Transition-From-B) or Transition-From-C" becomes "( or
		// ( and TX-FROM-A TX-FROM-B ) TX-FROM-C ) ". The steps run in order: shorten the prefix,
		// adjust step ids, space out parentheses, then convert. The stacks start empty for each
		// call.
		Stack _operators = new Stack();
		Stack _operands = new Stack();

		// correctStepIDs looks for "TX-FROM", so the rename has to come first.
		joinString = replace(joinString, "Transition-From", "TX-FROM");
		joinString = correctStepIDs(joinString, bpd);
		joinString = prepareJoinString(joinString);

		return convertExpression(joinString, _operators, _operands, processId);
	}

	/**
	 * Polish the infix expression string. Remove extra blank spaces and insert
	 * blank spaces between parenthesis and operands
	 */
	private static String prepareJoinString(String str) {
		// Collapses runs of spaces and puts spaces around each parenthesis, so every parenthesis
		// becomes its own token. For example, "(A and  B)" becomes "( A and B ) ". The discarded
		// trim result has no effect, since tokens carry no spaces.
		StringTokenizer strtok = new StringTokenizer(str, " ");
		StringBuffer result = new StringBuffer();

		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			token.trim();
			result.append(token + " ");
		}

		str = result.toString();

		str = replace(str, "(", " ( ");
		str = replace(str, ")", " ) ");
		return str;
	}

	/**
	 * <p> Replaces the pattern specified in the string str by the replace string
	 * 
	 */
	private static String replace(String str, String pattern, String replace) {
		// Literal, non-regex replacement of every occurrence. Null or empty input is returned as
		// it is. The pattern must be non-empty, or the scan never advances.
		if ((str == null) || (str.equals("")))
			return str;

		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = str.indexOf(pattern, s)) >= 0) {
			result.append(str.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
		}
		result.append(str.substring(s));
		return result.toString();
	}

	/**
	 * The single string left on the operand stack is the prefix result, with whitespace
	 * normalised. A result containing "xor" has each such operator tagged with the process id. An
	 * empty stack gives "".
	 */
	public static String convertExpression(String infixExp, Stack _operators, Stack _operands, String processId) {

		String prefixExp = "";

		convertSubExpression(infixExp, _operators, _operands);
		if (!_operands.empty()) {
			prefixExp = polishExp(_operands.pop().toString());

			if (prefixExp.indexOf(XOR) != -1)
				prefixExp = generateXORExp(prefixExp, processId);

			return prefixExp;
		} else
			return "";
	}

	/**
	 * Operator words and any token containing "(" go on the operator stack. A token containing ")"
	 * closes the innermost group. Anything else goes on the operand stack. Operators left after
	 * the last token are applied.
	 */
	private static void convertSubExpression(String subInfixExp,
			Stack _operators, Stack _operands) {

		// num of operators and operands in current sub expression
		int inOperators = 0;
		int inOperands = 0;

		StringTokenizer strtok = new StringTokenizer(subInfixExp);
		String compoundToken = null;

		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();

			if (token.equals(OR) || token.equals(AND) || token.equals(XOR)
					|| token.equals(NOT) || token.equals(UNSYNCHRONIZEDOR)
					|| (token.lastIndexOf("(") != -1)) {
				_operators.push(token);
				inOperators++;
			} else if (token.lastIndexOf(")") != -1) {
				// closing parenthesis: make the complete sub expression
				makeExpression(_operators, _operands, inOperators, inOperands);
			} else if (!token.equals(" ")) {
				if (compoundToken != null)
					token = compoundToken + " " + token;

				_operands.push(token);
				compoundToken = null;
				inOperands++;
			}
		}
		if (inOperators > 0 || inOperands > 1)
			makeExpression(_operators, _operands, inOperators, inOperands);
	}

	/**
	 * Pops operators until an opening parenthesis or an empty stack. Each binary operator combines
	 * the top two operands into "( op left right ) ". There is no precedence: "A and B or C" gives
	 * "( and A ( or B C ) )", grouping from the right.
	 */
	private static void makeExpression(Stack _operators, Stack _operands,
			int inOperators, int inOperands) {
		// if no operator then dont make expression
		if (_operators.empty())
			return;

		do {
			// an opening parenthesis ends the current sub expression
			if (((String) _operators.peek()).contains("(")) {
				_operators.pop();
				inOperators--;
				return;
			}

			String operand1 = ((!_operands.empty() ? (String) _operands.pop()
					: ""));
			inOperands--;
			String operator = ((!_operators.empty() ? (String) _operators
					.pop() : ""));
			inOperators--;
			String operand2 = "";

			// "not" takes a single operand; a plain operand X becomes "not X".
			boolean NOT = false;
			if (!operator.equals("not")) {

				operand2 = ((!_operands.empty() ? (String) _operands.pop()
						: ""));
				inOperands--;
			} else
				NOT = true;

			StringBuffer operatorAndOperand = new StringBuffer();
			if (NOT) {
				String notOperand = operand1;
				// A bracketed operand has its outer parentheses replaced. For example, "( and A B
				// ) " becomes "( not  and A B ) ", which polishExp later collapses.
				if (operand1.contains("(") && operand1.contains(")")) {
					notOperand = operand1.substring(operand1.indexOf("( ") + 1, operand1.lastIndexOf(" ) "));
					operatorAndOperand.append("( " + operator + " "
							+ notOperand + " ) ");
				} else
					operatorAndOperand.append(operator + " " + notOperand);
				NOT = false;
			} else {
				// switch the order as its prefix exprssion
				operatorAndOperand.append("( " + operator + " " + operand2
						+ " " + operand1 + " ) ");
			}
			_operands.push(operatorAndOperand.toString());
			inOperands++;
		} while (!_operators.empty());
	}

	/**
	 * Rejoins whitespace-separated tokens with single spaces, leaving one trailing space.
	 */
	private static String polishExp(String prefixExp) {
		StringBuffer polishedPrefixExp = new StringBuffer();
		StringTokenizer strtok = new StringTokenizer(prefixExp);

		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			token.trim();
			polishedPrefixExp.append(token + " ");
		}

		return polishedPrefixExp.toString();
	}

	/**
	 * appends ":" + process id + a random number to every xor operator
	 */
	private static String generateXORExp(String prefixExp, String _processId) {
		// Example: "( xor A B ) " with process id "a/b" gives "( xor:a.b" followed by a random
		// int, then " A B ) ". Slashes in the id become dots, and each occurrence gets its own
		// random number, which may be negative.
		Random rd = new Random();
		StringBuffer buf = new StringBuffer("");
		int xorIndex;
		_processId = _processId.replace('/', '.');
		while (prefixExp.indexOf(XOR) != -1) {
			xorIndex = prefixExp.indexOf(XOR);
			buf.append(prefixExp.substring(0, xorIndex + 3) + ":" + _processId
					+ rd.nextInt());
			prefixExp = prefixExp.substring(xorIndex + 3, prefixExp.length());
		}
		buf.append(prefixExp);
		return buf.toString();
	}

	public static String getXORJoinPrefixString(String processId) {
		// Example: process id "a/b" gives "xor:a.b" followed by a random int, such as
		// "xor:a.b-42"; slashes become dots.
		Random rd = new Random();
		processId = processId.replace('/', '.');
		String buffer = new StringBuilder("xor:").append(processId)
				.append(rd.nextInt()).toString();

		return buffer;
	}

	
	/**
	 * Takes the infix join string as parameter and converts the step id of
	 * every transition token (TX-FROM-...) it contains
	 */
	private static String correctStepIDs(String joinString, IBusinessProcessDiagram bpd) {
		// Every token is rejoined with single spaces, and only tokens containing "TX-FROM" are
		// passed to convertStepIDForComplexJoins.
		StringTokenizer strtok = new StringTokenizer(joinString);
		StringBuffer buf = new StringBuffer();

		while (strtok.hasMoreTokens()) {
			String nextToken = strtok.nextToken();
			if (nextToken.contains("TX-FROM"))
				buf.append(convertStepIDForComplexJoins(nextToken, bpd));
			else
				buf.append(nextToken);
			if (strtok.hasMoreTokens())
				buf.append(" ");
		}

		return buf.toString();
	}

	/**
	 * Converts the step id of a transition token; legacy subprocess
	 * containers get the "_End" suffix
	 */
	private static String convertStepIDForComplexJoins(String transitionString, IBusinessProcessDiagram bpd) {
		// Splits the token after "TX-FROM-" and looks the id up in the diagram; for "TX-FROM-S1",
		// S1 is looked up. A legacy subprocess container gives "TX-FROM-S1_End". A reference, task
		// or manual invoke rebuilds the same text, and any other or unknown step leaves the token
		// unchanged.
		int transIndex = transitionString.indexOf("TX-FROM-");
		String transition = transitionString.substring(0, (transIndex + 8));
		String stepId = transitionString.substring((transIndex + 8));

		IStep step = BpdUtil.getStepInfoFromStepId(bpd, stepId);
	
		if (step instanceof IContainerStep
				&& ((IContainerStep) step).getContainerType().equals(
						IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
			transitionString = transitionString.concat("_End");
		else if (step instanceof IInvokeStep
				&& ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.REFPROCESS)
			transitionString = transition.concat(stepId);
		else if (step instanceof IInvokeStep
				&& (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.TASK
				|| ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.MANUAL))
			transitionString = transition.concat(stepId);
		return transitionString;
	}

	/**
	 * Compares uids without regard to case and returns the uid of the matching step's enclosing
	 * container. It returns null when the step is top level, sits directly in a pool, or is not
	 * found.
	 */
	public static String getParentContainer(String stepid, IPool pool) {
		String containerId = null;
		Map<IUid, IStep> stepMap1 = pool.getMasterStepsMap();
		Iterator iter = stepMap1.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			IStep step = (IStep) entry.getValue();
			String uid = ((IUid) entry.getKey()).getValue();
			if (stepid.equalsIgnoreCase(uid)) {
				if (step.getParentContainer() instanceof IContainerStep
						&& !(step.getParentContainer() instanceof IPool)) {
					containerId = ((IStep) step.getParentContainer()).getUid().toString();
					break;
				}
			}
		}
		return containerId;
	}

	/**
	 * Adds an output, not an input, to the start step: the SubprocessModels document, with
	 * dimension "1" and the record-reference type. The step model must have a logic server model.
	 */
	public static void addDynamicReferencedProcessInputs(ILogicReferencedProcessStartStepModel stepModel, ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel) {

		addOutputToStepModel(
				REFERENCEDPROCESS_DATA, "1", RECORDREF_TYPE, REFERENCEDPROCESS_DATA_QUAL_NAME, stepModel, stepGeneratedComponentModel);
	}

	/**
	 * Adds the exception-transition input at most once; the step's input map is checked by name
	 * first, so repeated calls change nothing.
	 */
	public static void addExceptionTransitionDoc(ILogicProcessStepModel stepModel, ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{
		if(!stepModel.getProcessStepInputPipelineDocumentModels().containsKey(EXCEPTIONTRANSITION_DATA)) {
			addInputToStepModel(EXCEPTIONTRANSITION_DATA, FIELD_DIMENSION, RECORDREF_TYPE, EXCEPTIONTRANSITION_DATA_QUAL_NAME, stepModel, stepGeneratedComponentModel);
		}
	}

	/**
	 * Adds each row's left operand, and its right operand when that is a data item, to usedOutputs
	 * without duplicates. TN documents and TN profiles also record their type's local part in
	 * tnFields.
	 */
	public static void collectConditionVariables(
			List<IWmExpression.IWmExpressionRow> tableRows, List usedOutputs,
			Map<String, Set> tnFields) {

		ListIterator<IWmExpression.IWmExpressionRow> rowIter = tableRows
				.listIterator();
		while (rowIter.hasNext()) {
			IWmExpression.IWmExpressionRow aRow = rowIter
					.next();

			for (int i = 0; i < 2; i++) {
				// process left and right operands

				ILogicalDataItem item = null;
				if (i == 0) {
					item = aRow.getLeftOperand();
				} else if (aRow.getRightOperand() != null
						&& aRow.getRightOperand() instanceof ILogicalDataItem) {
					item = (ILogicalDataItem) aRow.getRightOperand();
				}

				if (item != null) {
					if (!usedOutputs.contains(item)) {
						usedOutputs.add(item);
					}

					// Key example: a TN document type "ns:PO" is stored under "ns:PO", while a TN
					// profile item named "buyer" is stored under "buyer".
					if (item.getType().getNamespaceURI().equals(
							"http://talrero.com/bpm/TnDoc/2006")
							|| item.getType() == WmISTypes.TNPROFILE) {
						String field = item.getType().getLocalPart();
						// TN profiles are keyed by display name, TN documents by qualified type name
						String key = null;
						if (item.getType() == WmISTypes.TNPROFILE)
							key = item.getDisplayName();
						else
							key = item.getType().getNamespaceURI() + ":" + item.getType().getLocalPart();

						setTNFields(tnFields, field, key);
					}
				}
			}
		}
	}

	/**
	 * The three kinds are mutually exclusive. Static sets the value in milliseconds, calendar
	 * delegates to setBusinessCalendarTimeout, and anything else stores the dynamic pipeline
	 * variable.
	 */
	public static void setTimeoutModel(ITimeout timeout, ILogicProcessStepModel stepModel) {
		if(timeout.isTimeoutValueStatic())
		{
			stepModel.setStepTimeoutValueType("static");
			stepModel.setJoinTimeoutMs(timeout.getTimeoutValue());
		}
		else if (timeout.isTimeoutValueCalendar()) {
			stepModel.setStepTimeoutValueType("calendar");
			setBusinessCalendarTimeout(timeout, stepModel);
		}
		else
		{
			stepModel.setStepTimeoutValueType("dynamic");
			stepModel.setJoinTimeoutPipelineVariable(timeout.getDynamicFieldName());
		}
	}

	/**
	 * Pipeline variables are copied only when non-empty. The alias falls back to its static value.
	 * The static duration is always built as "days:hours:minutes".
	 */
	public static void setBusinessCalendarTimeout(ITimeout timeout, ILogicProcessStepModel stepModel)
	{
		if (timeout.getDynamicBusinessCalendarAliasPipelineVariable() != null
				&& !timeout.getDynamicBusinessCalendarAliasPipelineVariable().equals(""))
			stepModel.
			setDynamicBusinessCalendarAliasPipelineVariable(timeout.getDynamicBusinessCalendarAliasPipelineVariable());
		else 
			stepModel.setBusinessCalendarAlias(timeout.getDynamicBusinessCalendarAliasStaticVariable());

		if (timeout.getDynamicBusinessCalendarDaysPipelineVariable() != null
				&& !timeout.getDynamicBusinessCalendarDaysPipelineVariable().equals("")) 
			stepModel.setDynamicBusinessCalendarDaysPipelineVariable(timeout.getDynamicBusinessCalendarDaysPipelineVariable());
		if (timeout.getDynamicBusinessCalendarHoursPipelineVariable() != null
				&& !timeout.getDynamicBusinessCalendarHoursPipelineVariable().equals("")) 
			stepModel.setDynamicBusinessCalendarHoursPipelineVariable(timeout.getDynamicBusinessCalendarHoursPipelineVariable());
		if (timeout.getDynamicBusinessCalendarMinutesPipelineVariable() != null
				&& !timeout.getDynamicBusinessCalendarMinutesPipelineVariable().equals("")) 
			stepModel.setDynamicBusinessCalendarMinutesPipelineVariable(timeout.getDynamicBusinessCalendarMinutesPipelineVariable());

		// Example: days "2", empty hours and minutes "30" give "2:0:30"; every missing part
		// becomes "0".
		String staticCalendarTimeout;

		if (timeout.getDynamicBusinessCalendarDaysStaticVariable() !=null
				&& !timeout.getDynamicBusinessCalendarDaysStaticVariable().equals(""))
			staticCalendarTimeout = timeout.getDynamicBusinessCalendarDaysStaticVariable() +":";
		else
			staticCalendarTimeout="0:";

		if (timeout.getDynamicBusinessCalendarHoursStaticVariable() !=null
				&& !timeout.getDynamicBusinessCalendarHoursStaticVariable().equals(""))
			staticCalendarTimeout += timeout.getDynamicBusinessCalendarHoursStaticVariable()+":";
		else
			staticCalendarTimeout += "0:";

		if (timeout.getDynamicBusinessCalendarMinutesStaticVariable() !=null
				&& !timeout.getDynamicBusinessCalendarMinutesStaticVariable().equals(""))
			staticCalendarTimeout += timeout.getDynamicBusinessCalendarMinutesStaticVariable();
		else
			staticCalendarTimeout += "0";

		stepModel.setStaticBusinessCalendarTimeout(staticCalendarTimeout);

	}


	/**
	 * Within this file, only GHOST_CONTAINER_START changes behaviour, in collectUsedOutputs.
	 */
	public static enum GeneratorTransitionType{

		REGULAR,
		GHOST_CONTAINER_START ,
		GHOST_CONTAINER_END;
	}

	
	/**
	 * Drops the first EDA_NAMESPACE.length() characters of eventName and prefixes "Event". Every
	 * "/" in the result then becomes "::"; for example, a remainder of "/orders/Created" gives
	 * "Event::orders::Created". A name shorter than the namespace makes substring throw.
	 */
	private static String getEDAEventDestinationName(String eventName) {
		StringBuffer destinationName = new StringBuffer("Event");
	
		// drop the namespace from the event
		destinationName.append(eventName.substring(IGeneratorConstants.EDA_NAMESPACE.length()));
		
		return destinationName.toString().replaceAll("/", "::");
	}

}
