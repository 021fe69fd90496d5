/*
 * Turns invoke step signatures and part lists into logical data items for the business process
 * diagram. refreshInvokeParts fetches input and output parts through StepSignatureMetadataUtil and
 * stores them on the step. getSignatureAsLogicalDataItems maps parts onto items registered in the
 * diagram, reusing them or creating new ones. The transform methods build free-standing items that
 * are not added to the diagram. getAddedStep finds a step that is present in a new step vector but
 * not in an old one.
 */
package com.talrero.process.properties.util;

import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IStep;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

public class StepSignatureUtil 
{

    public static void refreshInvokeParts(IInvokeStep invokeStep) throws MetadataException
	{
		// Inputs are refreshed first. If that throws a MetadataException, the outputs are not
		// refreshed.
		refreshInvokeInputParts( invokeStep);
		refreshInvokeOutputParts( invokeStep);
	}
	
    public static void refreshInvokeInputParts(IInvokeStep invokeStep) throws MetadataException
	{
		invokeStep.setInvokeInputs(StepSignatureMetadataUtil.getInvokeSignature(true, 
				invokeStep, invokeStep.getParentContainer().getBpdFactory()));
	}

    public static void refreshInvokeOutputParts(IInvokeStep invokeStep) throws MetadataException
	{
		invokeStep.setInvokeOutputs(StepSignatureMetadataUtil.getInvokeSignature(false, 
				invokeStep, invokeStep.getParentContainer().getBpdFactory()));
	}


	/**
	 * Returns null unless newSteps is strictly larger than oldSteps. When it is, the result is the
	 * last step in newSteps that oldSteps does not contain. For example, old [A,B] and new [A,B,C]
	 * give C, while old [A,B] and new [A,C] give null because the sizes are equal.
	 */
	public static IStep getAddedStep (Vector<IStep> oldSteps, Vector<IStep> newSteps)
	{
		IStep stepAdded = null;

		if ( oldSteps == null || newSteps == null)
		{
			return stepAdded;
		}
		
		if ( newSteps.size() > oldSteps.size() )
		{
			Iterator keyIterator = newSteps.iterator();
			while(keyIterator.hasNext())
			{
				IStep step = ( IStep ) keyIterator.next();
				if ( !oldSteps.contains(step) )
				{
					stepAdded = step;
				}
			}
		}
		return stepAdded;
	}
	
	public static List<ILogicalDataItem> getSignatureAsLogicalDataItems(IInvokeStep step, String nameSpace, List<IPart> parts)
	{
	   List<ILogicalDataItem> dataItems = new LinkedList<ILogicalDataItem>();
	   IBpdFactory factory = step.getParentContainer().getBpdFactory();
	   IBusinessProcessDiagram bpd = step.getParentContainer().getBusinessProcessDiagram();
	   for (IPart part: parts)
	   {
	       // Diagram items are keyed by the QName of the given namespace and the part name.
	       ILogicalDataItem dataItem = bpd.getLogicalDataItem( new QName(nameSpace, part.getName()));
	       
	       if (dataItem == null)
	       {
	           dataItem = factory.newLogicalDataItem();
	           dataItem.setDisplayName(part.getName());
	           dataItem.setQName( new QName(nameSpace, part.getName()));
	           dataItem.setType(part.getType());
	           dataItem.setDimension(ILogicalDataItem.DimensionEnum.getDimension(part.getDimension())); 
	           // A part with no matching item gets a new item, which is registered in the diagram
	           // before being returned.
	           bpd.addLogicalDataItem(dataItem);
	       }
	       else
	       {
               boolean nameMatches = true;
	           String newName = part.getName();
	           // When an item with the same name has a different type, the name is incremented
	           // through BpdUtil.incrementName until it finds either an existing item of the
	           // part's type, which is reused, or a free name, where a new item is registered. The
	           // result list keeps the order of the parts.
	           while (!part.getType().equals(dataItem.getType()) && nameMatches)
               {

                   newName = BpdUtil.incrementName(newName);
                   dataItem = bpd.getLogicalDataItem( new QName(nameSpace, newName));
                   if (dataItem == null)
                   {
                       nameMatches = false;
                       dataItem = factory.newLogicalDataItem();
                       dataItem.setDisplayName(newName);
                       dataItem.setQName( new QName(nameSpace, newName));
                       dataItem.setType(part.getType());
                       dataItem.setDimension(ILogicalDataItem.DimensionEnum.getDimension(part.getDimension())); 
                       bpd.addLogicalDataItem(dataItem);
                       
                   }
               }
	       }
           dataItems.add(dataItem);
	   }
	   return dataItems;
	}

	/**
	 * Items made here are not added to any diagram, and they carry a logical data item name rather
	 * than a QName.
	 */
	public static List<ILogicalDataItem> transformPartsToLogicalDataItems(List<IPart> parts, IBpdFactory factory)
    {
        List<ILogicalDataItem> dataItems = new LinkedList<ILogicalDataItem>();
        for(IPart part:parts)
        {
            ILogicalDataItem dataItem = factory.newLogicalDataItem();
            dataItem.setDisplayName(part.getName());
            dataItem.setLogicalDataItemName(part.getName());
            dataItem.setType(part.getType());
            dataItem.setDimension(ILogicalDataItem.DimensionEnum.getDimension(part.getDimension()));
            dataItems.add(dataItem);
        }
        return dataItems;
    }

	public static List<ILogicalDataItem> transformStringArrayToLogicalDataItems(String[] docs, IBpdFactory factory)
	{
	    List<ILogicalDataItem> dataItems = new LinkedList<ILogicalDataItem>();
	    for(int i = 0 ; i < docs.length ; i ++)
	    {
	        ILogicalDataItem dataItem = factory.newLogicalDataItem();
	        dataItem.setDisplayName(docs[i]);
	        dataItem.setLogicalDataItemName(docs[i]);
	        // The QName has the document string as its local part and no namespace, and every item
	        // is single-dimension.
	        dataItem.setType(new QName(docs[i]));
	        dataItem.setDimension(ILogicalDataItem.DimensionEnum.SINGLE);
	        dataItems.add(dataItem);
	    }
	    return dataItems;
    }
	
	public static ILogicalDataItem transformDocToLogicalDataItem(QName documentType, IBpdFactory factory)
	{
		ILogicalDataItem dataItem = null;

        String localPart = documentType.getLocalPart();
	    // Returns null for an empty local part or for "Unconfigured" in any letter case. Otherwise
	    // the item takes its type from the document type, and its name from the local part.
	    if (localPart != null && localPart.length() > 0 && !localPart.equalsIgnoreCase("Unconfigured")) //$NON-NLS-1$
	    {
		    dataItem = factory.newLogicalDataItem();
		    dataItem.setDisplayName(localPart);
		    dataItem.setLogicalDataItemName(localPart);
		    dataItem.setType(documentType);	
		}
        return dataItem;
    }
}
