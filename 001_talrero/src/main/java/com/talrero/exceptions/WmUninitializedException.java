/*
 * Reports use of something before it was set up, as a WmException subtype that only adds
 * constructors. Each constructor forwards its arguments unchanged to the matching WmException
 * constructor. Both the string forms and the bundle-key forms with a ClassLoader are offered, so
 * callers can throw it in whichever style the base class supports.
 */
package com.talrero.exceptions;

public class WmUninitializedException extends WmException {
	public WmUninitializedException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions,
				throwable, bundleClassLoader);
	}

	public WmUninitializedException() {
		super();
	}

	public WmUninitializedException(String code, String message) {
		super(code, message);
	}

	public WmUninitializedException(String code, String message,
			String details, String suggestion, Throwable t) {
		super(code, message, details, suggestion, t);
	}

	/**
	 * Passing null for both details and the cause does not compile, because the two four-argument
	 * bundle overloads also accept two trailing nulls and none of the three is most specific.
	 */
	public WmUninitializedException(String code, String message,
			String details, Throwable t) {
		super(code, message, details, t);
	}

	public WmUninitializedException(String code, String message, Throwable t) {
		super(code, message, t);
	}

	/**
	 * A bare null literal is ambiguous with the Throwable overload below; cast it to choose.
	 */
	public WmUninitializedException(String msg) {
		super(msg);
	}

	public WmUninitializedException(Throwable t) {
		super(t);
	}

	public WmUninitializedException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	public WmUninitializedException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	public WmUninitializedException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmUninitializedException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable throwable,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, throwable,
				bundleClassLoader);
	}
}
