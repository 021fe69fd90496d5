package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.IGenerationMessages;
import com.talrero.process.generator.model.IGenerationMessagesHolder;

import java.util.HashMap;

/**
 * Encapsulates messages from the generator in a hashMap. Each set of messages is keyed
 * off the client key.
 */
public class GenerationMessagesHolder implements IGenerationMessagesHolder
{
	/**
	 * Maps each client key to its IGenerationMessages. Access is not synchronized.
	 */
	HashMap _generationMessages = new HashMap ();

	/** Get the generation messages for a specific client key. */
	@Override
	public IGenerationMessages getGenerationMessages(String clientKey)
	{
		// Returns null for a key that was never added, so callers should call
		// addGenerationMessages first.
		IGenerationMessages generationMessages =
				(IGenerationMessages) _generationMessages.get(clientKey);
		return generationMessages;
	}
	
	/** Add messages for a specific client key. */
	@Override
	public void addGenerationMessages(String clientKey)
	{
		// Creates the list only once per key. A repeated call keeps the messages already stored
		// and returns nothing.
		IGenerationMessages generationMessages =
			(IGenerationMessages) _generationMessages.get(clientKey);
		if (generationMessages == null)
		{
			generationMessages = new GenerationMessages ();
			_generationMessages.put(clientKey, generationMessages);
		}
		
	}
}
