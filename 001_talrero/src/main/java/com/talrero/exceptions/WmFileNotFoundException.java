/*
 * WmException subtype with no state of its own, so it can be thrown and caught as a separate type.
 * Each constructor passes its arguments unchanged to the WmException constructor of the same
 * shape, so null handling, key checks and message lookup are those of WmException and
 * LocalizedException.
 */
package com.talrero.exceptions;

public class WmFileNotFoundException extends WmException
{

	/**
	 * resolutionKey and resolutionSubstitutions become the suggestion key and substitutions;
	 * LocalizedException throws IllegalArgumentException for a null bundle name or message key, or
	 * for substitutions given without their key.
	 */
	public WmFileNotFoundException(String bundleBaseName, String messageKey,
							   Object[] msgSubstitutions,
							   String detailKey, Object[] detailSubstitutions,
							   String resolutionKey, Object[] resolutionSubstitutions,
							   Throwable t, ClassLoader bundleClassLoader) {

		super(bundleBaseName, messageKey, msgSubstitutions,
			  detailKey, detailSubstitutions, resolutionKey,
			  resolutionSubstitutions, t, bundleClassLoader);
	}

    public WmFileNotFoundException() {
        super();
    }

    public WmFileNotFoundException(String s) {
        super(s);
    }

    public WmFileNotFoundException(Throwable t) {
        super(t);
    }

    public WmFileNotFoundException(String bundleBaseName, String msg,
                       ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, bundleClassLoader);
    }

    /**
     * The one substitution object ends up as a one-element array further down the chain.
     */
    public WmFileNotFoundException(String bundleBaseName, String msg,
                       Object msgSubstitutions, ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmFileNotFoundException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmFileNotFoundException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, Throwable t,
                       ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, t, bundleClassLoader);
    }

	/**
	 * In the code-style constructors WmException stores null strings as empty strings and keeps
	 * the cause.
	 */
	public WmFileNotFoundException(String code, String msg, String details, String suggestion, Throwable exception)
	{
		super(code, msg, details, suggestion, exception);
	}

	public WmFileNotFoundException(String code, String msg, String details, Throwable exception) {
		super(code, msg, details, exception);
	}

	public WmFileNotFoundException(String code, String msg, Throwable exception) {
		super(code, msg, exception);
	}

	public WmFileNotFoundException(String code, String msg)
	{
		super(code, msg);
	}
}
