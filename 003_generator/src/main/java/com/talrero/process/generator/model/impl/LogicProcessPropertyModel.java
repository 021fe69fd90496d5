/*
 * Models one property by name, a numeric type and a set of alias models. The constructor creates
 * the alias set, so addPropertyAliasModel never meets null, and getPropertyAliasModels returns
 * that live set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessPropertyAliasModel;
import com.talrero.process.generator.model.ILogicProcessPropertyModel;

import java.util.HashSet;

public class LogicProcessPropertyModel implements ILogicProcessPropertyModel
{
    private String _name;
    private HashSet _propertyAliasModels;
    /**
     * Starts at -1, so getPropertyType returns -1 until setPropertType is called.
     */
    private int _propertyType = -1;

    public LogicProcessPropertyModel()
    {
        _propertyAliasModels = new HashSet();
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public void setName(String name)
    {
        this._name = name;
    }

    @Override
    public HashSet getPropertyAliasModels()
    {
        return _propertyAliasModels;
    }

    @Override
    public void addPropertyAliasModel(
            ILogicProcessPropertyAliasModel logicProcessPropertyAliasModel)
    {
        // Aliases are kept by identity, because LogicProcessPropertyAliasModel does not override
        // equals. Adding the same instance twice keeps one entry.
        this._propertyAliasModels.add(logicProcessPropertyAliasModel);
    }

    @Override
    public int getPropertyType()
    {
        return _propertyType;
    }

    @Override
    public void setPropertType(int propType)
    {
        this._propertyType = propType;        
    }
  
}
