package com.talrero.process.editor.commands;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;

/**
 * 
 *  Changes to support cut -paste functionality
 *
 */


public class CutCopyPasteManager {

	private boolean isCutOperation = false;
	/*Selected steps*/
    private List stepsToBeCopied = null;
    private IBusinessProcessDiagram sourceBpd = null;
    private IBusinessProcessDiagram targetBpd = null;
    private ProcessEditor targetProcessEditor = null;
    private ProcessEditor sourceProcessEditor = null;
    private Command command = null;
    private EditPart targetEditPart;
    private long copyTime = 0L;
    private Point prevPasteLocation = null; 
    
    /**
     * Duplicate step map-new steps are put in the map along with old from whom they originated.
     */
    private HashMap<IUid,IUid> stepMap = new HashMap<IUid, IUid>();       
    
    /**
     * Map of old steps (uid to step object ref)
     */
    private HashMap<IUid, IStep> oldStepMap = new HashMap<IUid, IStep>();

    /**
     * Map of original transitions (uid to transition)
     * 
     */
    private HashMap<IUid, ITransition> oldTransitionsMap = new HashMap<IUid, ITransition>();
   
    /**
     * map of uid to msgflows w.r.t selection
     */
    private HashMap<IUid, IMessageFlow> oldMsgFlowMap = new HashMap<IUid, IMessageFlow>();
    
    /**
     * map of uid to annotation flows w.r.t selection
     */
    private HashMap<IUid, IAnnotationFlow> oldAnnFlowMap = new HashMap<IUid, IAnnotationFlow>();
    
    /**
     * list to store the orginal and clone of the object that are to be pasted in the destination.
     */
    private List<ClonedModel> lstStepsToBeCloned = new ArrayList<ClonedModel>();
    private HashMap<IStep,IStep> orgToClonedStepMAp = new HashMap<IStep,IStep>();
    
    /**
     * List to store transition uids.
     */
    private List<IUid> transitionUid = new ArrayList<IUid>();    
    
    /**
     * List to store annotations that are in focus (child=will be pasted)
     */
    private List<IAnnotation> lstAnnotations = new ArrayList<IAnnotation>();  
    
    /**
     * List to store annotation nodes that are in focus (child=will be pasted)
     */
    private List<IAnnotationNode> lstAnnotationNodes = new ArrayList<IAnnotationNode>();  
    
    /**
     * manager class
     */
    private static CutCopyPasteManager cutCopyPasteManager = null;
    
    /**
     * Array list to store new steps which are created, will be emptied every time in CutCopyPaste Manager
     */
    private ArrayList<IUid> newSteps = new ArrayList<IUid>();
    
    /**
     * Map of pasted boundary events to their parents
     */
    private HashMap<IUid,IUid> boundaryParentMap = new HashMap<IUid,IUid>();
    
    /**
     * singleton
     * @return
     */
    public static synchronized CutCopyPasteManager getInstance() {
		// The method is synchronized so that two threads calling it together cannot each build a
		// separate instance.
		if (cutCopyPasteManager == null) {
			cutCopyPasteManager = new CutCopyPasteManager();
		}
		return cutCopyPasteManager;
	} 
    
    /**
     * Accessor methods 
     * @return
     */
    public boolean isCutOperation() {
        return isCutOperation;
    }
    public void setCutOperation(boolean isCutOperation) {
        this.isCutOperation = isCutOperation;
    }
   
    public List getSelections() {
        return stepsToBeCopied;
    }
    public void setSelections(List selectedInstances) {
        this.stepsToBeCopied = selectedInstances;
    }
    public IBusinessProcessDiagram getSourceBpd() {
        return sourceBpd;
    }
    public void setSourceBpd(IBusinessProcessDiagram sourceBpd) {
        this.sourceBpd = sourceBpd;
    }
    
    public IBusinessProcessDiagram getTargetBpd() {
        return targetBpd;
    }
    public void setTargetBpd(IBusinessProcessDiagram targetBpd) {
        this.targetBpd = targetBpd;
    }

    public EditPart getTargetEditPart() {
        return targetEditPart;
    }
    public void setTargetEditPart(EditPart targetEditPart) {
        this.targetEditPart = targetEditPart;
    }

    /* Stepmap accessors */
    public HashMap<IUid,IUid> getStepMap() {
        return stepMap;
    }
    public void setStepMap(HashMap<IUid,IUid> stepMap) {
        this.stepMap = stepMap;
    }
    public void addToStepMap(IUid newUid,IUid oldUid) {
    	// A pair with either uid null is ignored. The map is keyed by the new uid, so a repeated
    	// new uid replaces the old uid recorded for it.
    	if(oldUid != null && newUid != null){
    		stepMap.put(newUid,oldUid);
    	}
    }
    public IUid getFromStepMap(IUid uid) {
        return stepMap.get(uid);
    }

    
    /**
     * command is null after initialize and is not set in this class, so these three delegating
     * calls need it to be assigned first.
     */
    public void execute(){
        command.execute();
    }
    
    public void undo(){
        command.undo();
    }
    
    public void redo(){
        command.redo();
    }
    
