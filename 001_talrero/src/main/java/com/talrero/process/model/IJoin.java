package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;

/**
 * Represents the data necessary to define a join for BPMN step.
 * 
 * 
 */
public interface IJoin extends IPropertyChanger {

    /**
     * Represents possible BPMN join types.
     */
    public enum JoinType {
        
        /** 
         * Must not be configured on a step. 
         */
        UNSPECIFIED,
        
        /** 
         * Used if {@link IJoin#getAndJoinTimeout()} or {@link IJoin#isSynchronizationPoint()} is used. 
         */
        PRT_AND, 
        
        /** 
         * Equivalent for <code>PRT_AND</code> if no timeout is chosen or <code>synchronizationPoint</code> is <code>false</code>.
         */
        PRT_MULTIMERGE_OR,
        
        /** 
         * Displays a Synchronizer step icon in the process diagram.
         */
        PRT_XOR,
        
        /** 
         * Not supported yet. 
         */
        PRT_COMPLEX,
        
        /**
         * Implies <code>PRT_AND</code>, with <code>timeout</code> and <code>synchronizationPoint</code> is configurable. 
         */
        BOOLEAN_AND,
        
        /**
         * Synchronization, non-blocking. No timeout possible.
         */
        BOOLEAN_OR
    }

    /**
     * Returns this {@link JoinType} to use for this join.
     * 
     * @return This {@link JoinType}.
     * 
     * 
     *      
     * 
     */
    JoinType getType();

    /**
     * Sets the {@link JoinType} of this join.
     * 
     * @param type
     *            The {@link JoinType} to use. May be
     *            {@link JoinType#UNSPECIFIED}, if the type should be determined
     *            automatically on save.
     */
    void setType(JoinType type);
    
    /**
     * Sets the {@link JoinType} of this join.
     * 
     * @param strType a string representation for the join type to use.
     * 
     */
    void setType(String strType);

    /**
     * Return timeout configuration for this join.
     * 
     * @return The timeout configuration.
     * 
     *      
     * 
     *         {@link ITimeout}
     */
    ITimeout getAndJoinTimeout();

    /**
     * Sets the given timeout information for this join.
     * 
     * @param timeout
     *            The timeout definition to set.
     * 
     *      
     * 
     *         {@link ITimeout}
     */
    void setAndJoinTimeout(ITimeout timeout);

    /**
     * @return the joincondition
     */
    String getJoinCondition();

    /**
     * @param joincondition
     *            the joincondition to set
     */
    void setJoinCondition(String joincondition);

    /**
     * control the join failure, to indicate wmProcess to take the
     * appropriate action at runtime, if join failure occurs at a particular
     * step. <code>WARNING :</code> The suppressJoinFailure xml attribute
     * on a gateway has a wrong value mapping at WmProcess. In order to get the
     * requested behaviour in Process editor we need to negate the setter, so
     * that the correct value can be saved in the bpmn xml file. If we have a
     * getter that reads this attribute, it is necessary to negate the value,
     * so that in Process Editor we will see the correct meaning of the
     * attribute. So when a client uses the setter in Process Editor we are
     * passing the opposite (negation) to the xml setter and we negate the
     * getter when retrieving from the xml.
     * 
     * @param suppressJoinFailure
     *            <code>true</code> if no JoinFailureWarning should be
     *            displayed (default), <code>false</code> if JoinFailure
     *            warnings should be displayed.
     * 
     */
    void setSuppressJoinFailure(boolean suppressJoinFailure);

    /**
     * Get the Suppress join failure value. <code>WARNING :</code> The
     * suppressJoinFailure xml attribute on a gateway has a wrong value mapping
     * at WmProcess. In order to get the requested behaviour in Process editor
     * we need to negate the setter, so that the correct value can be saved in
     * the bpmn xml file. If we have a getter that reads this attribute, it is
     * necessary to negate the value, so that in Process Editor we will see the
     * correct meaning of the attribute. So when a client uses the setter in
     * Process Editor we are passing the opposite (negation) to the xml setter
     * and we negate the getter when retrieving from the xml.
     * 
     * @return <code>true</code> if no JoinFailureWarning should be displayed
     *         (default), <code>false</code> if JoinFailure warnings should
     *         be displayed.
     */
    boolean isSuppressJoinFailure();

    /**
     * Configures if this join is a synchronization point or not. Internally
     * this information will be written to the config section of the join
     * element in the WBP definition file.
     * 
     * @param synchronizationPoint
     *            <code>true</code> if this join should be a synchronization
     *            point, <code>false</code> otherwise.
     */
    void setSynchronizationPoint(boolean synchronizationPoint);

    /**
     * Checks if this join is a synchronization point or not. This information
     * is read from the referenced config element.
     * 
     * @return <code>true</code> if this join should be a synchronization
     *         point, <code>false</code> otherwise.
     */
    boolean isSynchronizationPoint();

    /**
     * Returns predefined join expression
     * 
     * @return predefined join expression
     */
    String getJoinExpression();
}
