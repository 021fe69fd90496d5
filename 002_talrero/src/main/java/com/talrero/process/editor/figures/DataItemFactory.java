/*
 * Creation factory for data items requested by GEF tools. Each getNewObject call asks the model
 * factory for a new item and gives it the parent container, message type and display name held in
 * the fields at that moment. The setters must be called before the creation request is served;
 * unset fields are passed on as null.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IDataItem;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidGenerator;

import javax.xml.namespace.QName;

import org.eclipse.gef.requests.CreationFactory;

public class DataItemFactory implements CreationFactory {

	private IUidGenerator uidGenerator;

	private QName messageType;
	
	/**
	 * Every item created afterwards adopts this container as its parent.
	 */
	private IContainer parentContainer;
	
	private String displayName;
	
	private IBpdFactory bpdFactory;
	
	public DataItemFactory(IBpdFactory bpdFactory){
		this.bpdFactory = bpdFactory;
	}

	/**
	 * Returns a new item on every call; items created earlier keep the values they had when they
	 * were made.
	 */
	public Object getNewObject() {
		IDataItem dataItem = bpdFactory.newDataItem();
		dataItem.adoptParent(this.parentContainer);
		dataItem.setType(this.messageType);
		dataItem.setDisplayName(this.displayName);
		return dataItem;
	}

	/**
	 * GEF uses this type to identify what the factory creates.
	 */
	public Object getObjectType() {
		return IDataItem.class;
	}

	public void setUid(IUid uid) {

	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the messageType
	 */
	public QName getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(QName messageType) {
		this.messageType = messageType;
	}

	/**
	 * @return the parentContainer
	 */
	public IContainer getParentContainer() {
		return parentContainer;
	}

	/**
	 * @param parentContainer the parentContainer to set
	 */
	public void setParentContainer(IContainer parentContainer) {
		this.parentContainer = parentContainer;
	}

	/**
	 * @return the uidGenerator
	 */
	public IUidGenerator getUidGenerator() {
		return uidGenerator;
	}

	/**
	 * @param uidGenerator the uidGenerator to set
	 */
	public void setUidGenerator(IUidGenerator uidGenerator) {
		this.uidGenerator = uidGenerator;
	}		
	
}
