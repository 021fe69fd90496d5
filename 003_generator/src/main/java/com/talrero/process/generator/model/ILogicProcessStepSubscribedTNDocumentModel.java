/*
 * Marker subtype of the TN document model that declares no methods.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepSubscribedTNDocumentModel extends
		ILogicProcessStepTNDocumentModel {

}
