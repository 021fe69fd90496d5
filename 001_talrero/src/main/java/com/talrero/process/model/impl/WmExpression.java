package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializable;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.exceptions.WmException;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IWmExpression;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the Wm proprietary expression used in various places in BPD
 * expressed in table form representing return filters, branch conditions, etc.
 * 
 */
public class WmExpression implements IWmExpression, IXMLSerializable, IXmlTags, PropertyChangeListener {

	/**
	 * Expected column count of the expression table, 4 until setColumnCount changes it.
	 */
	protected int count = 4;

	protected List<IWmExpressionRow> tableRows;

	/**
	 * Transient, so listeners are never written out with the expression.
	 */
	protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(
			this);
	
	/**
	 * a temporary field used during deserialization for
	 * retrieving logical data references by name from the serialization pool
	 */
	private transient IPool deserializationPool;

	/**
	 * Set the pool to be used during this
	 * expression's deserialization in order to retrieve
	 * data item references.
	 * @param bdp the deserialization pool
	 */
	void setDeserializationPool(IPool bdp) {
		deserializationPool = bdp;
	}

	/**
	 * Get the pool to be used during this
	 * expression's deserialization in order to retrieve
	 * data item references. 
	 * @return  this expression's deserialization pool
	 */
	private IPool getDeserializationPool() {
		return deserializationPool;
	}

	/**
	 * Add a new property change listener for this object.
	 * @param listener The property change listener to add
	 * @see #removePropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property change listener that has previously been added.
	 * @param listener The property change listener to remove
	 * @see #addPropertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Convenience method to fire a property change event on this object.
	 * @param propertyName The name of the property that is changing
	 * @param oldValue The old property value
	 * @param newValue The new property value
	 * @see #addPropertyChangeListener
	 * @see #removePropertyChangeListener
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Replaces the row set of this object with the rule set that this
	 * String represents.
	 * @param str the String representing the expression rules to interpret.
	 * @param bdp the pool used to look up logical data items
	 */
	public void setFromString(String str, IPool bdp) throws ParseException {
		// Replaces the whole row list with the parsed rows; they are not passed through
		// addTableRow, so this expression is not registered as a listener on them here.
		tableRows = parse(str, bdp);
	}

	/**
	 * Gets a live list of WmExpressionRows.
	 * @return a List containing the individual WmExpressionRows that represent rows
	 * of this expression.
	 */
	public List<IWmExpression.IWmExpressionRow> getTableRows() {
		// Created lazily, so callers of getTableRows never see null, while getRowCount can still
		// tell "never created" (-1) from "empty" (0).
		if (tableRows == null) {
			tableRows = new LinkedList<IWmExpressionRow>();
		}
		return tableRows;
	}

	/**
	 * Get the number of table rows contained in this expression.
	 * @return the number of rows, or -1 if no rows were ever created
	 */
	public int getRowCount() {
		if (tableRows != null)
			return tableRows.size();
		return -1;
	}

	/**
	 * Adds a single row to the table.
	 * @param rowObj an object representing a single row of this expression
	 */
	public void addTableRow(IWmExpressionRow rowObj) {
		// indexOf uses equals, so a row equal to one already in the table takes over that row's
		// position instead of being appended a second time.
		int rowObjIndex = getTableRows().indexOf(rowObj);
		if (rowObjIndex > -1) {
			// if object is already being used in table, maintain its index position
			// by removing it and then readding it to the specified position
			getTableRows().remove(rowObjIndex);
			getTableRows().add(rowObjIndex, rowObj);
		} else if (rowObjIndex == -1) {
			// the rowObj is not part of the row collection therefore append
			getTableRows().add(rowObj);
		}
		// Listening on the row is what lets propertyChange re-subscribe operands and pass row
		// changes on to this expression's listeners.
		rowObj.addPropertyChangeListener(this);
		firePropertyChange("tableRow", null, rowObj);
	}

