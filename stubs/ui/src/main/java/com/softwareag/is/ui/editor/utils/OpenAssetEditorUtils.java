// Stand-in for the vendor's com.softwareag.is.ui.editor.utils.OpenAssetEditorUtils: opens the IDE's
// editor of an Integration Server asset. The vendor's asset editors are not part of this IDE, so
// the stand-in tells the user which asset on which server would be opened.
package com.softwareag.is.ui.editor.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OpenAssetEditorUtils {

    public static void openFlowServiceEditor(String logicalServer, String packageName, String name) {
        show("Flow service", logicalServer, packageName, name);
    }

    public static void openDocumentTypeEditor(String logicalServer, String packageName, String name) {
        show("Document type", logicalServer, packageName, name);
    }

    public static void openWSDEditor(String logicalServer, String packageName, String name) {
        show("Web service descriptor", logicalServer, packageName, name);
    }

    private static void show(String kind, String logicalServer, String packageName, String name) {
        Display display = Display.getCurrent();
        String text = kind + " " + name + " on " + logicalServer
                + (packageName != null ? " (package " + packageName + ")" : "")
                + ": no editor for Integration Server assets is installed.";
        if (display == null) {
            System.out.println(text);
            return;
        }
        MessageDialog.openInformation(display.getActiveShell(), kind, text);
    }
}
