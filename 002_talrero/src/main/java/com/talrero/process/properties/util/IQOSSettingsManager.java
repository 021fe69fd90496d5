/*
 * Loads and saves a process diagram's QOS settings, where both calls may throw any Throwable. It
 * also reads EDA events and step resubmission entries from an IData configuration.
 */
package com.talrero.process.properties.util;

import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.wm.data.IData;

import java.util.Map;

public interface IQOSSettingsManager {

	public IData getQOSSettings(IBusinessProcessDiagram diagram) throws Throwable;

	public boolean saveQOSSettings(IBusinessProcessDiagram diagram) throws Throwable;
	
    public EDAEvents getEDAEvents(IData config);
    
    public Map<String,String> getStepResubmission(IData config);
}
