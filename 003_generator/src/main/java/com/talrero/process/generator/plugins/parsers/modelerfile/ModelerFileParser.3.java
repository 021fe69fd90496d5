package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.FlowServiceGenerator;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepPublishedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReplyStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepPublishedDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReplyStepModel;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.sc.StringUtils;
import java.util.Map;

public class ModelerFileParser {

	// walks outward through the enclosing containers until an error boundary event is found
	private IStep findNextErrorBoundaryEvent(IStep step)
	{
		// The nearest enclosing container is checked first, so an inner handler wins over an outer
		// one. Within one container, the first IErrorEventStep in the boundary map's iteration
		// order is returned.
		if (!(step.getParentContainer() instanceof IPool) && ((IStep) step.getParentContainer()).getBoundaryEvents() != null && ((IStep) step.getParentContainer()).getBoundaryEvents().size() > 0)
		{
			for (IStep evt : ((IStep) step.getParentContainer()).getBoundaryEvents().values())
			{
				if (evt instanceof IErrorEventStep)
				{
					return evt;
				}
			}
		}
		// Recursion climbs one container at a time and stops at the pool. It returns null when no
		// enclosing container carries an error boundary event. Each non-pool parent is cast to
		// IStep, so every container below the pool must be a step.
		if (!(step.getParentContainer() instanceof IPool))
		{
			return findNextErrorBoundaryEvent((IStep) step.getParentContainer());
		}
		return null;
	}

