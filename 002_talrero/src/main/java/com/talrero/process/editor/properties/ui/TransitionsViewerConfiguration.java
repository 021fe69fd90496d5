/*
 * Empty subclass that keeps all of SourceViewerConfiguration's default behavior.
 */
package com.talrero.process.editor.properties.ui;

import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class TransitionsViewerConfiguration extends SourceViewerConfiguration {

	
}
