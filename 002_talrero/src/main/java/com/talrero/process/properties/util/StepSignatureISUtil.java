/*
 * Reads the signature of an Integration Server service and turns its fields into model objects for
 * an invoke step. addLogicalDataItem walks the input and output records of an NSService and hands
 * one logical data item per field to an InvokeStepFactory. convertNsFieldTypeToLogicalDataItemType
 * picks the QName type for each of those fields. getInvokeSignature looks the service up through
 * the IS client for the step's logical server, falls back to the service's specification when the
 * service has no signature of its own, and builds one IPart per field of the chosen record.
 */
package com.talrero.process.properties.util;

import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPart;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * Utility class for setting up logical data items for an Invoke Step.
 * All the methods are static method.
 *
 */
public class StepSignatureISUtil 
{
	/**
	 * Tells addLogicaItem which vector to fill and which factory setter to call.
	 */
	public static enum ioType
	{
		INPUT,
		OUTPUT
	}
	/**
	 * Sets the input and output logical data items of the step factory
	 * from the signature of the given service.
	 * 
	 * @param service - A NSService object.
	 * @param stepFactory
	 * @param bpdFactory
	 */
	public static void addLogicalDataItem(NSService service, InvokeStepFactory stepFactory, IBpdFactory bpdFactory)
	{
		// Any missing piece (factory, service or signature) returns without touching the factory,
		// so its existing items stay as they are.
		if(stepFactory == null)
		{
			return ;
		}
		if(service == null)
		{
			return;
		}
		NSSignature signature = service.getSig();
		if(signature == null)
		{
			return ;
		}

		NSRecord input = signature.getInput();
		NSRecord output = signature.getOutput();

		// Each side is set only when its record exists, so a service with no output record leaves
		// the factory's output items unchanged.
		if(input != null)
			addLogicaItem(input, stepFactory, ioType.INPUT, bpdFactory);
		if(output != null)
			addLogicaItem(output, stepFactory, ioType.OUTPUT, bpdFactory);
	}

	/**
	 * Helper method for adding the logical data items of a service record
	 * 
	 * @param record
	 */
	private static void addLogicaItem(NSRecord record, InvokeStepFactory factory, ioType type, IBpdFactory bpdFactory) 
	{
		if(record == null || factory == null)
		{
			return ;
		}

		int fieldCount = record.getFieldCount();
		// An empty record returns before the setter is called, so the factory keeps its previous
		// items rather than receiving an empty vector.
		if(fieldCount == 0)
			return;

		NSField[] fields = record.getFields();
		// Both vectors are created, but only the one matching the type is filled and passed on.
		Vector<ILogicalDataItem> inputLogicalDataItems = new Vector<ILogicalDataItem>();
		Vector<ILogicalDataItem> outputLogicalDataItems = new Vector<ILogicalDataItem>();

		for(int i = 0 ; i < fields.length ; i ++)
		{
			NSField field = fields[i];
			String name = field.getName();

			QName fieldType = convertNsFieldTypeToLogicalDataItemType(field);
			ILogicalDataItem dataItem = bpdFactory.newLogicalDataItem();
			dataItem.setDisplayName(name);
			dataItem.setType(fieldType);

			if(type.equals(ioType.INPUT))
			{
				inputLogicalDataItems.add(dataItem);
			}
			else
			{
				outputLogicalDataItems.add(dataItem);
			}
		}
		if(type.equals(ioType.INPUT))
		{
			factory.setInputLogicalDataItems(inputLogicalDataItems);
		}
		else
		{
			factory.setOutputLogicalDataItems(outputLogicalDataItems);
		}
	}


	private static QName convertNsFieldTypeToLogicalDataItemType(NSField field)
	{
		QName name = null;	

		int type = field.getType();
		// record reference fields are typed by their target document
		if(type == 4)
		{
			// The cast depends on a type-4 field being an NSRecordRef. Its type is the target
			// document's full name, used as the local part in the fixed IS type namespace.
			name = new QName("http://talrero.com/bpm/ISType/2006",((NSRecordRef)field).getTargetName().getFullName());
			return name;
		}
		// For every other field, the getType code is discarded and the Java wrapper type code
		// decides the mapping below.
		type = field.getJavaWrapperType();
		// map the Java wrapper type code to the IS type
		switch(type)
		{
		case 6:
			name = WmISTypes.INTEGER;
			break;
		case 1:
			name = WmISTypes.BOOLEAN;
			break;
		case 9:
			name = WmISTypes.DATE;
			break;
		case 11:
			name = WmISTypes.DOUBLE;
			break;
		case 5:
			name = WmISTypes.FLOAT;
			break;
		case 7:
			name = WmISTypes.LONG;
			break;
		case 8:
			name = WmISTypes.SHORT;
			break;
		case 3:
			name = WmISTypes.STRING;
			break;
		case 2:
			name = WmISTypes.BYTE;
			break;
		// Codes 12 and 6 both map to INTEGER. Any code not listed, for example 4 or 10, falls to
		// UNKNOWN.
		case 12:
			name = WmISTypes.INTEGER;
			break;
		default:
			name = WmISTypes.UNKNOWN;
			break;
		}
		return name;
	}
	
