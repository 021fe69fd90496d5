package com.talrero.process.generator.util;

/**
 * Thrown when a connection to an Integration Server cannot be opened; the cause is kept.
 */
public class ServerConnectionException extends Exception {

    /**
     * Keeps the underlying failure as the cause for callers.
     */
    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
