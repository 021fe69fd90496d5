package com.talrero.process.model;

/**
 * A display name with its value, e.g. a step name with the step's uid.
 */
public class NameValuePair {

	private String name;
	private String value;

	/**
	 * Neither part is checked; both may be null.
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
