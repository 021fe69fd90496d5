/*
 * Runtime exception built in one of two ways: from a resource bundle name, a message key and
 * optional substitutions, which LocalizedException checks and formats when asked, or from a plain
 * code, message, details and suggestion kept in protected fields. The keyed constructors forward
 * straight to the matching LocalizedException constructor. The code constructors chain down to the
 * five-argument one, which wraps the cause and turns null strings into empty ones.
 */
package com.talrero.exceptions;

/*
	This class provides support for localized messages as well as exception chaining
*/
public class WmException extends LocalizedException
{
	/**
	 * Set only by the code constructors, each null stored as an empty string; after a keyed
	 * constructor these stay null.
	 */
	protected String code;
	protected String msg;
	protected String details;
	protected String suggestion;

	/**
	 * The same throwable given to super(exception), so it matches getException().
	 */
	protected Throwable  exception;

	public WmException(String bundleBaseName, String messageKey,
					   Object[] msgSubstitutions,
					   String detailKey, Object[] detailSubstitutions,
					   String suggestionKey, Object[] suggestionSubstitutions,
					   Throwable t, ClassLoader bundleClassLoader)
	{
		super(bundleBaseName, messageKey, msgSubstitutions,
			  detailKey, detailSubstitutions, suggestionKey,
			  suggestionSubstitutions, t, bundleClassLoader);
	}

    public WmException() {
        super();
    }

    public WmException(String msg) {
        super(msg);
    }

    public WmException(Throwable t) {
        super(t);
    }

    public WmException(String bundleBaseName, String msg,
                       ClassLoader bundleClassLoader)
    {
        super(bundleBaseName, msg, bundleClassLoader);
    }

    /**
     * The single substitution object is wrapped into a one-element array by LocalizedException.
     */
    public WmException(String bundleBaseName, String msg,
                       Object msgSubstitutions, ClassLoader bundleClassLoader)
    {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, ClassLoader bundleClassLoader)
    {
        super(bundleBaseName, msg, msgSubstitutions, bundleClassLoader);
    }

    public WmException(String bundleBaseName, String msg,
                       Object[] msgSubstitutions, Throwable t,
                       ClassLoader bundleClassLoader)
    {
        super(bundleBaseName, msg, msgSubstitutions, t, bundleClassLoader);
    }

	/**
	 * Calls super(exception) with no message key, so getMessage() does not return msg: it falls
	 * back to Throwable's message, which is the cause's toString(), or an empty string when
	 * exception is null.
	 */
	public WmException(String code, String msg, String details, String suggestion, Throwable exception) {
		super(exception);

		this.code = (code == null) ? "" : code;
		this.msg = (msg == null) ? "" : msg;
		this.details = (details == null) ? "" : details;
		this.suggestion = (suggestion == null) ? "" : suggestion;
		this.exception = exception;
	}

	public WmException(String code, String msg, String details, Throwable exception) {
		this(
			 code,
			 msg,
			 details,
			 "",
			 exception
		);
	}

	public WmException(String code, String msg, Throwable exception) {
		this(
			 code,
			 msg,
			 "", "",
			 exception
		);
	}

	public WmException(String code, String msg) {
		this(
			 code,
			 msg,
			 "", "",
			 null
		);
	}
}
