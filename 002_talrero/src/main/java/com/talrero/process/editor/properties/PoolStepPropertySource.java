package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * PoolStepPropertySource
 */
public class PoolStepPropertySource implements IPropertySource2, IPropertiesConstants, PropertyChangeListener {

    /** theStep */
    protected IPoolStep theStep;

    /** propertyDescriptors */
    private IPropertyDescriptor[] propertyDescriptors;

    /**
     * Constructor
     * @param stepModel  IPoolStep
     */
    public PoolStepPropertySource(IPoolStep stepModel) {
        theStep = stepModel;
        // The source registers on the pool so any pool change marks the current process dirty; it
        // is never removed here.
        theStep.getPool().addPropertyChangeListener(this);
    }

    /**
     * Returns whether the property value of the given property can be reset to a "default" value when performing "undo".
     * @param id the property id
     * @return boolean
     */
    public boolean isPropertyResettable(Object id) {
        if (id.equals("label"))
            return true;
        else if (id.equals("description"))
            return true;
        else if (id.equals("isExternal"))
            return true;
        else if (id.equals("orientation"))
            return true;
        else
            return false;
    }

    /**
     * Return the isPropertySet based on the id.
     * @param id
     * @return boolean
     */
    public boolean isPropertySet(Object id) {
        if (id.equals("label")) {
            // The label counts as set only when it differs from the step's Uid string, which
            // serves as the default name. A null label throws here.
            String prop = (String) getPropertyValue(id);
            //IF Uid aka the default name of the step then we aren't really set it.
            return !prop.equals(theStep.getUid().toString());
        } else if (id.equals("description")) {
            String prop = (String) getPropertyValue(id);
            //An empty value counts as not set.
            return !prop.equals("");
        } else if (id.equals("isExternal")) {
            // getPropertyValue gives null for "isExternal", so this branch throws a
            // NullPointerException if reached.
            String prop = (String) getPropertyValue(id);
            //An empty value counts as not set.
            return !prop.equals("");
        } else if (id.equals("orientation")) {
            // The orientation value is always one of the two localized labels, so a normal message
            // lookup never makes this false.
            String prop = (String) getPropertyValue(id);
            //An empty value counts as not set.
            return !prop.equals("");
        }
        return false;
    }

    /**
     * Returns object itself
     * @return Object this
     */
    public Object getEditableValue() {
        return this;
    }

    /**
     * Returns the property descriptors for all editable properties.
     *
     * @return IPropertyDescriptor[] : property descriptors
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        if (propertyDescriptors == null) {

            PropertyDescriptor userName = new TextPropertyDescriptor(
                    "label", Messages
                            .getString("StepPart.properties.userName"));

            userName.setCategory("Basic");

            PropertyDescriptor description = new TextPropertyDescriptor(
                    "description", Messages
                            .getString("StepPart.properties.description"));

            description.setCategory("Basic");

            PropertyDescriptor orientation = new ComboBoxPropertyDescriptor(
                    "orientation", Messages
                            .getString("StepPart.properties.orientation"), null);

            orientation.setCategory("Basic");

            // Cached after the first call; only name, description and orientation are offered.
            propertyDescriptors = new IPropertyDescriptor[] { userName,
                    description, orientation };

        }

        return propertyDescriptors;
    }

    /**
     * Returns the property value for the given property id.
     *
     */
    public Object getPropertyValue(Object id) {

        Object propertyValue = null;

        if (id.equals("label"))
            propertyValue = theStep.getPool().getName();
        else if (id.equals("description"))
            propertyValue = theStep.getPool().getDescription();
        else if (id.equals("orientation")) {

            if(theStep.getPool().getOrientation() == IPool.Orientation.HORIZONTAL)
                propertyValue = Messages.getString("StepPart.properties.horizontal");
            else
                propertyValue = Messages.getString("StepPart.properties.vertical");
        }
        return propertyValue;
    }

    /**
     * Resets the specified property value to its default
     *
     * @param id : property id
     */
    public void resetPropertyValue(Object id) {
        // "label" resets to a localized default name; "orientation" and others are not reset.
        if (id.equals("label"))
            setPropertyValue(id, Messages.getString("PoolStepPropertySource.12"));
        else if (id.equals("description"))
            setPropertyValue(id, "");
    }

    /**
     * Sets the automatically expected value for the property with the given id.
     *
     * @param id : property id
     * @param value : Object
     */

    public void setPropertyValue(Object id, Object value) {
        if (id.equals("label")){
            // Only a name change marks the process dirty directly here; the pool listener covers
            // other pool changes.
            theStep.getPool().setName((String) value);
            ProcessEditorUtils.setCurrentProcessDirty();
        }else if (id.equals("description")){
            theStep.getPool().setDescription((String) value);
        }else if (id.equals("orientation")){
            theStep.getPool().setOrientation(value.equals(Messages.getString("StepPart.properties.horizontal"))
                    ? IPool.Orientation.HORIZONTAL : IPool.Orientation.VERTICAL);
        }

    }

    /**
     * propertyChange
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        ProcessEditorUtils.setCurrentProcessDirty();
    }
}
