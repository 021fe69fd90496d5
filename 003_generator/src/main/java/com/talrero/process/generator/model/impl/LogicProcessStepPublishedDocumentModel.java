/*
 * Published-document variant adding no state or behaviour to the inherited document model.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepPublishedDocumentModel;

public class LogicProcessStepPublishedDocumentModel extends
		LogicProcessStepDocumentModel implements
		ILogicProcessStepPublishedDocumentModel
{

}
