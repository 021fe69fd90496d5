/*
 * Removes a swimlane, annotation, annotation node or step from its container as an undoable GEF
 * command, and can put it back. setParent and setChild must be called before execute. setChild
 * gathers the transitions, message flows and annotation flows the child reports, and primExecute
 * wraps each in its own delete command; these run before the node is removed and are undone after
 * it is re-added. execute first runs a stage check that may prompt the user, using two static
 * fields shared by every instance to carry a count and a lane id from step deletions to a later
 * swimlane deletion. A swimlane deletion instead shifts the steps and connection labels of the
 * following lanes and records their old positions so undo can restore them.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlaneFigure;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DeleteCommand extends Command {

  /**
   * Container the child is removed from and re-added to on undo. For a swimlane child it must be
   * an IPoolStep, because primExecute and undo cast it to one.
   */
  private IContainer parent;

  /**
   * The element being deleted. Its runtime type (swimlane, annotation, annotation node, boundary
   * event, step, pool step) picks the branch taken in primExecute and in undo.
   */
  private Object child;

  /**
   * Width and height of a deleted swimlane, captured just before removal and reapplied on undo. It
   * stays null until a swimlane has been deleted.
   */
  private Dimension size;

  /**
   * Position of the deleted swimlane in its pool's lane list, taken before removal so undo
   * re-inserts the lane at the same place.
   */
  private int index;

  /**
   * Set when the deleted pool step's pool is not external, so undo calls
   * BpdUtil.setInternalProcess again for the restored pool.
   */
  private boolean isInternalPool = false;

  /**
   * Name of a deleted pool step's pool, written back onto the pool by undo.
   */
  private String name;

  /** Set of transitions to be deleted */
  private Set<ITransition> transitions = new HashSet<ITransition>();

  /** Set of message flows to be deleted */
  private Set<IMessageFlow> messageFlows = new HashSet<IMessageFlow>();

  /** Set of annotation flows to be deleted */
  private Set<IAnnotationFlow> annotationFlows = new HashSet<IAnnotationFlow>();

  /**
   * One delete command per collected transition, message flow and annotation flow. primExecute
   * clears, refills and executes the list; undo undoes each entry after the node is back.
   */
  private List<Command> connectionDeleteCommands = new LinkedList<Command>();
  /**
   * Sub-commands that deleted the child's boundary events, undone by undo after the connections.
   */
  private List<Command> boundaryEvtDeleteCommands = new LinkedList<Command>();

  /**
   * Location of each step before a lane deletion shifted it, keyed by step uid. Undo restores
   * these, and label repositioning uses the key set to tell which transition endpoints moved.
   */
  private Map<IUid, LocalStep> localStepSet = new HashMap<IUid, LocalStep>();
  /**
   * Keyed by transition uid and holding LocalTransition snapshots.
   */
  HashMap<IUid,LocalTransition> localTransitionSet = new HashMap<IUid,LocalTransition>();
  /**
   * Position of each connection label figure before a lane deletion moved it, keyed by transition
   * uid and read back by undo.
   */
  HashMap<IUid,LocalLabelPart> localLabelPartSet = new HashMap<IUid,LocalLabelPart>();
  /**
   * Boundary events of the deleted step, filled with putAll. Re-running primExecute overwrites the
   * same keys, so redo does not duplicate entries.
   */
  private Map<String, IStep> boundaryEventSet = new HashMap<String, IStep>();

  /**
   * Must be set before a swimlane deletion runs. primExecute reads its viewer registry and lane
   * figures when the lane is not the last one, and undo reads them whenever it re-adds the lane.
   */
  private PoolEditPart poolPart;
  
  // parent step of a deleted boundary event, used to re-attach the event on undo
  private IStep boundaryParentStep;

  /**
   * Used for ordinary deletions, with the three collected connection sets starting empty.
   */
  public DeleteCommand() {

  }

  /**
   * Adopts the caller's transition set instead of creating a new one, so transitions gathered by
   * setChild here are added to the caller's set too. primExecute builds its boundary-event
   * sub-commands this way.
   */
  public DeleteCommand(Set<ITransition> transitions) {
    this.transitions = transitions;
  }

  /**
   * Must be called before execute.
   */
  public void setParent(IContainer model) {
    this.parent = model;
  }

  /**
   * Sets the {@link Object} that is the object to be deleted and impacted {@link ITransitionTarget}, {@link ITransitionSource}, 
   * {@link IMessageFlowSource}, {@link IMessageFlowTarget}, {@link IAnnotationFlowSource}, {@link IAnnotationFlowTarget}
   * 
   * @param child
   */
  public void setChild(Object child) {
    // Each instanceof check below is independent, so a child implementing several interfaces feeds
    // several sets. The sets drop duplicates, for example a self-loop transition that is both
    // inbound and outbound is collected once.
    this.child = child;
    if (child instanceof ITransitionTarget)
      transitions.addAll(((ITransitionTarget) child).getInboundTransitions());
    if (child instanceof ITransitionSource)
      transitions.addAll(((ITransitionSource) child).getOutboundTransitions());
    if (child instanceof IMessageFlowSource)
      messageFlows.addAll(((IMessageFlowSource) child)
          .listOutgoingMessageFlows());
    if (child instanceof IMessageFlowTarget)
      messageFlows.addAll(((IMessageFlowTarget) child)
          .listIncomingMessageFlows());
    if (child instanceof IAnnotationFlowSource)
      annotationFlows.addAll(((IAnnotationFlowSource) child)
          .listOutgoingAnnotationFlows());
    if (child instanceof IAnnotationFlowTarget)
      annotationFlows.addAll(((IAnnotationFlowTarget) child)
          .listIncomingAnnotationFlows());
  }
  
  /**
   * Set the pool editpart
   * 
   * @param poolPart
   */
  public void setPoolPart(PoolEditPart poolPart) {
    this.poolPart = poolPart;
  }

  @Override
  public boolean canExecute() {
    // A pool must keep at least one lane. With lanes A and B, either can be deleted, but the
    // remaining single lane then returns false.
    if (child instanceof ISwimlane) {
      int size = ((ISwimlane) child).getParent().listSwimlanes().size();
      if (size == 1)
        return false;
      return true;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.gef.commands.Command#execute()
   */
  @Override
  public void execute() {

    // If the stage check returns false (user declined, or a lane still has steps), nothing is
    // removed and no warning is shown.
    if (okToDeleteStages()) {
      showWarnings();
      if (canExecute())
        primExecute();
    }

  }
  
  /**
   * If a step that is assigned to one or more stages is about to be
   * deleted, the user is asked to confirm that those stages will be
   * removed as well.
   * 
   * If a swimlane that still has children is about to be deleted,
   * the deletion is refused unless the decision has already been made.
   */
  private static int staticOKToDeleteCount = 0;
  /**
   * Lane id recorded by the most recent counted step deletion, compared by
   * stepIsInTheDeletedSwimlane. Both statics belong to the class, not to one command, so their
   * values persist from one command's execute to the next until a swimlane check or a declined
   * prompt resets them.
   */
  private static String staticDeletedSwimlaneID = null;
  
  /**
   * Returns true unless one of two things holds: a lane of an internal pool still has steps while
   * no counted step deletion preceded it, or the user declines the stage prompt. Children that are
   * neither lanes nor steps are always allowed.
   */
  private boolean okToDeleteStages(){
    boolean okToDelete = true;
    AffectedStages as = new AffectedStages();

    // child could be a swim or a step
    if (child instanceof ISwimlane){
      // Lanes of external pools are deleted without looking at their steps.
      if(((ISwimlane) child).getParent().isExternal()){
        // this is an EXTERNAL POOL don't bother, deleting
        okToDelete=true;
      }else{
        // check if the swimlane has any children.
        // If so, and we haven't already deleted them, say no.
        
        // if staticOKToDeleteCount <= 0 then we haven't already
        // made the decision about what to do with this swimlane.
        if( staticOKToDeleteCount <=0 && swimlaneHasChildren((ISwimlane) child)){
          okToDelete=false;              
        }
      }
      
      // Reset whether the pool is external or not and whether or not deletion is allowed, so the
      // count only covers step deletions since the last lane check.
      staticOKToDeleteCount=0;
      staticDeletedSwimlaneID=null;      

    } else if ( child instanceof IStep ){
      // CHECK THE STAGES
      IStep childStep = (IStep)child;
      // Steps in external pools skip the stage check and are not counted toward any lane.
      boolean isParentExternal = childStep.getParentPool().isExternal();
      if(isParentExternal){
        // this is an EXTERNAL POOL don't bother
        okToDelete=true;
      }else{
        // We are a step

        // childStep's swimlane ID
        String laneID = childStep.getParentPool().getLaneIDForStep(childStep);

        // Find if the child is associated with a stage, if so prompt the user.
        as = buildListOfAffectedStages( as, parent.getBusinessProcessDiagram(), childStep );

        // Prompts only when a stage's start or end milestone resolves to this step or, for a
        // container step, to a non-container step nested in it.
        if ( as.isAtLeastOneMatched() ) {
          // print the affected Stage names without the last comma
          StringBuffer stageNames = as.getStageNames();
          // Each name is appended with a trailing ", ", so the last separator is cut off. For
          // example, "Review, Approve, " gives lastComma 15, and the substring is "Review,
          // Approve".
          int lastComma = stageNames.lastIndexOf(", ");
          // Display.getCurrent returns null off the UI thread, so this prompt must run on the SWT
          // UI thread.
          Shell shell = Display.getCurrent().getActiveShell();
          okToDelete = MessageDialog.openConfirm(shell,
            Messages.getString("DeleteCommand.warning"), //$NON-NLS-1$
            Messages.getString("DeleteCommand.stageDeleteWithOption", //$NON-NLS-1$
                new Object[] { childStep.getName(), stageNames.substring(0, lastComma) } ));

          // Declining clears the shared state, so a later lane deletion is judged from scratch.
          if(!okToDelete){
            // reset static members
            staticOKToDeleteCount = 0;
            staticDeletedSwimlaneID=null;
          } else if (laneID != null) {
            // A confirmed step with a known lane counts toward allowing that lane to be deleted
            // afterwards.
            staticOKToDeleteCount++;
            staticDeletedSwimlaneID = laneID;
          }
          
          if (okToDelete) {
            // When laneID is non-null, the statics were just set above, so the count is at least 1
            // and the step stays deletable here.
            if ( laneID != null && staticDeletedSwimlaneID != null) {
              // refuse only if no decision was made yet and the step
              // lies in the swimlane being deleted
              if ( staticOKToDeleteCount <=0 && stepIsInTheDeletedSwimlane( childStep ) ) {
                okToDelete = false;
              } else {
                okToDelete = true;
              }
            } else {
              okToDelete = true;
            }
          }

        } else {
          if ( !okToDelete ) {
            // reset the statics.
            staticOKToDeleteCount = 0;
            staticDeletedSwimlaneID = null;
          } else{
            // With no affected stages the step is deleted without a prompt, and it still counts
            // for its lane.
            if ( okToDelete && ( laneID != null ) ) {
              staticOKToDeleteCount++;
              staticDeletedSwimlaneID = laneID;
            }
          }
        }
      }
    }

    return okToDelete;
  }

  /**
   * Checks whether the step lies in the swimlane that is being deleted.
   *
   * @param step
   * @return
   */
  private boolean stepIsInTheDeletedSwimlane(IStep step) {
    // False if either lane id is null; otherwise an exact string match between the step's lane id
    // and the recorded one.
    boolean inSwimlane = false;
    String stepsSwimlaneID = step.getParentPool().getLaneIDForStep(step);
    
    if (stepsSwimlaneID != null 
        && staticDeletedSwimlaneID != null 
        && stepsSwimlaneID.equals(staticDeletedSwimlaneID)) {
      inSwimlane = true;
    }
    
    return inSwimlane;
  }

  

  /**
   * Checks whether any step of the parent pool lies in the given swimlane.
   *
   * @param swimlane
   * @return
   */
  private boolean swimlaneHasChildren(ISwimlane swimlane) {
    boolean hasChildren = false;
    // Compared with the lane id the pool reports for each of its children.
    String swimlaneGUID = swimlane.getUid().toString();
    IPool parentPool = swimlane.getParent();
    
    // The walk stops at the first child found in this lane. Each pool child is passed to
    // getLaneIDForStep as an IStep.
    Iterator<INode> iter = parentPool.getChildren().iterator();
    
    // walk through all of the children in the pool till we 
    //find a step in this swimlane or we run out of nodes.
    while( iter.hasNext() && !hasChildren ){
      INode poolChild = iter.next();
      String poolChildsSwimlaneID = parentPool.getLaneIDForStep((IStep) poolChild);
      if( swimlaneGUID.equals(poolChildsSwimlaneID) ){
        hasChildren = true;
      }        
    }
    
    return hasChildren;
    
  }
  
  /**
   * inserted for delete a composite, need to gather
   * up all children and delete'em.
   *
   * @param as
   * @param bpd
   * @param deletedStep
   */
  private AffectedStages buildListOfAffectedStages( AffectedStages as, IBusinessProcessDiagram bpd, IStep deletedStep  ){
    // Container steps are searched recursively, and only their non-container descendants are
    // matched against stages. For example, a subprocess holding a task and a nested subprocess
    // with another task checks both tasks, but not either subprocess's own id.
    if ( deletedStep instanceof IContainerStep ) {
      List<INode> children = ((IContainerStep) deletedStep).getChildren();
      for ( INode child : children ) {
        if ( child instanceof IContainerStep ) {
          as = buildListOfAffectedStages( as, bpd, (IContainerStep) child );
        } else {
          addStagesToListOfAffectedStages( as, bpd, (IStep) child );
        }
      }
    } else {
      addStagesToListOfAffectedStages( as, bpd, deletedStep );
    }
    // Returns the same accumulator that was passed in, now extended with any new matches.
    return as;
  }
  
  /**
   * check all of the stages for this step and check to if the stage milestone's reference this step.
   * if a reference is found then add the stage to a list
   * 
   * @param bpd
   * @param deletedStep
   */
  private AffectedStages addStagesToListOfAffectedStages(AffectedStages as,
      IBusinessProcessDiagram bpd, IStep deletedStep) {
    
    boolean atLeastOneMatched = false;
    // The step's uid string is compared with the step id extracted from each stage's milestones.
    String stepID = deletedStep.getUid().toString();
    Set<IStage> deleteThese = new HashSet<IStage>();
    
    // use a stringBuffer so that the rest of the ones can be appended to the list.
    StringBuffer stageNames = new StringBuffer();

    IBusinessProcessConfig bpc = bpd.getBusinessProcessConfig();
    Set<IStage> stages = bpc.getStages();
    // A stage matches when either its start or its end milestone resolves to this step.
    for (IStage s : stages) {
      if ( ( stepID.equals( getStepIDFromMilestoneID(s.getEndMilestoneId()) ) ) 
          || ( stepID.equals( getStepIDFromMilestoneID(s.getStartMilestoneId()) ) ) ) {
        // at present only add the name once to the list
        if ( as.getStageNames().indexOf( s.getName() ) == -1 ) {
          stageNames.append(s.getName()).append( ", ");
        }
        deleteThese.add(s);
        atLeastOneMatched = true;
      }
    }
    
    // have we Matched at least 1?
    // If so, then add the StageNames to the list
    if ( atLeastOneMatched ) {
      // The flag is only ever set to true here, so once any step matches it stays true for the
      // rest of the walk.
      as.setAtLeastOneMatched(atLeastOneMatched);
      as.getStageNames().append(stageNames);
    }
    return as;
  }
  
  /**
   * Accumulator shared by the recursive stage search: a name list in which each entry ends in ",
   * ", plus a flag telling whether any stage matched.
   */
  private class AffectedStages {
    
    private StringBuffer stageNames = new StringBuffer();
    private boolean atLeastOneMatched = false;
    
    /**
     * Default constructor
     * 
     */
    public AffectedStages () {
      this.stageNames = new StringBuffer();
      this.atLeastOneMatched = false;
    }
    
    public StringBuffer getStageNames() {
      return stageNames;
    }

    public boolean isAtLeastOneMatched() {
      return atLeastOneMatched;
    }

    public void setAtLeastOneMatched(boolean atLeastOneMatched) {
      this.atLeastOneMatched = atLeastOneMatched;
    }

  }
  
  /**
   * Check if the milestone is Intrinsic or internally designated
   * 
   * @param milestoneID
   * @return
   */
  private String getStepIDFromMilestoneID(String milestoneID){
    // Returns an empty string for a null or empty id and for the two intrinsic ids read from
    // Messages; otherwise it returns the text between the first two dots.
    String retStepID="";
    // Intrinsic and internally designated milestones
    if ( !( ( milestoneID == null )
           || ( milestoneID.equals("") ) 
           || ( milestoneID.equals(Messages.getString("DeleteCommand.intrinsicMilestone.ProcessStart")) ) 
           || ( milestoneID.equals(Messages.getString("DeleteCommand.intrinsicMilestone.ProcessEnd")) ) ) ){
      // the step ID is the part between the first and the second dot
      int leftDot = milestoneID.indexOf(".");
      // Example: for "x.abc.end", indexOf gives 1 and leftDot becomes 2; the remainder "abc.end"
      // has its dot at 3, so the result is substring(2, 5), which is "abc".
      leftDot++;
      int rightDot = milestoneID.substring(leftDot).indexOf(".");
      // rightDot is relative to leftDot, hence the sum below. With no dot at all, leftDot ends up
      // 0. With no second dot, rightDot is -1. With two adjacent dots, rightDot is 0. In all three
      // cases the whole id is returned.
      if( leftDot>0 && rightDot > 0 ){
        retStepID = milestoneID.substring( leftDot, rightDot + leftDot );        
      }else{
        // this may be a bpc milestone or an improperly formed step milestone
        // just tag the retStepID as the passed in milestoneID
        retStepID = milestoneID;
      }
    }
    
    return retStepID;
  }
  
  private void showWarnings() {//child is not null
    // A warning box is built only for a pool step whose pool still has children.
    if (child instanceof IPoolStep && ((IPoolStep) child).getPool().getChildren().size() > 0) {//children are present
      Shell shell = new Shell();
      MessageBox dialog = new MessageBox(shell, SWT.OK);
      dialog.setMessage(new StringBuilder(Messages.getString("DeleteCommand.poolDeleteLineOne"))
        .append(Messages.getString("DeleteCommand.poolDeleteLineTwo")).toString());
      dialog.setText(Messages.getString("DeleteCommand.warning"));
    }
  }

  /**
   * Size of each lane kept in the pool, captured before a lane is removed, so undo can set every
   * one back to its prior size.
   */
  private Map<ISwimlane,Dimension> swimlanesNotDeleted = new HashMap<ISwimlane,Dimension>();
  protected void primExecute() {
    if (child instanceof ISwimlane) {
      // Index taken before removal so undo can re-insert the lane at the same position.
      index = ((IPoolStep) parent).getPool().listSwimlanes().indexOf(child);
      List<ISwimlane> swimlanes = ((IPoolStep) parent).getPool().listSwimlanes();
      // canExecute already blocks this case in execute, but redo calls primExecute directly, so
      // this guard also covers redo.
      if(swimlanes.size() == 1) {
        return;
      } else if (swimlanes.size() > 1) {
        for(ISwimlane s : swimlanes){
          if(!s.equals(child)) {
            swimlanesNotDeleted.put(s, new Dimension(s.getSize().width, s.getSize().height));
          }
        }
        // Only lanes after the deleted one move, so deleting the last lane shifts nothing.
        if(index < swimlanes.size() - 1) {
          Map partRegistry = poolPart.getViewer().getEditPartRegistry();
          com.softwareag.process.common.geometry.Dimension swimlaneSize = ((ISwimlane) child).getSize().getCopy();
          // A horizontal pool stacks its lanes vertically, so steps move up by the lane height;
          // otherwise they move left by the lane width. Example: with a lane height of 120, a step
          // at (40, 300) moves to (40, 180).
          if(((IPoolStep) parent).getPool().getOrientation()==IPool.Orientation.HORIZONTAL) {
            //get swimlane parts and re-calculate Location of steps
            List swChildren = poolPart.getSwimlanesFigure().getChildren();
            SwimlaneFigure swp;
            // The swimlane figures are indexed with the model lane index, starting at the lane
            // after the deleted one.
            for(int i=index+1; i<swChildren.size(); i++) {
              swp = (SwimlaneFigure) swChildren.get(i);
              List<IStep> steps = swp.getChildSteps();
              for(IStep stp : steps) {
                // The step's location is recorded before setLocation moves it.
                LocalStep ls = new LocalStep(stp.getUid(), stp.getSize(), stp.getLocation(), stp);
                localStepSet.put(ls.getUid(), ls);
                stp.setLocation(new com.softwareag.process.common.geometry.Point(stp.getLocation().x,
                    stp.getLocation().y - swimlaneSize.height));
              }
            }
            
          } else {
            //get swimlane parts and re-calculate Location of steps
            List swChildren = poolPart.getSwimlanesFigure().getChildren();
            SwimlaneFigure swp;
            for(int i=index+1; i<swChildren.size(); i++) {
              swp = (SwimlaneFigure) swChildren.get(i);
              List<IStep> steps = swp.getChildSteps();
              for(IStep stp : steps) {
                LocalStep ls = new LocalStep(stp.getUid(), stp.getSize(), stp.getLocation(), stp);
                localStepSet.put(ls.getUid(), ls);
                stp.setLocation(new com.softwareag.process.common.geometry.Point(stp.getLocation().x
                    - swimlaneSize.width, stp.getLocation().y));
              }
            }
          }
          
          List<ITransition> transitions = poolPart.getPool().getPool().listTransitions();
          Object ep;
          for(ITransition transition : transitions) {
            // A label's edit part is looked up by its layout model object in the viewer registry;
            // transitions without such a part are skipped.
            ep = partRegistry.get(transition.getLabelLayout());
            if(ep != null && ep instanceof ConnectionLabelEditPart) {
              if((transition.getSource() != null && localStepSet.containsKey(transition.getSource().getUid()))
                  || ((transition.getTarget() != null && localStepSet.containsKey(transition.getTarget().getUid())))) {
                // The label figure's current position is saved for undo before its model is moved.
                LocalLabelPart llp = new LocalLabelPart(transition.getUid(), 
                    new com.softwareag.process.common.geometry.Point(((ConnectionLabelEditPart) ep).getFigure().getBounds().x,
                    ((ConnectionLabelEditPart) ep).getFigure().getBounds().y), (ConnectionLabelEditPart) ep);
                this.localLabelPartSet.put(transition.getUid(), llp);
                
                // The label keeps its offset from the source step if that step moved, otherwise
                // from the target. Example: a step that was at (40, 300) with its label at (90,
                // 330) gives dx 50 and dy 30. After the step moves to (40, 180), the label is set
                // to (90, 210) and then snapped.
                Point oldStepLoc = new Point(0, 0);
                IStep relativeStep = transition.getSource();
                if(localStepSet.get(transition.getSource().getUid()) != null) {
                  oldStepLoc = new Point(localStepSet.get(transition.getSource().getUid()).getLocation().x, 
                      localStepSet.get(transition.getSource().getUid()).getLocation().y);
                } else {
                  oldStepLoc = new Point(localStepSet.get(transition.getTarget().getUid()).getLocation().x,
                      localStepSet.get(transition.getTarget().getUid()).getLocation().y);
                  relativeStep = transition.getTarget();
                }
                
                int dx = ((ConnectionLabelEditPart) ep).getFigure().getBounds().x - oldStepLoc.x;
                int dy = ((ConnectionLabelEditPart) ep).getFigure().getBounds().y - oldStepLoc.y;
                ((ConnectionLabelEditPart) ep).getModel().setLocation(new com.softwareag.process.common.geometry.Point(relativeStep.getLocation().x + dx,
                    relativeStep.getLocation().y + dy));
                ((ConnectionLabelEditPart) ep).snapToMidpoint();
              }
            }
          }
        }
        // Saved before removal so undo can restore the lane's size.
        size = new Dimension(((ISwimlane) child).getSize().width, 
            ((ISwimlane) child).getSize().height);
        ((IPoolStep) parent).getPool().removeSwimlane((ISwimlane) child);
        // A lane deletion ends here and never reaches the connection handling below.
        return;
      }
    }

    if (child instanceof IAnnotation) {
      // Annotations end here without deleting any connections.
      parent.removeAnnotation((IAnnotation) child);
      return;
    }
    if (child instanceof IAnnotationNode) {
      // Annotation nodes fall through, so their annotation flows are deleted below.
      parent.removeAnnotationNode((IAnnotationNode) child);
    }
    if(this.child instanceof IEvent &&
        (((IEvent)this.child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) 
        || ((IEvent)this.child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
      // The boundary event is detached from its owning step, and that step is kept so undo can
      // reattach the event.
      this.boundaryParentStep = ProcessEditorUtils.findBoundaryEventParent((IStep)this.child);
      if(this.boundaryParentStep!=null) 
        this.boundaryParentStep.deleteBoundaryEvent((IStep)this.child);
    }
    // To add boundary events of this activity
    if (this.boundaryEventSet != null 
        && ((IStep) this.child).getBoundaryEvents() != null) {
      // Every child reaching this point is treated as an IStep, and its boundary events are
      // collected.
      boundaryEventSet.putAll(((IStep) this.child).getBoundaryEvents());
    }
    // delete the boundary events of this activity
    if (boundaryEventSet != null) {
      // Cleared so redo rebuilds the list instead of appending to it. Each sub-command shares this
      // command's transition set, and its execute runs its own stage check, which may show a
      // prompt.
      boundaryEvtDeleteCommands.clear();
      for (IStep event : boundaryEventSet.values()) {
        DeleteCommand deleteEventCmd = new DeleteCommand(transitions);
        deleteEventCmd.setChild(event);
        deleteEventCmd.setParent(event.getParentContainer());
        boundaryEvtDeleteCommands.add(deleteEventCmd);
        deleteEventCmd.execute();
      }
    }
    // Containers also lose the message flows of their nested children, not only their own.
    if (child instanceof IContainer)
      messageFlows.addAll(BpdUtil.listAllChildMessageFlows((IContainer) child));

    // Cleared so redo rebuilds the list from the current sets without stacking duplicates.
    connectionDeleteCommands.clear();
    for (ITransition transition : transitions) {
      DeleteTransitionCommand deleteTransitionCommand = new DeleteTransitionCommand();
      deleteTransitionCommand.setTransition(transition);
      connectionDeleteCommands.add(deleteTransitionCommand);
    }

    for (IMessageFlow messageFlow : messageFlows) {
      DeleteMessageFlowCommand deleteMessageFlowCommand = new DeleteMessageFlowCommand();
      deleteMessageFlowCommand.setMessageFlow(messageFlow);
      connectionDeleteCommands.add(deleteMessageFlowCommand);
    }

    for (IAnnotationFlow annotationFlow : annotationFlows) {
      DeleteAnnotationFlowCommand deleteAnnotationFlowCommand = new DeleteAnnotationFlowCommand();
      deleteAnnotationFlowCommand.setAnnotationFlow(annotationFlow);
      connectionDeleteCommands.add(deleteAnnotationFlowCommand);
    }

    // Connections are removed before the node itself; undo re-adds the node first and then undoes
    // these.
    for (Command connectionDeleteCommand : this.connectionDeleteCommands) {
      connectionDeleteCommand.execute();
    }
    
    parent.removeChild((IStep) child);
    
    if((child instanceof IPoolStep) ) {
      // The pool name is saved for undo.
      name = ((IPoolStep) child).getPool().getName();
    }
    
    if (child instanceof IPoolStep && !((IPoolStep) child).getPool().isExternal()) {
      isInternalPool = true;
      // Called with the diagram's canvas pool and false; undo makes the same call with the
      // restored pool instead.
      BpdUtil.setInternalProcess(parent.getBusinessProcessDiagram(), parent.getBusinessProcessDiagram()
          .getCanvasPool(),
          false);
    }

    
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.gef.commands.Command#redo()
   */
  @Override
  public void redo() {
    // Repeats only the model changes: no stage prompt, no warning, and no canExecute check.
    primExecute();
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.gef.commands.Command#undo()
   */
  @Override
  public void undo() {
    if (child instanceof ISwimlane) {
      // size is null if no lane deletion has run, and then the lane keeps its current size.
      if(size!= null)
        ((ISwimlane) child).setSize(new com.softwareag.process.common.geometry.Dimension(size.width, size.height));
      // Skips the restore entirely if the lane is already in the pool.
      if(!((IPoolStep) parent).getPool().listSwimlanes().contains(child)) {
        ((IPoolStep) parent).getPool().addSwimlane((ISwimlane)child, index);
        List<ISwimlane> swimlanes = ((IPoolStep) parent).getPool().listSwimlanes();
        Map partRegistry = poolPart.getViewer().getEditPartRegistry();
        for(ISwimlane s : swimlanes){//reset size of swimlane
          if(!s.equals(child)){
            // Each remaining lane gets back the size recorded before the deletion.
            Dimension d = swimlanesNotDeleted.get(s);
            s.setSize(new com.softwareag.process.common.geometry.Dimension(d.width, d.height));
          }
        }
        // Steps return to the locations they had before the shift.
        for(LocalStep stp: localStepSet.values())//reset loc of steps
          stp.getStep().setLocation(stp.getLocation());
        List<ITransition> transitions = poolPart.getPool().getPool().listTransitions();
        Object ep;
        for(ITransition transition : transitions) {
          ep = partRegistry.get(transition.getLabelLayout());
          if(ep != null && ep instanceof ConnectionLabelEditPart) {
            if((transition.getSource() != null && localStepSet.containsKey(transition.getSource().getUid()))
                || ((transition.getTarget() != null && localStepSet.containsKey(transition.getTarget().getUid())))) {
              // The label model goes back to the figure position saved before the shift, then
              // snaps to the midpoint.
              LocalLabelPart llp = localLabelPartSet.get(transition.getUid());
              llp.getConnectionLabelEditPart().getModel().setLocation(llp.getLocation());
              ((ConnectionLabelEditPart) ep).snapToMidpoint();
            }
          }
        }
      }
      
      return;
    }
    if (child instanceof IAnnotation) {
      parent.addAnnotation((IAnnotation) child);
      return;
    }
    if (child instanceof IAnnotationNode) {
      parent.addAnnotationNode((IAnnotationNode) child);
      return;
    }
    
      
      
    // Undo runs in reverse of primExecute: the node first, then its connections, then its boundary
    // events, then the reattach to the owning step.
    parent.addChild((IStep) child);

    // Puts back the pool name saved by primExecute.
    if (name != null && child instanceof IPoolStep)
      ((IPoolStep) child).getPool().setName(name);

    if (child instanceof IPoolStep && isInternalPool)
      BpdUtil.setInternalProcess(parent.getBusinessProcessDiagram(), ((IPoolStep) child).getPool(), false);

    // Each connection delete command is undone after the node is back.
    for (Command connectionDeleteCommand : this.connectionDeleteCommands) {
      connectionDeleteCommand.undo();
    }

    for (Command boundaryEvtDeleteCommand : this.boundaryEvtDeleteCommands) {
      boundaryEvtDeleteCommand.undo();
    }
    
    // Revert the boundary events
    if( this.child instanceof IEvent
        && (((IEvent)this.child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) 
        ||  ((IEvent)this.child).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)) 
        && this.boundaryParentStep!=null) {
      // A deleted boundary event is reattached to the step it was taken from.
      this.boundaryParentStep.addBoundaryEvent((IStep)this.child);
    }
  }

  /**
   * Package-level access to the connection sets gathered by setChild.
   */
  Set<IAnnotationFlow> getAnnotationFlows() {
    return annotationFlows;
  }

  Set<IMessageFlow> getMessageFlows() {
    return messageFlows;
  }

  Set<ITransition> getTransitions() {
    return transitions;
  }
  
  /**
   * Snapshot of a step taken before a lane deletion shifts it: its uid, size, original location
   * and the step itself, used by undo to move it back.
   */
  public class LocalStep {
    IUid uid;
    com.softwareag.process.common.geometry.Dimension size;
    com.softwareag.process.common.geometry.Point location;
    INode step;
    public LocalStep(IUid uid, com.softwareag.process.common.geometry.Dimension size, com.softwareag.process.common.geometry.Point location, INode step) {
      this.uid = uid;
      this.size = size;
      this.location = location;
      this.step = step;
    }
    public IUid getUid() {
      return uid;
    }
    public com.softwareag.process.common.geometry.Dimension getSize() {
      return size;
    }
    public com.softwareag.process.common.geometry.Point getLocation() {
      return location;
    }
    
    public INode getStep() {
      return step;
    }
  }
  
  /**
   * Snapshot pairing a transition with its uid and a location.
   */
  public class LocalTransition {
    IUid uid;
    com.softwareag.process.common.geometry.Point location;
    ITransition transition;
    public LocalTransition(IUid uid, com.softwareag.process.common.geometry.Point location, ITransition transition) {
      this.uid = uid;
      this.location = location;
      this.transition = transition;
    }
    public IUid getUid() {
      return uid;
    }
    public com.softwareag.process.common.geometry.Point getLocation() {
      return location;
    }
    
    public ITransition getTransition() {
      return transition;
    }
  }
  
  /**
   * Snapshot of a connection label before a lane deletion moved it: the transition uid, the label
   * figure's position and its edit part.
   */
  public class LocalLabelPart {
    IUid uid;
    com.softwareag.process.common.geometry.Point location;
    ConnectionLabelEditPart lp;
    public LocalLabelPart(IUid uid, com.softwareag.process.common.geometry.Point loc, ConnectionLabelEditPart lp) {
      this.uid = uid;
      this.location = loc;
      this.lp = lp;
    }
    public IUid getUid() {
      return uid;
    }
    public com.softwareag.process.common.geometry.Point getLocation() {
      return location;
    }
    
    public ConnectionLabelEditPart getConnectionLabelEditPart() {
      return lp;
    }
  }
}
