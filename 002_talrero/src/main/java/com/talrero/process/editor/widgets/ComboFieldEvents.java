package com.talrero.process.editor.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * The field events of a drop-down combo made of parts (a text field, an arrow button, the
 * drop-down): key and traverse events are passed on as the combo's own, and focus changes are
 * reported for the combo as a whole, so moving between its parts is not one.
 */
public class ComboFieldEvents {

    private final Composite combo;

    private final Control[] parts;

    private boolean hasFocus;

    public ComboFieldEvents(Composite combo, Control... parts) {
        this.combo = combo;
        this.parts = parts;
    }

    /**
     * Handles a key, traverse, focus-in or focus-out event of a part; other events are left alone.
     */
    public void handle(Event event) {
        switch (event.type) {
        case SWT.KeyDown:
        case SWT.KeyUp:
        case SWT.Traverse: {
            // A new event is sent so that listeners see the combo, not the part, as its widget.
            Event e = new Event();
            e.time = event.time;
            e.character = event.character;
            e.keyCode = event.keyCode;
            e.stateMask = event.stateMask;
            e.doit = event.doit;
            e.detail = event.detail;
            combo.notifyListeners(event.type, e);
            // Copied back so a listener's veto (doit) or changed traversal detail acts on the
            // part's own event.
            event.doit = e.doit;
            event.detail = e.detail;
            break;
        }
        case SWT.FocusIn: {
            // Focus moving from one part to another arrives while the combo still counts as
            // focused and is not reported again.
            if (hasFocus) {
                return;
            }
            hasFocus = true;
            combo.notifyListeners(SWT.FocusIn, new Event());
            break;
        }
        case SWT.FocusOut: {
            final Display display = combo.getDisplay();
            // Deferred, because the new focus control is not yet known during FocusOut. Checking
            // later tells a move between parts from leaving the combo.
            display.asyncExec(new Runnable() {
                public void run() {
                    if (combo.isDisposed() || !hasFocus) {
                        return;
                    }
                    if (Arrays.asList(parts).contains(display.getFocusControl())) {
                        return;
                    }
                    hasFocus = false;
                    combo.notifyListeners(SWT.FocusOut, new Event());
                }
            });
            break;
        }
        }
    }
}
