/*
 * Brings a loaded business process diagram up to the current model format by running a fixed
 * series of version-gated conversions. Each conversion checks the diagram's saved version with
 * Utils.isPreviousVersion, walks the pools and their master steps maps, rewrites geometry, joins,
 * transitions or step kinds in place, and calls loadInfo.setUpdated(true) when it changes
 * something, which hasModelChanged later reports. upgrade fixes the call order: layout and sizing
 * first, then join rewriting (handleJoinConversion fills a list that doJoinConversion consumes),
 * then the conversions that replace transitions or whole steps, then coordinate and configuration
 * conversions. Step replacement detaches the old step's transitions, copies its common properties
 * and uid onto a new invoke step with copyProperties, swaps the child in the parent container and
 * reattaches the transitions.
 */
package com.talrero.process.model.upgrade;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.geometry.Rectangle;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.ConnectionBendpoint;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Upgrade model to current format
 * 
 *
 *
 */
public class ModelUpgradeManager
{
    /**
     * The diagram every conversion reads and mutates in place; set once by the constructor and
     * reached through getBusinessProcessDiagram.
     */
    IBusinessProcessDiagram businessProcessDiagram = null;

    /**
     * Shared change flag for the load: any conversion that alters the model calls setUpdated(true)
     * on it, and hasModelChanged reads it back through updated().
     */
    IXMLSerializerInfo loadInfo = null;
    /**
     * When true, the timer and error boundary events created by the transition conversions are
     * given unique default names built from the two labels below; when false they are left
     * unnamed.
     */
    boolean showGatewayEventLabels = true;
    /**
     * Base text for the unique default names of timer events created in
     * handleTimeoutTransitionConversion; only used when showGatewayEventLabels is true.
     */
    private String timerStepLabel;
    /**
     * Base text for the unique default names of error events created in
     * handleErrorTransitionConversion; only used when showGatewayEventLabels is true.
     */
    private String erroStepLabel;
    
    /**
     * Only stores its arguments; no conversion runs until upgrade or one of the public handle
     * methods is called.
     */
    public ModelUpgradeManager(IBusinessProcessDiagram businessProcessDiagram, IXMLSerializerInfo loadInfo, boolean showGatewayEventLabels, String timerStepLabel, String erroStepLabel)
    {
        this.businessProcessDiagram = businessProcessDiagram;
        this.loadInfo = loadInfo;
        this.showGatewayEventLabels = showGatewayEventLabels;
        this.timerStepLabel = timerStepLabel;
        this.erroStepLabel = erroStepLabel;
    }

    /**
     * Convenience method to retrieve the <code>IBusinessProcessDiagram</code>
     * associated with this <code>ModelUpgradeManager</code>
     * 
     * @return <code>IBusinessProcessDiagram</code>
     */
    private IBusinessProcessDiagram getBusinessProcessDiagram()
    {
        return businessProcessDiagram;
    }

    /**
     * Runs every conversion in a fixed order, each gated by its own version check, so calling it
     * on a current model leaves the geometry and steps untouched. Because doJoinConversion flags
     * the model as updated without any condition, hasModelChanged returns true after this method
     * completes.
     */
    public void upgrade()
    {
        // Step layout runs before container sizing so that containers are grown around children
        // that already have their new sizes and positions.
        handleStepLayoutConversion();
        handleContainerSizing();
        resetConnectionTerminalLocation();
        handleTransitionLabelConversion();
        handleBPMN2VisualStyleConversion();
        handleTaskType();
     
        // Created here and handed to both join methods so the steps queued by handleJoinConversion
        // are the ones doJoinConversion rewrites.
        List<IStep> list=new LinkedList<IStep>();
        handleJoinConversion(list);
        // The false flag selects the branch that only rewrites "xor" tokens in complex join
        // conditions; the true branch would also turn "or" into "unsynchronizedor" and set every
        // other queued join to PRT_MULTIMERGE_OR.
        doJoinConversion(list,false);
        handleTimeoutTransitionConversion();
        handleErrorTransitionConversion();
        handleIntermediateReceiveConversion();
        handlePublishConversion();
        // Runs after the publish conversion and before the reply conversion; it has no version
        // check of its own.
        adjustWrapperServices();
        handleReplyConversion();
        handleReferencedProcessConversion();
        handleQOSMinLogLevelConversion();
        handleNegativeCoordinateConversion();
        handleEOSStepResubmitLoadFromDotProcess();
        // Runs after handleQOSMinLogLevelConversion, so a minimum logging level already lowered
        // from 6 to 5 is the value copied into the process configuration.
        handleQOSLoadFromDotProcess();
        resaveModelsPriorTo96();
    }

