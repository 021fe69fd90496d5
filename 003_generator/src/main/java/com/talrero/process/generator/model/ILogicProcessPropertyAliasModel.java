/*
 * Maps a named property onto part of a message: the part's user and qualified names, the message
 * type and a query string.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessPropertyAliasModel {

    public String getName();

    public void setName(String name);

    public String getMessagePartUserName();

    public void setMessagePartUserName(String messagePartUserName);

    public String getMessagePartQualName();

    public void setMessagePartQualName(String messagePartQualName);

    public String getMessageType();

    public void setMessageType(String messageType);

    public String getQuery();

    public void setQuery(String query);

}
