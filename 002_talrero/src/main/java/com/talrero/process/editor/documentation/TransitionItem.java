/*
 * Builds the documentation view of one connection line: its name, its description, an optional
 * condition expression, and details of its target step. The constructor captures the source and
 * target once, and the target getters later read from that captured step. Documentation fields are
 * not kept: the getter returns a fresh empty map and the setter ignores its argument.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransitionItem implements ReportItem {
    
    private String transitionName;
    private String transitionDescription;
    private IConnectionLine connLine;
    private IStep source;
    private IStep target;
    private String expression;
    
    public TransitionItem(IConnectionLine model) {
        connLine = model;
        source = connLine.getSource();
        target = connLine.getTarget();
        
        // The name is copied only when both ends are connected; a line missing either end reports
        // an empty name even if it has one.
        if (source != null && target != null)
            setName(connLine.getName());
        setDescription(connLine.getDescription());
        
        // Only ITransition lines carry a condition, so message and annotation flows keep an empty
        // expression.
        if (connLine instanceof ITransition) {
            ITransition trans = (ITransition) connLine;
            // A transition without a condition leaves the expression null, which
            // getConditionExpression turns into an empty string.
            if (trans.getCondition() != null)
                setConditionExpression(trans.getCondition().getExpression().getValue());
        }
    }

    /**
     * Sets transition name
     */
    public void setName(String name) {
        transitionName = name;
    }

    /**
     * Returns transition name
     */
    public String getName() {
        return (transitionName != null) ? transitionName : "";
    }

    /**
     * Sets transition description
     */
    public void setDescription(String description) {
        transitionDescription = description;
    }

    /**
     * Returns transition description
     */
    public String getDescription() {
        return (transitionDescription != null) ? transitionDescription : "";
    }
    
    /**
     * Sets condition expression
     */
    public void setConditionExpression(String expression) {
        this.expression = expression;
    }
    
    /**
     * Returns condition expression
     */
    public String getConditionExpression() {
        return (expression != null) ? expression : "";
    }
    
    /**
     * Returns target step name
     */
    public String getTargetStepName() {
        // Reads the target captured in the constructor, so reconnecting the line afterwards does
        // not change which step is reported.
        return target.getName();
    }
    
    /**
     * Returns target step description
     */
    public String getTargetStepDescription() {
        return target.getDescription();
    }
    
    /**
     * Returns documentation field map
     */
    public Map getDocumentationFields() {
        // Returns a new empty map on each call; maps passed to setDocumentationFields are not
        // kept.
        return new LinkedHashMap();
    }
    
    /**
     * Sets documentation field map
     */
    public void setDocumentationFields(Map<String, String> documentations) {
        
    }
}
