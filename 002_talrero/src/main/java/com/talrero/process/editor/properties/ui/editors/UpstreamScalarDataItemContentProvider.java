/*
 * Supplies a JFace tree viewer with the upstream data items a step can see, leaving out
 * document-typed ones. When the input becomes a step, inputChanged wraps each remaining item, sets
 * the step as its parent and caches the wrappers in rootItems. getElements and getChildren return
 * that cached array for any step and an empty array for anything else, so the tree is one level
 * deep.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class UpstreamScalarDataItemContentProvider implements ITreeContentProvider {

	private IStep step;
	private IBusinessProcessDiagram bpd;
	private Object[] rootItems;
	private Viewer viewer;
	public static final String COLON = ":"; //$NON-NLS-1$

	public UpstreamScalarDataItemContentProvider() {
		super();
	}
	
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof IStep ) {
			return rootItems;
		} 
		else {
			return new Object[0];
		}
	}
	
	public Object getParent(Object element) {
		if(element instanceof IStep) {
			step = (IStep) element;
			return step;
		} 
		else if (element instanceof IDataItemWrapper){
			return ((IDataItemWrapper) element).getParent();
		}
		else { 
			return element; 
		}
	}
	
	/**
	 * rootItems stays null until a step has been set as input, so this check keeps a query made
	 * before then from failing.
	 */
	public boolean hasChildren(Object element) {
		if(getChildren(element) == null) {
			return false;
		} 
		else if(getChildren(element).length > 0) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
	public void dispose() {
		
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if(newInput instanceof IStep) {
			step = (IStep) newInput;
			bpd = step.getParentContainer().getBusinessProcessDiagram();
		
			List<ILogicalDataItem> dataItemList = new LinkedList<ILogicalDataItem>();
			dataItemList = BpdUtil.getUpstreamInputsOutputsForTimeoutEditor(step);
			List<IDataItemWrapper> newList = new LinkedList<IDataItemWrapper>();
			Iterator iter = dataItemList.listIterator();
			while(iter.hasNext()) {
				ILogicalDataItem dm = (ILogicalDataItem) iter.next();
				// Items whose type is an IS document type are skipped; if nothing is left,
				// rootItems becomes a zero-length array.
				if ( WmISTypes.isISDocumentType ( dm.getType () ) ) {
					continue;
				}
				IDataItemWrapper dataItemWrapper = bpd.getBpdFactory().newDataItemWrapper();
				dataItemWrapper.setDataItem(dm);
				dataItemWrapper.setParent(step); 
				dataItemWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(dm.getType()));
				newList.add(dataItemWrapper);	
			}
			
			rootItems = new Object[newList.size()];
			newList.toArray(rootItems);
		}
		// The refresh also runs when the new input is not a step, and rootItems then keeps its
		// previous contents.
		this.viewer.refresh();
	}

}
