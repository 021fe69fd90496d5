package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.FormattedException;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Arrays;

public class DefaultDocumentAPI extends AbstractServerAPI {

    public DefaultDocumentAPI() {
        super();
    }

    public IData getBrokerNamespace(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.util", "getBrokerNamespace", inData);
        return out;
    }

    public IData pushToBrokerNSRecord(IData inData) throws FormattedException {
        IData out = null;
        try {
            out = gServFacade.invoke("wm.server.ed", "submit", inData);
        } catch (ServiceException se) {
            // Prefixes the error type when present, for example "Type:\n" followed by the message.
            String probType = se.getErrorType() != null ? se.getErrorType() + ":\n" : "";
            // Output stays null if handle returns, so callers must check for null.
            FormattedException.handle(se, probType + se.getLocalizedMessage(), se.getErrorDump());
        } catch (Exception e) {
            // Any other failure is reported the same way; out stays null.
            FormattedException.handle(e, e.getLocalizedMessage(), e.getMessage());
        }
        return out;
    }

    public IData pullFromBrokerNSRecord(IData inData) throws FormattedException {
        IData out = null;
        try {
            out = gServFacade.invoke("wm.server.ed", "syncToBroker", inData);
        } catch (ServiceException se) {
            String probType = se.getErrorType() != null ? se.getErrorType() + ":\n" : "";
            FormattedException.handle(se, probType + se.getLocalizedMessage(), se.getErrorDump());
        } catch (Exception e) {
            FormattedException.handle(e, e.getLocalizedMessage(), e.getMessage());
        }
        return out;
    }

    public String[] getBrokerTypes(IData inData) throws Exception {

        // Throws NullPointerException if the server returns null or no "eventTypes" entry.
        IData out = getBrokerNamespace(inData);

        IDataCursor resultsCur = out.getCursor();

        String[] theBrokersNamespaceAsStringArray = (String[]) IDataUtil.get(resultsCur, "eventTypes");

        // Sorts in place, ignoring case, so "abc" and "ABC" are ordered together.
        Arrays.sort(theBrokersNamespaceAsStringArray, String.CASE_INSENSITIVE_ORDER);

        resultsCur.destroy();

        return theBrokersNamespaceAsStringArray;
    }

    /*
     * This service provides a listing of all documents in the folder referenced by the given path that are Broker publishable. It is the wm.broker.util:getPublishableRecords service entry exposing. Inputs familyName : false nodeTypes: false nodeFromNSName : false Outputs nodes root folder
     */
    public IData getPublishableRecords(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.util", "getPublishableRecords", inData);
        return out;
    }

    /*
     * This service provides a listing of all event types that have the given event type as a publisher.
     * 
     * Note that serviceException is thrown if there is a failure in obtaining the list.
     * 
     * Input brokerEventName = the ns name of the event
     * 
     * Output subscriberNames
     */
    public IData getSubscribingClientsofEvent(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.util", "getSubscribingClientsofEvent", inData);
        return out;
    }

    /*
     * This service provides a flag that is true if and only if IS is connected to the Broker.
     */
    public boolean isBrokerConnected(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.util", "isConnected", inData);
        // Treats a missing "isConnected" key as false; a null out throws.
        boolean resultsIsConnected = IDataUtil.getBoolean(out.getCursor(), "isConnected");
        return resultsIsConnected;
    }

    /*
     * Accepts a doctype name and generates the IS document type definition based on the information in the broker.
     */
    public IData generateFromBrokerEventTypeDefinition(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.ed", "generateFromBrokerEventTypeDefinition", inData);
        return out;
    }

    /*
     * Produce a list of all transient 'out of sync' objects between server and Broker. This list excludes syncs that are to be ignored. Returns null if Broker is not connected.
     */
    public IData listOutOfSyncs(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.sync", "listOutOfSyncs", inData);
        return out;
    }

