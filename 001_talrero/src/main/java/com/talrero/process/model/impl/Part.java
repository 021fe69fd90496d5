/*
 * Describes one named, typed part: a name, a QName type, a Java flag and an integer dimension.
 * toString writes the "IPart:name;type;flag" text that valueOf parses back, and valueOfAsList
 * parses a bracketed, comma-separated list of such texts. equals and hashCode use all four fields,
 * while the text form carries only three, so dimension comes back as 0 after a text round trip.
 */
package com.talrero.process.model.impl;

import com.talrero.process.model.IPart;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

public class Part implements IPart{

	private String name = null;
	private QName type = null;
	private boolean isJava = false;
	private int dimension = 0;
	
	public Part(String name, QName type, boolean isJava) {
		this.name = name;
		this.type = type;
		this.isJava = isJava;
	}	
	public Part() {
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public QName getType() {
		return type;
	}
	public void setType(QName type) {
		this.type = type;
	}
	
	public boolean isJava() {
		return isJava;
	}
	public void	setIsJava(boolean isJava){
		this.isJava = isJava;
	}
	
	public String toString()
	{
		// A null type is written as "null"; dimension is not part of this text.
		return "IPart:" + this.name + ";" + this.type + ";" + this.isJava;
	}
	
	/**
	 * Returns the formatted string representing the object
	 * @param valueString
	 * @return IPart
	 */
	public static IPart valueOf(String valueString)
	{
		if (valueString == null) {
			return null;
		}
		if (valueString.length() == 0){
			return null;
		}
		// The colon must be at index 5, just after the five-letter prefix. For example,
		// "IPart:qty;int;false" gives name qty, type with local part int, and isJava false.
		// Boolean.valueOf turns any text other than "true" (in any case) into false.
		if (valueString.indexOf(':') != 5) {
			throw new IllegalArgumentException(Messages.getString("Part.illegalArgumentString", new Object[]{valueString}));
		}
		if ( !valueString.substring(0,5).equals("IPart")) {
			throw new IllegalArgumentException(Messages.getString("Part.illegalArgumentString", new Object[]{valueString}));
		}
		String rest = valueString.substring(6);
		String[] parts = rest.split(";");
		// String.split drops trailing empty pieces, so "IPart:a;b;" yields two pieces and is
		// rejected; an empty name is rejected too.
		if (parts.length != 3 || parts[0].length()==0) {
			throw new IllegalArgumentException(Messages.getString("Part.illegalArgumentString", new Object[]{valueString}));
		}
		IPart part = new Part(parts[0], QName.valueOf(parts[1]), (Boolean.valueOf(parts[2])).booleanValue());
		return part;
	}
	
	/**
	 * Returns the list of IPart representing the list of objects
	 * @param valueString
	 * @return List<IPart>
	 */
	public static List<IPart> valueOfAsList(String valueString)
	{
		if (valueString == null) {
			return null;
		}
			
		if (valueString.length() == 0){
			return null;
		}
			
		if (!valueString.startsWith("[") || !valueString.endsWith("]")) {
			throw new IllegalArgumentException(Messages.getString("Part.illegalArgumentString.list", new Object[]{valueString}));
		}
		
		// Strips the brackets, splits on commas and trims each piece. "[]" gives an empty list,
		// and "[IPart:a;x;true, IPart:b;y;false]" gives two parts.
		String rest = valueString.substring(1, valueString.length() - 1);
		String[] parts = rest.split(",");
		
		List<IPart> list = new LinkedList<IPart>();
		if(rest.length() > 0) {
			for (String string : parts) {
				list.add(valueOf(string.trim()));	
			}
		}
		return list;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public IPart clone() {
		// Copies all four fields, dimension included; the QName is shared, which is fine because
		// QName is immutable.
		IPart copy = new Part();
		copy.setName(this.getName());
		copy.setDimension(this.getDimension());
		copy.setIsJava(this.isJava());
		copy.setType(this.getType());
		return copy;
	}

	/**
	 * Two parts with a null name or null type are never equal, even to themselves. hashCode is
	 * consistent with this method.
	 */
	public boolean equals(Object obj)
	{
		boolean result = true;
		
		if(obj == null)
			return false;
		else if(!(obj instanceof Part))
			return false;
		
		Part o = (Part)obj;
		
		// Fields are checked in the order name, type, isJava, dimension, stopping at the first
		// mismatch.
		if( this.name == null || !this.name.equals(o.getName()) )
			result = false;
		else if( this.type == null || !this.type.equals(o.getType()) )
			result = false;	
		else if( this.isJava != o.isJava() )
			result = false;	
		else if( this.dimension != o.getDimension() )
			result = false;	
		
		return result;
	}

	public int hashCode()
	{
		// Combines the same four fields that equals compares, using a multiplier of 31. For
		// example, a null name and type with isJava true and dimension 2 gives
		// ((0*31+0)*31+1)*31+2 = 33.
		int result = (this.name == null) ? 0 : this.name.hashCode();
		result = 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
		result = 31 * result + (this.isJava ? 1 : 0);
		result = 31 * result + this.dimension;
		return result;
	}
}
