/*
 * Supplies the icon and title text for the properties view from the first element of a structured
 * selection. Each getText call first unregisters this provider from the model objects it tracked
 * for the previous selection, then registers it on the model objects behind the new edit part. The
 * fields keep those objects so dispose can remove the listener from them. Property changes are
 * received but not acted on.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.AnnotationNodePart;
import com.talrero.process.editor.figures.AnnotationPart;
import com.talrero.process.editor.figures.ConnectionLabelEditPart;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.PoolEditPart;
import com.talrero.process.editor.figures.SwimlanePart;
import com.talrero.process.editor.figures.TransitionEditPart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/*** 
 * Title Provider for the Properties View. 
 */

public class PropertiesViewTitleProvider extends LabelProvider
    implements PropertyChangeListener {

  /**
   * Model objects this provider is currently registered on as a listener; dispose unregisters from
   * each one that is non-null.
   */
  private IStep step;
  private IStep tgtStep;
  private ISwimlane swimLane;
  private IBusinessProcessDiagram bpd;

  @Override
  public Image getImage(Object model) {
    Object editPart = null;

    // Any other input, or a first element matching none of the checks, yields no icon; when an
    // element matches several types, the first check wins.
    if (model instanceof IStructuredSelection) {
      editPart = ((IStructuredSelection) model).getFirstElement();

      if (editPart instanceof AbstractStepPart) {
        return ((AbstractStepPart) editPart).getStepTypeIcon();
      }
      if (editPart instanceof ContainerPart) {
        return ((ContainerPart) editPart).getProcessIcon();
      }
      if (editPart instanceof PoolEditPart) {
        return ((PoolEditPart) editPart).getPoolStepIcon();
      }
      if (editPart instanceof SwimlanePart) {
        return ((SwimlanePart) editPart).getSwimlaneIcon();
      }
      if (editPart instanceof TransitionEditPart) {
        return ((TransitionEditPart) editPart).getIcon();
      }
      if (editPart instanceof ConnectionLabelEditPart) {
        return ((ConnectionLabelEditPart) editPart).getIcon();
      }
      if (editPart instanceof AnnotationNodePart) {
        return ProcessEditorPlugin.getDefault().getImage(
            "16.annotation.png");
      }
      if (editPart instanceof AnnotationPart) {
        return ProcessEditorPlugin.getDefault().getImage("16.note.png");
      }
    }

    return null;
  }

  @Override
  public String getText(Object model) {
    String label = null;
    Object editPart = null;

    if (model instanceof IStructuredSelection) {
      editPart = ((IStructuredSelection) model).getFirstElement();
      // Drops the listeners from the previous selection before new ones are added, so each call
      // leaves registrations only on the objects tracked by the fields.
      dispose();
      if (editPart instanceof AbstractStepPart) {
        label = ((AbstractStepPart) editPart).getText();
        step = ((AbstractStepPart) editPart).getStepModel();
        step.addPropertyChangeListener(this);
      } else if (editPart instanceof PoolEditPart) {
        label = ((PoolEditPart) editPart).getText();
        step = ((PoolEditPart) editPart).getPool();
        step.addPropertyChangeListener(this);
      } else if (editPart instanceof ContainerPart) {
        label = ((ContainerPart) editPart).getText();
        Object ctnrModel = ((ContainerPart) editPart).getModel();
        // A pool model gives its diagram directly, while a container step reaches it through its
        // parent pool.
        if (ctnrModel instanceof IPool) {
          bpd = ((IPool) ((ContainerPart) editPart).getModel())
              .getBusinessProcessDiagram();
        } else if (ctnrModel instanceof IContainerStep) {
          bpd = ((IContainerStep) ctnrModel).getParentPool()
              .getBusinessProcessDiagram();
        }
        bpd.addPropertyChangeListener(this);
      } else if (editPart instanceof SwimlanePart) {
        label = ((SwimlanePart) editPart).getText();
        swimLane = ((ISwimlane) ((SwimlanePart) editPart).getModel());
        swimLane.addPropertyChangeListener(this);
      } else if (editPart instanceof TransitionEditPart) {
        label = ((TransitionEditPart) editPart).getText();
        // A transition registers on both its source and target steps so that changes at either end
        // reach this provider.
        step = ((TransitionEditPart) editPart).getConnectionLine()
            .getSource();
        step.addPropertyChangeListener(this);

        tgtStep = ((TransitionEditPart) editPart).getConnectionLine()
            .getTarget();
        tgtStep.addPropertyChangeListener(this);

      } else if (editPart instanceof ConnectionLabelEditPart) {
        label = ((ConnectionLabelEditPart) editPart).getText();
        // The label's text model is cast to IConnectionLine, and both its source and target steps
        // are tracked, the same way as for a transition.
        IConnectionLine lineModel = (IConnectionLine) ((ConnectionLabelEditPart) editPart)
            .getModel().getTextModel();

        step = lineModel.getSource();
        step.addPropertyChangeListener(this);

        tgtStep = lineModel.getTarget();
        tgtStep.addPropertyChangeListener(this);
      } else if (editPart instanceof AnnotationNodePart) {
        // Annotation text is returned straight from the model, and no listener is registered for
        // it.
        return ((AnnotationNodePart) editPart).getModel().getText();
      } else if (editPart instanceof AnnotationPart) {
        return ((AnnotationPart) editPart).getModel().getText();
      }
    }

    return label;
  }

  @Override
  public void dispose() {
    // The fields are not cleared here, so a later call removes the listener from the same objects
    // again.
    if (this.step != null) {
      step.removePropertyChangeListener(this);
    }
    if (this.tgtStep != null) {
      tgtStep.removePropertyChangeListener(this);
    }
    if (this.swimLane != null) {
      swimLane.removePropertyChangeListener(this);
    }
    if (this.bpd != null) {
      bpd.removePropertyChangeListener(this);
    }
  }

  /**
   * Intentionally does nothing with the event; registration only ties this provider to the
   * selected models.
   */
  public void propertyChange(PropertyChangeEvent evt) {

  }

}
