/*
 * Mutable bean carrying an event's JMS destination name, the destination type as the receive-step
 * model defines it, and the event type name. Each field starts as null and changes only through
 * its setter.
 */
package com.talrero.process.generator.util;

import com.talrero.process.model.IReceiveStep;

/**
 * Data wrapper describing an event's JMS destination and
 * event type name.
 *
 */
public class EdaEventData
{
    private String destinationName;
    private String eventName;
    /**
     * Null until setDestinationType is called; no default type is assumed.
     */
    private IReceiveStep.JMSDestinationType destinationType;

    public void setDestinationName(String destinationName)
    {
        this.destinationName = destinationName;
    }

    public String getDestinationName()
    {
        return destinationName;
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventName()
    {
        return eventName;
    }

    public void setDestinationType(IReceiveStep.JMSDestinationType destinationType)
    {
        this.destinationType = destinationType;
    }

    public IReceiveStep.JMSDestinationType getDestinationType()
    {
        return destinationType;
    }
}
