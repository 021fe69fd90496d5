/*
 * Links a message source step to a target step across pools. Each end is kept both as an object
 * and as a step Uid plus pool name; a missing object is found again from the diagram, that pool's
 * master steps map and the stored Uid. Readers should call initialize (or set the diagram) before
 * pools are looked up by name, and readXML restores only the pool names, leaving the ends to be
 * resolved on first access. attachSource and attachTarget then register the flow with each end
 * once.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IMessageFlowSource;
import com.talrero.process.model.IMessageFlowTarget;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;

import java.util.UUID;

import org.w3c.dom.Element;

public class MessageFlow extends ConnectionLine implements
		IMessageFlow, IXMLSerializable, IXmlTags {
	/**
	 * Cached ends; null until set or looked up on demand by getSource and getTarget.
	 */
	private IMessageFlowSource source;
    private IMessageFlowTarget target;
    /**
     * Pool names let an unresolved end be found again through the diagram.
     */
    private String sourceStepPoolName;
    private String targetStepPoolName;
    private IBusinessProcessDiagram bpd;
    
	public MessageFlow() {
		super();
		updateXmlColor(100, 100, 100);
	}
	protected IPool getSourcePool() {
		// With no source object, the pool is looked up by the stored name, which needs bpd to be
		// set; otherwise the stored name is updated from the source's pool before that pool is
		// returned.
		if (source == null)
			return bpd.getPool(sourceStepPoolName);
		else
			sourceStepPoolName = source.getParentPool().getPoolName();
			return source.getParentPool();
	}
	protected IPool getTargetPool() {
		if (target == null)
			return bpd.getPool(targetStepPoolName);
		else
			targetStepPoolName = target.getParentPool().getPoolName();
			return target.getParentPool();
	}
    public IMessageFlowSource getSource() {
        if (source == null)
        	source = (IMessageFlowSource) getSourcePool().getMasterStepsMap().get(getSourceStepUid());
        return source;
    }
    public IMessageFlowTarget getTarget() {
        if (target == null)
        	target = (IMessageFlowTarget) getTargetPool().getMasterStepsMap().get(getTargetStepUid());
        return target;
    }

    public void setSource(Object source) {
        // Only objects of the right type are taken; anything else, including null, leaves the
        // source unchanged.
        if (source instanceof IMessageFlowSource) {
        	this.source = (IMessageFlowSource) source;
        	if (this.source != null) {         
        		setSourceStepUid(this.source.getUid());
        		setSourceStepPoolName(this.source.getParentPool().getPoolName());
        	} else {
        		setSourceStepUid(null);
        		setSourceStepPoolName(null);
        	}
        }
    }
    
    public void setTarget(Object target) {
        if (target instanceof IMessageFlowTarget) {
        	this.target = (IMessageFlowTarget) target;
        	if (this.target != null) {
        		setTargetStepUid(this.target.getUid());
        	    setTargetStepPoolName(this.target.getParentPool().getPoolName());
        	} else {
        		setTargetStepUid(null);
        	    setTargetStepPoolName(null);
        	}
        }
    }
    
    public void setSource(IMessageFlowSource source) {
    	this.source = source;
    	// A null source also clears the stored Uid and pool name, so nothing stale can be resolved
    	// later.
    	if (source != null) {         
    		setSourceStepUid(source.getUid());
    		setSourceStepPoolName(source.getParentPool().getPoolName());
    	} else {
    		setSourceStepUid(null);
    		setSourceStepPoolName(null);
    	}
    }
    
    public void setTarget(IMessageFlowTarget target) {
    	this.target = target;
    	if (target != null) {
    		setTargetStepUid(target.getUid());
    	    setTargetStepPoolName(target.getParentPool().getPoolName());
    	} else {
    		setTargetStepUid(null);
    	    setTargetStepPoolName(null);
    	}
    }

    public IBusinessProcessDiagram getBusinessProcessDiagram() {
        return bpd;
    }

    public void attachSource () {
    	IMessageFlowSource sourceElement = getSource();
    	if (sourceElement != null) {
			// The contains check keeps repeated calls from adding this flow twice to the outgoing
			// list.
			if (!sourceElement.listOutgoingMessageFlows().contains(this)) {
				sourceElement.addOutgoingMessageFlow(this);	
			}
		}
    }

    public void attachTarget() {
    	IMessageFlowTarget targetElement = getTarget();
    	if (targetElement != null) {
			if(!targetElement.listIncomingMessageFlows().contains(this)) {
				targetElement.addIncomingMessageFlow(this);
			}
		}
    }

    public void initialize(IBusinessProcessDiagram bpd){		
		if(bpd != null) {
			// A new Uid is drawn on every call, but an existing ID is kept; with a null diagram
			// only the diagram field is set.
			setUid(bpd.getUidGenerator().getNextUid());
			if (getID() == null) {
				setID(UUID.randomUUID().toString());
			}
		}
		setBusinessProcessDiagram(bpd);
	}
    
    void setBusinessProcessDiagram(IBusinessProcessDiagram bpd){	    	  
		this.bpd = bpd;
	}
	
    protected String getSourceStepPoolName() {
		return sourceStepPoolName;
	}
	protected void setSourceStepPoolName(String sourceStepPoolName) {
		this.sourceStepPoolName = sourceStepPoolName;
	}
	protected String getTargetStepPoolName() {
		return targetStepPoolName;
	}
	protected void setTargetStepPoolName(String targetStepPoolName) {
		this.targetStepPoolName = targetStepPoolName;
	}
	
    public IStep getSourceStep() {
		return getSource();
	}
    public IStep getTargetStep() {
		return getTarget();
	}    
    
	public void writeXML(Element context, IXMLSerializerInfo info) {
		super.writeXML(context, info);
		// Both pools must be resolvable here, through the ends or the stored names and the
		// diagram.
		XmlUtils.addAttribute(context, "sourcePool", getSourcePool().getPoolName());
		XmlUtils.addAttribute(context, "targetPool", getTargetPool().getPoolName());
	}

	public void readXML(Element context, IXMLSerializerInfo info) {
		super.readXML(context, info);
		// Only the pool names come from XML; the ends are resolved later from these names and the
		// stored Uids.
		setSourceStepPoolName(context.getAttribute("sourcePool"));
		setTargetStepPoolName(context.getAttribute("targetPool"));
	}
	public MessageFlow clone() throws CloneNotSupportedException {
    	MessageFlow mf = new MessageFlow();
    	super.clone(this, mf);
    	// The copy shares the same source and target objects; its diagram is left unset.
    	mf.source = source;
    	mf.target = target;
    	mf.sourceStepPoolName = sourceStepPoolName;
    	mf.targetStepPoolName = targetStepPoolName;
    	return mf;
    }
	public Point getSourceLocation() {
		return sourceLocation;
	}
	public Point getTargetLocation() {
		return targetLocation;
	}
	

}
