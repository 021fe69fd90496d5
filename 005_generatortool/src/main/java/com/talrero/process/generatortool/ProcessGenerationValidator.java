/*
 * Checks a process diagram for problems that would block or spoil code generation, recording each
 * finding as a numbered message on an error list or a warning list that callers read after
 * validate returns. The constructor fixes one internal pool and caches its step collection and
 * transitions. Nearly every check walks that collection, and many open Integration Server clients
 * through a connection manager built from the logical-to-physical server map to ask whether
 * packages, documents, services, calendar aliases and content repositories exist there. validate
 * runs the checks in a set order: the internal-pool, server-state and process-id checks end it at
 * once on failure, while most later checks still run after a failure so their messages are
 * gathered. The message counter and both lists are instance state, so calling validate again on
 * the same object adds to them.
 */
package com.talrero.process.generatortool;

import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.plugins.parsers.modelerfile.ConditionGenerator;
import com.talrero.process.generator.util.ImplException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmBusinessRuleDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.ProcessIDUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * 
 * Performs pre-validation on a Process Model file prior to its generation into code. Returns any such faults as collections of CodeGenMessage.
 */
public class ProcessGenerationValidator {
    /**
     * The diagram under check; it supplies the process name, version, id, package name, timeout
     * settings and the set of pools.
     */
    private IBusinessProcessDiagram bpd;
    /**
     * Pool chosen by BpdUtil.getAnInternalPool; only its steps and transitions feed the per-step
     * checks, while the container checks walk every pool in the diagram.
     */
    private IPool pool;
    /**
     * Values of the chosen pool's master step map, taken once in the constructor and iterated by
     * most checks.
     */
    private Collection<IStep> stepsList;
    /**
     * Transitions of the chosen pool, walked only by ValidateTransitions.
     */
    private List<ITransition> transitions;
    /**
     * Opens Integration Server clients by logical server name; built from the same map held in
     * logicalToPhysicalMapList.
     */
    private GeneratorConnectionManager connMgr;

    /**
     * Joins a namespace URI and a local part into an Integration Server qualified name, so
     * namespace "orders.docs" with local part "Order" becomes "orders.docs:Order".
     */
    private static String COLON = ":"; //$NON-NLS-1$

    /**
     * Errors in the order they are found; getErrors hands this list itself to the caller.
     */
    private List<CodeGenMessage> errorStack;
    /**
     * Warnings in the order they are found; checkInternalPool also puts its message here.
     */
    private List<CodeGenMessage> warningStack;

    /**
     * Running number shared by every check; all checks except checkEFormJCRExists give a message
     * the current value and then add one, while that method adds one first, so ids need not run
     * without gaps.
     */
    private int messageId = 0;

    /**
     * Holds the process name and then the process version, passed as extra arguments to many
     * messages.
     */
    Vector<String> codeGenMessageArgs;

    /**
     * Selects which package PackagesFoundonIS looks for.
     */
    private static final int PRT = 1;
    private static final int TASK = 2;
    private static final int WMBUSINESSRULE = 3;

    /**
     * Splits a filter field path, so "order/items[2]/qty" gives the segments order, items[2] and
     * qty.
     */
    private static String FIELD_PATH_SEPARATOR = "/";

    /**
     * Log handed to ConditionGenerator when a subscription filter is turned into a broker filter
     * string.
     */
    IGeneratorLog genLog = null;

    /**
     * Maps logical server names to connection details; values are cast to ISConnectionSpec when a
     * TN document is loaded, and the map also feeds the connection manager and the loading of
     * expression field types.
     */
    Properties logicalToPhysicalMapList;

    /**
     * Every field is filled from the diagram here, so the diagram must already hold an internal
     * pool that BpdUtil.getAnInternalPool returns, since that pool's step map and transitions are
     * read straight away.
     */
    public ProcessGenerationValidator(IBusinessProcessDiagram businessProcessDiagram, IGeneratorLog genLog, Properties logicalToPhysicalMapList) {
        this.bpd = businessProcessDiagram;
        this.logicalToPhysicalMapList = logicalToPhysicalMapList;
        this.pool = BpdUtil.getAnInternalPool(bpd);
        this.stepsList = pool.getMasterStepsMap().values();
        this.transitions = pool.listTransitions();
        connMgr = new GeneratorConnectionManager(logicalToPhysicalMapList);
        errorStack = new LinkedList<CodeGenMessage>();
        warningStack = new LinkedList<CodeGenMessage>();
        // The two entries added below reach messages in this order, name first.
        codeGenMessageArgs = new Vector<String>();
        codeGenMessageArgs.add(bpd.getProcessName());
        codeGenMessageArgs.add(bpd.getProcessVersion());
        this.genLog = genLog;
    }

    /**
     * Performs validations on the internal BPD. Returns true if no faults
     * 
     * @return
     */
    public boolean validate() {
        // valid stays true through the first three checks, which return false at once instead of
        // setting it.
        boolean valid = true;
        // The loop-count warning runs first and on every call, before any check can end
        // validation.
        maxLoopCountFieldWarning();
        // With no step in an internal pool there is nothing to generate, so the later checks are
        // skipped.
        if (!checkInternalPool()) {
            return false;
        }

        // A server missing WmPRT, a failed connection or a failing eForm repository stops
        // validation here, before checks that ask the same servers for documents and services.
        if (!checkLogicalServerState()) {
            return false;
        }

        // valid is always true at this point, so the process id length is always checked, and a
        // failure ends validation.
        if (valid)
            if (!ValidateProcessIdKey()) {
                return false;
            }

        // This result becomes the starting value for the chain of checks below.
        if (valid)
            valid = validateProcessBusinessCalendar();

        // Only adds a warning and never changes the result.
        warnProjectNamePunyCoded();
        // Each check below runs whether or not an earlier one failed, so all their messages are
        // gathered; the else branch calls the check only for its messages, and once valid is false
        // it stays false.
        if (valid)
            valid = checkSubscriptionsExist();
        else
            checkSubscriptionsExist();
        if (valid)
            valid = checkPublicationsExist();
        else
            checkPublicationsExist();
        if (valid)
            valid = checkISServicesExist();
        else
            checkISServicesExist();
        if (valid)
            valid = ValidateTransitions();
        else
            ValidateTransitions();
        if (valid)
            valid = ValidateSubscriptionFilterFieldNames();
        else
            ValidateSubscriptionFilterFieldNames();
        if (valid)
            valid = ValidateFilterString();
        else
            ValidateFilterString();
        if (valid)
            valid = ValiateContainerStartSteps();
        else
            ValiateContainerStartSteps();

        if (valid)
            valid = validateBoundaryEventsOnContainers();
        else
            validateBoundaryEventsOnContainers();
        if (valid)
            valid = checkBusinessCalendarExist();
        else
            checkBusinessCalendarExist();
        // Rule step checks run only while every earlier check has passed; they add only warnings,
        // and their result is not used.
        if (valid)
            ValidateWmRuleSteps();

        return valid;
    }

    /**
     * Returns the list itself, so messages from a later validate call on this object show up in
     * what a caller already holds.
     */
    public Collection<CodeGenMessage> getErrors() {
        return errorStack;
    }

