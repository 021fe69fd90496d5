package com.talrero.process.generator.util;

import com.softwareag.g11n.util.wmResourceBundleLoader;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

/**
 * Contains utility methods for globalization.  In and of itself, there's really nothing code-generation-specific about this class.
 */
public class CodeGenUtil {
    /**
     * Base name passed to the bundle loader; every msg overload reads from the single bundle
     * loaded from it.
     */
    public static final String BUNDLE_NAME = "com.talrero.process.generator.messages";
    /**
     * Loaded once when the class initializes, so the messages follow the locale in effect at that
     * moment.
     */
    private static ResourceBundle _rb = wmResourceBundleLoader.getBundle(BUNDLE_NAME);
    /**
     * Integers use the default-locale grouping with no fraction digits, so 1234567 formats as
     * "1,234,567" in an English locale.
     */
    private static NumberFormat integerNumbers = NumberFormat.getInstance();
    private static NumberFormat decimalNumbers = NumberFormat.getInstance();
    /**
     * The percent instance scales by 100, so 0.1234 formats as "12.34%" once the static block
     * fixes two fraction digits.
     */
    private static NumberFormat percentages = NumberFormat.getPercentInstance();

    static {
        // Min and max are both set to 2 so every value shows exactly two decimals: 0.5 gives
        // "50.00%" and 0.12345 gives "12.35%".
        percentages.setMinimumFractionDigits (2);
        percentages.setMaximumFractionDigits (2);
        // Same fixed two-decimal rule for plain decimals: 3 gives "3.00" and 2.456 gives "2.46".
        decimalNumbers.setMinimumFractionDigits (2);
        decimalNumbers.setMaximumFractionDigits (2);
    }

    /**
     * Looks up localizable text (resource bundle) entries; returns the key itself if no entry is found
     * @param key        Key into the resource bundle for the desired text
     */
    public static String msg (String key) {
        // Any lookup failure, such as a missing key, is absorbed here, so the caller always gets
        // back a string.
        try {
            return _rb.getString(key);
        }
        catch (Exception e) {
            // Returning the key keeps a missing entry visible in the output rather than blank.
            return key;
        }
    }

    /**
     * Processes localizable text (resource bundle) entries through message formatting (supports simple message formats)
     * @param key        Key into the resource bundle for the desired text
     * @param arg1       One and only argument for formatted messages
     */
    public static String msg (String key, String arg1) {
        try {
            // A null argument becomes "" so the placeholder renders as nothing instead of the text
            // "null".
            if (arg1 == null) {
                arg1 = "";                
            }
            // The stored text is a MessageFormat pattern, so {0} is replaced and single quotes act
            // as escapes.
            return MessageFormat.format(_rb.getString(key), new String[]{ arg1 });
        }
        catch (Exception e) {
            // A missing key and a malformed pattern both end up here, so this line is logged in
            // either case.
            System.out.println("Key unknown: " + key);
            // The caller gets the generic text stored under "unknownKey" instead of the requested
            // message.
            return _rb.getString("unknownKey");
        }
    }

    /**
     * Processes localizable text (resource bundle) entries through message formatting (supports simple message formats)
     * @param key        Key into the resource bundle for the desired text
     * @param arg1       First argument for formatted messages
     * @param arg2       Second argument for formatted messages
     */
    public static String msg (String key, String arg1, String arg2) {
        try {
            // Nulls become "" for the same reason as in the one-argument form, so each placeholder
            // is blanked rather than printed as "null".
            if (arg1 == null) {
                arg1 = "";
            }
            if (arg2 == null) {
                arg2 = "";
            }
            return MessageFormat.format(_rb.getString(key), new String[]{ arg1, arg2 });
        }
        catch (Exception e) {
            System.out.println("Key unknown: " + key);
            return _rb.getString("unknownKey");
        }
    }

