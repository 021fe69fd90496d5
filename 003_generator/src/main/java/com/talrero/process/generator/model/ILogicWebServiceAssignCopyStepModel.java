/*
 * Groups the copy-from and copy-to models of one assign copy, each added singly; no getters are
 * declared.
 */
package com.talrero.process.generator.model;

public interface ILogicWebServiceAssignCopyStepModel {

	public void addCopyFromStepModel(ILogicWebServiceAssignCopyFromStepModel copyFromStepModel);

	public void addCopyToStepModel(ILogicWebServiceAssignCopyToStepModel copyToStepModel);
}
