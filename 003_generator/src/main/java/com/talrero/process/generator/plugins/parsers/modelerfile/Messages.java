package com.talrero.process.generator.plugins.parsers.modelerfile;

/**
 * Messages of the modeler file parser; they are kept in the generator's message bundle.
 */
public class Messages {

	private Messages() {
	}

	public static String getString(String key) {
		return com.talrero.process.generator.Messages.getString(key);
	}

	public static String getString(String key, Object[] args) {
		return com.talrero.process.generator.Messages.getString(key, args);
	}
}
