/*
 * Exposes a pool's business process diagram to the Eclipse properties view as a set of properties
 * keyed by literal id strings and grouped into Basic and Advanced categories. The constructor
 * subscribes this object to the diagram and, when one exists, to its business process config. From
 * then on every change event marks the current process dirty. getPropertyValue, setPropertyValue
 * and resetPropertyValue dispatch on the same id strings. For the runtime flags they read and
 * write the config when one is attached and fall back to the diagram's own fields otherwise.
 * isPropertySet and isPropertyResettable tell the view which rows hold a value and which can be
 * restored, and a reset writes its defaults back through setPropertyValue.
 */
package com.talrero.process.editor.properties;

import com.talrero.process.editor.Messages;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ProcessPropertySource implements IPropertySource2, IPropertiesConstants, PropertyChangeListener{
	private IPool model;
	/**
	 * Built on the first getPropertyDescriptors call and reused after that, so any change to the
	 * row set only takes effect in a new instance.
	 */
	private IPropertyDescriptor[] propertyDescriptors;
	/**
	 * Diagram of the pool, taken once at construction; every read and write below goes through it
	 * rather than through model.
	 */
	private IBusinessProcessDiagram bpd;

public ProcessPropertySource(IPool processModel){
	model = processModel;
	bpd = model.getBusinessProcessDiagram();
	bpd.addPropertyChangeListener(this);
	// The config is looked up only once here, so a config attached later is not listened to,
	// although the getters and setters below will still route to it.
	if(bpd.getBusinessProcessConfig()!= null){
		bpd.getBusinessProcessConfig().addPropertyChangeListener(this);
	}
}


/**
 * Answers true only for the fixed list of ids below; any other id, including the ones handled in
 * the Basic branch of resetPropertyValue, reports as not resettable.
 */
public boolean isPropertyResettable(Object id) {
	if(id.equals("optimizeLocally") || id.equals("expressPipeline") || id.equals("localCorrelation") || id.equals("volatileTransitions") || 
			id.equals("minimumLoggingLevel") || id.equals("timeoutHandler") || id.equals("errorHandler") || id.equals("cancelHandler")|| id.equals("focalRole")|| id.equals("enableProcessInTarget") || id.equals("isGenerateEDAAssets") || id.equals("enableProcessForTrackingInTarget")|| id.equals("stepsEnabledForResubmitInTarget")){
		return true;
	}
	return false;
}


/**
 * A row counts as set when its current value is present and not blank; an id that matches no
 * branch falls through to false.
 */
public boolean isPropertySet(Object id) {
	// Name, id, version and creator report as set whatever their values are.
	if(id.equals("modelName")){
		return true;
	}else if(id.equals("modelID")){
		return true;
	}else if(id.equals("modelVersion")){
		return true;
	}else if(id.equals("modelCreator")){
		return true;
	}else if(id.equals("description")){
		// Set when the text is not empty, e.g. "" gives false and "Order flow" gives true.
		String prop = ((String)getPropertyValue(id));
		return !prop.equals("");
	}
	else if(id.equals("isGenerateEDAAssets")){
		String prop = ((String)getPropertyValue(id));
		return !prop.equals("");
	}else if(id.equals("optimizeLocally") || id.equals("expressPipeline") || id.equals("localCorrelation") || id.equals("volatileTransitions")|| id.equals("volatileTracking")){
		// These flags come back as Boolean values, so any non-null value counts as set; an id
		// whose getter branch returns nothing yields null and therefore false.
		Object prop = getPropertyValue(id);
		return prop != null && !prop.toString().equals("");
	}else if(id.equals("timeoutHandler")){
		// Set only while a timeout handler step is assigned; a null step drops to the final return
		// false.
		IStep prop = ((IStep)getPropertyValue(id));
		if(prop != null){
		return true;
		}
	}else if(id.equals("focalRole")){
		// Set when the role is neither null nor empty, so the reset default "Focal role" still
		// counts as set.
		String prop = ((String)getPropertyValue(id));
		if(prop != null && !prop.equals("")) {
			return true;
		}
	}else if(id.equals("enableProcessInTarget") || id.equals("enableProcessForTrackingInTarget")){
		Object prop = getPropertyValue(id);
		return prop != null && !prop.toString().equals("");
	}else if(id.equals("stepsEnabledForResubmitInTarget")){
		// set as soon as any step is enabled for resubmit
		Iterator<String> stepNameIter = bpd.getStepsEnabledForResubmitInTarget().iterator();
		StringBuffer stepEnablement = null;
		boolean set = false;
		// Entries have the form name:true or name:false. The loop stops at the first entry that
		// contains "true", e.g. [a:false, b:true, c:true] ends after b.
		while(stepNameIter.hasNext() && !set){
			stepEnablement = new StringBuffer(stepNameIter.next());
			if(stepEnablement.indexOf("true") != -1){
				set = true;
			}
		}
		return set;
	}
	return false;
}

/* (non-Javadoc)
 * @see org.eclipse.ui.views.properties.IPropertySource2#getEditableValue()
 */
public Object getEditableValue() {
	// Returns this source itself, so the view edits through this object's getters and setters.
	return this;
}

/**
 * Each descriptor id must match the strings used in the get, set and reset dispatch, or the row
 * shows null and ignores edits.
 */
public IPropertyDescriptor[] getPropertyDescriptors() {
	if(propertyDescriptors == null){
	    // The concatenation yields the key ProcessEditor.properties.modelName, the same form as
	    // the other keys.
	    PropertyDescriptor userName = new TextPropertyDescriptor("modelName",
	    		Messages.getString("ProcessEditor.properties" + ".modelName"));
	    userName.setCategory("Basic");
	    PropertyDescriptor modelID = new TextPropertyDescriptor("modelID",
	    		Messages.getString("ProcessEditor.properties.modelID"));
	    modelID.setCategory("Basic");
	    PropertyDescriptor modelVersion = new TextPropertyDescriptor("modelVersion",
	    		Messages.getString("ProcessEditor.properties.modelVersion"));
	    modelVersion.setCategory("Basic");
	    PropertyDescriptor modelCreator = new TextPropertyDescriptor("modelCreator",
	    		Messages.getString("ProcessEditor.properties.modelCreator"));
	    modelCreator.setCategory("Basic");
	    PropertyDescriptor description = new TextPropertyDescriptor("description", Messages.getString("ProcessEditor.properties.description"));
	    description.setCategory("Basic");
	    // The handler rows show the step's name or id and are not edited here; the Runtime tab picks
	    // the step.
	    PropertyDescriptor errorStepName = new PropertyDescriptor("errorHandler", Messages.getString("ProcessEditor.properties.errorstep.name"));
	    // A plain PropertyDescriptor has no cell editor, so this row is read-only. The label
	    // provider turns the IStep value into its name, or an empty string when no handler is set.
	    errorStepName.setLabelProvider(new LabelProvider() {
	    	public String getText(Object step) {
	    		return step == null ? "" : ((IStep) step).getName();
	    	}
	    });
	    errorStepName.setCategory("Advanced");
	    PropertyDescriptor cancelStepName = new TextPropertyDescriptor("cancelHandler", Messages.getString("ProcessEditor.properties.cancelstep.name"));
	    cancelStepName.setCategory("Advanced");
	    // Handler step ids
	    LabelProvider stepIds = new LabelProvider() {
	    	// Shared by the error and timeout id rows. It renders the step's uid, or an empty
	    	// string when no step is assigned.
	    	public String getText(Object step) {
	    		return step == null ? "" : ((IStep) step).getUid().toString();
	    	}
	    };
	    // Same id as errorStepName: both rows read getPropertyValue("errorHandler") and differ
	    // only in their label provider, so one step shows once by name and once by uid.
	    PropertyDescriptor errorStepId = new PropertyDescriptor("errorHandler", Messages.getString("ProcessEditor.properties.errorstep.id"));
	    errorStepId.setLabelProvider(stepIds);
	    errorStepId.setCategory("Advanced");
	    PropertyDescriptor cancelStepId = new TextPropertyDescriptor("cancelHandler", Messages.getString("ProcessEditor.properties.cancelstep.id"));
	    cancelStepId.setCategory("Advanced");
	    // The timeout handler is shown by uid only and is read-only in the same way as the error
	    // rows.
	    PropertyDescriptor timeoutStepId = new PropertyDescriptor("timeoutHandler", Messages.getString("ProcessEditor.properties.timeoutstep.id"));
	    timeoutStepId.setLabelProvider(stepIds);
	    timeoutStepId.setCategory("Advanced");
	    // From here on the rows are text descriptors in the Advanced category and get a text cell
	    // editor in the view.
	    PropertyDescriptor optimizeLocally = new TextPropertyDescriptor("optimizeLocally", Messages.getString("ProcessEditor.properties.optimizeLocally"));
	    optimizeLocally.setCategory("Advanced");
	    PropertyDescriptor generateEdaEvents = new TextPropertyDescriptor("isGenerateEDAAssets", Messages.getString("ProcessEditor.properties.generateEdaEvents"));
	    generateEdaEvents.setCategory("Advanced");
	    PropertyDescriptor expressPipeline = new TextPropertyDescriptor("expressPipeline", Messages.getString("ProcessEditor.properties.expressPipeline"));
	    expressPipeline.setCategory("Advanced");
	    PropertyDescriptor localCorrelation = new TextPropertyDescriptor("localCorrelation", Messages.getString("ProcessEditor.properties.localCorrelation"));
	    localCorrelation.setCategory("Advanced");
	    PropertyDescriptor volatileTransitions = new TextPropertyDescriptor("volatileTransitions", Messages.getString("ProcessEditor.properties.volTransition"));
	    volatileTransitions.setCategory("Advanced");
	    PropertyDescriptor volatileTracking = new TextPropertyDescriptor("volatileTracking", Messages.getString("ProcessEditor.properties.volTracking"));
	    volatileTracking.setCategory("Advanced");
	    PropertyDescriptor minimumLoggingLevel = new TextPropertyDescriptor("minimumLoggingLevel", Messages.getString("ProcessEditor.properties.minLogLevel"));
	    minimumLoggingLevel.setCategory("Advanced");
	    PropertyDescriptor packageName = new TextPropertyDescriptor("packageName", Messages.getString("ProcessEditor.properties.packageName"));
	    packageName.setCategory("Advanced");
	    PropertyDescriptor focalRole = new TextPropertyDescriptor("focalRole",Messages.getString("ProcessEditor.properties.focalRole"));
	    focalRole.setCategory("Advanced");
	    PropertyDescriptor enableProcessInTarget = new TextPropertyDescriptor("enableProcessInTarget",Messages.getString("ProcessEditor.properties.enableProcessInTarget"));
	    enableProcessInTarget.setCategory("Advanced");
	    PropertyDescriptor enableProcessForTrackingInTarget = new TextPropertyDescriptor("enableProcessForTrackingInTarget",Messages.getString("ProcessEditor.properties.enableProcessForTrackingInTarget"));
	    enableProcessForTrackingInTarget.setCategory("Advanced");
	    PropertyDescriptor stepsEnabledForResubmitInTarget = new TextPropertyDescriptor("stepsEnabledForResubmitInTarget",Messages.getString("ProcessEditor.properties.stepsEnabledForResumbitInTarget"));
	    stepsEnabledForResubmitInTarget.setCategory("Advanced");
	  	
		// Only the descriptors placed in this array appear in the view.
		propertyDescriptors =  new IPropertyDescriptor[]{
				userName,
				modelID,
				modelVersion,
				description,
				errorStepName,
				errorStepId,
				timeoutStepId,
				optimizeLocally,
				expressPipeline,
				localCorrelation,
				volatileTransitions,
				volatileTracking,
				minimumLoggingLevel,
				packageName,
				focalRole,
				enableProcessInTarget,
				enableProcessForTrackingInTarget,
				stepsEnabledForResubmitInTarget
				};
	}
		return propertyDescriptors;
	}

/**
 * Dispatches on the id string and returns null for ids it does not know. The runtime flags prefer
 * the business process config and fall back to the diagram when no config is attached;
 * setPropertyValue makes the same choice, so reads and writes reach the same store.
 */
public Object getPropertyValue(Object id) {
	Object propertyValue = null;
	 if(id.equals("modelName")) {
		 propertyValue =  bpd.getProcessName();
	 }else if(id.equals("modelID")) {
		 propertyValue = bpd.getProcessId();
	 }else if(id.equals("modelVersion")) {
		 propertyValue =  bpd.getProcessVersion();
	 }else if(id.equals("modelCreator")) {
		 propertyValue =  bpd.getCreator();
	 }else if(id.equals("description")) {
		 propertyValue =  bpd.getProcessDescription();
	 }else if(id.equals("errorHandler")) {
		 // Handler rows return the IStep itself; the descriptors' label providers turn it into a
		 // name or a uid for display.
		 propertyValue =  bpd.getErrorHandlerStep();
	 }else if(id.equals("cancelHandler")) {
		 propertyValue =  bpd.getCancelHandlerStep();
	 }else if(id.equals("timeoutHandler")) {
		 propertyValue =  bpd.getTimeoutHandlerStep();
	 }else if(id.equals("optimizeLocally")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue =  bpd.getBusinessProcessConfig().isOptimizeLocally();
		 }else{
			 propertyValue = bpd.isOptimizeLocally();
		 }
	 }else if(id.equals("expressPipeline")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue = bpd.getBusinessProcessConfig().isExpressPipeline();
		 }else{
			 propertyValue = bpd.isExpressPipeline();
		 }
	 }else if(id.equals("volatileTransitions")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue = bpd.getBusinessProcessConfig().isVolatileTransitions();
		 }else{
			 propertyValue = bpd.isVolatileTransitions();
		 }
	 }else if(id.equals("volatileTracking")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue =  bpd.getBusinessProcessConfig().isVolatileTracking();
		 }else{
			 propertyValue =  bpd.isVolatileTracking();
		 }
	 }else if(id.equals("minimumLoggingLevel")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue = bpd.getBusinessProcessConfig().getMinimumLoggingLevel();
		 }else{
			 propertyValue = bpd.getMinimumLoggingLevel();
		 }
	 }else if(id.equals("packageName")) {
		 propertyValue =  bpd.getPackageName();
	 }else if(id.equals("focalRole")) {
		 propertyValue =  bpd.getFocalRole();
	 }else if(id.equals("enableProcessInTarget")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue = bpd.getBusinessProcessConfig().isEnableProcessInTarget();
		 }else{
			 propertyValue = bpd.isEnableProcessInTarget();
		 }
	 }else if(id.equals("enableProcessForTrackingInTarget")) {
		 if(bpd.getBusinessProcessConfig() != null){
			 propertyValue = bpd.getBusinessProcessConfig().isEnableProcessForTrackingInTarget();
		 }else{
			 propertyValue = bpd.isEnableProcessForTrackingInTarget();
		 }
	 }else if(id.equals("stepsEnabledForResubmitInTarget")) {
		// Returns the diagram's list of name:flag entries, the same list that isPropertySet and
		// resetPropertyValue walk through.
		propertyValue = bpd.getStepsEnabledForResubmitInTarget();
	 }else if(id.equals("isGenerateEDAAssets")) {
		 propertyValue = bpd.getIsGenerateEDAEventTypes();
	 }
	return propertyValue;
}

