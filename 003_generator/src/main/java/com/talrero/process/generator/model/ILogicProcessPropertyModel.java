/*
 * A named property with an int type code and a raw HashSet of alias models that are added one at a
 * time.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessPropertyModel {

    public void setName(String name);

    public HashSet getPropertyAliasModels();

    public void addPropertyAliasModel(ILogicProcessPropertyAliasModel aliasModels);
    
    public int getPropertyType();

    public void setPropertType(int type);
}
