/*
 * A GEF creation factory that also lets callers set and read its IBpdFactory.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.requests.CreationFactory;

public interface StepCreationFactory extends CreationFactory {
    public void setBpdFactory( IBpdFactory bpdFactory );
    public IBpdFactory getBpdFactory();
}
