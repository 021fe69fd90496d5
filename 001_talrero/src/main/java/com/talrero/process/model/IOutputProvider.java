package com.talrero.process.model;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.wm.lang.ns.NSRecord;

import java.util.List;

import javax.xml.namespace.QName;

public interface IOutputProvider {

    public abstract void addOutputLogicalData(ILogicalDataItem value);

    /**
     * Returns whether the item was in the output list.
     */
    public abstract boolean removeOutputLogicalData(ILogicalDataItem value);

    public abstract List<ILogicalDataItem> listOutputLogicalData();

    /**
     * Replaces the whole output list rather than merging into it.
     */
    public abstract void setOutputLogicalDataList(List<ILogicalDataItem> logicalDataList);

    /**
     * Return the Output message type. This is an internal definition of the service generated to wrap this step.
     */
    public abstract QName getOutputMessageType();

    /**
     * When false, callers should not call setOutputMessageType.
     */
    public boolean isOutputMessageTypeEditable();
    
    /**
     * Set the Output message type. This is an internal definition of the service generated to wrap this step.
     */
    public abstract void setOutputMessageType(QName messageType);

    public abstract List<IDataItemWrapper> getOutputLoggedFields();

    public abstract void setOutputLoggedFields(List<IDataItemWrapper> loggedFields);

	/**
	 * Builds the IS signature from the output items; it throws if the Integration Server
	 * connection fails.
	 */
	public abstract NSRecord createOutputNSSignatureRecord(IIntegrationServerClient isClient) throws IntegrationServerConnectionException;

    /**
     * Same as the above, but for an explicit namespace and importing/exporting item lists.
     */
    public abstract NSRecord createOutputNSSignatureRecordForStep(IIntegrationServerClient isClient, String namespace, List<ILogicalDataItem> importingItems, List<ILogicalDataItem> exportingItems) throws IntegrationServerConnectionException;
}
