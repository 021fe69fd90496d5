/*
 * Stores the logic server and the qualified name of one generated PRT fragment, as kept in the
 * components model's per-server fragment map.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessGeneratedPRTFragmentModel;

public class LogicProcessGeneratedPRTFragmentModel implements ILogicProcessGeneratedPRTFragmentModel
{
  /**
   * Both fields stay null until their setters are called.
   */
  String _logicServer;
  String _fragmentQualName;
  
  public String getLogicServer()
  {
    return _logicServer;
  }
  public void setLogicServer(String logicServer)
  {
    _logicServer = logicServer;
  }

  
  public String getFragmentQualifiedName()
  {
    return _fragmentQualName;
  }

  public void setFragmentQualifiedName(String fragmentQualName)
  {
    _fragmentQualName = fragmentQualName;
  }
}
