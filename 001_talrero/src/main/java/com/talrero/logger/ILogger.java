package com.talrero.logger;

/**
 * The <code>ILogger</code> is an interface that combines
 * the {@link ILoggerAdmin} and {@link ILoggerApi} interfaces.
 */
public interface ILogger extends ILoggerAdmin, ILoggerApi {
}
