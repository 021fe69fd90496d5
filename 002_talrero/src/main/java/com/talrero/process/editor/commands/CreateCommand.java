package com.talrero.process.editor.commands;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;
import com.talrero.core.xml.XmlColor;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.InternalPoolDialog;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Base command for all creation commands
 */
public class CreateCommand extends Command {

    /**
     * Reference to the current child object. When creation is called for the
     * first time, the child field is set. All following calls to the
     * redo/execute methods on the command will use the same child object.
     */
    protected INode child;

    /**
     * The new Rectangle with the new widht, height, and location to the editpart
     */
    private Rectangle location;

    /**
     * reference to parent container object
     */
    private IContainer parentContainer;

    /**
     * Flag to denote whether to show pool type dialog or not. Used when
     * creating the basic process from a default template. Is evaluated only
     * when a pool step is being created, else ignored.
     */
    private boolean showPoolTypeDialog = true;

    /**
     * Indicate whether to use/set preference color as fig color or not
     */
    private boolean useColorsFromPreference = true;

    /**
     * for undo
     */
    private DeleteCommand deleteCmd;

    /**
     * Default constructor
     */
    public CreateCommand() {
        super(Messages.getString("CreateCommand.create")); //$NON-NLS-1$
    }

    /**
     * @return Returns the showPoolTypeDialog.
     */
    public boolean isShowPoolTypeDialog() {
        return showPoolTypeDialog;
    }

    /**
     * @param showPoolTypeDialog The showPoolTypeDialog to set.
     */
    public void setShowPoolTypeDialog(boolean showPoolTypeDialog) {
        this.showPoolTypeDialog = showPoolTypeDialog;
    }

    /**
     * @return the useColorsFromPreference
     */
    public boolean isUseColorsFromPreference() {
        return useColorsFromPreference;
    }

    /**
     * @param useColorsFromPreference the useColorsFromPreference to set
     */
    public void setUseColorsFromPreference(boolean useColorsFromPreference) {
        this.useColorsFromPreference = useColorsFromPreference;
    }

    /**
     * Executes the command by calling its actual operation, if the command
     * can be executed.
     */
    public void execute() {
        // The check is repeated here because GEF calls execute directly; a pool step whose parent
        // is not a pool is skipped without any change to the model.
        if (canExecute()) {
            primExecute();
        }
    }

    /**
     * @return the parent container
     */
    public IContainer getParent() {
        return this.parentContainer;
    }

