/*
 * Holds source-repository status for an item: checked in, checked out or neither, together with
 * the user and the date of that activity.
 */
package com.talrero.process.model;

import java.util.Date;

public interface ISourceRepositoryInformation {
	
	public static enum State {
		CHECKED_IN,
		CHECKED_OUT,
		NONE
	}
	
	public State getCurrentState();
	public void setCurrentState(State value);
	public String getCheckedInCheckoutUser();
	public void setCheckedInCheckOutUser(String value);
	public Date getActivityDate();
	public void setActivityDate(Date value);

}
