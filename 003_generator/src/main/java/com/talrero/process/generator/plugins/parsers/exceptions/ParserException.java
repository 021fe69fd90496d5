package com.talrero.process.generator.plugins.parsers.exceptions;

/**
 *
 * The most general exception thrown by a parser plugin.
 *
 */

public class ParserException extends Exception
{

}
