/*
 * Factory contract for process model objects: the diagram, steps of many kinds, transitions and
 * flows, pools, swimlanes, data items, KPIs, conditions, expressions, identifiers, stages and
 * cases. Callers get new objects through these methods and never name concrete classes, so one
 * implementation decides every concrete type.
 */
package com.talrero.process.model;

import com.talrero.expression.IExpression;

public interface IBpdFactory
{
	String getActiveFileExtension();

	IBusinessProcessDiagram newBusinessProcessDiagram();

	/**
	 * A drill-down is always built for a given container step.
	 */
	IContainerDrillDown newContainerDrillDown(IContainerStep parentStep);

	IInvokeStep newInvokeStep();
	
	IInvokeReceiveStep newInvokeReceiveStep();

	IInvokeSendStep newInvokeSendStep();

	ITransition newTransition();

	IMessageFlow newMessageFlow();
	
	IAnnotationFlow newAnnotationFlow();

	IJoin newJoin();

	ITimeout newTimeout();

	ISignalEventStep newSignalEventStep();

	IContainerStep newContainerStep();

	IReceiveStep newReceiveStep();

	/**
	 * Takes IEvent.EventType, which is a different nested type from this package's EventType enum;
	 * the no-argument form leaves the event type to the implementation.
	 */
	IReceiveStep newReceiveStep(IEvent.EventType eventType);

	IReplyStep newReplyStep();

	IDataItem newDataItem();

	IEmptyStep newEmptyStep();

	ITerminateStep newTerminateStep();
	
	IPublishStep newPublishStep();

	INoneEventStep newNoneStartEventStep();

	ITimerEventStep newTimerEventStep();

	ICaseEventStep newCaseEventStep();

	IConditionalEventStep newConditionalEventStep();

	IErrorEventStep newErrorEventStep();

	IAnnotation newAnnotation();
	
	IAnnotationNode newAnnotationNode();
	
	IPool newPool();

	/**
	 * Ties the new pool step to an existing pool; the overload below takes no pool.
	 */
	IPoolStep newPoolStep(IPool associatedPool);
	
	IPoolStep newPoolStep();

	IGatewayStep newGatewayStep();

	ISwimlane newSwimlane();

	IInputOutput newInputOutput();
    
	ILogicalDataItem newLogicalDataItem();
    
    IDocumentationProperty newDocumentationProperty();
    
    IDataItemWrapper newDataItemWrapper(); 

	IPart newPart(); 
    
    IBusinessKPI newBusinessKPI();
    
    IKPIDimension newKPIDimension();

	ITnDocWrapper newTnDocWrapper();
	
	IParticipant newParticipant();

	IWmBusinessRuleDataItem newWmBusinessRuleDataItem();

	/**
	 * Declared to throw CloneNotSupportedException for objects the implementation cannot copy.
	 */
	Object clone(Object object) throws CloneNotSupportedException;

    /**
     * Picks the step kind at runtime from a class, while newStepFromXml builds a step from XML
     * text.
     */
    IStep newStep(Class<?> stepType);

	IStep newStepFromXml(String xml);

	IFontStyle newFontStyle();

	ICondition newCondition();

	IExpression newExpression();

	IWmExpression.IWmExpressionRow newExpressionRow();

	IUid newUid(String uidString);

	IStage newStage(String stageName);

	ICase newCase();
 }
