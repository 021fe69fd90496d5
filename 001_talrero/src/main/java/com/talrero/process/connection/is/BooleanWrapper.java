/*
 * Mutable holder for one boolean value, set at construction and replaceable through setValue.
 */
package com.talrero.process.connection.is;

public class BooleanWrapper {

	Boolean _bool;

	public BooleanWrapper(boolean b) {
		_bool = new Boolean(b);
	}

	public void setValue(boolean b) {
		_bool = new Boolean(b);
	}

	public boolean getValue() {
		return _bool.booleanValue();
	}

}
