/*
 * Groups the data item wrappers logged for one kind of data (input, output or global), keeps a
 * link to a root node, and gives that kind's localized label.
 */
package com.talrero.process.properties.util;

import com.talrero.process.editor.properties.ui.Messages;
import com.talrero.process.model.IDataItemWrapper;

import java.util.List;

public class LoggedFields{
	
	public static enum type{
		INPUT,OUTPUT,GLOBAL}
	
	protected type dataType;
	
	protected LoggedFieldsRootNode rootNode;
	
	protected List<IDataItemWrapper> data;

	public List<IDataItemWrapper> getData() {
		return data;
	}

	public void setData(List<IDataItemWrapper> data) {
		this.data = data;
	}
	
	public type getDataType() {
		return dataType;
	}

	public void setDataType(type dataType) {
		this.dataType = dataType;
	}
	
	public LoggedFieldsRootNode getRootNode(){
		return rootNode;
	}
	
	public void setRootNode(LoggedFieldsRootNode rootNode){
		this.rootNode = rootNode;
	}
	
	/**
	 * Each type maps to its own message key, and a null dataType matches none of them.
	 */
	public String getLcalizedStrType(){
		String key="";
		if(dataType==type.INPUT){
			key="LoggedFields.input.rootElement";
		}
		else if(dataType==type.OUTPUT){
			key="LoggedFields.output.rootElement";
		}
		else if(dataType==type.GLOBAL){
			key="LoggedFields.global.rootElement";
		}
			return Messages.getString(key);
	}
	
}
