// Stand-in for the vendor's com.wm.msg.MessageTypeFilterPair: a document type a trigger subscribes to,
// with its IS filter and its messaging-provider (UM) filter. Its IData form uses the keys
// "messageType", "filter" and "umFilter".
package com.wm.msg;

import java.io.Serializable;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

public class MessageTypeFilterPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageType;
    private String filter;
    private String umFilter;

    public void setFromData(IData data) {
        IDataCursor c = data.getCursor();
        messageType = IDataUtil.getString(c, "messageType");
        filter = IDataUtil.getString(c, "filter");
        umFilter = IDataUtil.getString(c, "umFilter");
        c.destroy();
    }

    public String getMessageType() {
        return messageType;
    }

    public String getUMFilter() {
        return umFilter;
    }

    public void setUMFilter(String umFilter) {
        this.umFilter = umFilter;
    }

    public Values getValues() {
        Values values = new Values();
        values.put("messageType", messageType);
        if (filter != null) {
            values.put("filter", filter);
        }
        if (umFilter != null) {
            values.put("umFilter", umFilter);
        }
        return values;
    }

    public IData getAsData() {
        return getValues();
    }
}
