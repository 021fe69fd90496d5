/*
 * Interface for a typed data item of a process diagram, with a QName name and a QName type,
 * display name, description, alias, logging flag and dimension, plus listener registration and
 * adoption of a parent diagram.
 */
package com.talrero.process.model;

import javax.xml.namespace.QName;

/**
 * Implementers of this interface can provide data mapping.
 */
public interface ILogicalDataItem extends IGuidAble {

    public enum DimensionEnum {
        SINGLE,
        LIST,
        TABLE;
        
        /**
         * Labels are in ordinal order, so passing a label's index to getDimension returns the
         * matching constant; for example, index 2 ("Table") gives TABLE.
         */
        public static String[] getItems() {
            return new String[] { "Single", "List", "Table" };
        }
        
        /**
         * The shorter lists drop Table, or Table and List, so their indexes still map correctly
         * through getDimension.
         */
        public static String[] getItemsForNonStringTypes() {
            return new String[] { "Single", "List" };
        }
        
        public static String[] getItemsForRecRef() {
            return new String[] { "Single" };
        }
        
        /**
         * Any index outside 0 to 2 falls back to SINGLE; for example, 3 or -1 both return SINGLE.
         */
        public static DimensionEnum getDimension(int i) {
            switch(i) {
            case 0:
                return SINGLE;
            case 1:
                return LIST;
            case 2:
                return TABLE;
            default:
                return SINGLE;
            }
        }
    }
    
    /**
     * Returns the qualified name of this item.
     * @return the QName
     */
    QName getQName();
    void setQName(QName qName);
    void setType(QName qName);
    QName getType();
	
    void addLogicalDataItemListener(ILogicalDataItemListener value);

    void removeLogicalDataItemListener(ILogicalDataItemListener value);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getDescription();

    void setDescription(String value);

    boolean hasNoListener();

    void setLogicalDataItemName(String name);

    /**
     * Upon creation adopt a parent.
     * @param parent the parent of this object.
     */
    void adoptParent(IBusinessProcessDiagram parent);

    boolean isLogged();

    void setLogged(boolean logged);

    String getAlias();

    void setAlias(String alias);
    
    /**
     * The dimension is read back as a short but set through the enum.
     */
    short getDimension();
    void setDimension(DimensionEnum enumValue);
}
