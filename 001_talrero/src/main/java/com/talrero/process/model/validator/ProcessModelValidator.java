/*
 * Checks a business process diagram for modelling problems and records each finding as a
 * ModelErrorInfo of type ERROR or WARNING in a list that callers read through getModelErrors.
 * validate drives the work. validateSteps first checks process-wide settings and stages, then
 * passes every step of each non-external pool through common, boundary-event, type-specific,
 * input/output, join and correlation checks, and ends with graph-wide checks for a BOOLEAN_OR join
 * combined with a loop. Each check returns false on an error, while warnings leave its result
 * unchanged. The protocol and refProcProtocol fields are filled while steps are visited and
 * compared only at the end, so that comparison must follow the step walk.
 */
package com.talrero.process.model.validator;

import com.talrero.expression.IExpression;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IContainerStep.ContainerType;
import com.talrero.process.model.IErrorEventStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IEventProtocol;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IInvokeStep.InvokeSubType;
import com.talrero.process.model.IInvokeStep.InvokeType;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.INoneEventStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReceiveStep.ReceiveProtocol;
import com.talrero.process.model.IReceiveStep.ReceiveType;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.ISignalEventStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITimeout;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.IWmExpressionRow;
import com.talrero.process.model.Messages;
import com.talrero.process.model.validator.ModelErrorInfo.ErrorType;
import com.talrero.process.model.validator.ModelErrorInfo.StepType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

/**
 * ProcessModelValidator validates a business process model and collects
 * the model errors found.
 */

public class ProcessModelValidator
{

   /**
    * The diagram under validation. It stays null after the no-argument constructor, and
    * validateSteps then returns false without recording any message.
    */
   IBusinessProcessDiagram bpd = null;
   /**
    * Result of the most recent validate call; calling validateSteps on its own does not update it.
    */
   boolean valid = true;
   /**
    * Every message found, errors and warnings alike, in the order the checks run. validate never
    * clears it, so repeated calls on one instance append to the earlier results.
    */
   ArrayList<ModelErrorInfo> modelErrors = null;
   boolean needErrorDetails = false;
   /**
    * Receive protocol of the first visited step whose protocol is not SIMPLESERVICE. Later steps
    * must match it, and validateReferencedProcessProtocol compares referenced processes against
    * it.
    */
   ReceiveProtocol protocol = null;
   /**
    * Catch-event protocol declared for each referenced-process invoke step. validateCallActivity
    * creates and fills it lazily while steps are visited, and validateReferencedProcessProtocol
    * reads it afterwards.
    */
   Map<IStep, ReceiveProtocol> refProcProtocol = null;

   public ProcessModelValidator(IBusinessProcessDiagram bpd)
   {
      this.bpd = bpd;
      modelErrors = new ArrayList<ModelErrorInfo>();
      valid = true;
   }

   /**
    * Leaves bpd null, so validateSteps returns false at once.
    */
   public ProcessModelValidator()
   {
      modelErrors = new ArrayList<ModelErrorInfo>();
      valid = true;
   }

   /**
    * Resets valid and combines the step walk with the process-wide check. Because &&
    * short-circuits, validateProcessWideProperties runs here only when validateSteps succeeded,
    * and the stored result is what isValid later returns.
    */
   public boolean validate()
   {
         valid = true;
         valid = validateSteps();
         valid = valid && validateProcessWideProperties();
         return valid;
   }
   
   /**
    * Runs each stage's own validate, which writes its explanation into the buffer. A failure
    * records that text as an ERROR with the stage name as model id, and the remaining stages are
    * still checked after one fails.
    */
   private boolean validateStages(){
	   
	   boolean stageValidation = true;
	   
	   Set<IStage> stages = this.bpd.getBusinessProcessConfig().getStages();
	   Iterator<IStage> itr = stages.iterator();
	   while(itr.hasNext()){
		   IStage stage = itr.next();
		   StringBuffer sbOUt = new StringBuffer();
		   if(!stage.validate(sbOUt)){
			   addStepErrorMsg(null, sbOUt
					   .toString(), stage.getName(), null, ModelErrorInfo.ErrorType.ERROR);
			   stageValidation = false;   
		   }
	   }
	   
	   return stageValidation;
   }

