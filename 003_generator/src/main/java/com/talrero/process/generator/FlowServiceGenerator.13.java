package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepTNDocumentModel;
import com.talrero.process.generator.model.ILogicReferencedProcessEndStepModel;
import com.talrero.process.generator.model.ILogicReferencedProcessStartStepModel;
import com.talrero.process.generator.model.ILogicWebServiceReceiveStepModel;
import com.talrero.process.generator.model.impl.LogicWebServiceReceiveStepModel;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * Builds Integration Server signatures for the flow service of a process step.
 * _generatorConnectionManager and _mesgIdGenerator must be set before use, and genLog too, because
 * every error path logs through them.
 */
public class FlowServiceGenerator implements IFlowServiceGenerator {
	
	/**
	 * Used only when a document is not in the default namespace and a logical server is named for
	 * it.
	 */
	IGeneratorConnectionManager _generatorConnectionManager;
	/**
	 * Starts as null, so it must be assigned before any error is logged. Message ids come from
	 * nextInt() and may repeat.
	 */
	Random _mesgIdGenerator = null;
	public IGeneratorLog genLog;

	/**
	 * Create NS Signature object from a logic process step model
	 */
	public NSSignature createNSSignature(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		NSRecord inputRecord = null;
		NSRecord outputRecord = null;
		NSSignature nsSignature = null;
		try {
			// Fetches the namespace first, so a connection failure is caught by the handler below
			// before any record is built.
			isServerClient.getNamespace();

			// step1 - Creating Input signature record
			inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 2 - add the ProcessData object to the input record.
			if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
				// If pub.prt:ProcessData is missing from the namespace, it is left out of the
				// signature without any error.
				NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
				// Ensuring field exists before adding to input record.
				if(field != null) {
					// ProcessData is added by reference with dimension 0.
					NSRecordRef recRef = new NSRecordRef (isServerClient.getNamespace(), "ProcessData", (NSRecord) field, 0);
					inputRecord.addField(recRef);
				}
			}

			// step 3 - Create the output signature record
			outputRecord = createOutputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 4 - Handle return signatures in case of call activity.
			if(logicProcessStepModel instanceof ILogicCallActivityStepModel) {
				// Call activities use one record for both sides of the signature. A start flow
				// uses the input record, and any other call uses the output record.
				if(((ILogicCallActivityStepModel)logicProcessStepModel).getStartFlow()) {
					nsSignature = new NSSignature(inputRecord, inputRecord);
				} else {
					nsSignature = new NSSignature(outputRecord, outputRecord);
				}
			} else {
				// creating NS signature
				nsSignature = new NSSignature(inputRecord, outputRecord);
			}
		} catch (IntegrationServerConnectionException e) {
			// Connection failures are logged against the step id and its logical server, then
			// rethrown. Only the message is kept; the original exception is not chained as the
			// cause.
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					logicProcessStepModel.getStepId(), 
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicProcessStepModel.getLogicServerModel().getLogicServer()
							}),
					"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}
		return nsSignature;
	}

	/**
	 * Create Input NS Signature object from a logic process step model
	 */
	public NSSignature createInputOnlyNSSignature(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		NSRecord inputRecord = null;
		NSSignature nsSignature = null;
		try {
			// step 1 - Creating Input signature record
			inputRecord = createInputNSSignatureRecord(isServerClient, logicProcessStepModel);

			// step 2 - Add the ProcessData object to the input record.
			if (!(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel)) {
				NSField field = (NSField)isServerClient.getNode(NSName.create("pub.prt:ProcessData"));
				if(field != null) {
					NSRecordRef recRef = new NSRecordRef (isServerClient.getNamespace(), "ProcessData", (NSRecord) field, 0);
					inputRecord.addField(recRef);
				}
			}

			// support jms and eda.
			FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
			// JMS and EDA steps both get a JMSMessage record. Here it is added after ProcessData,
			// while createInputNSSignatureRecord adds it before.
			if(logicProcessStepModel.getIsJMS() || logicProcessStepModel.getIsEDA()) {
				// The cast below assumes that addField with type code 2 returns an NSRecord.
				NSField jmsRecord = inputRecord.addField("JMSMessage", 2, 0);
				flowUtil.createJMSDcoumentRecord(isServerClient, (NSRecord)jmsRecord);
			}

			// The signature has no output side.
			nsSignature = new NSSignature(inputRecord, null); 

		} catch (IntegrationServerConnectionException e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					logicProcessStepModel.getStepId(), 
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicProcessStepModel.getLogicServerModel().getLogicServer()
							}),
							"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}

		return nsSignature;
	}
	
	/*
	 * This method is used to create input signature for WS Receive Step.
	 * The variable is first searched in the default namespace; if not found, it is
	 * looked up on the given logical server and copied over when found there.
	 * Without a logical server the field is added from the variable's type.
	 */
	
	private NSRecord createWSReceiveInputSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel, String logicServer) throws IntegrationServerConnectionException {

		// Looks up the receive variable. If it is in the default namespace, it is added by
		// reference. Otherwise it is copied from the logical server, or built from its type name
		// when no server is given.
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(), "flow.inputs", 0);
		ILogicWebServiceReceiveStepModel wsReceiveStep = (LogicWebServiceReceiveStepModel)logicProcessStepModel;
		
		// With a null or empty variable, the input record stays empty.
		if ( (wsReceiveStep.getVariable() != null) && (!(wsReceiveStep.getVariable().equals(""))) ) {
			NSNode inputField = isServerClient.getNode(NSName.create(wsReceiveStep.getVariable()));
			String inputUserName = wsReceiveStep.getVariableUserName();
			// The variable is not in the default namespace, so it is fetched from the logical
			// server. If it is not found there either, nothing is added.
			if(inputField == null) {
				try {
					if(logicServer != null && !(logicServer.equals(""))) {
						IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
						inputField = client.getNode(NSName.create(wsReceiveStep.getVariable()));
						// The node fetched from the logical server is renamed to the user name
						// before it is added.
						if(inputField != null) {
							((NSField)inputField).setName(inputUserName);
							inputRecord.addField((NSField) inputField);
						} 
					} else {
						// With no logical server, the field is built from the variable name, which
						// is used as its type.
						flowUtil.addNSField(inputRecord, inputUserName, wsReceiveStep.getVariable(), 0);
					}
				} catch (IntegrationServerConnectionException sce) {
					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
							logicProcessStepModel.getStepId(), 
							Messages.getString("generator.unableToConnectToIS", 
									new Object[] {
										logicProcessStepModel.getLogicServerModel().getLogicServer()
									}),
									"Error", sce));
					
					throw new IntegrationServerConnectionException(sce.getMessage());
				}
			} else {
				// A node found in the default namespace is added by reference under the user name,
				// with dimension 0.
				NSRecordRef inputRecRef = new NSRecordRef(isServerClient.getNamespace(), inputUserName, (NSRecord) inputField, 0);
				inputRecord.addField(inputRecRef);
			}
		}
			
		return inputRecord;
	}
	
	/*
	 * This method is used to create output signature for WS Receive Step.
	 * Reply documents are used when present. Otherwise the reply variable is first searched
	 * in the default namespace; if not found, it is looked up on the given logical server
	 * and copied over when found there. Without a logical server the field is added from
	 * the variable's type.
	 */
	
	private NSRecord createWSReceiveOutputSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel, String logicServer) throws IntegrationServerConnectionException {
		
		NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(), "flow.outputs", 0);
		ILogicWebServiceReceiveStepModel wsReceiveStep = (LogicWebServiceReceiveStepModel)logicProcessStepModel;
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		
		// get the reply portion of the receive step.
		HashMap replyMessagesMap = wsReceiveStep.getProcessStepReplyDocumentModel();
		
		// Reply documents take precedence, and the reply variable is read only when the map is
		// null. An empty map gives an empty output record.
		if(replyMessagesMap != null) {
			Set keys = replyMessagesMap.keySet();
			for(Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepReplyDocumentModel = (ILogicProcessStepPipelineDocumentModel)replyMessagesMap.get(key);
				if(logicProcessStepReplyDocumentModel != null) {
					addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepReplyDocumentModel);
				}
			}
		} else {
			if ( (wsReceiveStep.getReplyVariable() != null) && (!(wsReceiveStep.getReplyVariable().equals(""))) ) {
				NSNode outputField = isServerClient.getNode(NSName.create(wsReceiveStep.getReplyVariable()));
				// field name is the part after the last ':'
				String output = wsReceiveStep.getReplyVariable();
				// The field name is taken after the last colon: "a.b:reply" gives "reply". With no
				// colon, lastIndexOf returns -1 and the whole name is kept.
				String outputBaseName = output.substring(output.lastIndexOf(':')+1);
				
				if(outputField == null) {
					try {
						if(logicServer != null && !(logicServer.equals(""))) {
							IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
							outputField = client.getNode(NSName.create(wsReceiveStep.getReplyVariable()));
							if(outputField != null) {
								((NSField)outputField).setName(outputBaseName);
								outputRecord.addField((NSField) outputField);
							} 
						} else {
							flowUtil.addNSField(outputRecord, outputBaseName, wsReceiveStep.getReplyVariable(), 0);
						}
					} catch (IntegrationServerConnectionException sce) {
						// Unlike the input side, this failure is rethrown without being logged.
						throw new IntegrationServerConnectionException(sce.getMessage());
					}
				} else {
					NSRecordRef outputRecRef = new NSRecordRef(isServerClient.getNamespace(), outputBaseName, (NSRecord) outputField, 0);
					outputRecord.addField(outputRecRef);
				}
			}
		}
		return outputRecord;
	}

	/**
	 * Create input signature record
	 */
	private NSRecord createInputNSSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {
		// WS receive steps take the logical server of their first input pipeline document.
		if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			// HashMap order is unspecified, so the "first" non-null document is whichever the map
			// yields first. If there is none, the empty server name makes the variable be built
			// from its type.
			HashMap pipelineDocs = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
			Set pipelineKeys = pipelineDocs.keySet();
			String logicalServer = "";
		
			for(Iterator iter1 = pipelineKeys.iterator(); iter1.hasNext();) {
				String key = (String)iter1.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocs.get(key);
				if(logicProcessStepPipelineDocumentModel != null) {
					logicalServer = logicProcessStepPipelineDocumentModel.getLogicalServer();
					break;
				}
			}
			return createWSReceiveInputSignatureRecord(isServerClient, logicProcessStepModel, logicalServer);
		}
		
		NSRecord inputRecord = new NSRecord(isServerClient.getNamespace(), "flow.inputs", 0);

		// step1 - Add the subscribed documents to the input record.
		HashMap logicProcessStepSubscribedDocumentModels = logicProcessStepModel.getLogicProcessStepSubscribedDocumentModel();
		Set keys = logicProcessStepSubscribedDocumentModels.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			ILogicProcessStepDocumentModel logicProcessStepSubscribedDocumentModel = (ILogicProcessStepDocumentModel) logicProcessStepSubscribedDocumentModels.get(key);

			// Trading Networks documents are added by user name as plain fields with type code 1.
			// They are not looked up in any namespace.
			if (logicProcessStepSubscribedDocumentModel instanceof ILogicProcessStepTNDocumentModel) {
				inputRecord.addField(logicProcessStepSubscribedDocumentModel.getDocumentUserName(), 1, 0);
				continue;
			} else {
				addNSFieldToSignature(isServerClient, inputRecord, logicProcessStepSubscribedDocumentModel);
			} // if-else
		} // for-loop

		// step2: locate and add the input pipeline document nodes and add them to input signature.
		HashMap pipelineDocuments = logicProcessStepModel.getProcessStepInputPipelineDocumentModels();
		keys = pipelineDocuments.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocuments.get(key);
			addNSFieldToSignature(isServerClient, inputRecord, logicProcessStepPipelineDocumentModel);
		}
		
		// step3 - if data flow is jms add jms record
		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);
		
		// The JMSMessage record is added after the subscribed and pipeline documents, so it
		// follows them in the input signature.
		if(logicProcessStepModel.getIsJMS() || logicProcessStepModel.getIsEDA()) {
			NSField jmsRecord = inputRecord.addField("JMSMessage", 2, 0);
			flowUtil.createJMSDcoumentRecord(isServerClient, (NSRecord)jmsRecord);
		}
		// step4 - Add subprocess return document.(in case of referenced process end)
		if(logicProcessStepModel instanceof ILogicReferencedProcessEndStepModel) {
			// get the subprocess's return document.
			HashMap subProcessDocuments = ((ILogicReferencedProcessEndStepModel)logicProcessStepModel).getSubProcessStepReturnDocumentModel();
			keys = subProcessDocuments.keySet();
			for(Iterator iter = keys.iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				ILogicProcessStepDocumentModel subProcessStepDocumentModel = (ILogicProcessStepDocumentModel)subProcessDocuments.get(key);
				if(subProcessStepDocumentModel != null) {
					addNSFieldToSignature(isServerClient, inputRecord, subProcessStepDocumentModel);
				}
			}
		}
		// Field order follows the steps above: subscribed documents, pipeline documents,
		// JMSMessage, then return documents. Within each group, the order is HashMap order.
		return inputRecord;
	}

	/**
	 * Create output signature record
	 */
	private NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isServerClient, ILogicProcessStepModel logicProcessStepModel) throws IntegrationServerConnectionException {

		// WS receive steps take the logical server of their first output pipeline document.
		if(logicProcessStepModel instanceof LogicWebServiceReceiveStepModel) {
			HashMap pipelineDocs = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
			Set pipelineKeys = pipelineDocs.keySet();
			String logicalServer = "";
		
			for(Iterator iter1 = pipelineKeys.iterator(); iter1.hasNext();) {
				String key = (String)iter1.next();
				ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocs.get(key);
				if(logicProcessStepPipelineDocumentModel != null) {
					logicalServer = logicProcessStepPipelineDocumentModel.getLogicalServer();
					break;
				}
			}
			return createWSReceiveOutputSignatureRecord(isServerClient, logicProcessStepModel, logicalServer);
		}
		
		// Output fields are published documents, then output pipeline documents, then, for
		// referenced process start steps, the subprocess's subscribed documents.
		NSRecord outputRecord = new NSRecord(isServerClient.getNamespace(), "flow.outputs", 0);

		// step 1 - Add published document nodes to output record.
		HashMap logicProcessStepPublishedDocumentModels = logicProcessStepModel.getLogicProcessStepPublishedDocumentModel();
		Set keys = logicProcessStepPublishedDocumentModels.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepDocumentModel logicProcessStepPublishedDocumentModel = (ILogicProcessStepDocumentModel)logicProcessStepPublishedDocumentModels.get(key);
			if(logicProcessStepPublishedDocumentModel != null) {
				addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepPublishedDocumentModel);
			}
		}

		// step 2 - Add output pipeline documents to the output record.
		HashMap pipelineDocuments = logicProcessStepModel.getProcessStepOutputPipelineDocumentModels();
		keys = pipelineDocuments.keySet();
		for(Iterator iter = keys.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			ILogicProcessStepPipelineDocumentModel logicProcessStepPipelineDocumentModel = (ILogicProcessStepPipelineDocumentModel) pipelineDocuments.get(key);
			if(logicProcessStepPipelineDocumentModel != null) {
				addNSFieldToSignature(isServerClient, outputRecord, logicProcessStepPipelineDocumentModel);
			}
		}

		// step 3 - Add subscribed document nodes to output signature(referenced process - start step)
		if(logicProcessStepModel instanceof ILogicReferencedProcessStartStepModel) {
			HashMap subProcessDocuments = ((ILogicReferencedProcessStartStepModel)logicProcessStepModel).getSubProcessStepSubscribedDocumentModel();
			if(subProcessDocuments != null) {
				keys = subProcessDocuments.keySet();
				for(Iterator iter = keys.iterator(); iter.hasNext();) {
					String key = (String)iter.next();
					ILogicProcessStepDocumentModel subProcessStepDocumentModel = (ILogicProcessStepDocumentModel)subProcessDocuments.get(key);
					if(subProcessStepDocumentModel != null) {
						addNSFieldToSignature(isServerClient, outputRecord, subProcessStepDocumentModel);
					}
				}
			}
		}
		return outputRecord;
	}

	/**
	 * This method is used to add content of a document node to an NS signature record.
	 * @throws IntegrationServerConnectionException
	 */
	private void addNSFieldToSignature(IIntegrationServerClient isServerClient, NSRecord signatureRecord, ILogicProcessStepDocumentModel logicProcessStepDocumentModel) throws IntegrationServerConnectionException {
		// get the document's user name, qualified name, and type spec.
		String documentUserName = logicProcessStepDocumentModel.getDocumentUserName();
		String documentQualName = logicProcessStepDocumentModel.getDocumentQualifiedName();
		String documentType = logicProcessStepDocumentModel.getDocumentType();
		String documentDimension = logicProcessStepDocumentModel.getDocumentDimension();
		String logicServer = logicProcessStepDocumentModel.getLogicalServer();

		Namespace namespace = null;
		
		try {	
			namespace = isServerClient.getNamespace();
		} catch (IntegrationServerConnectionException e) {
			throw new IntegrationServerConnectionException(e.getMessage());
		}

		// determine the dimension of the object.
		int dimension = 0;
		// A dimension of "1" or "2" maps to that number. Null or any other text, such as "3",
		// gives 0.
		if(documentDimension != null) {
			if(documentDimension.equals("1"))
				dimension = 1;
			else if(documentDimension.equals("2"))
				dimension = 2;
		}

		// see if the object exists in the current namespace.
		NSNode field = null;
		try {
			field = isServerClient.getNode(NSName.create(documentQualName));
		} catch (Exception e) {
			genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
					"",
					Messages.getString("generator.unableToConnectToIS", 
							new Object[] {
								logicServer
							}),
							"Error", e));

			throw new IntegrationServerConnectionException(e.getMessage());
		}

		FlowServiceUtils flowUtil = FlowServiceUtils.getInstance(genLog);

		if (field != null) {
			// if the node is a record, use nsrecordref,instead of the nsrecord
			if(field instanceof NSRecord) {
				// Namespace records are wrapped in a reference under the user name and carry the
				// document's dimension.
				NSRecordRef recordReference = new NSRecordRef(namespace, documentUserName, (NSRecord) field, dimension);
				// add the document node to input signature record.
				signatureRecord.addField(recordReference);
			} else if(field instanceof NSField) {
				// Namespace fields are added as found. The user name and dimension from the model
				// are not applied.
				signatureRecord.addField((NSField)field);
			} else {
				// A node that is neither a record nor a field is rebuilt from its type. With no
				// type, the document is left out of the signature without any error.
				if(documentType == null || (documentType != null && documentType.equals(""))) {
					return;
				}
				
				flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
			}
		} else {
			try {
				// we need to get this node from the logical server.
				if(logicServer != null && !(logicServer.equals(""))) {
					// get the connection to IS
					IIntegrationServerClient client = _generatorConnectionManager.getConnectionToIS(logicServer);
					// The node is fetched from the logical server. When it is used below, that
					// same object is renamed in place.
					field = client.getNode(NSName.create(documentQualName));
					// With a null documentType, nothing is added for this document, even if the
					// node was found.
					if(documentType != null) {
						// Types 204 and 102 are added by user name with type codes 1 and 2 and
						// dimension 0. The fetched node and the document's dimension are ignored.
						if(documentType.equals(Integer.toString(204))) {
							// add the node to signature
							signatureRecord.addField(documentUserName, 1, 0);
						} else if(documentType.equals(Integer.toString(102))) {
							// add the node to signature
							signatureRecord.addField(documentUserName, 2, 0);
						} else if(field != null) {
							// change the user name of the field.
							((NSField)field).setName(documentUserName);
							// add the document node to input signature record.
							signatureRecord.addField((NSField)field);
						} else {
							// The node was not found on the logical server either, so the field is
							// built from its type with the document's dimension.
							flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
						}
					}
				} else {
					// no logical server given; add the field from its type.
					flowUtil.addNSField(signatureRecord, documentUserName, documentType, dimension);
				}
			} catch (IntegrationServerConnectionException sce) {
				// Failures are logged with an empty step id and the logical server name, then
				// rethrown with only the message.
				genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), 
						"",
						Messages.getString("generator.unableToConnectToIS", 
								new Object[] {
									logicServer
								}),
								"Error", sce));

				throw new IntegrationServerConnectionException(sce.getMessage());
			}
		}
	}
}
