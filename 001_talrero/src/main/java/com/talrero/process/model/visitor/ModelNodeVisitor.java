/*
 * Declares one visit callback per kind of process model node, so a traversal over a diagram, its
 * steps and its KPIs can hand each node to handling for its type.
 */
package com.talrero.process.model.visitor;

import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;

public interface ModelNodeVisitor {
   public void visit(IBusinessProcessDiagram bpd);
   /**
    * Java picks an overload by the argument's static type, so a step held as IStep reaches this
    * method unless the visitee's accept passes itself with a more specific type.
    */
   public void visit(IStep step);
   public void visit(IContainerStep step);
   public void visit(IInvokeStep step);
   public void visit(IReceiveStep step);
   public void visit(IReplyStep step);
   public void visit(IPublishStep step);
   public void visit(IBusinessKPI kpi);
}
