/*
 * Collects property models in a HashSet made by the constructor. getPropertyModels returns the
 * live set, so callers can see and change the stored entries.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessPropertiesModel;
import com.talrero.process.generator.model.ILogicProcessPropertyModel;

import java.util.HashSet;

public class LogicProcessPropertiesModel implements
        ILogicProcessPropertiesModel
{
    HashSet _propertyModels;

    public LogicProcessPropertiesModel()
    {
        _propertyModels = new HashSet();        
    }

    @Override
    public HashSet getPropertyModels()
    {
       return _propertyModels;
    }

    @Override
    public void addPropertyModel(
            ILogicProcessPropertyModel logicProcessPropertyModel)
    {
       // Uniqueness follows the element's equals. LogicProcessPropertyModel does not override it,
       // so only a repeated instance is dropped.
       _propertyModels.add(logicProcessPropertyModel);        
    }

}
