// Stand-in for the vendor's com.wm.app.prt.model.BaseStep: the process-runtime definition of one
// step of a process fragment. It holds the step's identity, its input and output transitions,
// subscribed and published documents, boundary events, join, timeout, retry and logging settings.
package com.wm.app.prt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseStep implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stepId;
    private String stepLabel;
    private boolean isStart;
    private boolean isSubEnd;
    private boolean isSynchronizationPoint;
    private String containerId;
    private String serviceName;
    private String servicePackage;
    private boolean skip;
    private boolean parallelExecute;
    private boolean suppressUnsatisfiedJoin;
    private boolean beginsCompensatingTransaction;
    private String correlField;
    private String correlService;
    private String[] globalDataCopy;
    private StandardLoopCharacteristic loopCharacteristic;
    private int retryMax;
    private int stepRetryCount;
    private int stepRetryInterval;

    private final List<String> inputTransitions = new ArrayList<String>();
    private final List<PRTTransitionOutputDef> outputTransitions = new ArrayList<PRTTransitionOutputDef>();
    private final List<Object> inputDocuments = new ArrayList<Object>();
    private final List<PRTPublishedDocOutputDef> outputDocuments = new ArrayList<PRTPublishedDocOutputDef>();
    private final List<LoggedField> loggedFields = new ArrayList<LoggedField>();
    private List<BoundaryEvent> boundaryEvents;
    private List<LoggedDocument> loggedInputFields;
    private List<LoggedDocument> loggedOutputFields;

    private PRTTransitionOutputDef errorTransition;
    private PRTTransitionOutputDef containerErrorTransition;
    private PRTTransitionOutputDef retryTransition;
    private PRTTransitionOutputDef timeoutTransition;
    private PRTTransitionOutputDef unsatisfiedJoinTransition;
    private PRTTransitionOutputDef subprocessTransition;

    private long timeoutMs;
    private String timeoutType;
    private long stepTimeoutMs;
    private String stepTimeoutType;
    private String stepTimeoutExpr;
    private String stepTimeoutPipelineVariable;

    private String joinExpression;
    private boolean xPathJoinExpression;
    private String joinTimeoutExpr;
    private String joinTimeoutBusiness;
    private String joinTimeoutPipelineVariable;
    private String joinTimeoutBusinessDaysPipelineVariable;
    private String joinTimeoutBusinessHoursPipelineVariable;
    private String joinTimeoutBusinessMinutesPipelineVariable;
    private String businessCalendarAlias;
    private String businessCalendarAliasPipelineVariable;

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepLabel(String stepLabel) {
        this.stepLabel = stepLabel;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void setIsSubEnd(boolean isSubEnd) {
        this.isSubEnd = isSubEnd;
    }

    public void setIsSynchronizationPoint(boolean isSynchronizationPoint) {
        this.isSynchronizationPoint = isSynchronizationPoint;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setParallelExecute(boolean parallelExecute) {
        this.parallelExecute = parallelExecute;
    }

    public void setSuppressUnsatisfiedJoin(boolean suppressUnsatisfiedJoin) {
        this.suppressUnsatisfiedJoin = suppressUnsatisfiedJoin;
    }

    public void setBeginsCompensatingTransaction(boolean beginsCompensatingTransaction) {
        this.beginsCompensatingTransaction = beginsCompensatingTransaction;
    }

    public void setCorrelField(String correlField) {
        this.correlField = correlField;
    }

    public void setCorrelService(String correlService) {
        this.correlService = correlService;
    }

    public String[] getGlobalDataCopy() {
        return globalDataCopy;
    }

    public void setGlobalDataCopy(String[] globalDataCopy) {
        this.globalDataCopy = globalDataCopy;
    }

    public void setLoopCharacteristic(StandardLoopCharacteristic loopCharacteristic) {
        this.loopCharacteristic = loopCharacteristic;
    }

    public void setRetryMax(int retryMax) {
        this.retryMax = retryMax;
    }

    public void setStepRetryCount(int stepRetryCount) {
        this.stepRetryCount = stepRetryCount;
    }

    public void setStepRetryInterval(int stepRetryInterval) {
        this.stepRetryInterval = stepRetryInterval;
    }

    /** Names the step a transition into this step comes from. */
    public void addInputTransition(String sourceStepId) {
        inputTransitions.add(sourceStepId);
    }

    /** Adds a transition out of this step to the given step on the given logical server. */
    public PRTTransitionOutputDef addOutputTransition(String targetServerId, String targetStepId, String condition,
            String[] pipeKeys, String destination) {
        PRTTransitionOutputDef def = new PRTTransitionOutputDef();
        def.targetServerId = targetServerId;
        def.targetStepId = targetStepId;
        def.condition = condition;
        def.pipeKeys = pipeKeys;
        def.destination = destination;
        outputTransitions.add(def);
        return def;
    }

    /** Subscribes the step to a published document. */
    public PRTPublishedDocInputDef addInputPublish(String docName, String docType, boolean isSubprocessDoc) {
        PRTPublishedDocInputDef def = new PRTPublishedDocInputDef();
        def.docName = docName;
        def.docType = docType;
        def.isSubprocessDoc = isSubprocessDoc;
        inputDocuments.add(def);
        return def;
    }

    /** Subscribes the step to an e-form document kept in a content repository. */
    public PRTPublishedDocInputDef addInputEForm(String docName, String docType, boolean isSubprocessDoc,
            String eFormTemplate, String contentRepository) {
        PRTPublishedDocInputDef def = addInputPublish(docName, docType, isSubprocessDoc);
        def.eFormTemplate = eFormTemplate;
        def.contentRepository = contentRepository;
        return def;
    }

    /** Subscribes the step to a trading-networks business document. */
    public void addInputBizDoc(PRTBizDocInputDef bizDoc) {
        inputDocuments.add(bizDoc);
    }

    /** Publishes a document when the step completes. */
    public PRTPublishedDocOutputDef addOutputPublish(String docName, String docType, boolean isSubprocessDoc,
            String referencedProcessId) {
        PRTPublishedDocOutputDef def = new PRTPublishedDocOutputDef();
        def.docName = docName;
        def.docType = docType;
        def.isSubprocessDoc = isSubprocessDoc;
        def.referencedProcessId = referencedProcessId;
        outputDocuments.add(def);
        return def;
    }

    /** Publishes a document to a JMS destination through the given connection alias. */
    public PRTPublishedDocOutputDef addOutputPublish(String docName, String docType, boolean isSubprocessDoc,
            String referencedProcessId, String jmsDestination, String jmsAliasConnection) {
        PRTPublishedDocOutputDef def = addOutputPublish(docName, docType, isSubprocessDoc, referencedProcessId);
        def.destination = jmsDestination;
        def.aliasName = jmsAliasConnection;
        return def;
    }

    /** Logs a field of the step's input or output pipeline. */
    public void addLoggedField(String fieldName, String fieldAlias, String recordName, int type, String fieldId,
            boolean isGlobal, boolean isInput) {
        LoggedField field = new LoggedField(fieldName, fieldAlias, isGlobal, type);
        field.recordName = recordName;
        field.fieldId = fieldId;
        field.isInput = isInput;
        loggedFields.add(field);
    }

    public void setLoggedInputFields(List<LoggedDocument> loggedInputFields) {
        this.loggedInputFields = loggedInputFields;
    }

    public void setLoggedOutputFields(List<LoggedDocument> loggedOutputFields) {
        this.loggedOutputFields = loggedOutputFields;
    }

    public List<BoundaryEvent> getBoundaryEvents() {
        return boundaryEvents;
    }

    public void addBoundaryEvent(BoundaryEvent event) {
        if (boundaryEvents == null) {
            boundaryEvents = new ArrayList<BoundaryEvent>();
        }
        boundaryEvents.add(event);
    }

    public void setErrorTransition(PRTTransitionOutputDef errorTransition) {
        this.errorTransition = errorTransition;
    }

    public void setContainerErrorTransition(PRTTransitionOutputDef containerErrorTransition) {
        this.containerErrorTransition = containerErrorTransition;
    }

    public void setRetryTransition(PRTTransitionOutputDef retryTransition) {
        this.retryTransition = retryTransition;
    }

    public void setTimeoutTransition(PRTTransitionOutputDef timeoutTransition) {
        this.timeoutTransition = timeoutTransition;
    }

    public void setUnsatisfiedJoinTransition(PRTTransitionOutputDef unsatisfiedJoinTransition) {
        this.unsatisfiedJoinTransition = unsatisfiedJoinTransition;
    }

    public void setSubprocessTransition(PRTTransitionOutputDef subprocessTransition) {
        this.subprocessTransition = subprocessTransition;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setTimeoutType(String timeoutType) {
        this.timeoutType = timeoutType;
    }

    public void setStepTimeoutMs(long stepTimeoutMs) {
        this.stepTimeoutMs = stepTimeoutMs;
    }

    public void setStepTimeoutType(String stepTimeoutType) {
        this.stepTimeoutType = stepTimeoutType;
    }

    public void setStepTimeoutExpr(String stepTimeoutExpr) {
        this.stepTimeoutExpr = stepTimeoutExpr;
    }

    public void setStepTimeoutPipelineVariable(String stepTimeoutPipelineVariable) {
        this.stepTimeoutPipelineVariable = stepTimeoutPipelineVariable;
    }

    public String getJoinExpression() {
        return joinExpression;
    }

    public void setJoinExpression(String joinExpression) {
        this.joinExpression = joinExpression;
    }

    public void setXPathJoinExpression(boolean xPathJoinExpression) {
        this.xPathJoinExpression = xPathJoinExpression;
    }

    public void setjoinTimeoutExpr(String joinTimeoutExpr) {
        this.joinTimeoutExpr = joinTimeoutExpr;
    }

    public void setJoinTimeoutBusiness(String joinTimeoutBusiness) {
        this.joinTimeoutBusiness = joinTimeoutBusiness;
    }

    public void setJoinTimeoutPipelineVariable(String joinTimeoutPipelineVariable) {
        this.joinTimeoutPipelineVariable = joinTimeoutPipelineVariable;
    }

    public void setJoinTimeoutBusinessDaysPipelineVariable(String variable) {
        this.joinTimeoutBusinessDaysPipelineVariable = variable;
    }

    public void setJoinTimeoutBusinessHoursPipelineVariable(String variable) {
        this.joinTimeoutBusinessHoursPipelineVariable = variable;
    }

    public void setJoinTimeoutBusinessMinutesPipelineVariable(String variable) {
        this.joinTimeoutBusinessMinutesPipelineVariable = variable;
    }

    public void setBusinessCalendarAlias(String businessCalendarAlias) {
        this.businessCalendarAlias = businessCalendarAlias;
    }

    public void setBusinessCalendarAliasPipelineVariable(String variable) {
        this.businessCalendarAliasPipelineVariable = variable;
    }
}
