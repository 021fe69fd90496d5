package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import java.util.Random;
import java.util.Vector;

public class FlowServiceGenerator implements IFlowServiceGenerator {

    IGeneratorConnectionManager _generatorConnectionManager = null;
    ILogicProcessModel _logicProcessModel;
    Random _mesgIdGenerator = null;
    /**
     * Static, so the step-only mode and map type are shared by every generator instance in the
     * process.
     */
    public static boolean _stepOnly = false;
    public static String _mapType = null;
    public IGeneratorLog genLog;

    private void regenerateWmRuleFlowService(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
            throws Exception {
        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        // For a first-generation model version the cloned components model replaces the one passed
        // in.
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        // An empty string stands in for every previously generated value when the step has no
        // generated component yet.
        String generatedComponentQualifiedName = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName() : "";

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
        // With no namespace on the step, one is built as
        // package.package.label.labelVersion.server, each part after the package passed through
        // makeInvokeName.
        if ((flowServiceToGenerateNamespace == null) || (flowServiceToGenerateNamespace.equals(""))) {
            flowServiceToGenerateNamespace = 
                    logicProcessModel.getPackageName() + "." + logicProcessModel.getPackageName() + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()) + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel() + logicProcessModel.getProcessVersion()) + "." +
                    GeneratorUtils.makeInvokeName(logicServer);
        }
        String flowServiceToGenerate = ((ILogicWmRuleProcessStepModel) logicProcessStepModel).getInputMappingService();
        String generatedFlowServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getInputMappingService() : "";
        // Each map service is regenerated on a full run, when a step-only run targets the input
        // map, or when the wanted name differs from the one generated before.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.INPUT_MAP)) || (!flowServiceToGenerate.equals(generatedFlowServiceLabel)))) {
            regenerateWmRuleMapService(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
        String flowOutputMappingToGenerate = ((ILogicWmRuleProcessStepModel) logicProcessStepModel).getOutputMappingService();
        String generatedOutputMappingServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getOutputMappingService() : "";
        // Same rule as the input map, keyed on OUTPUT_MAP; with _stepOnly set, _mapType must not
        // be null or equals throws.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.OUTPUT_MAP)) || (!flowOutputMappingToGenerate.equals(generatedOutputMappingServiceLabel)))) {
            regenerateWmRuleMapService(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
    }

    private void regenerateCaseFlowService(ILogicProcessModel logicProcessModel, ILogicProcessStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
            throws Exception {
        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        String generatedComponentQualifiedName = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName() : "";

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();
        if ((flowServiceToGenerateNamespace == null) || (flowServiceToGenerateNamespace.equals(""))) {
            flowServiceToGenerateNamespace = 
                    logicProcessModel.getPackageName() + "." + logicProcessModel.getPackageName() + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel()) + "." +
                    GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel() + logicProcessModel.getProcessVersion()) + "." +
                    GeneratorUtils.makeInvokeName(logicServer);
        }
        String flowServiceToGenerate = ((ILogicTaskProcessStepModel) logicProcessStepModel).getInputMappingService();
        String generatedFlowServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getInputMappingService() : "";
        // Same rule as for rule steps: full run, step-only input-map run, or a changed input
        // mapping name triggers regeneration.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.INPUT_MAP)) || (!flowServiceToGenerate.equals(generatedFlowServiceLabel)))) {
            regenerateCaseMapService(flowServiceToGenerate, generatedFlowServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
        String flowOutputMappingToGenerate = ((ILogicTaskProcessStepModel) logicProcessStepModel).getOutputMappingService();
        String generatedOutputMappingServiceLabel = logicProcessStepGeneratedComponentModel != null ? logicProcessStepGeneratedComponentModel.getOutputMappingService() : "";
        // Output counterpart of the rule above, keyed on OUTPUT_MAP.
        if ((!_stepOnly) || ((_stepOnly) && (_mapType.equals(GeneratorConstants.OUTPUT_MAP)) || (!flowOutputMappingToGenerate.equals(generatedOutputMappingServiceLabel)))) {
            regenerateCaseMapService(flowOutputMappingToGenerate, generatedOutputMappingServiceLabel, logicProcessModel, logicProcessStepModel, logicProcessGeneratedComponentsModel);
        }
    }

    private void regenerateCallActivityFlowService(ILogicProcessModel logicProcessModel, ILogicCallActivityStepModel logicProcessStepModel, ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, String modifiedStepId) throws IntegrationServerConnectionException {
        // The PRECALL_ marker anywhere in the modified step id selects the start (pre-call) flow;
        // every other id selects the post-call flow, and this flag drives which label is looked up
        // and which name is regenerated below.
        if (modifiedStepId.contains("PRECALL_")) {
            logicProcessStepModel.setStartFlow(true);
        } else {
            logicProcessStepModel.setStartFlow(false);
        }
        FlowServiceUtils.getInstance(genLog);

        String processStepId = logicProcessStepModel.getStepId();
        ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
        // For a first-generation model version the cloned components model replaces the one passed
        // in, and the step's generated component is read from that clone.
        if (logicProcessModel.getIsModelVersionFirstGeneration()) {
            logicProcessGeneratedComponentsModel = logicProcessModel.getClonedLogicProcessGeneratedComponentsModel();
        }
        ILogicProcessStepGeneratedComponentModel logicProcessStepGeneratedComponentModel = logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(processStepId);

        String logicServer = logicServerModel.getLogicServer();
        String processStepLabel = logicProcessStepModel.getStepLabel();
        String generatedFlowServiceLabel = "";

        if (logicProcessStepGeneratedComponentModel != null) {
            // Keeps the folder part of the qualified name up to and including the colon; with no
            // colon, indexOf gives -1, so the prefix is empty and the bare mapping-service name is
            // used.
            String namespace = logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().substring(0, logicProcessStepGeneratedComponentModel.getGeneratedComponentQualifiedName().indexOf(":") + 1);
            if (logicProcessStepModel.getStartFlow()) {
                generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getInputMappingService();
            } else {
                generatedFlowServiceLabel = namespace + logicProcessStepGeneratedComponentModel.getOutputMappingService();
            }
        }

        String flowServiceToGenerateNamespace = logicProcessStepModel.getComponentToGenerateNamespace();

        // A failed connection is logged against the step and rethrown as
        // IntegrationServerConnectionException, so the caller stops before any lookup.
        IIntegrationServerClient isServerClient = null;
        try {
            isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
        } catch (Exception e) {
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator.nextInt(), logicProcessStepModel.getStepId(), Messages.getString("generator.unableToConnectToIS", new Object[]{logicServer}), "Error", e));

            throw new IntegrationServerConnectionException(e.getMessage());
        }
        NSName flowServiceNSName = NSName.create(generatedFlowServiceLabel);
        String flowServiceToGenerate = flowServiceToGenerateNamespace + ":" + GeneratorUtils.makeInvokeName(modifiedStepId);
        NSName flowServiceToGenerateNSName = NSName.create(flowServiceToGenerate);

