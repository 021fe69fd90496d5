/*
 * Holds, as a plain mutable bean, where a process model is kept in an MWS repository (the MWS URI
 * plus the model's URI and URL), its repository state, the user of its last check-in or check-out,
 * and when that happened. No setter validates its input or fires events. Every field starts as
 * null except the state, which starts as NONE.
 */
package com.talrero.process.model.impl;

import com.talrero.process.model.IMwsProcessModelInfo;
import com.talrero.process.model.ISourceRepositoryInformation;

import java.util.Date;

public class MwsProcessModelInfo implements IMwsProcessModelInfo{
	
	String mwsURI = null;
	String mwsProcessModelURI = null;
	String mwsProcessModelURL = null;
	/**
	 * Starts at NONE so getCurrentState is non-null until a caller stores something else, null
	 * included.
	 */
	ISourceRepositoryInformation.State currentState  = ISourceRepositoryInformation.State.NONE;
	
	/**
	 * Public, so callers can bypass getCheckedInCheckoutUser and setCheckedInCheckOutUser, which
	 * read and write this same field.
	 */
	public String user = null;
	public Date activityDate = null;
	
	
	public MwsProcessModelInfo(){
		
	}
	
	public String getMwsURI() {
		return mwsURI;
	}
	public String getProcessModelURI() {
		return mwsProcessModelURI;
	}
	public String getProcessModelURL() {
		return mwsProcessModelURL;
	}
	public void setMwsURI(String mwsURI) {
		this.mwsURI = mwsURI;
	}
	public void setProcessModelURI(String mwsProcessModelURI) {
		this.mwsProcessModelURI = mwsProcessModelURI;
	}
	public void setProcessModelURL(String mwsProcessModelURL) {
		this.mwsProcessModelURL = mwsProcessModelURL;
	}

	public String getCheckedInCheckoutUser() {
		return this.user;
	}
	public void setCheckedInCheckOutUser(String user) {
		this.user = user;
	}
	
	public ISourceRepositoryInformation.State getCurrentState(){
		return this.currentState;
	}
	
	public void setCurrentState(ISourceRepositoryInformation.State state){
		this.currentState = state;
	}

	public Date getActivityDate() {
		return this.activityDate;
	}
	
	public void setActivityDate(Date date) {
		this.activityDate = date;
	}
}
