/*
 * Creates one connection between two steps by choosing the kind that fits them: a sequence-flow
 * transition, a message flow or an annotation flow. The caller sets the source, target, terminals
 * and locations, and may also supply an existing connection line. execute builds the matching
 * sub-command, hands it the endpoints and a connection model object, and runs it. undo and redo go
 * straight to that same sub-command. setSource must run before canExecute, because it builds the
 * set of steps the source already reaches, and canExecute reads that set to refuse a duplicate.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class ConnectionCreateCommand extends Command
{
  /**
   * Used only in execute, to build a new transition, message flow or annotation flow when no
   * connection of the matching type was supplied.
   */
  private IBpdFactory bpdFactory;

  private IStep source;
  private IStep target;

  private Object sourceTerminal;
  private Object targetTerminal;

  /**
   * Rebuilt on every setSource call and read by canExecute, so it must be filled before canExecute
   * runs.
   */
  private Set<IStep> preexistingTargets;
  /**
   * Passed on only to the transition sub-command. Message and annotation flows ignore it.
   */
  private boolean clearExistingTargets = false;

  private Point sourceLocation;
  private Point targetLocation;

  /**
   * Applied to transitions only, and only when conditionType is non-null. The condition itself may
   * still be null at that point.
   */
  private ICondition condition = null;
  private Object conditionType = null;
  private String description = null;

  /**
   * The delegate picked in execute. It stays null when no connection kind is valid, and then
   * execute, undo and redo do nothing.
   */
  private Command command;
  /**
   * An optional existing line. It fills in any endpoint, terminal or location still unset, and it
   * is reused when its type matches the chosen kind.
   */
  private IConnectionLine connection;

  public ConnectionCreateCommand(IBpdFactory bpdFactory)
  {
    this.bpdFactory = bpdFactory;
  }

  public void setConnection(IConnectionLine connection)
  {
    this.connection = connection;
  }

  public IConnectionLine getConnection()
  {
    return this.connection;
  }

  /**
   * For example, if the source already has a transition to the target, the target is in
   * preexistingTargets, so this returns false even though a transition between them would be
   * valid.
   */
  @Override
  public boolean canExecute(){
    // Connection can be made if it is valid and the source isn't already connected to the target
    if (isValidConnection() && !preexistingTargets.contains(target))
      return true;
    else return false;
  }


  /**
   * Any one of the three kind checks is enough. Their order does not change the boolean result,
   * though execute tests the kinds in a different order to choose one.
   */
  private boolean isValidConnection(){
    //Used to determine if the connection is valid. If it is, return true.
    if (MessageFlowCreateCommand.isValidMessageFlow(source, target)){
      return true;
    } else if (TransitionCreateCommand.isValidSequenceFlow(source, target)){
      return true;
    } else {
      if (AnnotationFlowCreateCommand.isValidAnnotationFlow(source, target))
        return true;
      else return false;
    }
  }

  public void setSource(IStep source){
    this.source = source;
    updateExistingConnectionTargets();
  }

  /**
   * Starts from a fresh set so targets of a previous source are dropped. A step that implements
   * several source interfaces contributes targets from each list, and the set removes duplicates.
   */
  private void updateExistingConnectionTargets(){
    preexistingTargets = new HashSet<IStep>();

    if (source instanceof ITransitionSource) {
      for (ITransition transition : ((ITransitionSource)source).getOutboundTransitions()){
        preexistingTargets.add(transition.getTarget());
      }
    }

    if (source instanceof IMessageFlowSource){
      for (IMessageFlow messageFlow : ((IMessageFlowSource)source).listOutgoingMessageFlows()){
        preexistingTargets.add(messageFlow.getTarget());
      }
    }

    if (source instanceof IAnnotationFlowSource){
      for (IAnnotationFlow annotationFlow : ((IAnnotationFlowSource)source).listOutgoingAnnotationFlows()){
        preexistingTargets.add(annotationFlow.getTarget());
      }
    }
  }

  public IStep getSource()
  {
    return source;
  }

  /**
   * The preexisting-target set depends only on the source, so setting the target does not rebuild
   * it.
   */
  public void setTarget(IStep target){
    this.target = target;
  }

  public void setSourceTerminal(Object object)
  {
    sourceTerminal = object;
  }

  public void setTargetTerminal(Object object)
  {
    targetTerminal = object;
  }

  public void setSourceLocation(Point loc)
  {
    sourceLocation = loc;
  }

  public void setTargetLocation(Point loc)
  {
    targetLocation = loc;
  }

  public Point getTargetLocation()
  {
    return targetLocation;
  }

  public void setClearExistingTargets(boolean clearExistingTargets){
    this.clearExistingTargets = clearExistingTargets;
  }

  public void setCondition(ICondition condition){
    this.condition = condition;
  }

  public void setConditionType(Object conditionType){
    this.conditionType = conditionType;
  }

  public void setDescription(String description){
    this.description = description;
  }
  @Override
  public void execute()
  {

    // Only fields still null are filled, so values given through the setters take priority over
    // those of the supplied connection. Locations are copied into new Point objects.
    if (connection != null) {
      if (source == null) {
        source = connection.getSource();
      }
      if (sourceTerminal == null) {
        sourceTerminal = connection.getSourceTerminal();
      }
      if (sourceLocation == null) {
        sourceLocation = new Point(connection.getSourceLocation().x, connection.getSourceLocation().y);
      }
      if (target == null) {
        target = connection.getTarget();
      }
      if (targetTerminal == null) {
        targetTerminal = connection.getTargetTerminal();
      }
      if (targetLocation == null) {
        targetLocation = new Point(connection.getTargetLocation().x, connection.getTargetLocation().y);
      }
    }

    // Sequence flow is tested first, so a pair that is valid both as a sequence flow and as a
    // message flow becomes a transition.
    if (TransitionCreateCommand.isValidSequenceFlow(source, target)) {
      TransitionCreateCommand transitionCreateCommand = new TransitionCreateCommand();
      // if step creation execute has passed in connection set it
      if (connection != null && connection instanceof ITransition) {
        setDescription(connection.getDescription());
        transitionCreateCommand.setConnection((ITransition) connection);
      } else {
        // if no connection passed in then create a new transition
        ITransition transConnection = bpdFactory.newTransition();
        // A supplied connection of a different type is not reused. Only its line shape and
        // description carry over to the new transition.
        if (connection != null) {
          setDescription(connection.getDescription());
          transConnection.setLineShape(connection.getLineShape());
        }
        transitionCreateCommand.setConnection(transConnection);
      }

      if (conditionType != null) {
        transitionCreateCommand.getConnection().setType(conditionType);
        transitionCreateCommand.getConnection().setCondition(condition);
      }

      transitionCreateCommand.getConnection().setDescription(description);


      transitionCreateCommand.setSource((ITransitionSource) source);
      transitionCreateCommand.setTarget((ITransitionTarget) target);

      transitionCreateCommand.setSourceTerminal(sourceTerminal);
      transitionCreateCommand.setTargetTerminal(targetTerminal);

      transitionCreateCommand.setSourceLocation(sourceLocation);
      transitionCreateCommand.setTargetLocation(targetLocation);

      // Lets the transition sub-command remove the source's existing targets before adding this
      // one.
      if (clearExistingTargets)
        transitionCreateCommand.clearPreexistingTargets();

      command = transitionCreateCommand;
    } else if (MessageFlowCreateCommand.isValidMessageFlow(source, target)){
      MessageFlowCreateCommand messageFlowCreateCommand = new MessageFlowCreateCommand();
      // if step creation execute has passed in connection set it
      if (connection != null && connection instanceof IMessageFlow) {
        // On this path the description field set through setDescription is not used. A description
        // is copied only from a supplied connection of another type.
        messageFlowCreateCommand.setMessageFlow((IMessageFlow) connection);
      } else {
        // if no connection passed in then create a new message flow
        IMessageFlow flowConnection = bpdFactory.newMessageFlow();
        if (connection != null) {
          flowConnection.setLineShape(connection.getLineShape());
          flowConnection.setDescription(connection.getDescription());
        }
        messageFlowCreateCommand.setMessageFlow(flowConnection);
      }

      messageFlowCreateCommand.setSource((IMessageFlowSource) source);
      messageFlowCreateCommand.setTarget((IMessageFlowTarget) target);
      messageFlowCreateCommand.setSourceTerminal(sourceTerminal);
      messageFlowCreateCommand.setTargetTerminal(targetTerminal);

      messageFlowCreateCommand.setSourceLocation(sourceLocation);
      messageFlowCreateCommand.setTargetLocation(targetLocation);

      this.command = messageFlowCreateCommand;
    } else if (AnnotationFlowCreateCommand.isValidAnnotationFlow(source, target))
    {
      AnnotationFlowCreateCommand annotationFlowCreateCommand = new AnnotationFlowCreateCommand();
      // if step creation execute has passed in connection set it
      if (connection != null && connection instanceof IAnnotationFlow) {
        // A reused annotation flow is always forced to the BENDPOINT line shape.
        annotationFlowCreateCommand.setAnnotationFlow((IAnnotationFlow) connection);
        ((IAnnotationFlow)connection).setLineShape(IConnectionLine.LineShape.BENDPOINT);
      } else
      {
        // if no connection passed in then create a new annotation flow
        IAnnotationFlow flowConnection = bpdFactory.newAnnotationFlow();
        // BENDPOINT is only the default here. A supplied connection of another type overwrites it
        // with its own shape on the next lines.
        flowConnection.setLineShape(IConnectionLine.LineShape.BENDPOINT);
        if (connection != null) {
          flowConnection.setLineShape(connection.getLineShape());
          flowConnection.setDescription(connection.getDescription());
        }
        annotationFlowCreateCommand.setAnnotationFlow(flowConnection);
      }

      annotationFlowCreateCommand.setSource((IAnnotationFlowSource) source);
      annotationFlowCreateCommand.setTarget((IAnnotationFlowTarget) target);
      annotationFlowCreateCommand.setSourceTerminal(sourceTerminal);
      annotationFlowCreateCommand.setTargetTerminal(targetTerminal);

      annotationFlowCreateCommand.setSourceLocation(sourceLocation);
      annotationFlowCreateCommand.setTargetLocation(targetLocation);

      this.command = annotationFlowCreateCommand;
    }

    // Still null when the pair is valid for none of the three kinds.
    if (command != null) {
      command.execute();
    }
  }

  @Override
  public void undo()
  {
    if (command != null)
      command.undo();
  }

  @Override
  public void redo()
  {
    if (command != null)
      command.redo();
  }
}