    /**
     * executes the actual operation
     */
    public void primExecute() {
        IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
        // The location is applied before the type-specific branches, so every node type gets its
        // position; the size is applied only to steps, after they are added to the parent.
        if (this.location != null) {
            this.child.setLocation(new Point(this.location.getLocation().x, this.location.getLocation().y));
        } if (this.child instanceof IAnnotation) {
            if (this.useColorsFromPreference) {
                RGB color = PreferenceConverter.getColor(store, "pref_annotation_color"); //$NON-NLS-1$
                ((IAnnotation) this.child).setColor(new XmlColor(color.red, color.green, color.blue));
            }
            
            // Annotations are shown in the active editor before the new one is added, so it does
            // not land in a hidden layer. This assumes an active window and page; with none, this
            // chain throws.
            IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            if(editor instanceof ProcessEditor){
              ((ProcessEditor)editor).showAnnotations();
            }
            this.parentContainer.addAnnotation((IAnnotation) this.child);
        } 
        else if (this.child instanceof IAnnotationNode) {
            // The annotation node is added to the pool step itself, but its parent container is
            // set to the pool the step wraps, so both refer to the same model owner.
            this.parentContainer.addAnnotationNode((IAnnotationNode) this.child);
           
            if(this.parentContainer instanceof IPoolStep) {
                ((IAnnotationNode)this.child).setParentContainer(((IPoolStep)this.parentContainer).getPool());
            } else {
                ((IAnnotationNode)this.child).setParentContainer(this.parentContainer);
            }
            
        } else if (this.child instanceof IStep) {
            if (this.child instanceof IContainerStep) {
                RGB color = PreferenceConverter.getColor(store, "pref_container_color"); //$NON-NLS-1$
                ((IContainerStep) this.child).setColor(new XmlColor(color.red, color.green, color.blue));
                
                IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                if(editor instanceof ProcessEditor){
                    ProcessEditor processEditor = (ProcessEditor)editor;
                    // A nested container takes its parent's container type, but only when the
                    // parent is a container step that is neither a pool nor the diagram root.
                    if(this.parentContainer instanceof IContainerStep && 
                            !(this.parentContainer instanceof IPool) &&
                            !this.parentContainer.equals(processEditor.getRootEditPart().getContents().getModel())) {
                        ((IContainerStep)this.child).setContainerType(((IContainerStep)this.parentContainer).getContainerType());
                    }
                }
            }

            // The pool step adopts its parent before colours and orientation are set on its pool,
            // since those calls work through getPool().
            if ((this.child) instanceof IPoolStep) {
                 ((IPoolStep) this.child).adoptParent(this.parentContainer);                
                RGB color = PreferenceConverter.getColor(store, "pref_pool_color"); //$NON-NLS-1$
                RGB labelColor = PreferenceConverter.getColor(store, "pref_pool_label_color"); //$NON-NLS-1$

                Shell shell = new Shell();

                ((IStep) this.child).setColor(new XmlColor(color.red, color.green, color.blue));
                ((IPoolStep) this.child).getPool().setLabelColor(new XmlColor(labelColor.red, labelColor.green, labelColor.blue));
                String orient = store.getString("pref_pool_orientation"); //$NON-NLS-1$

                // Only the stored value "1" switches the pool to vertical; any other value,
                // including an empty string, leaves the default orientation.
                if (orient.equals("1")) {//$NON-NLS-1$
                    ((IPoolStep) this.child).getPool().setOrientation(IPool.Orientation.VERTICAL);
                }

                // When the dialog is turned off, as for a basic process built from a template, the
                // pool keeps the values set above.
                if (showPoolTypeDialog) {
                    InternalPoolDialog dialog = new InternalPoolDialog(shell, ((IPoolStep) this.child).getPool());
                    dialog.open();
                }  
            }
            
            // Boundary events are added as siblings of the step in the same parent. The step's map
            // is then rebuilt so that each event is keyed by its uid value, whatever keys it had
            // before.
            this.parentContainer.addChild((IStep) this.child);
            if(((IStep)this.child).getBoundaryEvents() != null){
                // boundary events are added to the parent and re-keyed by their uid
                Map<String,IStep> newBoundaryEventsMap = new HashMap<String,IStep>();
                // The new map is filled in full before the old one is cleared, because clearing
                // first would empty the collection being iterated.
                for (IStep boundaryEvent : ((IStep)this.child).getBoundaryEvents().values()){
                    this.parentContainer.addChild(boundaryEvent);
                    newBoundaryEventsMap.put(boundaryEvent.getUid().getValue(), boundaryEvent);
                }
                ((IStep)this.child).getBoundaryEvents().clear();
                ((IStep)this.child).getBoundaryEvents().putAll(newBoundaryEventsMap);
            }
            
            if (this.location != null) {
                this.child.setSize(new Dimension(this.location.getSize().width, this.location.getSize().height));
            }
        }
    }

    /**
     * @see org.eclipse.gef.commands.Command#redo()
     */
    public void redo() {
        // After an undo, redo reverses the delete command so the same child comes back.
        // primExecute runs only when no undo has happened yet.
        if (this.deleteCmd != null) {
        	this.deleteCmd.undo();
        }
        else {
  		  primExecute();
        }
    }

    /**
     * sets the new subpart
     * @param subpart
     */
    public void setChild(INode subpart) {
        this.child = subpart;
    }

    /**
     * sets the new location
     * @param rect
     */
    public void setLocation(Rectangle rect) {
        this.location = rect;
    }

    /**
     * sets the new parent container
     * @param parent
     */
    public void setParent(IContainer parent) {
        this.parentContainer = parent;
    }

    /**
     * Undo removes the created child again by executing a delete command
     */
    public void undo() {
		// A new delete command is built on every undo, and its reference is kept for redo. The
		// child and parent fields must still be set at this point.
		this.deleteCmd = new DeleteCommand();
		this.deleteCmd.setParent(this.parentContainer);
		this.deleteCmd.setChild(this.child);
		this.deleteCmd.execute();
    }

    /**
     * Validates if the color is present specifically
     * @param rgb
     * @return true if not null and all three components are greater than zero
     */
    private boolean validateColor(RGB rgb){
        // A colour with any component equal to 0 fails, so pure black and all primary colours
        // count as not present.
        if (rgb != null) {
            if (rgb.blue > 0 && rgb.green > 0 && rgb.red > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pool step can only be created inside a pool
     */
    @Override
    public boolean canExecute() {
        // Any other child type falls through to the default check, which allows execution.
        if(this.child instanceof IPoolStep && !(this.parentContainer instanceof IPool)) {
            return false;
        }
        return super.canExecute();
    }

}
