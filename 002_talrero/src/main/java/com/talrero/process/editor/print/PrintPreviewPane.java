/*
 * Shows a modal, resizable print preview of a GEF diagram and prints it through PaperClips. The
 * diagram's printable layers are painted into an image, which is wrapped in scaling and
 * page-splitting prints to form a PrintJob shown in a PrintPreview inside a ScrolledComposite. The
 * toolbar buttons, the page setup dialog and the mouse handlers all change shared state:
 * imageScale, width, the preview's fit flags, scale, page counts and page index. After each change
 * they rebuild the job, resize the preview or update the page label. A relative scroll position is
 * remembered before a fit or zoom change and restored afterwards, so the same part of the page
 * stays in view.
 */
package com.talrero.process.editor.print;

import com.talrero.process.editor.ProcessEditorPlugin;

import net.sf.paperclips.BigPrint;
import net.sf.paperclips.ImagePrint;
import net.sf.paperclips.Margins;
import net.sf.paperclips.PaperClips;
import net.sf.paperclips.Print;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.ScalePrint;
import net.sf.paperclips.ui.PrintPreview;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A preview dialog containing a print preview in a scrolled composite.
 */
public class PrintPreviewPane extends Dialog
{

    final Display display;

    /**
     * Rebuilt by createPrintJob each time the settings change; the preview and the Print button
     * both use the current instance.
     */
    PrintJob printJob;

    Composite composite;

    Button previousPage;

    Label pageNumber;

    Button nextPage;

    ScrolledComposite scroll;

    PrintPreview preview;

    GraphicalViewer graphicalViewer;

    String title;

    Image titleImage;

    /**
     * Factor applied to the rendered image's pixels. createPrint overwrites it from width whenever
     * width is positive.
     */
    double imageScale = 1.0;

    // x:0 - 1, start is to the left, end is to the right
    // y:0 - 1, start is at the top, end is at the bottom
    double[] scrollingPosition;

    /**
     * Target printed width set by scaleToPages, in the units described there. A value of 0 means
     * no fit target, so createPrint keeps imageScale as it stands.
     */
    int width = 0;

    /**
     * Assigned together with width by scaleToPages and scaleToValue.
     */
    int height = 0;

    /**
     * Pixels of the last rendered diagram. showAllPages reads its width to work out how many pages
     * fit across.
     */
    ImageData imageData;

    Button showAllPagesButton;

    /**
     * Created on first use by the Page Setup button and then reused, so later openings start from
     * the previous choices.
     */
    PageSetup pageSetup;

