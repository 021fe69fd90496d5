/*
 * Checks that ConditionGenerator turns the rows of an expression into three condition syntaxes,
 * comparing each result as an exact string: PRT transition conditions, Broker filters and UM
 * filters. The helpers build every row with the left operand a record named "Order", and add rows
 * to the expression in call order. Each row's chain operator joins it to the row after it, and the
 * last row carries null. The generated strings show rows grouped from the left. assertRejected
 * covers the other outcome, where generation must throw an ImplException with an exact message.
 */
package com.talrero.process.generator.plugins.parsers.modelerfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.generator.TestProcesses;
import com.talrero.process.generator.util.ImplException;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.ChainOperatorEnum;
import com.talrero.process.model.IWmExpression.IWmExpressionRow;
import com.talrero.process.model.IWmExpression.OperatorEnum;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * Transition conditions (PRT) and subscription filters (Broker, UM) written from the rows of an
 * expression as the condition editor stores them.
 */
public class ConditionGeneratorTest {

	/**
	 * Passed to every generator call; JUnit 4 makes a new test instance per test method, so each
	 * test gets its own log.
	 */
	private final TestProcesses.Log log = new TestProcesses.Log();

	/**
	 * The item's local name becomes the head of a PRT path, so "Order" with field "status" is
	 * written as %Order/status%; the namespace is empty and the type is RECORD.
	 */
	static ILogicalDataItem item(String name) {
		ILogicalDataItem item = TestProcesses.FACTORY.newLogicalDataItem();
		item.setQName(new QName("", name));
		item.setType(WmISTypes.RECORD);
		return item;
	}

	/** Adds a row "Order/field op value" to the expression; the chain operator joins it to the next row. */
	static IWmExpressionRow row(IWmExpression e, String field, QName type, OperatorEnum op, Object value, ChainOperatorEnum chain) {
		// Every row's left operand is a fresh "Order" item, and the row is appended to the
		// expression before it is returned, so the caller can still set negation or a right field
		// path on it.
		IWmExpressionRow row = TestProcesses.FACTORY.newExpressionRow();
		row.setLeftOperand(item("Order"));
		row.setLeftFieldPath(field);
		row.setLeftType(type);
		row.setOperator(op);
		row.setRightOperand(value);
		row.setChainOperator(chain);
		e.addTableRow(row);
		return row;
	}

	static IWmExpression expression() {
		return (IWmExpression) TestProcesses.FACTORY.newExpression();
	}

	/**
	 * If generation returns instead of throwing, fail reports the generated string; its
	 * AssertionError is not an ImplException, so it is not caught here and fails the test.
	 */
	private void assertRejected(IWmExpression e, String message) {
		try {
			fail(ConditionGenerator.generatePrtConditionString(e, log));
		} catch (ImplException expected) {
			assertEquals(message, expected.getMessage());
		}
	}

	/**
	 * Three rows A AND B OR C are grouped as ((A && B) || C). Quotes inside text are
	 * backslash-escaped, the integer value is left unquoted, and the negated row is wrapped in !(
	 * ). A right operand that is an item with field path "max" is written as %Limit/max%.
	 */
	@Test
	public void prtConditionQuotesTextAndGroupsRowsFromTheLeft() throws Exception {
		IWmExpression e = expression();
		row(e, "status", WmISTypes.STRING, OperatorEnum.EQUALS, "say \"hi\"", ChainOperatorEnum.AND);
		row(e, "amount", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "100", ChainOperatorEnum.OR).setNegated(true);
		IWmExpressionRow compare = row(e, "total", WmISTypes.DOUBLE, OperatorEnum.EQUALS, item("Limit"), null);
		compare.setRightFieldPath("max");

		assertEquals("((%Order/status% = \"say \\\"hi\\\"\" && !(%Order/amount% > 100)) || %Order/total% = %Limit/max%)",
				ConditionGenerator.generatePrtConditionString(e, log));
	}

	/**
	 * Broker paths carry only the field name, without the record. Text EQUALS becomes L_EQUALS,
	 * STARTS becomes the anchored pattern /^INV\.1/, and NOT_CONTAIN becomes a negated /test/.
	 */
	@Test
	public void brokerFilterUsesLexicalOperatorsForTextAndPatternsForStartsAndContains() throws Exception {
		IWmExpression e = expression();
		row(e, "status", WmISTypes.STRING, OperatorEnum.EQUALS, "open", ChainOperatorEnum.AND);
		row(e, "code", WmISTypes.STRING, OperatorEnum.STARTS, "INV.1", ChainOperatorEnum.OR);
		row(e, "note", WmISTypes.STRING, OperatorEnum.NOT_CONTAIN, "test", null);

		// the pattern's special characters are escaped
		assertEquals("((%status% L_EQUALS \"open\" && %code% = /^INV\\.1/) || !(%note% = /test/))",
				ConditionGenerator.generateBrokerFilterString(e, log));
	}

