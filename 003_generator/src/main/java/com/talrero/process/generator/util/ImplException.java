/*
 * A checked exception that carries a message and, optionally, another exception. The other
 * exception is held in its own field rather than passed to the superclass as a cause, so
 * getCause() stays null and callers must use getWrappedException().
 */
package com.talrero.process.generator.util;

/**
 * ImplException wraps exceptions happening during implementation tasks
 */
public class ImplException extends Exception
{

    Exception _wrappedException = null;

    public ImplException(String msg)
    {
        super(msg);
    }

    public ImplException(Exception e)
    {
        // The message is the wrapped exception's toString(), which is its class name plus its own
        // message when it has one.
        super(e.toString());
        _wrappedException = e;
    }

    public ImplException(String msg, Exception e)
    {
        super(msg);
        _wrappedException = e;
    }
    
    public ImplException()
    {
        super();
    }

    public Exception getWrappedException()
    {
        return _wrappedException;
    }
}
