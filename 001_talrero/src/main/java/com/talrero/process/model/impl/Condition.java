package com.talrero.process.model.impl;

import com.talrero.expression.IExpression;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Default implementation of ICondition. 
 * @see ICondition
 */
public class Condition implements ICondition, PropertyChangeListener {
	
	/* -------------------------------------------------------------------- */
	
	/** Object expression. */
	private IExpression expression;
	
	/** Change listeners. */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	
	/* -------------------------------------------------------------------- */
	
	/**
	 * Constructor.
	 */
	public Condition(){
		super();
		// The condition listens to its own default expression so changes are re-fired to this
		// condition's listeners.
		expression = new WmExpression();
		((IWmExpression)expression).addPropertyChangeListener(this);
	}

	/**
	 * Constructor.
	 * @param expression The expression object.
	 */
	public Condition(IExpression expression){
		super();
		setExpression(expression);
	}
	
	
	/* -------------------------------------------------------------------- */
	
	/**
	 * {@inheritDoc}
	 */
	public void setExpression(IExpression expression) {
		// The old expression is cleared and unhooked before the swap, so it no longer forwards its
		// events here.
		IExpression exp = getExpression();
		if(exp != null){
			if(exp instanceof IWmExpression){
				((IWmExpression) exp).removeExpression();
				((IWmExpression) exp).removePropertyChangeListener(this);
			}
		}		
		this.expression = expression;
		if(this.expression != null){
			if(this.expression instanceof IWmExpression){
				((IWmExpression) this.expression).addPropertyChangeListener(this);
			}			
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	public IExpression getExpression() {
		return expression;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString(){
		if (getExpression() != null) {
			return getExpression().toString();
		}
		return "";
	}
	
	
	/* -------------------------------------------------------------------- */

	/**
	 * {@inheritDoc}
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
	
	/** 
	 * Announces a property change to all listeners of this model object.
	 * @param property {@inheritDoc}
	 * @param oldValue {@inheritDoc}
	 * @param newValue {@inheritDoc}
	 */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		listeners.firePropertyChange(property, oldValue, newValue);
	}

	/**
	 * {@inheritDoc}
	 * @throws NullPointerException If <code>evt</code> is null.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from the expression are passed on with the same name and values, so listeners of
		// the condition see them.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	@Override
	protected Condition clone() throws CloneNotSupportedException {
		Condition c = new Condition();
		// Only a WmExpression is cloned; any other expression leaves the clone with the fresh
		// default WmExpression from the constructor. The cloned expression replaces the default
		// one and is hooked to the new condition as a listener.
		if (expression != null && expression instanceof WmExpression) {
			((IWmExpression) c.expression).removePropertyChangeListener(c);
			c.expression = ((WmExpression) expression).clone();
			((IWmExpression) c.expression).addPropertyChangeListener(c);
		}
		return c;
	}  
}
