/*
 * Shows and edits a process container's timeout handler step and timeout value in a tabbed
 * property sheet. setInput resolves the selected ContainerPart, its IPropertySource and the owning
 * diagram. aboutToBeShown then builds the combo and timeout editor once from that diagram, so
 * setInput must run first. refresh reads the "timeoutHandler" property and selects the matching
 * combo entry, while a combo selection writes the chosen step back through the same property
 * source. Changes reported by the timeout editor mark the current process dirty.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.UniqueStepNameProvider;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.properties.ui.editors.TimeoutEditor;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ProcessTimeoutHandlersPropertySection extends AbstractPropertySection
    implements IPropertiesConstants, PropertyChangeListener {

  private Composite composite;
  private ContainerPart processEditor;
  private IPropertySource properties;
  private ComboViewer timeoutStepViewer;
  private IBusinessProcessDiagram bpd;

  /**
   * Sentinel entry put at index 0 of the combo list. refreshTimeoutHandler selects it when the
   * property is null, and choosing it stores this object rather than null.
   */
  private NoneSelectedStep noTimeoutSelectedStep = new NoneSelectedStep();

  @Override
  public void createControls(Composite c,
      TabbedPropertySheetPage aTabbedPropertySheetPage) {
    super.createControls(c, aTabbedPropertySheetPage);
    // Only the empty form container is built here; its children are added later in
    // createTimeoutHandlerComposite, once bpd is known.
    composite = this.getWidgetFactory().createFlatFormComposite(c);
    composite.setLayout(new FormLayout());
    composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
  }

  private void createTimeoutHandlerComposite() {
    // aboutToBeShown can run every time the tab is shown, so existing children mean the widgets
    // were already built. Later calls therefore keep the step list and timeout editor from the
    // first build.
    if (composite.getChildren().length > 0) {
      return;
    }

    Combo timeoutCombo = new Combo(composite, SWT.READ_ONLY);
    FormData data = new FormData();
    data.top = new FormAttachment(0, 4);
    // The combo starts 6 px right of the label column; the label spans 0 to FIXED_LABEL_WIDTH and
    // is centred vertically on the combo.
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
    timeoutCombo.setLayoutData(data);

    CLabel timeoutHandlerLabel = this.getWidgetFactory().createCLabel(
        composite,
        Messages
            .getString("AdvancedProcessPropertySection.properties.timeoutHandler.label"));
    data = new FormData();
    data.top = new FormAttachment(timeoutCombo, 0, SWT.CENTER);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
    timeoutHandlerLabel.setLayoutData(data);
    timeoutHandlerLabel.setAlignment(SWT.RIGHT);
    timeoutHandlerLabel
        .setToolTipText(Messages
            .getString("ProcessTimeoutHandlersPropertySection.timeoutStep.tooltip"));

    this.timeoutStepViewer = new ComboViewer(timeoutCombo);

    this.timeoutStepViewer.setUseHashlookup(true);
    this.timeoutStepViewer.setContentProvider(new ArrayContentProvider());
    this.timeoutStepViewer.setLabelProvider(new UniqueStepNameProvider());
    // The listener field is declared further down, but field initializers run when the instance is
    // constructed, so it is non-null here.
    this.timeoutStepViewer.addSelectionChangedListener(listener);

    ArrayList<IStep> possibleErrorSteps = BpdUtil
        .getPossibleProcessHandlerSteps(BpdUtil.getAnInternalPool(bpd));
    // The sentinel goes first so that list index i matches combo index i, which
    // setTimeoutHandlerStep relies on when it selects by position.
    possibleErrorSteps.add(0, this.noTimeoutSelectedStep);
    this.timeoutStepViewer.setInput(possibleErrorSteps);

    // Starts from the diagram's current timeout and receive-step logical server; this section
    // listens only to mark the process dirty.
    TimeoutEditor timeoutEditor = new TimeoutEditor(composite, bpd
        .getTimeout(), BpdUtil.getReceiveStepLogicalServer(bpd));
    timeoutEditor.addPropertyChangeListener(this);

    Composite timeoutEditorComp = timeoutEditor.create();

    data = new FormData();
    // Placed 5 px below the combo and aligned with its left edge; the label below is centred on
    // this composite.
    data.top = new FormAttachment(timeoutCombo, 5);
    data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
    timeoutEditorComp.setLayoutData(data);

    // Label placed beside the timeout editor
    CLabel label = this.getWidgetFactory()
        .createCLabel(
            composite,
            Messages
                .getString("AdvancedProcessPropertySection.properties.timeoutEditorGroup.label"));
    label.setAlignment(SWT.RIGHT);
    data = new FormData();
    data.top = new FormAttachment(timeoutEditorComp, 0, SWT.CENTER);
    data.left = new FormAttachment(0, 0);
    data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
    label.setLayoutData(data);
  }

  private void setTimeoutHandlerStep(IStep timeoutStep) {

    // Returns before the widgets exist, for example if refresh runs before aboutToBeShown.
    if (this.timeoutStepViewer == null
        || this.timeoutStepViewer.getInput() == null) {
      return;
    }

    Object input = this.timeoutStepViewer.getInput();
    // The viewer input is copied into a list so entries can be matched by index. The first entry
    // equal to timeoutStep is selected, and with no match the combo is left unchanged.
    ArrayList<IStep> values = new ArrayList<IStep>(
        (Collection) input);
    for (int i = 0; i < values.size(); i++) {
      IStep step = values.get(i);
      if (step.equals(timeoutStep)) {
        this.timeoutStepViewer.getCombo().select(i);
        this.timeoutStepViewer.refresh();
        break;
      }
    } // end-for loop

  }

  @Override
  public void aboutToBeShown() {
    super.aboutToBeShown();
    createTimeoutHandlerComposite();
  }

  @Override
  public void refresh() {
    super.refresh();
    refreshTimeoutHandler();
  }

  private void refreshTimeoutHandler() {
    // A null value means no handler is set and maps to the sentinel entry. Any non-null value must
    // be an IStep for the cast below.
    Object value = this.properties.getPropertyValue("timeoutHandler");
    if (value == null) {
      value = this.noTimeoutSelectedStep;
    }
    setTimeoutHandlerStep((IStep) value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart,
   *      org.eclipse.jface.viewers.ISelection)
   */
  @Override
  public void setInput(IWorkbenchPart part, ISelection selection) {
    super.setInput(part, selection);
    // Fails with an assertion error unless the first selected element is a ContainerPart.
    Assert.isTrue(selection instanceof IStructuredSelection);
    Object input = ((IStructuredSelection) selection).getFirstElement();
    Assert.isTrue(input instanceof ContainerPart);
    this.processEditor = (ContainerPart) input;
    this.properties = (IPropertySource) this.processEditor
        .getAdapter(IPropertySource.class);
    // The container's model is treated as an IStep, and the diagram is reached through its parent
    // pool.
    this.bpd = ((IStep) this.processEditor.getModel()).getParentPool()
        .getBusinessProcessDiagram();
  }

  private ISelectionChangedListener listener = new ISelectionChangedListener() {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
      Object source = event.getSource();

      // The event source is the timeout combo viewer, so its current selection is the step just
      // picked.
      ISelection selection = ((ComboViewer) source).getSelection();

      if (selection == null) {
        return;
      }

      if (selection instanceof IStructuredSelection) {

        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        // set the new value
        Object firstElement = structuredSelection.getFirstElement();

        // Every IStep, including the sentinel, is written to "timeoutHandler".
        if (firstElement instanceof IStep) {
          IStep newStep = (IStep) firstElement;
          ProcessTimeoutHandlersPropertySection.this.properties
              .setPropertyValue("timeoutHandler", newStep);
        }
      }
    }
  };

  /**
   * Marks the process dirty for any change the timeout editor reports; the event's contents are
   * not read.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    ProcessEditorUtils.setCurrentProcessDirty();
  }

}
