/*
 * Names one KPI dimension, stored in XML as a single "name" attribute, and keeps listeners through
 * weak references. Adding wraps the listener; removing scans the list and drops both matching and
 * already cleared references.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.IKPIDimensionListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class KPIDimension implements IKPIDimension, IXmlTags {
    private String name;
    /**
     * Listeners are held weakly so that registering with a dimension does not
     * keep them alive.
     */
    private List<WeakReference<IKPIDimensionListener>> kpiDimensionListeners = new LinkedList<WeakReference<IKPIDimensionListener>>();
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

	public void readXML(Element element, IXMLSerializerInfo xmlSerializer)
			throws WmException {
		// DOM getAttribute returns "" when the attribute is missing, so the name becomes "" rather
		// than null.
		setName(element.getAttribute("name"));
	}

	public void writeXML(Element element, IXMLSerializerInfo xmlSerializer)
			throws WmException {
        XmlUtils.addAttribute(element, "name" , getName());
	}

	/**
	 * Null is ignored and duplicates are not checked, so adding a listener twice gives two
	 * entries; one remove call drops both, since the loop runs to the end.
	 */
	public void addKPIDimensionListener(IKPIDimensionListener listener) {
		if(listener != null)
			getKPIDimensionListeners().add(new WeakReference<IKPIDimensionListener>(listener));

	}
	
	public void removeKPIDimensionListener(IKPIDimensionListener listener) {
		if(listener != null) {
			// also drops references whose listener has been collected
			for (Iterator<WeakReference<IKPIDimensionListener>> iter = getKPIDimensionListeners().iterator();
			iter.hasNext();) {
				WeakReference<IKPIDimensionListener> ref = iter.next();
				// Compares by identity, not equals.
				if(ref.get() == listener || ref.get() == null) {
					iter.remove();
				}
			}			
		}
	}
	
	/**
	 * Returns the live internal list, so changes by callers affect this dimension, and entries may
	 * yield null once their listener is collected.
	 */
	public List<WeakReference<IKPIDimensionListener>> getKPIDimensionListeners() {
		return kpiDimensionListeners;
	}
}
