package com.talrero.process.model;

/**
 * Model class utilities
 */
public class Utils {

	/**
	 * Returns true when the model version is older than versionString, compared numerically
	 * segment by segment, e.g. model "1.2" against "1.10" gives true.
	 */
	public static boolean isPreviousVersion(IBusinessProcessDiagram process, String versionString){	
		
		String modelVersionStr = process.getModelVersion();
		boolean earlierVersion = false;
		//compare modelVersionStr with versionString if older case return true;
		String[] versionArr = versionString.split("\\.");
		String[] modelVersionArr = modelVersionStr.split("\\.");
		for( int i=0; i < Math.max(modelVersionArr.length, versionArr.length); i++){
			
			try{
				// Segments beyond the length of versionString are skipped, and equal prefixes
				// leave the result false, so "1.2.0" against "1.2" is not earlier.
				if(versionArr.length <= i)
				continue;
				Integer modelVerNumber = modelVersionArr.length <= i ? 0 : Integer.parseInt(modelVersionArr[i]);
				Integer verNumber = Integer.parseInt(versionArr[i]);
				
				
				if(verNumber > modelVerNumber){
					earlierVersion = true;
					break;
				}else if(verNumber.equals(modelVerNumber)){
					
				
				}
				else{
					earlierVersion = false;
					break;
				}
				
			}catch(NumberFormatException numbFormatE){
				// Any non-numeric segment on either side counts as an earlier version.
				earlierVersion = true;
                // It is impossible to have  1.1.0 and compare with 1.2beta, or 1.2.1.1 or 1.2.1-RC1
                // So it is possible to have given "1.2beta" which should be compared with 1.2.0.0. 1.2beta is always older
                break;
                
			}
		}
		
		return earlierVersion;
		
	}
}
