/*
 * One global data field: its user name, qualified name, type, dimension and the logical server it
 * belongs to. Type and dimension are both held as strings.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessGlobalDataItemModel {

    public String getUserName();

    public void setUserName(String userName);

    public String getQualifiedName();

    public void setQualifiedName(String qualifiedName);

    public String getType();
    
    public void setType(String type);

    public String getLogicServer();

    public void setLogicServer(String logicServer);

    public String getDimension();

    public void setDimension(String dimension);

}
