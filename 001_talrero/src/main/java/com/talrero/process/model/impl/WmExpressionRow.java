package com.talrero.process.model.impl;

import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.ChainOperatorEnum;
import com.talrero.process.model.IWmExpression.OperatorEnum;
import com.talrero.sc.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/** 
 * <p>
 * This class represents an expression in the form:<br>
 * 'left-operand' 'operator' 'right-operand' 'chain-operator'
 * </p>
 *
 */
public class WmExpressionRow implements IWmExpression.IWmExpressionRow, IXMLSerializable, IXmlTags{

	/**
	 * This is thrown by removeSingleQuotes when a right operand value is not a single-quoted
	 * literal.
	 */
	private class NotSingleQuotedException extends Exception {
		private static final long serialVersionUID = 1L;
		
	}
	
	private static final String SEPARATOR = "/";
	
	private int count = 4;	
	
	
	
	private boolean isValid = true;
	transient QName leftFieldType;
	transient QName rightFieldType;
	private short leftFieldDimension;
	private short rightFieldDimension;
	private String leftFieldPath;
	private String rightFieldPath;
	private ILogicalDataItem leftOperand;	
	private OperatorEnum operator;
	private Object rightOperand;
	private ChainOperatorEnum chainOperator;
	private boolean isNegated;
	private IPool deserializationPool;

	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Property listener management method.
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Property listener management method.
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Notifies the listeners about a property change, by calling the corresponding
	 * method of the listeners.
	 * @param prop the name of the property which changed
	 * @param old the old value
	 * @param newVal the new value
	 */
	protected void firePropertyChange(String prop, Object old, Object newVal)
	{
		listeners.firePropertyChange(prop, old, newVal);
	}

	
	/**
	 * Default constructor
	 */
	public WmExpressionRow() {
	}
	
	/**
	 * This constructor takes an array of Objects that contain the Objects
	 * needed to initialize this table row
	 * @param values
	 */
	public WmExpressionRow(Object [] values) {
		createTableRowFromArray(values);
	}
	
	/**
	 * Getter for all values
	 * @param column - column number of the value desired for this row
	 * @return Object - the value
	 */
	public Object getValueAtColumn(int column) {
		// The column indexes match the order used by createTableRowFromArray; any other column
		// returns null.
		switch(column) {
			case 0:
				return getLeftOperand();
			case 1:
				return getOperator();
			case 2:
				return getRightOperand();
			case 3:
				return getChainOperator();			
			default: 
				return null;	
		}
	}

	/**
	 * Initializes the properties of this class from the specified Object array
	 * 
	 */
	private void createTableRowFromArray(Object[] values) {
		// count is 4, one pass per column, so values must hold at least four elements or this
		// throws ArrayIndexOutOfBoundsException. A null or wrongly typed entry marks the row
		// invalid but does not stop the remaining columns from being set.
		for (int i = 0; i < count; i++) {
			switch (i) {
				case 0: if(values[0] instanceof ILogicalDataItem){
							setLeftOperand((ILogicalDataItem)values[0]);
					}
					else{
						isValid = false;
					}
					break;
				case 1:	if(values[1] != null){
							// A non-null entry that is not an OperatorEnum throws
							// ClassCastException here instead of marking the row invalid; the same
							// holds for the chain operator in column 3.
							setOperator((OperatorEnum)values[1]);
					}
					else{
						setOperator(null);
						isValid = false;
					}
					break;
				case 2:	if(values[2] != null){
							setRightOperand(values[2]);
						}
						else{
							setRightOperand(null);
							isValid = false;
						}
					break;
				case 3:	if(values[3] != null){
							setChainOperator((ChainOperatorEnum)values[3]);
					}
					else{
						setChainOperator(null);
						isValid = false;
					}
					break;				
			}
		}
	}
	
	/**
	 * This method returns left operand of expression
	 */	
	public ILogicalDataItem getLeftOperand() {
		return leftOperand;
	}
	
	/**
	 * This method sets the left operand of the expression
	 * @param leftOperand the left operand data item
	 */
	public void setLeftOperand(ILogicalDataItem leftOperand) {
		ILogicalDataItem oldLeftOperand = getLeftOperand();
		this.leftOperand = leftOperand;
		firePropertyChange("tableRowLeft", oldLeftOperand, leftOperand);
	}
	
	/** 
	 * This method unsets the operand and operator values in order to
	 * reuse the object for a new iteration
	 */
	public void unsetExpressionRowValues() {
		// Each setter fires its own property change, so listeners receive four events here. The
		// field paths, types, dimensions and the isValid flag are left unchanged.
		setLeftOperand(null);
		setRightOperand(null);
		setOperator(null);
		setChainOperator(null);
	}
	
