package com.talrero.core.xml;

/**
 * Settings and state of one load or save: the format written, whether only a single step is
 * serialized (clipboard), and whether the model was updated while loading.
 */
public interface IXMLSerializerInfo
{
    /** The formats a model can be written in. */
    enum XMLSchema { PROCESS, BPMN }

    XMLSchema getSerializationType();

    void setSerializationType(XMLSchema type);

    /**
     * True when a single step is written, as for the clipboard.
     */
    boolean serializeStepOnly();

    void setSerializeStepOnly(boolean stepOnly);

    boolean doUpdateOnLoad();

    void setUpdateOnLoad(boolean updateOnLoad);

    /**
     * Whether the model was changed while it was being loaded.
     */
    boolean updated();

    void setUpdated(boolean updated);
}
