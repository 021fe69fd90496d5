/*
 * Checked exception declared by the config's file save and load methods, adding no fields of its
 * own.
 */
package com.talrero.process.model;

public class BpdSerializationException extends Exception {

	private static final long serialVersionUID = 1115549641127869492L;

}
