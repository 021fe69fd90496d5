/*
 * Opens the wrapper service behind a process step's data mapping in the flow service editor. The
 * constructor branches on the concrete edit part type to pick the step model, the menu label and
 * the wrapper service name. Where a step keeps separate input and output wrappers, mapType decides
 * which one is used. run first needs a connection for the step's logical server, then may save the
 * dirty process depending on a stored preference. It has the generator extension create the
 * wrapper service, and only on success shows the pipeline view, refreshes and opens the service
 * editor; any exception ends in an error dialog.
 */
package com.talrero.process.editor.actions;

import com.softwareag.is.ui.editor.utils.OpenAssetEditorUtils;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.PublishStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.ReplyStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.generation.GenerationUtil;
import com.talrero.process.editor.generation.IWrapperServiceGenerator;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStep;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This action opens wrapper services in the Service Editor.
 * 
 * 
 */
public class OpenFlowServiceEditorAction extends Action {

	EditPart editPart;
	ProcessEditor processEditor;
	IBusinessProcessDiagram bpd;
	/**
	 * Compared by exact, case-sensitive equals with "INPUTMAP" and "OUTPUTMAP" and passed
	 * unchanged to the generator in run; any other value leaves svcName unset for the step kinds
	 * with split wrappers.
	 */
	String mapType = null;
	/**
	 * Stays null when no branch picks a name, which makes run stop with the opening-mapping error.
	 */
	String svcName = null;
	IStep stepModel = null;
	IWrapperServiceGenerator svcGenerator;

	/**
	 * 
	 * @param editPart the edit part of the step
	 * @param processEditor the Process Editor
	 * @param mapType either "INPUTMAP" or "OUTPUTMAP"
	 */
	public OpenFlowServiceEditorAction(EditPart editPart,
			ProcessEditor processEditor, String mapType) {

		this.editPart = editPart;
		this.processEditor = processEditor;
		this.bpd = processEditor.getBusinessProcessDiagram();
		this.mapType = mapType;

		// Reference-process, WMRULE rule, task and manual invokes keep separate input and output
		// wrappers; every other invoke type falls through to the single-wrapper branch at the end.
		if (this.editPart instanceof InvokeStepPart) {
			IInvokeStep stepModel = (IInvokeStep) ((InvokeStepPart) editPart)
					.getStepModel();

			InvokeType type = stepModel.getInvokeType();

			// Reference process invokes pick the input or output wrapper by mapType; the rule
			// branch below does the same, but only for the WMRULE subtype.
			if (type.equals(InvokeType.REFPROCESS)) {
				if (mapType.equals("INPUTMAP")) {
					setText(Messages.getString(
							"EditInputDataMapping.title"));
					svcName = stepModel.getInputWrapperService();
				}
				if (mapType.equals("OUTPUTMAP")) {
					setText(Messages.getString(
							"EditOutputDataMapping.title"));
					svcName = stepModel.getOutputWrapperService();
				}
			}
			
			else if (type == InvokeType.RULE && stepModel.getInvokeSubType() == InvokeSubType.WMRULE) {
				if (mapType.equals("INPUTMAP")) {
					setText(Messages.getString("EditInputDataMapping.title")); 
					svcName = stepModel.getInputWrapperService();
				}
				if (mapType.equals("OUTPUTMAP")) {
					setText(Messages.getString("EditOutputDataMapping.title"));
					svcName = stepModel.getOutputWrapperService();
				}
			}
			else if (type.equals(InvokeType.TASK) || type.equals(InvokeType.MANUAL)) {
				// A task or manual invoke counts as configured when it has a non-empty invoke id
				// or, failing that, a task case; with neither, no label or service name is set
				// here.
				if (stepModel.getInvokeId() != null
						&& !stepModel.getInvokeId().equals("")) {
					if (mapType.equals("INPUTMAP")) {
						setText(Messages.getString(
								"EditInputDataMapping.title"));
						svcName = stepModel.getInputWrapperService();
					}
					if (mapType.equals("OUTPUTMAP")) {
						setText(Messages.getString(
								"EditOutputDataMapping.title"));
						svcName = stepModel.getOutputWrapperService();
					}
				} else if (stepModel.getTaskCase() != null) {
					if (mapType.equals("INPUTMAP")) {
						setText(Messages.getString(
								"EditInputDataMapping.title"));
						svcName = stepModel.getInputWrapperService();
					}
					if (mapType.equals("OUTPUTMAP")) {
						setText(Messages.getString(
								"EditOutputDataMapping.title"));
						svcName = stepModel.getOutputWrapperService();
					}
				}
			} else {
				// Prefers the explicitly set wrapper and falls back to the generated one when it
				// is null or empty, e.g. wrapper "" and generated "svcA" gives "svcA".
				svcName = stepModel.getWrapperService();
				if (svcName == null || svcName.equals("")) {
					svcName = stepModel.getGeneratedWrapperService();
				}
				setText(Messages.getString("EditDataMapping.title"));
			}

			// Kept for run, which reads its logical server and hands it to the generator.
			this.stepModel = stepModel;
		} else if (this.editPart instanceof PublishStepEditPart) {
			IPublishStep stepModel = (IPublishStep) ((PublishStepEditPart) editPart)
					.getStepModel();
			// Publish, reply, receive and signal event steps all follow this same single-wrapper
			// rule and get the generic data mapping label.
			svcName = stepModel.getWrapperService();
			if (svcName == null || svcName.equals("")) {
				svcName = stepModel.getGeneratedWrapperService();
			}
			setText(Messages.getString("EditDataMapping.title"));

			this.stepModel = stepModel;

		} else if (this.editPart instanceof ReplyStepPart) {
			IReplyStep stepModel = (IReplyStep) ((ReplyStepPart) editPart)
					.getStepModel();
			svcName = stepModel.getWrapperService();
			if (svcName == null || svcName.equals("")) {
				svcName = stepModel.getGeneratedWrapperService();
			}
			setText(Messages.getString(
					"EditDataMapping.title"));

			this.stepModel = stepModel;

		} else if (this.editPart instanceof ReceiveStepPart) {
			IReceiveStep stepModel = (IReceiveStep) ((ReceiveStepPart) editPart)
					.getStepModel();
			svcName = stepModel.getWrapperService();
			if (svcName == null || svcName.equals("")) {
				svcName = stepModel.getGeneratedWrapperService();
			}
			setText(Messages.getString("EditDataMapping.title"));

			this.stepModel = stepModel;

		} else if (this.editPart instanceof SignalEventStepEditPart) {
			ISignalEventStep stepModel = (ISignalEventStep) ((SignalEventStepEditPart) editPart)
					.getStepModel();

			svcName = stepModel.getWrapperService();
			if (svcName == null || svcName.equals("")) {
				svcName = stepModel.getGeneratedWrapperService();
			}
			setText(Messages.getString("EditDataMapping.title"));

			this.stepModel = stepModel;

		} else if (this.editPart instanceof ContainerStepPart) {
			IContainerStep stepModel = (IContainerStep) ((ContainerStepPart) editPart)
					.getStepModel();

			// Container steps set the model before the mapType checks, so stepModel is non-null
			// even when mapType matches neither value and svcName stays null.
			this.stepModel = stepModel;
			if (mapType.equals("INPUTMAP")) {
				setText(Messages.getString(
						"EditInputDataMapping.title"));
				svcName = stepModel.getInputWrapperServiceName();
			}
			if (mapType.equals("OUTPUTMAP")) {
				setText(Messages.getString(
						"EditOutputDataMapping.title"));
				svcName = stepModel.getOutputWrapperServiceName();
			}
		}
	}

