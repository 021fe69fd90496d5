/*
 * Uploads the process diagram of the active editor as metadata through MetadataDeployer, as a
 * workbench action. run first validates the diagram. In PRT mode it then deploys straight away on
 * the injected progress monitor, with no dialogs. Otherwise it checks the audit database, refuses
 * uploads that clash with earlier generation or upload records, offers to save, deploys under a
 * progress dialog and then walks the referenced processes. Referenced processes are uploaded by
 * swapping the editor field and calling run again, so editor and bpd are shared, changing state,
 * and refProcessesInProgress tracks the chain of references being uploaded. In PRT mode
 * setProgressMoniotor must be called before run.
 */
package com.talrero.process.metadatadeployer.actions;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.metadatadeployer.Messages;
import com.talrero.process.metadatadeployer.MetadataDeployer;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.metadatadeployer.preferences.DatabaseConnectionPreferenceUtil;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessGraphUIValidator;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class UploadMetadataAction implements IWorkbenchWindowActionDelegate {

    /**
     * Editor whose diagram is uploaded. It is set by setActiveEditor, replaced on every selection
     * change, and pointed at a referenced process editor while uploadReferencedProcess recurses.
     */
    private IEditorPart editor;

    /**
     * When true, run skips the database checks, the save prompt, the referenced-process walk and
     * the result dialogs, and validation errors are thrown instead of shown; nothing in this class
     * resets it.
     */
    private boolean prtProcess = false;

    /**
     * Used only on the PRT path, where run hands it to the deployment runnable; the dialog path
     * supplies its own monitor.
     */
    private IProgressMonitor progressMonitor;

    /**
     * Diagram of the editor being processed; a nested run for a referenced process overwrites it,
     * and getValidationError reads this field rather than its argument.
     */
    private IBusinessProcessDiagram bpd;

    /**
     * Passed unchanged to each MetadataDeployer built by createRunnable.
     */
    private IGeneratorConnectionManager connMgr;

    /**
     * Invoke ids of referenced processes whose upload is in progress on the current recursion
     * chain; an id already here is skipped, so a chain such as A to B to A to B stops instead of
     * recursing without end.
     */
    private final Set<String> refProcessesInProgress = new HashSet<String>();

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.editor = targetEditor;
    }

    public void setPRTProcessType() {
        prtProcess = true;
    }

    public void setProgressMoniotor(IProgressMonitor pm) {
        progressMonitor = pm;
    }

    public void setGeneratorConnectionManager(IGeneratorConnectionManager connMgr) {
        this.connMgr = connMgr;
    }

    /**
     * Does nothing unless the editor is a ProcessEditor. Outcomes are collected in a MultiStatus
     * and only its last child is reported in the finally block, so a rejected validation or an
     * early return adds no child and shows no further dialog.
     */
    public void run(IAction action) {
        if (editor == null) {
            return;
        }

        if (editor instanceof ProcessEditor) {
            final ProcessEditor processEditor = ((ProcessEditor) editor);
            bpd = processEditor.getBusinessProcessDiagram();

            String title = Messages.getString("UploadMetadataAction_Dialog_Title") + " "
                    + editor.getTitle();

            MultiStatus status = new MultiStatus(
                    "com.talrero.process.editor", IStatus.OK,
                    Messages.getString("UploadMetadataAction_Dialog_Title"),
                    null);
            try {

                // Validation returns whether the upload may go on.
                boolean valid = validateGraphUI(bpd);
                if (valid) {
                    if (prtProcess) {
                        // PRT path: deploys synchronously on the monitor set by
                        // setProgressMoniotor, without the connectivity check or the save step.
                        IRunnableWithProgress runnable = createRunnable(status);
                        runnable.run(progressMonitor);
                    } else {
                        if (!testDbConnectivity()) {
                            throw new Exception(Messages.getString("UploadMetadataAction.dbConnectionError"));
                        }

                        // A generation record for this id and version marks the process as PRT,
                        // which is not uploaded here; the info dialog ends run with no status
                        // child, so no result dialog follows.
                        boolean isPRTProcess = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties()).generationRecordExists(bpd.getProcessId(), bpd.getProcessVersion());
                        if (isPRTProcess) {
                            MessageDialog.openInformation(editor.getSite().getShell(), null, Messages.getString("UploadMetadataAction.cannotUploadPRTAsBAM", new Object[]{bpd.getProcessName()}));
                            return;
                        } else{
                            // Example: an upload exists for id P version 2. Uploading P version 2
                            // again passes; P version 3 is refused because an upload for P exists
                            // at another version; a P never uploaded passes both checks.
                            boolean versionNotChanged = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties()).processUploadExists(bpd.getProcessId(), bpd.getProcessVersion()); 
                            if (!versionNotChanged){
                                boolean processFound = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties()).processUploadExists(bpd.getProcessId());
                                if (processFound){
                                    MessageDialog.openInformation(editor.getSite().getShell(), null, Messages.getString("UploadMetadataAction.cannotUploadDifferentVersionAsBAM", new Object[]{bpd.getProcessName()}));
                                    return;
                                }                           
                            }
                        }
                        // Check for unsaved changes before upload.
                        if (processEditor.isDirty()) {
                            // Set when the user answers Yes, so this one upload saves even if the
                            // preference itself is not changed to always.
                            boolean ignoreSaveOption = false;

                            IPreferenceStore prefStore = ProcessEditorPlugin
                                    .getDefault().getPreferenceStore();
                            String preference = prefStore
                                    .getString("pref_save_on_generation");

                            // Only the value prompt opens the dialog; always saves silently below,
                            // and any other value, including never or unset, uploads without
                            // saving.
                            boolean prompt = preference
                                    .equals("prompt");
                            if (prompt) {

                                MessageDialogWithToggle dialog = MessageDialogWithToggle
                                        .openYesNoQuestion(
                                                editor.getSite().getShell(),
                                                Messages.getString("UploadMetadataAction.windowTitle.question"),
                                                Messages.getString("GenerationPreference.SaveProcessPrompt", new Object[]{bpd.getProcessName()}),
                                                Messages.getString("GenerationPreference.DoNotAskAgain"),
                                                false,
                                                prefStore,
                                                "pref_save_on_generation");

                                // Yes saves now; a ticked toggle turns the answer into a lasting
                                // always or never, so later uploads do not ask.
                                if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                                    // Perform the save
                                    ignoreSaveOption = true;
                                    if (dialog.getToggleState()) {
                                        prefStore
                                                .setValue(
                                                        "pref_save_on_generation",
                                                        "always");
                                    }
                                } else if (dialog.getToggleState()) {

                                    prefStore
                                            .setValue(
                                                    "pref_save_on_generation",
                                                    "never");

                                }

                            }

                            if (prefStore
                                    .getString(
                                            "pref_save_on_generation")
                                    .equals("always")
                                    || ignoreSaveOption) {
                                editor.doSave(null);
                            }

                        }

                        IRunnableWithProgress runIt = createRunnable(status);
                        // fork is false, so deployment runs in the UI thread while the dialog is
                        // shown, and cancel is enabled; a failure thrown by the runnable reaches
                        // the catch below.
                        ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
                        progressMonitorDialog.run(false, true, runIt);
                        // Referenced processes are handled only after this process deploys without
                        // throwing, and each one goes through the whole run flow, including its
                        // own references; nested runs overwrite the bpd field.
                        uploadReferencedProcess(bpd,action);
                    }

                    // The success text names the process held in bpd at this point, which is after
                    // uploadReferencedProcess has returned.
                    IStatus doneStatus = new Status(
                            IStatus.OK,
                            "com.talrero.process.editor",
                            Status.OK,
                            Messages.getString(
                                    "UploadMetadataAction_Success_Message",
                                    new Object[]{bpd.getProcessName()}), null);
                    status.add(doneStatus);
                }
            } catch (Exception e) {
                // The error status is added before the rethrow so the finally block can show it;
                // the RuntimeException then reaches the caller, which for a referenced process is
                // uploadReferencedProcess.
                IStatus exitStatus = new Status(
                        IStatus.ERROR,
                        "com.talrero.process.editor",
                        1,
                        Messages.getString("UploadMetadataAction_Failure_Message", new Object[]{bpd.getProcessName()}),
                        e);
                status.add(exitStatus);
                throw new RuntimeException(e);
            } finally {
                // In PRT mode nothing is shown here; the caller gets only the normal return or the
                // exception.
                if (status.getChildren() != null && status.getChildren().length > 0 && !prtProcess) {
                    IStatus lastStatus = status.getChildren()[status.getChildren().length - 1];
                    if (lastStatus.isOK()) {
                        MessageDialog.openInformation(
                                editor.getSite().getShell(), title,
                                lastStatus.getMessage());
                    } else {
                        // Error text is the failure message, a colon, a line break and the
                        // exception's string form.
                        MessageDialog.openError(editor.getSite().getShell(),
                                title, lastStatus.getMessage() + ": " + "\n"
                                        + lastStatus.getException());
                    }
                }
            }
        }
    }

    //
    // Validates the model and returns whether processing may continue.
    //
    protected boolean validateGraphUI(IBusinessProcessDiagram bpd)
            throws Exception {
        ProcessGraphUIValidator graphValidator = new ProcessGraphUIValidator(
                bpd);
        boolean valid = graphValidator.validate();
        String warning = getValidationWarning(graphValidator);

        // With errors the dialog result is ignored and false is returned, while in PRT mode
        // showValidationMessages throws instead; any warnings are appended to the error text after
        // a heading.
        if (!valid) {
            String message = getValidationError(graphValidator);

            if (warning != null) {
                message += "\n\n"
                        + Messages.getString("UploadMetadataAction.Wranings")
                        + warning;
            }

            showValidationMessages(message, valid);
        } else if (warning != null) {
            String message = Messages.getString("UploadMetadataAction.validationWraning", new Object[]{bpd.getProcessName()});
            message += warning;
            valid = showValidationMessages(message, valid);
        }

        return valid;
    }

    /**
     * Collects only ERROR entries of the error stack, skipping nulls, one per line after a heading
     * naming the process in the bpd field; returns null when none remain. Example: errors A and B
     * give the heading followed by a line break, A, a line break and B.
     */
    private String getValidationError(ProcessGraphUIValidator validator) {
        String errorStr = null;
        if (validator == null) {
            return errorStr;
        }

        List<ModelErrorInfo> modelErrors = validator.getErrorStack();
        if (modelErrors == null || modelErrors.size() == 0) {
            return errorStr;
        }

        StringBuffer errorBuff = new StringBuffer();
        for (int i = 0; i < modelErrors.size(); i++) {
            ModelErrorInfo error = modelErrors.get(i);
            if (error == null) {
                continue;
            }
            ModelErrorInfo.ErrorType errorType = error.getErrorType();
            if (errorType.equals(ModelErrorInfo.ErrorType.ERROR)) {
                errorBuff.append("\n" + error.getLocalizedErrorMsg());
            }
        }

        if (errorBuff.length() > 0) {
            errorStr = Messages.getString("UploadMetadataAction.validationError", new Object[]{bpd.getProcessName()}) + errorBuff.toString();
        }

        return errorStr;
    }

    /**
     * Works like getValidationError for WARNING entries of the warning stack but adds no heading,
     * since validateGraphUI prepends its own; returns null when none remain.
     */
    private String getValidationWarning(ProcessGraphUIValidator validator) {
        String warningStr = null;
        if (validator == null) {
            return warningStr;
        }

        List<ModelErrorInfo> modelErrors = validator.getWarningStack();
        if (modelErrors == null || modelErrors.size() == 0) {
            return warningStr;
        }

        StringBuffer warningBuff = new StringBuffer();
        for (int i = 0; i < modelErrors.size(); i++) {
            ModelErrorInfo error = modelErrors.get(i);
            if (error == null) {
                continue;
            }
            ModelErrorInfo.ErrorType errorType = error.getErrorType();
            if (errorType.equals(ModelErrorInfo.ErrorType.WARNING)) {
                warningBuff.append("\n" + error.getLocalizedErrorMsg());
            }
        }

        if (warningBuff.length() > 0) {
            warningStr = warningBuff.toString();
        }

        return warningStr;
    }

    //
    // Shows validation messages. Errors are shown (or thrown for PRT
    // processes); warnings are shown and the user is asked whether to
    // continue. Returns whether the upload should continue.
    //
    private boolean showValidationMessages(String message, boolean valid)
            throws Exception {
        // Stays true on the error path outside PRT mode, where validateGraphUI ignores the result
        // and returns false anyway.
        boolean continueUpload = true;

        if (!valid) {
            if (prtProcess) {
                throw new Exception(message);
            }
            MessageDialog.openError(editor.getSite().getShell(), Messages.getString("UploadMetadataAction.windowTitle.error"), message);
        } else if (!prtProcess) {
            continueUpload = MessageDialog.openConfirm(editor.getSite().getShell(), Messages.getString("UploadMetadataAction.windowTitle.warning"), message + "\n\n" + Messages.getString("UploadMetadataAction.continueUpload"));
        }

        return continueUpload;
    }

    /**
     * Scans the steps of the pool returned by BpdUtil.getAnInternalPool for invoke steps of type
     * REFPROCESS with a non-empty id not already on the chain, and uploads each one the user
     * agrees to by recursing into run.
     */
    private void uploadReferencedProcess(IBusinessProcessDiagram bpd,IAction action){
        IPool canvasPool = BpdUtil.getAnInternalPool(bpd);
        List<IStep> steps = canvasPool.getStepList();
        IStep aStep;
        for (final Iterator<IStep> iter = steps.listIterator(); iter.hasNext();) {
            aStep = iter.next();
            if (aStep instanceof IInvokeStep && 
                ((IInvokeStep) aStep).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS)) {
                String refProcId = ((IInvokeStep) aStep).getInvokeId();
                if (refProcId!=null && !refProcId.equals("") && !refProcessesInProgress.contains(refProcId)){
                    if (shouldUploadReferencedProcess(refProcId, ((IInvokeStep) aStep).getName())) {
                        IEditorPart activeEditor = null;
                        try{
                            // The current editor is kept so it can be restored and reactivated
                            // whatever the nested upload does.
                            activeEditor = editor;
                            refProcessesInProgress.add(refProcId);
                            this.editor = (ProcessEditor)ProcessEditorUtils.openProcessEditor(refProcId);
                            // The nested run reuses this object, so validation, the database
                            // checks, the save prompt and the dialogs all apply to the referenced
                            // process, and its own references recurse further.
                            run(action);
                        }
                        catch(Exception e){
                            // A failure in one referenced upload is printed and swallowed, so the
                            // remaining steps are still scanned.
                            e.printStackTrace();
                        }
                        finally{
                            assert(activeEditor!=null);
                            // Removing the id lets a later step that references the same process
                            // upload it again.
                            refProcessesInProgress.remove(refProcId);
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(activeEditor);
                            this.editor = activeEditor;
                        }
                    }
                }
            }
       }
}
    
    /**
     * Decides from the promptGenerateReferencedProcess preference; its first argument receives the
     * invoke id. never gives false, prompt asks the user, and any other value, including always or
     * unset, gives true.
     */
    private boolean shouldUploadReferencedProcess(String refProcName, String stepName) {
        IPreferenceStore prefStore = ProcessEditorPlugin.getDefault().getPreferenceStore();
        String uploadPreference = prefStore.getString("promptGenerateReferencedProcess");
        boolean genRefProc = true;
        if (uploadPreference.equals("prompt")) {
            String message = Messages.getString("UploadMetadataAction.UploadReferencedProcessDialogMessage", new Object[]{refProcName, stepName});
            MessageDialogWithToggle dialog = MessageDialogWithToggle
                    .openYesNoQuestion(
                            ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                            Messages.getString("UploadMetadataAction.windowTitle.question"),
                            message,
                            Messages.getString("GenerationPreference.DoNotAskAgain"),
                            false,
                            ProcessEditorPlugin.getDefault().getPreferenceStore(),
                            "promptGenerateReferencedProcess");

            // No declines, and with the toggle ticked the preference becomes never; Yes with the
            // toggle ticked makes it always.
            if (dialog.getReturnCode() == IDialogConstants.NO_ID) {
                genRefProc = false;
                if (dialog.getToggleState()) {
                    prefStore.setValue("promptGenerateReferencedProcess", "never");
                }
            } else if (dialog.getToggleState()) {
                prefStore.setValue("promptGenerateReferencedProcess", "always");
            }
        } else if (uploadPreference.equals("never")) {
            genRefProc = false;
        }
        return genRefProc;
    }
    
    
    /**
     * Opens a fresh connection from the stored database properties only to test it; run throws on
     * false, so nothing is deployed.
     */
    protected boolean testDbConnectivity() {
        ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(DatabaseConnectionPreferenceUtil.getInstance().getDbProperties());
        return jdbcConn.testDBConn();
    }

    /**
     * The runnable reads editor when it runs, not when it is created, so the diagram and the
     * absolute OS path of its file belong to whichever editor is current then; the editor input
     * must be an IFileEditorInput or the cast fails.
     */
    private IRunnableWithProgress createRunnable(final MultiStatus status) {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {

                // Six units are declared but only one is reported before localJDBCDeploy; done in
                // the finally block closes the task either way.
                monitor.beginTask("", 6);
                monitor.setTaskName(Messages.getString("UploadMetadataAction_ProgressStatus"));
                try {

                    ProcessEditor processEditor = (ProcessEditor) editor;
                    MetadataDeployer metadataDeployer = new MetadataDeployer(
                            ((ProcessEditor) editor)
                            .getBusinessProcessDiagram(),
                            ((IFileEditorInput) processEditor.getEditorInput()).getFile().getLocation().makeAbsolute().toOSString(),
                            new ProcessAuditJDBCConnection(
                                    DatabaseConnectionPreferenceUtil
                                    .getInstance().getDbProperties()),
                            connMgr, processEditor);
                    if (prtProcess) {
                        metadataDeployer.setPRTProcessType();
                    }
                    monitor.worked(1);
                    metadataDeployer.localJDBCDeploy();
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                } finally {
                    monitor.done();
                }
            }

        };
        return runnable;
    }

    /**
     * Runs on every selection change, so editor follows the active editor rather than the one
     * given to setActiveEditor; if that editor is not a ProcessEditor, run does nothing.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Assign the active editor.
        editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
         
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {

    }

}