	/**
	 * This method returns operator associated with this expression row
	 * @return the operator
	 * @see OperatorEnum 
	 */	
	public OperatorEnum getOperator() {
		return operator;
	}
	
	/**
	 * This method sets the operator for the expression row
	 * @param operator the operator
	 * @see OperatorEnum
	 */
	public void setOperator(OperatorEnum operator) {
		OperatorEnum oldOperator = getOperator();
		this.operator = operator;
		firePropertyChange("tableRowOperator", oldOperator, operator);
	}
	
	/**
	 * This method returns right operand of expression row 
	 * @return the right operand
	 */
	public Object getRightOperand() {
		return rightOperand;
	}
	
	/**
	 * This method sets the right operand value
	 * @param rightOperand the right operand
	 */
	public void setRightOperand(Object rightOperand) {
		Object oldRightOperand = getRightOperand();
		this.rightOperand = rightOperand;
		firePropertyChange("tableRowRight", oldRightOperand, rightOperand);
	}
	
	/**
	 * This method returns chain operator value that associates this expression
	 * with the next expression in expression table
	 * @return the chain operator
	 */
	public ChainOperatorEnum getChainOperator() {
		return chainOperator;
	}
	
	/**
	 * This method sets the chain operator value for this row which is responsible
	 * for chaining this expression with the next one in the expression table 
	 * @param chainOperator the chain operator
	 * @see ChainOperatorEnum
	 */
	public void setChainOperator(ChainOperatorEnum chainOperator) {
		ChainOperatorEnum oldChainOperator = getChainOperator();
		this.chainOperator = chainOperator;
		// The new value is read back through the getter, which returns the value that was just
		// assigned.
		firePropertyChange("tableRowChainOperator", oldChainOperator, getChainOperator());
	}
	
	/**
	 * This method indicates whether this expression row is valid for use in an Expression Object. If
	 * it is not valid, any user interface components responsible for utilizing this expression should
	 * take appropriate actions.
	 * @return boolean: true if valid, false if not.
	 */
	public boolean isValid() {
		return this.isValid;
	}

	public boolean isNegated() {
		return isNegated;
	}
	
	public void setNegated(boolean isNegated){
		this.isNegated = isNegated;
	}
	
	public String getLeftFieldPath(){
		return this.leftFieldPath;
	}
	
	public short getLeftFieldDimension(){
		return this.leftFieldDimension;
	}
	
	public String getLeftSideString(){
		String result = "";
		
		// The left operand must be non-null here, because getDisplayName is called on it in both
		// branches.
		if (getLeftFieldPath() != null && !getLeftFieldPath().equals("")){
			result = getLeftOperand().getDisplayName() 
			+ SEPARATOR
			+ getLeftFieldPath();
		} else {
			result = getLeftOperand().getDisplayName();
		}
			
		return result;
	}
	
	
	public QName getLeftType(){
		QName name = null;
		
		// A non-empty field path means the type describes a nested field, which the operand cannot
		// supply, so the stored leftFieldType is used; it is transient and only set through
		// setLeftType.
		if (StringUtils.neitherNullNorEmpty(getLeftFieldPath())){
			name = leftFieldType;
		} else if (getLeftOperand() != null) {
			name = getLeftOperand().getType();
		}
		
		
		return name;
	}
	
	public void setLeftType(QName leftFieldType){
		this.leftFieldType = leftFieldType;
	}
	
	public QName getRightType(){
		QName name = null;
		
		if (StringUtils.neitherNullNorEmpty(getRightFieldPath())){
			name = rightFieldType;
		} else if (getRightOperand() != null) {
			// A literal right operand has no type, so null is returned for it.
			if(getRightOperand() instanceof ILogicalDataItem){
				name = ((ILogicalDataItem)getRightOperand()).getType();
		
			}
		}
		
		return name;
	}
	
	public void setRightType(QName rightFieldType){
		this.rightFieldType = rightFieldType;
	}

	
	public String getRightFieldPath(){
		return this.rightFieldPath;
	}
	
	public short getRightFieldDimension(){
		return this.rightFieldDimension;
	}
	
	public String getRightSideString(){
		String result = "";
		
		// When the left side has the date type and the right side is a literal, the literal is
		// treated as milliseconds since the epoch; for example "0" prints as the epoch start in
		// the local time zone. A value that does not parse as a long is shown as it is.
		if (getRightOperand() != null && !(getRightOperand() instanceof ILogicalDataItem) && getLeftType() != null && getLeftType().equals(new QName("http://talrero.com/bpm/ISType/2006", "date"))){
			try {
				result = new Date(new Long(getRightOperand().toString()).longValue()).toString();
			} catch (Exception e) {
				// not a time in ms
				result = getRightOperand().toString();
			}
		} else if (getRightOperand() instanceof ILogicalDataItem && getRightFieldPath() != null && !getRightFieldPath().equals("")){
			result = ((ILogicalDataItem)getRightOperand()).getDisplayName() 
			+ SEPARATOR
			+ getRightFieldPath();
		} else if (getRightOperand() instanceof ILogicalDataItem ){
			result = ((ILogicalDataItem)getRightOperand()).getDisplayName();
		} else if(getRightOperand() != null){
			result = getRightOperand().toString();
		} 

		
		return result;
	}
	
