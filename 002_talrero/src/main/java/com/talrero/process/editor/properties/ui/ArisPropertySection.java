package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPool;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The ARIS tab contained with the Property Sheet View.
 */
public class ArisPropertySection extends AbstractPropertySection {

  /**
   * Cached model
   */
  IBusinessProcessDiagram bpd = null;

  /**
   * Each link is paired with the listener that refresh() re-adds to it, and dispose() detaches
   * each listener from its own link, so a link and its listener are always replaced together.
   */
  Link serverLink = null;
  ArisPropertyListener serverListener = null;
  Link publisherLink = null;
  ArisPropertyListener publisherListener = null;
  Link arisConnectLink = null;
  ArisPropertyListener arisConnectListener = null;  

  /** Cached reference to the TabbedPropertySheetPage */
  protected TabbedPropertySheetPage page;

  /**
   * Create the contents for the section.
   * @param parent the parent composite
   * @param tabbedPropertySheetPage the TabbedPropertySheetPage
   */
  public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
    // The parent class keeps the page and widget factory, so it has to run before
    // getWidgetFactory() is called below.
    super.createControls(parent, tabbedPropertySheetPage);
    page = tabbedPropertySheetPage;
    GridData data;

    parent.setLayout(new GridLayout());

    Composite composite = getWidgetFactory().createPlainComposite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);
    // This one GridData object is shared by the composite and all three links. A change to it here
    // affects every one of them.
    data = new GridData(SWT.FILL, SWT.FILL, true, true);
    composite.setLayoutData(data);
    
    getWidgetFactory().createCLabel(composite, Messages.getString("ProcessEditor.properties.labelARISLink"));   //$NON-NLS-1$  

// The link
    serverLink = new Link(composite, 2);
    serverLink.setLayoutData(data);
    serverLink.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    getWidgetFactory().createCLabel(composite, Messages.getString("ProcessEditor.properties.labelARISPublisherLink"));   //$NON-NLS-1$  

// The link
    publisherLink = new Link(composite, 2);
    publisherLink.setLayoutData(data);
    publisherLink.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    
    // Support for the "Configure ARIS Connect" tab on the properties
    getWidgetFactory().createCLabel(composite, Messages.getString("ProcessEditor.properties.labelARISConnectLink"));
    
    arisConnectLink = new Link(composite, 2);
    arisConnectLink.setLayoutData(data);
    arisConnectLink.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    
  }

  /**
   * Refresh the ARIS link information
   * {@inheritDoc} 
   */
  public void refresh() {
    super.refresh();
    
    // setInput() leaves bpd unset until a pool is selected. Before that, refresh() leaves the
    // links as they are.
    if(bpd == null) {
      return;
    }
    
    String arisLink = ""; //$NON-NLS-1$
    
    if(serverLink != null) {
      arisLink = bpd.getExtendedProperty("aris_link"); //$NON-NLS-1$
      if(arisLink == null) {
        arisLink = ""; //$NON-NLS-1$
      }
      // The plain text set here is replaced at once by the anchored text on the next line, so only
      // the anchored form is shown.
      serverLink.setText(arisLink);
      // Wrapping the value in <a> makes the whole text one clickable anchor. An empty property
      // shows an empty anchor.
      serverLink.setText("<a>" + arisLink + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
      serverLink.setToolTipText(arisLink);
  
      // Attach listeners to the link.
      if(serverListener == null) {   
        serverListener = new ArisPropertyListener(arisLink, page, false);
      } else {
        serverListener.setPage(page);
        serverListener.setText(arisLink);
        serverListener.setIsPublisher(false);
      }
      // SWT keeps duplicate listeners, and this runs on every refresh, so the listener is removed
      // before it is added again and stays registered once.
      serverLink.removeSelectionListener(serverListener);
      serverLink.addSelectionListener(serverListener);
    }  
    
    if(publisherLink != null) {
      arisLink = bpd.getExtendedProperty("publisher_link"); //$NON-NLS-1$
      if(arisLink == null) {
        arisLink = ""; //$NON-NLS-1$
      }
      
      publisherLink.setText("<a>" + arisLink + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
      publisherLink.setToolTipText(arisLink);
  
      // Attach listeners to the link.
      if(publisherListener == null) {   
        publisherListener = new ArisPropertyListener(arisLink, page, true);
      } else {
        publisherListener.setPage(page);
        publisherListener.setText(arisLink);
        publisherListener.setIsPublisher(true);
      }
      publisherLink.removeSelectionListener(publisherListener);
      publisherLink.addSelectionListener(publisherListener);
    }  
    
    if ( arisConnectLink != null ) {
      arisLink = bpd.getExtendedProperty("aris_connect_link");
      if(arisLink == null) {
        arisLink = ""; //$NON-NLS-1$
      }
      arisConnectLink.setText("<a>" + arisLink + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
      arisConnectLink.setToolTipText(arisLink);
  
      // Attach listeners to the link.
      if(arisConnectListener == null) {   
        // This link is built with the publisher flag set to false, the same as the server link.
        // Unlike the other two, its flag is never reset on later refreshes.
        arisConnectListener = new ArisPropertyListener(arisLink, page, false);
      } else {
        arisConnectListener.setPage(page);
        arisConnectListener.setText(arisLink);
      }
      arisConnectLink.removeSelectionListener(arisConnectListener);
      arisConnectLink.addSelectionListener(arisConnectListener);
    }
  }

  /**
   * {@inheritDoc} 
   * @param part 
   * @param selection
   */
  public void setInput(IWorkbenchPart part, ISelection selection) {
    super.setInput(part, selection);
    if (selection instanceof IStructuredSelection) {
      Object input = ((IStructuredSelection) selection).getFirstElement();
      if (input instanceof ContainerPart) {
        Object obj = ((ContainerPart)input).getModel();
        // A ContainerPart that does not hold a pool keeps the previously cached diagram. Any other
        // selection also leaves bpd unchanged.
        if(obj instanceof IPool) {
          bpd = ((IPool)obj).getBusinessProcessDiagram();    
        } else {
          return;
        }
      }
    }
  }

  /**
   * Removes the listeners which were earlier attached to the links.
   * {@inheritDoc}
   */
  public void dispose() {
    super.dispose();
    
    // All three removals share one try block. If one link is null, the removals after it are
    // skipped, and the exception is swallowed.
    try {
      serverLink.removeSelectionListener(serverListener);
      publisherLink.removeSelectionListener(publisherListener);
      arisConnectLink.removeSelectionListener(arisConnectListener);
    } catch (Throwable t){
      ;
    }
  }
}
