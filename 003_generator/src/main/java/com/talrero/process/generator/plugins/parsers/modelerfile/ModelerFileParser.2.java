package com.talrero.process.generator.plugins.parsers.modelerfile;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicGatewayStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.impl.LogicEmptyStepModel;
import com.talrero.process.generator.model.impl.LogicGatewayStepModel;
import com.talrero.process.generator.model.impl.LogicISProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.impl.LogicServerModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.ITimerEventStep;
import java.util.HashMap;
import java.util.Map;

public class ModelerFileParser {
	public IGeneratorLog genLog;
	private IGeneratorConnectionManager _generatorConnectionManager;

	private void parseStep(ILogicProcessModel lpm, IStep step, ILogicProcessGeneratedComponentsModel processGeneratedComponentsModel, boolean stepGeneration) {

		ILogicServerModel logicalServer = new LogicServerModel();
		// An empty or null logical server leaves the server model unset.
		if (step.getLogicalServer() != null && step.getLogicalServer().length() != 0)
			logicalServer.setLogicServer(GeneratorUtils.makeInvokeName(step.getLogicalServer()));
		
		String wrapperServiceNamespace = step.getWrapperServiceNamespace();

		if (step instanceof IContainerStep) {
			if (((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
				parseContainerStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
			else
				parseSubprocessStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
		} else if (step instanceof ITerminateStep)
			parseTerminateStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IInvokeSendStep && ((IInvokeSendStep) step).getReplyToStepUid() != null)
			parseInvokeSendStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IPublishStep)
			parsePublishStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof INoneEventStep)
			parseNoneEventStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IErrorEventStep && ((IErrorEventStep) step).getEventType().equals(IEvent.EventType.END))
			parseEndErrorEventStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeSubType() == IInvokeStep.InvokeSubType.RSP) {
			parseReferenceProcessInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
			
		} else if (step instanceof IInvokeStep && ((IInvokeStep)step).getInvokeSubType() == IInvokeStep.InvokeSubType.CALL_ACTIVITY) {
			
			parseCallActivity(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace, 
					(IInvokeStep) step);
		} else if ((step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.TASK)) {
			parseTaskInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
		} else if ((step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.MANUAL)) {
			parseManualTaskInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);
		} else if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.RULE
				&& ((IInvokeStep) step).getInvokeSubType() == IInvokeStep.InvokeSubType.WMRULE) {
			parseWmRuleInvokeStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace,
					(IInvokeStep) step);

		} else if (step instanceof IReceiveStep && ((IReceiveStep) step).allowsSynchronousReply())
			parseWebServiceReceiveStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (step instanceof IReplyStep)
			parseReplyStep(lpm, step, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);

		else if (((step instanceof IReceiveStep) && ((IReceiveStep) step).getEventType().equals(
				IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
				|| ((step instanceof IReceiveStep) && ((IReceiveStep) step).getEventType().equals(
						IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
			;
		else if (!(step instanceof IInvokeStep || step instanceof IReceiveStep || step instanceof IGatewayStep))
			;
		else {
			ILogicProcessStepModel stepModel;

			if (step instanceof IInvokeStep) {
				if (((IInvokeStep) step).getInvokeType() == IInvokeStep.InvokeType.EMPTY) {
					stepModel = new LogicEmptyStepModel();
				}
				else {
					stepModel = new LogicISProcessStepModel();
				}
			} else if (step instanceof IGatewayStep) {
				stepModel = new LogicGatewayStepModel();
				((ILogicGatewayStepModel) stepModel).setGatewayType(((IGatewayStep) step).getGatewayType());
			} else
				stepModel = new LogicISProcessStepModel();

			ILogicProcessStepGeneratedComponentModel stepGeneratedComponentModel = new LogicProcessStepGeneratedComponentModel();
			setStepIDAndLabel(step, stepModel);
			setCommonProperties(stepModel, step, stepGeneratedComponentModel, logicalServer, wrapperServiceNamespace, "");

			if (step instanceof IReceiveStep) {
				// A receive task is both an invoke step and a receive step. It is tested first so
				// it is not classified as a signal or a plain receive.
				if (step instanceof IInvokeStep && ((IInvokeStep) step).getInvokeType().equals(IInvokeStep.InvokeType.RECEIVE)) {
					stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE_TASK.name());
				}
				else if (step instanceof ISignalEventStep) {
					stepModel.setStepType(ILogicProcessStepModel.StepType.SIGNAL);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.SIGNAL.name());
				}
				else {
					stepModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE);
					stepGeneratedComponentModel.setStepType(ILogicProcessStepModel.StepType.RECEIVE.name());
				}
				stepModel.setEFormTemplate(((IReceiveStep) step).getEFormTemplate());
				stepModel.setEFormContentRepositoryFriendlyName(((IReceiveStep) step).getEFormContentRepositoryFriendlyName());
				String eFormContentRepositoryFriendlyName = stepModel.getEFormContentRepositoryFriendlyName();
				stepGeneratedComponentModel.setEFormContentRepositoryFriendlyName(eFormContentRepositoryFriendlyName);
			} else if (step instanceof IInvokeStep) {
				parseServiceInvokeStep(lpm, step, stepModel, stepGeneratedComponentModel);
			} else if (step instanceof IGatewayStep)
				parseGatewayStep(lpm, step, stepModel, stepGeneratedComponentModel);

			if (step instanceof IInputProvider) {
				IInputProvider inputStep = step;
				ModelerFileParserUtil.parseInputProcessData(stepModel, inputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
				ModelerFileParserUtil.setLogging(step, stepModel, true);
			}

			if (step instanceof IReceiveStep) {
				IReceiveStep receiveStep = (IReceiveStep) step;

				stepModel.setEventType(receiveStep.getEventType());
				stepModel.setIsStartStep(receiveStep.isStartStep());

				if (receiveStep.useCorrelation()) {
					if (receiveStep.getCorrelationServiceName() != null && !receiveStep.getCorrelationServiceName().equals(""))
						stepModel.setCorrelationService(receiveStep.getCorrelationServiceName());
					if (receiveStep.getCorrelationFieldName() != null && !receiveStep.getCorrelationFieldName().equals(""))
						stepModel.setCorrelationField(receiveStep.getCorrelationFieldName());
				}

				// End and throw message events send a message; all others subscribe to a document
				if (receiveStep.getEventType().equals(IEvent.EventType.END) || receiveStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW))
				{
					IReceiveStep msgEvt = ((IReceiveStep) step);

					// Only end and throw message events reach this point. A JMS or EDA protocol
					// marks the whole process as JMS, and EDA additionally marks it as EDA. These
					// flags are never cleared here, so later steps see them.
					if (msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.JMS ) || msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA )) {
						lpm.setISJMS(true);

						if (msgEvt.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
							lpm.setIsEDA(true);
						}
					}

					// This reads the process-wide flag, so a non-JMS step still gets JMS message
					// info once any earlier step has set it.
					if (lpm.getIsJMS())
						ModelerFileParserUtil.setMessageEventInfo(stepModel, receiveStep, true);
					else
						ModelerFileParserUtil.setMessageEventInfo(stepModel, receiveStep, false);
				} else
					ModelerFileParserUtil.parseSubscribedDocument(stepModel, receiveStep, stepGeneratedComponentModel, lpm, stepGeneration, genLog, _generatorConnectionManager);

				if (step.getWrapperServiceLocalPart() != null) {
					if (step.getWrapperServiceLocalPart().equals("JMS")) {
						stepModel.setIsJMS(true);
					} else if (step.getWrapperServiceLocalPart().equals("EFORM")) {
						stepModel.setIsEForm(true);
					}
				}
				stepModel.setIsStartStepServiceRequired(receiveStep.getIsServiceRequired());
				
				if (receiveStep.getReceiveProtocol().equals(IReceiveStep.ReceiveProtocol.EDA)) {
					stepModel.setIsEDA(true);
					stepModel.setEDAEventName(receiveStep.getEDAEventName());
				}
			}

			if (step instanceof IOutputProvider) {
				IOutputProvider outputStep = step;
				ModelerFileParserUtil.parseOutputProcessData(stepModel, outputStep, lpm.getProcessVersion(), stepGeneratedComponentModel);
				ModelerFileParserUtil.setLogging(step, stepModel, false);
			}

			// A pool is a container but is not treated as a subprocess. Only real container steps
			// get a container id and transitions.
			if (step.getParentContainer() instanceof IContainerStep && !(step.getParentContainer() instanceof IPool)) {
				String containerId = ((IStep) step.getParentContainer()).getUid().toString();
				stepModel.setContainerId(containerId);
				
				IContainerStep.ContainerType type = ((IContainerStep) step.getParentContainer()).getContainerType();
				
				if (type.equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
					setContainerChildInboundTransitions(step, stepModel, lpm);
					setContainerChildOutboundTransitions(step, stepModel, lpm);
				}
				else {
					setSubprocessChildInboundTransitions(step, stepModel, lpm);
					setSubprocessChildStartActivities(step, stepModel, lpm);
					setSubprocessChildOutboundTransitions(step, stepModel, lpm);
				}
			}

			setStepModelJoinType(stepModel, step);

			if (processGeneratedComponentsModel != null) {
				processGeneratedComponentsModel.setIsJMS(lpm.getIsJMS());
				processGeneratedComponentsModel.setIsEDA(lpm.getIsEDA());
			}
			// This runs after the JMS and EDA flags are copied, so the queues reflect any flags
			// set by this step.
			setProcessQueues(lpm);
			if (processGeneratedComponentsModel != null) {
				processGeneratedComponentsModel.setIsEForm(lpm.getIsEForm());
			}

			// The error, cancel and timeout checks are nested. The cancel check only runs when an
			// error step model exists, and the timeout check only runs when a cancel model also
			// exists.
			if (lpm.getLogicProcessErrorStepModel() != null) {
				if (lpm.getLogicProcessErrorStepModel().getStepId().equals(stepModel.getStepId()))
					ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);
				else if (lpm.getLogicProcessCancelStepModel() != null) {
					if (lpm.getLogicProcessCancelStepModel().getStepId().equals(stepModel.getStepId()))
						ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);
					else if (lpm.getLogicProcessTimeoutStepModel() != null) {
						if (lpm.getLogicProcessTimeoutStepModel().getStepId().equals(stepModel.getStepId()))
							ModelerFileParserUtil.addExceptionTransitionDoc(stepModel, stepGeneratedComponentModel);
					}
				}
			}

			// The step is registered before the return below, so start steps are always present in
			// the process map even when no generated component is produced.
			lpm.addLogicProcessStepModel(stepModel.getStepId(), stepModel);
			if (stepModel.getBusinessCalendarAlias() != null && !stepModel.getBusinessCalendarAlias().isEmpty() && processGeneratedComponentsModel != null)
				processGeneratedComponentsModel.add_processBusinessCalendars(stepModel.getBusinessCalendarAlias(), stepModel.getLogicServerModel().getLogicServer());
			
			// This returns early, so a start step that needs no service also skips the boundary
			// event handling below. It is still added to the process model before the return.
			if (stepModel.getIsStartStep() && (!stepModel.getIsStartStepServiceRequired()))
				return; // No generatedcomponent for start step.

			if (processGeneratedComponentsModel != null)
				processGeneratedComponentsModel.addProcessStepGeneratedComponentModel(stepModel.getStepId(),
						stepGeneratedComponentModel);
		}
		
		// Boundary Events
		if (step.getBoundaryEvents() != null || ((step instanceof IErrorEventStep || step instanceof IReceiveStep) 
				&& (((IEvent)step).getEventType().equals(IEvent.EventType.END) 
						|| ((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW )))) {
			// This stays true unless a new error boundary event is parsed in the loop below. An
			// error event model that already existed in the map does not clear it, so an enclosing
			// error event may still be inherited in that case.
			boolean noErrorEvent = true;
			Map<String, IStep> events = step.getBoundaryEvents();
			String stepId = step.getUid().toString();
			ILogicProcessStepModel parentStepEnd = null;
			
			if (step instanceof IInvokeStep) {
				IInvokeStep invokeStep = (IInvokeStep) step;
				if (invokeStep.getInvokeType() == IInvokeStep.InvokeType.REFPROCESS && invokeStep.getInvokeSubType() == IInvokeStep.InvokeSubType.RSP) {
					// A reference-process invoke is split into PRESUB_ and POSTSUB_ models.
					// Boundary events attach to the PRESUB_ model and are mirrored onto the
					// POSTSUB_ model.
					stepId = new StringBuilder("PRESUB_").append(step.getUid().toString()).toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(new StringBuilder("POSTSUB_").append(step.getUid().toString()).toString());
				}
			}
			
			if (step instanceof IContainerStep) {
				if (((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
					// A legacy subprocess container is represented by "_Start" and "_End" models,
					// which play the same role as PRESUB_ and POSTSUB_.
					stepId = new StringBuilder(step.getUid().toString()).append("_Start").toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(new StringBuilder(step.getUid().toString()).append("_End").toString());
				}
				else {
					// For any other container, the start and end lookups use the same key, so
					// parentStep and parentStepEnd are the same model. Each event then lands in
					// that one map twice, once under its plain uid and once under
					// "<uid>_inherited".
					stepId = step.getUid().toString();
					parentStepEnd = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
				}
			}
			
			// parentStep is looked up under the final stepId, which is "PRESUB_<uid>" for a
			// reference-process invoke, "<uid>_Start" for a legacy subprocess and the plain uid
			// otherwise. It is dereferenced below without a null check, so a step model must
			// already be registered under that key before boundary events are attached.
			ILogicProcessStepModel parentStep = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);
			
			if (events != null && events.size() > 0) {
				for (IStep st : events.values()) {
					String boundaryEventKey = st.getUid().toString();
					
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(st.getUid().toString());
					
					// A boundary event already in the process map is reused rather than parsed
					// again, so one step model can be shared by several parents. If st is none of
					// timer, error or message, stepModel stays null and the next line throws.
					if (stepModel == null) {
						if (st instanceof ITimerEventStep) {
							stepModel = parseBoundaryTimerEventStep(lpm, st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace, true);
							stepModel.setParentOfBoundaryEvent(stepId);
						} else if (st instanceof IErrorEventStep) {
							stepModel = parseBoundaryErrorEventStep(lpm, st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
							noErrorEvent = false;
							stepModel.setParentOfBoundaryEvent(stepId);
						} else if (st instanceof IReceiveStep) {
							stepModel = parseBoundaryMessageEventStep(lpm, (IReceiveStep) st, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
							stepModel.setParentOfBoundaryEvent(stepId);
						}
					}
								
					// Models that already existed in the process map keep the parent set when they
					// were first parsed. Only models without a parent are tied to this step.
					if (stepModel.getParentOfBoundaryEvent() == null)
						stepModel.setParentOfBoundaryEvent(stepId);	
					
					if (parentStepEnd != null) {
						// When the step has a separate end model, the boundary event is registered
						// on the end model under its plain uid. The start model then gets the same
						// event under "<uid>_inherited", so the two maps never share a key for one
						// event.
						parentStepEnd.getBoundaryEvents().put(boundaryEventKey, stepModel);
						boundaryEventKey = new StringBuilder(boundaryEventKey).append("_inherited").toString();
					}
					
					parentStep.getBoundaryEvents().put(boundaryEventKey, stepModel);
				}
			}		

			// Inherit the nearest enclosing error boundary event when the step has none of its own.
			if (((step instanceof IInvokeStep || step instanceof IContainerStep) && noErrorEvent) || 
					(step instanceof IErrorEventStep && (((IEvent)step).getEventType().equals(IEvent.EventType.END )))) {
				// This only runs for invoke and container steps without their own newly parsed
				// error event, and for end error events. The nearest enclosing error boundary
				// event is attached under "<uid>_inherited" and reuses its existing model when one
				// is present.
				IStep nextErrorEvt = findNextErrorBoundaryEvent(step);
				
				if (nextErrorEvt != null) {			
					String inheritedBoundaryEventKey = new StringBuilder(nextErrorEvt.getUid().toString()).append("_inherited").toString();
					
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(nextErrorEvt.getUid().toString());
					
					if (stepModel == null) 							
						stepModel = parseBoundaryErrorEventStep(lpm, nextErrorEvt, processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
					
					parentStep.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
					
					if (parentStepEnd != null)
						parentStepEnd.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
				}
			}
			
			if (step instanceof IReceiveStep && (((IEvent)step).getEventType().equals(IEvent.EventType.END) || ((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW))) {				
				Map<String, IReceiveStep> messageEvents = new HashMap<>();
				messageEvents = collectScopedBoundaryMessageEvents(step, messageEvents);
				
				for (Map.Entry<String, IReceiveStep> msgEvt : messageEvents.entrySet()) {
					boolean hasMsgEvt = false;

					if (step.getBoundaryEvents() != null) {
						for (IStep evt : step.getBoundaryEvents().values()) {
							if (evt instanceof IReceiveStep) {
								String evtDocType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) evt);
								String appendedEvtDocType = evt.getUid() + ":" + evtDocType; // same "uid:docType" format as msgEvt.getKey()

								if (evtDocType != null && appendedEvtDocType.equals(msgEvt.getKey())) { 
									hasMsgEvt = true;
									break;
								}
							}
						}
					}
					else {
						// This branch runs when the step has no boundary events at all. Here
						// hasMsgEvt becomes true when the document types differ, which skips that
						// scoped event. Equal types, or a null document type, let the event be
						// inherited.
						String evtDocType = ModelerFileParserUtil.getMessageEventDocument((IReceiveStep) step);
						String msgEvtKey = msgEvt.getKey();

						// Compare only the document type part of the "uid:docType" key
						int index = msgEvtKey.indexOf(":");
						String splitKey = msgEvtKey;
						if (index != -1)
							splitKey = msgEvtKey.substring(index + 1);

						if (evtDocType != null && !evtDocType.equals(splitKey)) {
							hasMsgEvt = true;
						}
					}
					
					// Signal events are only inherited by signal steps, and message events only by
					// non-signal steps.
					if (hasMsgEvt
							|| (!(step instanceof ISignalEventStep) && msgEvt.getValue() instanceof ISignalEventStep)
							|| (step instanceof ISignalEventStep && !(msgEvt.getValue() instanceof ISignalEventStep))) {
						continue; // Skip events already included and those whose signal/message kind differs from the step's
					}
					
					String inheritedBoundaryEventKey = new StringBuilder(msgEvt.getValue().getUid().toString()).append("_inherited").toString();
					
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(msgEvt.getValue().getUid().toString());
							
					if (stepModel == null)
						stepModel = parseBoundaryMessageEventStep(lpm, msgEvt.getValue(), processGeneratedComponentsModel, logicalServer, wrapperServiceNamespace);
									
					parentStep.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
					
					if (parentStepEnd != null)
						parentStepEnd.getBoundaryEvents().put(inheritedBoundaryEventKey, stepModel);
				}
			}
		}
	}
}