    /*
     * syncManyToBroker: Attempts to connect to the broker and then load the given list of event definitions string into the Broker.
     * 
     * Related services addSubscriberAndThenLoadToBroker syncFromBroker
     * 
     * Returns syncSucceeded = a boolean success indicator sob object containing details of sync
     * 
     * Throws throws serviceException if request fails, or broker is not available.
     */
    public IData syncManyToBroker(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.ed", "syncManyToBroker", inData);
        return out;
    }

    /*
     * For eachsubmit: Loads the given squence of definitions into the ' broker'.
     * 
     * Note that serviceException is thrown if there is a failure in loading to repository. Note that if one submission fails, the submissions before are still made, but no submissions after.
     * 
     * Related services submit
     * 
     * Input items = a sequence/array of definitions (IS schema or framework definitions)
     * 
     * Output submittingStatus = an IData representation of the submission status (assoc with each additional input def): Either OK SUBMIT_FAILED MISSING_IS_TBL_INFO
     */
    public IData submitMany(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.ed", "submitMany", inData);
        return out;
    }

    /*
     * Produce a list of all document types covered by the service
     */
    public IData listAllPubDocTypes(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.sync", "list", inData);
        return out;
    }

    /*
     * transform: Transforms a foundation field or record definition into its equivalent expression in another definition type.
     * 
     * Related services submit syncFromBroker
     * 
     * Inputs transformee the name of item to be transformed outputType the expression to convert the transform into. This can be either: ISRecord, ISRecordTable, BSSignal, BSSignalTable, BSData, JMSTextMsg, ProtoBuf, WSDLSchemaType.
     * 
     * Output definition the definition
     * 
     * Throws serviceException if transform fails or namespace node with given name does not exist.
     */
    public IData transformNSRecord(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.ed", "transform", inData);
        return out;
    }

    /*
     * This service takes an IData and publishes it to the given publishing topic. Note that serviceException is thrown if there is a failure to publish.
     * 
     * Related services deliver public.distribution:publishAndWait public.distribution:publish public.distribution:deliver public.distribution:deliverAndWait
     * 
     * Inputs topicName the topic doc the document
     * 
     * Output status String reflecting success code OK; or failure indicator.
     */
    public IData deliver(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.publish", "deliver", inData);
        return out;
    }

    /*
     * This service takes an IData and publishes it to the given publishing topic, and waits for the reply from a listener. Note that serviceException is thrown if there is a failure to publish.
     * 
     * Inputs topicName the topic doc the document
     * 
     * Output subscriber_replies reply document received
     */
    public IData deliverAndWait(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.publish", "deliverAndWait", inData);
        return out;
    }

    public IData publish(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.publish", "publish", inData);
        return out;
    }

    /*
     * This service takes an IData and publishes it to the given publishing topic, and waits for the reply from a listener. Note that serviceException is thrown if there is a failure to publish.
     * 
     * Inputs topicName the topic doc the document
     * 
     * Output subscriber_replies reply document received
     */
    public IData publishAndWait(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.publish", "publishAndWait", inData);
        return out;
    }

    public IData getSyncState(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.broker.sync", "getState", inData);
        return out;
    }

    public boolean isBrokerConfigured(IData inData) throws Exception {
        boolean isBrokerConfigured = false;
        IData out = gServFacade.invoke("wm.server.dispatcher", "isBrokerConfigured", inData);

        // A null response means not configured rather than an error.
        if (out != null) {
            isBrokerConfigured = IDataUtil.getBoolean(out.getCursor(), "BROKERCONFIGURATION");
        }
        return isBrokerConfigured;
    }

    public boolean doesAssociatedBrokerSupportExactlyOnce(IData inData) throws Exception {
        IData out = gServFacade.invoke("wm.server.dispatcher", "isExactlyOnceSupported", inData);
        // Unlike isBrokerConfigured, a null response here throws NullPointerException.
        return IDataUtil.getBoolean(out.getCursor(), "isExactlyOnceSupported");
    }

}
