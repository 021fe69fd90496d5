/*
 * Supplies a JFace tree with the logged output fields of a step, for KPI association. The tree
 * goes from a LoggedFieldsRootNode to its output group, then to one wrapper per logical data item,
 * then into document or record fields read from a server doc. Only the subfields that match an
 * entry in the step's logged-output list are kept. init captures the step, its factory and that
 * list, getChildren builds every level, and getISClient fetches a server client lazily and keeps
 * it.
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
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IStep;
import com.talrero.process.properties.util.LoggedFields;
import com.talrero.process.properties.util.LoggedFieldsRootNode;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class KPIAssociatedFieldsContentProvider implements
		ITreeContentProvider {

	/**
	 * Shared zero-length result for nodes that have no children.
	 */
	private Object[] EMPTY = new Object[0];
	
	private IStep stepmodel;
	private IBpdFactory bpdFactory ;
	private IntegrationServerClient isClient;
	/**
	 * Cleared before the first client lookup, so a failed lookup is not retried on later
	 * expansions.
	 */
	private boolean reconnect = true;

	// Keep track of all the output fields
	private List<IDataItemWrapper> loggedOutputsList;

	/**
	 * Ctor
	 * 
	 * @param step
	 *            IStep
	 */
	public KPIAssociatedFieldsContentProvider(IStep step) {
		init(step);
	}

	/**
	 * Rebinds the provider to a step; the logged-output list is only read when the step is an
	 * IOutputProvider.
	 */
	protected void init(IStep step) {
		this.stepmodel = step;
		this.bpdFactory = stepmodel.getParentContainer().getBpdFactory();

		if(step instanceof IOutputProvider) {
			loggedOutputsList = ((IOutputProvider)stepmodel).getOutputLoggedFields();
		}
	}

	/**
	 * The viewer input is treated like any other node, so the top level is whatever getChildren
	 * returns for it.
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
		// Only the output group is exposed under the root; input fields do not appear in this
		// tree.
		if (parentElement instanceof LoggedFieldsRootNode) {
			return new Object[] { ((LoggedFieldsRootNode) parentElement)
					.getOutputFields() };
		} else if (parentElement instanceof LoggedFields) {
			// Keeps the first wrapper seen for each logical data item: for wrappers A, B, C where
			// A and C share an item, the result is A, B.
			List<IDataItemWrapper> result = new LinkedList<IDataItemWrapper>();
			LoggedFields loggedFields = (LoggedFields) parentElement;
			List<IDataItemWrapper> dataItems = loggedFields.getData();
			List<ILogicalDataItem> addedDataItems = new LinkedList<ILogicalDataItem>();

			if (dataItems != null) {
				for (IDataItemWrapper wrapper : dataItems) {
					ILogicalDataItem logicalDataItem = wrapper.getDataItem();
					if (!addedDataItems.contains(logicalDataItem)) {
						result.add(wrapper);
						addedDataItems.add(logicalDataItem);
					}
				}
			}
			return result.toArray();
		} else if (parentElement instanceof IDataItemWrapper) {
			IDataItemWrapper dataItemWrapper = (IDataItemWrapper) parentElement;

			// A field can expand only if its type is an IS document type or RECORD; a null type
			// makes it a leaf here.
			if (dataItemWrapper.getFieldType() == null
					|| (!WmISTypes.isISDocumentType(dataItemWrapper
							.getFieldType()) && !dataItemWrapper.getFieldType()
							.equals(WmISTypes.RECORD))) {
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
		} else {
			return EMPTY;
		}
	}

	public Object getParent(Object element) {
		if (element instanceof LoggedFields) {
			LoggedFieldsRootNode rootNode = ((LoggedFields) element)
					.getRootNode();
		}
		return null;
	}

	/**
	 * Decides by building the children, so asking about a document field goes through the same
	 * server doc lookup as expanding it.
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
	 * Looks up the client at most once per provider: the flag is cleared before the attempt, and
	 * an exception is printed and leaves the field null.
	 */
	protected IntegrationServerClient getISClient() {
		if (isClient == null && reconnect) {
			try {
				reconnect = false;
				isClient = ProcessEditorUtils.getISClientByLogicalServer(stepmodel.getLogicalServer());
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isClient;
	}

	/**
	 * Get the children fields for server doc that are logged as outputs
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

		// Every child shares the parent's logical data item; only path, type and dimension differ
		// per field.
		ILogicalDataItem dataItem = dataItemWrapper.getDataItem();
		String[] fields = serverDoc.getFieldsNames();
		List<IDataItemWrapper> childList = new LinkedList<IDataItemWrapper>();

		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i];
			short isType = serverDoc.getFieldType(fields[i]);
			QName type = WmISTypes.forISTypeShort(isType);

			// A child path joins a non-empty parent path with a slash: parent "order" and field
			// "items" give "order/items", while an empty parent path gives "items".
			String fieldPath = (StringUtils.neitherNullNorEmpty(dataItemWrapper
					.getFieldPath())) ? (dataItemWrapper.getFieldPath() + "/" + fieldName)
					: fieldName;

			// For nested documents the type becomes the referenced document's qualified name,
			// split on colons: "ns:Doc" gives namespace "ns" and local part "Doc", tokens after
			// the second are ignored, and a name without a colon leaves the local part empty.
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
			
			// A field is shown if a logged output has the same data item instance and either the
			// same field name or a path starting with this field's path. With fieldPath
			// "order/items", a logged path "order/items/price" makes "items" visible so the user
			// can drill down. The break adds at most one child per field.
			for(IDataItemWrapper logged : loggedOutputsList) {
				if( logged.getDataItem() == dataItem && 
					( logged.getFieldName().equals( fieldName ) || logged.getFieldPath().startsWith(fieldPath) ) ) {
					IDataItemWrapper childDmWrapper = bpdFactory.newDataItemWrapper();
					childDmWrapper.setDataItem(dataItem);
					childDmWrapper.setParent(dataItemWrapper);
					childDmWrapper.setFieldPath(fieldPath);
					childDmWrapper.setFieldType(type);
					childDmWrapper.setFieldDimension(serverDoc
							.getFieldDimension(fieldName));
					childDmWrapper.setRecordRefQualifiedName(ProcessEditorUtils.formatQNameType(type));
					childDmWrapper.setMode(dataItemWrapper.getMode());
					childDmWrapper.setDocType(dataItem.getQName());
					childList.add(childDmWrapper);
					break;
				}
			}

		}
		return childList.toArray();
	}

}
