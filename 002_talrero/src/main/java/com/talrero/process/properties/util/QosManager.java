package com.talrero.process.properties.util;

import com.softwareag.is.ui.utils.errorhandling.ExceptionDetailsErrorDialog;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.properties.ui.Messages;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.wm.data.IData;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class is used internally to get EDA event information from database qos table
 * and to compare it with the settings in the designer
 *
 */
@SuppressWarnings("restriction")
public class QosManager {
	
	IBusinessProcessDiagram bpd = null;
	ProcessEditor editor = null;
	IData pipeline = null;
	IQOSSettingsManager qosSettingMgr  = null;	
	
	
	/**
	 * The constructor
	 * 
	 * @param bpd
	 * @param editor
	 */
	public QosManager(IBusinessProcessDiagram bpd, ProcessEditor editor){
		
		this.bpd = bpd;
		this.editor = editor;
		
		// A null manager here means no extension was found or it failed to load; pipeline then
		// stays null.
		qosSettingMgr = getQOSSettingsManager();
		
		// Throwable is caught so that a failed database read shows an error dialog instead of
		// aborting construction; pipeline stays null afterwards.
		try
        {
			if(qosSettingMgr!=null)
			{
			  pipeline = qosSettingMgr.getQOSSettings(bpd);
			}
		}
		catch (Throwable e)
        {
			e.printStackTrace();
            handleException(e,Messages.getString("EDAIntrinsicEventsProcessPropertySection.error.retrievingQosFromDb"));
        }
	}

	
	/**
	 * Returns the EDA events contained in the QOS settings read from the database
	 * @return
	 */
	public EDAEvents getEventInfoFromDb(){
		
		// Throws NullPointerException if no QOS settings manager was found in the constructor;
		// pipeline may also be null here.
		return qosSettingMgr.getEDAEvents(pipeline);
	}
	
	/**
	 * Returns the step resubmission settings read from the database
	 * @return
	 */
	public Map<String, String> getStepResubmitFromDb(){
		
		// Same precondition as getEventInfoFromDb: qosSettingMgr must be non-null.
		return qosSettingMgr.getStepResubmission(pipeline);

	}
	
	/**
	 * This method handles the relevant exceptions with a parsed message
	 * 
	 * @param t
	 * @param message
	 */
	private void handleException(Throwable t, String message)
	{
		IStatus status = new Status(IStatus.ERROR, "com.talrero.process.editor", message, t);
		// Display.getCurrent() is null off the UI thread, so this must run on the SWT display
		// thread.
		ExceptionDetailsErrorDialog.openError(Display.getCurrent().getActiveShell(), message, t.getMessage(), status);
		ProcessEditorPlugin.log(t);
	}

	
	/**
	 * Every matching configuration element is instantiated, and the last one that loads wins, so
	 * with several contributions an earlier one is overwritten. Returns null when none load.
	 */
	IQOSSettingsManager getQOSSettingsManager(){
		IQOSSettingsManager qosManager = null;
		//Access the extension point service id and get the associate extensions
        IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint("com.talrero.process.editor.RuntimeSettingsManager");
        IExtension[] extensions = p.getExtensions();

        //For each extension, get the service extension configurator
        for ( int x = 0; x< extensions.length; x++ )
        {
            IExtension ext = extensions[x];

            //Get the configuration element
            IConfigurationElement [] confElements = ext.getConfigurationElements();
           
            //Iterate through the configuration elements looking for
            //    RuntimeSettingsManager and create its QOSSettingsManager class
            for(int i=0; i< confElements.length; i++)
            {
                IConfigurationElement next = confElements[i];
                if(new String("RuntimeSettingsManager").equals(next.getName()))
                {
                	try
                    {
						qosManager = (IQOSSettingsManager)next.createExecutableExtension("QOSSettingsManager");
					} catch (CoreException e)
					{
						ProcessEditorPlugin.logError(Messages.getString("ExceptionGettingQOSExtension"));
						ProcessEditorPlugin.log(e);
						e.printStackTrace();
					}
                }
            }
        }
		return qosManager;	
	}

	
	/**
	 * Prompt the user and return a boolean based on user selection
	 * 
	 * @return
	 */
	public boolean updateSettings(EDAEvents dbEvents, EDAEvents events, Map<String, String> fromDb, Map<String, String> fromDesigner) {
	
		// Any missing input counts as "no update", and no dialog is shown.
		if(dbEvents==null || events==null || fromDb==null || fromDesigner==null){
			return false;
		}
		
		// Only when both the events and the step resubmission maps match is the user told that
		// nothing differs; any difference leads to the confirm dialog.
		if(dbEvents.equals(events) && !shouldUpdateStepResubmit(fromDb,fromDesigner)){
			
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.getString("EDAIntrinsicEventsProcessPropertySection.info.EDA"),
						Messages.getString("EDAIntrinsicEventsProcessPropertySection.info.dbEDASame"));
			return false;
		}
		
		if ( MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
				Messages.getString("EDAIntrinsicEventsProcessPropertySection.info.EDA"), //$NON-NLS-1$
				Messages.getString("EDAIntrinsicEventsProcessPropertySection.confirm.EDAChanges"))) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	
	
 /**
  * Returns true if the two maps differ in keys or values in either direction, for example {a=1}
  * against {a=1, b=2}. Both maps must be non-null, and a null value in fromDesigner for a shared
  * key throws NullPointerException.
  */
 public boolean shouldUpdateStepResubmit(Map<String, String> fromDb, Map<String, String> fromDesigner){
		
		boolean update = false;
		
		for(Map.Entry<String, String> ent : fromDb.entrySet()){
			if(!(fromDesigner.containsKey(ent.getKey()) && fromDesigner.get(ent.getKey()).equals(ent.getValue()))){
				update = true;
				return update;
			}
		}
		
		for(Map.Entry<String, String> ent : fromDesigner.entrySet()){
			if(!(fromDb.containsKey(ent.getKey()) && fromDb.get(ent.getKey()).equals(ent.getValue()))){
				update = true;
				return update;
			}
		}
		
		return update;
	}
 
  
}
