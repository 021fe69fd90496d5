/*
 * Holds the join settings of a process node: join type, an optional AND-join timeout, a join
 * condition, and suppress-failure and synchronization-point flags. Changes are reported through a
 * PropertyChangeSupport, and the Join registers itself as listener on its timeout so that timeout
 * edits are fired again to the Join's own listeners. readXML maps the joinType attribute to a
 * JoinType case-insensitively, and only for AND and Complex joins reads timeout and joinExpression
 * child elements. writeXML writes the type through getJoinTypeString and emits those children for
 * the same two types.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ITimeout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Join implements IJoin, IXMLSerializable, IXmlTags, PropertyChangeListener {
	
    /**
     * Any unrecognised type string read from XML also lands on UNSPECIFIED.
     */
    private JoinType joinType = JoinType.UNSPECIFIED;
    private ITimeout andJoinTimeout = null;
    private String joinCondition = null;
   
    /**
     * Transient, so Java serialization does not carry registered listeners along.
     */
    protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    
    private boolean suppressJoinFailure = false ;
    private boolean synchPoint = false;
    
    
    public Join(JoinType joinType) {
    	this.joinType = joinType;
    }
    
    public Join() {
    }

    public JoinType getType() {
        return joinType;
    }
    
    /**
     * Listeners receive this change under the property name "joinTimeOut", the same name
     * setAndJoinTimeout fires.
     */
    public void setType(JoinType joinType) {
    	JoinType oldJoinType = this.joinType;
    	this.joinType = joinType;
    	listeners.firePropertyChange("joinTimeOut", oldJoinType, joinType); 
    }
    
    public void setType(String strType) {
    	setType(getJoinType(strType));
    }
    
    /**
     * Matching ignores case, and the last test strips spaces from both sides, so
     * "UnsynchronizedOr" (what getJoinTypeString writes) and "unsynchronized or" both give
     * PRT_MULTIMERGE_OR. A null input fails the first four tests and then throws
     * NullPointerException at inType.replace.
     */
    private JoinType getJoinType(String inType) {
    	JoinType outType = JoinType.UNSPECIFIED ;
    	if ("AND".equalsIgnoreCase(inType))
			outType = JoinType.PRT_AND ;
		else if ("OR".equalsIgnoreCase(inType))   
			outType = JoinType.BOOLEAN_OR ;
		else if ("Complex".equalsIgnoreCase(inType))   
			outType = JoinType.PRT_COMPLEX ; 
		else if ("Xor".equalsIgnoreCase(inType))   
			outType = JoinType.PRT_XOR ;
		else if ("Unsynchronized OR".replace(" " , "").equalsIgnoreCase(inType.replace(" ", "")))   
			outType = JoinType.PRT_MULTIMERGE_OR ;
    	return outType ;
    }

    /**
     * Created lazily on first call and wired to this Join, so later calls return the same instance
     * and writeXML always has a timeout to write for AND and Complex joins.
     */
    public ITimeout getAndJoinTimeout() {
        if (andJoinTimeout != null) return andJoinTimeout;
        andJoinTimeout = new JoinTimeout();
        andJoinTimeout.addPropertyChangeListener(this);
        return andJoinTimeout;
    }
    
    /**
     * Detaches this Join from the old timeout first so its events are no longer relayed, then
     * attaches to the new one.
     */
    public void setAndJoinTimeout(ITimeout timeout) {
    	ITimeout oldTimeout = this.andJoinTimeout;
    	if (oldTimeout != null) {
    		oldTimeout.removePropertyChangeListener(this);
    	}
    	if (timeout != null) {
    		this.andJoinTimeout = timeout;
    		this.andJoinTimeout.addPropertyChangeListener(this);
    	}
    	listeners.firePropertyChange("joinTimeOut", oldTimeout, timeout);     	
    }
    
    public String getJoinCondition() {
        return joinCondition;
    }

    public void setJoinCondition(String strJoinCondition) {
    	String oldCondition = this.joinCondition;
        this.joinCondition = strJoinCondition;
        listeners.firePropertyChange("joincondition", oldCondition, strJoinCondition); 
    }

	public void readXML(Element src, IXMLSerializerInfo info) throws WmException {
		// DOM getAttribute returns "" for a missing attribute, which getJoinType maps to
		// UNSPECIFIED.
		setType(getJoinType(src.getAttribute("joinType")));
		setSuppressJoinFailure(XmlUtils.getBooleanAttribute(src, "suppressJoinFailure" , false));
		setSynchronizationPoint(XmlUtils.getBooleanAttribute(src, "synchronizationPoint" , false));
		
		// Only AND and Complex joins carry timeout and expression children; other types skip child
		// parsing.
		if (joinType == JoinType.PRT_AND || joinType == JoinType.PRT_COMPLEX) {
			NodeList childList = src.getChildNodes();
			if (childList != null && childList.getLength() == 0) {
				// No children
				return;
			}
			
			for (int i = 0; i < childList.getLength(); i++) {
				Node node = childList.item(i);
				// Only element children in the same namespace that writeXML uses are considered;
				// text nodes and foreign elements are ignored.
				if (node.getNodeType() == Node.ELEMENT_NODE && "http://www.talrero.com/bpm/2006/".equals(node.getNamespaceURI())) {
					String nodeName = node.getLocalName();
					if ("timeout".equals(nodeName)) {
						Element timeoutNode = (Element) node;
						ITimeout timeout = new Timeout();
						timeout.readXML(timeoutNode, info);
						// Goes through the setter so the new timeout is wired for event relaying
						// and the old one released.
						setAndJoinTimeout(timeout);	
					} else if ("joinExpression".equals(nodeName)) {
						// A joinExpression element without a value attribute sets the condition to
						// "".
						String joinConditionStr = ((Element) node).getAttribute("value");
						setJoinCondition(joinConditionStr);
					}					
				}				
			}
		}
	}

	/**
	 * Always writes the three attributes; for AND and Complex, getAndJoinTimeout creates a timeout
	 * if none exists, so a timeout child is written even when none was read.
	 */
	public void writeXML(Element Element, IXMLSerializerInfo info) throws WmException {
		Element.getNodeName();
		XmlUtils.addAttribute(Element, "joinType", getJoinTypeString());	
		XmlUtils.addAttribute(Element, "suppressJoinFailure", this.isSuppressJoinFailure());
		XmlUtils.addAttribute(Element, "synchronizationPoint", this.isSynchronizationPoint());
		
	    if (joinType == JoinType.PRT_AND ||	joinType == JoinType.PRT_COMPLEX) {
			Element timeoutNode = Element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "timeout");
			getAndJoinTimeout().writeXML(timeoutNode, info);
			Element.appendChild(timeoutNode);
		    Element expression = Element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "joinExpression");
		    Element.appendChild(expression);
		    expression.setAttribute("value", getJoinCondition());
		    Element.appendChild(expression);
	    }
	}

	/**
	 * Inverse of getJoinType: UNSPECIFIED yields "unspecified", which getJoinType matches to
	 * nothing and so maps back to UNSPECIFIED.
	 */
	private String getJoinTypeString() {
		String joinTypeStr = "unspecified";
		
		if(joinType == JoinType.PRT_AND) {
			joinTypeStr = "And";
		} else if (joinType == JoinType.BOOLEAN_OR) {
			joinTypeStr = "Or";
		} else if(joinType == JoinType.PRT_COMPLEX) {
			joinTypeStr = "Complex";
		} else if(joinType == JoinType.PRT_XOR) {
			joinTypeStr = "Xor";
		} else if(joinType == JoinType.PRT_MULTIMERGE_OR) {
			joinTypeStr = "UnsynchronizedOr";
		}
		return joinTypeStr;
	}
	
	public void setSuppressJoinFailure(boolean suppressJoinFailure) {
		final boolean oldSuppressJoinFailure = isSuppressJoinFailure();
		this.suppressJoinFailure = suppressJoinFailure;
		listeners.firePropertyChange("suppressJoinFailure", oldSuppressJoinFailure, suppressJoinFailure); 
	}   
	
	public boolean isSuppressJoinFailure() {
		return this.suppressJoinFailure;
	}
	
    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        listeners.addPropertyChangeListener(pListener);       	
    }

    public void removePropertyChangeListener(PropertyChangeListener pListener) {
        listeners.removePropertyChangeListener(pListener);       	
    }
    
    /**
     * Copies type, condition and suppressJoinFailure; the timeout is cloned through Timeout, so it
     * must be a Timeout subclass or the cast throws ClassCastException. The cloned timeout is not
     * wired to the new Join as a listener.
     */
    public Join clone() throws CloneNotSupportedException {
        Join result = new Join();

        if (andJoinTimeout != null) {
        	Timeout joinTimeout = ((Timeout) andJoinTimeout).clone();
        	joinTimeout.setTimeoutType("joinTimeout");
        	result.andJoinTimeout = joinTimeout;
        }

        result.joinCondition = this.joinCondition;
        result.joinType = this.joinType;
		result.suppressJoinFailure = this.suppressJoinFailure;
        

        return result;
    }
    
	/**
	 * PropertyChangeSupport skips the relay when old and new values are equal and non-null.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		listeners.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());  	
	}

	public void setSynchronizationPoint(boolean newSynchPoint) {
		boolean oldSynchPoint = this.synchPoint;
		this.synchPoint = newSynchPoint;
		listeners.firePropertyChange("synchronizationPoint" , oldSynchPoint, this.synchPoint);
	}

	public boolean isSynchronizationPoint() {
		return this.synchPoint;
	}

	public String getJoinExpression() {
		return null;
	}
}