   /**
    * @return boolean
    */
   public boolean validateSteps()
   {
      // foundErrors gathers failures across all checks, so every problem is reported before the
      // method returns instead of stopping at the first one.
      boolean foundErrors = false;
      if (bpd == null)
         return false;

      Set pools = bpd.listPools();
      
      // A failed process-wide check ends validation at once and no step is checked. Its own
      // message has already been recorded.
      if(! validateProcessWideProperties()) return false;
      // A bad calendar time in the process timeout marks the run as failed but lets the step walk
      // continue.
      if (! validateProcessWidePropertyErrors())
       foundErrors = true;	 
      
      // validate the stage definitions
      if(! validateStages()){ 
         foundErrors = true;
      }
      
      // Once set, receiveProtocolChecked keeps later receive steps out of the JMS process-id
      // check. Which receive comes first depends on the iteration order of the pool's step map.
      boolean receiveProtocolChecked = false;
      boolean isJmsProtocol = false;
      boolean atLeastOneStep = false;
      boolean isEdaProtocol = false;
      String httpsError = "";
      // Only non-external pools are walked. Names and start-event scopes are tracked per pool, so
      // the same step name in two pools is not grouped.
      for (Iterator iter = pools.iterator(); iter.hasNext();)
      {
         IPool pool = (IPool) iter.next();
         
         // don't validate external pools
         if (pool.isExternal())
            continue;
         
         // step ids keyed by step name
         Hashtable nameMap = new Hashtable();
         String poolName = pool.getName();
         // Reports a second none start event inside one container.
         if (! this.validateSingleNoneStartEventPerScope(pool))
            foundErrors = true;
         
         Collection c = pool.getMasterStepsMap().values();
         for (Iterator iterator = c.iterator(); iterator.hasNext();)
         {
            atLeastOneStep = true;
            IStep step = (IStep) iterator.next();
            
            // Adds only a warning, so its outcome does not touch foundErrors.
            validateThrowEventsInContainerHaveSameLogicalServer(step);
            
            // A thrown document with no matching upstream data adds a warning, and the step is
            // still reported valid.
            if (! this.validateThrowDocumentExistsUpstream(step))
               foundErrors = true;
             
            // A boundary event must be registered under some step of its own parent container.
            if (! this.validateBoundaryEventHasParent(step))
               foundErrors = true;

            // None END events and invoke sends using EDA are exempt from the single-protocol rule;
            // the empty branch does nothing for them.
            if ((step instanceof INoneEventStep && ((INoneEventStep) step)
                  .getEventType().equals(IEvent.EventType.END)) ||
                  (step instanceof IInvokeSendStep && ((IInvokeSendStep) step)
                        .getReceiveProtocol() != null &&((IInvokeSendStep) step)
                        .getReceiveProtocol().equals(ReceiveProtocol.EDA)) ||
                        pool.isExternal())
            {
            }
            else
            {
               // The protocol comes from IReceiveStep when the step is one, otherwise from
               // IEventProtocol. Other steps have no protocol and are not compared.
               com.talrero.process.model.IReceiveStep.ReceiveProtocol currentStepReceiveProtocol = null;
               if(step instanceof IReceiveStep)
               {
                  currentStepReceiveProtocol = ((IReceiveStep) step).getReceiveProtocol();
               }
               else if(step instanceof IEventProtocol){
                  currentStepReceiveProtocol = ((IEventProtocol) step).getReceiveProtocol();
               }
               // SIMPLESERVICE never sets the shared protocol and never conflicts with it. For
               // steps using JMS, SIMPLESERVICE and EDA in that order, protocol becomes JMS, the
               // SIMPLESERVICE step is ignored, and the EDA step gets MustHaveSameProtocol.
               if (currentStepReceiveProtocol != null &&
                      !currentStepReceiveProtocol.equals(ReceiveProtocol.SIMPLESERVICE))
               {
                  if (protocol == null)
                     protocol = currentStepReceiveProtocol;
                  else if (! currentStepReceiveProtocol.equals(protocol))
                  {
                     addStepErrorMessage(step,Messages.getString("ProcessModelValidator.error.MustHaveSameProtocol"));
                     foundErrors = true;
                  }
               }
            }
              
            // An invoke send over SIMPLESERVICE needs the uid of the step that replies to it; a
            // null reply-to uid records an error.
            if ((step instanceof IInvokeSendStep)
                  && ((IInvokeSendStep) step).getReceiveProtocol() != null
                  && ((IInvokeSendStep) step).getReceiveProtocol().equals(
                        ReceiveProtocol.SIMPLESERVICE))
            {
               IInvokeSendStep invokeSend = (IInvokeSendStep) step;
               IUid synchReply = invokeSend.getReplyToStepUid();
               if (synchReply == null)
               {
                  addStepErrorMessage(step,Messages.getString("ProcessModelValidator.error.ReplyToForWSSend"));
                  foundErrors = true;
               }
            }
               
            if (step instanceof IReceiveStep
                  && !pool.isExternal())
            {
               // only the first receive step found is checked
               if ( ! receiveProtocolChecked)
               {
                  // A first receive using JMS triggers the process-id check. EDA is only noted.
                  if (((IReceiveStep) step).getReceiveProtocol().equals(ReceiveProtocol.JMS))
                  {
                     isJmsProtocol = true;
                     if (! validateJMSReceiveSteps((IReceiveStep) step))
                        foundErrors = true;
                  }
                  else if (((IReceiveStep) step).getReceiveProtocol().equals(ReceiveProtocol.EDA))
                     isEdaProtocol = true;
                  receiveProtocolChecked = true;
               }
            }

            if (step instanceof IReceiveStep)
            {
               // An adapter-notification receive must lead somewhere. A null or empty outbound
               // list records an error keyed by the step uid.
               if ( ((IReceiveStep)step).getReceiveType().equals(ReceiveType.ADAPTERNOTIFICATION) ) 
               {	
            	   IReceiveStep receiveStep = ((IReceiveStep) step);
            	   
            	   boolean adapterNotificationTranExists = false;
                   if ( (receiveStep.getOutboundTransitions() == null) || 
                	    (receiveStep.getOutboundTransitions().size() == 0)  ) 
                   {
                      	adapterNotificationTranExists = false;
                   }
                   else{
                	   	adapterNotificationTranExists = true;
                   }
                   
                   if(adapterNotificationTranExists == false){
               		addStepErrorMsg(step, Messages
						.getString("ProcessModelValidator.error.AdapterNotification"), step.getUid().getValue(), null, ModelErrorInfo.ErrorType.ERROR);
            		foundErrors = true;
                   }

               }
               
               IReceiveStep iReceiveStep = ((IReceiveStep) step);
               // Plain intermediate catch or throw message events, but not invoke receives, need
               // at least one inbound and one outbound transition. Otherwise an error naming the
               // step is recorded.
               if(!(iReceiveStep instanceof IInvokeReceiveStep) && 
                   (iReceiveStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH) ||
                    iReceiveStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)))
               {
            	  List inTrans = iReceiveStep.getInboundTransitions();
            	  List outTrans = iReceiveStep.getOutboundTransitions();
            	  if(inTrans.size()==0||outTrans.size()==0)
	               {
	                  addStepErrorMsg(step, Messages
                                 .getString("ProcessModelValidator.error.InvalidIntermediateMessageEvent",
                                       new String[] { step.getName() }), step.getUid().getValue(), null,
                                 ModelErrorInfo.ErrorType.ERROR);
	                  foundErrors = true;
	               }
               }
            }

            // Checks that apply to pool steps as well: logical server, boundary events, none
            // events and user-task warnings.
            boolean stepIsValid = validateStep(step);
            if (stepIsValid == false)
            {
               foundErrors = true;
            }
            // Pool steps are excluded from the name grouping and from every check inside this
            // block.
            if (!(step instanceof IPoolStep))
            {
               // look for duplicate step names
               String stepName = step.getName();
               // Groups uids by step name, and a repeated name extends the stored value with a
               // comma. Two steps named "Review" with uids a1 and b2 leave "a1,b2".
               if (nameMap.get(stepName) == null)
               {
                  nameMap.put(stepName, step.getUid().getValue());
               }
               else
               {
                  String existingStepId = (String) nameMap.get(stepName);
                  nameMap.put(stepName, existingStepId + "," + step.getUid().getValue());
               }
               if (!pool.isExternal())
               {
               	// Start events other than none start events may only sit directly inside a pool or
               	// a pool step.
               	boolean validFlag = validateStartEventNotAllowedInContainer(step);
               	if(!validFlag)
               	{
               		foundErrors = true;
               	}
               	//Add warning message for Legacy Subprocess
               	if ((step instanceof IContainerStep) && ((IContainerStep)step).getContainerType().equals(ContainerType.LEGACY_WEBM_SUBPROCESS))
                {
               		// A legacy subprocess container gets a warning only, so the result is
               		// unaffected.
               		addStepErrorMsg(step, Messages
                        .getString("ProcessModelValidator.1"), step.getUid().getValue(), null,
                        ModelErrorInfo.ErrorType.WARNING);
                }
               	// Type-specific checks. validateCallActivity runs inside them and fills
               	// refProcProtocol for the final protocol comparison.
               	validFlag = validateStepSpecificProperties(step);
               	if(!validFlag)
               	{
               		foundErrors = true;
               	}
               	
               	// Reports inputs that no upstream step provides; this records warnings only.
               	validFlag = validateStepInputsOutputs(step);
               	if(!validFlag)
               	{
               		foundErrors = true;
               	}
               	
               	// Join rules for transition targets with several inbound transitions.
               	validFlag = validateJoins(step);
               	if(!validFlag)
               	{
               		foundErrors = true;
               	}
               	
               	// Warns about intermediate catch receives that have no correlation, and never
               	// fails.
               	validFlag = validateCorrelation(step);
               	if(!validFlag)
               	{
               		foundErrors = true;
               	}
               }
            }
         }
         
      }

      // An empty diagram, or one whose steps are all in external pools, fails with NoSteps.
      if (atLeastOneStep == false)
      {
         foundErrors = true;
         addStepErrorMsg(null, Messages
                 .getString("ProcessModelValidator.error.NoSteps"), null, null,
                 ModelErrorInfo.ErrorType.ERROR);
      }
      
      //Validation for NOT having both SYNCHRONIZED join and LOOP
      if(this.containsSynchronizedJoin() && this.containsLoop()){
   		// containsSynchronizedJoin looks for any BOOLEAN_OR join and containsLoop for a cycle
   		// reachable from a start event. Both scan every pool, external ones included.
   		foundErrors = true;
  		addStepErrorMsg(null, Messages
  	            .getString("ProcessModelValidator.error.NoSynchronizedJoinAndLoops"), null, null,
  	            ModelErrorInfo.ErrorType.ERROR);
      }
      	  
      // The referenced-process comparison runs in both branches, so its messages are always
      // recorded. Its result changes the outcome only when nothing else failed, which amounts to
      // OR-ing its failure into foundErrors.
      if (foundErrors == false)
          foundErrors = !validateReferencedProcessProtocol();                
       else
           validateReferencedProcessProtocol();
      
      return ! foundErrors;
   }

   // this checks for errors not specifically attached to a
   // step, like the process timeout
   public boolean validateProcessWidePropertyErrors()
   {
     // Only a timeout given in business-calendar form is checked here. A null timeout or any other
     // form passes.
     ITimeout timeout = bpd.getTimeout();
     if(timeout != null)
     {
       if(timeout.isTimeoutValueCalendar())
       {
         // Passing a null step makes validateBusinessCalendarTime use the process-level message
         // keys.
         boolean validTimeout = validateBusinessCalendarTime(null, timeout.getCalendarTime());
         if(!validTimeout)
           return false;
       }
     }


     return true;
   }


   /**
    * @return boolean
    */
   public boolean validateStep(IStep step)
   {
      // foundErrors accumulates failures while stepsAreValid is overwritten by each check, so a
      // later passing check cannot hide an earlier failure.
      boolean foundErrors = false;
      boolean stepsAreValid = false;
      if (this.validateCommonProperties(step))
      {
         stepsAreValid = true;
      }
      else
      {
         stepsAreValid = false;
         foundErrors = true;
      }

      // Boundary-event rules run even when the common properties failed.
      stepsAreValid = validateBoundaryEvents(step);
      if (stepsAreValid == false)
         foundErrors = true;

      stepsAreValid = this.validateNoneEvent(step);
      if (stepsAreValid == false)
         foundErrors = true;
      
      // check the configuration of user task steps
      if ((step instanceof IInvokeStep)
         && ((IInvokeStep)step).getInvokeSubType().equals(InvokeSubType.CASE))
      {  
         // The user-task checks add warnings only and do not change the result. CASE is tested
         // first, so a CASE invoke never also gets the TASK check.
         validateUserTaskCaseStep((IInvokeStep) step);
      } 
      else if ((step instanceof IInvokeStep)
         && ((IInvokeStep)step).getInvokeType().equals(InvokeType.TASK))
      {  
         validateUserTaskStep((IInvokeStep) step);
      }

      return ! foundErrors;
   }

   /**
    * @return boolean
    */
   public boolean validateStepSpecificProperties(IStep step)
   {
      // A step may implement several of these interfaces. Every matching check runs and any
      // failure makes the result false, while isValid holds only the latest check's value.
      boolean isValid = true;
      boolean stepIsValid = true;

      if (step instanceof IInvokeStep)
      {
         isValid = validateInvokeStep((IInvokeStep) step);
         if (isValid == false)
            stepIsValid = false;
      }
      if (step instanceof IReceiveStep)
      {
         isValid = validateReceiveStep((IReceiveStep) step);
         if (isValid == false)
            stepIsValid = false;
      }
      if (step instanceof IReplyStep)
      {
         isValid = validateReplyStep((IReplyStep) step);
         if (isValid == false)
            stepIsValid = false;
      }
      // Container steps and swim lanes pass unconditionally.
      if (step instanceof IContainerStep)
      {
         isValid = validateContainerStep((IContainerStep) step);
         if (isValid == false)
            stepIsValid = false;
      }
      if (step instanceof ISwimlane)
      {
         isValid = validateSwimLane((ISwimlane) step);
         if (isValid == false)
            stepIsValid = false;
      }
      if (step instanceof IPublishStep)
      {
         isValid = validatePublishStep((IPublishStep) step);
         if (isValid == false)
            stepIsValid = false;
      }
      return stepIsValid;
   }


   public boolean validateJMSReceiveSteps(IReceiveStep startReceive)
   {
      boolean foundErrors = false;
      if (startReceive.getReceiveProtocol().equals(ReceiveProtocol.JMS))
      {
         // A process id starting with a digit is rejected for JMS, so "9orders" fails while
         // "orders9" passes. A null id passes.
         String id = bpd.getProcessId();
         if(id != null && Character.isDigit(id.charAt(0)))
         {
            foundErrors = true;
            addStepErrorMessage(startReceive,Messages.getString("ProcessModelValidator.error.JMSReceiveIdError",new Object[] { startReceive.getName() }));
         }
      }

      return (foundErrors == false ? true : false);
   }

   /**
    * @param swimLane
    * @return boolean
    */
   private static boolean validateSwimLane(ISwimlane swimLane)
   {
      return true;
   }

   /**
    * @param step
    * @return boolean
    */
   private static boolean validateContainerStep(IContainerStep step)
   {
      return true;
   }

   /**
    * @param replyStep
    * @return boolean
    */
   private boolean validateReplyStep(IReplyStep replyStep)
   {
      // The reply-to step is checked first, so a reply step missing both gets only the first
      // message.
      if (replyStep.getReplyToStep() == null)
      {
         addStepErrorMessage(replyStep,Messages.getString("ProcessModelValidator.error.ReplyToStepNotSpecified"));
         return false;
      }
      else if (replyStep.getInputMessageType() == null)
      {
         addStepErrorMessage(replyStep,Messages.getString("ProcessModelValidator.error.ReplyToDocumentNotSpecified"));
         return false;
      }

      return true;
   }

   private boolean validateReferencedProcessProtocol()
   {
      boolean validated = true;
      // There is nothing to compare when no referenced process declared a catch-event protocol.
      if (refProcProtocol != null)
      {
         Set entries = refProcProtocol.entrySet();
        
         for (Iterator iterator = entries.iterator(); iterator.hasNext();)
         {
            Entry entry = (Entry) iterator.next();
            ReceiveProtocol receiveProtocol = (ReceiveProtocol)entry.getValue();
            // An entry is skipped when the process has no shared protocol or the referenced
            // process gave none. A mismatch, for example JMS here and EDA in the referenced
            // process, records an error naming the invoke, and the loop continues with the other
            // entries.
            if(protocol == null || receiveProtocol == null)
               continue;
            if(!protocol.equals(receiveProtocol))
            {
               // Keys come from validateCallActivity, which stores IInvokeStep instances.
               IInvokeStep iInvokeStep = (IInvokeStep)entry.getKey();
               validated = false;
              addStepErrorMessage(iInvokeStep, Messages.getString("ProcessModelValidator.error.RefProcessSameProtocol",new Object[]{iInvokeStep.getInvokeName()}));
            }
            
         }
         
         
      }
      return validated;
   }
   
   /**
    * @param refProcessStep
    * @return boolean
    */
   private boolean validateCallActivity(IInvokeStep refProcessStep)
   {
      // Only static REFPROCESS invokes are examined further. Any other invoke type, and a dynamic
      // referenced process, passes at once.
      if (refProcessStep.getInvokeType().equals(InvokeType.REFPROCESS))
      {
         if (refProcessStep.getIsDynamicReferenceProcess() == true)
         {
            return true;
         }
      }
      else
      {
         return true;
      }
      
      // A null or empty catchEventProtocol property skips the protocol part and goes straight to
      // the sub-type checks.
      String catchEventProtocol = refProcessStep.getExtendedProperty("catchEventProtocol");
      if(catchEventProtocol != null && ! catchEventProtocol.equals(""))
      {
         // Strips the first and last character, then splits on commas with optional spaces around
         // them, so "[JMS, EDA]" yields the tokens JMS and EDA.
         catchEventProtocol = catchEventProtocol.substring(1,catchEventProtocol.length()-1);
         String[] tokens = catchEventProtocol.split("\\s*,\\s*");
         for (int i = 0; i < tokens.length; i++)
         {
            String token = tokens[i];
            if(token == null || token.equals(""))
               continue;
            if(this.refProcProtocol == null)
            {
               this.refProcProtocol = new HashMap();
            }
            // The first stored protocol for this step becomes the reference, and each later token
            // is compared with what the previous token stored. With JMS then EDA, the first pass
            // stores JMS and matches. The second finds JMS, stores EDA and fails with
            // MustHaveSameProtocol. A token that is not a ReceiveProtocol constant makes
            // Enum.valueOf throw IllegalArgumentException.
            ReceiveProtocol localProtocol = this.refProcProtocol.get(refProcessStep);
            if (localProtocol == null)
            {
               localProtocol = ReceiveProtocol.valueOf(token);
            }
            this.refProcProtocol
                  .put(refProcessStep, ReceiveProtocol.valueOf(token));
            
            if (!localProtocol.equals(ReceiveProtocol.valueOf(token))) 
            {
               addStepErrorMessage(refProcessStep, Messages.getString("ProcessModelValidator.error.MustHaveSameProtocol"));
               return false;
            }
         }
      }
      
         // A call activity needs at least one non-empty entry in its noneStartEvents property, and
         // a missing property is an error.
         if(refProcessStep.getInvokeSubType().equals(InvokeSubType.CALL_ACTIVITY))
         {
            String noneStartEvents = refProcessStep.getExtendedProperty("noneStartEvents");
            if (noneStartEvents == null)
            {
               addStepErrorMessage(refProcessStep,
                     Messages.getString("ProcessModelValidator.error.RequiresSingleNoneStartEvent",
                           new Object[] { refProcessStep.getUid().toString() }));
               return false;
            }
            else
            {
               // String.split drops trailing empty strings. ",," gives an empty array and "" gives
               // one empty entry, and both end in the error below, while "s1," returns true on s1.
               String[] startEvents = noneStartEvents.split(",");
               if (startEvents.length > 0)
               {
                  for (int i = 0; i < startEvents.length; i++)
                  {
                     String string = startEvents[i];
                     if(string == null || string.equals(""))
                        continue;
                     else
                        return true;
                  }
               }
               addStepErrorMessage(refProcessStep,
                     Messages.getString("ProcessModelValidator.error.RequiresSingleNoneStartEvent",
                           new Object[] { refProcessStep.getUid().toString() }));
               return false;
            }
         }
         else if(refProcessStep.getInvokeSubType().equals(InvokeSubType.RSP))
         {
            // The RSP sub-type always gets warning ProcessModelValidator.6, then its
            // startMessageEvents property is checked the same way as noneStartEvents above.
            addStepErrorMsg(refProcessStep, Messages
                  .getString("ProcessModelValidator.6"), refProcessStep.getUid().getValue(), null,
                  ModelErrorInfo.ErrorType.WARNING);                   
            String startMessageEvents = refProcessStep.getExtendedProperty("startMessageEvents");
            if (startMessageEvents == null)
            {
               addStepErrorMessage(refProcessStep,
                     Messages.getString("ProcessModelValidator.error.InvalidRefProcess.StartMessageRequired",
                           new Object[] { refProcessStep.getUid().toString() }));
               return false;
            }
            else
            {
               String[] startEvents = startMessageEvents.split(",");
               if (startEvents.length > 0)
               {
                  for (int i = 0; i < startEvents.length; i++)
                  {
                     String string = startEvents[i];
                     if(string == null || string.equals(""))
                        continue;
                     else
                        return true;
                  }
               }
               addStepErrorMessage(refProcessStep,
                     Messages.getString("ProcessModelValidator.error.InvalidRefProcess.StartMessageRequired",
                           new Object[] { refProcessStep.getUid().toString() }));
               return false;
            }
         }
      
      // Invoke sub-types other than CALL_ACTIVITY and RSP pass once the protocol part succeeds.
      return true;
   }

   /**
    * @param pool
    * @return boolean
    */
   private boolean validateSingleNoneStartEventPerScope(IPool pool)
   {
      if (pool != null)
      {
         // Holds the uid strings of containers that already have a none start event.
         List scopes = new LinkedList();
         Collection stepCollection = pool.getMasterStepsMap().values();
         for (Iterator iterator = stepCollection.iterator(); iterator.hasNext();)
         {
            IStep step = (IStep) iterator.next();
            if ((step instanceof INoneEventStep) && ((IEvent)step).getEventType().equals(IEvent.EventType.START )) 
            {
               // The cast requires the parent of a none start event to implement IContainerStep.
               // Its uid string identifies the scope.
               String id = ((IContainerStep)step.getParentContainer()).getUid().toString();
               // A second none start in one container records an error and returns immediately, so
               // further duplicates in the pool go unreported.
               if (scopes.contains(id))
               {
                  addStepErrorMsg(step, Messages
                     .getString("ProcessModelValidator.error.OnlySingleNoneStartEvent"), step.getUid().getValue(), null,
                     ModelErrorInfo.ErrorType.ERROR);
                  return false;
               }
               else
               {
                  scopes.add(id);
               }
            }
         }
      }
      return true;
   }
      
   /**
    * @param step
    * @return boolean
    */
   private boolean validateStartEventNotAllowedInContainer(IStep step)
   {
      // Applies to start events of every kind except INoneEventStep.
      if(step instanceof IEvent && 
        !(step instanceof INoneEventStep) &&
         ((IEvent)step).getEventType().equals(IEvent.EventType.START))
      {
         // The parent must be a pool or a pool step; any other container records
         // StartEventNotAllowedInContainer.
         if(!(step.getParentContainer() instanceof IPool) && !(step.getParentContainer() instanceof IPoolStep))
         {
            addStepErrorMessage(step,Messages
               .getString("ProcessModelValidator.error.StartEventNotAllowedInContainer",
                  new String[] { step.getName() }));
            return false;
         }
      }
      return true;
   }

   
   /**
    * @param receiveStep
    * @return boolean
    */
   private boolean validateReceiveStep(IReceiveStep receiveStep)
   {
      boolean isValid = true;
      // Start receives and invoke receives need a configured output message type.
      if (receiveStep.isStartStep() || receiveStep instanceof IInvokeReceiveStep)
      {
         QName outputMessageType = receiveStep.getOutputMessageType();
         if (outputMessageType == null)
         {
            addStepErrorMessage(receiveStep,
                  Messages.getString("ProcessModelValidator.error.InvalidReceive",
                        new String[] { receiveStep.getEventType().toString() + " " + receiveStep.getEventFlavor().toString(), receiveStep.getName() }));
            isValid = false;
         }
         else
         {
            String localname = outputMessageType.getLocalPart();
            // A blank local part, or "Unconfigured" in any letter case, counts the same as a
            // missing type.
            if(localname == null || localname.trim().length() == 0 || 
                  localname.equalsIgnoreCase("Unconfigured"))
            {
               addStepErrorMessage(receiveStep,
                     Messages.getString("ProcessModelValidator.error.InvalidReceive",
                           new String[] { receiveStep.getEventType().toString() + " " + receiveStep.getEventFlavor().toString(), receiveStep.getName() }));
               isValid = false;
            }
         }
      }
           
      // Validation for eForm
      if(receiveStep != null && receiveStep.isEForm())
      {
         // eForm receives also need a content repository and a template. The helper can only turn
         // the flag false, never back to true.
         isValid = this.validateEFormReceiveStep(receiveStep, isValid);
      }      
      
      // Validation for Start Step Filter:
      // document typed terms are not allowed in the filter table rows
      
      ICondition condition = receiveStep.getFilterCondition();
      // The filter is inspected only when its expression is an IWmExpression table; other
      // expression kinds are not looked at.
      if (condition != null)
      {
         IExpression iExpression = condition.getExpression();

         if (iExpression instanceof IWmExpression)
         {
            
            List rows = ((IWmExpression) iExpression).getTableRows();
            if(rows != null && !rows.isEmpty())
            {
               for (Iterator iterator = rows.iterator(); iterator.hasNext();)
               {
                  IWmExpressionRow row = (IWmExpressionRow) iterator.next();
                  // Every row with a document type on either side records its own error, so a
                  // filter with two such rows yields two messages.
                  if (row != null && (Utils.isDocumentType(row.getLeftType()) ||
                      Utils.isDocumentType(row.getRightType())))
                     {
                        addStepErrorMessage(receiveStep,
                            Messages.getString("ProcessModelValidator.error.InvalidSubscriptionFilter",
                                  new String[] { receiveStep.getName() }));
                        isValid = false;
                        

                  }
                  
               }
            }

         }
         
      }
      
      // The flag is passed in and returned, so this check can only lower it.
      isValid = validateIntermediateMessageEvent(receiveStep, isValid);

      return isValid;
   }
   
   /**
    * Returns the incoming flag unchanged unless a non-invoke intermediate catch or throw message
    * event lacks an inbound or outbound transition. In that case it records an error and returns
    * false.
    */
   private boolean validateIntermediateMessageEvent(IReceiveStep step, boolean inValid)
   {
      if(!(step instanceof IInvokeReceiveStep) && 
            (step.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH) ||
             step.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)))
      {
        if(step.getInboundTransitions().size()==0||step.getOutboundTransitions().size()==0)
         {
            inValid = false;
            addStepErrorMessage(step,
                  Messages.getString("ProcessModelValidator.error.InvalidIntermediateMessageEvent",
                        new String[] { step.getName() }));
         }
      } return inValid;
   }

   /**
    * The two fields are checked independently, so a receive missing both gets two errors. The
    * passed flag comes back false if either is missing.
    */
   private boolean validateEFormReceiveStep(IReceiveStep receiveStep, boolean ok)
   {   
      String repository = receiveStep.getEFormContentRepositoryFriendlyName();
      String eForm = receiveStep.getEFormTemplate();
      if(repository == null || repository.length()==0)
      {
         addStepErrorMsg(receiveStep, Messages
                  .getString("ProcessModelValidator.error.NoEFormContentRepository"), receiveStep.getUid().toString(), null,
                  ModelErrorInfo.ErrorType.ERROR);         
         ok = false;
      }
      if(eForm == null || eForm.length() == 0)
      {
         addStepErrorMsg(receiveStep, Messages
                  .getString("ProcessModelValidator.error.NoEFormTemplate"), receiveStep.getUid().toString(), null,
                  ModelErrorInfo.ErrorType.ERROR);
         ok = false;
      }             
      return ok;
   }
   
   private boolean validateEFormRepository()
   {
      boolean bool = false;
      
      
      return bool;
   }
   
   /**
    * @return returns true if receive step is OK
    */
   private boolean validateSynchronousReceiveHasReply(IReceiveStep receiveStep)
   {
      if (receiveStep.allowsSynchronousReply())
      {
         IStep replyStep = BpdUtil.findAssociatedReplyStep(receiveStep);
         if (replyStep == null)
         {
            addStepErrorMessage(receiveStep,Messages
                  .getString(Messages.getString("ProcessModelValidator.error.synchronousReceiveHasNoReply")));
            return false;
         }
      }
      return true;
   }

   /**
    * @param publishStep
    * @return boolean
    */
   private boolean validatePublishStep(IPublishStep publishStep)
   {
      boolean isValid = true;
      // A publish step must name its input message type. A null type, or a blank or "Unconfigured"
      // local part, records InvalidPublish.
      QName inputMessageType = publishStep.getInputMessageType();
      if (inputMessageType == null)
      {
         isValid = false;
         addStepErrorMessage(publishStep, Messages.getString("ProcessModelValidator.error.InvalidPublish"));
      }
      else
      {
         String localname = inputMessageType.getLocalPart();
         if(localname == null || localname.trim().length() == 0 || 
               localname.equalsIgnoreCase("Unconfigured"))
         {
            addStepErrorMessage(publishStep, Messages.getString("ProcessModelValidator.error.InvalidPublish"));
            isValid = false;
         }
         else
         {
            // With a configured type, an empty input list only warns, naming the type's local part
            // and the step uid.
            List in = publishStep.listInputLogicalData();
            
            QName subscriptionDocType = publishStep.getInputMessageType();
            String name = "";
            if(subscriptionDocType != null)
            {
               name = subscriptionDocType.getLocalPart();
            }
            if (in == null || in.size()==0)
               addStepErrorMsg(publishStep, Messages
                     .getString("ProecssModelValidator.warning.publish.SubscDocNotInput",new Object[] { name,publishStep.getUid().getValue() }), publishStep.getUid().getValue(), null,
                     ModelErrorInfo.ErrorType.WARNING);                   
         }
      }

      return isValid;
   }
   /**
    * @param step
    * @return boolean
    */
   private boolean validateInvokeStep(IInvokeStep step)
   {
      // A null step passes.
      if (step == null)
         return true;

      boolean isValid = true;

      // The call-activity result is the starting value, and the later checks can only lower it.
      isValid = this.validateCallActivity(step);
     
      // Static referenced-process invokes need both a process id and a process name. Each missing
      // one adds its own error.
      if (step.getInvokeType() == InvokeType.REFPROCESS
            && step.getIsDynamicReferenceProcess() == false)
      {
         String referenceProcessId = step.getInvokeId();
         if (referenceProcessId == null || referenceProcessId.trim().length() == 0)
         {
            isValid = false;
            addStepErrorMessage(step, Messages.getString("ProcessModelValidator.error.InvalidRefProcess.ProcessIdNotSpecified"));
         }
         String invokeName= step.getInvokeName();
         if (invokeName == null || invokeName.trim().length() == 0)
         {
            isValid = false;
            addStepErrorMessage(step, Messages.getString("ProcessModelValidator.error.InvalidRefProcess.ProcessNameNotSpecified"));
         }
      }

      return isValid;
   }

   /**
    * @param object
    * @return boolean
    */
   private boolean validateCommonProperties(Object object)
   {
      StringBuffer msg = new StringBuffer();
      boolean returnBool = true;
      if (object instanceof IStep)
      {
         String name = ((IStep) object).getName();
         if(!(object instanceof IPoolStep))
         {
         }
         // Pool steps and timer event steps are exempt from the logical-server requirement, and
         // objects that are not steps pass.
         if (!(object instanceof IPoolStep) && !(object instanceof ITimerEventStep))
         {
            returnBool = validLogicalServer((IStep) object);
         }
      }
      return returnBool;
   }
   
   private boolean validLogicalServer(IStep step)
   {
      // A null, empty or whitespace-only logical server records NoLogicalServer with the step's
      // name.
      String logicalServer = step.getLogicalServer();
      if ((logicalServer == null) || (logicalServer.trim().length() == 0))
      {
         addStepErrorMsg(step, Messages
               .getString("ProcessModelValidator.error.NoLogicalServer",
                     new Object[] { step.getName() }), step.getUid().toString(), null,
               ModelErrorInfo.ErrorType.ERROR);
         return false;
      }

      return true;
   }

   private void validateThrowEventsInContainerHaveSameLogicalServer(IStep step)
   {
      if (step instanceof IReceiveStep)
      {
         IReceiveStep event = (IReceiveStep) step;
         // Only intermediate throw receives placed in a container step that is not a pool are
         // compared. A differing logical server adds a warning naming the event and the container.
         if (event.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW)
               && event.getParentContainer() instanceof IContainerStep
               && !(event.getParentContainer() instanceof IPool))
         {
            IContainerStep container = (IContainerStep) event.getParentContainer();
            String containerLogicalServer = container.getLogicalServer();
            String eventLogicalServer = event.getLogicalServer();
            if (!containerLogicalServer.equals(eventLogicalServer))
            {
               addStepErrorMsg(step, Messages
                     .getString("ProcessModelValidator.warning.SameLogicalServerForThrowEvent",
                           new String[] { event.getName(), container.getName() }), step.getUid().toString(), null,
                           ModelErrorInfo.ErrorType.WARNING);
            }
         }
      }
   }
   
   private boolean validateThrowDocumentExistsUpstream(IStep step)
   {
      boolean isValid = true;
      if (step instanceof IReceiveStep)
      {
         IReceiveStep event = (IReceiveStep) step;
         // Applies to intermediate throw and END receive steps that have an output type. Each data
         // item produced upstream is compared with that type.
         if ((event.getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW) || event
               .getEventType().equals(IEvent.EventType.END))
               && event.getOutputMessageType() != null)
         {
            List outputs = BpdUtil.getUpstreamInputsOutputs(step);
            // Three forms count as a match: equal QNames, the QName's toString form, or namespace
            // and local part joined by a colon. For namespace urn:x and local part Order, the last
            // two are {urn:x}Order and urn:x:Order.
            String fullName = event.getOutputMessageType().getNamespaceURI() + ":"
                  + event.getOutputMessageType().getLocalPart();
            String name = event.getOutputMessageType().toString();
            for (Iterator iterator = outputs.iterator(); iterator.hasNext();)
            {
               ILogicalDataItem logicalDataItem = (ILogicalDataItem) iterator.next();
               if (logicalDataItem != null && logicalDataItem.getType().equals(event.getOutputMessageType()))
               {
                  // The first matching item returns true at once.
                  return isValid;
               }
               if (logicalDataItem != null
                     && (logicalDataItem.getType().toString().equals(name) || logicalDataItem.getType()
                           .toString().equals(fullName)))
               {
                  return isValid;
               }
            }
            if (event.getOutputMessageType() == null)
            {
               isValid = false;
            }
            else
            {
               // The message uses the namespace:local form of the type and the step name.
               String type = event.getOutputMessageType().getNamespaceURI() + ":"
                     + event.getOutputMessageType().getLocalPart();
               // reported as a warning only; the step stays valid
               addStepErrorMsg(step, Messages
                     .getString("ProcessModelValidator.error.ThrowMessageNotUpstream",
                           new Object[] { type, step.getName() }), step.getUid().toString(), null,
                           ModelErrorInfo.ErrorType.WARNING);
               isValid = true;
            }
         }
      }
      return isValid;
   }
   
   private void validateUserTaskCaseStep(IInvokeStep step)
   {
      
      // A CASE invoke without a task case gets a warning only.
      if ((step.getTaskCase() == null) || step.getTaskCase().equals(""))
         addStepErrorMsg(step, Messages
               .getString("ProcessModelValidator.taskCaseStepNotConfiguredValidation",
                     new Object[] { step.getName() }), step.getUid().toString(), null,
                     ModelErrorInfo.ErrorType.WARNING);

   }
   
   private void validateUserTaskStep(IInvokeStep step)
   {
      
      // A TASK invoke without an invoke id gets a warning only.
      if ((step.getInvokeId() == null) || step.getInvokeId().equals(""))
         addStepErrorMsg(step, Messages
               .getString("ProcessModelValidator.taskStepNotConfiguredValidation",
                     new Object[] { step.getName() }), step.getUid().toString(), null,
                     ModelErrorInfo.ErrorType.WARNING);

   }

   private boolean validateNoneEvent(IStep noneStep)
   {
      boolean isValid = true;
      if (noneStep instanceof INoneEventStep)
      {
         INoneEventStep event = (INoneEventStep) noneStep;
         // A none start event needs at least one outbound transition and no inbound ones, and a
         // none end event needs the reverse. Either violation records an error with the step name.
         if (event.getEventType().equals(IEvent.EventType.START))
         {
            if ((event.getOutboundTransitions() == null) || (event.getOutboundTransitions().size() == 0)
                  || (event.getInboundTransitions() != null && event.getInboundTransitions().size() > 0))
            {
               isValid = false;
               addStepErrorMsg(noneStep, Messages.getString("ProcessModelValidator.error.NoneStartTransition",
                     new Object[] { noneStep.getName() }), noneStep.getUid().toString(), null,
                     ModelErrorInfo.ErrorType.ERROR);
            }
         }
         else if (event.getEventType().equals(IEvent.EventType.END))
         {
            if ((event.getOutboundTransitions() != null && event.getOutboundTransitions().size() > 0)
                  || (event.getInboundTransitions() == null) || (event.getInboundTransitions().size() == 0))
            {
               isValid = false;
               addStepErrorMsg(noneStep, Messages
                     .getString("ProcessModelValidator.error.NoneEndTransition",
                           new Object[] { noneStep.getName() }), noneStep.getUid().toString(), null,
                     ModelErrorInfo.ErrorType.ERROR);
            }
         }
      }
      return isValid;
   }

   private boolean validateBoundaryEventHasParent(IStep boundaryStep)
   {
      // Applies to both interrupting and non-interrupting boundary events.
      if (boundaryStep instanceof IEvent
            && (((IEvent) boundaryStep).getEventType().equals(
                  IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING) || ((IEvent) boundaryStep)
                  .getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING)))
      {
         // Searches every sibling in the parent container for a step whose boundary-event map
         // holds this event, compared with equals. The first hit returns true.
         Collection c = boundaryStep.getParentContainer().getMasterStepsMap().values();
         for (Iterator iterator = c.iterator(); iterator.hasNext();)
         {
            IStep step = (IStep) iterator.next();
            Map boundaryEvents = step.getBoundaryEvents();
            if (boundaryEvents != null)
            {
               Collection boundaryEventsVector = boundaryEvents.values();
               for (Iterator iterator2 = boundaryEventsVector.iterator(); iterator2
                     .hasNext();)
               {
                  IStep temp = (IStep) iterator2.next();
                  if (temp.equals(boundaryStep))
                  {
                     return true;
                  }
               }
            }
         }
         // No owning step was found among the siblings, so the event is reported as lacking a
         // parent.
         addStepErrorMsg(boundaryStep, Messages
               .getString("ProcessModelValidator.error.BoundaryEventRequiresParent",
                     new Object[] { boundaryStep.getName() }), boundaryStep.getUid().toString(), null,
                     ModelErrorInfo.ErrorType.ERROR);
         return false;
      }
      return true;
   }

   private boolean validateBoundaryEvents(IStep step)
   {
      boolean isValid = true;
      // Counts the two kinds of boundary event that are limited to one per step. Non-interrupting
      // timers are not counted.
      int numBoundaryInterrupting = 0;
      int numBoundaryError = 0;
       
      if (step.getBoundaryEvents() != null)
      {
         Collection c = step.getBoundaryEvents().values();
         for (Iterator iterator = c.iterator(); iterator.hasNext();)
         {
            IStep boundaryStep = (IStep) iterator.next();
            if (boundaryStep instanceof ITimerEventStep)
            {
               ITimerEventStep boundaryTimer = (ITimerEventStep) boundaryStep;
               if (boundaryTimer.isInterrupting())
               {
                  numBoundaryInterrupting++;
               }
            }
            else if (boundaryStep instanceof IErrorEventStep)
            {
               numBoundaryError++;
            }

            // Each boundary event that is a transition source must have an outbound transition.
            // The error is recorded on the owning step but keyed by the boundary event's uid.
            if (boundaryStep instanceof ITransitionSource)
            {
               ITransitionSource transSrc = (ITransitionSource) boundaryStep;
               if ((transSrc.getOutboundTransitions() == null)
                     || (transSrc.getOutboundTransitions().size() == 0))
               {
                  isValid = false;
                  addStepErrorMsg(step, Messages
                        .getString(
                              "ProcessModelValidator.error.BoundaryEventRequireOutputTransition",
                              new Object[] { ((IEvent) boundaryStep).getEventType(),
                                    boundaryStep.getName(), step.getName() }), boundaryStep.getUid().toString(), null,
                              ModelErrorInfo.ErrorType.ERROR);
               }
            }
         }
      }

      // Two interrupting timer boundaries on one step fail here, and so do two error boundaries.
      // One of each is allowed.
      if (numBoundaryInterrupting > 1)
      {
         isValid = false;
         addStepErrorMsg(step, Messages
               .getString("ProcessModelValidator.error.OnlyOneInterruptingTimerBoundary",
                     new Object[] { step.getName() }), step.getName(), null,
                     ModelErrorInfo.ErrorType.ERROR);
      }
      if (numBoundaryError > 1)
      {
         isValid = false;
         addStepErrorMsg(step, Messages
               .getString("ProcessModelValidator.error.OnlyOneErrorBoundary",
                     new Object[] { step.getName() }), step.getName(), null,
                     ModelErrorInfo.ErrorType.ERROR);
      }

      return isValid;
   }

   private void addStepErrorMsg(IStep anyStep, String errorCode, String id, String locInfo, ErrorType errorType)
   {
      // The location text starts with a space, followed either by a description of the step or by
      // the caller's text.
      StringBuffer msgLocationInfo = new StringBuffer();
      msgLocationInfo.append(" ");
      String stepName = null;
      String stepId = null;
      // The step's uid and name are used only when no location text was given, and the name part
      // is added only when the name is non-empty.
      if (anyStep != null && locInfo == null)
      {
         msgLocationInfo.append(Messages.getString("ProcessModelValidator.StepID") + anyStep.getUid());
         stepId = anyStep.getUid().getValue();
         stepName = anyStep.getName();
         
         if (stepName != null && stepName.length() > 0)
            msgLocationInfo.append(Messages.getString("ProcessModelValidator.Name") + stepName);
      }
      else
      {
         // Otherwise the caller's location text is used as given.
         msgLocationInfo.append(locInfo);
      }
      ModelErrorInfo modelError = new ModelErrorInfo();
      modelError.setErrorCode(errorCode);
      modelError.setLocation(msgLocationInfo.toString());
      // id becomes the model id reported with the message; process-level messages pass null.
      modelError.setModelId(id);
      // A null type defaults to ERROR.
      if(errorType == null)
         errorType = ErrorType.ERROR;
      modelError.setErrorType(errorType);
      modelErrors.add(modelError);
   }

   private void addTransitionErrorMessage(ITransition transition, String errorCode)
   {
      StringBuffer msgLocationInfo = new StringBuffer();
      msgLocationInfo.append(" ");
      String stepName = null;
    
      msgLocationInfo.append(Messages.getString("ProcessModelValidator.TransitionID") + " "
            + transition.getUid());
      String id = transition.getUid().getValue();   

      ModelErrorInfo modelError = new ModelErrorInfo();
 
      modelError.setStepType(StepType.TRANSITION);
      modelError.setErrorCode(errorCode);
      modelError.setLocation(msgLocationInfo.toString());
      modelError.setModelId(id);
      modelError.setErrorType(ErrorType.ERROR);
     
      modelErrors.add(modelError);

   }

   /**
    * Builds a location of the form "StepID uid Name name" and passes a null step, so
    * addStepErrorMsg uses that text. The type is always ERROR.
    */
   private void addStepErrorMessage(IStep step, String errorCode)
   {
      StringBuffer errorLocation = new StringBuffer();
      errorLocation.append(Messages.getString("ProcessModelValidator.StepID"));
      errorLocation.append(" ");
      errorLocation.append(step.getUid().getValue());
      errorLocation.append(" ");
      errorLocation.append(Messages.getString("ProcessModelValidator.Name"));
      errorLocation.append(" " + step.getName());
      addStepErrorMsg(null, errorCode, step.getUid().getValue(), errorLocation.toString(), ErrorType.ERROR);
   }

   /**
    * @param step
    * @return boolean
    */
   private boolean validateJoins(IStep step)
   {
      boolean isValid = true;
      // Only transition targets can carry joins.
      if ((step != null) && (step instanceof ITransitionTarget))
      {
         // a join timeout supersedes timer boundary events on the step
         Map boundaryEvents = step.getBoundaryEvents();
         // Every timer boundary event on a target step adds the same warning, so two timers give
         // two warnings.
         if(boundaryEvents != null && boundaryEvents.size() > 0)
         {
            Collection c = boundaryEvents.values();
            for (Iterator iterator = c.iterator(); iterator.hasNext();)
            {
               IStep boundaryStep = (IStep) iterator.next();
               if (boundaryStep instanceof ITimerEventStep)
               {
                  addStepErrorMsg(step, Messages.getString(
                           "ProcessModelValidator.warning.JoinTimeoutSupersedesTimerBoundaryEvent"),
                        step.getUid().toString(), null, ErrorType.WARNING);
               }
            }
         }
      
         ITransitionTarget targetStep = (ITransitionTarget) step;
         List inTrans = targetStep.getInboundTransitions();
         // Join rules apply only with more than one inbound transition. A step with one or none
         // skips to the end and returns true.
         if ((inTrans != null) && (!inTrans.isEmpty()))
         {
            Iterator iter = inTrans.iterator();
            if (inTrans.size() > 1)
            {
               // An inbound transition coming from an annotation node exempts
               // the step from join validation.
               while (iter.hasNext())
               {
                  ITransition transtemp = (ITransition) iter.next();

                  if (transtemp.getSource() instanceof IAnnotationNode)
                  {
                     return true;
                  }
               }
               IJoin stepJoin = targetStep.getJoin();

               // multiple inbound transitions require a join
               if ((inTrans != null) && (!inTrans.isEmpty()) && (inTrans.size() > 1)
                     && (stepJoin == null))
               {
                  // A missing join records InvalidJoinType and returns false at once, so no later
                  // join rule runs.
                  addStepErrorMessage(step,Messages.getString("ProcessModelValidator.error.InvalidJoinType"));
                  return false;
               }
               
               // For a PRT_AND join the sources are inspected for uncorrelated receive steps,
               // which only leads to a warning.
               if (stepJoin != null 
                     && stepJoin.getType().compareTo(IJoin.JoinType.PRT_AND) == 0)
               {
                  boolean allReceives = true;
                  List currTrans = null;
                  StringBuffer documentReferenceReceives = new StringBuffer();
                  currTrans = new ArrayList();
                  StringBuffer documentReferenceNames = new StringBuffer();
                  // Walks each inbound transition by index.
                  for (int j = 0; j < currTrans.size() || j < inTrans.size(); j++)
                  {
                     ITransition temp =  (ITransition)inTrans.get(j);
                     if (temp != null)
                     {
                        ITransitionSource source = temp.getSource();
                        // allReceives turns false at the first source that is not a receive step,
                        // or that is an intermediate throw receive, and never turns back. The
                        // warning is therefore dropped unless every source qualifies.
                        if (allReceives && !(source instanceof IReceiveStep))
                        {
                           allReceives = false;
                        }
                        if(source instanceof IReceiveStep &&
                              source instanceof IEvent &&
                              ((IEvent)source).getEventType().equals(IEvent.EventType.INTERMEDIATE_THROW))
                        {
                           allReceives = false;
                        }
                        // Invoke receives that allow a synchronous reply are skipped. Other
                        // receives lacking both a correlation service and a correlation field are
                        // collected by uid and by name, each followed by ", ".
                        if (allReceives &&  source instanceof IReceiveStep &&
                              !((source instanceof IInvokeReceiveStep) && ((IReceiveStep)source).allowsSynchronousReply()))
                        {
                           IReceiveStep rStepSource = (IReceiveStep)source;
                           String corServ = rStepSource.getCorrelationServiceName();
                           String corField = rStepSource.getCorrelationFieldName();
                           if(corServ == null || corServ.trim().length() == 0)
                           {
                              if(corField == null || corField.trim().length() == 0)
                              {
                                 Object stepId = rStepSource.getUid().getValue();
                                 documentReferenceReceives.append(stepId);
                                 documentReferenceReceives.append(", ");
                                 String name = rStepSource.getName();
                                 documentReferenceNames.append(name);
                                 documentReferenceNames.append(", ");
                              }
                           }
                        }
                     }
                  }
                  if(allReceives)
                  {
                     // Removing the last two characters cuts the trailing ", ", so sources named A
                     // and B without correlation give "A, B". The joined uids become the warning's
                     // model id.
                     if(documentReferenceReceives.toString().length() > 0)
                     {
                        String names = documentReferenceNames.toString().substring(0,documentReferenceNames.toString().length()-2);
                        String msgStr = Messages.getString("ProcessModelValidator.warning.NoCorrelationSpecified",new String[]{Messages.getString("IEvent.events"), names});
                        addStepErrorMsg(step, msgStr, documentReferenceReceives.toString().substring(0, documentReferenceReceives.toString().length()-2), null, ErrorType.WARNING);
                     }
                  }
               }
               
               if (stepJoin == null)
               {
                  addStepErrorMessage(step, Messages.getString("ProcessModelValidator.error.InvalidJoinType"));
                  return false;
               }

               IJoin.JoinType type = stepJoin.getType();
               if ((type != null))
               {
                  // UNSPECIFIED is handled like a missing join.
                  if (type.compareTo(IJoin.JoinType.UNSPECIFIED) == 0 )
                  {
                     String addr = Messages.getString("ProcessModelValidator.error.InvalidJoinType");
                     addStepErrorMessage(step, addr);
                     return false;
                  }
                  else if(type.compareTo(IJoin.JoinType.PRT_COMPLEX) == 0)
                  { //this is COMPLEX
                     // PRT_COMPLEX needs a non-blank condition.
                     String complexCondition = stepJoin.getJoinCondition();
                     if(complexCondition == null || complexCondition.trim().length() <= 0)
                     {
                        addStepErrorMessage(step,Messages.getString("ProcessModelValidator.error.InvalidJoinCondition")); 
                        return false;
                     }
                     
                     //Begin validating join condition syntax.
                     int openingParans = numOccurrences('(', complexCondition);
                     // Brackets are compared by count only: "((a) or b" has 2 opening and 1
                     // closing and fails.
                     int closingParans = numOccurrences(')', complexCondition);
                     
                      //if user provides any parantheses, then requires both.
                      if((openingParans > 0 || closingParans > 0) && (openingParans != closingParans))
                      {
                         addStepErrorMessage(step,Messages.getString("ProcessModelValidator.error.InvalidJoinCondition")); 
                         return false;
                      }
                     // An unknown transition reference stops with false, while an inbound
                     // transition left out of the condition only warns.
                     if (! joinConditionContainsValidTransitions(complexCondition,step,""))
                        return false;

                     // a "not" condition must be combined with and/or
                     if(complexCondition.contains(" not "))
                     {
                        // The operators are matched with a space on both sides. When one is
                        // present, true is returned without reaching the timeout check below.
                        if(!(complexCondition.contains(" and ") || complexCondition.contains(" or ") || complexCondition.contains(" unsynchronizedor ")))
                        {
                           addStepErrorMessage(step, Messages.getString("ProcessModelValidator.error.InvalidJoinCondition.notConditionRequiresAndOr"));
                           return false;
                        }
                        return true;
                     }

                  }
                  
                  // Other join types, including PRT_AND and a PRT_COMPLEX condition without " not
                  // ", end with a check of the join's timeout when it is given in
                  // business-calendar form.
                  ITimeout timeout = stepJoin.getAndJoinTimeout();
                  if(timeout.isTimeoutValueCalendar())
                  {
                    isValid = validateBusinessCalendarTime(step, timeout.getCalendarTime());
                    if(isValid == false)
                      return false;
                  }
               }
            }
         }
      }
      return isValid;
   }

   private boolean validateCorrelation(IStep step)
   {
      if (step instanceof IReceiveStep)
      {
         IReceiveStep eventStep = (IReceiveStep) step;
         // Only intermediate catch receives are checked, and invoke receives that allow a
         // synchronous reply are exempt.
         if (eventStep.getEventType().equals(IEvent.EventType.INTERMEDIATE_CATCH))
         {
            if(eventStep instanceof IInvokeReceiveStep && 
               ((IReceiveStep) step).allowsSynchronousReply()){
               return true;
            }
            IReceiveStep rStepSource = eventStep;
            String corServ = rStepSource.getCorrelationServiceName();
            String corField = rStepSource.getCorrelationFieldName();
            // Missing both a correlation service and a correlation field adds a warning whose type
            // text reads "flavor type event", left empty when flavor or type is null. The method
            // returns true either way.
            if (corServ == null || corServ.trim().length() == 0)
            {
               if (corField == null || corField.trim().length() == 0)
               {
                  String type = "";
                  if(((IEvent) step).getEventFlavor() != null && ((IEvent) step).getEventType() != null)
                  {
                     type = ((IEvent) step).getEventFlavor().toString() + " " + ((IEvent) step).getEventType().toString() + " " + Messages.getString("IEvent.event");
                  }
                  
                  addStepErrorMsg(step, Messages.getString(
                                    "ProcessModelValidator.warning.NoCorrelationSpecified",
                        new String[] { type, step.getName().toString() }),step.getUid().toString(), 
                        null, ErrorType.WARNING);
               }
            }
         }
      }
      return true;
   }

   /**
    * @param calTime business calendar time as days:hours:minutes
    * @return boolean
    */
   private boolean validateBusinessCalendarTime(IStep currentStep, String calTime)
   {
       // Null or empty means no calendar time, which passes.
       if(calTime == null || calTime.equals(""))
         return true;

      // Splits at the first two colons: "2:3:15" gives days 2, hours 3 and minutes 15. For
      // "1:2:3:4" the minute part is "3:4", which fails to parse.
      String daysString = calTime.substring(0, calTime.indexOf(':'));
      String hoursMinutes = calTime.substring(daysString.length() + 1);
      String hoursString = hoursMinutes.substring(0, hoursMinutes.indexOf(':'));
      String minutesString = hoursMinutes.substring(hoursString.length() + 1);

      int minutes = 0;
      int days = 0;
      int hours = 0;
      // A parse failure in any of the three parts records one message, step-level when a step is
      // given and process-level otherwise.
      try
      {
        minutes = new Integer(minutesString).intValue();
        days = new Integer(daysString).intValue();
        hours = new Integer(hoursString).intValue();
      }
      catch (NumberFormatException e)
      {
        if (currentStep != null)
        {
          addStepErrorMessage(currentStep,Messages.getString("ProcessModelValidator.error.InvalidBCTimeStep"));
        }
        else
        {
          addStepErrorMsg(currentStep,Messages.getString("ProcessModelValidator.error.InvalidBCTimeProcess"), null, null, ErrorType.ERROR);
        }
        return false;
      }

      // Negative days get their own message, while negative hours or minutes share another;
      // "0:-1:0" fails on hours.
      if(days < 0)
      {
        if (currentStep != null)
        {
          addStepErrorMessage(currentStep,Messages.getString("ProcessModelValidator.error.InvalidNegativeBCDayStep"));
          return false;
        }
        else
        {
          addStepErrorMsg(currentStep,Messages.getString("ProcessModelValidator.error.InvalidNegativeBCDayProcess"), null, null, ErrorType.ERROR);
          return false;
        }
      }

      if((minutes < 0) || (hours < 0))
      {
        if (currentStep != null)
        {
          addStepErrorMessage(currentStep,Messages.getString("ProcessModelValidator.error.InvalidNegativeBCValueStep"));
        }
        else
        {
          addStepErrorMsg(currentStep,Messages.getString("ProcessModelValidator.error.InvalidNegativeBCValueProcess"), null, null, ErrorType.ERROR);
        }
        return false;
      }


      return true;
   }

   protected boolean validateStepInputsOutputs(IStep currentStep)
   {
      if (currentStep == null)
      {
        return true;
      }

      // collectUpstreamOutputs fills both collections: the upstream outputs that satisfy inputs,
      // and the set of distinct upstream steps.
      Set uniqueUpstreamSteps = new HashSet();
      List unqualifiedInputsOutputs = new ArrayList();
      BpdUtil.collectUpstreamOutputs(currentStep, true, unqualifiedInputsOutputs, uniqueUpstreamSteps);
      // With no upstream outputs there is nothing to compare, so no warning is produced.
      if(unqualifiedInputsOutputs == null || unqualifiedInputsOutputs.size() == 0)
        return true;

      // Only steps that take inputs are checked. The method returns true on every path, so it only
      // ever adds warnings.
      if(currentStep instanceof IInputProvider)
      {
        List inputs = currentStep.listInputLogicalData();
        if(inputs == null || inputs.size() == 0)
          return true;

        for(int i = 0; i < inputs.size(); i++)
        {
          ILogicalDataItem input = (ILogicalDataItem)inputs.get(i);
          if(input == null)
            continue;

          // An input found among the upstream outputs is satisfied.
          if(unqualifiedInputsOutputs.contains(input))
            continue;

          // Counts upstream steps, other than the current one, that are error or timer event steps
          // or signal or receive boundary events.
          int stepCount = 0;
          Iterator itr = uniqueUpstreamSteps.iterator();
          while(itr.hasNext())
          {
            IStep next = (IStep)itr.next();
            if(next.equals(currentStep))
              continue;
            if((next instanceof IErrorEventStep) || (next instanceof ITimerEventStep))
            {
               stepCount++;
            }
            if (next instanceof ISignalEventStep)
            {
               IEvent.EventType eventType = ((ISignalEventStep) next).getEventType();
               // signal boundary events are counted
               if ((eventType == IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
                     || (eventType == IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))
               {
                  stepCount++;
               }
            }
            if ((next instanceof IReceiveStep))
            {
               IEvent.EventType eventType = ((IReceiveStep) next).getEventType();
               // receive boundary events are counted
               if ((eventType == IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)
                     || (eventType == IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))
               {
                  stepCount++;
               }
            }
          }

          // The warning is skipped when every other upstream step is such an event. For a set
          // holding the current step, a timer event and an error event, stepCount is 2, equal to 3
          // - 1, so there is no warning. Replacing the error event with a task gives 1, and the
          // warning is recorded.
          if(stepCount == uniqueUpstreamSteps.size()-1)
            continue;

          addStepErrorMsg(currentStep, Messages
                .getString("ProecssModelValidator.warning.InvalidInputs",
                      new Object[] { input.getDisplayName(), currentStep.getUid().getValue() }), currentStep.getUid().getValue(), null,
                      ErrorType.WARNING);
        }
      }
      return true;
   }
   
   /**
    * @return Returns the modelErrors.
    */
   public ArrayList<ModelErrorInfo> getModelErrors()
   {
      // Returns the list this validator keeps appending to, not a copy.
      return modelErrors;
   }

   /**
    * @param modelErrors The modelErrors to set.
    */
   public void setModelErrors(ArrayList<ModelErrorInfo> modelErrors)
   {
      // Later messages are appended to the list passed in.
      this.modelErrors = modelErrors;
   }

   /**
    * @return Returns the valid.
    */
   public boolean isValid()
   {
      return valid;
   }

   /**
    * @param valid The valid to set.
    */
   public void setValid(boolean valid)
   {
      this.valid = valid;
   }
   
   /**
    * @param c
    * @param s
    * @return int number of occurrences of c in s
    */
   private int numOccurrences(char c, String s)
   {
      // Scans with indexOf from just after each hit, so "(a(b)" gives 2 for '(' and 1 for ')'.
      int x = 0;
      int count = 0;
      int y;
      do 
         {
           y = s.indexOf(c, x);
           if (y >= 0) 
           {
            ++count;
            x = y + 1;
           }
        } while (y >= 0);
      return count;
   }

   private boolean joinConditionRefersToAllTransitions(String joinCondition, IStep step, String alphaType)
   {
      return true;
   }

   private boolean joinConditionContainsValidTransitions(String joinCondition, IStep step, String alphaType){

      // A blank condition or a null step passes.
      if(joinCondition == null || joinCondition.trim().length() == 0 )
         return true;
      if(step == null){
         return true;
      }

      String modJoinCondition = new String(joinCondition);

      // The bracketed pattern is a regex character class, so each single character listed in it is
      // replaced by a space. The branch depends on whether "Transition-from" with a lowercase f
      // occurs.
      if(modJoinCondition.indexOf("Transition-from") > -1)
      {
         modJoinCondition = modJoinCondition.replaceAll("[() Transition \\- xor from or not and unsynchronizedor]", " ");
      }
      else
      {
         modJoinCondition = modJoinCondition.replaceAll("[() Transition \\- xor From or not and unsynchronizedor]", " ");
      }

      if(modJoinCondition != null && modJoinCondition.trim().length() > 0)
         modJoinCondition = modJoinCondition.trim();

      // Extract all tokens (transition id 's) that comprise the condition string
      StringTokenizer tokenTx = new StringTokenizer(modJoinCondition, " ");
      String singleToken = "";
      ArrayList joinTransIds = new ArrayList();
      // Get tokens and store into array list.
      while (tokenTx.hasMoreTokens()) {
         // The remaining space-separated tokens are taken as uids of transition sources.
         singleToken = tokenTx.nextToken();
         if(singleToken.trim().length() > 0)
            joinTransIds.add(singleToken);
      }

      //Validate that all transition IDs exist!
      List trans = ((ITransitionTarget) step).getInboundTransitions();
      // Inbound transitions are identified by the uid value of their source step, not of the
      // transition itself. The cast relies on validateJoins having checked for ITransitionTarget.
      ArrayList actualTransIds = new ArrayList();
      Iterator it = trans.iterator();
      ITransition tran;
      while (it.hasNext())
      {
         tran = (ITransition) it.next();
         actualTransIds.add(tran.getSource().getUid().getValue());
      }
      // The first token that matches no inbound source uid records TransitionDoesNotExist with
      // "Transition-From-" plus the token, and returns false.
      for (int x = 0; x < joinTransIds.size(); x++)
      {
         if (! (actualTransIds.contains(joinTransIds.get(x))))
         {
            String messageToDevs = "Transition-From-" + (String)joinTransIds.get(x);
            addStepErrorMessage(step, Messages.getString("ProcessModelValidator.error.InvalidJoinCondition.TransitionDoesNotExist", new String[]{step.getUid().getValue(),messageToDevs}));
            return false;
         }
      }

      //Check that all transition IDs are in the condition (warning only)
      String actualTxInCondition = "";
      // Each inbound source whose "Transition-From-" reference is absent from the unaltered
      // condition adds a warning. The match is case-sensitive, so "Transition-from-X" does not
      // count for source X.
      for (int x = 0; x < actualTransIds.size(); x++){
         actualTxInCondition = "Transition-From-" + (String)actualTransIds.get(x);
		   if (! (joinCondition.indexOf(actualTxInCondition) > -1)){
             addStepErrorMsg(step, Messages.getString("ProcessModelValidator.error.InvalidJoinCondition.TransitionNotRefered", new String[] {step.getUid().getValue()}),
                 step.getUid().toString(), null, ModelErrorInfo.ErrorType.WARNING);
		   }
      }
      return true;
   }

   /**
    *
    * @return boolean
    */
   protected boolean validateProcessWideProperties()
   {
     // A process name ending in a space only warns.
     if(bpd.getProcessName()!= null && bpd.getProcessName().endsWith(" "))
     {
       addStepErrorMsg(null, Messages.getString(
          "ProecssModelValidator.warning.ProcessNameEndsWithSpace"),
          null, null, ErrorType.WARNING);
     }

     ITimeout timeout = bpd.getTimeout();
     IStep timeoutHandlerStep = bpd.getTimeoutHandlerStep();
     // Returns true only when a timeout object exists and either its value is zero or less or a
     // timeout handler step is set. Every other case records NoTimeoutHandlerStep as an error and
     // returns false, which also stops validateSteps before any step check.
     if(timeout != null)
     {
       if(timeout == null || timeout.getTimeoutValue() <= 0 || timeoutHandlerStep != null)
       {
         return true;
       }
     }

     addStepErrorMsg(null, Messages.getString(
        "ProecssModelValidator.warning.NoTimeoutHandlerStep"),
        null, null, ErrorType.ERROR);
     return false;
   }
   
   /**
    * For each START event in every pool, paths are grown breadth-first over that pool's
    * transitions, using uid strings as node names.
    */
   public boolean containsLoop(){
	  boolean containsLoopFlag = false;
	  
	  Iterator iter = this.bpd.listPools().iterator();
	  System.out.println("Check if Model contains loop begin");
	  while(iter.hasNext()){
		  IPool pool = (IPool)iter.next();
		  Map<IUid,ITransition> transitionsMap = pool.getMasterTransitionsMap();
		  ITransition curTran;
		  Iterator iter2 = pool.getMasterTransitionsMap().values().iterator();
		  iter2 = null;
		  Map<IUid, IStep> stepsMap = pool.getMasterStepsMap();
		  Collection itemCol = stepsMap.values();
		  iter2 = itemCol.iterator();
		  while(iter2.hasNext()){
			  IStep startStep = (IStep)iter2.next();
			  if(startStep instanceof IEvent && ((IEvent)startStep).getEventType().equals(IEvent.EventType.START)){
				  String startStepId = startStep.getUid().toString();
				  String[] targets = null;
				  List<List<String>> pathList = new ArrayList<List<String>>();
				  // A start event with no outgoing transition is skipped.
				  targets = getTargets(transitionsMap,startStepId);
				  if(targets == null){
					  continue;
				  }
				  //Initialize the path list with initial transitions
				  for (int i = 0; i < targets.length; i++) {
					// Each first transition seeds a path of two uids.
					List<String> temp = new ArrayList<String>();
					temp.add(startStepId);
					temp.add(targets[i]);
					pathList.add(temp);  
				  }
				  List<String> currPath;
				  List<String> doneItems = new ArrayList<String>();
				  // pathList grows while it is walked by index, so newly appended paths are
				  // expanded in later iterations.
				  for (int i = 0; i < pathList.size() ; i++) {
					currPath = pathList.get(i);
					String curItem = currPath.get(currPath.size()-1);
					targets =  getTargets(transitionsMap,curItem);
					// doneItems records every node already expanded from some path.
					doneItems.add(curItem);
					if(targets == null){
						continue;
					}
					for (int j = 0; j < targets.length; j++) {
						List<String> newPath = new ArrayList<String>();
						newPath.addAll(currPath);
						// A loop is reported only when the target was expanded before and already
						// lies on this path. For S to A to B and back to A: A is expanded, B is
						// appended and expanded, and A is then both done and on [S, A, B], so true
						// is returned. A node reached again on a different path is appended and
						// expanded once more.
						if((doneItems.contains(targets[j]) && newPath.contains(targets[j]))){
							containsLoopFlag = true;
							System.out.println("First loop encountered is :  " + newPath.toString() + " " + targets[j]);
							return containsLoopFlag;
						}
						else{
							newPath.add(targets[j]);
							pathList.add(newPath);
						}	
					}
					
				  }
			  }
		  }
	  }
	  System.out.println("Model doesnot contain any loops");
	  return containsLoopFlag;
	  
  }
  
  /**
   * Collects the target uid strings of transitions whose source uid string equals the given one.
   * Transitions missing a source or target are printed to standard error and skipped. Returns null
   * rather than an empty array when nothing matches, and callers test for that.
   */
  public String[] getTargets(Map<IUid,ITransition> transMap, String startStepID){
		List<String> targetsList = new ArrayList<String>();
		ITransition curTran = null;
		String targets[] = null;
		for(Iterator<ITransition> iter = transMap.values().iterator(); iter.hasNext();){
			curTran = iter.next();
			if(curTran != null && curTran.getSource() != null && curTran.getTarget() != null){
				String curTranSrcID = curTran.getSource().getUid().toString();
				String curTranTgtID = curTran.getTarget().getUid().toString();
				if(startStepID.equals(curTranSrcID)){
					targetsList.add(curTranTgtID);
				}
			}
			else{
				System.err.print("validation warning: transition error step:" + startStepID + " trans:" + curTran);
				if(curTran!= null){
					System.err.println(" name: " + curTran.getName() + " source:" + curTran.getSource() +" target:" + curTran.getTarget());
				}
			}
		}
		if(targetsList.size() > 0){
			targets = targetsList.toArray(new String[targetsList.size()]);
		}
		return targets;
  }
  
  //Used for the validation of NOT having both SYNCHRONIZED join and LOOP
  public boolean containsSynchronizedJoin(){
	  // Returns true at the first step in any pool, external ones included, whose join has type
	  // BOOLEAN_OR. Steps without a join or a join type are passed over.
	  boolean containsSynchronizedJoinFlag = false;
	  
	  Iterator iter = this.bpd.listPools().iterator();
	  
	  while(iter.hasNext()){
		  IPool pool = (IPool)iter.next();
		  
		  Map<IUid, IStep> stepsMap = pool.getMasterStepsMap();
		  Collection itemCol = stepsMap.values();
		  Iterator iter2 = itemCol.iterator();
		  
		  while(iter2.hasNext()){
			  IStep step = (IStep)iter2.next();
			  
			  //Get the join of this step
			  if(step != null){
				  if(step instanceof ITransitionTarget){
					  
					  IJoin stepJoin = ((ITransitionTarget)step).getJoin();
					  if(stepJoin != null){
				            IJoin.JoinType type = stepJoin.getType();
				            if ((type != null)){
				               if(type.compareTo(IJoin.JoinType.BOOLEAN_OR) == 0){
				            	   	  return true;
				               }
				            }
				          }
					  
				  }
			  }
		  }
	  }
	  return containsSynchronizedJoinFlag;
  }

}
