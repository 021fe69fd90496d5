/*
 * Keeps generator messages in one list in the order they were added, plus a flag saying whether
 * they can be displayed.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.IGenerationMessage;
import com.talrero.process.generator.model.IGenerationMessages;

import java.util.LinkedList;

/**
 * Encapsulates a list of messages from the generator.
 */
public class GenerationMessages implements IGenerationMessages 
{
	/**
	 * The getter returns this live list, so callers can add to it directly without
	 * addGenerationMessage; remove drops only the first element equal to its argument.
	 */
	LinkedList _generationMessages = new LinkedList ();
	boolean _areDisplayable;
	
	@Override
	public LinkedList getGenerationMessages()
	{
		return _generationMessages;
	}
	
	@Override
	public void addGenerationMessage(IGenerationMessage generationMessage)
	{
		_generationMessages.add(generationMessage);
	}
	
	@Override
	public void removeGenerationMessage(IGenerationMessage generationMessage)
	{
		_generationMessages.remove(generationMessage);
	}

	@Override
	public boolean areDisplayable() {
		return _areDisplayable;
	}

	@Override
	public void setAreDisplayable(boolean areDisplayable) {
		_areDisplayable = areDisplayable;

	}
}
