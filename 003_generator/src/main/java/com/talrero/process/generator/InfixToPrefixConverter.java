/*
 * Converts a boolean infix expression over the lowercase words and, or and xor into parenthesised
 * prefix form, so "(A and B) or (C and D)" becomes "(or (and A B) (and C D) ) ". convertExpression
 * splits the text at each closing parenthesis and passes each group to convertSubExpression. Both
 * methods share the operand and operator stacks, where a finished group waits as one operand
 * string until a later operator joins it. polishExp then collapses whitespace, and generateXORExp
 * tags each xor with the process id.
 */
package com.talrero.process.generator;

import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;

public class InfixToPrefixConverter {

  /**
   * Holds raw names and built prefix strings alike; neither stack is cleared, so entries left by
   * one convertExpression call remain for the next.
   */
  Stack  _operators = new Stack();
  Stack  _operands = new Stack();
  String _processId;
  public static final String OR    = "or";
  public static final String AND   = "and";
  public static final String XOR   = "xor";

  public InfixToPrefixConverter(String processId) {
    _processId = processId;
  }

  public String convertExpression(String infixExp) {
    // Breaking the expression into sub-expressions through the closing parenthesis.
    // The sub-expressions do not contain closing parentheses but could contain operators, such as OR, AND.
    String prefixExp = "";
    StringTokenizer strtok = new StringTokenizer(infixExp , ")");
    while(strtok.hasMoreTokens()) {
      String token = strtok.nextToken();
      String subtoken = "";
      if(token.startsWith("(")) {
        subtoken = token.substring(token.indexOf("(") + 1, token.length());
      } else if (token.indexOf("(") != -1) {
        // Text before the opening parenthesis is an operator that joins this group to the previous
        // one; it may keep surrounding spaces, which are trimmed later. A plain operand in front
        // of the operator, as in "A or (B and C)", is pushed as an operand.
        String connector = token.substring(0, token.indexOf("(")).trim();
        if(connector.lastIndexOf(" ") != -1) {
          _operands.push(connector.substring(0, connector.lastIndexOf(" ")).trim());
        }
        // Pushed untrimmed and possibly with operand text, as in "A or "; convertSubExpression
        // cuts it back to the bare operator word.
        _operators.push(token.substring(0, token.indexOf("(")));
        subtoken = token.substring(token.indexOf("(") + 1, token.length());
      } else {
        // Text after the last ")" with no "(", such as " and D" in "(A or B) and D", is passed
        // whole, and its operator then pops the previous group as its left operand.
        subtoken = token;
      }
      convertSubExpression(subtoken);
    }
    // Empty or blank input pushes nothing, giving an empty string.
    if(!_operands.empty()) {
      prefixExp = polishExp(_operands.pop().toString());
      if(prefixExp.indexOf(XOR) != -1) {
        prefixExp = generateXORExp(prefixExp);
      }
      return prefixExp;
    } else {
      return "";
    }
  }

