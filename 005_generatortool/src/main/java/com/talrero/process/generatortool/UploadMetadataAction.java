/*
 * Checks a business process diagram, then uploads its metadata to the audit database. run() first
 * validates the diagram's graph, then checks that the database is reachable, then has
 * MetadataDeployer perform a local JDBC deploy, and finally scans the diagram for invoke steps
 * that reference other processes. The diagram, the Process (which supplies the database properties
 * and the process file path) and the connection manager come in through setters and must be set
 * before run(). The PRT flag changes two things: an invalid model throws instead of returning
 * quietly, and the deployer is also marked as PRT.
 */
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
 *  Validates a business process diagram and uploads its generated metadata
 *  through the metadata deployer.
 *
 */

public class UploadMetadataAction {
	
	/**
	 * Set through setBusinessProcessDiagram; run() reads it back through
	 * getBusinessProcessDiagram, so it must be set before run().
	 */
	private IBusinessProcessDiagram bpd;
	
	private Process process;
	/**
	 * Only ever set to true, by setPRTProcessType; nothing in this class resets it.
	 */
	private boolean prtProcess = false;


	/**
	 * @return Returns the process.
	 */
	public Process getProcess()
	{
	    return process;
	}
	/**
	 * @param process The process to set.
	 */
	public void setProcess( Process process )
	{
	    this.process = process;
	}
	
	
	/**
	 * 
	 * Marks the process as a PRT type process.
	 */

	public void setPRTProcessType()
	{
		this.prtProcess = true;
	}
	
	// IS Generator connection manager
	private IGeneratorConnectionManager connMgr;
	
	public void setGeneratorConnectionManager(IGeneratorConnectionManager connMgr)
	{
		this.connMgr = connMgr;
	}
	