    public void addToTransitionUids(IUid uid) {
        transitionUid.add(uid);
    }
    
    public void addToOldStepMap(IUid uid, IStep step){
        oldStepMap.put(uid, step);
    }
    
    /**
     * @param uid
     * @return the old step for the uid, or null if uid is null
     */
    public IStep getStepFromStepMap(IUid uid){  

    	IStep step = null;
        // A null uid returns null here without a map lookup.
        if(uid == null) {
            return step;
        }
    	step = oldStepMap.get(uid);
    	
     	return step;
    }
    
    /**
     * 
     * @return
     */
    public Map<IUid,IStep> getOldStepMap() {
        return oldStepMap;
    }
    /**
     * Adds the new transition
     * 
     * @param uid
     * @param transition 
     */
    public void addtoOldTransitionsMap(IUid uid, ITransition transition) {
        oldTransitionsMap.put(uid, transition);
    }

    /**
     * 
     * @return 
     * 
     */
    public HashMap<IUid, ITransition> getOldTransitionsMap() {
        return oldTransitionsMap;
    }
    /**
     * 
     * @param uid
     * @return
     */
    public boolean validInboundTransition(IUid uid) {
        // A transition counts as valid inbound only when its uid is a key in the old step map.
        return oldStepMap.containsKey(uid);
    }
    /**
     * 
     * @param uid
     * @param msgFlow
     */
    public void addToOldMsgFlowMap(IUid uid, IMessageFlow msgFlow) {
        oldMsgFlowMap.put(uid, msgFlow);
    }

    /**
     * 
     * @return 
     */
    public HashMap<IUid, IMessageFlow> getOldMsgFlowMap() {
        return oldMsgFlowMap;
    }

    /**
     * @param uid
     * @return
     */
    public boolean msgFlowSourceOrTargetSelected(IUid uid) {
        return oldMsgFlowMap.containsKey(uid);
    }    

    /**
     *     
     * @param uid
     * @param msgFlow
     */
    public void addToOldAnnFlowMap(IUid uid, IAnnotationFlow msgFlow) {
        oldAnnFlowMap.put(uid, msgFlow);
    }

    /**
     * 
     * @return 
     */
    public HashMap<IUid, IAnnotationFlow> getOldAnnFlowMap() {
        return oldAnnFlowMap;
    }
    
    /**
     * 
     * @return
     */
    public List getObjectsToBeCopied() {
        return lstStepsToBeCloned;
    }
    /**
     * Adds the new object to the selection to be copied
     * @param model 
     */
    public void addObjectToBeCopied(Object model) {
        // Because stepsToBeCopied is null before the first initialize or setSelections call, this
        // throws until one of them has run.
        this.stepsToBeCopied.add(model);
    }
    /**
     * Adds the new cloned object to the clone set
     * 
     * @param model
     */
    public void addStepToBeCloned(ClonedModel model) {
    	// Duplicates are checked with contains, which uses ClonedModel.equals, so a model equal to
    	// one already in the list is skipped.
    	if(!lstStepsToBeCloned.contains(model)){
    		lstStepsToBeCloned.add(model);
    	}
    }
    /**
     * 
     * @param originalStep
     * @param cloneStep
     */
    public void addToCloneStepMap(IStep originalStep, IStep cloneStep){
        orgToClonedStepMAp.put(originalStep,cloneStep);
    }
    /**
     * 
     * @param step
     * @return
     */
    public IStep getFromCloneStepMap(IStep step) {
        return orgToClonedStepMAp.get(step);
    }
    /**
     * Stores the selected annotation
     * @param annotation
     */
    public void addAnnotation(IAnnotation annotation) {
    	if(annotation == null){
    		return;
    	}
        if(lstAnnotations.contains(annotation)){
            return;
        }
        lstAnnotations.add(annotation);
    }
    
    /**
     * Returns the selected annotations
     * @return List
     */
    public List<IAnnotation> getAnnotations() {
        return lstAnnotations;
    }
    
    
    /**
     * Stores the selected annotation node
     * @param annotationNode
     */
    public void addAnnotationNode(IAnnotationNode annotationNode) {
        if(annotationNode == null){
            return;
        }
        if(lstAnnotationNodes.contains(annotationNode)){
            return;
        }
        lstAnnotationNodes.add(annotationNode);
    }
    
    /**
     * Returns annotation node
     * @return List
     */
    public List<IAnnotationNode> getAnnotationNodes() {
        return lstAnnotationNodes;
    }
    
    
    
    /**
     * Returns copy of the original object.
     * 
     */
    public Object clone(Object model) {
        Object clonedObj = null;
    
        try {
    		// The clone goes through the source diagram's factory, so sourceBpd must be set first.
    		// If cloning is not supported, the error is printed and null is returned.
    		clonedObj = this.sourceBpd.getBpdFactory().clone(model);
        }
        catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return clonedObj;
    }
    
