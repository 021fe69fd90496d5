/*
 * Wraps a single logic server name with a getter and setter.
 */
package com.talrero.process.generator.model;

public interface ILogicServerModel {

  public String getLogicServer();

  public void setLogicServer(String logicServer);

}
