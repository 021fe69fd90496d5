package com.talrero.process.editor.properties.ui.editors;

/**
 * Container to hold information about steps, ordered by step name.
 */
public class StepResubmitDetails implements Comparable<StepResubmitDetails> {
    /**
     * Is resubmit enabled for this step
     */
    private boolean enabledForResubmit = false;
    /**
     * Step ID (engine identifier)
     */
    private String stepID = ""; //$NON-NLS-1$
    /**
     * Step Name (display name)
     */
    private String stepName = ""; //$NON-NLS-1$

    public boolean isEnabledForResubmit() {
        return enabledForResubmit;
    }

    public void setEnabledForResubmit(boolean inEnabledForResubmit) {
        this.enabledForResubmit = inEnabledForResubmit;
    }

    public String getStepID() {
        return stepID;
    }

    public void setStepID(String inStepID) {
        this.stepID = inStepID;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String inStepName) {
        this.stepName = inStepName;
    }

    /**
     * Ordering uses only the step name; steps with the same name compare as equal even when their
     * IDs differ, and a null name throws NullPointerException.
     */
    @Override
    public int compareTo(StepResubmitDetails arg0) {
        return this.getStepName().compareTo(arg0.getStepName());
    }
}
