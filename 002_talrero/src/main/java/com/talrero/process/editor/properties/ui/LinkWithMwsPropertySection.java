/*
 * Property-sheet section that shows a connection address and a process or step URL for the
 * selected diagram element, and opens them in a workbench browser. setInput takes the model from
 * the selected edit part. For a container it reads the diagram's model info and fills the text
 * fields at once; for a step it only stores the strings. refresh then sets the label, the link
 * text and visibility, and copies the stored strings into the read-only fields. The link handlers
 * read those fields back, join host and path, and pass the result to openBrowser. createControls
 * must run before setInput, because the container branch writes to the text widgets.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IMwsProcessModelInfo;
import com.talrero.process.model.IStep;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class LinkWithMwsPropertySection extends AbstractPropertySection {

	/**
	 * Left offset in pixels where each text field and link starts; the labels fill the space to
	 * its left.
	 */
	private int FIXED_LABEL_WIDTH = 150;
	private Text txtConnectionInfo;
	private Text txtUrl;
	private Link lnkConnectToMws;
	private Link lnkViewStepDetailsOrReport;
	/**
	 * Kept from createControls; setInput forwards selections to it and openBrowser takes its
	 * display for the error dialog.
	 */
	protected TabbedPropertySheetPage page;
	/**
	 * Also set for steps, from the step's parent container; openBrowser reads the process name
	 * from it for error text.
	 */
	protected IBusinessProcessDiagram bpd = null; // set in setInput
	private String strMwsHostAndPort = null;
	private String strProcessUrl = null;
	/**
	 * One id serves both links, so they share the same browser id.
	 */
	private static String MWS_PROCESS_BROWSER_ID = "mwsProcessModelBrowser";
	/**
	 * The selected edit part's model, an IContainer or an IStep; refresh and isTaskStep branch on
	 * its type.
	 */
	private Object theModel = null;
	private Composite parent;
	private CLabel lblUrl;

	public void aboutToBeShown() {
		super.aboutToBeShown();
	}

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent,tabbedPropertySheetPage);

		this.parent = parent;
		this.page = tabbedPropertySheetPage;

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);

		FormData formData;

		formData = new FormData();
		// The text field spans from the label column to 5 pixels short of the right edge, 4 pixels
		// below the top.
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 4);

		txtConnectionInfo = getWidgetFactory() .createText(composite, "");
		txtConnectionInfo.setLayoutData(formData);

		CLabel connectionLabel = getWidgetFactory().createCLabel(composite,
				Messages.getString("LinkWithMwsTab.label.connection"));
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		// The label ends where the text field begins and is centered on it vertically.
		formData.right = new FormAttachment(txtConnectionInfo);
		formData.top = new FormAttachment(txtConnectionInfo, 0, SWT.CENTER);
		connectionLabel.setLayoutData(formData);
		connectionLabel.setAlignment(SWT.RIGHT);

		// process url
		txtUrl = getWidgetFactory().createText(composite, "");
		formData = new FormData();
		// The FormData is attached before its fields are filled; the widget holds the same object,
		// so the values set below still apply at layout time.
		txtUrl.setLayoutData(formData);
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		formData.right = new FormAttachment(100, -5);
		// Each row sits 8 pixels below the widget above it: URL under connection, then the two
		// links.
		formData.top = new FormAttachment(txtConnectionInfo, 8);
		// inactive background; this is Mws computed info
		txtUrl.setBackground(getWidgetFactory().getColors()
				.getInactiveBackground());
		
		// label text is set in refresh()
		String title = "";
		lblUrl = getWidgetFactory().createCLabel(composite,title);
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(txtUrl);
		formData.top = new FormAttachment(txtUrl, 0, SWT.CENTER);
		lblUrl.setLayoutData(formData);
		lblUrl.setLayoutData(formData);

		// "connect to mws" link
		lnkConnectToMws = new Link(composite, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(txtUrl, 8);
		lnkConnectToMws.setText(Messages
				.getString("LinkWithMwsTab.link.connecttoMws")); //$NON-NLS-1$
		lnkConnectToMws.setLayoutData(formData);
		// Opens the URL built from the two text fields, so the browser shows what the fields
		// display.
		lnkConnectToMws.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				String url =getBrowseUrl();
				LinkWithMwsPropertySection.this.openBrowser(url);
			}
		});

		// "view details" link
		lnkViewStepDetailsOrReport = new Link(composite, SWT.NONE);
		formData = new FormData();
		formData.left = new FormAttachment(0, FIXED_LABEL_WIDTH);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(lnkConnectToMws, 8);
		lnkViewStepDetailsOrReport
				.setText(Messages
						.getString("LinkWithMwsTab.link.openImplementationReport")); //$NON-NLS-1$
		lnkViewStepDetailsOrReport.setLayoutData(formData);
		
		// Opens the implementation report; refresh makes this link visible only for task and
		// manual steps.
		lnkViewStepDetailsOrReport.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				String url = LinkWithMwsPropertySection.this.getImplementationReportURL();
				LinkWithMwsPropertySection.this.openBrowser(url);
			}
		});
	}

	/**
	 * Builds the report URL from the step's "implemetaionReport" extended property; a non-task
	 * model or a blank property gives null, which openBrowser reports as an error dialog.
	 */
	protected String getImplementationReportURL() {
		if( !isTaskStep() ) {
			return null; // not a task step;
		}
		
		String url = ((IStep) theModel).getExtendedProperty("implemetaionReport");
		
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		
		// A blank connection field falls back to a fixed local address.
		String hostPort = txtConnectionInfo.getText();
		if (txtConnectionInfo == null || hostPort.trim().length() == 0) {
			hostPort = "http://localhost:8585";	
		}
		
		// A path with a leading slash is appended directly, otherwise a slash is inserted, so the
		// join never doubles or drops the separator.
		if( url.startsWith("/") ) {
			return hostPort + url;
		}
		
		return hostPort + "/" + url;
	}
	
	protected String getImplementationReportURLTest() {
		return "file:///temp//ImplementationReport.html";
	}

	/**
	 * A null or blank URL produces the invalid-process-URL dialog; bpd must already be set,
	 * because the dialog text uses its process name.
	 */
	protected void openBrowser(String url) {

		if (url == null || url.trim().length() == 0) {
			MessageDialog.openError(page.getControl().getDisplay()
					.getActiveShell(), Messages.getString(
					"error.openingProcess.inBrowser", new String[] { bpd
							.getProcessName() }), Messages.getString(
					"error.invalidProcessURL", new String[] {bpd.getProcessName()}));
			return;
		}

		IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();

		IWebBrowser browser;
		try {
			// Creates a browser under the fixed id and opens the URL; a malformed URL or a failure
			// to create the browser part is shown through showError.
			browser = support.createBrowser(46,
					MWS_PROCESS_BROWSER_ID, MWS_PROCESS_BROWSER_ID, url);
			browser.openURL(new URL(url));

		} catch (MalformedURLException e) {
			showError(formatBrowserError(e, url));
		} catch (PartInitException e) {
			showError(formatBrowserError(e, url));
		}
	}

	/**
	 * Show an error message in a dialog.
	 * 
	 * @param message
	 */
	private void showError(String message) {
		// The dialog uses the active workbench window's shell, with the active page label as its
		// title.
		MessageDialog.openError(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getLabel(), message);
	}

	/**
	 * Format the exception message for errors in browser connection.
	 * 
	 * @param e
	 * @param href
	 * @return
	 */
	private String formatBrowserError(Exception e, String href) {
		// The message reads "Error showing <url>:", then a newline, a tab and the exception
		// message.
		StringBuilder errMsg = new StringBuilder("Error showing ");
		errMsg.append(href);
		errMsg.append(":\n\t");
		errMsg.append(e.getMessage());
		return errMsg.toString();
	}

	/**
	 * @return the full URL built from the connection info and the URL field,
	 *         or null if the URL field is empty
	 */
	protected String getBrowseUrl() {
		// Same joining as getImplementationReportURL: with connection text "H", a URL field of
		// "/p" or of "p" both give "H/p".
		String url = txtUrl.getText();
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		
		String hostPort = txtConnectionInfo.getText();
		if (txtConnectionInfo == null || hostPort.trim().length() == 0) {
			hostPort = "http://localhost:8585";	
		}
		
		if( url.startsWith("/") ) {
			return hostPort + url;
		}
		
		return hostPort + "/" + url;
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Only the first selected element is used.
		if (selection instanceof IStructuredSelection) {
			Object input = ((IStructuredSelection) selection).getFirstElement();
			
			// Container selections show the process URL for the whole diagram.
			if( input instanceof ContainerPart) {

				this.theModel = ((ContainerPart) input).getModel();

			if (theModel instanceof IContainer) {
				this.bpd = ((IContainer) theModel)
						.getBusinessProcessDiagram();
				
				IMwsProcessModelInfo mwsProcessModelInfo = bpd.getMwsProcessModelInfo();
				
				// Without model info nothing is filled in, and this return also skips the
				// page.selectionChanged call at the end.
				if (mwsProcessModelInfo == null) {
					return;
				}

				strMwsHostAndPort = mwsProcessModelInfo.getMwsURI();
				
				strProcessUrl = mwsProcessModelInfo.getProcessModelURI();
				if (strProcessUrl != null) {
					txtUrl.setText(strProcessUrl);
				}
				
				if (strMwsHostAndPort != null) {
					txtConnectionInfo.setText(strMwsHostAndPort);
				}
				
				// Both fields only display values read from the model info and cannot be edited.
				txtUrl.setEnabled(false);
				txtConnectionInfo.setEnabled(false);

				}
			} else if( input instanceof AbstractEditPart) {
				// Any other edit part is handled as a possible step.
				setStepSpecificProperties(input);
			}
		}

		// Passes the selection on to the tabbed page.
		page.selectionChanged(part, selection);

	}
	
	/*
	 * Sets Link and URL for a step
	 */
	private void setStepSpecificProperties(Object input) {
		// A model that is not an IStep still replaces theModel but loads nothing else.
		if( !(input instanceof AbstractEditPart) ) return;
		theModel = ((AbstractEditPart) input).getModel();
		if( !(theModel instanceof IStep) ) return;

		// A step reaches the diagram through its parent container.
		this.bpd = ((IStep) theModel).getParentContainer().getBusinessProcessDiagram();
		IMwsProcessModelInfo mwsProcessModelInfo = bpd.getMwsProcessModelInfo();
		
		// Without model info the stored strings are left as they are.
		if (mwsProcessModelInfo == null) {
			return;
		}
		
		// get the mws host and port from the diagram
		strMwsHostAndPort = mwsProcessModelInfo.getMwsURI();

		// get the step url
		strProcessUrl = ((IStep) theModel).getExtendedProperty("stepURI");
		
		// disable parts, all content is computed in MWS 
		txtUrl.setEnabled(false);
		txtConnectionInfo.setEnabled(false);
	}

	/*
	 * Refresh labels, link visibility and text fields.
	 */
	@Override
	public void refresh() {
		// The URL label text depends on whether a container or a step is selected; for any other
		// model it is empty.
		super.refresh();
		String title = "";
		if( theModel instanceof IContainer ) {
			title = Messages.getString("LinkWithMwsTab.label.URL" );
		}
		else if( theModel instanceof IStep ) {
			title = Messages.getString("LinkWithMwsTab.label.stepURI" );
			// For steps the connect link is relabeled to view step details; it still opens the URL
			// field, which for a step holds its "stepURI" property.
			lnkConnectToMws.setText(Messages.getString("LinkWithMwsTab.link.viewStepDetails"));
		}
		lblUrl.setText(title);

		// The report link is shown only when isTaskStep holds.
		lnkViewStepDetailsOrReport.setVisible(isTaskStep());
		
		// SWT text widgets reject null, so missing values become empty strings before being shown.
		if (strProcessUrl == null) {
			strProcessUrl = "";
		}
		txtUrl.setText(strProcessUrl);

		if (strMwsHostAndPort == null) {
			strMwsHostAndPort = "";
		}
		txtConnectionInfo.setText(strMwsHostAndPort);
	}

	/**
	 * If the model is a Task or a Manual Step
	 */
	private boolean isTaskStep() {
		// True only for an IInvokeStep whose invoke type is TASK or MANUAL; any other model,
		// including null, gives false.
		if( theModel instanceof IInvokeStep ) {
			if( ((IInvokeStep) theModel).getInvokeType() == IInvokeStep.InvokeType.TASK ||
				((IInvokeStep) theModel).getInvokeType() == IInvokeStep.InvokeType.MANUAL ) {
				return true;
			}
		}
		return false;
	}

}