/**
 * Restores defaults by calling setPropertyValue, so the same config-or-diagram choice and the same
 * change notification apply.
 */
public void resetPropertyValue(Object id) {
	if(id.equals("modelName")){
		 // Writes back the current name, so the stored value does not change.
		 setPropertyValue(id, bpd.getProcessName());
	 }else if(id.equals("modelID")){
		 setPropertyValue(id, "");
	 }else if(id.equals("description")){
		 setPropertyValue(id, "");
	 }else if(id.equals("optimizeLocally")){
		 // Defaults: expressPipeline, localCorrelation, volatileTransitions, optimizeLocally and
		 // isGenerateEDAAssets reset to true, volatileTracking to false, and minimumLoggingLevel
		 // to 4.
		 setPropertyValue(id, true);
	 }else if(id.equals("expressPipeline")){
		 setPropertyValue(id, true);
	 }else if(id.equals("localCorrelation")){
		 setPropertyValue(id, true);
	 }else if(id.equals("volatileTransitions")){
		 setPropertyValue(id, true);
	 }else if(id.equals("volatileTracking")){
		 setPropertyValue(id, false);
	 }else if(id.equals("minimumLoggingLevel")){
		 setPropertyValue(id, 4);
	 }else if(id.equals("packageName")){
		 setPropertyValue(id, bpd.getPackageName());
	 }else if(id.equals("timeoutHandler")){
		 // Clears the timeout handler, after which isPropertySet reports this row as unset.
		 setPropertyValue(id, null);
	 }else if(id.equals("focalRole")){
		setPropertyValue(id, "Focal role");
	 }else if(id.equals("enableProcessInTarget")||id.equals("enableProcessForTrackingInTarget")){
		// Both target flags reset to false.
		setPropertyValue(id,false);
	 }else if(id.equals("stepsEnabledForResubmitInTarget")){
		 // switch every "name:true" entry to "name:false"
		 ArrayList<String> resetStepEnablementList = new ArrayList<String>();
		 Iterator<String> stepNameIter = bpd.getStepsEnabledForResubmitInTarget().iterator();
		 StringBuffer stepEnablement = null;
		 while(stepNameIter.hasNext()){
			 stepEnablement = new StringBuffer(stepNameIter.next());
			 if(stepEnablement.indexOf("true") != -1){
					// Rewrites everything after the first colon, e.g. "approve:true" becomes
					// "approve:false"; entries that do not contain "true" are copied as they are.
					stepEnablement.replace(stepEnablement.indexOf(":")+1, stepEnablement.length(),"false");
				}
			 resetStepEnablementList.add(stepEnablement.toString());
		 }	
		// A new list is handed to the setter, and the diagram's previous list is not edited in
		// place.
		setPropertyValue(id, resetStepEnablementList);
	 }else if(id.equals("isGenerateEDAAssets")){
		 setPropertyValue(id, true);
		 
	 }
}

