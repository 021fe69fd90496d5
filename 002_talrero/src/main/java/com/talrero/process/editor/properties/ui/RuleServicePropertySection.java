/*
 * Builds a tabbed property-sheet section for a rule step with four text fields (rule repository,
 * project folder, project, rule id), a Browse button and a View button. setInput stores the
 * selected AbstractStepPart and registers this section on its step model. refresh copies the
 * step's IPropertySource values into the fields while the modify listener is detached. While the
 * listener is attached, any text change writes all four fields back through that same
 * IPropertySource. Browse fills the rule id from an asset browser on the step's logical server,
 * and View opens the asset editor for that id. createControls must run before refresh, and
 * setInput must supply a step before any listener fires, because step is used without a null
 * check.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.dialogs.ISAssetBrowserDialog;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.wm.app.b2b.client.ns.NSNodeStub;
import com.wm.lang.ns.NSService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * <pre>
 *  The <code>RuleServicePropertySection</code> class provides functionality to display properties for
 *  Rule Service step.
 * </pre>
 * 
 */
public class RuleServicePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener
{
   private Text ruleRepository;
   private Text ruleProjectFolder;
   /**
    * Also overwritten from the model's "invokeContainer" property in propertyChange.
    */
   private Text ruleProject;
   private Text ruleId;
   /**
    * Kept enabled only while ruleId holds non-empty text, by both the modify listener and refresh.
    */
   private Button editButton;
   /**
    * Null until setInput sees an AbstractStepPart; the button listeners, the modify listener and
    * refresh all dereference it.
    */
   private AbstractStepPart step;
   private TabbedPropertySheetPage page;
   /**
    * Created inside the group only so that the browse dialog has a shell to open on.
    */
   private Composite mainComposite;
   /**
    * Left offset in pixels of every text field inside the group; each field's label spans from 0
    * to 5 px left of the field.
    */
   private int LABEL_WIDTH = 120;

