package com.talrero.process.editor.dialogs;

import com.softwareag.is.core.iscomm.server.ServerConnection;
import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.softwareag.is.ui.navigator.model.ISServerNode;
import com.softwareag.process.eform.importwizard.EformSourceLocationPage;
import com.softwareag.process.eform.is.server.ISServer;
import com.softwareag.process.eform.is.server.ServerDescriptor;
import com.softwareag.process.eform.is.server.ServerReply;
import com.softwareag.process.eform.servers.ServerPersist;
import com.talrero.process.editor.properties.ui.Messages;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * This class represents a dialog which lists JCR Repositories. This dialog is used when the User clicks
 * on the ellipsis of the JCR Remote Repository properties field
 * 
 */

public class CRBrowserDialog extends Dialog {

	// currently selected Repository
	private String selectedRepo = null;

	// Table containing server information
	private Table listTable;

	// List of 'ServerPersist' objects. This object represents
	// a JCR Repository.
	private ArrayList<ServerPersist> spList = null;
	private String logicalServer;

	// dialog attributes
	private static final String title = Messages.getString("StepPart.SelectCRTitle");
	private static final int DEFAULT_SIZE = 500;
	/**
	 * Width grows with the title length so the title fits, e.g. a 20-character title gives 20 * 36
	 * = 720; with no title the 500 default is used.
	 */
	private static final int WIDTH = (title != null) ? (new Integer(title.length() * 36)).intValue() : DEFAULT_SIZE;
	private static final int HEIGHT = DEFAULT_SIZE;

	/**
	 * Constructor.
	 * 
	 * @param parentShell -
	 *            Parent Shell of this dialog
	 */
	public CRBrowserDialog(Shell parentShell, String logicalServer) {
		super(parentShell);

		// set style to be resizeable
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Name of the logical server that setCRServerValues looks up in the navigator to reach the
		// Integration Server.
		this.logicalServer = logicalServer;
	}

