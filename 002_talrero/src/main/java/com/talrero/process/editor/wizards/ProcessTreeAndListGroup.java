/*
 * Extends the Eclipse resource tree-and-list group so that checking or unchecking a file also acts
 * on its companion files. Companions share the file's name but carry another of the extensions
 * config, process, jpg or svg. The caller stores a list of resources with setSelectedResources,
 * and on each check-state event updateWidgetEnablements passes that list to addAssetsToExport or
 * removeAssetsToExport. Both build a map from parent container to a list of files and hand it to
 * the inherited updateSelections.
 */
package com.talrero.process.editor.wizards;

import com.wm.lang.schema.util.HashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ide.dialogs.ResourceTreeAndListGroup;

public class ProcessTreeAndListGroup extends ResourceTreeAndListGroup {

	/**
	 * Image extensions in the companion set; they are compared case-insensitively with a file's
	 * extension and appended in lower case when sibling paths are built.
	 */
	private final String PROCESS_IMAGE_SUFFIX_JPG = "jpg"; //$NON-NLS-1$
	private final String PROCESS_IMAGE_SUFFIX_SVG = "svg"; //$NON-NLS-1$

	/**
	 * Set by the caller and never filled here; while it is null or empty the check-state hook does
	 * nothing. The reference is stored as given, so later changes to the caller's list are seen.
	 */
	List<IResource> selectedResources = null;

	public ProcessTreeAndListGroup(Composite parent, Object rootObject,
			ITreeContentProvider treeContentProvider,
			ILabelProvider treeLabelProvider,
			IStructuredContentProvider listContentProvider,
			ILabelProvider listLabelProvider, int style,
			boolean useHeightHint) {
		super(parent, rootObject, treeContentProvider, treeLabelProvider,
				listContentProvider, listLabelProvider, style, useHeightHint);
	}

	public List<IResource> getSelectedResources() {
		return selectedResources;
	}

	public void setSelectedResources(List<IResource> selectedResources) {
		this.selectedResources = selectedResources;
	}

	/**
	 * Acts on the whole stored list rather than on the single element in the event: a checked
	 * state hands the list to addAssetsToExport, an unchecked state to removeAssetsToExport.
	 */
	protected void updateWidgetEnablements(CheckStateChangedEvent event) {
		if (selectedResources == null || selectedResources.isEmpty())
			return;
		Map selection = new HashMap();

		if (event.getChecked()) {
			addAssetsToExport(selectedResources);
			
		} else {
			removeAssetsToExport(selectedResources);
			
		}

	}

