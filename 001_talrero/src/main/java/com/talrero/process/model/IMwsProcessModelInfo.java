/*
 * Adds getter and setter pairs for an MWS URI, a process model URI and a process model URL to
 * source repository information.
 */
package com.talrero.process.model;

public interface IMwsProcessModelInfo extends ISourceRepositoryInformation {
	
	public abstract String getMwsURI();
	
	public abstract void setMwsURI(String mwsURI);

	public abstract String getProcessModelURI();
	
	public abstract void setProcessModelURI(String processModelURI);
	
	public abstract String getProcessModelURL();
	
	public abstract void setProcessModelURL(String processModelURL);
	

}
