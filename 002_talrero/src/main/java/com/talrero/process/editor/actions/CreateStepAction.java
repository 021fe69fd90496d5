/*
 * Puts the viewer into step-creation mode. run asks getFactory for the CreationFactory that
 * matches stepType and installs a StepCreationTool built on it as the edit domain's active tool,
 * so the next placement creates that kind of element. Each factory receives the IBpdFactory given
 * to the constructor.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AnnotationFactory;
import com.talrero.process.editor.figures.AnnotationNodeFactory;
import com.talrero.process.editor.figures.ContainerStepFactory;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.figures.PoolFactory;
import com.talrero.process.editor.figures.ReceiveStepFactory;
import com.talrero.process.editor.figures.ReplyStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IBpdFactory;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Action subclass to create all steps via a tool creation.
 */
public class CreateStepAction extends Action {
	/** Step types understood by this action. */
	public static final int INVOKE = 1;
	public static final int RECEIVE = 2;
	public static final int REPLY = 3;
	public static final int CONTAINER = 4;
	public static final int POOL = 5;
	/**
	 * The codes are not consecutive and getFactory matches them exactly, so a new type needs both
	 * a constant here and a case there.
	 */
	public static final int ANNOTATION = 7;
	public static final int ANNOTATION_NODE = 11;

	/** The creation tool. */
	private StepCreationTool stepCreationTool = null;

	/** The model object under the mouse pointer. */
	protected Object modelObject = null;

	/** The selection viewer. */
	protected GraphicalViewer viewer = null;

	private IBpdFactory bpdFactory;

	/**
	 * One of the constants above; read only by run.
	 */
	protected int stepType;

	/**
	 * Constructor
	 * 
	 * @param viewer -
	 *            The viewer in which the step is created.
	 */
	public CreateStepAction(GraphicalViewer viewer, int stepType,
			String toolTip, ImageDescriptor img, IBpdFactory bpdFactory) {
		super(toolTip, img);
		this.viewer = viewer;
		this.stepType = stepType;
		this.bpdFactory = bpdFactory;
	}

	/**
	 * This constructor leaves viewer null and stepType 0, which matches no case in getFactory; run
	 * relies on the other constructor's fields.
	 */
	public CreateStepAction(String text, ImageDescriptor imageDescriptor) {
		super(text, imageDescriptor);
	}

	public static ImageDescriptor getIcon() {
		return ProcessEditorPlugin.getDefault().getImageDescriptor(
				"16.line.curved.png"); //$NON-NLS-1$
	}

	public Image getIconImg() {
		return ProcessEditorPlugin.getDefault().getImage(
				"16.line.curved.png");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run
	 */
	public void run() {
		// A new tool and factory are built on every run, e.g. stepType 3 yields a tool over a
		// ReplyStepFactory.
		stepCreationTool = new StepCreationTool(getFactory(stepType));
		viewer.getEditDomain().setActiveTool(stepCreationTool);
	}

	/**
	 * Static and independent of stepType; it returns the same message key as the transition
	 * tooltip of the connection action.
	 */
	public static String getToolTip() {
		return Messages.getString("CreateConnectionAction_Add_Transition_0"); //$NON-NLS-1$
	}

	public ImageDescriptor getDisabledIcon() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * Always enabled, whatever the viewer or selection.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Any value that matches no case, such as 0 or 6, returns null, and run then passes that null
	 * to StepCreationTool.
	 */
	private CreationFactory getFactory(int stepType) {

		switch (stepType) {
		case INVOKE:
			return new InvokeStepFactory(bpdFactory);
		case RECEIVE:
			return new ReceiveStepFactory(bpdFactory);
		case REPLY:
			return new ReplyStepFactory(bpdFactory);
		case CONTAINER:
			return new ContainerStepFactory(bpdFactory);
		case POOL:
			return new PoolFactory(bpdFactory);
		case ANNOTATION:
			return new AnnotationFactory(bpdFactory);
		case ANNOTATION_NODE:
			return new AnnotationNodeFactory(bpdFactory);
		}
		return null;
	}
}
