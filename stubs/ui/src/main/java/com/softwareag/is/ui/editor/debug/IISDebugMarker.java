// Stand-in for the vendor's com.softwareag.is.ui.editor.debug.IISDebugMarker: an editor that marks
// the elements reached while debugging and can clear those marks.
package com.softwareag.is.ui.editor.debug;

public interface IISDebugMarker {

    void resetDebugSelections();
}
