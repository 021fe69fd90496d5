package com.talrero.process.model.impl;

import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Implementation class for the IStage interface.  Objects of this type represent a collection of steps within the
 * canvas that define a stage.
 *
 */
public class Stage implements IStage, IXmlTags, PropertyChangeListener {

	private String id = null;
	private String name;
	private String description = ""; //$NON-NLS-1$
	private String startMilestoneId = null;
	private String endMilestoneId = null;
	private StageType stageType = StageType.DURATION;
	private Operator operator = Operator.LESS_THAN;
	private BigInteger value = BigInteger.ONE;
	private UOM unitOfMeasure = UOM.WEEK;
	private boolean stopTrackingOnBreach = false;
	private IBusinessProcessDiagram bpd;
	
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Constructs an IStage object.
	 * 
	 */
	public Stage(String name) {
		// Each new stage gets a random ID. readXML and setId overwrite it for stages that already
		// exist.
		this.id = UUID.randomUUID().toString();
		this.name = name;
	}

	/**
	 * @return The stage's UUID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the stage's UUID.
	 * @param id The UUID string.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return The stage's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the stage's name.
	 * @param name
	 */
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange("stageName", oldName, this.name); //$NON-NLS-1$
	}

	/**
	 * @return The stage's description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the stage's description.
	 * @param description
	 */
	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		firePropertyChange("stageDescription", oldDescription, this.description); //$NON-NLS-1$
	}

	public String getStartMilestoneId() {
		return startMilestoneId;
	}

	/**
	 * Sets the stage's starting milestone.  The starting milestone is defined by the ID of a step within the BPD
	 * or the intrinsic process start milestone.
	 * @param startMilestone
	 */
	public void setStartMilestoneId(String startMilestone) {
		String oldMilestone = this.startMilestoneId;
		this.startMilestoneId = startMilestone;
		// stepId is never null here, so equals() below cannot throw a NullPointerException even
		// for a null or intrinsic milestone.
		String stepId = getStepIDFromMilestoneID(startMilestone);
		IStep nxtStep = null;
		//lookup the step to verify it exists
		boolean foundTheStep = false;
		// The loop stops at the first match, but if nothing matches, nxtStep is left as the last
		// step visited, not null. The listener below is then still added, to that step's parent
		// container. A non-empty master steps map is needed for nxtStep to be non-null at all, and
		// bpd must be set before this is called.
		Iterator<IStep> iter = BpdUtil.getAnInternalPool(bpd).getMasterStepsMap().values().iterator();
		while(iter.hasNext() && !foundTheStep){
			nxtStep = iter.next();
			if(stepId.equals(nxtStep.getUid().toString())){
				foundTheStep = true;
			}
		}
		if(nxtStep != null){
			//now we have the next step, make sure to listen for parent container "deletes"
			nxtStep.getParentContainer().addPropertyChangeListener(this);
		}
		firePropertyChange("startMilestoneId", oldMilestone, this.startMilestoneId); //$NON-NLS-1$
	}

	/**
	 * @return The stage's ending milestone.
	 */
	public String getEndMilestoneId() {
		return endMilestoneId;
	}

	/**
	 * Sets the stage's ending milestone.  The ending milestone is defined by the ID of a step within the BPD
	 * or the intrinsic process end milestone.
	 * @param endMilestone
	 */
	public void setEndMilestoneId(String endMilestone) {
		String oldMilestone = this.endMilestoneId;
		this.endMilestoneId = endMilestone;
		String stepId = getStepIDFromMilestoneID(endMilestone);
		IStep nxtStep = null;
		//lookup the step to verify it exists
		boolean foundTheStep = false;
		// Same lookup as in setStartMilestoneId: on no match, nxtStep is the last step iterated,
		// and the listener is registered on its parent container.
		Iterator<IStep> iter = BpdUtil.getAnInternalPool(bpd).getMasterStepsMap().values().iterator();
		while(iter.hasNext() && !foundTheStep){
			nxtStep = iter.next();
			if(stepId.equals(nxtStep.getUid().toString())){
				foundTheStep = true;
			}
		}
		if(nxtStep != null){
			//now we have the next step, make sure to listen for parent container "deletes"
			nxtStep.getParentContainer().addPropertyChangeListener(this);
		}
		firePropertyChange("endMilestoneId", oldMilestone, this.endMilestoneId); //$NON-NLS-1$
	}

	/**
	 * @return The stage's enumerated type indicating whether this is a duration or value stage.
	 */
	public StageType getStageType() {
		return stageType;
	}

	/**
	 * Sets the stage's type as a duration or value type.
	 * @param stageType The enum type.
	 */
	public void setStageType(StageType stageType) {
		StageType oldStageType = this.stageType;
		this.stageType = stageType;
		firePropertyChange("stageType", oldStageType, this.stageType); //$NON-NLS-1$
	}

	/**
	 * @return The stage's enumerated comparison operator.
	 */
	public Operator getOperator() {
		return operator;
	}

	/**
	 * Sets the stage's comparison operator in defining the service level agreement.
	 * @param operator
	 */
	public void setOperator(Operator operator) {
		Operator oldOperator = this.operator;
		this.operator = operator;
		firePropertyChange("stageOperator", oldOperator, this.operator); //$NON-NLS-1$
	}

	/**
	 * @return The stage's numeric value in defining the service level agreement.  This is the numerical part of
	 * a "X hours"/"X dollars" value comparison.
	 */
	public BigInteger getValue() {
		return value;
	}

	/**
	 * Sets the stage's value in defining the service level agreement.  This is the numerical part of
	 * a "X hours"/"X dollars" value comparison.
	 * @param value The numerical value.
	 */
	public void setValue(BigInteger value) {
		BigInteger oldValue = this.value;
		this.value = value;
		firePropertyChange("stageValue", oldValue, this.value); //$NON-NLS-1$
	}

	/**
	 * @return The unit of measure used in this comparison.
	 */
	public UOM getUnitOfMeasure() {
		return unitOfMeasure;
	}

	/**
	 * Sets the unit of measure used in this stage's comparison.
	 * @param unitOfMeasure The enumerated unit of measure.
	 */
	public void setUnitOfMeasure(UOM unitOfMeasure) {
		UOM oldUnitOfMeasure = this.unitOfMeasure;
		this.unitOfMeasure = unitOfMeasure;
		firePropertyChange("stageUnitOfMeasure", oldUnitOfMeasure, this.unitOfMeasure); //$NON-NLS-1$
	}

	/**
	 * @return Boolean indicating whether or not to stop tracking process instances on an SLA breach.
	 */
	public boolean isStopTrackingOnBreach() {
		return stopTrackingOnBreach;
	}

	/**
	 * Sets a boolean value indicating whether or not to stop tracking process instances when the
	 * associated service level agreement is breached.
	 * @param flag Boolean value.
	 */
	public void setStopTrackingOnBreach(boolean flag) {
		boolean oldFlag = this.stopTrackingOnBreach;
		this.stopTrackingOnBreach = flag;
		firePropertyChange("stopTrackingOnBreach", oldFlag, this.stopTrackingOnBreach); //$NON-NLS-1$
	}

	public IBusinessProcessDiagram getBpd() {
		return bpd;
	}

	public void setBpd(IBusinessProcessDiagram bpd) {
		this.bpd = bpd;
	}

	/**
	 * The Id is assigned directly so no event fires for it, while the other fields go through the
	 * setters and notify listeners. Start and end are set last because their setters look up steps
	 * in bpd, so bpd must already be set. A missing enum or value attribute yields "" and makes
	 * valueOf or new BigInteger throw.
	 */
	public void readXML(Element e, IXMLSerializerInfo serializerInfo)
			throws WmException {
		this.id = e.getAttribute("Id"); //$NON-NLS-1$
		setName(e.getAttribute("name")); //$NON-NLS-1$
		setDescription(e.getAttribute("description")); //$NON-NLS-1$
		setStageType(StageType.valueOf(e.getAttribute("stageType"))); //$NON-NLS-1$
		setOperator(Operator.valueOf(e.getAttribute("operator"))); //$NON-NLS-1$
		setValue(new BigInteger(e.getAttribute("value"))); //$NON-NLS-1$
		setUnitOfMeasure(UOM.valueOf(e.getAttribute("unitOfMeasure"))); //$NON-NLS-1$
		setStopTrackingOnBreach(Boolean.valueOf(e.getAttribute("stopTrackingOnBreach"))); //$NON-NLS-1$
		setStartMilestoneId(e.getAttribute("start")); //$NON-NLS-1$
		setEndMilestoneId(e.getAttribute("end")); //$NON-NLS-1$
	}

	public void writeXML(Element e, IXMLSerializerInfo serializerInfo)
			throws WmException {
		XmlUtils.addAttribute(e, "Id", getId()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "name", getName()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "description", getDescription()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "stageType", getStageType().name()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "operator", getOperator().name()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "value", getValue()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "unitOfMeasure", getUnitOfMeasure().name()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "stopTrackingOnBreach", isStopTrackingOnBreach()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "start", getStartMilestoneId()); //$NON-NLS-1$
		XmlUtils.addAttribute(e, "end", getEndMilestoneId()); //$NON-NLS-1$
	}
	
	/**
	 * Sets an object to accept property change events from this object.
	 * @param listener The object to accept change events.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Removes an object from receiving property change events.
	 * @param listener The object to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
	
	/**
	 * Fires events when any of the properties in this object change its state.
	 * @param propertyName
	 * @param oldValue
	 * @param newValue
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		listeners
				.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * The clone gets a fresh random UUID, and neither bpd nor the listeners are copied. The
	 * BigInteger value is shared, which is harmless because it is immutable.
	 */
	protected Stage clone() throws CloneNotSupportedException {
		Stage clone = new Stage(name);
		clone.description = description;
		clone.stageType = stageType;
		clone.operator = operator;
		clone.value = value;
		clone.unitOfMeasure = unitOfMeasure;
		clone.stopTrackingOnBreach = stopTrackingOnBreach;
		clone.startMilestoneId = startMilestoneId;
		clone.endMilestoneId = endMilestoneId;
		return clone;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Hashing uses only the name, consistent with equals(Object), so two stages with the same name
	 * collide in hashed sets even if their other fields differ.
	 */
	public int hashCode() {
    	final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Stage other = (Stage) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * Detects step deletions and determines whether or not the stage needs to also be removed.  It is removed if either
	 * its start or its end milestone step is removed from the BPD canvas.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only child removals (new value null, old value a step) trigger cleanup. Additions and
		// other property changes are ignored.
		if(evt.getPropertyName().equals("Children") && //$NON-NLS-1$
		   evt.getNewValue() == null &&
		   evt.getOldValue() instanceof IStep){
			IStep removedStep = (IStep)evt.getOldValue();
			//if the step removed is a container, then we need to recursively check
			//all of its children to see if any of their IDs match the ones used
			//in this stage
			deleteStep(removedStep);
		}
	}

	/**
	 * Walks a removed container depth-first so a stage anchored on any nested step is removed
	 * along with its container. Only leaf steps are checked against milestones; a container's own
	 * UID is never matched.
	 */
	private void deleteStep(IStep step){
		if(step instanceof ContainerStep){
			//then loop through ALL of its chidren
			Iterator<INode> iter = ((ContainerStep)step).getChildren().iterator();
			INode nxtChild;
			while(iter.hasNext()){
				nxtChild = iter.next();
				//if this is a container step, then make yet another call
				if(nxtChild instanceof ContainerStep){
					deleteStep((ContainerStep)nxtChild);
				}
				else{
					//a non-container child: check it and remove its stages
					deleteAChild((IStep)nxtChild);
				}
			}
		}else{
			deleteAChild(step);
		}
	}

	/**
	 * Removes every stage in the config, not just this one, whose start or end milestone resolves
	 * to the deleted step's UID. The matches are collected into a set first so the config's stage
	 * collection is not modified while it is being iterated.
	 */
	private void deleteAChild(IStep childStep){
		boolean removed = false;
		String id = childStep.getUid().toString();
		Set<IStage> map = new HashSet<IStage>();
		// Relies on bpd being set; a stage read from XML without setBpd will fail here when a step
		// is deleted.
		IBusinessProcessConfig config = bpd.getBusinessProcessConfig();
		for(IStage nxtStage : config.getStages()){
			if(id.equals(getStepIDFromMilestoneID(nxtStage.getEndMilestoneId())) ||
					id.equals(getStepIDFromMilestoneID(nxtStage.getStartMilestoneId()))){
				map.add(nxtStage);
				removed = true;
			}
		}
	
		if(removed){
			Iterator<IStage> iter = map.iterator();
			while(iter.hasNext()){
				IStage nxtStage = iter.next();
				//remove the stage as a property change listener associated with this step
				childStep.getParentPool().removePropertyChangeListener(nxtStage);
				config.removeStage(nxtStage);
				bpd.removeStage(nxtStage);
			}
		}
	}

	/**
	 * Extracts the step UID from a milestone ID by taking the text between the first and second
	 * periods, e.g. "a.1234.b" gives "1234". If there is no second period, the whole ID is
	 * returned unchanged. Null, empty, and the two intrinsic process start/end milestone names all
	 * give "", which matches no step UID.
	 */
	private String getStepIDFromMilestoneID(String milestoneID){
		String toReturn = ""; //$NON-NLS-1$
		if(milestoneID != null && !milestoneID.equals("") && //$NON-NLS-1$
				   !milestoneID.equals(Messages.getString("Stage.intrinsicMilestone.ProcessStart")) &&
				   !milestoneID.equals(Messages.getString("Stage.intrinsicMilestone.ProcessEnd"))){
			int firstPeriodIdx = milestoneID.indexOf(".");
			//parse out everything after the first period, up to the second period
			firstPeriodIdx += 1;
			int secondPeriodIdx = milestoneID.substring(firstPeriodIdx).indexOf(".");
			if(firstPeriodIdx > 0 && secondPeriodIdx > 0){
				toReturn = milestoneID.substring(firstPeriodIdx, firstPeriodIdx + secondPeriodIdx);
			}else{
				toReturn = milestoneID;
			}			
		}
		
		return toReturn;
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see IStage#validate(java.lang.StringBuffer)
	 */
	public boolean validate(StringBuffer buf) {
		// An intrinsic or empty milestone resolves to "", which never matches a step, so such a
		// stage validates as false unless its ID resolves to "0".
		String startStepID = getStepIDFromMilestoneID(getStartMilestoneId());
		String endStepID = getStepIDFromMilestoneID(getEndMilestoneId());
		Iterator<IStep> iter = BpdUtil.getAnInternalPool(bpd).getMasterStepsMap().values().iterator(); 
		boolean startStepExists = false;
		boolean endStepExists = false;
		//a step ID of "0" always counts as existing
		if(startStepID.equals("0")){ //$NON-NLS-1$
			startStepExists = true;
		}
		if(endStepID.equals("0")){ //$NON-NLS-1$
			endStepExists = true;
		}
		// The scan ends early once both steps are found; one step may satisfy both checks.
		while(iter.hasNext() && (!startStepExists || !endStepExists)){
			IStep nxtStep = iter.next();
			if(startStepID.equals(nxtStep.getUid().toString())){
				startStepExists = true;
			}
			if(endStepID.equals(nxtStep.getUid().toString())){
				endStepExists = true;
			}
		}

		boolean valid = true;
		// Messages are only appended when a buffer is given, but the result below is computed
		// either way. When both IDs are equal, only one combined message is added.
		if(buf != null){
			if(startStepID.equals(endStepID)){
				if(!startStepExists){
					buf.append(Messages.getString("Stage.Validate.StartEndMileStoneStepDoNotExist", new Object[]{getName(), startStepID})); //$NON-NLS-1$
					valid = false;
				}
			}
			else{
				if(!startStepExists){
					buf.append(Messages.getString("Stage.Validate.StartMileStoneStepDoNotExist", new Object[]{getName(), startStepID})); //$NON-NLS-1$
					valid = false;
				}
				if(!endStepExists){
					buf.append(Messages.getString("Stage.Validate.EndMileStoneStepDoNotExist", new Object[]{getName(), endStepID})); //$NON-NLS-1$
					valid = false;
				}
			}
		}
		if(!startStepExists || !endStepExists){
			valid = false;
		}
		return valid;
	}

	/**
	 * This overload compares more fields than equals(Object) but ignores stopTrackingOnBreach. Any
	 * null getter result on this side throws a NullPointerException. Hashed collections use
	 * equals(Object), not this method.
	 */
	public boolean equals(IStage other) {
		if(this.getName().equals(other.getName()) &&
				this.getDescription().equals(other.getDescription()) &&
				this.getStartMilestoneId().equals(other.getStartMilestoneId()) &&
				this.getEndMilestoneId().equals(other.getEndMilestoneId()) &&
				this.getStageType().equals(other.getStageType()) &&
				this.getOperator().equals(other.getOperator()) &&
				this.getValue().equals(other.getValue()) &&
				this.getUnitOfMeasure().equals(other.getUnitOfMeasure())){
			return true;
		}
		return false;
	}

}
