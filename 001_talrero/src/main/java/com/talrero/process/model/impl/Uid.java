/*
 * Holds a process-model UID as an NCName value, with a factory that reads it from an XML attribute
 * and a clone that copies the value.
 */
package com.talrero.process.model.impl;

import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.INCName;
import com.talrero.core.xml.NCName;
import com.talrero.process.model.IUid;

import org.w3c.dom.Element;

public class Uid extends NCName implements IUid, INCName {   
    public Uid(String uid){
        super(uid); 
    }
    
    public static Uid readXmlAttribute(Element source, String attributeName){
        Uid uid = null;
        // DOM returns an empty string for a missing attribute, so both a missing and an empty
        // attribute give null.
        String oid = source.getAttribute(attributeName);
        if (StringUtils.isNotEmpty(oid)) {
            uid = new Uid(oid);
        }
        return uid;
    }

	@Override
    public Uid clone() throws CloneNotSupportedException {
		Uid uid = new Uid(this.getValue());
		uid.setValue(this.getValue());
        return uid;
    }

}
