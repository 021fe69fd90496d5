/*
 * Read-only view of one generation message: its id, text, arguments, type and step id.
 */
package com.talrero.process.generator.model;

public interface IGenerationMessage {
    
    public int getMessageId();
    
    public String getMessage();
    
    public String getMessageArgs();

    public String getMessageType();

    public String getStepId();
}
