/*
 * Wraps one boolean in a mutable holder; setValue replaces the value and getValue returns it
 * unboxed.
 */
package com.talrero.process.generator.util;

public class BooleanWrapper {
     
     Boolean _bool;
     
     public BooleanWrapper(boolean b){
	     _bool = new Boolean(b);
     }
     
     public void setValue(boolean b){
	     _bool = new Boolean(b);
     }
     
     public boolean getValue(){
	     return _bool.booleanValue();
     }
}
