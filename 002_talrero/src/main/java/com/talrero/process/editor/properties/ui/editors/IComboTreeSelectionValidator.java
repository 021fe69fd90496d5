package com.talrero.process.editor.properties.ui.editors;

/**
 * Checks a selection made in a combo tree before it is accepted.
 */
public interface IComboTreeSelectionValidator {
    
    /**
     * Validates the selection. Returns <code>null</code> if everything is ok,
     * a error message otherwise.
     * @param selection the selection to validate.
     * @return Returns <code>null</code> if everything is ok, a error message otherwise.
     */
    String isValid(Object selection);
    
}