	/**
	 * UM chains with the words and/or, quotes values in single quotes and turns STARTS "INV" into
	 * like 'INV%'. NOT_EXIST becomes "is null " with a trailing space, and its empty value is
	 * ignored.
	 */
	@Test
	public void umFilterUsesLikePatternsSingleQuotesAndWords() throws Exception {
		IWmExpression e = expression();
		row(e, "status", WmISTypes.STRING, OperatorEnum.EQUALS, "open", ChainOperatorEnum.AND);
		row(e, "code", WmISTypes.STRING, OperatorEnum.STARTS, "INV", ChainOperatorEnum.OR);
		row(e, "note", WmISTypes.STRING, OperatorEnum.NOT_EXIST, "", null);

		assertEquals("((status = 'open' and code like 'INV%') or note is null )",
				ConditionGenerator.generateUMFilterString(e, null, null, null, log));
	}

	/**
	 * Both rows' operands get a type in the TnDoc namespace. The Sender row is rewritten to the
	 * SenderID path and its value mapped through the partner table, "Acme" to "P1". The UserStatus
	 * row keeps its value "Acme".
	 */
	@Test
	public void eachTNDocumentRowOfAFilterDecidesItsOwnPartnerMapping() throws Exception {
		IWmExpression e = expression();
		row(e, "Sender", WmISTypes.STRING, OperatorEnum.EQUALS, "Acme", ChainOperatorEnum.AND);
		row(e, "UserStatus", WmISTypes.STRING, OperatorEnum.EQUALS, "Acme", null);
		for (IWmExpressionRow r : e.getTableRows())
			r.getLeftOperand().setType(new QName("http://talrero.com/bpm/TnDoc/2006", "Invoice"));
		// the partner "Acme" has the profile ID P1
		HashMap<String, String> partners = new HashMap<String, String>(Collections.singletonMap("Acme", "P1"));
		// The proxy answers every method call on the client with the same partners map, whatever
		// the method.
		IIntegrationServerClient client = (IIntegrationServerClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IIntegrationServerClient.class }, (proxy, method, args) -> partners);
		ServerDoc invoice = new ServerDoc(null, client);

		assertEquals("(%ProcessData/PRTInternal/BizDocs/Invoice/SenderID% L_EQUALS \"P1\" && %ProcessData/PRTInternal/BizDocs/Invoice/UserStatus% L_EQUALS \"Acme\")",
				ConditionGenerator.generateBrokerFilterString(e, "Invoice", invoice, new ArrayList(), log));
	}

	/**
	 * An EXISTS row needs no value and yields just the path, but GREATER_THAN with an empty value
	 * is refused. A chain operator of NULL between two rows is refused, and so is a chain operator
	 * on the last row.
	 */
	@Test
	public void rowsWithoutValueOrWithMisplacedChainOperatorsAreRejected() throws Exception {
		IWmExpression exists = expression();
		row(exists, "note", WmISTypes.STRING, OperatorEnum.EXISTS, "", null);
		assertEquals("%Order/note%", ConditionGenerator.generatePrtConditionString(exists, log));

		IWmExpression noValue = expression();
		row(noValue, "amount", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "", null);
		assertRejected(noValue, "Missing Comparison Value (RHS)");

		IWmExpression noChain = expression();
		row(noChain, "amount", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "1", ChainOperatorEnum.NULL);
		row(noChain, "amount", WmISTypes.INTEGER, OperatorEnum.LESS_THAN, "9", null);
		assertRejected(noChain, "Missing chain operator");

		IWmExpression trailing = expression();
		row(trailing, "amount", WmISTypes.INTEGER, OperatorEnum.GREATER_THAN, "1", ChainOperatorEnum.AND);
		assertRejected(trailing, "Unexpected chain operator");
	}

	/**
	 * A null value behaves like the empty one above: PRT gives the bare path and UM gives "is not
	 * null ".
	 */
	@Test
	public void existsRowWhoseValueWasClearedNeedsNoValue() throws Exception {
		IWmExpression e = expression();
		row(e, "note", WmISTypes.STRING, OperatorEnum.EXISTS, null, null);

		assertEquals("%Order/note%", ConditionGenerator.generatePrtConditionString(e, log));
		assertEquals("note is not null ", ConditionGenerator.generateUMFilterString(e, null, null, null, log));
	}
}
