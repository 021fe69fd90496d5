/*
 * Describes one field written to a step's custom log: its qualified name, alias, type, id,
 * dimension and record. It also holds a global-data marker kept as a String and an input flag.
 * writeObject takes no arguments and returns nothing.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessStepCustomLogModel {

    public String getFieldQualifiedName();

    public void setFieldQualifiedName(String logFieldQualifiedName);

    public String getFieldAlias();

    public void setFieldAlias(String logFieldAlias);

    public String getFieldType();

    public void setFieldType(String fieldType);

    public String getRecordQualifiedName();

    public void setRecordQualifiedName(String recRefName);
    
    public String getFieldId();
    
    public void setFieldId(String id);
    
    public String getIsGlobalData();
    
    public void setIsGlobalData(String isGlobal);
    
    public void writeObject();
    
    public boolean getIsInput();
    
    public void setIsInput(boolean flag);
 
    public void setFieldDimension(short dim);
    
    public short getFieldDimension();

}
