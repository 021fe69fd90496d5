/*
 * Logs every non-null entry from a validator's model error list as a CodeGenMessage carrying the
 * entry's model ID and error code; a null validator or an empty or null list logs nothing.
 */
package com.talrero.process.generatortool;

import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessModelValidator;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LogValidationMessages {
	
	private static Logger logger = Logger.getLogger(LogValidationMessages.class);
	
	public static void logMessages(ProcessModelValidator validator) {
		if (validator == null)
			return;

		ArrayList modelErrors = validator.getModelErrors();

		if (modelErrors == null ||modelErrors.size() == 0) 
			return;
	
		for (int i = 0; i < modelErrors.size(); i++) {
			ModelErrorInfo error = (ModelErrorInfo) modelErrors.get(i);
			if (error != null) {
				String modelID = error.getModelId();
				Vector <String> args= new Vector<String>();
				args.add(modelID);
				String msgText  = "";
				// Status stays "Warning" for any type other than ERROR, so only ERROR entries are
				// logged with status "Error".
				String msgStatus = "Warning";
				ModelErrorInfo.ErrorType errorType = error.getErrorType();
				if (errorType.equals(ModelErrorInfo.ErrorType.WARNING)) {
					msgStatus = "Warning";
				} else if (errorType.equals(ModelErrorInfo.ErrorType.ERROR)) {
					msgStatus = "Error";
				}
				
				logger.info(new CodeGenMessage(0, modelID, error.getErrorCode(), args, msgStatus));
				

			}
		}
	}
}
