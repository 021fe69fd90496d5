/*
 * GEF creation factory whose object type is IContainerDrillDown. getNewObject returns null, so a
 * request made with it carries no new model object.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainerDrillDown;

import org.eclipse.gef.requests.CreationFactory;

public class ContainerDrillDownFactory implements CreationFactory {

    private IBpdFactory bpdFactory;

    public ContainerDrillDownFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }

    public Object getNewObject() {
        return null;
    }

    public Object getObjectType() {
        return IContainerDrillDown.class;
    }
}
