package com.talrero.process.editor.commands;

import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * This command performs a reconnect on a <code>Transition</code>
 */
public class TransitionReconnectCommand extends Command 
{

  /**
   * The specified connection
   */
  private IConnectionLine connection;

  /**
   * The new source Step
   */
  private IStep source;

  /**
   * The terminal for the new source Step
   */
  private Object sourceTerminal;

  /**
   * The new target Step
   */
  private IStep target;

  /**
   * The terminal for the new target Step
   */
  private Object targetTerminal;
  
  /**
   * Command to delete the original connection.
   */
  private Command deleteCommand;

  /**
   * Command to add a new connection.
   */
  private ConnectionCreateCommand addCommand;

  /**
   * The old source Terminal
   */
  private Object oldSourceTerminal;
  /**
   * The old target Terminal
   */
  private Object oldTargetTerminal;
  
  /** Condition on the new Transition */
  private ICondition condition = null;

  /** Type of the new Transition */
  private Object conditionType = null;

  /** Description of the new Transition */
  private String description = null;

  /** The new Transition's source location */
  private Point sourceLoc;
  /** The new Transition's target location */
  private Point targetLoc;

  /** The old source Terminal location */
  private Point oldSrcLoc;
  /** The old target Terminal location */
  private Point oldTgtLoc;

  /**
   * Create a new TransitionReconnectCommand
   * 
   * @param bpdFactory BPDModelFactory
   */
  public TransitionReconnectCommand(IBpdFactory bpdFactory) 
  {
    super();

    // The add command is built once here and receives every source, target, terminal and location
    // setter value, so it is ready to run if execute ends up deleting the old connection.
    addCommand = new ConnectionCreateCommand(bpdFactory);

  }

  /**
   *  Set the connection
   * 
   * @param connection the connection to reconnect
   */
  public void setConnection(final IConnectionLine connection) 
  {
    this.connection = connection;
  }

  /**
   * Sets the source
   * 
   * @param targetStep the source step
   */
  public void setSource(final IStep targetStep) 
  {
    this.source = targetStep;
    this.addCommand.setSource(this.source);
  }

  /**
   * Sets the source terminal on the new connection
   * 
   * @param sourceTerminal the source terminal to set.
   */
  public void setSourceTerminal(final Object sourceTerminal) 
  {
    this.sourceTerminal = sourceTerminal;
    this.addCommand.setSourceTerminal(this.sourceTerminal);
  }
  
  /** 
   * Set the new source location 
   * 
   * @param loc the src location
   */
  public void setSourceLocation(final Point loc)
  {
	  this.sourceLoc = loc;
	  this.addCommand.setSourceLocation(this.sourceLoc);
  }
  
  /** 
   * Set the new target location 
   * 
   * @param loc the target location
   */
  public void setTargetLocation(final Point loc)
  {
	  this.targetLoc = loc;
	  this.addCommand.setTargetLocation(this.targetLoc);
  }
  
  /**
   * Sets the target
   * 
   * @param targetStep the target step
   */
  public void setTarget(final IStep targetStep) 
  {
    this.target = targetStep;
    this.addCommand.setTarget(this.target);
  }

  /**
   * Sets the Terminal for the new target
   * 
   * @param targetTerminal the target terminal to set.
   */
  public void setTargetTerminal(final Object targetTerminal) 
  {
    this.targetTerminal = targetTerminal;
    this.addCommand.setTargetTerminal(this.targetTerminal);
  }

  /**
   *  Returns true if the reconnect is legal, we check if we may create a Transition,
   *   a MessageFlow or an AnnotationFlow.
   * 
   * */
  public boolean canExecute() 
  {
    // Test whether Transition, MessageFlow or AnnotationFlow
    return isValidConnection();
  }

