// Stand-in for the vendor's com.softwareag.is.core.iscomm.server.FormattedException: an error with
// a text for the user and its details; handle() raises one for a caught exception.
package com.softwareag.is.core.iscomm.server;

public class FormattedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String details;

    public FormattedException(Throwable cause, String message, String details) {
        super(message, cause);
        this.details = details;
    }

    public static void handle(Throwable cause, String message, String details) throws FormattedException {
        throw new FormattedException(cause, message, details);
    }
}
