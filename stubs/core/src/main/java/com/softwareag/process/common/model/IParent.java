// Stand-in for the vendor's com.softwareag.process.common.model.IParent: a graph element that holds
// child nodes.
package com.softwareag.process.common.model;

import java.util.List;

public interface IParent extends IPropertyChanger {

    List<INode> getChildren();

    void addChild(INode child);

    void addChild(INode child, int index);

    void removeChild(INode child);

    void removeAllChildren();
}
