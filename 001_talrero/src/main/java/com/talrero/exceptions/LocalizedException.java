package com.talrero.exceptions;

import com.softwareag.g11n.util.iContext;
import com.talrero.exceptions.util.ExceptionUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * Base class for localized exception classes. Encapsulates the
 * message, detail, and suggestion text and allows localization.
 * </p>
 * <p>
 * Use the following locale sensitive methods to return the component's message.
 * <pre>
 * getLocalizedMessage()
 * getLocalizedDetail()
 * getLocalizedSuggestion()
 * </pre>
 * </p>
 */
public class LocalizedException extends RuntimeException implements
		ISpecifiedLocale
{

	private Throwable wrappedException;
	private String bundleBaseName;
	private String messageKey;
	private Object[] messageSubstitutions;
	private String detailKey;
	private Object[] detailSubstitutions;
	private String suggestionKey;
	private Object[] suggestionSubstitutions;
	private ClassLoader resourceClassLoader;

	/**
	 * <p>
	 * Construct the exception with the given parameters.
	 * <p>
	 * 
	 * @param bundleBaseName
	 *            The base name of the bundle that contains a specific locale of
	 *            the message to return.
	 * @param messageKey
	 *            The message key for obtaining the error message.
	 * @param msgSubstitutions
	 *            An array containing the substitutions for the variables
	 *            in the message.
	 * @param detailKey
	 *            The key for obtaining the details error message.
	 * @param detailSubstitutions
	 *            An array containing the substitutions for the variables
	 *            in the detail.
	 * @param suggestionKey
	 *            The key for obtaining the suggestion.
	 * @param suggestionSubstitutions
	 *            An array containing the substitutions for the variables
	 *            in the suggestion.
	 * @param t
	 *            A Throwable generated.
	 * @param bundleClassLoader
	 *            may be null.
	 */
	public LocalizedException(String bundleBaseName, String messageKey,
			Object[] msgSubstitutions, String detailKey,
			Object[] detailSubstitutions, String suggestionKey,
			Object[] suggestionSubstitutions, Throwable t,
			ClassLoader bundleClassLoader)
	{
		super(t);

		// The bundle name and message key must both be present; a detail or suggestion key may be
		// null only when its substitutions are also null.
		assertNotNull(bundleBaseName, messageKey);
		assertNotNull(detailKey, detailSubstitutions);
		assertNotNull(suggestionKey, suggestionSubstitutions);

		this.bundleBaseName = bundleBaseName;
		this.messageKey = messageKey;
		this.messageSubstitutions = msgSubstitutions;

		this.detailKey = detailKey;
		this.detailSubstitutions = detailSubstitutions;

		this.suggestionKey = suggestionKey;
		this.suggestionSubstitutions = suggestionSubstitutions;

		// With a null class loader getResourceBundle returns null, and formatting any key then
		// throws NullPointerException.
		this.resourceClassLoader = bundleClassLoader;

		// The cause is kept in its own field as well, so the deepest-trace methods can tell
		// whether an exception was wrapped.
		this.wrappedException = t;
	}

	/**
	 * <p>
	 * Construct the component with no parameters.
	 * </p>
	 */
	public LocalizedException()
	{
		super();

	}

	/**
	 * <p>
	 * Construct the component with a message.
	 * </p>
	 * 
	 * @param message
	 *            The message describing the error.
	 */
	public LocalizedException(String message)
	{
		super(message);
	}

	public LocalizedException(Throwable t)
	{
		super(t);
		this.wrappedException = t;
	}

	/**
	 * <p>
	 * Construct the component with the given parameters.
	 * <p>
	 * 
	 * @param bundleBaseName
	 *            The base name of the bundle that contains a specific locale of
	 *            the message to return.
	 * @param msg
	 *            The message key for obtaining the error message.
	 * @param bundleClassLoader
	 *            a possibly null parameter.
	 */
	public LocalizedException(String bundleBaseName, String msg,
			ClassLoader bundleClassLoader)
	{
		this(bundleBaseName, msg, null, null, null, null, null, null,
				bundleClassLoader);
	}

	/**
	 * <p>
	 * Construct the component with the given parameters.
	 * </p>
	 * 
	 * @param bundleBaseName
	 *            The base name of the bundle that contains a specific locale of
	 *            the message to return.
	 * @param msg
	 *            The message key for obtaining the error message.
	 * @param msgSubstitutions
	 *            An Object containing the substitution for the variable in the
	 *            message.
	 * @param bundleClassLoader
	 *            a possibly null parameter.
	 */
	public LocalizedException(String bundleBaseName, String msg,
			Object msgSubstitutions, ClassLoader bundleClassLoader)
	{
		// The single substitution is wrapped in a one-element array, so it fills placeholder {0}.
		this(bundleBaseName, msg, new Object[]
			{ msgSubstitutions }, null, null, null, null, null,
				bundleClassLoader);
	}

	/**
	 * <p>
	 * Construct the component with the given parameters.
	 * <p>
	 * 
	 * @param bundleBaseName
	 *            The base name of the bundle that contains a specific locale of
	 *            the message to return.
	 * @param msg
	 *            The message key for obtaining the error message.
	 * @param msgSubstitutions
	 *            An array containing the substitutions for the variables
	 *            in the message.
	 * @param bundleClassLoader
	 *            may be null.
	 */
	public LocalizedException(String bundleBaseName, String msg,
			Object[] msgSubstitutions, ClassLoader bundleClassLoader)
	{
		this(bundleBaseName, msg, msgSubstitutions, null, null, null, null,
				null, bundleClassLoader);
	}

	public LocalizedException(String bundleBaseName, String msg,
			Object[] msgSubstitutions, Throwable t, ClassLoader bundleClassLoader)
	{
		this(bundleBaseName, msg, msgSubstitutions, null, null, null, null, t,
				bundleClassLoader);
	}

	public String getLocalizedMessage()
	{
		String ret = formatMessage();
		if (ret == null)
			ret = "";
		return ret;
	}

	public Throwable getException()
	{
		return this.wrappedException;
	}

	public String getMessage()
	{
		// getMessage formats with NULL_LOCALE, an empty locale, and not with the default locale
		// that getLocalizedMessage() uses.
		String ret = formatMessage(NULL_LOCALE);
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedMessage(Locale locale)
	{
		// A null locale falls back to the JVM default locale, not to NULL_LOCALE.
		String ret = locale != null ? formatMessage(locale) : formatMessage();
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedMessage(String rfc3066)
	{
		if (rfc3066 == null)
		{
			// A null tag goes through getMessage, so it uses NULL_LOCALE; detail and suggestion
			// turn null into an empty tag instead.
			return getMessage();
		}

		// getJavaLocale(true) turns the RFC 3066 tag into a Java Locale before the lookup.
		Locale l = new iContext(rfc3066).getJavaLocale(true);
		return getLocalizedMessage(l);
	}

	public String getLocalizedDetail()
	{
		String ret = formatDetail();
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedDetail(Locale locale)
	{
		String ret = locale != null ? formatDetail(locale) : formatDetail();
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedDetail(String rfc3066)
	{
		if (rfc3066 == null)
		{
			rfc3066 = "";
		}
		Locale l = new iContext(rfc3066).getJavaLocale(true);
		return getLocalizedDetail(l);
	}

	public String getLocalizedSuggestion()
	{
		String ret = formatSuggestion();
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedSuggestion(Locale locale)
	{
		String ret = locale != null ? formatSuggestion(locale)
				: formatSuggestion();
		if (ret == null)
			ret = "";
		return ret;
	}

	public String getLocalizedSuggestion(String rfc3066)
	{
		if (rfc3066 == null)
		{
			rfc3066 = "";
		}
		Locale l = new iContext(rfc3066).getJavaLocale(true);
		return getLocalizedSuggestion(l);
	}

	/**
	 * Prints the deepest stack trace with the assumption that it is the cause
	 * of the this exception.
	 */
	public void printDeepestStackTrace()
	{
		if (wrappedException == null)
		{
			super.printStackTrace();
		}
		else
		{
			findDeepestException().printStackTrace();
		}
	}

	/**
	 * Retrieve the deepest wrapped exception.  If none exists, return this object.
	 * 
	 * @return The deepest wrapped exception.
	 */
	public Throwable findDeepestException() {
		if (wrappedException == null) {
			return this;
		}
		// Walking down to the innermost cause is delegated to ExceptionUtils.
		return ExceptionUtils.getInnerMostException(wrappedException);
	}
	
	/**
	 * Prints the stack trace of the contained exception.
	 */
	public void printDeepestStackTrace(PrintStream stream)
	{
		if (wrappedException == null)
		{
			super.printStackTrace(stream);
		}
		else
		{
			findDeepestException().printStackTrace(stream);
		}
	}

	/**
	 * Prints the stack trace of the contained exception.
	 */
	public void printDeepestStackTrace(PrintWriter writer)
	{
		if (wrappedException == null)
		{
			super.printStackTrace(writer);
		}
		else
		{
			findDeepestException().printStackTrace(writer);
		}
	}

	private ResourceBundle getResourceBundle(Locale locale)
	{
		ResourceBundle resourceBundle = null;
		ClassLoader bndlClassLoader = getResourceClassLoader();
		// Only do anything if we have a classloader
		if (bndlClassLoader != null)
		{
			// A missing bundle or key makes ResourceBundle throw MissingResourceException, which
			// propagates out of the formatting methods.
			resourceBundle = ResourceBundle.getBundle(getBundleBaseName(),
					locale, bndlClassLoader);
		}

		return resourceBundle;
	}

	private static void assertNotNull(String bundleBaseName, String messageKey)
	{
		if (bundleBaseName == null || messageKey == null)
		{
			throw new IllegalArgumentException(
					Messages
							.getString("LocalizedException.IllegalArgumentBundleBaseNameAndMessageKeyMustNotBeNull"));
		}
	}

	private static void assertNotNull(String key, Object[] substitutions)
	{
		// A null key is rejected only when it comes with substitutions; null key and null
		// substitutions together are allowed.
		if (key == null && substitutions != null)
		{
			throw new IllegalArgumentException(
					Messages
							.getString("LocalizedException.IllegalArgumentSubstitutionsOrKeyParameterNull"));
		}
	}

	private String formatMessage()
	{
		return formatMessage(Locale.getDefault());
	}

	private String formatMessage(Locale locale)
	{
		ResourceBundle resourceBundle = getResourceBundle(locale);
		String key = getMessageKey();
		// Exceptions built from a plain message or a cause have no key, and the getters then
		// return that message or the cause's description (an empty string when there is neither).
		if (key == null)
		{
			return super.getMessage();
		}
		// Unlike the message key, the detail and suggestion keys below are not checked for null
		// before lookup.
		String msg = resourceBundle.getString(key);
		Object[] substitutions = getMessageSubstitutions();
		if (substitutions != null)
			msg = MessageFormat.format(msg, substitutions);
		return msg;
	}

	private String formatDetail()
	{
		return formatDetail(Locale.getDefault());
	}

	private String formatDetail(Locale locale)
	{
		ResourceBundle resourceBundle = getResourceBundle(locale);
		String msg = resourceBundle.getString(getDetailKey());
		Object[] substitutions = getDetailSubstitutions();
		if (substitutions != null)
			msg = MessageFormat.format(msg, substitutions);
		return msg;
	}

	private String formatSuggestion()
	{
		return formatSuggestion(Locale.getDefault());
	}

	private String formatSuggestion(Locale locale)
	{
		ResourceBundle resourceBundle = getResourceBundle(locale);
		String msg = resourceBundle.getString(getSuggestionKey());
		Object[] substitutions = getSuggestionSubstitutions();
		if (substitutions != null)
			msg = MessageFormat.format(msg, substitutions);
		return msg;
	}

	/**
	 * Get the message key for obtaining the message.
	 * 
	 * @return the message key for obtaining the message.
	 */
	public String getMessageKey()
	{
		return messageKey;
	}

	/**
	 * Set the message key.
	 * 
	 * @param messageKey
	 *            the message key for obtaining the message.
	 * @exception IllegalArgumentException
	 *                is thrown if messageKey is null.
	 */
	public void setMessageKey(String messageKey)
	{
		if (messageKey == null)
		{
			throw new IllegalArgumentException(
					Messages
							.getString("LocalizedException.IllegalArgumentMessageKeyMustNotBeNull"));
		}
		this.messageKey = messageKey;
	}

	/**
	 * Get the bundle base name.
	 * 
	 * @return the bundle base name.
	 */
	public String getBundleBaseName()
	{
		return bundleBaseName;
	}

	/**
	 * Set the bundle base name.
	 * 
	 * @param bundleBaseName
	 *            the bundle base name.
	 * @exception IllegalArgumentException
	 *                is thrown if bundleBaseName is null.
	 */
	public void setBundleBaseName(String bundleBaseName)
	{
		if (bundleBaseName == null)
		{
			throw new IllegalArgumentException(
					Messages
							.getString("LocalizedException.IllegalArgumentBundleBaseNameMustNotBeNull"));
		}
		this.bundleBaseName = bundleBaseName;
	}

	public void setMessageSubstitutions(Object[] messageSubstitutions)
	{
		this.messageSubstitutions = messageSubstitutions;
	}

	public Object[] getMessageSubstitutions()
	{
		return messageSubstitutions;
	}

	public ClassLoader getResourceClassLoader()
	{
		return resourceClassLoader;
	}

	public void setResourceClassLoader(ClassLoader resourceClassLoader)
	{
		this.resourceClassLoader = resourceClassLoader;
	}

	public String getDetailKey()
	{
		return detailKey;
	}

	public void setDetailKey(String detailKey)
	{
		this.detailKey = detailKey;
	}

	public Object[] getDetailSubstitutions()
	{
		return detailSubstitutions;
	}

	public void setDetailSubstitutions(Object[] detailSubstitutions)
	{
		this.detailSubstitutions = detailSubstitutions;
	}

	public String getSuggestionKey()
	{
		return suggestionKey;
	}

	public void setSuggestionKey(String suggestionKey)
	{
		this.suggestionKey = suggestionKey;
	}

	public Object[] getSuggestionSubstitutions()
	{
		return suggestionSubstitutions;
	}

	public void setSuggestionSubstitutions(Object[] suggestionSubstitutions)
	{
		this.suggestionSubstitutions = suggestionSubstitutions;
	}

}
