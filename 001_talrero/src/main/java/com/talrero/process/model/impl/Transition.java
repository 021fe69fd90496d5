/*
 * Models one flow connection between two process steps: it holds cached source and target
 * references alongside their uids, a typed condition, and a parent container, and it reads and
 * writes itself as XML. The source and target are resolved lazily from the parent container's
 * master steps map by uid, so setParentContainer or initialize must run before getSource,
 * getTarget or readXML on a freshly read transition. Changes to the condition are forwarded to
 * this object's own listeners. The label text produced by getStringForTransitionLabel is shown to
 * users and also written into the process XML.
 */
package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlChildNodeUtils;
import com.talrero.core.xml.XmlUtils;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Transition is a line that connects a Step with another Step and directs the flow of the process.
 */
@SuppressWarnings("restriction")
public class Transition extends ConnectionLine implements ITransition, IXMLSerializable, IXmlTags, PropertyChangeListener
{
	/**
	 * Cached source step; kept in step with the superclass source uid by setSource, and refilled
	 * from the parent container by getSource when null.
	 */
	private ITransitionSource source;
	private ITransitionTarget target;	
	private ICondition transitionCondition;
	private IContainer parentContainer;
	/**
	 * Held as Object to match the interface, but getType replaces anything that is not a
	 * TransitionType with IF.
	 */
	private Object type;
	private boolean isCompensating;
	
	public Transition()
	{	
		updateXmlColor(0, 0, 255);
	}
	
