package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.talrero.core.xml.IXmlColor;

import java.util.List;
import java.util.Map;

/**
 * Defines a pool in a pools container
 */
public interface IPool extends IContainer, IUidAble, IGuidAble {

    /**
     * Rebuilds the sorted child lists; call it after children are added in bulk.
     */
    void addAllChildrenToSortedLists();

    @Override
    IBusinessProcessDiagram getBusinessProcessDiagram();
    void setBusinessProcessDiagram(IBusinessProcessDiagram bpd);
    void setUidGenerator(IUidGenerator uidGenerator);


    boolean isExternal();
    void setIsExternal(boolean isExternal);

    /**
     * Retrieve the lane children map.  The key is the lane ID. The value
     * is the list of child step IDs that reside in the lane.
     * @return the map
     */
    Map<String, List<String>> getLaneChildrenMap();

    /**
     * Add a lane/step ID pair to the laneChildrenMap.
     * @param laneId ID of the lane
     * @param stepId ID of the step.
     */
    void addLaneChild(String laneId, String stepId);

    void addSwimlane(ISwimlane swimlane);
    /**
     * Inserts at the given index; the version without a position appends.
     */
    void addSwimlane(ISwimlane swimlane, int position);
    void removeSwimlane(ISwimlane swimlane);
    List<ISwimlane> listSwimlanes();

    String getPoolName();
    /**
     * The parameter name differs, but it sets the pool name.
     */
    void setPoolName(String actorName);


    IXmlColor getLabelColor();
    void setLabelColor(IXmlColor labelColor);




    @Override
	IUidGenerator getUidGenerator();
    @Override
	Map<IUid,IStep> getMasterStepsMap();
    /**
     * Steps keyed by IUid; replacing the map changes which steps getMasterStepsMap returns.
     */
    void setMasterStepsMap(Map<IUid, IStep> masterStepsMap);
    @Override
	Map<IUid, ITransition> getMasterTransitionsMap();
    @Override
    Map<IUid, IAnnotationFlow> getMasterAnnotationFlowsMap();
    @Override
    Map<IUid, IAnnotationNode> getMasterAnnotationNodesMap();
    @Override
    Map<IUid, IAnnotation> getMasterAnnotationsMap();
    void setMasterTransitionsMap(Map<IUid, ITransition> transitionsMap);


    @Override
    IBpdFactory getBpdFactory();


    Orientation getOrientation();
    void setOrientation(Orientation orientation);

    String getName();
    void setName(String name);

    String getDescription();
    void setDescription(String description);

    String getActorForStep(IStep step);
    String getLaneIDForStep(IStep step);

    /**
     * targetType is an int code; its meaning is set by the implementation.
     */
    void switchSwimlane(ISwimlane swimlaneOrigin, int targetType);
    /**
     * The space the lanes take, separate from the pool's own size.
     */
    Dimension getSwimlanesSize();

    Dimension getSize();
    void setSize(Dimension size);

	IStep getErrorHandlerStep();
	void setErrorHandlerStep(IStep errHandlerStep);
	IStep getCancelHandlerStep();
	void setCancelHandlerStep(IStep cancelHandlerStep);
	IStep getTimeoutHandlerStep();
	void setTimeoutHandlerStep(IStep timeoutHandlerStep);

	/**
	 * Sets handlers by UID, for when the step object is not yet resolved; no cancel variant
	 * exists.
	 */
	void setErrorHandlerStepUid(IUid uid);
	void setTimeOutHandlerStepUid(IUid uid);

    /**
     * Looks up the pool step for a path relative to the project.
     */
    IPoolStep getPoolReference(String projectRelativePath);


    /**
     * HORIZONTAL pools default to 700x150 and VERTICAL ones to 150x700.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
