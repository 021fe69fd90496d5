/*
 * Builds reply-step model objects from an optional input message type, a label and an optional
 * logical server set beforehand. Each new step gets a diagram-unique name and string retry
 * properties.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IReplyStep;

import javax.xml.namespace.QName;

public class ReplyStepFactory implements StepCreationFactory {

	private final static String DEFAULT_REPLY_LABEL = Messages.getString("ReplyStepFactory.defaultReplyStepLabel"); //$NON-NLS-1$

	private String label = DEFAULT_REPLY_LABEL;

	private QName inputMessageType;

	private String logicalServer = null;

	private IBpdFactory bpdFactory;

	private ProcessEditor editor;

	/**
	 * getNewObject reads the editor's diagram on every call, so building steps needs the
	 * two-argument constructor.
	 */
	public ReplyStepFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public ReplyStepFactory(ProcessEditor editor, IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
		this.editor = editor;
	}

	public IBpdFactory getBpdFactory() {
		return bpdFactory;
	}

	public void setBpdFactory(IBpdFactory bpdFactory) {
		this.bpdFactory = bpdFactory;
	}

	public void setInputMessageType(QName inputMessageType) {
		this.inputMessageType = inputMessageType;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getNewObject() {
		IReplyStep replyStep = bpdFactory.newReplyStep();
		if (inputMessageType != null) {
			replyStep.setInputMessageType(inputMessageType);
		}
		// The unique name is written back into label, so the next call starts from the name just
		// given rather than the default.
		label = BpdUtil.uniqueDefaultName(editor.getBusinessProcessDiagram(), label);
		replyStep.setName(label);
		
		// An explicit logical server wins; otherwise ProcessEditorUtils assigns one.
		if (logicalServer != null) {
			replyStep.setLogicalServer(logicalServer);
		} else {
			ProcessEditorUtils.setLogicalServer(replyStep);
		}

		replyStep.setExtendedProperty("retries", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		replyStep.setExtendedProperty("retryInterval", //$NON-NLS-1$
				"60000"); //$NON-NLS-1$

		return replyStep;
	}

	public Object getObjectType() {
		return IReplyStep.class;
	}

	public void setLogicalServer(String logicalServer) {
		this.logicalServer = logicalServer;
	}

}
