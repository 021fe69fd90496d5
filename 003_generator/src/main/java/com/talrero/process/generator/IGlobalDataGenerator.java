package com.talrero.process.generator;

import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.model.ILogicProcessModel;

/**
 * for generating Global data items belonging to
 * a process as a Record and Interfaces
 */
public interface IGlobalDataGenerator {

	/**
	 * Generates the global data package, interfaces and record for each logic server used by the
	 * process.
	 */
	public void generateGlobaData(ILogicProcessModel logicProcessModel)
		throws IntegrationServerConnectionException;

}
