/*
 * Shows a property section only for a container part whose model is a pool in a diagram that has a
 * non-blank "aris_model_guid" extended property. Every other selection yields false.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPool;

import org.eclipse.jface.viewers.IFilter;

/**
 * Filter for pools of process diagrams imported from ARIS
 * 
 *
 */
public class ArisFilter implements IFilter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
	 */
	public boolean select(Object toTest) {
		
		boolean importedFromARIS = false;

		if (toTest instanceof ContainerPart) {
			Object obj = ((ContainerPart) toTest).getModel();
			if (!(obj instanceof IPool))
				return false;
			
			IBusinessProcessDiagram bpd = ((IPool)obj).getBusinessProcessDiagram();
			String arisUid = bpd.getExtendedProperty("aris_model_guid");
			// Because of the trim, a value of only spaces counts as absent: "  " gives false,
			// while "abc" gives true.
			importedFromARIS = arisUid !=null && arisUid.trim().length() > 0;
		}

		return importedFromARIS;
	}
}
