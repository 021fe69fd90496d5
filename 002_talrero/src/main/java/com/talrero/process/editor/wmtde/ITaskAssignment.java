/*
 * Read-only view of one task assignment: its name, description, rule set, assignees, conditions
 * with their join, and distribution method.
 */
package com.talrero.process.editor.wmtde;

import java.util.List;

public interface ITaskAssignment {

	public String getName();
	
	public String getDescription();
	
	public String getRuleSet();
	
	public List<String> getAssignees();
	
	public boolean isAdvancedCondition();
	
	public List<String> getConditions();
	
	public String getConditionsJoin();
	
	public String getDistributionMethod();
	
}
