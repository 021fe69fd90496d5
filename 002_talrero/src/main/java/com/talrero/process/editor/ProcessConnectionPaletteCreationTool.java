package com.talrero.process.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;

/**
 * Connection creation tool that unloads itself once a connection is made.
 */
public class ProcessConnectionPaletteCreationTool extends
        ConnectionCreationTool {
	
	/**
	 * Both constructors unload the tool once the connection is finished, so the palette falls back
	 * to its default tool after each connection.
	 */
	public ProcessConnectionPaletteCreationTool() {
		super();
		setUnloadWhenFinished(true);
	}
	
	public ProcessConnectionPaletteCreationTool(CreationFactory creationFactory) {
		super(creationFactory);
		setUnloadWhenFinished(true);
	}
}
