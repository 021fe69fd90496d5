/*
 * Shows one checkbox in a tabbed property sheet that sets whether a boundary event interrupts the
 * step it is attached to. createControls stores the parent composite, setInput stores the selected
 * event edit part, and refresh then throws away the previous composite, builds a new one and reads
 * the event type into the box. Checking writes INTERMEDIATE_BOUNDARY_INTERRUPTING to the model and
 * unchecking writes INTERMEDIATE_BOUNDARY_NONINTERRUPTING. refresh also disables the box when the
 * event is attached to a legacy subprocess container or to a reference-process, rule or task
 * invoke step.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.EventStepEditPart;
import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.figures.SignalEventStepEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsInterruptingBoundaryEventPropertySection extends AbstractPropertySection implements IPropertiesConstants{

	/**
	 * Replaced only when the first selected element is an EventStepEditPart; any other selection
	 * leaves the previous part in place.
	 */
	private EventStepEditPart		stepPart;
	private Button                  checkBox;
	private Composite               parent;
	private Composite               mainComposite;
	
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		parent.setLayout(new FormLayout());
		this.parent = parent;
	}
	
	public void createComposite(){
		mainComposite = getWidgetFactory().createFlatFormComposite(parent);
		String text,tooltip;
		// The label and tooltip depend on the edit-part subtype: message receive, signal, or any
		// other event; the fallback uses the same message key for both texts.
		if(stepPart instanceof ReceiveStepPart){
			text = Messages.getString("StepPart.properties.message.isInterrupting");        
			tooltip = Messages.getString("StepPart.properties.message.isInterrupting.tooltip");
		}else if(stepPart instanceof SignalEventStepEditPart) {
			text = Messages.getString("StepPart.properties.signal.isInterrupting");        
			tooltip = Messages.getString("StepPart.properties.signal.isInterrupting.tooltip");
		}else{
			text = Messages.getString("StepPart.properties.isIBITE");        
			tooltip = Messages.getString("StepPart.properties.isIBITE");
		}
		checkBox = getWidgetFactory().createButton(mainComposite,
		                                           text,
		                                           SWT.CHECK);
		FormData data = new FormData();
		// The box starts FIXED_LABEL_WIDTH pixels from the left edge, so it lines up with labelled
		// fields in other sections, and stops 5 pixels short of the right edge.
		data.left = new FormAttachment(0,FIXED_LABEL_WIDTH);
		data.right = new FormAttachment(100,-5);
		data.top = new FormAttachment(0, 4);
		checkBox.setLayoutData(data);
		
		checkBox.setToolTipText(tooltip);
		
		checkBox.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				boolean selected = ((Button)e.widget).getSelection();
				// Assumes the part's model is an IEvent; the boolean maps onto exactly one of the
				// two boundary event types.
				IEvent step =(IEvent)stepPart.getStepModel();
				if(selected){
					step.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING);
				}
				else{
					step.setEventType(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING);
				}	
			}
			
		});
		mainComposite.layout();
		mainComposite.pack();
	}
	
	@Override
	public void refresh() {
		// The old composite is disposed first; without this each refresh would add another
		// checkbox below the previous one.
		if (mainComposite != null && !mainComposite.isDisposed()) {
			mainComposite.dispose();
		}

		super.refresh();
		createComposite();
		IEvent evt =(IEvent)stepPart.getStepModel();
		// Any event type other than INTERMEDIATE_BOUNDARY_INTERRUPTING, including the
		// non-interrupting one, shows as unchecked.
		if(evt.getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)){
			checkBox.setSelection(true);
		}
		else
			checkBox.setSelection(false);
		
		
		// Searches every master step in the event's parent container for the one whose boundary
		// events include this event, then checks that step's kind. The new checkbox starts
		// enabled, so it stays editable unless a match is found here.
		for(IStep parent : stepPart.getStepModel().getParentContainer().getMasterStepsMap().values()){
			if(null != parent.getBoundaryEvents())
			  for(IStep event : parent.getBoundaryEvents().values()){
				if(event.equals(stepPart.getStepModel())){
					if((parent instanceof IContainerStep) && ((IContainerStep)parent).getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS) ||
							(parent instanceof IInvokeStep) && (((IInvokeStep)parent).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS) || 
							((IInvokeStep)parent).getInvokeType().equals(IInvokeStep.InvokeType.RULE) ||
							((IInvokeStep)parent).getInvokeType().equals(IInvokeStep.InvokeType.TASK)))
						
						checkBox.setEnabled(false);
					// This break leaves only the inner loop; the outer loop goes on to check the
					// remaining master steps.
					break;	
				}
			 }
			
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection); 
		if(selection instanceof IStructuredSelection){
			Object input =  ((IStructuredSelection)selection).getFirstElement();
			if(input instanceof EventStepEditPart) {
				stepPart=(EventStepEditPart)input;
			}
		}
	}
}
