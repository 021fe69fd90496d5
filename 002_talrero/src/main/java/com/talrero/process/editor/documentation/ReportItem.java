/*
 * Common contract for report entries: a name, a description and a map of documentation field names
 * to values, each with a getter and a setter.
 */
package com.talrero.process.editor.documentation;

import java.util.Map;

public interface ReportItem {
	public void setName(String label);
	public String getName();
	public void setDescription(String description);
	public String getDescription();
	public void setDocumentationFields(Map<String, String> documentations);
	public Map getDocumentationFields();
}
