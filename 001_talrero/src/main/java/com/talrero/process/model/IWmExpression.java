package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.expression.IExpression;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A <code>IExpression</code> whether optional or mandatory.  This class of expression is Optional if there 
 * are no associated Conditions and mandatory if there is at least one condition 
 */

public interface IWmExpression extends IExpression,
			   IPropertyChanger, ILogicalDataItemListener
{
    /**
     * The position of each constant must match its entry in operatorString, since toString and
     * fromString map between the two by ordinal; adding or reordering a constant means editing
     * both together.
     */
    public enum OperatorEnum 
	{EQUALS, NOT_EQUAL, GREATER_THAN, GREATER_THAN_EQUAL_TO, LESS_THAN, LESS_THAN_EQUAL_TO, CONTAINS, NOT_CONTAIN, STARTS, NOT_START, ENDS, NOT_END, EXISTS, NOT_EXIST;

	/**
	 * The first six symbols are fixed, while the rest are localized, so their text depends on the
	 * active message bundle and can read "!key!" when a key is missing.
	 */
	private static String[] operatorString = {
	    "=", "!=", ">", ">=", "<", "<=", 
	    Messages.getString("WmExpression.operator.contains"),
	    Messages.getString("WmExpression.operator.doesNotContain"),
	    Messages.getString("WmExpression.operator.startsWith"),
	    Messages.getString("WmExpression.operator.doesNotStartWith"),
	    Messages.getString("WmExpression.operator.endsWith"),
	    Messages.getString("WmExpression.operator.doesNotEndWith"),
	    Messages.getString("WmExpression.operator.exists"),
	    Messages.getString("WmExpression.operator.doesNotExist")
	};
	public String toString() {
	    try {
		// Any failure, such as an ordinal beyond the string table, yields an empty string rather
		// than an exception.
		return operatorString[this.ordinal()];
	    } catch(Exception e) {
		return "";
	    }
	}
	/**
	 * The match is exact and case-sensitive against the current localized text; a null value
	 * throws NullPointerException.
	 */
	public static OperatorEnum fromString(String value) {
	    for(int i=0; i<operatorString.length; i++) {
		if(value.equals(operatorString[i])) {
		    return OperatorEnum.values()[i];
		}
	    }
	    
	    // Unrecognized text quietly falls back to EQUALS, so a bad operator string cannot be told
	    // apart from "=".
	    return OperatorEnum.EQUALS; 
	}
    };
    enum ChainOperatorEnum 
	{ 
	    /**
	     * NULL marks the absence of a chain operator and renders as an empty string.
	     */
	    NULL, AND, OR;
	    
	private static final String AND_STRING = "and";
	private static final String OR_STRING = "or";

	public  String toString() {
	    switch(this) {
            case NULL:
                return "";
            case AND:
                return AND_STRING;
            case OR:
                return OR_STRING;
            default:
                return "";
	    }
	}
	/**
	 * Matching ignores case, so "AND" and "And" both give AND; anything else, including an empty
	 * string, gives NULL, and a null value throws NullPointerException.
	 */
	public  static ChainOperatorEnum fromString(String value) {
	    if (AND_STRING.equals(value.toLowerCase())) {
		return ChainOperatorEnum.AND;
	    }
	    else if (OR_STRING.equals(value.toLowerCase()))
	    {
		return ChainOperatorEnum.OR;
	    }
	    return ChainOperatorEnum.NULL;
	}
    };

    public interface IWmExpressionRow extends IPropertyChanger{

	/**
	 * Whether the expression row value is negated, e.g. NOT (value)
	 */
	public boolean isNegated();
	
	public void setNegated(boolean negate);
	
	/**
	 * Gets the associated left logical data item
	 */
	public ILogicalDataItem getLeftOperand();
	
	/**
	 * Sets the associated left logical data item
	 * @param ldi variable of type Variable, Triggered Event Data Field, or Context Field
	 */
	public void setLeftOperand(ILogicalDataItem ldi);

        /**
	 * Gets the left path field from the associated left logical data item
	 */
	public String getLeftFieldPath();

        /**
	 * Gets the left full path (starting with the topic for topic fields)
	 */
	public String getLeftFullPath();

        /**
	 * Gets the right full path (starting with the topic for topic fields)
	 */
	public String getRightFullPath();
    
        /**
	 * Gets a human-readable representation of the left side of the condition
	 */
	public String getLeftSideString();

	/**
	 * Sets the left path field to the associated left logical data item
	 */
	public void setLeftFieldPath(String pathValue);
	
	/**
	 * Gets the type value from the associated left logical data item
	 */
	public QName getLeftType();

	/**
	 * Sets the type value from the associated left logical data item
	 */
	public void setLeftType(QName typeValue);

	/**
	 * Gets the right side string path value
	 * @return Represents path value from a Variable, Triggered Event Data Field, or Context Field
	 */
	public String getRightFieldPath();		

        /**
	 * Gets a human-readable representation of the right side of the condition
	 */
	public String getRightSideString();

	/**
	 * Sets the right side string path value
	 * @param pathValue
	 */
	public void setRightFieldPath(String pathValue);	
	
	/**
	 * Gets the expression row operator value
	 */
	public OperatorEnum getOperator();
    /**
	 * Sets the expression row operator
	 */
	public void setOperator(OperatorEnum operatorToSet);
	/**
	 * Gets the right side logical data item
	 */
	public Object getRightOperand();
    /**
     * Unset any values set 
     */
    void unsetExpressionRowValues();
    /**
	 * Gets the right side string path type
	 */
	public QName getRightType(); 
	/**
	 * Sets the right side string path type
	 */
	public void setRightType(QName typeValue);
	/**
	 * Sets the right side logical data item
	 */
	public void setRightOperand(Object logicalDataItem);	
	/**
	 * Gets the chain operator of the expression row
	 */
	public ChainOperatorEnum getChainOperator() ;
    /**
	 * Sets the chain operator of the expression row
	 */
	public void setChainOperator(ChainOperatorEnum chainOperatorToSet);
    /**
	 * Determines if the operator and the logical data items for left and 
	 * right operand are all valid
	 */
	public boolean isValid();
	/**
	 * @return value at the specified column index, or null
	 */
	public Object getValueAtColumn(int columnIndex);

	/**
	 * Dimension getters and setters are declared out of left/right order; each side keeps its own
	 * short value.
	 */
	public void setRightFieldDimension(short dimension);
	public short getLeftFieldDimension();
	public void setLeftFieldDimension(short dimension);
	public short getRightFieldDimension();
	
    }

    /**
     * Gets a <code>IWmExpressionRow</code> at a specified row index 
     */
    public IWmExpressionRow getRowAt(int rowIndex);

    /**
     * Gets all <code>IWmExpressionRow</code>'s 
     */
    public List<IWmExpressionRow> getTableRows();

    /**
     * Adds a <code>IWmExpressionRow</code> 
     */
    public void addTableRow(IWmExpressionRow row);

    /**
     * Delete the <code>IWmExpressionRow</code> and leaves the model intact.
     */
    public int deleteTableRow(IWmExpressionRow row);

    /**
     * Removes a <code>IWmExpressionRow</code> all references and wipes the model.  Used only in the delete operation.
     */
    public void removeExpression();

    /**
     * Sets a maximum length for each expression row
     */
    public void setColumnCount(int columnCount);

    /**
     * Returns the number of model rows
     */
    public int getRowCount();
    
    /**
     * Returns the table rows in an array of objects. This is
     * needed for efficiency reasons where we need easy access to the model rows in table
     * @return An <code>Object[]</code> representing the model rows
     */
    public Object[] getTableRowsAsArray();

    /**
     * Carries no message or cause, so callers learn only that parsing failed.
     */
    public static class ParseException extends Exception
	{
	    private static final long serialVersionUID = -5686362848564610376L;
	}

    /**
     * Replaces the expression from its text form, resolving operands against the given pool.
     */
    public abstract void setFromString(String expressionString, IPool pool) throws ParseException;
    
}
