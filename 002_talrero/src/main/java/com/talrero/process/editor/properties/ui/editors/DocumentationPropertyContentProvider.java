/*
 * Supplies the rows of a documentation table for a step, a process diagram or a swimlane. For each
 * input it asks the documentation registry for the fields registered for that element's group,
 * adds each one to the element as a default documentation property, and then returns all of the
 * element's documentation properties. The registry is taken from the plugin when the provider is
 * created and again on every input change.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.preferences.DocumentationRegistry;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * 
 * Content provider for the documentation properties of steps, processes and swimlanes.
 * The Documentation Registry is taken from the process-editor plugin (ProcessEditorPlugin.java)
 *
 */
public class DocumentationPropertyContentProvider implements IStructuredContentProvider
{
    /**
     * Fetched from the plugin singleton when the provider is constructed, and refetched in
     * inputChanged.
     */
    private DocumentationRegistry docRegistry = ProcessEditorPlugin.getDefault().getDocumentationRegistry();
 
    @Override
	public Object[] getElements(Object inputElement)
    {
        // The defaults are added again on every call, so the element's add method runs once per
        // registered field each time the viewer asks for rows.
        if (inputElement instanceof IStep)
        {
            IStep step = (IStep) inputElement;
            // The branches are checked in order and only the first match applies; a step of none
            // of these four kinds gets no defaults but still returns its existing properties.
            if (step instanceof IInvokeStep)
            {
                Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.BPMN_TASK);
                for (int i = 0; i < regArray.length; i++)
                {
                    IDocumentationField field = (IDocumentationField) regArray[i];
                    step.addDefaultDocumentationProperty(field);
                }   
                
            }
            else if (step instanceof IEvent)
            {
                // Events take their defaults from the EVENT group.
                Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.EVENT);
                for (int i = 0; i < regArray.length; i++)
                {
                    IDocumentationField field = (IDocumentationField) regArray[i];
                    step.addDefaultDocumentationProperty(field);
                }   
            }
            else if (step instanceof IContainerStep)
            {
                // Container steps share the BPMN_TASK group with invoke steps.
                Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.BPMN_TASK);
                for (int i = 0; i < regArray.length; i++)
                {
                    IDocumentationField field = (IDocumentationField) regArray[i];
                    step.addDefaultDocumentationProperty(field);
                }
            }
            else if (step instanceof IGatewayStep)
            {
                // Gateways take their defaults from the GATEWAY group.
                Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.GATEWAY);
                for (int i = 0; i < regArray.length; i++)
                {
                    IDocumentationField field = (IDocumentationField) regArray[i];
                    step.addDefaultDocumentationProperty(field);
                }
            }
            // Returns every documentation property on the step, not only the defaults just added.
            return step.getDocumentationProperties().toArray();
        }
        if (inputElement instanceof IBusinessProcessDiagram)
        {
            IBusinessProcessDiagram bpd = (IBusinessProcessDiagram) inputElement;
            // Process diagrams take their defaults from the PROCESS group.
            Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.PROCESS);
            for (int i = 0; i < regArray.length; i++)
            {
                IDocumentationField field = (IDocumentationField) regArray[i];
                bpd.addDefaultDocumentationProperty(field);
            }   
            return bpd.getDocumentationProperties().toArray();
        }
        if (inputElement instanceof ISwimlane)
        {
            ISwimlane swimlane = (ISwimlane) inputElement;
            // Swimlanes take their defaults from the SWIMLANE group.
            Object[] regArray =  this.docRegistry.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.SWIMLANE);
            for (int i = 0; i < regArray.length; i++)
            {
                IDocumentationField field = (IDocumentationField) regArray[i];
                swimlane.addDefaultDocumentationProperty(field);
            }   
            return swimlane.getDocumentationProperties().toArray();
        }
        // Any other input, including null, shows an empty table.
        return new Object[0];
    }
 
    @Override
	public void dispose()
    {
 
    }
 
    @Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    	// Refetch the registry so the new input uses the plugin's current one, then refresh so
    	// getElements runs again.
    	this.docRegistry = ProcessEditorPlugin.getDefault().getDocumentationRegistry();
        viewer.refresh();
    }
}
