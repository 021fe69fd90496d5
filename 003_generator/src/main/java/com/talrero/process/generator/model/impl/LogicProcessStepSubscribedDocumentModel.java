/*
 * Subscribed-document variant adding nothing to the inherited document model; the TN subscription
 * model builds on it.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;

public class LogicProcessStepSubscribedDocumentModel extends
		LogicProcessStepDocumentModel implements
		ILogicProcessStepSubscribedDocumentModel
{

}
