/*
 * Read-only view of one task event: its name, description, rule set and event name, plus
 * conditions and actions, each with an advanced flag.
 */
package com.talrero.process.editor.wmtde;

import java.util.List;

public interface ITaskEvent {
	
	public String getName();
	
	public String getDescription();
	
	public String getRuleSet();
	
	public String getEventName();
	
	public boolean isAdvancedCondition();
	
	public List<String> getConditions();
	
	public String getConditionsJoin();
	
	public boolean isAdvancedAction();
	
	public List<String> getActions();
}