	/**
	 * See description in {@link com.talrero.process.model.ITransition#getType()}.
	 */
	@Override
	public Object getType() 
	{
		// Lazy default: a null or foreign type object becomes IF here, so a value stored by
		// setType that is not a TransitionType does not survive the next read.
		if(type == null || !(type instanceof TransitionType))
		{
			type = TransitionType.IF;
		}
		return type;
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#setType(java.lang.Object)}.
	 */
	@Override
	public void setType(Object type) 
	{
		// The old value is read through getType, so the first change event reports IF rather than
		// null as its old value.
		final Object oldType = getType();
		this.type = type;
		firePropertyChange("conditionType", oldType, type);
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#setSource(com.talrero.process.model.ITransitionSource)}.
	 */
	@Override
	public void setSource(ITransitionSource source) 
	{
		// The reference and the stored uid are updated together. Passing null clears both, so the
		// next getSource looks up a null uid in the parent container.
		this.source = source;
		
		if (source != null)
		{
			setSourceStepUid(source.getUid());
		}
		else
		{
			setSourceStepUid(null);
		}
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#setTarget(com.talrero.process.model.ITransitionTarget)}.
	 */
	@Override
	public void setTarget(ITransitionTarget target) 
	{
		this.target = target;
		
		if (target != null)
		{
			setTargetStepUid(target.getUid());
		}
		else
		{
			setTargetStepUid(null);
		}
	}
	
	/**
	 * See description in {@link com.talrero.process.model.ITransition#setSource(java.lang.Object)}.
	 */
	@Override
	public void setSource(Object source) 
	{
		// Untyped overload: an argument that is not an ITransitionSource, including null, is
		// ignored and leaves the current source unchanged.
		if(source instanceof ITransitionSource)
		{
			setSource((ITransitionSource) source);		
		}
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#setTarget(java.lang.Object)}.
	 */
	@Override
	public void setTarget(Object target) 
	{
		// As with setSource(Object), an argument of the wrong type, or null, leaves the target
		// unchanged.
		if(target instanceof ITransitionTarget)
		{
			setTarget((ITransitionTarget) target);
		}
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#getSource()}.
	 */
	@Override
	public ITransitionSource getSource() 
	{
		if(source == null)
		{
			// Resolves the step by the stored uid. This needs a parent container; without one the
			// call fails on a null container.
			source = (ITransitionSource) getParentContainer().getMasterStepsMap().get(getSourceStepUid());			
		}		
		return source;
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#getTarget()}.
	 */
	@Override
	public ITransitionTarget getTarget() 
	{
		if(target == null)
		{
			target = (ITransitionTarget) getParentContainer().getMasterStepsMap().get(getTargetStepUid());
		}
		return target;
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#setCondition(com.talrero.process.model.ICondition)}.
	 */
	@Override
	public void setCondition(ICondition condition) 
	{
		ICondition oldCondition = this.transitionCondition;
		// The old condition has its expression cleared and stops forwarding events to this
		// transition before the new one is wired in. Without the listener removal, a replaced
		// condition would keep firing changes through this transition.
		if(transitionCondition != null)
		{
			transitionCondition.setExpression(null);	
			transitionCondition.removePropertyChangeListener(this);
		}
		this.transitionCondition = condition;
		if(transitionCondition != null)
		{
			transitionCondition.addPropertyChangeListener(this);
		}
		firePropertyChange("transitionCondition", oldCondition,
				transitionCondition);
		
	}

	/**
	 * See description in {@link com.talrero.process.model.ITransition#getCondition()}.
	 */
	@Override
	public ICondition getCondition() 
	{
		if(transitionCondition == null)
		{
			// Created through setCondition, so the new Condition is registered for forwarding and
			// a "transitionCondition" event fires with a null old value.
			setCondition(new Condition());
		}	
		return transitionCondition;		
	}	
	
	/**
	 * See description in {@link com.talrero.process.model.ITransition#isConditionSet()}.
	 */
	@Override
	public boolean isConditionSet() 
	{
		// True only for an IF transition whose expression holds at least one row. The cast assumes
		// any expression present is an IWmExpression.
		if(getType().equals(TransitionType.IF) && getCondition() != null && getCondition().getExpression() != null && ((IWmExpression)getCondition().getExpression()).getRowCount()>0)
		{
			return true;
		}		
		return false;				
	}
	
	/**
	 * See description in {@link com.talrero.process.model.ITransition#getStringForTransitionLabel()}.
	 */
	@Override
	public String getStringForTransitionLabel()
	{
		// The cast relies on getType always returning a TransitionType, which its defaulting
		// guarantees.
		switch((TransitionType) getType())
		{
			case ERROR:
				return Messages.getString("Transition.Error");
		
			case TIMEOUT: 
				String s = "";
				
				try
				{					
					// The source is treated as a step that also has a join. If it is not an
					// ITransitionTarget, or any lookup fails, the catch below leaves s empty and
					// the result is NoTimeoutDefined.
					ITransitionTarget target = (ITransitionTarget)getSource();
					// Only the BOOLEAN_AND, PRT_AND and PRT_COMPLEX join types carry an AND-join
					// timeout that is shown here.
					if(target.getJoin() != null && ((target.getJoin().getType() == IJoin.JoinType.BOOLEAN_AND) || (target.getJoin().getType() == IJoin.JoinType.PRT_AND) || (target.getJoin().getType() == IJoin.JoinType.PRT_COMPLEX)))
					{
						ITimeout andJoinTimeout = target.getJoin().getAndJoinTimeout();
						if(andJoinTimeout != null)
						{
							// The three timeout forms are checked in order: a static value string,
							// then a calendar time string, then a dynamic field name. Only the
							// first matching form is used.
							if(andJoinTimeout.isTimeoutValueStatic())
							{
								if(andJoinTimeout.getTimeoutValueAsString() != null && !andJoinTimeout.getTimeoutValueAsString().equals(""))
								{
									if(!s.equals(""))
									{
										s += "\n" + Messages.getString("Transition.OR") + " ";
									}
									s += Messages.getString("Transition.JoinTimeoutDisplayString", new Object[]{andJoinTimeout.getTimeoutValueAsString()});
								}
							}
							else if(andJoinTimeout.isTimeoutValueCalendar())
							{
								if(!s.equals(""))
								{
									s += "\n" + Messages.getString("Transition.OR") + " ";
								}
								s += Messages.getString("Transition.JoinTimeoutDisplayString", new Object[]{andJoinTimeout.getStaticCalendarTimeString()});
							}
							else if(andJoinTimeout.getDynamicFieldName() != null && !andJoinTimeout.getDynamicFieldName().equals(""))
							{
								if(!s.equals(""))
								{
									s += "\n" + Messages.getString("Transition.OR") + " ";
								}
								s += Messages.getString("Transition.JoinTimeoutDisplayString", new Object[]{andJoinTimeout.getDynamicFieldName()});
							}
						}
					}
				}
				catch (Exception e){ /* ignore */ }
				
				if(s.equals(""))
				{
					return Messages.getString("Transition.NoTimeoutDefined");
				}
		
				return s;
				
			case IF: 						
				// A timeout on the source step takes precedence over the condition text for IF
				// transitions.
				if (getTimerEventCondition() != null)
				{
					return getTimerEventCondition();
				}
				else
				{
					return getCondition().toString();								
				}
			
			case ELSE: 
				return Messages.getString("Transition.Else");	

			case UNSATISFIEDJOIN: 
				return Messages.getString("Transition.UnsatisfiedJoin");	
		
			case RETRY:
				// A retry value of 0 gets its own message. Otherwise the count is formatted in;
				// for example, a retry value of 3 yields the RetryExceeds text with 3 substituted.
				if (getSource().getRetryValue() == 0)
				{
					return Messages.getString("Transition.RetryExceedsTransitionNotTaken");				
				}
				return Messages.getString("Transition.RetryExceeds", new Object[]{Integer.valueOf(getSource().getRetryValue())}); 
				
			default: 
				return getCondition().toString();
		}
	}
	
	/**
	 * Returns the display string for the source step's timeout, or null if none is defined.
	 */
	private String getTimerEventCondition()
	{
		// Builds the text for the source step's timeout. An empty result is mapped to null at the
		// end so callers can test for null.
		String s = "";
		
		if (getSource() != null && getSource().getTimeout() != null)
		{
			// Static and calendar values share the TimeoutStaticDisplayString message, while a
			// dynamic field name uses TimeoutDynamicDisplayString. An empty static value string
			// produces nothing.
			if (getSource() != null && getSource().getTimeout().isTimeoutValueStatic())
			{
				if (getSource().getTimeout().getTimeoutValueAsString() != null && !getSource().getTimeout().getTimeoutValueAsString().equals(""))
				{
					s = Messages.getString("Transition.TimeoutStaticDisplayString", new Object[]
					    { getSource().getTimeout().getTimeoutValueAsString() });
				}
			}
			else if (getSource().getTimeout().isTimeoutValueCalendar())
			{
				s += Messages.getString("Transition.TimeoutStaticDisplayString", new Object[]
				    { getSource().getTimeout().getStaticCalendarTimeString() });
			}
			else if (getSource().getTimeout().getDynamicFieldName() != null && !getSource().getTimeout().getDynamicFieldName().equals(""))
			{
				s = Messages.getString("Transition.TimeoutDynamicDisplayString", new Object[]
				    { getSource().getTimeout().getDynamicFieldName() });
			}
			
			// show AND-junction time too if it exists
			try
			{
				ITransitionTarget target = null;
				if (target != null && target.getJoin() != null && ((target.getJoin().getType() == IJoin.JoinType.BOOLEAN_AND) || (target.getJoin().getType() == IJoin.JoinType.PRT_AND) || (target.getJoin().getType() == IJoin.JoinType.PRT_COMPLEX)))
				{
					ITimeout andJoinTimeout = target.getJoin().getAndJoinTimeout();
					if (andJoinTimeout != null)
					{
						if (andJoinTimeout.isTimeoutValueStatic())
						{
							if (andJoinTimeout.getTimeoutValueAsString() != null && !andJoinTimeout.getTimeoutValueAsString().equals(""))
							{
								if (!s.equals(""))
								{
									s += "\n" + Messages.getString("Transition.OR") + " ";
								}
								s += Messages
								    .getString("Transition.JoinTimeoutDisplayString", new Object[]
								        { andJoinTimeout.getTimeoutValueAsString() });
							}
						}
						else if (andJoinTimeout.isTimeoutValueCalendar())
						{
							if (andJoinTimeout.getCalendarTime() != null && !andJoinTimeout.getCalendarTime().equals(""))
							{
								if (!s.equals(""))
								{
									s += "\n" + Messages.getString("Transition.OR") + " ";
								}
								s += Messages.getString("Transition.JoinTimeoutDisplayString", new Object[]
								    { andJoinTimeout.getCalendarTime() });
							}
						}
						else if (andJoinTimeout.getDynamicFieldName() != null && !andJoinTimeout.getDynamicFieldName().equals(""))
						{
							if (!s.equals(""))
							{
								s += "\n" + Messages.getString("Transition.OR") + " ";
							}
							s += Messages
							    .getString("Transition.JoinTimeoutDisplayString", new Object[]
							        { andJoinTimeout.getDynamicFieldName() });
						}
					}
				}
			}
			catch (Exception e)
			{
				/* ignore */}
		}
		
		if (s.equals(""))
		{
			return null;
		}
		else
		{
			return s;
		}
	}
	
	/**
	 * Returns the parent container shared by two steps, or null if their parent containers differ.
	 */
	@Override
	public IContainer calculateLeastCommonAncestor(ITransitionSource src, ITransitionTarget tgt) {
		
		IContainer leastCommonAncestor = null;
		
		try
		{
			IContainer srcPredecessor = src.getParentContainer();
			IContainer tgtPredecessor = tgt.getParentContainer();
			
			// Compares only the immediate parent containers by identity. Steps nested at different
			// depths under a shared ancestor therefore give null. A null argument throws inside
			// the try, is printed, and also gives null.
			if(srcPredecessor == tgtPredecessor)
			{
				leastCommonAncestor = srcPredecessor;
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in leastCommonAncestor e: " + e);
		}
		
		return leastCommonAncestor;		
	}	
	
	/**
	 * Method for de-serializing transition attributes and child elements.
	 * 
	 * @param element
	 *            The XML element representing the Transition.
	 * @param info
	 *            The serialized information for the associated XSD.
	 */
	@Override
	public void readXML(Element element, IXMLSerializerInfo info) 
	{
		// The superclass attributes, including the step uids, are read first so that getSource
		// below can resolve the source.
		super.readXML(element, info);
		
		Node wmExpressionNode = null;
		
		String typeStr = element.getAttribute("conditionType");
		if (StringUtils.isNotEmpty(typeStr))
		{
			// valueOf throws IllegalArgumentException for a name that is not a TransitionType
			// constant. An absent or empty attribute keeps the current type, which defaults to IF.
			setType(TransitionType.valueOf(typeStr));
		}	
		if (getType().equals(TransitionType.ERROR))
		{
			if(getSource() != null)
			{
				// For error transitions, the compensating flag is copied from the source step's
				// "isCompensating" extended property. It is left unchanged when that property is
				// absent.
				String compensating = getSource().getExtendedProperty("isCompensating");
				if (compensating != null)
				{
					setIsCompensating(Boolean.parseBoolean(compensating));
				}
			}
		}

		try
		{
			// A ParseException leaves the node null, so the expression step below is skipped.
			wmExpressionNode = XmlChildNodeUtils.getChildNamed(element, "http://www.talrero.com/bpm/2006/", "wmExpression");
		}
		catch (XmlChildNodeUtils.ParseException e)
		{
			/* ignore */
		}
		
		if (wmExpressionNode != null && wmExpressionNode instanceof Element)
		{
			WmExpression wmExpression = new WmExpression();				
			// The expression resolves its references against the parent container's pool, so the
			// parent container must already be set at this point.
			wmExpression.setDeserializationPool(getParentContainer().getParentPool());
			IXMLSerializerInfo expressionInfo = info;
			wmExpression.readXML((Element) wmExpressionNode, expressionInfo);
			
			// getCondition creates a condition if none exists, so the parsed expression always has
			// a holder.
			getCondition().setExpression(wmExpression);
		}
	}

	/**
	 * Method for writing out all properties of the Transition.
	 * 
	 * @param element
	 *            The XML element that represents the Transition.
	 * @param info
	 *            The serialized information for the associated XSD.
	 */
	private void writeAsProcess(Element element, IXMLSerializerInfo info) 
	{		
		// Attribute order matters to readXML only by name, but conditionType must be a valid enum
		// name for readXML to read it back.
		super.writeXML(element, info);

		XmlUtils.addAttribute(element, "conditionType",
				((TransitionType)getType()).name());
		
		// write out wmExpression if it's not null
		// and it's a WmExpression object.
		if (getCondition().getExpression() instanceof WmExpression)
		{
			// Only WmExpression instances are written. Any other expression type is dropped from
			// the output and is therefore absent after a round trip.
			Element expressionElement = element.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "wmExpression");
			IXMLSerializerInfo expressionInfo = info;
			((WmExpression) getCondition().getExpression()).writeXML(
					expressionElement, expressionInfo);
			element.appendChild(expressionElement);
		}
		
		// The label is computed twice. It is stored trimmed, and a null label becomes an empty
		// attribute.
		XmlUtils.addAttribute(element, "conditionText", getStringForTransitionLabel() != null ? getStringForTransitionLabel().trim() : "");
	}
	
	/**
	 * see {@link com.talrero.core.xml.IXMLSerializable#writeXML(org.w3c.dom.Element, com.talrero.core.xml.IXMLSerializerInfo)}
	 */	
	@Override
	public void writeXML(Element element, IXMLSerializerInfo info) 
	{
		// Any exception here, whether from reading the serialization type or thrown inside
		// writeAsBPMN, is swallowed and the process format is written instead.
		try
		{			
			if (info.getSerializationType().equals(IXMLSerializerInfo.XMLSchema.BPMN))
			{
				writeAsBPMN(element, info);
				return;
			}
		}
		catch(Exception e)
		{
			/* ignore */
		}	
		writeAsProcess(element, info);
	}
	
	/**
	 * Emits one BPMN sequenceFlow with source and target names, the transition name, and its id,
	 * under each descendant element named "process" in any namespace. Nothing is appended when no
	 * such element exists, and getSource and getTarget must both resolve.
	 */
	public void writeAsBPMN(Element element, IXMLSerializerInfo info) 
	{
		super.writeXML(element, info);
		
		NodeList nl = element.getElementsByTagNameNS("*", "process");
		
		if (nl == null || nl.getLength() == 0)
		{
			return; // nothing to write without a parent 'process' element
		}
		
		for(int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			
			if(child instanceof Element)
			{
				Element processElement = (Element) child;								
		
				Element sequenceFlowElement = element.getOwnerDocument().createElementNS("http://www.trisotech.com/definitions/_1275486223307", "sequenceFlow");
				XmlUtils.addAttribute(sequenceFlowElement, "sourceRef", getSource().getName());
				XmlUtils.addAttribute(sequenceFlowElement, "targetRef", getTarget().getName());
				XmlUtils.addAttribute(sequenceFlowElement, "name", getName());
				XmlUtils.addAttribute(sequenceFlowElement, "id", getID());
				
			    processElement.appendChild(sequenceFlowElement);
			}
		}
	}
	
	
	/**
	 * See {@link com.talrero.process.model.ITransition#getParentContainer()}
	 */
	@Override
	public IContainer getParentContainer() {
		
		return parentContainer;
	}	
	
	/**
	 * See {@link com.talrero.process.model.ITransition#setParentContainer(com.talrero.process.model.IContainer)}
	 */
	@Override
	public void setParentContainer(IContainer container) 
	{
		this.parentContainer = container;		
	}
	
	/**
	 * See {@link com.talrero.process.model.ITransition#initialize(com.talrero.process.model.IContainer)}
	 */
	@Override
	public void initialize(IContainer parentContainer) 
	{
		// A uid already present in the container's transitions map means this is a copy, so it
		// gets a fresh uid from the container. An existing id is kept; only a missing one gets a
		// random UUID.
		if (getUid() == null || parentContainer.getMasterTransitionsMap().containsKey(getUid())) // another copy made, need to set new uid
		{
			setUid(parentContainer.getUidGenerator());
		}
		
		if (getID() == null) {
			setID(UUID.randomUUID().toString());
		}
		// The container is assigned last, after the uid check that uses the container passed in as
		// an argument.
		setParentContainer(parentContainer);
	}
	
	/**
	 * See {@link com.talrero.process.model.ITransition#attachSource()}
	 */
	@Override
	public void attachSource() {
		// The contains check makes repeated calls add this transition to the source's outbound
		// list only once.
		ITransitionSource lSource = getSource();
		if (lSource != null && !lSource.getOutboundTransitions().contains(this))
		{
			lSource.addOutboundTransition(this);
		}
	}
	
	/**
	 * See {@link com.talrero.process.model.ITransition#attachTarget()}
	 */
	@Override
	public void attachTarget() 
	{
		ITransitionTarget tgt = getTarget();
		// As with attachSource, repeated calls register this transition with the target only once.
		if (tgt != null && !tgt.getInboundTransitions().contains(this)) 
		{
			tgt.addInboundTransition(this);
		}
	}
	
	/**
	 * The method fires the property change for condition changed.
	 * 
	 * @param event
	 *            The Property Change Event.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// Re-fires a change from the registered condition under the same property name, so
		// listeners on the transition see edits made to its condition.
		firePropertyChange(event.getPropertyName(), event.getOldValue(),
				event.getNewValue());
	}

	/**
	 * The toString() method returns the string form of this transition's condition. 
	 */
	@Override
	public String toString() {

		return getCondition().toString();
	}
	
	@Override
	protected Transition clone() throws CloneNotSupportedException {
		// The copy shares the source, target and parent container references, while the condition
		// is cloned. Setting it through setCondition registers the copy as the clone's listener.
		// The cast requires an existing Condition instance.
		Transition copy = new Transition();
		super.clone(this, copy);
		copy.target = target;
		copy.source = source;
		copy.setCondition(((Condition)transitionCondition).clone());		
		copy.parentContainer = parentContainer;
		// The raw field is copied, so a copy of a transition whose type was never read still
		// defaults to IF on first access.
		copy.type = type;
		return copy;
	}
	
	//extended properties		
	@Override
	public void setIsCompensating(boolean isCompensating)
	{
		// Set by readXML from the source step's extended property for error transitions. It is not
		// written by writeAsProcess or copied by clone.
		this.isCompensating = isCompensating;
	}
	
	@Override
	public boolean getIsCompensating()
	{
		return isCompensating;
	}	
}
