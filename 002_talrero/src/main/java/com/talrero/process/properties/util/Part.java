/*
 * A plain IPart value holder that stores only a name and a QName type, given through the
 * constructor or the setters. Dimension always reads as 0 and the Java flag always reads as false,
 * whatever is passed to their setters.
 */
package com.talrero.process.properties.util;

import com.talrero.process.model.IPart;

import javax.xml.namespace.QName;

/**
 * Implementation of IPart
 * 
 *
 */
public class Part implements IPart 
{

    /**
     * Type of the part; null after the no-argument constructor until setType is called.
     */
    private QName type;
    
    private String name;

    /**
     * Leaves both name and type null; callers fill them through setName and setType.
     */
    public Part() 
    {    
        super();
    }
    
    /**
     * @param name
     * @param type
     */
    public Part(String name, QName type)
    {
        super();
        this.name = name;
        this.type = type;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#getDimension()
     */
    @Override
    public int getDimension() 
    {
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#getName()
     */
    @Override
    public String getName() 
    {
        return name;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#getType()
     */
    @Override
    public QName getType() 
    {
        return type;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#isJava()
     */
    @Override
    public boolean isJava() 
    {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#setDimension(int)
     */
    @Override
    public void setDimension(int dimension) 
    {

    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#setIsJava(boolean)
     */
    @Override
    public void setIsJava(boolean isJava) 
    {

    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#setName(java.lang.String)
     */
    @Override
    public void setName(String name) 
    {
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.model.IPart#setType(javax.xml.namespace.QName)
     */
    @Override
    public void setType(QName type) 
    {
        this.type = type;
    }

}
