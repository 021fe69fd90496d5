/*
 * Forwards the editor action bar lifecycle calls (init, setActiveEditor, dispose) to one GEF
 * ActionBarContributor chosen when this object is built. The choice scans the
 * ProcessEditorToolbarActionContribution extension point for ProcessEditorActionBarContributor
 * elements and otherwise falls back to the process editor's own contributor.
 */
package com.talrero.process.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Delegates to the action bar contributor registered at the
 * ProcessEditorToolbarActionContribution extension point, or to the default
 * process editor contributor if none is registered.
 */
public class ActionBarContributorExtension  implements IEditorActionBarContributor{
	
	
	/**
	 * Set during field initialization, so the extension registry is read once per instance, before
	 * any delegating method can run.
	 */
	ActionBarContributor theClass=getContributorExtension();  
	
	public void dispose() {
		theClass.dispose();
		
	}

	public void init(IActionBars bars, IWorkbenchPage page) {
		theClass.init(bars,page);
		
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		theClass.setActiveEditor(targetEditor);
		
	}

	public ActionBarContributor getContributorExtension() {
		
		// Kept as the result unless some extension element yields a contributor.
		Object o = new ProcessEditorActionBarContributor();
		IExtensionPoint ep = Platform.getExtensionRegistry()
				.getExtensionPoint(
						"com.talrero.process.editor.ProcessEditorToolbarActionContribution");
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IConfigurationElement[] cfg = exts[i].getConfigurationElements();
			for (int j = 0; j < cfg.length; j++) {
				IConfigurationElement cf = cfg[j];
				// Only elements with this name count; each successful creation replaces the
				// earlier choice, so the last matching element in registry order wins.
				if (new String("ProcessEditorActionBarContributor").equals(cf.getName())) {
					ActionBarContributor tmp;
					try {
						tmp = (ActionBarContributor)cf.createExecutableExtension("class");
						if(tmp != null){
							o = tmp;
						}
					} catch (CoreException e) {
						// A failed creation leaves the previous choice in place.
						e.printStackTrace();
					}
					
				}
			}
		}
		//o is the return value cast it back to ActionBarContributor
		return (ActionBarContributor)o;

	}
	

}
