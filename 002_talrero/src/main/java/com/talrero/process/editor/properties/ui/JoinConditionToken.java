package com.talrero.process.editor.properties.ui;

/**
 * Holds one join-condition token that refers to the transition coming from a given step.
 * getExpression returns the machine form, "Transition-From-" followed by the step id.
 * getLocalizedExpression returns the display form: the localized transition label, a dash, then
 * the step name, or the step id when there is no name. Both forms are rebuilt from stepID and
 * stepName on each call, and toString returns the last display form that was computed or set.
 */
public class JoinConditionToken {

    private String expression;
    private String localizedExpression;
    private String stepID = null;
    private String stepName = null;
    private String additionalInfo = null;

    /**
     * Read from the message bundle once, when the class is loaded.
     */
    private static final String  TRANSITION_FROM_DISPLAY = Messages.getString("Joins.Properties.Transition.txt"); //$NON-NLS-1$
    public static final String TRANSITION_FROM = "Transition-From-"; //$NON-NLS-1$

    public JoinConditionToken(String stepID, String stepName) {
        this.stepID = stepID;
        this.stepName = stepName;
    }

    /**
     * @return the expression
     */
    public String getExpression() {
        
        // Built from stepID alone on each call; for example, step id "S1" gives
        // "Transition-From-S1".
        return new StringBuilder(TRANSITION_FROM).append(stepID).toString();
    }

    /**
     * @param expression the expression to set
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * @return the localizedExpression
     */
    public String getLocalizedExpression() {
        // A null or empty name falls back to the id. For example, name "Approve" gives the label,
        // "-", then "Approve"; no name and id "S1" gives the label, "-", then "S1".
        if (stepName == null || stepName.length()==0)
            localizedExpression = new StringBuilder(String.valueOf(TRANSITION_FROM_DISPLAY)).append("-").append(stepID).toString(); //$NON-NLS-1$
        else 
            localizedExpression = new StringBuilder(String.valueOf(TRANSITION_FROM_DISPLAY)).append("-").append(stepName).toString(); //$NON-NLS-1$
        return localizedExpression;
    }

    /**
     * @param localizedExpression the localizedExpression to set
     */
    public void setLocalizedExpression(String localizedExpression) {
        this.localizedExpression = localizedExpression;
    }

    /**
     * @return the stepID
     */
    public String getStepID() {
        return stepID;
    }

    /**
     * @param stepID the stepID to set
     */
    public void setStepID(String stepID) {
        this.stepID = stepID;
    }

    /**
     * @return the stepName
     */
    public String getStepName() {
        return stepName;
    }

    /**
     * @param stepName the stepName to set
     */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * @return the additionalInfo
     */
    public String getAdditionalInfo() {
        // Rebuilt on each call as "(", the step-id label, ":", the id and ")".
        additionalInfo = "("+Messages.getString("Joins.Properties.StepID")+":"+stepID+")";
        return additionalInfo;
    }

    @Override
    public String toString() {
        // Returns the cached field, which is null until getLocalizedExpression or
        // setLocalizedExpression has been called.
        return localizedExpression;
    }

    
    

    
}