	/**
	 * Removes a single row from the table.
	 * @param rowObj an object representing a single row of this expression
	 * @return int containing the row # to be selected after the delete
	 */
	public int deleteTableRow(IWmExpressionRow rowObj) {
		// The index is taken before removal because it drives which row to select afterwards.
		int deletedListItemIndex = getTableRows().indexOf(rowObj);
		if (getTableRows().remove(rowObj)) {
			firePropertyChange("tableRow", rowObj, null);
		}
		// compute which row should be selected if any
		// after deletion.
		int selectedRowNumber;
		// After removal, e.g. with 3 rows and index 2 deleted, size is 2 and row 1 is selected.
		// Deleting index 0, or a row that was not in the table, yields the new size.
		if (deletedListItemIndex > 0) {
			selectedRowNumber = getTableRows().size() - 1;
		} else {
			selectedRowNumber = getTableRows().size();
		}
		// The row is cleared and unhooked even if it was not in the table.
		rowObj.unsetExpressionRowValues();
		rowObj.removePropertyChangeListener(this);
		return selectedRowNumber;
	}

	/**
	 * Removes the content of the expression itself
	 */
	public void removeExpression() {
		// Works on an array copy because deleteTableRow removes from the live list during the
		// loop.
		Object[] rowset = getTableRowsAsArray();
		for (int i = 0; i < rowset.length; i++) {
			deleteTableRow((IWmExpressionRow) rowset[i]);
		}
	}

	/**
	 * Retrieves a single row of the expression from its position within the
	 * collection of rows.
	 * @param rowIndex the index position of the row.
	 * @return the referenced row object if a row exists for the specified rowIndex,
	 * otherwise a newly appended row with default values
	 */
	public IWmExpressionRow getRowAt(int rowIndex) {
		// Any index at or past the end appends exactly one default row at the end. With 2 rows,
		// getRowAt(5) returns the new row at index 2, not index 5.
		if (getTableRows().size() > rowIndex) {
			return getTableRows().get(rowIndex);
		} else {
			WmExpressionRow newRow = new WmExpressionRow();
			setRowDefaults(newRow);
			addTableRow(newRow);
			return newRow;
		}
	}

	/**
	 * Init the default values for a newly created
	 * expression row.
	 * @param row the row to initialize
	 */
	public void setRowDefaults(IWmExpressionRow row) {
		row.setLeftOperand(null);
		row.setOperator(OperatorEnum.EQUALS);
		row.setRightOperand("");
		row.setChainOperator(ChainOperatorEnum.NULL);
	}

	/**
	 * Set the number of columns that can be expected for
	 * this expression/filter.
	 * @param count the integer value assigned to the column count member
	 */
	public void setColumnCount(int count) {
		this.count = count;
	}

