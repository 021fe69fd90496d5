/*
 * A modal dialog for choosing the ornament image of a process step: a shared tab shows the
 * ornament images from StepOrnaments, one further tab per jar returned by IconChooserUtils.getJars
 * shows that jar's images, and a Browse button loads an image file from disk. Pressing the mouse
 * on an icon button stores that button in btnSelected. OK or a double-click passes the choice to
 * setStepImage, which writes either an ornament key or raw image bytes to the IOrnamented model.
 * Restore Defaults only raises a flag, which okPressed turns into clearing the custom bytes. A
 * browsed file is kept only after it passes the ImageIO read and the XML-character check of its
 * Base64 form. IconChooserUtils' map is disposed whenever the dialog closes.
 */
package com.talrero.process.editor.actions;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.figures.StepOrnaments;
import com.talrero.process.editor.utils.IconChooserUtils;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IStep;
import com.talrero.sc.codec.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The Class IconChooserDialog creates an image dialog from which you select the
 * step's icon.
 */
public class IconChooserDialog extends Dialog {
    // Shared ornament images, keyed by ornament key.
    public Map<String, Image> imageMap = null;

    /**
     * Bytes of the last browsed file, kept only after both checks pass; when non-null,
     * setStepImage uses them in place of any clicked button.
     */
    private byte[] customImageBytes = null;
    /**
     * Button on which the mouse was last pressed; stays null until a button is pressed, and
     * okPressed hands it to setStepImage.
     */
    private Button btnSelected = null;
    private Text imageFilePathTextField;
    protected File imgFile;
    /**
     * Only ever set to true, in setStepImage, once browsed bytes exist.
     */
    boolean customImage = false;
    /**
     * Model of the step edit part; stays null with the one-argument constructor, so every tab then
     * shows the error label.
     */
    private Object model;
    /**
     * Assigned only while tabs are built and the model is an IOrnamented; okPressed and
     * setStepImage write through it.
     */
    private IOrnamented ornamentedModel = null;
    private ProcessEditor processEditor;
    private TabFolder tabFolder;
    private Composite mainComposite;
    /**
     * Raised by the Restore Defaults button and read only in okPressed, so Cancel discards it.
     */
    private boolean setImageToDefault;
    private Group availableIconsComposite;
    /**
     * Filled by IconChooserUtils.getJars; each entry becomes one custom tab, in list order.
     */
    private List<File> jars = new LinkedList<File>();
    /**
     * Parallel to jars; customTabs[i] sits at index i + 1 in tabFolder because the shared tab
     * takes index 0.
     */
    private TabItem[] customTabs;

    /**
     * Instantiates a new icon chooser dialog.
     * 
     * @param parentShell
     *            the parent shell
     */
    public IconChooserDialog(final Shell parentShell) {
        super(parentShell);
        // No Restore Defaults request is pending when the dialog opens.
        this.setImageToDefault = false;
    }

