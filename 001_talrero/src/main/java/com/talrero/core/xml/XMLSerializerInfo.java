/*
 * Plain mutable holder of the settings for one load or save; XmlFile makes a fresh instance
 * whenever a caller passes null, so each such call starts from these defaults.
 */
package com.talrero.core.xml;

/**
 * Default serializer settings: the process format, the whole model, no update on load.
 */
public class XMLSerializerInfo implements IXMLSerializerInfo
{
    /**
     * PROCESS until changed, while the three flags start false, so a default instance writes the
     * whole model and asks for no update on load.
     */
    private XMLSchema serializationType = XMLSchema.PROCESS;
    private boolean stepOnly;
    private boolean updateOnLoad;
    private boolean updated;

    public XMLSerializerInfo()
    {
    }

    public XMLSchema getSerializationType()
    {
        return serializationType;
    }

    public void setSerializationType(XMLSchema type)
    {
        serializationType = type;
    }

    public boolean serializeStepOnly()
    {
        return stepOnly;
    }

    public void setSerializeStepOnly(boolean stepOnly)
    {
        this.stepOnly = stepOnly;
    }

    public boolean doUpdateOnLoad()
    {
        return updateOnLoad;
    }

    public void setUpdateOnLoad(boolean updateOnLoad)
    {
        this.updateOnLoad = updateOnLoad;
    }

    public boolean updated()
    {
        return updated;
    }

    public void setUpdated(boolean updated)
    {
        this.updated = updated;
    }
}
