/*
 * Holds a dynamic and a static calendar field side by side. The setters store whatever they are
 * given and do not check the field's dataType.
 */
package com.talrero.process.properties.util;

public class DynamicBusinessCalendarRootNode {

    private DynamicBusinessCalendarField dynamicCalendarData;
    private DynamicBusinessCalendarField staticCalendarData;
	
	public void setDynamicCalendarData(DynamicBusinessCalendarField dc){
		this.dynamicCalendarData=dc;
	}
	
	public DynamicBusinessCalendarField getDynamicCalendarData(){
		return this.dynamicCalendarData;
	}
	
	public void setStaticCalendarData(DynamicBusinessCalendarField sc){
		this.staticCalendarData=sc;
	}
	
	public DynamicBusinessCalendarField getStaticCalendarData(){
		return this.staticCalendarData;
	}
	
}
