package com.talrero.process.editor.listeners;

import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IFontStyle;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>The listener class to monitor change of font style element.
 */
public class FontStyleListener implements Listener {
    
    protected IFontStyle fontStyle;
    
    /**
     * <p>Constructor.
     * 
     * @param fontStyle the font style to update.
     */
    public FontStyleListener(IFontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Override
    public void handleEvent(Event event) {        
        // Only selection events change the font style; all other event types are ignored and leave
        // the process clean.
        if (event.type == SWT.Selection) {
            // Type check on font family
            if (event.widget.getData("name").equals("fontFamily")) { //$NON-NLS-1$
                Combo combo = (Combo) event.widget;
                fontStyle.setFontFamily(combo.getText());
            // Type check on font size
            } else if (event.widget.getData("name").equals("fontSize")) { //$NON-NLS-1$
                Combo combo = (Combo) event.widget;
                // The combo text must parse as an integer; any other text throws
                // NumberFormatException before the process is marked dirty.
                fontStyle.setFontSize(new Integer(combo.getText()));
            // Type check on bold font
            } else if (event.widget.getData("name").equals("boldFont")) { //$NON-NLS-1$
                Button button = (Button) event.widget;
                fontStyle.setIsBoldFont(button.getSelection());
            // Type check on italic font
            } else if (event.widget.getData("name").equals("italicFont")) { //$NON-NLS-1$
                Button button = (Button) event.widget;
                fontStyle.setIsItalicFont(button.getSelection());
            // Type check on font color
            } else if (event.widget.getData("name").equals("fontColor")) { //$NON-NLS-1$
                Button button = (Button) event.widget;
                // The colour button carries the colour change of this dialog as a PropertyChangeEvent
                // in its data; it is cleared once read, so a cancelled dialog finds none. Only an RGB
                // new value is applied.
                PropertyChangeEvent evt = (PropertyChangeEvent)button.getData();
                button.setData(null);

                if (evt != null && evt.getNewValue() != null && evt.getNewValue() instanceof RGB) {
                    RGB rgb = (RGB)evt.getNewValue();
                    fontStyle.setFontColor(rgb.red, rgb.green, rgb.blue);
                }
            } 
            
            // Set to dirty
            ProcessEditorUtils.setCurrentProcessDirty();
        }
    }
}
