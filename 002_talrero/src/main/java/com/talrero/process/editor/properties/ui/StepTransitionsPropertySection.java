/*
 * Shows one expandable condition editor per outbound transition of the selected step, or a bold
 * message when the step has none. setInput moves this listener from the old step and its
 * transitions to the new ones. refresh throws away the cached widgets and rebuilds them through
 * disposeSections and then showControls, so createControls must have run first to set parent and
 * the font holder. A requested transition type arriving in propertyChange is checked against the
 * step's rules before it is applied; then the Else sections are refreshed and the process is
 * marked dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.properties.ui.editors.ExpandableConditionEditorSection;
import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class StepTransitionsPropertySection extends AbstractPropertySection implements PropertyChangeListener {

	/**
	 * Outbound transitions of stepModel, captured in setInput; this section listens to each of
	 * them until the selection moves to another step.
	 */
	private List<ITransition> transitionList;
	protected ICondition condition;
	private BoldFontHolder boldFontHolder;
	protected String transitionName;
	private Composite parent;
	/**
	 * Holds either one ExpandableConditionEditorSection per transition, in list order, or a single
	 * message Composite. It is typed Object so disposeSections and refreshElseSection can tell the
	 * two apart with instanceof.
	 */
	private Object sectionsCache[];
	/**
	 * The step currently shown; setInput compares it by identity to skip a reselection of the same
	 * step.
	 */
	private ITransitionSource stepModel;

	@Override
	public void createControls ( final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage ) {
		super.createControls(parent, aTabbedPropertySheetPage);
		boldFontHolder = new BoldFontHolder(parent.getDisplay());
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setLayout(new GridLayout());
		// Kept so showControls and getNullOutputTransitionsMessage can create children in this
		// composite on every refresh.
		this.parent = parent;
	}

	/**
	 * Builds the widgets for the current transitionList into sectionsCache. The previous cache
	 * must be disposed first, as refresh does, or the old sections stay on screen.
	 */
	public void showControls() {
		if (transitionList != null && transitionList.size() > 0) {
			sectionsCache = new Object[transitionList.size()];
			for (int i = 0; i < transitionList.size(); i++) {
				if(stepModel instanceof IGatewayStep && ((IGatewayStep)stepModel).getGatewayType().equals(IGatewayStep.GatewayType.PARALLEL)){
				}
				// For example, a step with three outbound transitions gets three sections, and
				// each is registered so its type requests reach propertyChange.
				sectionsCache[i] = new ExpandableConditionEditorSection(parent,getWidgetFactory(),transitionList.get(i));
				((ExpandableConditionEditorSection) sectionsCache[i]).getSection();
				((ExpandableConditionEditorSection) sectionsCache[i]).addPropertyChangeListener(this);
				// Sections take horizontal space but no extra height, so they stack at their
				// natural sizes.
				GridData data = new GridData(SWT.FILL,SWT.FILL,true,false);
				((ExpandableConditionEditorSection) sectionsCache[i]).getSection().setLayoutData(data);
			}
		} else {
			// A null or empty list gets a single slot holding the message composite.
			sectionsCache = new Object[1];
			sectionsCache[0] = getNullOutputTransitionsMessage();
			GridData data = new GridData(SWT.FILL,SWT.TOP,true,false);
			((Composite)sectionsCache[0]).setLayoutData(data);
		}
	}

	/**
	 * Unregisters this section from each editor before disposing it, and disposes the message
	 * composite only if it is still alive. Nulling the cache afterwards makes a second call, such
	 * as refresh followed by dispose, do nothing.
	 */
	private void disposeSections() {
		if (sectionsCache != null) {
			for (int i = 0; i < sectionsCache.length; i++) {
				if (sectionsCache[i] != null) {
					if (sectionsCache[i] instanceof ExpandableConditionEditorSection) {
						if ((ExpandableConditionEditorSection) sectionsCache[i] != null) {
							((ExpandableConditionEditorSection) sectionsCache[i]).removePropertyChangeListener(this);
						}
						((ExpandableConditionEditorSection) sectionsCache[i]).dispose();
					} else if (sectionsCache[i] instanceof Composite) {
						if (!((Composite) sectionsCache[i]).isDisposed()) {
							((Composite) sectionsCache[i]).dispose();
						}
					}
				}
			}
			sectionsCache = null;
		}
	}

	/**
	 * Puts a bold label into a new composite, with the step name substituted into the
	 * NoOutgoingTransition message. The bold font comes from boldFontHolder, which dispose
	 * releases.
	 */
	protected Composite getNullOutputTransitionsMessage() {

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout());

		String text = Messages.getString("StepTransitionsPropertySection.NoOutgoingTransition", new Object[] { stepModel.getName() });

		CLabel label = getWidgetFactory().createCLabel(composite, text);
		label.setFont(boldFontHolder.getBoldFont(label.getFont()));
		GridData data = new GridData(SWT.FILL,SWT.FILL,true, true);
		label.setLayoutData(data);

		composite.pack();

		return composite;
	}

	/**
	 * Must run on the old list before transitionList is replaced, so the previous step's
	 * transitions stop notifying this section.
	 */
	private void removeTransitionListeners() {
		if (transitionList != null) {
			Iterator<ITransition> iter = transitionList.iterator();
			while (iter.hasNext()) {
				iter.next().removePropertyChangeListener(this);
			}
		}
	}

	private void addTransitionListeners() {
		if (transitionList != null) {
			Iterator<ITransition> iter = transitionList.iterator();
			while (iter.hasNext()) {
				iter.next().addPropertyChangeListener(this);
			}
		}
	}

	/**
	 * Only a selection whose first element is a step part with a transition-source model is taken.
	 * Any other selection leaves the current input and its listeners unchanged.
	 */
	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object inputSelection = ((IStructuredSelection) selection).getFirstElement();
			if (inputSelection instanceof AbstractStepPart) {
				IStep step = ((AbstractStepPart) inputSelection).getStepModel();
				if (step instanceof ITransitionSource) {
					// Returning early on the same step avoids registering this listener twice on
					// the step and its transitions.
					if (stepModel == step) {
						return;
					}
					if (stepModel != null) {
						((IStep) stepModel).removePropertyChangeListener(this);
					}
					removeTransitionListeners();
					stepModel = (ITransitionSource) step;
					((IStep) stepModel).addPropertyChangeListener(this);
					transitionList = stepModel.getOutboundTransitions();
					addTransitionListeners();
					// super.setInput comes last, so the base class sees the selection only after
					// the new model and its listeners are in place.
					super.setInput(part, selection);
				}
			}
		}
	}
	
	/**
	 * A "validateTransitionType" event carries the requested type. It is refused with an error
	 * dialog if the step is a start event and the type is TIMEOUT, or if the step's own validation
	 * rejects it. In both cases the transition keeps its old type and nothing below runs.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ( evt.getPropertyName().equals("validateTransitionType")
				&& evt.getNewValue() != null
				&& evt.getNewValue() instanceof ITransition.TransitionType) {
			final ITransition.TransitionType tt = (ITransition.TransitionType) evt.getNewValue();

			//Check if we are trying to add a timeout to a receive
			if((stepModel instanceof IEvent) && ((IEvent)stepModel).getEventType().equals(IEvent.EventType.START) && tt.equals(ITransition.TransitionType.TIMEOUT)){
				MessageDialog.openError(parent.getShell(),
	                    Messages.getString("StepTransitionsPropertySection.NoTimeoutOnReceive.windowTitle"),
	                    Messages.getString("StepTransitionsPropertySection.NoTimeoutOnReceive"));
				return;
			}
			
			
			// The step decides whether tt is allowed; on refusal the dialog message is formatted
			// with tt.
			if(!stepModel.validateTransitionType(tt)){
				MessageDialog.openError(parent.getShell(),
	                    Messages.getString("StepTransitionsPropertySection.OneTransitionTypePerGroup.windowTitle"),
	                    Messages.getString("StepTransitionsPropertySection.OneTransitionTypePerGroup", new Object[] { tt }));
				return;
			}
			
			((ExpandableConditionEditorSection) evt.getSource()).getTransition().setType(tt);
			
		}
		//Update the Else sections, whose content may depend on the other transitions
		this.refreshElseSection();
		// Reached after every event except a refused type request.
		ProcessEditorUtils.setCurrentProcessDirty();	
	}

	/**
	 * Rebuilds from scratch: old widgets are disposed, new ones are created, and parent is laid
	 * out so the new children get their sizes.
	 */
	@Override
	public void refresh() {
		super.refresh();
		disposeSections();
		showControls();
		parent.layout();
	}	
	
	/**
	 * Refreshes only the sections whose transition type is ELSE.
	 */
	public void refreshElseSection()
	{
		if (sectionsCache != null) {
			for (int i = 0; i < sectionsCache.length; i++) {
				if (sectionsCache[i] instanceof ExpandableConditionEditorSection) {
					ExpandableConditionEditorSection section = (ExpandableConditionEditorSection) sectionsCache[i];
					if(section.getTransition().getType().equals(ITransition.TransitionType.ELSE)){
						section.refreshSection();
					}
				}
			}
		}
	}
	
	/**
	 * Releases the bold font, then the cached sections and their listeners.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (boldFontHolder != null) {
			boldFontHolder.dispose();
		}
		disposeSections();
	}
	
	
}