	public void setLeftFieldPath(String leftFieldPath){
		String oldLeftFieldPath = getLeftFieldPath();
		this.leftFieldPath = leftFieldPath;
		firePropertyChange("tableRowLeftPath", oldLeftFieldPath, leftFieldPath);
	}
	
	public void setLeftFieldDimension(short leftFieldDimension){
		this.leftFieldDimension = leftFieldDimension;
	}
	
	public void setRightFieldDimension(short rightFieldDimension){
		this.rightFieldDimension = rightFieldDimension;
	}
	
	public void setRightFieldPath(String rightFieldPath){
		String oldRightFieldPath = getRightFieldPath();
		this.rightFieldPath = rightFieldPath;
		firePropertyChange("tableRowRightPath", oldRightFieldPath, rightFieldPath);

	}
	
	
	/*
	 * This method reads in the expression table row object from the business process
	 * definition.
	 * @param Element element: This parameter specifies the <expressionRow> element 
	 * within the business process defnition. All the properties of the expression table
	 * are stored in this element within its attributes.
	 * @param IXMLSerializerInfo info
	 */
	public void readXML(Element element, IXMLSerializerInfo info)throws WmException {
		
		
		//this method gets the left hand side of the expression row
		QName leftOperandQName = QName.valueOf(element.getAttribute("leftOperand"));
		
		// deserializationPool must be set through setDeserializationPool before readXML, or this
		// line throws a NullPointerException.
		ILogicalDataItem leftActivityReference = deserializationPool.getBusinessProcessDiagram().getLogicalDataItem(leftOperandQName);
		
		if (leftActivityReference != null){
			this.setLeftOperand(leftActivityReference);
			this.setLeftFieldPath(element.getAttribute("leftFieldPath"));
		} else {
			// When the diagram has no data item for the QName, a placeholder item is built from
			// it, with the QName used as its type and its local part as its display name, so the
			// row still shows a readable left side.
			leftActivityReference = deserializationPool.getBusinessProcessDiagram().getBpdFactory().newLogicalDataItem();
			leftActivityReference.setQName(leftOperandQName);
			leftActivityReference.setType(leftOperandQName);
			leftActivityReference.setDisplayName(leftOperandQName.getLocalPart());
			this.setLeftOperand(leftActivityReference);
			
			this.setLeftFieldPath(element.getAttribute("leftFieldPath"));
			
		}
		
		
		// this method gets the right hand side of the expression row
		// which can be a string, or a reference to another activity
		String rightOperandQNameN = element.getAttribute("rightOperand");
		// A quoted rightOperand attribute becomes a String literal; anything else is resolved as a
		// data item reference. This mirrors writeXML, which wraps String right operands in single
		// quotes so the two kinds can be told apart on read.
		try{
			this.setRightOperand(removeSingleQuotes(rightOperandQNameN));
		} catch (NotSingleQuotedException e){
			QName rightOperandQName = QName.valueOf(rightOperandQNameN);
			ILogicalDataItem rightActivityReference = deserializationPool.getBusinessProcessDiagram().getLogicalDataItem(rightOperandQName);
			
			if(rightActivityReference != null){
				this.setRightOperand(rightActivityReference);
				this.setRightFieldPath(element.getAttribute("rightFieldPath"));

			} else {
				rightActivityReference = deserializationPool.getBusinessProcessDiagram().getBpdFactory().newLogicalDataItem();
				rightActivityReference.setQName(rightOperandQName);
				rightActivityReference.setType(rightOperandQName);
				rightActivityReference.setDisplayName(rightOperandQName.getLocalPart());
				this.setRightOperand(rightActivityReference);
				this.setRightFieldPath(element.getAttribute("rightFieldPath"));
				
			}
			
		}
		
					
		// Operator and chain operator are read after both operands, so listeners see the operand
		// changes first.
		this.setOperator(OperatorEnum.fromString(element.getAttribute("operator")));
		this.setChainOperator(ChainOperatorEnum.fromString(element.getAttribute("chainOperator")));
		this.setNegated(Boolean.parseBoolean(element.getAttribute("negated")));

		
	}
	
