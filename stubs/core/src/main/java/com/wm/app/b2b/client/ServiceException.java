// Stand-in for the vendor's com.wm.app.b2b.client.ServiceException: a failed call to the server.
// The error type names the kind of failure (for example the class name of the exception the server
// or the network raised); the error dump holds its details.
package com.wm.app.b2b.client;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorType;
    private final String errorDump;

    public ServiceException(String message) {
        this(message, ServiceException.class.getName(), "");
    }

    public ServiceException(Throwable cause) {
        this(cause.toString(), cause.getClass().getName(), cause.toString());
        initCause(cause);
    }

    public ServiceException(String message, String errorType, String errorDump) {
        super(message);
        this.errorType = errorType;
        this.errorDump = errorDump;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorDump() {
        return errorDump;
    }
}
