package com.talrero.process.model;

import com.softwareag.g11n.text.PunycodeCoder;

import java.text.ParseException;

/**
 * Class to handle on the fly creation of process ids.
 */
public class ProcessIDUtil {
	public static final String SLASH_STRING = "/";
	public static final char SLASH_CHAR = '/';
	public static final String PROCESS_SUFFIX = ".process";
	public static final String PROCESS_SUFFIX1 = "process";
	public static final String SIMULATION_SUFFIX = ".simulation";
	public static final String RUNTIMECONFIG_SUFFIX = ".config";
	public static final String RUNTIMECONFIG_SUFFIX1 = "config";

	/**
	 * One shared encoder is configured once; '/' stays unencoded so path separators survive the
	 * round trip.
	 */
	private static PunycodeCoder coder;
	  
	static {
		 coder = new PunycodeCoder();
		 coder.setJavaMode(true);
		 coder.addUnencodedCharacter(SLASH_CHAR);
		 // system property can be set so as to include '_' in the punycode encoding
		 String pcode = System.getProperty("PunycodeUnderscore");
		 // Unless the system property is "true" in any case, '_' stays unencoded as well.
		 if(pcode == null || !pcode.toLowerCase().equals("true"))
			 coder.addUnencodedCharacter('_');
	}
	
	
	public static boolean isPunyCoded(String str)
	{
		return coder.isEncoded(str);
	}
	
	/*
	 * Convert a workspace(eclipse) path to a a punycoded processId.
	 * 
	 * Clients require a 'pure' process id - i.e. that contains no file extension.
	 * 
	 * For .iprocess files, trim the workspace path to contain only project name
	 * and file. We must special case: .iprocess leaves us open to sibling names 
	 * conflicting with child names - as the process id is no longer unique.
	 * 
	 */
	public static String getProcessIDFromWorkspacePath(String workspacePath) throws ParseException {
		
		// An empty path throws StringIndexOutOfBoundsException here, before the try block can
		// catch it.
		String temp = dropInitialSlash(workspacePath);
		String retVal;
		try{
			if(temp.endsWith(".iprocess")){
				// For .iprocess paths only the first two segments are kept, e.g.
				// "proj/dir/a.iprocess" becomes the encoding of "proj/dir"; two segments or fewer
				// return the original path unchanged.
				String[] array=temp.split("/");
				if(array.length>2){
				temp = array[0]+"/"+array[1];
				retVal =  coder.encode(temp);
				}
				else
					retVal=workspacePath;
			}
			else{
		
		// drop everything after the last ".", if any, from the label of the supplied path 
	    int index = temp.lastIndexOf(".");
	    // With no dot, or a dot only at the start, the original path, including any leading slash,
	    // is returned unencoded.
	    if (index <= 0)
	    	retVal= workspacePath;
	    else
		    retVal =  coder.encode(temp.substring(0, index));
		}
		}
		catch(Exception e) {
			// An encoding failure also returns the raw input path instead of throwing.
			retVal= workspacePath;
		}
		return retVal; 

	}
	
	public static String getWorkspacePathFromProcessId(String processIdWoExtension) throws ParseException {
		String label = coder.decode(processIdWoExtension);
		// Inverse of the non-.iprocess case: decodes, then restores the leading slash and the
		// .process suffix.
		String workspacePath = new String(SLASH_STRING+label+ProcessIDUtil.PROCESS_SUFFIX);
		return workspacePath;
	}
	public static String getiPEWorkspacePathFromProcessId(String processIdWoExtension) throws ParseException {
		String label = coder.decode(processIdWoExtension);
		String workspacePath = new String(SLASH_STRING+label+".iprocess");
		return workspacePath;
	}
	private static String dropInitialSlash(String s) {
		if (s.charAt(0) == SLASH_CHAR)
			return s.substring(1, s.length());
		else return s;
	}
	
	/**
	 * Takes the first segment after an optional leading slash, e.g. "/proj/a.process" gives
	 * "proj".
	 */
	public static String getEclipseProjectNameFromWorkspacePath(String workspacePath) {
		String dropFirstSlash = dropInitialSlash(workspacePath);
		String ret = dropFirstSlash.split(SLASH_STRING)[0];
		return ret;
	}
	
	
}
