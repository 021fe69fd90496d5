/*
 * Reports an index outside its allowed range through a dedicated WmException subtype that declares
 * no fields or methods beyond constructors. Every constructor forwards its parameters in order to
 * the same-shaped WmException constructor. Any formatting, bundle lookup or cause chaining is
 * therefore done by the base class, not here.
 */
package com.talrero.exceptions;

public class WmIndexOutOfBoundsException extends WmException {
	public WmIndexOutOfBoundsException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions,
				throwable, bundleClassLoader);
	}

	/**
	 * Calls WmException's no-argument constructor explicitly; leaving the call out would do the
	 * same.
	 */
	public WmIndexOutOfBoundsException() {
		super();
	}

	public WmIndexOutOfBoundsException(String code, String message) {
		super(code, message);
	}

	public WmIndexOutOfBoundsException(String code, String message,
			String details, String suggestion, Throwable t) {
		super(code, message, details, suggestion, t);
	}

	public WmIndexOutOfBoundsException(String code, String message,
			String details, Throwable t) {
		super(code, message, details, t);
	}

	public WmIndexOutOfBoundsException(String code, String message, Throwable t) {
		super(code, message, t);
	}

	public WmIndexOutOfBoundsException(String msg) {
		super(msg);
	}

	public WmIndexOutOfBoundsException(Throwable t) {
		super(t);
	}

	public WmIndexOutOfBoundsException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	/**
	 * A null or an Object[] third argument selects the Object[] overload that follows, because it
	 * is the more specific match. If an array must go in as one single substitution, cast it to
	 * Object.
	 */
	public WmIndexOutOfBoundsException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	public WmIndexOutOfBoundsException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmIndexOutOfBoundsException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, throwable,
				bundleClassLoader);
	}
}
