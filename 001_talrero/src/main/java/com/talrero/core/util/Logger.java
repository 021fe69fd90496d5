package com.talrero.core.util;

/**
 * The shared simple logger: errors and logged exceptions go to the error stream; debug messages
 * go to standard output only when the system property "talrero.debug" is "true".
 */
public class Logger
{
    /**
     * The ILogger view of this class, for code that takes a logger object; both methods forward to
     * the static error method.
     */
    private static final ILogger INSTANCE = new ILogger()
    {
        public void error(String message)
        {
            Logger.error(message);
        }

        public void log(String message, Throwable t)
        {
            Logger.error(message);
            if (t != null)
                t.printStackTrace();
        }
    };

    public static ILogger getInstance()
    {
        return INSTANCE;
    }

    public static void debug(String message)
    {
        // Boolean.getBoolean reads a system property, so debug output needs -Dtalrero.debug=true;
        // any other value or no property stays silent.
        if (Boolean.getBoolean("talrero.debug"))
            System.out.println(message);
    }

    public static void error(String message)
    {
        System.err.println(message);
    }
}
