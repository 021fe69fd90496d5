/*
 * Removes one message flow from the diagram it belongs to and adds it back on undo. setMessageFlow
 * must be called before execute.
 */
package com.talrero.process.editor.commands;

import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IMessageFlow;

import org.eclipse.gef.commands.Command;

public class DeleteMessageFlowCommand extends Command {

  private IMessageFlow messageFlow;

  private IBusinessProcessDiagram bpd;

  public void setMessageFlow(IMessageFlow messageFlow) {
    this.messageFlow = messageFlow;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.gef.commands.Command#execute()
   */
  @Override
  public void execute() {
    // The diagram is looked up at execute time and kept, so undo adds the flow back to that same
    // diagram. If it is null, nothing is removed and undo does nothing.
    bpd = messageFlow.getBusinessProcessDiagram();
    if(bpd != null)
      bpd.removeMessageFlow(messageFlow);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.gef.commands.Command#undo()
   */
  @Override
  public void undo() {
    if(bpd != null)
      bpd.addMessageFlow(messageFlow);
  }
}
