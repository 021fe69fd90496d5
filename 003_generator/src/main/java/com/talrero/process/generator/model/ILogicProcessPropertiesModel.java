/*
 * A set of property models, added one at a time and returned as a raw HashSet.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessPropertiesModel {

    public HashSet getPropertyModels();

    public void addPropertyModel(ILogicProcessPropertyModel propertyModel);
}
