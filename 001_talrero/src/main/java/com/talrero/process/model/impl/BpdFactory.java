/*
 * Builds the process-model objects behind the IBpdFactory interfaces, where each new... method
 * returns a freshly constructed implementation object. Only the diagram factory method assigns an
 * identifier. Beyond plain construction, the factory creates steps three ways: from a Class, from
 * a DOM element's local name, or from an XML string that is parsed and then filled in through the
 * step's readXML. clone hands a copy request to the copy logic of the object's own runtime type.
 * The class declares no fields, so every call depends only on its arguments.
 */
package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.expression.IExpression;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICase;
import com.talrero.process.model.ICaseEventStep;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IConditionalEventStep;
import com.talrero.process.model.IContainerDrillDown;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEmptyStep;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputOutput;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IParticipant;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITerminateStep;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmBusinessRuleDataItem;
import com.talrero.process.model.IWmExpression;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless factory: each method either builds a new object or, for clone, delegates to the
 * object's own copy code, so callers own everything returned.
 */
public class BpdFactory implements IBpdFactory, IXmlTags {

	public BpdFactory() {}
	
	/**
	 * Wraps the given container step in a ContainerDrillDownRoot, which becomes the starting point
	 * for drilling into that container.
	 */
	public IContainerDrillDown newContainerDrillDown(IContainerStep containerStepAt) {
		return new ContainerDrillDownRoot(containerStepAt);
	}
	
	/**
	 * The diagram gets a random UUID string as its ID, so two diagrams created here never share an
	 * ID by design. Steps, pools and other objects from this factory get no ID here.
	 */
	public IBusinessProcessDiagram newBusinessProcessDiagram() {
		BusinessProcessDiagram businessProcessDiagram = new BusinessProcessDiagram();
		businessProcessDiagram.setID(UUID.randomUUID().toString());
		return businessProcessDiagram;
	}
	
	public IInvokeStep newInvokeStep() {
		return new InvokeStep();
	}
	
	public IInvokeReceiveStep newInvokeReceiveStep() {
		return new InvokeReceiveStep();
	}
	
	public IInvokeSendStep newInvokeSendStep() {
		return new InvokeSendStep();
	}

	public IReceiveStep newReceiveStep() {
		return new ReceiveStep();
	}
	
	/**
	 * Unlike the no-argument overload, this passes the event type straight to the ReceiveStep
	 * constructor.
	 */
	public IReceiveStep newReceiveStep(IEvent.EventType eventType) {
		return new ReceiveStep(eventType);
	}

	public IReplyStep newReplyStep() {
		return new ReplyStep();
	}
	
	public ITransition newTransition() {
		return new Transition();
	}
	
	public IContainerStep newContainerStep() {
		return new ContainerStep();
	}

	/**
	 * The concrete type behind the generic data item is VariableDataItem.
	 */
	public IDataItem newDataItem() {		
		return new VariableDataItem();
	}

	public IEmptyStep newEmptyStep() {
		return new EmptyStep();
	}
	
	public IPool newPool() {
		return new Pool();
	}

	public ISwimlane newSwimlane() {
		return new Swimlane();
	}

	public IInputOutput newInputOutput() {
		return new InputOutput();
	}

	public IAnnotation newAnnotation() {
		return new Annotation();
	}

	public IAnnotationNode newAnnotationNode() {
		return new AnnotationNode();
	}

	public ILogicalDataItem newLogicalDataItem() {
		return new LogicalDataItem();
	}
	
	/**
	 * One overload binds the pool step to an existing pool at construction. The other leaves the
	 * pool to be supplied later.
	 */
	public IPoolStep newPoolStep(IPool pool) {
		return new PoolStep(pool);
	}
	
	public IPoolStep newPoolStep() {
		return new PoolStep();
	}

	public IGatewayStep newGatewayStep() {
		return new GatewayStep();
	}

	public IDocumentationProperty newDocumentationProperty() {
		return new DocumentationProperty();
	}

	public IJoin newJoin() {
		return new Join();
	}

	public IDataItemWrapper newDataItemWrapper() {
		return new DataItemWrapper();
	}

	public ITerminateStep newTerminateStep() {
		return new TerminateStep();
	}

	public IPublishStep newPublishStep() {
		return new PublishStep();
	}

	/**
	 * Despite the "start" in its name, this returns a plain NoneEventStep.
	 */
	public INoneEventStep newNoneStartEventStep() {
		return new NoneEventStep();
	}

	public ITimerEventStep newTimerEventStep() {
		return new TimerEventStep();
	}

	public IErrorEventStep newErrorEventStep() {
		return new ErrorEventStep();
	}
	
