/*
 * WmException subtype adding no fields or methods, usable as its own type in throw and catch.
 * Every constructor forwards its arguments to the WmException constructor with the same
 * parameters, so validation, null handling and message formatting all come from WmException and
 * LocalizedException.
 */
package com.talrero.exceptions;

public class WmIOException extends WmException
{

	/**
	 * The resolution key and substitutions are passed in the suggestion position; a null bundle
	 * name or message key makes LocalizedException throw IllegalArgumentException.
	 */
	public WmIOException(String bundleBaseName, String messageKey,
							   Object[] msgSubstitutions,
							   String detailKey, Object[] detailSubstitutions,
							   String resolutionKey, Object[] resolutionSubstitutions,
							   Throwable t, ClassLoader bundleClassLoader) {

		super(bundleBaseName, messageKey, msgSubstitutions,
			  detailKey, detailSubstitutions, resolutionKey,
			  resolutionSubstitutions, t, bundleClassLoader);
	}

    public WmIOException() {
        super();
    }

    public WmIOException(String msg) {
        super(msg);
    }

    public WmIOException(Throwable t) {
        super(t);
    }

    public WmIOException(String bundleBaseName, String msg,
                       ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, bundleClassLoader);
    }

    public WmIOException(String bundleBaseName, String msg,
                       Object msgSubstitutions, ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmIOException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmIOException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, Throwable t,
                       ClassLoader bundleClassLoader) {
        super(bundleBaseName, msg, msgSubstitutions, t, bundleClassLoader);
    }

	/**
	 * Nulls among code, msg, details and suggestion are stored by WmException as empty strings.
	 */
	public WmIOException(String code, String msg, String details, String suggestion, Throwable exception)
	{
		super(code, msg, details, suggestion, exception);
	}

	public WmIOException(String code, String msg, String details, Throwable exception) {
		super(code, msg, details, exception);
	}

	public WmIOException(String code, String msg, Throwable exception) {
		super(code, msg, exception);
	}

	/**
	 * No cause is passed on here, so getMessage() returns an empty string rather than msg.
	 */
	public WmIOException(String code, String msg)
	{
		super(code, msg);
	}
}
