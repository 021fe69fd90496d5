package com.talrero.process.model.impl;

import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.sc.StringUtils;

import javax.xml.namespace.QName;

/**
 * This class is wrapper for Data item NOT tied up to Diagram default data items list.
 */
public class DataItemWrapper implements IDataItemWrapper {
    /**
     * separator used in field path
     */
    public static final String SEPARATOR = "/";

    private ILogicalDataItem dataItem;

    private QName fieldType;

    private short fieldDimension = 0;

    private String fieldPath = "";

    private String recordRefQualifiedName;

    /**
     * flag marking this item as logged; an unset alias then falls back to the field path or name
     */
    private boolean logged = false;
    private Object parent;

    private String alias;

    /**
     * flag tell how we should display this item in docListEditor:
     * as read_only or plain
     */
    private Mode mode;

    /**
     * name of doc reference field
     */
    private String docName;

    /**
     * DataItem QName for document reference with fieldPath, null is solid tree data item
     */
    private QName docType;

    /**
     * Constructor used for creation Data item tied up to Tree data item (really exists in defaut data items  list)
     * @param dataItem - logical data item
     * @param parent
     * @param fieldPath
     * @param fieldType
     * @param fieldDimension
     */
    public DataItemWrapper(ILogicalDataItem dataItem, Object parent, String fieldPath,
                           QName fieldType, short fieldDimension) {
        setDataItem(dataItem);
        setParent(parent);
        setFieldPath(fieldPath);
        setFieldType(fieldType);
        setFieldDimension(fieldDimension);
    }

    /**
     * Constructor used for creation Data item NOT tied up to Tree data item (not exists in defaut data items  list)
     */
    public DataItemWrapper() {
    }

    /**
     * @return the parent
     */
    public Object getParent() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /**
     * @return the filedName
     */
    public String getFieldName() {
        // A non-empty field path names the item; the last segment after the final separator is
        // returned, so "order/items/price" gives "price" and a path with no separator is returned
        // whole.
        if (StringUtils.neitherNullNorEmpty(getFieldPath())) {
            return getFieldPath().substring(getFieldPath().lastIndexOf(SEPARATOR) + 1);
        } else {
            // With no field path the name comes from the data item, so a wrapper built with
            // neither a path nor a data item throws here.
            return getDataItem().getDisplayName();
        }
    }

    /**
     * @return the dataItem
     */
    public ILogicalDataItem getDataItem() {
        return dataItem;
    }

    /**
     * @param dataItem the dataItem to set
     */
    public void setDataItem(ILogicalDataItem dataItem) {
        this.dataItem = dataItem;
    }

    /**
     * @return the fieldType
     */
    public QName getFieldType() {
        QName fieldType = null;
        // The stored field type is used only while a field path is set; otherwise the data item's
        // own type wins, and null is returned when neither exists.
        if (StringUtils.neitherNullNorEmpty(getFieldPath())) {
            fieldType = this.fieldType;
        } else if (getDataItem() != null) {
            fieldType = getDataItem().getType();
        }
        return fieldType;
    }

    /**
     * @param fieldType the fieldType to set
     */
    public void setFieldType(QName fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * @return the fieldDimension
     */
    public short getFieldDimension() {
        return fieldDimension;
    }

    /**
     * @return the fieldPath
     */
    public String getFieldPath() {
        return fieldPath;
    }

    /**
     * @param fieldPath the fieldPath to set
     */
    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    /**
     * @param fieldDimension the fieldDimension to set
     */
    public void setFieldDimension(short fieldDimension) {
        this.fieldDimension = fieldDimension;
    }

    /**
     * @return the recordRefQualifiedName
     */
    public String getRecordRefQualifiedName() {
        return recordRefQualifiedName;
    }

    /**
     * @param recordRefQualifiedName the recordRefQualifiedName to set
     */
    public void setRecordRefQualifiedName(String recordRefQualifiedName) {
        this.recordRefQualifiedName = recordRefQualifiedName;
    }

    /**
     * @return the qualified name
     */
    public QName getQName() {
        // Returns the stored field type directly, without the field path check that getFieldType
        // applies.
        return fieldType;
    }

    @Override
    public String toString() {
        String s = "";
        if (getDataItem() != null) {
            if (StringUtils.neitherNullNorEmpty(getFieldPath())) {
                // Example: a data item with local part "Order" and field path "items/price" prints
                // as "Order/items/price".
                s = getDataItem().getQName().getLocalPart() + SEPARATOR + getFieldPath();
            } else {
                s = getDataItem().getQName().getLocalPart();
            }
        } else {
            // Without a data item the string starts with the separator, so a null path prints as
            // "/null".
            s = SEPARATOR + getFieldPath();
        }
        return s;
    }

    public String getAlias() {
        // The fallback alias is written back into the field, so later changes to the path or name
        // no longer affect it unless the alias is reset to null or empty.
        if ((alias == null || alias.equals(""))
                && isLogged()) {
            if (getFieldPath() != null && !getFieldPath().equals("")) {
                alias = getFieldPath();
            } else {
                alias = getFieldName();
            }
        }
        return alias;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * @return the mode
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(Mode runtime) {
        this.mode = runtime;
    }


    /**
     * @return name of doc reference field or document DataItem if exists
     */
    public String getDocName() {
        if (docName == null || docName.equals("")) {
            // The derived name is cached on first use; an empty or null name is recomputed on
            // every call until something non-empty is found.
            docName = getDataItem() != null ? getDataItem().getQName().getLocalPart() : getFieldName();
        }
        return docName;
    }

    /**
     * @param docName name of doc reference field
     */
    public void setDocName(String docName) {
        this.docName = docName;
    }


    /**
     * @return the docType DataItem QName with fieldPath or document DataItem if
     *         exists, or null is solid tree data item
     */
    public QName getDocType() {
        if (docType == null) {
            // A null doc type is filled once from the data item's type, so a setDocType(null) is
            // overridden on the next read when a data item exists.
            docType = getDataItem() != null ? getDataItem().getType() : null;
        }
        return docType;
    }

    /**
     * @param docType the docType to set
     */
    public void setDocType(QName docType) {
        this.docType = docType;
    }

    /**
     * @return a deep clone of this object
     * @throws CloneNotSupportedException
     */
    @Override
    protected DataItemWrapper clone() throws CloneNotSupportedException {
        // The data item and field type are cloned and the parent is shared, so the clone refers to
        // the same parent object.
        DataItemWrapper clone = new DataItemWrapper();

        if (this.dataItem != null) {
            // Assumes every data item held here is a LogicalDataItem; any other implementation
            // fails this cast.
            clone.setDataItem(((LogicalDataItem) this.dataItem).clone());
        }

        if (this.fieldType != null) {
            clone.setFieldType(CloneUtil.clone(this.fieldType));
        }

        clone.fieldDimension = this.fieldDimension;
        clone.fieldPath = this.fieldPath;
        clone.recordRefQualifiedName = this.recordRefQualifiedName;
        clone.parent = this.parent;
        clone.logged = this.logged;
        clone.alias = this.alias;
        clone.mode = this.mode;
        clone.docName = this.docName;
        clone.docType = CloneUtil.clone(this.docType);

        return clone;
    }


}
