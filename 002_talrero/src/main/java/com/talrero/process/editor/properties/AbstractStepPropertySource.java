/*
 * Exposes a process step's model to an Eclipse properties view, mapping fixed string ids such as
 * "label", "stepId" and "stepLock" onto IStep getters and setters. Reads and writes go through
 * getPropertyValue and setPropertyValue, and isPropertySet and resetPropertyValue are built on
 * those two. The constructor registers the source as a property change listener on the step, so
 * every change event the step reports marks the current process dirty. The six descriptors are
 * built once and cached; subclasses in this package append their own after them and hand unknown
 * ids back to these methods.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ICorrelationProvider;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class AbstractStepPropertySource implements IPropertySource2,
		IPropertiesConstants, PropertyChangeListener {
	/**
	 * Protected so subclasses can reach the step; they also keep their own casts of the same
	 * object.
	 */
	protected IStep stepModel;

	/**
	 * Null until the first getPropertyDescriptors call, then reused by every later call.
	 */
	private IPropertyDescriptor[] propertyDescriptors;

	public AbstractStepPropertySource(IStep stepModel) {
		this.stepModel = stepModel;
		// Registering here sends every later model change event to propertyChange.
		stepModel.addPropertyChangeListener(this);
	}

	@Override
	public boolean isPropertyResettable(Object id) {
		// Every listed id except "stepId" is resettable; any other id, such as "retries", falls
		// through to false.
		if (id.equals("label"))
			return true;

		if (id.equals("description"))
			return true;

		if (id.equals("logicalServer"))
			return true;

		if (id.equals("stepId"))
			return false;

		if (id.equals("correlationServiceId"))
			return true;

		if (id.equals("stepLock"))
			return true;

		return false;
	}

	@Override
	public boolean isPropertySet(Object id) {
		// Each branch casts and dereferences the value. A null name, description or server throws
		// here. A correlation name that is null (always so for a step that is not an
		// ICorrelationProvider) counts as not set.
		if (id.equals("label")) {
			String prop = (String) getPropertyValue(id);
			// getPropertyValue reads the same getName, so for a name that does not change between
			// the two calls this returns false.
			return !prop.equals(stepModel.getName());
		}

		if (id.equals("description")) {
			String prop = (String) getPropertyValue(id);
			return !prop.equals("");
		}

		if (id.equals("logicalServer")) {
			String prop = (String) getPropertyValue(id);
			return !prop.equals("");
		}

		if (id.equals("stepId")) {
			String prop = (String) getPropertyValue(id);
			return !prop.equals("");
		}

		if (id.equals("correlationServiceId")) {

			String prop = (String) getPropertyValue(id);
			return prop != null && !prop.equals("");
		}

		if (id.equals("stepLock")) {
			String prop = (String) getPropertyValue(id);
			return !prop.equals("");
		}

		// Ids without a branch, including "retries" and "retryInterval", always count as not set.
		return false;
	}

	@Override
	public Object getEditableValue() {
		return this;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Label, unique id and description go in "Basic"; logical server, correlation service and
		// step lock go in "Advanced". No descriptor is made here for "retries" or "retryInterval",
		// though the get and set methods handle them.
		if (propertyDescriptors == null) {
			PropertyDescriptor userName = new TextPropertyDescriptor("label",
					Messages.getString("StepPart.properties.userName"));
			userName.setCategory("Basic");

			PropertyDescriptor uniqueId = new TextPropertyDescriptor("stepId",
					Messages.getString("AbstractStepPropertySource.stepUniqueId"));
			uniqueId.setCategory("Basic");

			PropertyDescriptor description = new TextPropertyDescriptor(
					"description", Messages
							.getString("StepPart.properties.description"));
			description.setCategory("Basic");

			PropertyDescriptor logicalServer = new TextPropertyDescriptor(
					"logicalServer", Messages
							.getString("StepPart.properties.logicalServer"));
			logicalServer.setCategory("Advanced");

			PropertyDescriptor correlationServiceName = new TextPropertyDescriptor(
					"correlationServiceId", "Correlation Service");
			correlationServiceName.setCategory("Advanced");

			PropertyDescriptor isStepLockRequired = new TextPropertyDescriptor(
					"stepLock",
					Messages.getString("isStepLockRequired"));
			isStepLockRequired.setCategory("Advanced");

			propertyDescriptors = new IPropertyDescriptor[] { userName,
					uniqueId,
					description,
					logicalServer,
					correlationServiceName,
			        isStepLockRequired };
		}
		return propertyDescriptors;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Stays null for unknown ids, and for "correlationServiceId" when the step is not an
		// ICorrelationProvider.
		Object propertyValue = null;

		if (id.equals("label")) {
			propertyValue = stepModel.getName();
		} else if (id.equals("description")) {
			propertyValue = stepModel.getDescription();
		} else if (id.equals("stepId")) {
			// The id is shown as the uid's string form, so a null uid throws here.
			propertyValue = stepModel.getUid().toString();
		} else if (id.equals("logicalServer")) {
			propertyValue = stepModel.getLogicalServer();
		} else if (id.equals("correlationServiceId")) {
			if (stepModel instanceof ICorrelationProvider) {
				propertyValue = ((ICorrelationProvider) stepModel)
						.getCorrelationServiceName();
			}
		}

		else if ("retries".equals(id)) {
			propertyValue = stepModel.getExtendedPropertyAsObject("retries");
		} else if ("retryInterval".equals(id)) {
			propertyValue = stepModel
					.getExtendedPropertyAsObject("retryInterval");
		}
		else if ("stepLock".equals(id)) {
			// Returned as the string form of the model's value, for the text editor and for
			// isPropertySet, which casts this value to String.
			propertyValue = String.valueOf(stepModel.getStepLock());
		}

		return propertyValue;
	}

	@Override
	public void resetPropertyValue(Object id) {
		// Label, correlation service and step lock are reset by writing back the model's current
		// value; description and logical server take their text from Messages.
		if (id.equals("label")) {
			setPropertyValue(id, stepModel.getName());
		} else if (id.equals("stepId")) {
			// This goes to setPropertyValue, whose "stepId" branch does nothing.
			setPropertyValue(id, stepModel.getUid());
		} else if (id.equals("description")) {
			setPropertyValue(id, Messages
					.getString("AbstractStepPropertySource.13"));
		} else if (id.equals("logicalServer")) {
			setPropertyValue(id, Messages
					.getString("AbstractStepPropertySource.14"));
		} else if (id.equals("correlationServiceId")) {
			setPropertyValue(id, ((ICorrelationProvider) stepModel)
					.getCorrelationServiceName());
		}
		else if (id.equals("stepLock")) {
			setPropertyValue(id, stepModel.getStepLock());
		}

	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		// Each value is cast to String, so a value of another type throws ClassCastException; a
		// correlation id on a step that is not an ICorrelationProvider is ignored.
		if (id.equals("label")) {
			stepModel.setName((String) value);
		} else if (id.equals("description")) {
			stepModel.setDescription((String) value);
		} else if (id.equals("logicalServer")) {
			stepModel.setLogicalServer((String) value);
		} else if (id.equals("stepId")) {
			// the step id is read-only
		} else if (id.equals("correlationServiceId")
				&& stepModel instanceof ICorrelationProvider) {
			((ICorrelationProvider) stepModel)
					.setCorrelationServiceName((String) value);
		}
		// These separate ifs run after the chain above, but an id can match only one branch in
		// total.
		if (id.equals("retries")) {
			stepModel.setExtendedProperty("retries", (String) value);
		}
		if (id.equals("retryInterval")) {
			stepModel.setExtendedProperty("retryInterval", (String) value);
		}
		if (id.equals("stepLock")) {
			// Any object is accepted through toString: "true" in any case gives true, anything
			// else such as "yes" gives false, and a null value throws.
			stepModel.setStepLock(Boolean.parseBoolean(value.toString()));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any event from the step, whatever property it names, marks the process dirty.
		ProcessEditorUtils.setCurrentProcessDirty();
	}
}
