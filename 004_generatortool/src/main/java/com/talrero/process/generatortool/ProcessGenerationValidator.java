/*
 * Validates a business process diagram before code generation. It checks that steps sit in an
 * internal pool, that each step's Integration Server is reachable and has the required packages,
 * and that referenced documents, services, filters, transitions, containers and business calendars
 * are valid. Most checks walk the master steps of one internal pool chosen in the constructor,
 * open IS clients through a GeneratorConnectionManager built from the logical-to-physical map, and
 * append CodeGenMessage objects to shared error and warning lists numbered by a shared counter.
 * validate() runs the checks in a fixed order; the first three stop it early, and the rest keep
 * running after a failure so that all their messages are collected. Callers read getErrors() and
 * getWranings() after validate().
 */
package com.talrero.process.generatortool;

import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.FieldTypeConstants;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.plugins.parsers.modelerfile.ConditionGenerator;
import com.talrero.process.generator.util.ImplException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.ICondition;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPart;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IWmBusinessRuleDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.ProcessIDUtil;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * This Class ProcessGenerationValidator.java checks the steps in the BPD file for the following 1. Checks whether the packages exist on the IS 
 * and is reachable. a. checks whether project WmPRT exists 
 * on IS and is reachable b. checks whether project WmTaskClient exists on IS and is reachable 
 * 2.checks whether all the services(subscriptions, publications, invokes) exist on the IS 
 * 3.checks whether that the filter field names in Receive steps exist or not
 */

public class ProcessGenerationValidator
{
   /**
    * The diagram under validation. It supplies the process name, version, package name, id and
    * timeout, and its full pool set drives the container checks, which look beyond the one chosen
    * pool.
    */
   private IBusinessProcessDiagram bpd;

   /**
    * Internal pool picked by BpdUtil when the validator is built; the constructor reads its master
    * steps and transitions at once, so the per-step checks see this pool's steps.
    */
   private IPool pool;

   /**
    * Values view of the chosen pool's master steps map, taken once in the constructor; each
    * per-step check starts its own iterator over it, so the checks share no iteration position.
    */
   private Collection<IStep> stepsList;

   /**
    * Transitions of the chosen pool, read only by ValidateTransitions; the container start-step
    * check reads each pool's own transition map instead.
    */
   private List<ITransition> transitions;

   /**
    * Source of IS clients keyed by logical server name, built from the same logical-to-physical
    * properties this validator keeps.
    */
   private GeneratorConnectionManager connMgr;
   
   /**
    * Joins a QName's namespace URI and local part into an IS node name, e.g. namespace
    * "orders.docs" and local part "Order" give "orders.docs:Order".
    */
   private static String COLON=":";

   /**
    * Errors from every check, in the order found. getErrors hands out this list itself, so
    * messages added by a later call to validate also appear in a list returned earlier.
    */
   private List<CodeGenMessage> errorStack;

   /**
    * Warnings, filled the same way as errorStack; checkInternalPool also puts its message here.
    */
   private List<CodeGenMessage> warningStack;

   /**
    * Counter used as the id of each new message. The checks raise it as they add messages, so ids
    * grow across one run and keep growing if validate is called again.
    */
   private int messageId=0;
   
   /**
    * Extra message arguments shared by many messages: index 0 holds the process name and index 1
    * the process version, both filled in the constructor.
    */
   Vector<String> codeGenMessageArgs;
   
   /**
    * Selectors for PackagesFoundonIS: PRT looks up WmPRT, TASK looks up WmTaskClient and
    * WMBUSINESSRULE looks up WmBusinessRules.
    */
   private static final int PRT=1;

   private static final int TASK=2;

   private static final int WMBUSINESSRULE=3;

   /**
    * Splits a filter row's left field path into nested field names, e.g. "order/items[2]/sku"
    * yields "order", "items[2]" and "sku".
    */
   private static String FIELD_PATH_SEPARATOR = "/";

   /**
    * Log handed to ConditionGenerator when a receive step's broker filter string is generated.
    */
   IGeneratorLog genLog=null;

   /**
    * Maps logical server names to connection specs. The TN document lookup casts its values to
    * ISConnectionSpec, and the expression field-type loader receives the whole map.
    */
   Properties  logicalToPhysicalMapList;

   
   
   public ProcessGenerationValidator(IBusinessProcessDiagram businessProcessDiagram, IGeneratorLog genLog, Properties logicalToPhysicalMapList)
   {
      super();
      bpd=businessProcessDiagram;
      this.logicalToPhysicalMapList =logicalToPhysicalMapList;
      // The pool is dereferenced on the next two lines, so construction relies on BpdUtil
      // returning an internal pool for the diagram.
      pool=BpdUtil.getAnInternalPool(bpd);
      stepsList=pool.getMasterStepsMap().values();
      transitions=pool.listTransitions();
      connMgr=new GeneratorConnectionManager(logicalToPhysicalMapList);
      errorStack=new LinkedList<CodeGenMessage>();
      warningStack=new LinkedList<CodeGenMessage>();
      codeGenMessageArgs = new Vector<String>();
      codeGenMessageArgs.add(bpd.getProcessName());
      codeGenMessageArgs.add(bpd.getProcessVersion());
      this.genLog=genLog;

   }

   /**
    * @return a boolean stating whether validation is successful value true:indicates that validation has been successfully completed false:means validation is not successful. there 
    * exists some error(s) in the bpd file that should be fixed prior to code generation
    */
   public boolean validate()
   {
      // valid starts true; the first three gates return false directly, and only the checks after
      // them change valid.
      boolean valid = true;

      // The third gate comes just below. No step in an internal pool, or a logical server that
      // cannot be reached, lacks WmPRT or fails its eForm check, ends validation here before any
      // document, service or filter lookup runs.
      if (!checkInternalPool())
         return false;
      if (!checkLogicalServerState())
         return false;

      if(valid)
      {
         // A process id longer than 255 characters is the third gate that returns at once.
         if (!ValidateProcessIdKey())
            return false;
      }
      if(valid)
      {
         // A missing process-level calendar alias adds an error message and makes validate()
         // return false.
         valid = validateProcessBusinessCalendar();
      }
      // Runs whatever the earlier result was and only adds a warning, so it never changes valid.
      warnProjectNamePunyCoded();
      
      // From here on each check runs even after a failure, so its messages are collected. Once
      // valid is false, later results are ignored. Example: if checkSubscriptionsExist fails,
      // checkPublicationsExist still reports missing documents, but its true result cannot restore
      // valid.
      if (valid)
      {
         valid = checkSubscriptionsExist();
      }
      else
         checkSubscriptionsExist();

      if (valid)
      {
         valid = checkPublicationsExist();
      }
      else
         checkPublicationsExist();
      if (valid)
      {
         valid = checkISServicesExist();
      }
      else
         checkISServicesExist();

      if (valid)
      {
         valid = ValidateTransitions();
      }
      else
         ValidateTransitions();

      if (valid)
      {
         valid = ValidateSubscriptionFilterFieldNames();
      }
      else
         ValidateSubscriptionFilterFieldNames();

      if (valid)
      {
         valid = ValidateFilterString();
      }
      else
         ValidateFilterString();
      
      if(valid)
         valid = ValiateContainerStartSteps();
      else
         ValiateContainerStartSteps();
      
      if(valid)
         valid = validateBoundaryEventsOnContainers();
      else
         validateBoundaryEventsOnContainers();

      if(valid)
         valid= checkBusinessCalendarExist();
      else
         checkBusinessCalendarExist();
      // The rule-step check runs only when every earlier check passed. It adds warnings only, and
      // its result is not assigned, so it cannot turn valid to false.
      if(valid)
          ValidateWmRuleSteps();
      return valid;
   }

   /**
    * @return all the errors in a list that are found in the bpd validation
    */
   public Collection<CodeGenMessage> getErrors()
   {
      // The live list, not a copy; it is empty until a check adds to it.
      return errorStack;
   }

   /**
    * @return all the warnings in a list that are found in the bpd validation
    */
   public Collection<CodeGenMessage> getWranings()
   {
      // The live warning list, not a copy, as with getErrors.
      return warningStack;
   }

