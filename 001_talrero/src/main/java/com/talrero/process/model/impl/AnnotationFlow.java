/*
 * Models a connector that links an annotation flow source to a target inside a container. Each
 * endpoint is held both as an object reference and as a step uid. setSource and setTarget write
 * both forms, while getSource and getTarget rebuild a missing reference from the parent
 * container's maps by uid and then cache it. initialize has to run first, because it sets the
 * parent container and gives the flow a uid and ID. After that, attachSource and attachTarget
 * register the flow on the endpoints they resolve.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

public class AnnotationFlow extends ConnectionLine implements IAnnotationFlow, IXMLSerializable, IXmlTags, PropertyChangeListener {
	
	/**
	 * Cached endpoint references; null means the endpoint has not yet been looked up from its
	 * stored uid.
	 */
	private IAnnotationFlowSource source;
	private IAnnotationFlowTarget target;
	private IContainer parentContainer;
	
	@Override
	public IAnnotationFlowSource getSource() {
		// The steps map is searched first, and the annotation node map only when no step has this
		// uid. With no parent container the result stays null and nothing is cached.
		if (source == null) {
			if (getParentContainer() != null) {
				source = (IAnnotationFlowSource) getParentContainer().getMasterStepsMap().get(getSourceStepUid());	
			}	
		}
		
		if (source == null) {
			if (getParentContainer() != null) {
				source = (IAnnotationFlowSource) getParentContainer().getMasterAnnotationNodesMap().get(getSourceStepUid());	
			}
			
			
		}
		
		
		return source;
	}

	@Override
	public IAnnotationFlowTarget getTarget() {
		// Uses the same two-map lookup as getSource, keyed by the target step uid, and keeps the
		// result once found.
		if (target == null) {
			if (getParentContainer() != null) {
				target = (IAnnotationFlowTarget) getParentContainer().getMasterStepsMap().get(getTargetStepUid());	
			}	
		}

		if (target == null) {
			if (getParentContainer() != null) {
				target = (IAnnotationFlowTarget) getParentContainer().getMasterAnnotationNodesMap().get(getTargetStepUid());	
			}	
		}
		
		
		return target;
	}

	/**
	 * Returns the source's parent container only when both endpoints have the identical parent,
	 * compared by reference; differing parents give null. Any exception, such as one from a null
	 * endpoint, is printed and also gives null.
	 */
	public IContainer calculateLeastCommonAncestor(IAnnotationFlowSource source, IAnnotationFlowTarget target) {
		IContainer lca = null;
		try {
			IContainer sourceParent = source.getParentContainer();
			IContainer targetParent = target.getParentContainer();
			
			if (sourceParent == targetParent) {
				lca = sourceParent;
			} 
		} catch (Exception e) {
			System.out.println("Exception in leastCommonAncestor e: " + e);
		} 	
		
		return lca;
	}
	
	public ICondition getCondition() {
		return null;
	}

	public IContainer getParentContainer() {
		return parentContainer;
	}

	public String getStringForTransitionLabel() {
		return null;
	}

	public Object getType() {
		return null;
	}

	public void initialize(IContainer parent) {
	
			// Draws a new uid from the parent's generator when none is set, or when the current
			// one is already a key in the parent's transitions or annotation flows map. This keeps
			// a copied flow from reusing a taken uid.
			if (this.getUid() == null || parent.getMasterTransitionsMap().containsKey(getUid()) || parent.getMasterAnnotationFlowsMap().containsKey(getUid())) {
				this.setUid(parent.getUidGenerator());
			}
	
			if (this.getID() == null) {
				this.setID(UUID.randomUUID().toString());
			}
			// Set last; getSource and getTarget return null until the parent is in place.
			setParentContainer(parent);

	}

	public boolean isConditionSet() {
		return false;
	}

	public void setCondition(ICondition newCondition) {
		
	}

	public void setParentContainer(IContainer parent) {
		this.parentContainer = parent;
		
	}

	public void setType(Object newType) {
		
	}

	@Override
	public void attachSource() {
		IAnnotationFlowSource source = getSource();
		
		if (source != null) {
			// The contains check stops repeated attach calls from registering this flow twice on
			// the same endpoint.
			if (!source.listOutgoingAnnotationFlows().contains(this)) {
				source.addOutgoingAnnotationFlow(this);
			}
		}

		
		
	}

	@Override
	public void attachTarget() {
		IAnnotationFlowTarget target = getTarget();
		
		if (target != null) {
			if (!target.listIncomingAnnotationFlows().contains(this)) {
				target.addIncomingAnnotationFlow(this);
			}
		}

		
	}

	@Override
	public void setSource(Object source) {
		// Any other type, including null, is ignored, so this overload never clears an endpoint.
		if (source instanceof IAnnotationFlowSource) {
			setSource((IAnnotationFlowSource) source);
		}

	}

	@Override
	public void setTarget(Object target) {
		if (target instanceof IAnnotationFlowTarget) {
			setTarget((IAnnotationFlowTarget) target);
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		// Passes each received event on to this flow's own listeners with the same name and
		// values.
		firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
		
		
	}

	@Override
	public void setSource(IAnnotationFlowSource source) {
		// The reference and the uid change together, so a later lookup by uid matches the cached
		// object; null clears both.
		this.source = source;
		if (source != null) {
			this.setSourceStepUid(source.getUid());
		} else {
			this.setSourceStepUid(null);
		}
		
	}

	@Override
	public void setTarget(IAnnotationFlowTarget target) {
		this.target = target;
		if (target != null) {
			setTargetStepUid(target.getUid());
		} else {
			setTargetStepUid(null);
		}
		
	}

	@Override
	public AnnotationFlow clone() throws CloneNotSupportedException {
		AnnotationFlow newAnnotationFlow = new AnnotationFlow();
		super.clone(this, newAnnotationFlow);
		// The endpoints and the parent container are shared with the original, not copied.
		newAnnotationFlow.source = this.source;
		newAnnotationFlow.target = this.target;
		newAnnotationFlow.parentContainer = this.parentContainer;
		
		return newAnnotationFlow;
	}

	@Override
	public Point getSourceLocation() {return sourceLocation;}

	@Override
	public Point getTargetLocation() {return targetLocation;}

}