	/**
	 * Keeps, per parent folder, only those listed files whose three companions are all in the list
	 * too, so a parent can end up mapped to an empty list when none of its files pass. Only IFile
	 * entries count, and files with any other extension are skipped and leave no entry.
	 */
	private void removeAssetsToExport(List selectedResources) {
		IProject project = null;
		IPath path = null;
		Iterator it = selectedResources.iterator();
		List newSelection = new ArrayList();
		Map selection = new HashMap();
		List<IResource> selectedResourceList = new ArrayList<IResource>();
		HashSet selectedResourcePath = new HashSet ();
		
	    while(it.hasNext()) {
	    	Object res = it.next();
	    	if ( res instanceof IFile) {
	    		selectedResourceList.add((IResource) res);
	    		selectedResourcePath.add(((IFile)res).getFullPath().toString());
	    	}
	    }
	    
		for (IResource resource : selectedResourceList) {
			
			String extension = resource.getFileExtension();
			List<String> extensionsToCompare = new ArrayList<String>();

			if ("config".equalsIgnoreCase(extension)) { //$NON-NLS-1$
				extensionsToCompare.add("process"); //$NON-NLS-1$
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);

			} else if ("process".equalsIgnoreCase(extension)) { //$NON-NLS-1$
				extensionsToCompare.add("config"); //$NON-NLS-1$
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);

			}  else if (PROCESS_IMAGE_SUFFIX_JPG.equalsIgnoreCase(extension)) {

				extensionsToCompare.add("process"); //$NON-NLS-1$
				extensionsToCompare.add("config"); //$NON-NLS-1$
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);

			} else if (PROCESS_IMAGE_SUFFIX_SVG.equalsIgnoreCase(extension)) {
				extensionsToCompare.add("process"); //$NON-NLS-1$
				extensionsToCompare.add("config"); //$NON-NLS-1$
				extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);

			} else {
				continue;
			}
			
			project = resource.getProject();
			path = resource.getFullPath();
			boolean found = true;
			
			// Each pass swaps the last extension on the running path, so every probe is the
			// original name with a new suffix: /p/a/order.config gives order.process, then
			// order.jpg, then order.svg, all matched as full path strings. The first miss ends the
			// loop.
			for (String extensionToCompare : extensionsToCompare) {
				path = path.removeFileExtension().addFileExtension(extensionToCompare);
				if (!selectedResourcePath.contains(path.toString()) ) {
					found = false;
					break;
				}
			}
			
			newSelection = (List) selection.get(resource.getParent());
			if (newSelection == null) {
				newSelection = new ArrayList();
			}
			if (found && !newSelection.contains(resource)) {
				newSelection.add(resource);
			}
			
			// Each parent folder maps to its own list, holding only the files in that folder.
			selection.put(resource.getParent(), newSelection);
			
		}

		if (!selection.isEmpty()) {
			this.updateSelections(selection);
		}

	}

	/**
	 * For every listed IFile with one of the four extensions, collects the file and each companion
	 * that exists in its project, grouped by parent. Example: order.process with order.config
	 * present and no jpg or svg gives that folder [order.process, order.config]; contains checks
	 * keep duplicates out.
	 */
	private void addAssetsToExport(List selectedResources) {
		if (selectedResources == null || selectedResources.isEmpty())
			return;

		// Add Additional files to export along with selection
		IProject project = null;
		IPath path = null;
		Iterator it = selectedResources.iterator();
		IResource associatedResource = null;
		List newSelection = new ArrayList();
		Map selection = new HashMap();

		while (it.hasNext()) {
			Object res = it.next();
			if (res instanceof IFile) {

				String extension = ((IFile) res).getFileExtension();
				List<String> extensionsToCompare = new ArrayList<String>();

				if ("config".equalsIgnoreCase(extension)) { //$NON-NLS-1$
					extensionsToCompare.add("process"); //$NON-NLS-1$
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);

				} else if ("process" //$NON-NLS-1$
						.equalsIgnoreCase(extension)) {
					extensionsToCompare.add("config"); //$NON-NLS-1$
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);

				}  else if (PROCESS_IMAGE_SUFFIX_JPG
						.equalsIgnoreCase(extension)) {
					extensionsToCompare.add("process"); //$NON-NLS-1$
					extensionsToCompare.add("config"); //$NON-NLS-1$
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_SVG);
				
				} else if (PROCESS_IMAGE_SUFFIX_SVG
						.equalsIgnoreCase(extension)) {
					extensionsToCompare.add("process"); //$NON-NLS-1$
					extensionsToCompare.add("config"); //$NON-NLS-1$
					extensionsToCompare.add(PROCESS_IMAGE_SUFFIX_JPG);

				} else {
					continue;
				}
				
				project = ((IFile) res).getProject();
				newSelection = (List) selection.get(((IFile) res).getParent());
				if (newSelection == null) {
					newSelection = new ArrayList();
				}
				// A project-relative path is used because findMember resolves against the project,
				// while the remove path matches against the full-path strings it collected.
				path = ((IFile) res).getProjectRelativePath();

				for (String extensionToCompare : extensionsToCompare) {
					path = path.removeFileExtension().addFileExtension(extensionToCompare);
					associatedResource = project.findMember(path);

					if (!newSelection.contains(res)) {
						newSelection.add(res);
					}

					if (associatedResource != null
							&& !newSelection.contains(associatedResource)) {
						newSelection.add(associatedResource);
					}

				}

				selection.put(((IFile) res).getParent(), newSelection);

			}

		}
		if (!selection.isEmpty()) {
			this.updateSelections(selection);
		}

	}

}
