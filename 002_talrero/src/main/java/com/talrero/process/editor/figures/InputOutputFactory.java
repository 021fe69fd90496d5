/*
 * Creation factory that gets new input/output model objects from the supplied model factory and
 * reports IInputOutput as their type.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInputOutput;

import org.eclipse.gef.requests.CreationFactory;

public class InputOutputFactory implements CreationFactory {
    
    private IBpdFactory bpdFactory;
    
    public InputOutputFactory(IBpdFactory bpdFactory) {
        this.bpdFactory = bpdFactory;
    }
    
    public Object getNewObject() {
        return this.bpdFactory.newInputOutput();
    }

    public Object getObjectType() {
        return IInputOutput.class;
    }
}
