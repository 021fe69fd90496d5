package com.talrero.process.model;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.wm.lang.ns.NSRecord;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Provides input logical data.
 * 
 * 
 */
public interface IInputProvider {

    /**
     * Adds an input logical data item.
     * 
     * @param input
     *            The logical data to be added.
     */
    void addInputLogicalData(ILogicalDataItem input);

    /**
     * Removes the given input logical data item.
     * 
     * @param input
     *            The logical data item that shall be removed from the input.
     * @return <code>true</code> if such an input may existed, otherwise
     *         <code>false</code>.
     */
    boolean removeInputLogicalData(ILogicalDataItem input);

    /**
     * Returns a list of input logical data.
     * 
     * @return a list of input logical data.
     */
    List<ILogicalDataItem> listInputLogicalData();

    /**
     * Sets the given list of logical data as input. Existing inputs will be
     * removed first.
     * 
     * @param inputList
     *            The list of logical data items to be set as input.
     */
    void setInputLogicalDataList(List<ILogicalDataItem> inputList);

    /**
     * Returns the input message type.
     * 
     * @return the input message type.
     */
    QName getInputMessageType();

    /**
     * Sets the input message type.
     * 
     * @param input The input message type.
     */
    void setInputMessageType(QName input);

    /**
     * Whether the input message type is editable or not. Used for attachments.
     * 
     * @return <code>true</code> if the input message type is editable, otherwise <code>false</code>.
     */
    boolean isInputMessageTypeEditable();
    
    /**
     * Get the list of IS execution event fields to be logged.
     * This list may be null or empty.
     * 
     * @return The list of IS execution event fields to log. May be null or empty.
     */
    List<IDataItemWrapper> getInputLoggedFields();
    
    /**
     * Set the list of IS execution event fields to be logged.
     * 
     * @param inputLoggedValues The list of IS execution event fields to log. May be
     *          null or empty.
     */
    void setInputLoggedFields(List<IDataItemWrapper> inputLoggedValues);
    
    /**
     * Creates an NSRecord signature that contains the input 
     * values in this step.
     * 
     * @param client the integration server client.
     * @return the created record
     */
    NSRecord createInputNSSignatureRecord(IIntegrationServerClient client) throws IntegrationServerConnectionException;

    /**
     * Creates an NSRecord signature that contains the input 
     * values in this step with a custom step name and custom 
     * input and output list of logical data items.
     * 
     * @param client the integration server client.
     * @param stepname the custom step name.
     * @param inputItems the custom input logical data items
     * @param outputItems the custom output logical data items
     * @return the created record.
     */
    NSRecord createInputNSSignatureRecordForStep(IIntegrationServerClient client, String stepname, List<ILogicalDataItem> inputItems, List<ILogicalDataItem> outputItems) throws IntegrationServerConnectionException;
}
