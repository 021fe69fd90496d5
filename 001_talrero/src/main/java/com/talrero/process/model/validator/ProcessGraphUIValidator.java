/*
 * Checks a business process diagram for values too long to store and for duplicate step names, and
 * collects each problem as a ModelErrorInfo in an error list that callers read afterwards. The
 * constructor gathers the steps of internal and external pools once, and the step checks use those
 * lists. validate() runs validateUploadFieldSize, which measures the process name, version,
 * description, key and derived workspace path in bytes against fixed limits, then runs a per-step
 * size pass. checkStepNames is public but is not called by validate, so callers run it on its own.
 * Errors pile up across calls and nothing here clears them.
 */
package com.talrero.process.model.validator;

import com.talrero.core.util.StringUtils;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.Messages;
import com.talrero.process.model.ProcessIDUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a UI specific validator.
 */
public class ProcessGraphUIValidator {

   /**
    * Steps of non-external pools, taken from each pool's master steps map; together with
    * externalSteps they feed checkStepNames and validateStepSizeLimit.
    */
   private List<IStep> internalSteps;
   private List<IStep> externalSteps;
   
   private IBusinessProcessDiagram bpd;
   
   /**
    * Every check run on this instance appends here, so running the same check twice records its
    * errors twice.
    */
   private List<ModelErrorInfo> errorStack = new LinkedList<ModelErrorInfo>();
   private List<ModelErrorInfo> warningStack = new LinkedList<ModelErrorInfo>();
   
   public ProcessGraphUIValidator(IBusinessProcessDiagram bpd) {
      super();
      this.bpd = bpd;
      this.errorStack = new LinkedList<ModelErrorInfo>();
      this.warningStack = new LinkedList<ModelErrorInfo>();
      // Steps are collected at construction time, so pools or steps added to the diagram later are
      // not seen by this instance.
      internalSteps = getInternalSteps();
      externalSteps = getExternalSteps();
   }
   
   /**
    * Returns false when any checked field is over its byte limit; the details land in
    * getErrorStack.
    */
   public boolean validate(){
      boolean validated = true;
      
      if (validated)
         validated = validateUploadFieldSize();
      else
         validateUploadFieldSize(); 
      
      return validated;
   }
   

   //Get all steps excluding external pools steps.
   private List<IStep> getInternalSteps() {
      List<IStep> list = new LinkedList<IStep>();
      
      // A null diagram gives an empty list, so every step check passes with nothing to inspect.
      if (bpd != null) {
         Set<IPool> pools = bpd.listPools();
         for (IPool pool : pools) {
            if (!pool.isExternal()) {
               Map<?, IStep> stepsMap = pool.getMasterStepsMap();
               
               for (IStep step : stepsMap.values()) {
                  list.add(step);
               }
            }
         }         
      }
      
      return list;
   }
   //Get all steps from external pools.
   private List<IStep> getExternalSteps() {
      List<IStep> list = new LinkedList<IStep>();
      
      if (bpd != null) {
         Set<IPool> pools = bpd.listPools();
         for (IPool pool : pools) {
            if (pool.isExternal()) {
               Map<?, IStep> stepsMap = pool.getMasterStepsMap();
               
               for (IStep step : stepsMap.values()) {
                  list.add(step);
               }
            }
         }         
      }
      
      return list;
   }
   
   /**
    * Builds a step-level ERROR entry tied to the diagram's process id; the caller fills in the
    * error code and adds it to a list.
    */
   private ModelErrorInfo createStepError() {
      ModelErrorInfo info = new ModelErrorInfo();
      info.setModelId(bpd.getProcessId());
      info.setStepType(ModelErrorInfo.StepType.STEP);
      info.setErrorType(ModelErrorInfo.ErrorType.ERROR);
      return info;
   }
   
   private ModelErrorInfo createStepWarning() {
      ModelErrorInfo info = new ModelErrorInfo();
      info.setModelId(bpd.getProcessId());
      info.setStepType(ModelErrorInfo.StepType.STEP);
      info.setErrorType(ModelErrorInfo.ErrorType.WARNING);
      return info;
   }
   
