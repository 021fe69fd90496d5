/*
 * Adapts a step to the layout interface for its label: the label text reads and writes the step's
 * name, and the size is the step's label size. Location, color and guides hold no state here;
 * their getters return null and their setters do nothing.
 */
package com.talrero.process.editor.figures;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.model.ILayout;
import com.talrero.process.model.IStep;

public class StepLabelModel implements ILayout {

	private IStep step;
	
	public StepLabelModel(IStep step) {
		setStep(step);
	}
	
	public String getLabel() {
		return getStep().getName();
	}
	
	public void setLabel(String name) {
		getStep().setName(name);
	}
	
	public IStep getStep() {
		return step;
	}

	public void setStep(IStep step) {
		this.step = step;
	}

	@Override
	public Point getLocation() {
		return null;
	}

	/**
	 * Returns the step's label size, not the step's own size.
	 */
	public Dimension getSize() {
		return step.getLabelSize();
	}

	public void setLocation(Point location) {
	}

	public void setSize(Dimension size) {
	}

	@Override
	public IXmlColor getColor() {
		return null;
	}

	@Override
	public void setColor(IXmlColor color) {
		
	}

	public DefaultGuide getHorizontalGuide() {
		return null;
	}

	public DefaultGuide getVerticalGuide() {
		return null;
	}

	public void setHorizontalGuide(DefaultGuide guide) {
		
	}

	public void setVerticalGuide(DefaultGuide guide) {
		
	}

}
