package com.talrero.process.generator;
import com.talrero.process.generator.model.ILogicCallActivityStepModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepSubscribedDocumentModel;
import com.talrero.process.generator.model.ILogicSubprocessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepModel;
import com.talrero.process.generator.model.impl.LogicProcessStepSubscribedTNDocumentModel;
import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/****************************************************************************
 * Generates the flow service of a defined logic step
 * as defined in a logic process model. 
 *****************************************************************************/

public class FlowServiceGenerator implements IFlowServiceGenerator
{
    ILogicProcessModel _logicProcessModel;

    /**
     * Adds a FlowInvoke step for each subscribed TN document used by this step
     */
    public void addTNDocViewFlowInvokeStep(NSService newService, ILogicProcessStepModel logicProcessStepModel)
    {
        FlowRoot flowRoot = null;

        if (newService != null)
        {
            // The service is cast to FlowService, so only flow services are expected here. A null
            // service or one without a flow root leaves nothing to change.
            flowRoot = ((FlowService) newService).getFlowRoot();
        }

        if (flowRoot == null)
        {
            return;
        }

        FlowSequence flowSequence = null;
        // Check to see if we have to create a top level sequence to hold our new
        // document view steps or if one has been created already
        if (checkIfFlowSequenceExists(flowRoot))
        {
            // The lookup compares against this literal comment text. When several top-level
            // sequences carry that text, the last one wins.
            flowSequence = getFlowSequence("Retrieving documents and records", flowRoot); //$NON-NLS-1$
        }

        boolean newSequence = false;
        boolean isSeqEnabled = false;
        if (flowSequence == null)
        {
            Values seqVals = new Values();
            seqVals.put("comment", Messages.getString("FlowServiceGenerator.0")); //$NON-NLS-1$ //$NON-NLS-2$
            flowSequence = new FlowSequence(seqVals);
            newSequence = true;
        }
        else
        {
            // A newly created top-level sequence leaves isSeqEnabled false, so every branch and
            // view sequence created under it starts disabled. Under an existing sequence, new
            // parts copy that sequence's enabled state.
            isSeqEnabled = flowSequence.isEnabled();
        }

        // for the given step, find all of the subscribed TN doc types
        HashSet subscribedTNDocuments = new HashSet();
        HashMap logicProcessStepSubscribedDocumentModels = logicProcessStepModel
                .getLogicProcessStepSubscribedDocumentModel();
        Set keys = logicProcessStepSubscribedDocumentModels.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext())
        {
            String documentUserName = (String) iter.next();
            ILogicProcessStepSubscribedDocumentModel logicProcessStepSubscribedDocumentModel =
                    (ILogicProcessStepSubscribedDocumentModel) logicProcessStepSubscribedDocumentModels.get(documentUserName);
            // Only TN document models are collected, and they are keyed by the document user name.
            // Other subscribed document kinds get no view step. Because a set is used, each name
            // gets at most one branch.
            if (logicProcessStepSubscribedDocumentModel instanceof LogicProcessStepSubscribedTNDocumentModel)
            {
                subscribedTNDocuments.add(documentUserName);
            }
        }

        if (subscribedTNDocuments.size() == 0)
        {
            // Returning here, before anything is attached, means a step with no TN subscriptions
            // never gets an empty retrieval sequence. Branches already in an existing sequence are
            // also left untouched in that case.
            return;
        }

        // Strip out TN doc view steps that don't correspond to a subscribed doc
        FlowElement[] branchElements = flowSequence.getNodes();
        if (branchElements != null)
        {
            for (int j = 0; j < branchElements.length; j++)
            {
                if (branchElements[j] instanceof FlowBranch)
                {
                    Values branchVals = ((FlowBranch) branchElements[j]).getStateValues();
                    boolean tnDocViewExists = false;
                    Iterator tnDocIter = subscribedTNDocuments.iterator();
                    while (tnDocIter.hasNext())
                    {
                        String tnDocumentQualName = (String) tnDocIter.next();
                        if (branchVals.get("comment").equals("get document (" + tnDocumentQualName + ")")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            tnDocViewExists = true;
                        }

                    }
                    // subscribed document no longer exists: remove the document view step
                    if (!tnDocViewExists)
                    {
                        // Branches are matched only by their exact comment text "get document
                        // (<name>)". A branch whose text matches no subscribed TN document is
                        // deleted, including one edited by hand. The array was read before this
                        // loop, so deleting here does not shift the indexes still to be visited.
                        flowSequence.deleteNode(branchElements[j]);
                    }
                }
            }
        }