   /**
    * Returns the live list, so callers see later additions and any change they make affects this
    * validator.
    */
   public List<ModelErrorInfo> getErrorStack() {
      return errorStack;
   }
   
   public List<ModelErrorInfo> getWarningStack() {
      return warningStack;
   }
   
   /**
    * Names of steps must be unique.
    */
   public boolean checkStepNames() {
      // Pool steps are skipped, and every other step's name is compared with equals against the
      // names seen so far; with steps named A, B, A, A, the last two each add an error.
      boolean result = true;
      List<IStep> allSteps = new LinkedList<IStep>();
      allSteps.addAll(internalSteps);
      allSteps.addAll(externalSteps);
      
      List<String> stepNames = new LinkedList<String>();
      for (Iterator<IStep> it = allSteps.listIterator(); it.hasNext();) {
         IStep step = it.next();
         
         // Pool steps are left out, so their names may repeat without an error.
         if (step instanceof IPoolStep)
            continue;
         
         String name = step.getName();
         
         if (stepNames.contains(name)) {
            ModelErrorInfo info = createStepError();
            // The message is formatted with the name here, and the name is also stored as the
            // argument for later formatting.
            info.setErrorCode(Messages.getString("ProcessGraphUIValidator.error.duplicateStepName", new Object[]{name}));
            info.setErrorCodeArguments(new Object[]{name});
            errorStack.add(info);
            result = false;
         } else {
            stepNames.add(name);
         }
      }
      
      return result;
   }   

   //key=field name  value=field value, field max length
   public boolean validateUploadFieldSize() {
      boolean validated = true;

      // With no diagram there is nothing to measure, so the result is true and no error is added.
      if(bpd == null)return validated;
      
      String processName = bpd.getProcessName();
      String version = bpd.getProcessVersion();
      String description = bpd.getProcessDescription();
    	  
      String processKey = bpd.getBAMProcessKey();
      // An empty or missing BAM key falls back to the process id, and that value also drives the
      // path derivation below.
      if (processKey == null || processKey.equals("")) {
    	  processKey = bpd.getProcessId();
      }
      String path = getProcessPath(processKey);
      
      Map<String, Object[]> fields = new HashMap<String, Object[]>();
      // Limits are byte counts, not character counts; the labels come from Messages and are used
      // as error text.
      fields.put(Messages.getString("ProcessGraphUIValidator.ProcessName"), new Object[] { processName, 1024 });
      fields.put(Messages.getString("ProcessGraphUIValidator.ProcessVersion"), new Object[] { version, 64 });
      fields.put(Messages.getString("ProcessGraphUIValidator.ProcessDescription"), new Object[] { description, 1024 });
      fields.put(Messages.getString("ProcessGraphUIValidator.ProcessKey"), new Object[] { processKey, 255 });
      fields.put(Messages.getString("ProcessGraphUIValidator.ProcessPath"), new Object[] { path, 1024 });
      
      Set<Map.Entry<String, Object[]>> entrySet = fields.entrySet();
      for (Map.Entry<String, Object[]> entry: entrySet) {
         // Once validated turns false it stays false, but every field is still checked, so each
         // oversized field adds its own error; HashMap iteration fixes no order for those errors.
         if (validated) {
            validated = checkFieldSize(
                  entry.getKey(), 
                  (String) (entry.getValue())[0], 
                  (Integer) (entry.getValue())[1]);
         } else {
            checkFieldSize(
                  entry.getKey(), 
                  (String) (entry.getValue())[0], 
                  (Integer) (entry.getValue())[1]);
         }
      }
      
      // The step pass runs even when a process field has failed.
      if (validated)
         validated = validateStepSizeLimit();
      else
         validateStepSizeLimit();
      
      return validated;
   }
   
