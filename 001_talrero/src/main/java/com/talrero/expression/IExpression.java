/*
 * Declares a holder for a string value, with a getter, a setter and a text form.
 */
package com.talrero.expression;

public interface IExpression {
	
	public void setValue(String value);
	public String getValue();
	public String toString();
	
	
}
