package com.talrero.process.editor.commands;

/**
 * 
 *  Changes to support cut -paste functionality
 *
 */
public class CutCommand extends DeleteCommand{

    /**
     * This field is not read or written by the code in this class.
     */
    Object[] selctedObjects = null;
    
    /**
     * Executes the actual operation 
     */
    public void execute() {
        // The call only makes sure the manager singleton exists before the delete runs; its return
        // value is not used.
        CutCopyPasteManager.getInstance();
        super.execute();
    }
    
   
}
