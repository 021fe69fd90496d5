/*
 * Holds a list of generation messages that can be added or removed, plus a flag for whether they
 * are displayed.
 */
package com.talrero.process.generator.model;

import java.util.LinkedList;

public interface IGenerationMessages {
	
    public LinkedList getGenerationMessages();

    public void addGenerationMessage( IGenerationMessage genMessage );
    
    public void removeGenerationMessage( IGenerationMessage genMessage );
    
    public boolean areDisplayable();
    
    public void setAreDisplayable( boolean bFlag );
    

}
