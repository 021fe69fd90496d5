/*
 * A step with ornaments and no members of its own.
 */
package com.talrero.process.model;

public interface IEmptyStep
extends IStep, IOrnamented
{}
