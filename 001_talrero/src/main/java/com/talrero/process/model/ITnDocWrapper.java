package com.talrero.process.model;

import com.talrero.core.xml.IXMLSerializable;

/**
 * Wraps a TN document reference with its name, ids, logical server, sender and receiver. toString
 * is overridden to return a readable summary.
 */
public interface ITnDocWrapper extends IXMLSerializable {
	/**
	 *Return a human-friendly String representation of its contents
	 */
	@Override
	String toString();

	void setName(String value);

	String getName();

	/**
	 * The TN document name is modelled in some cases to
	 * support multiple document types
	 * @return
	 */
	String getId();

	void setId(String id);

	String getLogicalServer();

	void setLogicalServer(String value);

	/**
	 * The secondary ID is used when multiple doc types under a single
	 * TN document name is supported.
	 * @return
	 */
	String getSecondaryId();

	/**
	 * Return the sender string
	 * @return
	 */
	String getSender();

	void setSender(String sender );

	/**
	 * Return the receiver string
	 * @return
	 */
	String getReceiver();

	void setReceiver(String receiver );

	/**
	 * Return the map key for the token in map.
	 * @return
	 */
	String getMapKey();

}