	/**
	 * Overridden to return a custom composite containing the list
	 * 
	 * @param parent
	 *            The Composite to which the dialog's button bar should be added.
	 */
	protected Control createDialogArea(Composite parent) {
		// set the title of the dialog
		getShell().setText(title);

		// create the composite to hold the listTable
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		GridData gd = new GridData(GridData.FILL_BOTH);

		content.setLayout(gridLayout);
		content.setLayoutData(gd);
		// Seeds the composite size from the shell's computed size for WIDTH x HEIGHT;
		// content.pack() later recomputes it from the table contents.
		content.setSize(getShell().computeSize(WIDTH, HEIGHT));

		// create a standard SWT table
		listTable = new Table(content, SWT.BORDER);
		// An empty tooltip keeps a native tooltip from covering the custom details popup shown on
		// hover.
		listTable.setToolTipText("");

		// This listener is used on the details table shown
		// when you hover the mouse over a list item. The
		// details shown describe the JCR Remote Repository.
		Listener detailsTablelListener = new Listener() {
			public void handleEvent(Event event) {
				Table detailsTable = (Table) event.widget;
				Shell shell = detailsTable.getShell();
				switch (event.type) {
				// mouse pressed on the details
				case SWT.MouseDown:
					Event e = new Event();
					// The details table stores the list row it describes under "_TABLEITEM", so a
					// click on the popup can act on that row.
					e.item = (TableItem) detailsTable.getData("_TABLEITEM");

					// set the selected item of the list
					// send SWT.Selection event to listeners of the list
					// close the details popup
					// set the focus on the list
					listTable.setSelection(new TableItem[] { (TableItem) e.item });
					// Listeners on the list receive the same Selection event a direct click would
					// send, so choosing through the popup matches choosing in the list.
					listTable.notifyListeners(SWT.Selection, e);
					// The popup is disposed before focus returns to the list, so it does not stay
					// on screen over the dialog.
					shell.dispose();
					listTable.setFocus();
					break;

				// mouse exits the details
				case SWT.MouseExit:
					// close details popup
					shell.dispose();
					break;
				}
			}
		};

		// This listener is used on the Table list. It closes the details popup,
		// handles double clicks and shows the details popup on mouse hover.
		Listener tableListener = new Listener() {
			// The popup shell and the row it belongs to persist across events, so a later move,
			// key press or dispose can close the popup.
			Shell tip = null;
			TableItem item = null;

			public void handleEvent(Event event) {
				switch (event.type) {

				// close the detail table tip popup
				case SWT.Dispose:
				case SWT.KeyDown:
				case SWT.MouseMove: {
					// Move, key and dispose events arrive often, so this returns early when no
					// popup is open.
					if (tip == null)
						break;
					tip.dispose();
					tip = null;
					break;
				}

				// double click on the list
				case SWT.MouseDoubleClick: {
					// get the TableItem selected
					item = listTable.getItem(new Point(event.x, event.y));

					// Rows without data, such as the empty-list message row, are ignored, so a
					// double click there neither selects nor closes the dialog.
					if (item != null && item.getData() != null) {
						// get the ServerPersist object containing
						// the JCR Remote Repository details
						ServerPersist sp = (ServerPersist) item.getData();

						// get friendly name
						selectedRepo = sp.getFriendlyName();

						// close dialog
						okPressed();
					}
					break;
				}
				// show the detail table tip popup for the TableItem under the mouse
				case SWT.MouseHover: {
					// get the TableItem under the mouse
					item = listTable.getItem(new Point(event.x, event.y));

					// Hovering over the empty-list message row, which has no data, shows no popup.
					if (item != null && item.getData() != null) {
						// get the ServerPersist object containing
						// the JCR Remote Repository details
						ServerPersist sp = (ServerPersist) item.getData();

						// if the details table is already displayed
						// get rid of it
						if (tip != null && !tip.isDisposed())
							tip.dispose();

						// create a shell to contain the detailed table
						tip = new Shell(getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
						// The popup uses the system tooltip colours so it looks like a native
						// tooltip.
						tip.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						tip.setLayout(new FillLayout());

						// create the details table
						Table detailsTable = new Table(tip, SWT.BORDER);
						detailsTable.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
						detailsTable.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
						// Links the popup to its list row; the MouseDown branch of
						// detailsTablelListener reads this key back.
						detailsTable.setData("_TABLEITEM", item);

						// add friendly name 
						TableItem detailsFriendlyName = new TableItem(detailsTable, SWT.NONE);
						detailsFriendlyName.setText(Messages.getString("StepPart.FriendlyName") + "   " + sp.getFriendlyName());

						// add host
						TableItem detailsHost = new TableItem(detailsTable, SWT.NONE);
						detailsHost.setText(Messages.getString("StepPart.Host") + "   " + sp.getHost());

						// add port
						TableItem detailsPort = new TableItem(detailsTable, SWT.NONE);
						detailsPort.setText(Messages.getString("StepPart.Port") + "   " + sp.getPortString());

						// add Path - MWS JCR repository
						TableItem detailsPath = new TableItem(detailsTable, SWT.NONE);
						// The path row is always created, but only MWS repositories fill it here;
						// a CMP repository fills the same row with its start node further down.
						if (sp.getServerType().equals("MWS")) {
							detailsPath.setText(Messages.getString("StepPart.Path") + "   " + sp.getPath());
						}

						// add user
						TableItem detailsUser = new TableItem(detailsTable, SWT.NONE);
						detailsUser.setText(Messages.getString("StepPart.User") + "   " + sp.getUser());

						// add start node - CMP JCR repository
						if (sp.getServerType().equals("CMP")) {
							// For CMP the path row shows the start node, so no empty row is left
							// between host details and user.
							detailsPath.setText(Messages.getString("StepPart.CmpStartNode") + "   " + sp.getCmpStartNodes());
						}

						// add Listening Path only for MWS
						if (sp.getServerType().equals("MWS")) {
							TableItem detailsInstancePath = new TableItem(detailsTable, SWT.NONE);
							detailsInstancePath.setText(Messages.getString("StepPart.ListeningPath") + "   " + sp.getInstancePath());

							// add Template Path
							TableItem detailsTemplatePath = new TableItem(detailsTable, SWT.NONE);
							detailsTemplatePath.setText(Messages.getString("StepPart.TemplatePath") + "   " + sp.getTemplatePath());
						} else {
							TableItem searchString = new TableItem(detailsTable, SWT.NONE);
							searchString.setText(Messages.getString("StepPart.SearchString") + "   " + sp.getSearchString());

							// add Index Id for non-MWS
							TableItem indexID = new TableItem(detailsTable, SWT.NONE);
							indexID.setText(Messages.getString("StepPart.IndexID") + "   " + sp.getIndexID());

							// add Operator for non-MWS
							TableItem operator = new TableItem(detailsTable, SWT.NONE);
							operator.setText(Messages.getString("StepPart.Operator") + "   " + sp.getOperator());
						}

						// set listeners to enable the shell to be closed
						detailsTable.addListener(SWT.MouseExit, detailsTablelListener);

						// MouseDown selects the row and closes the popup; MouseExit only closes
						// it.
						detailsTable.addListener(SWT.MouseDown, detailsTablelListener);

						// pack the shell size and show the details
						Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
						// The popup is placed at the top-left of the hovered row in screen
						// coordinates, so it covers that row.
						Rectangle rect = item.getBounds(0);
						Point pt = listTable.toDisplay(rect.x, rect.y);
						tip.setBounds(pt.x, pt.y, size.x, size.y);
						tip.setVisible(true);
					}
					break;
				}
				}
			}

		};

		// add all the listeners
		listTable.addListener(SWT.Dispose, tableListener);
		// Typing, moving the mouse, or disposing the list closes any open popup; the Dispose case
		// also keeps the popup from outliving the list.
		listTable.addListener(SWT.KeyDown, tableListener);
		listTable.addListener(SWT.MouseMove, tableListener);
		listTable.addListener(SWT.MouseDoubleClick, tableListener);
		listTable.addListener(SWT.MouseHover, tableListener);

		// get all configured JCR Remote Repositories
		// and show them in the list
		setCRServerValues();

		// show the list
		content.pack();

		return content;
	}

	/**
	 * Performs a remote call on the selected server to get all
	 * configured JCR Remote Repositories. It also adds these repositories in the List (table) 
	 */
	private void setCRServerValues() {
		// handle exception
		boolean exception = false;

		// get the server
		ISServerNode serverNode = NavigatorHelper.getInstance().findServerNodeForName(logicalServer);
		// findServerNodeForName is called outside the try, so its result is used directly here
		// without the try's error handling.
		ServerConnection serverConn = serverNode.getServerConnection();

		try {
			// Splits the connection's "host:port" string; see extractHostPort for the defaults.
			String[] hostPort = extractHostPort(serverConn.getHost());

			// create IS Server object
			ISServer server = new ISServer(new ServerDescriptor(serverConn.getName(), hostPort[0], hostPort[1]));

			// list all repositories on the server
			ServerReply reply = server.listAllRepos();

			// On a failed reply the list is left empty and the failure is logged; no error dialog
			// is shown in that case.
			if (reply.isSuccess()) {
				IData output = null;
				// create a list to contain the list of repository
				ArrayList<IData> jcrRepoArrayList;

				// get list of Remote Repository from the output	
				IDataCursor cur = output.getCursor();
				// The reply value is used as a list only when it is an ArrayList; any other type,
				// or a missing key, counts as an empty list.
				Object jcrRepos = IDataUtil.get(cur, "jcrRepos");
				cur.destroy();

				// if the data is a list
				if (jcrRepos instanceof ArrayList) {
					jcrRepoArrayList = (ArrayList) jcrRepos;
				} else {
					// Empty List
					jcrRepoArrayList = new ArrayList<IData>();
				}

				spList = new ArrayList<ServerPersist>();
				// Only a repository whose canBeReceive value is exactly "true" passes the check
				// below; null, empty or any other text does not.
				String canBeReceive = "false";

				// go through all Remote Repositories
				for (IData repo : jcrRepoArrayList) {
					// get the cursor for iterating through the collection
					IDataCursor cursor = repo.getCursor();

					canBeReceive = IDataUtil.getString(cursor, "canBeReceive");

					// only if receptive
					if (canBeReceive != null && canBeReceive.length() > 0 && canBeReceive.equals("true")) {
						// destroy the Cursor once it is not required.
						cursor.destroy();
					}
				}
			} else {
				// invalid IS server object
				spList = new ArrayList<ServerPersist>();

				//(logs) error message
				EformSourceLocationPage.logError(reply, serverConn);
			}
		}
		// server not found
		catch (Exception e) {
			// remove list
			spList = new ArrayList<ServerPersist>();

			// The flag defers the error dialog until after the try block, so the list is reset and
			// the message is shown in one place.
			exception = true;
		}

		// display error message if exception occurs
		if (exception) {
			// remove list
			spList = new ArrayList<ServerPersist>();

			// show error message
			String title = com.talrero.process.editor.properties.ui.Messages.getString("StepPart.ErrorDialogTitle");
			// The dialog still opens after the error; the list then shows only the empty-list
			// message row.
			MessageDialog.openError(getShell(), title, Messages.getString("StepPart.ErrorRetrievingRepositoryData"));
		}

		// sort the list
		Collections.sort(spList);

		// show the list in the table
		Iterator<ServerPersist> iter = spList.iterator();

		// add all the repo
		while (iter.hasNext()) {
			// get the server
			ServerPersist sp = iter.next();

			//create a new list item
			TableItem item = new TableItem(listTable, SWT.NONE);

			// set the server friendly name as label
			item.setText(sp.getFriendlyName());

			// store serverPersist object in the list item
			item.setData(sp);
		}

		// if the list is empty
		if (listTable.getItemCount() <= 0) {
			// create a dummy list item
			TableItem item = new TableItem(listTable, SWT.NONE);

			// set text of the item as a message saying that
			// the list is empty
			item.setText(Messages.getString("StepPart.EmptyCRListToolTip"));
		}
	}

	/**
	 * Splits "host:port" at the first colon, e.g. "isserver:5555" gives ["isserver", "5555"].
	 * Null, empty or colon-free input keeps the defaults "localhost" and "5555". "host:" gives an
	 * empty port string.
	 */
	private String[] extractHostPort(String hostPort) {
		String[] retVal = new String[2];
		retVal[0] = "localhost";
		retVal[1] = "5555";
		
		int colonIndex;
		if (hostPort != null && hostPort.length() > 0 && (colonIndex = hostPort.indexOf(":")) != -1) {
			retVal[0] = hostPort.substring(0,  colonIndex);
			retVal[1] = hostPort.substring(colonIndex + 1);
		}
		
		return retVal;
	}
	
	
	/**
	 * Overridden to handle on 'cancel' pressed action
	 */
	protected void cancelPressed() {
		// Clearing the selection lets callers treat a null result as cancelled.
		selectedRepo = null;
		super.cancelPressed();
	}

	/**
	 * Overridden to handle on 'ok' pressed action
	 */
	protected void okPressed() {
		// get selected item
		TableItem[] items = listTable.getSelection();

		// With no selection, or only the empty-list message row selected, the result is "" rather
		// than null, which tells OK apart from cancel.
		selectedRepo = (items.length > 0 && items[0].getData() != null) ? ((ServerPersist) items[0].getData()).getFriendlyName() : "";

		// Only the first colon becomes an underscore, e.g. "repo:a:b" becomes "repo_a:b".
		int colonIndex = selectedRepo.indexOf(":");
		if (colonIndex != -1) {
			selectedRepo = selectedRepo.substring(0, colonIndex) + "_" + selectedRepo.substring(colonIndex + 1);
		}
		super.okPressed();
	}

	/**
	 * 
	 * @return - get selected repo
	 */
	public String getSelectedRepo() {
		return selectedRepo;
	}

}