	/**
	 * @see com.talrero.core.xml.IXMLSerializable#writeXML(org.w3c.dom.Element, com.talrero.core.xml.IXMLSerializerInfo)
	 */
	public void writeXML(Element element, IXMLSerializerInfo info) throws WmException {
		// Nothing at all is written when the left operand is null, so a row without a left side
		// leaves no attributes on the element.
		if (getLeftOperand() != null) {			
			XmlUtils.addAttributeIfNonNull(element, "leftOperand", getLeftOperand().getQName());
			XmlUtils.addAttributeIfNonNull(element, "leftFieldPath", getLeftFieldPath());
			
			// Right operands that are neither a String nor an ILogicalDataItem, such as a number,
			// are not written and come back missing on the next read.
			if (getRightOperand() instanceof String){
				XmlUtils.addAttributeIfNonNull(element, "rightOperand", addSingleQuotes((String) getRightOperand()));
			} else if(getRightOperand() instanceof ILogicalDataItem){
				XmlUtils.addAttributeIfNonNull(element, "rightOperand", ((ILogicalDataItem) getRightOperand()).getQName());
				XmlUtils.addAttributeIfNonNull(element, "rightFieldPath", getRightFieldPath());

			}
				
			
			XmlUtils.addAttributeIfNonNull(element, "operator", getOperator());
			XmlUtils.addAttributeIfNonNull(element, "chainOperator", getChainOperator());	
			XmlUtils.addAttribute(element, "negated", isNegated());
											
		} 
	}
	
	private String addSingleQuotes(String arg){
		return "'" + arg + "'";
	}
	
	private String removeSingleQuotes(String arg) throws NotSingleQuotedException{
		// A value counts as a quoted literal only when it is at least two characters long and both
		// starts and ends with a single quote, so "''" gives the empty string. A lone "'" or an
		// unquoted value throws, and readXML then reads it as a QName reference.
		if(arg.length() > 1 && arg.startsWith("'") && arg.endsWith("'")){
			return arg.substring(1, arg.length()-1);
		}else{
			throw new NotSingleQuotedException();
		}

	}
	
	
	public void setDeserializationPool(IPool deserializationPool){
		this.deserializationPool = deserializationPool;
	}
	
	@Override
	public String toString(){
		String result = null;
		
		// A null left type makes getLeftType().toString() throw, and the catch then leaves the
		// whole result as null.
		try {
			result = "leftfieldPath: " + this.getLeftFieldPath() + "\n"
			+ "leftType: " + this.getLeftType().toString() +"\n"
			+ "operator: " + this.getOperator() +"\n"
			+ "rightFieldPath: " + this.getRightFieldPath() +"\n"
			+ "rightType: " + this.getRightType() +"\n"
			;
		} catch (Exception e) {
			// ignore nulls
		}
		
		return result;
	}
	
	public String getLeftFullPath(){
		String result = "";
		
		if(getLeftOperand() != null){
			if(StringUtils.neitherNullNorEmpty(getLeftFieldPath())){
			result = getLeftOperand().getQName().getLocalPart()
					+ SEPARATOR
					+ getLeftFieldPath();
			} else {
				result = getLeftOperand().getQName().getLocalPart();
			}
		}
		
		
	return result;
	}

	public String getRightFullPath(){
		String result = "";

		// Literal right operands have no path, so an empty string is returned for them.
		if (getRightOperand() != null && getRightOperand() instanceof ILogicalDataItem){
			if (StringUtils.neitherNullNorEmpty(getRightFieldPath())){
				result = ((ILogicalDataItem)getRightOperand()).getQName().getLocalPart() 
						+ SEPARATOR
						+ getRightFieldPath();
			} else {
				result = ((ILogicalDataItem)getRightOperand()).getQName().getLocalPart(); 
			}
			
			
		}

		return result;
	}
	
	@Override
  protected WmExpressionRow clone() throws CloneNotSupportedException{
		WmExpressionRow clone = new WmExpressionRow();
		
		clone.leftFieldType = CloneUtil.clone(this.leftFieldType);
		clone.rightFieldType = CloneUtil.clone(this.rightFieldType);
		clone.leftFieldPath = this.leftFieldPath;
		clone.rightFieldPath = this.rightFieldPath;
		
		if(this.leftOperand != null){
			// Only the left operand is deep-copied, and this assumes it is a LogicalDataItem; the
			// right operand and the pool are shared with the original. The listener list is not
			// copied, so the clone starts with no listeners.
			clone.leftOperand = ((LogicalDataItem)this.leftOperand).clone();
		}
		
		clone.operator = this.operator;
		clone.rightOperand = this.rightOperand;
		clone.isValid = this.isValid;
		clone.chainOperator = this.chainOperator;
		clone.isNegated = this.isNegated;
		clone.deserializationPool = this.deserializationPool;
		
		return clone;
	}
}
