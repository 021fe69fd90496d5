/*
 * A pool view whose content is bound to an IContainerStep through setModel.
 */
package com.talrero.process.model;

public interface IContainerDrillDown
extends IPool
{
	void setModel(IContainerStep model);
}