	private Map<String, IReceiveStep> collectScopedBoundaryMessageEvents(IStep step, Map<String, IReceiveStep> messageEvents)
	{
		// Inner containers are visited before outer ones. With the first-wins check below, an
		// event keeps the entry from the innermost scope.
		if (!(step.getParentContainer() instanceof IPool) && ((IStep) step.getParentContainer()).getBoundaryEvents() != null && ((IStep) step.getParentContainer()).getBoundaryEvents().size() > 0)
		{
			for (IStep evt : ((IStep) step.getParentContainer()).getBoundaryEvents().values())
			{
				if (evt instanceof IReceiveStep)
				{
					String docType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) evt);
					// The key is the event uid plus ":" plus the document type, for example
					// "uid7:docA". A key already present is never replaced, and events whose
					// message document resolves to null are skipped.
					if (docType != null && !messageEvents.containsKey(evt.getUid() + ":" + docType))
					{
						messageEvents.put(evt.getUid() + ":" + docType, (IReceiveStep) evt);
					}
				}
			}
		}
		if (!(step.getParentContainer() instanceof IPool))
		{
			return collectScopedBoundaryMessageEvents((IStep) step.getParentContainer(), messageEvents);
		}
		// This returns the same map instance the caller passed in, now filled with entries from
		// every enclosing scope up to the pool.
		return messageEvents;
	}

	private void parseReplyStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		IReplyStep replyStep = (IReplyStep) step;

		ILogicWebServiceReplyStepModel replyStepModel = new LogicWebServiceReplyStepModel();
		setStepIDAndLabel(step, replyStepModel);

		String replyDocType = WmISTypes.getTypeAsISRecordQualifiedName(replyStep.getInputMessageType());
		String replyDocVarName = replyStep.getInputMessageType().getLocalPart();

		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		replyStepModel.setStepType(ILogicProcessStepModel.StepType.REPLY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REPLY.name());

		replyStepModel.setVariable(replyDocType);

		// Without an associated reply-to step, the receive variable and its user name stay unset.
		if (replyStep.getReplyToStep() != null)
		{
			replyStepModel.setReceiveVariable(WmISTypes.getTypeAsISRecordQualifiedName(replyStep.getReplyToStep().getOutputMessageType()));
			replyStepModel.setReceiveVariableUserName(replyStep.getReplyToStep().getOutputMessageType().getLocalPart());
		}

		setCommonProperties(replyStepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		setStepModelJoinType(replyStepModel, step);

		// The step model is registered under its step id, which setStepIDAndLabel assigned above.
		// The id must be set before this call.
		lpm.addLogicProcessStepModel(replyStepModel.getStepId(), replyStepModel);

		// With a null generated components model, the step is still added to the process model but
		// no generated component is recorded.
		if (processGeneratedComponentsModel != null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(replyStepModel.getStepId(), stepGeneratedComponentModel);
		}

		// Add published document model
		ILogicProcessStepPublishedDocumentModel lpspdm = new LogicProcessStepPublishedDocumentModel();
		lpspdm.setDocumentUserName(replyDocVarName);
		lpspdm.setLogicalServer(step.getLogicalServer());
		lpspdm.setDocumentType(replyDocType);
		lpspdm.setDocumentQualifiedName(replyDocType);
		// The filter expression is read from the generated component model after
		// setCommonProperties has received that model. Moving this read above that call would
		// capture the value from before the call.
		lpspdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		// The published document is keyed by the local part of the input message type, the same
		// name used as its user name.
		replyStepModel.addLogicProcessStepPublishedDocumentModel(replyDocVarName, lpspdm);

		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = (IInputProvider) step;

			// Parse input process data for the step
			ModelerFileParserUtil.parseInputProcessData(replyStepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);

			ModelerFileParserUtil.setLogging(step, replyStepModel, true);
		}
	}

	private void parseInvokeSendStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		// An invoke-send step is modelled exactly like a reply step: it gets a reply step model
		// with step type REPLY and publishes its input message. The only addition is the JMS alias
		// and destination.
		IInvokeSendStep invokeSendStep = (IInvokeSendStep) step;

		ILogicWebServiceReplyStepModel replyStepModel = new LogicWebServiceReplyStepModel();
		setStepIDAndLabel(step, replyStepModel);

		String replyDocType = WmISTypes.getTypeAsISRecordQualifiedName(invokeSendStep.getInputMessageType());
		String replyDocVarName = invokeSendStep.getInputMessageType().getLocalPart();

		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		replyStepModel.setStepType(ILogicProcessStepModel.StepType.REPLY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.REPLY.name());

		replyStepModel.setVariable(replyDocType);

		if (invokeSendStep.getReplyToStep() != null)
		{
			replyStepModel.setReceiveVariable(WmISTypes.getTypeAsISRecordQualifiedName(invokeSendStep.getReplyToStep().getOutputMessageType()));
			replyStepModel.setReceiveVariableUserName(invokeSendStep.getReplyToStep().getOutputMessageType().getLocalPart());
		}

		setCommonProperties(replyStepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		setStepModelJoinType(replyStepModel, step);

		lpm.addLogicProcessStepModel(replyStepModel.getStepId(), replyStepModel);

		if (processGeneratedComponentsModel != null)
		{
			processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(replyStepModel.getStepId(), stepGeneratedComponentModel);
		}

		// Add published document model
		ILogicProcessStepPublishedDocumentModel lpspdm = new LogicProcessStepPublishedDocumentModel();
		lpspdm.setDocumentUserName(replyDocVarName);
		lpspdm.setLogicalServer(step.getLogicalServer());
		lpspdm.setDocumentType(replyDocType);
		lpspdm.setDocumentQualifiedName(replyDocType);
		lpspdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		replyStepModel.addLogicProcessStepPublishedDocumentModel(replyDocVarName, lpspdm);

		// The JMS settings are applied after the document model is added to the step. This still
		// takes effect because the step holds a reference to the same object.
		lpspdm.setJMSAliasConnection(invokeSendStep.getJMSAliasConnection());
		lpspdm.setJMSDestination(invokeSendStep.getJMSDestination());

		if (step instanceof IInputProvider)
		{
			IInputProvider inputStep = (IInputProvider) step;

			// Parse input process data for the step
			ModelerFileParserUtil.parseInputProcessData(replyStepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);

			ModelerFileParserUtil.setLogging(step, replyStepModel, true);
		}
	}

	private void parseWebServiceReceiveStep(ILogicProcessModel lpm, IStep step,
			ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, ILogicServerModel logicalServer, String wrapperServiceNamespace)
	{

		IReceiveStep receiveStep = (IReceiveStep) step;

		ILogicWebServiceReceiveStepModel stepModel = new LogicWebServiceReceiveStepModel();
		ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();

		setStepIDAndLabel(receiveStep, stepModel);

		setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

		stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK.name());
		stepModel.setIsWSReceive(true);
		stepGeneratedComponentModel.setIsWSReceive(true);
		stepModel.setIsStartStep(receiveStep.isStartStep());
		stepModel.setIsStartStepServiceRequired(true);

		// Correlation service and field are copied only when correlation is enabled and the value
		// is neither null nor "". Otherwise the model keeps whatever it already held.
		if (receiveStep.useCorrelation())
		{
			if ((receiveStep.getCorrelationServiceName() != null) && (!receiveStep.getCorrelationServiceName().equals("")))
			{
				stepModel.setCorrelationService(receiveStep.getCorrelationServiceName());
			}

			if ((receiveStep.getCorrelationFieldName() != null) && (!receiveStep.getCorrelationFieldName().equals("")))
			{
				stepModel.setCorrelationField(receiveStep.getCorrelationFieldName());
			}
		}

		// The pool is the outermost container and gets no container id or transitions. Only real
		// container steps below it do.
		if ((step.getParentContainer() instanceof IContainerStep) && (!(step.getParentContainer() instanceof IPool)))
		{
			String containerId = ((IStep) step.getParentContainer()).getUid().toString();
			stepModel.setContainerId(containerId);

			IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
			// Legacy subprocess children get container inbound and outbound transitions. Every
			// other container type gets subprocess transitions plus start activities.
			if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
			{
				setContainerChildInboundTransitions(step, stepModel, lpm);
				setContainerChildOutboundTransitions(step, stepModel, lpm);
			}
			else
			{
				setSubprocessChildInboundTransitions(step, stepModel, lpm);
				setSubprocessChildStartActivities(step, stepModel, lpm);
				setSubprocessChildOutboundTransitions(step, stepModel, lpm);
			}
		}

		setStepModelJoinType(stepModel, step);

		String receiveDocType = WmISTypes.getTypeAsISRecordQualifiedName(receiveStep.getOutputMessageType());
		String receiveDocTypeVarName = receiveStep.getOutputMessageType().getLocalPart();

		stepModel.setVariable(receiveDocType);
		stepModel.setVariableUserName(receiveDocTypeVarName);
		// createInstance is stored as the string "true" or "false", mirroring isStartStep.
		stepModel.setCreateInstance(Boolean.toString(receiveStep.isStartStep()));

		stepModel.setOperation(receiveStep.getOperation());
		stepModel.setPortType(receiveStep.getPortType());

		ModelerFileParserUtil.setLogging(step, stepModel, false);

		// Add subscribed document model
		ILogicProcessStepSubscribedDocumentModel lpssdm = new LogicProcessStepSubscribedDocumentModel();
		lpssdm.setDocumentUserName(receiveDocTypeVarName);
		lpssdm.setLogicalServer(step.getLogicalServer());
		lpssdm.setDocumentType(receiveDocType);
		lpssdm.setDocumentQualifiedName(receiveDocType);
		lpssdm.setDocumentFilterExpression(stepGeneratedComponentModel.getGeneratedComponentQualifiedName());

		// The subscribed document is keyed by the local part of the output message type.
		stepModel.addLogicProcessStepSubscribedDocumentModel(receiveDocTypeVarName, lpssdm);

		// determine if we have an associated reply
		IReplyStep reply = BpdUtil.findAssociatedReplyStep(receiveStep);
		if (reply != null)
		{
			String replyVariableISQualifiedName = WmISTypes.getTypeAsISRecordQualifiedName(reply.getInputMessageType());
			// The reply variable and reply document are recorded only for a non-empty qualified
			// name. Publish-and-wait is still chosen when the name is empty.
			if (StringUtils.neitherNullNorEmpty(replyVariableISQualifiedName))
			{
				stepModel.setReplyVariable(replyVariableISQualifiedName);

				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = new LogicProcessStepPipelineDocumentModel();
				String variableName = reply.getInputMessageType().getLocalPart();
				logicProcessStepPipelineDocumentModel.setDocumentUserName(variableName);
				logicProcessStepPipelineDocumentModel.setDocumentQualifiedName(replyVariableISQualifiedName);
				logicProcessStepPipelineDocumentModel.setDocumentType("");
				logicProcessStepPipelineDocumentModel.setDocumentFilterExpression("");
				logicProcessStepPipelineDocumentModel.setLogicalServer("");
				logicProcessStepPipelineDocumentModel.setDocumentType("");
				logicProcessStepPipelineDocumentModel.setDocumentDimension("");
				stepModel.addProcessStepReplyDocumentModel(variableName, logicProcessStepPipelineDocumentModel);
			}
			stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_AND_WAIT_SERVICE);
		}
		else
		{
			// determine if we have an associated invokesend
			IInvokeSendStep invokeSend = BpdUtil.findAssociatedInvokeSendStep(receiveStep);
			if (invokeSend != null)
			{
				String sendVariableISQualifiedName = WmISTypes.getTypeAsISRecordQualifiedName(invokeSend.getInputMessageType());
				if (StringUtils.neitherNullNorEmpty(sendVariableISQualifiedName))
				{
					stepModel.setReplyVariable(sendVariableISQualifiedName);

					ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = new LogicProcessStepPipelineDocumentModel();
					String variableName = invokeSend.getInputMessageType().getLocalPart();
					logicProcessStepPipelineDocumentModel.setDocumentUserName(variableName);
					logicProcessStepPipelineDocumentModel.setDocumentQualifiedName(sendVariableISQualifiedName);
					logicProcessStepPipelineDocumentModel.setDocumentType("");
					logicProcessStepPipelineDocumentModel.setDocumentFilterExpression("");
					logicProcessStepPipelineDocumentModel.setLogicalServer("");
					logicProcessStepPipelineDocumentModel.setDocumentType("");
					logicProcessStepPipelineDocumentModel.setDocumentDimension("");
					stepModel.addProcessStepReplyDocumentModel(variableName, logicProcessStepPipelineDocumentModel);
				}
				stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_AND_WAIT_SERVICE);
			}
			else
			{
				// set as a publish service
				stepModel.setComponentToInvoke(FlowServiceGenerator.PUBLISH_SERVICE);
			}
		}

		lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);

		processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(), stepGeneratedComponentModel);
	}

	private void parseServiceInvokeStep(ILogicProcessModel lpm, IStep step, ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{

		stepModel.setStepType(ILogicProcessStepModel.StepType.INVOKE);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.INVOKE.name());

		IInvokeStep invokeStep = (IInvokeStep) step;

		// Retry count and interval are passed through as the raw extended property values,
		// unparsed.
		stepModel.setISFlowRetry(invokeStep.getExtendedProperty("retries"));

		stepModel.setISFlowRetryInterval(invokeStep.getExtendedProperty("retryInterval"));

		// determine whether this is a rule or an empty invoke
		if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.RULE)
		{
			stepModel.setStepType(ILogicProcessStepModel.StepType.RULE);
			stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RULE.name());
		}

		if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.EMPTY)
		{
			stepModel.setStepType(ILogicProcessStepModel.StepType.EMPTY);
			stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.EMPTY.name());
		}

		// If this step is also the process's error, cancel or timeout step, that special model
		// takes this step's logic server. The value comes from the passed-in step model, which
		// this method never sets, so the caller must set it before calling.
		if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessErrorStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessCancelStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		// get ISFlow to invoke
		String flowServiceToInvoke = invokeStep.getInvokeId();

		// A null or empty invoke id leaves the component to invoke unset on both models.
		if ((flowServiceToInvoke != null) && (!flowServiceToInvoke.equals("")))
		{
			stepModel.setComponentToInvoke(flowServiceToInvoke);

			stepGeneratedComponentModel.setGeneratedComponentToInvokeQualName(flowServiceToInvoke);
		}
	}

	private void parseGatewayStep(ILogicProcessModel lpm, IStep step, ILogicProcessStepModel stepModel,
			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel)
	{

		stepModel.setStepType(ILogicProcessStepModel.StepType.GATEWAY);
		stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.GATEWAY.name());

		// Gateways share the error, cancel and timeout logic server propagation used for invoke
		// steps, and likewise rely on the logic server already being on the step model.
		if (lpm.getLogicProcessErrorStepModel() != null && lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessErrorStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessCancelStepModel() != null && lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessCancelStepModel().setLogicServer(stepModel.getLogicServerModel());
		}

		if (lpm.getLogicProcessTimeoutStepModel() != null && lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
		{
			lpm.getLogicProcessTimeoutStepModel().setLogicServer(stepModel.getLogicServerModel());
		}
	}

}
