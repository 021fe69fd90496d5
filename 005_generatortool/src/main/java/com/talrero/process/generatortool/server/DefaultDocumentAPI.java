package com.talrero.process.generatortool.server;

import com.softwareag.is.core.iscomm.server.FormattedException;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.Arrays;

/**
 *	Class <b>DefaultDocumentAPI</b>
 *	This class is the client-side interface to the server services for the default document elements (Document NS, Event NS ..)
 *
 */
public class DefaultDocumentAPI 
     extends AbstractServerAPI
{
	/**
	* This is a thin wrapper around the system service method <code>wm.broker.util:getBrokerNamespace</code>. <br>
	*  
	*   output:
	*     IData object with:
	*       "eventTypes" 	the event type names as a <code>java.lang.String []</code>
	*    
	*    
	* @param inData	The IData inData object, or null, if there is no input data.
	* @return the IData out object returned by the service
	*/
	public IData getBrokerNamespace( IData inData ) throws Exception
	{
		// gServFacade is inherited from AbstractServerAPI; failures from the call pass straight to
		// the caller.
		IData out = gServFacade.invoke("wm.broker.util", "getBrokerNamespace", inData);
		return out;
	}

	/**
	* This is a thin wrapper around the system service method <code>wm.server.ed:submit</code>. <br>
	* Service errors are passed to <code>FormattedException.handle</code>.
	*    
	* @param inData	The IData inData object
	* @return the IData out object, or null if the service failed
	*/
	public IData pushToBrokerNSRecord( IData inData ) throws FormattedException
	{
		IData out = null;
	  	try
    	{
	  	 	out = gServFacade.invoke("wm.server.ed", "submit", inData);
    	}
    	catch ( ServiceException se ) 
    	{
  	   		// When an error type is present it becomes a prefix line, so the message reads
  	   		// "type:\n" followed by the localized text; with no type it is just the text.
  	   		String probType =  se.getErrorType()!=null?se.getErrorType()+":\n":"";
  	   		  // If handle does not throw, execution falls through and null is returned.
  	   		  FormattedException.handle( se, probType+se.getLocalizedMessage(), se.getErrorDump() );
    	} catch (Exception e) {
			// Non-service failures are reported with the localized message as the text and the raw
			// message as detail.
			FormattedException.handle(e, e.getLocalizedMessage(), e.getMessage());
		}
		return out;
	}
	
	
	/**
	* This is a thin wrapper around the system service method <code>wm.server.ed:syncToBroker</code>. <br>
	* Service errors are passed to <code>FormattedException.handle</code>.
	*    
	* @param inData	The IData inData object
	* @return the IData out object, or null if the service failed
	*/
	public IData pullFromBrokerNSRecord( IData inData ) throws FormattedException
	{
		IData out = null;
	  	try
    	{
	  		out = gServFacade.invoke("wm.server.ed", "syncToBroker", inData);
    	}
    	catch ( ServiceException se ) 
    	{
    		// Follows the same error handling as pushToBrokerNSRecord.
    		String probType =  se.getErrorType()!=null?se.getErrorType()+":\n":"";
  	   		  FormattedException.handle( se, probType+se.getLocalizedMessage(), se.getErrorDump() );
    	} catch (Exception e) {
			FormattedException.handle(e, e.getLocalizedMessage(), e.getMessage());
		}
		return out;
	}
	
	
	
	
	/**
	 * Returns the "eventTypes" of <code>getBrokerNamespace</code>, sorted case-insensitively.
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the sorted event type names
	 */
	public String[] getBrokerTypes(IData inData)
    throws Exception
	{
		IData out = getBrokerNamespace(inData);
					
	 	// Assumes the service returned output; a null output throws NullPointerException here.
	 	IDataCursor resultsCur = out.getCursor();
		String []theBrokersNamespaceAsStringArray = (String [])IDataUtil.get(resultsCur,"eventTypes");
		// Sorts in place with case ignored, so for example "beta" comes before "Gamma".
		// Arrays.sort throws NullPointerException if the output has no "eventTypes" array.
		Arrays.sort(theBrokersNamespaceAsStringArray, String.CASE_INSENSITIVE_ORDER);
		// The cursor is only released on the success path; an exception from the sort skips this
		// line.
		resultsCur.destroy();
		return theBrokersNamespaceAsStringArray;
	}

	
	 /**
	 * Get an IData object containing the list of publishable records from the Integration Server
	 * 
	 * This is a thin wrapper around the system service method <code>wm.broker.util:getPublishableRecords</code>. <br>
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData getPublishableRecords(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.broker.util", "getPublishableRecords", inData);
		return out;
	}
	
	 
	
	 /**
	 * This is a thin wrapper around the system service method <code>wm.broker.util:getSubscribingClientsofEvent</code>. <br>
	 *      
	 * @param inData	The IData inData object
	 * @return the IData out object returned by the service
	 */
	public IData getSubscribingClientsofEvent(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.broker.util", "getSubscribingClientsofEvent", inData);
		return out;
	}


	/**
	 * Is a broker Connected
	 * This is a thin wrapper around the system service method <code>wm.broker.util:isConnected</code>.
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the "isConnected" flag of the service output
	 */
	public boolean isBrokerConnected(IData inData)  throws Exception {
		IData out = gServFacade.invoke("wm.broker.util", "isConnected", inData);
		// Unlike isBrokerConfigured, this has no null check, so a null service output throws
		// NullPointerException.
		boolean resultsIsConnected = IDataUtil.getBoolean(out.getCursor(),"isConnected");
		return resultsIsConnected;
	}
	
	
	/**
	 * Generate a Integration Server document record from a broker document type 
	 * This is a thin wrapper around the system service method <code>wm.server.ed:generateFromBrokerEventTypeDefinition</code>.
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData generateFromBrokerEventTypeDefinition(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.ed", "generateFromBrokerEventTypeDefinition", inData);
		return out;
	}
	
	
	/**
	 * This is a thin wrapper around the system service method <code>wm.broker.sync:listOutOfSyncs</code>.
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData listOutOfSyncs(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.broker.sync", "listOutOfSyncs", inData);
		return out;
	}
	
	
	/**
	 * Invokes <code>wm.server.ed:syncManyToBroker</code>. <br>
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData syncManyToBroker(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.ed", "syncManyToBroker", inData);
		return out;
	}
	
	 
	 /**
	 * This is a thin wrapper around the system service <code>wm.server.ed:submitMany</code>.<br>
	 *      
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData submitMany(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.ed", "submitMany", inData);
		return out;
	}
	
	
	/**
	 * listAllPubDocTypes() lists the published document types.
	 * <p>
	 * This is a thin wrapper around the system service method <code>wm.broker.sync:list</code>. <br>
	 *                             
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData listAllPubDocTypes(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.broker.sync",
												   "list", inData);
		return out;
	}
	
	
	/**
	 * This is a thin wrapper around the system service method <code>wm.server.ed:transform</code>.
	 *                             
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData transformNSRecord(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.ed", "transform", inData);
		return out;
	}
	
	
	/**
	 *  This is a thin wrapper around the system service method <code>wm.server.publish:deliver</code>.
	 *                                                
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData deliver( IData inData ) throws Exception
	{
		IData out = gServFacade.invoke("wm.server.publish", "deliver", inData);
		return out;
	}
	
	
	
	
	/**
	 * <i>This is a thin wrapper around the system service method <code>wm.server.publish:deliverAndWait</code>.</i> <br>
	 *                                                
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData deliverAndWait(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.publish", "deliverAndWait", inData);
		return out;
	}
	
	
	/**
	 *  This is a thin wrapper around the system service method <code>wm.server.publish:publish</code>.
	 *                                                
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData publish(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.server.publish", "publish", inData);
		return out;
	}
	
	
	
	
	/**
	 * <i>This is a thin wrapper around the system service method <code>wm.server.publish:publishAndWait</code>.</i> <br>
	 *                                                
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData publishAndWait( IData inData ) throws Exception
	{
		IData out = gServFacade.invoke("wm.server.publish", "publishAndWait", inData);
		return out;
	}
	
	
	/**
	 * Get the synchronization state for an Integration Server Document Type
	 *  This is a thin wrapper around the system service method <code>wm.broker.sync:getState</code>.
	 *                                                
	 * @param inData	The IData inData object, or null, if there is no input data.
	 * @return the IData out object returned by the service
	 */
	public IData getSyncState(IData inData)
    throws Exception
	{
		IData out = gServFacade.invoke("wm.broker.sync", "getState", inData);
		return out;
	}

	
	/**
	 * This is a thin wrapper around the system service method <code>wm.server.dispatcher:isBrokerConfigured</code>.<br>
	 * 
	 * @param inData	The IData inData object
	 * @return the "BROKERCONFIGURATION" flag of the service output, false if there is no output
	 */
	public boolean isBrokerConfigured(IData inData)
    throws Exception
	{
		boolean isBrokerConfigured = false;
		IData out = gServFacade.invoke("wm.server.dispatcher", "isBrokerConfigured", inData);
		// Guarding against null output means a missing response reads as "not configured" rather
		// than raising an error.
		if (out!= null) {
			isBrokerConfigured = IDataUtil.getBoolean(out.getCursor(),"BROKERCONFIGURATION");	
		}		
		return isBrokerConfigured;
	}
	
	
	/**
	 * This is a thin wrapper around the system service method <code>wm.server.dispatcher:isExactlyOnceSupported</code>.<br>
	 * 
	 * @param inData
	 * @return the "isExactlyOnceSupported" flag of the service output
	 * @throws Exception
	 */
	public boolean doesAssociatedBrokerSupportExactlyOnce(IData inData)
	throws Exception {
		IData out = gServFacade.invoke("wm.server.dispatcher", "isExactlyOnceSupported", inData);
		// Has no null guard, so a null output throws NullPointerException instead of returning
		// false.
		return IDataUtil.getBoolean(out.getCursor(),"isExactlyOnceSupported" );
	}

	
	
}