	/**
	 * The order matters: validation can end the run before any database work, and the connectivity
	 * check runs before the record lookup and the upload, which build their own connections.
	 */
	public void run() {
		bpd = getBusinessProcessDiagram();
		
		String dialogTitle = Messages.getString( "UploadMetadataAction_Dialog_Title" ); //$NON-NLS-1$

		try
		{
			// Validate the graphUI elements of the BPD
			if( !validateGraphUI( bpd ) )
			{
				// Only a non-PRT invalid model reaches this point, so the upload is skipped
				// without an exception.
				return;
			}

			if( ! testDbConnectivity() )
			{
				throw new Exception(Messages.getString("UploadMetadataAction.dbConnectionError"));
			}
			
			ProcessAuditJDBCConnection dbBean = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
			dbBean.generationRecordExists(bpd.getProcessId(), bpd.getProcessVersion());
			upload();
			uploadReferencedProcess( bpd );
		}
		catch( Exception e )
		{
			// Every checked failure is rethrown unchecked, including the connectivity error and
			// the PRT validation exception. An upload failure arrives already wrapped by upload(),
			// so its cause is itself a RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	private IBusinessProcessDiagram getBusinessProcessDiagram(){
		return bpd;
	}
	
	public void setBusinessProcessDiagram(IBusinessProcessDiagram bpdInput){
		bpd = bpdInput;
	}
	
	/**
	 * Returns false for an invalid model. For a valid model it returns true, because
	 * showValidationMessages only stops the upload for invalid PRT models, so warnings alone never
	 * block the upload.
	 */
	protected boolean validateGraphUI( IBusinessProcessDiagram bpd ) throws Exception
	{
		boolean continueUpload = true;

		String errorMsg = null;
		ProcessGraphUIValidator graphValidator = new ProcessGraphUIValidator( bpd );
		boolean validModel = graphValidator.validate();
		// Warnings are gathered before the validity check so that they can be added to the error
		// text when the model is invalid.
		String validationWarning = getValidationWarning( graphValidator );
		if( !validModel )
		{
			errorMsg = getValidationError( graphValidator );
			if( validationWarning != null )
			{
				errorMsg += "\n\n"; //$NON-NLS-1$
				errorMsg += Messages.getString( "UploadMetadataAction.Wranings" ); //$NON-NLS-1$
				errorMsg += validationWarning;
			}

			// An invalid model never continues; PRT processes fail with an exception
			showValidationMessages( errorMsg, validModel );
			continueUpload = false;
		}
		else if( validationWarning != null )
		{
			errorMsg = Messages.getString( "UploadMetadataAction.validationWraning", //$NON-NLS-1$
					new Object[] { bpd.getProcessName() } );
			errorMsg += validationWarning;
			continueUpload = showValidationMessages( errorMsg, validModel );
		}

		return continueUpload;
	}

	
	
	/**
	 * Constructs the validation error.
	 * 
	 * @return errorStr the validation error string
	 */
	private String getValidationError( ProcessGraphUIValidator validator )
	{
		// Null is returned when there is no validator, the error stack is empty, or no entry has
		// type ERROR.
		String errorStr = null;

		if( validator == null )
		{
			return errorStr;
		}
		List<ModelErrorInfo> modelErrors = validator.getErrorStack();

		if( modelErrors == null || modelErrors.size() == 0 )
		{
			return errorStr;
		}
		StringBuffer errorBuff = new StringBuffer();
		ModelErrorInfo error = null;

		// Only ERROR entries are kept, each on its own line. For example, errors "A" and "B" give
		// the localized header followed by "\nA\nB".
		for( int i = 0; i < modelErrors.size(); i++ )
		{
			error = modelErrors.get( i );
			if( error != null )
			{
				ModelErrorInfo.ErrorType errorType = error.getErrorType();
				if( errorType.equals( ModelErrorInfo.ErrorType.ERROR ) )
				{

					errorBuff.append( "\n" + error.getLocalizedErrorMsg() ); //$NON-NLS-1$
				}
			}
		}

		if( errorBuff.length() > 0 )
		{
			errorStr = Messages.getString( "UploadMetadataAction.validationError", //$NON-NLS-1$
					new Object[] { bpd.getProcessName() } );
			errorStr += errorBuff.toString();
		}

		return errorStr;
	}

	/**
	 * Constructs the validation warning.
	 * 
	 * @return warningStr the validation warning string
	 */
	private String getValidationWarning( ProcessGraphUIValidator validator )
	{
		// Works like getValidationError but reads the warning stack and keeps WARNING entries. It
		// adds no header; validateGraphUI supplies one.
		String warningStr = null;
		if( validator == null )
		{
			return warningStr;
		}
		List<ModelErrorInfo> modelErrors = validator.getWarningStack();
		if( modelErrors == null || modelErrors.size() == 0 )
		{
			return warningStr;
		}
		StringBuffer warningBuff = new StringBuffer();
		ModelErrorInfo error = null;
		for( int i = 0; i < modelErrors.size(); i++ )
		{
			error = modelErrors.get( i );
			if( error != null )
			{
				ModelErrorInfo.ErrorType errorType = error.getErrorType();
				if( errorType.equals( ModelErrorInfo.ErrorType.WARNING ) )
				{
					warningBuff.append( "\n" + error.getLocalizedErrorMsg() ); //$NON-NLS-1$
				}
			}
		}
		if( warningBuff.length() > 0 )
		{
			warningStr = warningBuff.toString();
		}

		return warningStr;
	}

	/**
	 * Throws with the given message only for an invalid model when the PRT flag is set; every
	 * other case returns true.
	 */
	private boolean showValidationMessages( String message, boolean validModel ) throws Exception
	{
		boolean continueUpload = true;

		if( !validModel && prtProcess )
		{
			throw new Exception(message);
		}
		return continueUpload;
	}

	/**
	 * Reads the steps of the pool returned by BpdUtil.getAnInternalPool. Only REFPROCESS invoke
	 * steps with a non-empty invoke id reach shouldUploadReferencedProcess.
	 */
	private void uploadReferencedProcess( IBusinessProcessDiagram bpd )
	{
		// Look for invoke steps that reference other processes.
		IPool canvasPool = BpdUtil.getAnInternalPool( bpd );
		List<IStep> steps = canvasPool.getStepList();
		Iterator<IStep> iter = steps.listIterator();
		while( iter.hasNext() )
		{
			IStep aStep = iter.next();
			if( aStep instanceof IInvokeStep )
			{
				// ---------------------------------------------------------
				// check if it is referenced process is invoked.
				// ---------------------------------------------------------
				if( ( ( IInvokeStep ) aStep ).getInvokeType().equals( IInvokeStep.InvokeType.REFPROCESS ) )
				{
					String refProcId = ( ( IInvokeStep ) aStep ).getInvokeId(); // this is process id
					// check for various conditions.
					if( refProcId != null && !refProcId.equals( "" ) ) { //$NON-NLS-1$
						if( shouldUploadReferencedProcess( refProcId,
								( ( IInvokeStep ) aStep ).getName() ) )
						{}
					}
				}
			}
		}
	}



	/**
	 * Returns true for every input.
	 */
	private boolean shouldUploadReferencedProcess( String refProcName, String stepName )
	{
		boolean genRefProc = true;

		return genRefProc;
	}



	protected boolean testDbConnectivity()
	{
		// The connection is built from database properties loaded from the current Process, so
		// setProcess must have been called.
		ProcessAuditJDBCConnection jdbcConn = new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process));
		return jdbcConn.testDBConn();
	}
	
	private void upload()
	{
		
		try
		{
			MetadataDeployer metadataDeployer = new MetadataDeployer(getBusinessProcessDiagram(), process.getProcessFilePath(), new ProcessAuditJDBCConnection(GeneratorToolUtils.loadDbProperties(process)), this.connMgr);

			// The PRT flag has to be set on the deployer before localJDBCDeploy runs.
			if( prtProcess )
			{
				metadataDeployer.setPRTProcessType();
			}
			
			metadataDeployer.localJDBCDeploy(); //finally calls metadata deployer
		}
		catch( Throwable me )
		{
			// Any Throwable, Errors included, is printed and then wrapped in a RuntimeException
			// for run() to propagate.
			me.printStackTrace();
			throw new RuntimeException(me);
		}
	}
	
	public void dispose(){
	}

}