    // adjust step layout for models prior to 8.0.0
    public void handleStepLayoutConversion()
    {
        // Applies only to models saved before 8.0.0; every non-pool step is shifted 12 up and 12
        // left and resized to the newer defaults.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.0.0"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                //adjust swimlanes
                List swimlanes = pool.listSwimlanes();
                if (swimlanes != null && swimlanes.size() > 0)
                {
                    for (ISwimlane swimlane : (List<ISwimlane>)swimlanes)
                    {
                        // Set a minimum width for vertical swimlanes to ensure they are
                        //  not too small to drop in if coming from an older model.
                        if (pool.getOrientation().equals(IPool.Orientation.VERTICAL) &&
                            swimlane.getSize().width == 100)
                        {
                            // Only a vertical swimlane whose width is exactly 100 is widened to
                            // the minimum vertical width; any other width, and every horizontal
                            // swimlane, keeps its size while the height is preserved.
                            swimlane.setSize(new Dimension(IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION.width,swimlane.getSize().height));
                        }
                    }
                }
                //adjust steps
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    //container steps
                    if (step instanceof IContainerStep)
                    {
                        // An expanded container keeps its content area and gains 12 on each axis
                        // while moving 12 up and left, e.g. a container at (100,50) of size
                        // 200x150 becomes (88,38) of size 212x162, so its bottom-right corner
                        // stays put.
                        if (!((IContainerStep)step).isCollapsed())
                        {
                            int newHeight = step.getSize().height + 12;
                            int newWidth = step.getSize().width + 12;
                            int newX = step.getLocation().x - 12;
                            int newY =  step.getLocation().y - 12;
                            step.setSize(new Dimension (newWidth, newHeight));
                            step.setLocation(new Point (newX, newY));
                        }
                        else // it is a collapsed container step
                        {
                            // A collapsed container only moves by the same 12 offset and then
                            // takes the default collapsed size, discarding its stored size.
                            int newX = step.getLocation().x - 12;
                            int newY =  step.getLocation().y - 12;
                            step.setLocation(new Point (newX, newY));
                            step.setSize(new Dimension (IModelerConstants.DEFAULT_CONTAINER_COLLAPSED_DIMENSION.width,IModelerConstants.DEFAULT_CONTAINER_COLLAPSED_DIMENSION.height));
                        }
                    }
                    //drop pool steps keep their size and location
                    else if (step instanceof IPoolStep)
                    {
                        //do nothing
                    }
                    else // all other steps (most handled the same)
                    {
                        // All remaining steps move by the same offset; events and gateways take
                        // the 8.2 event size and everything else the 8.2 step size.
                        int newX = step.getLocation().x - 12;
                        int newY =  step.getLocation().y - 12;
                        step.setLocation(new Point (newX, newY));
                        if (step instanceof IEvent || step instanceof IGatewayStep)
                            step.setSize(new Dimension (IModelerConstants.DEFAULT_82_EVENT_DIMENSION.width,IModelerConstants.DEFAULT_82_EVENT_DIMENSION.height));
                        else
                            step.setSize(new Dimension (IModelerConstants.DEFAULT_82_STEP_DIMENSION.width,IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));    
                    }
                    // Set inside the step loop, so a pre-8.0.0 model is flagged as updated as soon
                    // as any pool holds at least one step, including a pool step that was left
                    // unchanged.
                    loadInfo.setUpdated(true);
                }
            }
        }
    }
    
    /**
     * handle as follows:
     * if this is a pre-9.6 model, then adjust all containers accordingly
     * needs to account for nested containers, so we use recursion 
     */
    public void handleContainerSizing()
    {

        // Applies only to models saved before 9.6; collapsed containers are skipped here and in
        // the recursion because their children are not laid out inside them.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.6"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    // Recursively grow all containers to fit children
                    if (step instanceof IContainerStep)
                    {
                        if (!((IContainerStep)step).isCollapsed())
                        {
                            handleNestedContainerSizing(step);
                        }
                    }
                }
            }
        }
    }    
    /**
     * Grows an expanded container so its stored size encloses its children, sizing nested expanded
     * containers first so that their new sizes count toward the parent's bounds; a collapsed
     * container or a non-container is ignored.
     */
    private void handleNestedContainerSizing(IStep container)
    {
        if (container instanceof IContainerStep)
        {
            if (!((IContainerStep)container).isCollapsed())
            {
                List children =((IContainerStep)container).listSteps();
                
                boolean changed = false;

                // Bounds start as the container's own rectangle, so the accumulated area is never
                // smaller than the current container.
                Rectangle bounds = new Rectangle(container.getLocation().x,container.getLocation().y,container.getSize().width,container.getSize().height);
                
                // find maximum bounds of all children
                for (IStep child : (List<IStep>)children)
                {
                    if (child instanceof IContainerStep)
                    {
                        if (!((IContainerStep)child).isCollapsed())
                        {
                            // Recursing before reading the child's size makes the sizing
                            // bottom-up: an inner container is enlarged first and the enlarged
                            // size is then folded into the outer bounds.
                            handleNestedContainerSizing(child);
                        }
                    }

                    int x = child.getLocation().x;
                    int y = child.getLocation().y;
                    int width = child.getSize().width;
                    int height = child.getSize().height;
                    // Child locations are relative to the container, so they are offset by the
                    // container's location to be compared in the same coordinate space as bounds.
                    bounds.union(x+container.getLocation().x,  y+container.getLocation().y,width, height);
                }
                int newWidth = container.getSize().width;
                int newHeight = container.getSize().height;
                // Growth needs more than 10 units of overflow and then adds a 7 unit margin: with
                // a width of 200, bounds 215 wide give 215 > 210 and a new width of 222, while
                // bounds 208 wide leave the width at 200.
                if (bounds.width > container.getSize().width + 10)
                {
                    newWidth = bounds.width + 7;
                    changed = true;
                }
                if (bounds.height > container.getSize().height + 10)
                {
                    newHeight = bounds.height + 7;
                    changed = true;
                }
                // The minimum check looks at the bounds rather than the new size, so when the
                // accumulated bounds fall below the default minimum the container is set to
                // exactly that minimum on that axis.
                if (bounds.height < IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.height)
                {
                    newHeight = IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.height;
                    changed = true;
                }
                if (bounds.width < IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.width)
                {
                    newWidth = IModelerConstants.DEFAULT_CONTAINER_MINIMUM_DIMENSION.width;
                    changed = true;
                }
                // The size is written back on every pass, but the model is only flagged when one
                // of the four rules above chose a different value.
                container.setSize(new Dimension(newWidth,newHeight));
                if (changed)
                {
                    loadInfo.setUpdated(true);
                }
            }
        }
    }

    public void resetConnectionTerminalLocation()
    {
        // Applies only to models saved before 9.0; each connection end is set to (-1,-1), the
        // value handleNegativeCoordinateConversion later treats as an unset location and skips.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.0"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    // Reset location to -1
                    if (step instanceof ITransitionSource)
                    {
                        // A transition between two steps in the same pool is reached twice, once
                        // from its source and once from its target, and each visit resets only its
                        // own end.
                        for (ITransition conn : ((ITransitionSource)step).getOutboundTransitions())
                        {
                            conn.setSourceLocation(-1, -1);
                        }
                    }
                    if (step instanceof ITransitionTarget)
                    {
                        for (ITransition conn : ((ITransitionTarget)step).getInboundTransitions())
                        {
                            conn.setTargetLocation(-1, -1);
                        }
                    }
                    // Annotation nodes are excluded from both annotation flow resets, so flows
                    // attached to them keep their stored source and target locations.
                    if (step instanceof IAnnotationFlowSource && !(step instanceof IAnnotationNode) )
                    {
                        for (IAnnotationFlow conn : ((IAnnotationFlowSource)step).listOutgoingAnnotationFlows())
                        {
                            conn.setSourceLocation(-1, -1);
                        }
                    }
                    if (step instanceof IAnnotationFlowTarget && !(step instanceof IAnnotationNode) )
                    {
                        for (IAnnotationFlow conn : ((IAnnotationFlowTarget)step).listIncomingAnnotationFlows())
                        {
                            conn.setTargetLocation(-1, -1);
                        }
                    }
                }
            }
            
            // Reset all the Target and source locations for the Message flows
            
            for(IMessageFlow flow : getBusinessProcessDiagram().getMessageFlows())
            {
            	flow.setTargetLocation(-1, -1);
            	flow.setSourceLocation(-1, -1);
            }
            
            // Flagged unconditionally once the version check passes, even when the model has no
            // connections to reset.
            loadInfo.setUpdated(true);
        }

    }

    public void handleTransitionLabelConversion()
    {
        boolean modelHasChanged = false;
        // Applies only to models saved before 8.2.2 and only to transitions inside nested pools;
        // labels there are moved from pool-relative to diagram coordinates.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2.2"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                // only process non-canvas pools
                if (getBusinessProcessDiagram().getCanvasPool().equals(pool))
                {
                    continue;
                }
                // Retrieve the pool reference for this nested pool
                IPoolStep poolReference = BpdUtil.getPoolReference(pool);
                // A pool without a pool reference step has no position to add, so its labels are
                // left as they are.
                if (poolReference == null)
                {
                    continue;
                }
                // This is a nested pool
                Point poolReferenceLocation = poolReference.getLocation();
                
                for (ITransition trans : pool.listTransitions())
                {
                    ILabelLayout labelLayout = trans.getLabelLayout();
                    // Labels still at their default location are positioned automatically and
                    // carry no stored point to convert.
                    if (labelLayout.isDefaultLocation())
                    {
                        continue;
                    }
                    Point labelLocation  = labelLayout.getLocation();
                    // The grab bar width is added along the axis the pool's grab bar occupies: for
                    // a horizontal pool referenced at (40,200), a label at (10,5) becomes (50 plus
                    // the grab bar width, 205); for a vertical pool the extra width is added to y
                    // instead.
                    if (pool.getOrientation() == IPool.Orientation.HORIZONTAL)
                    {
                        labelLocation.x += poolReferenceLocation.x + IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
                        labelLocation.y += poolReferenceLocation.y;
                    }
                    else
                    {
                        labelLocation.x += poolReferenceLocation.x;
                        labelLocation.y += poolReferenceLocation.y + IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
                        
                    }
                    // The adjusted point is written back with setLocation, so the change holds
                    // whether or not getLocation handed out a copy.
                    labelLayout.setLocation(labelLocation);
                    modelHasChanged = true;
                }
            }
        }
        if (modelHasChanged == true)
        {
            loadInfo.setUpdated(true);
        }

    }
    
    // upgrade to bpmn2 visual style
    public void handleBPMN2VisualStyleConversion()
    {
        // Together with the nested check this applies only to models saved from 8.0 up to before
        // 8.2.5; models older than 8.0 are laid out by handleStepLayoutConversion instead.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2.5"))
        {
            if (!Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.0"))
            {
                for (IPool pool : getBusinessProcessDiagram().listPools())
                {
                    // adjust swimlanes
                    List swimlanes = pool.listSwimlanes();
                    if (swimlanes != null && swimlanes.size() > 0)
                    {
                        for (ISwimlane swimlane : (List<ISwimlane>)swimlanes)
                        {
                            // Set a minimum width for vertical swimlanes to ensure they are
                            //  not too small to drop in if coming from an older model.
                            if (pool.getOrientation().equals(IPool.Orientation.VERTICAL) &&
                                swimlane.getSize().width == 100)
                            {
                                // Same rule as in handleStepLayoutConversion: only vertical
                                // swimlanes exactly 100 wide are widened.
                                swimlane.setSize(new Dimension(IModelerConstants.MINIMUM_VERTICAL_SWIMLANE_DIMENSION.width,swimlane.getSize().height));
                            }
                        }
                    }
                    //adjust steps
                    for (IStep step: pool.getMasterStepsMap().values())
                    {
                        //boundary events
                        Map boundaryEvents = step.getBoundaryEvents();
                        if (boundaryEvents != null)
                        {
                            for (IStep boundaryEvent: (Collection<IStep>)boundaryEvents.values())
                            {
                                // Each boundary event's location point is offset in place by 12 on
                                // both axes and the event takes the default boundary event size.
                                Point moveBoundaryEventLocation =  boundaryEvent.getLocation();
                                moveBoundaryEventLocation.x += 12;
                                moveBoundaryEventLocation.y += 12;
                                boundaryEvent.setSize(new Dimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width, IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height));
                            }
                        }
                        // Plain events are offset by (30,12) and resized; invoke receive steps and
                        // both kinds of boundary event are excluded here, the boundary events
                        // having been handled through their owning step above.
                        if ((step instanceof IEvent && !(step instanceof IInvokeReceiveStep)) &&
                            !((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING) &&
                            !((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
                        {
                            Point moveEventLocation =  step.getLocation();
                            moveEventLocation.x += 30;
                            moveEventLocation.y += 12;
                            step.setSize(new Dimension(IModelerConstants.DEFAULT_82_EVENT_DIMENSION.width, IModelerConstants.DEFAULT_82_EVENT_DIMENSION.height));
                        }
                        else if (step instanceof IGatewayStep)
                        {
                            
                            // Gateways are offset by (15,12) and take the same 8.2 event size as
                            // events.
                            Point moveGatewayLocation =  step.getLocation();
                            moveGatewayLocation.x += 15;
                            moveGatewayLocation.y += 12;
                            step.setSize(new Dimension(IModelerConstants.DEFAULT_82_EVENT_DIMENSION.width, IModelerConstants.DEFAULT_82_EVENT_DIMENSION.height));
                        }
                        //expanded container steps
                        else if (step instanceof IContainerStep && !((IContainerStep)step).isCollapsed())
                        {
                            // Expanded containers are offset by 12 and have 25 taken off each
                            // dimension of their size object in place; collapsed containers fall
                            // through to the final branch and get the 8.2 step size.
                            Point moveContainerLocation =  step.getLocation();
                            moveContainerLocation.x += 12;
                            moveContainerLocation.y += 12;
                            step.getSize().width -= 25;
                            step.getSize().height -= 25;
                        }                                
                        //drop pool steps        
                        else if (step instanceof IPoolStep)
                        {
                            //do nothing
                        }
                        else if (step instanceof IEvent )
                        {
                            //do nothing
                        }
                        else // all other steps
                        {
                            Point movePropertyStepLocation =  step.getLocation();
                            movePropertyStepLocation.x += 12;
                            movePropertyStepLocation.y += 12;
                            step.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width, IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));
                        }
                    }
                }
                // Flagged once per call inside the version range, whether or not any pool held
                // steps to adjust.
                loadInfo.setUpdated(true);
            }
        }
    }  
    
    public void handleTaskType()
    {
        boolean modelChanged = false;
        // Applies only to models saved before 9.9; every invoke step of type TASK gets the TASK
        // subtype, and the model is flagged only if at least one was found.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(), "9.9"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IInvokeStep && ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.TASK))
                    {
                        // need to set the invoke subtype to task for proper behavior of the property panel
                        modelChanged = true;
                        ((IInvokeStep)step).setInvokeSubType(IInvokeStep.InvokeSubType.TASK);
                    }
                }
            }
            if (modelChanged)
            {
                loadInfo.setUpdated(true); 
            }
        }
    }
    
    public void handleJoinConversion(List<IStep> list)
    {
        // Applies only to models saved before 8.0.0. PRT_XOR joins become BOOLEAN_OR at once,
        // BOOLEAN_OR joins and complex joins whose condition holds an "or" token are queued in the
        // list for doJoinConversion, and other complex joins have their "xor" tokens rewritten
        // here.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.0.0"))
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
 
                    // Update the join for TransitionTarget objects
                    if (step instanceof ITransitionTarget)
                    {
                        IJoin join = ((ITransitionTarget)step).getJoin();
                        if (join != null)
                        {
                            // The else-if chain means a join just changed from PRT_XOR to
                            // BOOLEAN_OR is not queued during the same pass; only joins that were
                            // already BOOLEAN_OR are.
                            if (join.getType() == IJoin.JoinType.PRT_XOR)
                            {
                                join.setType(IJoin.JoinType.BOOLEAN_OR);
                                loadInfo.setUpdated(true);
                            }
                            else if (join.getType() == IJoin.JoinType.BOOLEAN_OR)
                            {
                                if (list == null)
                                {
                                    list = new LinkedList<IStep>();
                                }
                                list.add(step);
                            }
                            else if (join.getType() == IJoin.JoinType.PRT_COMPLEX)
                            {
                                String condition = join.getJoinCondition();
                                if (condition != null)
                                {
                                    boolean foundOr = false;
                                    // The condition is split on single spaces, so tokens only
                                    // match "or" or "xor" when separated by exactly one space;
                                    // repeated spaces yield empty tokens, which the rebuild below
                                    // joins back, keeping the original spacing.
                                    String [] keys = condition.split(" ");
                                    if (keys != null)
                                    {
                                        // If any operator is an 'or', queue the step
                                        //   for doJoinConversion
                                        for (int i =0 ; i <  keys.length ; i++)
                                        {
                                            // One "or" token is enough to queue the step, and the
                                            // loop stops so the step is added once.
                                            if (keys[i].equals("or"))
                                            {
                                                if (list == null)
                                                {
                                                    list = new LinkedList<IStep>();
                                                }
                                                list.add(step);
                                                foundOr = true;
                                                break;
                                            }
                                        }
                                        // Without any "or", each "xor" becomes "or", e.g. "a xor b
                                        // xor c" becomes "a or b or c".
                                        if (!foundOr)
                                        {
                                            // Change all 'xor' to 'or'
                                            boolean changed = false;
                                            for (int i =0 ; i <  keys.length ; i++)
                                            {
                                                if (keys[i].equals("xor"))
                                                {
                                                    keys[i]= "or";
                                                    changed = true;
                                                }
                                            }
                                            StringBuffer condBuf = new StringBuffer();
                                            for (int i =0 ; i <  keys.length ; i++)
                                            {
                                                if (i > 0)
                                                {
                                                    condBuf.append(" ");
                                                }
                                                condBuf.append(keys[i]);
                                            }
                                            // The rebuilt condition is always written back, but
                                            // the model is only flagged when a token actually
                                            // changed.
                                            join.setJoinCondition(condBuf.toString());
                                            if (changed)
                                            {
                                                loadInfo.setUpdated(true);
                                            }
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    
    }
    
    /**
     * Rewrites the joins of the queued steps; every queued step is expected to be a transition
     * target with a non-null join, as handleJoinConversion only queues such steps, since getJoin
     * is dereferenced without a check.
     */
    public void doJoinConversion(List<IStep> list, boolean isMasterTaskDnD)
    {
        if(isMasterTaskDnD)
        {
            
            for(IStep step:list)
            {
                // Update the join for TransitionTarget objects
                if (step instanceof ITransitionTarget)
                {
                    ITransitionTarget target = (ITransitionTarget)step;
                    // Complex conditions are converted token by token in a single pass, so "a xor
                    // b or c" becomes "a or b unsynchronizedor c": a token rewritten from "xor" is
                    // not rewritten again.
                    if(target.getJoin().getType()==IJoin.JoinType.PRT_COMPLEX)
                    {
                        IJoin join = target.getJoin();
                        String condition = join.getJoinCondition();
                        if (condition != null)
                        {
                            String[] keys = condition.split(" ");
                            if (keys != null)
                            {
                                // Change 'xor' to 'or' and 'or' to 'unsynchronizedor'
                                for (int i = 0; i <  keys.length ; i++)
                                {
                                    if (keys[i].equals("xor"))
                                    {
                                        keys[i] = "or";
                                    }
                                    else if (keys[i].equals("or"))
                                    {
                                        keys[i] = "unsynchronizedor";
                                    }
                                }
                            }
                            StringBuffer condBuf = new StringBuffer();
                            for (int i = 0; i <  keys.length; i++)
                            {
                                if (i > 0)
                                {
                                    condBuf.append(" ");
                                }
                                condBuf.append(keys[i]);
                            }
                            join.setJoinCondition(condBuf.toString());
                        }
                    }
                    else 
                        target.getJoin().setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
                }
            }

        }
        else 
        {
            // In this branch only complex conditions change, each "xor" becoming "or"; queued
            // BOOLEAN_OR joins keep their type, and existing "or" tokens stay as they are.
            for(IStep step:list)
            {
                // Update the join for TransitionTarget objects
                if (step instanceof ITransitionTarget)
                {
                    ITransitionTarget target = (ITransitionTarget)step;
                    if(target.getJoin().getType()==IJoin.JoinType.PRT_COMPLEX)
                    {
                        IJoin join = target.getJoin();
                        String condition = join.getJoinCondition();
                        if (condition != null)
                        {
                            String[] keys = condition.split(" ");
                            if (keys != null)
                            {
                                // Change all 'xor' to 'or'
                                for (int i =0 ; i <  keys.length ; i++)
                                {
                                    if (keys[i].equals("xor"))
                                    {
                                        keys[i]= "or";
                                    }
                                }
                            }
                            StringBuffer condBuf = new StringBuffer();
                            for (int i =0 ; i <  keys.length ; i++)
                            {
                                if (i > 0)
                                {
                                    condBuf.append(" ");
                                }
                                condBuf.append(keys[i]);
                            }
                            join.setJoinCondition(condBuf.toString());
                            
                        }    
                    }   
                }
            }
        }
        // Flagged on every call, even for an empty list or a list whose joins needed no change.
        loadInfo.setUpdated(true);
    }
    
    public void handleTimeoutTransitionConversion()
    {
        // The diagram's factory is used only for the joins created below; events and transitions
        // come from each step's parent container factory.
        IBpdFactory factory = getBusinessProcessDiagram().getBpdFactory();
        // Applies only to models saved before 8.2; a step's valid timeout becomes a timer boundary
        // event and the step's first timeout transition is moved onto that event.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                // The transition sources are gathered first, so the set of steps visited is fixed
                // before timer events are added to their containers during the loop.
                List<IStep> transitionSourceSteps = new LinkedList<IStep>();
                
                for (IStep aStep: pool.getMasterStepsMap().values())
                {
                    if (aStep instanceof ITransitionSource)
                    {
                        transitionSourceSteps.add(aStep);
                    }
                }
                
                for (IStep step : transitionSourceSteps)
                {
                    if (!(step instanceof ITransitionSource))
                    {
                        continue;
                    }
                    // Invoke steps of type TASK keep their timeout and timeout transitions
                    // unchanged.
                    if (step instanceof IInvokeStep &&
                        ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.TASK))
                    {
                        continue;
                    }
                    ITimeout timeout  = ((ITransitionSource)step).getTimeout();
                    
                    ITimerEventStep timerEvent = null;
                    
                    //check to see if it's a valid timeout with non-zero num ms or calendar type or non-empty dynamic field name
                    if (timeout != null && ((timeout.isTimeoutValueStatic() && timeout.getTimeoutValue() > 0) || 
                                                    timeout.isTimeoutValueCalendar()||(timeout.getDynamicFieldName()!=null && !timeout.getDynamicFieldName().equals(""))))
                    {
                        timerEvent = step.getParentContainer().getBpdFactory().newTimerEventStep(); 
                        if(showGatewayEventLabels)
                            timerEvent.setName(BpdUtil.uniqueDefaultName(step.getParentContainer().getBusinessProcessDiagram(), timerStepLabel));
                        timerEvent.setTimeout(timeout);
                        // add the Timer step as a child
                        IContainer parent = step.getParentContainer();
                        
                        //size of the owning step, falling back to the default step size
                        Dimension size =  new Dimension(step.getSize().width, step.getSize().height);
                        // A size of (-1,-1) means the step has no stored size, so the default step
                        // size is used to place the event.
                        if (size.width == -1 && size.height== -1)
                        {
                            size = new Dimension(IModelerConstants.DEFAULT_STEP_DIMENSION.width, IModelerConstants.DEFAULT_STEP_DIMENSION.height);
                        }  
                        //determine the timerEvent's location
                        //init to exactly edge of owing step
                        Point location = new Point(step.getLocation().x - (IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width/2), step.getLocation().y - (IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height/2));
                        //adjust location based on presence of existing boundary events
                        location = adjustMultipleBoundaryEventsLocation(step,
                                                                        location, 
                                                                        size);
                        timerEvent.setLocation(location);                            
                        timerEvent.setSize(new Dimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width,IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height));
                                                            
                        // The timer event is first added as a child of the step's container and
                        // then registered as a boundary event of the step itself.
                        parent.addChild(timerEvent);
                        //now add the timer event as boundary event
                        step.addBoundaryEvent(timerEvent);
                        // Only invoke steps of type RULE get a non-interrupting timer event; every
                        // other step keeps the event type the factory assigned.
                        if (step instanceof IInvokeStep &&
                                ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.RULE))
                        {
                            timerEvent.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
                        }
                        
                        // Remove timeout from the owning step and add to timer step
                        ((ITransitionSource)step).setTimeout(null);
                        loadInfo.setUpdated(true);    
                    }
                    // Steps that got no timer event keep their timeout transitions unchanged.
                    if (timerEvent == null)
                    {    
                        continue;
                    }    
                    
                    // move the first timeout transition to the timer step
                                                            
                    for (ITransition trans : ((ITransitionSource)step).getOutboundTransitions())
                    {
                        // Only the first TIMEOUT transition is handled; both paths below end the
                        // loop with break, which also stops iterating after the outbound
                        // collection has been modified.
                        if (trans.getType().equals(ITransition.TransitionType.TIMEOUT))
                        {
                            timerEvent.setDescription(trans.getDescription());
             
                            // When the step also holds a valid AND-join timeout, the timeout
                            // transition stays on the step and a new transition from the timer
                            // event to the same target is added instead, using the same validity
                            // rule as above.
                            if (step instanceof ITransitionTarget && ((ITransitionTarget) step).getJoin() != null &&((ITransitionTarget) step).getJoin().getAndJoinTimeout() != null)
                            {
                                ITimeout timeout1 = ((ITransitionTarget) step).getJoin().getAndJoinTimeout();
                                
                                if ((timeout1.isTimeoutValueStatic() && timeout1.getTimeoutValue() > 0) ||
                                    timeout1.isTimeoutValueCalendar() ||
                                    (timeout1.getDynamicFieldName() != null && !timeout1.getDynamicFieldName().equals("")))
                                {
                                    // connect the timer event to the timeout target
                                    ITransition btrans = step.getParentContainer().getBpdFactory().newTransition();
                                    btrans.setSource(timerEvent);
                                    btrans.setTarget(trans.getTarget());
                                    btrans.setDescription(trans.getDescription());
                                    step.getParentPool().addTransition(btrans);
                                    btrans.setSourceTerminal(ILink.Terminal.BOTTOM);
                                    btrans.setTargetTerminal(ILink.Terminal.LEFT);
                                    btrans.setLineShape(trans.getLineShape());
                                    
                                    IJoin join = factory.newJoin();
                                    join.setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
                                    // The target is given a PRT_MULTIMERGE_OR join only if it has
                                    // none; an existing join is kept.
                                    if (trans.getTarget().getJoin() == null)
                                    {
                                        trans.getTarget().setJoin(join);
                                    }
                                    
                                    loadInfo.setUpdated(true);
                                    break;
                                    
                                }    
                            }    
                            //replace this timeout transition with an if transition
                            
                            // Update any complex join references
                            String oldNodeUid = trans.getSource().getUid().toString();
                            ((ITransitionSource)step).removeOutboundTransition(trans);
                            // The transition stops being a timeout transition and becomes an IF
                            // transition leaving the bottom of the timer event.
                            trans.setType(ITransition.TransitionType.IF);
                            trans.setSource(timerEvent);
                            trans.setSourceTerminal(ILink.Terminal.BOTTOM);
                            timerEvent.addOutboundTransition(trans);
                            // update new Node UID in Complex join condition
                            String newNodeUid = timerEvent.getUid().toString();
                            updateComplexJoinCondition(trans.getTarget(),oldNodeUid, newNodeUid);
                            loadInfo.setUpdated(true);
                            break;   
                        }
                    }
                }
            }
        }
    } 
    
    // adjust location as to not place exactly on top of existing boundary event location
    //if one exists.
    private Point adjustMultipleBoundaryEventsLocation(IStep step, Point location, Dimension size)
    {
        // Moves the start point by the owning step's size and then left by one boundary event
        // width per existing boundary event; for a step at (100,100) of size 90x60 and a 20x20
        // boundary event, the start (90,90) becomes (180,150), or (160,150) when the step already
        // has one boundary event.
        Point newLocation = new Point(location.x + size.width, location.y + size.height);  
        if (step.getBoundaryEvents() != null)
        {
            newLocation.x -= (step.getBoundaryEvents().size() * IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width);
        }
        return newLocation;
    }
    
    /**
     * Does a regex replaceAll of the old uid with the new one across the whole complex join
     * condition; a null condition is left as it is.
     */
    private void updateComplexJoinCondition(ITransitionTarget node, String oldId, String newId)
    {
        // Only complex joins hold conditions that name source steps, so other join types and
        // targets without a join are left unchanged.
        if(node.getJoin()!=null)
        {
            if (node.getJoin().getType().equals(IJoin.JoinType.PRT_COMPLEX))
            {
                String joinCond = node.getJoin().getJoinCondition();
                if (joinCond != null)
                {
                    joinCond = joinCond.replaceAll(oldId, newId);
                    node.getJoin().setJoinCondition(joinCond);
                }
            }

        }        
    }

    /*
     *  Error transitions to error event steps
     */
    public void handleErrorTransitionConversion()
    {
        // Applies only to models saved before 8.2; the first ERROR transition of each transition
        // source becomes an IF transition from a new error boundary event, with no exemption for
        // TASK invoke steps.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                // Sources are gathered before conversion, as in the timeout conversion, so the
                // steps visited are fixed before error events are added to containers.
                List<IStep> transitionSourceSteps = new LinkedList<IStep>();
                
                for (IStep aStep: pool.getMasterStepsMap().values())
                {
                    if (aStep instanceof ITransitionSource)
                    {
                        transitionSourceSteps.add(aStep);
                    }
                }
                
                for (IStep step : transitionSourceSteps)
                {   
                    for (ITransition trans :( (ITransitionSource) step).getOutboundTransitions())
                    {
                        //only the first error transition of a step is converted
                        if(trans.getType().equals(ITransition.TransitionType.ERROR))
                        {
                            

                            // Each error event is created from the owning step's container
                            // factory, and the transition's description is carried over onto it.
                            IErrorEventStep errorEvent = step.getParentContainer().getBpdFactory().newErrorEventStep();
                            //containers get a non interrupting error boundary event
                            if (step instanceof IContainerStep )
                            {
                                errorEvent.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
                            }
                            else //anything else is interrupting
                            {
                                errorEvent.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
                                
                            } 
                            if(showGatewayEventLabels)    
                                errorEvent.setName(BpdUtil.uniqueDefaultName(step.getParentContainer().getBusinessProcessDiagram(), erroStepLabel));
                            errorEvent.setDescription(trans.getDescription());
        
                            errorEvent.setSize(new Dimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width,IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height));
                            // add the error step as a child
                            IContainer parent =  step.getParentContainer();
    
                            //size of the owning step, falling back to the default step size
                            Dimension size = new Dimension(step.getSize().width, step.getSize().height);
                                // As for timer events, a (-1,-1) size falls back to the default
                                // step size before the event is placed at the step's bottom-right
                                // corner.
                                if (size.width == -1 && size.height == -1)
                                {
                                    size = new Dimension(IModelerConstants.DEFAULT_STEP_DIMENSION.width, IModelerConstants.DEFAULT_STEP_DIMENSION.height);
                                }
                            //determine the errorEvent's location
                            //init to exactly edge of owing step
                            Point location =  new Point(step.getLocation().x - (IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width/2), step.getLocation().y - (IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.height/2));
                            //adjust location based on presence of existing boundary events
                            location = adjustMultipleBoundaryEventsLocation(step,
                                                                            location, 
                                                                            size);
                            errorEvent.setLocation(location);
                                    
                            parent.addChild(errorEvent);
                            // Registered both as a child of the container and as a boundary event
                            // of the step, in the same order used for timer events.
                            step.addBoundaryEvent(errorEvent);
                            // Update any complex join references
                            String oldNodeUid = trans.getSource().getUid().toString();
                            
                            ((ITransitionSource) step).removeOutboundTransition(trans);
                           
                            trans.setType(ITransition.TransitionType.IF);
                            trans.setSource(errorEvent);
                            trans.setSourceTerminal(ILink.Terminal.BOTTOM);
                            errorEvent.addOutboundTransition(trans);
                            // Update new Node UID in Complex join condition
                            String newNodeUid = errorEvent.getUid().toString();
                            updateComplexJoinCondition(trans.getTarget(),oldNodeUid, newNodeUid);
                            loadInfo.setUpdated(true);
                            // Ends the loop after the first error transition, which is also
                            // required because the step's outbound collection has just been
                            // modified.
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Run conversion on a pre-8.2 model with intermediate receive steps.
     * Receive steps that are not start steps and have no predecessors are
     *  converted to receive tasks acting as an Intermediate Catch event.
     */
    public void handleIntermediateReceiveConversion()
    {
        // Applies only to models saved before 8.2; receive steps that are not start steps and have
        // no inbound transitions are first collected and then converted, so steps are not replaced
        // while the pool maps are being iterated.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            boolean modelHasChanged = false;

            List<IReceiveStep> intermediateReceives = new LinkedList<IReceiveStep>();
            // Find all IReceiveSteps without predecessors
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IReceiveStep && 
                        !((IReceiveStep)step).isStartStep() &&
                        ((IReceiveStep)step).getInboundTransitions().size() == 0)
                    {
                        modelHasChanged = true;
                        intermediateReceives.add((IReceiveStep)step);
                    }
                }
            }
            // convert each of them to an intermediate catch event
            for (IReceiveStep intermediateReceive: intermediateReceives)
            {
                
                convertIntermediateReceive(intermediateReceive);
                
            }
            if (modelHasChanged)
            {
                loadInfo.setUpdated(true); 
            }
        }
    }
    
    /*
     * remove intermediate receive event and replace with intermediate catch event
     */
    public IInvokeStep convertIntermediateReceive(IReceiveStep oldReceive)
    {
        // Returns the new invoke receive step, or null if an exception is raised before it is
        // created; an exception after creation leaves a partly converted model and still returns
        // the new step.
        IInvokeStep newReceive = null;
        List<ITransition> inboundTransitions = new LinkedList<ITransition>();
        List<ITransition> outboundTransitions = new LinkedList<ITransition>();
        // Each outbound target's join is recorded before its transitions are removed and set back
        // after they are re-added, so every target ends with the join object it held before; a
        // target reached by several transitions is recorded once.
        Map<ITransitionTarget,IJoin>  outboundTargets = new HashMap<ITransitionTarget,IJoin>(); //saving off the joins of the outbound targets
                                                                                                //store as map to eliminate duplicates
        try
        {
            // Transitions are copied into lists before removal, so removing them does not alter
            // the collections being iterated.
            for (ITransition trans : oldReceive.getInboundTransitions())
            {
                inboundTransitions.add(trans);
            }
            for (ITransition trans : oldReceive.getOutboundTransitions())
            {
                outboundTransitions.add(trans);
            }
            for (ITransition trans : inboundTransitions)
            {
                oldReceive.getParentContainer().removeTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
               outboundTargets.put(trans.getTarget(),trans.getTarget().getJoin());
                oldReceive.getParentContainer().removeTransition(trans);                
            }

            IInvokeReceiveStep newIntermediateReceive = oldReceive.getParentContainer().getBpdFactory().newInvokeReceiveStep();
            newReceive = newIntermediateReceive;
            // copyProperties also copies the uid, so references to the old receive step by uid,
            // such as complex join conditions, match the new step.
            copyProperties(oldReceive, newIntermediateReceive);
            //receive specific properties
            newIntermediateReceive.setReceiveProtocol(oldReceive.getReceiveProtocol());
            newIntermediateReceive.setReceiveType(oldReceive.getReceiveType());
            newIntermediateReceive.setFilterCondition(oldReceive.getFilterCondition());
            newIntermediateReceive.setUseCorrelation(oldReceive.useCorrelation());
            newIntermediateReceive.setCorrelationFieldName(oldReceive.getCorrelationFieldName());
            newIntermediateReceive.setCorrelationServiceName(oldReceive.getCorrelationServiceName());
            newIntermediateReceive.setDocumentType(oldReceive.getDocumentType());
            newIntermediateReceive.setEFormContentRepositoryFriendlyName(oldReceive.getEFormContentRepositoryFriendlyName());
            newIntermediateReceive.setEFormTemplate(oldReceive.getEFormTemplate());
            newIntermediateReceive.setExternalizeConditionsFlag(oldReceive.getExternalizeConditionsFlag());
            newIntermediateReceive.setStepLock(oldReceive.getStepLock());
            newIntermediateReceive.setWrapperServiceLocalPart(oldReceive.getWrapperServiceLocalPart());
            // now, set the actual stuff that changed for the invoke receive step
            newIntermediateReceive.setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
            newIntermediateReceive.setInvokeType(IInvokeStep.InvokeType.RECEIVE);
            newIntermediateReceive.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width,IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));
            
            // The parent is read before the old step is removed, and the new step is added to that
            // same container before its transitions are reattached.
            IContainer parent =  oldReceive.getParentContainer();
            oldReceive.getParentContainer().removeChild(oldReceive);
            parent.addChild(newIntermediateReceive);
            
            for (ITransition trans : inboundTransitions)
            {
                trans.setTarget(newIntermediateReceive);
                
                newIntermediateReceive.getParentContainer().addTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                trans.setSource(newIntermediateReceive);
                newIntermediateReceive.getParentContainer().addTransition(trans);
                
                trans.getTarget().setJoin(outboundTargets.get(trans.getTarget()));
            }
        }
        catch(Exception ie)
        {
            // Exceptions are printed to standard output and swallowed, so the caller only sees the
            // returned value.
            ie.printStackTrace(System.out);
        }        
        return newReceive;

    }
    
    /**
     * Copies the properties shared by every step kind onto a new invoke step; the converters add
     * their type-specific fields afterwards.
     */
    private static void copyProperties(IStep fromStep, IInvokeStep toInvokeStep)
    {
        // Copy Parent Container
        toInvokeStep.setParentContainer(fromStep.getParentContainer());
        
        // Copy UID
        toInvokeStep.setUid(fromStep.getUid());
        
        // Set Location
        Point location = new Point();
        location.x = fromStep.getLocation().x;
        location.y = fromStep.getLocation().y;
        toInvokeStep.setLocation(location);

        // Set Size
        Dimension size = new Dimension();
        size.height = fromStep.getSize().height;
        size.width = fromStep.getSize().width;
        toInvokeStep.setSize(size);

        // Copy Color
        if (fromStep.getColor() != null)
        {
            toInvokeStep.setColor(fromStep.getColor());
        }
        
        // Copy Font Style
        if (fromStep.getFontStyle() != null)
        {
            toInvokeStep.setFontStyle(fromStep.getFontStyle());
        }

        // Copy name
        toInvokeStep.setName(fromStep.getName());
                
        // Copy Logical Server
        toInvokeStep.setLogicalServer(fromStep.getLogicalServer());
        
        // Copy description
        toInvokeStep.setDescription(fromStep.getDescription());
        
        // Collect Documentation Properties
        if (fromStep.getDocumentationProperties() != null)
        {
            // The collected documentation properties are set on toInvokeStep.
            IDocumentationProperty docProp = null;
            // The same documentation property objects are placed into a new list, so the new step
            // does not hold the old step's list itself.
            List<IDocumentationProperty> docProperties = new LinkedList<IDocumentationProperty>();
            for( IDocumentationProperty property : fromStep.getDocumentationProperties())
            {
                try
                {
                    docProperties.add(property);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            toInvokeStep.setDocumentationProperties(docProperties);
        }
        
        if (fromStep.getBusinessKPIList() != null)
        {
            // Business KPIs are added one at a time through addBusinessKPI rather than by setting
            // a list.
            for (IBusinessKPI kpi : fromStep.getBusinessKPIList())
            {
                toInvokeStep.addBusinessKPI(kpi);
            }
        }
        
        // Copy Ornament Key
        if (fromStep instanceof IOrnamented)
        {
            IOrnamented from = (IOrnamented) fromStep;
            // A blank or whitespace-only ornament key is not copied.
            if (from.getOrnamentKey() != null && from.getOrnamentKey().trim().length() > 0)
            {
                toInvokeStep.setOrnamentKey(from.getOrnamentKey());
            }
            
            // Custom ornament bytes are copied into a new array of the same length, so later
            // changes to one step's bytes do not appear in the other's.
            byte[] customOrnamentByteData = from.getCustomOrnamentBytes();
            if (customOrnamentByteData != null && customOrnamentByteData.length > 0)
            {
                byte[] destinationArray = new byte[customOrnamentByteData.length];
                System.arraycopy(customOrnamentByteData, 0, destinationArray, 0, customOrnamentByteData.length);
                toInvokeStep.setCustomOrnamentBytes(destinationArray);
            }
        }
        
        // Copy Output
        if (fromStep instanceof IOutputProvider)
        {
            // Set Output Message
            toInvokeStep.setOutputMessageType(fromStep.getOutputMessageType());

            
            // Copy the output mapping
            toInvokeStep.setOutputLogicalDataList(fromStep.listOutputLogicalData());
            // Copy the output loggedField
            toInvokeStep.setOutputLoggedFields(fromStep.getOutputLoggedFields());
        }
        
        
        // Retry value
        if (fromStep instanceof ITransitionSource)
        {
            // Only transition sources have a retry value to copy.
            toInvokeStep.setRetryValue(((ITransitionSource)fromStep).getRetryValue());
        }
        
        // Copy extended properties map
        toInvokeStep.setExtendedPropertiesMap(fromStep.getExtendedPropertiesMap());
    }    
    
    /* Convert task(s) of type Publish to Invoke-Send steps */
    public void handlePublishConversion()
    {
        // Applies only to models saved before 8.2; publish steps are collected first and then each
        // is replaced by an invoke send step.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            boolean modelHasChanged = false;

            List<IPublishStep> publishStepList = new LinkedList<IPublishStep>();
            // Find all IPublishSteps
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IPublishStep)
                    {
                        modelHasChanged = true;
                        publishStepList.add((IPublishStep)step);
                    }
                }
            }
            for (IPublishStep publishStep: publishStepList)
            {
                convertPublish(publishStep);
                
            }
            if (modelHasChanged)
            {
                loadInfo.setUpdated(true); 
            }
        }

    }
    
    /**
     * Replaces a publish step with an invoke send step in the same container, keeping its join,
     * transitions, common properties and input settings; returns null if an exception is raised
     * before the new step is created.
     */
    IInvokeStep convertPublish(IPublishStep oldPublish)
    {
        IInvokeStep newStep = null;
        List<ITransition> inboundTransitions = new LinkedList<ITransition>();
        List<ITransition> outboundTransitions = new LinkedList<ITransition>();
        
        try
        {
            IInvokeSendStep newSendTask = oldPublish.getParentContainer().getBpdFactory().newInvokeSendStep();
            newStep = newSendTask;
            IJoin join = oldPublish.getJoin();
            // The join object is moved to the new step before the old step's transitions are
            // removed.
            newSendTask.setJoin(join);

            // Transitions are copied into lists before removal so the loops do not modify the
            // collections they iterate.
            for (ITransition trans : oldPublish.getInboundTransitions())
            {
                inboundTransitions.add(trans);
            }
            for (ITransition trans : oldPublish.getOutboundTransitions())
            {
                outboundTransitions.add(trans);
            }
            for (ITransition trans : inboundTransitions)
            {
                
                oldPublish.getParentContainer().removeTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                oldPublish.getParentContainer().removeTransition(trans);                
                
            }
           
            
            //now, set all the common step stuff
            copyProperties(oldPublish, newSendTask);
            
            newSendTask.setInputLoggedFields(oldPublish.getInputLoggedFields());

            // now, set the actual stuff that changed for the invoke send step
            
            // second, copy the inputmapping if any,although should be none in publish step, because it never had any
            if (oldPublish instanceof IInputProvider)
            {
                // Input message type and input mapping are copied only when the publish step
                // provides input.
                newSendTask.setInputMessageType(oldPublish.getInputMessageType());
                newSendTask.setInputLogicalDataList(oldPublish.listInputLogicalData());
            }
            newSendTask.setExternalizeConditionsFlag(oldPublish.getExternalizeConditionsFlag());
            newSendTask.setStepLock(oldPublish.getStepLock());
            newSendTask.setWrapperServiceLocalPart(oldPublish.getWrapperServiceLocalPart());
            newSendTask.setInvokeType(IInvokeStep.InvokeType.SEND);
            newSendTask.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width,IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));

            // The parent is captured before the old step is removed, then the new step is added to
            // it and the saved transitions are re-pointed to the new step and added back.
            IContainer parent =  oldPublish.getParentContainer();
            oldPublish.getParentContainer().removeChild(oldPublish);
            parent.addChild(newSendTask);
            for (ITransition trans : inboundTransitions)
            {
                trans.setTarget(newSendTask);
                newSendTask.getParentContainer().addTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                trans.setSource(newSendTask);
                newSendTask.getParentContainer().addTransition(trans);                

            }
        }
        catch(Exception ie)
        {
            // Exceptions are printed to standard output and swallowed; the partly built step, or
            // null, is returned.
            ie.printStackTrace(System.out);
        }        
        return newStep;
    }
    
    public void handleReplyConversion()
    {
        // Applies only to models saved before 8.2 and runs in two phases: receive steps that allow
        // a synchronous reply become receive tasks first, then each reply step becomes a send task
        // linked to its converted receive task.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            boolean modelHasChanged = false;

            List<IReceiveStep> inboundReceives = new LinkedList<IReceiveStep>();

            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IReceiveStep && 
                        ((IReceiveStep)step).allowsSynchronousReply())
                    {
                        modelHasChanged = true;
                        inboundReceives.add((IReceiveStep)step);
                    }
                }
            }
            // convert receive steps that support reply to receive tasks
            Map oldToNewReceiveStepMap = new HashMap();
            for (IReceiveStep inboundReceive: inboundReceives)
            {                
                IInvokeReceiveStep newInboundTask = convertSimpleServiceReceiveToReceiveTask(inboundReceive);
                
                // map the new receive tasks so reply steps can find them. Key on the uid
                oldToNewReceiveStepMap.put(newInboundTask.getUid(), newInboundTask);
            }

            // Find all IReplySteps
            List<IReplyStep> outboundReplies = new LinkedList<IReplyStep>();

            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IReplyStep)
                    {
                        outboundReplies.add((IReplyStep)step);
                    }
                }
            }
            
            for (IReplyStep outboundReply: outboundReplies)
            {
                // A reply whose reply-to uid matches no converted receive step gets null here, and
                // the send task is then created without a reply-to uid.
                convertReplyToSendTask(outboundReply, (IReceiveStep)oldToNewReceiveStepMap.get(outboundReply.getReplyToStepUid()));
            }
            
            // Only the receive steps found in the first phase set this flag; reply steps converted
            // on their own do not.
            if (modelHasChanged)
            {
                loadInfo.setUpdated(true); 
            }
        }
    }
    
    /**
     * Replaces a reply step with an invoke send step in the same container, keeping its join,
     * transitions, common properties and input settings and linking it to the given receive step;
     * returns null if an exception is raised before the new step is created.
     */
    public static IInvokeStep convertReplyToSendTask(IReplyStep oldReply, IReceiveStep replyToStep)
    {
        IInvokeSendStep newSendTask = null;
        List<ITransition> inboundTransitions = new LinkedList<ITransition>();
        List<ITransition> outboundTransitions = new LinkedList<ITransition>();

        try
        {
            newSendTask = oldReply.getParentContainer().getBpdFactory().newInvokeSendStep();
            IJoin join = oldReply.getJoin();
            newSendTask.setJoin(join);

            // Transitions are copied into lists before removal so the loops do not modify the
            // collections they iterate.
            for (ITransition trans : oldReply.getInboundTransitions())
            {
                inboundTransitions.add(trans);
            }
            for (ITransition trans : oldReply.getOutboundTransitions())
            {
                outboundTransitions.add(trans);
            }
            for (ITransition trans : inboundTransitions)
            {
                
                oldReply.getParentContainer().removeTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                oldReply.getParentContainer().removeTransition(trans);                
                
            }
            
            //now, set all the common step stuff
            copyProperties(oldReply, newSendTask);
            
            newSendTask.setInputLoggedFields(oldReply.getInputLoggedFields());
            
            // now, set the type specific stuff that changed            

            // copy the inputmapping if any
            if (oldReply instanceof IInputProvider)
            {
                newSendTask.setInputMessageType(oldReply.getInputMessageType());
                newSendTask.setInputLogicalDataList(oldReply.listInputLogicalData());
            }
            newSendTask.setExternalizeConditionsFlag(oldReply.getExternalizeConditionsFlag());
            newSendTask.setStepLock(oldReply.getStepLock());
            newSendTask.setWrapperServiceLocalPart(oldReply.getWrapperServiceLocalPart());
            newSendTask.setInvokeType(IInvokeStep.InvokeType.SEND);
            newSendTask.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width,IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));

            // match up the reply to receive task as the new send task's reply to step
            newSendTask.setReplyToStep(replyToStep);            
            // The reply-to uid is only set when a receive step was given; a null replyToStep still
            // reaches setReplyToStep.
            if (replyToStep != null)
            {
                newSendTask.setReplyToStepUid(replyToStep.getUid());
            }
            

            // The parent is captured before removal, then the new step is added and the saved
            // transitions are re-pointed to it and added back to the container.
            IContainer parent =  oldReply.getParentContainer();
            oldReply.getParentContainer().removeChild(oldReply);
            parent.addChild(newSendTask);
            for (ITransition trans : inboundTransitions)
            {
                trans.setTarget(newSendTask);
                newSendTask.getParentContainer().addTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                trans.setSource(newSendTask);
                newSendTask.getParentContainer().addTransition(trans);                

            }

        }
        catch(Exception ie)
        {
            // Exceptions are printed to standard output and swallowed, returning whatever send
            // task was created so far.
            ie.printStackTrace(System.out);
        }        
        return newSendTask;
    }

    
    /**
     * Replaces a receive step that allows a synchronous reply with an invoke receive step of type
     * RECEIVE that also allows one; the event type, join, transitions, common properties and
     * output settings carry over. Returns null if an exception is raised before the new step is
     * created.
     */
    public static IInvokeReceiveStep convertSimpleServiceReceiveToReceiveTask(IReceiveStep oldReceiveService)
    {
        IInvokeReceiveStep newReceiveTask = null;

        List<ITransition> inboundTransitions = new LinkedList<ITransition>();
        List<ITransition> outboundTransitions = new LinkedList<ITransition>();
        try
        {            
            newReceiveTask = oldReceiveService.getParentContainer().getBpdFactory().newInvokeReceiveStep();
            // A null join is not copied, so the new step keeps the join the factory gave it.
            if (oldReceiveService.getJoin() != null)
            {
                newReceiveTask.setJoin(oldReceiveService.getJoin());
            }
            
            // Transitions are copied into lists before removal so the loops do not modify the
            // collections they iterate.
            for (ITransition trans : oldReceiveService.getInboundTransitions())
            {
                inboundTransitions.add(trans);
            }
            for (ITransition trans : oldReceiveService.getOutboundTransitions())
            {
                outboundTransitions.add(trans);
            }
            for (ITransition trans : inboundTransitions)
            {
                
                oldReceiveService.getParentContainer().removeTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                oldReceiveService.getParentContainer().removeTransition(trans);                
                
            }


            //first, set all the common step stuff
            copyProperties(oldReceiveService, newReceiveTask);
            // supports replies when it becomes a receive task
            newReceiveTask.setAllowsSynchronousReply(true);
            
            // Unlike the intermediate receive conversion, the old step's own event type is kept.
            newReceiveTask.setEventType(oldReceiveService.getEventType());
            //set output loggedfields, if any
            newReceiveTask.setOutputLoggedFields(oldReceiveService.getOutputLoggedFields());

            // second, copy the outputmapping if any
            if (oldReceiveService instanceof IInputProvider)
            {
                newReceiveTask.setOutputMessageType(oldReceiveService.getOutputMessageType());
                newReceiveTask.setOutputLogicalDataList(oldReceiveService.listOutputLogicalData());
            }

            // now, set the type specific stuff that changed
            newReceiveTask.setExternalizeConditionsFlag(oldReceiveService.getExternalizeConditionsFlag());
            newReceiveTask.setStepLock(oldReceiveService.getStepLock());
            newReceiveTask.setWrapperServiceLocalPart(oldReceiveService.getWrapperServiceLocalPart());
            newReceiveTask.setInvokeType(IInvokeStep.InvokeType.RECEIVE);
            newReceiveTask.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width,IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));

            // The parent is captured before removal, then the new step is added and the saved
            // transitions are re-pointed to it and added back to the container.
            IContainer parent =  oldReceiveService.getParentContainer();
            oldReceiveService.getParentContainer().removeChild(oldReceiveService);
            parent.addChild(newReceiveTask);
            for (ITransition trans : inboundTransitions)
            {
                trans.setTarget(newReceiveTask);
                newReceiveTask.getParentContainer().addTransition(trans);
            }
            for (ITransition trans : outboundTransitions)
            {
                trans.setSource(newReceiveTask);
                newReceiveTask.getParentContainer().addTransition(trans);                

            }

        }
        catch(Exception ie)
        {
            // Exceptions are printed to standard output and swallowed; handleReplyConversion then
            // receives the partly built step, or null.
            ie.printStackTrace(System.out);
        }
        return newReceiveTask;
    }  
    
    public void handleReferencedProcessConversion()
    {
        // Applies only to models saved before 8.2; each invoke step of type REFPROCESS gets the
        // RSP subtype, and the flag is set once per converted step.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2")) 
        {
            for (IPool pool : getBusinessProcessDiagram().listPools())
            {
                for (IStep step: pool.getMasterStepsMap().values())
                {
                    if (step instanceof IInvokeStep &&
                        ((IInvokeStep)step).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS))
                    {
                        ((IInvokeStep)step).setInvokeSubType(IInvokeStep.InvokeSubType.RSP);
                        loadInfo.setUpdated(true);
                    }
                }
            }
        }
    }

    /**
     * A minimum logging level of 6 is converted to 5 for models prior to 8.2.5.
     */
    public void handleQOSMinLogLevelConversion()
    {
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"8.2.5"))
        {
            // Only the exact level 6 is lowered; any other level stays as stored.
            if (getBusinessProcessDiagram().getMinimumLoggingLevel() == 6)
            {
                getBusinessProcessDiagram().setMinimumLoggingLevel(5);
                loadInfo.setUpdated(true);
            }
        }
    }
    
    /**
     * Shifts the canvas pool contents so that no step, transition or
     * message flow coordinate is negative.
     */
    public void handleNegativeCoordinateConversion()
    {
        // Applies only to models saved before 9.0; the offsets are taken from canvas pool steps
        // and transitions, while message flows and canvas annotation flows are shifted by the same
        // offsets without being measured.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.0"))
        {
            IPool canvasPool =  getBusinessProcessDiagram().getCanvasPool();
        
            List<Integer> yCoords = new LinkedList<Integer>();
            List<Integer> xCoords = new LinkedList<Integer>();
            int valueX = 0;
            int valueY = 0;
            // Points equal to (-1,-1) mark an unset connection end, as written by
            // resetConnectionTerminalLocation, and are left out of both the measurement and the
            // shift.
            Point unsetPoint = new Point(-1, -1);
           
            //1. collect step points within canvas pool
            for (IStep s : canvasPool.getMasterStepsMap().values())
            {
                yCoords.add(s.getLocation().y);
                xCoords.add(s.getLocation().x);
            }
          
            // collect the transition points of the canvas pool
            for (ITransition t : canvasPool.getMasterTransitionsMap().values())
            {
                if (t.getTargetLocation() != null && !t.getTargetLocation().equals(unsetPoint))
                {    
                    yCoords.add(t.getTargetLocation().y);
                    xCoords.add(t.getTargetLocation().x);
                }
                if (t.getSourceLocation() != null && !t.getSourceLocation().equals(unsetPoint))
                {    
                    yCoords.add(t.getSourceLocation().y);
                    xCoords.add(t.getSourceLocation().x);
                }
                // Bendpoints have no unset marker, so every bendpoint is measured.
                for (ConnectionBendpoint bp : t.getBendpoints())
                {
                    yCoords.add(bp.getLocation().y);
                    xCoords.add(bp.getLocation().x);
                }
            }
            Integer [] yCoordsArray = new Integer [yCoords.size()];
            yCoords.toArray(yCoordsArray);
            Arrays.sort(yCoordsArray);
            // After sorting, the first element is the smallest; only a negative minimum produces
            // an offset, e.g. a lowest y of -40 gives valueY 40 and every point moves down by 40.
            if (yCoordsArray.length > 0 && yCoordsArray[0] <0) //first element of array is min value
            {
                valueY = Math.abs(yCoordsArray[0]); //this will become offset for our positive shift later
            }
            Integer [] xCoordsArray = new Integer [xCoords.size()];
            xCoords.toArray(xCoordsArray);
            Arrays.sort(xCoordsArray);
            // The x offset is computed on its own, so a model negative only in y keeps valueX at 0
            // and is shifted vertically only.
            if (xCoordsArray.length > 0 && xCoordsArray[0]<0) //first element of array is min value
            {
                valueX = Math.abs(xCoordsArray[0]); //this will become offset for our positive shift later
            }
            
            // When neither axis has a negative minimum, nothing is shifted and the model is not
            // flagged.
            if (valueY > 0 || valueX > 0)
            {
                //shift all nodes by the offset (valueX, valueY) in each of their points
                for (IStep s : canvasPool.getMasterStepsMap().values())
                {
                    s.setLocation(new Point(valueX + s.getLocation().x, valueY + s.getLocation().y));
                }
                for (ITransition t : canvasPool.getMasterTransitionsMap().values())
                {
                    if (t.getTargetLocation() != null && !t.getTargetLocation().equals(unsetPoint)) 
                    {    
                        t.setTargetLocation(valueX + t.getTargetLocation().x, valueY + t.getTargetLocation().y);
                    }
                    if (t.getSourceLocation() != null && !t.getSourceLocation().equals(unsetPoint))
                    {    
                        t.setSourceLocation(valueX + t.getSourceLocation().x, valueY + t.getSourceLocation().y);
                    }
                    for (ConnectionBendpoint bp : t.getBendpoints())
                    {
                       bp.setLocation(new Point(valueX + bp.getLocation().x, valueY + bp.getLocation().y));
                    }
                    // Only labels placed away from their default location have a stored point to
                    // shift.
                    if (t.getLabelLayout() != null && !t.getLabelLayout().isDefaultLocation())
                    {
                        ILabelLayout label = t.getLabelLayout();
                        label.setLocation(new Point(valueX + label.getLocation().x,
                                                                valueY + label.getLocation().y), false);
                    }
                }
                // Message flows belong to the diagram rather than the canvas pool, so every
                // message flow is shifted by the same offsets.
                for (IMessageFlow m : getBusinessProcessDiagram().getMessageFlows())
                {
                    if (m.getTargetLocation() != null && !m.getTargetLocation().equals(unsetPoint)) 
                    {    
                        m.setTargetLocation(valueX + m.getTargetLocation().x, valueY + m.getTargetLocation().y);
                    }
                    if (m.getSourceLocation() != null && !m.getSourceLocation().equals(unsetPoint))
                    {    
                        m.setSourceLocation(valueX + m.getSourceLocation().x, valueY + m.getSourceLocation().y);
                    }
                    for (ConnectionBendpoint bp : m.getBendpoints())
                    {
                       bp.setLocation(new Point(valueX + bp.getLocation().x, valueY + bp.getLocation().y));
                    }
                    if (m.getLabelLayout() != null && !m.getLabelLayout().isDefaultLocation())
                    {
                        ILabelLayout label = m.getLabelLayout();
                        label.setLocation(new Point(valueX + label.getLocation().x,
                                                                valueY + label.getLocation().y), false);
                    }
                }
                // collect annotation coordinates
                for (IAnnotation a : canvasPool.listAnnotations())
                {    
                    yCoords.add(a.getLocation().y);
                    xCoords.add(a.getLocation().x);
                }
                for (IAnnotationNode a : canvasPool.listAnnotationNodes())
                {    
                    yCoords.add(a.getLocation().y);
                    xCoords.add(a.getLocation().x);
                }
           
                // Annotation flows keep their unset ends as they are and have their bendpoints
                // shifted like transitions.
                for (IAnnotationFlow f : canvasPool.listAnnotationFlows())
                {
                    if (f.getTargetLocation() != null && !f.getTargetLocation().equals(unsetPoint)) 
                    {    
                        f.setTargetLocation(valueX + f.getTargetLocation().x, valueY + f.getTargetLocation().y);
                    }
                    if (f.getSourceLocation() != null && !f.getSourceLocation().equals(unsetPoint))
                    {    
                        f.setSourceLocation(valueX + f.getSourceLocation().x, valueY + f.getSourceLocation().y);
                    }
                    for (ConnectionBendpoint bp : f.getBendpoints())
                    {
                       bp.setLocation(new Point(valueX + bp.getLocation().x, valueY + bp.getLocation().y));
                    }
                }
            
                loadInfo.setUpdated(true);
            }
        }
    }
    
    public void handleEOSStepResubmitLoadFromDotProcess()
    {
        // Applies only to models saved before 9.7; a non-empty list of steps enabled for resubmit
        // is copied as it is from the diagram into the business process configuration.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.7"))
        {

            boolean modelChanged = false;

            // A null or empty list leaves the configuration untouched and the model unflagged.
            if (getBusinessProcessDiagram().getStepsEnabledForResubmitInTarget() != null && getBusinessProcessDiagram().getStepsEnabledForResubmitInTarget().size() > 0)
            {
                modelChanged = true;
                getBusinessProcessDiagram().getBusinessProcessConfig().setStepsEnabledForResubmitInTargetAsIs(getBusinessProcessDiagram().getStepsEnabledForResubmitInTarget());
            }

            if (modelChanged)
            {
                loadInfo.setUpdated(true);
            }

        }
    }
    
    public void handleQOSLoadFromDotProcess()
    {
        // Applies only to models saved before 9.12; five quality-of-service settings are copied
        // from the diagram onto its business process configuration.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.12"))
        {

            IBusinessProcessConfig config = getBusinessProcessDiagram().getBusinessProcessConfig();
            // Without a configuration object nothing is copied and the model is not flagged.
            if (config == null)
                return;
            config.setIsOptimizeLocally(getBusinessProcessDiagram().isOptimizeLocally());
            config.setIsExpressPipeline(getBusinessProcessDiagram().isExpressPipeline());
            config.setIsVolatileTransitions(getBusinessProcessDiagram().isVolatileTransitions());
            config.setIsVolatileTracking(getBusinessProcessDiagram().isVolatileTracking());
            config.setMinimumLoggingLevel(getBusinessProcessDiagram().getMinimumLoggingLevel());
        
            // Flagged whenever a configuration exists, even if it already held the same values.
            loadInfo.setUpdated(true);

        }
    }
    
    public void resaveModelsPriorTo96()
    {
        // Sets only the change flag, so every model saved before 9.6.0 is reported as changed even
        // when no other conversion touched it.
        if (Utils.isPreviousVersion(getBusinessProcessDiagram(),"9.6.0"))
        {
            loadInfo.setUpdated(true);
        }
    }
    
    /**
     * Runs on every model regardless of version; a step whose wrapper service ends with ':' gets
     * its local part rebuilt from the step name.
     */
    public void adjustWrapperServices()
    {
        boolean changed = false;
        for (IPool pool : getBusinessProcessDiagram().listPools())
        {
            for (IStep s : pool.getMasterStepsMap().values())
            {
                String wrapperService = s.getWrapperService();
                
                // wrapperService may end with ':' (might be null too);
                // if so, rebuild its local part from the step name
                if (wrapperService != null && wrapperService.endsWith(":"))
                {
                    // The warning goes to standard output with the invalid value and the step
                    // name.
                    System.out.println("import warning: invalid wrapper service: " + wrapperService + " for step " + s.getName());
                    // ISConnectionUtil.makeInvokeName derives the local part from the step name,
                    // and the model is then flagged as changed.
                    s.setWrapperServiceLocalPart(ISConnectionUtil.makeInvokeName(s.getName()));
                    changed = true;
                }
            }
        }
        if (changed)
            loadInfo.setUpdated(true);       
    }
    
    /**
     * This is an internal check to see if the model has been changed automatically
     * based on the previous model version
     * 
     * @return true if the model has been changed on load
     */
    public boolean hasModelChanged()
    { 
        // Reads back the flag that the conversions set on loadInfo; it only reflects changes made
        // through that same loadInfo object.
        return loadInfo.updated();

    }
}
