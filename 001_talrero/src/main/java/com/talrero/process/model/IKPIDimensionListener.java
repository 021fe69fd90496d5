package com.talrero.process.model;

/**
 * Marker interface for listeners registered on an {@link IKPIDimension}.
 */
public interface IKPIDimensionListener {
}
