/*
 * Opens a stored link in a browser when the widget it listens to is selected. The isPublisher flag
 * passed to the constructor chooses the route: publisher links open in a workbench browser view
 * with location, navigation and status bars, and all other links open in the external system
 * browser. Malformed links, and view-creation failures on the workbench route, are reported in an
 * error dialog whose text comes from formatBrowserError.
 */
package com.talrero.process.editor.properties.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ArisPropertyListener implements SelectionListener
{

	private String url = "";
	protected TabbedPropertySheetPage page;
	protected boolean isPublisher = false;
	
	/**
	 * Each constant serves as both the id and the title of a browser instance; createBrowser
	 * reuses an open browser with the same id, so links of one kind share one view.
	 */
	private final String ARIS_SERVER_BROWSER_ID = "ARIS Server";
	private final String ARIS_PUBLISHER_BROWSER_ID = "ARIS business publisher";
	
	private boolean useExternalBrowser = false;
	
	public ArisPropertyListener(String text, TabbedPropertySheetPage page, boolean isPublisher) {
	    this.url = text;
	    this.page = page;
	    this.isPublisher = isPublisher;
	    // Set only here; setIsPublisher later changes the browser id but not this choice of route.
	    this.useExternalBrowser = !isPublisher;
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{


	}

	public void widgetSelected(SelectionEvent e)
	{
		openBrowser(url);
	}
	
	protected void openBrowser(String url)
	{
	    // Null, empty or whitespace-only links open nothing.
	    if (url == null || url.trim().length() == 0) {
	      return;
	    }
	    if (useExternalBrowser) {
	      openExternalBrowser();
	    } else {
	    	openEclipseBrowser();
	    }
	}
	
	private void openEclipseBrowser() {
		final IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();

		try {
			String browserId = ARIS_PUBLISHER_BROWSER_ID;
			if (!isPublisher) {
				browserId = ARIS_SERVER_BROWSER_ID;
			}
			IWebBrowser browser = support.createBrowser(
					IWorkbenchBrowserSupport.AS_VIEW | IWorkbenchBrowserSupport.LOCATION_BAR
							| IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS, browserId, browserId, url);
			browser.openURL(new URL(url));

		} catch (MalformedURLException e1) {
			showError(this.formatBrowserError(e1, url));
		} catch (PartInitException e2) {
			showError(this.formatBrowserError(e2, url));
		}
	}

	
	
	
	private void openExternalBrowser() {
		try {
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
			browser.openURL(new URL(url));
		} catch (PartInitException e2) {
			// On the external route a PartInitException is only printed, not shown in a dialog.
			e2.printStackTrace();
		} catch (MalformedURLException e1) {
			showError(this.formatBrowserError(e1, url));
		}
	}
	
	
	  private void showError(String msg) {
		    // The dialog uses the active window's shell as its parent and the active page's label
		    // as its title.
		    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getLabel(), msg);
		  }

	  private String formatBrowserError(Exception e, String href) {
		    // For a link "htp:/x" whose parse fails with "unknown protocol: htp", the text becomes
		    // "Error showing htp:/x:" followed by a newline, a tab and that message.
		    StringBuilder errMsg = new StringBuilder("Error showing ");
		    errMsg.append(href);
		    errMsg.append(":\n\t");
		    errMsg.append(e.getMessage());
		    return errMsg.toString();
		  }
	public void setText(String requestArisLink)
	{
		this.url = requestArisLink;
	}
	public void setPage(TabbedPropertySheetPage page2)
	{
		this.page = page2;
	}
	public void setIsPublisher(boolean isPublisher2)
	{
		this.isPublisher = isPublisher2;
	}
}
