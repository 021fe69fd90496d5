// Stand-in for the vendor's com.softwareag.process.common.model.IPropertyChanger: a model object
// that reports its property changes to java.beans listeners.
package com.softwareag.process.common.model;

import java.beans.PropertyChangeListener;

public interface IPropertyChanger {

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
