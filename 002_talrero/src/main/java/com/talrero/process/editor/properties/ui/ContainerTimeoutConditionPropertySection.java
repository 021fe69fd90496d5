/*
 * Builds the Properties-view section that shows a timeout editor inside a group for a container
 * step. setInput takes the container step model and its timeout from the first selected element
 * and registers the selected edit part as a listener on that timeout. refresh disposes the group
 * and rebuilds it through showControls, which needs stepModel set beforehand. Any timeout property
 * change reported to this section marks the current process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.properties.ui.editors.TimeoutEditor;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.ITimeout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * This class contributes the UI for the timeout condition in the Properties View of a container step.
 */
public class ContainerTimeoutConditionPropertySection extends AbstractPropertySection implements PropertyChangeListener,IPropertiesConstants
{
	/**
	 * Timeout set by setInput. showControls declares a local variable of the same name, which
	 * shadows this field inside that method.
	 */
	protected ITimeout timeout;

	/**
	 * Composite holding the timeout editor
	 */
	private Composite timeoutEditorTable;
	
	private Composite parent;

	/**
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(final Composite pParent,final TabbedPropertySheetPage aTabbedPropertySheetPage)
	{
		super.createControls(pParent,aTabbedPropertySheetPage);
		// GridLayout is needed because showControls sizes the group and the editor with GridData.
		pParent.setLayout(new GridLayout());
		parent = pParent;	
	}
		
	public void showControls()
	{		
		timeoutConditionGroup =  getWidgetFactory().createGroup(parent,Messages.getString("ContainerTimeoutConditionPropertySection.0")); //$NON-NLS-1$
		// INHERIT_FORCE makes the group's children use the group's background.
		timeoutConditionGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		timeoutConditionGroup.setLayout(new GridLayout());
		timeoutConditionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		timeoutConditionGroup.setToolTipText(Messages.getString("ContainerTimeoutConditionPropertySection.timeoutCondition.tooltip")); //$NON-NLS-1$

		TimeoutEditor timeoutEditor = new TimeoutEditor(timeoutConditionGroup,stepModel.getTimeout(),stepModel);
		ITimeout timeout = timeoutEditor.getTimeoutModel();
		// This section listens to the model returned by the editor; each rebuild registers it on
		// that editor's model.
		timeout.addPropertyChangeListener(this);
		timeoutEditorTable = timeoutEditor.create();
		// The editor composite fills the group both ways and takes extra space as the group grows.
		timeoutEditorTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	/*
	 * Rebuilds the controls for the current input.
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#refresh()
	 */
	public void refresh()
	{
		disposeComposites();
		showControls();
		parent.layout();
	}
	
	private IContainerStep stepModel;
	private Group timeoutConditionGroup;
	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection)
	{
		super.setInput(part,selection);
		
		if(selection instanceof IStructuredSelection)
		{
			final Object inputSelection =((IStructuredSelection)selection).getFirstElement();
			try
			{
				// Only container step parts are accepted; any other selection leaves the previous
				// step model and timeout unchanged.
				if(inputSelection instanceof ContainerStepPart) 
				{
					this.stepModel = (IContainerStep)((ContainerStepPart)inputSelection).getModel();
					this.timeout = stepModel.getTimeout();
					// The edit part itself listens to the timeout, so timeout changes reach it
					// directly as well as through this section.
					timeout.addPropertyChangeListener((ContainerStepPart)inputSelection);
				}
			}
			catch(Exception e)
			{
				// Exceptions are printed and swallowed, so the fields may be left partly updated.
				e.printStackTrace();
			}	
		}
	}

	/**
	 * The Composite object will be disposed here
	 */
	private void disposeComposites()
	{
		// Disposing the group also disposes its descendants, so the isDisposed check on the next
		// line skips the editor composite once it has gone with the group.
		if(timeoutConditionGroup!=null && !timeoutConditionGroup.isDisposed()) timeoutConditionGroup.dispose();
		if(timeoutEditorTable!=null && !timeoutEditorTable.isDisposed()) timeoutEditorTable.dispose();
	}
	
	/*
	 * Marks the process dirty on any timeout change.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only marks the process dirty; the event's contents are not inspected.
		ProcessEditorUtils.setCurrentProcessDirty();
	}
	
	public void dispose()
	{
		// Adds nothing to the base class's disposal.
		super.dispose();
	}
}
