/*
 * Holds eight boolean event flags, four about the process and four about steps, all false at
 * first, and tells java.beans listeners about changes. Each single-flag setter saves the old
 * value, stores the new one and fires "edaEventChange" with both. Because all eight share that one
 * property name, a listener can't tell from the event which flag changed. toggleEvents sets all
 * eight at once without firing, and allEvents reports whether all eight are on.
 */
package com.talrero.process.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class EDAEvents {

	boolean process = false;
	boolean processLog = false;
	boolean processError = false;
	boolean processLogCustomId = false;
	
	boolean step = false;
	boolean stepLoop = false;
	boolean stepTransition = false;
	boolean stepError = false;

	/**
	 * Listener registry with this object as the event source; subclasses raise events through
	 * firePropertyChange.
	 */
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(final PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(final String prop, final Object old,
			final Object newValue) {
		listeners.firePropertyChange(prop, old, newValue);
	}

	public boolean isProcess() {
		return process;
	}

	public void setProcess(boolean process) {
		// The old value is taken before the assignment so listeners get the transition, such as
		// false to true; PropertyChangeSupport sends no event when old and new are equal.
		final boolean temp = this.process;
		this.process = process;
		firePropertyChange("edaEventChange", temp, process);
	}

	public boolean isProcessLog() {
		return processLog;
	}

	public void setProcessLog(boolean processLog) {
		final boolean temp = this.processLog;
		this.processLog = processLog;
		firePropertyChange("edaEventChange", temp, processLog);
	}

	public boolean isProcessError() {
		return processError;
	}

	public void setProcessError(boolean processError) {
		final boolean temp = this.processError;
		this.processError = processError;
		firePropertyChange("edaEventChange", temp, processError);
	}

	public boolean isProcessLogCustomId() {
		return processLogCustomId;
	}

	public void setProcessLogCustomId(boolean processLogCustomId) {
		final boolean temp = this.processLogCustomId;
		this.processLogCustomId = processLogCustomId;
		firePropertyChange("edaEventChange", temp, processLogCustomId);
	}

	public boolean isStep() {
		return step;
	}

	public void setStep(boolean step) {
		final boolean temp = this.step;
		this.step = step;
		firePropertyChange("edaEventChange", temp, step);
	}

	public boolean isStepLoop() {
		return stepLoop;
	}

	public void setStepLoop(boolean stepLoop) {
		final boolean temp = this.stepLoop;
		this.stepLoop = stepLoop;
		firePropertyChange("edaEventChange", temp, stepLoop);
	}

	public boolean isStepTransition() {
		return stepTransition;
	}

	public void setStepTransition(boolean stepTransition) {
		final boolean temp = this.stepTransition;
		this.stepTransition = stepTransition;
		firePropertyChange("edaEventChange", temp, stepTransition);
	}

	public boolean isStepError() {
		return stepError;
	}

	public void setStepError(boolean stepError) {
		final boolean temp = this.stepError;
		this.stepError = stepError;
		firePropertyChange("edaEventChange", temp, stepError);
	}

	public boolean allEvents() {
		if (process && processError && processLog && processLogCustomId
				&& step && stepError && stepLoop && stepTransition) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the fields directly and bypasses the setters, so registered listeners get no event
	 * for these changes.
	 */
	public void toggleEvents(boolean value) {
		this.process = value;
		this.processError = value;
		this.processLog = value;
		this.processLogCustomId = value;
		this.step = value;
		this.stepError = value;
		this.stepLoop = value;
		this.stepTransition = value;
	}

	/**
	 * This overloads Object.equals instead of overriding it, because the parameter is EDAEvents,
	 * so equals(Object) and hash-based collections still compare by identity. A null argument
	 * throws NullPointerException.
	 */
	public boolean equals(final EDAEvents eao) {

		return isProcess() == eao.isProcess()
				&& isProcessError() == eao.isProcessError()
				&& isProcessLog() == eao.isProcessLog()
				&& isProcessLogCustomId() == eao.isProcessLogCustomId()
				&& isStep() == eao.isStep() && isStepError() == eao.isStepError()
				&& isStepLoop() == eao.isStepLoop()
				&& isStepTransition() == eao.isStepTransition();
	}
}
