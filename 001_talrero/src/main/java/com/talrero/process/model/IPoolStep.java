/*
 * A step that is also a container, referencing a pool, with an external flag.
 */
package com.talrero.process.model;

public interface IPoolStep extends IContainer, IStep {
	void setPool(IPool pool);
	IPool getPool();

	boolean isExternal();
    void setIsExternal(boolean isExternal);
}
