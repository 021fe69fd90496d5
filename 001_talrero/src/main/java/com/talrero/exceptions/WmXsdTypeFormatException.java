/*
 * Reports a value whose text does not match its expected XSD type format, as a WmException subtype
 * with no state or logic of its own. Every constructor hands its parameters, in order, to the
 * WmException constructor with the same signature. Both literal code/message strings and bundle
 * keys with substitutions and a ClassLoader are accepted.
 */
package com.talrero.exceptions;

public class WmXsdTypeFormatException extends WmException {
	public WmXsdTypeFormatException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions, t,
				bundleClassLoader);
	}

	/**
	 * Java inserts the implicit super() call, so WmException's no-argument constructor runs.
	 */
	public WmXsdTypeFormatException() {
	}

	public WmXsdTypeFormatException(String s) {
		super(s);
	}

	public WmXsdTypeFormatException(Throwable t) {
		super(t);
	}

	public WmXsdTypeFormatException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	/**
	 * A single substitution value goes in as one Object. Passing an Object[] or null selects the
	 * array overload below instead.
	 */
	public WmXsdTypeFormatException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	public WmXsdTypeFormatException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmXsdTypeFormatException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, t, bundleClassLoader);
	}

	public WmXsdTypeFormatException(String code, String msg,
			String details, String suggestion, Throwable exception) {
		super(code, msg, details, suggestion, exception);
	}

	/**
	 * Like the other four-argument forms, a call with nulls in both of the last two places has no
	 * most specific overload and fails to compile.
	 */
	public WmXsdTypeFormatException(String code, String msg,
			String details, Throwable exception) {
		super(code, msg, details, exception);
	}

	public WmXsdTypeFormatException(String code, String msg, Throwable t) {
		super(code, msg, t);
	}

	public WmXsdTypeFormatException(String code, String msg) {
		super(code, msg);
	}
}
