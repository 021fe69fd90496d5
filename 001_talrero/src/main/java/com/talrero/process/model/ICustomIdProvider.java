/*
 * Holds the service name and field name used for a custom id, both as plain strings.
 */
package com.talrero.process.model;

public interface ICustomIdProvider
{

	public String getCustomIdService();

	public void setCustomIdService(String customIdService);

	public String getCustomIdField();

	public void setCustomIdField(String newCustomIdField);

}
