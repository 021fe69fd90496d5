// Stand-in for the vendor's com.wm.lang.ns.NSName: a namespace name. "folder.sub:node" names a node
// (interface "folder.sub", node "node"); a name without ':' such as "folder.sub" names a folder
// (interface "folder", node "sub"). Names are compared by their full text.
package com.wm.lang.ns;

import java.io.Serializable;

public class NSName implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Characters that may not appear in a folder or node name. */
    public static final char[] ILLEGAL_CHARS = { ' ', '-', '#', '&', '@', '^', '!', '%', '*', ':', '$', '/',
            '\\', '`', ';', ',', '~', '+', '=', ')', '(', '|', '}', '{', ']', '[', '>', '<', '"', '\'', '?' };

    private final String interfaceName;
    private final String nodeName;
    private final boolean folder;

    private NSName(String interfaceName, String nodeName, boolean folder) {
        this.interfaceName = interfaceName;
        this.nodeName = nodeName;
        this.folder = folder;
    }

    public static NSName create(String fullName) {
        if (fullName == null) {
            return null;
        }
        int colon = fullName.lastIndexOf(':');
        if (colon >= 0) {
            return new NSName(fullName.substring(0, colon), fullName.substring(colon + 1), false);
        }
        int dot = fullName.lastIndexOf('.');
        if (dot >= 0) {
            return new NSName(fullName.substring(0, dot), fullName.substring(dot + 1), true);
        }
        return new NSName(null, fullName, true);
    }

    public static NSName create(String interfaceName, String nodeName) {
        if (interfaceName == null || interfaceName.length() == 0) {
            return create(nodeName);
        }
        return new NSName(interfaceName, nodeName, false);
    }

    /** Returns null when the word is a usable folder or node name, otherwise the reason it is not. */
    public static String validateWord(String word) {
        if (word == null || word.length() == 0) {
            return "empty name";
        }
        if (Character.isDigit(word.charAt(0))) {
            return "name starts with a digit: " + word;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c == '.' || Character.isISOControl(c)) {
                return "illegal character '" + c + "' in " + word;
            }
            for (char illegal : ILLEGAL_CHARS) {
                if (c == illegal) {
                    return "illegal character '" + c + "' in " + word;
                }
            }
        }
        return null;
    }

    public NSName getInterfaceName() {
        return interfaceName == null ? null : create(interfaceName);
    }

    public NSName getNodeName() {
        return nodeName == null ? null : new NSName(null, nodeName, true);
    }

    public boolean isInterface() {
        return folder;
    }

    public String getFullName() {
        if (interfaceName == null) {
            return nodeName;
        }
        return interfaceName + (folder ? "." : ":") + nodeName;
    }

    public String getValue() {
        return getFullName();
    }

    public String toString() {
        return getFullName();
    }

    public boolean equals(Object o) {
        return o instanceof NSName && getFullName().equals(((NSName) o).getFullName());
    }

    public int hashCode() {
        return getFullName().hashCode();
    }
}
