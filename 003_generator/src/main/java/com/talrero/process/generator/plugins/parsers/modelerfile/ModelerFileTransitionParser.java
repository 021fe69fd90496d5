/*
 * Computes, for each outgoing transition of a branching step, the dead-path targets: pairs of a
 * step and a downstream join that must be signalled so the join does not wait on a branch that was
 * not taken. setTransitionDeadPathTargets first adds temporary transitions for boundary events and
 * error, retry, unsatisfied-join and timeout steps. For each output of a step with more than one
 * output, it walks forward with parseModelUntilNextJoin, checks backward with
 * checkIfLivePathExists, and records targets with addDeadPathTargets. It then filters the results
 * with cleanUpDeadPaths and removes the temporary transitions. joinStepIdList and frwdPath hold
 * per-transition state that init creates and reset clears; ids use "_Start"/"_End" suffixes for
 * containers and "PRESUB_"/"POSTSUB_" prefixes for referenced-process steps.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;

import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicStepOutputTransitionDeadPathTargetModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.impl.LogicProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.impl.LogicStepOutputTransitionDeadPathTargetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class ModelerFileTransitionParser 
 * This class contains functions to add Transition Deadpath Model to the LogicProcessStepOutputTransitionModel.
 * This model is used for dead path join Evaluation and Analysis.
 * 
 *
 */
public class ModelerFileTransitionParser {

	/**Set to contain join step Ids encountered while traveling forward*/
	private HashSet<String> joinStepIdList = new HashSet<String>();

	/**Set to hold the Dead Path Target Models*/
	private HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargets;

	/**Flag for Debugging*/
	private boolean DEBUG = false;

	/**
	 * Arraylist to hold the processed steps in Forward Path. Dead Path Entries are added to correct index while going back 
	 */
	private ArrayList<String> frwdPath = null;

	/** 
	 * Just for Debugging, maintains list of all Forward paths.
	 */
	final List<List<String>> frwdPaths = new ArrayList<List<String>>(); 

	/**
	 * Map to hold the key and added boundary event.
	 */
	private Map<String, ILogicProcessStepModel> boundaryEventsAdded = new HashMap< String, ILogicProcessStepModel>();
	
	/**
	 * Model being processed. getContainerEndStepId and getContainerStartStepId read steps through
	 * it, so they throw NullPointerException if called before setTransitionDeadPathTargets has set
	 * it.
	 */
	private ILogicProcessModel logicProcessModelInstance = null;



	/**
	 * This method adds the dead path targets to outputtransition models.
	 * 1. Called with the output transition.
	 * 2. Steps are parsed forward until a join step is met.
	 * 3. If a live path is found the Dead path target is added. 
	 * 4. 2nd and 3rd step are repeated for remaining outgoing transitions.
	 */
	public void setTransitionDeadPathTargets(ILogicProcessModel logicProcessModel, HashSet<ILogicProcessStepOutputTransitionModel> modelTransitionsSet) {

		// Stored first because the skip test below calls getContainerStartStepId, which reads this
		// field.
		logicProcessModelInstance = logicProcessModel;

		//Add the special output transitiontypes
		updateSpecialOutputTransitionTypes(logicProcessModel);
		// Raw map from step id to step model; by now it also holds the temporary special
		// transitions, so the walk treats boundary, error, retry, unsatisfied-join and timeout
		// steps as successors.
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();

		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext()) {
			String stepId = (String)iter.next();
			// The cast requires every value in the map to be a LogicProcessStepModel, otherwise
			// ClassCastException is thrown.
			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);

			if(DEBUG) {
				System.out.println("DEBUG setTransitionDeadPathTargets started for " + stepId);
			}

			HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
			Iterator transIter = stepOutputTransitionModels.keySet().iterator();
			
			// Only steps with two or more outputs are branches whose siblings can leave a join
			// waiting. The count includes the temporary special transitions, so one normal output
			// plus an error step counts as two.
			if (stepOutputTransitionModels.size() <= 1 ) {
				continue;
			}
	
