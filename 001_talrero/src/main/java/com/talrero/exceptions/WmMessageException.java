/*
 * Gives a WmException subtype built only from a code and message, both forwarded unchanged.
 */
package com.talrero.exceptions;

public class WmMessageException extends WmException {
	public WmMessageException(String code, String message) {
		super(code, message);
	}
}
