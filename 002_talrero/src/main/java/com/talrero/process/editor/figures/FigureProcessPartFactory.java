/*
 * Maps each model object of a process diagram to the GEF edit part that shows it, and attaches the
 * model to the new part. createEditPart tests the model against the model interfaces in a fixed
 * order, and the first match wins. That order matters where a model fits several branches: the
 * diagram's root container gets a drill-down part before the general IContainerStep branch is
 * reached. Most step parts receive the factory's IBpdFactory, while swimlanes, annotations,
 * inputs/outputs and labels get the model itself, and connections get neither.
 */
package com.talrero.process.editor.figures;

import com.talrero.core.util.Logger;
import com.talrero.process.editor.ProcessPartFactory;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IConditionalEventStep;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IEmptyStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;

import org.eclipse.gef.EditPart;

/**
 * Factory that creates various editparts for the figure-based process editor.
 */
public class FigureProcessPartFactory extends ProcessPartFactory {
	/**
	 * Constructor.
	 */
	public FigureProcessPartFactory() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param bpdFactory
	 *            IBPDFactory instance
	 */
	public FigureProcessPartFactory(IBpdFactory bpdFactory) {
		super();
		// The factory is stored so that getBpdFactory hands it to each step part created below.
		// The no-argument constructor sets none, so its parts get whatever getBpdFactory returns
		// at that time.
		setBpdFactory(bpdFactory);
	}

	/**
	 * Creates the edit part.
	 * 
	 * @param context
	 *            edit part
	 * @param model
	 *            model
	 */
	@Override
	public EditPart createEditPart(EditPart context, Object model) {
		EditPart editPart = null;
		if (model != null) {
			if (model instanceof IContainerStep && model.equals(root)) {
				editPart = new ContainerDrillDownPart(getBpdFactory(),
						(IContainerStep) model);
			} else if (model instanceof IPool && context == null) {
				// Only a pool with no parent context (the viewer's contents) gets a ContainerPart.
				// A pool that has a context continues down the chain and gets a part only if it
				// matches a later branch.
				editPart = new ContainerPart(getBpdFactory());
			} else if (model instanceof IPoolStep) {
				editPart = new PoolEditPart(getBpdFactory());
			} else if (model instanceof ISwimlane) {
				editPart = new SwimlanePart(model);
			} else if (model instanceof IContainerStep) {
				// Reached only by containers other than root, because the first branch takes root.
				editPart = new ContainerStepPart(getBpdFactory());
			} else if (model instanceof IGatewayStep) {
				editPart = new GatewayStepEditPart(getBpdFactory());
			} else if (model instanceof IInvokeStep) {
				editPart = new InvokeStepPart(getBpdFactory());
			} else if (model instanceof ITerminateStep) {
				editPart = new TerminateStepEditPart(getBpdFactory());
			} else if (model instanceof IPublishStep) {
				editPart = new PublishStepEditPart(getBpdFactory());
			} else if (model instanceof ITransition) {
				// Sequence transitions, message flows and annotation flows all share
				// TransitionEditPart.
				editPart = new TransitionEditPart();
			} else if (model instanceof IMessageFlow) {
				editPart = new TransitionEditPart();
			} else if (model instanceof IAnnotationFlow) {
				editPart = new TransitionEditPart();
			} else if (model instanceof IEmptyStep) {
				editPart = new EmptyStepPart(getBpdFactory());
			} else if (model instanceof ISignalEventStep) {
				editPart = new SignalEventStepEditPart(getBpdFactory());
			} else if (model instanceof IReceiveStep) {
				editPart = new ReceiveStepPart(getBpdFactory());
			} else if (model instanceof IReplyStep) {
				editPart = new ReplyStepPart(getBpdFactory());
			} else if (model instanceof IDataItem) {
				editPart = new DataItemPart(getBpdFactory());
			} else if (model instanceof IAnnotation) {
				editPart = new AnnotationPart(model);
			} else if (model instanceof IAnnotationNode) {
				editPart = new AnnotationNodePart(model, getBpdFactory());
			} else if (model instanceof IInputOutput) {
				editPart = new InputOutputPart(model);
			} else if (model instanceof ILabelLayout) {
				editPart = new ConnectionLabelEditPart(model);
			}  else if (model instanceof INoneEventStep) {
				editPart = new NoneEventStepEditPart(getBpdFactory());
			} else if (model instanceof ITimerEventStep) {
				editPart = new TimerEventStepEditPart(getBpdFactory());
			} else if (model instanceof IConditionalEventStep) {
				editPart = new ConditionalEventStepEditPart(getBpdFactory());
			} else if (model instanceof IErrorEventStep) {
				editPart = new ErrorEventStepEditPart(getBpdFactory());
			} else if (model instanceof StepLabelModel) {
				// StepLabelModel and StepUidModel belong to this editor package rather than the
				// process model, and their parts take no factory.
				editPart = new StepLabelEditPart();
			} else if (model instanceof StepUidModel) {
				editPart = new StepUidPart();
			}
		}
		// setModel is called only on a part that was created. A null model, or one that matches no
		// branch, logs the localized creation error and returns null to the caller.
		if (editPart != null) {
			editPart.setModel(model);
		} else {
			String errorMessage = com.talrero.process.editor.Messages
					.getString("ProcessPartFactory.EditPartCreationError");
			Logger.error(errorMessage);
		}

		return editPart;
	}
}
