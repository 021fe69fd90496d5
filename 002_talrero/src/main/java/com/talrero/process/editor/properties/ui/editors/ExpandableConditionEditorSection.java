/*
 * Builds and drives a collapsible Eclipse Forms section that edits one process transition. The
 * header row shows the transition name, a type combo and a description box. The body is rebuilt by
 * resetClientControl to match the transition type: a condition table, the negated ELSE text, a
 * retry count, a compensating checkbox, or an empty composite. A type change is checked against
 * the source step first, then announced as a property change, and the body is rebuilt from
 * whatever type the transition holds afterwards. Description, retry count and compensating flag
 * are written straight to the transition or its source step as the user edits them.
 */
package com.talrero.process.editor.properties.ui.editors;

import com.talrero.process.editor.utils.BoldFontHolder;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IJoin.JoinType;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransition.TransitionType;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class ExpandableConditionEditorSection {
  /**
   * Style bits passed unchanged to widgetFactory.createSection when the section is built.
   */
  private int sectionStyle = 270594;

  /**
   * Localized headers for the condition table's four columns; getColumnNames exposes them in this
   * order.
   */
  private String[] columnHeaders = new String[]{
          Messages.getString("ExpandableConditionEditorSection.FieldName"),
          Messages.getString("ExpandableConditionEditorSection.Operator"),
          Messages.getString("ExpandableConditionEditorSection.ComparisonValueField"),
          Messages.getString("ExpandableConditionEditorSection.AndOr")
  };
  private String andOr[];
  private String operators[];
  private String[] typeList;
  /**
   * Display strings for the type combo. The combo index is turned back into a type through
   * TransitionType.values(), so these entries must follow the enum's declaration order from index
   * 0 onward.
   */
  private String[] transitionType = new String[]{ITransition.TransitionType.IF.toString(),
          ITransition.TransitionType.ELSE.toString(),
          ITransition.TransitionType.TIMEOUT.toString(),
          ITransition.TransitionType.RETRY.toString(),
          ITransition.TransitionType.UNSATISFIEDJOIN.toString()
  };
  private CCombo typeCombo;

  /**
   * Supplies the bold font for the transition name; dispose and finalize release it.
   */
  private BoldFontHolder boldFontHolder = null;
  protected IWmExpression tableModel;
  private CLabel transitionLabel;
  private TabbedPropertySheetWidgetFactory widgetFactory;
  /**
   * Reserved width in pixels for the description box; it is also subtracted from the section's
   * preferred width to get the title label's minimum width.
   */
  private int descriptionBoxWidth = 300;
  private Section section;
  /**
   * Receives "validateTransitionType" and "checkBox" events fired by this section; callers
   * register through addPropertyChangeListener.
   */
  private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
  /**
   * The transition being edited, shared by every listener and builder here; all edits are written
   * into it or into its source step.
   */
  private ITransition transition;

  /**
   * Table shown for IF transitions; kept in a field so the previous table can be cleaned up before
   * resetClientControl builds a new one.
   */
  ConditionEditorTable conditionTable = null;


  /**
   * Adds a property change listener to this section.
   * @param listener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.listeners.addPropertyChangeListener(listener);
  }

  /**
   * Removes a property change listener from this section.
   * @param listener
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    this.listeners.removePropertyChangeListener(listener);
  }

  /**
   * Notifies the registered listeners of a property change.
   * @param prop
   * @param old
   * @param newValue
   */
  protected void firePropertyChange(String prop, Object old, Object newValue) {
    this.listeners.firePropertyChange(prop, old, newValue);
  }

  public Section getSection() {
    return this.section;
  }

  /**
   * The string arrays are filled before createSection runs, because building the header reads
   * typeList into the combo.
   */
  @SuppressWarnings("restriction")
  public ExpandableConditionEditorSection(Composite parent,
                                          TabbedPropertySheetWidgetFactory widgetFactory, ITransition transition) {
    this.widgetFactory = widgetFactory;
    if (boldFontHolder != null) {
      boldFontHolder.dispose();
      boldFontHolder.disposeColors();
    }
    boldFontHolder = new BoldFontHolder(parent.getDisplay());
    this.transition = transition;

    // Copies the type names into the array the combo shows.
    this.typeList = new String[this.transitionType.length];
    for (int i = 0; i < this.transitionType.length; i++) {
      this.typeList[i] = this.transitionType[i].toString();
    }


    // Operator and chain-operator names are taken from the enums in declaration order, one string
    // per constant.
    this.operators = new String[IWmExpression.OperatorEnum.values().length];
    for (int i = 0; i < IWmExpression.OperatorEnum.values().length; i++) {
      this.operators[i] = IWmExpression.OperatorEnum.values()[i].toString();
    }
    this.andOr = new String[IWmExpression.ChainOperatorEnum.values().length];

    for (int i = 0; i < IWmExpression.ChainOperatorEnum.values().length; i++) {
      this.andOr[i] = IWmExpression.ChainOperatorEnum.values()[i].toString();
    }

    createSection(parent, transition);
  }


  /**
   * The header client and the body are both built before setExpanded(true), so the section already
   * holds a client when it first opens.
   */
  private Section createSection(Composite parent, ITransition transition) {
    section = widgetFactory.createSection(parent, sectionStyle);
    section.setBackgroundMode(SWT.INHERIT_DEFAULT);
    section.addExpansionListener(this.expansionListener);
    // The header composite becomes the section's text client, so it sits in the title bar and is
    // not replaced when the body is rebuilt.
    final Composite sectionTextClient = createTitleDescriptionSection(section);
    section.setTextClient(sectionTextClient);
    resetClientControl(section);
    section.setExpanded(true);
    return section;
  }

  /**
   * Lays out the header on a four-column grid: the name label fills the first row, and the type
   * label, combo, description label and description box fill the second.
   */
  private Composite createTitleDescriptionSection(Section section) {


    Composite sectionTextClient = new Composite(section, SWT.NONE);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    sectionTextClient.setLayoutData(gd);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    gridLayout.makeColumnsEqualWidth = false;
    sectionTextClient.setLayout(gridLayout);

    // Transition label
    transitionLabel = new CLabel(sectionTextClient, SWT.NONE);
    // Shows the transition name in bold, using a font derived from the section's own font.
    transitionLabel.setText(transition.getName());
    transitionLabel.setFont(boldFontHolder.getBoldFont(section.getFont()));
    gd =
            new GridData(SWT.FILL, SWT.FILL, true, false);
    // Example: if the section's preferred width is 500, the title's minimum width is 500 - 300 =
    // 200.
    int titleWidth = section.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - descriptionBoxWidth;
    gd.minimumWidth = titleWidth;
    gd.horizontalSpan = 4;
    transitionLabel.setLayoutData(gd);

    // Combo Box to select Transition Type
    CLabel typeLabel = new CLabel(sectionTextClient, SWT.NONE);
    // Type label and combo come first in the second row, so they take columns one and two.
    typeLabel.setText(Messages.getString("ExpandableConditionEditorSection.TypeLabel"));
    typeLabel.setToolTipText(Messages.getString("ExpandableConditionEditorSection.typeLabel.tooltip"));
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    typeLabel.setLayoutData(gd);

    // The combo gets the shared selection listener, which validates every type the user picks
    // before it is applied.
    this.typeCombo = new CCombo(sectionTextClient, SWT.BORDER);
    this.typeCombo.setItems(this.typeList);
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    this.typeCombo.setLayoutData(gd);
    this.typeCombo.addSelectionListener(this.selectionListener);

    // an invoke step of task or manual invoke type cannot keep a retry
    // transition, so it falls back to IF
    try {
      // The combo index is the type's ordinal, relying on the ordering rule on transitionType. Any
      // exception raised from here to the end of the block is swallowed, so the combo keeps
      // whatever selection it had reached.
      this.typeCombo.select(((TransitionType) transition.getType()).ordinal());


      // Besides updating the combo, this rewrites the model, so a TASK or MANUAL invoke step's
      // RETRY transition is stored as IF from the moment the section opens.
      if ((((transition.getSource() instanceof IInvokeStep)))) {
        IInvokeStep srcStep = (IInvokeStep) transition.getSource();
        if (((srcStep.getInvokeType().equals(IInvokeStep.InvokeType.TASK))
                || srcStep.getInvokeType().equals(IInvokeStep.InvokeType.MANUAL))
                && transition.getType().equals(TransitionType.RETRY)) {
          this.typeCombo.select(ITransition.TransitionType.IF.ordinal());
          transition.setType(TransitionType.IF);
        }
      }
    } catch (Exception e) {

    }

    // Description of transition
    CLabel descriptionLabel = new CLabel(sectionTextClient, SWT.NONE);
    // The description label is indented by ten pixels to separate it from the combo in the same
    // row.
    descriptionLabel.setText(Messages.getString("ExpandableConditionEditorSection.DescriptionLabel"));
    descriptionLabel.setToolTipText(Messages.getString("ExpandableConditionEditorSection.descriptionLabel.tooltip"));
    gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
    gd.horizontalIndent = 10;
    descriptionLabel.setLayoutData(gd);

    // The modify listener is attached before the initial text is set, so setting the text fires it
    // once and writes the same description back into the transition.
    Text descriptionTextBox = new Text(sectionTextClient, SWT.BORDER);
    gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.minimumWidth = descriptionBoxWidth;
    descriptionTextBox.setLayoutData(gd);
    descriptionTextBox.addModifyListener(this.modifyListener);
    // If setText throws, for example on a null description, the exception is swallowed and the box
    // stays empty.
    try {
      descriptionTextBox.setText(transition.getDescription());
    } catch (Exception e) {
    }


    return sectionTextClient;
  }

  /**
   * Builds the RETRY body on three columns: a label naming the source step, a count box, and a
   * unit label.
   */
  protected Composite getRetryComposite() {
    Composite composite = widgetFactory.createFlatFormComposite(section);
    GridLayout layout = new GridLayout(3, false);
    composite.setLayout(layout);

    // Max Retries Step
    String text =
                  Messages.getString("ExpandableConditionEditorSection.MaxIterationAllowed",
                                     new Object[]{transition.getSource().getName()});
    // The message is formatted with the source step's name as its only argument.
    CLabel label = widgetFactory.createCLabel(composite, text);
    label.setToolTipText(Messages.getString("ExpandableConditionEditorSection.maxIterationAllowed.tooltip"));
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));

    // Iterations Allowed

    Text textBox =
                   widgetFactory.createText(composite,
                                            new Integer(transition.getSource().getRetryValue()).toString());
    // Each keystroke is parsed and written to the source step's retry value. Example: "12" stores
    // 12 and "" stores 0, while "1a" or a number beyond int range opens an error dialog and leaves
    // the stored value unchanged.
    textBox.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        String textValue = ((Text) e.getSource()).getText();
        int value = 0;
        try {
          // An empty box counts as zero instead of as a parse error.
          if ((textValue == null) || textValue.equals("")) {
            value = 0;
          } else {
            value = new Integer(textValue);
          }
        } catch (Exception e1) {
          // On a parse failure the method returns before setRetryValue, so the source step keeps
          // its last valid count.
          MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                  Messages.getString("ExpandableConditionEditorSection.RetryMustBeInt.windowTitle"),
                                  Messages.getString("ExpandableConditionEditorSection.RetryMustBeInt"));
          return;
        }

        // A negative entry such as "-3" parses and is stored as is; nothing here checks the range.
        ExpandableConditionEditorSection.this.transition.getSource().setRetryValue(value);
      }
    });

    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    // Fixes the count box at 100 pixels wide.
    data.widthHint = 100;
    textBox.setOrientation(SWT.RIGHT_TO_LEFT);
    textBox.setLayoutData(data);

    // Retry unit of measure
    CLabel label2 =
                    widgetFactory.createCLabel(composite, " "
                                                          + Messages.getString("ExpandableConditionEditorSection.RetryUOM"));
    label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));

    return composite;
  }


  /**
   * Builds the ERROR body. Only a container source step gets the compensating checkbox; any other
   * source gets an empty composite.
   */
  protected Composite getErrorComposite(Section section) {

    Composite composite = widgetFactory.createFlatFormComposite(section);
    GridLayout layout = new GridLayout(3, false);
    composite.setLayout(layout);

    // Only IContainerStep have the option to make error transition as
    // compensating one
    if (!(transition.getSource() instanceof IContainerStep)) {
      return composite;
    }

    final Button checkBox =
                            widgetFactory.createButton(composite,
                                                       Messages.getString("ErrorEditor.isCompensating"),
                                                       SWT.CHECK);
    // The flag lives on the source step as the extended property "isCompensating". parseBoolean
    // yields false when the property is absent or is anything other than "true" in any letter
    // case.
    boolean selected =
                       Boolean.parseBoolean(transition.getSource().getExtendedProperty("isCompensating"));
    checkBox.setSelection(selected);

    // for UI
    transition.setIsCompensating(selected);

    GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    data.widthHint = 100;
    checkBox.setLayoutData(data);
    checkBox.setToolTipText(Messages.getString("ErrorEditor.isCompensating.tooltip"));
    // Each toggle updates both the transition and the source step, so the two copies of the flag
    // stay equal, and then notifies listeners.
    checkBox.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        boolean selected = ((Button) e.widget).getSelection();
        Object oldValue = ExpandableConditionEditorSection.this.transition.getIsCompensating();
        // set to transition for UI consistency
        ExpandableConditionEditorSection.this.transition.setIsCompensating(selected);
        // set to transition source as extended property
        ((IStep) ExpandableConditionEditorSection.this.transition.getSource()).setExtendedProperty("isCompensating",
                                                                                                   Boolean.toString(selected));
        // The old value is read before setIsCompensating runs. PropertyChangeSupport drops an
        // event whose old and new values are equal and non-null.
        ExpandableConditionEditorSection.this.firePropertyChange("checkBox",
                                                                 oldValue,
                                                                 selected);
      }

    });

    return composite;
  }

  /**
   * Builds the ELSE body as one sentence listing what must be false for ELSE to apply, taken from
   * the source step's other outbound transitions. Example: with outbound IF "a > 1", RETRY and
   * ELSE, the text is NotCondition("a > 1") followed by " " + And and then RetryNotExceeded(step
   * name, retry value).
   */
  protected Composite getElseConditionText() {

    StringBuffer textBuffer = new StringBuffer();
    ITransitionSource sourceStep = this.transition.getSource();
    String stepName = sourceStep.getName();
    List<ITransition> transitions = sourceStep.getOutboundTransitions();
    // Transitions are visited in list order. ELSE, TIMEOUT and UNSATISFIEDJOIN add nothing.
    for (int i = 0; i < transitions.size(); i++) {
      ITransition trans = transitions.get(i);
      switch ((TransitionType) trans.getType()) {
        case IF:
          // An IF with a null condition, or one whose text is empty, is skipped, so it does not
          // add a dangling And.
          if ((trans.getCondition() != null) && !trans.getCondition().toString().equals("")) {
            if (textBuffer.length() > 0) {
              textBuffer.append(" " + Messages.getString("ExpandableConditionEditorSection.And"));
            }
            textBuffer.append(Messages.getString("ExpandableConditionEditorSection.NotCondition",
                                                 new Object[]{trans.getCondition()
                                                                   .toString()
                                                                   .trim()}));
          }
          break;
        case RETRY:
          // The And separator goes before a clause only when text is already in the buffer, so the
          // sentence never begins with it.
          if (textBuffer.length() > 0) {
            textBuffer.append(" " + Messages.getString("ExpandableConditionEditorSection.And"));
          }
          textBuffer.append(Messages.getString("ExpandableConditionEditorSection.RetryNotExceeded",
                                               new Object[]{
                                                            stepName,
                                                            sourceStep.getRetryValue(),
                                               }));
          break;

        case ERROR:
          if (textBuffer.length() > 0) {
            textBuffer.append(" " + Messages.getString("ExpandableConditionEditorSection.And"));
          }
          textBuffer.append(Messages.getString("ExpandableConditionEditorSection.NoExecutionError",
                                               new Object[]{stepName}));
          break;
        default:
          break;
      }
    }
    // The composite is created even when nothing was collected, so the section always gets a
    // client, possibly an empty one.
    Composite composite = widgetFactory.createFlatFormComposite(section);

    // The label and its layout are added only when at least one clause exists.
    if ((textBuffer != null) && (textBuffer.length() > 0)) {
      GridLayout layout = new GridLayout();
      composite.setLayout(layout);
      CLabel label = new CLabel(composite, SWT.NONE);
      label.setText(textBuffer.toString());
      label.setLayout(new GridLayout());
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      label.setLayoutData(data);
    }

    return composite;
  }

  /**
   * Rebuilds the body from the transition's current type, for callers that change the model from
   * outside this section.
   */
  public void refreshSection() {
    resetClientControl(this.section);
  }

  /**
   * The current client is disposed first and the new body is chosen by the transition type.
   * TIMEOUT and UNSATISFIEDJOIN get an empty composite. A type that no case handles leaves
   * clientControl null, so the section is left without a body.
   */
  protected void resetClientControl(Section section) {
    Composite clientControl = null;
    if (section.getClient() != null) {
      section.getClient().dispose();
    }
    switch ((TransitionType) transition.getType()) {
      case IF:
        // The previous table is cleaned up before it is replaced, because its composite was
        // already disposed along with the old client.
        if (this.conditionTable != null) {
          this.conditionTable.cleanup();
        }
        // The table edits the transition's condition in the context of its source step.
        this.conditionTable =
                              new ConditionEditorTable(section, transition.getSource(),
                                                       transition.getCondition(), false);
        clientControl = this.conditionTable.createTableComposite();
        break;
      case ELSE:
        clientControl = getElseConditionText();
        break;
      case TIMEOUT:
        clientControl = widgetFactory.createFlatFormComposite(section);
        break;
      case RETRY:
        clientControl = getRetryComposite();
        break;
      case UNSATISFIEDJOIN:
        clientControl = widgetFactory.createFlatFormComposite(section);
        break;
      case ERROR:
        clientControl = getErrorComposite(section);
        break;

      default:
        break;
    }
    // Layout is skipped once the section is disposed. After the new client is set, the section is
    // packed and its parent is laid out again so the form's size follows the new body.
    if ((section != null) && !section.isDisposed()) {
      if (clientControl != null) {
        section.layout(new Control[]{clientControl});
        section.setClient(clientControl);
        ((Composite) section.getClient()).layout(true, true);
      }
      section.pack();
      section.getParent().layout(true, true);
    }
  }

  /**
   * Builds a timeout editor for the source step's timeout, drawn on the section's title-bar
   * gradient colour. No type case in resetClientControl calls it.
   */
  protected Composite createTimeoutComposite(Section section) {
    ITransitionSource transitionSource = transition.getSource();
    TimeoutEditor editor =
                           new TimeoutEditor(section, transitionSource.getTimeout(), transitionSource);
    editor.setBackgroundColor(section.getTitleBarGradientBackground());
    Composite timeoutComp = editor.create();
    timeoutComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
                                           false));
    return timeoutComp;
  }

  /**
   * Runs when the user picks a type in the header combo. It rejects the choices the source step
   * does not allow, each with an error dialog and the combo reset to the current type.
   */
  private SelectionListener selectionListener = new SelectionListener() {

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      if (e.getSource() instanceof CCombo) {
        CCombo combo = (CCombo) e.getSource();
        // The combo index is used directly as a TransitionType ordinal, relying on the ordering
        // rule on transitionType.
        int idx = combo.getSelectionIndex();
        TransitionType[] types = TransitionType.values();
        TransitionType selectedType = types[idx];


        // If the source step for the transition is a RECEIVE block, validate that
        // the user is not selecting 'Timeout' transition type.
        if ((ExpandableConditionEditorSection.this.transition.getSource() instanceof IEvent)
                && ((IEvent) ExpandableConditionEditorSection.this.transition.getSource())
                                                                             .getEventType()
                                                                             .equals(IEvent.EventType.START)) {
          // Rule checked here: a START event source cannot take a TIMEOUT transition.
          if (selectedType.equals(ITransition.TransitionType.TIMEOUT)) {
            MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                    Messages.getString("ExpandableConditionEditorSection.NoTimeoutOnReceive.windowTitle"),
                                    Messages.getString("ExpandableConditionEditorSection.NoTimeoutOnReceive"));
            combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
            return;
          }
        }

        // Rule checked here: a TASK or MANUAL invoke source cannot take a RETRY transition.
        if (ExpandableConditionEditorSection.this.transition.getSource() instanceof IInvokeStep) {
          IInvokeStep invokeStep =
                                   (IInvokeStep) ExpandableConditionEditorSection.this.transition.getSource();
          InvokeType invokeType = invokeStep.getInvokeType();

          // TASK and MANUAL invokes are checked here, matching the RETRY fallback applied when
          // the section is built.
          if ((invokeType.compareTo(IInvokeStep.InvokeType.TASK) == 0)
                  || (invokeType.compareTo(IInvokeStep.InvokeType.MANUAL) == 0)) {
            if (selectedType.equals(ITransition.TransitionType.RETRY)) {
              MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                      Messages.getString("ExpandableConditionEditorSection.NoTimeoutOnReceive.windowTitle"),
                                      Messages.getString("ExpandableConditionEditorSection.NoStepIterationOnTask"));
              combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
              return;
            }
          }
        }

        // Validate Non-Join Target Transition should not be having Unsatisfied Join as type
        if (((ITransitionTarget) ExpandableConditionEditorSection.this.transition.getSource()).getJoin() == null) {
          if (selectedType.equals(ITransition.TransitionType.UNSATISFIEDJOIN)) {
            MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                    Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnNonJoinSteps.windowTitle"),
                                    Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnNonJoinSteps"));
            combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
            return;
          }
          // Validate Non-Join Target Transition should not be having Timeout as type
          else if (selectedType.equals(ITransition.TransitionType.TIMEOUT)) {
            MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                    Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnNonJoinSteps.windowTitle"),
                                    Messages.getString("ExpandableConditionEditorSection.NoTimeoutTransitionOnNonJoinSteps"));
            combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
            return;
          }
        } else {
          // With a join, TIMEOUT is allowed only for PRT_AND and PRT_COMPLEX joins.
          if (!(((ITransitionTarget) ExpandableConditionEditorSection.this.transition.getSource()).getJoin().getType().equals(JoinType.PRT_AND) || ((ITransitionTarget) ExpandableConditionEditorSection.this.transition.getSource()).getJoin()
                                                                                                                                                                                                               .getType()
                                                                                                                                                                                                               .equals(JoinType.PRT_COMPLEX))) {
            // Validate Non-AND Join Target Transition should not be having Timeout as type
            if (selectedType.equals(ITransition.TransitionType.TIMEOUT)) {
              MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                      Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnNonJoinSteps.windowTitle"),
                                      Messages.getString("ExpandableConditionEditorSection.NoTimeoutTransitionOnNonJoinSteps"));
              combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
              return;
            }
          }

          // Validate Multi-Merge-Join OR Join should not have Unsatisfied Join type Transition
          if (((ITransitionTarget) ExpandableConditionEditorSection.this.transition.getSource()).getJoin().getType() == JoinType.PRT_MULTIMERGE_OR) {
            if (selectedType.equals(ITransition.TransitionType.UNSATISFIEDJOIN)) {
              MessageDialog.openError(ExpandableConditionEditorSection.this.section.getShell(),
                                      Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnMultiMergeORJoinSteps.windowTitle"),
                                      Messages.getString("ExpandableConditionEditorSection.NoUnsatifiedJoinOnMultiMergeORJoinSteps"));
              combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
              return;
            }
          }
        }
        // This section does not set the new type itself; it only announces it.
        // PropertyChangeSupport skips the event when the old and new types are equal and non-null.
        ExpandableConditionEditorSection.this.firePropertyChange("validateTransitionType",
                                                                 ExpandableConditionEditorSection.this.transition.getType(),
                                                                 selectedType);
        // Re-reading the type after the listeners return makes the combo show whatever type the
        // transition actually holds, so a change the listeners did not apply is undone on screen.
        combo.select(((TransitionType) ExpandableConditionEditorSection.this.transition.getType()).ordinal());
        // Both branches rebuild the body. A collapsed section is also laid out and expanded, so
        // the new body is visible at once.
        if (ExpandableConditionEditorSection.this.section.isExpanded()) {
          resetClientControl(ExpandableConditionEditorSection.this.section);
        } else {
          resetClientControl(ExpandableConditionEditorSection.this.section);
          ((Composite) ExpandableConditionEditorSection.this.section.getClient()).layout(true,
                                                                                         true);
          ExpandableConditionEditorSection.this.section.setExpanded(true);
        }
      }
    }
  };


  // Listener for the description field
  private ModifyListener modifyListener = new ModifyListener() {
    @Override
    public void modifyText(ModifyEvent evt) {
      Text text = (Text) evt.getSource();
      // Every keystroke overwrites the transition's description with the whole text.
      ExpandableConditionEditorSection.this.transition.setDescription(text.getText());
    }
  };


  /**
   * Rebuilds the body just before the section opens, so an expanded section always reflects the
   * current type and model. Collapsing keeps the existing body and only repacks.
   */
  private IExpansionListener expansionListener = new IExpansionListener() {

    @Override
    public void expansionStateChanged(ExpansionEvent e) {

    }

    @Override
    public void expansionStateChanging(ExpansionEvent e) {
      Section section = (Section) e.getSource();
      // getState is the state being entered, so true means the section is about to expand.
      if (e.getState()) {
        resetClientControl(section);
      }
      ((Composite) section.getClient()).layout(true, true);
      section.pack();
      section.getParent().pack();
    }

  };

  public ITransition getTransition() {
    return this.transition;
  }

  /**
   * Get the column names for this condition
   *
   * @return list of columns
   */
  public List getColumnNames() {
    // Returns a fixed-size list backed by the header array.
    return Arrays.asList(this.columnHeaders);
  }

  /**
   * Releases the bold font and the section widget; both steps run only while the font holder is
   * present.
   */
  public void dispose() {
    if (boldFontHolder != null) {
      boldFontHolder.dispose();
      if ((section != null) && !section.isDisposed()) {
        section.dispose();
      }
    }
  }

  /**
   * Releases the font holder and its colours when the object is collected.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (boldFontHolder != null) {
      boldFontHolder.dispose();
      boldFontHolder.disposeColors();
    }
  }
}
