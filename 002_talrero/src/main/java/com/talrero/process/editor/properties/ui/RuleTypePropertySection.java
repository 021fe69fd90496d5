/*
 * Shows two radio buttons that choose between the WMRULE and BLAZERULE invoke subtypes for the
 * selected step's "ruleType" property. setInput stores the step and, for a ProcessEditor part, the
 * editor. refresh sets the radios from the property. Choosing a radio writes the subtype back
 * through the step's IPropertySource and then, when an editor and part are known, sends the page a
 * selection of the editor followed by a selection of the step. setInput must supply a step before
 * refresh, because step is used without a null check.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.utils.IPropertiesConstants;
import com.talrero.process.model.IInvokeStep;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * 
 * <pre>
 * The <code>RuleTypePropertySection</code> class provides functionality to display the rule type
 *    of a rule step.
 * </pre>
 * 
 */
public class RuleTypePropertySection extends AbstractPropertySection implements IPropertiesConstants, PropertyChangeListener
{
   private Button blazeRuleRadio;
   private Button wmRuleRadio;
   private Composite listGroup;
   private AbstractStepPart step;
   private TabbedPropertySheetPage page;
   private Composite mainComposite;
   private String ruleType;
   /**
    * Last part passed to setInput; the radio listener needs it, together with parentPart, before
    * it re-sends selections.
    */
   private IWorkbenchPart workBenchPart;
   /**
    * Set only when the input part is a ProcessEditor; while it is null the radio listener only
    * saves the property.
    */
   private ProcessEditor parentPart;
   private ModifyListener listener = new ModifyListener()
   {
      @Override
      public void modifyText(ModifyEvent arg0)
      {
         IPropertySource adapter = (IPropertySource) step.getAdapter(IPropertySource.class);
      }
   };

   /**
    * {@inheritDoc}
    * 
    */
   @Override
   public void createControls(Composite parent,
                              TabbedPropertySheetPage aTabbedPropertySheetPage)
   {
      super.createControls(parent, aTabbedPropertySheetPage);
      page = aTabbedPropertySheetPage;

      Composite composite = getWidgetFactory().createFlatFormComposite(parent);
      listGroup = getWidgetFactory().createFlatFormComposite(composite);
      FormData data = new FormData();
      // The radio row starts at FIXED_LABEL_WIDTH - 6 px; the label fills 0 to the same offset,
      // right-aligned and centred on the row.
      data.left = new FormAttachment(0, FIXED_LABEL_WIDTH - 6);
      data.bottom = new FormAttachment(100, 4);
      listGroup.setLayoutData(data);
      // Two columns, so the two radios sit side by side.
      listGroup.setLayout(new GridLayout(2, false));
   
      CLabel label = getWidgetFactory().createCLabel(composite,
         com.talrero.process.editor.properties.ui.editors.Messages.getString("RuleTypePropertySection.ruleType")); //$NON-NLS-1$
      data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(0, FIXED_LABEL_WIDTH - 6);
      data.top = new FormAttachment(listGroup, 0, SWT.CENTER);
      label.setLayoutData(data);
      label.setAlignment(SWT.RIGHT);
   
      wmRuleRadio = getWidgetFactory().createButton(listGroup,
         com.talrero.process.editor.properties.ui.editors.Messages.getString("RuleTypePropertySection.wmRuleType"), //$NON-NLS-1$
         SWT.RADIO);

      wmRuleRadio.addSelectionListener(selectRuleTypeListener);      

      blazeRuleRadio = getWidgetFactory().createButton(listGroup,
         com.talrero.process.editor.properties.ui.editors.Messages.getString("RuleTypePropertySection.blazeRuleType"), //$NON-NLS-1$
         SWT.RADIO);

      blazeRuleRadio.addSelectionListener(selectRuleTypeListener);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void refresh()
   {
      super.refresh();

      // Loads the radios from the model before the listeners are re-registered.
      setSelection();
      
      // Removing and then re-adding keeps exactly one registration of the listener per button,
      // however often refresh runs.
      blazeRuleRadio.removeSelectionListener(selectRuleTypeListener);      
      wmRuleRadio.removeSelectionListener(selectRuleTypeListener);      
      blazeRuleRadio.addSelectionListener(selectRuleTypeListener);
      wmRuleRadio.addSelectionListener(selectRuleTypeListener);

   }

   /**
    * Compares the property's toString with the enum constants' toString. WMRULE selects the wm
    * radio, and a null value or BLAZERULE selects the blaze radio. Any other value leaves both
    * radios as they were.
    */
   public void setSelection()
   {
      IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
      if (properties.getPropertyValue("ruleType") != null //$NON-NLS-1$
            && properties.getPropertyValue("ruleType").toString().equals(IInvokeStep.InvokeSubType.WMRULE.toString())) { //$NON-NLS-1$
         wmRuleRadio.setSelection(true);
         blazeRuleRadio.setSelection(false);
      } else if (properties.getPropertyValue("ruleType") == null //$NON-NLS-1$
            || properties.getPropertyValue("ruleType").toString().equals(IInvokeStep.InvokeSubType.BLAZERULE.toString())) { //$NON-NLS-1$
         blazeRuleRadio.setSelection(true);
         wmRuleRadio.setSelection(false);
      }      
   }

   /**
    * Writes the enum constant itself, not its string; if neither radio is selected, nothing is
    * written.
    */
   public void setPropertyValue()
   {
      IPropertySource properties = (IPropertySource) step.getAdapter(IPropertySource.class);
      if (wmRuleRadio.getSelection()) {
         properties.setPropertyValue("ruleType", IInvokeStep.InvokeSubType.WMRULE); //$NON-NLS-1$
      } else if (blazeRuleRadio.getSelection()) {
         properties.setPropertyValue("ruleType", IInvokeStep.InvokeSubType.BLAZERULE); //$NON-NLS-1$
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setInput(IWorkbenchPart part, ISelection selection)
   {
      super.setInput(part, selection);
      workBenchPart = part;
      if (selection instanceof IStructuredSelection)
      {
         Object input = ((IStructuredSelection) selection).getFirstElement();
         if (input instanceof AbstractStepPart)
         {
            step = (AbstractStepPart) input;
            // The page is told of the selection, and parentPart recorded, only for ProcessEditor
            // parts.
            if (part instanceof ProcessEditor)
            {
               ProcessEditor editor = (ProcessEditor) part;
               parentPart = editor;
               page.selectionChanged(part, selection);
            }

         }
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
   }

   private SelectionListener selectRuleTypeListener = new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e)
      {

         // Saves the choice first so the re-selection below sees the new rule type.
         RuleTypePropertySection.this.setPropertyValue();

         try {
            // Selecting the editor and then the step again makes the page handle the step as a
            // fresh selection. Any exception raised there is discarded.
            if(parentPart != null && workBenchPart != null){

               ISelection selection = new StructuredSelection(parentPart);
               page.selectionChanged(workBenchPart, selection);
               selection = new StructuredSelection(step);
               page.selectionChanged(workBenchPart, selection);
             }
         }
         catch (Exception ex)
         {
         }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
         // Same save and re-selection as widgetSelected.
         RuleTypePropertySection.this.setPropertyValue();

         try {
            if(parentPart != null && workBenchPart != null){
 
               ISelection selection = new StructuredSelection(parentPart);
               page.selectionChanged(workBenchPart, selection);
               selection = new StructuredSelection(step);
               page.selectionChanged(workBenchPart, selection);
             }
           
         }
         catch (Exception ex)
         {
         }
      }

   }; 
  }
