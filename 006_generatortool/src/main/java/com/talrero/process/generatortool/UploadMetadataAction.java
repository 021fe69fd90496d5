package com.talrero.process.generatortool;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.metadatadeployer.Messages;
import com.talrero.process.metadatadeployer.MetadataDeployer;
import com.talrero.process.metadatadeployer.ProcessAuditJDBCConnection;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IStep;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessGraphUIValidator;

import java.util.Iterator;
import java.util.List;

/**
 * Validates a process diagram and, if it passes, deploys its metadata to the audit database.
 */
public class UploadMetadataAction
{
	
	
    /**
     * Indicates whether a PRT process is being uploaded.
     */
    private boolean prtProcess = false;
    
	private IBusinessProcessDiagram bpd;
	
	private Process process;

   	private IGeneratorConnectionManager connMgr;

	
	
	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

		
	
    /**
     * This method should only be called on this action when a PRT process is being uploaded.
     */
    public void setPRTProcessType()
    {
        this.prtProcess = true;
    }

   
	public UploadMetadataAction() 
	{
	}
    
    public void setGeneratorConnectionManager(IGeneratorConnectionManager connMgr)
    {
    	this.connMgr = connMgr;
    }

	/**
	 * Any failure after validation, including a failed database check, is rethrown wrapped in a
	 * RuntimeException.
	 */
	public void run()
	{
       
       	bpd = getBusinessProcessDiagram();
       
		// The action title 
		Messages.getString("UploadMetadataAction_Dialog_Title");
       
		try
      	{
		   	try
	  		{
				// Graph UI model validation
		        if (!validateGraphUI(bpd))
		        {
		        	// An invalid graph stops the upload silently here; for PRT processes the
		        	// validation throws instead.
		        	return;
		        }
		       
				// Check Database connectivity
				if (!testDbConnectivity())
				{
	                throw new Exception(Messages
		                .getString("UploadMetadataAction.dbConnectionError"));	
				}
	            ProcessAuditJDBCConnection jdbcConn = 
	            	new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
	            if (jdbcConn
	                .generationRecordExists(bpd.getProcessId(), bpd.getProcessVersion()))
	            {

	            }

	            // upload the processes
	            upload();

	            // upload the referenced processes
	            uploadReferencedProcess(bpd);
	
	    	}
	        catch (Exception e)
	       	{

	        	throw new RuntimeException(e);

	       	}	   	}
      	finally
      	{
  
      	}
	}
	
	/**
	 * @return business process
	 */
	private IBusinessProcessDiagram 
		getBusinessProcessDiagram()
	{
		return bpd;
	}

	
	/**
	 * @param bpd business process
	 */
	public void setBusinessProcessDiagram(IBusinessProcessDiagram bpd)
	{
		this.bpd = bpd;
	}

    /**
     * Performs process graph user interface model validation on a business process diagram
     * and reports any errors or warnings.
     * 
     * @param bpd
     * @return true if the model has no errors and upload should proceed - does not indicate that any warnings were noticed while performing validation | false - if model is invalid and upload should not be done
     * @throws Exception 
     */
    protected boolean validateGraphUI(IBusinessProcessDiagram bpd) throws Exception 
    {
    	boolean valid = true;
    	String message;
    	
        // Graph UI model validation
        ProcessGraphUIValidator graphValidator =  new ProcessGraphUIValidator(bpd);
       
        // The error and warning text must be read from the validator after validate has filled its
        // stacks.
        valid = graphValidator.validate();
              
        String warning = getValidationWarning(graphValidator);
        if (!valid)
        {
            message = getValidationError(graphValidator);
            
            // Append any warning to the error message
            if (warning != null)
            {
                message += "\n\n" + Messages.getString("UploadMetadataAction.Wranings") + warning;
            }
            showValidationMessages(message, valid);
                     
        }
        else if (warning != null)
        {
            message = Messages.getString("UploadMetadataAction.validationWraning", 
                new Object[] { bpd.getProcessName() }) + warning;
           
            // valid will be true when leaving the following method
            valid = showValidationMessages(message, valid);
        }
       
        return valid;
    }
    
