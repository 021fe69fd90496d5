/*
 * A step document model that keeps an ordered List of signature parts, which can be replaced whole
 * or changed one part at a time.
 */
package com.talrero.process.generator.model;

import java.util.List;

public interface ILogicTaskDocumentModel extends ILogicProcessStepDocumentModel {

	public List<ILogicTaskSignaturePartModel> getTaskSignatureParts();

	public void setTaskSignatureParts(
			List<ILogicTaskSignaturePartModel> taskSignatureParts);

	public void addTaskSignaturePart(
			ILogicTaskSignaturePartModel taskSignaturePart);

	public void removeTaskSignaturePart(
			ILogicTaskSignaturePartModel taskSignaturePart);

}