	/**
     * This method gets the invocation list of the InvokeStep. Exception is thrown when
     * isClient fails to able to retrieve node from the server
     * 
     * @param isInput Whether the input or the output signature is requested
     * @param step The invoke step whose logical server is used to get the connection
     * 
     * @return The invocation list.
     */
	public static List<IPart> getInvokeSignature(boolean isInput, IInvokeStep step) throws Throwable
	{
        String logicalServer = step.getLogicalServer();
        try
        {
            IntegrationServerClient isClient = ProcessEditorUtils.getISClientByLogicalServer(logicalServer);
            // When no client is configured for the logical server, the result is an empty list
            // rather than an exception.
            if (isClient == null)
            {
                return new ArrayList<IPart>();
            }
            
            NSNode node = null;
            // If the node is not an NSService, the cast fails. That failure, like any other in
            // this block, is printed and then rethrown to the caller.
            node = isClient.getNode(NSName.create(step.getInvokeId()));
            NSService service = (NSService)node;
            
            NSSignature signature = service.getSig();
            // A service without its own signature is replaced by its specification node. If there
            // is no specification either, the overload below finds no signature and returns an
            // empty list.
            if ( signature == null )
            {
                NSName specname = service.getSpecification();
                if( specname != null )
                {
                    node = isClient.getNode( specname );
                    service = (NSService)node;
                }
            }
            
            return getInvokeSignature(service, isInput, step);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw t;
        }
	}

    /**
     * Builds the parts from an already resolved service. Each missing signature, missing record or
     * empty record yields an empty list.
     */
    private static List<IPart> getInvokeSignature(NSService service, boolean isInput, IInvokeStep step)
            throws Exception
    {
        ArrayList<IPart> partList = new ArrayList<IPart>();
        
        NSSignature signature = service.getSig();
        if (signature == null)
        {
            return partList;
        }

        NSRecord record = null;

        if (isInput)
        {

            record = signature.getInput();
        }
        else
        {
            record = signature.getOutput();
        }

        if (record == null)
        {
            return partList;
        }

        int fieldCount = record.getFieldCount();
        if (fieldCount == 0)
        {
            return partList;
        }

        NSField[] fields = record.getFields();

        for (int i = 0; i < fields.length; i++)
        {
            NSField field = fields[i];
            String name = field.getName();

            // Each part comes from the BPD factory of the step's parent container, so the step
            // must already belong to a container.
            IPart part = step.getParentContainer().getBpdFactory().newPart();

            short isType = ServerDoc.getFieldType(field);
            int dim = field.getDimensions();

            QName type = WmISTypes.forISTypeShort(isType);

            // A document type is replaced by a QName built from the record reference name split on
            // ':'. The first token is the namespace and the second is the local part; any further
            // tokens are ignored. For example, "a.b:doc" gives namespace "a.b" and local part
            // "doc". A name with no ':' puts the whole string in the namespace and leaves the
            // local part "".
            if (WmISTypes.isISDocumentType(type))
            {
                String nameStr = ServerDoc.getRecReferenceQualName(field);
                StringTokenizer strTokenizer = new StringTokenizer(nameStr,
                        ":");
                int t = 0;
                String namespace = "";
                String part1 = "";

                while (t < 2 && strTokenizer.hasMoreTokens())
                {
                    if (t == 0)
                    {
                        namespace = strTokenizer.nextToken();
                    }
                    else if (t == 1)
                    {
                        part1 = strTokenizer.nextToken();
                    }
                    t++;
                }
                type = new QName(namespace, part1);

            }

            // This runs after the document-type QName is built, so a document field with more than
            // one dimension still ends up UNKNOWN. Dimension 0 or 1 keeps its type, except a plain
            // RECORD.
            if (dim > 1)
            { // multi-dimensional fields are typed as unknown
                type = WmISTypes.UNKNOWN;
            }
            else if (type.equals(WmISTypes.RECORD))
            {
                type = WmISTypes.UNKNOWN;
            }

            part.setType(type);
            part.setName(name);
            part.setIsJava(false);
            // The field's real dimension is stored on the part, even though the type was already
            // chosen from it above.
            part.setDimension(dim);

            partList.add(part);
        }

        return partList;
    }
}
