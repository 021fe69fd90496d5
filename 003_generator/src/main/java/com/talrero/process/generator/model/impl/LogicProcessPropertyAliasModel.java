/*
 * Describes one property alias with five strings: the property name, a message type, a message
 * part's qualified and user names, and a query. Each has a plain accessor pair that stores its
 * value as given; the query is not parsed.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessPropertyAliasModel;

public class LogicProcessPropertyAliasModel implements
        ILogicProcessPropertyAliasModel
{
    /**
     * None of these fields has an initialiser, so each reads null until its setter runs.
     */
    private String _messageType;
    private String _messagePartQualName;
    private String _messagePartUserName;
    private String _propertyName;
    private String _query;

    /**
     * getName and setName read and write _propertyName; there is no separate name field.
     */
    @Override
    public String getName()
    {
        return _propertyName;
    }

    @Override
    public void setName(String propertyName)
    {
        _propertyName = propertyName;
    }

    @Override
    public String getMessagePartUserName()
    {
        return _messagePartUserName;
    }

    @Override
    public void setMessagePartUserName(String messagePartUserName)
    {
        this._messagePartUserName = messagePartUserName;
    }

    @Override
    public String getMessagePartQualName()
    {
        return _messagePartQualName;
    }

    @Override
    public void setMessagePartQualName(String messagePartQualName)
    {
        this._messagePartQualName = messagePartQualName;
    }

    @Override
    public String getMessageType()
    {
        return _messageType;
    }

    @Override
    public void setMessageType(String messageType)
    {
        this._messageType = messageType;
    }

    @Override
    public String getQuery()
    {
        return _query;
    }

    @Override
    public void setQuery(String query)
    {
        this._query = query;
    }

}
