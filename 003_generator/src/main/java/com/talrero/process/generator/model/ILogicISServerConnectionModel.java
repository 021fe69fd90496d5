/*
 * Marker type for an IS server connection; it adds nothing to the connection model it extends.
 */
package com.talrero.process.generator.model;

public interface ILogicISServerConnectionModel extends ILogicServerConnectionModel {
}
