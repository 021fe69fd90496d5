/*
 * Wraps a single IExpression and lets listeners follow changes through the java.beans
 * PropertyChangeListener mechanism.
 */
package com.talrero.process.model;

import com.talrero.expression.IExpression;

import java.beans.PropertyChangeListener;

public interface ICondition
{

	void setExpression(IExpression expression);

	IExpression getExpression();

	void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

	void removePropertyChangeListener(
			PropertyChangeListener propertyChangeListener);

	/**
	 * Takes a property name with old and new values, the same fields a PropertyChangeEvent holds.
	 */
	void firePropertyChange(
			String property, Object oldValue, Object newValue);
}