   /**
    * {@inheritDoc}
    */
   @Override
   public void createControls(Composite parent,
                              TabbedPropertySheetPage aTabbedPropertySheetPage)
   {
      super.createControls(parent, aTabbedPropertySheetPage);
      page = aTabbedPropertySheetPage;

      // The group sits right of a fixed label column: its left edge is at FIXED_LABEL_WIDTH + 6 px
      // and its right edge is 10 px in from the parent's edge.
      parent.setLayout(new FormLayout());
      Group composite = getWidgetFactory().createGroup(parent, ""); //$NON-NLS-1$
      composite.setLayout(new FormLayout());
      FormData data = new FormData();
      data.left = new FormAttachment(0, FIXED_LABEL_WIDTH + 6);
      data.right = new FormAttachment(100, -10);
      data.top = new FormAttachment(0);
      composite.setLayoutData(data);
      CLabel label = getWidgetFactory().createCLabel(parent,
         Messages.getString("StepPart.properties.blaze")); //$NON-NLS-1$
      label.setAlignment(SWT.RIGHT);
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(0, FIXED_LABEL_WIDTH);
      // The section label is vertically centred on the whole group, not on any single field.
      data.top = new FormAttachment(composite, 0, SWT.CENTER);
      label.setLayoutData(data);

      // mainComposite gets no layout data.
      mainComposite = getWidgetFactory().createFlatFormComposite(composite);
      ruleRepository = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
      data = new FormData();
      data.left = new FormAttachment(0, LABEL_WIDTH);
      data.right = new FormAttachment(100, -5);
      // The first field is pinned 4 px below the group's top; each later field hangs 8 px below
      // the bottom of the one above it.
      data.top = new FormAttachment(0, 4);
      ruleRepository.setLayoutData(data);
      ruleRepository.addModifyListener(listener);

      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(ruleRepository, -5);
      data.top = new FormAttachment(ruleRepository, 0, SWT.CENTER);
      CLabel labelLabel = getWidgetFactory().createCLabel(composite,
         Messages.getString("StepPart.properties.ruleRepository")); //$NON-NLS-1$
      labelLabel.setLayoutData(data);
      labelLabel.setAlignment(SWT.RIGHT);
      labelLabel.setToolTipText(Messages.getString("StepPart.properties.ruleRepository.tooltip")); //$NON-NLS-1$

      ruleProjectFolder = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
      data = new FormData();
      data.left = new FormAttachment(0, LABEL_WIDTH);
      data.right = new FormAttachment(100, -5);
      data.top = new FormAttachment(ruleRepository, 8, SWT.BOTTOM);
      ruleProjectFolder.setLayoutData(data);
      ruleProjectFolder.addModifyListener(listener);

      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(ruleProjectFolder, -5);
      data.top = new FormAttachment(ruleProjectFolder, 0, SWT.CENTER);
      labelLabel = getWidgetFactory().createCLabel(composite,
         Messages.getString("StepPart.properties.ruleProjectFolder")); //$NON-NLS-1$
      labelLabel.setLayoutData(data);
      labelLabel.setAlignment(SWT.RIGHT);
      labelLabel.setToolTipText(Messages.getString("StepPart.properties.ruleProjectFolder.tooltip")); //$NON-NLS-1$

      ruleProject = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
      data = new FormData();
      data.left = new FormAttachment(0, LABEL_WIDTH);
      data.right = new FormAttachment(100, -5);
      data.top = new FormAttachment(ruleProjectFolder, 8, SWT.BOTTOM);
      ruleProject.setLayoutData(data);
      ruleProject.addModifyListener(listener);

      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(ruleProject, -5);
      data.top = new FormAttachment(ruleProject, 0, SWT.CENTER);
      labelLabel = getWidgetFactory().createCLabel(composite,
         Messages.getString("StepPart.properties.ruleProject")); //$NON-NLS-1$
      labelLabel.setLayoutData(data);
      labelLabel.setAlignment(SWT.RIGHT);
      labelLabel.setToolTipText(Messages.getString("StepPart.properties.ruleProject.tooltip")); //$NON-NLS-1$

      editButton = getWidgetFactory().createButton(composite,
         Messages.getString("ButtonLabel.view"), SWT.PUSH); //$NON-NLS-1$
      // Starts disabled because no rule id is loaded yet.
      editButton.setEnabled(false);
      data = new FormData();
      data.right = new FormAttachment(100, -5);
      data.top = new FormAttachment(ruleProject, 4, SWT.BOTTOM);
      editButton.setLayoutData(data);
      editButton.addSelectionListener(new SelectionListener()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // Opens whatever text is in ruleId, even if typed by hand, as a rule-service asset on
            // the step's logical server.
            ProcessEditorUtils.launchISAssetEditor(step.getStepModel().getLogicalServer(), ruleId.getText(), ISNamespaceTree.AssetType.RULE_SERVICE);
         }

         @Override
         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });

      data = new FormData();
      // Browse is placed 5 px left of View and centred on it, so ruleId (created later) can attach
      // its right edge to Browse.
      data.right = new FormAttachment(editButton, -5);
      data.top = new FormAttachment(editButton, 0, SWT.CENTER);
      Button browseButton = getWidgetFactory().createButton(composite,
         Messages.getString("ButtonLabel.browse"), SWT.PUSH); //$NON-NLS-1$
      browseButton.setLayoutData(data);
      browseButton.setToolTipText(Messages.getString("browseRulesButton.tooltip")); //$NON-NLS-1$
      browseButton.addSelectionListener(new SelectionListener()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            ISAssetBrowserDialog dialog = new ISAssetBrowserDialog(
               mainComposite.getShell(),
               step.getStepModel().getLogicalServer(),
               ISNamespaceTree.AssetType.RULE_SERVICE);
            // Opens the tree expanded toward the current rule id.
            dialog.setExpansionPath(ruleId.getText());
            dialog.open();

            // Only OK changes ruleId; cancelling leaves the field and the properties untouched.
            if (dialog.getReturnCode() == Dialog.OK)
            {
               Object obj = dialog.getSelectedISNode();
               String originURI = ""; //$NON-NLS-1$
               // Two node types are accepted. For an NSService the fallback name is its origin
               // URI; for an NSNodeStub it is the value of its namespace name. Any other selected
               // object leaves ruleId unchanged.
               if (obj instanceof NSService)
               {
                  NSService svc = (NSService) obj;
                  originURI = svc.getOriginURI();
                  String name = ""; //$NON-NLS-1$
                  // The dialog's result is preferred when it is non-null and non-empty, otherwise
                  // the fallback name is used.
                  if (dialog.getResult() != null && !dialog.getResult().isEmpty())
                  {
                     name = dialog.getResult();
                  }
                  else
                  {
                     name = originURI;
                  }

                  // setText fires the modify listener, which saves all four fields and enables
                  // View.
                  ruleId.setText(name);
               }

               // Independent of the NSService check, so the last matching branch decides the text.
               if (obj instanceof NSNodeStub)
               {
                  originURI = ((NSNodeStub) obj).getNSName().getValue();
                  String name = ""; //$NON-NLS-1$
                  if (dialog.getResult() != null && !dialog.getResult().isEmpty())
                  {
                     name = dialog.getResult();
                  }
                  else
                  {
                     name = originURI;
                  }

                  ruleId.setText(name);
               }
            }
         }

         @Override
         public void widgetDefaultSelected(SelectionEvent e)
         {
         }
      });

      // Created after the buttons so its layout can refer to Browse. Its bottom attachment 8 px
      // above the group's bottom makes it the last row and sets the group's height.
      ruleId = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
      data = new FormData();
      data.left = new FormAttachment(0, LABEL_WIDTH);
      data.right = new FormAttachment(browseButton, -5, SWT.LEFT);
      data.top = new FormAttachment(browseButton, 8, SWT.CENTER);
      data.bottom = new FormAttachment(100, -8);
      ruleId.setLayoutData(data);
      ruleId.addModifyListener(listener);

      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(ruleId, -5);

      data.top = new FormAttachment(ruleId, 0, SWT.CENTER);
      labelLabel = getWidgetFactory().createCLabel(composite,
         Messages.getString("StepPart.properties.ruleId")); //$NON-NLS-1$
      labelLabel.setLayoutData(data);
      labelLabel.setAlignment(SWT.RIGHT);
      labelLabel.setToolTipText(Messages.getString("StepPart.properties.ruleId.tooltip")); //$NON-NLS-1$
   }

   /**
    * Field initializers run at construction, so this listener already exists when createControls
    * registers it, even though it is declared later. Each change rewrites all four keys
    * ("ruleRepository", "ruleProjectFolder", "ruleProject", "ruleId") from the current texts, not
    * only the field that changed.
    */
   private ModifyListener listener = new ModifyListener()
   {
      @Override
      public void modifyText(ModifyEvent arg0)
      {
         IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
         properties.setPropertyValue("ruleRepository", ruleRepository.getText()); //$NON-NLS-1$
         properties.setPropertyValue("ruleProjectFolder", ruleProjectFolder.getText()); //$NON-NLS-1$
         properties.setPropertyValue("ruleProject", ruleProject.getText()); //$NON-NLS-1$
         properties.setPropertyValue("ruleId", ruleId.getText()); //$NON-NLS-1$
         // An empty rule id leaves nothing to view, so View is disabled.
         if (ruleId.getText().equals("")) { //$NON-NLS-1$
            editButton.setEnabled(false);
         } else {
            editButton.setEnabled(true);
         }
      }
   };

   /**
    * {@inheritDoc}
    */
   @Override
   public void refresh()
   {
      super.refresh();
      // The IPropertySource comes from the step part's adapter; its keys match those written by
      // the listener.
      IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
      // The listener is removed around each setText so that loading values does not write them
      // straight back into the model.
      ruleRepository.removeModifyListener(listener);
      Object value = properties.getPropertyValue("ruleRepository"); //$NON-NLS-1$
      // A missing property is shown as an empty field.
      ruleRepository.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
      ruleRepository.addModifyListener(listener);

      ruleProjectFolder.removeModifyListener(listener);
      value = properties.getPropertyValue("ruleProjectFolder"); //$NON-NLS-1$
      ruleProjectFolder.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
      ruleProjectFolder.addModifyListener(listener);

      ruleProject.removeModifyListener(listener);
      value = properties.getPropertyValue("ruleProject"); //$NON-NLS-1$
      ruleProject.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
      ruleProject.addModifyListener(listener);

      ruleId.removeModifyListener(listener);
      value = properties.getPropertyValue("ruleId"); //$NON-NLS-1$
      // The listener is detached while ruleId is filled, so the view button state is set here.
      ruleId.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
      ruleId.addModifyListener(listener);
      editButton.setEnabled(!ruleId.getText().equals("")); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setInput(IWorkbenchPart part, ISelection selection)
   {
      super.setInput(part, selection);
      if (selection instanceof IStructuredSelection)
      {
         Object input = ((IStructuredSelection) selection).getFirstElement();
         if (input instanceof AbstractStepPart)
         {
            // Unregisters from the previous step's model so that its later changes no longer reach
            // these widgets.
            if (step != null) {
               step.getStepModel().removePropertyChangeListener(this);
            }
            step = (AbstractStepPart) input;
            // Every new step model gets this section as a listener, so propertyChange sees its
            // events.
            step.getStepModel().addPropertyChangeListener(this);
            // Passes the same part and selection on to the tabbed page.
            page.selectionChanged(part, selection);
         }
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      // Only "invokeContainer" is handled; its new value is cast to String and shown as the rule
      // project.
      if (evt.getPropertyName().equals("invokeContainer")) { //$NON-NLS-1$
         // The guards skip events that arrive before createControls, after the widget is disposed,
         // or with a null value. The setText still fires the modify listener, which writes all
         // four fields back to the step.
         if (ruleProject != null && !ruleProject.isDisposed() && evt.getNewValue() != null) {
            ruleProject.setText((String)evt.getNewValue());
         }
      }
   }
}