  /**
   * Pushes the group's words, then folds them right to left with no precedence: "A and B or C"
   * pops C, B and or first to make "(or B C)", then "(and A (or B C))". An empty stack yields ""
   * in that slot, which lets a lone operator consume the previous group.
   */
  private void convertSubExpression(String subInfixExp) {
    int inOperators = 0;
    int inOperands  = 0;

    // Seperating the operators and operands.
    StringTokenizer strtok = new StringTokenizer(subInfixExp);
    while(strtok.hasMoreTokens()) {
      String token = strtok.nextToken();
      if(token.equals(OR) || token.equals(AND) || token.equals(XOR)) {
        _operators.push(token);
        inOperators++;
      } else {
        // A doubly opened group leaves "(A" here, which becomes "A".
        if(token.lastIndexOf("(")!= -1) {
          token = token.substring(token.lastIndexOf("(")+1, token.length());
        }
        _operands.push(token);
        inOperands++;
      }
    }

    // Combine the operands and operators of this sub-expression into prefix form
    while(inOperands > 0 || inOperators > 0) {
      String operand1 = (!_operands.empty() ? (String) _operands.pop() : "");
      inOperands--;
      String operand2 = (!_operands.empty() ? (String) _operands.pop() : "");
      inOperands--;
      String operator = (!_operators.empty() ? (String) _operators.pop() : "");
      inOperators--;
      StringBuffer operatorAndOperand = new StringBuffer();
      // When operand1 is already a group of this operator, the two merge into one flat group:
      // operator and with X and "(and C D)" gives "(and X C D)"; the +3 skips past the operator
      // word and the rest of operand1 supplies the closing parenthesis.
      if(operand1.indexOf(" " + operator + " ") == -1 && !operand1.startsWith(" (" + operator)) {
        operatorAndOperand.append(" ("+ operator + " "+ operand2 + " " + operand1 + ") ");
      } else {
        int operatorNum = operand1.indexOf(operator);
        operatorAndOperand.append(" ("+ operator + " " + operand2 + " " + operand1.substring(operatorNum+3, operand1.length()));
      }
      _operands.push(operatorAndOperand.toString());
    }

    // Joins groups built by earlier calls with operators pushed by convertExpression until either
    // stack runs out.
    int outOperands  = _operands.size();
    int outOperators = _operators.size();

    while(outOperands > 0 && outOperators > 0) {
      String operand1 = (!_operands.empty() ? (String) _operands.pop() : "");
      outOperands--;
      String operand2 = (!_operands.empty() ? (String) _operands.pop() : "");
      outOperands--;
      String operator = (!_operators.empty() ? (String) _operators.pop() : "");
      operator = operator.trim();
      // Operators from convertExpression may carry operand text such as "A or", so only the
      // trailing operator word is kept; xor is excluded here because it also ends with "or".
      if(operator.endsWith(OR) && !(operator.equals(OR)) && !operator.endsWith(XOR) && !(operator.equals(XOR))) {
        operator = operator.substring(operator.lastIndexOf(OR));
      } else if(operator.endsWith(AND) && !(operator.equals(AND))) {
        operator = operator.substring(operator.lastIndexOf(AND));
      } else if(operator.endsWith(XOR) && !(operator.equals(XOR))) {
        operator = operator.substring(operator.lastIndexOf(XOR));
      }
      outOperators--;
      StringBuffer operatorAndOperand = new StringBuffer();
      if(operand1.indexOf(" " + operator + " ") == -1 && !operand1.startsWith(" (" + operator)) {
        operatorAndOperand.append(" ("+ operator + " "+ operand2 + " " + operand1 + ") ");
      } else {
        int operatorNum = operand1.indexOf(operator);
        operatorAndOperand.append(" ("+ operator + " " + operand2 + " " + operand1.substring(operatorNum+3, operand1.length()));
      }
      _operands.push(operatorAndOperand.toString());
    }
  }

  /**
   * Rejoins the tokens with single spaces, so "  (or  (and A B)   (and C D) ) " becomes "(or (and
   * A B) (and C D) ) ", always with a trailing space.
   */
  private String polishExp(String prefixExp) {
    StringBuffer polishedPrefixExp = new StringBuffer();
    StringTokenizer strtok = new StringTokenizer(prefixExp);
    while(strtok.hasMoreTokens()) {
      String token = strtok.nextToken();
      token.trim();
      polishedPrefixExp.append(token + " ");
    }
    return polishedPrefixExp.toString();
  }

  /**
   * Inserts ":" plus the process id plus a random int right after each xor, so "(xor A B ) " with
   * id P00012 becomes "(xor:P00012" then the number then " A B ) "; a fresh int, possibly
   * negative, is drawn for each occurrence.
   */
  private String generateXORExp(String prefixExp) {
    Random random = new Random();
    StringBuffer buf = new StringBuffer("");
    while(prefixExp.indexOf(XOR) != -1) {
      int xorIndex = prefixExp.indexOf(XOR);
      buf.append(prefixExp.substring(0, xorIndex+3) + ":" + _processId + random.nextInt());
      prefixExp = prefixExp.substring(xorIndex+3, prefixExp.length());
    }
    buf.append(prefixExp);
    return buf.toString();
  }

  public static void main(String[] args) {
    InfixToPrefixConverter infixToPrefixConv = new InfixToPrefixConverter("P00012");
    infixToPrefixConv.convertExpression("(A XOR C) OR (N XOR L)");
  }
}
