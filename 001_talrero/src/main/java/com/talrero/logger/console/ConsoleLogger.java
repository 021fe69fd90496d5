package com.talrero.logger.console;

import com.talrero.logger.AbstractLogger;

/**
 * Provides a Logger which sends its output to a console.
 * 
 */

public class ConsoleLogger extends AbstractLogger {

    /**
     * @see com.talrero.logger.AbstractLogger#outputMessage(int, String)
     */
    protected void outputMessage(int iSeverity, String strMessage) {
        outputMessage(iSeverity, strMessage, null);
    }

    /**
     * @see com.talrero.logger.AbstractLogger#outputMessage(int, String,
     *      Throwable)
     */
    protected void outputMessage(int iSeverity, String strMessage,
        Throwable tException) {
        // severities 1 and 2 go to the error stream
        if (iSeverity == 1 || iSeverity == 2) {
            System.err.println(strMessage);
        }
        else {
            System.out.println(strMessage);
        }

        // The stack trace always goes to the error stream, even when the message itself went to
        // standard output.
        if (tException != null) {
            tException.printStackTrace();
        }
    }

}