    /**
     * Create a new print preview pane.
     * 
     * @param parentShell
     *            the parent shell
     * @param name
     *            the name of the document to print in the preview
     * @param graphicalViewer
     *            the viewer whose printable layers are previewed
     */
    public PrintPreviewPane(Shell parentShell, String name, GraphicalViewer graphicalViewer)
    {
        // The parent shell's display is captured below and used for images, printers, wheel
        // filters and finding the active shell.
        super(parentShell);

        //
        // data
        //
        assert graphicalViewer != null;

        // The assert only runs when assertions are enabled. Otherwise a null viewer fails later,
        // in createPrint.
        this.graphicalViewer = graphicalViewer;

        //
        // behavior
        //
        this.display = parentShell.getDisplay();

        //
        // data
        //
        this.title = name;
        // No image is set here, so configureShell leaves the shell's icon as it is.
        this.titleImage = null;

        //
        // widgets
        //
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.PRIMARY_MODAL);
        // Builds the toolbar, the preview and the first print job during construction, under the
        // parent shell.
        createDialogArea(parentShell);
    }

    /**
     * @see Dialog#getInitialSize()
     */
    @Override
    protected Point getInitialSize()
    {
        // Fixed starting size of the dialog, whatever the content would compute.
        return new Point(800, 600);
    }

    /**
     * @see Dialog#configureShell(Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        if (title != null)
        {
            newShell.setText(title);
        }

        if (titleImage != null)
        {
            newShell.setImage(titleImage);
        }

    }

    /**
     * Render the printable layers of the pane's viewer into an image and wrap it in a scaled Print.
     * 
     * @param viewer
     *            the viewer to print
     * @return the Print
     */
    public Print createPrint(GraphicalViewer viewer)
    {
        // The root layer manager is registered in the viewer's edit part registry under
        // LayerManager.ID. The printable layers hold the diagram without handles or feedback.
        LayerManager root = (LayerManager) graphicalViewer.getEditPartRegistry().get(LayerManager.ID);

        IFigure print = root.getLayer(LayerConstants.PRINTABLE_LAYERS);

        Rectangle figureBounds = print.getBounds();
        // A freeform layer's bounds can be smaller than its contents, so the freeform extent is
        // used to take in every figure, including those at negative coordinates.
        if (print instanceof FreeformFigure)
        {
            figureBounds = ((FreeformFigure) print).getFreeformExtent();
        }

        // The image is exactly as large as the area painted. An empty extent gives a zero-sized
        // image, which SWT rejects.
        Image image = new Image(display, figureBounds.width, figureBounds.height);

        GC gc = new GC(image);
        gc.setAntialias(SWT.ON);
        gc.setTextAntialias(SWT.ON);
        Graphics graphics = new SWTGraphics(gc);

        // Moves the extent's top-left corner to the image origin. For example, an extent at
        // (-50,-20) is translated by (50,20) so nothing is clipped.
        graphics.translate(figureBounds.getLocation().negate());

        print.paint(graphics);

        // The pixel data is copied out before the image and GC are disposed, so the print keeps no
        // native resources.
        imageData = image.getImageData();

        graphics.dispose();
        gc.dispose();
        image.dispose();

        // Fits the image to the width from scaleToPages. With width 864 and an image 1728 pixels
        // wide, imageScale becomes 0.5.
        if (width > 0)
        {
            imageScale = (double) width / (double) imageData.width;
            if (imageScale == 0.0)
                imageScale = 1.0;
        }

        // ScalePrint resizes the image by imageScale, and BigPrint splits the result over as many
        // pages as it needs.
        ImagePrint print2 = new ImagePrint(imageData);
        Print scalePrint = new ScalePrint(print2, imageScale);
        Print bigPrint = new BigPrint(scalePrint);

        return bigPrint;
    }

    /**
     * @see Dialog#createDialogArea(Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        //
        // root container
        //
        this.composite = (Composite) super.createDialogArea(parent);
        // One column: the toolbar row on top, and the preview below it taking the remaining space.
        this.composite.setLayout(new GridLayout(1, false));
        this.composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createButtonPanel(this.composite).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        createScrollingPreview(this.composite).setLayoutData(new GridData(GridData.FILL_BOTH));

        // This runs only after both panels exist, because createPrintJob hands the job to the
        // preview and showAllPages reads the toggle button, imageData and the job's margins.
        createPrintJob();

        showAllPages(true);
        updatePreviewSize();

        updatePageNumber();

        return this.composite;
    }

    /**
     * @see Dialog#createButtonBar(Composite)
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Returning null suppresses the standard button bar. The Close and Print buttons in the
        // toolbar panel take its place.
        return null;
    }

    /**
     * Create the button bar.
     * 
     * @param parent
     *            the parent composite
     * @return the panel
     */
    private Control createButtonPanel(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Sixteen columns match the controls added below: three text buttons, ten icon or toggle
        // buttons, the page label and three separators. This keeps them all on one row.
        GridLayout layout = new GridLayout(16, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        // print
        {
            createTextButton(composite, Messages.getString("PrintPreviewPane.Print"),
                    Messages.getString("PrintPreviewPane.Print.tooltip"), new Listener()
                    {

                        public void handleEvent(Event event)
                        {
                            // close the preview dialog before showing the print dialog
                            display.getActiveShell().dispose();

                            PrintDialog printDialog = new PrintDialog(display.getActiveShell(), SWT.NONE);
                            // A null result means the user cancelled the print dialog, and nothing
                            // is printed.
                            PrinterData printerData = printDialog.open();
                            if (printerData != null)
                            {
                                PaperClips.print(printJob, printerData);
                                preview.setPrinterData(printerData);
                            }
                        }
                    });
        }

        // Page Setup
        {
            createTextButton(composite, Messages.getString("PrintPreviewPane.PageSetup"),
                    Messages.getString("PrintPreviewPane.PageSetup.tooltip"), new Listener()
                    {

                        public void handleEvent(Event event)
                        {

                            // The dialog is opened on the shell active at that moment.
                            if (pageSetup == null)
                                pageSetup = new PageSetup(display.getActiveShell(), false);

                            if (pageSetup.open() == Dialog.OK)
                            {

                                // Determine if scale or fit pages was selected.
                                if (pageSetup.getScale() != null)
                                {
                                    // The page setup gives a percentage, so a value of 150 becomes
                                    // a scale of 1.5. scaleToValue also clears width, so
                                    // createPrint keeps this scale.
                                    double scaleVal = pageSetup.getScale().doubleValue() / 100.0;
                                    scaleToValue(scaleVal);
                                }
                                else if (pageSetup.getFitPages() != null)
                                {

                                    // only the horizontal page count is used
                                    int wide = pageSetup.getFitPages()[0];

                                    // The page counts are set first because scaleToPages reads
                                    // them back from the preview. showAllPages(true) later
                                    // recomputes them from the new image.
                                    preview.setHorizontalPageCount(wide);
                                    preview.setVerticalPageCount(1);

                                    scaleToPages(preview.getHorizontalPageCount(), preview.getVerticalPageCount(),
                                            pageSetup.isPortrait(), pageSetup.getMargins());
                                }

                                // create print job using current dialog settings
                                createPrintJob();

                                showAllPages(true);

                                updatePageNumber();
                                updatePreviewSize();
                            }

                        }
                    });
        }

        createSpacer(composite);

        // view previous page
        {
            this.previousPage = createIconButton(composite, "previous_page.gif", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.PreviousPage"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // While all pages are shown, the first press only switches to
                            // single-page view, starting at page 1, instead of stepping back.
                            if (showAllPagesButton.getSelection())
                            {
                                showAllPagesButton.setSelection(false);
                                showAllPages(false);
                            }
                            else
                            {
                                // setPreviewPageIndex clamps the index, so stepping below the
                                // first page stays at index 0.
                                setPreviewPageIndex(preview.getPageIndex() - 1);
                            }
                            updatePreviewSize();
                            updatePageNumber();
                        }
                    });
        }

        // page number indicator
        {
            this.pageNumber = new Label(composite, SWT.NONE);
        }

        // view next page
        {
            this.nextPage = createIconButton(composite, "next_page.gif", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.NextPage"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Behaves like the previous-page handler: leaving the all-pages view
                            // goes to page 1 before any forward step.
                            if (showAllPagesButton.getSelection())
                            {
                                showAllPagesButton.setSelection(false);
                                showAllPages(false);
                            }
                            else
                            {
                                // Clamped to the last page by setPreviewPageIndex. The button is
                                // also disabled once the last visible page reaches the end.
                                setPreviewPageIndex(preview.getPageIndex() + 1);
                            }
                            updatePreviewSize();
                            updatePageNumber();
                        }
                    });
        }

        // view all pages
        {
            this.showAllPagesButton = createButton(composite, SWT.TOGGLE, Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.ShowAllPages.tooltip"), //$NON-NLS-1$
                    new Listener()
                    {

                        public void handleEvent(Event event)
                        {
                            // The toggle's new selection decides the mode. showAllPages resets to
                            // the first page, which also refreshes the page label.
                            boolean show = showAllPagesButton.getSelection();
                            showAllPages(show);
                        }
                    });
            this.showAllPagesButton.setImage(createImage("all_pages.gif")); //$NON-NLS-1$
        }

        createSpacer(composite);

        // view horizontal page
        {
            createIconButton(composite, "fit_horizontal.png", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.FitWidth"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Fit-to-width only. The size is recomputed between saving and
                            // restoring the relative scroll position so the view keeps its place.
                            preview.setFitHorizontal(true);
                            preview.setFitVertical(false);

                            rememberScrollingPosition();
                            updatePreviewSize();
                            restoreScrollingPosition();
                        }
                    });
        }

        // view vertical page
        {
            createIconButton(composite, "fit_vertical.png", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.FitHeight"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Fit-to-height only, which makes the preview's width depend on the
                            // client height.
                            preview.setFitVertical(true);
                            preview.setFitHorizontal(false);

                            rememberScrollingPosition();
                            updatePreviewSize();
                            restoreScrollingPosition();
                        }
                    });
        }

        // view full page
        {
            createIconButton(composite, "fit_best.png", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.FitWindow"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // With both fit flags set, the preview fills the client area, and
                            // updatePreviewSize sets a minimum size of zero.
                            preview.setFitVertical(true);
                            preview.setFitHorizontal(true);

                            rememberScrollingPosition();
                            updatePreviewSize();
                            restoreScrollingPosition();
                        }
                    });
        }

        // zoom in
        {
            createIconButton(composite, "zoom_in.gif", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.ZoomIn"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Each press multiplies the current effective scale by 1.1.
                            // setPreviewScale clears both fit flags so the absolute scale takes
                            // over.
                            setPreviewScale(preview.getAbsoluteScale() * 1.1F);
                        }
                    });
        }

        // zoom out
        {
            createIconButton(composite, "zoom_out.gif", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.ZoomOut"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // The inverse of zoom in: one zoom in followed by one zoom out returns
                            // to the same scale, apart from float rounding.
                            setPreviewScale(preview.getAbsoluteScale() / 1.1F);
                        }
                    });
        }

        // zoom to 100%
        {
            createIconButton(composite, "zoom_scale.gif", Messages //$NON-NLS-1$
                    .getString("PrintPreviewPane.ZoomScale"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Sets an absolute preview scale of 1.0 and turns fitting off.
                            setPreviewScale(1.0F);
                        }
                    });
        }

        createSpacer(composite);

        // close
        {
            createTextButton(composite, Messages.getString("PrintPreviewPane.Close"), //$NON-NLS-1$
                    Messages.getString("PrintPreviewPane.Close.tooltip"), new Listener() //$NON-NLS-1$
                    {
                        public void handleEvent(Event event)
                        {
                            // Closes the preview by disposing whichever shell is active when the
                            // button is pressed.
                            display.getActiveShell().dispose();
                        }
                    });
        }

        return composite;
    }

    /**
     * Create the preview panel.
     * 
     * @param parent
     *            the parent panel
     * @return the created panel
     */
    private Control createScrollingPreview(Composite parent)
    {
        this.scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // With both expand flags set, the preview is stretched to the client area in any direction
        // where the minimum size is smaller.
        this.scroll.setExpandHorizontal(true);
        this.scroll.setExpandVertical(true);
        this.preview = new PrintPreview(this.scroll, SWT.NONE);
        this.preview.setPageSpacing(new Point(1, 1));
        this.scroll.setContent(this.preview);
        this.scroll.addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event event)
            {
                org.eclipse.swt.graphics.Rectangle clientArea = scroll.getClientArea();
                // Page scrolling moves two thirds of the visible area, so a client area 900 pixels
                // wide pages by 600 pixels.
                scroll.getHorizontalBar().setPageIncrement(clientArea.width * 2 / 3);
                scroll.getVerticalBar().setPageIncrement(clientArea.height * 2 / 3);

                // recompute the size if exactly one of fit-to-width and fit-to-height is set
                if (preview.isFitHorizontal() ^ preview.isFitVertical())
                {
                    rememberScrollingPosition();
                    updatePreviewSize();
                    restoreScrollingPosition();
                }
            }
        });

        this.preview.setFitVertical(true);
        this.preview.setFitHorizontal(true);

        Listener dragListener = new Listener()
        {

            // One wheel step scrolls at most one inch of screen pixels, taken from the display
            // DPI.
            private final Point dpi = display.getDPI();

            // True while the preview is larger than the client area in at least one direction. It
            // is refreshed on each scroll resize.
            private boolean scrollable = false;

            private boolean dragging = false;

            private Point dragStartScrollOrigin = null;

            private Point dragStartMouseAnchor = null;

            public void handleEvent(Event event)
            {
                switch (event.type)
                {
                case SWT.Resize:
                {

                    // Every manual view change forgets the saved relative position, so the next
                    // fit or zoom saves the current origin instead of an old one.
                    forgetScrollingPosition();

                    org.eclipse.swt.graphics.Rectangle scrollClientArea = scroll.getClientArea();
                    Point previewSize = preview.getSize();
                    // For example, a 1200x800 preview in a 900x600 client area is scrollable.
                    // Dragging stops as soon as the content fits.
                    scrollable = previewSize.x > scrollClientArea.width || previewSize.y > scrollClientArea.height;
                    if (!scrollable && dragging)
                    {
                        endDragging();
                    }
                    break;
                }

                case SWT.MouseEnter:
                {
                    // While the pointer is over the preview, a display filter receives every wheel
                    // event before the widgets do. The filter is removed again on MouseExit.
                    display.addFilter(SWT.MouseWheel, this);
                    break;
                }
                case SWT.MouseExit:
                {
                    display.removeFilter(SWT.MouseWheel, this);
                    break;
                }
                case SWT.MouseWheel:
                    if (event.count != 0)
                    {
                        if (scrollable && !dragging && (event.stateMask == 0 || event.stateMask == SWT.SHIFT))
                        {
                            forgetScrollingPosition();

                            org.eclipse.swt.graphics.Rectangle scrollClientArea = scroll.getClientArea();
                            Point previewSize = preview.getSize();

                            Point scrollOrigin = scroll.getOrigin();
                            // A positive count means the wheel moved up, so the origin moves
                            // toward the top or left.
                            int direction = event.count > 0 ? -1 : 1;
                            if (previewSize.y > scrollClientArea.height && event.stateMask == 0)
                            {
                                // With a DPI of 96 and a client height of 600, each wheel event
                                // scrolls min(96, 150) = 96 pixels. Shift, or a page that fits
                                // vertically, scrolls horizontally instead.
                                scrollOrigin.y += direction * Math.min(dpi.y, scrollClientArea.height / 4);
                            }
                            else if (previewSize.x > scrollClientArea.width)
                            {
                                scrollOrigin.x += direction * Math.min(dpi.x, scrollClientArea.width / 4);
                            }
                            scroll.setOrigin(scrollOrigin);
                            // Cancels the default wheel handling, because the origin was already
                            // moved here.
                            event.doit = false;
                        }
                        else if (event.stateMask == SWT.CONTROL)
                        {
                            float scale = preview.getAbsoluteScale();
                            // Ctrl+wheel zooms: wheel up divides the scale by 1.1, and wheel down
                            // multiplies it by 1.1.
                            setPreviewScale(event.count > 0 ? scale / 1.1F : scale * 1.1F);
                        }
                    }
                    break;

                case SWT.MouseDown:
                {
                    forgetScrollingPosition();

                    // Only a left-button press on a preview that can scroll starts a drag.
                    if (scrollable && event.button == 1)
                    {
                        beginDragging(event);
                    }
                    break;
                }

                case SWT.MouseMove:
                {
                    if (dragging)
                    {
                        forgetScrollingPosition();

                        // Display coordinates are used because the preview itself moves while
                        // scrolling. For example, a start origin of (100,50), an anchor of
                        // (400,300) and a mouse at (380,320) give an origin of (120,30).
                        Point mousePosition = preview.toDisplay(event.x, event.y);
                        scroll
                                .setOrigin(dragStartScrollOrigin.x + dragStartMouseAnchor.x - mousePosition.x,
                                        dragStartScrollOrigin.y + dragStartMouseAnchor.y - mousePosition.y);
                    }
                    break;
                }

                case SWT.MouseUp:
                {
                    forgetScrollingPosition();

                    if (dragging)
                    {
                        endDragging();
                    }
                    break;
                }
                }
            }

            private void beginDragging(Event event)
            {
                // Saves the origin and the pointer position at the press. Each move is measured
                // from these values, not from the previous move.
                dragStartScrollOrigin = scroll.getOrigin();
                dragStartMouseAnchor = preview.toDisplay(event.x, event.y);
                dragging = true;
            }

            private void endDragging()
            {
                dragging = false;
                dragStartMouseAnchor = null;
                dragStartScrollOrigin = null;
            }
        };
        // The scroll's Resize event keeps the scrollable flag current. The mouse events come from
        // the preview control itself.
        this.scroll.addListener(SWT.Resize, dragListener);
        this.preview.addListener(SWT.MouseDown, dragListener);
        this.preview.addListener(SWT.MouseMove, dragListener);
        this.preview.addListener(SWT.MouseUp, dragListener);
        this.preview.addListener(SWT.MouseEnter, dragListener);
        this.preview.addListener(SWT.MouseExit, dragListener);

        return this.scroll;
    }

    /**
     * Create an icon button.
     * 
     * @param parent
     *            the parent composite
     * @param imageFilename
     *            the file name of the button icon
     * @param toolTipText
     *            the button's tooltip
     * @param selectionListener
     *            the button's selection listener
     * @return the button
     */
    private Button createIconButton(Composite parent, String imageFilename, String toolTipText,
            Listener selectionListener)
    {
        // A push button whose only label is its icon. The tooltip carries the description.
        Button button = createButton(parent, SWT.PUSH, toolTipText, selectionListener);
        button.setImage(createImage(imageFilename));
        return button;
    }

    /**
     * Create a text button.
     * 
     * @param parent
     *            the parent composite
     * @param text
     *            the button's text
     * @param toolTipText
     *            the button's tooltip
     * @param selectionListener
     *            the button's selection listener
     * @return the button
     */
    private Button createTextButton(Composite parent, String text, String toolTipText, Listener selectionListener)
    {
        Button button = createButton(parent, SWT.PUSH, toolTipText, selectionListener);
        button.setText(text);
        return button;
    }

    /**
     * Create a button.
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the button's style
     * @param toolTipText
     *            the button's tool tip text
     * @param selectionListener
     *            the button's selection listener
     * @return the button
     */
    private Button createButton(Composite parent, int style, String toolTipText, Listener selectionListener)
    {
        Button button = new Button(parent, style);
        button.setToolTipText(toolTipText);
        // Buttons fill their grid cell but do not grab extra space, so the toolbar keeps its
        // natural width.
        button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        button.addListener(SWT.Selection, selectionListener);
        return button;
    }

    /**
     * Create a label spacer.
     * 
     * @param parent
     *            the parent composite
     * @return a label spacer
     */
    private Label createSpacer(Composite parent)
    {
        // A vertical separator between button groups. The height hint gives it a visible height in
        // the row.
        Label label = new Label(parent, SWT.SEPARATOR);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.heightHint = 25;
        label.setLayoutData(gridData);
        return label;
    }

    /**
     * Get the named image.
     * 
     * @param filename
     *            the image's file name
     * @return the image
     */
    private Image createImage(String filename)
    {
        // Images are looked up by file name through the plugin's image lookup.
        return ProcessEditorPlugin.getDefault().getImage(filename);
    }

    /**
     * Sets image scale according to how many pages fit horizontally and vertically on printed output.
     */
    private void scaleToPages(int h, int v, boolean portrait, Margins margins)
    {

        // Reset so that createPrint derives the scale from width alone.
        imageScale = 1.0;
        // A printer for the default printer data is opened only to read its client area, then
        // disposed at once.
        Printer p = new Printer(Printer.getDefaultPrinterData());
        org.eclipse.swt.graphics.Rectangle r = p.getClientArea();
        p.dispose();

        double imageWidth = 0;
        double imageHeight = 0;

        double widthMargin = margins.left + margins.right;
        double heightMargin = margins.top + margins.bottom;

        // The summed margins are divided by 0.12 to express them in the same units as the
        // printer's client area. Margins of 72 and 72 give 1200.
        widthMargin = widthMargin / 0.12;
        heightMargin = heightMargin / 0.12;

        if (portrait)
        {
            // In portrait, a client area 4800 wide with 1200 of margins and 2 pages across gives
            // (4800 - 1200) * 2 * 0.12 = 864.
            imageWidth = (r.width - widthMargin) * h * 0.12;
            imageHeight = (r.height - heightMargin) * v * 0.12;
        }
        else
        {
            // In landscape, the page's width and height are swapped before the margins are
            // subtracted.
            imageWidth = (r.height - widthMargin) * h * 0.12;
            imageHeight = (r.width - heightMargin) * v * 0.12;
        }

        width = (int) imageWidth;
        height = (int) imageHeight;

    }

    /**
     * Sets imageScale field according to user-specified value.
     */
    private void scaleToValue(double scale)
    {
        imageScale = scale;
        // Clearing width stops createPrint from replacing the chosen scale with a fit-derived one.
        width = 0;
        height = 0;
    }

    /**
     * Take dialog settings and create appropriate PrintJob.
     */
    private void createPrintJob()
    {

        int orientation;
        Margins marg;

        // The page setup dialog's choices take precedence once it has been opened. Until then,
        // margins, orientation and scaling come from PageInfo.
        if (pageSetup != null)
        {

            // SWT.VERTICAL stands for portrait and SWT.HORIZONTAL for landscape. showAllPages
            // tests for SWT.HORIZONTAL to swap the page sides.
            if (pageSetup.isPortrait())
                orientation = SWT.VERTICAL;
            else
                orientation = SWT.HORIZONTAL;

            marg = pageSetup.getMargins();
        }
        else
        {

            // Establish scaling info for ProcessEditor Print.
            PageInfo info = new PageInfo(false);

            marg = info.getMargins();

            if (info.isPortrait())
                orientation = SWT.VERTICAL;
            else
                orientation = SWT.HORIZONTAL;

            if (info.isPercentageScale())
                imageScale = info.getScaleValue();
            else
                scaleToPages(info.getWidthFit(), info.getHeightFit(), info.isPortrait(), info.getMargins());
        }

        // createPrint renders the diagram and sets imageScale and imageData, so the job always
        // reflects the latest settings.
        printJob = new PrintJob(title, createPrint(graphicalViewer));

        printJob.setMargins(marg);
        printJob.setOrientation(orientation);
        // The preview shows the new job, and its page count is then available to showAllPages.
        preview.setPrintJob(printJob);
    }

    /**
     * Flip the "Show all pages" toggle button and configure the preview composite to display multiple pages (if
     * enabled).
     * 
     * @param showAllPages
     *            <code>true</code> to show all pages, <code>false</code> to show only one page
     */
    private void showAllPages(boolean showAllPages)
    {
        if (showAllPages)
        {
            this.showAllPagesButton.setSelection(true);

            // image pixels * conversion factor = points
            // points/0.12 = printer pixels = dots
            double fullImageW = (Math.ceil(imageData.width * imageScale));

            Printer printerDefault = new Printer(Printer.getDefaultPrinterData());
            org.eclipse.swt.graphics.Rectangle r = printerDefault.getBounds();
            printerDefault.dispose();
            // Margins are converted to printer pixels as in scaleToPages, using the printer's full
            // bounds rather than its client area.
            double borderWidth = (this.printJob.getMargins().left + this.printJob.getMargins().right) / 0.12;
            double realPrinterWidth = r.width - borderWidth;
            if (this.printJob.getOrientation() == SWT.HORIZONTAL)
            {
                realPrinterWidth = r.height - borderWidth;
            }

            // With 1000 / 0.12 ≈ 8333 image dots and 4800 printable dots per page, this gives
            // ceil(1.74) = 2 pages across.
            double pagesACross = (Math.ceil(fullImageW / 0.12 / realPrinterWidth));
            // The remaining pages fill the grid row by row. Five pages at two across give
            // ceil(2.5) = 3 rows.
            double pagesDown = Math.ceil(this.preview.getPageCount() / pagesACross);

            this.preview.setHorizontalPageCount((int) pagesACross);
            this.preview.setVerticalPageCount((int) pagesDown);
        }
        else
        {
            this.showAllPagesButton.setSelection(false);
            this.preview.setHorizontalPageCount(1);
            this.preview.setVerticalPageCount(1);
        }

        // Whichever mode is chosen, the view starts again at the first page.
        setPreviewPageIndex(0);
    }

    /**
     * Update the buttons/labels that indicate the page number.
     */
    private void updatePageNumber()
    {
        int pageIndex = this.preview.getPageIndex();
        int pageCount = this.preview.getPageCount();
        int visiblePageCount = this.preview.getHorizontalPageCount() * this.preview.getVerticalPageCount();

        String pageNumberText;
        // For a grid, the label shows the visible range, capped at the page count. Showing six
        // cells from index 0 with five pages gives "1-5", while a single page shows, for example,
        // "3/5".
        if (visiblePageCount > 1)
        {
            pageNumberText = new StringBuilder(String.valueOf(pageIndex + 1)).append("-").append( //$NON-NLS-1$
                    Math.min(pageCount, pageIndex + visiblePageCount))
                    .toString();
        }
        else
        {
            pageNumberText = new StringBuilder(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(); //$NON-NLS-1$
        }

        this.pageNumber.setText(pageNumberText);

        this.previousPage.setEnabled(pageIndex > 0);
        // Next is enabled only while pages remain beyond the visible grid. With five pages and six
        // cells, 0 < -1 is false.
        this.nextPage.setEnabled(pageIndex < pageCount - visiblePageCount);

        // The tooltip describes what the toggle would do next: return to a single page when every
        // page is already visible.
        if (visiblePageCount == this.preview.getPageCount())
        {
            this.showAllPagesButton.setToolTipText(Messages.getString("PrintPreviewPane.ShowSinglePage.tooltip")); //$NON-NLS-1$
        }
        else
        {
            this.showAllPagesButton.setToolTipText(Messages.getString("PrintPreviewPane.ShowAllPages.tooltip")); //$NON-NLS-1$
        }

        // relayout the page number label so it fits its new text
        composite.layout(new Control[] { this.pageNumber });
    }

    /**
     * Remember the scrolling position within the preview. The position is recorded in relative units so that it can be
     * restored in a different preview scale. An already remembered position is kept.
     */
    private void rememberScrollingPosition()
    {
        Point previewSize = this.preview.getSize();
        // A zero-sized preview cannot give a ratio. In that case any saved position is dropped
        // instead.
        if (previewSize.x != 0 && previewSize.y != 0)
        {
            if (this.scrollingPosition == null)
            {
                Point scrollOrigin = this.scroll.getOrigin();
                // Stores the origin as a fraction of the preview size. An origin of (300,0) on a
                // 1200x800 preview is saved as (0.25, 0).
                this.scrollingPosition = new double[] { scrollOrigin.x / (double) previewSize.x,
                        scrollOrigin.y / (double) previewSize.y };
            }
        }
        else
        {
            forgetScrollingPosition();
        }
    }

    /**
     * Forget the remembered scrolling position.
     */
    private void forgetScrollingPosition()
    {
        this.scrollingPosition = null;
    }

    /**
     * Restore the remembered scrolling position.
     */
    private void restoreScrollingPosition()
    {
        if (this.scrollingPosition != null)
        {
            Point previewSize = this.preview.getSize();
            // Scales the saved fractions back to the new size. A fraction of 0.25 on a preview
            // 2400 wide restores x = 600.
            this.scroll.setOrigin((int) Math.round(this.scrollingPosition[0] * previewSize.x), (int) Math
                    .round(this.scrollingPosition[1] * previewSize.y));
        }
    }

    /**
     * Update the preview layout and recompute its size.
     */
    private void updatePreviewSize()
    {
        org.eclipse.swt.graphics.Rectangle clientArea = this.scroll.getClientArea();
        Point previewSize;
        // The minimum size is zero in every direction that is fitted, so the expanding scrolled
        // composite stretches the preview to the client area there. A non-fitted direction gets
        // the size computed for the other, fixed dimension.
        if (this.preview.isFitHorizontal())
        {
            if (this.preview.isFitVertical())
            {
                previewSize = new Point(0, 0);
            }
            else
            {
                previewSize = new Point(0, this.preview.computeSize(clientArea.width, SWT.DEFAULT).y);
            }
        }
        else if (this.preview.isFitVertical())
        {
            previewSize = new Point(this.preview.computeSize(SWT.DEFAULT, clientArea.height).x, 0);
        }
        else
        {
            // With no fitting at all, the preview's natural size at its current scale decides how
            // far the area scrolls.
            previewSize = this.preview.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        }

        this.scroll.setMinSize(previewSize);
    }

    /**
     * Set an absolute print preview scaling factor.
     * 
     * @param scale
     *            the scale to set
     */
    private void setPreviewScale(float scale)
    {
        // Both fit flags are cleared first; otherwise, fitting would take precedence over the
        // explicit scale.
        this.preview.setFitVertical(false);
        this.preview.setFitHorizontal(false);

        this.preview.setScale(scale);

        rememberScrollingPosition();
        updatePreviewSize();
        restoreScrollingPosition();
    }

    /**
     * Set the page index of the upper-left page, as zero-based index. The index is adjusted to be within the limits of
     * <code>0</code> (inclusive) to the page count (exclusive).
     * 
     * @param pageIndex
     *            the page index to set
     */
    private void setPreviewPageIndex(int pageIndex)
    {
        // Clamps to the range 0 to pageCount - 1. With five pages, 7 becomes 4 and -1 becomes 0.
        // With no pages, the max keeps the index at 0.
        this.preview.setPageIndex(Math.max(Math.min(pageIndex, this.preview.getPageCount() - 1), 0));
        // The page label and the previous and next buttons are refreshed after every index change.
        updatePageNumber();
    }

}
