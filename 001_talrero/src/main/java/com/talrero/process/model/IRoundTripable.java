package com.talrero.process.model;

/**
 * interface that defines methods for setting and getting the id 
 * which should be used while round tripping from bp editor to 
 * studio and back.
 * 
 */
public interface IRoundTripable 
{
	/**
	 * set the object id. The id is used for identifying objects 
	 * while roundtripping between BP/Studio.
	 * @param id
	 */
	public void setID(String id);
	
	/**
	 * returns the id of the object. This ID is used for identifying 
	 * objects while roundtripping between BP/Studio
	 * @return
	 */
	public String getID();
}
