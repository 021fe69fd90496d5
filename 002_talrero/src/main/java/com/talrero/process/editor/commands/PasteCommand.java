/*
 * Pastes one model node, either as a new element or, during direct label editing, as text. When a
 * step figure with focus is being edited directly, execute puts the clipboard text into the step's
 * name and stops. Otherwise it records the child's old uid, pool name and label colour, and lets
 * CreateCommand create the node. If the new uid still ends with the old uid's value, it gives the
 * node a fresh uid and re-keys the pool's lists and map under it. It then reports the old-to-new
 * pairing to the shared CutCopyPasteManager and restores pool properties. That pairing lets
 * reply-to links in later pastes point at the copies rather than the originals.
 */
package com.talrero.process.editor.commands;

import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.IXmlColor;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;

import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class PasteCommand extends CreateCommand {

	/**
	 * Uid values captured before and after the inherited create; the pair is stored in the
	 * manager's step map for later reply-to remapping.
	 */
	IUid oldUid = null;
	IUid newUid = null;
	String poolName = null;
	
	public void execute() {
		// Suppresses the pool type dialog that CreateCommand would otherwise show when creating a
		// pool step.
		super.setShowPoolTypeDialog(false);
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
		
		ProcessEditor editor = cutCopyPasteManager.getTargetProcessEditor();
		EditPart focusEditPart = null;
		
		// Falls back to the workbench's active editor when the manager has no target editor.
		if(editor == null)
			editor = getActiveEditor();
		if(editor != null){
			GraphicalViewer viewer = editor.getViewer();
			if(viewer != null){
				focusEditPart = viewer.getFocusEditPart(); 	
			}
		}
		
		// Only a step part in direct edit mode qualifies; the container, pool and swimlane
		// exclusions run first.
		if(focusEditPart != null){
			if(!(focusEditPart instanceof ContainerPart) 
					&& !(focusEditPart instanceof PoolEditPart) 
					&& !(focusEditPart instanceof SwimlanePart) 
					&& focusEditPart instanceof AbstractStepPart 
					&& (((AbstractStepPart)focusEditPart).isDirectEditing())){
				Clipboard clipboard = new Clipboard(focusEditPart.getViewer().getControl().getDisplay());
				Object contents = clipboard.getContents(TextTransfer.getInstance());
				// Blank or whitespace-only clipboard text leaves the step name unchanged.
				if(contents != null && contents instanceof String){
					String label = (String)contents;
					if(label != null && label.trim().length() > 0)
						((AbstractStepPart)focusEditPart).getStepModel().setName(label);
				}
				// In this branch nothing is created, and no uid bookkeeping or manager update
				// happens.
				return;
			}
		}
		
		// The uid and pool name are read before super.execute, because creation may change both.
		if (child != null) {
			if (child instanceof IUidAble) {
				oldUid = ((IUidAble)child).getUid();
				if (child instanceof IPoolStep) {
					poolName = ((IPoolStep)child).getPool().getName();
				}
			}
		}
		//save the pool's label color if paste poolstep 
		IXmlColor orgLabelColor=null;
		if(child instanceof IPoolStep){
			orgLabelColor=((IPoolStep)child).getPool().getLabelColor();
		}
		
		// CreateCommand adds the child to its target.
		super.execute();
		if (child != null) {
			if (child instanceof IUidAble) {
				newUid = ((IUidAble)child).getUid();
			}
		}

		if (newUid != null && oldUid != null) {
			String newVal = newUid.getValue();
			String oldVal = oldUid.getValue();
			if (newVal != null && oldVal != null) {
				// A new value that still ends with the old one is taken to mean the uid was not
				// properly regenerated. Example: old and new values both equal trigger this, so a
				// uid from the parent pool's generator is assigned.
				if (newVal.endsWith(oldVal)) {
					if (child instanceof IAnnotation) {
						((IUidAble)child).setUid(((IAnnotation)child).getParent().getParentPool().getUidGenerator());
					} else if (child instanceof IAnnotationNode) {
						((IUidAble)child).setUid(((IAnnotationNode)child).getParent().getParentPool().getUidGenerator());
					} else {
						((IUidAble)child).setUid(((IStep)child).getParentContainer().getParentPool().getUidGenerator());
					}
					// The map and list updates below need the regenerated uid, so it is reread
					// from the child.
					newUid = ((IUidAble)child).getUid();
					if (child instanceof IAnnotation) {
						updateAnnotationLists(oldUid,newUid,child);
					} else if (child instanceof IAnnotationNode) {
						updateAnnotationNodeLists(oldUid,newUid,child);
					} else
					updateMasterStepMap(oldUid, newUid, (IStep)child);
					
					//KPI
					createNewKPIDimensions();
					
					// Runs before this paste's own pair is added to the step map, so only pairs
					// from earlier pastes can resolve the reply target.
					updateReplyToStep();
				}
			}			
		}
		
		// Records this paste's old-to-new pairing in the shared manager for later pastes in the
		// same operation.
		cutCopyPasteManager.addToStepMap(oldUid, newUid);
		
		
		if (child instanceof IAnnotation) {
			cutCopyPasteManager.addAnnotation((IAnnotation)child);
			cutCopyPasteManager.addToNewStepList(newUid);
		} else if (child instanceof IAnnotationNode) {
			cutCopyPasteManager.addAnnotationNode((IAnnotationNode)child);
			cutCopyPasteManager.addToNewStepList(newUid);
		}
		else {
			// Any child that is neither an annotation nor an annotation node is cast to IStep
			// here, so other node types are not supported on this path.
			cutCopyPasteManager.addToOldStepMap(newUid, (IStep)child);
			cutCopyPasteManager.addToNewStepList(newUid);
		}
	
		// Reapplies the label colour captured before creation, undoing any change made by
		// super.execute.
		if(child instanceof IPoolStep){
			((IPoolStep)child).getPool().setLabelColor(orgLabelColor);
		}
		adjustProperties(child);		
	}
	
	/**
	 * Walks workbench, window, page and editor, returning null if any level is missing or the
	 * editor is not a ProcessEditor.
	 */
	private ProcessEditor getActiveEditor() {
		IWorkbenchWindow window = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		if(window != null){
			IWorkbenchPage page = window.getActivePage();
			if(page != null){
				IEditorPart editorPart = page.getActiveEditor();
				if(editorPart != null && editorPart instanceof ProcessEditor){
					return (ProcessEditor)editorPart;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds each KPI dimension of the pasted step to the target diagram unless a dimension with the
	 * same name already exists there. Example: if the target has Region and the KPI uses Region
	 * and Product, only Product is added.
	 */
	private void createNewKPIDimensions() {
		
		if(child instanceof IStep){
			List<IBusinessKPI> businessKPIList = ((IStep)child).getBusinessKPIList();
			
			for(IBusinessKPI newBusinessKPI: businessKPIList) {
				Map<IKPIDimension,?> dimensionMap = newBusinessKPI.getDimensionMap();
				
				for(IKPIDimension newDim: dimensionMap.keySet()) {
					
					//Check if the dimension exists in the target PDD
					boolean createNewDim = true;
					String dimName = newDim.getName();
			
					// The target list is fetched again for each dimension, so a dimension added
					// earlier in this loop is seen and is not added twice.
					List<IKPIDimension>  targetDimensions = ((IStep)child).getParentPool().getBusinessProcessDiagram().getKPIDimensions();
						
					for(IKPIDimension targetDim: targetDimensions) {
						String targetDimName = targetDim.getName();
						if(targetDimName.equals(dimName)) {
							//The Dimension already exists in the target-pdd,
							//		don't create a new one
							createNewDim = false;
							break;
						}
					}
					
					if(createNewDim) {
						((IStep)child).getParentPool().getBusinessProcessDiagram().getKPIDimensions().add(newDim);
					}
				}
			}
		}
	}

 	/**
 	 * Points an invoke-send step's reply target at the copy made earlier in the same paste, using
 	 * a linear scan of the manager's step map. If the target has no entry, the uid is left as it
 	 * was.
 	 */
 	private void updateReplyToStep() {
		if (child instanceof IInvokeSendStep) {
			IUid replyStepUid = ((IInvokeSendStep)child).getReplyToStepUid();
			if(replyStepUid != null) {
				CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
				
				Map<IUid,IUid> stepMap = cutCopyPasteManager.getStepMap();
				
				for(Map.Entry<IUid,IUid> ent : stepMap.entrySet()) {
					if(ent.getKey().equals(replyStepUid)) {
						((IInvokeSendStep)child).setReplyToStepUid(ent.getValue());
					}
				}
				return;
			}
				
		}
	}

	/**
	 * Re-keys the master map only when the entry under the old uid is this same object; if it is
	 * another step, such as the copy source, the map is left unchanged.
	 */
	private void updateMasterStepMap(IUid oldUid, IUid newUid, IStep step) {
		if (oldUid == null || newUid == null || step == null)
			return;
		Map<IUid,IStep> masterStepMap = step.getParentContainer().getParentPool().getMasterStepsMap();
		if (masterStepMap == null)
			return;
		IStep step1 = masterStepMap.get(oldUid);
		if (step1 == step) {
			if (step1 != null) {
				masterStepMap.remove(oldUid);
				masterStepMap.put(newUid,step);
			}
		}
	}

	/**
	 * Removes the entry whose uid matches the child's current uid, which may be the child itself,
	 * then appends the child, so it appears once at the end of the parent's list.
	 */
	private void updateAnnotationLists(IUid oldUid, IUid newUid, INode step) {
		if (oldUid == null || newUid == null || step == null)
			return;
		if (child instanceof IAnnotation) {
			List<IAnnotation> annotations = ((IAnnotation)child).getParent().listAnnotations();
			IAnnotation toRemove = null;
			for (IAnnotation a : annotations) {
				if (a.getUid().equals(((IUidAble)child).getUid()))
					toRemove = a;
			}
			if (toRemove != null) 
				annotations.remove(toRemove);
			annotations.add((IAnnotation)child);
		}
	}
	
	private void updateAnnotationNodeLists(IUid oldUid, IUid newUid, INode step) {
		if (oldUid == null || newUid == null || step == null)
			return;
		if (child instanceof IAnnotationNode) {
			List<IAnnotationNode> annotations = ((IAnnotationNode)child).getParent().listAnnotationNodes();
			IAnnotationNode toRemove = null;
			for (IAnnotationNode a : annotations) {
				if (a.getUid().equals(((IUidAble)child).getUid()))
					toRemove = a;
			}
			if (toRemove != null) 
				annotations.remove(toRemove);
			annotations.add((IAnnotationNode)child);
		}
	}
	
	/**
	 * Runs after the step map holds this paste's pair, so a reply step can be remapped even to its
	 * own counterpart.
	 */
	private void adjustProperties(INode child) {
		
		if (child == null) return;
		
		if (child instanceof IReplyStep) {
			checkReplyProperties((IReplyStep)child,this.newUid);
		}
	
		if (child instanceof IPoolStep) {
			String newPoolName = ((IPoolStep)child).getPool().getName();
			// Restores the pool name captured before creation if creation changed it. Every pasted
			// pool is then marked external.
			if (newPoolName != null && !newPoolName.equals(this.poolName)) {
				((IPoolStep)child).getPool().setName(this.poolName);
			}
			((IPoolStep)child).getPool().setIsExternal(true);
		}
	}
	
	/**
	 * Remaps the reply target through the manager's step map and keeps the existing uid when no
	 * mapping exists.
	 */
	private void checkReplyProperties(IReplyStep replyStep, IUid newUid) {
		
		if (replyStep == null) return;
		
		IUid replyToStepUid = replyStep.getReplyToStepUid();
		if (replyToStepUid == null) return;
		CutCopyPasteManager cutCopyPasteManager = CutCopyPasteManager.getInstance();
		IUid uid = cutCopyPasteManager.getFromStepMap(replyToStepUid);
		if (uid != null) {
			replyStep.setReplyToStepUid(uid);
		}
		
	}
}