    /**
     * Gets the error messages output after a process graph user interface model validation was
     * performed and builds a single string with all of them.
     * 
     * @param validator - should have already performed validation and thus have built
     * up a stack
     * @return String with all error messages, or null if there are none
     */
    private String getValidationError(ProcessGraphUIValidator validator)
    {
        String errorStr = null;

        if (validator == null)
        {
            return errorStr;
        }
        
        List<ModelErrorInfo> modelErrors = validator.getErrorStack();
        
        if (modelErrors != null && modelErrors.size() != 0)
        {
            StringBuffer errorBuff = new StringBuffer();
            ModelErrorInfo error;
            for (int i=0; i<modelErrors.size(); i++)
            {
                error = modelErrors.get(i);
                if (error != null)
                {
                    ModelErrorInfo.ErrorType errorType = error.getErrorType();
                    // Only ERROR entries count; an error stack holding only warnings gives null.
                    if (errorType.equals(ModelErrorInfo.ErrorType.ERROR))
                    {
                        // Append error message.
                        errorBuff.append("\n" +error.getLocalizedErrorMsg());
                    }
                }                
            }
            if (errorBuff.length() > 0)
            {
                // The heading uses the field bpd rather than the validator's diagram, so the field
                // must be set first.
                errorStr = Messages.getString("UploadMetadataAction.validationError", 
                    new Object[] { bpd.getProcessName() }) + errorBuff.toString();
            }
        }        
        return errorStr;
    }

    /**
     * Gets the warning messages output after a process graph user interface model validation was
     * performed and builds a single string with all of them.
     * 
     * @param validator - should have already performed validation and thus have built
     * up a stack
     * @return String with all warning messages, or null if there are none
     */
    private String getValidationWarning(ProcessGraphUIValidator validator)
    {
        String warningStr = null;
        
        if (validator == null)
        {
            return warningStr;
        }
        
        List<ModelErrorInfo> modelErrors = validator.getWarningStack();
        
        if (modelErrors != null && modelErrors.size() != 0)
        {
            StringBuffer warningBuff = new StringBuffer();
            ModelErrorInfo error;
            for (int i=0; i<modelErrors.size(); i++)
            {
                error = modelErrors.get(i);
                if (error != null)
                {
                    ModelErrorInfo.ErrorType errorType = error.getErrorType();
                    if (errorType.equals(ModelErrorInfo.ErrorType.WARNING))
                    {
                        // Append warning message.
                        warningBuff.append("\n" +error.getLocalizedErrorMsg());
                    }
                }                
            }
            if (warningBuff.length() > 0)
            {
                // Unlike errors, warnings get no heading; the callers add one.
                warningStr = warningBuff.toString();
            }
        }        
        return warningStr;
    }
 
    /**
     * Returns true whenever it returns; for a PRT process with errors it throws the message
     * instead.
     */
    private boolean showValidationMessages(String message, boolean valid) throws Exception
    {
    	boolean continueUpload = true;
        if (!valid)
        {
            
	        	if (prtProcess) 
				{
	        		throw new Exception(message);
				}
        }
        else
            {
            	if (prtProcess)
            		;
            }
         
        return continueUpload;
    }
    
	/**
	 * Walks only the steps of one internal pool and looks at invoke steps of type REFPROCESS with
	 * a non-empty id.
	 */
	private void uploadReferencedProcess(IBusinessProcessDiagram bpd)
	{
    	IPool canvasPool = BpdUtil.getAnInternalPool(bpd);	
    	List<IStep> steps = canvasPool.getStepList();
        Iterator<IStep> iter = steps.listIterator();
        while(iter.hasNext())
        {
            IStep aStep = iter.next();
            if(aStep instanceof IInvokeStep)
            {
                if (((IInvokeStep)aStep).getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS))
                {
                    String refProcId = ((IInvokeStep)aStep).getInvokeId();
                    if (refProcId != null && !refProcId.equals(""))
                    {
                        if ( shouldUploadReferencedProcess( refProcId, 
                        	((IInvokeStep)aStep).getName() ) )
                        {
                       
                        }
                        else
                        {
   
                        }
                    }
                }
            }
        }
	}

	private boolean shouldUploadReferencedProcess(String refProcName, String stepName)
	{
		boolean genRefProc = true;
		return genRefProc;
	}
	
	/**
	 * Opens a fresh connection just for the check; the connection used later is a separate one.
	 */
	protected boolean testDbConnectivity()
	{
		ProcessAuditJDBCConnection jdbcConn = 
			new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		return  jdbcConn.testDBConn();

	}

	
	private void upload() 
	{
		try
	  	{	
	        MetadataDeployer metadataDeployer = 
	        	new MetadataDeployer(getBusinessProcessDiagram(), 
	        		process.getProcessFilePath(),
	        		new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process)),
					connMgr);
	        if( prtProcess )
	        {
	        	// Must be set before localJDBCDeploy so the deployer handles the PRT case.
	        	metadataDeployer.setPRTProcessType();
	        }
			metadataDeployer.localJDBCDeploy(); 
	        
            
	  	}
	    catch (Throwable e)
	  	{
	  		e.printStackTrace();
	     	// Throwable is caught so errors are also wrapped and passed up as RuntimeException.
	     	throw new RuntimeException(e);
	  	}
	}
    
	public void dispose()
	{
		
	}
    

}
