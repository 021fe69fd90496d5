/*
 * Wraps a container step as the root of a drill-down view. The model constructor keeps the
 * container's child list, stores the container, and passes it to adoptParent. Children added later
 * go into that kept list and also through the superclass's addChild. The remaining overrides,
 * covering swimlanes, pool settings, handler steps, lane maps, master maps and label colour, do
 * nothing and return null or false.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerDrillDown;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import java.util.List;
import java.util.Map;

public class ContainerDrillDownRoot extends ContainerStep implements
		IContainerDrillDown {

	/** The actual Step object referred by this composite. */
	protected Object child = null;

	/**
	 * The container this root stands for, set either by the model constructor or by setModel.
	 */
	private IContainerStep model;

	/**
	 * The list returned by model.getChildren() at construction; it stays null when the no-argument
	 * constructor is used.
	 */
	private List children;

	public ContainerDrillDownRoot() {
		super();
	}

	public ContainerDrillDownRoot(IContainerStep model) {
		super();

		this.children = model.getChildren();

		this.setModel(model);

		this.adoptParent(model);
	}

	public void setModel(IContainerStep model) {
		this.model = model;
	}

	public IContainerStep getModel() {
		return this.model;
	}

	/**
	 * Returns the kept field rather than asking the superclass, so its contents are the model's
	 * list as taken at construction plus whatever addChild has put in since.
	 */
	public List<INode> getChildren() {
		return children;
	}

	public void addChild(INode child) {
		// The kept list is updated before the superclass is told, so the child ends up recorded in
		// both places.
		children.add(child);
		super.addChild(child);
	}

	@Override
	public void addSwimlane(ISwimlane swimlane, int index) {
		// NOP

	}

	@Override
	public void addSwimlane(ISwimlane swimlane) {
		// NOP

	}

	@Override
	public String getActorForStep(IStep step) {
		// NOP
		return null;
	}

	@Override
	public IStep getErrorHandlerStep() {
		// NOP
		return null;
	}

	@Override
	public IStep getCancelHandlerStep() {
		// NOP
		return null;
	}

	/**
	 * Always null, because setOrientation discards its argument; callers must cope with a null
	 * orientation.
	 */
	@Override
	public IPool.Orientation getOrientation() {
		// NOP
		return null;
	}

	@Override
	public String getPoolName() {
		// NOP
		return null;
	}

	@Override
	public Dimension getSwimlanesSize() {
		// NOP
		return null;
	}

	@Override
	public IStep getTimeoutHandlerStep() {
		// NOP
		return null;
	}

	/**
	 * Always false, since setIsExternal keeps nothing.
	 */
	@Override
	public boolean isExternal() {
		// NOP
		return false;
	}

	@Override
	public List<ISwimlane> listSwimlanes() {
		// NOP
		return null;
	}

	@Override
	public void removeSwimlane(ISwimlane swimlane) {
		// NOP

	}

	@Override
	public void setErrorHandlerStep(IStep errHandlerStep) {
		// NOP
	}
	
	@Override
	public void setCancelHandlerStep(IStep cancelHandlerStep) {
		// NOP
	}

	@Override
	public void setIsExternal(boolean isExternal) {
		// NOP

	}

	@Override
	public void setMasterStepsMap(Map<IUid, IStep> stepsUidMap) {
		// NOP

	}

	@Override
	public void setMasterTransitionsMap(
			Map<IUid, ITransition> transitionsUidMap) {
		// NOP
	}

	@Override
	public void setOrientation(IPool.Orientation orientation) {
		// NOP
	}

	@Override
	public void setPoolName(String poolName) {
		// NOP
	}

	@Override
	public void setTimeoutHandlerStep(IStep timeoutHandlerStep) {
		// NOP
	}

	@Override
	public void switchSwimlane(ISwimlane swimlane, int destIndex) {
		// NOP
	}

	@Override
	public void setErrorHandlerStepUid(IUid uid) {
		// NOP
	}

	@Override
	public void setTimeOutHandlerStepUid(IUid uid) {
		// NOP
	}
	
	 /**
	  * No label colour is stored; setLabelColor ignores its argument, so this always returns null.
	  */
	 public IXmlColor getLabelColor(){
	    	// NOP
	    	return null;
	    }
	    
	    public void setLabelColor(IXmlColor color){
	    	// NOP
	    	
	    }

		@Override
		public IPoolStep getPoolReference(String id) {
			// NOP
			return null;
		}

		@Override
		public void addLaneChild(String parentID, String childID) {
			// NOP
			
		}

		@Override
		public Map<String, List<String>> getLaneChildrenMap() {
			// NOP
			return null;
		}

		@Override
		public String getLaneIDForStep(IStep step) {
			// NOP
			return null;
		}

		@Override
		public void setBusinessProcessDiagram(IBusinessProcessDiagram businessProcessDiagram) {
			// NOP
			
		}

		@Override
		public void setUidGenerator(IUidGenerator uidGenerator) {
			// NOP
			
		}
}
