/*
 * Palette action that arms a creation tool for gateway steps. Run always passes
 * GatewayType.COMPLEX, so every gateway placed from this entry starts as a complex gateway, which
 * matches the complex-gateway icon set in the constructor.
 */
package com.talrero.process.editor.toolbar.listeners;

import com.talrero.process.editor.ProcessEditorPaletteAction;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.GatewayStepFactory;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.model.IGatewayStep;

public class CreateGatewayStepListener extends ProcessEditorPaletteAction
{
    public CreateGatewayStepListener()
    {
        super();

        setToolTipText(com.talrero.process.editor.Messages.getString("ProcessEditor.Gateway"));
        setText(com.talrero.process.editor.Messages.getString("ProcessEditor.Gateway.tip")); 
        setImageDescriptor(ProcessEditorPlugin.getDefault().getImageDescriptor("Complex_Gateway_35.svg"));
    }

    public void run()
    {
        // The second tool argument is null here, as it is in every listener in this package.
        StepCreationTool stepCreationTool = new StepCreationTool(new GatewayStepFactory(getEditor(), getBpdFactory(), IGatewayStep.GatewayType.COMPLEX), null, getViewer(), getEditor());
        viewer.getEditDomain().setActiveTool(stepCreationTool);
    } // run
}
