/*
 * Asks the user which Integration Server target a drop should use. The choices are an existing
 * logical server, a new logical server named for a deployed-on server, or the default one.
 * createCustomArea builds one radio button per choice, the default pre-selected. buttonListener
 * and textListener then keep chosenLogicalServer, chosenDeployedOnServer, newLSName, useNew and
 * the OK button's enabled state in step as the user clicks and types. Callers read the outcome
 * through useNew, getLogicalServerName, getChosenLogicalServer and getChosenDeployedOnServer after
 * the dialog closes.
 */
package com.talrero.process.editor.dialogs;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.talrero.core.util.StringUtils;
import com.talrero.process.editor.Messages;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MetadataDndLogicalServerDialog extends MessageDialog
{
    /**
     * OK sits at index 0, which matches the default button index passed to super and the
     * getButton(0) lookup in createButtonBar.
     */
    private static String[] buttonLabels = { Messages.getString("MetadataDndLogicalServerDialog.OK"),
            Messages.getString("MetadataDndLogicalServerDialog.Cancel") };

    private String defaultLSName = null;

    private Button btnNew;
    
    /**
     * Radios for existing logical servers, each carrying its LogicalServer as widget data.
     */
    private List<Button> btnLogicalServer = new LinkedList<Button>(); 
    /**
     * Radios for new logical servers on deployed-on servers, each carrying the server description
     * as widget data.
     */
    private List<Button> btnDeployedOnServer = new LinkedList<Button>(); 
    private List<Text> txtNewNames = new LinkedList<Text>(); 
    
    /**
     * Only deployed-on radios are put in this map, each paired with the name field created beside
     * it.
     */
    private Map<Button, Text> buttonToTextMap = new HashMap<>();
    
    private Button btnDefault;

    private Button btnOK;

    private Text txtName;
    
    private LogicalServer chosenLogicalServer;
    private String chosenDeployedOnServer;

    public LogicalServer getChosenLogicalServer() {
        return chosenLogicalServer;
    }

    /**
     * The name handed back by getLogicalServerName: it is overwritten by every radio click and
     * every keystroke in an enabled name field.
     */
    private String newLSName = null;

    private boolean useNew = true;

    public MetadataDndLogicalServerDialog(Shell shell, String message, 
            String newLogicalServerName, String defaultLogicalServerName) {
        // Builds no server lists, so createCustomArea shows only the default radio and newLSName
        // keeps the name passed in unless that radio changes it.
        super(shell, Messages.getString("ProcessEditor.LogicalServerDialog.Title"), null, message, 0, buttonLabels, 0);
        
        newLSName = newLogicalServerName;
        defaultLSName = defaultLogicalServerName;
    }


    private List<LogicalServer> possibleLogicalServers = null;
    // key: name, value: description
    private Map<String, String> possibleDeployedOnServers = null;
    /**
     * The map keys become the pre-filled new-server names and the values become the radio labels
     * and button data.
     */
    public MetadataDndLogicalServerDialog(Shell shell, String message, 
            List<LogicalServer> logicalServers, Map<String, String> deployedOnServers,            final String defaultLogicalServerName) {
        super(shell
                , "Integration Servers"
                , null
                , message, 0, buttonLabels, 0);
        
        possibleLogicalServers = logicalServers;
        possibleDeployedOnServers = deployedOnServers;
        defaultLSName = defaultLogicalServerName;
    }

    protected Control createCustomArea(final Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        comp.setLayout(layout);
        
        // The existing logical servers are offered only when there are at least two; with one or
        // none, no radios are made for them.
        if (possibleLogicalServers != null && possibleLogicalServers.size() > 1 )
        {
            // create a radio button for each existing logical server
            for (LogicalServer s : possibleLogicalServers) {
                // create radio button
                Button btn = new Button(comp, SWT.RADIO);
                GridData gd = new GridData();
                gd.horizontalSpan = 2;
                btn.setLayoutData(gd);
                
                // no need text field: the logical server has been created, the name could not be modified
                btn.setText(Messages.getString("MetadataDndLogicalServerDialog.chooseLogicalServer") + s.getName());
                btn.setData(s);
                btn.addSelectionListener(buttonListener);
                btnLogicalServer.add(btn);
             }            
        }

        // create a "new logical server" radio button and name field for each deployed-on server
        if (possibleDeployedOnServers != null && possibleDeployedOnServers.size() > 0) {
            // create a button & textbox
            for (String name : possibleDeployedOnServers.keySet()) {
                Button btn = new Button(comp, SWT.RADIO);
                btn.setText(Messages.getString("MetadataDndLogicalServerDialog.createNewLogicalServer") + possibleDeployedOnServers.get(name));
                // The button stores the description, not the key, so chosenDeployedOnServer ends
                // up holding the description string.
                btn.setData(possibleDeployedOnServers.get(name));
                btn.addSelectionListener(buttonListener);
                btnDeployedOnServer.add(btn);
                // create textbox
                Text txt = new Text(comp, SWT.BORDER);
                txt.setLayoutData(new GridData(100, SWT.DEFAULT));
                txt.addModifyListener(textListener);
                // The field stays disabled until its own radio is picked, so typing can only
                // change the selected choice's name.
                txt.setEnabled(false);

                if (name != null) {
                    txt.setText(name);
                }
                
                txtNewNames.add(txt);
                
                buttonToTextMap.put(btn, txt);
            }
        }

        // create default Logical Server button
        btnDefault = new Button(comp, SWT.RADIO);
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        btnDefault.setLayoutData(gd);
        
        btnDefault.setText(Messages.getString("ProcessEditor.LogicalServerDialog.Default", (defaultLSName)));
        // default option
        btnDefault.setSelection(true);
        // The default radio starts selected, so useNew is reset here from its field value of true
        // to match that radio.
        useNew = false;
        btnDefault.addSelectionListener(buttonListener);
        
        return comp;
    }

    protected Control createButtonBar(Composite parent)
    {
        super.createButtonBar(parent);
        // The OK button is fetched after the base bar exists so the listeners can enable or
        // disable it later.
        btnOK = getButton(0);
        btnOK.setFocus();
        return parent;
    }

    public boolean useNew()
    {
        return useNew;
    }

    public String getLogicalServerName()
    {
        return newLSName;
    }

    private ModifyListener textListener = new ModifyListener()
    {
        // Every text field shares this listener, so the loop finds the one that fired. Only that
        // field updates newLSName and the OK state.
        public void modifyText(ModifyEvent e)
        {
            for (Text txt : txtNewNames) {
              if (e.getSource().equals(txt))
              {
                  newLSName = txt.getText();
                  // OK is enabled only if the name passes StringUtils.neitherNullNorEmpty and has
                  // no character from ILLEGAL_CHARS.
                  if (StringUtils.neitherNullNorEmpty(newLSName) && isValidLogicalServerName(newLSName))
                  {
                      btnOK.setEnabled(true);
                  }
                  else
                  {
                      btnOK.setEnabled(false);
                  }
              }              
            }
        }
    };
    
    /**
     * Any character that appears anywhere in this string makes a name invalid. For example,
     * "my-server" is rejected because of '-', while "myServer" passes.
     */
    private static String ILLEGAL_CHARS = "- #&@^!%*:$./\\`;,~+=)(|}{][><\"";
    private boolean isValidLogicalServerName(String name)
    {
        for(int i=0; i<name.length(); i++)
        {
            if(ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0)
            {
                return false;
            }
        }
        return true;
    }

    private SelectionListener buttonListener = new SelectionListener()
    {
        // Double-click or Enter on a radio is handled the same way as a plain selection.
        public void widgetDefaultSelected(SelectionEvent e)
        {
            widgetSelected(e);
        }

        public void widgetSelected(SelectionEvent e)
        {
            Object buttonSource = e.getSource();
            
            for (Button btn : btnLogicalServer) {
                if  (buttonSource.equals(btn)) {
                    chosenLogicalServer = (LogicalServer) btn.getData();
                    
                    // Logical-server radios are never added to buttonToTextMap, so the name comes
                    // from the LogicalServer itself.
                    Text txt = buttonToTextMap.get(btn);
                    if (txt == null) {
                        newLSName = chosenLogicalServer.getLogicalServer();
                    }
                    else {
                        newLSName = txt.getText();
                    }
                    
                    // Choosing an existing server clears any earlier deployed-on choice, so
                    // callers see at most one of the two set.
                    chosenDeployedOnServer = null;
                    btnOK.setEnabled(true);
                    useNew = false;
                    return ;
                }          
            }

            for (Button btn : btnDeployedOnServer) {
                if (buttonSource.equals(btn)) {
                  Text txt = buttonToTextMap.get(btn);
                  // Only the chosen server's field is enabled, and OK follows whether its name is valid.
                  for (Text other : txtNewNames) {
                      // Reference comparison enables only the field paired with this radio and
                      // disables all the others.
                      other.setEnabled(other == txt);
                  }
                  newLSName = txt.getText();
                  // Selecting a new-server radio runs the same validity check as typing, so a
                  // pre-filled invalid name leaves OK disabled.
                  btnOK.setEnabled(StringUtils.neitherNullNorEmpty(newLSName) && isValidLogicalServerName(newLSName));
                  useNew = true;
                  chosenDeployedOnServer = (String) btn.getData();
                  chosenLogicalServer = null;
                  return;
                }
            }
            
            // The default radio clears both choices and turns off every name field. newLSName
            // keeps whatever value it last held.
            if (e.getSource().equals(btnDefault))
            {
                for (Text txt : txtNewNames) {
                    txt.setEnabled(false);
                }
                useNew = false;
                chosenDeployedOnServer = null;
                chosenLogicalServer = null;
                btnOK.setEnabled(true);
                return;
            }           
        }
    };

    public String getChosenDeployedOnServer() {
        return chosenDeployedOnServer;
    }
}
