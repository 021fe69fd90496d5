/*
 * Names a documentation field and the group it belongs to. Each group constant is turned into a
 * localized label through Messages.
 */
package com.talrero.process.model;

public interface IDocumentationField {
	public static enum DocumentationGroupEnum {
	    PROCESS,
	    EVENT,
	    BPMN_TASK,
	    SERVICE,
	    TASK,
	    RULE,
	    GATEWAY,
	    SWIMLANE;
	    
	    /**
	     * Every constant has a case that looks up a message key; the empty string after the switch
	     * is there because Java requires a return.
	     */
	    public String toString() {
		    switch (this) {
			case PROCESS: return Messages.getString("DocumentationField.Process"); //$NON-NLS-1$;
			case EVENT: return Messages.getString("DocumentationField.Event"); //$NON-NLS-1$;
			case BPMN_TASK: return Messages.getString("DocumentationField.Activity"); //$NON-NLS-1$;
			case SERVICE: return Messages.getString("DocumentationField.ISServiceStep"); //$NON-NLS-1$;
			case TASK: return Messages.getString("DocumentationField.UserTask"); //$NON-NLS-1$;
			case RULE: return Messages.getString("DocumentationField.RuleStep"); //$NON-NLS-1$;
			case GATEWAY: return Messages.getString("DocumentationField.GatewayStep"); //$NON-NLS-1$;
			case SWIMLANE: return Messages.getString("DocumentationField.Swimlane"); //$NON-NLS-1$;
			}
		    return "";
	    }
    }
	DocumentationGroupEnum getParent();
	void setParent(DocumentationGroupEnum parent);
	String getName();
	void setName(String name);
}