    /**
     * Initializes the manager to defaults
     *
     */
    public void initialize(){
        // Several fields are set to null and then given new empty collections in the steps below,
        // so the manager ends up in a fresh state.
        sourceBpd = null;
        targetBpd = null;
        command = null;
        lstStepsToBeCloned = null;
        stepsToBeCopied = null;
        orgToClonedStepMAp = null;
        stepMap = null;
        lstAnnotations = null;
        targetProcessEditor = null;
        
        // The editors, edit part, copy time, paste location, newSteps and boundaryParentMap are
        // not part of this reset and keep their current values.
        stepMap = new HashMap<IUid, IUid>();       
        oldStepMap = new HashMap<IUid, IStep>();
        oldTransitionsMap = new HashMap<IUid, ITransition>();
        stepsToBeCopied  = new ArrayList();
        oldMsgFlowMap = new HashMap<IUid, IMessageFlow>();
        oldAnnFlowMap = new HashMap<IUid, IAnnotationFlow>();
        transitionUid = new ArrayList<IUid>();
        lstStepsToBeCloned = new ArrayList<ClonedModel>();
        orgToClonedStepMAp = new HashMap<IStep,IStep>();
        lstAnnotations = new ArrayList<IAnnotation>();
        lstAnnotationNodes = new ArrayList<IAnnotationNode>();
    }
    
    /**
     * Clears the original-to-clone step map.
     */
    public void resetOrgToCloneMap(){
    	orgToClonedStepMAp = new HashMap<IStep,IStep>();
    }
    
    /**
     * Debugs information related to the stats of the objects 
     *
     */
    public void printStats() {
        System.out.println("stepMap... ");//$NON-NLS-1$
        // Each value is dereferenced without a null check, which holds for stepMap because
        // addToStepMap never stores a null.
        Set<IUid> keySet = stepMap.keySet();
        Iterator uidIterator = keySet.iterator();
        while (uidIterator.hasNext()) {
            IUid uid = (IUid) uidIterator.next();
            System.out.println("Key:"+uid.getValue());//$NON-NLS-1$
            System.out.println("Value:"+stepMap.get(uid).getValue());//$NON-NLS-1$
        }
        System.out.println("......................\n");//$NON-NLS-1$
        
        System.out.println("oldStepMap... ");//$NON-NLS-1$
        keySet = oldStepMap.keySet();
        uidIterator = keySet.iterator();
        while (uidIterator.hasNext()) {
            IUid uid = (IUid) uidIterator.next();
            System.out.println("Key:"+uid.getValue());//$NON-NLS-1$
            System.out.println("Value:"+oldStepMap.get(uid).getUid().getValue());//$NON-NLS-1$
        }
        System.out.println("......................\n");//$NON-NLS-1$
    }

	/**
	 * @param processEditor
	 */
	public void setTargetProcessEditor(ProcessEditor processEditor) {
		targetProcessEditor = processEditor;
	}
	
	/**
	 * @return the targetProcessEditor
	 */
	public ProcessEditor getTargetProcessEditor() {
		 return targetProcessEditor;
	}
	
	/**
	 * @param processEditor
	 */
	public void setSourceProcessEditor(ProcessEditor processEditor) {
		sourceProcessEditor = processEditor;
	}

    /**
     * @return the sourceProcessEditor
     */
    public ProcessEditor getSourceProcessEditor() {
        return sourceProcessEditor;
    }
    
    public ArrayList<IUid> getNewSteps() {
        return this.newSteps;
    }

    public void setNewSteps(ArrayList<IUid> newSteps) {
        this.newSteps = newSteps;
        
    }
    
    public void resetNewSteps() {
        // A new list is made rather than clearing the old one, so a list already handed out by
        // getNewSteps keeps its contents.
        this.newSteps = null;
        this.newSteps = new ArrayList<IUid>();
    }
    
    /**
     * Adds new step to newSteps list
     * @param uid
     */
    public void addToNewStepList(IUid uid) {
        this.newSteps.add(uid);
    }
    
    /**
     * Resets new steps  - reinitalizes it.
     */
    public void resetNewStepList(){
    	this.newSteps = null;
    	this.newSteps = new ArrayList();
    }

    /**
     * @return the copyTime
     */
    public long getCopyTime() {
        return copyTime;
    }

    /**
     * @param copyTime the copyTime to set
     */
    public void setCopyTime(final long copyTime) {
        this.copyTime = copyTime;
    }
    
    /**
     * @return the prevPasteLocation
     */
    public Point getPrevPasteLocation() {
        return this.prevPasteLocation;
    }

    /**
     * @param prevPasteLocation the prevPasteLocation to set
     */
    public void setPrevPasteLocation(final Point prevPasteLocation) {
        this.prevPasteLocation = prevPasteLocation;
    }
    
    /**
     * Stores details of boundary time events pasted inside a step.
     * and their immediate parents
     * 
     * @param boundary
     * @param step
     */
    public void addToBoundaryParentMap(IUid boundary, IUid step){
    	// A boundary uid can hold only one parent; adding it again replaces the earlier parent.
    	this.boundaryParentMap.put(boundary, step);
    }
    
    /**
     * Gets details of boundary time events pasted inside a step.
     * and their immediate parents
     * 
     * @return
     */
    public HashMap<IUid,IUid> getBoundaryParenMap(){
    	return this.boundaryParentMap;
    }
    
    
}
