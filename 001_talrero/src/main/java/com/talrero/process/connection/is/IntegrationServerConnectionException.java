/*
 * Checked exception, message only, that IntegrationServerClient throws in place of underlying
 * server failures.
 */
package com.talrero.process.connection.is;

public class IntegrationServerConnectionException extends Exception {

	private static final long serialVersionUID = 8346523239495926691L;

	public IntegrationServerConnectionException(String errorMessage) {
		super(errorMessage);
	}

}
