package com.talrero.process.generatortool.server;

/**
 * Base for the server API wrappers; setISFServFacade must be called before any invoke, or
 * gServFacade is null.
 */
public class AbstractServerAPI extends com.softwareag.is.core.iscomm.server.AbstractServerAPI {

	/**
	 * Holds onto the facade for sending requests and getting info.
	 */
	protected ServerConnection gServFacade;

	/**
	 * Sets the facade used to reach the server.
	 * 
	 * @param servFacade
	 *            wrapper around connection to server
	 */
	public void setISFServFacade(ServerConnection servFacade) {
		gServFacade = servFacade;
	}
}
