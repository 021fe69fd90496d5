/*
 * A set of partner link models, added one at a time and returned as a raw HashSet.
 */
package com.talrero.process.generator.model;

import java.util.HashSet;

public interface ILogicProcessPartnerLinksModel {

    public HashSet getPartnerLinkModels();

    public void addPartnerLinkModel(ILogicProcessPartnerLinkModel linkModels);
}
