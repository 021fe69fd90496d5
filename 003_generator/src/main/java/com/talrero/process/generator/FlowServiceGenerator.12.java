package com.talrero.process.generator;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.model.ILogicTerminateStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.util.GeneratorUtils;
import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class FlowServiceGenerator implements IFlowServiceGenerator {

	Random _mesgIdGenerator = null;

	public IGeneratorLog genLog;

	// Returns true when there is no service to inspect; otherwise checks the
	// top-level invokes of the flow root for the given service name.
	private boolean doesFlowServiceToInvokeExist(NSService generatedFlowService, String generatedFlowServiceToInvoke) {
		FlowRoot root = null;
		if (generatedFlowService != null) {
			// Only the flow root's top-level nodes are searched; an invoke nested inside a
			// sequence or branch is not found.
			root = ((FlowService)(Object)generatedFlowService).getFlowRoot();
			if (root != null) {
				FlowElement[] flowElements = root.getNodes();
				if (flowElements != null) {
					if (flowElements.length != 0) {
						for (int i = 0; i < flowElements.length; i++) {
							FlowElement flowElement = root.getNodeAt(i);
							if (flowElement instanceof FlowInvoke) {
								FlowInvoke flowInvoke = (FlowInvoke)flowElement;
								NSName flowName = flowInvoke.getService();
								if (flowName != null) {
									String flowServiceName = flowName.getFullName();
									if (flowServiceName.equals(generatedFlowServiceToInvoke)) {
										return true;
									}
								}
							}
						}
						return false;
					}
					// Reached only when the node array is empty, so getNodeAt(0) has no element to
					// return and no invoke can match here.
					FlowElement flowElement = root.getNodeAt(0);
					if (flowElement instanceof FlowInvoke) {
						FlowInvoke flowInvoke = (FlowInvoke)flowElement;
						NSName flowName = flowInvoke.getService();
						if (flowName != null) {
							String flowServiceName = flowName.getFullName();
							if (flowServiceName.equals(generatedFlowServiceToInvoke)) {
								return true;
							}
						}
					}
				}
				return false;
			}
			return false;
		}
		// A null service yields true, so callers treat "nothing to inspect" the same as "already
		// present".
		return true;
	}

	private NSPackage createPackage(IIntegrationServerClient isServerClient, String packageName)
			throws IntegrationServerConnectionException {
		NSPackage nsPackage = null;
		// The package name goes through the same conversion as invoke names, so it is looked up
		// and created under that converted form.
		packageName = GeneratorUtils.makeInvokeName(packageName);
		nsPackage = isServerClient.getPackage(packageName);
		// An existing package is reused; a new one is created only when the lookup returns null.
		if (nsPackage == null) {
			nsPackage = isServerClient.createPackage(packageName);
		}
		return nsPackage;
	}

	private NSService createFlowService(IIntegrationServerClient isServerClient, NSPackage nsPackage, NSName nsFlowName)
			throws IntegrationServerConnectionException {
		NSService flow = null;
		try {
			flow = isServerClient.createFlowService(nsPackage, nsFlowName, NSServiceType.create("flow", null));
			return flow;
		} catch (IntegrationServerConnectionException e) {
			// The Random is never created in this class, so logging here depends on
			// _mesgIdGenerator having been set elsewhere.
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), "",
					Messages.getString("generator.unableToConnectToIS"), "Error", e));
			// Rethrown with only the message; the original exception is not attached as the cause.
			throw new IntegrationServerConnectionException(e.getMessage());
		}
	}

	public boolean checkFlowExists(IIntegrationServerClient isServerClient,
			NSName svcName) throws IntegrationServerConnectionException {
		Namespace ns = isServerClient.getNamespace();

		// The cast fails with ClassCastException if the node under this name is not a service.
		NSService service = (NSService) ns.getNode(svcName);

		if (service == null) {
			return false;
		} else {
			return true;
		}
	}

	public void addWebServiceReceiveFlowServices(NSService nsService, ILogicWebServiceReceiveStepModel logicProcessStepModel) {
		
		String serviceInputDoc = null;
		String serviceInputUserName = null;
		String serviceOutputDoc = null;
		String serviceOutputBaseName = null;
		HashMap replyMessages = null;
		
		ILogicWebServiceReceiveStepModel wsReceiveStep = (ILogicWebServiceReceiveStepModel) logicProcessStepModel;
		
		serviceInputDoc = wsReceiveStep.getVariable();
		serviceInputUserName = wsReceiveStep.getVariableUserName();
		
		serviceOutputDoc = wsReceiveStep.getReplyVariable();
		// Keeps the local part of a qualified name for the pipeline field, e.g. "ns.docs:Order"
		// gives "Order"; a name with no colon is kept whole.
		serviceOutputBaseName = (serviceOutputDoc == null ? "" : serviceOutputDoc.substring(serviceOutputDoc.lastIndexOf(':') + 1));
		replyMessages = wsReceiveStep.getProcessStepReplyDocumentModel();
	
		String serviceToInvoke = logicProcessStepModel.getComponentToInvoke();

		FlowRoot root = null;
		
		String operationName = "";
		
		if (nsService != null) {
			operationName = (nsService.getNSName().toString());
		}
		root = (((FlowService)(Object)nsService).getFlowRoot());
		
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService)(Object)nsService).setFlowRoot(root);
		}
		
		
		// Invoke mapWebServiceRequest service 
		// mapping from inputs, outputs defined in step. 
		//
				
		FlowMap inputMap1 = new FlowMap(null);
		FlowMapCopy c1 = new FlowMapCopy(null);
		// Map paths appear to take the form "/name;type;dim[;docType]"; the same path is dropped
		// again in the output map so the request variable does not stay in the pipeline.
		c1.setMapFrom("/" + serviceInputUserName + ";4;0;" + serviceInputDoc);
		c1.setMapTo("/InputDoc;2;0");
		
		inputMap1.addNode(c1);
		
		FlowMapSet s1 = new FlowMapSet(null);
		s1.setField("/InputDocType;1;0");
		s1.setInput(serviceInputDoc);
		s1.setOverwrite(true);
		
		inputMap1.addNode(s1);

		
		FlowMapSet s2 = new FlowMapSet(null);
		s2.setField("/OperationName;1;0");
		s2.setInput(operationName);
		s2.setOverwrite(true);
		
		inputMap1.addNode(s2);

		FlowMap outputMap1 = new FlowMap(null);
		// The output map removes every temporary field that the input map set, so they do not leak
		// into later steps.
		FlowMapDelete  drop1 = new FlowMapDelete (null);
		drop1.setField("/InputDoc;2;0");
		
		outputMap1.addNode(drop1);

		FlowMapDelete  drop2 = new FlowMapDelete (null);
		drop2.setField("/" + serviceInputUserName + ";4;0;" + serviceInputDoc);
		
		outputMap1.addNode(drop2);		
				
		FlowMapDelete  drop3 = new FlowMapDelete (null);
		drop3.setField("/InputDocType;1;0");
		
		outputMap1.addNode(drop3);	
		
		FlowMapDelete  drop4 = new FlowMapDelete (null);
		drop4.setField("/OperationName;1;0");
		
		outputMap1.addNode(drop4);
		
		NSName serviceName = NSName.create("wm.prt.webservices:mapWebserviceRequest");
		FlowInvoke mapFrom = new FlowInvoke(null);
		mapFrom.setService(serviceName);
		mapFrom.setInputMap(inputMap1);
		mapFrom.setOutputMap(outputMap1);	
		
			
		// Invoke the selected service to communicate to the process
		//
		FlowMap inputMap2 = new FlowMap(null);
		FlowMapCopy copyIn = new FlowMapCopy(null);
		copyIn.setMapFrom("/webServiceRequest;4;0;"+WEB_SERVICE_REQUEST_DOC);
		copyIn.setMapTo("/document;2;0");		
		inputMap2.addNode(copyIn);
		
		FlowMapSet s3 = new FlowMapSet(null);
		s3.setField("/documentTypeName;1;0");
		s3.setInput(WEB_SERVICE_REQUEST_DOC);
		s3.setOverwrite(true);
		
		inputMap2.addNode(s3);
	
		// If User had selected the pub.publish:publishAndWait service  
		// then set the reply document type to wait for.
		//
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapSet s4 = new FlowMapSet(null);
			s4.setField("/receiveDocumentTypeName;1;0");
			s4.setInput(WEB_SERVICE_REPLY_DOC);
			s4.setOverwrite(true);
			
			inputMap2.addNode(s4);
		}
		
		FlowMap outputMap2 = new FlowMap(null);
		FlowMapDelete  drop5 = new FlowMapDelete (null);
		drop5.setField("/webServiceRequest;4;0;"+WEB_SERVICE_REQUEST_DOC);
		
		outputMap2.addNode(drop5);
		
		FlowMapDelete  drop6 = new FlowMapDelete (null);
		drop6.setField("/document;2;0");
		
		outputMap2.addNode(drop6);
		
		FlowMapDelete  drop7 = new FlowMapDelete (null);
		drop7.setField("/documentTypeName;1;0");
		
		outputMap2.addNode(drop7);

		
		serviceName = NSName.create(serviceToInvoke);
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		invoke.setInputMap(inputMap2);	
		invoke.setOutputMap(outputMap2);
		
		// Map outputs from the WSReply to an IS structure
		// invoked mapWebServiceReply service 
		// mapping from inputs, outputs defined in step. 
		//
		FlowInvoke mapTo = null;
		FlowMap inputMap3 = new FlowMap(null);
		// Only publishAndWait returns a received document, so only then is it copied into the
		// reply structure.
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapCopy c2 = new FlowMapCopy(null);
			c2.setMapFrom("/receivedDocument;2;0");
			c2.setMapTo("/WebserviceReply;4;0;"+ WEB_SERVICE_REPLY_DOC);
			inputMap3.addNode(c2);
			
		} 
		FlowMap outputMap3 = new FlowMap(null);
		FlowMapCopy c3 = new FlowMapCopy(null);
		c3.setMapFrom("/ReplyDoc;2;0");
		c3.setMapTo("/" + serviceOutputBaseName + ";4;0;"+ serviceOutputDoc);
		outputMap3.addNode(c3);
		
		// For other services, mapTo is left without a service and is never inserted into the root.
		mapTo = new FlowInvoke(null);
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {
			
			FlowMapDelete drop10 = new FlowMapDelete(null);
			drop10.setField("/receivedDocument;2;0");
			
			outputMap3.addNode(drop10);
			
			FlowMapDelete drop11 = new FlowMapDelete(null);
			drop11.setField("/receiveDocumentTypeName;1;0");
			
			outputMap3.addNode(drop11);
			
			serviceName = NSName.create("wm.prt.webservices:mapWebserviceReply");																	
			mapTo.setService(serviceName);
			mapTo.setInputMap(inputMap3);
			mapTo.setOutputMap(outputMap3);							
		}		
			
		// If "pub.publish:publishAndWait" is the service to invoke,
		// create a branch on the switch WebserviceReply/DocType to handle 
		// all possible document type replies defined within the WS_Receive step.
		//
		Values vals = new Values();
		vals.put("switch", "WebserviceReply/DocType");
		FlowBranch switchBranch = new FlowBranch(vals);			
		// Each reply document type becomes one child of the switch; its name is the qualified type
		// name, which is matched against WebserviceReply/DocType.
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke) && replyMessages != null) {
					
			Set keys = replyMessages.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				
				String key = (String) iter.next();
				ILogicProcessStepPipelineDocumentModel replyMessageModel = (ILogicProcessStepPipelineDocumentModel)replyMessages.get(key);		
				String replyOutputQualName = replyMessageModel.getDocumentQualifiedName();
				
				// If the qualified name is null, the base name is empty and the target path also
				// holds the text "null".
				String replyOutputBaseName = (replyOutputQualName == null ? "" : replyOutputQualName.substring(replyOutputQualName.lastIndexOf(':') + 1));

				
				FlowInvoke mapReply = new FlowInvoke(null);
				NSName mapRepliesServiceName = NSName.create("wm.prt.webservices:mapWebserviceReply");
				mapReply.setService(mapRepliesServiceName);
				FlowMap replyOutput  = new FlowMap(null);
				FlowMapCopy replyOutputCopy = new FlowMapCopy(null);
				replyOutputCopy.setMapFrom("/ReplyDoc;2;0");
				replyOutputCopy.setMapTo("/"+replyOutputBaseName+";4;0;"+replyOutputQualName);
				replyOutput.addNode(replyOutputCopy);
				mapReply.setOutputMap(replyOutput);
	
				mapReply.setName(replyOutputQualName);
				switchBranch.addNode(mapReply);								
			}				
		}		
	
		FlowElement[] nodes = root.getNodes();
		
		if (nodes != null) {
			// Existing nodes are discarded so that regenerating rebuilds the web-service flow from
			// scratch instead of piling up steps.
			root.deleteAllNodes();
		}
		
		// The order is fixed: map the request, invoke the service, then for publishAndWait map the
		// reply and branch on its type.
		root.insertNodeAt(mapFrom, 0);			
		root.insertNodeAt(invoke, 1);
		
		if (PUBLISH_AND_WAIT_SERVICE.equals(serviceToInvoke)) {						
			root.insertNodeAt(mapTo, 2);			
			// switchBranch is never null at this point, so for publishAndWait the branch is always
			// added, even when it has no children.
			if (switchBranch != null) {
				root.insertNodeAt(switchBranch, 3);
			}								
		}
		
		mapOutputFields(invoke, logicProcessStepModel);		
	}

 	public void addInvokeFlowService(NSService nsService, ILogicProcessStepModel logicProcessStepModel, boolean update) {
		
		String serviceToInvoke = logicProcessStepModel.getComponentToInvoke();
		
			// if this is a task, construct the wm.prt service name using the
			// input mapping service namespace and the component to generate
		if (logicProcessStepModel instanceof ILogicTaskProcessStepModel
				&& ((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId() != null 
				&& (!((ILogicTaskProcessStepModel)logicProcessStepModel).getTaskTypeId().equals(""))) {
					
					// The output-mapping service of a task invokes nothing, so the name is blanked
					// and the node cleanup below runs instead.
					if(nsService.toString().endsWith("OutputMapService")){
						serviceToInvoke = "";
					}else{
						ILogicTaskProcessStepModel taskModel = (ILogicTaskProcessStepModel) logicProcessStepModel;

						// retrieve the task input mapping service name, which is
						// already in conventional service name format
						String inputService = taskModel.getInputMappingService();
						
						// Keeps the folder prefix including the colon, e.g. "a.b:inMap" gives
						// "a.b:"; if there is no colon, indexOf gives -1 and the prefix is empty.
						String namespace = inputService.substring(0, inputService.indexOf(':') + 1);
						
						String flowName = taskModel.getComponentToGenerate() + QUEUE_TASK;
						serviceToInvoke = namespace + GeneratorUtils.makeInvokeName(flowName);
					}				
			}
					
		FlowRoot root = null;
				
		if (nsService != null) {
				root = (((FlowService)(Object)nsService).getFlowRoot());
						
				if (root == null) {
					root = new FlowRoot(null);
					((FlowService)(Object)nsService).setFlowRoot(root);
				}		
		}
		
		// Nothing to invoke: the method may remove a stale invoke, but it never adds one.
		if (serviceToInvoke == null || serviceToInvoke.equals("")) {	
			FlowElement[] nodes = root.getNodes();
			if (nodes != null && nodes.length != 0) {		
					int nodeSize = nodes.length;									
					FlowElement firstFlowElement = nodes[0];
					
					// Clearing the service only strips the node that follows a leading "Retrieving
					// documents and records" sequence; any other two-node layout, or a longer
					// root, is left as it is.
					if (nodeSize == 2 && firstFlowElement instanceof FlowSequence) {
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						// get("comment") is dereferenced directly, so a sequence whose state
						// values hold no comment throws here.
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							root.deleteNodeAt(1);
						}
						
					}
				}
			return;
		}
		
		NSName serviceName = NSName.create(serviceToInvoke);
		
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		FlowMap inputMap = new FlowMap(null);		
		invoke.setInputMap(inputMap);					
		FlowElement[] nodes = root.getNodes();
			
		if (nodes != null && nodes.length != 0) {
			
			int nodeSize = nodes.length;						
			FlowElement firstFlowElement = nodes[0];

			// Regeneration must not add a second invoke of the same service; only the root's top
			// level is checked.
			if (! checkIfInvokeFlowServiceExists(root, serviceName)) {
				
				if (nodeSize > 1) {
					// instead of appending the invoked service, replace
					// the node after the retrieving sequence - if it exists
					if (nodeSize == 2 && firstFlowElement instanceof FlowSequence) {
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							root.deleteNodeAt(1);
							root.insertNodeAt(invoke, 1);
						}
					} else {
						root.insertNodeAt(invoke, nodes.length);
					}
				}
				// else we need to perform an insert in the first location
				else {
					// A single invoke of a different service is replaced rather than kept
					// alongside the new one.
					if (nodeSize == 1 && firstFlowElement instanceof FlowInvoke) {
						root.deleteNodeAt(0);
						root.insertNodeAt(invoke, 0);
					}
					else if (nodeSize == 1 && firstFlowElement instanceof FlowSequence) {
						FlowSequence flowSequence = (FlowSequence)firstFlowElement;
						Values seqVals = flowSequence.getStateValues();
						if (seqVals.get("comment").equals("Retrieving documents and records")) {
							// A lone retrieving sequence keeps first place and the invoke follows
							// it; any other single node leaves the root unchanged.
							root.insertNodeAt(invoke, 1);
						}						
					}
				}								
			}			
		} else {
			// The invoke was created just above, so containsNode cannot find it in an empty root
			// and the insert always happens.
			if (! root.containsNode(invoke)) {
				root.insertNodeAt(invoke, 0);
			}
		}
	}
	
	private boolean checkIfInvokeFlowServiceExists(FlowRoot flowRoot, NSName serviceName) {
		for (int i = 0; i < flowRoot.getNodeCount(); i++) {
			FlowElement element = flowRoot.getNodeAt(i);
			if (element instanceof FlowInvoke) {
				FlowInvoke flowInvoke = (FlowInvoke)element;
				// getService() is dereferenced before any null check, so an invoke with no service
				// set throws here.
				String flowInvokeName = flowInvoke.getService().getFullName();
				if ((serviceName != null)) {
					String serviceToInvokeName = serviceName.getFullName();
					if (flowInvokeName != null && serviceToInvokeName != null
					 && flowInvokeName.equals(serviceToInvokeName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// No output mapping is generated.
	private void mapOutputFields(FlowInvoke invoke, ILogicProcessStepModel logicProcessStepModel) {
	}
	
	private void addTerminateFlowService(NSService nsService, ILogicProcessStepModel logicProcessStepModel) {
		
		String serviceToInvoke = CHANGE_PROCESS_STATUS;
		
		FlowRoot root = null;
				
		if (nsService != null) {			
				root = ((FlowService)(Object)nsService).getFlowRoot();
		}
		
		// When nsService is null, root stays null and setFlowRoot is called on null, which throws.
		if (root == null) {
			root = new FlowRoot(null);
			((FlowService)(Object)nsService).setFlowRoot(root);
		}		
		
		NSName serviceName = NSName.create(serviceToInvoke);
		
		FlowInvoke invoke = new FlowInvoke(null);
		invoke.setService(serviceName);
		
		FlowElement[] nodes = root.getNodes();
			
		// Whatever node is first is replaced by the status-change invoke, so only one such invoke
		// stays first.
		if (nodes != null && nodes.length > 0) {
			root.deleteNodeAt(0);
			root.insertNodeAt(invoke, 0);			
		} else {
			if (! root.containsNode(invoke)) {
				root.insertNodeAt(invoke, 0);
			}			
		}		
	
	// create and add input map information
			
		FlowMap inputMap = new FlowMap(null);
						
		FlowMapCopy copyIn = new FlowMapCopy(null);
		copyIn.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessInstanceID;1;0;");
		copyIn.setMapTo("/ProcessInstanceID;1;0");		
		inputMap.addNode(copyIn);
		
		FlowMapCopy copyIn1 = new FlowMapCopy(null);
		copyIn1.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessIteration;1;0;");
		copyIn1.setMapTo("/ProcessIteration;1;0");		
		inputMap.addNode(copyIn1);
		

		FlowMapCopy copyIn2 = new FlowMapCopy(null);
		copyIn2.setMapFrom("/ProcessData;4;0;pub.prt:ProcessData/ProcessModelID;1;0;");
		copyIn2.setMapTo("/ProcessModelID;1;0");		
		inputMap.addNode(copyIn2);
		
		FlowMapSet mapSet = new FlowMapSet(null);
		mapSet.setField("/Action;1;0");
		
		// A missing terminate status, or a failing lookup of its action, falls back to the default
		// action text.
		try {
			// For a step that is not a terminate step, no input is set for Action.
			if (logicProcessStepModel instanceof ILogicTerminateStepModel) {
				mapSet.setInput(((ILogicTerminateStepModel)logicProcessStepModel).getTerminateStatus().getChangeStatusAction());
			}
		} catch (Exception e){
			mapSet.setInput(Messages.getString("FlowServiceGenerator.1"));
		}

		mapSet.setOverwrite(true);
		
		inputMap.addNode(mapSet);
		// The input map is attached after insertion; this works because the invoke placed in the
		// root is this same object.
		invoke.setInputMap(inputMap);		
						
	}
	
	

	public void addEmptyMap(NSService flow) {
		FlowRoot root = null;		
		if (flow != null) {
			root = ((FlowService)(Object)flow).getFlowRoot();
			
			if (root == null) {
				root = new FlowRoot(null);
				((FlowService)(Object)flow).setFlowRoot(root);
			}
			// A placeholder map holding one empty copy is added only to an empty root, so an
			// existing flow keeps its content.
			if (root.getNodeCount() < 1) {
				FlowElement map = new FlowMap(null);
				FlowMapCopy copyIn = new FlowMapCopy(null);
				map.addNode(copyIn);
				root.addNode(map);
			}				
		}		
	}

	public static String WEB_SERVICE_REQUEST_DOC = "wm.prt.webservices:WebserviceRequest"; 
	public static String WEB_SERVICE_REPLY_DOC = "wm.prt.webservices:WebserviceReply";
	private static String CHANGE_PROCESS_STATUS = "pub.prt.admin:changeProcessStatus";
	public static String PUBLISH_AND_WAIT_SERVICE = "pub.publish:publishAndWait";
	public static String QUEUE_TASK = "_QueueTask";
}
