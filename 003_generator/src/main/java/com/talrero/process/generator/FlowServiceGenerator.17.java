package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicWmRuleProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;
import java.util.HashMap;
import java.util.Random;

/**
 * Generates, cleans up and clones the step mapping flow services for wmRule and case steps of a
 * logic process on an Integration Server.
 */
public class FlowServiceGenerator
  implements IFlowServiceGenerator
{
  IGeneratorConnectionManager _generatorConnectionManager;
  ILogicProcessModel _logicProcessModel;
  /**
   * Must be set before any method here runs, since every log message takes its id from nextInt();
   * left null, the first log call throws a NullPointerException.
   */
  Random _mesgIdGenerator = null;
  /**
   * Static, so every instance shares these two settings; when _stepOnly is true, only the map
   * direction named by _mapType is fetched during clean-up.
   */
  public static boolean _stepOnly;
  public static String _mapType;
  public IGeneratorLog genLog;

  /**
   * Creates or updates the input or output mapping flow service of a wmRule step. mapType must
   * equal INPUT_MAP or OUTPUT_MAP; any other value leaves flowName null before NSName.create runs.
   */
  private void generateWmRuleFlowService(ILogicProcessStepModel logicProcessStepModel, String mapType)
    throws IntegrationServerConnectionException
  {
    FlowServiceUtils.getInstance(genLog);
    String packageLabel = GeneratorUtils.makeInvokeName(this._logicProcessModel.getPackageName());

    String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
    // With no namespace set on the step, the folder is built from the process name and the logic
    // server, both passed through makeInvokeName, giving "<process>.<server>".
    if ((namespace == null) || (namespace.equals(""))) {
      String processName = GeneratorUtils.makeInvokeName(this._logicProcessModel.getProcessLabel(), this._logicProcessModel.getProcessId());

      ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
      String logicServer = logicServerModel.getLogicServer();
      logicServer = GeneratorUtils.makeInvokeName(logicServer);

      StringBuffer buf = new StringBuffer("");
      buf.append(processName + "." + logicServer);
      namespace = buf.toString();
    }
    String flowName = null;
    if (mapType.equals(GeneratorConstants.INPUT_MAP)) {
      String flowQualName = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getInputMappingService();
      // Keeps only the text after the first ':' of the qualified name, e.g. "a.b:myFlow" becomes
      // "myFlow". With no ':', indexOf gives -1 and the whole string is kept.
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP)) {
      String flowQualName = ((ILogicWmRuleProcessStepModel)logicProcessStepModel).getOutputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
    String logicServer = logicServerModel.getLogicServer();

    IIntegrationServerClient isServerClient = null;
    try
    {
      // A failed connection is logged as a Failure and then rethrown, so nothing is created on the
      // server.
      isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (IntegrationServerConnectionException e) {
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), 
        "", 
        Messages.getString("generator.unableToConnectToIS"), 
        logicServer, 

        "", 
        "Failure"));

      throw e;
    }

    // The package and then the interface (folder) are created before the service name is built, so
    // the new node has a parent to go in.
    NSPackage nsPackage = createPackage(isServerClient, packageLabel);
    GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);
    NSName nsFlowName = NSName.create(namespace.toString(), flowName);

    boolean flowExists = false;
    // Whether the service already exists decides, further down, between makeNode for a new node
    // and putNode plus clearCache for an update.
    flowExists = checkFlowExists(isServerClient, nsFlowName);

    String stepLabel = logicProcessStepModel.getStepLabel();

    this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
      .nextInt(), logicProcessStepModel
      .getStepId(), 
      Messages.getString("generator.generatingFlowServices"), 
      stepLabel, 

      "Status"));

    NSSignature nsSignature = null;

    if (mapType.equals(GeneratorConstants.INPUT_MAP))
      nsSignature = createWmRuleInputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel)logicProcessStepModel);
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP))
    {
      nsSignature = createWmRuleOutputMapSignature(isServerClient, (ILogicWmRuleProcessStepModel)logicProcessStepModel);
    }

    NSService flow = null;

    if (!flowExists)
      flow = createFlowService(isServerClient, nsPackage, nsFlowName);
    else {
      // An existing service is loaded from the server and changed in place, so its current flow
      // steps are kept except where deleteUnusedMappings removes them.
      flow = (NSService)isServerClient.getNode(nsFlowName);
    }

    // Runs before the null check below, so a null from getNode fails here with a
    // NullPointerException.
    flow.setSignature(nsSignature);

    FlowRoot root = null;

    if (flow != null) {
      root = ((FlowService)flow).getFlowRoot();

      // Unused mappings are pruned only on an existing service whose flow root has nodes; a new
      // service has nothing to prune.
      if ((flowExists) && (root != null) && (root.getNodes() != null))
      {
        deleteUnusedMappings(root, logicProcessStepModel.getComponentToInvoke(), nsSignature);
      }

    }

    flow.setPackage(nsPackage);

    flow.setComment("Generated Service");
    Values hint = new Values();
    // Marks the node as a step mapping service through its hints.
    hint.put("StepMappingService", true);
    flow.setHints(hint);

    // The empty map step is added before the invoke step, so it comes first in the flow.
    addEmptyMap(flow);
    addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);

    if (!flowExists) {
      isServerClient.makeNode(flow);
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.generatedFlowService"), 

        nsFlowName.getFullName(), "Status"));
    }
    else
    {
      // Updating an existing node is followed by clearCache, so later reads of that node come from
      // the server again.
      isServerClient.putNode(flow);
      isServerClient.clearCache();
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), 

        nsFlowName.getFullName(), "Status"));
    }
  }

  /**
   * Same steps as generateCaseFlowService's wmRule counterpart, but for case steps: the model is
   * cast to ILogicTaskProcessStepModel and the case signatures are used. The same mapType rules
   * apply.
   */
  private void generateCaseFlowService(ILogicProcessStepModel logicProcessStepModel, String mapType)
    throws IntegrationServerConnectionException
  {
    FlowServiceUtils.getInstance(genLog);
    String packageLabel = GeneratorUtils.makeInvokeName(this._logicProcessModel.getPackageName());

    String namespace = logicProcessStepModel.getComponentToGenerateNamespace();
    if ((namespace == null) || (namespace.equals(""))) {
      String processName = GeneratorUtils.makeInvokeName(this._logicProcessModel.getProcessLabel(), this._logicProcessModel.getProcessId());

      ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
      String logicServer = logicServerModel.getLogicServer();
      logicServer = GeneratorUtils.makeInvokeName(logicServer);

      StringBuffer buf = new StringBuffer("");
      buf.append(processName + "." + logicServer);
      namespace = buf.toString();
    }
    String flowName = null;
    if (mapType.equals(GeneratorConstants.INPUT_MAP)) {
      String flowQualName = ((ILogicTaskProcessStepModel)logicProcessStepModel).getInputMappingService();
      // Keeps only the text after the first ':' of the qualified name; with no ':' the whole
      // string is kept.
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP)) {
      String flowQualName = ((ILogicTaskProcessStepModel)logicProcessStepModel).getOutputMappingService();
      flowName = flowQualName.substring(flowQualName.indexOf(':') + 1, flowQualName.length());
    }

    ILogicServerModel logicServerModel = logicProcessStepModel.getLogicServerModel();
    String logicServer = logicServerModel.getLogicServer();

    IIntegrationServerClient isServerClient = null;
    try
    {
      isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
    } catch (IntegrationServerConnectionException e) {
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), 
        "", 
        Messages.getString("generator.unableToConnectToIS"), 
        logicServer, 

        "", 
        "Failure"));

      throw e;
    }

    NSPackage nsPackage = createPackage(isServerClient, packageLabel);
    GeneratorUtils.createInterface(isServerClient, nsPackage, namespace);

    NSName nsFlowName = NSName.create(namespace.toString(), flowName);

    boolean flowExists = false;
    flowExists = checkFlowExists(isServerClient, nsFlowName);

    String stepLabel = logicProcessStepModel.getStepLabel();

    this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
      .nextInt(), logicProcessStepModel
      .getStepId(), 
      Messages.getString("generator.generatingFlowServices"), 
      stepLabel, 

      "Status"));

    NSSignature nsSignature = null;

    if (mapType.equals(GeneratorConstants.INPUT_MAP))
      nsSignature = createCaseInputMapSignature(isServerClient, (ILogicTaskProcessStepModel)logicProcessStepModel);
    else if (mapType.equals(GeneratorConstants.OUTPUT_MAP))
    {
      nsSignature = createCaseOutputMapSignature(isServerClient, (ILogicTaskProcessStepModel)logicProcessStepModel);
    }

    NSService flow = null;

    if (!flowExists)
      flow = createFlowService(isServerClient, nsPackage, nsFlowName);
    else {
      flow = (NSService)isServerClient.getNode(nsFlowName);
    }

    // Runs before the null check below, so a null from getNode fails here.
    flow.setSignature(nsSignature);

    FlowRoot root = null;

    if (flow != null) {
      root = ((FlowService)flow).getFlowRoot();

      if ((flowExists) && (root != null) && (root.getNodes() != null))
      {
        deleteUnusedMappings(root, logicProcessStepModel.getComponentToInvoke(), nsSignature);
      }

    }

    flow.setPackage(nsPackage);

    flow.setComment("Generated Service");
    Values hint = new Values();
    hint.put("StepMappingService", true);
    flow.setHints(hint);

    addEmptyMap(flow);
    addTNDocViewFlowInvokeStep(flow, logicProcessStepModel);

    // A new node is created with makeNode; an existing one is replaced with putNode and the cache
    // is cleared.
    if (!flowExists) {
      isServerClient.makeNode(flow);
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.generatedFlowService"), 

        nsFlowName.getFullName(), "Status"));
    }
    else
    {
      isServerClient.putNode(flow);
      isServerClient.clearCache();
      this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
        .nextInt(), logicProcessStepModel
        .getStepId(), logicProcessStepModel
        .getStepLabel(), Messages.getString("generator.FlowAlreadyExist"), 

        nsFlowName.getFullName(), "Status"));
    }
  }

  /**
   * For one step of the earlier generation, deletes its old wmRule mapping services if the step
   * changed, or clones them into the current server when the model version is generated for the
   * first time. Every exception is caught and logged as a warning, so clean-up never stops
   * generation.
   */
  public void cleanAndCloneWmRuleFlowServices(ILogicProcessModel _logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessStepGeneratedComponentModel generatedStepModel)
  {
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

    HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();

    NSNode flowNode = null;
    ILogicProcessStepModel currentStepModel = null;

    boolean deleteGeneratedStep = false;

    String generatedStepId = generatedStepModel.getProcessStepId().toString();
    String logicServer = generatedStepModel.getLogicServer();

    // True when the generated step differs from the current model, as IsWmRuleDifferent reports;
    // only then are the old services deleted.
    deleteGeneratedStep = IsWmRuleDifferent(generatedStepId, generatedStepModel, currentFlowSteps);

    IIntegrationServerClient isServerClient = null;
    IIntegrationServerClient isOldServerClient = null;
    try
    {
      ILogicServerConnectionModel logicServerConnectionModel = (ILogicServerConnectionModel)_logicProcessModel.getLogicServerModels().get(logicServer);
      // The connection to the current server is made only when that server is in the process
      // model; otherwise isServerClient stays null and is passed to the clone calls as null.
      if (logicServerConnectionModel != null)
        isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
      // Existing mapping services are always read from, and deleted on, the old server connection.
      isOldServerClient = this._generatorConnectionManager.getConnectionToOldIS(logicServer);

      NSNode inputFlowNode = null;
      NSNode outputFlowNode = null;

      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.INPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getInputMappingService();
        inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getOutputMappingService();
        outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }

      // Deletion never runs on a first-generation model version; in that case the services are
      // cloned instead.
      if ((deleteGeneratedStep) && (!_logicProcessModel.getIsModelVersionFirstGeneration()))
      {
        if (inputFlowNode != null) {
          isOldServerClient.deleteNode(inputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
        }

        if (outputFlowNode != null) {
          isOldServerClient.deleteNode(outputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
        }

      }
      else if (_logicProcessModel.getIsModelVersionFirstGeneration())
      {
        if (currentFlowSteps.containsKey(generatedStepId))
          currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
        if (currentStepModel != null)
        {
          if (inputFlowNode != null)
            flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 1);

          if (outputFlowNode != null) {
            flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 2);
          }

        }

        if (currentStepModel != null) {
          flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
        }
        // This warning can fire only when the step id maps to a null value, since a present
        // non-null value would have been assigned above.
        if ((currentStepModel == null) && (currentFlowSteps.containsKey(generatedStepId)))
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();

      if ((e instanceof IntegrationServerConnectionException)) {
        // flowNode is never assigned in this method, so this branch always takes the "unable to
        // clean up" path.
        if (flowNode != null) {
          if (flowNode.getLockState() == 4)
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
              .nextInt(), logicServer, 
              Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), 
              logicServer, "Warning"));
        }
        else
        {
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
        }
      }
      else
        this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
          .nextInt(), "", 
          Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
    }
  }

  /**
   * Case step version of cleanAndCloneWmRuleFlowServices: the same order of steps, but
   * IsCaseDifferent decides whether the old services are deleted.
   */
  public void cleanAndCloneCaseFlowServices(ILogicProcessModel _logicProcessModel, ILogicProcessGeneratedComponentsModel generatedComponents, ILogicProcessStepGeneratedComponentModel generatedStepModel)
  {
    FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

    HashMap currentFlowSteps = _logicProcessModel.getLogicProcessSteps();

    NSNode flowNode = null;
    ILogicProcessStepModel currentStepModel = null;

    boolean deleteGeneratedStep = false;

    String generatedStepId = generatedStepModel.getProcessStepId().toString();
    String logicServer = generatedStepModel.getLogicServer();

    System.out.println("gnen " + generatedStepModel.getCaseId());
    deleteGeneratedStep = IsCaseDifferent(generatedStepId, generatedStepModel, currentFlowSteps);

    IIntegrationServerClient isServerClient = null;
    IIntegrationServerClient isOldServerClient = null;
    try {
      ILogicServerConnectionModel logicServerConnectionModel = (ILogicServerConnectionModel)_logicProcessModel.getLogicServerModels().get(logicServer);
      if (logicServerConnectionModel != null)
        isServerClient = this._generatorConnectionManager.getConnectionToIS(logicServer);
      // Existing mapping services are always read from, and deleted on, the old server connection.
      isOldServerClient = this._generatorConnectionManager.getConnectionToOldIS(logicServer);

      NSNode inputFlowNode = null;
      NSNode outputFlowNode = null;

      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.INPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getInputMappingService();
        inputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }
      if ((!_stepOnly) || 
        (_mapType.equals(GeneratorConstants.OUTPUT_MAP))) {
        String generatedFlowName = generatedStepModel.getOutputMappingService();
        outputFlowNode = isOldServerClient.getNode(NSName.create(generatedFlowName));
      }

      // Deletion never runs on a first-generation model version; in that case the services are
      // cloned instead.
      if ((deleteGeneratedStep) && (!_logicProcessModel.getIsModelVersionFirstGeneration()))
      {
        if (inputFlowNode != null) {
          isOldServerClient.deleteNode(inputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + inputFlowNode.toString(), "", "Status"));
        }

        if (outputFlowNode != null) {
          isOldServerClient.deleteNode(outputFlowNode);
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.DeleteWmRule") + outputFlowNode.toString(), "", "Status"));
        }

      }
      else if (_logicProcessModel.getIsModelVersionFirstGeneration())
      {
        if (currentFlowSteps.containsKey(generatedStepId))
          currentStepModel = (LogicProcessStepModel)currentFlowSteps.get(generatedStepId);
        if (currentStepModel != null)
        {
          if (inputFlowNode != null)
            flowUtil.cloneNodeForVersionGeneration(inputFlowNode, currentStepModel, isServerClient, 1);

          if (outputFlowNode != null) {
            flowUtil.cloneNodeForVersionGeneration(outputFlowNode, currentStepModel, isServerClient, 2);
          }

        }

        if (currentStepModel != null) {
          flowUtil.addInfoToClonedGenerationReceipt(generatedStepModel, _logicProcessModel, currentStepModel);
        }
        if ((currentStepModel == null) && (currentFlowSteps.containsKey(generatedStepId)))
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.UnableToClone"), logicServer, "", "Warning"));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();

      if ((e instanceof IntegrationServerConnectionException)) {
        // flowNode is never assigned here, so connection failures always log the generic clean-up
        // warning.
        if (flowNode != null) {
          if (flowNode.getLockState() == 4)
            this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
              .nextInt(), logicServer, 
              Messages.getString("generator.unableToCleanupFlowStepsLockedByAnotherUser"), 
              logicServer, "Warning"));
        }
        else
        {
          this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
            .nextInt(), "", 
            Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
        }
      }
      else
        this.genLog.log(new CodeGenMessage(this._mesgIdGenerator
          .nextInt(), "", 
          Messages.getString("generator.unableToCleanupFlowSteps"), logicServer, "Warning"));
    }
  }
}
