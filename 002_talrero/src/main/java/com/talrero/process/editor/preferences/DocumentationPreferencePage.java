/*
 * Shows an editable tree of documentation field names grouped by group enum, backed by the
 * registry that getDocumentationRegistry fetches from the plugin. The content provider turns the
 * registry into group nodes and each group into its fields. The label provider draws icons and
 * toString text, and the text cell editor lets field nodes be renamed through applyValue. The tree
 * selection sets selectedGroup or selectedField, which enables Add or Remove. init loads the
 * registry, OK saves it, and Cancel and Defaults reload it, so edits stay in memory until then;
 * import merges fields from a chosen XML file, and export saves and then copies the registry's
 * file.
 */
package com.talrero.process.editor.preferences;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IDocumentationField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DocumentationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private Tree tree;
    private TreeViewer treeViewer;
    /**
     * Set by the selection listener together with selectedGroup, one of them being cleared each
     * time; addNewField also sets it to the new field while leaving selectedGroup, so the next
     * applyValue renames that new field.
     */
    private IDocumentationField selectedField;
    private IDocumentationField.DocumentationGroupEnum selectedGroup;
    /**
     * The only cell editor, for column 0; committing it calls applyValue through the listener
     * added in createContents.
     */
    private TextCellEditor textEditor;
    private Button addItem;
    private Button removeItem;
    private Button importButton;
    private Button exportButton;
    /**
     * Kept only so the import, export and message dialogs have a shell to open on.
     */
    private Composite parent;

    public DocumentationPreferencePage() {
        super();
    }

    public DocumentationPreferencePage(String title) {
        super(title);
    }

    public DocumentationPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected Control createContents(Composite parent) {
        this.parent = parent;
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        treeToolbar(composite);

        Composite treeComposite = new Composite(composite, SWT.NONE);
        treeComposite.setLayout(new GridLayout());
        treeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // SWT.SINGLE allows one selected item, so getFirstElement in the listeners below covers
        // the whole selection.
        tree = new Tree(treeComposite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalSpan = 2;
        data.heightHint = 150;
        tree.setLayoutData(data);
        treeViewer = new TreeViewer(tree);
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // An empty selection has a null first element, which matches neither branch, so
                // the previous selectedGroup or selectedField and the button states stay as they
                // were.
                if (event.getSelection() != null) {
                    Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    // A group node can receive new fields but cannot itself be removed, so only
                    // Add is enabled.
                    if (selection instanceof IDocumentationField.DocumentationGroupEnum) {
                        selectedGroup = (IDocumentationField.DocumentationGroupEnum) selection;
                        selectedField = null;
                        addItem.setEnabled(true);
                        removeItem.setEnabled(false);
                    } else if (selection instanceof IDocumentationField) {
                        selectedField = (IDocumentationField) selection;
                        selectedGroup = null;
                        addItem.setEnabled(false);
                        removeItem.setEnabled(true);
                    }
                }
            }
        });

        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                // Double-click toggles the clicked node by one level instead of opening an editor.
                ISelection selection = treeViewer.getSelection();
                Object obj = ((IStructuredSelection) selection).getFirstElement();

                if (treeViewer.getExpandedState(obj)) {
                    treeViewer.collapseToLevel(obj, 1);
                } else {
                    treeViewer.expandToLevel(obj, 1);
                }
            }
        });

        // With hash lookup the viewer maps elements to tree items by equals and hashCode, so
        // groups and fields are found by those methods rather than by identity.
        treeViewer.setUseHashlookup(true);

        CellEditor[] cellEditor = new CellEditor[1];
        textEditor = new TextCellEditor(tree);
        textEditor.addListener(new ICellEditorListener() {

            public void applyEditorValue() {
                applyValue();
            }

            public void cancelEditor() {
                treeViewer.cancelEditing();
            }

            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            }
        });
        cellEditor[0] = textEditor;

        // The single column property "fieldName" is passed to the cell modifier, which ignores the
        // property name.
        treeViewer.setCellEditors(cellEditor);
        treeViewer.setCellModifier(new GlobalDocumentationCellModifier());
        treeViewer.setColumnProperties(new String[] { "fieldName" });
        treeViewer.setContentProvider(new GlobalDocumentationContentProvider());
        treeViewer.setLabelProvider(new GlobalDocumentationLabelProvider());
        // The registry is the input, so the roots are its groups and each group's children are its
        // fields, as the content provider below defines.
        treeViewer.setInput(getDocumentationRegistry());
        treeViewer.expandAll();

        importExportButtonBar(composite);
        
        // Hides the Restore Defaults and Apply buttons, so changes are kept only through OK
        // (performOk) or dropped through Cancel.
        noDefaultAndApplyButton();

        return composite;
    }

    private void treeToolbar(Composite composite) {
        Composite buttonsComposite = new Composite(composite, 8388608);

        buttonsComposite.setLayout(new GridLayout(2, true));
        buttonsComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));

        addItem = new Button(buttonsComposite, SWT.PUSH);
        addItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        addItem.setText(Messages.getString("DocumentationPreferencePage.AddButtonLabel")); //$NON-NLS-1$
        addItem.setToolTipText(Messages.getString("DocumentationPreferencePage.AddButtonToolTip")); //$NON-NLS-1$
        addItem.addSelectionListener(listener);
        // Add and Remove stay disabled until the tree selection enables one of them.
        addItem.setEnabled(false);

        removeItem = new Button(buttonsComposite, SWT.PUSH);
        removeItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        removeItem.setText(Messages.getString("DocumentationPreferencePage.RemoveButtonLabel")); //$NON-NLS-1$
        removeItem.setToolTipText(Messages.getString("DocumentationPreferencePage.RemoveButtonToolTip")); //$NON-NLS-1$
        removeItem.addSelectionListener(listener);
        removeItem.setEnabled(false);
    }
    
    private void importExportButtonBar(Composite composite) {
        Composite buttonsComposite = new Composite(composite, 8388608);

        buttonsComposite.setLayout(new GridLayout(2, true));
        buttonsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        importButton = new Button(buttonsComposite, SWT.PUSH);
        importButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        importButton.setText(Messages.getString("DocumentationPreferencePage.ImportButtonLabel")); //$NON-NLS-1$
        importButton.setToolTipText(Messages.getString("DocumentationPreferencePage.ImportButtonToolTip")); //$NON-NLS-1$
        importButton.addSelectionListener(listener);
        
        exportButton = new Button(buttonsComposite, SWT.PUSH);
        exportButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        exportButton.setText(Messages.getString("DocumentationPreferencePage.ExportButtonLabel")); //$NON-NLS-1$
        exportButton.setToolTipText(Messages.getString("DocumentationPreferencePage.ExportButtonToolTip")); //$NON-NLS-1$
        exportButton.addSelectionListener(listener);
    }

    /**
     * One adapter serves all four buttons and dispatches on the source widget; as a field
     * initializer it exists before createContents attaches it.
     */
    SelectionAdapter listener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            Widget widget = event.widget;
            if (widget.equals(addItem)) {
                addNewField();
            } else if (widget.equals(removeItem)) {
                removeField();
            } else if (widget.equals(importButton)) {
                // The tree is refreshed only when the import added at least one field.
                if (importFields()) {
                    treeViewer.refresh();
                }
            } else if (widget.equals(exportButton)) {
                exportFields();
            }
        }
    };

    private boolean importFields() {
        boolean imported = false;
        
        DocumentationRegistry currentRegistry = getDocumentationRegistry();
        File propFile = currentRegistry.getPropertiesFile();
      
       FileDialog fileDialog = new FileDialog(parent.getShell());
       
       fileDialog.setText(Messages.getString("DocumentationPreferencePage.importDialogTitle")); //$NON-NLS-1$
       // The current registry file's name is offered as the default file name in the dialog.
       fileDialog.setFileName(propFile.getName());
       fileDialog.setFilterExtensions (new String [] {"*.xml"});
       fileDialog.setFilterNames(new String [] {"*.xml"});
       fileDialog.getParent().pack();
       // open returns the chosen path, or null if the user cancels, in which case nothing is
       // imported and false is returned.
       String directory = fileDialog.open();
       
       String importFilePath = propFile.getAbsolutePath();
       if (directory != null) {
           importFilePath = directory.toString();
           // The chosen file is read into a separate registry, and each of its fields is passed to
           // the current registry's addField; how duplicates are handled is up to addField. The
           // result is true when the file held at least one field.
           DocumentationRegistry tempRegistry = new DocumentationRegistry(importFilePath);
           tempRegistry.load();
           
           List<IDocumentationField> fieldList = tempRegistry.getAllFields();
           ListIterator<IDocumentationField> iter = fieldList.listIterator();
           while (iter.hasNext()) {
               IDocumentationField field = iter.next();
               currentRegistry.addField(field);
               imported = true;
           }
           return imported;
       } else {
           return imported;
       }
    }
    
    private boolean exportFields() {
        boolean exported = false;
        // With no fields, an information dialog is shown and false is returned without opening a
        // file dialog.
        if (getDocumentationRegistry().getAllFields().isEmpty()) {
            MessageDialog.openInformation(parent.getShell(),
                    Messages.getString("DocumentationPreferencePage.nothingToExport.windowTitle"),
                    Messages.getString("DocumentationPreferencePage.nothingToExport"));
            return false;
        }
        
        // Saving first brings the file on disk up to date with in-memory edits, because the export
        // copies that file's bytes rather than writing the fields again.
        getDocumentationRegistry().save();
       File propFile = getDocumentationRegistry().getPropertiesFile();
       
       // If the registry still has no file after saving, the export returns false without any
       // message.
       if ((propFile != null) && (propFile.exists())) {
           FileDialog fileDialog = new FileDialog(parent.getShell());
           
           fileDialog.setText(Messages.getString("DocumentationPreferencePage.exportDialogTitle")); //$NON-NLS-1$
           fileDialog.setFileName(propFile.getName());
           fileDialog.setFilterExtensions (new String [] {"*.xml"});
           fileDialog.setFilterNames(new String [] {"*.xml"});
           fileDialog.getParent().pack();
           String directory = fileDialog.open();
           
           String exportFilePath = propFile.getAbsolutePath();
           if (directory != null) {
               exportFilePath = directory.toString();
               File saveFile = new File(exportFilePath);
               
               try {
                   // The whole file is read into memory and written to the chosen path, replacing
                   // any file already there. exported becomes true only when the bytes are
                   // non-null and the write finishes; the stream is closed even if the write
                   // throws.
                   byte[] fileByteArray = BpdUtil.getFileAsByteArray(propFile);
                   if (fileByteArray != null) {
                       FileOutputStream outputStream = new FileOutputStream(saveFile);
                       try {
                           outputStream.write(fileByteArray);
                       } finally {
                           outputStream.close();
                       }
                       exported = true;
                   }
                   return exported;
                   
               }
               catch (IOException e) {
                   // An IOException is printed, and control falls through to the final return with
                   // exported still false.
                   e.printStackTrace();
               }
           } else {
               return exported;
           }
           
       } else {
           return false;
       }
       return exported;
    }
    
    private void addNewField() {
        if (selectedGroup != null) {
            // The new field starts with an empty name, and editElement opens the text editor on it
            // at once; committing an empty name makes applyValue remove the field again.
            selectedField = new DocumentationField(selectedGroup, ""); //$NON-NLS-1$
            getDocumentationRegistry().addField(selectedField);
            treeViewer.refresh();
            // Makes the new field visible under its group so that editElement can find its tree
            // item.
            treeViewer.expandToLevel(selectedField, 0);
            treeViewer.editElement(selectedField, 0);
        }
    }

    private void removeField() {
        if (selectedField != null) {
            getDocumentationRegistry().removeField(selectedField);
            treeViewer.refresh();
        }
    }

    private void applyValue() {
        if (selectedField != null) {
            // Commit logic: a null or empty value removes the field. Otherwise the same name is
            // looked up in the field's group. If none exists, the field is renamed. If a different
            // field has that name, the editor reopens and the name is kept; for example, renaming
            // "Owner" to an existing "Author" reopens the editor with "Owner" still stored. If the
            // match is the field itself, nothing changes.
            if ((textEditor.getValue() != null) && (!textEditor.getValue().equals(""))) { //$NON-NLS-1$
                IDocumentationField existingField = getDocumentationRegistry().getFieldByGroupAndName(
                        selectedField.getParent(), textEditor.getValue().toString());
                if (existingField == null) {
                    selectedField.setName(textEditor.getValue().toString());
                } else {
                    if (!existingField.equals(selectedField)) {
                        treeViewer.editElement(selectedField, 0);
                    }
                }
                // refresh(true) also updates labels, which is needed because isLabelProperty
                // always returns false.
                treeViewer.refresh(true);
            } else {
                getDocumentationRegistry().removeField(selectedField);
                treeViewer.refresh();
            }
        }
    }

    public void init(IWorkbench workbench) {
        // Loads the registry before createContents builds the tree from it.
        getDocumentationRegistry().load();
    }

    /**
     * Fetched from the plugin's default instance on each call; the page caches no reference.
     */
    public DocumentationRegistry getDocumentationRegistry() {
        return ProcessEditorPlugin.getDefault().getDocumentationRegistry();
    }

    @Override
    public boolean performOk() {
        // Writes the in-memory edits to the registry file before the page closes.
        getDocumentationRegistry().save();
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        // Reloading discards unsaved edits; the tree is refreshed so it shows the reloaded fields.
        getDocumentationRegistry().load();
        treeViewer.refresh(true);
        super.performDefaults();
    }

    @Override
    public boolean performCancel() {
        // Reloading on cancel drops every add, remove or rename made since the last load or save.
        getDocumentationRegistry().load();
        return super.performCancel();
    }

    private class GlobalDocumentationContentProvider implements ITreeContentProvider {

        IDocumentationField.DocumentationGroupEnum input;
        
        public Object[] getElements(Object inputElement) {
            // The roots are simply the children of the input, that is, the registry's groups.
            return getChildren(inputElement);
        }

        public void dispose() {        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            viewer.refresh();
        }
        
        /**
         * Registry to groups, and group to that group's fields, looked up through
         * getDocumentationRegistry rather than the viewer input; any other element gets an empty
         * array, so fields are leaves.
         */
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof DocumentationRegistry) {
                return ((DocumentationRegistry) parentElement).listGroups();
            } else if (parentElement instanceof IDocumentationField.DocumentationGroupEnum) {
                IDocumentationField.DocumentationGroupEnum stepType = (IDocumentationField.DocumentationGroupEnum) parentElement;
                return getDocumentationRegistry().listDocumentationForType(stepType);
            }
            
            return new String[0];
        }

        /**
         * The viewer uses these parents to build the path when expanding or revealing a field: a
         * field's parent is its group, a group's parent is the registry, and the registry is
         * returned as its own parent.
         */
        public Object getParent(Object element) {
            if (element instanceof DocumentationRegistry) {
                return ((DocumentationRegistry) element);
            } else if (element instanceof IDocumentationField.DocumentationGroupEnum) {
                return getDocumentationRegistry();
            } else if (element instanceof IDocumentationField) {
                return ((IDocumentationField)element).getParent();
            }
            return element;
        }

        /**
         * A group has children only when it has at least one field, and the registry only when it
         * lists at least one group; fields always return false.
         */
        public boolean hasChildren(Object element) {
            if (element instanceof IDocumentationField.DocumentationGroupEnum) {
                if (getDocumentationRegistry().listDocumentationForType(((IDocumentationField.DocumentationGroupEnum) element)).length > 0) {
                    return true;
                }
            } else {
                if (element instanceof DocumentationRegistry) {
                    if (((DocumentationRegistry) element).listGroups().length > 0) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    private class GlobalDocumentationLabelProvider implements ILabelProvider {
        public Image getImage(Object element) {
            // The five listed groups get fixed icons from the plugin; any other group constant
            // reaches default and gets no image.
            if (element instanceof IDocumentationField.DocumentationGroupEnum) {
                switch((IDocumentationField.DocumentationGroupEnum)element) {
                    case PROCESS: return ProcessEditorPlugin.getDefault().getImage("classic-process-icon-mod-13x15.png"); //$NON-NLS-1$
                    case EVENT: return ProcessEditorPlugin.getDefault().getImage("palette_start_none_event_16x16.png"); //$NON-NLS-1$
                    case BPMN_TASK: return ProcessEditorPlugin.getDefault().getImage("palette_task_basic_26x16.png"); //$NON-NLS-1$
                    case GATEWAY: return ProcessEditorPlugin.getDefault().getImage("16.gateway.png"); //$NON-NLS-1$
                    case SWIMLANE: return ProcessEditorPlugin.getDefault().getImage("16.pool.png"); //$NON-NLS-1$
                    default: break;
                }
            } else if (element instanceof IDocumentationField) {
                // Every field node shares one icon.
                return ProcessEditorPlugin.getDefault().getImage("global_document.gif"); //$NON-NLS-1$
            }
            return null;
        }

        public String getText(Object element) {
            if (element != null) {
                // Groups and fields are labelled by their toString.
                return element.toString();
            }
            return null;
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        /**
         * Returning false means property-based updates never redraw a label, so the page uses full
         * refreshes instead.
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

    }

    private class GlobalDocumentationCellModifier implements ICellModifier {

        /**
         * Group nodes cannot be edited; every other element, including fields, can.
         */
        public boolean canModify(Object element, String property) {
            if (element instanceof IDocumentationField.DocumentationGroupEnum) {
                return false;
            }
            return true;
        }

        /**
         * The editor starts with the element's toString, the same text as its label.
         */
        public Object getValue(Object element, String property) {
            if (element != null) {
                return element.toString();
            }
            return null;
        }

        /**
         * JFace passes the TreeItem here, so the item text is updated only for field items; the
         * field's name itself is set in applyValue, and later refreshes redraw the item from
         * toString.
         */
        public void modify(Object element, String property, Object value) {
            if (element instanceof TreeItem) {
                Object data = ((TreeItem) element).getData();
                if ((data != null) && (data instanceof IDocumentationField)) {
                    ((TreeItem) element).setText(value.toString());
                }
            }
        }

    }
}
