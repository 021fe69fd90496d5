package com.talrero.process.generator.plugins.parsers.modelerfile;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import com.talrero.process.generator.model.impl.LogicProcessModel;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes","unused","unchecked"})
public class ModelerFileParser {

	// Static and shared by every instance; set by parseProcessStep, which must run before the loop
	// checks or setStepJoins use it.
	private static IBusinessProcessDiagram _bpd = null;

	/* The loop-back transition of a container end step carries the container loop condition.
	 * Every other output transition of that step gets its own condition combined with the
	 * negated loop condition.
	 */
	private void processContainerLoop(ILogicProcessModel lpm) {

		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);

			if (stepModel.getStepType().equals(ILogicProcessStepModel.StepType.CONTAINER_END) && stepModel.getIsContainerLoop()) {
				// We have a container loop. 
				HashMap stepOutputTransitionModels = stepModel.getLogicProcessStepOutputTransitionModel();

				// The loop-back transition is keyed by the loop start step id; it must be present
				// or the condition lookup below fails.
				ILogicProcessStepOutputTransitionModel loopOutputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels
						.get(stepModel.getContainerLoopStartStep());

				String loopCondition = loopOutputTransitionModel.getConditionExpression();

				Iterator iter = stepOutputTransitionModels.keySet().iterator();

				while (iter.hasNext()) {
					String targetStepId = (String) iter.next();
					if (targetStepId.equals(stepModel.getContainerLoopStartStep())) {
						// We do nothing for the loop-back condition
						continue;
					}

					ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels
							.get(targetStepId);

					String transitionCondition = outputTransitionModel.getConditionExpression();

					// Each exit condition is combined with the negated loop condition, so the
					// process leaves the container only when the loop is not taken.
					outputTransitionModel.setConditionExpression(ModelerFileParserUtil.makeAndNotPrtConditionString(
							transitionCondition, loopCondition));
				}

			}
		}
	}

	// Builds the join expression of each step. Receive/signal intermediate catch steps and receive tasks
	// with exactly one input transition and no join type get an "and" join on their input document.
	private void setStepJoins(ILogicProcessModel lpm) {
		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(stepId);

			if (stepModel == null) {
				// A null step stops the whole pass, so steps after it in the map get no join
				// expression.
				return;
			}

			// Check for intermediate catch
			String stepInputdocUserName = null;
			if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
					.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {

				HashMap stepSubscribedDocumentModels = stepModel.getLogicProcessStepSubscribedDocumentModel();
				Set keys = stepSubscribedDocumentModels.keySet();
				Iterator iter = keys.iterator();
				if (iter.hasNext()) {
					String key = iter.next().toString();
					ILogicProcessStepSubscribedDocumentModel stepSubscribedDocumentModel = (ILogicProcessStepSubscribedDocumentModel) stepSubscribedDocumentModels
							.get(key);

					if (stepSubscribedDocumentModel instanceof ILogicProcessStepTNDocumentModel) {
						ILogicProcessStepTNDocumentModel stepTNDocumentModel = (ILogicProcessStepTNDocumentModel) stepSubscribedDocumentModel;
						stepInputdocUserName = stepTNDocumentModel.getDocumentQualifiedName();
					} else {
						stepInputdocUserName = key;
					}
				}

				// with more than one input transition this is not the single-input special case,
				// and the step behaves like a regular intermediate catch
				if (stepModel.getLogicProcessStepInputTransitionModel().size() == 1 && (stepModel.getJoinType() == null || stepModel.getJoinType().equals(""))) {
					stepModel.setJoinType("and");
					stepModel.setJoinExpression(stepInputdocUserName);
				}
			}

			// if there is no JOIN, then we don't do anything.
			if ((stepModel.getJoinType() == null) || (stepModel.getJoinType().equals(""))) {
				continue;
			}

			String joinExp = "";

			if (stepModel.getJoinType().equals("complex")) {

				// The complex join expression is built from the user's join expression;
				// for intermediate catch steps the input document is and-ed to it.
				joinExp = ModelerFileParserUtil.calculateComplexJoinExpression(stepModel.getJoinExpression(), _bpd, lpm.getProcessId());

				if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
						.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {

					if (joinExp.trim().endsWith(")")) {
						// When the complex expression already ends in ")", no extra closing
						// bracket is added before the document name, so the final concat below
						// closes the outer "( and". Example: "(or A B)" gives "( and (or A
						// B)doc)".
						joinExp = "( and " + joinExp + stepInputdocUserName;
					} else {
						// Otherwise the expression is wrapped: "X" gives "( and X) doc)" after the
						// final concat.
						joinExp = "( and " + joinExp + ") " + stepInputdocUserName;
					}
					joinExp = joinExp.concat(")");
				}
				stepModel.setJoinExpression(joinExp);
				continue;
			}

			HashMap stepInputTransitionModels = stepModel.getLogicProcessStepInputTransitionModel();
			Set keys = stepInputTransitionModels.keySet();

			// nothing to join without a join type and fewer than two input transitions
			if (stepModel.getJoinType() == null && keys.size() < 2) {
				continue;
			}

			// each input transition contributes TX-FROM-<source step id>
			Iterator iter = keys.iterator();

			// build up the join expression
			boolean firstExpression = true;
			while (iter.hasNext()) {
				if (firstExpression) {
					// An xor join uses a process-specific prefix in place of the literal "xor".
					if (stepModel.getJoinType().equals("xor")) {
						joinExp = joinExp.concat("(" + ModelerFileParserUtil.getXORJoinPrefixString(lpm.getProcessId()) + " ");
					} else {
						joinExp = joinExp.concat("(" + stepModel.getJoinType() + " ");
					}
					firstExpression = false;
				} else {
					joinExp = joinExp.concat(" ");
				}

				String key = iter.next().toString();

				ILogicProcessStepInputTransitionModel inputTransitionModel = (ILogicProcessStepInputTransitionModel) stepInputTransitionModels.get(key);

				String joinId = inputTransitionModel.getSourceStepId();

				// Example: two inputs from steps a and b with join "and" give "(and TX-FROM-a
				// TX-FROM-b".
				joinExp = joinExp.concat("TX-FROM-" + joinId);

			}

			if (((stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.SIGNAL)) && stepModel
					.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH)) || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.RECEIVE_TASK)) {
				/* For an "and" join the input document is added to the expression: (and TX-FROM-a <inputdoc>).
				 * Otherwise the join expression is and-ed with the input document: ( and (<joinexpression>) <inputdoc>)
				 * */
				if (stepModel.getJoinType().equals("and")) {
					// For "and" the document joins the open list: "(and TX-FROM-a TX-FROM-b doc"
					// before the closing bracket.
					joinExp = joinExp.concat(" " + stepInputdocUserName);
				} else {
					// Example for "or": "(or TX-FROM-a TX-FROM-b" becomes "( and (or TX-FROM-a
					// TX-FROM-b) doc", then the closing bracket below completes it.
					joinExp = "( and " + joinExp + ") " + stepInputdocUserName;
				}
			}

			joinExp = joinExp.concat(")");

			stepModel.setJoinExpression(joinExp);
		}
	}

	/*
	 * Copy this container's error step handler to the embedded steps as container error step handlers 
	 */
	private void processContainerErrorSteps(ILogicProcessModel lpm, IPool pool) {
		Map stepMap = lpm.getLogicProcessSteps();

		Iterator stepIter = lpm.getLogicProcessSteps().keySet().iterator();

		while (stepIter.hasNext()) {
			String stepId = (String) stepIter.next();
			ILogicProcessStepModel containerStepModel = null;

			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(stepId);

			// Container start and end steps share an id prefix: "X_Start" pairs with "X_End".
			if (stepId.endsWith("_Start")) {
				// a start step takes the error step of its matching _End step
				String endStepId = stepId.substring(0, stepId.lastIndexOf("_Start")) + "_End";
				if (stepMap.containsKey(endStepId)) {
					ILogicProcessStepModel endStepModel = (ILogicProcessStepModel) stepMap.get(endStepId);
					if (endStepModel.getLogicErrorStepModel() != null) {
						stepModel.setErrorStepModel(endStepModel.getLogicErrorStepModel());
					}
				}
			}

			// walk up the enclosing containers until one with an error step is found
			String containerId = stepModel.getContainerId();
			// Stops at the first enclosing container whose end step has an error step, so the
			// nearest handler wins; getParentContainer returning null ends the walk at the top
			// level.
			while (stepModel.getContainerErrorStepModel() == null && containerId != null) {
				String containerEndStepId = containerId + "_End";
				if (stepMap.containsKey(containerEndStepId)) {
					containerStepModel = (ILogicProcessStepModel) stepMap.get(containerEndStepId);
					if (containerStepModel.getLogicErrorStepModel() != null) {
						ILogicProcessStepErrorModel logicProcessStepContainerErrorModel = containerStepModel.getLogicErrorStepModel();
						stepModel.setContainerErrorStepModel(logicProcessStepContainerErrorModel);
					}
				}

				// stepId is reused here as the current container id for the parent lookup.
				stepId = containerId;
				containerId = ModelerFileParserUtil.getParentContainer(stepId, pool);
			}
		}
	}

	// Builds the logic process model for a single step of the internal pool of the diagram.
	public ILogicProcessModel parseProcessStep(IBusinessProcessDiagram bpd, IStep step) {
		// Stored for the later loop checks, which read the diagram from this field rather than a
		// parameter.
		_bpd = bpd;
		IPool poolToGenerate = BpdUtil.getAnInternalPool(bpd);
		bpd.getCurrentProject();
		ILogicProcessModel lpm = new LogicProcessModel();
		parseProcessInfo(lpm, poolToGenerate);
		processStep(lpm, poolToGenerate, step);
		return lpm;
	}

	// For each container step, set the express pipeline information on the output transition models
	// of its logic process start step.
	private void setExpressPipeLineForContainerStartSteps(ILogicProcessModel lpm, IPool pool) {

		List<IStep> containerSteps = pool.getContainerList();

		Iterator iter = containerSteps.iterator();

		while (iter.hasNext()) {
			IStep step = (IStep) iter.next();

			ILogicProcessStepModel stepModel = null;

			if (((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS)) {
				// Legacy subprocess containers are stored under "<uid>_Start"; other containers
				// under their uid.
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString() + "_Start");
			} else {
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
			}

			// fall back to the step id itself
			if (stepModel == null) {
				stepModel = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(step.getUid().toString());
			}

			// stepModel must be found under one of the two keys; a container with neither entry
			// fails here.
			HashMap stepOutputTransitionModels = stepModel.getLogicProcessStepOutputTransitionModel();
			Iterator outputIter = stepOutputTransitionModels.keySet().iterator();

			while (outputIter.hasNext()) {
				String targetStepId = (String) outputIter.next();

				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel) stepOutputTransitionModels.get(targetStepId);

				ModelerFileParserUtil.setExpressPipelineAttributes(step, outputTransitionModel);
			}
		}
	}

	public boolean containsUnstructuredLoop(ILogicProcessModel lpm) {
		boolean containsLoop = false;
		// Checks the internal pool of the last parsed diagram; the lpm argument is not used.
		containsLoop = BpdUtil.containsCyclicGraph(BpdUtil.getAnInternalPool(_bpd));
		return containsLoop;
	}

	public boolean containsContainerUnstructuredLoop(ILogicProcessModel lpm) {

		boolean containsLoop = false;

		Set<IPool> poolSet = _bpd.listPools();
		Map stepMap = lpm.getLogicProcessSteps();

		Iterator poolSetIterator = poolSet.iterator();

		while (poolSetIterator.hasNext()) {
			IPool pool = (IPool) poolSetIterator.next();

			Map<IUid, ITransition> transMap = pool.getMasterTransitionsMap();
			Iterator<ITransition> iteTrans = pool.getMasterTransitionsMap().values().iterator();
			Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
			Collection<IStep> stepCollection = pool.getMasterStepsMap().values();

			while (stepIter.hasNext()) {
				IStep step = stepIter.next();
				if (!(step instanceof IContainerStep)) {
					continue;
				}

				String containerId = step.getUid().toString();

				Iterator lpmStepIter = lpm.getLogicProcessSteps().keySet().iterator();

				while (lpmStepIter.hasNext()) {

					/*
					 * A cyclic graph exists iff the path traversal of start steps 
					 * has again reached a node which has already been traversed.
					 */

					String stepId = (String) lpmStepIter.next();
					ILogicProcessStepModel stepModel = (ILogicProcessStepModel) stepMap.get(stepId);

					// The first BPMN subprocess container found decides the result, whatever its
					// contents, and later pools and containers are not examined.
					if (step instanceof IContainerStep && ((IContainerStep) step).getContainerType().equals(IContainerStep.ContainerType.BPMN_SUBPROCESS)) {
						containsLoop = BpdUtil.containsCyclicGraph((IContainer) step);
						return containsLoop;
					}
					if (stepId.endsWith("_Start")) {

						Iterator containerStartStepIter = stepModel.getLogicProcessStepOutputTransitionModel().keySet().iterator();

						while (containerStartStepIter.hasNext()) {
							String sid = (String) containerStartStepIter.next();

							// Data Structure for storing traversal paths
							List<List<String>> path = new ArrayList<List<String>>();

							// Init: Start traversal  
							String[] tids = getTargets(transMap, sid, stepCollection);
							if (tids == null) {
								continue;
							}
							for (String tid : tids) {
								List<String> ids = new ArrayList<String>();
								ids.add(sid);
								ids.add(tid);
								path.add(ids);
							}

							// Iteratively traverse graph
							List<String> stepsVisited = new ArrayList<String>();

							// path grows while it is scanned, so this is a breadth-first walk;
							// each extended path is appended and visited later in the same loop. A
							// cycle always returns, so the walk stops once every path runs out of
							// targets.
							for (int i = 0; i < path.size(); i++) {
								List<String> path1 = path.get(i);
								String sid1 = path1.get(path1.size() - 1);
								tids = getTargets(transMap, sid1, stepCollection);
								stepsVisited.add(sid1);

								if (tids != null) {
									for (String tid : tids) {

										List<String> path2 = new ArrayList<String>(path1);

										// a target that was already visited and is already on this path closes a cycle
										if (stepsVisited.contains(tid) && path2.contains(tid)) {
											containsLoop = true;
											return containsLoop;
										}

										// extend the path with the target
										path2.add(tid);
										path.add(path2);
									}
								}
							}
						}
					}
				}
			}
		}
		return containsLoop;
	}

	public String[] getTargets(Map<IUid, ITransition> transMap, String stepId, Collection<IStep> stepCollection) {
		List<String> tids = new ArrayList<String>();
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

			// sid and tid keep their values from the previous transition when the current one is
			// null or lacks a source or target, so such a transition can repeat the last pair.
			if (stepId.equals(sid)) {
				tids.add(tid);
			}

		}

		// Append the boundary events for a step if any for traversal
		for (IStep step : stepCollection) {
			if (!(step.getUid().toString().equals(stepId))) {
				continue;
			}

			if (step.getBoundaryEvents() != null) {
				// Boundary event keys are added as targets so that paths through an attached event
				// are traversed like normal transitions.
				tids.addAll(step.getBoundaryEvents().keySet());
			}
			break;
		}

		if (tids.size() > 0) {
			String[] result = new String[tids.size()];
			return tids.toArray(result);
		} else {
			// Returns null rather than an empty array when the step has no targets; callers check
			// for null before iterating.
			return null;
		}
	}

	/*
	 * For JMS or EDA processes, the transition and subscription queue names are set
	 * here based on the process id
	 */
	private void setProcessQueues(ILogicProcessModel lpm) {
		// both JMS and EDA need the queue names
		if (lpm.getIsJMS()) {
			String processedProcessId = lpm.getProcessId();
			// Slashes are replaced so the process id can form a queue name: "a/b" gives
			// "a_b_TRANSQUEUE".
			if (processedProcessId != null && processedProcessId.indexOf('/') != -1) {
				processedProcessId = processedProcessId.replace('/', '_');
			}

			lpm.setTransitionQueue(processedProcessId + "_TRANSQUEUE");
			lpm.setSubscriptionQueue(processedProcessId + "_SUBQUEUE");
		}

		// An EDA process sets the same queue names, so a process marked both JMS and EDA ends with
		// identical values.
		if (lpm.getIsEDA()) {
			String processedProcessId = lpm.getProcessId();
			if (processedProcessId != null && processedProcessId.indexOf('/') != -1) {
				processedProcessId = processedProcessId.replace('/', '_');
			}

			lpm.setTransitionQueue(processedProcessId + "_TRANSQUEUE");
			lpm.setSubscriptionQueue(processedProcessId + "_SUBQUEUE");
		}
	}

}
