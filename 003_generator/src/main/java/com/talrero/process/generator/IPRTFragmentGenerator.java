/*
 * Contract for generators that build PRT fragments from a logic process model, with setters for
 * the case domain, user and password; one overload also takes a map of already generated fragment
 * models keyed by string.
 */
package com.talrero.process.generator;

import com.talrero.process.generator.exception.GenerationException;
import com.talrero.process.generator.model.ILogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.ILogicProcessModel;

import java.util.HashMap;

public interface IPRTFragmentGenerator
{

	public void setCaseDomain(String domain);

	public void setCaseUser(String user);

	public void setCasePassword(String password);

	public void generatePRTFragments(ILogicProcessModel logicProcessModel) throws GenerationException;

	public void generatePRTFragments(ILogicProcessModel logicProcessModel, HashMap<String, ILogicProcessGeneratedPRTFragmentModel> generatedProcessModelGeneratedPRTFragmentModel)
			throws GenerationException;
}
