/*
 * Describes a named, typed part and whether its type counts as Java.
 */
package com.talrero.process.editor.wmtde;

public interface IPart {
   public String getName();

   public String getType();

   public boolean isJava();
}
