/*
 * Holds one business-calendar field for the properties UI: whether it is static or dynamic, which
 * field it is, and its data as a string list or as a list of data item wrappers.
 * getLcalizedStrType turns the type and the field into a localized root label.
 */
package com.talrero.process.properties.util;

import com.talrero.process.editor.properties.ui.Messages;
import com.talrero.process.model.IDataItemWrapper;

import java.util.List;

public class DynamicBusinessCalendarField {
	
	public static enum type{
		DYNAMIC,STATIC}
	public static enum field{
		ALIAS,HOURS,DAYS,MINUTES}
	
	protected type dataType;
	protected field fieldType;
	protected List<String> staticData;
	protected List<IDataItemWrapper> dynamicData;

	public List<String> getStaticData() {
		return staticData;
	}

	public void setStaticData(List<String> sdata) {
		staticData = sdata;
	}
	public List<IDataItemWrapper> getDynamicData() {
		return dynamicData;
	}

	public void setDynamicData(List<IDataItemWrapper> ddata) {
		dynamicData = ddata;
	}
	
	public type getDataType() {
		return dataType;
	}

	public void setDataType(type dataType) {
		this.dataType = dataType;
	}

	public field getFieldType() {
		return fieldType;
	}

	public void setFieldType(field fld) {
		fieldType = fld;
	}
	
	/**
	 * STATIC picks a key for each field, so fieldType must be set or equals throws
	 * NullPointerException. DYNAMIC uses one key whatever the field is.
	 */
	public String getLcalizedStrType(){
		String key="";
		if(dataType==type.STATIC){
			if(this.fieldType.equals(field.ALIAS)){
				key="DynamicBusinessCalendar.static.alias.rootElement";
			}
			else if(this.fieldType.equals(field.DAYS)){
				key="DynamicBusinessCalendar.static.days.rootElement";
			}
			else if(this.fieldType.equals(field.HOURS)){
				key="DynamicBusinessCalendar.static.hours.rootElement";
			}
			else if(this.fieldType.equals(field.MINUTES)){
				key="DynamicBusinessCalendar.static.minutes.rootElement";
			}
		}
		
		else if(dataType==type.DYNAMIC){
			key = "DynamicBusinessCalendar.dynamic.rootElement";
		}
		return Messages.getString(key);
	}
	
}
