package com.talrero.process.editor;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry for transitions: a connection creation entry whose tool unloads itself once a
 * connection is made.
 */
public class ProcessConnectionCreationToolEntry extends ConnectionCreationToolEntry {

	public ProcessConnectionCreationToolEntry(String label, String shortDesc, CreationFactory factory,
			ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDesc, factory, iconSmall, iconLarge);
		// Palette entries create a ProcessConnectionPaletteCreationTool, not the tool class the
		// superclass would use.
		setToolClass(ProcessConnectionPaletteCreationTool.class);
	}
}
