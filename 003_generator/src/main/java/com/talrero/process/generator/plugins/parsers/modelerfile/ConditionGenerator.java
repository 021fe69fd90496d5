/*
 * Turns a modeled condition expression, a list of rows each holding a left operand, operator,
 * right operand, negation flag and chain operator, into one condition string in one of several
 * syntaxes: the runtime condition form, a filter form with lexical operators, or a SQL-like form
 * with like, and and or. The public entry points differ only in the mode constant and whether TN
 * context is passed, and all of them call generateConditionString. For each row it builds a
 * left-hand name and a right-hand test value, may map sender and receiver partner IDs through the
 * ServerDoc, and then formats the row by operator kind: regex-style match, field-to-field
 * comparison or quoted literal comparison. Rows are joined left to right in nested parentheses.
 * The static tables built once at class load hold the operator spellings, escape characters and
 * path keys that these helpers share.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;

import com.talrero.core.util.StringUtils;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.CodeGenMessage;
import com.talrero.process.generator.common.IGeneratorLog;
import com.talrero.process.generator.util.ImplException;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.IWmExpressionRow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.xml.namespace.QName;

public class ConditionGenerator
{
    /**
     * Path layouts chosen in getPath: BDEATT builds a ProcessData/PRTInternal/BizDocs path, PFIELD
     * a Roles path, and PUBFLD, which is also the default, a bare obj/att path.
     */
    static final int BDEATT = 0;
	static final int PFIELD = 1;
	static final int PUBFLD = 2;

	/**
	 * Output modes passed to generateConditionString. ISFILTER is turned into FILTER on entry,
	 * while UMFILTER stays its own mode and selects the like/and/or syntax in the formatting
	 * helpers.
	 */
	static int REGULAR = 1;
	static int FILTER = 2;
	public static int ISFILTER = 3;
	public static int UMFILTER = 4;

	/**
	 * Source of the message IDs given to each partner-mapping log entry; the IDs are random, so
	 * they are not ordered and may repeat.
	 */
	static Random _mesgIdGenerator = new Random();

	/**
	 * Path segments joined by getPath and by the ID-based TN document path in generateNameString.
	 */
	static final String KEY_PDATA = "ProcessData";
	static final String KEY_PRIVATE = "PRTInternal";
	static final String KEY_ROLES = "Roles";
	static final String KEY_BIZDOCS = "BizDocs";
	static final String KEY_BIZDOC_LIST = "___bdid___";
	static final String KEY_PUBDOCS = "PubDocs";

	static final String KEY_PROF_ID = "ProfileID";
	static final String KEY_PROF_NAME = "ProfileName";
	static final String KEY_PROF_TYPE = "Type";
	static final String KEY_PROF_STAT = "Status";
	static final String KEY_PROF_PREF = "PreferredProtocol";
	static final String KEY_PROF_LLOC = "LastSendingLocale";

	// generation strings for the TN profiles
	static final String TNPROFILE_SENDER_GEN_STRING = "%ProcessData/Roles/Sender Role/ProfileName%";
	static final String TNPROFILE_RECEIVER_GEN_STRING = "%ProcessData/Roles/Receiver Role/ProfileName%";
	
	// hints on how the profiles are formed
	static final String TNPROFILE_SENDER_HINT = "Sender Role/";
	static final String TNPROFILE_RECEIVER_HINT = "Receiver Role/";


	/**
	 * Used only as a set: getPath checks whether an attribute name is a key here, and the values
	 * are not read for anything else.
	 */
	static Hashtable<String, String> std_field = null;
   		
	/**
	 * Spellings used by generateOperatorString for untyped fields and for string fields in FILTER
	 * mode, such as L_EQUALS; operators with no entry map to null.
	 */
	static Hashtable<IWmExpression.OperatorEnum, String> lexicalOperators = null;
	
	/**
	 * Symbolic spellings used for every other case in generateOperatorString.
	 */
	static Hashtable<IWmExpression.OperatorEnum, String> prtOperators = null;
		
	/**
	 * Characters that escapeChars prefixes with a backslash before a literal is placed between
	 * regex slashes; the slash is included so that it cannot end the pattern early.
	 */
	static Vector<String> wmISOperatorChars = null;
	
    static {
		std_field = new Hashtable();
	    std_field.put(KEY_PROF_ID, "foo");
	    std_field.put(KEY_PROF_NAME, "foo");
	    std_field.put(KEY_PROF_TYPE, "foo");
	    std_field.put(KEY_PROF_STAT, "foo");
	    std_field.put(KEY_PROF_PREF, "foo");
	    std_field.put(KEY_PROF_LLOC, "foo");
	    
	    lexicalOperators = new Hashtable();
	    lexicalOperators.put(IWmExpression.OperatorEnum.EQUALS, "L_EQUALS");
	    lexicalOperators.put(IWmExpression.OperatorEnum.NOT_EQUAL, "L_NOT_EQUALS");
	    lexicalOperators.put(IWmExpression.OperatorEnum.LESS_THAN, "L_LESS_THAN");
	    lexicalOperators.put(IWmExpression.OperatorEnum.LESS_THAN_EQUAL_TO,"L_LESS_OR_EQUAL");
	    lexicalOperators.put(IWmExpression.OperatorEnum.GREATER_THAN,"L_GREATER_THAN");
	    lexicalOperators.put(IWmExpression.OperatorEnum.GREATER_THAN_EQUAL_TO,"L_GREATER_OR_EQUAL");

	    
	    prtOperators = new Hashtable();
	    prtOperators.put(IWmExpression.OperatorEnum.EQUALS, "=");
	    prtOperators.put(IWmExpression.OperatorEnum.NOT_EQUAL, "!=");
	    prtOperators.put(IWmExpression.OperatorEnum.LESS_THAN, "<");
	    prtOperators.put(IWmExpression.OperatorEnum.LESS_THAN_EQUAL_TO,"<=");
	    prtOperators.put(IWmExpression.OperatorEnum.GREATER_THAN,">");
	    prtOperators.put(IWmExpression.OperatorEnum.GREATER_THAN_EQUAL_TO,">=");
	    
	    wmISOperatorChars = new Vector();
	    
	    wmISOperatorChars = new Vector(16);
	    wmISOperatorChars.add(".");
	    wmISOperatorChars.add("^");
	    wmISOperatorChars.add("$");
	    wmISOperatorChars.add("*");
	    wmISOperatorChars.add("+");
	    wmISOperatorChars.add("?");
	    wmISOperatorChars.add("(");
	    wmISOperatorChars.add(")");
	    wmISOperatorChars.add("{");
	    wmISOperatorChars.add("}");
	    wmISOperatorChars.add("[");
	    wmISOperatorChars.add("]");
	    wmISOperatorChars.add("\\");
	    wmISOperatorChars.add("|");
	    wmISOperatorChars.add("/");
	}
    
    /**
     * Runtime form with TN context. In REGULAR mode generateNameString never adds to tnAttrs, so
     * the size check in the loop finds no new field ID and no partner mapping happens.
     */
    public static String generatePrtConditionString(IWmExpression expression, String tnType, ServerDoc tnDoc, ArrayList tnAttrs, IGeneratorLog genLog)
  	throws ImplException
  	{
  		return generateConditionString(expression, REGULAR, tnType, tnDoc, tnAttrs, genLog);
  	}

  	
  	
  	/**
  	 * Filter form with TN context: TN document fields become ID-based paths and sender or receiver
  	 * IDs can be mapped. tnAttrs must be non-null whenever tnDoc is, because generateNameString
  	 * adds to it.
  	 */
  	public static String generateBrokerFilterString(IWmExpression expression, String tnType,  ServerDoc tnDoc, ArrayList tnAttrs,  IGeneratorLog genLog )
  	throws ImplException 
  	{
  		return generateConditionString(expression, FILTER, tnType, tnDoc, tnAttrs, genLog);
  	}
  	
  	
  	/**
  	 * Marks the rows as an IS trigger; generateConditionString rewrites the mode to FILTER, so
  	 * rows are formatted with the filter rules.
  	 */
  	public static String generateISFilterString(IWmExpression expression, String tnType,  ServerDoc tnDoc, ArrayList tnAttrs,  IGeneratorLog genLog )
  	throws ImplException 
  	{
  		return generateConditionString(expression, ISFILTER, tnType, tnDoc, tnAttrs, genLog);
  	}
  	
