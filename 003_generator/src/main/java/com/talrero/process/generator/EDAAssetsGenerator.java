package com.talrero.process.generator;

import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicTaskProcessStepModel;
import com.talrero.process.generator.util.GeneratorConstants;
import com.talrero.process.generator.util.GeneratorUtils;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**
 * Generates the EDA assets of a process: for every step that logs scalar (non-document) fields, a
 * ScalarData document per direction holding those fields, so that the runtime can send them as an
 * event. The record of a step's inputs is "<namespace>.<component>_Input:ScalarData" (outputs:
 * "_Output"), and its event type is the EDA namespace followed by that folder path.
 */
public class EDAAssetsGenerator implements IEDAAssetsGenerator {

	IGeneratorConnectionManager _generatorConnectionManager;
	LinkedList _codeGenMessages;
	public IGeneratorLog genLog;
	private Object wmEDA = null;
	/**
	 * Message IDs are random numbers, not a sequence.
	 */
	Random _mesgIdGenerator;

	public EDAAssetsGenerator(IGeneratorConnectionManager generatorConnectionManager, LinkedList generationMessages, IGeneratorLog genLog, Object wmEDA) {
		_generatorConnectionManager = generatorConnectionManager;
		_codeGenMessages = generationMessages;
		this.genLog = genLog;
		this.wmEDA = wmEDA;
		_mesgIdGenerator = new Random();
	}

	/**
	 * Builds the scalar data records on each step's logic server and records their names on the step
	 * and in the new generation receipt. When regenerating, records named in the previous receipt that
	 * are no longer produced are removed.
	 */
	@Override
	public void generateScalarDataNSRecord(ILogicProcessModel logicProcessModel,
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel, boolean isREgenerateMode)
			throws IntegrationServerConnectionException {
		// Entries are "<logic server>|<record name>", so a record of the same name on another
		// server still counts as stale there.
		HashSet<String> generatedRecords = new HashSet<String>();
		Iterator iter = logicProcessModel.getLogicProcessSteps().values().iterator();
		while (iter.hasNext()) {
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) iter.next();
			HashSet inputLogs;
			HashSet outputLogs;
			// Task steps log inputs and outputs in separate sets; other steps have one set, split
			// by getIsInput in generateScalarDataRecord.
			if (stepModel instanceof ILogicTaskProcessStepModel) {
				inputLogs = ((ILogicTaskProcessStepModel) stepModel).getProcessStepInputCustomLogModel();
				outputLogs = ((ILogicTaskProcessStepModel) stepModel).getProcessStepOutputCustomLogModel();
			} else {
				inputLogs = stepModel.getProcessStepCustomLogModel();
				// The same set for both directions; the isInput filter keeps each record to its
				// own fields.
				outputLogs = inputLogs;
			}
			// Null when the step logs no scalar field in that direction; the step then gets null
			// record and event names.
			String inputRecord = generateScalarDataRecord(logicProcessModel, stepModel, inputLogs, true);
			String outputRecord = generateScalarDataRecord(logicProcessModel, stepModel, outputLogs, false);
			stepModel.setInputScalarRecordName(inputRecord);
			stepModel.setInputScalarNSEventName(getEventNSName(inputRecord));
			stepModel.setOutputScalarRecordName(outputRecord);
			stepModel.setOutputScalarNSEventName(getEventNSName(outputRecord));

			// The new receipt, taken from the process model; the receipt passed in is the previous
			// generation and serves only the removal below.
			ILogicProcessStepGeneratedComponentModel receiptStep = logicProcessModel.getLogicProcessGeneratedComponentsModel()
					.getProcessStepGeneratedComponentModel(stepModel.getStepId());
			// Steps without an entry in the new receipt keep their names only on the step model.
			if (receiptStep != null) {
				receiptStep.setInputScalarRecordName(inputRecord);
				receiptStep.setInputScalarNSEventName(getEventNSName(inputRecord));
				receiptStep.setOutputScalarRecordName(outputRecord);
				receiptStep.setOutputScalarNSEventName(getEventNSName(outputRecord));
			}
			// Only records built in this run are kept, so a direction that stopped logging scalar
			// fields has its old record removed.
			if (inputRecord != null)
				generatedRecords.add(stepModel.getLogicServerModel().getLogicServer() + "|" + inputRecord);
			if (outputRecord != null)
				generatedRecords.add(stepModel.getLogicServerModel().getLogicServer() + "|" + outputRecord);
		}

