/*
 * Collects a process's global data item models in a raw HashSet that is created empty by the
 * constructor.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessGlobalDataItemModel;
import com.talrero.process.generator.model.ILogicProcessGlobalDataModel;

import java.util.HashSet;

public class LogicProcessGlobalDataModel implements ILogicProcessGlobalDataModel
{
  /**
   * Whether an added item counts as a duplicate depends on the item's equals and hashCode. The
   * getter returns this live set.
   */
  HashSet _globalDataItemModels;

  public LogicProcessGlobalDataModel() 
  {
    _globalDataItemModels = new HashSet();
  }
  
	public HashSet getGlobalDataItemModels()
  {
    return _globalDataItemModels;
  }
  
	public void addGlobalDataItemModel(ILogicProcessGlobalDataItemModel globalDataItemModel)
  {
    _globalDataItemModels.add(globalDataItemModel);
  }
}
