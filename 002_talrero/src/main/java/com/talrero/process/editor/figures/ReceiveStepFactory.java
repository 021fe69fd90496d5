/*
 * Builds new receive-step model objects for the process editor from settings stored on the factory
 * beforehand. Callers set the message type, document type, label, logical server and e-form hints
 * through the setters. getNewObject then asks the bpd factory for a blank step and applies those
 * settings. Setting a message type also derives an output logical data item unless the document
 * type is TN, so setDocumentType must come first for that check to see the intended type. Settings
 * stay on the factory between calls, so every step it builds reuses them.
 */
package com.talrero.process.editor.figures;

import com.softwareag.process.eform.extractor.EFormMetaData;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IEvent.EventType;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReceiveStep.DocumentType;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;
import com.talrero.process.model.IReceiveStep.ReceiveType;
import com.talrero.process.properties.util.StepSignatureUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import javax.xml.namespace.QName;

import org.eclipse.jface.preference.IPreferenceStore;

public class ReceiveStepFactory implements StepCreationFactory {

	public static final String DEFAULT_RECEIVE_LABEL = Messages
			.getString("ReceiveStepFactory.receive");

	private String label;

	private String logicalServer;

	private QName outputMessageType;

	private ILogicalDataItem outputLogicalDataItem;

	private DocumentType docType = DocumentType.IS;

	private ReceiveType receiveType = ReceiveType.EMPTY;

	private String receiveTypeName = null;

	private String docDisplayName;

	private IBpdFactory bpdFactory;

	private ProcessEditor editor;

	private EFormMetaData eFormMetaData = null;

	private ReceiveProtocol receiveStepProtocol = ReceiveProtocol.SUBSCRIPTION;

	private EventType eventType = EventType.START;

	/**
	 * Leaves editor null, so getNewObject works here only while a message type is set or the label
	 * preference is off, because the default-name path reads the editor's diagram.
	 */
	public ReceiveStepFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public ReceiveStepFactory(ProcessEditor editor,
			IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
	}

	public ReceiveStepFactory(ProcessEditor editor,
			IBpdFactory bpdFactory, EventType type) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
		this.eventType = type;
	}

	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public String getDocDisplayName() {
		return docDisplayName;
	}

	public void setDocDisplayName(String docDisplayName) {
		this.docDisplayName = docDisplayName;
	}

	public void setOutputMessageType(QName outputMessageType) {
		this.outputMessageType = outputMessageType;

		// TN documents skip the transform and keep whatever logical data item was set before.
		if (this.docType != DocumentType.TN)
			this.setOutputLogicalDataItem(StepSignatureUtil
					.transformDocToLogicalDataItem(outputMessageType, bpdFactory));
	}

	public QName getOutputMessageType() {
		return this.outputMessageType;
	}

	public void setOutputLogicalDataItem(ILogicalDataItem outputLogicalDataItem) {
		this.outputLogicalDataItem = outputLogicalDataItem;
	}

	public ILogicalDataItem getOutputLogicalDataItem() {
		return this.outputLogicalDataItem;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getNewObject() {

		// Create the new message receive step

		IReceiveStep step = bpdFactory.newReceiveStep();

		// With a message type the step is preconfigured from it; without one it gets a unique
		// default name and retry properties instead.
		if (outputMessageType != null) {
			// The label stays empty when the show-label preference is off; otherwise an explicit
			// label wins over the type's local part, e.g. label null and type {urn:a}OrderDoc give
			// "OrderDoc".
			String stepLabel = ""; //$NON-NLS-1$

			if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
				if (label != null) {
					stepLabel = label;
				} else {
					stepLabel = outputMessageType.getLocalPart();
				}
			}

			step.preconfigure(stepLabel, outputMessageType, receiveType);
			IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
			// Auto-adding the output logical data item is a plugin preference; the item comes from
			// setOutputMessageType or setOutputLogicalDataItem.
			if(store.getBoolean("pref_auto_add_logical_items") == true) //$NON-NLS-1$
			{
				step.addOutputLogicalData(this.outputLogicalDataItem);
			}
		} else {
			if (ProcessEditorUtils.getShowEventGatewayLabelPreference()) {
				String defaultName = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), DEFAULT_RECEIVE_LABEL);
				step.setName(defaultName);
			}
			// Retry settings are stored as string extended properties: zero retries and an
			// interval of 60000.
			step.setExtendedProperty("retries", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			step.setExtendedProperty("retryInterval", //$NON-NLS-1$
					"60000"); //$NON-NLS-1$
		}

		// Set only when setEFormMetaData found an eFormMetadata entry.
		if (eFormMetaData != null) {
			step.setIsEform(true);
			step.setEFormTemplate(eFormMetaData.getName());
		}

		// An explicit logical server wins; otherwise ProcessEditorUtils picks one for the step.
		if (logicalServer != null) {
			step.setLogicalServer(logicalServer);
		} else {
			ProcessEditorUtils.setLogicalServer(step);
		}

		step.setEventType(eventType);

		return step;

	}

	public Object getObjectType() {
		return IReceiveStep.class;
	}

	public DocumentType getDocumentType() {
		return docType;
	}

	public void setDocumentType(DocumentType docType) {
		this.docType = docType;
	}

	public String getLogicalServer() {
		return this.logicalServer;
	}

	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}

	public ReceiveType getReceiveType() {
		return this.receiveType;
	}

	public void setReceiveType(ReceiveType receiveType) {
		this.receiveType = receiveType;
	}

	public void setReceiveTypeName(String adapterName) {
		this.receiveTypeName = adapterName;
	}

	public String getReceiveTypeName() {
		return this.receiveTypeName;
	}

	public void setReceiveProtocol(ReceiveProtocol pro)
	{
		this.receiveStepProtocol = pro;
	}

	/**
	 * Reads the eFormMetadata entry from the hints and, if present, replaces the stored metadata;
	 * null hints or a missing entry leave the previous value. The cursor is destroyed right after
	 * the lookup because only that one read needs it.
	 */
	public void setEFormMetaData(IData hints) {
		if (hints != null) {
			IDataCursor cursor = hints.getCursor();
			IData metadata = IDataUtil.getIData(cursor,
					"eFormMetadata"); //$NON-NLS-1$
			cursor.destroy();

			if (metadata != null) {
				eFormMetaData = new EFormMetaData();
				eFormMetaData.loadFromIData(metadata);
			}
		}
	}

	public Object getEFormMetaData() {
		return this.eFormMetaData;
	}

	/**
	 * Needs metadata loaded by setEFormMetaData first, since the field starts null.
	 */
	public String getEFormTemplateName() {
		return this.eFormMetaData.getName();
	}
}