   /**
    * Check if the project name is punyCoded and add a warning
    * if it is
    */
   public void warnProjectNamePunyCoded()
   {
      // Only a punycoded package name adds a warning, and the message carries a null step id.
      if ( ProcessIDUtil.isPunyCoded(bpd.getPackageName()))
      {
         // The message text receives a fixed string of punctuation characters as its first
         // argument and the package name as its second.
         CodeGenMessage msg = new CodeGenMessage(
            messageId,
            null,
            Messages.getString(
               "ProcessGenerationValidator.Warning.ProjectNamePunycoded", 
               new Object[] {
                  "- #&@^!%*:$./\\`;,~+=)(|}{][><\"",
                  bpd.getPackageName()
               }
             ), "Warning"
         );
         messageId ++;
         warningStack.add(msg);        
      }
   }

   /**
    * This method checks whether the packages exist on the IS and is reachable.
    * @return a boolean value indicating whether validation successful or not
    */
   public boolean checkLogicalServerState()
   {
      // Probes each distinct logical server once. WmPRT must exist, a receive step's eForm must
      // pass the repository check, and a missing WmTaskClient only warns. One failure fails the
      // result, but the loop goes on to the remaining servers.
      boolean valid = true;
      // Names already probed. A server's messages therefore carry the uid of the first step that
      // named it, and a server that threw on connect is not retried for later steps.
      List<String> checkedLogicalServer = new LinkedList<String>();

      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();
         
         // Steps whose pool is external are skipped entirely, so their servers are neither probed
         // nor counted for the volatile-tracking warning.
         if (step instanceof IPoolStep)
         {
            IPool pool = ((IPoolStep)step).getPool();
            if (pool != null && pool.isExternal())
               continue;
         }

         String logicalServer = step.getLogicalServer();

         // Timer steps are skipped before their server is recorded, so a server used only by
         // timers is never probed; a later non-timer step on that server is still probed.
         if (step instanceof ITimerEventStep)
            continue;

         if (checkedLogicalServer.contains(logicalServer))
            continue;
         else
            checkedLogicalServer.add(logicalServer);

         try
         {
            // Check for WmPrt package on IS
            IIntegrationServerClient isClient = connMgr.getConnectionToIS(logicalServer);
            isClient.clearCache();
            // A missing WmPRT package is an error, and continue skips the eForm and WmTaskClient
            // checks for this server.
            if (!PackagesFoundonIS(isClient, logicalServer, PRT))
            {
               valid = false;
               CodeGenMessage msg = new CodeGenMessage(
                     messageId, 
                     step
                        .getUid()
                        .toString(), 
                     Messages.getString("PRTFragmentGenerator.WmPrt.Unavailable",
                        new Object[] {
                           logicalServer
                        }
                     ), 
                     "Error"
               );
               messageId++;
               errorStack.add(msg);
               continue;
            }

            //Check for jcr url for EForm
            if (step instanceof IReceiveStep)
            {
               // Only the first step seen for a server gets this far, so an eForm receive step
               // reaches checkEFormJCRExists only when it is that first step; later eForm steps on
               // the same server are passed over by the earlier continue.
               IReceiveStep eForm = (IReceiveStep)step;
               if (eForm.isEForm()) {
                  // A failing eForm check marks validation as failed; a passing one keeps any
                  // failure recorded for an earlier server.
                  if (!checkEFormJCRExists(eForm, logicalServer, isClient))
                     valid = false;
               }
            }

            // Check for WmTaskClient project on IS
            if (!PackagesFoundonIS(isClient, logicalServer, TASK))
            {
               // A missing WmTaskClient package only warns and leaves valid unchanged.
               CodeGenMessage msg = new CodeGenMessage(
                     messageId, 
                     step
                        .getUid()
                        .toString(), 
                     Messages.getString(
                        "PRTFragmentGenerator.wmtaskclient.Unavailable",
                        new Object[] {logicalServer					       }
                     ), 
                     "Warning"
               );
               messageId++;
               warningStack.add(msg);
            }
         } catch (Exception e)
         {
        	// Any exception in this server's block becomes one "unable to connect" error for the
        	// server and fails the result. That includes one from getConnectionToIS, a package
        	// lookup or the eForm invoke.
        	e.printStackTrace();
            CodeGenMessage msg = new CodeGenMessage(
                  messageId, 
                  step.getUid().toString(), 
                  Messages.getString("generator.unableToConnectToIS",
                     new Object[] {logicalServer}
                  ), 
                  "Error"
            );
            e.getMessage();
            e.toString();
            messageId++;
            errorStack.add(msg);
            valid = false;
         }
      }
      
      // Counts the distinct servers recorded, including any that failed. For example, steps on
      // "A", "A" and "B" give two, and with volatile tracking on this adds a warning with an empty
      // step id.
      if (bpd.isVolatileTracking() && checkedLogicalServer.size() > 1)
      {
         CodeGenMessage msg = new CodeGenMessage(
               messageId, 
               "", 
               Messages.getString("ProcessGenerationValidator.distributedVolatileTracking"), 
               "",
               "Warning"
         );
         messageId ++;
         warningStack.add(msg);
      }
      
