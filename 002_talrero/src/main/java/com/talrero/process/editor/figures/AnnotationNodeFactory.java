/*
 * Supplies new annotation-node model objects, created through a replaceable IBpdFactory, together
 * with their IAnnotationNode type.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;

public class AnnotationNodeFactory implements StepCreationFactory {

	private IBpdFactory bpdFactory;

	public AnnotationNodeFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	/**
	 * Each call delegates to the factory currently set, so the factory must be set before objects
	 * are requested.
	 */
	public Object getNewObject() {
		return bpdFactory.newAnnotationNode();
	}

	public Object getObjectType() {
		return IAnnotationNode.class;
	}
}
