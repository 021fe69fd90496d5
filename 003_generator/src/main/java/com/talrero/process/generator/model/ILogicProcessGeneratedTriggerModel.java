package com.talrero.process.generator.model;

/**
 * Trigger generated on one logical server; its type is one of the constants below.
 */
public interface ILogicProcessGeneratedTriggerModel {

    public String getGeneratedTriggerQualName();

    public void setGeneratedTriggerQualName(String generatedTriggerQualName);

    public String getLogicServer();

    public void setLogicServer(String logicServer);

    public String getTriggerType();

    public void setTriggerType(String triggerType);

    /**
     * Indicates a Subscription Trigger Pipeline service
     */
    public static final String SUBSCRIPTION_TYPE = "SubscriptionTrigger";

    /**
     * Indicates a PTE enabled Trigger Pipeline service
     */
    public static final String PTE_TYPE = "TransitionTrigger";

}