/**
 * SQL-like form: names are bare paths, literals use like clauses or single quotes, and rows are
 * joined with and/or.
 */
public static String generateUMFilterString(IWmExpression expression, String tnType,  ServerDoc tnDoc, ArrayList tnAttrs,  IGeneratorLog genLog )
  	throws ImplException 
  	{
  		return generateConditionString(expression, UMFILTER, tnType, tnDoc, tnAttrs, genLog);
  	}
  	
  	
  	/**
  	 * Runtime form with no TN context: the null TN arguments mean no ID-based paths and no partner
  	 * mapping.
  	 */
  	public static String generatePrtConditionString(IWmExpression expression, IGeneratorLog genLog)
  	throws ImplException
  	{
  		return generateConditionString(expression, REGULAR, null, null, null,genLog);
  	}

  	
  	
  	/**
  	 * Filter form with no TN context, so TN document fields keep their path-based names.
  	 */
  	public static String generateBrokerFilterString(IWmExpression expression,IGeneratorLog genLog )
  	throws ImplException 
  	{
  		return generateConditionString(expression, FILTER, null, null, null, genLog);
  	}
  	
  	
	/**
	 * Builds each row's text and folds it into a left-nested result. For rows A and B or C the
	 * result grows as A, then "A && ", then (A && B), then "(A && B) || ", then ((A && B) || C).
	 * An expression with no rows yields an empty string. Throws ImplException when a required
	 * value is missing or a chain operator is missing or extra.
	 */
	private static String generateConditionString(IWmExpression expression, int type, String tnType, ServerDoc tnDoc, ArrayList tnAttrs,  IGeneratorLog genLog)
  	throws ImplException
  		{
  			String returnConditions = "";
	  
  			boolean ISTrigger = false;
  			// From here on ISFILTER is handled as FILTER; only the flag records the difference.
  			if(type == ISFILTER)
  			{
  				ISTrigger = true;
  				type = FILTER;
  			}
  			else if(type == UMFILTER)
  			{
  				ISTrigger = true;
  			}
  		

  			Iterator<IWmExpressionRow> iter = expression.getTableRows().iterator();
  		

  			int iterCount = 0;

  			while(iter.hasNext())
  			{
  				IWmExpressionRow row = iter.next();
  				String nameString = "";
  				// The name must be generated before the TN mapping below. For TN documents in
  				// filters, generateNameString appends the field ID to tnAttrs, and the mapping
  				// step reads the entry added for this row.
  				int tnAttrsBefore = tnAttrs != null ? tnAttrs.size() : 0;
  				nameString = generateNameString(row, type, tnType, tnDoc, tnAttrs, ISTrigger);
  				String testValueString = generateTestValueString(row, type,
  						ISTrigger);

  				// EXISTS and NOT_EXIST take no right-hand value; every other operator fails here
  				// on a null or empty value, before any mapping or formatting.
  				if (testValueString == null || testValueString.equals(""))
	 				if (isComparsionValueRequired(row))
	 					throw new ImplException(
	 							"Missing Comparison Value (RHS)");
  			

  				// do TN mapping of sender and receiver
  				String tnattr  = null;
  				// The field ID this row added to tnAttrs decides whether the test value is a
  				// partner ID that needs mapping.
  				if (tnAttrs != null) {
	  				// When this row added nothing, tnattr stays null and the value is left as
	  				// typed.
	  				if (tnAttrs.size()>tnAttrsBefore) {
	  					tnattr = (String)tnAttrs.get(tnAttrsBefore);
	  				}
	  				if ( tnattr!= null && (tnattr.equals("SenderID") || tnattr.equals("ReceiverID"))) {
		  				try {
		  					// The value is replaced only when exactly one partner ID comes back.
		  					// No match, several matches or an exception leave the typed value in
		  					// place and log a warning, so generation continues.
		  					String[] mappedValues = tnDoc.getPartnerIDs(testValueString);
		  					
		  					if (mappedValues.length == 1) {
		  						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.tnMappingPartner", new Object[] {testValueString, mappedValues[0]}), "Status"));
		  						
		  						// use mappedValues[0]
		  						testValueString = mappedValues[0];
		  					}
		  					else if (mappedValues.length == 0) {
		  						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.tn.mappingpartner.notmapped", new Object[] {testValueString}),"Warning"));
		  					}
		  					else if (mappedValues.length > 1) {
		  						genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.tn.mappingpartner.multiplemappings", new Object[] {testValueString}),"Warning"));
		  					}
		  					
		  				} catch (Exception e) {
		  					genLog.log(new CodeGenMessage(_mesgIdGenerator.nextInt(),"",Messages.getString("generator.tn.mappingpartner.notmapped.error", new Object[] {testValueString, e}), "Warning"));
		  					e.printStackTrace();
		  				}
	  				}
  				}
  				

  				String workingString = finishGeneratingRowExpression(row,
  						nameString, testValueString, type);

  				// Ok, do we need to NOT this test?
  				if (row.isNegated())
	 				workingString = "!(" + workingString + ")";
			

  				// Each later row wraps everything built so far, including the trailing chain
  				// operator, in one new pair of parentheses.
  				if (iterCount != 0) {
  					returnConditions = "(" + returnConditions + workingString
	 						+ ")";
  				} else // adding in the very first expression which has no outer
  				// parens
  				{
  					returnConditions += workingString;
  				}

  				IWmExpression.ChainOperatorEnum chainOperator = row
  						.getChainOperator();
  				// Our chain operator can be null if it is NULL as well
  				if (iter.hasNext()) // if we're NOT at the end (i.e., we're in
  				// the
  				// middle somewhere...)
  				{

  					// Every row except the last must carry a real chain operator, and the last
  					// must carry none or NULL; either mismatch stops generation.
  					if (chainOperator == null
  							|| chainOperator
	 								.equals(IWmExpression.ChainOperatorEnum.NULL))
  						throw new ImplException("Missing chain operator");

  					returnConditions += " "
  							+ generateChainString(row.getChainOperator(), type)
  							+ " ";
  				} else {
  					if (chainOperator != null
  							&& !chainOperator
	 								.equals(IWmExpression.ChainOperatorEnum.NULL))
  						throw new ImplException("Unexpected chain operator");

  				}

  				iterCount++;
  			} 
	 return returnConditions;
  		}
  	
  	
  	/**
  	 * Rewrites every dot as a slash, so a.b.c becomes a/b/c; each pass replaces the first
  	 * remaining dot. Null comes back as null.
  	 */
  	private static String replaceDotWithSlash(String string) {
  		if (string == null) return null;
  		StringBuffer buf = new StringBuffer(string);
  		while( string.indexOf('.') !=-1) {
  			int start = string.indexOf('.');
  			buf.replace(start, start+1, "/");
  			string = buf.toString();
  		}
  		return string;
  	}
  	
  	/**
  	 * Builds the left-hand side. In REGULAR mode names start from the operand's local name and are
  	 * wrapped in percent signs; in FILTER and UMFILTER mode they start from the field path. For TN
  	 * document operands in filters with a tnDoc, the name becomes an ID-based BizDocs path and the
  	 * field ID is appended to tnAttrs, which the caller reads for partner mapping.
  	 */
  	private static String generateNameString(IWmExpressionRow row, int type, String tnType, ServerDoc tnDoc, ArrayList tnAttrs, boolean ISTrigger) {
  		ILogicalDataItem leftDataItem = row.getLeftOperand();
  		assert(leftDataItem != null);
	 
  		
  		String qualName = row.getLeftFieldPath(); // path starting with the attribute
  		String nameString = "";
  	
  		if (type == REGULAR) {
  			String userName = leftDataItem.getQName().getLocalPart();
  			QName leftDataItemType = leftDataItem.getType();

  			String tnFieldId = null;

  			// TN document operands resolve to the local name alone, with no field path, so an
  			// operand named Order gives %Order%.
  			if (leftDataItemType.equals(WmISTypes.TNDOC)) {
  				
  				if(tnFieldId != null)
  				{
  					nameString = "%" + getPath(BDEATT,userName, tnFieldId) + "%";
  				}
  				else
  				{
  					nameString = "%" + userName + "%";
  				}

  			}  // if the variable is in fact a profile, treat as special case
  			else if (leftDataItemType.equals(WmISTypes.TNPROFILE)) {
  				// The profile name is an attribute of the profile. So - "append"
  				// ProfileName as the attribute...
  				// TNProfile is valid for both sender and receiver. need to determine which one
  				// by looking at the rest of the path and see if contains generated string
  				String pathContainingSenderOrReceiverHint = row.getLeftFieldPath();
  				
  				// now we check if the profile type requires the senderID or receiverID transformation
  				if (pathContainingSenderOrReceiverHint.contains(TNPROFILE_SENDER_HINT)) {
  					// sender
  					nameString = TNPROFILE_SENDER_GEN_STRING;
  				}
  				else if (pathContainingSenderOrReceiverHint.contains(TNPROFILE_RECEIVER_HINT)) {
  					// receiver
  					nameString = TNPROFILE_RECEIVER_GEN_STRING;
  				}
  				else {
  					// unknown -- should never happen?
  					nameString = "";
  				}
  					
  					
  				// TODO: check for correct attribute type (sender/receiver self profile) and if necessary insert TN transformation 
  			} 
  			else {
  				// Other operands join the local name and the field path: local name doc with path
  				// a/b gives %doc/a/b%, and an empty path gives %doc%.
  				if (StringUtils.neitherNullNorEmpty(qualName))
	 				nameString = "%" + userName + "/" + qualName + "%";
  				else
	 				nameString = "%" + userName + "%";

  			}
  		} else if ((type == FILTER) || (type == UMFILTER)){
  			// Date fields in FILTER mode and every UMFILTER name stay as the bare path; all other
  			// names are wrapped in percent signs.
  			QName leftDataItemType = leftDataItem.getType();
  			QName leftFieldType = row.getLeftType();
  			// if the left field type is a date, then we SHOULD not use the API name..
  			// if we are a message filter - never use the friendly name
  			if (((type == FILTER) && (leftFieldType != null) && (leftFieldType.equals(WmISTypes.DATE))) || type == UMFILTER)
  				nameString = qualName;
  			else
  				nameString = "%" + qualName + "%";
		 
  			if (leftDataItem == null)
  				return nameString;


  			// if we have a TN doc and it's a filter, check if we have to change the
  			// NS based expression into an ID based one
  			if (leftDataItemType.getNamespaceURI().equals(
  					"http://talrero.com/bpm/TnDoc/2006")) {
  				// Without a tnDoc the name built above is kept. With one, in either filter mode,
  				// it is replaced by ProcessData/PRTInternal/BizDocs/<tnType>/<field ID> in percent
  				// signs, even in UMFILTER mode, and the field ID is recorded in tnAttrs.
  				if(tnDoc != null)
  				{
  					// service string
  					nameString = "%" + KEY_PDATA + "/" + KEY_PRIVATE + "/" + KEY_BIZDOCS + "/" + tnType + "/";

  					String fldid = tnDoc.getFieldID(qualName);
  					tnAttrs.add(fldid);			 
  					nameString += fldid + "%";
  				}
  			}
  		}
  				
  		return nameString;
	 
  	}

  	/**
  	 * True only when the right operand is a data item and the operator is one of the six
  	 * relational ones; such a row compares two fields rather than a field and a literal.
  	 */
  	private static boolean isRowAFieldComparison(IWmExpressionRow row) {
  		boolean isComparison = false;
  		
  		if (row.getRightOperand() instanceof ILogicalDataItem) {
	 		
  			if ((row.getOperator() == IWmExpression.OperatorEnum.EQUALS) ||
  					(row.getOperator() == IWmExpression.OperatorEnum.GREATER_THAN) ||
  					(row.getOperator() == IWmExpression.OperatorEnum.GREATER_THAN_EQUAL_TO) ||
  					(row.getOperator() == IWmExpression.OperatorEnum.LESS_THAN) ||
  					(row.getOperator() == IWmExpression.OperatorEnum.LESS_THAN_EQUAL_TO) ||
  					(row.getOperator() == IWmExpression.OperatorEnum.NOT_EQUAL))
  				isComparison = true;
  		}
  		return isComparison;
  	}
  	
  	/**
  	 * Decides which literal comparisons get double quotes in the string branch and the fallback
  	 * branch of finishGeneratingRowExpression.
  	 */
  	private static boolean isRowAnEqualityTest(IWmExpressionRow row) {
  		boolean isEqualityTest = false;
  		if (row.getOperator() == IWmExpression.OperatorEnum.EQUALS || 
  				row.getOperator() == IWmExpression.OperatorEnum.NOT_EQUAL)
  			isEqualityTest = true;
  		return isEqualityTest;
  	}
  	
  	/**
  	 * Builds the right-hand side. A data-item right operand becomes a reference in percent signs,
  	 * built in REGULAR mode from the item's local name and field path and in FILTER mode from the
  	 * field path alone. Otherwise a date filter turns epoch milliseconds into text, and any other
  	 * literal is returned as it is.
  	 */
  	private static String generateTestValueString(IWmExpressionRow row, int type,
  			boolean ISTrigger) {
  		ILogicalDataItem leftDataItem = row.getLeftOperand();
  		
		String compareToQualName = row.getRightFieldPath();
	 
  		String testValueString = "";

  		// Entered for field comparisons and also for any typed left field compared with a data
  		// item, whatever the operator.
  		if (isRowAFieldComparison(row) || ((row.getLeftType() != null) && (row.getRightOperand() != null) 
  				&& (row.getRightOperand() instanceof ILogicalDataItem)))
  		{
  		
  			QName leftDataItemType = leftDataItem.getType();
  			ILogicalDataItem comparisonDataItem = (ILogicalDataItem) row.getRightOperand();
  			String comparisionDataItemUserName = comparisonDataItem.getQName().getLocalPart();

  			if (type == REGULAR)
  			{
  					// TN documents and TN profiles get no comparison value here
  					if (!leftDataItemType.equals(WmISTypes.TNDOC) && 
		 			!leftDataItemType.equals(WmISTypes.TNPROFILE))
  					{
  						// if the row has a field path, compare to that field of the comparison item
  						if (StringUtils.neitherNullNorEmpty(compareToQualName))
  						{
  							testValueString = "%" + comparisionDataItemUserName + "/" + compareToQualName + "%";
  						}
	 		else // there is no field path for the comparison doc
	 			testValueString = "%" + comparisionDataItemUserName + "%";
  					}
  					
  			} 
  			else if (type == FILTER)
  			{
  					testValueString = "%" + compareToQualName + "%";
	  		} 
  		} 
  	   else 
  		{
  			
  			
  			// Date literals in FILTER mode hold epoch milliseconds and are rendered in the default
  			// time zone; 0 gives 1970-01-01 00:00:00 UTC when that zone is UTC. A non-numeric
  			// value throws NumberFormatException.
  			if((row.getLeftType() != null) && (row.getLeftType()).equals(WmISTypes.DATE) && (type == FILTER))
  			{
  				Date date = new Date(Long.parseLong(row.getRightOperand().toString()));
  				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
  				testValueString = dateFormat.format(date);
  			}
  			else if (row.getRightOperand() instanceof ILogicalDataItem)
  			{
  				// Reached only when the left type is null, because a typed left field with a
  				// data-item right operand took the first branch.
  				testValueString = "%" + row.getRightFieldPath() + "%";
	 		    
  			}
  			else
  				testValueString = (String) row.getRightOperand();
  	}
  	
  			return testValueString;
  	}

  	/**
  	 * Only EXISTS and NOT_EXIST can go without a right-hand value.
  	 */
  	private static boolean isComparsionValueRequired(IWmExpressionRow row) {

  		IWmExpression.OperatorEnum operator = row.getOperator();
  		switch (operator) {
  		case EXISTS: {
  			return false;

  		}
  		case NOT_EXIST: {
  			return false;

  		}
  		}
  		return true;
  	}

  	/**
  	 * Operators rendered by finishRegExpRowExpression: the six start, end and contain forms plus
  	 * EXISTS and NOT_EXIST. Equality and ordering operators return false and are formatted
  	 * elsewhere.
  	 */
  	private static boolean isRegExpOperation(IWmExpressionRow row) {
  		IWmExpression.OperatorEnum operator = row.getOperator();
  		switch (operator) {
  		case STARTS: {
  			return true;

  		}
  		case NOT_START: {
  			return true;

  		}
  		case ENDS: {
  			return true;

  		}

  		case NOT_END: {
  			return true;

  		}
  		case CONTAINS: {
  			return true;

  		}
  		case NOT_CONTAIN: {
  			return true;

  		}

  		case EXISTS: {
  			return true;

  		}
  		case NOT_EXIST: {
  			return true;

  		}

  		}
  		return false;
  	}

  	/**
  	 * The four negated forms. finishRegExpRowExpression writes each with the same pattern as its
  	 * positive form and wraps the result in !(...).
  	 */
  	private static boolean isNegativeRegExpOperation(IWmExpressionRow row) {
  		IWmExpression.OperatorEnum operator = row.getOperator();
  		switch (operator) {

  		case NOT_CONTAIN: {
  			return true;

  		}
  		case NOT_START: {
  			return true;

  		}
  		case NOT_END: {
  			return true;

  		}
  		case NOT_EXIST: {
  			return true;

  		}

  		}
  		return false;
  	}

  	/**
  	 * UMFILTER form of the match operators: STARTS on field x with abc gives x like 'abc%',
  	 * NOT_END gives x not like '%abc', and EXISTS gives x is not null. Negation is written into
  	 * the clause, so nothing is wrapped here afterwards.
  	 */
  	private static String finishUMRegExpRowExpression(IWmExpressionRow row,
  			String subjectString, String testValueString, int type) {
  		String value = "";
  		String cleanString = testValueString;
  		if (testValueString != null && !(testValueString.startsWith("%") && testValueString.endsWith("%")))
  		{
  			escapeChars(testValueString);
  		}
  		
  		// STARTS is handled by this separate test; none of the branches in the chain below match
  		// STARTS, so this value stays.
  		if ((row.getOperator() == IWmExpression.OperatorEnum.STARTS))
  			value = subjectString + " like '" + cleanString + "%'";

  		if ((row.getOperator() == IWmExpression.OperatorEnum.NOT_START))
  			value = subjectString + " not like '" + cleanString + "%'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.ENDS))
  			value = subjectString + " like '%" + cleanString + "'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.NOT_END))
  			value = subjectString + " not like '%" + cleanString + "'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.CONTAINS))
  			value = subjectString + " like '%" + cleanString + "%'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.NOT_CONTAIN))
  			value = subjectString + " not like '%" + cleanString + "%'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.EQUALS)
  				&& !(row.getRightOperand() instanceof ILogicalDataItem))
  			value = subjectString + " like '" + cleanString + "'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.NOT_EQUAL)
  				&& !(row.getRightOperand() instanceof ILogicalDataItem))
  			value = subjectString + " not like '" + cleanString + "'";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.EXISTS))
  			value = subjectString + " is not null ";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.NOT_EXIST))
  			value = subjectString + " is null ";
  				
  		return value;
  	}

  	/**
  	 * Renders match operators as a subject = /pattern/ test. Literal values are regex-escaped
  	 * first, while a %...% reference is left as it is so the runtime can substitute it.
  	 * NOT_CONTAIN on %a% with x.y gives !(%a% = /x\.y/), and EXISTS gives just the subject.
  	 */
  	private static String finishRegExpRowExpression(IWmExpressionRow row,
  			String subjectString, String testValueString, int type) {
  		String value = "";
  		String cleanString = testValueString;
  		
  		if(type == UMFILTER)
  		{
  			return finishUMRegExpRowExpression(row, subjectString,
  					testValueString, type);
  		}
  		
  		if (testValueString != null && !(testValueString.startsWith("%") && testValueString.endsWith("%")))
  		{
  			cleanString = escapeChars(testValueString);
  		}
  
  		if ((row.getOperator() == IWmExpression.OperatorEnum.STARTS)
  				|| (row.getOperator() == IWmExpression.OperatorEnum.NOT_START))
  			value = subjectString + " = /^" + cleanString + "/";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.ENDS)
  				|| (row.getOperator() == IWmExpression.OperatorEnum.NOT_END))
  			value = subjectString + " = /" + cleanString + "$/";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.CONTAINS)
  				|| (row.getOperator() == IWmExpression.OperatorEnum.NOT_CONTAIN))
  			value = subjectString + " = /" + cleanString + "/";
  		else if ((row.getOperator() == IWmExpression.OperatorEnum.EXISTS)
  				|| (row.getOperator() == IWmExpression.OperatorEnum.NOT_EXIST))
  			value = subjectString;
  		else if (((row.getOperator() == IWmExpression.OperatorEnum.EQUALS) || (row
  				.getOperator() == IWmExpression.OperatorEnum.NOT_EQUAL))
  				&& !(row.getRightOperand() instanceof ILogicalDataItem))
  			value = subjectString + " = /^" + cleanString + "$/";
  			
  		if (isNegativeRegExpOperation(row))
  			value = "!(" + value + ")";
  	

  		
  		return value;
  	}

  	/**
  	 * Formats one row by kind: match operators go to finishRegExpRowExpression, field-to-field
  	 * comparisons join subject, operator and reference unquoted, and literal comparisons are
  	 * quoted according to the left field's type before the operator is added.
  	 */
  	private static String finishGeneratingRowExpression(IWmExpressionRow row,
  			String subjectString, String testValueString, int type) {
  		String value = "";

  		if (isRegExpOperation(row))
  			value = finishRegExpRowExpression(row, subjectString,
  					testValueString, type);
  		else if (isRowAFieldComparison(row))
  		{
	 	
  			String operatorString = generateOperatorString(row
  					.getOperator(), row.getLeftType(), type);
  			value = subjectString + " " + operatorString + " " + testValueString;
	 	
  		}
  		else {	// We have a string content that needs to be quoted
	 	
  			// if the left operand is a string, then force the match to be a string; UM filters use single quotes
  			if (( (row.getLeftOperand() != null) && (row.getLeftType() != null) && (row.getLeftType().equals(WmISTypes.STRING)) ))
  			{
  				// UMFILTER wraps string literals in single quotes without escaping, so abc becomes
  				// 'abc'.
  				if(type == UMFILTER)
  				{
	 		testValueString=   "'" + testValueString+ "'";
  				}
  				else
  				{
  					String dblqt = "\"";
  					String rebuiltValue = "";
  					// Backslashes and double quotes get a leading backslash, so say "hi" becomes
  					// say \"hi\". The two-character value "" is not escaped and rebuiltValue stays
  					// empty.
  					if(testValueString.equals("\"\""))
  					{
  						// nothing
  					}
  					else
  					{			 	
  						for(int t = 0; t< testValueString.length(); t++)
  						{
  							int addOne = t;
  							addOne++;
  							String oneChar = testValueString.substring(t, addOne);
  					 		
  							if(oneChar.equals(dblqt) || oneChar.equals("\\"))
  							{
  								oneChar = "\\" + oneChar;
  							}
  						
  							rebuiltValue += oneChar;
  						}
  					}
  				
  					// here we check to see if the user is using a regex.
  					// if so, don't surround with quotes
  					if ( (rebuiltValue.startsWith("/") && rebuiltValue.endsWith("/")) || rebuiltValue.equals("$null") || rebuiltValue.equals("$NULL") || rebuiltValue.equals("\"\""))
  					{}
  					else
  					{
  						// Only EQUALS and NOT_EQUAL get quotes. In REGULAR mode a value that
  						// parses as a double, such as 42 or 1.5e3, keeps its original unquoted
  						// form so it compares as a number, while filters always quote it, as "42".
  						// Regex values in slashes, $null and $NULL keep their original text
  						// unquoted, and other operators keep the unescaped value.
  						if(isRowAnEqualityTest(row))
  						{		
  							if(type == REGULAR)
  							{
  								try 
  								{
  									Double.parseDouble(rebuiltValue);
  								} 
  								catch(NumberFormatException nfe)
  								{
  									testValueString=   dblqt + rebuiltValue+ dblqt;
  								}
  							}
  							else
  							{
  								testValueString=   dblqt + rebuiltValue+ dblqt;
  							}
  							
  						
  						}
  					}

  				}
  				
	 		}  else if (( (row.getLeftOperand() != null) && (row.getLeftType() != null) && (row.getLeftType().equals(WmISTypes.CHAR)) ))
	 		{
	 			// CHAR fields take single quotes, with no escaping.
	 			testValueString = "'" + testValueString + "'";
	 		}
  			else // otherwise it's an ugly decision. We check to see if this is purely numeric
  			{
  				// Untyped fields and other types: numbers stay bare, text that parses with the
  				// yyyy-MM-dd HH:mm:ss z pattern is double-quoted, and anything else is escaped and
  				// quoted like a string equality value.
  				try
  				{
  					Double aDouble = new Double(testValueString);
  				} catch (Exception e)
  				{
  					try
  					{
  						// DateFormat.parse accepts a value whose start matches the pattern, and
  						// any such value is quoted whatever the operator.
  						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
  						dateFormat.parse(testValueString);
  						testValueString = "\"" + testValueString + "\"";
  					}   catch (Exception ee)
  					{
  						String dblqt = "\"";
  						String rebuiltValue = "";
  						if(testValueString.equals("\"\""))
  						{
  					 	// nothing
  						}
  						else
  						{
  						
  							for(int t = 0; t< testValueString.length(); t++)
  							{
  								int addOne = t;
  								addOne++;
  								String oneChar = testValueString.substring(t, addOne);
		 		    	
  								if(oneChar.equals(dblqt) || oneChar.equals("\\"))
  								{
  									oneChar = "\\" + oneChar;
  								}
  							
  								rebuiltValue += oneChar;
  							}
  						}
			         
  						System.out.println("trans: " + rebuiltValue);
  						// here we check to see if the user is using a regex.
  						// if so, don't surround with quotes
  						if ( (rebuiltValue.startsWith("/") && rebuiltValue.endsWith("/")) || rebuiltValue.equals("$null") || rebuiltValue.equals("$NULL") || rebuiltValue.equals("\"\""))
  						{}
  						else
  						{
  							if(isRowAnEqualityTest(row))
  							{		
  								testValueString=   dblqt + rebuiltValue+ dblqt;
  							}
  						}
  					}
  				}
  			}
  			// The operator spelling depends on the left type and the mode; see
  			// generateOperatorString.
  			String operatorString = generateOperatorString(row.getOperator(), row.getLeftType(), type);
  			value = subjectString + " " + operatorString + " " + testValueString;
	 		
  		}
  		
  		return value;
  	}

  	/**
  	 * UMFILTER joins rows with and/or, every other mode with && and ||. Any other chain value
  	 * throws an ImplException with no message.
  	 */
  	private static String generateChainString(IWmExpression.ChainOperatorEnum chainOperator, int type)
	 throws ImplException
  	{
  		String connectorString = "";
  		
  		if(type == UMFILTER)
  		{
  			if (chainOperator.equals(IWmExpression.ChainOperatorEnum.AND))
  			{
  				connectorString = "and";
  			} else if (chainOperator.equals(IWmExpression.ChainOperatorEnum.OR))
  			{
  				connectorString = "or";
  			} else {
  				// a big honkin error
  				throw new ImplException();
  			}
  		}
		else
  		{
  			if (chainOperator.equals(IWmExpression.ChainOperatorEnum.AND))
  			{
  				connectorString = "&&";
  			} else if (chainOperator.equals(IWmExpression.ChainOperatorEnum.OR))
  			{
  				connectorString = "||";
  			} else {
  				// a big honkin error
  				throw new ImplException();
  			}
  		}
  		
  		return connectorString;
  	}


	/**
	 * Picks the lexical L_ names when the left type is unknown or is a string in FILTER mode. All
	 * other cases, including strings in REGULAR and UMFILTER mode, get symbols such as = and <=. A
	 * FILTER row testing a string with EQUALS therefore reads %a% L_EQUALS "x".
	 */
	private static String generateOperatorString(IWmExpression.OperatorEnum operator, QName leftFieldType, int conditionType)
	{
		String operatorString;
		
	 	if ((leftFieldType == null) || (leftFieldType.equals(WmISTypes.STRING) &&
		 	(conditionType == FILTER)))
		 	{
				operatorString = convertToLexical(operator);

		 	}
		 	else
		 	{
				 operatorString = convertToPrtOperatorString(operator);

		 	}
				
				return operatorString;
	}

	/**
	 * Returns null for operators without an entry, such as the match operators.
	 */
	private static String convertToLexical(IWmExpression.OperatorEnum operator)
	{
		String lexicalOperator = null;
		if (lexicalOperators.containsKey(operator)) {
			lexicalOperator = lexicalOperators.get(operator);
		}	
		
		return lexicalOperator;
	}
	
	/**
	 * Same lookup against the symbolic table; operators without an entry give null.
	 */
	private static String convertToPrtOperatorString(IWmExpression.OperatorEnum operator)
	{
		String prtOperator = null;
		if (prtOperators.containsKey(operator)) {
			prtOperator = prtOperators.get(operator);
		}	
		
		return prtOperator;
	}

	/**
	 * Prefixes each character listed in wmISOperatorChars with a backslash, one character at a
	 * time: a.b* becomes a\.b\* and a/b becomes a\/b. An empty input gives an empty string.
	 */
	private static String escapeChars(String toTest)
	{
		String rebuiltValue = "";
				
		 	
		for(int t = 0; t< toTest.length(); t++)
		{
			int addOne = t;
			addOne++;
			String oneChar = toTest.substring(t, addOne);
	 		
			if(wmISOperatorChars.contains(oneChar))
			{
				rebuiltValue += "\\" + oneChar;
			}
			else
			{
				rebuiltValue += oneChar;				
			}
		}
		
		return rebuiltValue;
	}


	 /**
	  * Builds slash-separated paths. BDEATT gives ProcessData/PRTInternal/BizDocs/obj/att. PFIELD
	  * gives ProcessData/Roles/obj/att when att is a std_field key and otherwise inserts
	  * PRTInternal/ before Roles, so obj Sender Role with att ProfileName gives
	  * ProcessData/Roles/Sender Role/ProfileName.
	  */
	 private static String getPath(int type, String obj, String att) {

	      StringBuffer b = new StringBuffer();

	      switch(type) {
	         case BDEATT:
	            b.append(KEY_PDATA).append("/");
	            b.append(KEY_PRIVATE).append("/");
	            b.append(KEY_BIZDOCS).append("/");
	            b.append(obj).append("/");
	            b.append(att);
	            break;
	         case PFIELD:
	            b.append(KEY_PDATA).append("/");
	            if (std_field.get(att) == null) {
	               b.append(KEY_PRIVATE).append("/");
	            }
	            b.append(KEY_ROLES).append("/");
	            b.append(obj).append("/");
	            b.append(att);
	            break;
	         case PUBFLD:
	         // PUBFLD and any unknown type give just obj/att.
	         default:
	            b.append(obj).append("/");
	            b.append(att);
	      }
	      return b.toString();
	   }
}
