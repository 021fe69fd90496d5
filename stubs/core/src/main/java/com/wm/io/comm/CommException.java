// Stand-in for the vendor's com.wm.io.comm.CommException: a failure of the communication link,
// possibly wrapping the network exception that caused it.
package com.wm.io.comm;

public class CommException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Throwable wrapped;

    public CommException(String message, Throwable wrapped) {
        super(message, wrapped);
        this.wrapped = wrapped;
    }

    public Throwable getWrappedException() {
        return wrapped;
    }
}
