package com.talrero.sc.logging.log4j2.logger;

import org.apache.log4j.Logger;

/**
 * A journal logger of a component and facility; it writes through log4j.
 */
public class WmJournalLogger {

	private final Logger logger;

	/**
	 * Package-private: instances are made by WmLoggerFactory.
	 */
	WmJournalLogger(Logger logger) {
		this.logger = logger;
	}

	public void warn(Object message) {
		logger.warn(message);
	}
}
