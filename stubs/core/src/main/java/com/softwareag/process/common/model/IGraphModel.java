// Stand-in for the vendor's com.softwareag.process.common.model.IGraphModel: marks the root model
// of a graph editor.
package com.softwareag.process.common.model;

public interface IGraphModel {
}
