/*
 * Supplies new annotation model objects, created through a replaceable IBpdFactory, together with
 * their IAnnotation type.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IBpdFactory;

public class AnnotationFactory implements StepCreationFactory {

	private IBpdFactory bpdFactory;

	public AnnotationFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	/**
	 * Each call delegates to the factory currently set, so a null factory fails here.
	 */
	public Object getNewObject() {
		return bpdFactory.newAnnotation();
	}

	public Object getObjectType() {
		return IAnnotation.class;
	}
}
