// Stand-in for the vendor's com.softwareag.is.ui.jmstriggereditor.model.JMSTriggerModel: the model
// of a JMS trigger being edited: its connection alias, the kind of alias, and the server calls
// that create destinations on it.
package com.softwareag.is.ui.jmstriggereditor.model;

import com.wm.data.IData;

public interface JMSTriggerModel {

    String getAliasName();

    boolean isJNDIAliasConnection();

    boolean canCreateDestinations();

    TriggerAPI getDefaultTriggerAPI();

    /** The server calls that create destinations; each answers the created destination. */
    interface TriggerAPI {

        IData createQueue(String key, String aliasName, String queueName, boolean shared, boolean ordering,
                boolean durable) throws Exception;

        IData createTopic(String key, String aliasName, String topicName) throws Exception;
    }
}
