/*
 * Copies a process model validator's errors into the generator log. Each non-null ModelErrorInfo
 * becomes one CodeGenMessage with the model ID as its only argument and a status of "Warning" or
 * "Error". A null validator or an empty error list logs nothing.
 */
package com.talrero.process.generator.util;

import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessModelValidator;

import java.util.ArrayList;
import java.util.Vector;

public class LogValidationMessages {
	
	public static void logMessages(ProcessModelValidator validator, IGeneratorLog genLog) {
	    
		if(validator == null) {
	    	return;
	    }
		
		ArrayList modelErrors = validator.getModelErrors();
		
		if(modelErrors == null || modelErrors.size() == 0) {
			return;
		}
		
	    for (int i = 0; i < modelErrors.size(); i++) {
	    	ModelErrorInfo error = (ModelErrorInfo) modelErrors.get(i);
	    	
	    	if(error == null) {
	    		continue;
	    	}
	    	
	    	String modelID = error.getModelId();
	    	
	    	@SuppressWarnings("unchecked")
			Vector args = new Vector();
	    	args.add(modelID);
	    	
	        // "Warning" is the default, so any error type other than ERROR is logged as a warning.
	        // A null error type throws at the equals call.
	        String msgStatus = "Warning";
	        ModelErrorInfo.ErrorType errorType = error.getErrorType();
	    	
	    	if(errorType.equals(ModelErrorInfo.ErrorType.WARNING)) {
	    		msgStatus = "Warning";
	    	} else if(errorType.equals(ModelErrorInfo.ErrorType.ERROR)) {
	    		msgStatus = "Error";
	    	}
	    	
	    	// The first constructor argument is always 0. The error code selects the message, and
	    	// args supplies its single model-ID parameter.
	    	genLog.log(new CodeGenMessage(0, modelID, error.getErrorCode(), args, msgStatus));
	    	
	    }
	}
}
