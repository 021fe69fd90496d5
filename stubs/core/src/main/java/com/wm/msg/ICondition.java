// Stand-in for the vendor's com.wm.msg.ICondition: a trigger condition, i.e. the documents (message
// types with their filters) that a trigger waits for and the service it then invokes.
package com.wm.msg;

import java.io.Serializable;
import java.util.List;

public interface ICondition extends Serializable {

    /** The names of the document types this condition subscribes to, in order. */
    List getMessageTypes();
}
