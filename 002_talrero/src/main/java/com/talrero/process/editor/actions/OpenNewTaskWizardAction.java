/*
 * Creates a new task type through the editor's IWmTde for an invoke step, then turns the step into
 * a TASK invoke pointing at that task. Two environment data items are added to both the diagram
 * and the step. The action also listens to the step, marking the editor dirty when the invokeId or
 * invokeName property changes.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.wmtde.IPart;
import com.talrero.process.editor.wmtde.ITaskInfo;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OpenNewTaskWizardAction extends Action implements
		PropertyChangeListener {

	IWmTde wmTde;
	IInvokeStep invokeStep;
	String processId;
	ProcessEditor processEditor;
	
	public OpenNewTaskWizardAction(IInvokeStep invokeStep, ProcessEditor processEditor) {
		this.invokeStep = invokeStep;
		// Registered once in the constructor, so every later invokeId or invokeName change on this
		// step reaches propertyChange.
		this.invokeStep.addPropertyChangeListener(this);
		this.processEditor = processEditor;
		
		// May be null, in which case run only shows the task-feature error and changes nothing.
		wmTde = this.processEditor.getWmTde();
		processId = this.processEditor.getBusinessProcessDiagram().getProcessId();
		
		setText(Messages.getString("OpenNewTaskWizardAction.newTask"));
		setToolTipText(Messages.getString("OpenNewTaskWizardAction.newTaskToolTip"));
		setId("newTaskActionId");
	}
	
	@Override
	public void run() {
		
	
	    if (wmTde == null) {
	      displayTaskFeatureNotFoundMsg();
	      return;
	    }
	    // The step's current input and output data become the parts of the new task type, so they
	    // must be in place before the task is created.
	    List<IPart> inputParts = WmTdeUtil.makeTdeParts(invokeStep.listInputLogicalData());
	    List<IPart> outputParts = WmTdeUtil.makeTdeParts(invokeStep.listOutputLogicalData());
	    ITaskInfo taskInfo = wmTde.newTaskType(invokeStep.getName(), processId, inputParts, outputParts);

	    // The task's id, display name and project are copied onto the step only after newTaskType
	    // returns.
	    invokeStep.setInvokeType(IInvokeStep.InvokeType.TASK);
	    invokeStep.setInvokeId(taskInfo.getTaskTypeId());
	    invokeStep.setInvokeName(taskInfo.getTaskTypeDisplayName());
	    invokeStep.setInvokeContainer(taskInfo.getTaskProject().toString());
	  
	    IBpdFactory bpdFactory = processEditor.getBpdFactory();
	    IBusinessProcessDiagram bpd = processEditor.getBusinessProcessDiagram();
	    
	    ILogicalDataItem inputEnv = bpdFactory.newLogicalDataItem();
	    // Names derive from the step name, e.g. step "Approve" yields "ApproveInputEnv" and
	    // "ApproveOutputEnv".
	    String inputEnvName = invokeStep.getName() + "InputEnv";
	    inputEnv.setDisplayName(inputEnvName);
	    inputEnv.setLogicalDataItemName(inputEnvName);
	    inputEnv.setType(IModelerConstants.TASK_ENV_INPUT_TYPE);
	    // Each item is registered on the diagram as well as attached to the step's input or output
	    // list.
	    bpd.addLogicalDataItem(inputEnv);
	    invokeStep.addInputLogicalData(inputEnv);
	    
	    ILogicalDataItem outputEnv = bpdFactory.newLogicalDataItem();
	    String outputEnvName = invokeStep.getName() + "OutputEnv";
	    outputEnv.setDisplayName(outputEnvName);
	    outputEnv.setLogicalDataItemName(outputEnvName);
	    outputEnv.setType(IModelerConstants.TASK_ENV_OUTPUT_TYPE);
	    bpd.addLogicalDataItem(outputEnv);
	    invokeStep.addOutputLogicalData(outputEnv);
	  }

	  private void displayTaskFeatureNotFoundMsg() {
	    MessageDialog.openError(
	        Display.getCurrent().getActiveShell(),
	        Messages.getString("error.taskwizard.title"), Messages
	            .getString("error.taskfeature.msg"));
	  }

	public void propertyChange(PropertyChangeEvent evt) {
        // Only invokeId and invokeName changes mark the editor dirty; other property names are
        // ignored.
        if(processEditor != null){
		if (evt.getPropertyName().equals("invokeId")
				|| evt.getPropertyName().equals("invokeName")) {
			processEditor.setDirty(true);
		}
	  }
	}
}