/**
 * Dispatches like getPropertyValue and casts each value to the type its setter takes: Boolean for
 * flags, Integer for the logging level, IStep for handlers and String for text. Ids with no branch
 * are ignored.
 */
public void setPropertyValue(Object id, Object value) {
	 if(id.equals("modelName")){
		 bpd.setProcessName((String) value);
	 }else if(id.equals("modelVersion")){
		 bpd.setProcessVersion((String) value);
	 }else if(id.equals("description")){
		 bpd.setProcessDescription((String) value);
	 }else if(id.equals("errorHandler")){
		 bpd.setErrorHandlerStep((IStep)value);
	 }else if(id.equals("cancelHandler")){
		 bpd.setCancelHandlerStep((IStep)value);
	 }else if(id.equals("timeoutHandler")){
		 bpd.setTimeoutHandlerStep((IStep)value);
	 }else if(id.equals("optimizeLocally")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsOptimizeLocally((Boolean)value);
			 }else{
				 bpd.setIsOptimizeLocally((Boolean)value);
			 }
	 }else if(id.equals("expressPipeline")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsExpressPipeline((Boolean)value);
			 }else{
				 bpd.setIsExpressPipeline((Boolean)value);
			 }
	 }else if(id.equals("volatileTransitions")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsVolatileTransitions((Boolean)value);
			 }else{
				 bpd.setIsVolatileTransitions((Boolean)value);
			 }
	 }else if(id.equals("volatileTracking")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsVolatileTracking((Boolean)value);
			 }else{
				 bpd.setIsVolatileTracking((Boolean)value);
			 }
	 }else if(id.equals("minimumLoggingLevel")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setMinimumLoggingLevel((Integer)value);
			 }else{
				 bpd.setMinimumLoggingLevel((Integer)value);
			 }
	 }else if(id.equals("packageName")){
		 bpd.setPackageName((String)value);
	 }else if(id.equals("focalRole")){
		 // A null value is stored as an empty string, and any other value is stored through
		 // toString.
		 bpd.setFocalRole(value != null ? value.toString() : "");
	 }else if(id.equals("enableProcessInTarget")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsEnableProcessInTarget((Boolean)value);
		 }else{
			 bpd.setIsEnableProcessInTarget((Boolean)value);
		 }
	 }else if(id.equals("enableProcessForTrackingInTarget")){
		 if(bpd.getBusinessProcessConfig() != null){
			 bpd.getBusinessProcessConfig().setIsEnableProcessForTrackingInTarget((Boolean)value);
		 }else{
			 bpd.setIsEnableProcessForTrackingInTarget((Boolean)value);
		 }
	 }else if(id.equals("stepsEnabledForResubmitInTarget")){
		// Expects the list of name:flag strings, in the same form that resetPropertyValue builds.
		bpd.setStepsEnabledForResubmitInTarget((ArrayList) value);
	 }else if(id.equals("isGenerateEDAAssets")){
		 bpd.setIsGenerateEDAEventTypes((Boolean)value );
	 }
 
}

/**
 * Any event from the diagram or its config marks the current process dirty, whichever property
 * changed.
 */
@Override
public void propertyChange(PropertyChangeEvent evt) {
	ProcessEditorUtils.setCurrentProcessDirty();
}
}
