/*
 * Describes one part of a task signature: its name, type and qualified name, a Java flag, an int
 * document dimension and a case-field flag.
 */
package com.talrero.process.generator.model;

public interface ILogicTaskSignaturePartModel {

	public String getName();

	public void setName(String name);

	public String getType();

	public void setType(String type);

	public boolean isJava();

	public void setJava(boolean isJava);

	public String getQualifiedName();

	public void setQualifiedName(String qualifiedName);
	
	public int getDocumentDimension();
	
	public void setDocumentDimension(int docDimension);
	
	public boolean isCaseField();

	public void setIsCaseField(boolean isCaseField);
}
