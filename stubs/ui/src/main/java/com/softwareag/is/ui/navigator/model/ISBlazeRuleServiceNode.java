// Stand-in for the vendor's com.softwareag.is.ui.navigator.model.ISBlazeRuleServiceNode: the navigator node of
// a rule service.
package com.softwareag.is.ui.navigator.model;

public class ISBlazeRuleServiceNode extends ISServiceNode {

    public ISBlazeRuleServiceNode(String name, Object rawIsData) {
        super(name, rawIsData);
    }
}