        Iterator tnDocIter = subscribedTNDocuments.iterator();
        while (tnDocIter.hasNext())
        {
            // Pull out the FlowBranch that will contain the steps that gets the TN doc
            String tnDocumentQualName = (String) tnDocIter.next();
            FlowBranch branch = null;
            // The nodes are read again so the search sees the sequence after stale branches were
            // deleted and after branches for earlier documents were added.
            branchElements = flowSequence.getNodes();
            if (branchElements != null)
            {
                for (int j = 0; j < branchElements.length; j++)
                {
                    if (branchElements[j] instanceof FlowBranch)
                    {
                        Values branchVals = ((FlowBranch) branchElements[j]).getStateValues();
                        if (branchVals.get("comment").equals("get document (" + tnDocumentQualName + ")")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            branch = (FlowBranch) branchElements[j];
                            break;
                        }
                    }
                }
            }

            boolean isNewBranch = false;
            if (branch == null)
            {
                Values v = new Values();
                v.put("comment", "get document (" + tnDocumentQualName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                branch = new FlowBranch(v);
                // The branch is marked as condition-evaluating, so the child sequence named below
                // acts as its label.
                branch.setIsCondition(true);
                isNewBranch = true;
            }

            // Pull out the sequence that goes into the branch
            FlowSequence viewSeq = null;
            FlowElement[] viewSeqs = branch.getNodes();
            if (viewSeqs != null)
            {
                for (int k = 0; k < viewSeqs.length; k++)
                {
                    if (viewSeqs[k] instanceof FlowSequence)
                    {
                        FlowSequence sequence = (FlowSequence) viewSeqs[k];
                        // The view sequence is identified by its name wrapped in percent signs.
                        // For example, document "Order" gives "%Order%". If more than one sequence
                        // matches, the last one is used.
                        if (sequence.getName().equals("%" + tnDocumentQualName + "%")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            viewSeq = sequence;
                        }
                    }
                }
            }
            
            boolean isNewSequence = false;
            if (viewSeq == null)
            {
                Values viewSeqVals = new Values();
                viewSeq = new FlowSequence(viewSeqVals);
                viewSeq.setName("%" + tnDocumentQualName + "%"); //$NON-NLS-1$ //$NON-NLS-2$
                isNewSequence = true;
            }

            // Add the invoke of wm.tn.doc.view to get the TN document to the sequence
            // map the state wm.tn.rec:BizDocEnvelope into the pipeline state
            FlowMap inputMap2 = new FlowMap(null);
            FlowMapCopy copyIn2 = new FlowMapCopy(null);
            copyIn2.setMapFrom("/bizdoc_" + tnDocumentQualName + ";4;0;" //$NON-NLS-1$//$NON-NLS-2$
                    + "wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            copyIn2.setMapTo("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            inputMap2.addNode(copyIn2);
            
            // call wm.tn.doc:view service
            FlowInvoke TNview = new FlowInvoke(null);
            TNview.setService(NSName.create("wm.tn.doc", "view")); //$NON-NLS-1$ //$NON-NLS-2$

            // map the input parameters ID to /internalId
            FlowMap inputMap = new FlowMap(null);
            FlowMapCopy copyIn = new FlowMapCopy(null);
            // The pipeline string field named after the document becomes the view service's
            // internalId. For "Order", /Order is copied to /internalId, and the result arrives as
            // /bizdoc_Order.
            copyIn.setMapFrom("/" + tnDocumentQualName + ";1;0"); //$NON-NLS-1$ //$NON-NLS-2$
            copyIn.setMapTo("/internalId;1;0"); //$NON-NLS-1$
            inputMap.addNode(copyIn);
            FlowMapSet s1 = new FlowMapSet(null);
            s1.setField("/getContent;1;0"); //$NON-NLS-1$
            s1.setInput("true"); //$NON-NLS-1$
            // Overwrite forces these flags to the given values even when the pipeline already
            // holds getContent or getRelated.
            s1.setOverwrite(true);
            inputMap.addNode(s1);
            FlowMapSet s2 = new FlowMapSet(null);
            s2.setField("/getRelated;1;0"); //$NON-NLS-1$
            s2.setInput("false"); //$NON-NLS-1$
            s2.setOverwrite(true);
            inputMap.addNode(s2);

            TNview.setInputMap(inputMap);

            // map output parameter wm.tn.rec:BizDocEnvelope to /bizdoc_<tnDocumentQualifiedName>
            FlowMap outputMap = new FlowMap(null);
            FlowMapCopy copyOut = new FlowMapCopy(null);
            copyOut.setMapFrom("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            copyOut.setMapTo("/bizdoc_" + tnDocumentQualName + ";4;0;" //$NON-NLS-1$ //$NON-NLS-2$
                    + "wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            outputMap.addNode(copyOut);
            // The view inputs and the shared /bizdoc are dropped after the call, so only the
            // per-document copy bizdoc_<name> stays in the pipeline. This keeps the results of
            // several documents from overwriting each other.
            FlowMapDelete drop1 = new FlowMapDelete(null);
            drop1.setField("/internalId;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop1);
            FlowMapDelete drop2 = new FlowMapDelete(null);
            drop2.setField("/getContent;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop2);
            FlowMapDelete drop3 = new FlowMapDelete(null);
            drop3.setField("/getRelated;1;0"); //$NON-NLS-1$
            outputMap.addNode(drop3);
            // dropping the wm.tn.rec:BizDocEnvelope from the pipeline state
            FlowMapDelete drop4 = new FlowMapDelete(null);
            drop4.setField("/bizdoc;4;0;wm.tn.rec:BizDocEnvelope"); //$NON-NLS-1$
            outputMap.addNode(drop4);
            TNview.setOutputMap(outputMap);
            // The view invoke is always created disabled. Only new sequences and branches take
            // their enabled flag from the existing top-level sequence, and an invoke attached to a
            // reused sequence is never added to it.
            TNview.setEnabled(false);

            if (isNewSequence)
            {
                viewSeq.addNode(TNview);
                if (isSeqEnabled)
                {
                    viewSeq.setEnabled(true);
                }
                else
                {
                    viewSeq.setEnabled(false);
                }
            }

            if (isNewBranch)
            {
                branch.addNode(viewSeq);
                if (isSeqEnabled)
                {
                    branch.setEnabled(true);
                }
                else
                {
                    branch.setEnabled(false);
                }
                flowSequence.addNode(branch);
                if (isSeqEnabled)
                {
                    flowSequence.setEnabled(true);
                }
                else
                {
                    flowSequence.setEnabled(false);
                }
            }

        }
        if (newSequence)
        {
            // A new top-level sequence is attached only after all its branches are built, at index
            // 0, so the document retrieval runs before every other step of the service. An
            // existing sequence stays where it already is.
            flowRoot.insertNodeAt(flowSequence, 0);
        }

    }

    /**
     * This is true only when some top-level sequence carries the localized comment text. A root
     * with no nodes counts as having none.
     */
    private boolean checkIfFlowSequenceExists(FlowRoot flowRoot)
    {
        FlowElement nds[] = flowRoot.getNodes();
        if (nds != null)
        {
            for (int i = 0; i < nds.length; i++)
            {
                if (nds[i] instanceof FlowSequence)
                {
                    Values seqVals = ((FlowSequence) nds[i]).getStateValues();
                    if (seqVals.get("comment").equals(Messages.getString("FlowServiceGenerator.2"))) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        return true;
                    }
                }
            }
            
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * This returns the last top-level sequence whose comment equals the given text, or null if
     * there is none.
     */
    private FlowSequence getFlowSequence(String tnDocumentViewFlowSequence, FlowRoot flowRoot)
    {
        FlowSequence flowSequence = null;

        FlowElement nds[] = flowRoot.getNodes();
        if (nds != null)
        {
            for (int i = 0; i < nds.length; i++)
            {
                if (nds[i] instanceof FlowSequence)
                {
                    Values seqVals = ((FlowSequence) nds[i]).getStateValues();
                    if (seqVals.get("comment").equals(tnDocumentViewFlowSequence)) //$NON-NLS-1$
                    {
                        flowSequence = (FlowSequence) nds[i];
                    }
                }
            }

            return flowSequence;
        }
        else
        {
            return flowSequence;
        }
    }

    
    
    public void generateFlowService(ILogicProcessModel logicProcessModel, String stepId) throws Exception
    {
        ILogicProcessStepModel logicProcessStepModel = null;

        // The model is kept in the field so that later generation calls can reach the whole
        // process, not just this step.
        _logicProcessModel = logicProcessModel;
        
        // Get a step model based on the stepid passed in
        HashMap currentFlowSteps = logicProcessModel.getLogicProcessSteps();
        // An unknown step id leaves the step model null, and then nothing is generated.
        if (currentFlowSteps.containsKey(stepId))
        {
            logicProcessStepModel = (LogicProcessStepModel) currentFlowSteps.get(stepId);
        }

        // generate the service
        if (logicProcessStepModel != null)
        {
            if (logicProcessStepModel instanceof ILogicSubprocessStepModel)
            {
                // Subprocess and call activity steps get two services, prefixed PRECALL_ and
                // POSTCALL_, both based on the same component name. For component "X", these are
                // PRECALL_X and then POSTCALL_X.
                String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateSubprocessFlowService((ILogicSubprocessStepModel) logicProcessStepModel, modId);
                modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateSubprocessFlowService((ILogicSubprocessStepModel) logicProcessStepModel, modId);
            }
            else if (logicProcessStepModel instanceof ILogicCallActivityStepModel)
            {
                String modId = "PRECALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateCallActivityFlowService((ILogicCallActivityStepModel) logicProcessStepModel, modId);
                modId = "POSTCALL_" + logicProcessStepModel.getComponentToGenerate(); //$NON-NLS-1$
                generateCallActivityFlowService((ILogicCallActivityStepModel) logicProcessStepModel, modId);
            }
            else
            {
                // Any other step type gets a single service from the per-step overload.
                generateFlowService(logicProcessStepModel);
            }
        }
    }

}
