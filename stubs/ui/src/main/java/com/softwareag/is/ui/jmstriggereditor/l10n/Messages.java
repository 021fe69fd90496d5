// Stand-in for the vendor's com.softwareag.is.ui.jmstriggereditor.l10n.Messages: the texts of the
// JMS trigger editor's destination dialogs, loaded from the bundle
// com.softwareag.is.ui.jmstriggereditor.l10n.messages.
package com.softwareag.is.ui.jmstriggereditor.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.softwareag.is.ui.jmstriggereditor.l10n.messages"; //$NON-NLS-1$

    public static String QUEUE;
    public static String TOPIC;
    public static String TOPIC_DURABLE_SUBSCRIBER;
    public static String Publisher;
    public static String None;
    public static String Destination_Name;
    public static String Destination_Type;
    public static String CreateDestinationDialog_Destination_Key;
    public static String CreateDestinationDialog_DurableSubName;
    public static String CreateDestinationDialog_OrderBy;
    public static String DestinationPickerDialog_DestinationName_Key_DisplayText;
    public static String DestinationPickerDialog_SharedState_True;
    public static String DestinationPickerDialog_SharedState_False;
    public static String DestListDialog_create_new_dest;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
