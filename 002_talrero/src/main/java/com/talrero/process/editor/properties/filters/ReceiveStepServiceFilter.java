/*
 * Accepts receive step parts when advanced properties are shown. show stays false for any other
 * object, so the setting is consulted only for receive parts.
 */
package com.talrero.process.editor.properties.filters;

import com.talrero.process.editor.figures.ReceiveStepPart;
import com.talrero.process.editor.utils.ProcessEditorUtils;

import org.eclipse.jface.viewers.IFilter;

public class ReceiveStepServiceFilter implements IFilter {

    @Override
    public boolean select(Object toTest) {
        boolean show = false;
        if(toTest instanceof ReceiveStepPart){
            show = ProcessEditorUtils.shouldShowAdvancedProperties();
        }
        return show;
    }

}