	public IConditionalEventStep newConditionalEventStep(){
		return new ConditionalEventStep();
	}

	public ISignalEventStep newSignalEventStep() {
		return new SignalEventStep();
	}

	public IPart newPart() {
		return new Part();
	}

	public IBusinessKPI newBusinessKPI() {
		return new BusinessKPI();
	}

	public IKPIDimension newKPIDimension() {
		return new KPIDimension();
	}

	public IMessageFlow newMessageFlow() {
		return new MessageFlow();
	}

	public IAnnotationFlow newAnnotationFlow() {
		return new AnnotationFlow();
	}

	public ITnDocWrapper newTnDocWrapper() {
		return new TnDocWrapper();
	}

	/**
	 * A null argument returns null before any type test. The first matching instanceof branch
	 * wins. So if one listed class extends another, the subtype's test must stay above its
	 * supertype's, or the supertype's clone would run instead. GatewayStep, InvokeReceiveStep and
	 * InvokeStep use a two-argument clone that is passed the object itself and null. The other
	 * types use their no-argument clone.
	 */
	public Object clone(Object object) throws CloneNotSupportedException {
		Object result = null;
		if(object==null) return result;
		if(object instanceof GatewayStep) result = ((GatewayStep)object).clone((GatewayStep)object, null);
		else if(object instanceof InvokeReceiveStep) result= ((InvokeReceiveStep)object).clone((InvokeReceiveStep)object,  null);
		else if(object instanceof InvokeSendStep) result= ((InvokeSendStep)object).clone();
		else if(object instanceof InvokeStep) result= ((InvokeStep)object).clone((InvokeStep)object,  null);
		else if(object instanceof ReceiveStep) result= ((ReceiveStep)object).clone();
		else if(object instanceof ReplyStep) result = ((ReplyStep)object).clone();
		else if(object instanceof ContainerStep) result= ((ContainerStep)object).clone();
		else if(object instanceof PoolStep) result= ((PoolStep)object).clone();
		else if(object instanceof Annotation) result= ((Annotation)object).clone();
		else if(object instanceof AnnotationNode) result= ((AnnotationNode)object).clone();
		else if(object instanceof Transition) result= ((Transition)object).clone();
		else if(object instanceof PublishStep) result= ((PublishStep)object).clone();
		else if(object instanceof MessageFlow) result= ((MessageFlow)object).clone();
		else if(object instanceof AnnotationFlow) result= ((AnnotationFlow)object).clone();
		else if(object instanceof TerminateStep) result= ((TerminateStep)object).clone();
		else if(object instanceof Uid) result= ((Uid)object).clone();
		else if(object instanceof ILogicalDataItem) result= ((LogicalDataItem)object).clone();
		else if(object instanceof LabelLayout) result = ((LabelLayout)object).clone();
		else if(object instanceof ErrorEventStep) result= ((ErrorEventStep)object).clone();
		else if(object instanceof TimerEventStep) result= ((TimerEventStep)object).clone();
		else if(object instanceof NoneEventStep) result= ((NoneEventStep)object).clone();
		else if(object instanceof SignalEventStep) result= ((SignalEventStep)object).clone();
		else if(object instanceof ConditionalEventStep) result= ((ConditionalEventStep)object).clone();
		// Unsupported types yield null rather than an exception.
		return result;
	}

	public IParticipant newParticipant() {
		return new Participant();
	}

	public IWmBusinessRuleDataItem newWmBusinessRuleDataItem() {
		return new WmBusinessRuleDataItem();
	}
	
	/**
	 * Matching compares the exact Class.getName() string against listed interface or
	 * implementation names. A subclass, proxy or unlisted type therefore matches nothing and
	 * returns null.
	 */
	public IStep newStep(Class<?> clazz) {
		IStep step = null;
		// For invoke and receive steps, both the interface and the impl class name are accepted.
		// For example, InvokeStep.class and IInvokeStep.class both produce an InvokeStep.
		if("com.talrero.process.model.IInvokeStep".equals(clazz.getName()) || "com.talrero.process.model.impl.InvokeStep".equals(clazz.getName())) {
			step = newInvokeStep();
		} else if("com.talrero.process.model.IReceiveStep".equals(clazz.getName()) || "com.talrero.process.model.impl.ReceiveStep".equals(clazz.getName())) {
			step = newReceiveStep();
		} else if("com.talrero.process.model.IReplyStep".equals(clazz.getName()) || "com.talrero.process.model.IReplyStep".equals(clazz.getName())) {
			step = newReplyStep(); 
		} else if("com.talrero.process.model.IPublishStep".equals(clazz.getName()) || "com.talrero.process.model.IPublishStep".equals(clazz.getName())) {
			step = newPublishStep();
		} else if("com.talrero.process.model.IContainerStep".equals(clazz.getName()) || "com.talrero.process.model.IContainerStep".equals(clazz.getName())) {
			step = newContainerStep();
		} else if("com.talrero.process.model.IEmptyStep".equals(clazz.getName()) || "com.talrero.process.model.IEmptyStep".equals(clazz.getName())) {
			step = newEmptyStep();
		} else if("com.talrero.process.model.ITerminateStep".equals(clazz.getName()) || "com.talrero.process.model.ITerminateStep".equals(clazz.getName())) {
			step = newTerminateStep();
		} else if("com.talrero.process.model.IPoolStep".equals(clazz.getName()) || "com.talrero.process.model.IPoolStep".equals(clazz.getName())) {
			step = newPoolStep();	
		} else if("com.talrero.process.model.IGatewayStep".equals(clazz.getName()) || "com.talrero.process.model.IGatewayStep".equals(clazz.getName())) {
			step = newGatewayStep();					
		}
		return step;
	}

