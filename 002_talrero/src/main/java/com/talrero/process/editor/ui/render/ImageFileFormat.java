package com.talrero.process.editor.ui.render;

/**
 * The image formats the canvas can be written in.
 */
public enum ImageFileFormat {
	/**
	 * The constants' declaration order is the order values() returns and ordinal() counts.
	 */
	PNG, JPEG, SVG
}
