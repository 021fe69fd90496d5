/*
 * Contract for turning a business process diagram into a generated process model; implementations
 * may throw SQLException or any other exception.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.model.IGeneratedProcessModel;
import com.talrero.process.model.IBusinessProcessDiagram;

import java.sql.SQLException;

public interface IProcessModelGenerator
{
	public IGeneratedProcessModel generateModel(IBusinessProcessDiagram businessProcessDiagram) throws SQLException, Exception;
}