        // The server cache is cleared first so the lookup below reflects the current namespace,
        // not a stale copy.
        isServerClient.clearCache();

        NSService generatedFlowService = null;
        NSNode node = null;
        if (flowServiceNSName != null) {
            node = isServerClient.getNode(flowServiceNSName);
        }
        // A missing label or a node absent on the server both end here: the service is generated
        // afresh and nothing is moved.
        if (node == null) {
            Vector args = new Vector();
            args.add(logicProcessStepModel.getStepLabel());
            args.add(logicProcessStepModel.getStepId());

            this.genLog.log(new CodeGenMessage(0, logicProcessStepModel.getStepId(), Messages.getString("generator.regenerating"), args, "Status"));
            // The service is missing: generate it again under a PRECALL_ or POSTCALL_ name
            if (logicProcessStepModel.getStartFlow()) {
                String modId = logicProcessStepModel.getComponentToGenerate();
                // The prefix is added only once, so an id that already carries PRECALL_ is not
                // doubled.
                if (!modId.startsWith("PRECALL_")) {
                    modId = "PRECALL_" + modId;
                }
                generateCallActivityFlowService(logicProcessStepModel, modId);
            } else {
                String modId = logicProcessStepModel.getComponentToGenerate();
                // A PRECALL_ prefix is stripped before POSTCALL_ is added, so "PRECALL_Step1"
                // becomes "POSTCALL_Step1" rather than "POSTCALL_PRECALL_Step1".
                if (modId.startsWith("PRECALL_")) {
                    modId = modId.substring("PRECALL_".length());
                }
                modId = "POSTCALL_" + modId;
                generateCallActivityFlowService(logicProcessStepModel, modId);
            }
            return;
        }
        if ((node instanceof NSService)) {
            generatedFlowService = (NSService) node;
            String packageToGenerate = this._logicProcessModel.getPackageName();
            // The service exists but under a different qualified name than the one now derived
            // from the step, so it is moved into the target package instead of being regenerated.
            if (!flowServiceToGenerate.equals(generatedFlowServiceLabel)) {
                Vector messageArgs = new Vector();
                messageArgs.add(processStepLabel);
                messageArgs.add(generatedFlowServiceLabel);
                messageArgs.add(flowServiceToGenerate);

                this.genLog.log(new CodeGenMessage(this._mesgIdGenerator.nextInt(), processStepLabel, Messages.getString("generator.movingFlowService"), messageArgs, "Status"));

                NSPackage pkg = isServerClient.getPackage(packageToGenerate);
                // The target package is created on demand so the move below always has a
                // destination.
                if (pkg == null) {
                    pkg = isServerClient.createPackage(packageToGenerate);
                }
                isServerClient.moveNode(generatedFlowService, pkg, flowServiceToGenerateNSName, true);
                // Re-fetched by its new name because the reference held before the move points at
                // the old location.
                generatedFlowService = (NSService) isServerClient.getNode(flowServiceToGenerateNSName);
            }
        }
    }

}
