package com.talrero.process.editor.wmtde;

/**
 * A data part of a task type signature: a name, a type string such as "java.lang.String[]" or
 * "folder:Document", and whether the type is a Java class.
 */
public class Part implements IPart {

	private String name;

	private String type;

	/**
	 * When false and the type reads "namespace:localName", the type is taken as a document type
	 * rather than a Java class.
	 */
	private boolean java;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isJava() {
		return java;
	}

	public void setJava(boolean java) {
		this.java = java;
	}
}
