package com.talrero.process.editor.commands;

import com.talrero.process.model.IStep;

/**
 * Holds a step together with a parent step. Both fields may be null when the no-argument
 * constructor is used.
 */
public class ClonedModel {
	private IStep model;
	private IStep parent;

	public ClonedModel(IStep model, IStep parent) {
		super();
		this.model = model;
		this.parent = parent;
	}

	public ClonedModel() {
		super();
	}

	/**
	 * @return the model
	 */
	public IStep getModel() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(IStep model) {
		this.model = model;
	}

	/**
	 * @return the parent
	 */
	public IStep getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(IStep parent) {
		this.parent = parent;
	}


	
}
