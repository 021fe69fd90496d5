/*
 * Supplies fixed key-to-text pairs through the standard ResourceBundle mechanism:
 * ResourceBundle.getBundle loads the class, the table is built from getContents, and getString
 * calls then return the text for a key. Keys under generator.dom map to camel-case names such as
 * processId and stepLabel, while the other generator keys map to progress and error messages with
 * numbered placeholders {0}, {1} and {2}. Because the class name carries no locale suffix, it is
 * the base bundle that getBundle falls back to when no locale-specific bundle matches.
 */
package com.talrero.process.generator.util;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates this class through its public no-argument constructor, here the
 * implicit default one; adding a constructor with parameters without also declaring a no-argument
 * one would make loading fail. The base name passed to getBundle is the fully qualified class
 * name.
 */
public class CodeGenMessages extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this lazily on the first lookup and copies the pairs into a map, so
	 * later lookups on the same instance do not call it again. Every key must be a String and no
	 * key or value may be null, or building the map throws; when a key appears twice, the later
	 * row replaces the earlier one.
	 */
	public Object[][] getContents() {
		// Returns the shared static array itself; row order does not affect lookup beyond deciding
		// which of two equal keys wins. A key absent here makes getString throw
		// MissingResourceException once any parent bundles have also been searched.
		return contents;
	}

	/**
	 * Each row holds a key and then its text, and keys are matched exactly with case included, so
	 * generator.dom.customlogfieldID and generator.dom.conditionGlobalDataList must be written as
	 * shown. Formatted with java.text.MessageFormat, generator.movingFlowService with arguments A,
	 * B and C gives "A" : Moving flow service "B" to "C"...., and any single quote added to a text
	 * would need doubling to appear. One text contains a newline escape, so that message spans two
	 * lines.
	 */
	static final Object contents[][] = { { "unknownKey", "unknown" }, { // Other dom
																		// related
																		// XML keys
			"generator.dom.businessprocess", "businessProcess" },
			{ "generator.dom.processlabel", "processLabel" },
			{ "generator.dom.deploymentInfo", "deploymentInfo" },
			{ "generator.dom.trigger", "trigger" },
	        { "generator.dom.triggerName", "triggerName" },
	        { "generator.dom.fragmentName", "fragmentName" },		
			{ "generator.dom.processid", "processId" },
			{ "generator.dom.processstep", "processStep" },
			{ "generator.dom.stepid", "stepId" },
			{ "generator.dom.steplabel", "stepLabel" },
			{ "generator.dom.logicalserver", "logicalServer" },
			{ "generator.dom.selectedservice", "selectedService" },
			{ "generator.dom.join", "join" },
			{ "generator.dom.joinexpression", "joinExpression" },
			{ "generator.dom.timeoutms", "timeoutMs" },
			{ "generator.dom.timeoutstepid", "timeoutStepId" },
			{ "generator.dom.retrystepid", "retryStepId" },
			{ "generator.dom.retrymax", "retryMax" },
			{ "generator.dom.retrystep", "retryStep" },
			{ "generator.dom.errorstepid", "errorStepId" },
			{ "generator.dom.timeoutstep", "timeoutStep" },
			{ "generator.dom.errorstep", "errorStep" },
			{ "generator.dom.hasnodechanged", "hasNodeChanged" },
			{ "generator.dom.steptype", "stepType" },
			{ "generator.dom.step", "step" },
			{ "generator.dom.workflowstep", "workFlowStep" },
			{ "generator.dom.subprocessstep", "subprocessStep" },
			{ "generator.dom.isstartnode", "isStartNode" },
			{ "generator.dom.dataitem", "dataItem" },
			{ "generator.dom.sourcestep", "sourceStep" },
			{ "generator.dom.sourcesteps", "sourceSteps" },
			{ "generator.dom.record", "record" },
			{ "generator.dom.recordtype", "recordType" },
			{ "generator.dom.recordqualname", "recordQualName" },
			{ "generator.dom.recordusername", "recordUserName" },
			{ "generator.dom.recordfilter", "recordFilter" },
			{ "generator.dom.stepinputtransitions", "stepInputTransitions" },
			{ "generator.dom.stepoutputtransitions", "stepOutputTransitions" },
			{ "generator.dom.internalinputtransition", "internalInputTransition" },
			{ "generator.dom.externalinputtransition", "externalInputTransition" },
			{ "generator.dom.internaloutputtransition", "internalOutputTransition" },
			{ "generator.dom.externaloutputtransition", "externalOutputTransition" },
			{ "generator.dom.targetstepid", "targetStepId" },
			{ "generator.dom.conditionexpression", "conditionExpression" },
			{ "generator.dom.internaloutputs", "internalOutputs" },
			{ "generator.dom.externaloutputs", "externalOutptus" },
			{ "generator.dom.servers", "servers" },
			{ "generator.dom.serverinfo", "serverInfo" },
			{ "generator.dom.physicalserver", "physicalServer" },
			{ "generator.dom.host", "host" },
			{ "generator.dom.port", "port" },
			{ "generator.dom.user", "user" },
			{ "generator.dom.password", "password" },
			{ "generator.dom.isproxy", "isProxy" },
			{ "generator.dom.issecure", "isSecure" },
			{ "generator.dom.proxyname", "proxyName" },
			{ "generator.dom.proxyusername", "proxyUserName" },
			{ "generator.dom.proxypassword", "proxyPassword" },
			{ "generator.dom.secureproxyname", "secureProxyName" },
			{ "generator.dom.secureproxyusername", "secureProxyUserName" },
			{ "generator.dom.secureproxypassword", "secureProxyPassword" },
			{ "generator.dom.senderrole", "senderRole" },
			{ "generator.dom.receiverrole", "receiverRole" },
			{ "generator.dom.subprocessinvoketran", "isSubprocessInvoke" },
			{ "generator.dom.subprocessreturntran", "isSubprocessReturn" },
			{ "generator.dom.issplitstep", "isSplitStep" },
			{ "generator.dom.pipekeys", "pipekeys" },
			{ "generator.dom.pipekey", "pipekey" },
			{ "generator.dom.conditionGlobalDataList", "conditionGlobalDataList" },
			{ "generator.dom.conditionGlobalData", "conditionGlobalData" },
			{ "generator.dom.package", "package" },
			{ "generator.dom.interface", "interface" },
			{ "generator.dom.flowservice", "flowService" },
			{ "generator.dom.rmiport", "rmiport" },
			{ "generator.dom.workflowserver", "wfserver" },
			{ "generator.dom.tndocattributes", "attributes" },
			{ "generator.dom.tndocattribute", "attribute" },
			{ "generator.dom.senderfields", "senderFields" },
			{ "generator.dom.senderfield", "senderField" },
			{ "generator.dom.receiverfields", "receiverFields" },
			{ "generator.dom.receiverfield", "receiverField" },
			{ "generator.dom.customlogdata", "customLogData" },
			{ "generator.dom.customlogdatadef", "customLogDataDef" },
			{ "generator.dom.customlogfieldname", "customLogFieldName" },
			{ "generator.dom.customlogfieldalias", "customLogFieldAlias" },
			{ "generator.dom.customlogfieldID", "customLogFieldID" },
			{ "generator.dom.customlogfieldtype", "customLogFieldType" },
			{ "generator.dom.customlogrecordname", "customLogRecordName" },			

			// Generator related MsgIDs
			{ "generator.genstep", "Generating step \"{0}\"...." },
			{ "generator.errorworkflow", "Error generating Workflow: \"{0}\"...." },
			{ "generator.generatingFlowServices", "Generating flow services for \"{0}\"...." },
			{ "generator.genflowservice", "\"{0}\" : Generating flow service...." },
			{ "generator.movingFlowService", "\"{0}\" : Moving flow service \"{1}\" to \"{2}\"...." },
			{ "generator.changingFlowServicesToInvoke", "\"{0}\" : Changing component to invoke from \"{1}\" to \"{2}\"...." },
			{ "generator.updatingInputSignatureOfWrapperFlow",
					"\"{0}\" : Updating input signature of wrapper flow service \"{1}\"...." },
			{ "generator.updatingOutputSignatureOfWrapperFlow",
					"\"{0}\" : Updating output signature of wrapper flow service \"{1}\"...." },
			{ "generator.movingFlowServicesToNewPacakge", "\"{0}\" : Moving flow services from \"{1}\" to \"{2}\"...." },
			{ "generator.regenflowservice", "\"{0}\" : Regenerating flow service...." },			      
            { "generator.generatingPRTFragments", "Generating Process Runtime Fragments..." },
            { "generator.generatingPRTFragment", "Generating PRT fragment for \"{0}\" logical server..." },
            { "generator.savingPRTFragments", "Saving PRT fragment for \"{0}\" logical server..." },
            { "generator.generatingTriggers", "Generating triggers for \"{0}\"..." },
            { "generator.generatingTrigger", "Generating trigger for \"{0}\" logical server..." },
            { "generator.addingstepruntimeinfo", "\"{0}\" : Adding step runtime model info...." },
			{ "generator.unabletoconnect", "Unable to connect to logical server \"{0}\"...." },
			{ "generator.unableToCleanupTriggersLockedByAnotherUser",
			  "Unable to clean up trigger from prior generation for logical server \"{0}\". Trigger is locked by another user...." },
		    { "generator.unableToCreateTriggersLockedByAnotherUser",
		      "Unable to create trigger for logical server \"{0}\". Trigger is locked by another user...." },
		    { "generator.cleanup", "Deleting triggers/process runtime data of un-associated logical servers...." },
		    { "generator.noRecord", "Record \"{0}\" is not present on server...." },

			{ "generator.emptyString", "" }, { "generator.dom.flowstodelete", "flowsToDelete" },
			{ "generator.dom.flowtodelete", "flowToDelete" },
			{ "generator.dom.flowqualname", "flowQualName" },
			{ "generator.dom.generatedflow", "generatedflow" },
			{ "generator.dom.correlationservice", "correlationService" },
			{ "generator.dom.additionalsetting", "additionalSetting" },
			{ "generator.dom.field", "field" },
			{ "generator.dom.fieldname", "fieldName" },
			{ "generator.dom.fieldvalue", "fieldValue" },
			{ "generator.dom.structure", "structure" },
			{ "generator.dom.focalrole", "focalrole" },
			{ "generator.dom.dimension", "dimension" },
			{ "generator.unabletoconnecttoWF",
					"Unable to connect to Workflow \"{0}\" through Broker.\n Possible configuration problem." },
			{ "generator.unableToEnableModel", "Unable to enable the process model." },
			{ "generator.cannotConnectToProcessAudit",
					"Unable to enable the process model. Process Audit Log is not setup for DB storage." },			
			{ "generator.unableToCleanupFragments",
					"Unable to clean up last generated PRT fragment on logical server \"{0}\". This logical server is not defined or does not have a physical server mapping." }
			
			};
}
