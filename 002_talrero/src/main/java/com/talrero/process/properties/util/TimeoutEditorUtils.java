/*
 * Builds the root data items shown for a step: the inputs and outputs of upstream steps, a
 * temporary item for each trading-network document subscribed to by an upstream receive step, and
 * one participants root item when at least one such document was added. Each item is wrapped in an
 * IDataItemWrapper whose parent is the step. getProcessData stores the step's diagram in the bpd
 * field before calling createTemporaryLogicalDataItemForTnDoc, which reads that field to get its
 * factory.
 */
package com.talrero.process.properties.util;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.properties.ui.editors.Messages;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.namespace.QName;

public class TimeoutEditorUtils {
	
	/**
	 * Set on every getProcessData call and read by createTemporaryLogicalDataItemForTnDoc, so that
	 * helper depends on getProcessData having run first.
	 */
	private  IBusinessProcessDiagram bpd;
	
	private String tnParticipantsLabel = Messages.getString("ProcessDataTreeContentProvider.tnParticipantsLabel"); //$NON-NLS-1$
	
    /**
	 * Gather up inputs and outputs from the upstream step and 
	 * create a list of IDataItemWrapper elements corresponding to them
	 *  
	 * @param step
	 * @return
	 */
	public List<IDataItemWrapper> getProcessData(IStep step) {
		
		this.bpd = step.getParentContainer().getBusinessProcessDiagram();
		
		// The document items and the participants root are appended to this list after the
		// upstream items.
		List<ILogicalDataItem> dataItemList = BpdUtil.getUpstreamInputsOutputs(step);
		
	    List<ITnDocWrapper> tnList = collectUpstreamTnSubscriptions(step);	    
	    boolean createTNParticipantsFolder = false;
	    
	    for (ListIterator<ITnDocWrapper> iter = tnList.listIterator();iter.hasNext();)
	    {
	        ITnDocWrapper tnWrapper = iter.next();
	        // Wrappers without a usable id come back as null and are skipped.
	        ILogicalDataItem tempDataItem = createTemporaryLogicalDataItemForTnDoc(tnWrapper);
	        
	        if ( tempDataItem != null)
	        {
	            dataItemList.add(tempDataItem);
	            createTNParticipantsFolder = true;
	        }
	    }
	    
        // The participants root is added once, after all document items, and only when at least
        // one document item was added.
        if (createTNParticipantsFolder)
        {
            ILogicalDataItem tnParticipantsRoot = bpd.getBpdFactory().newLogicalDataItem();
            tnParticipantsRoot.setQName(WmISTypes.TNPARTICIPANTS);
            tnParticipantsRoot.setDisplayName(tnParticipantsLabel);
            tnParticipantsRoot.setType(WmISTypes.TNPARTICIPANTS);
            dataItemList.add(tnParticipantsRoot);
        }	
	    
		// convert the List to ArrayList
		ArrayList<IDataItemWrapper> rootItems = new ArrayList<IDataItemWrapper>(); 

		// Wrappers follow the list order: upstream items, then document items, then the
		// participants root.
		for (Iterator iter = dataItemList.listIterator(); iter.hasNext();)
		{
			ILogicalDataItem dm = (ILogicalDataItem) iter.next();
			IDataItemWrapper dataItemWrapper = bpd.getBpdFactory().newDataItemWrapper();
			// New data item wrapper for each data item - parents can be the same
			dataItemWrapper.setDataItem(dm);
			dataItemWrapper.setParent(step);
			dataItemWrapper.setFieldType(dm.getType());
			dataItemWrapper.setFieldDimension(dm.getDimension());
			// The qualified name is formatted from the item's type, which for document items is
			// their document QName.
			dataItemWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(dm.getType()));
			rootItems.add(dataItemWrapper);
		}

		return rootItems;
	}

	 /**
     * This method collects the tn subscriptions of the receive steps
     * upstream of the step which is passed in
     * 
     */
    public List<ITnDocWrapper> collectUpstreamTnSubscriptions(IStep step)
    {
        List<IReceiveStep> receives = new LinkedList<IReceiveStep>();
        // Fills the receives list in place with the receive steps found upstream of this step.
        BpdUtil.collectUpstreamReceiveStep(step, receives);
        List<ITnDocWrapper> tnSubs = new LinkedList<ITnDocWrapper>();          
        
        for (ListIterator<IReceiveStep> iter = receives.listIterator();iter.hasNext();)        
        {
            IReceiveStep receiveStep = iter.next();            
            // Receive steps without a trading-network document contribute nothing.
            ITnDocWrapper tnWrapper = ProcessEditorUtils.getTnDocForStep(receiveStep);
            if(tnWrapper != null)
            {
                tnSubs.add(tnWrapper);
            }           
        }
        
        return tnSubs;
    }
    
    private ILogicalDataItem createTemporaryLogicalDataItemForTnDoc (ITnDocWrapper tnWrapper)
    {
        
        if ( tnWrapper != null )
        {
            String tnDocId = tnWrapper.getId();        
            // A null or empty id yields null. Otherwise the id becomes the local part of a QName
            // in the fixed document namespace, and that QName serves as both the item's QName and
            // its type.
            if ( tnDocId != null && !tnDocId.equals(""))
            {
                String displayName = tnWrapper.toString();
                ILogicalDataItem tempDataItem = bpd.getBpdFactory().newLogicalDataItem();
                QName tnDocQName = new QName("http://talrero.com/bpm/TnDoc/2006", tnDocId);
                tempDataItem.setQName(tnDocQName);
                tempDataItem.setDisplayName(displayName);
                tempDataItem.setType(tnDocQName);
                return tempDataItem;
            }
        }
        
        return null;
        
    }
}
