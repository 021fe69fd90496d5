// Stand-in for the vendor's com.wm.msg.ConditionFactory: builds trigger conditions from their IData
// description. A "simple" condition holds one messageTypeFilterPair; a "join" condition holds the
// messageTypeFilterPairs array and a joinType.
package com.wm.msg;

import java.util.ArrayList;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

public class ConditionFactory {

    private final String type;

    private ConditionFactory(String type) {
        this.type = type;
    }

    public static ConditionFactory getInstance(String type) {
        return new ConditionFactory(type);
    }

    public ICondition create(IData data) {
        IDataCursor c = data.getCursor();
        Condition condition = new Condition();
        condition.type = type;
        condition.serviceName = IDataUtil.getString(c, "serviceName");
        condition.conditionName = IDataUtil.getString(c, "conditionName");
        Object joinType = IDataUtil.get(c, "joinType");
        if (joinType instanceof Integer) {
            condition.joinType = ((Integer) joinType).intValue();
        }
        IData single = IDataUtil.getIData(c, "messageTypeFilterPair");
        if (single != null) {
            condition.addPair(single);
        }
        IData[] pairs = IDataUtil.getIDataArray(c, "messageTypeFilterPairs");
        if (pairs != null) {
            for (IData pair : pairs) {
                condition.addPair(pair);
            }
        }
        c.destroy();
        return condition;
    }

    static class Condition implements ICondition {

        private static final long serialVersionUID = 1L;

        String type;
        String serviceName;
        String conditionName;
        int joinType;
        final List<MessageTypeFilterPair> pairs = new ArrayList<MessageTypeFilterPair>();

        void addPair(IData data) {
            MessageTypeFilterPair pair = new MessageTypeFilterPair();
            pair.setFromData(data);
            pairs.add(pair);
        }

        public List getMessageTypes() {
            List<String> types = new ArrayList<String>();
            for (MessageTypeFilterPair pair : pairs) {
                types.add(pair.getMessageType());
            }
            return types;
        }

        public String toString() {
            return type + " condition '" + conditionName + "' -> " + serviceName + " on " + getMessageTypes();
        }
    }
}
