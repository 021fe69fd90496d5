package com.talrero.process.generator.model;

import java.util.HashSet;

/**
 * The set of global data items for one process.
 */
public interface ILogicProcessGlobalDataModel {
    
    /**
     * Returns a set of all ILogicProcessGlobalDataItemModel objects.
     * 
     * @return a set of {@link ILogicProcessGlobalDataItemModel} objects.
     */
    public HashSet getGlobalDataItemModels();

    /**
     * The store is a HashSet, so adding an equal item leaves only one copy.
     */
    public void addGlobalDataItemModel(ILogicProcessGlobalDataItemModel itemModel);

}
