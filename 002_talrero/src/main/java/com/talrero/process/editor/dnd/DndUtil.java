/*
 * Static helpers used when items are dropped onto the process editor. The IS-server lookups build
 * a fresh MetadataQuery on each call and search the store the given asset originally came from, so
 * no state is shared between calls. autoRenameStep runs after a drop and reads two editor
 * preferences to decide whether a step keeps the dropped name or gets its earlier name back.
 */
package com.talrero.process.editor.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.eclipse.query.api.MetadataQuery;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;

import java.util.Collection;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.preference.IPreferenceStore;

public class DndUtil {
    
    public static IMetadataAsset getISServerAsset(IMetadataAsset serviceAsset) {
        MetadataQuery query = new MetadataQuery();
        return query.getISServerAssociatedWithAsset(serviceAsset.getOriginatingStoreType(), serviceAsset);
    }
    
    /**
     * Unlike getISServerAsset, this returns every associated server rather than a single one.
     */
    public static Collection<IMetadataAsset> getAllISServerAssets(IMetadataAsset serviceAsset) {
        MetadataQuery query = new MetadataQuery();
        return query.getAllISServersAssociatedWithAsset(serviceAsset.getOriginatingStoreType(), serviceAsset);
    }
    
    public static IMetadataAsset getISWSDNode(IMetadataAsset wsdlNode) {
    	IMetadataAsset wsdNode = null;
        
        return wsdNode;
    }

    public static String getISInterface(IMetadataAsset wsdlNode) {
    	String nsInterface = null;
                
        return nsInterface;
    }
   
    /**
     * A null or non-AbstractStepPart target is left untouched. An event model that is not an
     * invoke step gets its original name back only when pref_no_label_style is true and
     * pref_rename_step_on_drag_drop is false. Any other step gets its original name back whenever
     * pref_rename_step_on_drag_drop is false. For example, an event with the no-label flag false
     * keeps the dropped name even with rename off.
     */
    public static void autoRenameStep(EditPart targetEditPart, String originalStepName) {
		if (targetEditPart == null) return;
		//check preferences
		IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
        boolean autoRename           = store.getBoolean("pref_rename_step_on_drag_drop");
        boolean showLabelsOnEventsGateways  = store.getBoolean("pref_no_label_style");
		
		if (targetEditPart instanceof AbstractStepPart) {
			//Restore the original name unless the dropped name should be kept
			if ((((AbstractStepPart) targetEditPart).getModel() instanceof IEvent) && !(((AbstractStepPart) targetEditPart).getModel() instanceof IInvokeStep)) {
				IStep theStep = (IStep)((AbstractStepPart) targetEditPart).getModel();
				if (showLabelsOnEventsGateways && !autoRename) {
					theStep.setName(originalStepName);
				}
			}
			else if((((AbstractStepPart) targetEditPart).getModel() instanceof IStep)) {
				IStep theStep = (IStep)((AbstractStepPart) targetEditPart).getModel();
				if (! autoRename) {
					theStep.setName(originalStepName);
				}
			}
		}
	}
}
