package com.talrero.process.model;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Gateway step model; the gateway type is stored under the extended property key for gateway
 * types.
 */
public interface IGatewayStep extends IStep, IOutputProvider,
        IInputProvider, ITransitionTarget, ITransitionSource,
        IMessageFlowSource, IMessageFlowTarget, Cloneable, IAnnotationFlowSource,
        IAnnotationFlowTarget {
    
    /**
     * Represents possible gateway types.
     *
     */
    public enum GatewayType {

        /**
         * The {@link GatewayType} for complex gateways.
         */
        COMPLEX, // 0
        
        /**
         * The {@link GatewayType} for exclusive gateways.
         */
        EXCLUSIVE, // 1
        
        /**
         * The {@link GatewayType} for inclusive gateways.
         */
        INCLUSIVE, // 2
        
        /**
         * The {@link GatewayType} for parallel gateways.
         */
        PARALLEL, // 3
        
        /**
         * The {@link GatewayType} for event based gateways.
         */
        EVENT_BASED; // 4

        /**
         * Returns the localized labels in ordinal order, so index i of the array matches
         * values()[i], e.g. index 3 is the parallel label.
         */
        public static String[] getAsStringArray() {
            String[] retVal = new String[values().length];

            // values() builds a new array on each call; the loop calls it once per element plus
            // once per bound check.
            for (int i = 0; i < values().length; ++i) {
                retVal[i] = values()[i].toString();
            }

            return retVal;
        }

        @Override
        public String toString() {
            // Labels are localized, so compare constants rather than these strings.
            switch (this) {
                case COMPLEX:
                    return Messages.getString("GatewayType.Complex"); //$NON-NLS-1$
                case EXCLUSIVE:
                    return Messages.getString("GatewayType.Exclusive"); //$NON-NLS-1$
                case INCLUSIVE:
                    return Messages.getString("GatewayType.Inclusive"); //$NON-NLS-1$
                case PARALLEL:
                    return Messages.getString("GatewayType.Parallel"); //$NON-NLS-1$
                case EVENT_BASED:
                	return Messages.getString("GatewayType.EventBased"); //$NON-NLS-1$
                default:
                    // Only reachable if a constant lacks a case; yields an empty label instead of
                    // throwing.
                    return ""; //$NON-NLS-1$
            }
        }
    }

    /**
     * Sets the name, comment, input and output message types.
     * 
     * @param name The name.
     * @param comment The comment.
     * @param input The input message type.
     * @param output The output message type.
     */
    void preconfigure(String name, String comment, QName input, QName output);
    
    /**
     * Sets the input and output logical data items to the step.
     * 
     * @param inputLogicalDatas for the step
     * @param outputLogicalDatas for the step
     */
    void preconfigureLogicalDataItems(List<ILogicalDataItem> inputLogicalDatas, List<ILogicalDataItem> outputLogicalDatas);

    /**
     * Sets the extended properties of the step.
     * 
     */
    void preconfigureExtendedProperties(Map<String, String> extendedProps);

    /**
     * Sets the gateway type.
     * 
     * @param type The gateway type that should be used.
     */
    void setGatewayType(GatewayType type);

    /**
     * Returns GatewayStep's type.
     * 
     * @return the gateway type.
     */
    GatewayType getGatewayType();
    
}