  /**
   * Returns true if the new connection is valid
   * 
   * @return true if a valid connection
   */
  private boolean isValidConnection() 
  {
    // A reconnect is allowed if the new source and target would form any of the three connection
    // kinds, regardless of which kind the existing connection is.
    if (MessageFlowCreateCommand.isValidMessageFlow(source, target))
    {
      return true;
    }

    if (TransitionCreateCommand.isValidSequenceFlow(source, target))
    {
      return true;
    }	
    if (AnnotationFlowCreateCommand.isValidAnnotationFlow(source, target))
    {
      return true;
    }
    return false;
  }

  /**
   * Perform the reconnect
   *
   * @see org.eclipse.gef.commands.Command#execute()
   */

  public void execute() 
  {
    if (connection instanceof ITransition) {
        // Transition
        ITransition transition = (ITransition) connection;
        // Same source and target means only terminals and end points moved; the connection object
        // is edited in place and undo restores the saved values.
        if (source.equals(transition.getSource()) 
            && target.equals(transition.getTarget())) 
        {
  
            // Source and Target are the same as the Transition,
            // so we are just repositioning the connection.
            oldSourceTerminal = transition.getSourceTerminal();
            oldTargetTerminal = transition.getTargetTerminal();

            transition.setSourceTerminal(sourceTerminal);
            transition.setTargetTerminal(targetTerminal);
            // get the old locations
            oldSrcLoc = new Point(transition.getSourceLocation().x,
                    transition.getSourceLocation().y);
            // The old locations are copied into new Points before the setters below run, so undo
            // still has the previous coordinates.
            oldTgtLoc = new Point(transition.getTargetLocation().x,
                    transition.getTargetLocation().y);

            // A null location leaves that end where it was, and undo then writes back the same
            // coordinates.
            if (sourceLoc != null)
            	transition.setSourceLocation(sourceLoc.x, sourceLoc.y);
            if (targetLoc != null)
            	transition.setTargetLocation(targetLoc.x, targetLoc.y);
	        
        } else 
        {
            // Condition, type and description are carried over only when the target changed; if
            // only the source changed they stay null and the new transition gets none.
            if (!target.equals(transition.getTarget())) 
            {
                // The target part has changed, so the Property of the old connection
                // must be copied to the new Transition.
                condition = transition.getCondition();
                conditionType = transition.getType();
                description =   transition.getDescription();
            }
            // A completely new connection has been drawn, so we have to delete
            // the old one and create a new connection with the appropriate source
            // and target.
            DeleteTransitionCommand deleteTransitionCommand = new DeleteTransitionCommand();
            deleteTransitionCommand.setTransition((ITransition) connection);
            deleteTransitionCommand.execute();
            // Setting deleteCommand marks this as a delete-and-recreate reconnect; the block after
            // the type checks and undo both branch on it.
            deleteCommand=deleteTransitionCommand;
        }
    } else if (connection instanceof IMessageFlow)
    {
        // Message Flow
        IConnectionLine messageFlow = connection;

        if (source.equals(messageFlow.getSource())
                && target.equals(messageFlow.getTarget())) 
            {
            // The MessageFlow s/t are the same, so just repositioning
            oldSourceTerminal = messageFlow.getSourceTerminal();
            oldTargetTerminal = messageFlow.getTargetTerminal();

            messageFlow.setSourceTerminal(sourceTerminal);
            messageFlow.setTargetTerminal(targetTerminal);

            // get the old locations
            oldSrcLoc = new Point(messageFlow.getSourceLocation().x,
                    messageFlow.getSourceLocation().y);
            oldTgtLoc = new Point(messageFlow.getTargetLocation().x,
                    messageFlow.getTargetLocation().y);

            if (sourceLoc != null)
            	messageFlow.setSourceLocation(sourceLoc.x, sourceLoc.y);
            if (targetLoc != null)
            	messageFlow.setTargetLocation(targetLoc.x, targetLoc.y);
            
        } 
        else
        {
            // Message Flow has been moved to a new source or target,
            // so delete the old MessageFlow and create a new one
            DeleteMessageFlowCommand deleteMessageFlowCommand = new DeleteMessageFlowCommand();
            deleteMessageFlowCommand
                    .setMessageFlow((IMessageFlow) connection);
            deleteMessageFlowCommand.execute();
            deleteCommand=deleteMessageFlowCommand;
        }
    }
    else if (connection instanceof IAnnotationFlow)
    {
        // AnnotationFlow		
        IAnnotationFlow antFlow = (IAnnotationFlow) connection;

        if (source.equals(antFlow.getSource())
                && target.equals(antFlow.getTarget())) 
            {
            // The AnnotationFlow s/t are the same, so just repositioning
            oldSourceTerminal = antFlow.getSourceTerminal();
            oldTargetTerminal = antFlow.getTargetTerminal();

            antFlow.setSourceTerminal(sourceTerminal);
            antFlow.setTargetTerminal(targetTerminal);

            // get the old locations
            oldSrcLoc = new Point(antFlow.getSourceLocation().x,
                    antFlow.getSourceLocation().y);
            oldTgtLoc = new Point(antFlow.getTargetLocation().x,
                    antFlow.getTargetLocation().y);

            if (sourceLoc != null)
            	antFlow.setSourceLocation(sourceLoc.x, sourceLoc.y);
            if (targetLoc != null)
            	antFlow.setTargetLocation(targetLoc.x, targetLoc.y);
            
        } 
        else
        {
            // AnnotationFlow has been moved to a new source or target,
            // so delete the old AnnotationFlow and create a new one
            DeleteAnnotationFlowCommand deleteAnnotationFlowCommand = new DeleteAnnotationFlowCommand();
            deleteAnnotationFlowCommand
                    .setAnnotationFlow((IAnnotationFlow) connection);
            deleteAnnotationFlowCommand.execute();
            deleteCommand = deleteAnnotationFlowCommand;
        }
    }

    // deleteCommand stays null for in-place moves and for connection types not listed above, so
    // nothing is created in those cases.
    if (deleteCommand != null) 
    {
        addCommand.setSource(source);
        addCommand.setSourceTerminal(sourceTerminal);
        if (sourceLoc != null)
        	addCommand.setSourceLocation(this.sourceLoc);
        else
        	addCommand.setSourceLocation(new Point(connection.getSourceLocation().x,connection.getSourceLocation().y));
        addCommand.setTarget(target);
        addCommand.setTargetTerminal(targetTerminal);
        if (targetLoc != null)
        	addCommand.setTargetLocation(this.targetLoc);
        else
        	addCommand.setTargetLocation(new Point(connection.getTargetLocation().x,connection.getTargetLocation().y));
        addCommand.setConditionType(conditionType);
        addCommand.setCondition(condition);
        addCommand.setDescription(description);
        // The new connection is created only after the old one has been deleted.
        addCommand.execute();
    }
  }

  /**
   * Undo the Reconnect
   *
   * @see org.eclipse.gef.commands.Command#undo()
   */
  public void undo() 
  {
    // addCommand is never null, so in practice this branch is chosen only when execute did an
    // in-place move.
    if ( (deleteCommand == null) || (addCommand == null) ) 
    {
        // reset the connections terminals to the old ones
        if (oldSourceTerminal != null) 
        {
            connection.setSourceTerminal(oldSourceTerminal);    
        }
        if (oldTargetTerminal != null) 
        {
            connection.setTargetTerminal(oldTargetTerminal);
        }
        // set old locations
        if (oldSrcLoc != null)
        	connection.setSourceLocation(oldSrcLoc.x, oldSrcLoc.y);
        if (oldTgtLoc != null)
        	connection.setTargetLocation(oldTgtLoc.x, oldTgtLoc.y);
        
    } else 
    {
        // Undo runs in reverse order: remove the new connection first, then restore the deleted
        // one.
        addCommand.undo();
        deleteCommand.undo();
    }
    super.undo();
  }

}
