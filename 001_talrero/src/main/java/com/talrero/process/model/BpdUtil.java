/*
 * Static helpers that read and adjust a business process diagram model. They choose internal and
 * external pools, find steps, transitions and annotations by uid or ID, and walk transitions
 * backwards to gather upstream data or steps. They also detect loops, build unique names and
 * labels, and do small rectangle sums. Most pool-scoped helpers start from getAnInternalPool, and
 * the lookups scan each pool's master steps map in that map's own order. Every backward walk
 * resolves edges through findInboundTransition, threading one visited collection through its
 * recursion and appending to a list the caller supplies.
 */
package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.INode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Holds no instance state: every method and the nested record type are static, so callers use it
 * without creating an instance.
 */
public class BpdUtil 
	implements IModelerConstants {

	/**
	 * With internal true, the given pool is flagged and the canvas pool unflagged. With internal
	 * false, every pool is flagged external except the given one, which ends up the only
	 * non-external pool. If internal is true and the pool has the canvas pool's uid, neither
	 * branch matches and nothing changes.
	 */
	public static void setInternalProcess(IBusinessProcessDiagram bpd, IPool pool, boolean internal) {

		IPool canvasPool = bpd.getCanvasPool();
		if (internal && 					//flag is set and
			!pool.getUid().equals(canvasPool.getUid()))  {	//the pool isn't the canvas pool:
			pool.setIsExternal(internal);	//mark this pool external and
			canvasPool.setIsExternal(!internal);	//the canvas pool not external.

		}
		else if (!internal) {					//mark every pool external, then make
												//the given pool the only non-external one.
			Set pools = bpd.listPools();
			Iterator it = pools.iterator();
			while (it.hasNext()) {
				IPool p = (IPool) it.next();
				if (p.isExternal() != true) {	//the pool isn't currently set to external
					p.setIsExternal(true);		//so set it to external.
				}
			}
			// This has to run after the loop, because the loop also flags the given pool as
			// external.
			pool.setIsExternal(internal);		//then finally set the given pool to not external
		}
	}

	/**
	 * Returns a non-external pool other than the canvas pool, falling back to the canvas pool when
	 * none exists. The loop has no break, so with several candidates it keeps the last one the
	 * set's iterator yields; which pool that is depends on the set's order.
	 */
	public static IPool getAnInternalPool(IBusinessProcessDiagram bpd) {
		IPool pool = null;
		Set pools = bpd.listPools();
		Iterator it = pools.iterator();
		while (it.hasNext()) {
			IPool p = (IPool) it.next();
			if (p.isExternal() != true &&
				!p.equals(bpd.getCanvasPool())) {		//the pool is not external, and not the canvas pool.
				pool = p;
			}
		}
		if (pool == null) {						//no internal pool besides the canvas pool was found
			pool = bpd.getCanvasPool();
		}
		return pool;
	}	

	/**
	 * Collects steps whose parent container is a pool, so nested steps are excluded. Invoke steps
	 * qualify unless their invoke type is RECEIVE or REFPROCESS, and container steps always
	 * qualify. The result follows the master steps map's value order.
	 */
	public static ArrayList<IStep> getPossibleProcessHandlerSteps(IPool pool) {
		ArrayList<IStep> al = new ArrayList<IStep>();
		Collection masterSteps = pool.getMasterStepsMap().values();
		Iterator itSteps = masterSteps.iterator();
		while (itSteps.hasNext()) {
			IStep step = (IStep) itSteps.next();
			if (step instanceof IInvokeStep && step.getParentContainer() instanceof IPool) {
				IInvokeStep is = (IInvokeStep) step;
				if (is.getInvokeType() != IInvokeStep.InvokeType.RECEIVE && is.getInvokeType() != IInvokeStep.InvokeType.REFPROCESS) {
					al.add(step);
				}
			}
			else if (step instanceof IContainerStep && step.getParentContainer() instanceof IPool) {
				al.add(step);
			}
		}   
		return al;
	}
	/**
	 * Returns true when at least one receive step in the pool allows a synchronous reply, and
	 * appends a name/uid-value pair for each such step to the given list. A null pool or an empty
	 * map returns false before the list is touched.
	 */
	public static boolean getSynchronousReceiveStepList(IPool pool, ArrayList<NameValuePair> list) {
	
		boolean isSync = false;
		if (pool == null) {
			return isSync;
		}
		
		Map masterSteps = pool.getMasterStepsMap();
		if (masterSteps == null || masterSteps.isEmpty() == true) {
			return isSync;
		}
		
		Iterator it = masterSteps.keySet().iterator();
	
		if (list == null) {
		    list = new ArrayList<NameValuePair>();
		}
		
		while (it.hasNext() == true) {
	
			IUid uid = (IUid) it.next();
			// Null keys are skipped so that getValue below is never called on null.
			if (uid == null) {
				continue;
			}
			IStep step = (IStep) masterSteps.get(uid);
			if (step == null || step instanceof IReceiveStep == false || ((IReceiveStep) step).allowsSynchronousReply() == false) {
				continue;
			}
			
			isSync = true;
			
			list.add(new NameValuePair(step.getName(), uid.getValue()));						
		}
		
		// A trailing pair of empty strings is added only when something matched. For example, two
		// synchronous receive steps give three entries: two real pairs and the blank pair.
		if (isSync == true) {
			list.add(new NameValuePair("", ""));
		}
		
		return isSync;
	}
	
	/**
	 * Builds "namespace:localPart", or just the local part when the namespace is null or empty. A
	 * null QName gives the empty string. For example, QName("a.b", "doc") becomes "a.b:doc".
	 */
	public static String getISDocumentTypeStringFromQName(QName reqQName) {
		
	    String isDocName = "";
	    if (reqQName != null) {
	       	String strNamespace = reqQName.getNamespaceURI();
        	if (strNamespace != null && !strNamespace.isEmpty()) {
        		isDocName = strNamespace + ":" + reqQName.getLocalPart();
        	}
        	else {
        		isDocName = reqQName.getLocalPart();
        	}
	    }

		return isDocName;
	}
	
	public static byte[] getFileAsByteArray(File file) throws IOException {
		
		InputStream is = new FileInputStream(file);
		
		// The array is sized from the file length taken before reading, and the loop below must
		// fill exactly that many bytes.
		byte[] bytearray = new byte[(int) file.length()];
		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than asked for, so offset advances by numRead each
		// time. The loop ends when the array is full or read returns -1 at end of file.
		while ((offset < bytearray.length)
				&& ((numRead = is.read(bytearray, offset,
						bytearray.length - offset)) >= 0)) {
			offset += numRead;
		}

		// A file that ended before the expected length was read is reported as an IOException,
		// using the message text looked up by that key.
		if (offset < bytearray.length) {

			throw new IOException(Messages.getString(
					"MetadataDeployer.readFileAsByteArrayFailed",
					new Object[] {file.getName() }));
		}

		is.close();
		


		return bytearray;
	}
	
	/**
	 * Gathers the inputs of this step and of every step upstream of it. It then makes sure the
	 * diagram's ProcessNamespace/ProcessData item, if one exists, is in the list. The
	 * four-argument overload calls back into this method for each upstream step, so this default
	 * check also runs once per visited step; the membership test keeps the item to a single entry.
	 */
	public static void collectUpstreamInputs(IStep step, List<ILogicalDataItem> list, Set<IStep> traversedSteps) {
		
		collectUpstreamInputs(step, true, list, traversedSteps);
		
		// getLogicalDataItem may find nothing, in which case defaultItem is null and the check
		// below adds nothing.
		ILogicalDataItem defaultItem = step.getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(new QName("ProcessNamespace", "ProcessData"));
		
		boolean isDefaultItemInList = false;
		
		// The scan skips null entries in the list so that equals is only called on real items.
		for (ILogicalDataItem i : list) {
			if (i != null && i.equals(defaultItem) == true) {
				isDefaultItemInList = true;
				break;
			}
		}
		
		if (isDefaultItemInList == false && defaultItem != null) {
			list.add(defaultItem);
		}
	}
	
	/**
	 * Same as the three-argument overload, except that the caller's QName picks the default item
	 * at this top level. The recursive walk in the four-argument overload calls the three-argument
	 * overload, which looks up the fixed ProcessNamespace/ProcessData item at each upstream step
	 * it visits.
	 */
	public static void collectUpstreamInputs(IStep step, List<ILogicalDataItem> list, Set<IStep> traversedSteps, QName processDataQName) {

		collectUpstreamInputs(step, true, list, traversedSteps);

		ILogicalDataItem defaultItem = step.getParentContainer()
				.getBusinessProcessDiagram().getLogicalDataItem(processDataQName);

		boolean isDefaultItemInList = false;

		for (ILogicalDataItem i : list) {
			if (i != null && i.equals(defaultItem) == true) {
				isDefaultItemInList = true;
				break;
			}
		}

		if (isDefaultItemInList == false && defaultItem != null) {
			list.add(defaultItem);
		}
	}

	/**
	 * Depth-first walk backwards along inbound transitions. Each unvisited source step is handled
	 * first, through the three-argument overload, and this step's own inputs are appended
	 * afterwards. As a result, items from further upstream appear earlier in the list.
	 */
	public static void collectUpstreamInputs(IStep step, boolean includeThisStep, List<ILogicalDataItem> list, Set<IStep> traversedSteps) {
		
	    // A null set is replaced here, and the same set is passed to every recursive call, so one
	    // walk shares a single visited set.
	    if (traversedSteps == null) {
	        traversedSteps = new HashSet<IStep>();	        
	    }
	    // The step is marked before its predecessors are walked, so a loop that leads back here
	    // stops instead of recursing forever.
	    traversedSteps.add(step);
		
		// findInboundTransition, not getInboundTransitions, is used so that timer boundary events
		// and first steps inside a subprocess still have predecessors.
		List<ITransition> inboundTransitions = findInboundTransition(step);		
		for (Object obj : inboundTransitions) {
			if (obj instanceof ITransition) {
				ITransition trans = (ITransition) obj;
				if (trans.getSource() != null				
					&& !traversedSteps.contains(trans.getSource())) {
					if (trans.getSource() instanceof IStep) {
						IStep transSourceStep = (IStep) trans.getSource();
						collectUpstreamInputs(transSourceStep, list, traversedSteps);
					}
				}
			}
		}
		if (list == null ) {
		    list = new LinkedList<ILogicalDataItem>();
		}
		
		// When this is false, only upstream steps contribute;
		// getUpstreamInputsOutputsForTimeoutEditor relies on this for outputs.
		if (includeThisStep == true) {

			// Container steps hand the work to collectContainerInputs. Only the IInputProvider
			// branch guards against duplicates with contains.
			if (step instanceof IContainerStep) {
				((IContainerStep) step).collectContainerInputs((IContainerStep) step, list);
			} else if (step instanceof IInputProvider) {
				
				List stepInputs = step.listInputLogicalData();
				for (int j = 0 ; j < stepInputs.size() ; j++) {
					ILogicalDataItem input = (ILogicalDataItem) stepInputs.get(j);
					if (!list.contains(input)) {
						list.add(input);
					}
					
				}
			} 
		}
		
	}
	
	/**
	 * Returns the transitions that lead into a step, looking through two cases where the step has
	 * none of its own. A timer event uses the inbound transitions of the step that owns it as a
	 * boundary event. A step with no inbound transitions inside a container step uses the
	 * container's inbound transitions, climbing level by level. Steps that are neither case get an
	 * empty list.
	 */
	public static List<ITransition> findInboundTransition(IStep step) {
	    List<ITransition> inbounds = new LinkedList<ITransition>();
	    if (step instanceof ITimerEventStep) {
	        // timer events don't show inbound transitions, so loop through the steps and look
	        // for the one that has this timer as a boundary event
	        Map steps = step.getParentContainer().getMasterStepsMap();
	        Iterator itr = steps.values().iterator();
	        while (itr.hasNext()) {
	           IStep nextStep = (IStep) itr.next();
	           if (nextStep.getBoundaryEvents() != null){
	               Iterator boundaryItr = nextStep.getBoundaryEvents().values().iterator();
	               while (boundaryItr.hasNext()) {
	                   IStep boundaryStep = (IStep) boundaryItr.next();
	                   if (boundaryStep.equals(step)) {
	                       // found the owning step, so use its inbound transitions.
	                       inbounds = findInboundTransition(nextStep);
	                       if (inbounds != null) {
	                           return inbounds;
	                       }
	                       break;
	                   }
	               }
	           }
	        }
	     }
	    else if (step instanceof ITransitionTarget) {
	        inbounds = ((ITransitionTarget)step).getInboundTransitions();
		    // An empty list means the step may be the first step of a nested container, so the
		    // parent container is checked next.
		    if (inbounds != null && inbounds.size() == 0) {
		        IContainer parentContainer = step.getParentContainer();
		        // At pool level there is nothing above, so the empty list is returned as it is.
		        if (parentContainer instanceof IPool == true) {
		        	return inbounds;
		        }
		        else if (parentContainer instanceof IContainerStep) {
		            // Recursing on the container repeats this check one level up. For example, a
		            // first task in subprocess S, which is itself the first step of subprocess T,
		            // gets T's inbound transitions.
		            inbounds = findInboundTransition((IStep)parentContainer);
			        if (inbounds != null) {
		                return inbounds;
		            }
		        }
        	}
	        
	    }
	    return inbounds;
    }
	
	/**
	 * Output counterpart of the three-argument collectUpstreamInputs: it gathers upstream outputs
	 * and then adds the ProcessNamespace/ProcessData item when the diagram has one and it is
	 * missing.
	 */
	public static void collectUpstreamOutputs(IStep step, List<ILogicalDataItem> list, Set<IStep> traversedSteps) {
	    collectUpstreamOutputs(step, true, list, traversedSteps);
		
		ILogicalDataItem defaultItem = step.getParentContainer().getBusinessProcessDiagram().getLogicalDataItem(new QName("ProcessNamespace", "ProcessData"));
		
		boolean isDefaultItemInList = false;
		
		for (ILogicalDataItem i : list) {
			if (i != null && i.equals(defaultItem) == true) {
				isDefaultItemInList = true;
				break;
			}
		}
		
		if (isDefaultItemInList == false && defaultItem != null) {
			list.add(defaultItem);
		}
	}
		
	
	/**
	 * Mirrors the four-argument input walk, using the same visited-set rules, but gathers
	 * collectContainerOutputs or listOutputLogicalData. Upstream outputs are again appended before
	 * this step's own outputs.
	 */
	public static void collectUpstreamOutputs(IStep step, boolean includeThisStep, List<ILogicalDataItem> list, Set<IStep> traversedSteps) {
	    
		if (traversedSteps == null) {
	        traversedSteps = new HashSet<IStep>();	        
	    }
	    traversedSteps.add(step);

		List<ITransition> inboundTransitions = findInboundTransition(step);		
		for (Object obj : inboundTransitions) {
			if (obj instanceof ITransition) {
				ITransition trans = (ITransition) obj;
				if (trans.getSource() != null				
					&& !traversedSteps.contains(trans.getSource())) {
					if (trans.getSource() instanceof IStep) {
						IStep transSourceStep = (IStep) trans.getSource();
						// The recursion goes through the three-argument overload, so upstream
						// steps always include their own outputs whatever includeThisStep was at
						// the top.
						collectUpstreamOutputs(transSourceStep, list, traversedSteps);
					}
				}
			}
		}
		if (list == null ) {
		    list = new LinkedList<ILogicalDataItem>();
		}
		
		if (includeThisStep == true) {
			if (step instanceof IContainerStep) {
				((IContainerStep) step).collectContainerOutputs((IContainerStep) step, list);
			} else if (step instanceof IOutputProvider) {
				
				List stepInputs = step.listOutputLogicalData();
				for (int j = 0 ; j < stepInputs.size() ; j++) {
					ILogicalDataItem output = (ILogicalDataItem) stepInputs.get(j);
					if (!list.contains(output)) {
						list.add(output);
					}					
				}
			}
		}
	}
	

	/**
	 * Returns upstream inputs, including this step's inputs, followed by upstream outputs that
	 * exclude this step's own outputs. Each walk gets a fresh visited set: the input walk leaves
	 * every reached step marked, and a shared set would stop the output walk at its first
	 * predecessor.
	 */
	public static List<ILogicalDataItem> getUpstreamInputsOutputsForTimeoutEditor(IStep step) {
		LinkedList<ILogicalDataItem> list = new LinkedList<ILogicalDataItem>();
		collectUpstreamInputs(step, list, new HashSet<IStep>());
		collectUpstreamOutputs(step, false, list, new HashSet<IStep>());
		return list;
	}
	

	/**
	 * Like the timeout-editor variant, except that this step's own outputs are included too. Both
	 * walks add the default process data item when it exists.
	 */
	public static List<ILogicalDataItem> getUpstreamInputsOutputs(IStep step) {
		
		LinkedList<ILogicalDataItem> list = new LinkedList<ILogicalDataItem>();
		collectUpstreamInputs(step, list, new HashSet<IStep>());
		collectUpstreamOutputs(step, list, new HashSet<IStep>());
		return list;
	}
	

	/**
	 * Returns the diagram's logical data items that are neither upstream inputs nor upstream
	 * outputs of the step. The step's own inputs and outputs count as upstream, and so does the
	 * default process data item.
	 */
	public static List<ILogicalDataItem> getRemainingNonUpstreamProcessData(IStep step) {
		
		//get the list of required logical data
		List requiredDataItems = getUpstreamInputsOutputs(step);
		
		// The diagram is reached through the parent container's parent pool.
		List<ILogicalDataItem> listAllData = step.getParentContainer().getParentPool().getBusinessProcessDiagram().listLogicalDataItems();
	
		
		//compare the two lists to determine what's left
		for(int i = 0 ; i < listAllData.size() ; i++) {
			if (requiredDataItems.contains(listAllData.get(i))) {
				// After a removal the next element moves into index i, so i is stepped back to
				// test it. For example, with [A, B, C] where A and B are required: A is removed, i
				// returns to 0, B is then removed, and [C] remains.
				listAllData.remove(i);
				i--;
			}
		}
		
		return listAllData;
		
	}
	
	/**
	 * Returns every message flow that starts or ends at any node nested under the container at any
	 * depth. The container itself is not examined, only what it contains.
	 */
	public static Set<IMessageFlow> listAllChildMessageFlows(IContainer startContainer) {
		Set<IMessageFlow> mFlows = new HashSet<IMessageFlow>();
		addAllChildMessageFlows(startContainer,mFlows);
		return mFlows;
	}
	
	private static void addAllChildMessageFlows(IContainer parent, Set<IMessageFlow> allMessageFlows) {
		
		for (INode currentNode : parent.getChildren()) {

			//go directly to message flow sources and targets to get the message flow
			if (currentNode instanceof IMessageFlowSource) {	
				// A flow between two nested nodes is seen from both ends; the set keeps a single
				// copy of it.
				allMessageFlows.addAll(((IMessageFlowSource)currentNode).listOutgoingMessageFlows());
			}
			if (currentNode instanceof IMessageFlowTarget) {
				allMessageFlows.addAll(((IMessageFlowTarget)currentNode).listIncomingMessageFlows());
			}
			//if the current node is a container, also check the contained steps
			if (currentNode instanceof IContainer) {
				// Recursing here reaches steps inside subprocesses and other nested containers.
				addAllChildMessageFlows((IContainer)currentNode,allMessageFlows);
			}

		}
	}
	
	/**
	 * Searches only the receive step's own pool for a reply step whose reply-to step equals it.
	 * The first match in map order is returned, or null when there is none.
	 */
	public static IReplyStep findAssociatedReplyStep(IReceiveStep rcvStep) {
		
		//look for the reply step that goes with this receive step
		
		//in this pool..
		Map targetStepsMap =  rcvStep.getParentPool().getMasterStepsMap();
		Iterator itSteps = targetStepsMap.values().iterator();
		
		while (itSteps.hasNext()) {
			IStep step = (IStep) itSteps.next();
			if (step instanceof IReplyStep) {
				if (rcvStep.equals(((IReplyStep)step).getReplyToStep())) {
					return (IReplyStep)step;
				}
			}
		}
		
		return null;
	}


	/**
	 * Same search as findAssociatedReplyStep, but for invoke send steps whose reply-to step is
	 * this receive step.
	 */
	public static IInvokeSendStep findAssociatedInvokeSendStep(IReceiveStep rcvStep) {
		
		//look for the invoke send step that goes with this receive step
		
		//in this pool..
		Map targetStepsMap =  rcvStep.getParentPool().getMasterStepsMap();
		Iterator itSteps = targetStepsMap.values().iterator();
		
		while (itSteps.hasNext()) {
			IStep step = (IStep) itSteps.next();
			if (step instanceof IInvokeSendStep) {
				if (rcvStep.equals(((IInvokeSendStep)step).getReplyToStep())) {
					return (IInvokeSendStep)step;
				}
			}

		}
		
		return null;
	}	
	
	/**
	 * Linear search through every pool's master steps for the step whose IUid equals uid; the
	 * first hit wins. A null uid or a null pool set gives null, and null pools are skipped.
	 */
	public static IStep getStepForUid(IUid uid, IBusinessProcessDiagram bpd) {
		
		IStep resultStep = null;
		
		if (uid == null) {
			return resultStep;
		}

		Set pools = bpd.listPools();
		if (pools == null) {
			return resultStep;
		}

		Iterator itPools = pools.iterator();

		while (itPools.hasNext() == true) {

			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}

			Collection masterSteps = pool.getMasterStepsMap().values();
			Iterator itSteps = masterSteps.iterator();

			while (itSteps.hasNext()) {
				IStep step = (IStep) itSteps.next();
				if (step.getUid().equals(uid)) {					
					return step;
				}
			}
		}

		return resultStep;
	}

	/**
	 * String form of the uid lookup: it compares the text against each step's getUid().getValue().
	 */
	public static IStep getStepForUid(String uid, IBusinessProcessDiagram bpd) {

		IStep resultStep = null;

		if (uid == null) {
			return resultStep;
		}

		Set pools = bpd.listPools();
		if (pools == null) {
			return resultStep;
		}

		Iterator itPools = pools.iterator();

		while (itPools.hasNext() == true) {

			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}

			Collection masterSteps = pool.getMasterStepsMap().values();
			Iterator itSteps = masterSteps.iterator();

			while (itSteps.hasNext()) {
				IStep step = (IStep) itSteps.next();
				if (uid.equals(step.getUid().getValue())) {
					return step;
				}
			}
		}

		return resultStep;
	}
	
	/**
	 * Looks steps up by getID rather than by uid, scanning pools the same way.
	 */
	public static IStep getStepForID(String eid, IBusinessProcessDiagram bpd) {

		IStep resultStep = null;

		if (eid == null) {
			return resultStep;
		}

		Set pools = bpd.listPools();
		if (pools == null) {
			return resultStep;
		}

		Iterator itPools = pools.iterator();

		while (itPools.hasNext() == true) {

			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}

			Collection masterSteps = pool.getMasterStepsMap().values();
			Iterator itSteps = masterSteps.iterator();

			while (itSteps.hasNext()) {
				IStep step = (IStep) itSteps.next();
				if (eid.equals(step.getID())) {
					return step;
				}
			}
		}

		return resultStep;
	}

	/**
	 * Scans each pool's annotation nodes for a matching ID and returns the first one found, or
	 * null.
	 */
	public static IAnnotationNode getAnnotationNode(String eid, IBusinessProcessDiagram bpd) {

		if (eid == null) {
			return null;
		}

		Set pools = bpd.listPools();
		if (pools == null) {
			return null;
		}

		Iterator itPools = pools.iterator();

		while (itPools.hasNext() == true) {

			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}
			Collection anodes = pool.listAnnotationNodes();
			
			Iterator itNodes = anodes.iterator();

			while (itNodes.hasNext()) {
				IAnnotationNode anode = (IAnnotationNode) itNodes.next();
				if (eid.equals(anode.getID())) {
					return anode;
				}
			}
		}

		return null;
	}
	
	/**
	 * Scans each pool's annotation flows for a matching ID and returns the first one found, or
	 * null.
	 */
	public static IAnnotationFlow getAnnotationFlow(String eid, IBusinessProcessDiagram bpd) {

		if (eid == null) {
			return null;
		}

		Set pools = bpd.listPools();
		if (pools == null) {
			return null;
		}

		Iterator itPools = pools.iterator();

		while (itPools.hasNext() == true) {

			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}
			Collection aflows = pool.listAnnotationFlows();

			Iterator itAFlows = aflows.iterator();

			while (itAFlows.hasNext()) {
				IAnnotationFlow aflow = (IAnnotationFlow) itAFlows.next();
				if (eid.equals(aflow.getID())) {
					return aflow;
				}
			}
		}

		return null;
	}

	/**
	 * Finds a transition by ID across all pools.
	 */
	public static ITransition getTransitionForID(String tid, IBusinessProcessDiagram bpd) {

		ITransition resultTransition = null;
	
		if (tid == null) {
			return resultTransition;
		}
	
		Set pools = bpd.listPools();
		if (pools == null) {
			return resultTransition;
		}
	
		Iterator itPools = pools.iterator();
	
		while (itPools.hasNext() == true) {
	
			IPool pool = (IPool) itPools.next();
			if (pool == null) {
				continue;
			}
			
			Collection transitions = pool.listTransitions();
			Iterator itTrans = transitions.iterator();
			
			while (itTrans.hasNext()) {
				ITransition ts = (ITransition) itTrans.next();
				if (tid.equals(ts.getID())) {		
					resultTransition = ts;
					// The break leaves only the inner loop, so later pools are still scanned, and
					// a match in a later pool replaces an earlier one. When IDs are unique this
					// returns the single match.
					break;
				}
			}
		}
	
		return resultTransition;
	}

	/**
	 * Turns a label into an identifier-like string, or returns defaultValue. Each restricted
	 * character becomes '.' if it is '/' and '_' otherwise. What remains may contain only
	 * characters whose Character.getNumericValue is 0 to 35 (digits and Latin letters), '_' or
	 * '.', and it must hold at least one letter or digit. For example, "a/b c" with restricted
	 * chars "/ " becomes "a.b_c", while "a-b" returns the default because '-' was not restricted.
	 */
	public static String scrubLabel(String strLabel, String defaultValue, String restrictedChars) {
	    
		boolean alphaExist = false;
		
	    if (strLabel == null || strLabel.equals("")) {
	    	return defaultValue;
	    }

	    // Replacement happens before validation, so a restricted character never causes the
	    // default on its own.
	    for (int i = 0; i < restrictedChars.length(); i++) {
	        if (restrictedChars.charAt(i) == '/') {
	            strLabel = strLabel.replace(restrictedChars.charAt(i), '.');
	        } else {
	            strLabel = strLabel.replace(restrictedChars.charAt(i), '_');
	        }
	    }
	
		for (int i = 0; i < strLabel.length(); i++) {
			
			// Latin letters map to 10 to 35 and digits to 0 to 9. Characters with no numeric value
			// give a negative number and fail the check unless they are '_' or '.'.
			if (Character.getNumericValue(strLabel.charAt(i)) > 35 || 
				   (Character.getNumericValue(strLabel.charAt(i)) < 0 && 
						strLabel.charAt(i) != '_' && strLabel.charAt(i) != '.')) {
				
			    return defaultValue;
			}
			if (Character.isLetterOrDigit(strLabel.charAt(i))) {
			    alphaExist = true;
			}
		}
		
		// A label made only of '_' and '.', such as "__", has no letter or digit and falls back to
		// the default.
		if (alphaExist == false) {
			return defaultValue;    	
		}

		return strLabel;
	}
	
	/**
	 * Returns the non-pool-reference steps from the master map of the pool chosen by
	 * getAnInternalPool, in map order.
	 */
	public static List<IStep> getAllInternalPoolSteps(IBusinessProcessDiagram bpd) {
		IPool pool = getAnInternalPool(bpd);
		List<IStep> poolSteps = new LinkedList<IStep>();
		for (Map.Entry<IUid, IStep> entry : pool.getMasterStepsMap().entrySet()) {
			IStep val = entry.getValue();
			if ((val instanceof IPoolStep) == false) {				
				poolSteps.add(val);				
			}
		}
		return poolSteps;		
	}
	
	/**
	 * Same selection as getAllInternalPoolSteps, keeping each step's uid toString(); the set
	 * removes repeats.
	 */
	public static HashSet<String> getAllInternalPoolStepId(IBusinessProcessDiagram bpd) {
		IPool pool = getAnInternalPool(bpd);
		HashSet<String> stepIds = new HashSet<String>();
		for (Map.Entry<IUid, IStep> entry : pool.getMasterStepsMap().entrySet()) {
			IStep val = entry.getValue();
			if ((val instanceof IPoolStep) == false) {				
				stepIds.add(val.getUid().toString());				
			}
		}
		return stepIds;		
	}
	
	/**
	 * Gathers the logical server names of the internal pool's steps, excluding pool reference
	 * steps. A step whose logical server is null puts null into the set.
	 */
	public static HashSet<String> getLogicalServersList(IBusinessProcessDiagram bpd) {
		IPool pool = getAnInternalPool(bpd);
		HashSet<String> serverNames = new HashSet<String>();
		for (IStep step : pool.getMasterStepsMap().values()) {
			if ((step instanceof IPoolStep) == false) {				
				serverNames.add(step.getLogicalServer());				
			}
		}
		return serverNames;		
	}
	
	/**
	 * Looks at receive steps, none-event steps and start signal events in the internal pool and
	 * returns one of their logical server names, or null if there is no such step. With several
	 * distinct names, which one is returned depends on the HashSet's iteration order.
	 */
	public static String getReceiveStepLogicalServer(IBusinessProcessDiagram bpd) {
		IPool pool = getAnInternalPool(bpd);
		HashSet<String> serverNames = new HashSet<String>();
		for (IStep step : pool.getMasterStepsMap().values()) {
			String logicalServer = step.getLogicalServer();
			if (step instanceof IReceiveStep || step instanceof INoneEventStep ||
					(step instanceof ISignalEventStep && 
							((ISignalEventStep)step).getEventType().equals(IEvent.EventType.START))) {
				serverNames.add(logicalServer);				
			}
		}
		
		if (serverNames.iterator().hasNext()) {
			return serverNames.iterator().next();
		}
		return null;		
	}	

	/**
	 * Adds each enclosing container's location to offSet, working upward until the parent is a
	 * pool, and returns the same Point, which it has changed. For example, a step in subprocess S
	 * at (100,50), inside subprocess T at (10,20), inside a pool, turns (0,0) into (110,70).
	 */
	public static Point getTopContainerOffset(IStep step,
			Point offSet) {

		if (step.getParentContainer() instanceof IPool == false) {
			offSet.x += ((INode)(step.getParentContainer())).getLocation().getCopy().x;
			offSet.y += ((INode)(step.getParentContainer())).getLocation().getCopy().y;
			// The cast requires every non-pool container on the path to be a step.
			return getTopContainerOffset((IStep)(step.getParentContainer()), offSet);
		} else if (step instanceof IContainer == true
				&& step instanceof IPool == false) {
			return offSet;
		}
		else
			return offSet;
	}

	/**
	 * Climbs to the outermost container step that sits directly in a pool. A step that is itself a
	 * container directly in a pool is returned as is. A non-container step directly in a pool
	 * gives null.
	 */
	public static IContainer getTopContainer(IStep step) {

		if (step.getParentContainer() instanceof IPool == false) {
			return getTopContainer((IStep) (step.getParentContainer()));
		} else if (step instanceof IContainer == true
				&& step instanceof IPool == false) {
			return (IContainer) (step);
		}
		else
			return null;
	}

	
	public static boolean isInCollapsedContainer(IStep step) {
		return getTopMostCollapsedContainer(step) != null;
	}
	/**
	 * Walks every ancestor up to the pool, and each collapsed one overwrites the result, so the
	 * outermost collapsed container is returned. It returns null when no ancestor is collapsed or
	 * the step sits directly in a pool.
	 */
	public static IContainerStep getTopMostCollapsedContainer(IStep step) {
		
		IContainerStep parentContainer = null;
		
		IContainer container = step.getParentContainer();
		
		while (container instanceof IPool == false) {
			
			// The cast requires every non-pool ancestor to be an IContainerStep.
			if (((IContainerStep)container).isCollapsed()){			
				parentContainer = ((IContainerStep)container);				
			}
			container = container.getParentContainer();
			
		} 
		return parentContainer;
	}
	/**
	 * True only when the parent is a container step and not a pool, meaning the step sits inside a
	 * subprocess.
	 */
	public static boolean isChildOfSubprocess(IStep step) {

		if (step == null)
			return false;

		return step != null && step.getParentContainer() instanceof IContainerStep == true
				&& step.getParentContainer() instanceof IPool == false;
	}
	
	/**
	 * Searches only the internal pool's master map, skipping pool reference steps, and compares
	 * stepId with each uid's toString(), not with getValue().
	 */
	public static IStep getStepInfoFromStepId(IBusinessProcessDiagram bpd,String stepId) {
		
		IPool pool = getAnInternalPool(bpd);
		for (Map.Entry<IUid, IStep> entry : pool.getMasterStepsMap().entrySet()) {
			IStep val = entry.getValue();
			if ((val instanceof IPoolStep) == false) {				
				if (val.getUid().toString().equals(stepId)) {
					return val;
				}
			}
		}
		
		return null;		
	}

	/**
	 * Working copy of one step's edges for loop detection. Pruning removes entries from these
	 * lists, not from the step's own transition lists.
	 */
	private static class CyclicStep {
		public List<ITransition> outputs = new LinkedList<ITransition>();
		public List<ITransition> inputs = new LinkedList<ITransition>();
		/**
		 * Steps are matched back to their records by uid, because the boundary map below is keyed
		 * by the boundary step object.
		 */
		public IUid uid = null;
		public CyclicStep(IStep step, Map<IStep, ITransition> bTrannsitionBoundaryTransitions) {
			uid = step.getUid();
			if (step instanceof ITransitionSource) {
				outputs.addAll(((ITransitionSource)step).getOutboundTransitions());
			}
			if (step instanceof ITransitionTarget) {
				inputs.addAll(((ITransitionTarget)step).getInboundTransitions());
			}
			// Each boundary event gets a new factory-made transition from the step to the event.
			// It is recorded in the map so the caller can also add it to the event's inputs, which
			// lets paths through boundary events count as edges.
			if (step.getBoundaryEvents() != null) {
				for (IStep bondaryStep : step.getBoundaryEvents().values()) {
					ITransition shadowTransition = step.getParentContainer().getBpdFactory().newTransition();
					shadowTransition.setSource(step);
					shadowTransition.setTarget(bondaryStep);
					bTrannsitionBoundaryTransitions.put(bondaryStep, shadowTransition);
					outputs.add(shadowTransition);
				}
			}
		}		
	}
	
	/**
	 * Reports whether the container's master steps contain a directed loop. Steps with no outputs
	 * or no inputs are pruned until none are left to prune, and the result is true if any
	 * remaining step still has transitions. For example, A→B→A keeps both steps and gives true,
	 * while A→B→C is pruned from both ends and gives false.
	 */
	public static boolean containsCyclicGraph(IContainer startContainer) {
		Map<IStep, ITransition> bTrannsitionBoundaryTransitions = new HashMap<IStep, ITransition>();
		List<CyclicStep> collection = new LinkedList<CyclicStep>();
		for(IStep step : startContainer.getMasterStepsMap().values()) {
			collection.add(new CyclicStep(step, bTrannsitionBoundaryTransitions));
		}
		
		//add boundary transitions to the inputs.
		for (IStep step : bTrannsitionBoundaryTransitions.keySet())	{
			// A shadow transition becomes an input only for a boundary step that has its own
			// record in this container's master map.
			for (CyclicStep temp : collection) {
				if (temp.uid.equals(step.getUid())) {
					temp.inputs.add(bTrannsitionBoundaryTransitions.get(step));
				}
			}
		}
		
		removeNoneCyclicSteps(collection);
		return noMoreStepsOrTransitions(collection);
	}
	
	private static boolean noMoreStepsOrTransitions(List<CyclicStep> collection) {
		// An empty or null collection means everything was pruned, so there is no loop.
		if (collection == null || collection.size() == 0) {
			return false;
		}
		
		for (CyclicStep step : collection) {
			if (step.inputs.size() > 0 || step.outputs.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each pass removes steps with no outputs or no inputs and deletes the matching transitions
	 * from their neighbours, so pruning one step can expose another. The method recurses until a
	 * pass removes nothing; every pass that continues has removed at least one step, so the depth
	 * is bounded by the number of steps.
	 */
	private static void removeNoneCyclicSteps(List<CyclicStep> collection) {
		boolean stepRemoves = false;
		// Iterating over a copy lets the loop remove entries from collection without a
		// ConcurrentModificationException.
		LinkedList<CyclicStep> newList = new LinkedList<CyclicStep>(collection);
		for (CyclicStep step : newList) {
			//remove steps that have no outputs.
			if (step.outputs.size() == 0) {
				collection.remove(step);
				stepRemoves = true;
				// Removing this step's inbound transitions from their sources' outputs can leave
				// those sources without outputs, and they are pruned in this pass or the next.
				for (ITransition input : step.inputs) {
					for (CyclicStep potentialRemoval : collection) {
						if (potentialRemoval.outputs.contains(input)) {
							collection.get(collection.indexOf(potentialRemoval)).outputs.remove(input);
							stepRemoves= true;
						}
					}
				}
			}//remove steps that have no inputs.
			if (step.inputs.size() == 0) {
				collection.remove(step);
				stepRemoves = true;
				for (ITransition output : step.outputs) {
					for (CyclicStep potentialRemoval : collection) {
						if (potentialRemoval.inputs.contains(output)) {
							collection.get(collection.indexOf(potentialRemoval)).inputs.remove(output);
							stepRemoves = true;
						}
					}
				}				
			}
		}
		
		//keep iterating until no more are removed
		if (stepRemoves == false) {
			return;
		}
		else {
			removeNoneCyclicSteps(collection);
		}
	}
	

	//gather loop steps in the given container.
	public static List<IStep> gatherLoopSteps(IContainer container) {
		
		// Lists the steps whose outbound transitions close a loop in this container. It returns an
		// empty list at once if any child container holds a loop, or if every step has inbound
		// transitions.
		LinkedList<IStep> loopSteps = new LinkedList<IStep>();
		List<IStep> possibleStartSteps = new LinkedList<IStep>();
		
		// A start candidate is either a transition target with no inbound transitions or a step
		// that cannot be a transition target.
		for(IStep s : container.listSteps()) {
			if (s instanceof IContainer) {
				if (containsCyclicGraph((IContainer) s)) {
					return loopSteps;
				}
			}
			if (s instanceof ITransitionTarget) {
				ITransitionTarget tt = (ITransitionTarget)s;				
				if (tt.getInboundTransitions().size() == 0) {
					possibleStartSteps.add(s);
				}
			} else {
				possibleStartSteps.add(s);
			}

		}
		
		Set<IStep> traversedSteps = new HashSet<IStep>();

		if (possibleStartSteps.size() == 0 && container.listSteps().size() != 0) {
			//If there are steps but no possibleStartSteps then every step
			//is part of a loop.
			return loopSteps;
		}
		
		// All starts share one traversedSteps set, but getCyclicStep removes each step after
		// exploring it, so the set only ever holds the current path.
		for (IStep step : possibleStartSteps) {
			getCyclicStep(null, step, traversedSteps, loopSteps);
		}
		
		return loopSteps;
	}
	
	private static boolean checkCyclicStep(IStep step, Set<IStep> traversedSteps) {
		if (traversedSteps.contains(step)) {
			return true;
		}
		
		if (step instanceof ITransitionSource) {
			traversedSteps.add(step);
			ITransitionSource sourceStep = (ITransitionSource) step;
			List<ITransition> listTrans = sourceStep.getOutboundTransitions();
			for (ITransition trans : listTrans) {
				if (checkCyclicStep(trans.getTarget(), traversedSteps)) {
					return true;
				}
			}

			if (step.getBoundaryEvents() != null && step.getBoundaryEvents().isEmpty() == false) {
				Iterator itr = step.getBoundaryEvents().values().iterator();
				while (itr.hasNext()) {
					IStep boundary = (IStep) itr.next();
					for (ITransition trans : ((ITransitionSource) boundary).getOutboundTransitions()) {
						if (checkCyclicStep(trans.getTarget(), traversedSteps)) {
							return true;
						}
					}
				}
			}

			traversedSteps.remove(step);
		}
		return false;
	}

	/**
	 * Depth-first search that keeps the current path in traversedSteps. When step is already on
	 * the path, the edge from parent back to it closes a loop, and parent is recorded unless step
	 * itself is already in the list. For example, S→A→B→A records B. Steps that are not transition
	 * sources end a path.
	 */
	private static boolean getCyclicStep(IStep parent, IStep step, Set<IStep> traversedSteps, List<IStep> listCyclicSteps) {

		if (traversedSteps.contains(step) && listCyclicSteps.contains(step) == false && parent != null) {
			listCyclicSteps.add(parent);
			return true;

		}
		
		if (step instanceof ITransitionSource) {
			traversedSteps.add(step);
			ITransitionSource sourceStep = (ITransitionSource) step;
			List<ITransition> listTrans = sourceStep.getOutboundTransitions();
			for (ITransition trans : listTrans) {
				getCyclicStep(step, trans.getTarget(), traversedSteps, listCyclicSteps);
			}
			// Removing the step after its children lets a step reached again through a separate
			// branch be explored again instead of being reported as a loop.
			traversedSteps.remove(step);

		}
		return false;
	}
	
	/**
	 * Collects the start none-event steps that can reach this step by following inbound
	 * transitions backwards.
	 */
	public static void collectUpstreamNoneStartEventStep(IStep step, List<IStep> list) {
		collectUpstreamNoneStartEventStep( step, list, null);
	}

	private static void collectUpstreamNoneStartEventStep(IStep step, List<IStep> list, List<IStep> traversedSteps) {
		
		// The start test comes before the visited test, so a start step reached along two paths is
		// added twice.
		if (step instanceof INoneEventStep && ((INoneEventStep)step).isStartStep()) {
			list.add(step);
			return;
		}
		
		if (traversedSteps == null) {
			traversedSteps = new LinkedList<IStep>();
		}	
		// The visited list stops the walk from going around loops forever. LinkedList.contains
		// makes each check linear in the number of steps visited.
		if (traversedSteps.contains(step)) {
			return;
		}
		
		traversedSteps.add(step);		
		List<ITransition> inbounds = findInboundTransition(step);
		ListIterator<ITransition> itr = inbounds.listIterator();
		while (itr.hasNext()) {
			ITransition trans = itr.next();
			
			collectUpstreamNoneStartEventStep(trans.getSource(), list, traversedSteps);					
		}		
	}
	
	
	/**
	 * Collects the receive steps that are nearest upstream of this step on each backward path. If
	 * the step itself is a receive step, only it is added.
	 */
	public static void collectUpstreamReceiveStep(IStep step, List<IReceiveStep> list) {
		collectUpstreamReceiveStep( step, list, null);
	}
	
	private static void collectUpstreamReceiveStep(IStep step, List<IReceiveStep> list, List<IStep> traversedSteps) {
		
		if (step instanceof IReceiveStep) {
			list.add((IReceiveStep) step);
			return;
		}
		
		if (traversedSteps == null) {
			traversedSteps = new LinkedList<IStep>();
		}	
		if (traversedSteps.contains(step)) {
			return;
		}
		
		traversedSteps.add(step);		
		List<ITransition> inbounds = findInboundTransition(step);
		ListIterator<ITransition> itr = inbounds.listIterator();
		while (itr.hasNext()) {
			ITransition trans = itr.next();
			ITransitionSource source = trans.getSource();
			// A receive source is added without recursing, so the walk never looks past the first
			// receive step on a path. A receive step reached along more than one path is added
			// more than once.
			if (source instanceof IReceiveStep) {
				list.add((IReceiveStep)source);
			} else {
				collectUpstreamReceiveStep(source, list, traversedSteps);
			}
		}		
	}
	
	/**
	 * Raises a trailing "_number" suffix by one, or appends "_1". For example, "Task_3" becomes
	 * "Task_4", "Task" becomes "Task_1", "Task_x" becomes "Task_x_1", and "Task_" becomes
	 * "Task__1". An underscore at index 0 does not count, so "_5" becomes "_5_1".
	 */
	public static String incrementName(String string) {
		int ind = string.lastIndexOf('_');
		String resultString;
		if (ind > 0) {
			String strVal = string.substring(ind + 1);
		
			try {
				int intVal = Integer.parseInt(strVal);
				resultString = string.substring(0, ind + 1) + (intVal + 1);
				
			}
			catch (NumberFormatException e) {
				resultString = string + "_1";
			}
		}
		else {
			resultString = string + "_1";
		}

		return resultString;		
		
	}

	
	/**
	 * Returns the location of the step's parent: for a non-canvas pool, the location of that
	 * pool's reference step in the canvas pool; for any other parent node, its own location. It
	 * returns null for a null step, the canvas pool, a pool with no reference step, or a parent
	 * that is not an INode.
	 */
	public static Point getParentCoordinates(IStep step2) {
		
		if (step2 == null) {
			return null;
		}
		IContainer parentContainer = step2.getParentContainer();
		if (parentContainer != null) {
	
			if (parentContainer instanceof IPoolStep) {
				String aaa = ((IPoolStep)parentContainer).getName();
				String www="test";
			}
			if (parentContainer instanceof IPool) {
				
				// Identity comparison: only the canvas pool object itself counts.
				if (parentContainer == parentContainer.getBusinessProcessDiagram().getCanvasPool()) { 
					return null;
				}
				IPoolStep poolRefStep = getPoolReference((IPool)parentContainer);
				if (poolRefStep == null) {
					return null;
				}
				return poolRefStep.getLocation();

			}
			
			if (parentContainer instanceof INode) return ((INode)parentContainer).getLocation();
			
			return null;
		}
		return null;
	}
	
	/**
	 * Finds the pool reference step in the canvas pool whose pool has the same getPoolName as
	 * subpool. The first match in the canvas master map is returned, or null if none matches.
	 */
	public static IPoolStep getPoolReference(IPool subpool) {
		
		if (subpool == null) {
			return null;
		}
		IPoolStep poolStep = null;
		String subPooledName = subpool.getPoolName();
		String subPoolName2 = subpool.getName();
		String subPoolNameString = subpool.getUid().toString();
		Map poolMap = subpool.getBusinessProcessDiagram().getCanvasPool().getMasterStepsMap();
		
		Iterator itr = poolMap.keySet().iterator();
		while (itr.hasNext()) {
			IUid tempUid = (IUid) itr.next();
			IStep s = (IStep) poolMap.get(tempUid);
			if (s instanceof IPoolStep) {
				IPoolStep tempPoolStep = (IPoolStep) s;
				String tempString1 = tempPoolStep.getName();
				String tempString2 = tempPoolStep.getPool().getName();
				String tempString3 = tempPoolStep.getPool().getPoolName();
				
				if (subPooledName.equals(tempPoolStep.getPool().getPoolName())) {
					poolStep = tempPoolStep;
					break;
				}
			}

		}
		
		return poolStep;
		
	}

	
	//adds (that is: makes a bounding box containing) two areas of 2-dimensional space; the format of these
	//spaces are [ x-Coordinate , y-Coordinate , width , height ]; the resultant area is returned: 
	public static int[] addAreas(int[] finalArea, int[] unionArea) {
		int finalAreaX = finalArea[0];
		int finalAreaY = finalArea[1];
		int finalAreaWidth = finalArea[2];
		int finalAreaHeight = finalArea[3];

		int newAreaX = unionArea[0];
		int newAreaY = unionArea[1];
		int newAreaWidth = unionArea[2];
		int newAreaHeight = unionArea[3];
		
		// Worked example: [0,0,10,10] and [5,5,10,10] give max corner (15,15) and min corner
		// (0,0), so the result is [0,0,15,15].
		int maxX = Math.max(finalAreaX + finalAreaWidth, newAreaX + newAreaWidth);
		int maxY = Math.max(finalAreaY + finalAreaHeight, newAreaY + newAreaHeight);
		
		int minX = Math.min(finalAreaX, newAreaX);
		int minY = Math.min(finalAreaY, newAreaY);
		
		return new int[] {minX, minY, maxX - minX, maxY - minY};	
	}

	/**
	 * The rectangle is half-open: the left and top edges are inside, the right and bottom edges
	 * are not. For [0,0,10,10], the point (9,9) is inside and (10,5) is outside.
	 */
	public static boolean isPointInRectangle(int[] rectangle, Point point) {
		//return whether or not a point is within a rectangle, whose format is [ x-Coordinate , y-Coordinate , width , height ]:
		return point.y >= rectangle[1] && point.y < rectangle[1] + rectangle[3] && 
				point.x >= rectangle[0] && point.x < rectangle[0] + rectangle[2];
	}

	/**
	 * Finds the master step whose uid toString() equals stepId. If it is a receive step that
	 * allows a synchronous reply, its reply document type is returned; otherwise the result is
	 * null.
	 */
	public static String getSynchronousReplyDocType(IPool pool, String stepId) {
			
		if (pool == null) {
			return null;
		}
		
		Map masterSteps = pool.getMasterStepsMap();
		if (masterSteps == null || masterSteps.isEmpty() == true) {
			return null;
		}
		
		Iterator it = masterSteps.keySet().iterator();
	
		while (it.hasNext() == true) {
	
			IUid inUid = (IUid) it.next();
			String uid = inUid.toString();
			if (stepId.equals(uid) == false) {
				continue;
			}
			IStep step = (IStep) masterSteps.get(inUid);
			if (step == null) {
				return null;
			}
			if (step instanceof IReceiveStep && ((IReceiveStep) step).allowsSynchronousReply()) {
				return ((IReceiveStep) step).getSynchronousReplyDoc();
			}
		}
		
		return null;
	}
	
	/**
	 * Appends one more than the highest number already used after the trimmed base text in any
	 * step name across all pools. For example, base "Task" with names "Task 2", "Task7" and "Task
	 * x" gives "Task8". Without matches it gives "Task1". A null diagram returns the text
	 * untrimmed.
	 */
	public static String uniqueDefaultName(IBusinessProcessDiagram bpd, String defaultNameText)
	{
		if (bpd==null)
			return defaultNameText;
		defaultNameText = defaultNameText.trim();
		Integer increment = new Integer(1);
		Collection pool = bpd.listPools();
		Iterator iter = pool.iterator();
		List numbers = new ArrayList();
		while (iter.hasNext())
		{
			IPool p = (IPool)iter.next();
			Collection steps = p.getMasterStepsMap().values();
			Iterator iterSteps = steps.iterator();
			while (iterSteps.hasNext())
			{
				IStep s = (IStep)iterSteps.next();
				String name = s.getName();
				if (name != null)
				{
					// The prefix test is case-sensitive. A name equal to the base leaves an empty
					// ending, which fails to parse and is ignored.
					if (name.startsWith(defaultNameText))
					{
						String ending = name.substring(defaultNameText.length()).trim();
						try
						{
							Integer number = new Integer(ending);
							numbers.add(number);
						}
						catch (NumberFormatException e)
						{
							//ignore
						}
					}
				} // if (name != null)
			} // while (iterSteps.hasNext())
		} // while (iter.hasNext())
		//get largest number
		Object[] array = new Integer[numbers.size()];
		array = numbers.toArray(array);
		// Sorting puts the largest parsed number last. A negative suffix such as "Task-3" also
		// parses and can be the largest when it is the only match.
		Arrays.sort(array);
		if (array.length > 0)
		{
			increment = new Integer(((Integer)array[array.length-1]).intValue() + 1);	
		}
		
		String result = defaultNameText + increment.toString();
		return result;
	}
	
	/**
	 * Same numbering rule as uniqueDefaultName, applied to the names of the config's stages.
	 */
	public static String uniqueDefaultStageName(IBusinessProcessConfig config, String defaultNameText)
	{
		if (config==null)
			return defaultNameText;
		defaultNameText = defaultNameText.trim();
		Integer increment = new Integer(1);
		Collection stages = config.getStages();
		Iterator iter = stages.iterator();
		List numbers = new ArrayList();
		while (iter.hasNext())
		{
			IStage s = (IStage)iter.next();
			String name = s.getName();
			if (name.startsWith(defaultNameText))
			{
				String ending = name.substring(defaultNameText.length()).trim();
				try
				{
					Integer number = new Integer(ending);
					numbers.add(number);
				}
				catch (NumberFormatException e)
				{
					//ignore
				}
			}
		} // while (iter.hasNext())
		//get largest number
		Object[] array = new Integer[numbers.size()];
		array = numbers.toArray(array);
		Arrays.sort(array);
		if (array.length > 0)
		{
			increment = new Integer(((Integer)array[array.length-1]).intValue() + 1);	
		}
		
		String result = defaultNameText + increment.toString();
		return result;		
	}
	
	/**
	 * Returns a list of all steps in the given pool that reside within the given swimlane
	 * @param pool the pool containing the swimlane
	 * @param swimlane the swimlane to look in
	 * @return the steps inside the swimlane, or null if they can't be determined
	 */
	public static List<IStep> getStepsInSwimlane(IPool pool, ISwimlane swimlane) {

		if (pool == null || swimlane == null) {
			return null;
		}
		
		// Any missing input along the way (size, pool reference, its location, swimlanes or steps)
		// makes the method return null, not an empty list.
		Dimension swimlaneSize = swimlane.getSize();
		if (swimlaneSize == null) {
			return null;
		}
		
		// We need to get the location of the pool's reference step in the canvas pool
		IPoolStep poolReference = getPoolReference(pool);
		if (poolReference == null) {
			return null;
		}
		
		Point refStepLocation = poolReference.getLocation();
		if (refStepLocation == null) {
			return null;
		}
		
		// calculate how many pixels the swimlane is offset from the left or top of the pool
		// and the width and height of the swimlanes
		List swimlanes = pool.listSwimlanes();
		if (swimlanes == null || swimlanes.isEmpty() == true) {
			return null;
		}
		
		int swimlaneWidth = swimlaneSize.width;
		int swimlaneHeight = swimlaneSize.height;
		int swimlaneXOffset = 0;
		int swimlaneYOffset = 0;
		// The offset is the summed width and height of the lanes listed before the target lane,
		// which is found by identity. If the target lane is not in the list, every lane is summed.
		for (Iterator i = swimlanes.iterator(); i.hasNext(); ) {
			ISwimlane sl = (ISwimlane)i.next();
			Dimension size = sl.getSize();
			if (sl == null) {
				continue;
			}
			else if (sl == swimlane) {
				break;
			}
			swimlaneXOffset += size.width;
			swimlaneYOffset += size.height;
		}
		
		// find all of the steps whose location puts them inside of the given swimlane
		List steps = pool.listSteps();
		if (steps == null || steps.isEmpty() == true) {
			return null;
		}
		
		List<IStep> swimlaneSteps = new ArrayList<IStep>();		
		
		// Horizontal pools use a vertical band and vertical pools use a horizontal band, so only
		// one of the two offsets matters.
		boolean isHorizontal = (pool.getOrientation()).equals(IPool.Orientation.HORIZONTAL);
		
		for (Iterator i = steps.iterator(); i.hasNext(); ) {
			IStep s = (IStep) i.next();
			if (s == null) {
				continue;
			}
			Point stepLocation = s.getLocation();
			if (stepLocation == null) {
				continue;
			}
			
			if (isHorizontal == true) { 
				// Example: lane heights 100 and 80 with the second lane as the target give the
				// band y 100 to 179, so a step at y=150 is included and one at y=180 is not.
				if (stepLocation.y >= swimlaneYOffset && stepLocation.y < (swimlaneYOffset + swimlaneHeight)) {
					swimlaneSteps.add(s);
				}
			}
			else {
				if (stepLocation.x >= swimlaneXOffset && stepLocation.x < (swimlaneXOffset + swimlaneWidth)) {
					swimlaneSteps.add(s);
				}
			}
		}
		return swimlaneSteps;
	}

	/**
	 * Requires both extended properties to be non-blank and returns the second one with a leading
	 * "uddi:" removed. For example, "uddi:abc" becomes "abc".
	 */
	public static String getCsUniqueID(IBusinessProcessDiagram bpd) {		
		if (bpd == null) {			
			return null;
		}		
		String model_guid = bpd.getExtendedProperty("aris_model_guid");		
		if (model_guid == null || model_guid.trim().length() == 0) {			
			return null;
		}
		String uddi_csid = bpd.getExtendedProperty("aris_model_csid");		
		if (uddi_csid == null || uddi_csid.trim().length() == 0) {			
			return null;
		}
		String retval = uddi_csid;
		if (retval != null && retval.startsWith("uddi:")) {
			retval = retval.substring("uddi:".length());
		}
		return retval;
	}

	public static String getSubflowID(IBusinessProcessDiagram bpd) {
		
		if (bpd == null) {			
			return null;
		}
		// The property value is returned as is, and may be null.
		String sid = bpd.getExtendedProperty("ARIS_SUBFLOW_ID");		
		return sid;
	}

	/**
	 * Only invoke steps carry this value, and a leading "uddi:" is removed as in getCsUniqueID.
	 */
	public static String getChildProcessCSID(IStep step) {
		if (step == null || step instanceof IInvokeStep == false) {
			return null;
		}
		
		String childCsid = step.getExtendedProperty("ARIS_CHILD_PROCESS_CSID");
		if (childCsid == null) {
			return null;
		}
		if (childCsid != null && childCsid.startsWith("uddi:")) {
			childCsid = childCsid.substring("uddi:".length());
		}
		return childCsid;
	}
	
	/**
	 * Case-insensitive membership test; getUniqueStepLabelMap uses it so that names differing only
	 * in case count as the same.
	 */
	private static boolean containsStringIgnoreCase(List<String> list, String string) {
		for (Iterator i = list.iterator(); i.hasNext(); ) {
			String next = (String)i.next();
			if (next.equalsIgnoreCase(string) == true) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Maps each non-pool-reference step in the internal pool to a label. A name kept unchanged
	 * must not match any other name ignoring case. Names that do match get "_" plus the uid
	 * string, and a null or blank name is replaced by the uid string. For example, "Task", "task"
	 * and "End" become "Task_<uid>", "task_<uid>" and "End".
	 */
	public static Map<IUid, String> getUniqueStepLabelMap(IBusinessProcessDiagram bpd) {
		
		Map<IUid, String> map = new HashMap<IUid, String>();

		if (!map.isEmpty() || bpd == null) {
			return map;
		}

		IPool internalPool = getAnInternalPool(bpd);

		List<String> singleName = new LinkedList<String>();
		List<String> duplicateName = new LinkedList<String>();

		// figure out which step names are duplicated.
		for (IStep step : internalPool.getMasterStepsMap().values()) {
			if (step instanceof IPoolStep) {
				continue;
			}
			String name = step.getName();
			if (name != null && name.equals("") == false) {

				// The first time a name appears (ignoring case) it goes into singleName; any later
				// matching name is recorded as a duplicate.
				if (containsStringIgnoreCase(singleName, name) == false) {
					singleName.add(name);
				} else {
					if (duplicateName.contains(name) == false) {
						duplicateName.add(name);
					}
				}
			}
		}

		// add the duplicated steps to the list with unique names.
		for (IStep step : internalPool.getMasterStepsMap().values()) {

			if (step instanceof IPoolStep) {
				continue;
			}
			String name = step.getName();
			if (name != null && name.equals("") == false) {
				// Duplicates are checked ignoring case, so every spelling of a shared name is
				// suffixed, including the first one seen.
				if (containsStringIgnoreCase(duplicateName, name) != false) {
					name = name + "_" + step.getUid().toString();
				}
			} else { // blank name can't be unique
				name = step.getUid().toString();
			}

			map.put(step.getUid(), name);
		}
		
		return map;
		
	}

	/**
	 * A container step that is not a pool counts as a subprocess.
	 */
	public static boolean isSubprocessStep(IStep step) {
		
			if (step instanceof IContainerStep && step instanceof IPool == false) {
				return true;
			}
			return false;

	}
	/**
	 * For each message event in the internal pool, adds the output type and then the input type.
	 * Null types are added as they are.
	 */
	public static List<QName> getAllDocumentTypes(IBusinessProcessDiagram bpd) {
		List<IStep> allSteps = BpdUtil.getAllInternalPoolSteps(bpd);

		// use a list since we'll want to know whether the same DT appears
		// multiple times.
		List<QName> results = new LinkedList<QName>();

		for (IStep step : allSteps) {
			if (step instanceof IEvent) {
				IEvent event = (IEvent) step;
				if (event.getEventFlavor().equals(IEvent.EventFlavor.MESSAGE) == true) {				
					QName outputType = ((IEvent) step).getOutputMessageType();
					QName inputType = ((IEvent) step).getInputMessageType();
					results.add(outputType);
					results.add(inputType);
				}
			}

		}
		
		return results;
	}
	
	/**
	 * Returns the first receive step in a non-external pool whose event type is START, whose
	 * flavor is MESSAGE, and whose type passes isStartStep. The order depends on the pool set and
	 * each pool's listSteps.
	 */
	public static IReceiveStep getProcessTriggeringStartMsgEvent(IBusinessProcessDiagram bpd) {		
		
		for (Object obj : bpd.listPools()) {
			IPool pool = (IPool) obj;
			if (pool == null) continue;

			if (pool.isExternal() == false) {
				Collection steps = pool.listSteps();
				for (Object stepObj : steps) {
					if (stepObj instanceof IReceiveStep) {
						IReceiveStep aStep = (IReceiveStep) stepObj;
						
						
						IEvent.EventType etype = aStep.getEventType();
						
						if (etype == IEvent.EventType.START && aStep.getEventFlavor() == IEvent.EventFlavor.MESSAGE && IEvent.EventType.isStartStep(etype)) {
							
							return aStep;
							
						}
					}
				}

			}
		}
		
		return null;
	}
	
	/**
	 * Returns the diagram's logical data items that no step, message type or diagram-level input
	 * or output refers to, leaving out items of type pub.dbo:ProcessInfo. A null diagram or a
	 * diagram with no items gives null, not an empty list.
	 */
	public static List<ILogicalDataItem> getRedundantDataItems(IBusinessProcessDiagram bpd) {
		
		if (bpd == null) {
			return null;
		}
		List<ILogicalDataItem> listDataItems = bpd.listLogicalDataItems();
		if (listDataItems == null || listDataItems.isEmpty()) {
			return null;
		}
		
		List<ILogicalDataItem> resultList = new ArrayList<ILogicalDataItem>();
		
		Iterator itrPools = bpd.listPools().iterator();
		Set<ILogicalDataItem> usedDataItems = new HashSet<ILogicalDataItem>();
		while (itrPools.hasNext() == true) {
			IPool pool = (IPool) itrPools.next();
			if (pool == null) continue;
			
			collectUnusedDataItem(pool, usedDataItems, bpd);
		}
		
		for (ILogicalDataItem item : listDataItems) {
			if (item != null) {
				QName type = item.getType();
				
				if (type != null && type.equals(new QName("pub.dbo", "ProcessInfo")) == true) {
					//skip pub.dbo:ProcessInfo
					continue;
				}
				
				if (usedDataItems.contains(item) == false) {
					resultList.add(item);
				}
			}
		}

		
		return resultList;
	}

	/**
	 * Adds to usedDataItems every item that a step at any depth under the container reads or
	 * writes. Message types count through getNameFromType. The diagram's own inputs and outputs
	 * are added once per container visited, and the set keeps each item once.
	 */
	static void collectUnusedDataItem(IContainer startContainer, Set<ILogicalDataItem> usedDataItems, IBusinessProcessDiagram canvasBpd) {		
		
		Collection steps = startContainer.listSteps();
		for (Object obj: steps) {
			IStep step = (IStep) obj;
			if (step == null) continue;	
			
			if (step instanceof IContainer) {
				// Recursing first covers steps inside subprocesses before this step's own data.
				collectUnusedDataItem((IContainer)step, usedDataItems, canvasBpd);
			}
			
			if (step.listInputLogicalData() != null && step.listInputLogicalData().isEmpty() == false) {
				usedDataItems.addAll(step.listInputLogicalData());
			}
			if (step.listOutputLogicalData() != null && step.listOutputLogicalData().isEmpty() == false) {
				usedDataItems.addAll(step.listOutputLogicalData());
			}
			if (step.getOutputMessageType() != null) {
				ILogicalDataItem item = canvasBpd.getLogicalDataItem(getNameFromType(step.getOutputMessageType()));
				if (item != null) {
					usedDataItems.add(item);
				}
			}
			if (step.getInputMessageType() != null) {
				ILogicalDataItem item = canvasBpd.getLogicalDataItem(getNameFromType(step.getInputMessageType()));
				if (item != null) {
					usedDataItems.add(item);
				}
			}
		}
		
		List diagramInputs = canvasBpd.listInputLogicalData();
		if (diagramInputs != null && diagramInputs.isEmpty() == false) {
			usedDataItems.addAll(diagramInputs);
		}

		List diagramOutputs = canvasBpd.listOutputLogicalData();
		if (diagramOutputs != null && diagramOutputs.isEmpty() == false) {
			usedDataItems.addAll(diagramOutputs);
		}		
		
	}
	
	/**
	 * Keeps only the local part and puts it in ProcessNamespace, so QName("urn:x", "Order")
	 * becomes ProcessNamespace:Order. Types that differ only in namespace map to the same logical
	 * data item.
	 */
	static QName getNameFromType(QName messageType) {
		
		if (messageType == null) return null;
		
		QName logicalDataItemQName = new QName("ProcessNamespace", messageType.getLocalPart());
		return logicalDataItemQName;
	}
}
