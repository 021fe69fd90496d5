/*
 * Shows a check box that lets a receive-type invoke step start the process. A tick sets the step's
 * event type to START only when the step has no incoming transitions, and any other click sets
 * INTERMEDIATE_CATCH; afterwards the service-required flag is forced on for steps that are not
 * start steps or that receive adapter notifications. Each refresh rebuilds the controls, loads the
 * box from isStartStep and disables it when the step has incoming transitions and isn't already a
 * start step, or when it sits inside a container step that is not a pool. setInput must store an
 * invoke-receive step part before refresh runs.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.InvokeStepPart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IsInstantiatePropertySection extends AbstractPropertySection
    implements IPropertiesConstants {

  private InvokeStepPart        invokeReceiveStep;
  private Button                checkBox;
  private IPropertySource       properties;
  private Composite             parent;
  private Composite             mainComposite;

  @Override
  public void createControls(final Composite parent,
      final TabbedPropertySheetPage tabbedPropertySheetPage) {

    super.createControls(parent, tabbedPropertySheetPage);

    // The parent gets a FormLayout once, when the section is created.
    parent.setLayout(new FormLayout());
    this.parent = parent;
  }

  public void createComposite() {

    this.mainComposite = getWidgetFactory().createFlatFormComposite(parent);
    // The new composite uses a GridLayout for its box and is placed by the FormData below, 5
    // pixels from the left and full width.
    this.mainComposite.setLayout(new GridLayout());

    FormData data = new FormData();
    data.left = new FormAttachment(0, 5);
    data.right = new FormAttachment(100, 0);
    data.top = new FormAttachment(0, 4);
    this.mainComposite.setLayoutData(data);

    checkBox = getWidgetFactory().createButton(mainComposite,
        Messages.getString("IsInstantiatePropertySection.allowReceiveTaskToStartProcess"),
        SWT.CHECK);

    GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    // The indent pushes the box right by the label column width plus 2 pixels.
    gd.horizontalIndent = FIXED_LABEL_WIDTH + 2;
    checkBox.setLayoutData(gd);
    checkBox.setToolTipText(Messages.getString("IsStartStepPropertySection.isStartStep.tooltip"));

    checkBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent event) {

        Button button = (Button) event.widget;
        boolean selected = button.getSelection();

        // Looked up on each click, so the listener always acts on the part stored by the latest
        // setInput.
        IStep step = invokeReceiveStep.getStepModel();

        if (step instanceof IInvokeReceiveStep) {

          // For example, ticking with 0 incoming transitions gives START; ticking with 2 incoming
          // transitions, or unticking, gives INTERMEDIATE_CATCH.
          if (selected && getIncomingConnectionCount() == 0) {

            ((IInvokeReceiveStep) step).setEventType(IEvent.EventType.START);
          } else {

            ((IInvokeReceiveStep) step).setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
          }

          // A step that is not a start step, or that receives an adapter
          // notification, keeps the service required
          IInvokeReceiveStep startStepModel = (IInvokeReceiveStep) step;
          // Checked after the event type has just been set. A start step whose receive type is not
          // ADAPTERNOTIFICATION keeps its current flag; because of short-circuit evaluation,
          // getReceiveType is read only for start steps.
          if (!startStepModel.isStartStep()
              || startStepModel.getReceiveType().equals(IReceiveStep.ReceiveType.ADAPTERNOTIFICATION)) {
            startStepModel.setIsServiceRequired(true);
          }
        }
      }
    });

    mainComposite.layout();
    mainComposite.pack();
  }

  @Override
  public void refresh() {

    if ((mainComposite != null) && (!mainComposite.isDisposed()))
      mainComposite.dispose();

    super.refresh();

    createComposite();

    // Requires invokeReceiveStep to be set; a section that never got a matching selection fails
    // here.
    if (invokeReceiveStep.getModel() instanceof IInvokeReceiveStep) {

      Object value = ((IInvokeReceiveStep) invokeReceiveStep.getModel()).isStartStep();

      checkBox.setSelection((Boolean) value);

      // A non-start step with, say, 1 incoming transition gets a disabled box so it can't become a
      // start step; an existing start step stays editable so it can be unticked.
      if ((getIncomingConnectionCount() > 0) && (!(Boolean) value)) {

        checkBox.setEnabled(false);
      }

      IStep step = invokeReceiveStep.getStepModel();
      // Assumes getStepModel returns the same IInvokeReceiveStep that getModel was checked against
      // above.
      IInvokeReceiveStep receiveStep = (IInvokeReceiveStep)step;

      // Disable the property for sub process start step
      if (!(receiveStep instanceof IPoolStep) && (receiveStep.getParentContainer() != null) &&
              (receiveStep.getParentContainer() instanceof IContainerStep) &&
              !(receiveStep.getParentContainer() instanceof IPool)) {
        // Applies when the step is not itself a pool step and its parent is a container step other
        // than a pool.
        checkBox.setEnabled(false);
      }
    }
  }

  @Override
  public void setInput(IWorkbenchPart part, final ISelection selection) {

    super.setInput(part, selection);

    if (selection instanceof IStructuredSelection) {

      Object object = ((IStructuredSelection) selection).getFirstElement();
      // Both tests must pass; any other selection keeps the previously stored part.
      if ((object instanceof InvokeStepPart)
          && (((InvokeStepPart) object).getModel() instanceof IInvokeReceiveStep)) {
        invokeReceiveStep = (InvokeStepPart) object;
      }

    }
  }

  /**
   * Counts the part's incoming connections whose model is an ITransition; every connection must be
   * a TransitionEditPart or the cast fails. With no incoming connections the result is 0.
   */
  public int getIncomingConnectionCount() {

    int count = 0;

    List incoming = invokeReceiveStep.getTargetConnections();

    Iterator iter = incoming.iterator();

    while (iter.hasNext()) {

      TransitionEditPart transitionPart = (TransitionEditPart) iter.next();

      if (transitionPart.getModel() instanceof ITransition) {
        count++;
      }
    }

    return count;
  }
}
