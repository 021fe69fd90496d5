/*
 * Supplies a JFace tree with all logged fields of a step, inputs and outputs. getChildren expands
 * a LoggedFieldsRootNode into its input and output groups, a group into its data item wrappers,
 * and a document or record wrapper into one new wrapper per field of its server doc. Each such
 * child can be expanded again in turn. Unlike the KPI provider, every wrapper and every document
 * field is shown, with no filtering and no duplicate removal. The server client is fetched lazily
 * by getISClient and reused across expansions.
 */
package com.talrero.process.editor.properties.ui;

import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IStep;
import com.talrero.process.properties.util.LoggedFields;
import com.talrero.process.properties.util.LoggedFieldsRootNode;

import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LoggedFieldsContentProvider implements ITreeContentProvider {

	/**
	 * Shared zero-length result for leaves and unknown nodes.
	 */
	private Object[] EMPTY = new Object[0];

	private IStep stepmodel;
	private IBpdFactory bpdFactory ;
	private IntegrationServerClient isClient;
	private boolean reconnect = true;

	public LoggedFieldsContentProvider(IStep step) {
		init(step);
	}

	/**
	 * Rebinds to a step and its factory, which creates the child wrappers; the cached client is
	 * not reset.
	 */
	protected void init(IStep step) {
		this.stepmodel = step;
		this.bpdFactory = stepmodel.getParentContainer().getBpdFactory();
	}

	/**
	 * The viewer input is treated as a node, so the top level is whatever getChildren gives for
	 * it.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null && newInput instanceof IStep) {
			init((IStep) newInput);
		}
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof LoggedFieldsRootNode) {
			LoggedFields[] loggedFields = null;
			LoggedFields inputs = ((LoggedFieldsRootNode) parentElement)
					.getInputFields();
			LoggedFields outputs = ((LoggedFieldsRootNode) parentElement)
					.getOutputFields();
			// Groups appear inputs first, then outputs; when only one is present the result holds
			// that one alone.
			if (inputs != null && outputs != null) {
				loggedFields = new LoggedFields[2];
				loggedFields[0] = inputs;
				loggedFields[1] = outputs;
			} else {
				loggedFields = new LoggedFields[1];
				if (inputs == null) {
					loggedFields[0] = outputs;
				} else if (outputs == null) {
					loggedFields[0] = inputs;
				}
			}
			return loggedFields;
		} else if (parentElement instanceof LoggedFields) {
			LoggedFields loggedFields = (LoggedFields) parentElement;
			List<IDataItemWrapper> dataItems = loggedFields.getData();
			// A group without data falls through to the empty result at the end.
			if (dataItems != null) {
				return dataItems.toArray();
			}
		} else if (parentElement instanceof IDataItemWrapper) {
			IDataItemWrapper dataItemWrapper = (IDataItemWrapper) parentElement;

			// Only IS document types and RECORD fields expand; every other type is a leaf.
			if (!WmISTypes.isISDocumentType(dataItemWrapper.getFieldType())
					&& !dataItemWrapper.getFieldType()
							.equals(WmISTypes.RECORD)) {
				return EMPTY;
			} else {
				// The lookup is given the client from getISClient, which stays null once a connect
				// attempt has thrown.
				ServerDoc serverDoc = ProcessEditorUtils
						.getCachedServerDocNoReconnect(dataItemWrapper,
								stepmodel.getParentContainer().getBusinessProcessDiagram(),
								stepmodel.getLogicalServer(), getISClient());
				if (serverDoc == null) {
					return EMPTY;
				}
				return getServerDocFields(serverDoc, dataItemWrapper);
			}
		}
		return EMPTY;
	}

	public Object getParent(Object element) {
		if (element instanceof LoggedFields) {
			LoggedFieldsRootNode rootNode = ((LoggedFields) element)
					.getRootNode();
		}
		return null;
	}

	/**
	 * Decides by building the children, so asking about a document field triggers the same server
	 * doc lookup as expanding it.
	 */
	public boolean hasChildren(Object element) {
		if (getChildren(element) == null) {
			return false;
		} else if (getChildren(element).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks up the client at most once per provider: the flag is cleared first, and an exception
	 * is printed and leaves the field null.
	 */
	protected IntegrationServerClient getISClient() {
		if (isClient == null && reconnect) {
			try {
				reconnect = false;
				isClient = ProcessEditorUtils
						.getISClientByLogicalServer(stepmodel
								.getLogicalServer());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isClient;
	}

	/**
	 * Get the children fields for server doc
	 * 
	 * @param serverDoc
	 * @param dataItemWrapper
	 * @return list of children
	 */
	public Object[] getServerDocFields(ServerDoc serverDoc,
			IDataItemWrapper dataItemWrapper) {
		if (serverDoc == null) {
			return new Object[0];
		}

		ILogicalDataItem dataItem = dataItemWrapper.getDataItem();
		String[] fields = serverDoc.getFieldsNames();
		// One child per server doc field, at the same index and in the server doc's order.
		Object[] children = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i];
			short isType = serverDoc.getFieldType(fields[i]);
			QName type = WmISTypes.forISTypeShort(isType);

			// Nested documents take the referenced document's name split on colons: "ns:Doc" gives
			// namespace "ns" and local part "Doc", later tokens are ignored.
			if (WmISTypes.isISDocumentType(type)) {
				StringTokenizer strTokenizer = new StringTokenizer(serverDoc
						.getRecReferenceQualName(fieldName), ":");
				String namespace = "";
				String part = "";
				int tokenIndex = 0;
				while (strTokenizer.hasMoreTokens()) {
					if (tokenIndex == 0) {
						namespace = strTokenizer.nextToken();
					} else if (tokenIndex == 1) {
						part = strTokenizer.nextToken();
					}
					tokenIndex++;
				}
				type = new QName(namespace, part);
			}
			IDataItemWrapper childDmWrapper = this.bpdFactory.newDataItemWrapper();
			childDmWrapper.setDataItem(dataItem);
			childDmWrapper.setParent(dataItemWrapper);
			// A non-empty parent path is joined with a slash: parent "order" and field "items"
			// give "order/items"; otherwise the field name alone.
			String fieldPath = (StringUtils
					.neitherNullNorEmpty(dataItemWrapper.getFieldPath())) ? (dataItemWrapper
					.getFieldPath() + "/" + fieldName)
					: fieldName;
			childDmWrapper.setFieldPath(fieldPath);
			childDmWrapper.setFieldType(type);
			childDmWrapper.setFieldDimension(serverDoc
					.getFieldDimension(fieldName));
			childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(type));
			childDmWrapper.setMode(dataItemWrapper.getMode());
			// The doc type is the parent data item's QName, not the nested field's own type.
			childDmWrapper.setDocType(dataItem.getQName());
			children[i] = childDmWrapper;
		}
		return children;
	}

}
