/*
 * Contract for an annotation that is also a step able to send and receive annotation flows, with
 * text, parent and font style.
 */
package com.talrero.process.model;

import com.softwareag.process.common.model.INode;

public interface IAnnotationNode extends ILayout, INode, IAnnotationFlowSource,
		IAnnotationFlowTarget, IGuidAble {

	String getText();

	void setText(String text);

	IContainer getParent();

	void setParent(IContainer container);

	void setFontStyle(IFontStyle fontStyle);

	IFontStyle getFontStyle();

}
