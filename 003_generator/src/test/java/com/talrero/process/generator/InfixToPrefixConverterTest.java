/*
 * Checks that the converter rewrites infix join expressions into parenthesised prefix form ending
 * in a space, and that each xor operator is tagged with the process id given to the constructor.
 */
package com.talrero.process.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfixToPrefixConverterTest {

	@Test
	public void joinExpressionBecomesPrefixForm() {
		assertEquals("(or (and A B) (and C D) ) ",
				new InfixToPrefixConverter("P1").convertExpression("(A and B) or (C and D)"));
		assertEquals("(and (or A B) C) ",
				new InfixToPrefixConverter("P1").convertExpression("(A or B) and C"));
		// each xor is tagged with the process id and a random number
		String xor = new InfixToPrefixConverter("P1").convertExpression("(A xor B) or C");
		// The optional minus sign allows the random number after the process id to be negative.
		assertTrue(xor, xor.matches("\\(or \\(xor:P1-?\\d+ A B\\) C\\) "));
	}
}
