package com.talrero.logger;

import java.text.MessageFormat;

/**
 * The <code>LoggerComponent</code> class allows creating a component name instance
 * with the specific three-characters code.
 */
public class LoggerComponent extends GlobalizedName implements IComponent
{

	/**
     * A component name code value.
     */
    String componentCode;

 
    /**
     * Private, so newInstance is the only place the code is validated.
     */
    private LoggerComponent(String componentCode)
    {
        this.componentCode = componentCode;
    }

    /**
     * Creates a component name instance with a given component name code.
     *
     * @param componentCode the three characters code that represents a component name
     * and used for a reference in the message properties resource file
     * @return the <code>LoggerComponent</code> class object
     */
    public static LoggerComponent newInstance(String componentCode)
    {
        // Null is rejected before the length check, which would otherwise throw
        // NullPointerException.
        if (componentCode == null) {
            String key = "LoggerComponent.ExceptionCannotBeNull";
            String msg = Messages.getString(key);
            throw new IllegalArgumentException(msg);
        }

        // Requires the length to be exactly three; "AB" and "ABCD" both throw
        // IllegalArgumentException.
        if (componentCode.length() != 3) {
            String key = "LoggerComponent.ExceptionMustBeThreeCharLong";
            String pattern = Messages.getString(key);
            String msg = MessageFormat.format(pattern, new String[] {String.valueOf(componentCode) });
            throw new IllegalArgumentException(msg);
        }

        return new LoggerComponent(componentCode);
    }

    /**
     * Checks whether a component object is equal to a given component object.
     *
     * @param component the component name to be compared
     * @return <code>true</code> if both are the same, otherwise <code>false</code>
     */
    public boolean equals(LoggerComponent component)
    {
        // Compares codes only, case-sensitively. A null argument throws NullPointerException.
        return componentCode.equals(component.getComponentCode());
    }
    
    public String getComponentCode(){
        return this.componentCode;
    }



}
