/*
 * Models a process step that keeps its inbound and outbound transitions, message flows and
 * annotation flows, plus a retry count, an externalize-conditions flag, an optional timeout and an
 * optional join. Transitions are stored as ordered UID lists and resolved to objects through the
 * parent container's master map. The resolved lists are kept as caches, which add and remove
 * update alongside the UIDs whenever a cache is present. The ILink overloads run the superclass
 * link bookkeeping first and then update the transition lists. Timeout and join report their own
 * property changes to this step, which re-fires them, and most mutators fire an "inputs",
 * "outputs" or named property event.
 */
package com.talrero.process.model.impl;

import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract public class TransitioningStep extends AbstractStep implements PropertyChangeListener
{
	private boolean externalizeConditions;

	private int retryCount;

	private ITimeout timeout;
	
	protected IJoin join;

	/**
	 * Resolved transition objects in the same order as outboundTransitionUids; the getter rebuilds
	 * it from the UIDs only when the cache getter returns null.
	 */
	private LinkedList<ITransition> outboundTransitionsCache = new LinkedList<ITransition>();

	private LinkedList<ITransition> inboundTransitionsCache = new LinkedList<ITransition>();

	/**
	 * Ordered UIDs of outbound transitions; the add and remove methods always change this list, so
	 * it is what the cache is rebuilt from.
	 */
	protected LinkedList<IUid> outboundTransitionUids = new LinkedList<IUid>();

	protected LinkedList<IUid> inboundTransitionUids = new LinkedList<IUid>();

	/**
	 * Hash sets, so adding a flow twice keeps one copy, and the list methods return fresh lists
	 * whose order follows the set, not insertion.
	 */
	protected Set<IMessageFlow> outboundMessageFlows = new HashSet<IMessageFlow>();

	protected Set<IMessageFlow> inboundMessageFlows = new HashSet<IMessageFlow>();

	/**
	 * Annotation flows are held here and in the superclass link lists, but never in the transition
	 * UID lists, so they do not show up in getOutboundTransitions or getInboundTransitions.
	 */
	protected Set<IAnnotationFlow> outboundAnnotationFlows = new HashSet<IAnnotationFlow>();

	protected Set<IAnnotationFlow> inboundAnnotationFlows = new HashSet<IAnnotationFlow>();

	public boolean getExternalizeConditionsFlag()
	{
		return externalizeConditions;
	}

	public void setExternalizeConditionsFlag(boolean newflag)
	{
		// The old value is read before assignment so the event carries both values; setRetryValue
		// follows the same pattern.
		boolean oldflag = getExternalizeConditionsFlag();
		externalizeConditions = newflag;
		firePropertyChange("externalizeConditions", oldflag, externalizeConditions);
	}

	public int getRetryValue()
	{
		return retryCount;
	}

	public void setRetryValue(int newcount)
	{
		int oldcount = getRetryValue();
		retryCount = newcount;
		firePropertyChange("retryCount", oldcount, retryCount);
	}

	public void addIncomingMessageFlow(IMessageFlow messageflow)
	{
		inboundMessageFlows.add(messageflow);
		// The event fires even when the set already held the flow, while the remove counterpart
		// fires only if something was actually removed.
		firePropertyChange("inputs", null, messageflow);
	}

	public List<IMessageFlow> listIncomingMessageFlows()
	{
		return new LinkedList<IMessageFlow>(inboundMessageFlows);
	}

	public boolean removeIncomingMessageFlow(IMessageFlow messageflow)
	{
		boolean removed = inboundMessageFlows.remove(messageflow);
		if (removed) firePropertyChange("inputs", null, messageflow);
		return removed;
	}

	public void addOutgoingMessageFlow(IMessageFlow messageflow)
	{
		outboundMessageFlows.add(messageflow);		
		firePropertyChange("outputs", null, messageflow);
	}

	public List<IMessageFlow> listOutgoingMessageFlows()
	{
		return new LinkedList<IMessageFlow>(outboundMessageFlows);
	}

	public boolean removeOutgoingMessageFlow(IMessageFlow messageflow)
	{
		boolean removed = outboundMessageFlows.remove(messageflow);
		if (removed) firePropertyChange("outputs", null, messageflow);
		return removed;
	}
	
	public void removeOutboundTransition(ITransition transition)
    {
		// Removes the first matching UID; the cache is changed separately so that both lists stay
		// in step.
		outboundTransitionUids.remove(transition.getUid());
		if (getOutboundTransitionsCache() != null)
		    getOutboundTransitionsCache().remove(transition);
        firePropertyChange("outputs", null, transition);
    }
	
	public void removeOutboundTransition(ILink link) 
    {
		// Superclass link bookkeeping runs for every link; only links that are transitions also
		// leave the UID list and cache, through the more specific overload.
		super.removeOutboundTransition(link);
		if (link instanceof ITransition)
			removeOutboundTransition((ITransition) link);
    }


	public void removeInboundTransition(ITransition transition)
	{
		inboundTransitionUids.remove(transition.getUid());
		if (getInboundTransitionsCache() != null)
		{
			getInboundTransitionsCache().remove(transition);
			// Once one or no inbound transitions remain, the join is cleared; e.g. removing one of
			// two inbound transitions leaves size 1, so setJoin(null) runs and fires a "join"
			// event.
			if (getInboundTransitionsCache().size() <= 1)
				setJoin(null);
		}
		firePropertyChange("inputs", null, transition);
	}

	/**
	 * removes link from link list.
	 */
	public void removeInboundTransition(ILink link)
	{
		super.removeInboundTransition(link);
		if (link instanceof ITransition)
			removeInboundTransition((ITransition) link);
	}

	public void addOutboundTransition(ITransition newtransition)
	{
		outboundTransitionUids.add(newtransition.getUid());
		if (getOutboundTransitionsCache() != null)
			getOutboundTransitionsCache().add(newtransition);
		firePropertyChange("outputs", null, newtransition);
	}

	/**
	 * Adds transition to transition list
	 */
	public void addOutboundTransition(ILink link)
	{
		super.addOutboundTransition(link);
		if (link instanceof ITransition)
			addOutboundTransition((ITransition) link);
	}

	public void addInboundTransition(ITransition newtransition)
	{
		inboundTransitionUids.add(newtransition.getUid());
		if (getInboundTransitionsCache() != null)
			getInboundTransitionsCache().add(newtransition);
		firePropertyChange("inputs", null, newtransition);
	}


	/**
	 * Adds transition to transition list
	 */
	public void addInboundTransition(ILink link)
	{
		super.addInboundTransition(link);
		if (link instanceof ITransition)
			addInboundTransition((ITransition) link);
	}

	/**
	 * Checks if transition type is legal
	 * 
	 * If this is a ITransitionSource, transition type IF is always legal, any other
	 * type only if no outbound transition has it yet. Otherwise returns false.
	 */
	public boolean validateTransitionType(ITransition.TransitionType type)
	{
		if (this instanceof ITransitionSource)
		{
			// must allow duplicate IFs
			if (type.equals(ITransition.TransitionType.IF))
				return true;

			List<ITransition> outbound = ((ITransitionSource) this).getOutboundTransitions();
			for (int i = 0; i < outbound.size(); ++i)
			{
				ITransition trans = outbound.get(i);
				if (trans.getType().equals(type))
				{
					return false;
				}
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Return Outbound transition list
	 */
	public List<ITransition> getOutboundTransitions()
	{
		List<ITransition> list;
		if (getOutboundTransitionsCache() != null)
		{
			// The cache itself is returned, so callers see the live list, and changes they make to
			// it alter the cache.
			list = getOutboundTransitionsCache();
		} else
		{
			list = new LinkedList<ITransition>();
			// Requires a parent container; each stored UID is looked up in its master map in
			// order, and a UID missing from the map yields a null entry.
			Map<IUid, ITransition> masterList = getParentContainer().getMasterTransitionsMap();
			Iterator<IUid> it;
			ITransition cur;
			for (it = getOutboundTransitionUids().iterator(); it.hasNext();)
			{
				cur = masterList.get(it.next());
				list.add(cur);
			}
			// Stored so that later calls, and the add and remove methods, work on this same list.
			setOutboundTransitionsCache(list);
		}

		return list;
	}

	/**
	 * Return Inbound transition list
	 */
	public List<ITransition> getInboundTransitions()
	{
		List<ITransition> list;
		if (getInboundTransitionsCache() != null)
		{
			list = getInboundTransitionsCache();
		} else
		{
			list = new LinkedList<ITransition>();
			Map<IUid, ITransition> masterList = getParentContainer().getMasterTransitionsMap();
			Iterator<IUid> it;
			ITransition cur;
			for (it = getInboundTransitionUids().iterator(); it.hasNext();)
			{
				cur = masterList.get(it.next());
				list.add(cur);
			}
			setInboundTransitionsCache(list);
		}

		return list;
	}

	public boolean allowsOutboundTransitions()
	{
		return true;
	}

	public boolean allowsInboundTransitions()
	{
		return true;
	}

	public ITimeout getTimeout()
	{
		// Created on first access and registered with this step as a listener, so the getter never
		// returns null and timeout changes are forwarded through propertyChange.
		if (timeout == null)
		{
			timeout = new Timeout();
			timeout.addPropertyChangeListener(this);
		}
		return timeout;
	}
	
	public IJoin getJoin()
	{
		return join;
	}

	public void setTimeout(ITimeout newtimeout)
	{
		// Calling the getter here may first create a default timeout, which is then unregistered
		// before being replaced; no property event fires for this change.
		ITimeout oldtimeout = getTimeout();
		if (oldtimeout != null)
			oldtimeout.removePropertyChangeListener(this);
		if (newtimeout != null)
			newtimeout.addPropertyChangeListener(this);
		this.timeout = newtimeout;
	}

	public void setJoin(IJoin join)
	{
		IJoin oldjoin = this.join;
		// Listener registration moves from the old join to the new one, so only the current join's
		// changes reach propertyChange.
		if (this.join != null) {
			this.join.removePropertyChangeListener(this);
		}
		this.join = join;
		if (this.join != null) {
			join.addPropertyChangeListener(this);
		}
		firePropertyChange("join", oldjoin, join);
	}

	public void readXML(Element source, IXMLSerializerInfo xmlProperties)
	{
		super.readXML(source, xmlProperties);
		if (this instanceof ITransitionTarget)
		{
			try {
				// A ParseException from this lookup means there is no join child, and the step
				// keeps whatever join it had; otherwise setJoin fires its event before the new
				// join has read its content.
				Node joinNode = XmlChildNodeUtils.getChildNamed(source, "http://www.talrero.com/bpm/2006/", "join");
				setJoin(new Join());
				((Join)this.join).readXML((Element)joinNode, xmlProperties);
			} catch (XmlChildNodeUtils.ParseException pe) {
				// no join tag, do nothing
				
			}
		}
	}
	
	/**
	 * receives propertychanges from members of this object and forwards them.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Re-fires with the same name and values, so listeners on the step see timeout and join
		// changes as changes of the step itself.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}
	
	public void clone(TransitioningStep oldnode, TransitioningStep newnode)
	{
		// Superclass state is copied first; the rest runs only when both nodes exist, and each
		// setter fires its event on newnode.
		super.clone(oldnode, newnode);
		
		if (oldnode != null && newnode != null)
		{
			newnode.setExternalizeConditionsFlag(oldnode.getExternalizeConditionsFlag());
			newnode.setRetryValue(oldnode.getRetryValue());
			
			if (oldnode.getTimeout() != null)
			{
				try
				{
					// A failed clone prints the stack trace and leaves newnode's timeout as it
					// was; the join below is handled the same way.
					newnode.setTimeout(((Timeout)oldnode.getTimeout()).clone());
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
				}
			}

			// The cast requires the join to be a Join instance, such as the one readXML creates.
			Join oldjoin = (Join) oldnode.getJoin();
			if (oldjoin != null)
			{
				try
				{
					newnode.setJoin(oldjoin.clone());
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void addOutgoingAnnotationFlow(IAnnotationFlow annotationflow)
	{
		outboundAnnotationFlows.add(annotationflow);
		// registered with the superclass only, not as a transition
		super.addOutboundTransition(annotationflow);
		firePropertyChange("outputs", null, annotationflow);
	}

	public List<IAnnotationFlow> listOutgoingAnnotationFlows()
	{
		return new LinkedList<IAnnotationFlow>(outboundAnnotationFlows);
	}

	public boolean removeOutgoingAnnotationFlow(IAnnotationFlow annotationflow)
	{
		boolean removed = outboundAnnotationFlows.remove(annotationflow);
		// The superclass removal runs even when the set did not hold the flow, but the event fires
		// only if it did.
		super.removeOutboundTransition(annotationflow);
		if (removed)
			firePropertyChange("outputs", null, annotationflow);
		return removed;
	}

	public void addIncomingAnnotationFlow(IAnnotationFlow annotationflow)
	{
		inboundAnnotationFlows.add(annotationflow);
		// again, like above for outgoing..
		super.addInboundTransition(annotationflow);
		firePropertyChange("inputs", null, annotationflow);
	}

	public List<IAnnotationFlow> listIncomingAnnotationFlows()
	{
		return new LinkedList<IAnnotationFlow>(inboundAnnotationFlows);
	}

	public boolean removeIncomingAnnotationFlow(IAnnotationFlow annotationflow)
	{
		boolean removed = inboundAnnotationFlows.remove(annotationflow);
		super.removeInboundTransition(annotationflow);
		if (removed)
			firePropertyChange("inputs", null, annotationflow);
		return removed;
	}

	/**
	 * @return Returns the inboundTransitionsCache.
	 */
	protected List<ITransition> getInboundTransitionsCache()
	{
		return inboundTransitionsCache;
	}


	/**
	 * @param list The inboundTransitionsCache to set.
	 */
	protected void setInboundTransitionsCache(List<ITransition> list)
	{
		// A LinkedList argument is kept as given and so is shared with the caller, while any other
		// list is copied; the three setters below follow the same rule.
		if (list instanceof LinkedList)
		{
			inboundTransitionsCache = (LinkedList<ITransition>)list;
		} else {
			inboundTransitionsCache = new LinkedList<ITransition>(list);
		}
	}


	/**
	 * @return Returns the outboundTransitionsCache.
	 */
	protected List<ITransition> getOutboundTransitionsCache()
	{
		return outboundTransitionsCache;
	}

	/**
	 * @param list The outboundTransitionsCache to set.
	 */
	protected void setOutboundTransitionsCache(List<ITransition> list)
	{
		if (list instanceof LinkedList)
		{
			outboundTransitionsCache = (LinkedList<ITransition>)list;
		} else {
			outboundTransitionsCache = new LinkedList<ITransition>(list);
		}
	}


	/**
	 * @return Returns the inboundTransitionUids.
	 */
	protected List<IUid> getInboundTransitionUids()
	{
		return inboundTransitionUids;
	}

	/**
	 * @param list The inboundTransitionUids to set.
	 */
	protected void setInboundTransitionUids(List<IUid> list)
	{
		if (list instanceof LinkedList)
		{
			inboundTransitionUids = (LinkedList<IUid>)list;
		} else {
			inboundTransitionUids = new LinkedList<IUid>(list);
		}
	}

	/**
	 * @return Returns the outboundTransitionUids.
	 */
	protected List<IUid> getOutboundTransitionUids()
	{
		return outboundTransitionUids;
	}

	/**
	 * @param list The outboundTransitionUids to set.
	 */
	protected void setOutboundTransitionUids(List<IUid> list)
	{
		if (list instanceof LinkedList)
		{
			outboundTransitionUids = (LinkedList<IUid>)list;
		} else {
			outboundTransitionUids = new LinkedList<IUid>(list);
		}
	}

}