	/**
	 * Gets the WmExpressionRows in array form format.
	 * @return an Object array containing the individual WmExpressionRows that represent rows
	 * of this expression.
	 */
	public Object[] getTableRowsAsArray() {
		try {
			return getTableRows().toArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Rows are joined by "\n" with no trailing newline; parts that are null are skipped.
		Iterator rowIterator = getTableRows().iterator();
		while (rowIterator.hasNext()) {
			IWmExpressionRow row = (IWmExpressionRow) rowIterator.next();
			if (row.getLeftOperand() != null) {
				sb.append(row.getLeftSideString());
				sb.append(" ");
			}
			if (row.getOperator() != null && row.getOperator() instanceof OperatorEnum) {
				sb.append(row.getOperator().toString());
				sb.append(" ");
			}
			if (row.getRightOperand() != null) {
				sb.append(row.getRightSideString());
			}
			if (row.getChainOperator() != null) {
				sb.append(" ");
				sb.append(row.getChainOperator().toString());
			}
			// if this is not the last row add new line char
			if (rowIterator.hasNext()) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Each parseRow consumes one parenthesised row and returns the rest, or "" after the last row,
	 * which ends the loop. Null or empty input gives an empty list.
	 */
	private List<IWmExpressionRow> parse(String expression, IPool bdp)
			throws ParseException {
		LinkedList<IWmExpressionRow> parsedTableRows = new LinkedList<IWmExpressionRow>();
		String currentExpression = expression;
		while (StringUtils.neitherNullNorEmpty(currentExpression)) {
			currentExpression = parseRow(currentExpression, parsedTableRows, bdp);
		}

		return parsedTableRows;
	}

	private String parseRow(String expression, List<IWmExpressionRow> parsedRows, IPool bdp)
			throws ParseException {
		String[] tokenPair;
		WmExpressionRow row = new WmExpressionRow();
		// The row is added before parsing, so a row with missing parts still stays in the result.
		parsedRows.add(row);
		try {
			// A missing open parenthesis aborts the whole parse.
			tokenPair = tryGetOpenParenthesis(expression);
		} catch (ParseException e) {
			throw e;
		}
		try {
			// If a step fails, tokenPair keeps the previous remainder, so the next step retries
			// the same text. This is how a missing left operand, operator or right operand is
			// skipped.
			tokenPair = tryGetNextOperand(tokenPair[1]);
			QName qName = QName.valueOf(tokenPair[0]);
			// The left operand is kept only if it resolves to a logical data item in the pool's
			// diagram; otherwise the row keeps no left operand.
			ILogicalDataItem did = bdp.getBusinessProcessDiagram().getLogicalDataItem(qName);
			if (did != null) {
				row.setLeftOperand(did);
				did.addLogicalDataItemListener(this);
			}
		} catch (ParseException e) {
			// the expression may be missing a left operand
		}
		try {
			tokenPair = tryGetOperator(tokenPair[1]);
			row.setOperator(OperatorEnum.fromString(tokenPair[0]));
		} catch (ParseException e) {
			// the expression may be missing an operator
		}
		// at this point, if there was a left operand that was found AND an operator
		// this should be followed by the next operand which could be a logical data item
		// or an expression
		try {
			tokenPair = tryGetNextOperand(tokenPair[1]);
			// The right operand is stored as raw text, never resolved to a data item here.
			row.setRightOperand(tokenPair[0]);
		} catch (ParseException e) {
			// a missing right operand is tolerated
		}
		// now we're looking for a close paren following the optional and/or token
		try {
			tokenPair = tryGetChainOperand(tokenPair[1]);
			// An empty chain token means the close parenthesis ended the expression.
			if (tokenPair[0].equals("")) {
				return "";
			} else {
				row.setChainOperator(ChainOperatorEnum.fromString(tokenPair[0]));
				// return to row parsing the remaining expression sub-string
				return tokenPair[1];
			}
		} catch (ParseException e) {
			// this is a catastrophic failure
			throw e;
		}
	}

	private String[] tryGetChainOperand(String expression)
			throws ParseException {
		// Expects ")" and then either nothing, or "and"/"or" followed by "(". For ") and (b<2)" it
		// returns {"and", "(b<2)"}, keeping the "(" so the next parseRow can match it.
		String currentExpression = expression.trim();
		if (currentExpression.length() >= 1
				&& currentExpression.charAt(0) == ')') {
			// we have at least a close paren
			String expr = currentExpression.substring(1).trim();
			if (expr.length() == 0) {
				return new String[] { "", "" };
			} else {
				// now look for the chaining operator
				int opParenIdx = expr.indexOf('(');
				// Index 0 means no chain word between ")" and "(", which fails like an unknown
				// word.
				if (opParenIdx > 0) {
					String operator = expr.substring(0, opParenIdx).trim();
					String[] op = new String[2];
					op[0] = operator;
					op[1] = expr.substring(opParenIdx);
					if (op[0].equals("and") || op[0].equals("or"))
						return op;
				}
			}
		}
		throw new ParseException();
	}

	private String[] tryGetOpenParenthesis(String expression)
			throws ParseException {
		String currentExpression = expression.trim();
		// Needs at least one character after "(", so "(" alone is rejected.
		if (currentExpression.length() > 1 && currentExpression.charAt(0) == '(') {
			return new String[] { "(", currentExpression.substring(1) };
		} else {
			throw new ParseException();
		}
	}

	/**
	 * Returns {operand, rest}, splitting at the first break character outside nested parentheses.
	 * For "a.b <= 3)" it returns {"a.b", " <= 3)"}. Throws if the text ends before any break, so a
	 * final operand must be followed by ")" or a space.
	 */
	private String[] tryGetNextOperand(String expression)
			throws ParseException {
		String currentExpression = expression.trim();
		int openParens = 0;
		StringCharacterIterator iter = new StringCharacterIterator(currentExpression);
		char c = iter.first();
		while (c != CharacterIterator.DONE) {
			if (c == '(') {
				openParens++;
			} else if (openParens > 0 && c == ')') {
				openParens--;
			} else if (openParens == 0 && isBreak(c)) {
				// this is the breakpoint between the operand and
				// the remaining text yet to be parsed.
				String[] ret = new String[2];
				ret[0] = currentExpression.substring(0, iter.getIndex());
				ret[1] = currentExpression.substring(iter.getIndex());
				return ret;
			}
			// continue to scan until end of string or a break character is found
			c = iter.next();
		}
		throw new ParseException();
	}

	/**
	 * These characters end an operand: the row's close parenthesis, a space, or the start of an
	 * operator.
	 */
	private boolean isBreak(char c) {
		switch (c) {
		case ')':
		case ' ':
		case '<':
		case '>':
		case '=':
		case '!':
			return true;
		}
		return false;
	}

	private String[] tryGetOperator(String expression)
			throws ParseException {
		String currentExpression = expression.trim();
		// Two-character operators are checked first, so "<=" is never read as "<" followed by
		// "=3".
		if (currentExpression.length() > 1) {
			char c0 = currentExpression.charAt(0);
			char c1 = currentExpression.charAt(1);
			if (c1 == '=') {
				if (c0 == '<')
					return new String[] { "<=", currentExpression.substring(2) };
				else if (c0 == '>')
					return new String[] { ">=", currentExpression.substring(2) };
				else if (c0 == '!')
					return new String[] { "!=", currentExpression.substring(2) };
				// otherwise throw exception
			} else if (c0 == '<' || c0 == '>' || c0 == '=') {
				// Single-character operators "<", ">" and "="; the rest keeps everything after the
				// operator.
				return new String[] { c0 + "", currentExpression.substring(1) };
			}
		}
		// otherwise throw exception
		throw new ParseException();
	}


	/**
	 * Returns the set of data items this expression is interested in, taken from
	 * the left operands of its rows.
	 * @return a Set containing the ILogicalDataItem objects that are of interest for this component
	 */
	public Set<ILogicalDataItem> getLogicalDataItemInterests() {
		Set<ILogicalDataItem> hash = new HashSet<ILogicalDataItem>();
		for (IWmExpressionRow row : getTableRows()) {
			if (row.getLeftOperand() != null) {
				// Left operands are cast to IDataItemWrapper, so every non-null left operand must
				// implement it. Duplicates are collapsed by the set.
				hash.add(((IDataItemWrapper) row.getLeftOperand()).getDataItem());
			}
		}
		return hash;
	}

	/**
	 * Notification that a Logical Data Item was deleted
	 * @param dataItem the ILogicalDataItem that was deleted in the data item container
	 */
	public void logicalDataItemDeleted(ILogicalDataItem dataItem) {
		// Left operands are compared directly; right operands only when they are data items, since
		// right operands may also be plain text.
		for (IWmExpressionRow row : getTableRows()) {
			if (row.getLeftOperand() != null) {
				if (row.getLeftOperand().equals(dataItem)) {
					row.setLeftOperand(null);
					row.setLeftFieldPath("");
					row.setLeftType(null);
				}
			}
			if (row.getRightOperand() != null) {
				if (row.getRightOperand() instanceof ILogicalDataItem) {
					if (row.getRightOperand().equals(dataItem)) {
						row.setRightOperand(null);
						row.setRightFieldPath("");
						row.setRightType(null);
					}
				}
			}
		}
	}

	/**
	 * Notification that a Logical Data Item type was changed; ignored here.
	 * @param dataItem The Logical DataItem whose type was modified
	 * @param oldType the type value prior to the change event
	 * @param newType the type value after the change event
	 */
	public void logicalDataItemTypeChanged(ILogicalDataItem dataItem,
			QName oldType, QName newType) {
	}

	/**
	 * dimension is not used in expressions
	 */
	public void logicalDataItemDimensionChanged(ILogicalDataItem dataItem,
			short oldDimension, short newDimension) {
	}

	public String getValue() {
		return toString();
	}

	public void setValue(String value) {
	}

	/**
	 * Provides conversion from XML to a BPD Object
	 * @param rootNode the Element containing the XML for this expression
	 * @param info serializer information passed on to the rows
	 */
	public void readXML(Element rootNode,IXMLSerializerInfo info)
		throws WmException {
		NodeList childNodes = rootNode.getChildNodes();

		int childCount = childNodes.getLength();
		for (int i=0; i<childCount; i++) {
			Node childNode = childNodes.item(i);
			// Only element children in this namespace named "row" become rows; other nodes are
			// ignored.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String namespaceURI = childNode.getNamespaceURI();
				String nodeName = childNode.getLocalName();
				if (("http://www.talrero.com/bpm/2006/".equals(namespaceURI))
					&& ("row".equals(nodeName))) {
					WmExpressionRow row = new WmExpressionRow();
					// make sure to pass in any deserialization pool to
					// the row so that it can retrieve logical data item
					// references.
					row.setDeserializationPool(getDeserializationPool());
					// Rows are appended in document order through addTableRow, so each gets this
					// expression as listener.
					row.readXML((Element)childNode, info);
					addTableRow(row);
				}
			}
		}
	}

	/**
	 * Provides conversion to XML from a BPD Object
	 * @param rootNode the Element the rows are written into
	 * @param info serializer information passed on to the rows
	 */
	public void writeXML(Element rootNode, IXMLSerializerInfo info)
		throws WmException {

		// iterate through the table rows and have each of them
		// write out their portion of this serializable expression
		Iterator rowIterator = getTableRows().iterator();
		while (rowIterator.hasNext()) {
			// The element is created in rootNode's own document, because DOM nodes cannot be
			// appended to a different document.
			Element rowElem = rootNode.getOwnerDocument().createElementNS("http://www.talrero.com/bpm/2006/", "row");
			((WmExpressionRow) rowIterator.next()).writeXML(rowElem,info);
			rootNode.appendChild(rowElem);
		}
		
	}

	/**
	 * Left operands are always treated as data items. Right operands are re-subscribed only when
	 * they are data items.
	 */
	public void propertyChange(PropertyChangeEvent e) {		
		// if the left operand was changed we want to handle
		// the subscriptions and unsubscriptions as well as propagate
		// the PCEvent up.
		if (e.getPropertyName().equals("tableRowLeft")) {
			// if there is an old value remove it as a listener
			if (e.getOldValue() != null) {
				((ILogicalDataItem) e.getOldValue()).removeLogicalDataItemListener(this);
			}
			// if there is a new value we'll want to listen on
			// changes to it.
			if (e.getNewValue()!= null) {
				((ILogicalDataItem) e.getNewValue()).addLogicalDataItemListener(this);
			}
		} else if (e.getPropertyName().equals("tableRowRight")) {
			// if there is an old value remove it as a listener
			if (e.getOldValue()!=null && e.getOldValue() instanceof ILogicalDataItem) {
				((ILogicalDataItem) e.getOldValue()).removeLogicalDataItemListener(this);
			}
			// if there is a new value we'll want to listen on
			// changes to it.
			if (e.getNewValue() != null && e.getNewValue() instanceof ILogicalDataItem) {
				((ILogicalDataItem) e.getNewValue()).addLogicalDataItemListener(this);
			}
		} 
		// Every row event is forwarded unchanged, whatever its property name, after any
		// re-subscription.
		this.firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());		
	}

	protected WmExpression clone() throws CloneNotSupportedException {
		// create an instance to return
		WmExpression that = new WmExpression();
		// Each row is cloned and added through addTableRow, so the copy listens on its own rows.
		// Listeners of this expression are not copied.
		if (this.tableRows!=null) {
			List<WmExpressionRow> newRows = new LinkedList<WmExpressionRow>();
			for (WmExpressionRow row : (List<WmExpressionRow>) (List) this.tableRows) {
				that.addTableRow(row.clone());
			}
		}
		return that;
	}

}