      return valid;
   }
   

   /**
    * Check to see if the EForm exists in the JCR and has the right values.
    *
    * @param step  - Step to check values against
    * @param logicalServer  - Logical sever name
    * @param isClient       - Integration sever we are connected to
    *
    * @return true if EForm is valid, otherwise, false
    * @throws IntegrationServerConnectionException
    */
   
   private boolean checkEFormJCRExists(IReceiveStep step, String logicalServer, IIntegrationServerClient isClient) throws IntegrationServerConnectionException {
      
	   // Calls the IS service jcrExists in wm.prt.eforms about the step's repository and reads
	   // three flags in order: exists, jcrRunning and jcrMatches. The first false flag picks the
	   // error, adds it and returns false; the method returns true only when all three are true.
	   boolean valid = true;

      // Input pipeline: friendlyName is the step's repository friendly name, and docType is the
      // output message type joined with COLON, e.g. "forms.docs:Request".
      IData jcr = IDataFactory.create();
      IDataCursor cursor = jcr.getCursor();
      
      String friendlyName = step.getEFormContentRepositoryFriendlyName();
      cursor.insertAfter("friendlyName", friendlyName);
      QName subMsgType = step.getOutputMessageType();
      
      // The output message type is dereferenced here, so a step without one throws;
      // checkLogicalServerState catches that and reports it as an unable-to-connect error.
      String docType = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();      
      cursor.insertAfter("docType", docType);
      cursor.destroy();
      
      IData output = isClient.invoke("wm.prt.eforms",
                                     "jcrExists",
                                     jcr);
      cursor = output.getCursor();
      valid = IDataUtil.getBoolean(cursor, "exists");
      if (!valid) {
         messageId ++;         
         CodeGenMessage eFormMsg = new CodeGenMessage(
                                                      messageId,
                                                      step.getUid().toString(),
                                                      Messages.getString("PRTFragmentGenerator.EForm.JCRError",
                                                                         new Object[] {friendlyName, logicalServer}),
                                                      "Error"
                                                      );
         errorStack.add(eFormMsg);
         return valid;         
      } else {
         valid = IDataUtil.getBoolean(cursor, "jcrRunning");         
         if (!valid) {
            messageId ++;            
            CodeGenMessage eFormJCRDownMsg = new CodeGenMessage(
                                                                messageId,
                                                                step.getUid().toString(),
                                                                Messages.getString("PRTFragmentGenerator.EForm.JCRDown",
                                                                                   new Object[] {friendlyName, logicalServer}),
                                                                "Error"
                                                                );
            errorStack.add(eFormJCRDownMsg);
            return valid;                     
         } else {
            valid = IDataUtil.getBoolean(cursor, "jcrMatches");            
            if (!valid) {
               // currentDocType is read only on a mismatch, and it becomes the third message
               // argument after the friendly name and server.
               String currDocType = IDataUtil.getString(cursor, "currentDocType");               
               messageId ++;               
               CodeGenMessage eFormJCRDiffDocMsg = new CodeGenMessage(
                                                                      messageId,
                                                                      step.getUid().toString(),
                                                                      Messages.getString("PRTFragmentGenerator.EForm.JCRDiffDoc",
                                                                                         new Object[] {friendlyName, logicalServer, currDocType}),
                                                                      "Error"
                                                                      );
               errorStack.add(eFormJCRDiffDocMsg);
               return valid;
            }
         }
      }
      
      return valid;
   }


   /**
    * This method checks whether the packages(WmPRT/WmTaskClient/WmBusinessRules, selected by type) 
    * exist on IntegrationServer
    * @param isClient
    * @param logicalServer
    * @param type
    * @return returns true when package exists otherwise false     
    */
   public boolean PackagesFoundonIS(IIntegrationServerClient isClient, String logicalServer, int type)
   {
      // Returns false when the selected package is missing or the lookup throws. A type that
      // matches no case leaves valid true, e.g. type 4 returns true without any lookup.
      boolean valid = true;
      try
      {
         switch (type)
         {
            case PRT:      // PRT
               NSPackage wmPrtPackage = isClient.getPackage("WmPRT");
               if (wmPrtPackage == null)
                  valid = false;
               break;
            case TASK:      // Task
               NSPackage wmTaskClientPackage = isClient.getPackage("WmTaskClient");
               if (wmTaskClientPackage == null)
                  valid = false;
               break;
            case WMBUSINESSRULE: // WmBusinessRule
               NSPackage wmBusinessRulesPackage = isClient.getPackage("WmBusinessRules");
               if (wmBusinessRulesPackage == null)
                  valid = false;
         }
      } catch (Exception e)
      {
         valid = false;
      }
      return valid;
   }

   /**
    * This method checks whether all the subscriptions with in the process exist on IntegrationServer
    * @return returns true when All the subscriptions with in the process exist on IS otherwise false
    */
   public boolean checkSubscriptionsExist()
   {
      // Checks every receive step's output message type. An unset type (null or the "Unconfigured"
      // QName) is an error, an IS document type must exist as a node on the step's server, and a
      // TN document type must load from that server; any other type passes unchecked.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IReceiveStep)
         {
            try
            {
               // A client is fetched per receive step. An IntegrationServerConnectionException
               // from it or from nodeExists is caught below and adds no message, leaving valid as
               // it was.
               IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
               isClient.clearCache();
               QName subMsgType = ((IReceiveStep)step).getOutputMessageType();
               // QName equality compares namespace URI and local part, so only a type with an
               // empty namespace and local part "Unconfigured" counts as unset.
               if (subMsgType != null && !subMsgType.equals(new QName("Unconfigured")))
               {
                  if (WmISTypes.isISDocumentType(subMsgType))
                  {
                     String recQualName = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();
                     // if the receive step type is is_document, the associated
                     // message type could be either a service signature or an is_document
                     if (!isClient.nodeExists(recQualName))
                     {
                        CodeGenMessage msg = new CodeGenMessage(
                              messageId, 
                              step.getUid().toString(), 
                              Messages.getString(
                                 "ProcessGenerationValidator.Error.FieldForStepNotExists",
                                 new Object[] {
                                    Messages.getString("ProcessGenerationValidator.Subscription"), recQualName, step.getName(), step.getLogicalServer()
                                 }
                              ), 
                              codeGenMessageArgs, 
                              "Error"
                        );
                        messageId ++;
                        errorStack.add(msg);
                        valid = false;
                     }
                  }else 
                  {
                	  // The IS type code is compared as a decimal string with
                	  // FieldTypeConstants.TYPE_TNDOC, so only TN document types reach the lookup
                	  // below.
                	  String docType =Short.toString(WmISTypes.getISTypeShort(subMsgType));
                	  String localPart=subMsgType.getLocalPart();   
                      WmISTypes.getTypeAsISRecordQualifiedName(subMsgType);
                	  ServerDoc tnDoc=null;
                	  String tnType=null;
                	  // The connection spec for the step's server comes from the
                	  // logical-to-physical map. loadTnDocFromIS receives it with the type's local
                	  // part and the diagram, and a null result makes the step an error.
                	  ISConnectionSpec serverInfo = (ISConnectionSpec)logicalToPhysicalMapList.get(step.getLogicalServer());
                	  if (docType.equals(Short.toString(FieldTypeConstants.TYPE_TNDOC))) // Trading Networks document type
                	  {
                		  if(GeneratorToolUtils.loadTnDocFromIS(serverInfo,subMsgType.getLocalPart(),bpd)==null)
                    	  {
                			Map<String,ITnDocWrapper> tnCache = bpd.getCachedTnDocs();    
           	      		 	ITnDocWrapper doc = tnCache.get(step.getLogicalServer() + localPart);
           	      		 	String errorDocName="";
       	      		 		if(tnDoc!=null)
           	      		 		errorDocName=tnDoc.toString();
           	      		 	else errorDocName = localPart;
                			
           	      		 	CodeGenMessage msg = new CodeGenMessage(
           	      		 			messageId, 
                            step.getUid().toString(), 
                            Messages.getString(
                               "ProcessGenerationValidator.Error.FieldForStepNotExists",
                               new Object[] {
                                  Messages.getString("ProcessGenerationValidator.TNSubscription"), errorDocName, step.getName(), step.getLogicalServer()
                               }
                            ), 
                            codeGenMessageArgs, 
                            "Error"
           	      		 	);
           	      		 	messageId ++;
           	      		 	errorStack.add(msg);
           	      		 	valid = false;
                    	  }
                	  }
                  }
               }else
               {
                  CodeGenMessage msg = new CodeGenMessage(
                        messageId, 
                        step.getUid().toString(), 
                        Messages.getString(
                           "ProcessGenerationValidator.Error.FieldCannotBeNull",
                           new Object[] {
                              Messages.getString("ProcessGenerationValidator.Subscription"), step.getName()
                           }
                        ), 
                        codeGenMessageArgs, 
                        "Error"
                  );
                  messageId ++;
                  errorStack.add(msg);
                  valid = false;
               }
            } catch (IntegrationServerConnectionException e)
            {
            }
         }
      }
      return valid;
   }

   /**
    * This method checks whether all the subscription filter field names with in the process exist 
    * on IntegrationServer or not
    * @return returns true when All the subscription filter field names with in the process exist 
    * on IS otherwise false
    */
   public boolean ValidateSubscriptionFilterFieldNames()
   {
      // For each receive step, loads expression-row field types for the step's diagram and then
      // checks the filter's field paths against IS records. Every step is checked, and the result
      // is false if any step failed.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IReceiveStep)
         {
            try
            {
               // A null filter condition, or an expression that is not an IWmExpression, throws
               // here; the catch adds an invalid-field error with no arguments and fails the
               // result. The field-type loader below runs again for each receive step, with the
               // parent container's diagram and the full map.
               IExpression expression = ((IReceiveStep)step).getFilterCondition().getExpression();

               IWmExpression wmExpression = (IWmExpression)expression;

               String[] args = new String[1];
               args[0] = step.getName();

               // load the Expression Row field types
               GeneratorToolUtils.loadExpressionRowFieldTypes(
                  ((IReceiveStep) step).getParentContainer().getBusinessProcessDiagram(), logicalToPhysicalMapList);

               // A failure on any receive step is kept; errors from every step are in the
               // error stack.
               if (!ValidateFilterFieldNames(wmExpression, step, false))
                  valid = false;

            } catch (Exception e)
            {
               CodeGenMessage msg = new CodeGenMessage(
                     messageId, 
                     step.getUid().toString(), 
                     Messages.getString(
                        "generator.SubscriptionFilter.InvalidField",
                        new Object[] {}
                     ), 
                     "Error"
               );
               messageId ++;
               errorStack.add(msg);
               valid = false;
            }
         }
      }
      return valid;
   }

   /**
    * Validate if the field names in the receive step filter and transition condition are valid. 
    * @param wmExpression
    * @param step
    * @param isTransition - indicate if validating a transition filter
    * @return
    */
   public boolean ValidateFilterFieldNames(IWmExpression wmExpression, IStep step, boolean isTransition)
   {
      // Checks each row of the expression; only rows whose left operand type is an IS document are
      // looked up. A row fails only when a lookup or the field walk throws, and each failing row
      // adds one error.
      boolean valid = true;
      ServerDoc serverDoc = null;
      for (int i = 0; i < wmExpression.getRowCount(); i++)
      {
         IWmExpression.IWmExpressionRow wmExpressionRow = wmExpression.getRowAt(i);
         try
         {
            //get the type of the field in the Left part of the filter
            QName subMsgType = wmExpressionRow.getLeftOperand().getType();

            wmExpressionRow.getLeftOperand().getDimension();

            wmExpressionRow.getLeftType();
            if (WmISTypes.isISDocumentType(subMsgType))
            {
               String recQualName = subMsgType.getNamespaceURI() + COLON + subMsgType.getLocalPart();
               // For a receive filter, the record fetched for the first IS-document row is reused
               // by later rows, whatever their types. For a transition it is fetched again for
               // every such row, from the logical server of the step passed in.
               if (serverDoc == null || isTransition)
               {
                  IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                  serverDoc = isClient.getRecordByName(recQualName);
               }
               if (serverDoc != null)
               {
                  if (wmExpressionRow.getLeftFieldPath() != null && recQualName != null && !recQualName.equals(""))
                  {
                     // Walks the path. count holds the tokens left, and an index suffix is cut at
                     // the first "[", so "items[2]" becomes "items". Each token but the last
                     // descends with getNestedDoc; the last one has its type and dimension looked
                     // up, then the loop breaks. Example: "order/items[2]/sku" starts with count
                     // 3, descends through "order" and "items", then looks up "sku".
                     StringTokenizer tokenizer = new StringTokenizer(wmExpressionRow.getLeftFieldPath(), FIELD_PATH_SEPARATOR);
                     ServerDoc nestedDoc = serverDoc;
                     int count = tokenizer.countTokens();
                     while (tokenizer.hasMoreTokens())
                     {
                        String nextToken = tokenizer.nextToken();
                        // Removing the index for field search
                        if (nextToken.contains("["))
                           nextToken = nextToken.substring(0, nextToken.indexOf("["));

                        // For last leaf node get the field type and dimension
                        if (count == 1)
                        {
                           QName lType = ProcessGenerationValidator.getFieldTypeByFieldName(nestedDoc, nextToken);
                           short leftFieldDimension=ProcessGenerationValidator.getFieldDimensionByFieldName(nestedDoc, nextToken);
                           break;
                        }
                        nestedDoc = nestedDoc.getNestedDoc(nextToken);
                        --count;

                     }
                  }
               }
            }         
         } catch (Exception e)
         {
            // The message key depends on isTransition, and the row's left field path is the only
            // argument, so each bad row names its own path; the remaining rows are still checked.
            String filterInvalidMsg=null;
            if (isTransition) {
               filterInvalidMsg="generator.TransitionFilter.InvalidField";
            }else{
               filterInvalidMsg="generator.SubscriptionFilter.InvalidField";
            }
            CodeGenMessage msg = new CodeGenMessage(
                  messageId, 
                  step.getUid().toString(), 
                  Messages.getString(filterInvalidMsg,
                     new Object[] {
                        wmExpressionRow.getLeftFieldPath()
                     }
                  ), 
                  "Error"
            );
            messageId ++;
            errorStack.add(msg);
            valid = false;
         }
      }
      return valid;
   }

   /**
    * This method checks whether all the Filter Strings in the process are valid or not
    * @return returns true when All the Filter Strings in the process are  valid otherwise false
    */
   public boolean ValidateFilterString()
   {
      // Checks receive-step filters in two stages. validateConditionalExpression checks each row's
      // operands and values; if that passes, ConditionGenerator builds the broker filter string,
      // whose ImplException messages are turned into errors. Unlike most checks, this one returns
      // false at the first failing step, so later receive steps are not examined.
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IReceiveStep)
         {
            try
            {
               IExpression expression = ((IReceiveStep)step).getFilterCondition().getExpression();

               IWmExpression wmExpression = (IWmExpression)expression;
              
               int i = 0;
               for(IWmExpression.IWmExpressionRow row : wmExpression.getTableRows())
               {
                  System.out.println("row is: i" + i + " " + row);
                  i++;
               }
               String[] args = new String[1];
               args[0] = step.getName();

               if (validateConditionalExpression(wmExpression, false, args, step.getUid()
                     .toString()))
               {
                  // Only the exceptions this call may throw are used here; its return value is not
                  // kept.
                  ConditionGenerator.generateBrokerFilterString(wmExpression,genLog);
               } else
               {
                  return false;
               }
            } catch (Exception e)
            {
               // Three exact ImplException messages map to error keys: "Missing Comparison Value
               // (RHS)" to a missing comparison value, "Missing chain operator" to a missing
               // AND/OR operator, and "Unexpected chain operator" to an unexpected one. Any other
               // exception, such as one from a missing filter condition, adds no message, and the
               // loop moves to the next receive step.
               if (e instanceof ImplException)
               {
                  if (e.getMessage().equals("Missing Comparison Value (RHS)"))
                  {
                     //Add Message  Missing Value to the Compare Field.
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.MissingComparisonValue", new Object[] {Messages.getString("generator.SubscriptionFilter"),step.getName()}), codeGenMessageArgs, "Error");
                     messageId ++;
                     errorStack.add(msg);
                     return false;
                  } else if (e.getMessage().equals("Missing chain operator"))
                  {
                     //Add :Filter conditions must be chained together with the AND/OR operator.
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.MissingFilterOperator", new Object[] { Messages.getString("generator.SubscriptionFilter"),step.getName() }), codeGenMessageArgs, "Error");
                     messageId ++;
                     errorStack.add(msg);
                     return false;
                  } else if (e.getMessage().equals("Unexpected chain operator"))
                  {
                     //Add : The AND/OR operator can only be used to chain together Filter conditions.
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages.getString("generator.UnexpectedFilterOperator", new Object[] { Messages.getString("generator.SubscriptionFilter"),step.getName() }), codeGenMessageArgs, "Error");
                     messageId ++;
                     errorStack.add(msg);
                     return false;
                  }
               }
            }

         }
      }
      return true;
   }

   /**
    * This method checks whether all the publications with in the process exist on IntegrationServer
    * @return returns true when all the publications with in the process exist on IS otherwise false 
    */
   public boolean checkPublicationsExist()
   {
      // For each publish step, an unset input type is an error and an IS document type must exist
      // on the step's server. An existing document that is not publishable only warns, and other
      // types are not looked up. Connection failures add no message.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IPublishStep)
         {
            try
            {
               IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
               QName pubMsgType = ((IPublishStep)step).getInputMessageType();
               if (pubMsgType != null && !pubMsgType.equals(new QName("Unconfigured")))
               {
                  if (WmISTypes.isISDocumentType(pubMsgType))
                  {
                     String recQualName = pubMsgType.getNamespaceURI() + COLON + pubMsgType.getLocalPart();

                     // if the publish step type is is_document, the associated
                     // message type could be either a service signature or an is_document
                     if (!isClient.nodeExists(recQualName))
                     {
                        CodeGenMessage msg = new CodeGenMessage(
                              messageId, 
                              step.getUid().toString(), 
                              Messages.getString(
                                 "ProcessGenerationValidator.Error.FieldForStepNotExists",
                                 new Object[] {
                                    Messages.getString("ProcessGenerationValidator.Publication"), recQualName, step.getName(), step.getLogicalServer()
                                 }
                              ), 
                              codeGenMessageArgs, 
                              "Error"
                        );
                        messageId ++;
                        errorStack.add(msg);
                        valid = false;
                     }else{
                        // check if the IS document is publishable
                        NSRecord rd = ((IntegrationServerClient) isClient).getRecord(NSName.create(recQualName));
                        // The client is cast to the concrete IntegrationServerClient to fetch the
                        // NSRecord, whose isPublishable flag decides the warning.
                        if(!rd.isPublishable())
                        {
                           CodeGenMessage msg = new CodeGenMessage(
                                 messageId, 
                                 step.getUid().toString(), 
                                 Messages.getString(
                                    "ProcessGenerationValidator.Warning.FieldForStepNotPublishable",
                                    new Object[] {
                                       Messages.getString("ProcessGenerationValidator.Publication"), recQualName, step.getName(), step.getLogicalServer()
                                    }
                                 ), 
                                 codeGenMessageArgs, 
                                 "Warning"
                           );
                           messageId ++;
                           warningStack.add(msg);
                        }
                     }
                  }
               }else
               {
                  CodeGenMessage msg = new CodeGenMessage(
                        messageId, 
                        step.getUid().toString(), 
                        Messages.getString(
                           "ProcessGenerationValidator.Error.FieldCannotBeNull",
                           new Object[] {
                              Messages.getString("ProcessGenerationValidator.Publication"), step.getName()
                           }
                        ), 
                        codeGenMessageArgs, 
                        "Error"
                  );
                  messageId ++;
                  errorStack.add(msg);
                  valid = false;
               }
            } catch (IntegrationServerConnectionException e)
            {
            }
         }

      }
      return valid;
   }

   /**
    * Validate the inputs and outputs of all the webMethods business rules within the process.
    * 1. Check for valid rule project, rule metaphor and rule set category.
    * 2. Check the input and output parameters of each business rule against the rule's
    *    metadata parameters.
    * @return true valid false invalid.
    */
   public boolean ValidateWmRuleSteps()
   {
      // Looks only at invoke steps of rule type with the WMRULE subtype. Each is checked for a
      // rule project, a ruleSetName and a ruleSetCategory, then for parameter counts against the
      // rule's metadata, then for name and type matches. The first missing setting, null logical
      // data list or count mismatch adds a warning and returns, so later rule steps are not
      // examined.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IInvokeStep)
         {
            IInvokeStep invoke = (IInvokeStep)step;
   
            if (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE)
                  && invoke.getInvokeSubType() != null
                  && invoke.getInvokeSubType().equals(IInvokeStep.InvokeSubType.WMRULE))
            {
               
               // Exceptions anywhere in this step's checks, including the metadata lookups, are
               // caught and ignored, and the loop goes to the next step.
               try
               {               
                  List<IPart> metadataInputParameters;
                  List<IPart> metadataOutputParameters;
                  // Get the rule project name.
                  String projectId = ((IInvokeStep)step).getInvokeContainer();
                  // The invoke container serves as the rule project id; a null or empty one ends
                  // the method with a warning.
                  if (projectId == null || projectId.equals("") || projectId.length() < 1)
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidRuleProjectName",
                                new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleProjectNameNull"),
                                      projectId, step.getName() }), codeGenMessageArgs, "Warning");
                     messageId ++;
                     warningStack.add(msg);                   
                     return valid;
                  }
                  String metaphorId = ((IInvokeStep)step).getExtendedProperty("ruleSetName");
                  if (metaphorId == null || metaphorId.equals("") || metaphorId.length() < 1)
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidRuleMetaphorName",
                                 new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorNameNull"),
                                       projectId, step.getName() }), codeGenMessageArgs, "Warning");
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }
                  // ruleSetCategory is checked only for null, so an empty category goes on to the
                  // metadata lookup.
                  String ruleSetCategory = ((IInvokeStep)step).getExtendedProperty("ruleSetCategory");
                  if (ruleSetCategory == null)
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidRuleMetaphorCategoryName",
                                 new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleMetaphorCategoryNameNull"),
                                       projectId, step.getName() }), codeGenMessageArgs, "Warning");
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }
                  // Get the (input and output) metadata
                  metadataInputParameters = StepSignatureMetadataUtil.getWmRuleStepMetadataParameters(true, 1, 
                        projectId, ruleSetCategory, metaphorId, null);
                  // Metadata is fetched twice with the same project, category and ruleSetName: the
                  // call with true fills metadataInputParameters and the call with false fills
                  // metadataOutputParameters.
                  metadataOutputParameters = StepSignatureMetadataUtil.getWmRuleStepMetadataParameters(false, 1, 
                        projectId, ruleSetCategory, metaphorId, null);
                  // Step Input/Output parameters.
                  if (((IInvokeStep)step).listInputLogicalData() == null || ((IInvokeStep)step).listInputLogicalData().size() < 0)
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.NullInputParameters", new Object[] { step.getName() }),
                           codeGenMessageArgs, "Warning");               
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }
                  if (((IInvokeStep)step).listOutputLogicalData() == null || ((IInvokeStep)step).listOutputLogicalData().size() < 0)
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.NullOutputParameters", new Object[] { step.getName() }),
                           codeGenMessageArgs, "Warning");               
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }
      
                  // Counts are compared in order: fewer input or output logical data items than
                  // metadata parameters, then a parameter list whose size differs from the
                  // metadata count. Example: 3 metadata inputs and 2 input logical data items warn
                  // about input parameters; 3 items but 4 input parameters warn as well.
                  if (((IInvokeStep)step).listInputLogicalData().size() < metadataInputParameters.size())
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidNoOfInputParameters",
                                 new Object[] { step.getName() }), codeGenMessageArgs, "Warning");             
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }else if (((IInvokeStep)step).listOutputLogicalData().size() < metadataOutputParameters.size())
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidNoOfOutputParameters",
                                 new Object[] { step.getName() }), codeGenMessageArgs, "Warning");
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }else if (((IInvokeStep)step).getInputParameterList().size() != metadataInputParameters.size())
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidNoOfInputParameters",
                                 new Object[] { step.getName() }), codeGenMessageArgs, "Warning");               
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }else if (((IInvokeStep)step).getOutputParameterList().size() != metadataOutputParameters.size())
                  {
                     CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                           .getString("ProcessGenerationValidator.Error.InvalidNoOfOutputParameters",
                                 new Object[] { Messages.getString("ProcessGenerationValidator.Error.RuleOutputParametersNull"),
                                       projectId, step.getName() }), codeGenMessageArgs, "Warning");             
                     messageId ++;
                     warningStack.add(msg);
                     return valid;
                  }else
                  {
                     List<IWmBusinessRuleDataItem> stepParamList = ((IInvokeStep)step).getInputParameterList();
                     List<ILogicalDataItem> logicalDataItemList = ((IInvokeStep)step).listInputLogicalData();
                     // Check for input parameters.
                     valid = compareWmRuleParameters(step, metadataInputParameters, stepParamList, logicalDataItemList);
                     // Both directions are compared, and each mismatch adds its own warning. valid
                     // is then overwritten by the output comparison, so after this step it
                     // reflects only that comparison.
                     if (!valid)
                     {
                        CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                              .getString("ProcessGenerationValidator.Error.InvalidNoOfInputParameters",
                                    new Object[] { step.getName() }), codeGenMessageArgs, "Warning");               
                        messageId ++;
                        warningStack.add(msg);
                     }
                     stepParamList = ((IInvokeStep) step).getOutputParameterList();
                     logicalDataItemList = ((IInvokeStep)step).listOutputLogicalData();
                     // Check for output parameters.
                     valid = compareWmRuleParameters(step, metadataOutputParameters, stepParamList, logicalDataItemList);
                     if (!valid)
                     {
                        CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                              .getString("ProcessGenerationValidator.Error.InvalidNoOfOutputParameters",
                                    new Object[] { step.getName() }), codeGenMessageArgs, "Warning");               
                        messageId ++;
                        warningStack.add(msg);
                     }
                  }
               } catch(Exception e)
               {
               }
            }
         }     
      }   
      return valid;
   }

   /**
    * Compare the input and output business rule parameters against the metadata input and output parameters of the
    * associated business rule within the webMethods business rule project.
    * @param step : business rule step.
    * @param metadataParameters : metadata parameters of the associated business rule step.
    * @param stepParamList : parameters associated with the business rule step.
    * @param logicalDataItemList : input and output logical data items.
    * @return valid : true if the step parameters match with the metadata parameters of the business rule step.
    *                 false if the step input and output parameters mismatch with the metadata parameters of
    *                 the business rule step.
    */

   public boolean compareWmRuleParameters(IStep step, List<IPart> metadataParameters, List<IWmBusinessRuleDataItem> stepParamList, List<ILogicalDataItem> logicalDataItemList)
   {
      // For each metadata parameter, a step parameter with the same name must exist, and then a
      // logical data item whose display name equals that name and whose type has the same local
      // part. The first metadata parameter lacking either stops the loop and returns false. An
      // empty metadata list returns true, and extra step parameters are never looked at. Example:
      // metadata "total" of type "string", with a step parameter "total" but logical item "total"
      // of type "int", gives false.
      boolean valid = true;
      Iterator<IPart> metadataParamIter = metadataParameters.iterator();
      while (metadataParamIter.hasNext())
      {
         IPart metadataParam = metadataParamIter.next();
         boolean matches = false;
         Iterator<IWmBusinessRuleDataItem> stepParamIter = stepParamList.iterator();
         while (stepParamIter.hasNext())
         {
            IWmBusinessRuleDataItem stepParam = stepParamIter.next();
            if (metadataParam.getName().equals(stepParam.getParameterName()))
            {
               matches = true;
               break;
            }
         }
         if (matches)
         {
            // matches is reset, so finding the step parameter alone is not enough; the logical
            // data item must match too.
            matches = false;
            Iterator<ILogicalDataItem> logicalDataItemIter = logicalDataItemList.iterator();
            while (logicalDataItemIter.hasNext())
            {
               ILogicalDataItem steplogicalDataItem = logicalDataItemIter.next(); 
              
               if (metadataParam.getName().equals(steplogicalDataItem.getDisplayName())
                     && metadataParam.getType().getLocalPart().equals(steplogicalDataItem.getType().getLocalPart()))
               {
                  matches = true;
                  break;
               }
            }
         }
         if (!matches)
         {
            valid = false;
            break;
         }
      }
     return valid;
   }   

   
   
   
   /**
    * This method checks whether all the invoked IS services with in the process exist on IntegrationServer
    * @return returns true when All the invoked IS services with in the process exist on IS otherwise false
    */
   public boolean checkISServicesExist()
   {
      // Checks invoke steps of IS service or web service type, and rule steps with the BLAZERULE
      // subtype, by asking the step's server whether the invoke id exists as a node. A null or
      // empty id is not checked, and connection failures add no message.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IInvokeStep)
         {
            IInvokeStep invoke = (IInvokeStep)step;

           	if ((invoke.getInvokeType().equals(IInvokeStep.InvokeType.ISSERVICE) || invoke.getInvokeType().equals(IInvokeStep.InvokeType.WEBSERVICE) || (invoke.getInvokeType().equals(IInvokeStep.InvokeType.RULE) && invoke.getInvokeSubType() != null && invoke.getInvokeSubType().equals(IInvokeStep.InvokeSubType.BLAZERULE))))
           	{
               try
               {
                  IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                  String id = ((IInvokeStep) step).getInvokeId();
                  if (id != null && !id.equals("")) 
                  {
                     if (!isClient.nodeExists(id))
                     {
                        CodeGenMessage msg = new CodeGenMessage(
                              messageId, 
                              step.getUid().toString(), 
                              Messages.getString(
                                 "ProcessGenerationValidator.Error.FieldForStepNotExists",
                                 new Object[] {
                                    Messages.getString("ProcessGenerationValidator.InvokeService"), id, step.getName(), step.getLogicalServer()
                                 }
                              ), 
                              codeGenMessageArgs, 
                              "Error"
                        );
                        messageId ++;
                        errorStack.add(msg);
      
                        valid = false;
                     } 
                  }
               } catch (IntegrationServerConnectionException e)
               {
               }
           	}
         }
      }
      return valid;
   }



   // Method to validate the Business Calendar Timeout alias
   private boolean validateProcessBusinessCalendar()
   {
      // Only a process timeout set to a calendar value is checked. The alias list is read from the
      // logical server BpdUtil gives for the receive step, and the process alias must equal one
      // entry exactly. An IntegrationServerConnectionException leaves valid true.
      boolean valid = true;
      if (this.bpd.getTimeout().isTimeoutValueCalendar())
      {
         try
         {
            IIntegrationServerClient isClient = connMgr.getConnectionToIS(BpdUtil.getReceiveStepLogicalServer(this.bpd));
            String[] cAliases = readCalendarAliasListFromIS(isClient, BpdUtil.getReceiveStepLogicalServer(this.bpd));
            boolean foundA = false;
            String cAlias = this.bpd.getTimeout().getCalendarAlias();

            // A null list, which readCalendarAliasListFromIS returns on failure, leaves foundA
            // false and so reports an error. Example: aliases "US" and "EU" with alias "APAC" give
            // an error; with "EU" the check passes.
            for (int i = 0; cAliases != null && i < cAliases.length; i++)
            {
               if (cAliases[i].equals(cAlias))
                  foundA = true;

            }
            if (!foundA)
            {
               // This message uses the process name where other messages use a step uid.
               CodeGenMessage msg = new CodeGenMessage(messageId, this.bpd.getProcessName(), Messages
                     .getString("ProcessGenerationValidator.Error.BuisnessCalendarAliasForProcessNotExists", new Object[] { cAlias,
                           BpdUtil.getReceiveStepLogicalServer(this.bpd) }), codeGenMessageArgs, "Error");
               messageId ++;
               errorStack.add(msg);
               valid = foundA;
            }
         } catch (IntegrationServerConnectionException e)
         {
         }
      }
      return valid;
   }

   /**
    * This method checks whether Business Calendar exists for the given timeout values
    * @return returns true when business calendar exists otherwise false
    */
   public boolean checkBusinessCalendarExist()
   {
      // Looks at invoke steps whose join is PRT_AND with a calendar timeout and a non-empty static
      // alias, reading the alias list from each step's own server. The first alias not found adds
      // an error and breaks the loop, so later steps are not checked; connection failures add no
      // message.
      boolean valid = true;
      Iterator<IStep> iter = this.stepsList.iterator();
      while (iter.hasNext())
      {
         IStep step = iter.next();

         if (step instanceof IInvokeStep)
         {
            IInvokeStep invoke = (IInvokeStep)step;

            if (invoke.getJoin() != null && (invoke.getJoin().getType().equals(IJoin.JoinType.PRT_AND)))
            {
               if (invoke.getJoin().getAndJoinTimeout().isTimeoutValueCalendar()
                     && (invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable() != null)
                     && !invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable().equals(""))
               {
                  try
                  {

                     IIntegrationServerClient isClient = connMgr.getConnectionToIS(step.getLogicalServer());
                     String[] cAliases = readCalendarAliasListFromIS(isClient, step.getLogicalServer());
                     boolean foundA = false;
                     String cAlias = invoke.getJoin().getAndJoinTimeout().getDynamicBusinessCalendarAliasStaticVariable();

                     for (int i = 0; cAliases != null && i < cAliases.length; i++)
                     {
                        if (cAliases[i].equals(cAlias))
                           foundA = true;

                     }
                     if (!foundA)
                     {
                        CodeGenMessage msg = new CodeGenMessage(messageId, step.getUid().toString(), Messages
                              .getString("ProcessGenerationValidator.Error.BuisnessCalendarAliasForStepNotExists", new Object[] {
                                    cAlias, step.getUid(), step.getName(), step.getLogicalServer() }), codeGenMessageArgs, "Error");
                        messageId ++;
                        errorStack.add(msg);
                        valid = foundA;
                        break;
                     }
                  } catch (IntegrationServerConnectionException e)
                  {
                  }

               }
            }

         }

      }
      return valid;
   }

   /**
    * Validate BPD transitions.
    * @return true if the transitions are valid
    */
   private boolean ValidateTransitions()
   {
      // For each transition of the chosen pool, a missing source or target is an error and nothing
      // else is checked for it. An IWmExpression condition has its field paths checked against the
      // source step's server. An unsatisfied-join transition fails when the source's join is
      // PRT_MULTIMERGE_OR, and an IF transition has its rows checked by
      // validateConditionalExpression. All transitions are examined, and any failure makes the
      // result false.
      boolean valid = true;
      Iterator it = transitions.iterator();
      while (it.hasNext())
         {
        ITransition transition = (ITransition) it.next();
        ITransitionSource source = transition.getSource();
        ITransitionTarget target = transition.getTarget();
        ITransition.TransitionType traisitionType = (ITransition.TransitionType) transition.getType();
        ICondition condition = transition.getCondition();
        if (source == null || target == null)
        {
         CodeGenMessage msg = new CodeGenMessage(messageId, transition.getUid().toString(), Messages.getString("ProcessGenerationValidator.Error.InvalidTransition"),
               codeGenMessageArgs, "Error");
         messageId++;
         errorStack.add(msg);
         valid = false;
         continue;
        }

        // A null condition gives a null expression, so both instanceof tests below fail and only
        // the join check can apply.
        IExpression expression = condition == null ? null : condition.getExpression();

        // Validate the field names used in an IWmExpression transition condition
        if (expression instanceof IWmExpression && !ValidateFilterFieldNames((IWmExpression) expression, source, true))
        {
         valid = false;
         // A field-path failure skips the join and IF checks for this transition.
         continue;
        }
        // source.getJoin() is dereferenced, so a source with a null join throws here. The join
        // type is compared by its string form, and other join types pass with no message.
        if (traisitionType == ITransition.TransitionType.UNSATISFIEDJOIN)
        {
         System.out.println("DEBUG "+source.getJoin().getType().toString());
         String[] args = { source.getName(), target.getName() };
         if( source.getJoin().getType().toString().equals("PRT_MULTIMERGE_OR"))
         {
            String errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidUnSatisfiedJoinTransition", args);
            CodeGenMessage msg = new CodeGenMessage(messageId, transition.getUid().toString(), errorMessage, codeGenMessageArgs, "Error");
            messageId++;
            errorStack.add(msg);
            valid = false;
         }
         continue;
        }
        // Only IF transitions with an IWmExpression condition get the operand and value checks;
        // other transition types pass once the earlier stages do.
        if (traisitionType == ITransition.TransitionType.IF)
        {
         if (expression instanceof IWmExpression)
         {
            IWmExpression wmExpression = (IWmExpression) expression;
            if (wmExpression == null)
               continue;
            // Check for the field names and compatible comparison value
            String sourceName = source.getName();
            String targetName = target.getName();
            // The source and target names become the message arguments for this transition's
            // errors.
            String[] args = { sourceName, targetName };
            // A failing IF transition marks validation as failed; a passing one keeps any
            // earlier failure, and all messages remain in the error stack.
            if (!validateConditionalExpression(wmExpression, true, args, transition.getUid().toString()))
               valid = false;
         }
        }
         }
      return valid;
   }

   /**
    * Validate a conditional expression.
    * @param wmExpression
    * @param isTransition
    * @param args
    * @param id
    * @return true if the conditional expression is valid
    */
   private boolean validateConditionalExpression(IWmExpression wmExpression, boolean isTransition, String[] args, String id)
   {
      // Checks each row and keeps going after a failure, so one expression can add several errors.
      // A row needs a left operand with a QName, an operator, and a right operand that is present
      // and not blank. EXISTS and NOT_EXIST reverse the last rule: their right operand must be
      // absent or blank. args fills the message placeholders: the step name for a filter, or the
      // source and target names for a transition.
      boolean valid = true;
      int rowCount = wmExpression.getRowCount();
      for (int i = 0; i < rowCount; i++)
      {
         IWmExpression.IWmExpressionRow wmExpressionRow = wmExpression.getRowAt(i);
         ILogicalDataItem leftLogicalDataItem = wmExpressionRow.getLeftOperand();
         Object rightLogicalDataItem = wmExpressionRow.getRightOperand();

         boolean rightOperandValid = true;
         if (rightLogicalDataItem == null)
            rightOperandValid = false;
         else
            if (rightLogicalDataItem instanceof String)
            {
         String rightOperandString = (String) rightLogicalDataItem;
         if (rightOperandString == null || rightOperandString.trim().length() == 0)
            rightOperandValid = false;
            }


         //If the Compare Criteria == EXISTS or Does Not Exist, the compare value
         //must be empty
         if (wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.EXISTS || wmExpressionRow.getOperator() == IWmExpression.OperatorEnum.NOT_EXIST)
         {
            // With EXISTS or NOT_EXIST, a row compared with "" or with no right operand passes,
            // while one compared with "5" fails.
            if (!rightOperandValid)
               rightOperandValid = true;
            else
               rightOperandValid = false;
         }

         String error = null;
         // The format checks need a left operand, its type and a right operand. A row lacking them
         // can still fail below through the missing-operand conditions.
         if (leftLogicalDataItem != null && wmExpressionRow.getLeftType() != null && rightLogicalDataItem != null)
         {
            // A boolean field must be compared with "true" or "false" in any letter case; any
            // other string, e.g. "yes", adds its own error. validateCompareValue does not check
            // booleans, so such a row adds no second message unless another condition also fails.
            if (wmExpressionRow.getLeftType().equals(WmISTypes.BOOLEAN) && (rightLogicalDataItem instanceof String))
            {
               String val = (String) rightLogicalDataItem;
               if (!("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val)))
               {
                  CodeGenMessage msg;
                  if (isTransition)
                  {
                     msg = new CodeGenMessage(messageId, id, Messages.getString(
                           "ProcessGenerationValidator.Error.InvalidTransitionCondition.InvalidBooleanValue", args), codeGenMessageArgs, "Error");

                  }
                  else
                  {
                     msg = new CodeGenMessage(messageId, id, Messages.getString(
                           "ProcessGenerationValidator.Error.InvalidFilterCondition.InvalidBooleanValue", args), codeGenMessageArgs, "Error");
                  }
                  messageId++;
                  errorStack.add(msg);
                  valid = false;
               }
            }
            // validateCompareValue returns null for an acceptable value, or else a formatted
            // message; a non-null result triggers the general error below and is appended to it
            // after a space.
            error = validateCompareValue(wmExpressionRow.getLeftType(), rightLogicalDataItem);
         }
         // One general error per row covers a missing left operand or QName, a missing operator,
         // an invalid right operand or a format error. Example: an INTEGER field compared with
         // "12a" gives the general filter or transition message followed by the wrong-format text.
         if (leftLogicalDataItem == null || leftLogicalDataItem.getQName() == null || wmExpressionRow.getOperator() == null
               || rightOperandValid == false||error!=null)
         {

            String errorMessage;
            if (isTransition)
               errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidTransitionCondition", args);
            else
               errorMessage = Messages.getString("ProcessGenerationValidator.Error.InvalidFilterCondition", args);
            if(error!=null)
               errorMessage=errorMessage+" "+error;
            CodeGenMessage msg = new CodeGenMessage(messageId, id, errorMessage, codeGenMessageArgs, "Error");
            messageId++;
            errorStack.add(msg);
            valid = false;
         }
      }
      return valid;
   }


   
   
private String validateCompareValue(QName fieldType, Object compareValue)
   {
   // Checks only String compare values, and only for FLOAT, INTEGER, LONG, SHORT and DOUBLE
   // fields. Any other type or a non-String value returns null, meaning no format error.
   boolean valid = true;
   String errorMsg=null;
   if (compareValue!=null&&compareValue instanceof String)
   {
      String strValue = (String) compareValue;
      // A float must parse and have at most 8 characters with a decimal point, or 7 without,
      // counting sign and exponent. Example: "1234.567" passes, while "12345678" parses but fails
      // on length.
      if (fieldType.equals(WmISTypes.FLOAT))
      {
         try
         {
            float f = Float.parseFloat(strValue);
            if (strValue.contains("."))
            {
               if (strValue.length() > 8)
                  valid = false;
            }
            else
            {
               if (strValue.length() > 7)
                  valid = false;
         }
         }
         catch (NumberFormatException ex)
         {
            valid=false;
      }
         catch (Exception e)
         {
            e.printStackTrace();
            }

         }
      else if (fieldType.equals(WmISTypes.INTEGER))
         {
         // Integer and long values only need to parse within the type's range; "2147483648" fails
         // for INTEGER but passes for LONG.
         try
         {
            int i = Integer.parseInt(strValue);
         }
         catch (NumberFormatException ex)
         {
            valid=false;
            }
         }
      else if (fieldType.equals(WmISTypes.LONG))
         {
         try
         {
            long lg = Long.parseLong(strValue);
         }
         catch (NumberFormatException ex)
         {
            valid=false;
            }
         }
      else if (fieldType.equals(WmISTypes.SHORT))
         {
         // A short must parse and be at most 4 characters long, so "9999" and "-999" pass while
         // "-1000" fails although it is in range.
         try
         {
            short sht = Short.parseShort(strValue);
            if (strValue.length() > 4)
               valid = false;
            }
         catch (NumberFormatException ex)
         {
            valid=false;
         }
         }
      else if (fieldType.equals(WmISTypes.DOUBLE))
      {
         try
         {
            // When the textual test already matches, the BigDecimal comparison is skipped.
            // Otherwise the decimal value of Double.toString must equal the string's own value.
            // Example: "0.1000000000000000055" parses to 0.1, whose text "0.1" differs in value,
            // so the check fails.
            double val = Double.parseDouble(strValue);
            // The double must match its canonical Java form in value, so "1.5", "1.50", "1"
            // and "1e3" pass.
            if(!Double.toString(val).equals(strValue) && new BigDecimal(Double.toString(val)).compareTo(new BigDecimal(strValue)) != 0)
            {
               valid = false;
         }
      }
         catch (NumberFormatException ex)
         {
            valid=false;
         }
      }
      // The message arguments are the raw string and the local part of the field type.
      if (!valid)
         errorMsg=Messages.getString("ProcessGenerationValidator.Error.WrongValueFormat", new Object[]{strValue, fieldType.getLocalPart()});
   }
   return errorMsg;
   }

   public boolean ValidateProcessIdKey()
   {
      // Up to 255 characters passes; 256 or more adds an error with an empty step id and fails.
      // The id is dereferenced, so the diagram must have one.
      if (bpd.getProcessId().length() > 255)
      {
         CodeGenMessage msg = new CodeGenMessage(messageId, "", Messages.getString("ProcessGenerationValidator.ProcessIdTooLong",
               new Object[] { bpd.getProcessId() }), codeGenMessageArgs, "Error");
         messageId++;
         errorStack.add(msg);
         return false;
      }
      else
         return true;
   }



   /**
    * Gets the field type as QName for a field in serverDoc of a document
    * @param serverDoc
    * @param fieldName
    * @return QName The QName for the field's data type
    */
   public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName)
   {
      if (serverDoc == null)
         return null;
      // The field's IS type code in serverDoc is converted to a QName by WmISTypes; a null
      // document returns null without a lookup.
      QName fieldType = WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
      return fieldType;
   }
   
   
   

   /**
    * Retrieves the field's Dimension  by Name
    * @param serverDoc
    * @param fieldName
    * @return short:
    * Dimension of the field or -1 if serverDoc is null
    */            
   public static short getFieldDimensionByFieldName(ServerDoc serverDoc,String fieldName)
   {
      if (serverDoc == null)
         return -1;
      Short fieldDimension=serverDoc.getFieldDimension(fieldName);
      return fieldDimension;
   }
   

   /**
    * Validate boundary events on containers.
    * @return <code>boolean</code> false when a webMethods subprocess has boundary events of type
    * <code>INTERMEDIATE_BOUNDARY_INTERRUPTING</code>; an error message is added to the error stack for each.
    */
   private boolean validateBoundaryEventsOnContainers() {      
      // Checks containers from every pool. In each container of type LEGACY_WEBM_SUBPROCESS, every
      // boundary event of interrupting type adds its own error and fails the result; the error
      // uses the event's uid value as its id and in a fixed English text. Boundary events are cast
      // to IEvent.
      boolean valid = true;
      Iterator containerIter = getMasterContainerList(bpd).iterator();
      while(containerIter.hasNext())
      {
         IContainerStep container = (IContainerStep)containerIter.next();
         if(container.getContainerType().equals(IContainerStep.ContainerType.LEGACY_WEBM_SUBPROCESS))
         {
            Map<String,IStep> boundaryEvents = container.getBoundaryEvents();
            for(IStep s :boundaryEvents.values())
            {
               if(((IEvent)s).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING))
               {
                  CodeGenMessage msg = new CodeGenMessage(messageId, s.getUid().getValue(), 
                                          "webMethods Subprocess cannot have interrupting boundary events " + s.getUid().getValue(), "Error");
                  messageId++;
                  errorStack.add(msg);
                  valid = false;
               }
            }
         }
      }
      return valid;
   }

   /**
    * Each container must have at least one step with no inbound transitions.
    * @return <code>boolean</code> - false if this condition is not met.
    * Also generates an error message and adds to the error stack
    * in case of errors.
    */
   public boolean ValiateContainerStartSteps() {
         // Pairs every pool with every container in the diagram, searching that pool's master
         // steps for non-container steps whose parent container has the container's uid. A start
         // step is one with no inbound transition in that pool's transition map. The first
         // container that has such steps but no start step adds an error and returns false;
         // containers with no direct steps in the pool are skipped.
         boolean validStartStepFound = true;
         Set<IPool> poolSet = bpd.listPools();
         Iterator poolSetIterator = poolSet.iterator();
         IPool pool = null;
         String sid = null;
         IStep step = null;
         while (poolSetIterator.hasNext())
         {
            pool = (IPool) poolSetIterator.next();
            Iterator containerIter = getMasterContainerList(bpd).iterator();
            while (containerIter.hasNext())
            {
               boolean hasSteps = false;
               // Reset for each container, so the flag from the previous container does not carry
               // over.
               validStartStepFound = false;
               String containerId = ((IStep) containerIter.next()).getUid().toString();
               Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
               // The search stops at the first start step found, so the steps after it are not
               // examined.
               while (stepIter.hasNext() && !validStartStepFound)
               {
                  step = stepIter.next();                  
                  sid = step.getUid().toString();
                  // Only direct, non-container children of the container qualify, so a container
                  // whose only child is another container counts as having no steps.
                  if (!(step instanceof IContainerStep) && step.getParentContainer() != null
                        && step.getParentContainer() instanceof IContainerStep
                        && !(step.getParentContainer() instanceof IPool)
                        && ((IStep) step.getParentContainer()).getUid().toString().equals(containerId))
                  {
                     hasSteps = true;
                     if (getIncomingTransitionsLength(pool.getMasterTransitionsMap(), sid) == 0)
                     {
                        validStartStepFound = true;
                     }
                  }
               }
               if (!validStartStepFound && hasSteps)
               {
                  CodeGenMessage msg = new CodeGenMessage(messageId, containerId, Messages.getString(
                        "ProcessGenerationValidator.Error.AtleastOneStepWithNoInboundTransitionsInContainer",
                        new Object[] { containerId }), "Error");
                  messageId++;
                  errorStack.add(msg);
                  // Returns at once, so this check reports at most one such error per call.
                  return validStartStepFound;
               }
            }
         }
      return true;
   }


   /**
    * Return all the master Containers
    * @param bpd
    * @return List of IStep objects.
    */
   public List getMasterContainerList(IBusinessProcessDiagram bpd) {
      // Collects container steps from every pool's master steps map, in the iteration order of the
      // pool set and of each map.
      List<IStep> containerList = new ArrayList<IStep>();
      Set<IPool> poolSet = bpd.listPools();
      Iterator poolSetIterator = poolSet.iterator();
      IPool pool = null;
      while (poolSetIterator.hasNext())
      {
         pool = (IPool) poolSetIterator.next();
         Iterator<IStep> stepIter = pool.getMasterStepsMap().values().iterator();
         while (stepIter.hasNext())
         {
            IStep step = stepIter.next();
            if (step instanceof IContainerStep)
            {
               containerList.add(step);
            }
         }
      }
      return containerList;
   }
   
   /**
    * Return the number of inbound Transitions for the
    * Step with the given ID.
    * @param transMap - Transitions by uid.
    * @param stepId - Step ID.
    * @return count of inbound Transitions
    */
   public int getIncomingTransitionsLength(Map<IUid, ITransition> transMap, String stepId) {
      // Visits every entry, reading each transition's source and target uid strings, and adds one
      // entry whenever the target id equals stepId; the entry count is returned. Example: two
      // transitions into "s1" and one into "s2" give 2 for "s1".
      List<String> sids = new ArrayList<String>();
      String[] sidArray = null;
      String sid = null;
      String tid = null;
      ITransition trans = null;
      Iterator<ITransition> iter = transMap.values().iterator();
      while(iter.hasNext())
      {
         trans = iter.next();
         if(trans!=null)
         {
            if(trans.getSource()!=null)
               sid = trans.getSource().getUid().toString();
            if(trans.getTarget()!=null)
               tid = trans.getTarget().getUid().toString();
         }
         if(stepId.equals(tid))
            sids.add(sid);            
      }

      if(sids.size() > 0)
			return sids.size();
		else 
			return 0;      
   }
   
   /**
    * Method to check at least one step on Pool is assigned toInternal Pool
    * @return
    */
   private boolean checkInternalPool()
   {
      // Asks BpdUtil for the ids of all steps in internal pools. A null or empty set adds a
      // message to warningStack and returns false, which makes validate stop before any server is
      // contacted.
      HashSet set = BpdUtil.getAllInternalPoolStepId(bpd);
      boolean stepsInInternalPools = set != null && !set.isEmpty();
      if (!stepsInInternalPools)
      {
         CodeGenMessage msg = new CodeGenMessage(messageId, "", Messages.getString(
               "ProcessGenerationValidator.Error.AtleastOneStepInInternalPool"), "Error");
         messageId++;
         warningStack.add(msg);
      }
      return stepsInInternalPools;
   }

   /**
    * This method reads back the list of calendar aliases from logical server
    * @return
    */
   private String[] readCalendarAliasListFromIS(IIntegrationServerClient client, String lServer)
   {
      // Invokes getCalendarList in wm.administrator.util with an empty pipeline and returns the
      // CalendarAlias string of each AliasList entry, in order. A null client, a null output or a
      // false status returns null.
      String[] list = null;
      IData pipeline = IDataFactory.create();

      if (client == null)
      {
         return null;
      }

      try
      {
         pipeline = client.invoke("wm.administrator.util", "getCalendarList", pipeline);
         if (pipeline == null)
         {
            return null;
         }

         boolean status = IDataUtil.getBoolean(pipeline.getCursor(), "status");

         if (status == false)
         {
            return null;
         }
         IData dataList[] = IDataUtil.getIDataArray(pipeline.getCursor(), "AliasList");
         int len = 0;
         list = new String[dataList.length];
         len = dataList.length;

         int i = 0;
         for (i = 0; i < len; i++)
         {
            IData d1 = dataList[i];
            list[i] = IDataUtil.getString(d1.getCursor(), "CalendarAlias");
         }
      } catch (Exception e)
      {
         // Any exception is printed, and the method returns whatever list holds. That is null if
         // the failure came before the array was built, e.g. when AliasList is absent, or a partly
         // filled array if an entry failed.
         e.printStackTrace();
      }

      return list;
   }

}