    /**
     * Returns the warning list itself, including the message checkInternalPool adds when no step
     * lies in an internal pool.
     */
    public Collection<CodeGenMessage> getWranings() {
        return warningStack;
    }

    /**
     * Raises a Warning if the Project Name contains invalid characters that might be encoded.
     */
    public void warnProjectNamePunyCoded() {
        // ProcessIDUtil.isPunyCoded decides; the package name checked here is what the message
        // calls the project name.
        if (ProcessIDUtil.isPunyCoded(bpd.getPackageName())) {
            // The first message argument is a fixed list of characters shown to the user, the
            // second the package name; the message carries no step id.
            CodeGenMessage msg = new CodeGenMessage(this.messageId, null,
                    Messages.getString("ProcessGenerationValidator.Warning.ProjectNamePunycoded", new Object[] { "- #&@^!%*:$./\\`;,~+=)(|}{][><\"", bpd.getPackageName() }), "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
            this.messageId++;
            warningStack.add(msg);
        }
    }

    /**
     * Validates IS State
     * 
     * @return
     */
    public boolean checkLogicalServerState() {
        // Checks each distinct logical server once, in the order its first qualifying step
        // appears, and returns false when any server lacks WmPRT, cannot be reached or fails an
        // eForm repository check.
        boolean valid = true;
        List<String> checkedLogicalServer = new LinkedList<String>();
        IStep step;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            // A pool step whose pool is external is skipped before its server is read or recorded.
            if (step instanceof IPoolStep) {
                IPool pool = ((IPoolStep) step).getPool();
                if (pool != null && pool.isExternal()) {
                    // ignore external pools
                    continue;
                }
            }
            String logicalServer = step.getLogicalServer();

            // Timer event steps are skipped before their server is recorded, so they add nothing
            // to the distinct server count used for the volatile tracking warning.
            if (step instanceof ITimerEventStep) {
                continue;
            }

            // A server is recorded before it is checked, so later steps on the same server,
            // receive steps included, are not checked again here, and every message for that
            // server carries the first step's id.
            if (checkedLogicalServer.contains(logicalServer))
                continue;
            checkedLogicalServer.add(logicalServer);

            try {
                // Clearing the client cache makes the package and repository lookups below ask the
                // server afresh.
                IIntegrationServerClient isClient = connMgr.getConnectionToIS(logicalServer);
                isClient.clearCache();

                // Without WmPRT the server gets an error, and continue skips its eForm and task
                // client checks.
                if (!PackagesFoundonIS(isClient, logicalServer, PRT)) {
                    valid = false;
                    CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("PRTFragmentGenerator.WmPrt.Unavailable", new Object[] { logicalServer }), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                    this.messageId++;
                    errorStack.add(msg);
                    continue;
                }

                // Only check EForm JCR's for Receive steps
                if (step instanceof IReceiveStep) {
                    IReceiveStep eForm = (IReceiveStep) step;
                    // The eForm check is placed first in the conjunction so it runs even when
                    // valid is already false.
                    if (eForm.isEForm())
                        valid = checkEFormJCRExists(eForm, logicalServer, isClient) && valid;
                }

                // A missing WmTaskClient is only a warning and leaves valid as it is.
                if (!PackagesFoundonIS(isClient, logicalServer, TASK)) {
                    CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("PRTFragmentGenerator.wmtaskclient.Unavailable", new Object[] { logicalServer }), "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
                    this.messageId++;
                    warningStack.add(msg);
                    continue;
                }

            } catch (Exception e) {
                // Any exception here, from connecting, from the package lookups or from the eForm
                // invoke, is printed and becomes an unreachable-server error for this step.
                e.printStackTrace();
                CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.unableToConnectToIS", new Object[] { logicalServer }), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                e.getMessage();
                e.toString();
                this.messageId++;
                errorStack.add(msg);
                valid = false;
            }
        }
        // Volatile tracking with steps on more than one distinct server gets a warning; for
        // example steps on logical servers A and B give a size of 2 and one warning, while steps
        // only on A give none.
        if (bpd.isVolatileTracking() && checkedLogicalServer.size() > 1) {
            CodeGenMessage msg = new CodeGenMessage(this.messageId, "", Messages.getString("ProcessGenerationValidator.distributedVolatileTracking"), "", "Warning"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            this.messageId++;
            warningStack.add(msg);
        }
        return valid;
    }

    /**
     * Validate that any EForm provider exists and is up.
     * 
     * @param step
     * @param logicalServer
     * @param isClient
     * @return
     * @throws IntegrationServerConnectionException
     */
    private boolean checkEFormJCRExists(IReceiveStep step, String logicalServer, IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
        // Asks the server whether a content repository with the step's friendly name serves the
        // step's output document type, then tests three reply flags in turn, exists, jcrRunning
        // and jcrMatches; the first false one adds its own error and becomes the result, and true
        // comes back only when all three are true. Exceptions from the invoke are left to the
        // caller, which reports the server as unreachable.
        boolean valid;
        // Call jcrExists, passing friendly name & doc type

        IData jcr = IDataFactory.create();
        IDataCursor cursor = jcr.getCursor();
        String friendlyName = step.getEFormContentRepositoryFriendlyName();
        cursor.insertAfter("friendlyName", friendlyName); //$NON-NLS-1$
        QName subMsgType = step.getOutputMessageType();
        // The output type is sent in the same "namespace:local" form the subscription check uses
        // for document names.
        String docType = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();
        cursor.insertAfter("docType", docType); //$NON-NLS-1$
        // The input cursor is released before the invoke; the cursor variable is then reused to
        // read the reply.
        cursor.destroy();
        IData output = isClient.invoke("wm.prt.eforms", "jcrExists", jcr); //$NON-NLS-1$ //$NON-NLS-2$
        cursor = output.getCursor();
        valid = IDataUtil.getBoolean(cursor, "exists"); //$NON-NLS-1$
        if (!valid) {
            // Failed - name/doctype combination must not exist
            messageId++;
            CodeGenMessage eFormMsg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("PRTFragmentGenerator.EForm.JCRError", new Object[] { friendlyName, logicalServer }), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
            errorStack.add(eFormMsg);
        } else {
            // Also need to ensure that current JCR is running
            valid = IDataUtil.getBoolean(cursor, "jcrRunning"); //$NON-NLS-1$
            if (!valid) {
                messageId++;
                CodeGenMessage eFormJCRDownMsg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("PRTFragmentGenerator.EForm.JCRDown", new Object[] { friendlyName, logicalServer }), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                errorStack.add(eFormJCRDownMsg);
            } else {
                // Also need to ensure the output doc types match
                valid = IDataUtil.getBoolean(cursor, "jcrMatches"); //$NON-NLS-1$
                if (!valid) {
                    // currentDocType is read only for this message, to show which document type
                    // the repository uses now.
                    String currDocType = IDataUtil.getString(cursor, "currentDocType"); //$NON-NLS-1$
                    messageId++;
                    CodeGenMessage eFormJCRDiffDocMsg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("PRTFragmentGenerator.EForm.JCRDiffDoc", new Object[] { friendlyName, logicalServer, currDocType }), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                    errorStack.add(eFormJCRDiffDocMsg);
                }
            }
        }
        return valid;
    }

    /**
     * Checks that the PRT, task client or business rules package is installed on the IS
     */
    public boolean PackagesFoundonIS(IIntegrationServerClient isClient, String logicalServer, int type) {
        // Looks up one package by name on the given client; a null package or any exception gives
        // false, and a type that matches no case leaves the result true.
        boolean valid = true;
        try {
            switch (type) {

            case PRT:
                // WmPRT is required; checkLogicalServerState treats its absence as an error.
                NSPackage nsPackage = isClient.getPackage("WmPRT"); //$NON-NLS-1$
                if (nsPackage == null) {
                    valid = false;
                }
                break;
            case TASK:
                // The caller reports a missing WmTaskClient only as a warning.
                NSPackage nsPackage2 = isClient.getPackage("WmTaskClient"); //$NON-NLS-1$
                if (nsPackage2 == null) {
                    valid = false;
                }
                break;
            case WMBUSINESSRULE:
                NSPackage nsPackage3 = isClient.getPackage("WmBusinessRules");//$NON-NLS-1$
                if (nsPackage3 == null) {
                    valid = false;
                }
                break;
            }
        } catch (Exception e) {
            // A failed lookup is treated the same as an absent package.
            valid = false;
        }
        return valid;
    }

    /**
     * Check that Receive Step Subscription points to a valid IS document.
     * 
     * @return
     */
    public boolean checkSubscriptionsExist() {
        // For each receive step, checks its subscription document on the step's own server and
        // returns false if any step is unconfigured or names a missing document; steps whose
        // server cannot be reached add nothing and do not change the result.
        boolean valid = true;
        IStep step;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IReceiveStep) {
                QName subMsgType;
                try {
                    // The connection is opened before the configuration test, so when opening it
                    // throws IntegrationServerConnectionException even an unconfigured step is
                    // passed over without a message.
                    IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                    isClient.clearCache();
                    subMsgType = ((IReceiveStep) step).getOutputMessageType();
                    // QName equality compares namespace and local part, so only a type with local
                    // part "Unconfigured" and an empty namespace matches this placeholder.
                    if (subMsgType == null || subMsgType.equals(new QName("Unconfigured"))) {
                        CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldCannotBeNull", new Object[] { Messages.getString("ProcessGenerationValidator.Subscription"), step.getName() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                        this.messageId++;
                        errorStack.add(msg);
                        valid = false;
                        continue;
                    }
                    // Integration Server document types are looked up by qualified name, as in
                    // "orders.docs:Order".
                    if (WmISTypes.isISDocumentType(subMsgType)) {
                        String recQualName = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();
                        if (!isClient.nodeExists(recQualName)) {
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldForStepNotExists", new Object[] { Messages.getString("ProcessGenerationValidator.Subscription"), recQualName, step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            errorStack.add(msg);
                            valid = false;
                        }
                    } else {

                        // The type's short code is compared as text with the TN document code;
                        // types that are neither IS documents nor TN documents pass without any
                        // lookup.
                        String docType = Short.toString(WmISTypes.getISTypeShort(subMsgType));
                        String typeName = subMsgType.getLocalPart();
                        String recQualName = WmISTypes.getTypeAsISRecordQualifiedName(subMsgType);
                        ServerDoc tnDoc = null;
                        // The cast requires the map value for this logical server to be an
                        // ISConnectionSpec.
                        ISConnectionSpec serverInfo = (ISConnectionSpec)logicalToPhysicalMapList.get(step.getLogicalServer());
                        if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) {
                            // The TN document is loaded by its local part, with the step's
                            // connection details and the diagram; a null result is the only case
                            // reported.
                            if(GeneratorToolUtils.loadTnDocFromIS(serverInfo, subMsgType.getLocalPart(), bpd) == null){
                                Map<String, ITnDocWrapper> tnCache = bpd.getCachedTnDocs();
                                ITnDocWrapper wrapper = tnCache.get(step.getLogicalServer() + subMsgType.getLocalPart());
                                String errorDocName = "";
                                if(tnDoc != null){
                                    errorDocName = tnDoc.toString();
                                }else{
                                    errorDocName = subMsgType.getLocalPart();
                                }
                                CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldForStepNotExists", new Object[] { Messages.getString("ProcessGenerationValidator.TNSubscription"), errorDocName, step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                                this.messageId++;
                                errorStack.add(msg);
                                valid = false;
                            }
                        
                        }
                    }
                } catch (IntegrationServerConnectionException e) {
                    // skip steps whose server cannot be reached
                    continue;
                } 
            }

        }
        return valid;
    }

    /**
     * Check that fields used in the Subscription Filter apply to the actual Subscription message
     * 
     * @return
     */
    public boolean ValidateSubscriptionFilterFieldNames() {
        // Any failing Receive step makes the result false, and errors from every step stay on the
        // stack.
        IStep step;
        // For each receive step the filter is cast to IWmExpression, field types are loaded for
        // the diagram, and the rows are checked with subscription wording; any exception, such as
        // a filter of another expression type, becomes one generic invalid-field error for that
        // step.
        boolean valid = true;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IReceiveStep) {
                try {
                    IWmExpression wmExpression = (IWmExpression) ((IReceiveStep) step).getFilterCondition().getExpression();
                    String[] args = new String[1];
                    args[0] = step.getName();
                    // Field types are loaded again for every receive step, before its rows are
                    // walked.
                    GeneratorToolUtils.loadExpressionRowFieldTypes(((IReceiveStep) step).getParentContainer().getBusinessProcessDiagram(), logicalToPhysicalMapList);
                    // The field check is placed first in the conjunction, so every step is checked
                    // even after a failure.
                    valid = ValidateFilterFieldNames(wmExpression, step, false) && valid;
                } catch (Exception e) {
                    CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.SubscriptionFilter.InvalidField", new Object[] {}), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                    this.messageId++;
                    errorStack.add(msg);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Check that fields used in the Filters actually exist
     * 
     * @param wmExpression
     * @return
     */
    public boolean ValidateFilterFieldNames(IWmExpression wmExpression, IStep step, boolean transitionFilter) {
        // Walks each row of the expression; for rows whose left operand is typed as an IS
        // document, the left field path is followed through the document fetched from the step's
        // server. A row is reported only when an exception is thrown while connecting, fetching or
        // walking; the wording depends on transitionFilter, and false is returned if any row was
        // reported.
        IWmExpression.IWmExpressionRow wmExpressionRow;
        boolean valid = true;
        QName subMsgType;
        ServerDoc serverDoc = null;

        for (int i = 0; i < wmExpression.getRowCount(); i++) {
            wmExpressionRow = wmExpression.getRowAt(i);
            try {
                subMsgType = wmExpressionRow.getLeftOperand().getType();
                int dimension = wmExpressionRow.getLeftOperand().getDimension();
                QName fieldType = wmExpressionRow.getLeftType();

                if (WmISTypes.isISDocumentType(subMsgType)) {
                    String recQualName = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();
                    // For subscription filters the document fetched for the first document-typed
                    // row is reused for later rows; transition filters fetch again for every row.
                    if (serverDoc == null || transitionFilter) {
                        IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                        serverDoc = isClient.getRecordByName(recQualName);
                    }
                    // A missing document, a null path or an empty name skips the walk without an
                    // error.
                    if (serverDoc != null && (wmExpressionRow.getLeftFieldPath() != null) && (recQualName != null) && !recQualName.equals("")) { //$NON-NLS-1$
                        StringTokenizer tokenizer = new StringTokenizer(wmExpressionRow.getLeftFieldPath(), FIELD_PATH_SEPARATOR);
                        ServerDoc nestedDoc = serverDoc;
                        // count is the number of segments still to walk, so the last segment is
                        // recognised when it reaches 1.
                        int count = tokenizer.countTokens();
                        String nextToken;
                        while (tokenizer.hasMoreTokens()) {
                            nextToken = tokenizer.nextToken();
                            // An index suffix is dropped, so "items[2]" is looked up as "items".
                            if (nextToken.contains("[")) { //$NON-NLS-1$
                                nextToken = nextToken.substring(0, nextToken.indexOf("[")); //$NON-NLS-1$
                            }

                            // The last segment names the field itself and is looked up in the
                            // innermost document; the loop ends there.
                            if (count == 1) {
                                QName typeOfField = getFieldTypeByFieldName(nestedDoc, nextToken);
                                int dimensionOfField = getFieldDimensionByFieldName(nestedDoc, nextToken);
                                break;
                            } else {
                                // Earlier segments step into nested documents; for
                                // "order/items[2]/qty" the walk goes into order, then items, and
                                // looks up qty there.
                                nestedDoc = nestedDoc.getNestedDoc(nextToken);
                                count--;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // The message names the row's left field path, with transition or subscription
                // wording.
                String filterInvalidMsg = null;
                if (transitionFilter) {
                    filterInvalidMsg = "generator.TransitionFilter.InvalidField"; //$NON-NLS-1$
                } else {
                    filterInvalidMsg = "generator.SubscriptionFilter.InvalidField"; //$NON-NLS-1$
                }
                CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString(filterInvalidMsg, new Object[] { wmExpressionRow.getLeftFieldPath() }), "Error"); //$NON-NLS-1$

                this.messageId++;
                errorStack.add(msg);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Check that the Subscription Filter conditions are complete and can be turned into a filter string
     * 
     * @return
     */
    public boolean ValidateFilterString() {
        // For each receive step, checks the filter rows with validateConditionalExpression and
        // then tries to build the broker filter string; it returns false as soon as one step fails
        // either way, so steps after it are not checked, and returns true otherwise.
        IStep step;
        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IReceiveStep) {
                IWmExpression wmExpression;
                try {
                    wmExpression = (IWmExpression) ((IReceiveStep) step).getFilterCondition().getExpression();
                    int i = 0;
                    // Rows are printed to standard output with their position; this has no effect
                    // on the result.
                    for (IWmExpression.IWmExpressionRow row : wmExpression.getTableRows()) {
                        System.out.println("row is: i" + i + " " + row); //$NON-NLS-1$ //$NON-NLS-2$
                        i++;
                    }
                    String[] args = new String[1];
                    args[0] = step.getName();
                    // Row errors are already added by validateConditionalExpression; returning
                    // here leaves later receive steps unchecked.
                    if (!validateConditionalExpression(wmExpression, false, args, step.getUid().toString())) {
                        return false;
                    }
                    // The built string is not kept; the call matters only for the ImplException it
                    // may throw.
                    ConditionGenerator.generateBrokerFilterString(wmExpression, genLog);
                } catch (Exception e) {
                    // Only three ImplException messages, matched by exact text, are turned into
                    // errors; any other exception is dropped and the loop moves on to the next
                    // step.
                    if (e instanceof ImplException) {
                        if (e.getMessage().equals("Missing Comparison Value (RHS)")) { //$NON-NLS-1$
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.MissingComparisonValue", new Object[] { Messages.getString("generator.SubscriptionFilter"), step.getName() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            errorStack.add(msg);
                            return false;
                        } else if (e.getMessage().equals("Missing chain operator")) { //$NON-NLS-1$
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.MissingFilterOperator", new Object[] { Messages.getString("generator.SubscriptionFilter"), step.getName() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            errorStack.add(msg);
                            return false;
                        } else if (e.getMessage().equals("Unexpected chain operator")) { //$NON-NLS-1$
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.UnexpectedFilterOperator", new Object[] { Messages.getString("generator.SubscriptionFilter"), step.getName() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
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
     * Check that Publish Message points to a valid IS document.
     * 
     * A document that is not publishable only raises a warning.
     */
    public boolean checkPublicationsExist() {
        // For each publish step, checks its input document on the step's server; an unconfigured
        // or missing document is an error and makes the result false. Types that are not IS
        // documents are not looked up, and steps whose server cannot be reached are passed over.
        boolean valid = true;
        IStep step;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IPublishStep) {
                try {
                    IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                    QName pubMsgType = ((IPublishStep) step).getInputMessageType();
                    // Same placeholder test as for subscriptions: null, or a QName with local part
                    // "Unconfigured" and no namespace.
                    if (pubMsgType == null || pubMsgType.equals(new QName("Unconfigured"))) {
                        CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldCannotBeNull", new Object[] { Messages.getString("ProcessGenerationValidator.Publication"), step.getName() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                        this.messageId++;
                        errorStack.add(msg);
                        valid = false;
                        continue;
                    }
                    if (WmISTypes.isISDocumentType(pubMsgType)) {
                        String recQualName = pubMsgType.getNamespaceURI() + COLON + pubMsgType.getLocalPart();
                        // continue skips the publishable test, which needs the record to exist.
                        if (!isClient.nodeExists(recQualName)) {
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldForStepNotExists", new Object[] { Messages.getString("ProcessGenerationValidator.Publication"), recQualName, step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            errorStack.add(msg);
                            valid = false;
                            continue;
                        }
                        // The client is cast to IntegrationServerClient to reach getRecord, so the
                        // connection manager must hand out that class.
                        NSRecord rd = ((IntegrationServerClient) isClient).getRecord(NSName.create(recQualName));
                        if (!rd.isPublishable()) {
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Warning.FieldForStepNotPublishable", new Object[] { Messages.getString("ProcessGenerationValidator.Publication"), recQualName, step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            warningStack.add(msg);
                            continue;
                        }
                    }
                } catch (IntegrationServerConnectionException e) {
                    // skip steps whose server cannot be reached
                    continue;
                } 
            }
        }
        return valid;
    }

    /**
     * Validate WmRule Steps
     * 
     * @return
     */
    public boolean ValidateWmRuleSteps() {
        // Scans invoke steps of RULE type with WMRULE subtype; a missing project (the invoke
        // container), a missing ruleSetName property or a missing ruleSetCategory property adds a
        // warning and ends the scan at that step. valid is never changed, so the method returns
        // true on every path.
        boolean valid = true;
        IStep step;
        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IInvokeStep) {
                IInvokeStep invoke = (IInvokeStep) step;
                // The subtype is compared only after a null test, so rule invokes without a
                // subtype are passed over.
                if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE) && invoke.getInvokeSubType() != null) {
                    if (invoke.getInvokeSubType().equals(IInvokeStep.InvokeSubType.WMRULE)) {

                        try {
                            String projectId = ((IInvokeStep) step).getInvokeContainer();
                            // An empty or null project name ends the scan with one warning; later
                            // rule steps are not looked at.
                            if (projectId == null || projectId.equals("") || projectId.length() < 1) {//$NON-NLS-1$
                                CodeGenMessage msg = new CodeGenMessage(this.messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.InvalidRuleProjectName", new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleProjectNameNull"), projectId, step.getName() }), codeGenMessageArgs, "Warning"); //$NON-NLS-1$
                                this.messageId++;
                                warningStack.add(msg);
                                return valid;
                            }
                            String metaphorId = ((IInvokeStep) step).getExtendedProperty("ruleSetName"); //$NON-NLS-1$
                            if (metaphorId == null || metaphorId.equals("") || metaphorId.length() < 1) {//$NON-NLS-1$
                                CodeGenMessage msg = new CodeGenMessage(this.messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.InvalidRuleMetaphorName", new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorNameNull"), projectId, step.getName() }), codeGenMessageArgs, "Warning"); //$NON-NLS-1$
                                this.messageId++;
                                warningStack.add(msg);
                                return valid;
                            }
                            String ruleSetCategory = ((IInvokeStep) step).getExtendedProperty("ruleSetCategory"); //$NON-NLS-1$
                            // With a category the step still gets a warning, since no check
                            // against the rule project is made here, and the scan continues.
                            if (ruleSetCategory != null) {
                                CodeGenMessage msg = new CodeGenMessage(this.messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Warning.CannotValidateAgainstRuleProject"), codeGenMessageArgs, "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
                                this.messageId++;
                                warningStack.add(msg);
                            } else {
                                // A missing category ends the scan after its warning.
                                CodeGenMessage msg = new CodeGenMessage(this.messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.InvalidRuleMetaphorCategoryName", new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorCategoryNameNull"), projectId, step.getName() }), codeGenMessageArgs, "Warning"); //$NON-NLS-1$
                                this.messageId++;
                                warningStack.add(msg);
                                return valid;

                            }
                        } catch (Exception e) {
                            // skip this step
                            continue;
                        } 
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Checks that each rule metadata input parameter has a matching step parameter and logical data item.
     * 
     * @return
     */
    public boolean compareWmRuleParameters(IStep step, List<IPart> metadataInputParameters, List<IWmBusinessRuleDataItem> stepParamList, List<ILogicalDataItem> logicalDataItemList) {
        // Returns true only if every metadata input parameter has both a step parameter of the
        // same name and a logical data item whose display name equals that name and whose type has
        // the same local part; it stops at the first parameter that fails, adds no messages, and
        // returns true for an empty metadata list.
        boolean valid = true;

        ILogicalDataItem steplogicalDataItem;
        // Check steps input parameters
        Iterator<IPart> metadataParamIter = metadataInputParameters.iterator();
        IPart metadataParam;
        while (metadataParamIter.hasNext()) {
            boolean matches = false;
            metadataParam = metadataParamIter.next();

            Iterator<IWmBusinessRuleDataItem> stepParamIter = stepParamList.iterator();
            while (stepParamIter.hasNext()) {
                IWmBusinessRuleDataItem stepParam = stepParamIter.next();
                if (metadataParam.getName().equals(stepParam.getParameterName())) {
                    matches = true;
                    break;
                }
            }

            // The data item search runs only when the name was found among the step parameters;
            // matches is reset so the name must be found again there.
            if (matches) {
                matches = false;
                Iterator<ILogicalDataItem> logicalDataItemIter = logicalDataItemList.iterator();
                while (logicalDataItemIter.hasNext()) {
                    steplogicalDataItem = logicalDataItemIter.next();

                    // Names must match exactly and only type local parts are compared, so a
                    // metadata parameter "amount" with type local part "decimal" needs a step
                    // parameter named "amount" and a data item shown as "amount" whose type local
                    // part is also "decimal".
                    if (metadataParam.getName().equals(steplogicalDataItem.getDisplayName()) && metadataParam.getType().getLocalPart().equals(steplogicalDataItem.getType().getLocalPart())) {
                        matches = true;
                        break;
                    }
                }
            }

            // One unmatched parameter makes the whole result false; the remaining parameters are
            // not checked.
            if (!matches) {
                valid = false;
                break;

            }
        }
        return valid;
    }

    /**
     * Check that invoked steps reference existing IS services.
     * 
     * @return
     */
    public boolean checkISServicesExist() {
        // Checks that the invoke id of each IS service, web service or Blaze rule invoke names an
        // existing node on the step's server; a null or empty invoke id is not looked up,
        // unreachable servers are passed over, and each missing node adds an error and makes the
        // result false.
        boolean valid = true;
        IStep step;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IInvokeStep) {
                IInvokeStep invoke = (IInvokeStep) step;
                // Web service invokes are checked by the same node test as IS services.
                if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.ISSERVICE) || invoke.getInvokeType().equals(IInvokeStep.InvokeType.WEBSERVICE)) {
                    try {
                        IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                        String invokeId = ((IInvokeStep) step).getInvokeId();
                        if (invokeId != null && !invokeId.equals("") && !isClient.nodeExists(invokeId)) {
                            CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldForStepNotExists", new Object[] { Messages.getString("ProcessGenerationValidator.InvokeService"), invokeId, step.getName(), step.getLogicalServer() }),
                                    codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            this.messageId++;
                            errorStack.add(msg);
                            valid = false;
                        }
                    } catch (IntegrationServerConnectionException e) {
                        // skip steps whose server cannot be reached
                        continue;
                    } 
                } else if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE)) {
                    // A RULE invoke with a null subtype is not checked here.
                    if (IInvokeStep.InvokeSubType.BLAZERULE.equals(invoke.getInvokeSubType())) {
                        // Blaze rule invokes are checked like service invokes and reported with
                        // the same invoke-service wording.
                        try {
                            IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                            String invokeId = ((IInvokeStep) step).getInvokeId();
                            if (invokeId != null && !invokeId.equals("") && !isClient.nodeExists(invokeId)) { //$NON-NLS-1$ 
                                CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.FieldForStepNotExists", new Object[] { Messages.getString("ProcessGenerationValidator.InvokeService"), invokeId, step.getName(), step.getLogicalServer() }),
                                        codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                                this.messageId++;
                                errorStack.add(msg);
                                valid = false;
                            }

                        } catch (IntegrationServerConnectionException e) {
                            // skip steps whose server cannot be reached
                            continue;
                        } 
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Runs only when the process timeout uses a business calendar: reads the alias list from the
     * server of the diagram's receive step and reports an error when the timeout's alias is not on
     * it. A failed connection leaves the result true without a message.
     */
    private boolean validateProcessBusinessCalendar() {
        boolean valid = true;
        if (bpd.getTimeout().isTimeoutValueCalendar()) {
            // lookup
            String[] cAliases;
            try {
                // The server is taken from the diagram's receive step, and the same lookup is
                // repeated for the message text.
                IIntegrationServerClient isClient = connMgr.getConnectionToIS(BpdUtil.getReceiveStepLogicalServer(bpd));
                cAliases = readCalendarAliasListFromIS(isClient, BpdUtil.getReceiveStepLogicalServer(bpd));
                boolean foundA = false;
                String cAlias = bpd.getTimeout().getCalendarAlias();
                // A null alias list from the IS finds no alias, so the alias is reported missing.
                for (int i = 0; cAliases != null && i < cAliases.length; i++) {
                    // Matching is exact and case-sensitive, and the loop keeps going after a
                    // match.
                    if (cAliases[i].equals(cAlias))
                        foundA = true;
                }
                if (!foundA) {
                    CodeGenMessage msg = new CodeGenMessage(messageId, bpd.getProcessName(), Messages.getString("ProcessGenerationValidator.Error.BuisnessCalendarAliasForProcessNotExists", new Object[] { cAlias, BpdUtil.getReceiveStepLogicalServer(bpd) }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                    this.messageId++;
                    errorStack.add(msg);
                    // foundA is false here, so the result becomes false.
                    valid = foundA;
                }
            } catch (IntegrationServerConnectionException e) {
                // nothing to do
            }
        }
        return valid;
    }

    /**
     * Check that business calendar aliases used by AND join timeouts exist on the IS.
     * 
     * @return
     */
    public boolean checkBusinessCalendarExist() {
        // For invoke steps with an AND join whose timeout uses a calendar and names a non-empty
        // static alias, reads the alias list from the step's own server and checks that the alias
        // is on it. The first missing alias adds an error and ends the scan, so at most one such
        // error comes from one call; unreachable servers are passed over.
        boolean valid = true;
        IStep step;

        Iterator<IStep> iter = stepsList.iterator();
        while (iter.hasNext()) {
            step = iter.next();
            if (step instanceof IInvokeStep) {
                IInvokeStep invoke = (IInvokeStep) step;
                if (invoke.getJoin() != null && invoke.getJoin().getType().equals(IJoin.JoinType.PRT_AND)) {
                    if (invoke.getJoin().getAndJoinTimeout().isTimeoutValueCalendar() && invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable() != null && !invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable().equals("")) {
                        try {
                            IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                            // The alias list is read again for every qualifying step; nothing is
                            // kept between steps.
                            String[] cAliases = readCalendarAliasListFromIS(isClient, step.getLogicalServer());
                            boolean foundA = false;
                            String cAlias = invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable();
                            for (int i = 0; cAliases != null && i < cAliases.length; i++) {
                                if (cAliases[i].equals(cAlias))
                                    foundA = true;
                            }
                            if (!foundA) {
                                CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.BuisnessCalendarAliasForStepNotExists", new Object[] { cAlias, step.getUid(), step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                                this.messageId++;
                                errorStack.add(msg);
                                valid = false;
                                // Stops at the first missing alias, so later AND joins go
                                // unchecked in this call.
                                break;
                            }
                        } catch (IntegrationServerConnectionException e) {
                            // skip steps whose server cannot be reached
                            continue;
                        } 
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Check that BPD has valid Transitions.
     * 
     * @return
     */

    private boolean ValidateTransitions() {
        // Any failing transition check makes the result false.
        boolean valid = true;
        // Walks the chosen pool's transitions, reporting missing endpoints, invalid filter field
        // paths, unsatisfied-join transitions from a multi-merge OR join, and invalid IF
        // conditions; every transition is checked even after a failure.
        Iterator<?> it = transitions.iterator();

        while (it.hasNext()) {
            ITransition transition = (ITransition) it.next();
            ITransitionSource source = transition.getSource();
            ITransitionTarget target = transition.getTarget();
            // The type picks the unsatisfied-join or IF check below; other types get only the
            // field path check.
            ITransition.TransitionType traisitionType = (ITransition.TransitionType) transition.getType();
            ICondition condition = transition.getCondition();

            // A transition missing its source or target is reported, and the checks below are
            // skipped for it.
            if (source == null || target == null) {

                CodeGenMessage msg = new CodeGenMessage(messageId, transition.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.InvalidTransition"), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                this.messageId++;
                errorStack.add(msg);
                valid = false;
                continue;
            }

            IExpression expression;
            // A transition without a condition has no expression, so only the type-based checks
            // below can report it.
            expression = condition != null ? condition.getExpression() : null;

            // Filter field names of an IWmExpression condition are checked first; the join and IF
            // checks only run when they pass.
            if (expression instanceof IWmExpression && !(ValidateFilterFieldNames((IWmExpression) expression, source, true))) {
                valid = false;
            } else {
                if (traisitionType == ITransition.TransitionType.UNSATISFIEDJOIN) {
                    // Prints the source join type to standard output; the source of an
                    // unsatisfied-join transition must have a join, since it is read here without
                    // a null test.
                    System.out.println("DEBUG " + source.getJoin().getType().toString()); //$NON-NLS-1$
                    String[] args = { source.getName(), target.getName() };
                    // Raise error only for a PRT_MULTIMERGE_OR join
                    if (source.getJoin().getType().toString().equals("PRT_MULTIMERGE_OR")) { //$NON-NLS-1$
                        String errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidUnSatisfiedJoinTransition", args); //$NON-NLS-1$
                        CodeGenMessage msg = new CodeGenMessage(messageId, transition.getUid().toString(), errorMessage, codeGenMessageArgs, "Error"); //$NON-NLS-1$
                        this.messageId++;
                        errorStack.add(msg);
                        valid = false;
                    }
                } else if ((traisitionType == ITransition.TransitionType.IF) && expression instanceof IWmExpression) {
                    // Validation only for IWmExpression type.
                    IWmExpression wmExpression = (IWmExpression) expression;
                    if (wmExpression == null) {
                        // If a condition is not completely set, the expression is null.
                    } else {
                        String sourceName = source.getName();
                        String targetName = target.getName();
                        String[] args = { sourceName, targetName };

                        // The condition check is placed first in the conjunction so it still runs
                        // after earlier failures; args names the source step and then the target
                        // step.
                        valid = validateConditionalExpression(wmExpression, true, args, transition.getUid().toString()) && valid;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Validate wmExpression Condition objs
     */
    private boolean validateConditionalExpression(IWmExpression wmExpression, boolean isTransition, String[] args, String id) {

        // Checks each row and adds an error for every row whose left operand, its QName or its
        // operator is missing, whose right operand breaks the operand rule, or whose compare value
        // has the wrong format; boolean rows with text other than true or false get an extra error
        // of their own. isTransition picks transition or filter wording, id is what the messages
        // point to, and the result is false if any row was reported.
        boolean valid = true;
        int rowCount = wmExpression.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            IWmExpression.IWmExpressionRow wmExpressionRow = wmExpression.getRowAt(i);
            ILogicalDataItem leftLogicalDataItem = wmExpressionRow.getLeftOperand();
            Object rightLogicalDataItem = wmExpressionRow.getRightOperand();

            boolean rightOperandValid = true;

            // A row with no right operand fails the operand rule unless the operator is EXISTS or
            // NOT_EXIST.
            if (rightLogicalDataItem == null) {
                rightOperandValid = false;
            } else if (rightLogicalDataItem instanceof String) {
                String rightOperandString = (String) rightLogicalDataItem;
                // Text that is empty or only spaces counts as no value, so "  " fails like null.
                if (rightOperandString == null || rightOperandString.trim().length() == 0) {
                    rightOperandValid = false;
                }
            }

            // EXISTS and NOT_EXIST turn the rule around: the right operand must be absent or
            // blank, so EXISTS with right operand "x" fails while EXISTS with none passes.
            if (wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.EXISTS || wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.NOT_EXIST) {
                if (!rightOperandValid) {
                    rightOperandValid = true;
                } else {
                    rightOperandValid = false;
                }
            }
            String error = null;
            // Type checks need both operands and a left type; otherwise error stays null and only
            // the presence checks below apply.
            if (leftLogicalDataItem != null && wmExpressionRow.getLeftType() != null && rightLogicalDataItem != null) {
                if (wmExpressionRow.getLeftType().equals(WmISTypes.BOOLEAN)) {
                    if (rightLogicalDataItem instanceof String) {
                        String val = (String) rightLogicalDataItem;
                        // The comparison ignores case, so "TRUE" and "False" pass while "yes" or
                        // "1" add the boolean error.
                        if (!("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val)) ) { //$NON-NLS-1$ //$NON-NLS-2$
                            CodeGenMessage msg = null;
                            if (isTransition) {
                                msg = new CodeGenMessage(this.messageId, id, Messages.getString("ProcessGenerationValidator.Error.InvalidTransitionCondition.InvalidBooleanValue", args), this.codeGenMessageArgs, "Error");//$NON-NLS-1$
                            } else {
                                msg = new CodeGenMessage(this.messageId, id, Messages.getString("ProcessGenerationValidator.Error.InvalidFilterCondition.InvalidBooleanValue", args), this.codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            this.messageId++;
                            errorStack.add(msg);
                            valid = false;
                        }
                    }
                }
                // A format problem is not reported here; its text is carried to the combined row
                // test below.
                error = validateCompareValue(wmExpressionRow.getLeftType(), rightLogicalDataItem);
            }
            // All row failures fold into one message per row, so a boolean row with bad text can
            // yield two messages.
            if (leftLogicalDataItem == null || leftLogicalDataItem.getQName() == null || wmExpressionRow.getOperator() == null || !rightOperandValid || error != null) {
                String errorMessage = null;
                if (isTransition) {
                    errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidTransitionCondition", args); //$NON-NLS-1$
                } else {
                    errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidFilterCondition", args); //$NON-NLS-1$
                }
                if (error != null) {
                    // The format detail follows after a space, so the message reads as the
                    // invalid-condition text and then the wrong-format text naming the value and
                    // the field type's local part.
                    errorMessage += " " + error; //$NON-NLS-1$
                }
                CodeGenMessage msg = new CodeGenMessage(this.messageId, id, errorMessage, codeGenMessageArgs, "Error"); //$NON-NLS-1$
                this.messageId++;
                errorStack.add(msg);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Returns null when the compare value fits the field type, or the wrong-format message naming
     * the value and the type's local part. Only String values are checked; any other value, and
     * any field type other than FLOAT, INTEGER, LONG, SHORT and DOUBLE, gives null.
     */
    private String validateCompareValue(QName fieldType, Object compareValue) {
        boolean valid = true;
        String errorMsg = null;
        if (compareValue != null && compareValue instanceof String) {
            String strValue = (String) compareValue;
            if (fieldType.equals(WmISTypes.FLOAT)) {
                try {
                    // Besides parsing, the text length is capped: with a dot at most 8 characters,
                    // so "1234.567" passes and "12345.678" fails; without a dot at most 7, so
                    // "1234567" passes and "12345678" fails.
                    float fValue = Float.parseFloat(strValue);
                    if (strValue.contains(".")) { //$NON-NLS-1$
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
                    // The value must parse as a Java int, so "2147483648" or "12a" fails.
                    int iValue = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                    valid = false;
                }
            } else if (fieldType.equals(WmISTypes.LONG)) {
                try {
                    // The value must parse as a Java long; unlike float and short there is no
                    // length cap.
                    long lValue = Long.parseLong(strValue);
                } catch (NumberFormatException e) {
                    valid = false;
                }
            } else if (fieldType.equals(WmISTypes.SHORT)) {
                try {
                    // The value must parse as a short and have at most 4 characters, so "9999" and
                    // "-999" pass, "10000" fails on length although it is in range, and "40000"
                    // fails to parse.
                    short sValue = Short.parseShort(strValue);
                    if (strValue.length() > 4) {
                        valid = false;
                    }
                } catch (NumberFormatException e) {
                    valid = false;
                }
            } else if (fieldType.equals(WmISTypes.DOUBLE)) {
                try {
                    // After parsing, the text is compared in value with Double.toString:
                    // "0.1000000000000000055" parses to the same double as "0.1", but the two
                    // decimals differ, so it is rejected.
                    double dValue = Double.parseDouble(strValue);
                    // The text must equal Java's own double form in value, so 1, 1.0 and 1.50
                    // pass.
                    if (!Double.toString(dValue).equals(strValue) && new BigDecimal(Double.toString(dValue)).compareTo(new BigDecimal(strValue)) != 0) {
                        valid = false;
                    }
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
            // The message is built only when one of the checks above failed.
            if (!valid) {
                errorMsg = Messages.getString("ProcessGenerationValidator.Error.WrongValueFormat", new Object[] { strValue, fieldType.getLocalPart() }); //$NON-NLS-1$
            }
        }
        return errorMsg;
    }

    /**
     * The process id may have at most 255 characters: a 255-character id passes, while a
     * 256-character one adds an error with an empty step id and returns false.
     */
    public boolean ValidateProcessIdKey() {
        if (bpd.getProcessId().length() > 255) {
            CodeGenMessage msg = new CodeGenMessage(this.messageId, "", Messages.getString("ProcessGenerationValidator.ProcessIdTooLong", new Object[] { bpd.getProcessId() }), codeGenMessageArgs, "Error"); //$NON-NLS-1$ //$NON-NLS-2$
            this.messageId++;
            errorStack.add(msg);
            return false;
        }
        return true;
    }

    /**
     * Converts the field's IS type code from the document into a QName through WmISTypes; a null
     * document gives null.
     */
    public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName) {
        if (serverDoc == null) {
            return null;
        }
        QName fieldType = WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
        return fieldType;
    }

    /**
     * A null document gives -1; otherwise the document's dimension for the field is returned,
     * unboxed from the Short it reports.
     */
    public static short getFieldDimensionByFieldName(ServerDoc serverDoc, String fieldName) {
        if (serverDoc == null) {
            return -1;
        }
        Short fieldDimension = serverDoc.getFieldDimension(fieldName);
        return fieldDimension;
    }

    private boolean validateBoundaryEventsOnContainers() {
        // Looks at every container step in every pool; a legacy webMethods subprocess container
        // may not carry interrupting boundary events, and each such event adds its own error
        // naming the event uid. Every boundary event is cast to IEvent, so the map must hold only
        // events.
        boolean valid = true;
        Iterator containerIter = getMasterContainerList(bpd).iterator();
        while (containerIter.hasNext()) {
            IContainerStep container = (IContainerStep) containerIter.next();
            if (container.getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
                Map<String, IStep> boundaryEvents = container.getBoundaryEvents();
                for (IStep s : boundaryEvents.values()) {
                    if (((IEvent) s).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) {
                        // This message text is built here rather than read through Messages.
                        CodeGenMessage msg = new CodeGenMessage(this.messageId, s.getUid().getValue(), "webMethods Subprocess cannot have interrupting boundary events " + s.getUid().getValue(), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
                        this.messageId++;
                        errorStack.add(msg);
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    public boolean ValiateContainerStartSteps() {
        // For every pool, and for every container found in any pool, looks for a non-container
        // step of that pool whose parent is the container and which has no incoming transition in
        // the pool's transition map. A container with child steps there but no such start step
        // adds an error and the method returns false at once; containers with no child steps in
        // the pool pass.
        boolean validStartStepFound = true;
        Set<IPool> poolSet = bpd.listPools();
        Iterator poolSetIterator = poolSet.iterator();
        while (poolSetIterator.hasNext()) {
            IPool pool = (IPool) poolSetIterator.next();
            Iterator containerIter = getMasterContainerList(bpd).iterator();
            while (containerIter.hasNext()) {
                boolean hasSteps = false;
                // The flag is reset for each container before its steps are searched.
                validStartStepFound = false;
                String containerId = ((IStep) containerIter.next()).getUid().toString();
                String sid = null;
                Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
                // The search stops at the first start step found.
                while (stepIter.hasNext() && !validStartStepFound) {
                    IStep step = stepIter.next();
                    sid = step.getUid().toString();
                    // Only non-container steps whose parent is a container step other than a pool
                    // count, so steps placed directly in a pool are ignored.
                    if (!(step instanceof IContainerStep) && step.getParentContainer() != null && step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
                        if (((IStep)step.getParentContainer()).getUid().toString().equals(containerId)) {
                            hasSteps = true;
                            // a step with no incoming transitions is a valid start step
                            if (getIncomingTransitionsLength(pool.getMasterTransitionsMap(), sid) == 0) {
                                validStartStepFound = true;
                            }
                        }
                    }
                }
                // For example, a container holding S1 and S2, where S1 leads to S2 and S2 leads
                // back to S1, has two children with one incoming transition each, so no start step
                // is found and the error is raised.
                if (!validStartStepFound & hasSteps) {
                    CodeGenMessage msg = new CodeGenMessage(this.messageId, containerId, Messages.getString("ProcessGenerationValidator.Error.AtleastOneStepWithNoInboundTransitionsInContainer", new Object[] { containerId }), "Error"); //$NON-NLS-1$
                    this.messageId++;
                    errorStack.add(msg);
                    // Returning here leaves containers later in the iteration unchecked.
                    return validStartStepFound;
                }
            }

        }
        return true;
    }

    /**
     * Adds one warning for each container, in any pool, whose loop maximum field is set, naming
     * that field and the container; the result of validate is never affected.
     */
    public void maxLoopCountFieldWarning() {
        // LOOP
        Iterator containerIter = getMasterContainerList(bpd).iterator();
        while (containerIter.hasNext()) {
            IContainerStep container = (IContainerStep) containerIter.next();
            if (container.getLoopMaximumField() != null) {
                CodeGenMessage msg = new CodeGenMessage(this.messageId, "", Messages.getString("ProcessGenerationValidator.Warning.MaxLoopCountFieldOnLastStep", new Object[] { container.getLoopMaximumField(), container.getName() }), "Warning"); //$NON-NLS-1$ //$NON-NLS-2$
                this.messageId++;
                warningStack.add(msg);
            }
        }
    }

    public List getMasterContainerList(IBusinessProcessDiagram bpd) {
        // Gathers the container steps from the master step map of every pool in the given diagram,
        // pool by pool in the set's iteration order; the argument is used rather than the field,
        // so any diagram can be passed.
        List<IStep> containerList = new ArrayList<IStep>();
        Set<IPool> poolSet = bpd.listPools();
        Iterator poolSetIterator = poolSet.iterator();
        while (poolSetIterator.hasNext()) {
            IPool pool = (IPool) poolSetIterator.next();
            Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
            while (stepIter.hasNext()) {
                IStep step = stepIter.next();
                if (step instanceof IContainerStep) {
                    containerList.add(step);
                }
            }

        }

        return containerList;
    }

    /**
     * Counts the transitions in the map whose target uid, as text, equals stepId; for transitions
     * A to B and C to B, stepId "B" gives 2 and "A" gives 0.
     */
    public int getIncomingTransitionsLength(Map<IUid, ITransition> transMap, String stepId) {
        List<String> sids = new ArrayList<String>();
        String sid = null;
        String tid = null;
        Iterator<ITransition> iter = transMap.values().iterator();
        while (iter.hasNext()) {
            ITransition trans = iter.next();
            if (trans != null) {
                if (trans.getSource() != null) {
                    sid = trans.getSource().getUid().toString();
                }
                if (trans.getTarget() != null) {
                    tid = trans.getTarget().getUid().toString();
                }
            }
            if (stepId.equals(tid)) {
                sids.add(sid);
            }
        }
        if (sids.size() > 0) {
            return sids.size();
        }
        return 0;
    }

    /**
     * Returns true when BpdUtil reports at least one step id in an internal pool; a null or empty
     * set adds a message and returns false, which makes validate stop before any server is
     * contacted.
     */
    private boolean checkInternalPool() {
        HashSet set = BpdUtil.getAllInternalPoolStepId(bpd);
        boolean stepsInInternalPools = false;
        if (set != null && !set.isEmpty()) {
            // OK
            stepsInInternalPools = true;
        } else {
            // All steps are in external pools - warn that code won't be generated
            CodeGenMessage msg = new CodeGenMessage(messageId, "", Messages.getString("ProcessGenerationValidator.Error.AtleastOneStepInInternalPool"), "Error"); //$NON-NLS-1$ //$NON-NLS-2$
            messageId++;
            warningStack.add(msg);
        }
        return stepsInInternalPools;
    }

    /**
     * Invokes getCalendarList in the wm.administrator.util folder with an empty pipeline and, when
     * the reply's status is true, returns the CalendarAlias of each AliasList entry in order. It
     * returns null for a null client, a null reply, a false status, or any exception, which is
     * printed.
     */
    private String[] readCalendarAliasListFromIS(IIntegrationServerClient client, String lServer) {
        String[] list = null;
        IData pipeline = IDataFactory.create();
        // The empty pipeline is created before this test, but a null client returns without any
        // call.
        if (client == null)
            return null;
        try {
            pipeline = client.invoke("wm.administrator.util", "getCalendarList", pipeline); //$NON-NLS-1$ //$NON-NLS-2$
            if (pipeline != null) {
                boolean status = IDataUtil.getBoolean(pipeline.getCursor(), "status"); //$NON-NLS-1$
                if (status) {
                    IData[] dataList = IDataUtil.getIDataArray(pipeline.getCursor(), "AliasList"); //$NON-NLS-1$
                    int len = 0;
                    // The array has one slot per AliasList entry, each filled from that entry's
                    // CalendarAlias value.
                    list = new String[dataList.length];
                    len = dataList.length;
                    for (int i = 0; i < len; i++) {
                        list[i] = IDataUtil.getString(dataList[i].getCursor(), "CalendarAlias"); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
