/*
 * Lists the status actions a terminate step can take. Each constant's name is its action string,
 * and its display label comes from the message bundle.
 */
package com.talrero.process.model;

/**
 * Enumeration of all terminate step status actions. 
 */
public enum TerminateStatus {
	// Process.changeStatus actions
	DONE, CANCEL, FAIL;
	
	public String getChangeStatusAction() {
		return name();
	}
	
	public String displayName() {
		switch (this) {		
		case CANCEL:
			return Messages.getString("TerminateStatus.Cancel"); 
		case FAIL:
			return Messages.getString("TerminateStatus.Fail"); 
		case DONE:
		default:
			return Messages.getString("TerminateStatus.Done"); 
		}
	}
	
	/**
	 * Labels come out in declaration order, so index 0 is DONE's label, 1 CANCEL's and 2 FAIL's.
	 */
	public static String[] getItems() {
		String[] items = new String[values().length];
		for(int i=0; i<values().length; i++) {
			items[i] = values()[i].displayName();
		}
		return items;
	}
}
