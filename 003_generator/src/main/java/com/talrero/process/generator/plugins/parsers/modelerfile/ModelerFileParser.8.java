package com.talrero.process.generator.plugins.parsers.modelerfile;

import com.talrero.expression.IExpression;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepRetryModel;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.generator.model.impl.LogicProcessStepErrorModel;
import com.talrero.process.generator.model.impl.LogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepRetryModel;
import com.talrero.process.generator.model.impl.LogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.impl.LogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.generator.model.impl.LogicServerModel;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmExpression;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelerFileParser
{
	public IGeneratorLog genLog = null;
	private boolean isExpressPipeline;

	/**
	 * Builds input and output transition models for every transition in the pool's master map and
	 * attaches them to the step models in lpm. Each output model is also added to
	 * outputTransitionModels. ELSE conditions are resolved only after all transitions are seen, so
	 * the set passed in receives ELSE models before their condition is final.
	 */
	private void parseTransitions(ILogicProcessModel lpm, IPool pool, HashSet<ILogicProcessStepOutputTransitionModel> outputTransitionModels)
	{
		Map<IUid, ITransition> transitionMap = pool.getMasterTransitionsMap();
		Map stepMap = lpm.getLogicProcessSteps();
		Map<String, ILogicProcessStepOutputTransitionModel> elseMap = new HashMap<String, ILogicProcessStepOutputTransitionModel>();
		String targetStepId = "";
		for (Iterator iter = transitionMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			ITransition trans = (ITransition) entry.getValue();
			if ((trans != null) && (trans.getSource() != null))
			{
				String sourceStepId = (String) trans.getSource().getUid().toString();
				targetStepId = (String) trans.getTarget().getUid().toString();
				ILogicProcessStepInputTransitionModel inputTransModel = new LogicProcessStepInputTransitionModel();
				boolean containerStepSource = false;
				boolean containerStepTarget = false;
				boolean refProcessStepSource = false;
				boolean refProcessStepTarget = false;
				boolean dynRefProcessStepTarget = false;
				boolean dynRefProcessStepSource = false;

				if (trans.getSource() instanceof IInvokeStep)
				{
					IInvokeStep invokeStep = (IInvokeStep) trans.getSource();
					IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
					if (invokeStep.getIsDynamicReferenceProcess())
					{
						dynRefProcessStepSource = true;
					}
					// A TASK or MANUAL invoke with a non-empty invoke id is never treated as a
					// reference process, even if its subtype is RSP. Any other invoke with subtype
					// RSP is.
					if ((!invokeType.equals(IInvokeStep.InvokeType.TASK) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")) && (!invokeType.equals(IInvokeStep.InvokeType.MANUAL) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")))
					{
						IInvokeStep.InvokeSubType invokeSubType = invokeStep.getInvokeSubType();
						if (invokeSubType.equals(IInvokeStep.InvokeSubType.RSP))
						{
							refProcessStepSource = true;
						}
					}
				}
				if (trans.getTarget() instanceof IInvokeStep)
				{
					IInvokeStep invokeStep = (IInvokeStep) trans.getTarget();
					IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
					if ((!invokeType.equals(IInvokeStep.InvokeType.TASK) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals(""))
					&& (!invokeType.equals(IInvokeStep.InvokeType.MANUAL) || invokeStep.getInvokeId() == null || invokeStep.getInvokeId().equals("")))
					{
						IInvokeStep.InvokeSubType invokeSubType = invokeStep.getInvokeSubType();
						if (invokeSubType.equals(IInvokeStep.InvokeSubType.RSP))
						{
							refProcessStepTarget = true;
							if (invokeStep.getIsDynamicReferenceProcess())
								dynRefProcessStepTarget = true;
						}
					}
				}
				if (trans.getSource() instanceof IContainerStep)
				{
					containerStepSource = true;
				}
				if (trans.getTarget() instanceof IContainerStep)
				{
					containerStepTarget = true;
				}
				if (containerStepSource)
				{
					// A LEGACY_WEBM_SUBPROCESS container is split into "<uid>_Start" and
					// "<uid>_End" steps, so an edge leaving it starts at the "_End" step. For uid
					// "A1" the source becomes "A1_End".
					if (((IContainerStep) trans.getSource()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
					{
						sourceStepId = new StringBuilder().append(trans.getSource().getUid().toString()).append("_End").toString();
					}
					else
					{
						sourceStepId = trans.getSource().getUid().toString();
					}
					inputTransModel.setSourceStepId(sourceStepId);
				}
				else if (refProcessStepSource)
				{
					sourceStepId = trans.getSource().getUid().toString();
					inputTransModel.setSourceStepId(sourceStepId);
				}
				else
				{
					inputTransModel.setSourceStepId(sourceStepId);
				}
				if (containerStepTarget)
				{
					if (((IContainerStep) trans.getTarget()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
					{
						targetStepId = new StringBuilder().append(trans.getTarget().getUid().toString()).append("_Start").toString();
					}
					else
					{
						targetStepId = trans.getTarget().getUid().toString();
					}
				}
				else if (refProcessStepTarget)
				{
					// An edge into a reference process step goes to its "PRESUB_" step. For uid
					// "R7" the target id becomes "PRESUB_R7".
					targetStepId = new StringBuilder().append("PRESUB_").append(trans.getTarget().getUid().toString()).toString();
				}
				// The input transition is keyed by the source id from before any "POSTSUB_"
				// rewrite, because that rewrite happens further down.
				if (stepMap.containsKey(targetStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					stepModel.addLogicProcessStepInputTransitionModel(sourceStepId, inputTransModel);
				}
				ILogicProcessStepOutputTransitionModel outputTransModel = new LogicProcessStepOutputTransitionModel();
				if(isExpressPipeline)
				{
					if(!dynRefProcessStepTarget && !dynRefProcessStepSource)
						ModelerFileParserUtil.setExpressPipelineAttributes(trans.getSource(), outputTransModel);
				}
				outputTransModel.setTargetStepId(targetStepId);
				if (stepMap.containsKey(targetStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					if (stepModel.getLogicServerModel() != null)
						outputTransModel.setTargetProcessStepLogicServer(stepModel.getLogicServerModel().getLogicServer());
				}
				// The condition starts empty so that setElseTransition skips this edge when
				// building the negation unless an IF condition is set below.
				outputTransModel.setConditionExpression("");
				// Links the PRESUB_ step to the reference process step itself. For "PRESUB_R7" the
				// added output targets "R7" and reuses the logic server found for the PRESUB_
				// step.
				if (refProcessStepTarget)
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					String targetStepIdTmp = null;
					ILogicProcessStepOutputTransitionModel outputTransModel1 = new LogicProcessStepOutputTransitionModel();
					if (targetStepId.indexOf("PRESUB_") != -1)
					{
						targetStepIdTmp = targetStepId.substring(targetStepId.indexOf("PRESUB_") + 7, targetStepId.length());			
						outputTransModel1.setTargetStepId(targetStepIdTmp);
						outputTransModel1.setTargetProcessStepLogicServer(outputTransModel.getTargetProcessStepLogicServer());
					}
					stepModel.addLogicProcessStepOutputTransitionModel(targetStepIdTmp, outputTransModel1);
				}
				// An edge leaving a reference process step starts from its POSTSUB_ step. The
				// POSTSUB_ step gets PRESUB_ as an input and this edge as an output. sourceStepId
				// is then rewritten so the lookup below finds the POSTSUB_ step.
				if (refProcessStepSource)
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("POSTSUB_").append(sourceStepId).toString());
					if(stepModel != null)
					{
						ILogicProcessStepInputTransitionModel inputTransModel1 = new LogicProcessStepInputTransitionModel();
						inputTransModel1.setSourceStepId(new StringBuilder().append("PRESUB_").append(sourceStepId).toString());
						stepModel.addLogicProcessStepInputTransitionModel(new StringBuilder().append("PRESUB_").append(sourceStepId).toString(), inputTransModel1);
						stepModel.addLogicProcessStepOutputTransitionModel(targetStepId, outputTransModel);
					}
					sourceStepId = new StringBuilder().append("POSTSUB_").append(sourceStepId).toString();
				}
				if (stepMap.containsKey(sourceStepId))
				{
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(sourceStepId);
					ILogicProcessStepModel outputStepModel = null;
					if (stepMap.containsKey(targetStepId))
					{
						outputStepModel = (ILogicProcessStepModel) stepMap.get(targetStepId);
					}
					ITransition.TransitionType transType = (ITransition.TransitionType) trans.getType();
					IExpression expression = trans.getCondition().getExpression();
					if(expression != null && expression instanceof IWmExpression)
						outputTransModel.setConditionType("webM");
					// An IF edge gets its filter string and forces a RELATIVE timeout style on the
					// source step.
					if (transType.equals(ITransition.TransitionType.IF))
					{
						String conditionString = ModelerFileParserUtil.getConditionFilterString(expression, false, genLog, trans.getName());
						outputTransModel.setConditionExpression(conditionString);
						stepModel.setStepTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
					}
					else if (transType.equals(ITransition.TransitionType.ELSE))
					{
						// The key is "source&target", and setElseTransition splits it at the first
						// '&'. A source id that itself contains '&' would therefore be split in
						// the wrong place.
						String key = new StringBuilder().append(sourceStepId).append("&").append(targetStepId).toString();
						elseMap.put(key, (ILogicProcessStepOutputTransitionModel) outputTransModel);
						ILogicProcessStepGeneratedComponentModel outputStepGeneratedModel = lpm.getLogicProcessGeneratedComponentsModel().getProcessStepGeneratedComponentModel(targetStepId);
						ModelerFileParserUtil.addExceptionTransitionDoc(outputStepModel, outputStepGeneratedModel);
						// ELSE edges are not added here. setElseTransition adds them once every
						// sibling condition is known.
						continue;
					}
					// TIMEOUT, ERROR, RETRY and UNSATISFIEDJOIN edges become step attributes
					// instead of normal output transitions. Their targets are documented as
					// exception transitions.
					boolean specialTransition = setTransitionTypes(stepModel, trans, outputStepModel, stepMap);
					if (!specialTransition)
					{
						stepModel.addLogicProcessStepOutputTransitionModel(targetStepId, (ILogicProcessStepOutputTransitionModel) outputTransModel);
					}
					else
					{
						ILogicProcessStepGeneratedComponentModel outputStepGeneratedModel = lpm.getLogicProcessGeneratedComponentsModel().getProcessStepGeneratedComponentModel(targetStepId);
						ModelerFileParserUtil.addExceptionTransitionDoc(outputStepModel, outputStepGeneratedModel);
					}
				}
				// Every transition with a source is collected here, including ELSE edges only up
				// to their continue and special edges that were never added to a step.
				outputTransitionModels.add((ILogicProcessStepOutputTransitionModel) outputTransModel);
			}
		}
		// Must run after the loop: ELSE conditions are built from the IF conditions of all
		// siblings.
		setElseTransition(elseMap, stepMap);
		if (isExpressPipeline)
			setExpressPipeLineForContainerStartSteps(lpm, pool);
		// Runs last so that it also sees the else transitions and the PRESUB_/POSTSUB_ transitions
		// added above.
		reorderOutputTransitions(lpm);
	}
	/**
	 * For each step, moves output transitions whose target is a REFPROCESS_START or
	 * CONTAINER_START step to the end by removing them and adding them back. This assumes the
	 * step's output map keeps insertion order. Targets that are not in the model are left where
	 * they are.
	 */
	private void reorderOutputTransitions(ILogicProcessModel lpm)
	{
		for (Object obj : lpm.getLogicProcessSteps().values())
		{
			ILogicProcessStepModel stepModel = ((ILogicProcessStepModel) obj);
			//List to hold the outputTransitions in case of refprocess.
			List <ILogicProcessStepOutputTransitionModel> refProcOutputTrans = new LinkedList<ILogicProcessStepOutputTransitionModel>();
			for (Object trans : stepModel.getLogicProcessStepOutputTransitionModel().values())
			{
				ILogicProcessStepOutputTransitionModel outputTrans = (ILogicProcessStepOutputTransitionModel)trans;
				ILogicProcessStepModel targetStep = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(outputTrans.getTargetStepId());

				if (targetStep == null) continue;
				//A Refprocess step is either REFPROCESS_START, CONTAINER_START or
				//we have LEGACY_WEBM_SUBPROCESS which is of type IContainerStep.
				if (targetStep.getStepType().equals(ILogicProcessStepModel.StepType.REFPROCESS_START) ||
					targetStep.getStepType().equals(ILogicProcessStepModel.StepType.CONTAINER_START))
					refProcOutputTrans.add(outputTrans);
			}

			// Removal is done in a separate pass so that the map is not changed while its values
			// are being iterated.
			for (ILogicProcessStepOutputTransitionModel refOutput : refProcOutputTrans)
			{
				stepModel.removeLogicProcessStepOutputTransitionModel(refOutput.getTargetStepId());
			}
			for (ILogicProcessStepOutputTransitionModel refOutput : refProcOutputTrans)
			{
				stepModel.addLogicProcessStepOutputTransitionModel(refOutput.getTargetStepId(),
						refOutput);
			}

		}
	}
	/**
	 * Gives each ELSE edge the condition "!(c1) && !(c2) ...", built from every non-empty
	 * condition on the source step's existing outputs. With IF conditions "x>1" and "y" this
	 * yields "!(x>1) && !(y)". If there are no conditions, the ELSE condition is empty. The source
	 * step also gets a RELATIVE timeout style.
	 */
	private void setElseTransition(Map elseMap, Map stepMap)
	{
		Iterator sourceIter = elseMap.keySet().iterator();
		while (sourceIter.hasNext())
		{
			String elseString = "";
			String sourceKey = (String) sourceIter.next();
			String sourceNode = sourceKey.substring(0, sourceKey.indexOf('&'));
			String targetNodeId = sourceKey.substring(sourceKey.indexOf('&') + 1, sourceKey.length());
			ILogicProcessStepModel sourceStepModel = (ILogicProcessStepModel) stepMap.get(sourceNode);
			// The cast requires the step's output map to be a HashMap, so the order of the joined
			// terms follows hash order.
			HashMap stepOutputTransitionModels = (HashMap) sourceStepModel.getLogicProcessStepOutputTransitionModel();
			Set keys = stepOutputTransitionModels.keySet();
			Iterator iter = keys.iterator();
			boolean firstExpression = true;
			while (iter.hasNext())
			{
				if (firstExpression)
				{
					firstExpression = false;
				}
				String key = iter.next().toString();
				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels.get(key);
				String transitionConditionExpression = outputTransitionModel.getConditionExpression();
				// Unconditional edges, and ELSE edges already added by an earlier key, have no
				// usable condition here, so they are left out of the negation.
				if ((transitionConditionExpression == null) || (transitionConditionExpression.equals("")) || (transitionConditionExpression.length() <= 0))
				{
					continue;
				}
				if (!elseString.equals(""))
				{
					elseString = elseString.concat(" && ");
				}
				elseString = elseString.concat("!(" + transitionConditionExpression + ")");
			}

			ILogicProcessStepOutputTransitionModel outputTransModel = (ILogicProcessStepOutputTransitionModel) elseMap.get(sourceKey);
			outputTransModel.setConditionExpression(elseString);
			outputTransModel.setIsElseTransition(true);
			sourceStepModel.addLogicProcessStepOutputTransitionModel(targetNodeId, outputTransModel);
			sourceStepModel.setStepTimeoutType(ITimeout.TimeoutStyle.RELATIVE.getTimeoutTypeString());
		}
	}

	/**
	 * Returns true when the transition type is TIMEOUT, ERROR, RETRY or UNSATISFIEDJOIN and is
	 * recorded as a step attribute. Returns false for all other types, so the caller adds a normal
	 * output transition. The caller gets no further result from this method.
	 */
	private boolean setTransitionTypes(ILogicProcessStepModel stepModel, ITransition trans, ILogicProcessStepModel outputStepModel, Map stepMap)
	{
		ITransition.TransitionType transType = (ITransition.TransitionType) trans.getType();
		if (transType.equals(ITransition.TransitionType.TIMEOUT))
		{
			ILogicProcessStepTimeoutModel timeoutModel = new LogicProcessStepTimeoutModel();
			// A target that is missing from the model leaves the timeout model without a step id
			// or server.
			if (outputStepModel != null)
			{
				timeoutModel.setLogicServer(outputStepModel.getLogicServerModel());
				timeoutModel.setStepId(outputStepModel.getStepId());
			}
			stepModel.setTimeoutStepModel(timeoutModel);
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.ERROR))
		{
			ILogicProcessStepErrorModel logicProcessStepErrorModel = new LogicProcessStepErrorModel();
			ILogicServerModel logicServerModel = new LogicServerModel();
			IStep targetStep = (IStep) trans.getTarget();
			String targetServer = targetStep.getLogicalServer();
			String errorStep = targetStep.getUid().toString();
			// The error model is set only when the target has a logical server. Either way, true
			// is returned.
			if ((stepModel != null) && (errorStep != null) && (targetServer != null))
			{
				logicProcessStepErrorModel.setStepId(errorStep);
				logicServerModel.setLogicServer(targetServer);
				logicProcessStepErrorModel.setLogicServer(logicServerModel);
				logicProcessStepErrorModel.setIsCompensating(trans.getIsCompensating());
				stepModel.setErrorStepModel(logicProcessStepErrorModel);
				if (trans.getSource() instanceof IInvokeStep)
				{
					IInvokeStep srcStep = (IInvokeStep) trans.getSource();
					IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
					ILogicProcessStepModel refProcStartStepModel = null;
					// For an RSP source the handler is also put on its PRESUB_ step, and for
					// CALL_ACTIVITY on the step under its own uid. Both steps are assumed to exist
					// in stepMap.
					if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
					{
						refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
						refProcStartStepModel.setErrorStepModel(logicProcessStepErrorModel);
					}
					else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
					{
						refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
						refProcStartStepModel.setErrorStepModel(logicProcessStepErrorModel);
					}
				}
			}
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.RETRY))
		{
			ILogicProcessStepRetryModel logicProcessStepRetryModel = new LogicProcessStepRetryModel();
			if (outputStepModel != null)
			{
				logicProcessStepRetryModel.setLogicServer(outputStepModel.getLogicServerModel());
				logicProcessStepRetryModel.setStepId(outputStepModel.getStepId());
			}
			logicProcessStepRetryModel.setRetryMax(trans.getSource().getRetryValue());
			if (trans.getSource() instanceof IInvokeStep)
			{
				IInvokeStep srcStep = (IInvokeStep) trans.getSource();
				IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
				ILogicProcessStepModel refProcStartStepModel = null;
				// For RSP and CALL_ACTIVITY sources the retry goes only to the start step and
				// returns early. stepModel (the POSTSUB_ step for RSP) is left unchanged.
				if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
					refProcStartStepModel.setRetryStepModel(logicProcessStepRetryModel);
					refProcStartStepModel.setRetryMax(trans.getSource().getRetryValue());
					return true;
				}
				else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					refProcStartStepModel.setRetryStepModel(logicProcessStepRetryModel);
					refProcStartStepModel.setRetryMax(trans.getSource().getRetryValue());
					return true;
				}
			}
			if (trans.getSource() instanceof IContainerStep)
			{
				ILogicProcessStepModel containerStart;
				// A legacy subprocess keeps its retry on its "_Start" step, and other containers
				// keep it on the uid step. The step currently being parsed also gets the retry.
				if (((IContainerStep) trans.getSource()).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
				{
					containerStart = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append(trans.getSource().getUid().toString()).append("_Start").toString());
					containerStart.setRetryStepModel(logicProcessStepRetryModel);
					containerStart.setRetryMax(trans.getSource().getRetryValue());
				}
				else
				{
					containerStart = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					containerStart.setRetryStepModel(logicProcessStepRetryModel);
					containerStart.setRetryMax(trans.getSource().getRetryValue());
				}
			}
			stepModel.setRetryStepModel(logicProcessStepRetryModel);
			stepModel.setRetryMax(trans.getSource().getRetryValue());
			return true;
		}
		else if (transType.equals(ITransition.TransitionType.UNSATISFIEDJOIN))
		{
			ILogicProcessStepUnsatisfiedJoinModel logicProcessStepUnsatisfiedJoinModel = new LogicProcessStepUnsatisfiedJoinModel();
			if (outputStepModel != null)
			{
				logicProcessStepUnsatisfiedJoinModel.setLogicServer(outputStepModel.getLogicServerModel());
				logicProcessStepUnsatisfiedJoinModel.setStepId(outputStepModel.getStepId());
			}
			if (trans.getSource() instanceof IInvokeStep)
			{
				IInvokeStep srcStep = (IInvokeStep) trans.getSource();
				IInvokeStep.InvokeSubType invokeType = srcStep.getInvokeSubType();
				ILogicProcessStepModel refProcStartStepModel = null;
				// As with retry, RSP and CALL_ACTIVITY sources put the unsatisfied-join model only
				// on their start step.
				if (invokeType.equals(IInvokeStep.InvokeSubType.RSP))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(new StringBuilder().append("PRESUB_").append(trans.getSource().getUid().toString()).toString());
					refProcStartStepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
					return true;
				}
				else if (invokeType.equals(IInvokeStep.InvokeSubType.CALL_ACTIVITY))
				{
					refProcStartStepModel = (ILogicProcessStepModel) stepMap.get(trans.getSource().getUid().toString());
					refProcStartStepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
					return true;
				}
			}
			stepModel.setUnsatisfiedJoinStepModel(logicProcessStepUnsatisfiedJoinModel);
			return true;
		}
		return false;
	}
}