			while(transIter.hasNext()) {
				String key = transIter.next().toString();
				if(DEBUG) {
					System.out.println("DEBUG processing transition deadpath Targets for " + stepId + " -> " + key + " started ");
				}

				// Skips two loop edges: a PRESUB_ step going to its own referenced step (e.g.
				// "PRESUB_A" -> "A"), and a container end going back to its own start (e.g.
				// "C1_End" -> "C1_Start").
				if (stepId.equals("PRESUB_" + key) || (stepId.endsWith("_End") && key.endsWith("_Start") && key.equals(getContainerStartStepId(stepId))))
					continue;

				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(key);
				// Each transition gets a fresh join list and forward path, plus a new workingSet
				// below. reset then nulls both fields and deadPathTargets, so no state leaks into
				// the next transition.
				init();
				// Source and current source start equal; the transition is passed both as the edge
				// to follow and as the original transition that receives the dead paths.
				parseModelUntilNextJoin(outputTransitionModel, logicProcessSteps, stepId, stepId, outputTransitionModel, logicProcessStepModel.getContainerId(), new HashSet<String>());
				reset();
				if(DEBUG) {
					System.out.println("DEBUG processing transition deadpath Targets for " + stepId + " -> " + key + " completed ");
				}
			}
			if(DEBUG) {
				System.out.println("DEBUG setTransitionDeadPathTargets completed for " + stepId);
			}
		}

		// Runs only after every transition has been processed, because it rebuilds every
		// transition's dead-path set from the complete results.
		cleanUpDeadPaths(logicProcessModel);

		// Must come after cleanup: removal copies each special transition's final dead paths onto
		// the error, retry, unsatisfied-join or timeout step model before deleting the transition.
		undoSpecialOutputTransitionTypes(logicProcessModel);
	}

	/**
	 * Parse the model in Forward direction form transition Src->Trgt untill the next join is met.
	 * @param outputTransitionModel : current transition Src->Trgt within Iterator traversal.
	 * @param logicProcessSteps : map containing all the steps in model
	 * @param originalStepId : the Source of the initial Transition
	 * @param currentSrcStepId : Iterator step Id
	 * @param originalTransition 
	 */
	private void parseModelUntilNextJoin(ILogicProcessStepOutputTransitionModel outputTransitionModel, 
			HashMap logicProcessSteps, String originalStepId, String currentSrcStepId, ILogicProcessStepOutputTransitionModel originalTransition, String containerId, Set<String> workingSet) {
		// A missing transition ends this branch of the depth-first walk.
		if (outputTransitionModel == null) 
			return;
		ILogicProcessStepModel currentStep = null;
		String tarStep = outputTransitionModel.getTargetStepId();
		// For a join already met on this walk, the edge "source:target" is recorded in the shared
		// workingSet. A second arrival over the same edge returns at once, which stops repeated
		// processing when paths loop back through a join.
		if(joinStepIdList.contains(tarStep)) {
			String stepPair = currentSrcStepId + ":" + tarStep;
			if (workingSet.contains(stepPair)) {
				if(DEBUG) {
					System.out.println("DEBUG currentSrcStepId: " + currentSrcStepId + " tarStep: "  + tarStep + " join transition already processed");
				}
				return;
			}
			else {
				workingSet.add(stepPair);
			}
		}
		// Leaving a PRESUB_ step changes the target name. Its own referenced step becomes the
		// POSTSUB_ form ("PRESUB_A" -> "A" becomes "POSTSUB_A"). Any other referenced step becomes
		// its PRESUB_ form.
		if (currentSrcStepId.startsWith("PRESUB_")) {
			if (currentSrcStepId.substring(7).equals(tarStep))
				tarStep = "POSTSUB_" + tarStep;
			else if (isReferencedProcessStep(logicProcessSteps, tarStep) && !tarStep.startsWith("PRESUB_"))
				tarStep = "PRESUB_" + tarStep; 
		}
		// For a container start that is not itself a dead-path join, both the start and its end
		// are recorded and the walk jumps to the end (e.g. "C1_Start" -> "C1_End"), so the
		// container's interior is never walked. A start that is a join falls through and is
		// evaluated as a join.
		if(tarStep.endsWith("_Start")) {
			currentStep = (ILogicProcessStepModel)logicProcessSteps.get(tarStep);
			
			// An unknown start id ends the branch.
			if (currentStep == null)
				return;
			
			if (isStepDeadPathJoin(currentStep)) {
				if (DEBUG) {
					System.out.println("Processing originalStepId : " + originalStepId + " container step : " + tarStep +  " is join step, process as join");
				}
			} else {
				frwdPath.add(tarStep);
				if (DEBUG) {
					System.out.println("Adding step to frwdPath " + (frwdPath.size()-1) + " " + frwdPath.get(frwdPath.size()-1));
				}

				tarStep = getContainerEndStepId(tarStep);
				frwdPath.add(tarStep);
				if (DEBUG) {
					System.out.println("Adding step to frwdPath " + (frwdPath.size()-1) + " " + frwdPath.get(frwdPath.size()-1));
				}	

				if(DEBUG) {
					System.out.println("Processing originalStepId : " + originalStepId + " skipping from _start to _end for 111 currentStep : " + tarStep );
				}
					
			}
		}
		// Looks up the target, which may now be the container end or a PRESUB_/POSTSUB_ name. An
		// id not in the map ends the branch.
		currentStep = (ILogicProcessStepModel)logicProcessSteps.get(tarStep);
		/* Check if Targetstep is a join step */
		if (currentStep == null) {
			return;
		}
		// Recreates the join list if a reset has nulled it during the walk.
		if(joinStepIdList == null) {
			joinStepIdList = new HashSet<String>();
		} 
		// When skipJoinStep says so (a container boundary outside this walk's container), the step
		// is not evaluated as a join and the walk simply continues through it.
		if(skipJoinStep(logicProcessSteps, originalStepId, currentStep, containerId)) {
			if(DEBUG) {
				System.out.println("Processing originalStepId : " + originalStepId + " skip join step : " + currentStep.getStepId());
			}
		}
		else if(currentStep.getJoinType() != null && !currentStep.getJoinType().equals("") && (joinStepIdList != null) && (currentStep.getLogicProcessStepInputTransitionModel() != null) && (currentStep.getLogicProcessStepInputTransitionModel().size() > 1)) {	
			boolean processFrwdPath = false;
			if(DEBUG) {
				System.out.println("DEBUG in parseModelUntilNextJoin " + currentStep.getStepId() + " is a join step");
			}

			// processFrwdPath is true only the first time this join is met in the current walk.
			// Later arrivals add the dead path to the original transition only, not along the
			// forward path.
			if(!joinStepIdList.contains(currentStep.getStepId())) {
				joinStepIdList.add(currentStep.getStepId());
				processFrwdPath = true;
			}

			/*If current step is join step, find a path from source step of the transition sourceStepId to this join step */
			if (checkIfLivePathExists(originalStepId, currentStep, logicProcessSteps, originalTransition, containerId, new HashSet<String>())) {
				// "unsynchronizedor" joins get no dead-path targets, but the walk still stops at
				// them.
				if(!currentStep.getJoinType().equals("unsynchronizedor")) {
					addDeadPathTargets(currentStep, originalStepId, currentSrcStepId, logicProcessSteps, originalTransition, processFrwdPath);
				}
				// Stops the branch at the first join with a live path, so joins further downstream
				// are handled only through their own branching steps.
				return;				//Live path found : Add Dead Paths and Stop further Parsing.
			}
			else{
				if(DEBUG) {
					System.out.println("DEBUG No live path found for " + originalStepId + " and join step " + currentStep.getStepId());
				}
			}
		}
		// Guards against a path nulled by reset or by the referenced-step handling below.
		if(frwdPath == null) {
			frwdPath = new ArrayList<String>();
		}

		// Each step is appended once, in visit order. addDeadPathTargets later replaces the list
		// with a path traced backward from the join.
		if(!frwdPath.contains(currentStep.getStepId())) {
			frwdPath.add(currentStep.getStepId());
			if(DEBUG) {
				System.out.println("Adding step to frwdPath " + (frwdPath.size()-1) + " " + frwdPath.get(frwdPath.size()-1));
			}
		}
		HashMap stepOutputTransitionModels = currentStep.getLogicProcessStepOutputTransitionModel();
		Iterator transIter = stepOutputTransitionModels.keySet().iterator();
		while(transIter.hasNext()) {
			/*Depth first search in SRC->TARGET(1->2, 2->3, 3->4...) order */
			String key = transIter.next().toString();

			if(DEBUG) {
				System.out.println("Processing step for path " + originalStepId + "->" + originalTransition.getTargetStepId() + " " + key);
			}

			// When the current step and the original target refer to the same referenced process
			// (ignoring PRESUB_/POSTSUB_), the forward path is emptied before each output, so a
			// loop inside that referenced step adds no entries along the path.
			if (isReferencedProcessStep(logicProcessSteps, currentStep.getStepId()) && getReferencedProcessStepId(currentStep.getStepId()).equals(getReferencedProcessStepId(originalTransition.getTargetStepId()))) {
				// This is for Loops within the same referenced container step there will be too many dead-paths added
				frwdPath = null; // if one of the output transition is having loop within container all other transitions for same source-> step should not add loop paths to frwd path
				frwdPath = new ArrayList<String>();
			}

			/* When a case of Looping is encountered skip, may be helpful when POST_SUB/PRE_SUB steps are encountered */
			if(currentStep.getStepId().equals(originalStepId)) {
				if(DEBUG) {
					System.out.println("Loop Step already processed " + key);
				}
				continue;
			}
			// The edge from a container end back to its own start is skipped.
			if (isContainerLoop(currentStep.getStepId(), key))
				continue;

			outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(key);

			if(DEBUG) {
				System.out.println("DEBUG in parseModelUntilNextJoin going forward with step " + key + " to find the next join");
			}

			// Depth-first recursion. The current step becomes the source for the next edge, while
			// the original source, transition, container and workingSet are kept for the whole
			// walk.
			parseModelUntilNextJoin(outputTransitionModel, logicProcessSteps, originalStepId, currentStep.getStepId(), originalTransition, containerId, workingSet);
		}
	}

	/**
	 * This method parses model in the Backward direction from the last join step only using the InputTransitions to check whether a live path exists
	 * from the startStep to the targetStep
	 * 
	 * @param originalStepId : the Source of the initial Transition
	 * @param currentStep : the Target of the initial Transition and also the join Step
	 * @param logicProcessSteps : map containing all the steps in model
	 * @param originalTransition : the initial Transition
	 * @return : true if a live path is found else false
	 */
	private boolean checkIfLivePathExists(String originalStepId, ILogicProcessStepModel currentStep, HashMap logicProcessSteps, ILogicProcessStepOutputTransitionModel originalTransition, String containerId, Set<String> workingSet) {
		// Can be reached with null when a source id has no model in the map; that route counts as
		// no live path.
		if(currentStep == null)
			return false;
		if(DEBUG) {
			System.out.println("DEBUG checkIfLivePathExists, originalStep: " + originalStepId + "currentStep: " +  currentStep.getStepId());
		}
		String currentStepId = currentStep.getStepId();
		// Reaching the original source as a step, rather than matching it as an input below, means
		// the route only led back through the original transition, so it is not a live path.
		if(currentStepId.equals(originalStepId)) {
			if(DEBUG) {
				System.out.println("DEBUG checkIfLivePathExists, originalstepid and currentStepId are same, returning false... " + originalStepId + " " + currentStepId);
			}
			return false;
		}
		// Referenced-process ids are tested in their POSTSUB_ form, because that step is the exit
		// the inputs connect from.
		if (isReferencedProcessStep(logicProcessSteps, currentStep.getStepId()) && !currentStep.getStepId().startsWith("POSTSUB_") && !currentStep.getStepId().startsWith("PRESUB_")) {
			currentStepId = "POSTSUB_" + currentStep.getStepId();
		}

		// A container end outside the current scope is replaced by its start, so the search
		// continues from the start's inputs and does not descend into the container.
		if(skipContainer(logicProcessSteps, originalStepId, currentStepId, containerId)) {
			currentStep = (ILogicProcessStepModel)logicProcessSteps.get((getContainerStartStepId(currentStep.getStepId())));
			
			if(DEBUG)
				System.out.println("Processing originalStepId : " + originalStepId + " skipping from _end to _start for " + currentStep.getStepId());
	
		}


		/*Check if the source step is the source of original transition which mean there is another path between originalSrc to originalTrgt*/

		HashMap stepInputTransitionModels = currentStep.getLogicProcessStepInputTransitionModel();

		Iterator transIter = stepInputTransitionModels.keySet().iterator();
		transIter = stepInputTransitionModels.keySet().iterator();

		while(transIter.hasNext()) {
			String key = transIter.next().toString();
			
			// Ignores the input coming from the last step on the forward path, which is the edge
			// the walk arrived by. Following it would find the original branch itself as a live
			// path.
			if (frwdPath.size() > 0 && frwdPath.get(frwdPath.size() - 1).equals(key)) {
				continue;
			}

			// The same check for an arrival from the POSTSUB_ exit of a referenced step.
			if (frwdPath.size() > 0 && frwdPath.get(frwdPath.size() - 1).equals("POSTSUB_" + key)) {
				continue;
			}

			String compareStep = null;

			// The input map key is used as the source step id, the same keying
			// addBoundaryInputTransitionTypes uses. If that source is a container boundary to
			// skip, the container's start is compared instead.
			if(skipContainer(logicProcessSteps, originalStepId, getRefPrcPostSubKey(logicProcessSteps, key), containerId)) {
				compareStep = getContainerStartStepId(key);
				if(DEBUG)
					System.out.println("Processing originalStepId : " + originalStepId + " skipping from _end to _start for " + compareStep);
			}
			else {
				ILogicProcessStepInputTransitionModel inTransitionModel = (ILogicProcessStepInputTransitionModel)stepInputTransitionModels.get(key);

				String currentIncomingStepId = inTransitionModel.getSourceStepId();
				compareStep = currentIncomingStepId;
			}

			String oStep = originalStepId;

			// Plain referenced-step ids become POSTSUB_ ids so they can match the original source
			// and the map keys.
			if (isReferencedProcessStep(logicProcessSteps, compareStep) && !compareStep.startsWith("POSTSUB_") && !compareStep.startsWith("PRESUB_")) {
				compareStep = "POSTSUB_" + compareStep;
			}

			if(DEBUG) {
				System.out.println("DEBUG orginalSrc: " + originalStepId + " originalTrgt: " + originalTransition.getTargetStepId() + " currentSrc: " + compareStep + " currentTrgt: " + currentStep.getStepId());
			}

			/* There could be loops in the graph at the beginning, so handling them*/
			if (isContainerLoop(compareStep, currentStep.getStepId()) || compareStep.equals(currentStep.getStepId())) {
				continue;
			}


			/*Check the path from original target step to original target step is via a join step*/
			/*If yes, need  to check if this input transition belongs to the join and then check if there a alternate path to join*/
			else if(compareStep.equals(oStep) && currentStep.getStepId().equals(originalTransition.getTargetStepId())  && joinStepIdList.contains(currentStep.getStepId())) {
				if(DEBUG) {
					System.out.println("DEBUG orginalSrc: " + originalStepId + " originalTrgt: " + originalTransition.getTargetStepId() + " currentSrc: " + compareStep + " currentTrgt: " + currentStep.getStepId() + " returning true");
				}
				return true;
			}
			else if(compareStep.equals(oStep) && !currentStep.getStepId().equals(originalTransition.getTargetStepId())) {
				if(DEBUG) {
					System.out.println("DEBUG orginalSrc: " + originalStepId + " originalTrgt: " + originalTransition.getTargetStepId() + " currentSrc: " + compareStep + " currentTrgt: " + currentStep.getStepId() + " returning true");
				}
				return true;
			}
			// Each backward edge "source:step" is followed once per search. The set is fresh for
			// each call from parseModelUntilNextJoin and shared through the recursion.
			String stepPair = compareStep + ":" + currentStep.getStepId();
			if (workingSet.contains(stepPair)) {
				if (DEBUG) {
					System.out.println("DEBUG currentSrc: " + compareStep + " currentTrgt: " + currentStep.getStepId() + " already processed");
				}
				continue;
			} else {
				workingSet.add(stepPair);
			}
			if(DEBUG) {
				System.out.println("DEBUG orginalSrc: " + originalStepId + " originalTrgt: " + originalTransition.getTargetStepId() + " currentSrc: " + compareStep + " currentTrgt: " + currentStep.getStepId() + " calling checkIfLivePathExists again");
			}
			// Recurses from the input's source. The first live path found returns true through
			// every level; otherwise the next input is tried.
			boolean breakIfLivePathFound = checkIfLivePathExists(originalStepId, (ILogicProcessStepModel)logicProcessSteps.get(compareStep), logicProcessSteps, originalTransition, containerId, workingSet);
			if(breakIfLivePathFound) {
				return breakIfLivePathFound;
			}
		}
		return false;
	}

	/**
	 * Check if the dead path set contains the provided source-> target pairs.
	 * @param deadPathTargets : Set of Dead path targets
	 * @param possibleDeadPathModel : the new dead path source ->target in consideration
	 * @return: true if found
	 */
	private boolean containsDeadPath(HashSet<ILogicStepOutputTransitionDeadPathTargetModel> deadPathTargets, ILogicStepOutputTransitionDeadPathTargetModel possibleDeadPathModel ) {
		// Two targets match on source and target ids only, ignoring the server id. A linear scan
		// is used, so duplicates are detected regardless of the models' equals.
		Iterator<ILogicStepOutputTransitionDeadPathTargetModel> iter = deadPathTargets.iterator();
		while (iter.hasNext()) {
			ILogicStepOutputTransitionDeadPathTargetModel dpm = iter.next();
			if (dpm.getSourceStepId().equals(possibleDeadPathModel.getSourceStepId()) && dpm.getTargetStepId().equals(possibleDeadPathModel.getTargetStepId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Initialize the join step list and the forward path
	 */
	public void init() {
		// Called before each transition's walk so the join list and forward path start empty.
		joinStepIdList = new HashSet<String>();
		frwdPath = new ArrayList<String>();
	}
	
	/**
	 * Reset all the global variables to null
	 */
	public void reset() {
		// Nulls the per-transition state. parseModelUntilNextJoin recreates both collections if it
		// finds them null.
		joinStepIdList = null;
		frwdPath = null;
		deadPathTargets = null;
	}

	/***
	 * Add Inputransition Model of a model boundary step to its Parent Event.
	 */

	public void addBoundaryInputTransitionTypes(HashMap logicProcessSteps, ILogicProcessStepModel logicProcessStepModel, HashMap stepInputTransitionModels ){
		// For a boundary event step, adds an input transition from its parent, keyed by the
		// parent's id. This mirrors the parent's temporary output to the event, so backward
		// searches can move from event to parent. The parent id must be a key in the map.
		if(logicProcessStepModel.getParentOfBoundaryEvent() != null && !logicProcessStepModel.getParentOfBoundaryEvent().equals("")) {
			ILogicProcessStepModel parentStep = (LogicProcessStepModel)logicProcessSteps.get(logicProcessStepModel.getParentOfBoundaryEvent());
			ILogicProcessStepInputTransitionModel inputTransitionModel = new LogicProcessStepInputTransitionModel();
			inputTransitionModel.setSourceStepId(parentStep.getStepId());
			stepInputTransitionModels.put(parentStep.getStepId(), inputTransitionModel);
		}
	}

	/***
	 * Adds the BoundaryEvents, ErrorSteps, TimeoutSteps, RetrySteps, UnsatisfiedJoinSteps as Ouputtransition models using the main step's transitions.
	 * Used in finding the way of steps and which path exists and hence joins can be prevented from waiting on the non-occuring steps.
	 */

	public void addSpecialOutputTransitionTypes(ILogicProcessStepModel logicProcessStepModel, HashMap stepOutputTransitionModels) {
		// Adds temporary outputs keyed by target step id, like ordinary transitions. A put on an
		// existing key replaces that transition.
		Map<String, ILogicProcessStepModel> boundaryEvents = logicProcessStepModel.getBoundaryEvents();
		if(boundaryEvents != null && boundaryEvents.size() > 0) {

			for(Map.Entry<String, ILogicProcessStepModel> entry : boundaryEvents.entrySet()) {	
				String eventKey = entry.getKey();
				// Boundary events whose key ends with "_inherited" get no transition from this
				// step.
				if(eventKey.endsWith("_inherited"))
					continue;
				ILogicProcessStepModel event = entry.getValue();
				boundaryEventsAdded.put(event.getStepId(), event);
				ILogicProcessStepOutputTransitionModel outputTransitionModel = new LogicProcessStepOutputTransitionModel();
				outputTransitionModel.setTargetStepId(event.getStepId());
				stepOutputTransitionModels.put(event.getStepId(), outputTransitionModel);
			}
		}
		if(logicProcessStepModel.getLogicErrorStepModel() != null) {
			ILogicProcessStepOutputTransitionModel outputTransitionModel = new LogicProcessStepOutputTransitionModel();
			outputTransitionModel.setTargetStepId(logicProcessStepModel.getLogicErrorStepModel().getStepId());
			stepOutputTransitionModels.put(logicProcessStepModel.getLogicErrorStepModel().getStepId(), outputTransitionModel);
		}
		// For a retry step on a container start, the method returns here. This also skips the
		// unsatisfied-join and timeout additions below for that step.
		if(logicProcessStepModel.getRetryStepModel() != null) {
			if(logicProcessStepModel.getStepId().endsWith("_Start")){
				return;
			}

			ILogicProcessStepOutputTransitionModel outputTransitionModel = new LogicProcessStepOutputTransitionModel();
			outputTransitionModel.setTargetStepId(logicProcessStepModel.getRetryStepModel().getStepId());
			stepOutputTransitionModels.put(logicProcessStepModel.getRetryStepModel().getStepId(), outputTransitionModel);
		}
		if(logicProcessStepModel.getUnsatisfiedJoinStepModel() != null) {
			ILogicProcessStepOutputTransitionModel outputTransitionModel = new LogicProcessStepOutputTransitionModel();
			outputTransitionModel.setTargetStepId(logicProcessStepModel.getUnsatisfiedJoinStepModel().getStepId());
			stepOutputTransitionModels.put(logicProcessStepModel.getUnsatisfiedJoinStepModel().getStepId(), outputTransitionModel);
		}
		if(logicProcessStepModel.getTimeoutStepModel() != null) {
			ILogicProcessStepOutputTransitionModel outputTransitionModel = new LogicProcessStepOutputTransitionModel();
			outputTransitionModel.setTargetStepId(logicProcessStepModel.getTimeoutStepModel().getStepId());
			stepOutputTransitionModels.put(logicProcessStepModel.getTimeoutStepModel().getStepId(), outputTransitionModel);
		}
	}

	/**
	 * 	
	 * Remove below Transitions Types
	 * 1) Boundary event's Event to Parent Input Transition
	 * 2) Event to Boundary Event Output Transition
	 * 3) Error Step to Main Step Output Transition
	 * 4) Retry Step to Main Step Output Transition
	 * 5) Unsatisfied Join to Main Step Output Transition
	 * 6) Timeout Step to Main Step Output Transition 
	 */

	public void removeBoundaryInputTransition(ILogicProcessStepModel logicProcessStepModel, HashMap stepInputTransitionModels) {

		// Removes the parent-keyed input added by addBoundaryInputTransitionTypes.
		if(logicProcessStepModel.getParentOfBoundaryEvent() != null && !logicProcessStepModel.getParentOfBoundaryEvent().equals("")) {
			
			ILogicProcessStepInputTransitionModel inputTransModel = (ILogicProcessStepInputTransitionModel)stepInputTransitionModels.get(logicProcessStepModel.getParentOfBoundaryEvent());
			if(inputTransModel != null)
				stepInputTransitionModels.remove(logicProcessStepModel.getParentOfBoundaryEvent());	
		}
	}

	/**
	 * Removes every boundary event's transition by event id, including "_inherited" keys that were
	 * never added; missing keys are skipped.
	 */
	public void removeSpecialOutputTransitionTypes(ILogicProcessStepModel logicProcessStepModel, HashMap stepOutputTransitionModels) {
		Map<String, ILogicProcessStepModel> boundaryEvents = logicProcessStepModel.getBoundaryEvents();
		if(boundaryEvents != null && boundaryEvents.size() > 0 ) {
			for(ILogicProcessStepModel event : boundaryEvents.values()) {
				
				event.getLogicProcessStepOutputTransitionModel();
				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(event.getStepId());
				if(outputTransitionModel != null)
					stepOutputTransitionModels.remove(event.getStepId());
			}
		}
		if(logicProcessStepModel.getLogicErrorStepModel() != null)  {
			/*DeadPathModel remove*/
			ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(logicProcessStepModel.getLogicErrorStepModel().getStepId());
			if(outputTransitionModel != null) {
				// The dead paths found for the temporary error transition are kept on the error
				// step model before the transition is deleted. The retry, unsatisfied-join and
				// timeout blocks below do the same.
				logicProcessStepModel.getLogicErrorStepModel().setDeadPathTargets(outputTransitionModel.getDeadPathTargets());
				stepOutputTransitionModels.remove(logicProcessStepModel.getLogicErrorStepModel().getStepId());
			}
		}
		if(logicProcessStepModel.getRetryStepModel() != null) {
			/*DeadPathModel remove*/
			ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(logicProcessStepModel.getRetryStepModel().getStepId());
			if(outputTransitionModel != null) {
				logicProcessStepModel.getRetryStepModel().setDeadPathTargets(outputTransitionModel.getDeadPathTargets());
				stepOutputTransitionModels.remove(logicProcessStepModel.getRetryStepModel().getStepId());
			}
		}
		if(logicProcessStepModel.getUnsatisfiedJoinStepModel() != null) {
			/*DeadPathModel remove*/
			ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(logicProcessStepModel.getUnsatisfiedJoinStepModel().getStepId());
			if(outputTransitionModel != null) {
				logicProcessStepModel.getUnsatisfiedJoinStepModel().setDeadPathTargets(outputTransitionModel.getDeadPathTargets());
				stepOutputTransitionModels.remove(logicProcessStepModel.getUnsatisfiedJoinStepModel().getStepId());
			}
		}
		if(logicProcessStepModel.getTimeoutStepModel() != null) {
			/*DeadPathModel remove*/
			ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(logicProcessStepModel.getTimeoutStepModel().getStepId());
			if(outputTransitionModel != null) {
				logicProcessStepModel.getTimeoutStepModel().setDeadPathTargets(outputTransitionModel.getDeadPathTargets());
				stepOutputTransitionModels.remove(logicProcessStepModel.getTimeoutStepModel().getStepId());
			}
		}
	}

	/**
	 * Adds special outputs and boundary inputs for every step. It is paired with
	 * undoSpecialOutputTransitionTypes, which removes them.
	 */
	public void updateSpecialOutputTransitionTypes(ILogicProcessModel logicProcessModel ) {
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();

		while(iter.hasNext()) {
			String stepId = (String)iter.next();
			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
			if(DEBUG) {
				System.out.println("DEBUG addSpecialOutputTransitionTypes started for " + stepId);
			}

			HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
			addSpecialOutputTransitionTypes(logicProcessStepModel, stepOutputTransitionModels);

			HashMap stepInputTransitionModels = logicProcessStepModel.getLogicProcessStepInputTransitionModel();
			addBoundaryInputTransitionTypes(logicProcessSteps, logicProcessStepModel, stepInputTransitionModels);

		}

	}

	/**
	 * Removes, for every step, the transitions added by updateSpecialOutputTransitionTypes and
	 * saves their dead paths on the special step models.
	 */
	public void undoSpecialOutputTransitionTypes(ILogicProcessModel logicProcessModel) {
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();

		while(iter.hasNext()) {
			String stepId = (String)iter.next();
			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);

			HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
			removeSpecialOutputTransitionTypes(logicProcessStepModel, stepOutputTransitionModels);

			HashMap stepInputTransitionModels = logicProcessStepModel.getLogicProcessStepInputTransitionModel();
			removeBoundaryInputTransition(logicProcessStepModel, stepInputTransitionModels);

		}

	}
	
	/**
	 * 
	 * This function decides to skip the container of currstep if prev step is end step of same container and belongs to same container.
	 *
	 */
	
	public boolean skipContainer(HashMap logicProcessSteps, String originalStepId, String stepId, String containerId) {

		// Decides whether a step at a container boundary is treated as a whole block: the backward
		// search replaces the end with its start. Subprocess models are always skipped.
		if(DEBUG)
			System.out.println("In skipcontainer, checking for originalStepId : " + originalStepId + ", stepId : " + stepId);
		boolean skip = false;
		
		ILogicProcessStepModel model = (ILogicProcessStepModel)logicProcessSteps.get(stepId);
		if(model instanceof ILogicSubprocessStepModel)  {
			skip = true;
			return skip;
		}
		// Plain referenced-step ids are checked in their POSTSUB_ form.
		if (isReferencedProcessStep(logicProcessSteps, stepId) && !stepId.startsWith("POSTSUB_") && !stepId.startsWith("PRESUB_")) {
			stepId = "POSTSUB_" + stepId;
		}
		ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
		if(logicProcessStepModel == null)
			return false;
		// skipJoinStep returns true only when containerId is non-null and the step id does not
		// start with it. Past this line the step is therefore outside the current container, and
		// containerId is non-null.
		if(!skipJoinStep(logicProcessSteps, originalStepId, logicProcessStepModel, containerId))
			return false;
		
		// A container end is not skipped when the walk started at its own start or at the end
		// itself, as in 1->2, (1->3, 2->3).
		if(stepId.endsWith("_End")) {
			if(originalStepId.equals(getContainerStartStepId(stepId)))
				return false;
			/* dealing with 1->2 ,(1->3, 2->3) */
			if (originalStepId.equals(stepId))
				return false;
		}

		// Ends of another container are skipped: with both container ids set, a different id means
		// skip; e.g. the walk in "C1" and the end's container "C2" gives true.
		if(stepId.endsWith("_End")) {
			if(containerId == null && logicProcessStepModel.getContainerId() == null)
				return true;
			else if(containerId !=  null && logicProcessStepModel.getContainerId() != null) {
				if(logicProcessStepModel.getContainerId().equals(containerId))
					return false;
				else
					return true;
			
			}
		
			else if(containerId != null && !stepId.startsWith(containerId)) {
				return true;
			}
		}
		
		// The same rules for container starts. When the walk started at the matching end, the
		// start is kept.
		if(stepId.endsWith("_Start")) {
			
			if(originalStepId.equals(getContainerEndStepId(stepId)))
				return false;
			/* dealing with 1->2 ,(1->3, 2->3) */
			if (originalStepId.equals(stepId))
				return false;
		}

		if(stepId.endsWith("_Start")) {
			if(containerId == null && logicProcessStepModel.getContainerId() == null)
				return true;
			else if(containerId !=  null && logicProcessStepModel.getContainerId() != null) {
				if(logicProcessStepModel.getContainerId().equals(containerId))
					return false;
				else
					return true;
			
			}
		}
		
		return skip;
	}
	
	/**
	 * Takes the text before the first underscore, so "C1_Start" gives "C1_End" and "My_C_Start"
	 * gives "My_End". Subprocess models and ids without "_Start" come back unchanged.
	 */
	public String getContainerEndStepId(String stepId) {
		Map logicProcessSteps = logicProcessModelInstance.getLogicProcessSteps();
		
		ILogicProcessStepModel model = (ILogicProcessStepModel)logicProcessSteps.get(stepId);
		if(model instanceof ILogicSubprocessStepModel)
			return stepId;
		if(stepId.endsWith("_Start")) {
			return stepId.substring(0, stepId.indexOf("_")) + "_End";
		}
		
		return stepId;
	}
	
	/**
	 * The reverse mapping: "C1_End" gives "C1_Start", also cut at the first underscore.
	 */
	public String getContainerStartStepId(String stepId) {
		Map logicProcessSteps = logicProcessModelInstance.getLogicProcessSteps();
		ILogicProcessStepModel model = (ILogicProcessStepModel)logicProcessSteps.get(stepId);
		if(model instanceof ILogicSubprocessStepModel)
			return stepId;
		if(stepId.endsWith("_End")) {
			return stepId.substring(0, stepId.indexOf("_")) + "_Start";
		}
		return stepId;
	}
	
	/**
	 * "C1_End" gives "C1"; ids without either suffix give null.
	 */
	public String getContainerIdFromStepId(String stepId) {
		if(!stepId.endsWith("_End") && !stepId.endsWith("_Start"))
			return null;
		return stepId.substring(0, stepId.indexOf("_"));
	}
	
	/**
	 * True for an end going back to its own start, e.g. "C1_End" -> "C1_Start". The target
	 * contains "_Start", so indexOf finds an underscore and the substring is safe.
	 */
	public boolean isContainerLoop(String srcStepId, String trgtStepId) {
		if (srcStepId.contains("_End") && trgtStepId.contains("_Start") && srcStepId.startsWith(trgtStepId.substring(0, trgtStepId.indexOf("_")))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tells whether a container boundary is passed over rather than evaluated as a join. Steps
	 * that are neither starts nor ends are never skipped.
	 */
	public boolean skipJoinStep(HashMap logicProcessSteps, String originalStepId, ILogicProcessStepModel currentStep, String containerId) {
		boolean skip = false;
		String stepId = currentStep.getStepId();
		
		if(stepId.endsWith("_Start")) {

			ILogicProcessStepModel step = (ILogicProcessStepModel)logicProcessSteps.get(stepId);
			// The join expression is split on spaces. Tokens containing "TX-FROM" count +1 and
			// tokens naming the container's own end count -1. For example, two TX-FROM tokens with
			// one naming the end give 1, so the start joins a real outside transition and is not
			// skipped.
			if(step.getJoinExpression() != null) {
				String transitions[] = step.getJoinExpression().split(" ");
				int count = 0;
				for(int i=0; i< transitions.length; i++) {
					if(transitions[i].contains("TX-FROM")) {
						count++;
					}
					if( transitions[i].contains(getContainerEndStepId(stepId))){
						count--;
					}
				}
				if(count >= 1) {
					return false;
				}
			}
			// Otherwise, a start outside the current container is skipped.
			if(containerId != null && !stepId.startsWith(containerId)) {
				return true;
			}
		}
		else if(stepId.endsWith("_End")) {
			// An end is kept when the walk began at its own start.
			if(originalStepId.equals(getContainerStartStepId(stepId)))
				return false;
			
			if(containerId != null && !stepId.startsWith(containerId)) {
				return true;
			}
		}

		return skip;
	}
	
	
	/**
	 * True for prefixed ids, and for plain ids that have a PRESUB_ entry in the map (e.g. "A" when
	 * "PRESUB_A" exists).
	 */
	public boolean isReferencedProcessStep(HashMap logicProcessSteps, String stepId) {
		if (stepId.startsWith("PRESUB_") || stepId.startsWith("POSTSUB_")) {
			return true;
		}
		if (logicProcessSteps.get("PRESUB_" + stepId) == null) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * "A" gives "POSTSUB_A" when "PRESUB_A" exists; any other id comes back unchanged.
	 */
	public String getRefPrcPostSubKey(HashMap logicProcessSteps, String stepId) {
		String newStepId = stepId;
		if (isReferencedProcessStep(logicProcessSteps, newStepId) && !newStepId.startsWith("POSTSUB_") && !newStepId.startsWith("PRESUB_")) {
			newStepId = "POSTSUB_" + newStepId;
		}
		return newStepId;
	}
	/**
	 * Strips one PRESUB_ or POSTSUB_ prefix: "POSTSUB_A" gives "A".
	 */
	public String getReferencedProcessStepId( String stepId ) {
		String newStepId = stepId;
		if (newStepId.startsWith("POSTSUB_") ) {
			return newStepId.substring("POSTSUB_".length());
		}
		else if(newStepId.startsWith("PRESUB_")) {
			return newStepId.substring("PRESUB_".length());
		}
		
		return newStepId;
	}
	/**
	 * Function used in finding the end deadpath. This loops through containers and check the scope of each container and adds this as new deadpath
	 * @param logicProcessModel : the logic model
	 */
	public void processContainerSteps(ILogicProcessModel logicProcessModel) {
		// For each step inside a container, builds a dead path from the single input of the
		// container's end to that end. Only one-input ends qualify. The target server is taken
		// from the inner step, not from the end. The container's "_End" step must exist in the
		// map.
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext()) {
			String stepId = (String)iter.next();
			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
			if(logicProcessStepModel.getContainerId() == null)
				continue;
			String containerEndStepId = logicProcessStepModel.getContainerId() + "_End";
			ILogicProcessStepModel containerLogicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(containerEndStepId);
			ILogicStepOutputTransitionDeadPathTargetModel possibleDeadPathModel = null;
			if(containerLogicProcessStepModel.getLogicProcessStepInputTransitionModel().size() == 1) {
				/*Add source->target as _Start and _End of container if there is only one input route for the _End*/
				String containerInputStepId = (String)containerLogicProcessStepModel.getLogicProcessStepInputTransitionModel().keySet().iterator().next();
				// The source is stored without POSTSUB_, the same form addDeadPathTargets uses.
				if (containerInputStepId.startsWith("POSTSUB_"))
					containerInputStepId = containerInputStepId.substring("POSTSUB_".length());
				possibleDeadPathModel = new LogicStepOutputTransitionDeadPathTargetModel();
				possibleDeadPathModel.setSourceStepId(containerInputStepId);
				possibleDeadPathModel.setTargetServerId(logicProcessStepModel.getLogicServerModel().getLogicServer());
				possibleDeadPathModel.setTargetStepId(containerEndStepId);
			}
			HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();
			Iterator outputIter = stepOutputTransitionModels.keySet().iterator();
			while(outputIter.hasNext()) {
				String outputStepId = (String)outputIter.next();
				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(outputStepId);
				// Only transitions with no dead paths receive it. Each gets its own set, but all
				// share the same target model object.
				if((outputTransitionModel.getDeadPathTargets() == null || outputTransitionModel.getDeadPathTargets().size() <= 0) && possibleDeadPathModel != null) {
					deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
					deadPathTargets.add(possibleDeadPathModel);
					outputTransitionModel.setDeadPathTargets(deadPathTargets);	
				}
			}

		}

	}

	/**
	 * Some of the deadpaths added due to back traversal of current OutputTransition Src->Trgt has source -> target not in same scope then such deadpaths are removed.
	 * @param logicProcessModel : the logic model
	 */
	public void cleanUpDeadPaths(ILogicProcessModel logicProcessModel) {

		// Rebuilds every transition's dead-path set, keeping only targets whose source and target
		// lie in the owning step's container scope.
		HashMap logicProcessSteps = logicProcessModel.getLogicProcessSteps();
		Set keys = logicProcessSteps.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext()) {


			String stepId = (String)iter.next();

			ILogicProcessStepModel logicProcessStepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
			HashMap stepOutputTransitionModels = logicProcessStepModel.getLogicProcessStepOutputTransitionModel();			
			Iterator transIter = stepOutputTransitionModels.keySet().iterator();
			while (transIter.hasNext()) {
				String outputStepId = transIter.next().toString();

				ILogicProcessStepOutputTransitionModel outputTransitionModel = (ILogicProcessStepOutputTransitionModel)stepOutputTransitionModels.get(outputStepId);
				// The copy constructor throws on null, so every output transition must already
				// carry a dead-path set, even an empty one, when this runs.
				List<ILogicStepOutputTransitionDeadPathTargetModel> deadPathList  = new ArrayList<ILogicStepOutputTransitionDeadPathTargetModel>(outputTransitionModel.getDeadPathTargets());
				List<ILogicStepOutputTransitionDeadPathTargetModel> cleanedDeadpathList = new ArrayList<ILogicStepOutputTransitionDeadPathTargetModel>();
				if (deadPathList.size() > 0) {
					for (ILogicStepOutputTransitionDeadPathTargetModel dp : deadPathList) {
						// Sources are stored without POSTSUB_, so a missing id is retried with
						// that prefix. Targets are retried with PRESUB_.
						ILogicProcessStepModel sourceStep = logicProcessSteps.get(dp.getSourceStepId()) == null ? (ILogicProcessStepModel)logicProcessSteps.get(("POSTSUB_" + dp.getSourceStepId()))  : (ILogicProcessStepModel)logicProcessSteps.get(dp.getSourceStepId());
						ILogicProcessStepModel targetStep = logicProcessSteps.get(dp.getTargetStepId()) == null ? (ILogicProcessStepModel)logicProcessSteps.get(("PRESUB_" + dp.getTargetStepId()))  : (ILogicProcessStepModel)logicProcessSteps.get(dp.getTargetStepId());
						// A dead path whose steps cannot be resolved is kept unchanged.
						if (sourceStep != null && targetStep != null) {
							if (!sameParentContainer(logicProcessStepModel, sourceStep) || !sameParentContainer(logicProcessStepModel, targetStep)) {
								continue;
							}
							// Drops a target whose source is itself a join when it points
							// somewhere other than this transition's target. This applies only
							// when the original list had more than one entry; the count is not
							// reduced as entries are dropped.
							if (sourceStep.getJoinType() != null && !sourceStep.getJoinType().equals("") && !dp.getTargetStepId().equals(outputTransitionModel.getTargetStepId()) && deadPathList.size() > 1)  {
								continue;
							}
						}
						cleanedDeadpathList.add(dp);
					}
				}
				if (DEBUG) {
					System.out.println("output trans from: " +stepId+ " to " + outputTransitionModel.getTargetStepId());
					System.out.println("cleaned up deadpaths are: ");
					for (ILogicStepOutputTransitionDeadPathTargetModel dp : cleanedDeadpathList) {
						System.out.println("[" + dp.getSourceStepId() + ", " + dp.getTargetStepId() + "]");
					}
				}
				// Every transition ends with a new set, which is empty when nothing survived or
				// nothing was there.
				deadPathTargets  = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>(cleanedDeadpathList);
				outputTransitionModel.setDeadPathTargets(deadPathTargets);
			}	
		}

	}
	private boolean sameParentContainer(ILogicProcessStepModel step, ILogicProcessStepModel compareStep ) {

		// Scope match when either id starts with the other's container id (a step in "C1" against
		// "C1_End"), or both containers are equal. An empty-string container id matches any id
		// through startsWith.
		if ((step.getContainerId() != null && compareStep.getStepId().startsWith(step.getContainerId())) || (compareStep.getContainerId() != null && step.getStepId().startsWith(compareStep.getContainerId()))) {
			return true;

		} else if (step.getContainerId() != null && compareStep.getContainerId() != null && step.getContainerId().equals(compareStep.getContainerId()) ) {
			return true;
		} else if ((step.getContainerId() != null && !step.getContainerId().equals(""))|| (compareStep.getContainerId() != null &&  !compareStep.getContainerId().equals(""))) {
			return false;
		}
		return true;
	}


	/*Add the currentStep, the join step as DeadPath Entry to Current Step TransitionModel's deadpath list*/
	private void addDeadPathTargets(ILogicProcessStepModel currentStep, String originalStepId, String currentSrcStepId, HashMap logicProcessSteps, ILogicProcessStepOutputTransitionModel originalTransition, boolean processFrwdPath ) {
		// A fresh set, so this target is never added to a set owned by another transition by
		// mistake.
		deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
		if(DEBUG) {
			System.out.println("DEBUG found live path for " + originalStepId + " and join step " + currentStep.getStepId());
		}
		String currentStepId = currentStep.getStepId();
		ILogicStepOutputTransitionDeadPathTargetModel possibleDeadPathModel = new LogicStepOutputTransitionDeadPathTargetModel();


		if(currentSrcStepId.startsWith("POSTSUB_")) {
			// Strips "POSTSUB_" at the first underscore ("POSTSUB_A" gives "A"), so the source
			// names the referenced step itself.
			currentSrcStepId = currentSrcStepId.substring(currentSrcStepId.indexOf("_") + 1);
		}

		possibleDeadPathModel.setSourceStepId(currentSrcStepId);
		possibleDeadPathModel.setTargetServerId(currentStep.getLogicServerModel().getLogicServer());
		possibleDeadPathModel.setTargetStepId(currentStepId);
		deadPathTargets.add(possibleDeadPathModel);

		// Rebuilds the forward path backward from the step before the join. For S->A->J, [J] grows
		// to [J, A, S], and the reverse gives [S, A, J].
		ArrayList<String> newFrwdPath = new ArrayList<String>();
		newFrwdPath.add(currentStepId);

		cleanupForwardPath(currentSrcStepId, newFrwdPath, logicProcessSteps, originalStepId);
		Collections.reverse(newFrwdPath);
		frwdPath = newFrwdPath;

		if (DEBUG) {
			System.out.println("new frwd path: " + frwdPath);
		}

		newFrwdPath = null;
		/*Add Dead Path entries for the original src->target transition*/
		if(originalTransition.getDeadPathTargets() == null) {
			if(DEBUG){
				System.out.println(" Adding deadPath " + possibleDeadPathModel.getSourceStepId() + " , "+ possibleDeadPathModel.getTargetStepId() + " to trans target " + originalTransition.getTargetStepId());
			}
			originalTransition.setDeadPathTargets(deadPathTargets);
			if(DEBUG) {
				System.out.println(" deadpaths are: " + originalTransition.getDeadPathTargets().iterator());
				java.util.Iterator<ILogicStepOutputTransitionDeadPathTargetModel> deadPathIter = originalTransition.getDeadPathTargets().iterator();

				while(deadPathIter.hasNext()) {
					ILogicStepOutputTransitionDeadPathTargetModel deadPathModel = deadPathIter.next();
					System.out.println("   "+ deadPathModel.getSourceStepId() + " " + deadPathModel.getTargetStepId());
				}
			}

		}
		else if(!containsDeadPath(originalTransition.getDeadPathTargets(), possibleDeadPathModel)) {
			if(DEBUG){
				System.out.println(" Adding deadPath " + possibleDeadPathModel.getSourceStepId() + " , "+ possibleDeadPathModel.getTargetStepId() + " to trans target " + originalTransition.getTargetStepId());
			}
			deadPathTargets.add(possibleDeadPathModel);
			deadPathTargets.addAll(originalTransition.getDeadPathTargets());
			originalTransition.setDeadPathTargets(deadPathTargets);
			if(DEBUG) {
				System.out.println(" deadpaths are: " + originalTransition.getDeadPathTargets().iterator());
				java.util.Iterator<ILogicStepOutputTransitionDeadPathTargetModel> deadPathIter = originalTransition.getDeadPathTargets().iterator();

				while(deadPathIter.hasNext()) {
					ILogicStepOutputTransitionDeadPathTargetModel deadPathModel = deadPathIter.next();
					System.out.println("   "+ deadPathModel.getSourceStepId() + " " + deadPathModel.getTargetStepId());
				}
			}
		}
		/*Add the deadpath entries from current frwdPath list*/
		for(int i = 0; (i < frwdPath.size()) && processFrwdPath; i++) {
			if(DEBUG) {
				System.out.println("Processing frwdPath step " + originalStepId + " -> " + originalTransition.getTargetStepId() + " : " + frwdPath.get(i));
			}
			ILogicProcessStepModel frwdStepModel = (LogicProcessStepModel)logicProcessSteps.get((frwdPath.get(i)));
			HashMap frwdOutputTransitionModels = frwdStepModel.getLogicProcessStepOutputTransitionModel();
			Iterator frwdTransIter = frwdOutputTransitionModels.keySet().iterator();
			while (frwdTransIter.hasNext()) {
				String key = frwdTransIter.next().toString();
				String newfrwdPath = null;
				if (i+1 < frwdPath.size() && frwdPath.get(i+1).startsWith("PRESUB_"))
					newfrwdPath = frwdPath.get(i+1).substring(frwdPath.get(i+1).indexOf("PRESUB_") + 7, frwdPath.get(i+1).length());
				else if (i+1 < frwdPath.size() && frwdPath.get(i+1).startsWith("POSTSUB_"))
					newfrwdPath = frwdPath.get(i+1).substring(frwdPath.get(i+1).indexOf("POSTSUB_") + 8, frwdPath.get(i+1).length());

				if (i+1 < frwdPath.size() && (key.equals(frwdPath.get(i+1)) || (newfrwdPath != null && key.equals(newfrwdPath)))) {
					deadPathTargets = new HashSet<ILogicStepOutputTransitionDeadPathTargetModel>();
					deadPathTargets.add(possibleDeadPathModel);
					ILogicProcessStepOutputTransitionModel outputTransitionModel1 = (ILogicProcessStepOutputTransitionModel)frwdOutputTransitionModels.get(key);					
					// Empty sets are replaced; non-empty sets are merged only when the target's
					// ids are absent.
					if((outputTransitionModel1.getDeadPathTargets() == null || outputTransitionModel1.getDeadPathTargets().size() == 0)) {
						if(DEBUG) {
							System.out.println("For outputTransition " + key + " adding deadPath " + possibleDeadPathModel.getSourceStepId() + " , "+ possibleDeadPathModel.getTargetStepId());
						}
						deadPathTargets.addAll(outputTransitionModel1.getDeadPathTargets());
						outputTransitionModel1.setDeadPathTargets(deadPathTargets);
					}
					else if(!containsDeadPath(outputTransitionModel1.getDeadPathTargets(), possibleDeadPathModel)) {
						if(DEBUG) {
							System.out.println("For outputTransition " + key + " adding deadPath " + possibleDeadPathModel.getSourceStepId() + " , "+ possibleDeadPathModel.getTargetStepId());
						}
						deadPathTargets.addAll(outputTransitionModel1.getDeadPathTargets());
						outputTransitionModel1.setDeadPathTargets(deadPathTargets);
					}


				}
			}

		}
		// Records the rebuilt path; the list keeps every path across all calls.
		frwdPaths.add(frwdPath);
	}

	private void cleanupForwardPath(String stepId, ArrayList<String> newFrwdPath, HashMap logicProcessSteps, String originalStepId) {
		// Appends predecessors recursively, from the join back toward the original source. Ids
		// without a model are retried as referenced steps and added as both POSTSUB_ and PRESUB_,
		// which the later reverse puts in PRESUB_-then-POSTSUB_ order.
		ILogicProcessStepModel stepModel = (LogicProcessStepModel)logicProcessSteps.get(stepId);
		if (stepModel == null) {
			stepModel = (LogicProcessStepModel)logicProcessSteps.get(("PRESUB_" + stepId));

			if (stepModel == null) {
				return;
			} else {
				newFrwdPath.add("POSTSUB_" + stepId);
				newFrwdPath.add("PRESUB_" + stepId);
			}	
		} else {
			newFrwdPath.add(stepId);
		}

		// Uses endsWith, so a plain id also ends the walk when the original source is its POSTSUB_
		// form.
		if (originalStepId.endsWith(stepId)) {
			return;
		}

		HashMap inputModels = stepModel.getLogicProcessStepInputTransitionModel();

		// Continues only through non-join steps and container ends. The walk stops at any other
		// join.
		if ( stepModel.getJoinType() == null || stepModel.getStepType().equals(ILogicProcessStepModel.StepType.CONTAINER_END)) {
			for (Object key : inputModels.keySet()) {
				cleanupForwardPath((String)key, newFrwdPath,logicProcessSteps, originalStepId);
			}
		} else {
			return;
		}
	}

	/*
	 * This Function gives whether event type Join or not.
	 */

	private boolean isStepDeadPathJoin(ILogicProcessStepModel step) {
		// An "unsynchronizedor" join counts only with more than one input; any other non-empty
		// join type always counts.
		boolean isDeadPathJoin = false;
		if(step.getJoinType() != null && !step.getJoinType().equals("")) {
			if(step.getJoinType().equals("unsynchronizedor")){
				if((step.getLogicProcessStepInputTransitionModel() != null) && (step.getLogicProcessStepInputTransitionModel().size() > 1)){
					isDeadPathJoin = true;
				}
			} else {
				isDeadPathJoin = true;
			}
		}

		return isDeadPathJoin;
	}

}
