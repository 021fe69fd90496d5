package com.talrero.core.util;

/**
 * A simple message logger.
 */
public interface ILogger
{
    void error(String message);

    /**
     * Logs a message with an exception; the shared logger accepts a null exception.
     */
    void log(String message, Throwable t);
}