	@Override
	public void run() {
		try {
			// Without a client for the step's logical server nothing can be generated or opened,
			// so the user is told and the action stops.
			if (ISConnectionUtil.getISClientByLogicalServer(stepModel.getLogicalServer()) == null) {
				MessageDialog.openInformation(processEditor.getEditor()
						.getShell(), Messages.getString("EditDataMapping.title"), Messages
						.getString("EditDataMapping.ISConnectionRequired"));
				return;
			}
			
			// Saving is considered only when the label is an input or output mapping title, i.e.
			// for the split-wrapper step kinds, and only if the editor has unsaved changes.
			if (processEditor.isDirty() && !getText().equals(Messages.getString("EditDataMapping.title"))) {
				IPreferenceStore prefStore = ProcessEditorPlugin.getDefault().getPreferenceStore();
				boolean saveProcess = false;
				
				// The preference holds "prompt", "always" or "never"; with "prompt" the user is
				// asked, and ticking the toggle stores the answer so later runs skip the dialog,
				// e.g. Yes plus toggle stores "always".
				if (prefStore.getString("pref_save_on_generation").equals("prompt")) {
					MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(processEditor.getSite().getShell(),
																							   null,
																							   Messages.getString("EditDataMapping.SaveProcessPrompt",new Object[] {bpd.getProcessName()}),
																							   Messages.getString("EditDataMapping.DoNotAskAgain"),
																							   false,
																							   prefStore,
																							   "pref_save_on_generation");
					if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
						saveProcess = true;
						if (dialog.getToggleState()) //Set preference
						{
							prefStore.setValue("pref_save_on_generation", "always");						
						}
					} 
					else {
						if (dialog.getToggleState()) //Set preference
						{
							prefStore.setValue("pref_save_on_generation", "never");						
						}
					}
				}
					
				// Either a stored "always" or a Yes in this run saves; "never" or a plain No
				// leaves the process unsaved and generation goes on.
				if (prefStore.getString("pref_save_on_generation").equals("always") || saveProcess) {
					processEditor.doSave(null);
				}
			}
			// Checked after the save step, so an unset service name still lets the process be
			// saved before the error is shown.
			if (stepModel == null || svcName == null) {
				throw new Exception(
						com.talrero.process.editor.properties.ui.Messages
						.getString("InputOutputMappingEdit.ErrorOpeningMappingService"));
			}

			svcGenerator = GenerationUtil.getWrapperServiceGeneratorExtension();
			// When creation returns false the action ends without opening anything and without a
			// message.
			if (svcGenerator.createWrapperService(stepModel, bpd, mapType)) {

				IWorkbenchWindow window = ProcessEditorPlugin.getDefault()
											 .getWorkbench().getActiveWorkbenchWindow();
				
				//show up the pipeline view
				window.getActivePage().showView("com.softwareag.is.pipeline.view.views.PipelineView");
				
				// Refresh uses the same name and logical server that the editor is then opened
				// with, together with the process's package name.
				ProcessEditorUtils.refreshISAssetEditor(svcName, stepModel.getLogicalServer());
				
				//open up the editor
				OpenAssetEditorUtils.openFlowServiceEditor(stepModel.getLogicalServer(), bpd.getPackageName(), svcName);
			}

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			e.printStackTrace();
			// The message is prefixed with the service name, so a missing name shows as "null:"
			// followed by the exception text.
			MessageDialog
			.openError(
					new Shell(),
					com.talrero.process.editor.properties.ui.Messages
					.getString("InputOutputMappingEdit.ErrorOpeningMappingService"),
					svcName + ":" + e.getMessage());
		}
	}
}
