package com.talrero.process.editor.agileapps;

import com.softwareag.process.agileapps.util.Application;

import org.eclipse.jface.viewers.LabelProvider;

public class ApplicationLabelProvider extends LabelProvider  {
	/**
	 * Override the ILabelProvider method to return the proper 
	 * text to indicate the specified element.
	 */
	@Override
	public String getText( Object element)
	{
		if (element != null && element instanceof Application) {
			return ((Application)element).getName();
		}
		// Anything other than an Application, including null, falls back to the default text,
		// which is the element's toString or an empty string.
		return super.getText(element);
	}
}
