package com.talrero.process.model.visitor;

/**
 * Implementations choose which visitor overload gets called, so the most specific type they pass
 * decides the callback.
 */
public interface ModelNodeVisitee {
   /**
    * Be the visitee of <code>visitor</code>.
    */
   public void accept(ModelNodeVisitor visitor);
}
