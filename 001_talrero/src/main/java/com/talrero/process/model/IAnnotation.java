/*
 * Contract for a text annotation with a parent container and a font style, combining layout, node
 * and identifier interfaces.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.INode;

/**
 * Base interface for an Annotation
 * 
 *
 */
public interface IAnnotation extends ILayout, INode, IUidAble, IGuidAble {

	String getText();

	void setText(String text);

	IContainer getParent();

	void setParent(IContainer container);
    
    void setFontStyle(IFontStyle aFontStyle);
    
    IFontStyle getFontStyle();
}
