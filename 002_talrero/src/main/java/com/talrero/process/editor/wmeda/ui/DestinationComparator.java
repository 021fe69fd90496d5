/*
 * Sorts table rows, each an Object[] whose first item is a String, by that string, in a direction
 * that repeated clicks on the same column toggle.
 */
package com.talrero.process.editor.wmeda.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * 
 * This represents the destination comparator that sorts the list of destinations
 *
 */
public class DestinationComparator extends ViewerComparator
{
	private int propertyIndex;
	private static final int DESCENDING  = 1;
	private int direction = DESCENDING;
	
	public DestinationComparator()
	{
		this.propertyIndex = 0;
		direction = DESCENDING;
	}
	
	public int getDirection()
	{
		return direction == 1 ? SWT.DOWN : SWT.UP;
	}
	
	public void setColumn(int column)
	{
		if(column == this.propertyIndex)
		{
			// Flips direction between 1 (descending) and 0 (ascending).
			direction = 1 - direction;
		}else
		{
			this.propertyIndex = column;
			direction = DESCENDING;
		}
	}
	public int compare(Viewer viewer, Object e1, Object e2)
	{
	    Object[] x1 = (Object[])e1;
	    String str1 = (String)x1[0];
	    
        Object[] x2 = (Object[])e2;
        String str2 = (String)x2[0];
        
		int rc = 0;
		switch(propertyIndex)
		{
			case 0:
			{
				rc = str1.compareTo(str2);
				break;
			}
			// Columns other than 0 treat all rows as equal.
			default:
				rc = 0;
		}
		if(direction == DESCENDING)
		{
			// Example: "a" against "b" gives -1, negated to 1, so "b" sorts first.
			rc = -rc;
		}
		return rc;
	}
}
