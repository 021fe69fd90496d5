/*
 * Decides whether a process diagram needs metadata and guards that work with the asset publisher's
 * read-write lock. needsMetadataInformation scans one internal pool of the diagram set by setBpd.
 * canRun tries to take the lock and records success in lockAquired. cleanup releases the lock only
 * when that flag is set, so canRun and cleanup are meant to be called as a pair. displayWarningMsg
 * asks the user whether to proceed.
 */
package com.talrero.process.editor.utils;

import com.softwareag.metadata.eclipse.extractor.framework.AssetPublisherPlugin;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MetadataExtractionValidator {

    /**
     * Starts false, so cleanup releases the lock only after canRun has acquired it.
     */
    private boolean lockAquired = false;
    /**
     * Diagram inspected by needsMetadataInformation; while it is null that method reports false.
     */
    private IBusinessProcessDiagram bpd = null;

    public IBusinessProcessDiagram getBpd() {
        return bpd;
    }

    public void setBpd(final IBusinessProcessDiagram bpd) {
        this.bpd = bpd;
    }

    /**
     * Returns the outcome of a try-acquire on the same lock canRun uses, without touching
     * lockAquired; an interrupt prints the trace and yields false.
     */
    public boolean isMetadataExtractionInProgress() {
        try {
            return AssetPublisherPlugin.getDefault().tryAcquireAssetPublisherReadWriteLock(); 
        } catch (InterruptedException e) {
            // ignore
            e.printStackTrace();
        }
        return false;
    }

    protected boolean needsMetadataInformation() {
        if (bpd == null) {
            return false;
        }
        // Only the single internal pool chosen by BpdUtil is examined, and a diagram without one
        // needs no metadata.
        IPool pool = BpdUtil.getAnInternalPool(bpd);
        if (pool == null) {
            return false;
        }
        // Returns true at the first matching invoke step, so the scan stops early; non-invoke
        // steps are skipped.
        Collection<IStep> steps = pool.getMasterStepsMap().values();
        for (IStep step : steps) {
            if (step instanceof IInvokeStep) {
                IInvokeStep invoke = (IInvokeStep) step;
                // Only the TASK, MANUAL and REFPROCESS invoke types count as needing metadata.
                if (invoke.getInvokeType() == IInvokeStep.InvokeType.TASK
                        || invoke.getInvokeType() == IInvokeStep.InvokeType.MANUAL
                        || invoke.getInvokeType() == IInvokeStep.InvokeType.REFPROCESS) {
                    return true;
                }
            }
        }
        return false;
    }
    
    protected boolean canRun() {
        try {
            // Overwrites the flag; an interrupt leaves the previous value and reports false.
            lockAquired = AssetPublisherPlugin.getDefault().tryAcquireAssetPublisherReadWriteLock(); 
        } catch (InterruptedException e) {
            // ignore
            e.printStackTrace();
            return false;
        }
        return lockAquired;
    }

    protected boolean displayWarningMsg() {
        // openConfirm returns true when the user presses OK and false on Cancel or close; the
        // dialog gets a fresh Shell as parent.
        boolean extractMetadata = MessageDialog.openConfirm(new Shell(),
                Messages.getString("ProcessEditorUtils.MetadataExtractionTitle"), Messages //$NON-NLS-1$
                        .getString("ProcessEditorUtils.MetadataExtractionMsg")); //$NON-NLS-1$
        return extractMetadata;
    }

    protected void cleanup() {
        // The flag is cleared before the release, so a second cleanup call does not release the
        // lock again.
        if (lockAquired) {
            lockAquired = false;
            AssetPublisherPlugin.getDefault().releaseAssetPublisherReadWriteLock();
        }
    }
}
