// Stand-in for the vendor's com.softwareag.process.common.model.INode: a located, sized graph node
// with its links and layout guides.
package com.softwareag.process.common.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;

import java.util.List;

public interface INode extends IPropertyChanger {

    Point getLocation();

    void setLocation(Point location);

    Dimension getSize();

    void setSize(Dimension size);

    void addOutboundTransition(ILink link);

    List<ILink> getIncomingTransitions();

    List<ILink> getOutgoingTransitions();

    DefaultGuide getHorizontalGuide();

    DefaultGuide getVerticalGuide();
}
