/*
 * Keeps only a step reference and an input flag that starts true; getLocation reads the step's
 * location, while every other getter returns null, and every other setter, the transition adder
 * and both listener methods do nothing, so values passed to them are lost.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.DefaultGuide;
import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 
 * Input Output does nothing for BPMN2
 *
 */
public class InputOutput implements IInputOutput {

	IStep step; 
	boolean isInput= true;
		

	@Override
	public IStep getStep() {
		return step;
	}

	@Override
	public void setStep(IStep step) {
		this.step=step;
	}

	@Override
	public boolean isInput() {
		return isInput;
	}

	@Override
	public void setInput(boolean isInput) {
		this.isInput=isInput;
	}

	@Override
	public IXmlColor getColor() {
		return null;
	}

	@Override
	public DefaultGuide getHorizontalGuide() {
		return null;
	}

	@Override
	public DefaultGuide getVerticalGuide() {
		return null;
	}

	@Override
	public void setColor(IXmlColor color) {
		
	}

	@Override
	public void setHorizontalGuide(DefaultGuide horizontalGuide) {
		
	}

	@Override
	public void setVerticalGuide(DefaultGuide verticalGuide) {
		
	}

	@Override
	public Point getLocation() {
		// Delegates to the step with no null check, so calling this before setStep, or after
		// setStep(null), throws NullPointerException.
		return step.getLocation();
	}

	@Override
	public Dimension getSize() {
		return null;
	}

	@Override
	public void setLocation(Point location) {
		
	}

	@Override
	public void setSize(Dimension size) {
		
	}

	@Override
	public void addOutboundTransition(ILink transition) {
		
	}

	@Override
	public List<ILink> getIncomingTransitions() {
		return null;
	}

	@Override
	public List<ILink> getOutgoingTransitions() {
		
		// Returns null, not an empty list, as getIncomingTransitions also does; a caller that
		// loops over either result must check for null first.
		return null;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		
	}

}