    /**
     * Processes localizable text (resource bundle) entries through message formatting (supports simple message formats)
     * @param key        Key into the resource bundle for the desired text
     * @param arg1       First argument for formatted messages
     * @param arg2       Second argument for formatted messages
     * @param arg3       Third argument for formatted messages
     */
    public static String msg (String key, String arg1, String arg2, String arg3) {
        // Same contract as the two-argument form, with a third placeholder {2}.
        try {
            if (arg1 == null) {
                arg1 = "";
            }
            if (arg2 == null) {
                arg2 = "";
            }
            if (arg3 == null) {
                arg3 = "";
            }
            return MessageFormat.format(_rb.getString(key), new String[]{ arg1, arg2, arg3 });
        }
        catch (Exception e) {
            System.out.println("Key unknown: " + key);
            return _rb.getString("unknownKey");
        }
    }

    /**
     * Processes localizable text (resource bundle) entries through message formatting (supports simple message formats)
     * @param key        Key into the resource bundle for the desired text
     * @param arg1       First argument for formatted messages
     * @param arg2       Second argument for formatted messages
     * @param arg3       Third argument for formatted messages
     * @param arg4       Forth(th) argument for formatted messages
     */
    public static String msg (String key, String arg1, String arg2, String arg3, String arg4) {
        // Same contract again, with placeholders {0} through {3}.
        try {
            if (arg1 == null) {
                arg1 = "";
            }
            if (arg2 == null) {
                arg2 = "";
            }
            if (arg3 == null) {
                arg3 = "";
            }
            if (arg4 == null) {
                arg4 = "";
            }
            return MessageFormat.format(_rb.getString(key), new String[]{ arg1, arg2, arg3, arg4 });
        }
        catch (Exception e) {
            System.out.println("Key unknown: " + key);
            return _rb.getString("unknownKey");
        }
    }

    /**
     * Processes localizable text (resource bundle) entries through message formatting (supports simple message formats)
     * @param key        Key into the resource bundle for the desired text
     * @param args[]     List of message format arguments
     */
    public static String msg (String key, String args[]) {
        // Unlike the fixed-arity forms, null entries in args are not replaced here; MessageFormat
        // writes them as "null".
        try {
            return MessageFormat.format(_rb.getString(key), args);
        }
        catch (Exception e) {
            System.out.println("Key unknown: " + key);
            return _rb.getString("unknownKey");
        }
    }

    public static String formatNumber (int i) {
        // Widening to long is lossless, and the result gets grouping separators but no decimals.
        return integerNumbers.format ((long)i);
    }

    public static String formatNumber (double d) {
        return decimalNumbers.format (d);
    }

    public static String formatPercentage (double d) {
        return percentages.format (d);
    }

    /**
     * This method allows one to easily call a constructor, rather than verbosely split it across three statements.  The goals are simpler syntax and
     * improved readability in code.
     * @param cls              class for which the constructor is to be invoked
     * @param singleArgument   constructor argument for its only position
     * @param argumentType     class of constructor argument, if other than singleArgument's class (e.g., superclass of singleArgument's class)
     * @return                 instance constructed via requested constructor with singleArgument, or null on failure
     */
    public static Object callConstructor (Class cls, Object singleArgument, Class argumentType) {
        // The single-slot array is the varargs array that newInstance expects for a one-parameter
        // constructor.
        Object[] args = new Object[1];
        // With no explicit type, the lookup needs a constructor declared with exactly the
        // argument's runtime class; one that takes a superclass or an interface is not found.
        if (argumentType == null) {
            argumentType = singleArgument.getClass();
        }
        try {
            // getDeclaredConstructor also finds non-public constructors, but newInstance still
            // enforces Java access checks.
            Constructor ctor = cls.getDeclaredConstructor (argumentType);
            args[0] = singleArgument;
            return ctor.newInstance (args);
        }
        catch (Exception e) {
            // Any failure (no such constructor, access denied, or the constructor throwing) is
            // reported here, and the method returns null.
            System.err.println ("Internal error from callConstructor on class '" + cls.getName() + 
                                "' with argument of type '" + singleArgument.getClass().getName() + "':");
            e.printStackTrace();
            return null;
        }
    }

}
