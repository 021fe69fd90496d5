/*
 * Holds string constants used as property keys; the class has no methods or instance state. The
 * values are case-sensitive, and PROPERTY_GATEWAY_TYPE's value starts with a capital letter,
 * unlike the event keys.
 */
package com.talrero.process.model;

public class IExtendedPropertiesConstants {

    public static final String ID = "Id";
    
    public static final String PROPERTY_EVENT_TRIGGER = "eventTrigger";
    
    public static final String PROPERTY_EVENT_IMPLEMENTATION = "eventImpl";
    
    public static final String PROPERTY_EVENT_RESULT = "eventResult";
    
    public static final String PROPERTY_INTERMEDIATE_CATCH_THROW = "catchThrow";
    
    /**
     * Property key for the gateway type.
     * {@link  IGatewayStep.GatewayType}
     */
    public static final String PROPERTY_GATEWAY_TYPE = "GatewayType";
    
}
