// Stand-in for PaperClips' net.sf.paperclips.ui.PrintPreview (the PaperClips library served by
// Debian, libpaperclips-java, ships without its ui part): a canvas that shows the pages of a
// PrintJob as laid out for a printer, several pages across and down, either fitted to the canvas
// or at a given scale (1 = actual size on screen).
package net.sf.paperclips.ui;

import net.sf.paperclips.PaperClips;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.PrintPiece;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class PrintPreview extends Canvas {

    private PrintJob printJob;
    private PrinterData printerData;
    private Printer printer;
    private PrintPiece[] pages;
    private int pageIndex = 0;
    private int horizontalPageCount = 1;
    private int verticalPageCount = 1;
    private boolean fitHorizontal = false;
    private boolean fitVertical = false;
    private float scale = 1.0F;
    private Point pageSpacing = new Point(0, 0);

    public PrintPreview(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        addListener(SWT.Paint, event -> paint(event.gc));
        addListener(SWT.Dispose, event -> disposePages());
    }

    public void setPrintJob(PrintJob printJob) {
        this.printJob = printJob;
        layoutPages();
    }

    public void setPrinterData(PrinterData printerData) {
        this.printerData = printerData;
        layoutPages();
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.length;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = Math.max(0, Math.min(pageIndex, getPageCount() - 1));
        redraw();
    }

    public int getHorizontalPageCount() {
        return horizontalPageCount;
    }

    public void setHorizontalPageCount(int count) {
        this.horizontalPageCount = Math.max(1, count);
        redraw();
    }

    public int getVerticalPageCount() {
        return verticalPageCount;
    }

    public void setVerticalPageCount(int count) {
        this.verticalPageCount = Math.max(1, count);
        redraw();
    }

    public boolean isFitHorizontal() {
        return fitHorizontal;
    }

    public void setFitHorizontal(boolean fit) {
        this.fitHorizontal = fit;
        redraw();
    }

    public boolean isFitVertical() {
        return fitVertical;
    }

    public void setFitVertical(boolean fit) {
        this.fitVertical = fit;
        redraw();
    }

    /** Shows the pages at this scale; fitting is turned off. */
    public void setScale(float scale) {
        this.scale = scale;
        this.fitHorizontal = false;
        this.fitVertical = false;
        redraw();
    }

    public void setPageSpacing(Point spacing) {
        this.pageSpacing = new Point(spacing.x, spacing.y);
        redraw();
    }

    /** The scale in effect: the set one, or the one that fits the pages into the canvas. */
    public float getAbsoluteScale() {
        return getAbsoluteScale(getClientArea().width, getClientArea().height);
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point paper = getPaperSizeOnScreen();
        if (paper == null) {
            return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? 0 : hHint);
        }
        float s = getAbsoluteScale(wHint == SWT.DEFAULT ? Integer.MAX_VALUE : wHint,
                hHint == SWT.DEFAULT ? Integer.MAX_VALUE : hHint);
        int width = Math.round(paper.x * s * horizontalPageCount) + pageSpacing.x * (horizontalPageCount + 1);
        int height = Math.round(paper.y * s * verticalPageCount) + pageSpacing.y * (verticalPageCount + 1);
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }

    private float getAbsoluteScale(int width, int height) {
        Point paper = getPaperSizeOnScreen();
        if (paper == null || !(fitHorizontal || fitVertical)) {
            return scale;
        }
        float fitWidth = (width - pageSpacing.x * (horizontalPageCount + 1)) / (float) (paper.x * horizontalPageCount);
        float fitHeight = (height - pageSpacing.y * (verticalPageCount + 1)) / (float) (paper.y * verticalPageCount);
        if (fitHorizontal && fitVertical) {
            return Math.max(0.01F, Math.min(fitWidth, fitHeight));
        }
        return Math.max(0.01F, fitHorizontal ? fitWidth : fitHeight);
    }

    /** The paper size in screen pixels at scale 1, or null without a printer. */
    private Point getPaperSizeOnScreen() {
        if (printer == null) {
            return null;
        }
        Rectangle paper = PaperClips.getPaperBounds(printer);
        Point printerDpi = printer.getDPI();
        Point screenDpi = getDisplay().getDPI();
        return new Point(paper.width * screenDpi.x / printerDpi.x, paper.height * screenDpi.y / printerDpi.y);
    }

    private void layoutPages() {
        disposePages();
        PrinterData data = printerData != null ? printerData : PaperClips.getDefaultPrinterData();
        if (printJob != null && data != null) {
            printer = new Printer(data);
            pages = PaperClips.getPages(printJob, printer);
        }
        pageIndex = Math.max(0, Math.min(pageIndex, getPageCount() - 1));
        redraw();
    }

    private void disposePages() {
        if (pages != null) {
            for (PrintPiece page : pages) {
                page.dispose();
            }
            pages = null;
        }
        if (printer != null) {
            printer.dispose();
            printer = null;
        }
    }

    private void paint(GC gc) {
        Point paper = getPaperSizeOnScreen();
        if (paper == null || pages == null) {
            return;
        }
        float s = getAbsoluteScale();
        int pageWidth = Math.round(paper.x * s);
        int pageHeight = Math.round(paper.y * s);
        Rectangle paperBounds = PaperClips.getPaperBounds(printer);
        Rectangle marginBounds = PaperClips.getMarginBounds(printJob.getMargins(), printer);
        float toScreen = s * getDisplay().getDPI().x / (float) printer.getDPI().x;
        for (int row = 0; row < verticalPageCount; row++) {
            for (int col = 0; col < horizontalPageCount; col++) {
                int index = pageIndex + row * horizontalPageCount + col;
                if (index >= pages.length) {
                    return;
                }
                int x = pageSpacing.x + col * (pageWidth + pageSpacing.x);
                int y = pageSpacing.y + row * (pageHeight + pageSpacing.y);
                gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                gc.fillRectangle(x, y, pageWidth, pageHeight);
                Transform transform = new Transform(getDisplay());
                transform.translate(x, y);
                transform.scale(toScreen, toScreen);
                gc.setTransform(transform);
                // The pieces are in printer pixels and start at the margins, measured here from the
                // paper's top left corner.
                pages[index].paint(gc, marginBounds.x - paperBounds.x, marginBounds.y - paperBounds.y);
                gc.setTransform(null);
                // a piece may leave a clipping behind, which would hide the next pages
                gc.setClipping((Rectangle) null);
                transform.dispose();
            }
        }
    }
}
