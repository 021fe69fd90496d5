/*
 * Describes a case by name and id, with user, password and domain strings kept alongside.
 */
package com.talrero.process.model;

public interface ICase
{
	String getName();

	void setName(String name);

	String getId();

	void setId(String id);

	String getUser();

	void setUser(String user);

	String getPassword();

	void setPassword(String password);
	
	String getDomain();

	void setDomain(String domain);
}
