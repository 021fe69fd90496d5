/*
 * Checked exception, created with or without a message.
 */
package com.talrero.process.properties.util;

public class MetadataException extends Exception {

	public MetadataException() {
		super();
	}

	public MetadataException(String message) {
		super(message);
	}
}
