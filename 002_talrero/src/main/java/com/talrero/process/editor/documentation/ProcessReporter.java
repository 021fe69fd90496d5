package com.talrero.process.editor.documentation;

import java.io.File;

/**
 * Output backend chosen by DocumentationGenerator. The config page sets image type, sort order and
 * CSS before calling generateFile.
 */
public abstract class ProcessReporter {
	public abstract File generateFile(String file);

	/**
	 * @return a String containing the html to be displayed in the internal viewer
	 */
	public abstract String generateForInternalViewer();
	
	public abstract File getTempJPEGFile();
	
	public abstract void setImageType(String imageType);

	/**
	 * 0 is ascending, 1 descending, 2 process order, as set by the config page.
	 */
	public abstract void setSortOrder(int sortOrder);
	
	public abstract void setCSSStyle(HtmlWriter.CSSStyle cssStyle);
	
	public abstract void setCustomCSSFile(String customCSSFileName); 
}