	/**
	 * Parses the XML, takes the document element's children and builds a step from the first
	 * element child. That element's own content is then read into the step.
	 */
	public IStep newStepFromXml(String xml) {
		IStep step = null;
		try {
			IXMLSerializerInfo serializerInfo = new XMLSerializerInfo();
			// Marks the serializer context as reading a single step. The same serializerInfo
			// object is passed to both parsing and readXML, so the setting applies to both.
			serializerInfo.setSerializeStepOnly(true);
			Document document = XmlUtils.readDocFromXmlString(xml, serializerInfo);
			Element docElement = document.getDocumentElement();
			NodeList children = docElement.getChildNodes();
			int max = children.getLength();
			// The loop also stops as soon as step is non-null. Whitespace and other non-element
			// children before the first element are skipped, and any elements after it are never
			// read.
			for(int i=0;i<max && step == null;i++) {
				Node node = children.item(i);
				if(node instanceof Element) {
					Element element = (Element)node;
					step = newStep(element);
					((AbstractStep)step).readXML(element, serializerInfo);
				}
			}
		} catch (Exception e) {
			// Any failure, whether parsing, an unknown tag or readXML, is printed and reported to
			// the caller as a null result instead of a thrown exception.
			e.printStackTrace();
			step = null;
		}
		return step;
	}

	/**
	 * Chooses the step class from the element's namespace-local tag name. For example,
	 * "poolReference" yields a PoolStep and "container" yields a ContainerStep. A tag not listed
	 * here returns null. The step is only created here; its attributes and children are read
	 * separately through readXML.
	 */
	public IStep newStep(Element element) {
		IStep step = null;
		if(element.getLocalName().equals("container")) {
			step = newContainerStep();
		} else if(element.getLocalName().equals("terminateStep")) {
			step = newTerminateStep();
		} else if(element.getLocalName().equals("poolReference")) {
			step = newPoolStep();
		} else if(element.getLocalName().equals("invokeStep")) {
			element.getAttribute("invokeType");
			step = newInvokeStep();
		} else if(element.getLocalName().equals("receiveStep")) {
			step = newReceiveStep();
		} else if(element.getLocalName().equals("replyStep")) {
			step = newReplyStep();
		} else if(element.getLocalName().equals("emptyStep")) {
			step = newEmptyStep();
		} else if(element.getLocalName().equals("publishStep")) {
			step = newPublishStep();
		} else if(element.getLocalName().equals("gatewayStep")) {
			step = newGatewayStep();					
		}		
		return step;
	}

	/**
	 * The extension is returned without a leading dot.
	 */
	public String getActiveFileExtension() {
		return "process";
	}

	public FontStyle newFontStyle() {
		return new FontStyle();
	}

	public ICondition newCondition() {
		return new Condition();
	}

	@Override
	public IExpression newExpression() {
		// The generic IExpression is implemented by WmExpression, and rows come from
		// WmExpressionRow below.
		return new WmExpression();
	}

	@Override
	public IWmExpression.IWmExpressionRow newExpressionRow() {
		return new WmExpressionRow();
	}

	/**
	 * The given string is passed unchanged to the Uid constructor. Nothing is generated here,
	 * unlike the diagram's UUID.
	 */
	public IUid newUid(String uid) {
		return new Uid(uid);
	}

	@Override
	public ITimeout newTimeout() {
		return new Timeout();
	}

	@Override
	public IStage newStage(String ID) {
		return new Stage(ID);
	}
	
	@Override
	public ICase newCase(){
		return new Case();
	}

	@Override
	public ICaseEventStep newCaseEventStep() {
		return null;
	}
}
