/*
 * Wraps a JFace ListViewer so callers can set labels, follow and read the selection, and lay out
 * the list without touching the viewer.
 */
package com.talrero.widgets;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * A list control showing the elements of a java.util.List. The list is shown live: changes made to
 * it appear on refresh().
 */
public class ListWidget {

    private ListViewer viewer;

    public ListWidget(Composite parent, int style, List<?> elements) {
        viewer = new ListViewer(parent, style);
        viewer.setContentProvider(new ArrayContentProvider());
        // The caller's list itself is the input, so elements added to it or removed from it appear
        // only after refresh().
        viewer.setInput(elements);
    }

    /**
     * Until a label provider is set, the viewer shows each element's toString().
     */
    public void setLabelProvider(ILabelProvider labelProvider) {
        viewer.setLabelProvider(labelProvider);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public ISelection getSelection() {
        return viewer.getSelection();
    }

    public void setLayoutData(Object layoutData) {
        viewer.getControl().setLayoutData(layoutData);
    }

    public void refresh() {
        viewer.refresh();
    }
}
