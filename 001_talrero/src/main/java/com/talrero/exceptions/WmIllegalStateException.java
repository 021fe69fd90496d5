/*
 * Signals that an operation was called when the state did not allow it, using a WmException
 * subtype that keeps no state of its own. Each constructor only relays its arguments unchanged to
 * the WmException constructor of matching shape. There are two families of overloads: plain
 * code/message/details/suggestion strings, and bundle base name plus message keys with a
 * ClassLoader.
 */
package com.talrero.exceptions;

public class WmIllegalStateException extends WmException {
	/**
	 * Sends three key and substitution-array pairs (message, detail, suggestion), plus the cause
	 * and loader, straight through to WmException.
	 */
	public WmIllegalStateException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions,
				throwable, bundleClassLoader);
	}

	public WmIllegalStateException() {
		super();
	}

	public WmIllegalStateException(String code, String message) {
		super(code, message);
	}

	public WmIllegalStateException(String code, String message,
			String details, String suggestion, Throwable t) {
		super(code, message, details, suggestion, t);
	}

	public WmIllegalStateException(String code, String message,
			String details, Throwable t) {
		super(code, message, details, t);
	}

	/**
	 * A call like (code, message, null) does not compile, because the ClassLoader overload also
	 * takes two Strings and a reference; cast the null to Throwable.
	 */
	public WmIllegalStateException(String code, String message, Throwable t) {
		super(code, message, t);
	}

	public WmIllegalStateException(String msg) {
		super(msg);
	}

	public WmIllegalStateException(Throwable t) {
		super(t);
	}

	public WmIllegalStateException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	public WmIllegalStateException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	public WmIllegalStateException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmIllegalStateException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, throwable,
				bundleClassLoader);
	}
}
