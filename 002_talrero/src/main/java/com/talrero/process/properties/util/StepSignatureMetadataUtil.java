/*
 * Resolves the input and output signatures of process invoke steps by looking up the invoked asset
 * in a metadata store and turning its attribute strings into IPart lists. getInvokeSignature gets
 * the asset through getInvokeAsset, trying the Local store first for task, manual and
 * referenced-process invokes and then the Shared store. It then hands the asset to
 * getTaskParameters, getISServiceParameters or getProcessParameters according to the invoke type.
 * These three parsers share one text format: a ";"-separated list of "position#name#type..."
 * entries that is indexed by position and read back in position order. Other helpers store a
 * referenced process's start events, catching-event protocols and start/return documents as
 * extended properties on the step, and build URIs and parameter lists for rule sets and decision
 * tables.
 */
package com.talrero.process.properties.util;

import com.softwareag.metadata.api.IMetadataAsset;
import com.softwareag.metadata.eclipse.query.api.MetadataQuery;
import com.softwareag.metadata.query.api.IQueryConstants.StoreTypes;
import com.softwareag.metadata.query.api.QueryException;
import com.softwareag.metadata.uri.UriGenerator;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPart;
import com.talrero.process.model.ProcessIDUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

/**
 * Stateless holder of static helpers: it declares no fields, and each method creates its own
 * MetadataQuery. Implementing IModelerConstants only makes those constants usable without
 * qualification.
 */