    /**
     * Instantiates a new icon chooser action.
     * 
     * @param parentShell
     *            the parent shell
     * @param stepEditPart
     *            the step edit part
     * @param processEditor
     *            the process editor
     */
    public IconChooserDialog(final Shell parentShell, final EditPart stepEditPart, final ProcessEditor processEditor) {
        super(parentShell);
        // The step edit part must be non-null; its model is the object whose ornament this dialog
        // changes.
        this.model = stepEditPart.getModel();
        this.processEditor = processEditor;

        this.setImageToDefault = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(final int buttonId) {
        // If the user presses "Restore Defaults" we set a flag
        if (buttonId == 21) {
            // The dialog stays open; the reset is applied only if OK is pressed afterwards.
            this.setImageToDefault = true;
        } else {
            // OK and Cancel keep the standard handling, which reaches okPressed or cancelPressed.
            super.buttonPressed(buttonId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Releases the images held by IconChooserUtils before the window closes.
        IconChooserUtils.disposeMap();
        super.cancelPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets .Composite)
     */
    @Override
    protected Control createContents(final Composite parent) {
        // Delegates unchanged to the JFace Dialog layout.
        return super.createContents(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets .Composite)
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        // The whole dialog area is built here; the method returns the parent composite it was
        // given.
        return this.createAvailableIconsComposite(parent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse .swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // create OK, Restore Defaults and Cancel buttons
        this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // Id 21 is a custom id that buttonPressed compares with the same literal, so the two must
        // change together.
        this.createButton(parent, 21, "Restore Defaults", false);
        // OK, created first with the default flag set, is the default button; Cancel comes last.
        this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // Any exception from the model calls is printed, and the dialog still closes below.
        try {
            if (this.setImageToDefault) {
                // Clears only the custom bytes; any ornament key already on the model is not
                // touched here.
                this.ornamentedModel.setCustomOrnamentBytes(null);
                this.setImageToDefault = false;
            } else {
                // With nothing pressed and no browsed file, btnSelected is null and setStepImage
                // does nothing.
                this.setStepImage(this.btnSelected);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        IconChooserUtils.disposeMap();
        super.okPressed();
    }

    @Override
    public boolean close() {
        // Every close path runs this, including the double-click path and closing the window, so
        // the shared map is disposed each time.
        IconChooserUtils.disposeMap();
        return super.close();
    }

    /**
     * Gets the bytes from file.
     * 
     * @param file
     *            the file
     * @return the bytes from file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static byte[] getBytesFromFile(final File file) throws IOException {
        // Reads the whole file into one array sized by File.length().
        final InputStream is = new FileInputStream(file);

        // Get the size of the file
        final long length = file.length();

        // A Java array is indexed by int, so a length above Integer.MAX_VALUE cannot fit.
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("File is too large! (larger or equal to 2G)");
        }

        // Create the byte array to hold the data
        final byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // A single read may return fewer bytes than requested, so the loop repeats until the array
        // is full or read returns -1. For a 1000-byte file, reads of 600 and then 400 bytes bring
        // offset to 1000 and end the loop.
        while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // End of stream came before the array filled, for example because the file shrank
            // after its length was read.
            throw new IOException("Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Creates the available icons composite.
     * 
     * @param parent
     *            the parent
     * @return the control
     */
    protected Control createAvailableIconsComposite(final Composite parent) {
        // Remembered as the parent in which the tab folder is created.
        this.mainComposite = parent;
        GridData gridData = null;

        final GridLayout gridLayout = new GridLayout();
        parent.setLayout(gridLayout);

        // Top row of eight equal columns: label (1), path field (6) and Browse button (1).
        final Composite customComposite = new Composite(parent, SWT.NULL);
        final GridLayout customLayout = new GridLayout();
        customLayout.numColumns = 8;
        customLayout.makeColumnsEqualWidth = true;
        customComposite.setLayout(customLayout);

        final Label lblCustomImage = new Label(customComposite, SWT.NULL);
        lblCustomImage.setText(Messages.getString("IconsChooserDialogAction.customimage.text"));

        this.imageFilePathTextField = new Text(customComposite, SWT.BORDER);
        this.imageFilePathTextField.setText("");
        this.imageFilePathTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // A span of 6 together with the label and the button fills all 8 columns.
        gridData.horizontalSpan = 6;
        this.imageFilePathTextField.setLayoutData(gridData);

        final Button browseButton = new Button(customComposite, SWT.PUSH);
        browseButton.setText(Messages.getString("IconsChooserDialogAction.browse.text"));

        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The chosen path is rebuilt from the dialog's filter path plus file name and
                // shown in the text field.
                final FileDialog dlg = new FileDialog(IconChooserDialog.this.getShell());
                dlg.open();
                IconChooserDialog.this.imageFilePathTextField.setText(dlg.getFilterPath() + File.separator + dlg.getFileName());
                IconChooserDialog.this.imgFile = new File(IconChooserDialog.this.imageFilePathTextField.getText());
                // A directory path clears imgFile, and no bytes are read.
                if (!IconChooserDialog.this.imgFile.isDirectory()) {
                    try {
                        // First check: the file must be readable by ImageIO without an
                        // IOException.
                        boolean valid = validateImage(IconChooserDialog.this.imgFile.getAbsolutePath());
                        if (!valid) {
                            IconChooserDialog.this.displayError();
                            return;
                        }
                        // Bytes are stored before the second check because isValidXML reads them
                        // from this field.
                        IconChooserDialog.this.customImageBytes = getBytesFromFile(IconChooserDialog.this.imgFile);
                        valid = IconChooserDialog.this.isValidXML();
                        if (!valid) {
                            IconChooserDialog.this.displayError();
                            // A failed XML check discards the bytes, so OK will not apply them.
                            IconChooserDialog.this.customImageBytes = null;
                            return;
                        }
                    } catch (final Exception e1) {
                        // On any exception the path and file are cleared, and customImageBytes
                        // keeps whatever it held before.
                        IconChooserDialog.this.imageFilePathTextField.setText("");
                        IconChooserDialog.this.imgFile = null;
                        return;
                    }
                } else {
                    IconChooserDialog.this.imgFile = null;
                }
            }
        });

        // The folder and its tabs are built once and reused while the folder is still alive.
        if (this.tabFolder == null || this.tabFolder.isDisposed()) {
            this.tabFolder = new TabFolder(this.mainComposite, SWT.NULL);
            this.tabFolder.setLayout(new GridLayout());
            this.tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            // The shared tab is created first, so it always has index 0; the jar tabs follow it.
            this.createSharedIconsTab();
            this.createCustomTabs();
        }
        // Reopens the tab used last time.
        this.selectTab();
        return parent;
    }

    protected void displayError() {
        // One message serves both the ImageIO failure and the XML-character failure.
        MessageDialog.openError(this.getShell(), Messages.getString("error.ImageSetting.title"),
                Messages.getString("error.ImageSetting.message"));
    }

    private void selectTab() {
        // Acts only when a remembered tab exists and is not the shared tab, which is already
        // filled when it is created. Tabs are matched by their text, which for jar tabs is the jar
        // file name.
        if (IconChooserUtils.getLastUsedTab() != null && !IconChooserUtils.getLastUsedTab().equals(Messages.getString("IconChooserDialogAction.SharedIconsTab.Title"))) {
            for (int i = 0; i < this.tabFolder.getItemCount(); i++) {
                if (IconChooserUtils.getLastUsedTab().equals(this.tabFolder.getItem(i).getText())) {
                    this.tabFolder.setSelection(i);
                    // Right after setSelection(i) this index equals i.
                    final int tabIndex = this.tabFolder.getSelectionIndex();
                    final TabItem item = this.tabFolder.getItem(tabIndex);
                    // Composite stored under "composite" when the tab was created.
                    final Composite composite = (Composite) item.getData("composite");

                    // Area in which IconChooserUtils.checkIfImageMapExists may place its progress
                    // display for this jar.
                    final Composite progressComposite = new Composite(composite, SWT.FILL);
                    final GridLayout gridLayout = new GridLayout();
                    gridLayout.numColumns = 1;
                    final GridData progressData = new GridData(GridData.FILL_HORIZONTAL);
                    progressData.grabExcessHorizontalSpace = true;
                    progressData.horizontalSpan = 8;
                    progressComposite.setLayout(gridLayout);
                    progressComposite.setData(progressData);
                    final File jar = (File) item.getData("file");
                    // Index 0 is the shared tab, which needs no lazy loading.
                    if (tabIndex != 0) {
                        IconChooserUtils.checkIfImageMapExists(jar, progressComposite);
                        this.availableIconsComposite = new Group(composite, SWT.NULL);
                        this.availableIconsComposite.setText(Messages.getString("IconsChooserDialogAction.customimages.text"));
                        this.availableIconsComposite.setLayoutData(progressData);

                        if (!(this.model instanceof IOrnamented)) {
                            final Label label = new Label(this.availableIconsComposite, SWT.NULL);
                            label.setText(Messages.getString("IconsChooserDialogAction.error"));
                            return;
                        }
                        this.ornamentedModel = (IOrnamented) this.model;
                        final GridLayout iconsLayout = new GridLayout();
                        iconsLayout.horizontalSpacing = 10;
                        iconsLayout.makeColumnsEqualWidth = true;
                        iconsLayout.numColumns = 8;

                        this.availableIconsComposite.setLayout(iconsLayout);
                        // setSelection sends no selection event, so this repeats the tab
                        // listener's work for the restored tab.
                        this.createCustomIconButtons(this.availableIconsComposite, jar, tabIndex);
                        composite.getVerticalBar().setVisible(true);
                        // Preferred height at width hint 1; above 600 pixels the scroll handler is
                        // attached, otherwise the bar is hidden.
                        if (this.availableIconsComposite.computeSize(1, SWT.DEFAULT).y > 600) {
                            this.createScrollBar(composite, this.availableIconsComposite);
                        } else {
                            composite.getVerticalBar().setVisible(false);
                        }
                        this.availableIconsComposite.setFocus();
                    }
                }
            }
        }
    }

    private void createSharedIconsTab() {
        // Shared tab: filled immediately from the ornament map.
        final TabItem sharedIconsTab = new TabItem(this.tabFolder, SWT.NULL);
        sharedIconsTab.setText(Messages.getString("IconChooserDialogAction.SharedIconsTab.Title"));
        final Composite composite = new Composite(this.tabFolder, SWT.NULL);
        composite.setLayout(new GridLayout());
        sharedIconsTab.setControl(composite);
        // setStepImage compares a button's grandparent with this composite to tell shared buttons
        // from jar buttons: button, then group, then this composite.
        sharedIconsTab.setData("composite", composite);
        final Group availableIconsComposite = new Group(composite, SWT.NULL);
        availableIconsComposite.setText(Messages.getString("IconsChooserDialogAction.systemimage.text"));

        final GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        groupData.grabExcessHorizontalSpace = true;
        groupData.horizontalSpan = 8;
        availableIconsComposite.setLayoutData(groupData);

        if (this.model instanceof IOrnamented) {
            this.ornamentedModel = (IOrnamented) this.model;
            // Map from ornament key to image; each key becomes the data of one button.
            this.imageMap = StepOrnaments.getOrnamentMap();

            final GridLayout iconsLayout = new GridLayout();
            iconsLayout.horizontalSpacing = 10;
            iconsLayout.makeColumnsEqualWidth = true;
            iconsLayout.numColumns = 8;

            availableIconsComposite.setLayout(iconsLayout);
            // An empty or missing map leaves the group with a layout but no buttons.
            if (this.imageMap == null || this.imageMap.size() == 0) {
                return;
            }
            this.createIconButtons(availableIconsComposite);
        } else {
            // A model that is not an IOrnamented cannot take an ornament, so only the error label
            // is shown.
            final Label label = new Label(availableIconsComposite, SWT.NULL);
            label.setText(Messages.getString("IconsChooserDialogAction.error"));
        }
    }

    private void createCustomTabs() {
        // Adds the jars found by the utility to the list.
        IconChooserUtils.getJars(this.jars);
        final Object[] jarsArray = this.jars.toArray();
        this.customTabs = new TabItem[jarsArray.length];
        for (int tabIndex = 0; tabIndex < jarsArray.length; tabIndex++) {
            final File jar = (File) jarsArray[tabIndex];
            final String jarName = jar.getName();
            this.customTabs[tabIndex] = new TabItem(this.tabFolder, SWT.NULL);
            this.customTabs[tabIndex].setText(jarName);
            this.customTabs[tabIndex].setData("file", jar);
            // Each jar tab gets a vertically scrollable composite whose bar stays hidden until its
            // content is tall enough; its icons are built only when the tab is selected.
            final Composite composite = new Composite(this.tabFolder, SWT.V_SCROLL);
            composite.setLayout(new GridLayout());
            final GridData gridData = new GridData();
            composite.setLayoutData(gridData);
            this.customTabs[tabIndex].setData("composite", composite);
            composite.getVerticalBar().setVisible(false);
            this.customTabs[tabIndex].setControl(composite);
        }
        // Each tab selection builds a progress area and a new icon group in the selected tab's
        // composite, then fills the group from that tab's jar.
        final SelectionListener tabListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                super.widgetSelected(event);
                final int tabIndex = IconChooserDialog.this.tabFolder.getSelectionIndex();
                final TabFolder tabFolder = (TabFolder) event.getSource();
                final TabItem item = tabFolder.getItem(tabIndex);
                final Composite composite = (Composite) item.getData("composite");

                final Composite progressComposite = new Composite(composite, SWT.NULL);
                final GridLayout gridLayout = new GridLayout();
                gridLayout.numColumns = 1;
                final GridData progressData = new GridData(GridData.FILL_HORIZONTAL);
                progressData.grabExcessHorizontalSpace = true;
                progressData.horizontalSpan = 8;
                progressComposite.setLayout(gridLayout);
                progressComposite.setData(progressData);

                // Jar stored on the tab under "file".
                final File jar = (File) item.getData("file");
                IconChooserUtils.checkIfImageMapExists(jar, progressComposite);
                IconChooserDialog.this.availableIconsComposite = new Group(composite, SWT.NULL);
                IconChooserDialog.this.availableIconsComposite.setText(Messages.getString("IconsChooserDialogAction.customimages.text"));
                IconChooserDialog.this.availableIconsComposite.setLayoutData(progressData);

                // A model that is not an IOrnamented gets only the error label.
                if (!(IconChooserDialog.this.model instanceof IOrnamented)) {
                    final Label label = new Label(IconChooserDialog.this.availableIconsComposite, SWT.NULL);
                    label.setText(Messages.getString("IconsChooserDialogAction.error"));
                    return;
                }
                IconChooserDialog.this.ornamentedModel = (IOrnamented) IconChooserDialog.this.model;
                final GridLayout iconsLayout = new GridLayout();
                iconsLayout.horizontalSpacing = 10;
                iconsLayout.makeColumnsEqualWidth = true;
                iconsLayout.numColumns = 8;

                IconChooserDialog.this.availableIconsComposite.setLayout(iconsLayout);
                // tabIndex is passed so a warning can be set on this tab if the jar yields no
                // images.
                IconChooserDialog.this.createCustomIconButtons(IconChooserDialog.this.availableIconsComposite, jar, tabIndex);
                composite.getVerticalBar().setVisible(true);
                // Same 600-pixel rule as in selectTab.
                if (IconChooserDialog.this.availableIconsComposite.computeSize(1, SWT.DEFAULT).y > 600) {
                    IconChooserDialog.this.createScrollBar(composite, IconChooserDialog.this.availableIconsComposite);
                } else {
                    composite.getVerticalBar().setVisible(false);
                }

                IconChooserDialog.this.availableIconsComposite.setFocus();

            }

        };

        this.tabFolder.addSelectionListener(tabListener);
    }

    /**
     * Scrolls by moving the icon group upward inside the composite; nothing is redrawn as a whole.
     */
    private void createScrollBar(final Composite composite, final Group availableIconsComposite) {
        final ScrollBar vBar = composite.getVerticalBar();
        final SelectionListener listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final ScrollBar vBar = (ScrollBar) event.getSource();
                final int index = IconChooserDialog.this.tabFolder.getSelectionIndex();
                final TabItem item = IconChooserDialog.this.tabFolder.getItem(index);
                // The bar's fraction selection / (maximum - thumb) is scaled to children × 4
                // pixels. With 40 buttons, maximum 100, thumb 10 and selection 45: 45 × 160 / 90 =
                // 80, so the group moves to y = -80. Integer division rounds down.
                final int y = (vBar.getSelection() * (availableIconsComposite.getChildren().length * 4)) / (vBar.getMaximum() - vBar.getThumb());
                availableIconsComposite.setLocation(5, -y);
            }
        };
        vBar.addSelectionListener(listener);
    }

    private void createCustomIconButtons(final Group iconsComposite, final File jar, final int tabIndex) {
        // The utility creates the buttons inside the group from the jar's images.
        final List<Button> images = IconChooserUtils.createCustomButtonList(iconsComposite, jar);
        // A jar with no images gets the warning as the tab tooltip and as the group title, drawn
        // in red.
        if (images.isEmpty()) {
            final String error = Messages.getString("IconChooserDialog.customImages.tabs.warning");
            this.tabFolder.getItem(tabIndex).setToolTipText(error);
            iconsComposite.setText(error);
            iconsComposite.setForeground(iconsComposite.getDisplay().getSystemColor(SWT.COLOR_RED));
            return;
        }
        final Iterator iter = images.iterator();
        while (iter.hasNext()) {
            final Button customImgButton = (Button) iter.next();
            // Jar buttons use the same listener as shared buttons.
            customImgButton.addMouseListener(new IconsSelectionMouseListener(this));
        }
    }

    /**
     * Populates the group with one button per shared icon.
     * 
     * @param iconsComposite
     *            the icons composite
     */
    private void createIconButtons(final Composite iconsComposite) {
        // Callers already return when the map is empty; this check makes the method safe to call
        // alone.
        if (this.imageMap.size() == 0) {
            return;
        }

        Set<String> keys = this.imageMap.keySet();

        if (keys == null || keys.size() == 0) {
            return;
        }

        Iterator<String> iconsIterator = keys.iterator();
        while (iconsIterator.hasNext()) {
            String key = iconsIterator.next();
            Image image = this.imageMap.get(key);
            // Keys that map to null produce no button.
            if (image == null) {
                continue;
            }

            Button button = new Button(iconsComposite, SWT.PUSH);
            button.setImage(image);
            // The ornament key becomes the button's data, which setStepImage reads for shared
            // icons.
            button.setData(key);

            GridData data = new GridData();
            data.grabExcessHorizontalSpace = true;
            button.setLayoutData(data);

            button.addMouseListener(new IconsSelectionMouseListener(this));
        }
    }

    /**
     * Mouse down marks the button as chosen, a double-click applies it at once and closes, and
     * mouse up does nothing extra.
     */
    class IconsSelectionMouseListener extends MouseAdapter {
        private Dialog dialog;

        public IconsSelectionMouseListener(final Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void mouseDoubleClick(final MouseEvent e) {
            super.mouseDoubleClick(e);

            Object source = e.getSource();
            Button btn = (Button) source;
            // A double-click applies the image without pressing OK.
            IconChooserDialog.this.setStepImage(btn);

            // Goes through close(), which disposes the shared map.
            this.dialog.close();
        }

        @Override
        public void mouseDown(final MouseEvent e) {
            super.mouseDown(e);
            // Only the mouse sets the chosen button; these listeners do not handle selection by
            // keyboard.
            IconChooserDialog.this.btnSelected = (Button) e.getSource();
        }

        @Override
        public void mouseUp(final MouseEvent e) {
            super.mouseUp(e);
        }
    }// IconsSelectionMouseListener

    /**
     * Sets the step image.
     * 
     * @param btn
     *            the new step image
     */
    private void setStepImage(final Button btn) {
        // Browsed bytes take priority over any clicked button from now on.
        if (this.customImageBytes != null) {
            this.customImage = true;
        }
        if (btn != null || this.customImage) {
            final int index = this.tabFolder.getSelectionIndex();
            // Stored so that selectTab reopens this tab the next time the dialog is opened.
            IconChooserUtils.setLastUsedTab(this.tabFolder.getItem(index).getText());
            // Jar tab buttons and browsed files store raw bytes; only buttons of the shared tab at
            // index 0 store an ornament key.
            if (this.customImage || btn.getParent().getParent() != this.tabFolder.getItem(0).getData("composite")) {
                if (this.customImage) {
                    // Stores the browsed file's raw bytes on the model.
                    this.ornamentedModel.setCustomOrnamentBytes(this.customImageBytes);
                } else {
                    // Jar buttons carry their image bytes under "bytes", set when IconChooserUtils
                    // created them.
                    final byte[] imageBytes = (byte[]) btn.getData("bytes");
                    this.ornamentedModel.setCustomOrnamentBytes(imageBytes);
                }
            } else {
                final String ornamentKey = (String) btn.getData();
                // Shared icons set only the key; the editor is marked dirty when one is present.
                this.ornamentedModel.setOrnamentKey(ornamentKey);
                if (this.processEditor != null) {
                    this.processEditor.setDirty(true);
                }
            }
        }
    }

    /**
     * An image counts as invalid only when ImageIO throws an IOException; that case is printed,
     * logged, and reported as false.
     */
    private static boolean validateImage(final String fileName) {
        try {
            ImageIO.read(new File(fileName));
        } catch (final IOException e) {
            e.printStackTrace();
            ProcessEditorPlugin.getDefault();
            ProcessEditorPlugin.log(e);
            return false;
        }
        return true;
    }

    /**
     * Checks that the Base64 form of the custom image holds only characters allowed in XML.
     */
    public boolean isValidXML() {
        byte[] image = null;
        // With no bytes or zero bytes there is nothing to write, so the check passes.
        if (this.customImageBytes == null || this.customImageBytes.length == 0) {
            return true;
        }

        try {
            // Any Throwable during encoding makes the check fail.
            image = Base64.encode(this.customImageBytes);
        } catch (final Throwable t) {
            t.printStackTrace();
            ProcessEditorPlugin.getDefault();
            ProcessEditorPlugin.log(t);
            return false;
        }

        String encodedText = null;
        try {
            // Turns the encoded bytes into text so each character can be checked.
            encodedText = new String(image, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            ProcessEditorPlugin.getDefault();
            ProcessEditorPlugin.log(e);
            return false;
        }

        // Encoding that yields blank text is treated as invalid.
        if (encodedText == null || encodedText.trim().length() == 0) {
            return false;
        }

        // Check for invalid characters in the xml
        for (int i = 0; i < encodedText.length();) {
            // The loop steps by code point. 'A' (0x41) falls in 0x20–0xD7FF and advances i by 1,
            // while a code point above 0xFFFF advances i by 2 through Character.charCount.
            int codePoint = encodedText.codePointAt(i);

            // checking the first three blocks from the patern
            if ((codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                    // checking the forth block from the patern
                    || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                    // checking the fifth block from the patern
                    || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF))) {
                // Accepted ranges are the characters XML 1.0 allows: tab, line feed, carriage
                // return, 0x20–0xD7FF, 0xE000–0xFFFD and 0x10000–0x10FFFF.
                i += Character.charCount(codePoint);
            } else {
                // invalid character
                String modelName = "";
                if (this.model instanceof IStep) {
                    // The step name is added to the log entry when the model is an IStep;
                    // otherwise it is empty.
                    modelName = ((IStep) this.model).getName();
                }
                ProcessEditorPlugin.getDefault();
                // The log entry names the bad character, the step and the file path, and the first
                // bad character stops the check.
                ProcessEditorPlugin.logError(Messages.getString("error.settingImage.invalidCharcter", new String[] { Character.toString(encodedText.charAt(i)), modelName, this.imageFilePathTextField.getText() }));
                return false;
            }
        }

        // No invalid characters were found in the image.
        return true;
    }
}
