/*
 * Stores one milestone, either tied to a step or standing for process start or end, with a name,
 * description, type, step id and state. Setters fire property change events to registered
 * listeners, and readXML and writeXML write and read the same six attributes. Equality and hash
 * code use only the name.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IMilestone;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.UUID;

import org.w3c.dom.Element;

public class Milestone implements IMilestone, IXmlTags {

    private String id = null;
    private String name = "";
    private String description = null;
    private MilestoneType type = MilestoneType.STEP;
    /**
     * Stays null unless the type is STEP or the step id is set later.
     */
    private String sid = null;  // step ID
    private MilestoneState state = MilestoneState.STARTED;
    private boolean checked =  false;
    
    /**
     * Pattern for ids as type.stepUid.state, and for names as name (stepUid).state.
     */
    static MessageFormat fmtMsId = new MessageFormat("{0}.{1}.{2}");
    static MessageFormat fmtMsName = new MessageFormat("{0} ({1}).{2}");
    
    /**
     * Listeners for the property events fired by the setters.
     */
    protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    
    public Milestone(MilestoneType type, IStep step, MilestoneState mstate) {
        String sid = "0";
        String name = "";
        this.type = type;
        this.state = mstate;
        if (type == MilestoneType.STEP) {
            // Example: step Uid 7 named "Check" with state STARTED gives id "STEP.7.STARTED" and
            // name "Check (7)." followed by the state's toString.
            sid = step.getUid().toString();
            name = step.getName();            
            this.sid = sid;
              this.id = fmtMsId.format( new Object [] { new String(type.name()), sid, this.state.name() } );
              this.name = fmtMsName.format( new Object [] { name, sid, this.state.toString() } );
        } else {
            // Other types use step id "0" in the id but keep the sid field null; the name comes
            // from the bundle's process start text when STARTED, otherwise the process end text.
            this.id = fmtMsId.format( new Object [] { new String(type.name()), sid, this.state.name() } );
            if (this.state == MilestoneState.STARTED)   
                this.name = Messages.getString("BusinessProcessDiagram.intrinsicMilestone.ProcessStart");
            else
                this.name = Messages.getString("BusinessProcessDiagram.intrinsicMilestone.ProcessEnd");
        }
    }
    
    public Milestone(String name) {
        // A random UUID is the id; type and state keep their defaults STEP and STARTED.
        this.id = UUID.randomUUID().toString();
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getId()
     */
    public String getId() {
        return this.id;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getName()
     */
    public String getName() {
        return this.name;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#setName(java.lang.String)
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        firePropertyChange("milestoneName", oldName, this.name);
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getDescription()
     */
    public String getDescription() {
        return this.description;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#setDescription(java.lang.String)
     */
    public void setDescription(String description) {
        String oldValue = this.description;
        this.description = description;
        firePropertyChange("milestoneDescription", oldValue, this.description);
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getType()
     */
    public MilestoneType getType() {
        return this.type;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#setType(com.talrero.process.model.IMilestone.MilestoneType)
     */
    public void setType(MilestoneType type) {
        MilestoneType oldValue = this.type;
        this.type = type;
        firePropertyChange("milestoneType", oldValue, type);
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getStepId()
     */
    public String getStepId() {
        return this.sid;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#setStepId(java.lang.String)
     */
    public void setStepId(String sid) {
        String oldValue = this.sid;
        this.sid = sid;
        firePropertyChange("milestoneStepId", oldValue, this.sid);

    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#getState()
     */
    public MilestoneState getState() {
        return this.state;
    }

    /* (non-Javadoc)
     * @see com.talrero.process.model.IMilestone#setState(com.talrero.process.model.IMilestone.MilestoneState)
     */
    public void setState(MilestoneState state) {
        MilestoneState oldState = this.state;
        this.state = state;
        firePropertyChange("milestoneState", oldState, state);
    }

    public void readXML(Element context, IXMLSerializerInfo info) throws WmException {
        // The id is set directly with no event, while the other values go through setters that
        // fire events; enum valueOf throws IllegalArgumentException for a missing or unknown type
        // or state name.
        this.id = context.getAttribute("Id");
        setName(context.getAttribute("name"));
        this.setDescription(context.getAttribute("description"));
        this.setType(MilestoneType.valueOf(context.getAttribute("type")));
        this.setStepId(context.getAttribute("stepUid"));
        this.setState(MilestoneState.valueOf(context.getAttribute("state")));
    }

    public void writeXML(Element context, IXMLSerializerInfo info) throws WmException {
        XmlUtils.addAttribute(context, "Id", this.getId());
        XmlUtils.addAttribute(context, "name", this.getName());
        XmlUtils.addAttribute(context, "description", this.getDescription());
        // Enum name() is written so that valueOf in readXML can read it back.
        XmlUtils.addAttribute(context, "type", this.getType().name());
        XmlUtils.addAttribute(context, "stepUid", this.getStepId());
        XmlUtils.addAttribute(context, "state", this.getState().name());
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.listeners.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.listeners.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String string, Object oldValue,
            Object newValue) {
        this.listeners.firePropertyChange(string, oldValue, newValue);
    }
    
    protected Milestone clone() throws CloneNotSupportedException {
        // The copy gets a new random id and the default type from the name constructor;
        // description, step id and state are copied, while type and checked are not.
        Milestone m = new Milestone(this.name);
        
        m.setDescription(this.description);
        m.setStepId(this.sid);
        m.setState(this.state);
        
        return m;
    }

    public String toString() {
        return this.getName();
    }

    public int hashCode() {
        // Built only from the name, matching equals.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((this.name == null) ? 0 : this.name.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Milestone other = (Milestone) obj;
        // Two milestones with the same name are equal whatever their id, type, step or state.
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Flag that is neither written to XML nor copied by clone.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    } 
}
