// Stand-in for the vendor's com.softwareag.is.ui.jmstriggereditor.JMSTriggerEditor: the editor of
// JMS triggers. Its flag hastreecontrol tells whether the destination table shows destination
// objects (true) or plain rows of strings (false); this IDE shows plain rows.
package com.softwareag.is.ui.jmstriggereditor;

public class JMSTriggerEditor {

    public static boolean hastreecontrol = false;
}