public class StepSignatureMetadataUtil
implements IModelerConstants {
    /**
     * Returns the parts of the input side when input is true and of the output side otherwise. A
     * null or empty invoke id skips every lookup and yields an empty list. A MetadataException is
     * thrown only when an id is present but neither store returns an asset.
     */
    public static List<IPart> getInvokeSignature(boolean input, IInvokeStep invokeStep, IBpdFactory bpdFactory) throws MetadataException {
        IMetadataAsset invokeAsset = null;
        List<IPart> parts = new LinkedList<IPart>();
        IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();

        if (invokeStep.getInvokeId() != null && !(invokeStep.getInvokeId().equals(""))) {
            // Only these three invoke types are tried in the Local store; service, web service and
            // rule invokes go straight to the Shared lookup below.
            if (invokeType == IInvokeStep.InvokeType.TASK || invokeType == IInvokeStep.InvokeType.MANUAL || invokeType == IInvokeStep.InvokeType.REFPROCESS) {
                invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(StoreTypes.Local, invokeStep);
                StepSignatureMetadataUtil.debug("invokeAsset: " + invokeAsset);
            
                if (invokeAsset != null) {
                    StepSignatureMetadataUtil.debug("invokeAssetURI: " + invokeAsset.getURI().toString());
                    // Only REFPROCESS, TASK and MANUAL can reach this switch, because of the type
                    // check above.
                    switch (invokeType) {
                        case REFPROCESS: {
                            parts = StepSignatureMetadataUtil.getProcessParameters(input, invokeAsset, StoreTypes.Local, bpdFactory);
                            break;
                        }
                        case TASK:
                        case MANUAL: {
                            parts = StepSignatureMetadataUtil.getTaskParameters(input, invokeAsset, StoreTypes.Local, bpdFactory);
                            break;
                        }
                    }
                   
                }
            }
            // The Shared store is queried only when the Local lookup was skipped or found nothing,
            // so an asset found locally is never fetched again from Shared.
            if (invokeAsset == null) {
                invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(StoreTypes.Shared, invokeStep);

                if (invokeAsset != null) {
                    // An invoke type with no case here leaves parts empty even though the asset
                    // was found, so no exception is raised for it.
                    switch (invokeType) {
                        case ISSERVICE:
                        case WEBSERVICE:
                        case RULE: {
                            parts = StepSignatureMetadataUtil.getISServiceParameters(input, invokeAsset, StoreTypes.Shared, bpdFactory);
                            break;
                            
                        }
                        case TASK:
                        case MANUAL: {
                            parts = StepSignatureMetadataUtil.getTaskParameters(input, invokeAsset, StoreTypes.Shared, bpdFactory);
                            break;
                        }
                        case REFPROCESS: {
                            parts = StepSignatureMetadataUtil.getProcessParameters(input, invokeAsset, StoreTypes.Shared, bpdFactory);
                            break;
                        }
                    }
                }
            }
            // Reached only when both the Local and the Shared lookup returned null.
            if (invokeAsset == null) {
                throw new MetadataException("Couldn't find a non-remote object in metadata with id [" + invokeStep.getInvokeId() + "]");
            }
           
        }
        return parts;
    }

    /**
     * Maps the invoke type to a metadata URI and fetches that asset from the given store. Every
     * failure is absorbed rather than thrown: the result is null when URI building fails, when the
     * type has no case below, or when the query throws or finds nothing.
     */
    public static IMetadataAsset getInvokeAsset(StoreTypes storeType, IInvokeStep invokeStep) {
        IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
        String invokeID = invokeStep.getInvokeId();
        IMetadataAsset invokeAsset = null;
        URI uri = null;
    
        try {
            switch (invokeType) {
                case ISSERVICE:
                case RULE:
                case WEBSERVICE: {
                    uri = UriGenerator.getInstance().generateISExternalReferenceService(invokeID);
                    break;
                }
                case TASK:
                case MANUAL: {
                    uri = UriGenerator.getInstance().generateTaskType(invokeID);

                    break;
                }
                case REFPROCESS: {
                    // For a referenced process the invoke id is first converted to a workspace
                    // path, and that same path is passed as both arguments of generateFrom.
                    // getName builds the URI for the same type differently, with
                    // generateRefProcessUri.
                    String workspacePath = ProcessIDUtil.getWorkspacePathFromProcessId(invokeID);
                    uri = UriGenerator.getInstance().generateFrom(workspacePath, workspacePath);
                    break;
                }
            }
      
        } catch (Exception e) {
            // A failure while building the URI leaves uri null, so the query below is skipped and
            // null is returned.
            e.printStackTrace();
        }
        StepSignatureMetadataUtil.debug("invokeID: " + invokeID);
        StepSignatureMetadataUtil.debug("uri: " + uri);
        if (uri != null) {
            MetadataQuery query = new MetadataQuery();
            try {
                // Both QueryException and any other exception are swallowed here, leaving
                // invokeAsset null, which callers treat as "not found".
                invokeAsset = query.getAsset(storeType, true, uri);
            } catch (QueryException e) {
            } catch (Exception e) {			
            }
            StepSignatureMetadataUtil.debug("invokeAsset: " + invokeAsset);
        } else {
            StepSignatureMetadataUtil.debug("uri is null - can't get an asset");
        }
    
        return invokeAsset;
    }


    /**
     * Finds the signature container of a task through its HasInput or HasOutput links and parses
     * that container's is-element attribute into parts. The result is empty when there are no
     * links or when no accepted container remains after the loop.
     */
    public static List<IPart> getTaskParameters(boolean input, IMetadataAsset asset, StoreTypes store, IBpdFactory bpdFactory) {
        List<IPart> parts = new LinkedList<IPart>();
        StepSignatureMetadataUtil.debug("getting parameters for: " + asset.getURI().toString());
        MetadataQuery query = new MetadataQuery();
        IMetadataAsset containerAsset = null;
        List<URI> containerURIs;
        if (input) {
            containerURIs = asset.getAssociatedAssets("HasInput");
        } else {
            containerURIs = asset.getAssociatedAssets("HasOutput");
        }
        if (containerURIs != null) {

            // containerAsset is reassigned on every pass, so only the last URI decides. A matching
            // container survives only if it is the last one, and a null lookup for the last URI
            // leaves nothing to parse.
            for (URI containerURI : containerURIs) {
                containerAsset = query.getAsset(store, containerURI);
                if (containerAsset != null) {
                    // The namespace name is read from the first attribute, and the second
                    // attribute is used only when the first is absent.
                    String containerNsName = containerAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}nsName");
                    if (containerNsName == null) {
                        containerNsName = containerAsset.getAttribute("{http://namespaces.CentraSite.com/Schema}NSName");
                    }
                    // A container is accepted only when its namespace name ends in ".insig" or
                    // ".outsig"; any other container is discarded by nulling containerAsset.
                    if (containerNsName.endsWith(".insig") || containerNsName.endsWith(".outsig")) {
                        // ok we've got it
                    } else {
                        containerAsset = null;
                    }
                }
            }
        }
        if (containerAsset != null) {
            Map<String, String> index = new HashMap<String, String>();
            // the container is a flat document so pick out the fields attribute, then parse them in a certain order
            if (containerAsset != null) {
                // Each ";"-separated entry is split at its first "#" into a position and the rest.
                // For the entry "2#count#T", position is "2" (trimmed) and restOfFields is
                // "#count#T". nextToken("]") switches the delimiter and returns everything up to a
                // "]" or the end, including the leading "#", which the later "#" tokenizer skips.
                String slotElement = containerAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}is-element");
                if (slotElement != null) {
                    StringTokenizer elToken = new StringTokenizer(slotElement, ";");
                    while (elToken.hasMoreTokens()) {
                        String element = elToken.nextToken();
                        StringTokenizer fldToken = new StringTokenizer(element, "#");
                        String position = fldToken.nextToken().trim();
                        String restOfFields = fldToken.nextToken("]");
                        index.put(position, restOfFields);
                    }
                }
                // Entries are read back by position "1" up to the map size, so the parts follow
                // the position numbers rather than their order in the string. A duplicate position
                // keeps only the last entry and lowers the count.
                for (int i = 1; i <= index.size(); i++) {
                    String element = index.get(String.valueOf(i));
                    StringTokenizer fldToken = new StringTokenizer(element, "#");
                    String name = fldToken.nextToken();
                    String type = fldToken.nextToken();
                    WmISTypes.ISElementType elType = WmISTypes.ISElementType.getISElementType(type);
                    // Non-Java elements always use wrapper "0". Java elements take the next "#"
                    // field, and here a missing field falls back to "3" through the catch below.
                    String wrapperType = Integer.toString(0);
                    if (elType.isJavaObj()) {
                        try {
                            wrapperType = fldToken.nextToken();
                        } catch (Exception e) {
                            //exception catches the case where there is no
                            // wrapper type specified.
                            wrapperType = Integer.toString(3);
                        }
                    }
                    // The type QName is derived from the element's simple type, wrapper and
                    // dimension. A document reference then replaces it with the next field split
                    // on ":", so "ns:Doc" becomes QName("ns", "Doc") with "ns" as namespace URI.
                    // For a Java element that field comes after the wrapper.
                    QName tp = WmISTypes.getQNameFromMetadata(elType.getSimpleType(), wrapperType, elType.getDimension());
                    if (elType.isDocRef()) {
                        String ref = fldToken.nextToken();
                        String[] parsed = ref.split(":");
                        tp = new QName(parsed[0], parsed[1]);
                    }
                    // Each parsed entry becomes one new part from the factory carrying name,
                    // dimension, type and the Java flag, appended in position order.
                    IPart part = bpdFactory.newPart();
                    part.setName(name);
                    part.setDimension(elType.getDimension());
                    part.setType(tp);
                    part.setIsJava(elType.isJavaObj());
                    parts.add(part);
                }
            }
        }
        return parts;
    }

    /**
     * Parses a service's signature with the same entry format as getTaskParameters, but finds the
     * container differently. It does not check the container's namespace name, and it can fall
     * back to a specification asset.
     */
    public static List<IPart> getISServiceParameters(boolean input, IMetadataAsset asset, StoreTypes store, IBpdFactory bpdFactory) {
        List<IPart> parts = new LinkedList<IPart>();
        StepSignatureMetadataUtil.debug("getting parameters for: " + asset.getURI().toString());
        List<URI> containerURIs;
        MetadataQuery query = new MetadataQuery();
        IMetadataAsset containerAsset = null;
        if (input) {
            containerURIs = asset.getAssociatedAssets("HasInput");
        } else {
            containerURIs = asset.getAssociatedAssets("HasOutput");
        }
        // When the asset has no HasInput or HasOutput link, only the first HasInOut URI is
        // fetched. Its HasInput or HasOutput links are used only if that asset is a member of "IS
        // Specification".
        if (containerURIs == null) {
            List<URI> usesURIs = asset.getAssociatedAssets("HasInOut");
            if (usesURIs != null) {
                IMetadataAsset specAsset = query.getAsset(store, usesURIs.iterator().next());
                if (specAsset.isMemberOf("IS Specification")) {
                    if (input) {
                        containerURIs = specAsset.getAssociatedAssets("HasInput");
                    } else {
                        containerURIs = specAsset.getAssociatedAssets("HasOutput");
                    }
                }
            }
        } if (containerURIs != null) {
            // As in getTaskParameters, the last fetched container wins; a null result for the last
            // URI leaves nothing to parse.
            for (URI containerURI : containerURIs) {
                containerAsset = query.getAsset(store, containerURI);
            }
        }
        if (containerAsset != null) {
            String elements = containerAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}is-element");
            Map<String, String> index = new HashMap<String, String>();
            if (elements != null) {
                StringTokenizer elToken = new StringTokenizer(elements, ";");

                while (elToken.hasMoreTokens()) {
                    String element = elToken.nextToken();
                    StringTokenizer fldToken = new StringTokenizer(element, "#");
                    // Same split as in getTaskParameters: position before the first "#", and
                    // everything after it up to "]" or the end, leading "#" included.
                    String position = fldToken.nextToken().trim();
                    String restOfFields = fldToken.nextToken("]");
                    index.put(position, restOfFields);
                }
                for (int i = 1; i <= index.size(); i++) {
                    String element = index.get(String.valueOf(i));
                    StringTokenizer fldToken = new StringTokenizer(element, "#");
                    String name = fldToken.nextToken();
                    String type = fldToken.nextToken();
                    WmISTypes.ISElementType elType = WmISTypes.ISElementType.getISElementType(type);

                    // Unlike getTaskParameters, a Java element without a wrapper field is not
                    // caught here, so nextToken throws NoSuchElementException out of this method.
                    String wrapperType = Integer.toString(0);
                    if(elType.isJavaObj()){
                        wrapperType = fldToken.nextToken();
                    }
                    
                    QName tp = WmISTypes.getQNameFromMetadata(elType.getSimpleType(), wrapperType, elType.getDimension());
                    if (elType.isDocRef()) {
                        String ref = fldToken.nextToken();
                        String[] parsed = ref.split(":");
                        tp = new QName(parsed[0], parsed[1]);
                    }
                    IPart part = bpdFactory.newPart();
                    part.setName(name);
                    part.setDimension(elType.getDimension());
                    part.setType(tp);
                    part.setIsJava(elType.isJavaObj());
                    parts.add(part);
                }
            }
        }
        return parts;
    }

    /**
     * Reads the process's BPMProcessInputs or BPMProcessOutputs attribute directly from the asset,
     * with no container lookup, and parses it like the other two parsers. A missing attribute
     * leaves the index empty and returns an empty list.
     */
    public static List<IPart> getProcessParameters(boolean input, IMetadataAsset processAsset, StoreTypes storeType, IBpdFactory bpdFactory) {
        List<IPart> parts = new LinkedList<IPart>();

        String inputs = "";
        if (input) {
            inputs = processAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}BPMProcessInputs");
        } else {
            inputs = processAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}BPMProcessOutputs");
        }
        Map<String, String> index = new HashMap<String, String>();
        if (inputs != null) {
            StringTokenizer elToken = new StringTokenizer(inputs, ";");

            while (elToken.hasMoreTokens()) {
                String element = elToken.nextToken();
                StringTokenizer fldToken = new StringTokenizer(element, "#");
                String position = fldToken.nextToken().trim();
                String restOfFields = fldToken.nextToken("]");
                index.put(position, restOfFields);
            }
        }
        // Parts are produced for positions "1" up to the number of distinct positions, so entry
        // order in the attribute does not matter.
        for (int i = 1; i <= index.size(); i++) {
            String element = index.get(String.valueOf(i));
            StringTokenizer fldToken = new StringTokenizer(element, "#");

            String name = fldToken.nextToken();
            String type = fldToken.nextToken();
            WmISTypes.ISElementType elType = WmISTypes.ISElementType.getISElementType(type);

            String wrapperType = Integer.toString(0);
            if(elType.isJavaObj()){
            	wrapperType = fldToken.nextToken();
            }
            
            QName tp = WmISTypes.getQNameFromMetadata(elType.getSimpleType(), wrapperType, elType.getDimension());
            if (elType.isDocRef()) {
                String ref = fldToken.nextToken();
                String[] parsed = ref.split(":");
                tp = new QName(parsed[0], parsed[1]);
            }
            IPart part = bpdFactory.newPart();
            part.setName(name);
            part.setDimension(elType.getDimension());
            part.setType(tp);
            part.setIsJava(elType.isJavaObj());
            parts.add(part);
        }
        return parts;
    }

    /**
     * Builds one part per start event of the process, named by the step's uniqueID: first all
     * none-start events, then all message start events. Within each group the order is the
     * HashMap's key order, which is not defined.
     */
    public static List<IPart> getProcessStartEvents(IMetadataAsset processAsset, StoreTypes storeType, IBpdFactory bpdFactory) {
        List<IPart> parts = new LinkedList<IPart>();
    
        Map<String, String> noneEvents = getNoneStartEventStepsForProcess(processAsset, storeType);
    
        if(noneEvents != null){
            for(String stepId : noneEvents.keySet()){
                IPart part = bpdFactory.newPart();
                part.setName(stepId);
                // The QName uses "bpmStepType" as namespace URI and the event kind as local part,
                // so callers can tell the two groups apart by type.
                part.setType(new QName("bpmStepType", "noneEventType"));    
                parts.add(part);
            }
        }
    
        Map<String, String> startMessageEvents = getStartMessageEventStepsForProcess(processAsset, storeType);
    
        if(startMessageEvents != null){
            for(String stepId : startMessageEvents.keySet()){
                IPart part = bpdFactory.newPart();
                part.setName(stepId);
                part.setType(new QName("bpmStepType", "messageEventType"));
                parts.add(part);
            }
        }
    
        return parts;
    }

    /**
     * Builds the URI for the id according to the invoke type and returns the asset's "name"
     * attribute from getNameFromUri. TASK and MANUAL both use a task-type URI. Null is returned
     * when no URI is built or no asset is found.
     */
    public static String getName(String id, IInvokeStep.InvokeType type) {
    	String name = null;
        UriGenerator gen = UriGenerator.getInstance();
        URI uri = null;
        switch (type) {
            case WEBSERVICE:
            case ISSERVICE:
            case RULE: {
                uri = gen.generateISExternalReferenceService(id); 
                StepSignatureMetadataUtil.debug("service uri: " + uri);
                break;
            }
            case TASK: {
                uri = gen.generateTaskType(id);
                StepSignatureMetadataUtil.debug("task uri: " + uri);

                break;
            }
            case REFPROCESS: {
                uri = gen.generateRefProcessUri(id);
                StepSignatureMetadataUtil.debug("process uri: " + uri);

                break;
            }
            case MANUAL: {
                uri = gen.generateTaskType(id);
                StepSignatureMetadataUtil.debug("manual task uri: " + uri);

                break;
            }
        }
        if (uri != null) {
            name = StepSignatureMetadataUtil.getNameFromUri(uri);
        }
        return name;
    }

    /**
     * Looks in the Local store first and in the Shared store only when nothing local exists. It
     * returns that asset's "name" attribute, or null when neither store has the URI.
     */
    public static String getNameFromUri(URI uri) {
        String name = null;
        MetadataQuery query = new MetadataQuery();
        IMetadataAsset asset = query.getAsset(StoreTypes.Local, uri);
        if (asset != null) {
            StepSignatureMetadataUtil.debug("got thing locally");
            name = asset.getAttribute("name");
            StepSignatureMetadataUtil.debug("display name: " + name);
        } else {
            asset = query.getAsset(StoreTypes.Shared, uri);
            if (asset != null) {
                StepSignatureMetadataUtil.debug("got thing from shared");
                name = asset.getAttribute("name");
                StepSignatureMetadataUtil.debug("display name: " + name);
            }
        }
        return name;
    }

    /**
     * The body is empty, so every debug call discards its message; the string concatenation at
     * each call site is still evaluated.
     */
    protected static void debug(String message) {
    }

    /**
     * This method will be used to populate process doc start and return documents.
     */
    public static void populateStartAndReturnDocs(IInvokeStep invokeStep, IMetadataAsset thing) {
        // Null arguments return at once. Only referenced-process steps are handled; other invoke
        // types return before any lookup.
        if(invokeStep == null || thing == null) return;
    
        if (!(invokeStep.getInvokeType() == IInvokeStep.InvokeType.REFPROCESS)) return;
    
        // The factory comes from the step's parent container, so the step must already be attached
        // to one.
        IBpdFactory bpdFactory = invokeStep.getParentContainer().getBpdFactory();
        // Inputs and outputs are read from the Local store first. When the Local input list is
        // empty, both lists are re-read from Shared, so local outputs are replaced even if they
        // were present.
        List<IPart> inputParts = StepSignatureMetadataUtil.getProcessParameters(true, thing, StoreTypes.Local, bpdFactory);
        List<IPart> outputParts = StepSignatureMetadataUtil.getProcessParameters(false, thing, StoreTypes.Local, bpdFactory);
    
        if(inputParts.isEmpty()){
            inputParts = StepSignatureMetadataUtil.getProcessParameters(true, thing, StoreTypes.Shared, bpdFactory);
            outputParts = StepSignatureMetadataUtil.getProcessParameters(false, thing, StoreTypes.Shared, bpdFactory);
        }
    
        if(inputParts != null){
            // With zero or one input, the property is set to the list's toString text, for example
            // "[]" when empty.
            if(inputParts.size() <= 1){
                invokeStep.setExtendedProperty("refProcessInput", inputParts.toString());
            }else{
                // With several inputs, the earlier property value is read as a list of parts, and
                // only entries still present in the new list are kept, compared by equals. When
                // there is no earlier value or it is empty, the property is left unchanged.
                List<IPart> prevStarts = (List<IPart>) invokeStep.getExtendedPropertyAsObject("refProcessInput");
                if(prevStarts != null && prevStarts.size() > 0){
                    List<IPart> newStarts = new ArrayList<IPart>();
                    for(IPart prevStart : prevStarts){
                        if(inputParts.contains(prevStart))
                            newStarts.add(prevStart);
                    }
                    invokeStep.setExtendedProperty("refProcessInput", newStarts.toString());
                }
            }
        }
    
        if(outputParts != null){
            // Outputs follow the same rule as inputs: direct store for zero or one, otherwise
            // filter the earlier value.
            if(outputParts.size() <= 1){
                invokeStep.setExtendedProperty("refProcessOutput", outputParts.toString());
            }else{
                List<IPart> prevReturns = (List<IPart>) invokeStep.getExtendedPropertyAsObject("refProcessOutput");
                if(prevReturns != null && prevReturns.size() > 0){
                    List<IPart> newReturns = new ArrayList<IPart>();
                    for(IPart prevReturn : prevReturns){
                        if(outputParts.contains(prevReturn))
                            newReturns.add(prevReturn);
                    }
                    invokeStep.setExtendedProperty("refProcessOutput", newReturns.toString());
                }
            }
        }
    }

    /**
     * Scans every asset associated with the process, not only one relation, and keeps steps whose
     * bpmStepType equals "noneEventType" regardless of case. The map goes from uniqueID to name,
     * so duplicate ids keep the last step. Steps missing from the given store are skipped.
     */
    public static Map<String, String> getNoneStartEventStepsForProcess(IMetadataAsset processAsset, StoreTypes storeType) {
        Map<String, String> steps = new HashMap<String, String>();
        List<URI> stepUris = null;
        stepUris = processAsset.getAssociatedAssets();
        MetadataQuery query = new MetadataQuery();
    
        if(stepUris != null){
            for(URI stepUri : stepUris){
                IMetadataAsset step = query.getAsset(storeType, stepUri);
                if(step != null){
                    String stepType = step.getAttribute("bpmStepType");
                    if(stepType != null && !stepType.equals("")){
                        if(stepType.equalsIgnoreCase("noneEventType")){
                            String stepName = step.getAttribute("name");
                            String stepId = step.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
                            steps.put(stepId, stepName);
                        }       
                    }
                }
            }
    
        }
        return steps;
    }

    /**
     * Same scan as the none-start variant, but it keeps steps whose bpmStepType is
     * "messageEventType", ignoring case.
     */
    public static Map<String, String> getStartMessageEventStepsForProcess(IMetadataAsset processAsset, StoreTypes storeType) {
        Map<String, String> steps = new HashMap<String, String>();
        List<URI> stepUris = null;
        stepUris = processAsset.getAssociatedAssets();
        MetadataQuery query = new MetadataQuery();
    
        if(stepUris != null){
            for(URI stepUri : stepUris){
                IMetadataAsset step = query.getAsset(storeType, stepUri);
                if(step != null){
                    String stepType = step.getAttribute("bpmStepType");
                    if(stepType != null && !stepType.equals("")){
                        if(stepType.equalsIgnoreCase("messageEventType")){
                            String stepName = step.getAttribute("name");
                            String stepId = step.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
                            steps.put(stepId, stepName);
                        }       
                    }
                }
            }
    
        }
        return steps;
    }

    /**
     * Looks up a referenced process by id in the given store. A QueryException is swallowed, so
     * failure and absence both return null.
     */
    public static IMetadataAsset getProcessAssetForId(String invokeId, StoreTypes storeType) {
        URI uri = UriGenerator.getInstance().generateRefProcessUri(invokeId);
        IMetadataAsset invokeAsset = null;
        if (uri != null) {
            MetadataQuery query = new MetadataQuery();
            try {
                invokeAsset = query.getAsset(storeType, uri);
            } catch (QueryException e) {
            }
        }
        return invokeAsset;
    }


    /**
     * Resolves the referenced process through the step and collects its none-start events. It uses
     * only the Local store and follows only "extractedAsset" links, unlike the overload above.
     * Non-process steps, blank ids and unresolved assets all give an empty map.
     */
    public static Map<String, String> getNoneStartEventStepsForProcess(IInvokeStep invokeStep) throws MetadataException {
        IMetadataAsset invokeAsset = null;
        IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();

        Map<String, String> steps = new HashMap<String, String>();
    
        if (invokeStep.getInvokeId() != null && (!(invokeStep.getInvokeId().equals(""))) && invokeType == IInvokeStep.InvokeType.REFPROCESS) {
            invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(StoreTypes.Local, invokeStep);
            StepSignatureMetadataUtil.debug("invokeAsset: " + invokeAsset);
        
            if (invokeAsset != null) {
                StepSignatureMetadataUtil.debug("invokeAssetURI: " + invokeAsset.getURI().toString());

                List<URI> stepUris = null;
                stepUris = invokeAsset.getAssociatedAssets("extractedAsset");
                // When the asset has no "extractedAsset" links, it is fetched again by workspace
                // URI and its links are read from that asset. If that lookup fails, stepUris stays
                // null and the map stays empty.
                if(stepUris == null){
                    MetadataQuery query2 = new MetadataQuery();
                    try {
                        invokeAsset = query2.getAssetByWorkspaceURI(StoreTypes.Local, UriGenerator.getInstance().generateRefProcessUri(invokeStep.getInvokeId()));
                    } catch (QueryException e) {
                    } catch (Exception e) {
                    }
    
                    if(invokeAsset != null){
                        stepUris = invokeAsset.getAssociatedAssets("extractedAsset");
                    }
                }
            
                MetadataQuery query = new MetadataQuery();
                if(stepUris != null){
                    for(URI stepUri : stepUris){
                        IMetadataAsset step = query.getAsset(StoreTypes.Local, stepUri);
                        if(step != null){
                            // Only assets whose types include "BPMStep" are considered, so other
                            // extracted assets with a bpmStepType attribute are ignored.
                            if(step.getTypes().contains("BPMStep")){
                                String stepType = step.getAttribute("bpmStepType");
                                if(stepType != null && !stepType.equals("")){
                                    if(stepType.equalsIgnoreCase("noneEventType")){
                                        String stepName = step.getAttribute("name");
                                        String stepId = step.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
                                        steps.put(stepId, stepName);
                                    }       
                                }
                            }
                        }
                    }
    
                }

                return steps;
            }
        }   
        return steps;
    }

    /**
     * Resolves the referenced process the same way as getNoneStartEventStepsForProcess, including
     * the workspace-URI fallback. It collects every non-empty ProcessStepProtocol attribute of its
     * "BPMStep" assets in link order, keeping duplicates.
     */
    public static List<String> getCatchingEventProtocolForProcess(IInvokeStep invokeStep) throws MetadataException {
        LinkedList<String> protocolList = new LinkedList<String>();

        IMetadataAsset invokeAsset = null;
        IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
    
        if (invokeStep.getInvokeId() != null && (!(invokeStep.getInvokeId().equals(""))) && invokeType == IInvokeStep.InvokeType.REFPROCESS) {
            invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(StoreTypes.Local, invokeStep);
        
            if (invokeAsset != null) {
            
                List<URI> stepUris = null;
                stepUris = invokeAsset.getAssociatedAssets("extractedAsset");
                if(stepUris == null){
                    MetadataQuery query2 = new MetadataQuery();
                    try {
                        invokeAsset = query2.getAssetByWorkspaceURI(StoreTypes.Local, UriGenerator.getInstance().generateRefProcessUri(invokeStep.getInvokeId()));
                    } catch (QueryException e) {
                    } catch (Exception e) {
                    }
    
                    if(invokeAsset != null){
                        stepUris = invokeAsset.getAssociatedAssets("extractedAsset");
                    }
                }
            
                MetadataQuery query = new MetadataQuery();
                if(stepUris != null){
                    for(URI stepUri : stepUris){
                        IMetadataAsset step = query.getAsset(StoreTypes.Local, stepUri);
                        if(step != null){
                            if(step.getTypes().contains("BPMStep")){
                                String protocol = step.getAttribute("ProcessStepProtocol");
                                if(protocol != null && !protocol.equals("")){
                                    protocolList.add(protocol);
                                }
                            }
                        }
                    }

                    return protocolList;
                }
            }
        }   
        return protocolList;
    }

    /**
     * Stores the protocol list's toString text, for example "[a, b]", or "[]" when none are found.
     * On MetadataException the trace is printed and the property is not set.
     */
    public static void extractChildProcessCatchingEventProtocols(IInvokeStep invokeStep){
        try {
            List<String> protocols = StepSignatureMetadataUtil.getCatchingEventProtocolForProcess(invokeStep);
            invokeStep.setExtendedProperty("catchEventProtocol", protocols.toString());
        } catch (MetadataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the none-start event ids with "," in map iteration order and stores them on the step;
     * no events store "". The map is returned, or null if MetadataException is thrown.
     */
    public static Map<String, String> extractChildProcessNoneStartEvents(IInvokeStep invokeStep){
        try {
            Map<String, String> resultMap = StepSignatureMetadataUtil.getNoneStartEventStepsForProcess(invokeStep);
            StringBuffer strBuff = new StringBuffer();

            for(String stepId : resultMap.keySet()){
                if(strBuff.length() > 0)
                    strBuff.append(",");
                strBuff.append(stepId);
            }
    
            invokeStep.setExtendedProperty("noneStartEvents", strBuff.toString());
            return resultMap;
        } catch (MetadataException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Like the none-start version but for "messageEventType" steps. It has no workspace-URI
     * fallback, so an asset without "extractedAsset" links yields an empty map.
     */
    public static Map<String, String> getStartMessageEventStepsForProcess(IInvokeStep invokeStep) throws MetadataException {
        IMetadataAsset invokeAsset = null;
        IInvokeStep.InvokeType invokeType = invokeStep.getInvokeType();
    
        Map<String, String> steps = new HashMap<String, String>();
    
        if (invokeStep.getInvokeId() != null && (!(invokeStep.getInvokeId().equals(""))) && invokeType == IInvokeStep.InvokeType.REFPROCESS) {
            invokeAsset = StepSignatureMetadataUtil.getInvokeAsset(StoreTypes.Local, invokeStep);
            StepSignatureMetadataUtil.debug("invokeAsset: " + invokeAsset);
        
            if (invokeAsset != null) {
                StepSignatureMetadataUtil.debug("invokeAssetURI: " + invokeAsset.getURI().toString());

                List<URI> stepUris = null;
                stepUris = invokeAsset.getAssociatedAssets("extractedAsset");
    
                MetadataQuery query = new MetadataQuery();
                if(stepUris != null){
                    for(URI stepUri : stepUris){
                        IMetadataAsset step = query.getAsset(StoreTypes.Local, stepUri);
                        if(step != null){
                            if(step.getTypes().contains("BPMStep")){
                                String stepType = step.getAttribute("bpmStepType");
                                if(stepType != null && !stepType.equals("")){
                                    if(stepType.equalsIgnoreCase("messageEventType")){
                                        String stepName = step.getAttribute("name");
                                        String stepId = step.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
                                        steps.put(stepId, stepName);
                                    }       
                                }
                            }
                        }
                    }
    
                }
            
                return steps;           
            }
        }   
        return steps;
    }

    /**
     * Stores the message start event ids as a ","-joined string in "startMessageEvents" and
     * returns the map, or null after printing a MetadataException.
     */
    public static Map<String, String> extractChildProcessStartMessageEvents(IInvokeStep invokeStep){
        try {
            Map<String, String> resultMap = StepSignatureMetadataUtil.getStartMessageEventStepsForProcess(invokeStep);
            StringBuffer strBuff = new StringBuffer();

            for(String stepId : resultMap.keySet()){
                if(strBuff.length() > 0)
                    strBuff.append(",");
                strBuff.append(stepId);
            }
    
            invokeStep.setExtendedProperty("startMessageEvents", strBuff.toString());
            return resultMap;
        } catch (MetadataException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A task id counts as valid only when it is non-blank and getName finds a non-blank name for
     * it in the Local or Shared store.
     */
    public static boolean isValidTask(String taskId){
        if(taskId == null || taskId.trim().length() == 0) return false;

        String taskName = StepSignatureMetadataUtil.getName(taskId, IInvokeStep.InvokeType.TASK);

        if(taskName == null || taskName.trim().length() == 0) return false;

        return true;
    }

    /**
     * Picks the parser from the asset's membership and reads from the store the asset came from.
     * Process membership is checked first, then task type, then service. An asset matching none
     * gives an empty list, which is still passed through the transform.
     */
    private static List<ILogicalDataItem> getLogicalDataItems(boolean input, boolean forProcess, IMetadataAsset asset, IBpdFactory factory) {
        List<ILogicalDataItem> dataItems = new ArrayList<ILogicalDataItem>();
        List<IPart> parts;
        StoreTypes storeType = asset.getOriginatingStoreType();
    
        if(asset.isMemberOf("BPMProcess")){
            parts = StepSignatureMetadataUtil.getProcessParameters(input, asset, storeType, factory);
        }else if(asset.isMemberOf("CAFTaskType")){
            parts = StepSignatureMetadataUtil.getTaskParameters(input, asset, storeType, factory);
        }else if(asset.isMemberOf("IS Service")){
            parts = StepSignatureMetadataUtil.getISServiceParameters(input, asset, storeType, factory);
        }else{
            parts = new ArrayList<IPart>();
        }
        dataItems = StepSignatureUtil.transformPartsToLogicalDataItems(parts, factory);
        return dataItems;
    }

    /**
     * Public entry point that always passes false for forProcess.
     */
    public static List<ILogicalDataItem> getLogicalDataItems(boolean input, IMetadataAsset thing, IBpdFactory factory) {
        return StepSignatureMetadataUtil.getLogicalDataItems(input, false, thing, factory);
    }

    //category 
//  RS - ruleset
//  DT = decision table

    public static String getWmRuleMetaphorNameForMetadata(String category, String metaphorName)
    {
        // Builds category, "/", name and suffix, so ("DT", "Pricing") gives
        // "DT/Pricing.decisiontable". For a category other than DT or RS the suffix is null, and
        // StringBuffer.append then adds the text "null".
        StringBuffer metaphorId = new StringBuffer();

        metaphorId.append(category);
        metaphorId.append("/");
        metaphorId.append(metaphorName);
        metaphorId.append(getMetaphorNameSuffix(category));

        return metaphorId.toString();
    }

    /**
     * Returns null for any category other than "DT" or "RS". category must not be null, because
     * equals is called on it.
     */
    public static String getMetaphorNameSuffix(String category)
    {
        String suffix = null;

        if(category.equals("DT")){
            suffix = ".decisiontable";
        }else if(category.equals("RS")){
            suffix = ".ruleset";
        }

        return suffix;
    }

    public static String generateWmRuleUriString(String projectName, String category, 
                                                       String metaphorName)
    {
        StringBuffer uriStrBuff = new StringBuffer();
        uriStrBuff.append("urn:///" + projectName);

        if(category.equals("RS")){
            uriStrBuff.append("/Rule+Sets/");
        }else if(category.equals("DT")){
            uriStrBuff.append("/Decision+Tables/");
        }else if(category.equals("D3")){
            uriStrBuff.append("/Decision+Trees/");
        }

        uriStrBuff.append(metaphorName);
    
        if(category.equals("RS")){
            uriStrBuff.append("/.ruleset");
            }
        else if(category.equals("DT")){ 
            uriStrBuff.append(".decisiontable");
        }else if(category.equals("D3")){
            uriStrBuff.append(".decisiontree");
        }

        return uriStrBuff.toString();
    }


    /**
     * Returns null for a null asset. Otherwise it turns each field asset linked by HasInput or
     * HasOutput in the Local store into a part named by its "name" attribute, with dimension 0.
     * The type comes from the field's "Uses" links: valueType 1 reads a document type from URIs, 2
     * reads RULEDataModelClass, and any other value leaves the type null.
     */
    public static List<IPart> getWmRuleStepMetadataParameters(boolean input, int valueType, IMetadataAsset invokeAsset)
    {
        MetadataQuery query = new MetadataQuery();
        List<URI> parameterURIS = null;

        List<IPart> parts = new ArrayList<IPart>();

        StoreTypes store = StoreTypes.Local;

        try {
            if(invokeAsset == null) return null;
            if (input) {
                parameterURIS = invokeAsset.getAssociatedAssets("HasInput");
            }       
            else {
                parameterURIS = invokeAsset.getAssociatedAssets("HasOutput");
            }

            if(parameterURIS != null) {
                for (URI parameterURI : parameterURIS) {
                    IMetadataAsset fieldAsset = query.getAsset(store, parameterURI);
                    if(fieldAsset != null) {
                        QName type = null;
                        Part part = new Part();
                        String name = fieldAsset.getAttribute("name");

                        List<URI> refdocURIs = fieldAsset.getAssociatedAssets("Uses");
                        if (refdocURIs == null) {
                            refdocURIs = new ArrayList<URI>();
                        }

                        // When several referenced documents or URIs yield a type, the last one
                        // assigned wins.
                        for (URI refdocURI : refdocURIs) {
                            IMetadataAsset refdocAsset = query.getAsset(store, refdocURI);
                            if (refdocAsset != null) {
                                List<URI> docNsNames = refdocAsset.getAssociatedAssets("Uses");
                                if (valueType == 1) {
                                    for (URI docNSName : docNsNames) {
                                        // Only the text after "/.doctype/" is used, so
                                        // ".../.doctype/abc" turns "abc" into a QName. URIs
                                        // without that marker leave the type unchanged.
                                        String[] parsed = docNSName.toASCIIString().split("/.doctype/");
                                        if(parsed.length > 1){
                                            String nsDoc = parsed[1];
                                            type = ProcessEditorUtils.getQNameFromString(nsDoc);
                                        }
                                    }
                                } else if (valueType == 2) {
                                    type = new QName(refdocAsset.getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}RULEDataModelClass"));
                                }
                            }
                        }

                        part.setName(name);
                        part.setType(type);
                        part.setDimension(0);
                        parts.add(part);
                    }
                }

                // An exception part way through is swallowed and falls through to return the parts
                // built so far.
                return parts;
            }
        } catch (QueryException e) { 
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
    
        return parts;
    }

    /**
     * When uri is null or empty, the URI is built from project, category and name with
     * generateWmRuleUriString. Null is returned when no URI is created or no asset is found. A
     * rule set is expanded into its member assets, and the parameters of every member are
     * concatenated, skipping null entries.
     */
    public static List<IPart> getWmRuleStepMetadataParameters(boolean input, int valueType, String projectName, String category, 
                                                              String metaphorName, String uri)
    {
        MetadataQuery query = new MetadataQuery();
        List<IPart> parts = new ArrayList<IPart>();

        StoreTypes store = StoreTypes.Local;
        URI urii = null;

        if(uri == null || uri.equals("")){
            uri = generateWmRuleUriString(projectName, category, metaphorName);
        }
       
        urii = UriGenerator.getInstance().createURI(uri.toString());
        try {
            if(urii == null) return null;
            IMetadataAsset invokeAsset = query.getAsset(store, urii);
            if(invokeAsset == null) return null;
        
            List<IMetadataAsset> lstAssets = getMetadataAssetsForRule(invokeAsset);

            for(IMetadataAsset asset : lstAssets) {
                if(asset == null) { continue; }
                parts.addAll(getWmRuleStepMetadataParameters(input, valueType, asset));
            }
        } catch (QueryException e) { 
        } catch (Exception e) { 
        }
        return parts;
    }

    /**
     * Takes the fourth "/"-segment: "/Proj/Decision Tables/Pricing.decisiontable" splits into "",
     * "Proj", "Decision Tables", "Pricing.decisiontable", giving "DT". Any other ending gives
     * "RS". A uid with fewer than four segments throws ArrayIndexOutOfBoundsException.
     */
    public static String getWmRuleCategoryFromUid(String uid)
    {
        String category = null;
        String[] ids = uid.split("/");
        String metaphorName = ids[3];
        if(metaphorName.endsWith(".decisiontable")){
            category = "DT";
        }else{
            category = "RS";
        }
        return category;  
    }

    /**
     * Returns the fourth "/"-segment; the same index is taken whether or not the uid contains
     * "/Rule Sets/".
     */
    public static String getWmRuleMetaphorNameFromUid(String uid)
    {
        String metaphorName = null;
        String[] ids = uid.split("/");
        if(uid.contains("/Rule Sets/")){
            metaphorName = ids[3];
        }else{
            metaphorName = ids[3];
        }
        return metaphorName;    
    }

    public static String getWmRuleProjectNameFromUid(String uid)
    {
        // With a leading "/", segment 0 is empty, so index 1 is the project: "/Proj/Rule Sets/X"
        // gives "Proj".
        String[] ids = uid.split("/");
        String projectName = ids[1];
        return projectName;
    }

    /**
     * Returns null for a null asset. Otherwise each rule asset's parameters are read with
     * valueType 1. Each part becomes a logical data item that uses the part name as item name,
     * alias and display name, with a QName in namespace "ProcessNamespace". Items are not logged.
     */
    public static List<ILogicalDataItem> getWmRuleLogicalDataItems(boolean input, IMetadataAsset asset, IBpdFactory factory) {
        if(asset == null) return null;
        List<IMetadataAsset> lstAsset = getMetadataAssetsForRule(asset);
        asset.getObjectType();
    
        Iterator<IMetadataAsset> it = lstAsset.iterator();
        List<ILogicalDataItem> dataItems = new ArrayList<ILogicalDataItem>();

        while(it.hasNext()) {
            IMetadataAsset asset2 = it.next();
            if(asset2 == null) { continue; }
            List<IPart> parts = StepSignatureMetadataUtil.getWmRuleStepMetadataParameters(input,1, asset2);

            for(IPart part : parts){
                ILogicalDataItem item = factory.newLogicalDataItem();
                item.setLogicalDataItemName(part.getName());             
                item.setAlias(part.getName());
                item.setDisplayName(part.getName());
                item.setLogged(false);
                item.setQName(new QName("ProcessNamespace", part.getName()));
                item.setType(part.getType());
                dataItems.add(item);
            }
        }

        return dataItems;

    }

    /**
     * A "RuleSet" is expanded into the Local-store assets named by its "Uses" links; any other
     * asset is returned as a one-element list. A rule set without "Uses" links gives an empty
     * list. Lookups that return null are still added, which is why callers skip null entries.
     */
    public static List<IMetadataAsset> getMetadataAssetsForRule(IMetadataAsset asset)
    {
        if(asset == null) return null;
    
        List<IMetadataAsset> lstAsset = new ArrayList<IMetadataAsset>();
        String type = asset.getObjectType();
    
        if("RuleSet".equals(type)) {
            List<URI> associatedAssets = asset.getAssociatedAssets("Uses");
    
            if(associatedAssets != null) {
                Iterator<URI> it = associatedAssets.iterator();
            
                while(it.hasNext()) {
                    URI uri = it.next();
                    
                    if(uri == null || uri == null) { continue; }

                        MetadataQuery query = new MetadataQuery();
                        IMetadataAsset asset1 = null;

                        try {
                            // Each lookup failure is printed and skipped, so the list holds only
                            // the links that did not throw.
                            asset1 = query.getAsset(StoreTypes.Local, true, uri);
                            lstAsset.add(asset1);
                    
                        } catch (QueryException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }                               
                }
                return lstAsset;
            }
        } else {
            lstAsset.add(asset);    
        }
    
        return lstAsset;            
    }   
}
