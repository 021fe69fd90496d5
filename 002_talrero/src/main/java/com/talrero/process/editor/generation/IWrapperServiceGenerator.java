/*
 * Contract for extension-registered generators that create a named wrapper service for a diagram
 * step.
 */
package com.talrero.process.editor.generation;

import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

public interface IWrapperServiceGenerator {
	public boolean  createWrapperService(IStep step, IBusinessProcessDiagram flow , String wrapperSvcName) throws Exception ;

}