		// Remove the records of the previous generation of this version that are no longer produced.
		if (isREgenerateMode && logicProcessGeneratedComponentsModel != null
				&& logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModels() != null) {
			for (ILogicProcessStepGeneratedComponentModel oldStep : logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModels().values()) {
				// Each old record is looked for on its own old logic server, so a step moved to
				// another server loses its record there.
				removeStaleRecord(oldStep.getLogicServer(), oldStep.getInputScalarRecordName(), generatedRecords);
				removeStaleRecord(oldStep.getLogicServer(), oldStep.getOutputScalarRecordName(), generatedRecords);
			}
		}
	}

	/**
	 * Records in the components model that the process sends EDA events, and the event types of the
	 * scalar data of each step that has them.
	 */
	@Override
	public void generateEDAEventType(ILogicProcessModel logicProcessModel,
			ILogicProcessGeneratedComponentsModel logicProcessGeneratedComponentsModel)
			throws IntegrationServerConnectionException {
		Iterator iter = logicProcessModel.getLogicProcessSteps().values().iterator();
		while (iter.hasNext()) {
			ILogicProcessStepModel stepModel = (ILogicProcessStepModel) iter.next();
			ILogicProcessStepGeneratedComponentModel receiptStep =
				logicProcessGeneratedComponentsModel.getProcessStepGeneratedComponentModel(stepModel.getStepId());
			// Steps missing from the receipt are skipped.
			if (receiptStep == null)
				continue;
			// Read from the step model, so generateScalarDataNSRecord must run first; otherwise
			// both event names are null.
			receiptStep.setInputScalarNSEventName(getEventNSName(stepModel.getInputScalarRecordName()));
			receiptStep.setOutputScalarNSEventName(getEventNSName(stepModel.getOutputScalarRecordName()));
		}
		// Set even when no step has scalar data.
		logicProcessGeneratedComponentsModel.setIsEDA(true);
	}

	/**
	 * Creates (or replaces) the scalar data record of one direction of a step. Returns its qualified
	 * name, or null when the step logs no scalar field in that direction.
	 */
	private String generateScalarDataRecord(ILogicProcessModel logicProcessModel, ILogicProcessStepModel stepModel,
			HashSet customLogModels, boolean isInput) throws IntegrationServerConnectionException {
		// No log set means no record for that direction.
		if (customLogModels == null)
			return null;
		LinkedList<ILogicProcessStepCustomLogModel> scalarFields = new LinkedList<ILogicProcessStepCustomLogModel>();
		Iterator iter = customLogModels.iterator();
		while (iter.hasNext()) {
			ILogicProcessStepCustomLogModel customLogModel = (ILogicProcessStepCustomLogModel) iter.next();
			// Keeps only the fields of the direction asked for.
			if (customLogModel.getIsInput() != isInput)
				continue;
			// The same test as for the logged fields of the PRT fragment: no field name and a
			// non-document type make a scalar.
			String fieldName = customLogModel.getFieldQualifiedName();
			String fldType = GeneratorUtils.getISType(customLogModel.getFieldType());
			if ((fieldName != null && !fieldName.equals("")) || fldType.equals(String.valueOf(FieldTypeConstants.TYPE_REFERENCE)))
				continue;
			scalarFields.add(customLogModel);
		}
		if (scalarFields.isEmpty())
			return null;

		// An empty namespace falls back to "<process invoke name>.<logic server invoke name>".
		String namespace = stepModel.getComponentToGenerateNamespace();
		if (namespace == null || namespace.equals("")) {
			namespace = GeneratorUtils.makeInvokeName(logicProcessModel.getProcessLabel(), logicProcessModel.getProcessId())
				+ "." + GeneratorUtils.makeInvokeName(stepModel.getLogicServerModel().getLogicServer());
		}
		// For namespace "a.b", component name "Step" as makeInvokeName renders it, and inputs, the
		// folder is "a.b.Step_Input".
		String folder = namespace + "." + GeneratorUtils.makeInvokeName(stepModel.getComponentToGenerate()) + (isInput ? "_Input" : "_Output");
		// Full name is "<folder>:<SCALAR_DATA>"; getEventNSName later cuts it at the ':'.
		NSName recordName = NSName.create(folder, GeneratorConstants.SCALAR_DATA);

		Vector args = new Vector();
		args.add(recordName.getFullName());
		// Logged before any server call, so the message appears even when the connection fails.
		genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(), stepModel.getStepId(), Messages.getString("generator.generatingScalarDataRecord"), args, "Status"));

		IIntegrationServerClient isServerClient = _generatorConnectionManager.getConnectionToIS(stepModel.getLogicServerModel().getLogicServer());
		String packageName = logicProcessModel.getPackageName();
		NSPackage nsPackage = isServerClient.getPackage(packageName);
		// The process package is created on first use on each logic server.
		if (nsPackage == null)
			nsPackage = isServerClient.createPackage(packageName);
		NSNode existing = isServerClient.getNode(recordName);
		// Replaced, not merged: deleting the old record first drops fields that are no longer
		// logged.
		if (existing != null)
			isServerClient.deleteNode(existing);
		NSRecord record = isServerClient.createNSRecord(nsPackage, recordName);
		for (ILogicProcessStepCustomLogModel field : scalarFields) {
			// Fields sharing a record name add one field, the first met; which is first follows
			// the set's iteration order.
			String name = field.getRecordQualifiedName();
			// added as the generator adds signature fields: codes above 100 carry the field kind, the
			// others are objects of that wrapper type
			if (record.getFieldByName(name) == null)
				FlowServiceUtils.getInstance(genLog).addNSField(record, name, GeneratorUtils.getISType(field.getFieldType()), field.getFieldDimension());
		}
		// Called once, after all fields are on the record.
		isServerClient.makeNode(record);
		return recordName.getFullName();
	}

	private void removeStaleRecord(String logicServer, String recordName, HashSet<String> generatedRecords)
			throws IntegrationServerConnectionException {
		// Kept when this run built it on the same server; a null or empty name means the old step
		// had no record in that direction.
		if (recordName == null || recordName.equals("") || generatedRecords.contains(logicServer + "|" + recordName))
			return;
		IIntegrationServerClient isServerClient = _generatorConnectionManager.getConnectionToIS(logicServer);
		NSNode node = isServerClient.getNode(NSName.create(recordName));
		// A record already gone is skipped without error.
		if (node != null)
			isServerClient.deleteNode(node);
	}

	/**
	 * The event type of a scalar data record: the EDA namespace, then the record's folder with '.'
	 * turned into '/'. Null for no record.
	 */
	private String getEventNSName(String recordName) {
		if (recordName == null || recordName.equals(""))
			return null;
		// The name must contain ':', as every name from generateScalarDataRecord does;
		// "a.b.Step_Input:ScalarData" gives EDA_NAMESPACE + "/a/b/Step_Input".
		return IGeneratorConstants.EDA_NAMESPACE + "/" + recordName.substring(0, recordName.indexOf(':')).replace('.', '/');
	}
}
