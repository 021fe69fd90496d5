/*
 * Parses an HTML-style attribute string such as `a b="x y" c=1` into a list of Attribute objects,
 * and writes the list back out as space-separated text. Parsing is a character-by-character state
 * machine in setAttributes. It appends to whatever the list already holds and throws
 * IllegalArgumentException on malformed input. toString joins each element's own toString output.
 */
package com.talrero.process.editor.documentation.html;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The list is raw, so its element type is not enforced. Every constructor and setAttributes adds
 * Attribute objects, and toString relies only on each element's toString.
 */
public class Attributes extends LinkedList {
	private static final long serialVersionUID = 4399068699992303495L;

	public Attributes() {
		super();
	}

	/**
	 * Parsing stops at the first error, and the exception propagates out of the constructor.
	 */
	public Attributes(String attr) throws IllegalArgumentException {
		super();
		setAttributes(attr);
	}

	public Attributes(Attribute[] attrs) {
		super();
		for (int i=0; i<attrs.length; i++) this.add(attrs[i]);
	}

	public Attributes(Attribute attr) {
		super();
		add(attr);
	}

	/**
	 * Names and values are separated by spaces or '='. A value is either quoted, and may then
	 * contain spaces, or unquoted, ending at the next space. A name with no value is kept as a
	 * bare Attribute. Example: `a b="x y" c=1` yields a, b="x y" and c="1". A leading '=' or '"',
	 * or a quote inside a name, sets ERROR, as does a second '=' after the sign or inside an
	 * unquoted value.
	 */
	public void setAttributes(String str) throws IllegalArgumentException {
		Attribute attribute = new Attribute();
		final int INITIAL = 0;
		final int ATTRIBUTE = 2;
		final int AFTER_ATTRIBUTE = 3;
		final int AFTER_EQUAL_SIGN = 4;
		final int VALUE_WITHOUT_QUOTES = 5;
		final int VALUE = 6;
		final int ERROR = -1;

		int state = INITIAL;
		int prev = -1;
		int i = 0;
		char chr = ' ';

		StringBuffer token = new StringBuffer();
		// The loop runs one step past the end and feeds in a synthetic space. This flushes a final
		// bare name or unquoted value the same way a real space would.
		while ((i <= str.length()) && (state != ERROR)) {
			if (i<str.length()) {
				chr = str.charAt(i);
			} else {
				chr = ' ';
			}
			i++;
			prev = state;

			// Each inner case ends with continue, which restarts the while loop. Control therefore
			// never falls through from one outer state into the next.
			switch (state) {
				case INITIAL:
					switch (chr) {
						case ' ':
                            continue;
						case '=':
						case '"':
							state = ERROR;
                            continue;
						default:
							token.append(chr);
							state = ATTRIBUTE;
                            continue;
					}
				case ATTRIBUTE:
					switch (chr) {
						case ' ':
							attribute = new Attribute(token.toString());
							state = AFTER_ATTRIBUTE;
                            continue;
						case '=':
							attribute = new Attribute(token.toString());
							state = AFTER_EQUAL_SIGN;
                            continue;
						case '"':
							state = ERROR;
                            continue;
						default:
							token.append(chr);
                            continue;
					}
				case AFTER_ATTRIBUTE:
					switch (chr) {
						case ' ':
                            continue;
						case '=':
							state = AFTER_EQUAL_SIGN;
                            continue;
						default:
							this.add(attribute);
							token = new StringBuffer();
							token.append(chr);
							state = ATTRIBUTE;
                            continue;
					}
				case AFTER_EQUAL_SIGN:
					// The token is cleared on every character seen in this state, including
					// skipped spaces, so the name text never leaks into the value.
					token = new StringBuffer();
					switch (chr) {
						case ' ':
                            continue;
						case '=':
							state = ERROR;
                            continue;
						case '"':
							state = VALUE;
                            continue;
						default:
							token.append(chr);
							state = VALUE_WITHOUT_QUOTES;
                            continue;
					}
				case VALUE_WITHOUT_QUOTES:
					switch (chr) {
						case ' ':
							attribute.setValue(token.toString());
							this.add(attribute);
							token = new StringBuffer();
							state = INITIAL;
                            continue;
						case '=':
							state = ERROR;
                            continue;
						default:
							token.append(chr);
                            continue;
					}
				case VALUE:
					switch (chr) {
						case '"':
							attribute.setValue(token.toString());
							this.add(attribute);
							token = new StringBuffer();
							state = INITIAL;
                            continue;
						default:
							token.append(chr);
                            continue;
					}
			}
		}
		// A name followed only by spaces (including the synthetic one) is still held here, because
		// it is added only when the next name starts.
		if (state == AFTER_ATTRIBUTE) {
			// a trailing attribute without value is still pending
			this.add(attribute);
		}
		// On a full pass i ends at length + 1, so i at or below the length means the loop quit
		// early on ERROR. prev holds the state that rejected the character, and it is reported as
		// a number.
		if ((i <= str.length()) || (state == ERROR)) {
			System.err.println("Parse error:");
			System.err.println(str);
			for (int j=0; j<i; j++) System.err.print(' ');
			System.err.println('^');
			throw new IllegalArgumentException("Parse error in state "+ Integer.toString(prev));
		}
	}

	/**
	 * Each element is followed by a space, and the last space is then removed. The result keeps a
	 * leading space unless the list is empty. For [a, b="x"] the buffer grows to ` a b="x" ` and
	 * becomes ` a b="x"`; for an empty list " " becomes "".
	 */
	public String toString() {
		ListIterator iterator = this.listIterator();
		StringBuffer out = new StringBuffer(" ");
		while (iterator.hasNext()) {
			out.append(iterator.next().toString());
			out.append(' ');
		}
		out.deleteCharAt(out.length()-1);
		return out.toString();
	}
}
