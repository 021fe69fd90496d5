/*
 * Describes one field picked for a step's custom log: its qualified name, alias, type, id, owning
 * record name, a global-data marker, an input flag and a dimension. Plain accessors store the
 * values, except setFieldAlias, which falls back to the qualified name when given no alias.
 * writeObject prints the bean as XML to standard output.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;

import java.beans.XMLEncoder;

public class LogicProcessStepCustomLogModel implements ILogicProcessStepCustomLogModel
{
    private String _fieldQualName;
    private String _aliasName;
    private String _fieldType;
    private String _fieldId;
    private String _recordQualName;
    /**
     * The global-data marker is a String, so any text or null passes through unchanged.
     */
    private String _isGlobalData;
    private boolean _isInput;
    private short _fieldDimension;
    
    @Override
    public String getFieldQualifiedName()
    {
        return _fieldQualName;
    }

    @Override
    public void setFieldQualifiedName(String fieldQualName)
    {
        this._fieldQualName = fieldQualName;
    }

    @Override
    public String getFieldAlias()
    {
        return _aliasName;
    }

    /**
     * Depends on call order, because the fallback copies _fieldQualName as it is at this moment.
     * If setFieldQualifiedName has not yet run, an empty alias stores null. A later change of the
     * qualified name does not update the alias.
     */
    @Override
    public void setFieldAlias(String aliasName)
    {
        // Example: with the qualified name set to Order/total, both setFieldAlias("") and
        // setFieldAlias(null) store Order/total, while setFieldAlias("Total") stores Total.
        if (aliasName == null || aliasName.equals(""))
        {
            aliasName = _fieldQualName;
        }

        this._aliasName = aliasName;
    }

    @Override
    public String getFieldType()
    {
        return _fieldType;
    }

    @Override
    public void setFieldType(String fieldType)
    {
        this._fieldType = fieldType;
    }

    @Override
    public String getFieldId()
    {
        return _fieldId;
    }

    @Override
    public void setFieldId(String fieldId)
    {
        this._fieldId = fieldId;
    }

    @Override
    public String getIsGlobalData()
    {
        return _isGlobalData;
    }

    @Override
    public void setIsGlobalData(String isGlobalData)
    {
        this._isGlobalData = isGlobalData;
    }

    @Override
    public String getRecordQualifiedName()
    {
        return _recordQualName;
    }

    @Override
    public void setRecordQualifiedName(String recordQualName)
    {
        this._recordQualName = recordQualName;
        
    }
    @Override
	public void writeObject()
	{
		System.out.println("Writing Process step custom log Information \n");
		XMLEncoder encoder = null;
		// Same dump as the process model's writeObject. Properties that differ from a new instance
		// go to System.out, and the stream is flushed but not closed.
		encoder = new XMLEncoder(System.out);
		encoder.writeObject(this);
		encoder.flush();
		System.out.println("\n\n");
	}

    @Override
	public boolean getIsInput() {
		return _isInput;
	}

    @Override
	public void setIsInput(boolean isInput) {
		this._isInput = isInput;
	}

    @Override
	public void setFieldDimension(short fieldDim) {
		this._fieldDimension = fieldDim;
	}

    @Override
	public short getFieldDimension()
    {
		return _fieldDimension;
	}

}
