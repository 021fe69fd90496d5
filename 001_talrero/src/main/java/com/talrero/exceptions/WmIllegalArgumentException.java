/*
 * Marks a bad argument with its own WmException subtype, so callers can throw or catch it apart
 * from other errors. It adds no fields or logic. Every constructor passes its arguments, in the
 * same order, to the WmException constructor with the same parameter list, so message text, keys
 * and cause handling all stay in that base class.
 */
package com.talrero.exceptions;

public class WmIllegalArgumentException extends WmException {
	public WmIllegalArgumentException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, detailKey,
				detailSubstitutions, suggestionKey, suggestionSubstitutions, t,
				bundleClassLoader);
	}

	/**
	 * With no explicit super call, Java runs WmException's no-argument constructor here.
	 */
	public WmIllegalArgumentException() {
	}

	/**
	 * A bare null literal here does not compile, because the Throwable overload also fits and
	 * neither is more specific; cast the null to String or Throwable to pick one.
	 */
	public WmIllegalArgumentException(String s) {
		super(s);
	}

	public WmIllegalArgumentException(Throwable t) {
		super(t);
	}

	public WmIllegalArgumentException(String bundleBaseName, String messageKey,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, bundleClassLoader);
	}

	/**
	 * A null or Object[] third argument selects the Object[] overload below instead, since
	 * Object[] is the more specific type.
	 */
	public WmIllegalArgumentException(String bundleBaseName, String messageKey,
			Object substitution, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, substitution, bundleClassLoader);
	}

	public WmIllegalArgumentException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, bundleClassLoader);
	}

	public WmIllegalArgumentException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, Throwable t,
			ClassLoader bundleClassLoader) {
		super(bundleBaseName, messageKey, msgSubstitutions, t, bundleClassLoader);
	}

	public WmIllegalArgumentException(String code, String msg,
			String details, String suggestion, Throwable exception) {
		super(code, msg, details, suggestion, exception);
	}

	public WmIllegalArgumentException(String code, String msg,
			String details, Throwable exception) {
		super(code, msg, details, exception);
	}

	public WmIllegalArgumentException(String code, String msg, Throwable t) {
		super(code, msg, t);
	}

	public WmIllegalArgumentException(String code, String msg) {
		super(code, msg);
	}
}
