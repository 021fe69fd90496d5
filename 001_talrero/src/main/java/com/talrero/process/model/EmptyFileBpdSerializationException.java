/*
 * Subtype of BpdSerializationException, so a handler catching the parent also catches this.
 */
package com.talrero.process.model;

public class EmptyFileBpdSerializationException extends
		BpdSerializationException {

	private static final long serialVersionUID = 2481475656752492908L;

}
