/*
 * Describes a subprocess step that is itself a container, adding interrupting, compensating and
 * collapsed flags, loop settings and separate collapsed and expanded sizes. Its kind is a
 * ContainerType, which converts to and from display labels and indexes.
 */
package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;

import java.util.List;

public interface IContainerStep
extends IStep, IContainer, IUidAble, ITransitionSource,
ITransitionTarget, IAnnotationFlowSource, IAnnotationFlowTarget
{

	boolean isInterrupting();

	void setIsInterrupting(boolean newValue);

	boolean isEventSubprocess();

	boolean isCompensating();

	void setIsCompensating(boolean newValue);

	boolean isCollapsed();

	void setIsCollapsed(boolean newValue);

	public void setLoopCondition(ICondition condition);

	ICondition getLoopCondition();

	void setIsTestBefore(boolean newValue);

	boolean getIsTestBefore();

	/**
	 * The loop maximum can be set as a number here or by field name through setLoopMaximumField;
	 * the getter is spelled getLoopMaximun.
	 */
	void setLoopMaximum(int numValue);

	int getLoopMaximun();

	void setLoopMaximumField(String fieldName);

	String getLoopMaximumField();

	/**
	 * Receives the list gathered so far and returns a list of the same element type; the input
	 * variant below has the same shape.
	 */
	List<ILogicalDataItem> collectContainerOutputs(
			IContainerStep model, List<ILogicalDataItem> cumulativeList);

	List<ILogicalDataItem> collectContainerInputs(
			IContainerStep model, List<ILogicalDataItem> cumulativeList);

	void addLogicalDataItemInputs(IStep model);

	void addLogicalDataItemOutputs(IStep model);

	String getInputWrapperServiceName();

	String getOutputWrapperServiceName();

	String getInputWrapperServiceNameLocalPart();

	String getOutputWrapperServiceNameLocalPart();

	void setContainerType(
			ContainerType containerType);

	ContainerType getContainerType();

	void setCollapsedSize(Dimension collapsedSize);

	Dimension getCollapsedSize();

	void setExpandedSize(Dimension expandedSize);

	Dimension getExpandedSize();

	public enum ContainerType
	{
		BPMN_SUBPROCESS,
		LEGACY_WEBM_SUBPROCESS,
		EVENT_SUBPROCESS;
		
		/**
		 * Every constant has a case, but Java still needs a return after the switch, so the last
		 * line yields the BPMN label.
		 */
		public String toString() {
			switch (this) {
			case BPMN_SUBPROCESS:return "BPMN SubProcess";
			case LEGACY_WEBM_SUBPROCESS:return "webMethods Subprocess";
			case EVENT_SUBPROCESS:return "Event Subprocess";
			}
			return "BPMN SubProcess";
		}
		
		/**
		 * Matches case-sensitively against the toString labels, so "bpmn subprocess" falls through
		 * to BPMN_SUBPROCESS, as does any unknown text; a null argument throws
		 * NullPointerException from s.equals.
		 */
		public static ContainerType fromString(String s) {
			if (s.equals(BPMN_SUBPROCESS.toString())) return ContainerType.BPMN_SUBPROCESS;
			if (s.equals(LEGACY_WEBM_SUBPROCESS.toString())) return ContainerType.LEGACY_WEBM_SUBPROCESS;
			if (s.equals(EVENT_SUBPROCESS.toString())) return ContainerType.EVENT_SUBPROCESS;
			return ContainerType.BPMN_SUBPROCESS;
		}
		
		/**
		 * Indexes 0, 1 and 2 follow declaration order; any other value, such as -1 or 3, yields
		 * BPMN_SUBPROCESS.
		 */
		public static ContainerType fromIndex(int i) {
			switch (i) {
			case 0: return ContainerType.BPMN_SUBPROCESS;
			case 1: return ContainerType.LEGACY_WEBM_SUBPROCESS;
			case 2: return ContainerType.EVENT_SUBPROCESS;
			}
			return ContainerType.BPMN_SUBPROCESS;
		}
	}
}
