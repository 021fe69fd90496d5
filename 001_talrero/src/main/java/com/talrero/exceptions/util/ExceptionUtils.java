package com.talrero.exceptions.util;

import com.talrero.core.util.StringUtils;
import com.talrero.exceptions.WmException;
import com.talrero.exceptions.WmMessageException;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;

/**
 * A collection of utility methods for printing and unwrapping exceptions.
 *
 */
public class ExceptionUtils
{
    private ExceptionUtils()
    {
    }

    /**
     * Sends the message from exception cause to the given PrintWriter.
     *
     * @param cause
     *            A Throwable
     * @param out
     *            a PrintWriter to be written to
     * @param nostack
     *            if <code>true</code>, stack trace is not written.
     */
    public static void printException(Throwable cause, PrintWriter out,
            boolean nostack)
    {
        // A null cause writes nothing, so callers need not check it first.
        if (cause == null)
        {
            return;
        }

        Throwable innermost = getInnerMostException(cause);

        // A WmMessageException is treated as a user-facing message: only its text is printed, with
        // no type, details, suggestion or stack trace, and nothing at all if the message is blank.
        if (innermost instanceof WmMessageException)
        {
            String msg = innermost.getMessage();

            if (!StringUtils.isBlank(msg))
                out.println(msg);

            return;
        }

        String type = innermost.getClass().getName();

        // Only the class name of the innermost exception is reported, so a wrapper's own type
        // never appears in this output.
        out.println(StringUtils.ripple("Error type: {1}", type)); //$NON-NLS-1$

        if (!nostack)
            out.println(StringUtils.ripple("Thread: {1}", //$NON-NLS-1$
                    String.valueOf(Thread.currentThread())));

        // Details and suggestions are gathered from the original cause rather than the innermost
        // exception, because only WmException wrappers carry them and the innermost one is usually
        // not a WmException.
        String details = buildDetailString(cause, ""); //$NON-NLS-1$

        if (!StringUtils.isBlank(details))
            out.println(details);

        String suggest = buildSuggestionString(cause, ""); //$NON-NLS-1$

        if (!StringUtils.isBlank(suggest))
        {
            out
                    .println("Suggested action:"); //$NON-NLS-1$
            out.println(suggest);
        }

        if (!nostack)
        {
            out.println("Stack trace:"); //$NON-NLS-1$
            // The trace printed is the innermost exception's, since that one shows where the
            // failure began.
            innermost.printStackTrace(out);
        }
        else
        {
            // With the stack suppressed, the outer exception's own message is printed instead;
            // this may differ from the innermost message and may print as "null".
            out.println("\n" + cause.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Sends the message from the given exception cause to the given PrintWriter.
     * This is equivalent to
     * <code>printException( cause, out, false )</code>.
     *
     * @param cause
     *            A Throwable
     * @param out
     *            a PrintWriter to be written to
     */
    public static void printException(Throwable cause, PrintWriter out)
    {
        printException(cause, out, false);
    }

    /**
     * The full exception message from cause is written to a CharArrayWriter and
     * returned. If <code>nostack</code> is <code>true</code>, the stack trace
     * is not written.
     *
     * @param cause
     *            A Throwable
     * @param nostack
     *            if <code>true</code>, stack trace is not written.
     * @return a CharArrayWriter with the exception message written
     */
    public static Writer printException(Throwable cause, boolean nostack)
    {
        // The initial capacity only sizes the first buffer; CharArrayWriter grows past it as
        // needed.
        CharArrayWriter writer = new CharArrayWriter(32768);
        PrintWriter out = new PrintWriter(writer);

        // PrintWriter is not set to flush automatically, but CharArrayWriter holds no separate
        // buffer, so the text is already in writer when this returns.
        printException(cause, out, nostack);

        return writer;
    }

    /**
     * The full exception message from cause is written to a CharArrayWriter and
     * returned. This is equivalent to
     * <code>printException( cause, false )</code>.
     *
     * @param cause
     *            A Throwable
     * @return a CharArrayWriter with the exception message written
     */
    public static Writer printException(Throwable cause)
    {
        return printException(cause, false);
    }

    /**
     * The full exception message from cause is written to a CharArrayWriter and
     * returned. If <code>nostack</code> is <code>true</code>, the stack trace
     * is not written.
     *
     * @param cause
     *            A Throwable
     * @param nostack
     *            if <code>true</code>, stack trace is not written.
     * @return a string with the full exception message
     */
    public static String print(Throwable cause, boolean nostack)
    {
        return printException(cause, nostack).toString();
    }

    /**
     * The full exception message from cause is written to a CharArrayWriter and
     * returned. This is equivalent to
     * <code>print( cause, false )</code>.
     *
     * @param cause
     *            A Throwable
     * @return a string with the full exception message
     */
    public static String print(Throwable cause)
    {
        return print(cause, false);
    }

    /**
     * Returns the inner-most exception, contained by wrapper, or
     * <code>wrapper</code> if it is not wrapping an exception.
     *
     * @param wrapper
     *            a Throwable or a subclass of WmException.
     * @return the inner most Throwable wrapped by wrapper, or wrapper if wrapper
     *         is not wrapping a Throwable instance.
     */
    public static Throwable getInnerMostException(Throwable wrapper)
    {
        if (wrapper == null)
        {
            return null;
        }

        // We need to ask the inner exception if it is the innermost exception.
        // All wrapped objects can have inner ones - so we need to ask.
        // WmException is checked first; if it does not have an inner
        // exception, then there might be others.
        if (wrapper instanceof WmException)
        {
            Throwable exp = ((WmException) wrapper).getException();
            return exp == null ? wrapper : getInnerMostException(exp);
        }

        if (wrapper instanceof InvocationTargetException)
        {
            Throwable exp = ((InvocationTargetException) wrapper)
                    .getTargetException();
            return exp == null ? wrapper : getInnerMostException(exp);
        }

        if (wrapper instanceof ExceptionInInitializerError)
        {
            Throwable exp = ((ExceptionInInitializerError) wrapper)
                    .getException();
            return exp == null ? wrapper : getInnerMostException(exp);
        }

        // Fall back to the standard cause chain
        if (wrapper.getCause() != null)
        {
            Throwable exp = wrapper.getCause();
            return exp == null ? wrapper : getInnerMostException(exp);
        }

        return wrapper;
    }

    /**
     * Walks the WmException chain from outer to inner, adding each localized detail after those
     * already gathered; the walk stops at the first exception that is not a WmException.
     */
    protected static String buildDetailString(Throwable wrapper, String detail)
    {
        if (wrapper == null)
            return detail;

        if (!(wrapper instanceof WmException))
            return detail;

        String str = ((WmException) wrapper).getLocalizedDetail();

        String msg = StringUtils.smartConcat(detail, str);

        Throwable inner = ((WmException) wrapper).getException();

        // "msg" is the message to prepend
        return buildDetailString(inner, msg);
    }

    /**
     * Same walk as buildDetailString, but it gathers localized suggestions.
     */
    protected static String buildSuggestionString(Throwable wrapper,
            String detail)
    {
        if (wrapper == null)
            return detail;

        if (!(wrapper instanceof WmException))
            return detail;

        String str = ((WmException) wrapper).getLocalizedSuggestion();

        String msg = StringUtils.smartConcat(detail, str);

        Throwable inner = ((WmException) wrapper).getException();

        // "msg" is the message to prepend
        return buildSuggestionString(inner, msg);
    }
}
