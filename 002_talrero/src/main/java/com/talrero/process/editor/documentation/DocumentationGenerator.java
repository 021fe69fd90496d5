/*
 * Chooses a ProcessReporter from an int type constant and forwards file or viewer generation to
 * it. getGenerator stores the editor and diagram first because initGenerator builds the reporter
 * from those fields. Until a reporter exists, both generate methods return null.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.model.IBusinessProcessDiagram;

import java.io.File;

import org.eclipse.ui.IEditorPart;

public class DocumentationGenerator {
	
	private ProcessReporter reporter;
	private IEditorPart editor;
	IBusinessProcessDiagram bpd = null;
	public static int HTML = 1;
	public static int TEXT = 2;

	
	public DocumentationGenerator() {
		super();
	}

	public ProcessReporter getGenerator(int type, IEditorPart editor, IBusinessProcessDiagram bpd) {
		this.editor = editor;
		this.bpd = bpd;
		// Must come after the two assignments above, since the new reporter is built from the
		// editor and bpd fields.
		initGenerator(type);
		return reporter;
	}
	
	
	public void initGenerator (int type) {
		if (type == HTML) {
			reporter = new HtmlWriter(editor, bpd);
		} else if (type == TEXT) {
			reporter = new HtmlWriter(editor, bpd);
		} else {
			// An unrecognised type clears any earlier reporter, so later generate calls return
			// null.
			reporter = null;
		}
	}
	
	
	public File generateFile(String fileName) {
		if (reporter != null) {
			return reporter.generateFile(fileName);
		} else {
			return null;
		}
	}

	
	public String generateForInternalViewer() {
		if (reporter != null) {
			return reporter.generateForInternalViewer();
		} else {
			return null;
		}
	}

	/**
	 * @return the bpd
	 */
	public IBusinessProcessDiagram getBpd() {
		return bpd;
	}

	/**
	 * @param bpd the bpd to set
	 */
	public void setBpd(IBusinessProcessDiagram bpd) {
		this.bpd = bpd;
	}
	
}
