/*
 * Reports a requested element that is absent, through a WmException subtype with no behaviour of
 * its own. Each constructor delegates directly to the WmException constructor taking the same
 * parameters, in the same order. Callers choose between literal code/message strings and
 * bundle-key forms that carry substitutions and a ClassLoader.
 */
package com.talrero.exceptions;

public class WmNoSuchElementException extends WmException {
	public WmNoSuchElementException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions, t,
				bundleClassLoader);
	}

	public WmNoSuchElementException() {
	}

	public WmNoSuchElementException(String s) {
		super(s);
	}

	public WmNoSuchElementException(Throwable t) {
		super(t);
	}

	public WmNoSuchElementException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	public WmNoSuchElementException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	/**
	 * Passing null as the substitutions resolves here rather than to the single-Object overload,
	 * since Object[] is more specific.
	 */
	public WmNoSuchElementException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmNoSuchElementException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, t, bundleClassLoader);
	}

	public WmNoSuchElementException(String code, String msg,
			String details, String suggestion, Throwable exception) {
		super(code, msg, details, suggestion, exception);
	}

	public WmNoSuchElementException(String code, String msg,
			String details, Throwable exception) {
		super(code, msg, details, exception);
	}

	/**
	 * (code, msg, null) is ambiguous with the three-argument ClassLoader overload and fails to
	 * compile; cast the null to Throwable.
	 */
	public WmNoSuchElementException(String code, String msg, Throwable t) {
		super(code, msg, t);
	}

	public WmNoSuchElementException(String code, String msg) {
		super(code, msg);
	}
}