   /**
    * Returns true for every diagram because each step's field map is built empty; the loop keeps
    * checking after a failure, as in validateUploadFieldSize.
    */
   private boolean validateStepSizeLimit() {
      boolean validated = true;
      List<IStep> allSteps = new LinkedList<IStep>();
      allSteps.addAll(internalSteps);
      allSteps.addAll(externalSteps);
      
      for (Iterator<IStep> it = allSteps.listIterator(); it.hasNext();) {
         IStep step = it.next();
         Map<String, Object[]> fields = new HashMap<String, Object[]>();
         
         // no step fields are registered, so nothing is checked here
         for (Map.Entry<String, Object[]> entry: fields.entrySet()) {
            if (validated) {
               validated = checkFieldSize(
                     entry.getKey(), 
                     (String) (entry.getValue())[0], 
                     (Integer) (entry.getValue())[1]);
            } else {
               checkFieldSize(
                     entry.getKey(), 
                     (String) (entry.getValue())[0], 
                     (Integer) (entry.getValue())[1]);
            }
         }
         
      }
      
      return validated;
   }
   
   /**
    * Cuts the workspace path parsed from the id just before the first occurrence of the process
    * name and trims one leading and one trailing slash: "/proj/folder/Order" with name "Order"
    * becomes "proj/folder". Gives "" for a null id or diagram and null when the id or name is
    * empty.
    */
   private String getProcessPath(String processID) {
      if(processID==null || bpd == null) return "";
      
      String processPath = null;
      try {
          if (!StringUtils.neitherNullNorEmpty(processID) || !StringUtils.neitherNullNorEmpty(bpd.getProcessName())) return processPath;
          
         try {
            // If parsing fails the trace is printed and processPath stays null, so the substring
            // below throws and the outer catch returns null.
            processPath = ProcessIDUtil.getWorkspacePathFromProcessId(processID);
         } catch (ParseException e) {
            e.printStackTrace();
         }
         
         // When the name is not in the path, indexOf gives -1 and substring throws, so the result
         // is null.
         processPath = processPath.substring(0, processPath.indexOf(bpd.getProcessName()));
         
         if (processPath.charAt(0) == '/') {
            processPath = processPath.substring(1);
         }
         if (processPath.charAt(processPath.length() - 1) == '/') {
            processPath = processPath.substring(0, processPath.length() - 1);
         }
   
         return processPath;
      } catch (Exception e){
      }
      return processPath;
   }
   
   /**
    * getBytes uses the platform default charset, so 600 characters of two bytes each count as 1200
    * and fail a 1024 limit; null or empty always passes.
    */
   private boolean checkFieldSize(String field, String fieldValue, int maxByteSize) {
      boolean validated = true;
      
      if(fieldValue == null || fieldValue.equals("")) {
         //nothing to do
      }
      else {
         //check field size limit
         byte[] fieldbytes = fieldValue.getBytes();
         if(fieldbytes != null && fieldbytes.length > maxByteSize) {
            validated = false;
            addSizeLimitError(field);
         }
      }
      return validated;
   }
   
   /**
    * Adds an error whose location reads as the process id label, the id, the name label and the
    * name; a null or empty field name adds nothing.
    */
   private void addSizeLimitError(String fieldName) {
      
      if(fieldName != null && !fieldName.equals("")) {
         StringBuffer buffer = new StringBuffer(" ");
         buffer.append(Messages.getString("ProcessGraphUIValidator.ProcessID")).append(" ").append(bpd.getProcessId())
         .append(" ").append(Messages.getString("ProcessGraphUIValidator.Name"));
         
         buffer.append(" " + bpd.getProcessName());

         ModelErrorInfo error = new ModelErrorInfo();
         String errorMsg = Messages.getString("ProcessGraphUIValidator.error.fieldExceededSizeLimit", new Object[] {fieldName});
         // The process key gets its own message because it may hold the process id.
         if (fieldName.equals(Messages.getString("ProcessGraphUIValidator.ProcessKey"))) {
        	 errorMsg = Messages.getString("ProcessGraphUIValidator.error.processIDTooLong", new Object[] {fieldName});
         }
         error.setErrorCode(errorMsg);
         error.setLocation(buffer.toString());
         error.setModelId(bpd.getProcessId());
         error.setErrorType(ModelErrorInfo.ErrorType.ERROR);
         errorStack.add(error);
      }
      
   }
   
}
