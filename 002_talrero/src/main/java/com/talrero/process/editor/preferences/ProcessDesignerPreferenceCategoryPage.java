/*
 * Preference page that acts as a category entry: it shows one title label taken from the messages
 * bundle and offers no Defaults or Apply buttons.
 */
package com.talrero.process.editor.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Category page for the process designer preferences; shows only a title label.
 *
 */
public class ProcessDesignerPreferenceCategoryPage extends PreferencePage implements IWorkbenchPreferencePage {

  @Override
  protected Control createContents(Composite parent) {
    this.noDefaultAndApplyButton();
    Label message = new Label(parent, SWT.NONE);
    message.setText(Messages.getString("ProcessEditorPreferencePage.processDesignerPageTitle")); //$NON-NLS-1$
    // Returns the parent composite itself as the page control, with the label added directly to
    // it.
    return parent;
  }

  @Override
  public void init(IWorkbench workbench) {
  }

}
