package com.talrero.process.generator.util;

import com.wm.data.IData;

import java.util.Vector;

/**
 * The exception that clients of the service models such as <code>com.talrero.process.model.*</code>
 * expect to be thrown when errors occur.
 */
public class IServerClientException extends Exception {
    /** This is the standard line separator character on the current platform (where the JVM is running) */
    static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * When multi-line messages are put together (e.g., when a reason is generated from another exception's message),
     * a blank line separates each part
     */
    static final String MSG_SEP = LINE_SEP + LINE_SEP;

    /**
     * All of these start null; only source, problem and reason are set by the constructors.
     */
    Exception gSourceException;
    String gProblem;
    String gReason;
    String gDetails;
    Vector gCallStack;
    IData gPipeline;

    /**
     * Invoked when caller wishes to pass an exception that occurred and it is known or characterized as a
     * service model exception.  Frequently, callers have no interest in the actual type of the source exception,
     * because the call stack creates a sequence that leads to an exception that extends 'ItemModelException'.
     * This greatly simplifies the use of code that throws or may throw such exceptions.
     * @param source  the source Exception, which is assumed to be internally generated and implicitly trapped.
     */
    public static void handle (Exception source) throws IServerClientException {
        // Delegates with no problem or reason, so an existing IServerClientException passes
        // through unchanged.
        handle (source, null, null);
    }

    /**
     * Invoked when caller wishes to pass an exception that occurred and it is known or characterized as a
     * service model exception.  Frequently, callers have no interest in the actual type of the source exception,
     * because the call stack creates a sequence that leads to an exception that extends 'ItemModelException'.
     * This greatly simplifies the use of code that throws or may throw such exceptions.
     * @param source  the source Exception, which is assumed to be internally generated and implicitly trapped.
     * @param problem  a message identifying the general task that was being attempted that resulted in
     *                 an internally trapped exception.
     */
    public static void handle (Exception source, String problem) throws IServerClientException {
        // The problem text is used only when the source is not already an IServerClientException.
        handle (source, problem, null);
    }

    /**
     * Invoked when caller wishes to pass an exception that occurred and it is known or characterized as a
     * service model exception.  Frequently, callers have no interest in the actual type of the source exception,
     * because the call stack creates a sequence that leads to an exception that extends 'ItemModelException'.
     * This greatly simplifies the use of code that throws or may throw such exceptions.
     * @param source  the source Exception, which is assumed to be internally generated and implicitly trapped.
     * @param problem  a message identifying the general task that was being attempted that resulted in
     *                 an internally trapped exception.
     * @param reason  a detailed message identifying what went wrong
     */
    public static void handle (Exception source, String problem, String reason) throws IServerClientException {
        // Rethrowing the same instance keeps its original problem, reason and call stack and
        // avoids wrapping it twice.
        if (source instanceof IServerClientException) {
            throw (IServerClientException)source;
        }
        else {
            // This method never returns normally; every path throws.
            throw new IServerClientException (source, problem, reason);
        }
    }

    /**
     * The constructor used when a caller simply wishes to create an IServerClientException without a source
     * exception.
     * @param text  a complete problem and reason message
     */
    public IServerClientException (String text) {
        // The text is treated as the problem, so getMessage returns it alone.
        this (null, text, null);
    }

    /**
     * The constructor used when a caller wishes to create an IServerClientException from another exception
     * (generally, an ItemModelException), but the problem and reason messages are contained in that other exception.
     * @param source  the other exception that is being converted into an IServerClientException
     */
    public IServerClientException (Exception source) {
        // Problem and reason start null, so getMessage returns "" until setProblem or setReason is
        // called.
        this (source, null, null);
    }

    /**
     * The constructor used when a caller wishes to create an IServerClientException from another exception
     * (generally, an ItemModelException), but a problem message is to be added.  This generally occurs when protected
     * constructs are being converted into more publicly accessible exceptions.
     * @param source  the other exception that is being converted into an IServerClientException
     * @param problem  a message identifying the general task that was being attempted that resulted in
     *                 an internally trapped exception.
     */
    public IServerClientException (Exception source, String problem) {
        this (source, problem, null);
    }

    /**
     * The constructor used when a caller wishes to create an IServerClientException from another exception
     * (generally, an ItemModelException), but the problem and reason messages are explicitly being set.
     * @param source  the other exception that is being converted into an IServerClientException
     */
    public IServerClientException (Exception source, String problem, String reason) {
        // The source is not passed to Exception as a cause, so getCause stays null and
        // printStackTrace omits it.
        this.gSourceException = source;
        this.gProblem = problem;
        this.gReason = reason;
    }

    /**
     * Used to get the high level message associated with this exception.
     * @return  a message identifying the general task that was being attempted that resulted in
     *          an internally trapped exception.
     */
    public final String getProblem() {
        return gProblem;
    }

    /**
     * Used to get the detail level message associated with this exception.
     * @return  the detailed message identifying what went wrong.
     */
    public final String getReason() {
        return gReason;
    }

    /**
     * Used to set additional, descriptive text about the reason why this exception was thrown.
     * @param reason  descriptive text explaining the reason why the exception is being thrown
     */
    public final void setReason (String reason) {
        this.gReason = reason;
    }

    /**
     * Used to get additional, descriptive text from the reason why this exception was thrown.
     * @return  details describing why the exception occurred
     */
    public final String getDetails() {
        return gDetails;
    }

    /** Sets additional, descriptive text from the reason why this exception was thrown. */
    public final void setDetails (String details) {
        gDetails = details;
    }

    /** Returns a list of calldown points in processing leading up to and including the exception. */
    public final Vector getCallStack () {
        return gCallStack;
    }

    /** Sets the callstack to the specified vector. */
    public final void setCallStack (Vector stack) {
        gCallStack = stack;
    }

    /** Sets the pipeline at time of exception.  This information can be valuable for error determination. */
    public void setPipeline (IData pipeline) {
        gPipeline = pipeline;
    }

    /** Returns the pipeline, usable in error determination. */
    public IData getPipeline () {
        return gPipeline;
    }

    /**
     * Used to set the high level message associated with this exception.<br>
     * <b>This only has an effect when the exception being wrapped by an IServerClientException
     * was not already assigned the information.</b>
     *
     * @param problem   A high-level description of the overall task that was being attempted when the exception
     *                 occurred.  If appropriate, it may also describe what the exception entails.
     */
    public final void setProblem (String problem) {
        // Write-once: the first non-null problem wins and later calls are ignored, so inner layers
        // keep their description.
        if (gProblem == null) {
            this.gProblem = problem;
        }
    }

    /** Returns the source exception, which may or may not be a IServerClientException. */
    public final Exception getSourceException () {
        return gSourceException;
    }

    // Equivalent to getProblem and getReason in one, separated by a blank line.
    public final String getMessage() {
        // Both present gives "problem", a blank line, then "reason"; only one gives that text
        // alone; neither gives "".
        StringBuffer buf = new StringBuffer();
        if (gProblem != null) {
            buf.append (gProblem);
            if (gReason != null) {
                // The separator is added only when both parts exist, so no stray blank line
                // appears.
                buf.append (MSG_SEP);
            }
        }
        if (gReason != null) {
            buf.append (gReason);
        }
        return buf.toString();
    }
}
