/*
 * Collects partner link models in a HashSet made by the constructor, so the collection is never
 * null after construction. getPartnerLinkModels returns that live set.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessPartnerLinkModel;
import com.talrero.process.generator.model.ILogicProcessPartnerLinksModel;

import java.util.HashSet;

public class LogicProcessPartnerLinksModel implements
        ILogicProcessPartnerLinksModel
{

    HashSet _partnerLinkModels;

    public LogicProcessPartnerLinksModel()
    {
        _partnerLinkModels = new HashSet();
    }

    @Override
    public HashSet getPartnerLinkModels()
    {
        return _partnerLinkModels;
    }

    @Override
    public void addPartnerLinkModel(
            ILogicProcessPartnerLinkModel logicProcessPartnerLinkModel)
    {
        // Adding the same instance twice keeps one entry, and null is accepted as an element.
        _partnerLinkModels.add(logicProcessPartnerLinkModel);
    }

}
