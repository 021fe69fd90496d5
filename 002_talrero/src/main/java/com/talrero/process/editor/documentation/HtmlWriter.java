package com.talrero.process.editor.documentation;

import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.documentation.html.Attribute;
import com.talrero.process.editor.documentation.html.Attributes;
import com.talrero.process.editor.documentation.html.Tag;
import com.talrero.process.editor.ui.render.CanvasToImageUtil;
import com.talrero.process.editor.ui.render.ImageFileFormat;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ISwimlane;
import com.talrero.process.model.ITransition;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.ui.IEditorPart;

public class HtmlWriter extends ProcessReporter
{
    IEditorPart		editor;
    Tag				html;
    Tag				body;
    Tag				main;
    ProcessItem		processAttributes;

    TreeMap<Object, ReportItemsFactory> stepAttrList;

    String			reportDate;		// holds the formatted report date
    String			reportFileName;	// holds report file name without extension
    File			tempJPEG;

    public enum CSSStyle {
	    DEFAULT, CLASSIC, IMPORTED;

	    /**
	     * Return the CSS file location (template) for the enum CSSStyle
	     * DEFAULT: /css/documentation_default.css
	     * CLASSIC: /css/documentation_classic.css
	     * IMPORTED: using the CSS name returned via setCustomCSSFile
	     * 
	     * @param css CSS template
	     * @return fileName
	     */
	    public static String fileName(CSSStyle css) {
	        switch (css) {
	           case CLASSIC: return "/css/documentation_classic.css";
	           case IMPORTED: return "";
	           default: return "/css/documentation_default.css";
	        }
	    }
    }

    String userHome = System.getProperty("user.home");

    public String	HTML_EXT			= ".html";
    public static String	SVG		= ".svg";
    public static String        JPEG = ".jpg";
    public static String        PNG = ".png";
    public String	LABEL_SEP			= Messages.getString("HtmlWriter.labelSeparator");
 
    // diagram the report is generated from
    private IBusinessProcessDiagram bpd;
    private ReportItemsFactory processReportItem;

    // css class style attribute names for table tags
    private String verticalKeyClass		= "class=\"verticalKey\"";
    private String processTableClass	= "class=\"processTable\"";
    private String headerClassColSpan2		= "class=\"header\" colspan=2";
    private String kpiTableClass		= "class=\"KPITable\"";
    private String stepTableClass		= "class=\"stepTable\"";
    private String inputsOutputsTableClass = "class=\"inputsOutputsTable\"";
    private String horizontalKey1Class	= "class=\"horizontalKey1\"";
    private String horizontalKey2Class	= "class=\"horizontalKey2\"";
    private String horizontalValue1Class	= "class=\"horizontalValue1\"";
    private String horizontalValue2Class	= "class=\"horizontalValue2\"";
    private String header1ClassColSpan2		= "class=\"header1\" colspan=2";
    private String header2ClassColSpan2		= "class=\"header2\" colspan=2";
    private String importedCSSFileName = "";

    // holds image type used in the report
    private String imageType = PNG;
    private int sortOrder = Sorter.ASCEND;
    
    private CSSStyle cssStyle = CSSStyle.DEFAULT;

    /**
     * When the editor is a ProcessEditor, its diagram is used and the bpd argument is ignored;
     * otherwise a null bpd leaves the diagram unset and later report generation fails.
     */
    public HtmlWriter(IEditorPart editorPart, IBusinessProcessDiagram bpd) {
	this.editor	= editorPart;
	if (editor instanceof ProcessEditor)
	{
	    this.bpd	= ((ProcessEditor)editor).getBusinessProcessDiagram();
	}
	else
	{
		if (bpd == null)
			return;
		else
			this.bpd = bpd;
	}
    }

    // Collects the report items of the process and of each step, transition,
    // swimlane and message flow into the TreeMap stepAttrList. Each value
    // contains the data items of one element
    // (items like documentation fields, name, description etc).
    // Keys are prefixed with the item type so that items are grouped by type.
    protected void collectReportItems() {
	processReportItem = new ReportItemsFactory(bpd, 0);
	processAttributes = (ProcessItem) processReportItem.getReportItem();



	// The map is built with the sort order in effect at this moment, so setSortOrder must be
	// called before generateFile for it to change the step order in the report.
	stepAttrList = new TreeMap<Object, ReportItemsFactory>(new Sorter(sortOrder));

	for (IPool pool : bpd.listPools()) {
	    for (IStep step : pool.getMasterStepsMap().values()) {
		if (step instanceof IInvokeStep) {
		    // This assignment does not change the static type of step, so the calls below still
		    // cast to IInvokeStep.
		    step = (IInvokeStep) step;
		    IInvokeStep.InvokeType stepType = ((IInvokeStep)step).getInvokeType();
		    if(stepType.equals(IInvokeStep.InvokeType.ISSERVICE)) {
		    	ReportItemsFactory itemFactory = new ReportItemsFactory(step, 2);
		    	// Keys start with the item type number so that, under ascending or descending
		    	// collation, items of one type group together; the uid is appended so that two
		    	// steps with the same unique name get distinct keys and both appear.
		    	stepAttrList.put(new StringBuilder().append(2).append(step.getUniqueName()).append(step.getUid().toString()).toString(), itemFactory);
		    }
			else if(stepType.equals(IInvokeStep.InvokeType.TASK)) {
			    ReportItemsFactory itemFactory = new ReportItemsFactory(step, 3);
				stepAttrList.put(new StringBuilder().append(3).append(step.getUniqueName()).append(step.getUid().toString()).toString(), itemFactory);
			}
			else if(stepType.equals(IInvokeStep.InvokeType.MANUAL)) {
			    ReportItemsFactory itemFactory =  new ReportItemsFactory(step, 13);
			    stepAttrList.put(new StringBuilder().append(13).append(step.getUniqueName()).append(step.getUid().toString()).toString(), itemFactory);
			}
			else {
			    ReportItemsFactory itemFactory = new ReportItemsFactory(step, 1);
			    stepAttrList.put(new StringBuilder().append(1).append(step.getUniqueName()).append(step.getUid().toString()).toString(), itemFactory);
			}
		} else if (!(step instanceof IPoolStep)) {
		    ReportItemsFactory itemFactory = new ReportItemsFactory(step, 1);
		    stepAttrList.put(new StringBuilder().append(1).append(step.getUniqueName()).append(step.getUid().toString()).toString(), itemFactory);
		}
	    }

	    for (ITransition transition : pool.getMasterTransitionsMap().values())
	    {
			// Message flows below also use the prefix 5, so transitions and message flows sort
			// into one group even though their factories carry types 5 and 6.
			stepAttrList.put(new StringBuilder().append(5).append(transition.getName()).append(transition.hashCode()).toString(), new ReportItemsFactory(transition, 5));
	    }

	    for (ISwimlane swimlane : pool.listSwimlanes())
	    {
			// Swimlane keys include the parent uid and the hash code, so lanes with equal names in
			// different pools stay separate entries.
			stepAttrList.put(new StringBuilder().append(4).append(swimlane.getParent().getUid().toString()).append(swimlane.getName()).append(swimlane.hashCode()).toString(), new ReportItemsFactory(swimlane, 4));
	    }
	}
	for (IMessageFlow msgFlow : bpd.getMessageFlows())
	{
		// The key prefix is 5 while the factory type is 6; the prefix only affects ordering, and
		// the label in addStepTableData comes from the factory type.
		stepAttrList.put(new StringBuilder().append(5).append(msgFlow.getName()).append(msgFlow.hashCode()).toString(), new ReportItemsFactory(msgFlow, 6));
	}
    }

    // compiles the process and steps tables into the html document.
    public void compileHTML() {
	initHTML();
	// add process diagram image to compileHTML. end with addBreak() useful
	// when more than one item added
	addProcessImage(false);
	// compileHTML calls addBreak after the image while compileInternalHTML calls it both before
	// and after, so the two layouts differ by one pair of breaks at the top.
	addBreak();
	// add report date to compileHTML. end with addBreak() useful when more
	// than one item added
	addReportDate();
	addBreak();
	// add process table data to compileHTML. end with addBreak() useful
	// when more than one item added
	addProcessTableData();
	// add step table data to compileHTML.
	Iterator<Map.Entry<Object, ReportItemsFactory>> iter = stepAttrList.entrySet().iterator();
	while (iter.hasNext()) {
	    addBreak();
	    Map.Entry<Object, ReportItemsFactory> entry = iter.next();
	    addStepTableData(entry.getValue());
	}
    }

    // compiles the process and steps tables into the html document for the internal viewer.
    public void compileInternalHTML() {
	initHTML();
	// add process diagram image to compileHTML. end with addBreak() useful
	// when more than one item added
	addBreak();
	// The image returned here is recorded as the temporary file for the internal viewer; for SVG
	// the result is null.
	setJPEGTempFile(addProcessImage(true));
	addBreak();
	// add report date to compileHTML. end with addBreak() useful when more
	// than one item added
	addReportDate();
	addBreak();
	// add process table data to compileHTML. end with addBreak() useful
	// when more than one item added
	addProcessTableData();
	// add step table data to compileHTML.
	Iterator<Map.Entry<Object, ReportItemsFactory>> iter = stepAttrList.entrySet().iterator();
	while (iter.hasNext()) {
	    addBreak();
	    Map.Entry<Object, ReportItemsFactory> entry = iter.next();
	    addStepTableData(entry.getValue());
	}
    }

    // Set report date. This report creates a report date
    // with the default date format, the long time format and client locale.
    public void setReportDate() {
	StringBuffer timestampResult	= new StringBuffer();
	try {

	    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.LONG, Locale.getDefault());
	    timestampResult.append(formatter.format(new java.util.Date()));
	} catch (Exception e) {

	    timestampResult.append(Messages.getString("HtmlWriter.visibleBlankIndicatingNoData"));
	}
	this.reportDate	= timestampResult.toString();
    }

    // clear html object since package level variables persist across calls
    // create and set html, body, and div tags
    public void initHTML() {
	// The writer keeps its tags in fields, so a second compile would otherwise add to the tree
	// from the previous run.
	if (html != null)
	    html.clear();

	html	= new Tag("html");
	body	= new Tag("body");
	main	= new Tag("div", "align=left");

	// adds the meta comment info , tag, style sheet, and title
	addMetaInfo();
	// addFrameTitle also calls addTitle, which adds to main, so main must exist before this call,
	// and it is created above.
	addFrameTitle();

	// add body tag to html and main tag to body
	html.add(body);
	body.add(main);
    }

    // adds a meta comment which info which tool, version generated the file.
    public void addMetaInfo() {
	Tag meta = new Tag("meta");
	Attributes metaAttr = meta.getAttributes();
	metaAttr.add(new Attribute("http-equiv", "content-type"));
	metaAttr.add(new Attribute("content", "text/html; charset=UTF-8"));
	meta.setClose(true);

	String comment	= "\n<!-- Generated by webMethods Process Designer 7.1 SP1 -->\n";
	html.add(comment);
	html.add(meta);
    }

    // adds the frame and frame title name and internal styling for the document
    public void addFrameTitle() {

	Tag head1 = new Tag("head");
	addCSS(head1);
	Tag title = new Tag("title");
	title.add(Messages.getString(
				"HtmlWriter.title", new Object[] { escapeHtml(processAttributes.getName()) }));

	// adds the title to the head, sets head tag to the html tag, and title
	// tag to head
	head1.add(title);
	html.add(head1);

	addTitle();
    }

    // adds either an imported or an embedded CSS style sheet to the header.
    private void addCSS(Tag header) {

		Tag style = new Tag("style", "type=\"text/css\" media=\"all\"");
	
	if (this.cssStyle == CSSStyle.IMPORTED) {
	    // The imported style sheet is referenced by name only, so it must be reachable relative to
	    // the HTML file.
	    header.add("\n<!-- make sure the css file is in the same folder as the html -->\n");
	    importStyleSheet(style);
	} else {
	    header.add("\n");
	    embedStyleSheet(style);
	}
	
	header.add(style);
	
    }

    private void importStyleSheet(Tag style) {
	style.add(new StringBuilder()
	   .append("@import \"").append(this.importedCSSFileName).append("\";")
	   .toString());
    }
    
    private void embedStyleSheet(Tag style) {
	
	try {
	    URL url = ProcessEditorPlugin.getDefault().getBundle().getEntry(CSSStyle.fileName(this.cssStyle));
	    
	    // The bundle entry for IMPORTED is an empty path; the file check skips reading when the
	    // URL has no file part, while a missing entry gives a null URL and throws
	    // NullPointerException, which IOException does not catch.
	    if (url.getFile() != null && !url.getFile().equals("")) {
		// read css style sheet external resource file e.g. documentation.css	    
		BufferedReader buffer = new BufferedReader(new InputStreamReader(url.openStream()));
		StringBuffer embedText = new StringBuffer();
		String line = "\n";
		embedText.append(line);
		// ready() may be false for a stream with data not yet buffered, in which case the style
		// sheet is embedded empty.
		if (buffer.ready()) {
		  while((line = buffer.readLine()) != null) {		      
		      embedText.append(line+"\n");
		  }
		}
		style.add(embedText.toString());

	    }
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	}

    }

    // Creates the title table. This function adds a title tag
    // to the compileHTML document. The title is the process name.
    // Add title to main and can only alter attributes from other functions.
    // main comes from compileHTML.
    public void addTitle() {
	Tag h1	= new Tag("h1");
	main.add(h1);
	h1.add(Messages.getString(
				"HtmlWriter.reportTitle", new Object[] { escapeHtml(processAttributes.getName()) }));
    }

    // add break between tables.
    public void addBreak() {
	main.add("<br>\n");
	main.add("<br>\n");
    }

    // Adds report date to compileHTML document. Date is the title field in the
    // html h3 tag.
    // Add date tag to compileHTML.
    public void addReportDate() {
	Tag date	= new Tag("h3");
	date.add(Messages.getString("HtmlWriter.reportDate", new Object[] { this.reportDate }));
	main.add(date);
    }
    
    /* (non-Javadoc)
	 * @see com.talrero.process.editor.documentation.ProcessReporter#setImageType(java.lang.String)
	 */
    @Override
    public void setImageType(String imgType) {
	this.imageType = imgType;
    }
    
    /* (non-Javadoc)
	 * @see com.talrero.process.editor.documentation.ProcessReporter#setSortOrder(int)
	 */
    @Override
    public void setSortOrder(int order) {
	this.sortOrder = order;  
    }
    
    /**
     * Creates an image file of the process diagram and adds an image tag for it
     * to the HTML document. Supported image formats are JPEG, PNG, SVG
     * 
     * @param absolutePath if true the image is referenced by its absolute URL,
     * otherwise by its local/relative file name. SVG images are added via addEmbeddedImage.
     * @return the image file, or null for SVG images
     */
    public File addProcessImage(boolean absolutePath) {
    	
    	// SVG goes through a separate path that writes an object and embed tag and returns null
    	// instead of a file.
    	if (this.imageType.equals(SVG)) {
    		addEmbeddedImage(absolutePath);
    		return null;
    	}
        
        // The image name is reportFileName plus the extension, so reportFileName must be set first
        // by generateFile or generateForInternalViewer.
        File imageFile	= new File(new StringBuilder().append(reportFileName).append(imageType).toString());  
        String imageFileName	= new StringBuilder().append("\"").append(escapeHtml(imageFile.getName())).append("\"").toString();
	
	try {
	    FileOutputStream out = new FileOutputStream(imageFile);
	    
	    if (absolutePath) {
	        // For the internal viewer the src is an absolute file URL, so the page can resolve the
	        // image regardless of where it is loaded from.
	        imageFileName	= new StringBuilder().append("\"").append(imageFile.toURI().toURL().toString()).append("\"").toString();
	    }
	    
	    CanvasToImageUtil imageUtil	= new CanvasToImageUtil(); 
 	    ByteArrayOutputStream	byteArrayStream;
	
	    // Any image type other than PNG is rendered as JPEG, including values not among the
	    // declared constants.
	    if (this.imageType.equals(PNG)) {
	        byteArrayStream = imageUtil.getImageByteArray(editor, ImageFileFormat.PNG);
	    }
	    else {
	        byteArrayStream	= imageUtil.getImageByteArray(editor, ImageFileFormat.JPEG);
	    }
	    
	    // write to file the byte array
        out.write(byteArrayStream.toByteArray());
    
        Dimension imageDimension	= imageUtil.getImageDimension();
//      add image tag
        Tag image	= new Tag("img", new StringBuilder().append("src=").append(imageFileName).toString());
        
        Attributes imageAttr	= image.getAttributes();
        imageAttr.add(new Attribute("width",	Integer.toString(imageDimension.width)));
        imageAttr.add(new Attribute("height",	Integer.toString(imageDimension.height)));
        main.add(image);
    
        out.flush();
        out.close();
        
	}
	catch (Exception e) {
		// On failure the file may already exist empty or partial, and the stream is not closed;
		// the file is still returned.
		e.printStackTrace();
	}
	return imageFile;
    }
    
    /**
     * Saves the process diagram as an SVG file and adds an object tag with an
     * embed tag for it to the HTML document.
     * 
     * @param absolutePath if true the image is referenced by its absolute URL,
     * otherwise by its local/relative file name.
     */
    public void addEmbeddedImage(boolean absolutePath) {
        
        File svgFile	= new File(new StringBuilder().append(reportFileName).append(SVG).toString());
        String imageFileName	= new StringBuilder().append("\"").append(escapeHtml(svgFile.getName())).append("\"").toString();
	
	    if (absolutePath) {
	        try {
                imageFileName	= new StringBuilder().append("\"").append(svgFile.toURI().toURL().toString()).append("\"").toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
	    }
	
	try {
	    CanvasToImageUtil imageUtil	= new CanvasToImageUtil(); 
 	    ByteArrayOutputStream output	= imageUtil.getImageByteArray(editor, ImageFileFormat.SVG);

 	    // save the svg file
    	    Path path = new Path(svgFile.getAbsolutePath());
   	    // The SVG is rendered twice: once into the byte array that is only closed, and once saved
   	    // to the file by saveAsImage.
   	    imageUtil.saveAsImage(editor, path, ImageFileFormat.SVG);
            
   	    Dimension imageDimension	= imageUtil.getImageDimension();
        //      add object tag
            Tag image	= new Tag("object", new StringBuilder().append("data=").append(imageFileName).toString());
            
            Attributes imageAttr	= image.getAttributes();
            imageAttr.add(new Attribute("type",	"image/svg+xml"));
            imageAttr.add(new Attribute("width",	new Integer(imageDimension.width).toString()));
            imageAttr.add(new Attribute("height",	new Integer(imageDimension.height).toString()));
            
        //      add embed tag
            Tag embed	= new Tag("embed", new StringBuilder().append("src=").append(imageFileName).toString());
            
            Attributes embedAttr	= embed.getAttributes();
            embedAttr.add(new Attribute("type",	"image/svg+xml"));
            embedAttr.add(new Attribute("width",	new Integer(imageDimension.width).toString()));
            embedAttr.add(new Attribute("height",	new Integer(imageDimension.height).toString()));
          
            image.add(embed);
            main.add(image);
        
            output.flush();
            output.close();
        
	} catch (Exception e) {
		e.printStackTrace();
	}
	
    }

    // This creates a list of the describable attributes of a report item,
    // depending on its type (process, message flow or transition).
    protected Map<String, String> getAttributes(ReportItemsFactory itemFactory) {
	Map<String, String> map = new LinkedHashMap<String, String>();

	// Type 0 is the process, 5 a transition and 6 a message flow; every type ends with the
	// description row, and LinkedHashMap keeps this row order.
	if (itemFactory.getType() == 0) {
	    map.put(Messages.getString("HtmlWriter.project"), itemFactory.getProject());
	    map.put(Messages.getString("HtmlWriter.version"), itemFactory.getVersion());
	}
	else if (itemFactory.getType() == 6) {	    
	    map.put(Messages.getString("HtmlWriter.targetStepName"), itemFactory.getTargetStepName());
	    map.put(Messages.getString("HtmlWriter.targetStepDescription"), itemFactory.getTargetStepDescription());
	}
	else if (itemFactory.getType() == 5) {
	  map.put(Messages.getString("HtmlWriter.targetStepName"), itemFactory.getTargetStepName());
	  map.put(Messages.getString("HtmlWriter.targetStepDescription"), itemFactory.getTargetStepDescription());
	  map.put(Messages.getString("HtmlWriter.condition"), itemFactory.getConditionExpression());
	}
	
	map.put(Messages.getString("HtmlWriter.description"), itemFactory.getDescription());
	
	return map;
    }

    // encodes the HTML special characters of a plain text value
    private static String escapeHtml(String text) {
    	// A null value stays null rather than becoming an empty string, so callers add null to the
    	// tag.
    	if (text == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++) {
    		char c = text.charAt(i);
    		switch (c) {
    		case '&': sb.append("&amp;"); break;
    		case '<': sb.append("&lt;"); break;
    		case '>': sb.append("&gt;"); break;
    		case '"': sb.append("&quot;"); break;
    		case '\'': sb.append("&#39;"); break;
    		default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    // wraps URLs found in the text into anchor tags
    private String parseTextForHtmlTags(String text) {
    	
    	// The text is escaped before URLs are found, so an "&" in a URL appears as "&amp;" inside
    	// the href, which browsers decode back.
    	String escapedText = escapeHtml(text);
    	String unparsedText = escapedText;
    	String parsedText = "";
    	int startIdx = 0;
    	int endIdx = 0;
    	
    	try {

    		while (unparsedText != null && !unparsedText.equals("")) {
		
    			int keywordIdx = unparsedText.indexOf("://");
		
    			// A "://" at index 0 has no scheme before it and is not turned into a link; the
    			// rest of the text is then copied unchanged.
    			if (keywordIdx > 0) {
    				startIdx = unparsedText.substring(0, keywordIdx).lastIndexOf(' ');
    				if (startIdx < 0 || startIdx >= unparsedText.length()) {
    					startIdx = 0;
    				}
			
    				endIdx = unparsedText.indexOf(' ', startIdx+1);
    				if (endIdx < 0 || endIdx >= unparsedText.length()) {
    					endIdx = unparsedText.length();
    				}
			
    			}
    			else {
    				startIdx = unparsedText.length();
    				endIdx = unparsedText.length();
    			}
    			
    			String originalStr = unparsedText.substring(startIdx, endIdx).trim();
    			String newStr = new StringBuilder().append(" <a href=\"").append(originalStr).append("\">").append(originalStr).append("</a> ").toString();
    			// The text before the link is kept and the anchor is wrapped in spaces; when no
    			// "://" remains, startIdx and endIdx equal the length, so the rest is appended and
    			// an empty anchor "<a href=\"\"></a>" is added once at the end.
    			parsedText = new StringBuilder().append(parsedText).append(unparsedText.substring(0, startIdx)).append(newStr).toString();
     
        		// The remainder is trimmed, so leading spaces and line breaks after each link are
        		// dropped.
        		unparsedText = unparsedText.substring(endIdx).trim();
    		}
    	} catch (IndexOutOfBoundsException ex) {
    		ex.printStackTrace();
    		// should not expecting this to occur.  
    		// Handling is only for debugging purposes
    		parsedText = escapedText;
    	}

    	// inserts <br> to any line breaks
    	// since descriptions and doc fields are written to their
    	// own table row in the html for readability.
    	String lineBreak = System.getProperty("line.separator");
    	// The split uses the platform line separator as a regex, so on Windows, text with only
    	// "\n" breaks stays on one line; the values contain no regex metacharacters, so the split
    	// is literal.
    	String[] lines = parsedText.split(lineBreak);
    	StringBuffer strbuffer = new StringBuffer();
    	for (int i=0; i < lines.length; i++) {
    		String aLine = lines[i];
    		if (i > 0)
    			strbuffer.append(new StringBuilder().append("<br>").toString());
    		strbuffer.append(aLine);
    	}

    	return strbuffer.toString();
    }

    // Creates the process table. This function adds a table tag, header row
    // tag,
    // header row text, data rows, and data rows text 
    // to the compileHTML document.
    // Add table to main and can only alter attributes from other functions.
    // main comes from compileHTML.
    public void addProcessTableData() {
	Tag table	= new Tag("table",processTableClass);

	// add process row with process name to table
	Tag row	= new Tag("tr");
	Tag td	= new Tag("td",headerClassColSpan2);
	
	Tag process	= new Tag("b");
	process.add(Messages.getString(
				"HtmlWriter.process", new Object[] { escapeHtml(processAttributes.getName()) }));
	td.add(process);
	
	row.add(td);
	table.add(row);
	
	Iterator<Map.Entry<String, String>> iter = getAttributes(this.processReportItem).entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry<String, String> entry = iter.next();
	    Tag header		= new Tag("tr");
	    Tag leftCol	= new Tag("td",verticalKeyClass);
	    Tag rightCol	= new Tag("td");
	
	    leftCol.add(entry.getKey());
	    // Attribute values are escaped but not scanned for URLs, unlike documentation fields,
	    // which go through parseTextForHtmlTags.
	    rightCol.add(escapeHtml(entry.getValue()));
	    header.add(leftCol);
	    header.add(rightCol);
	    table.add(header);
	}

	// add documentation keys and their fields to table
	Iterator<Map.Entry<String,String>> docsIter = processAttributes.getDocumentationFields().entrySet().iterator();
	while (docsIter.hasNext()) {
		Map.Entry<String,String> entry = docsIter.next();
		Tag header		= new Tag("tr");
		Tag leftCol	= new Tag("td",verticalKeyClass);
		Tag rightCol	= new Tag("td");
		
		// Documentation keys get LABEL_SEP appended, while the attribute keys above are message
		// strings added without a separator or escaping.
		leftCol.add(new StringBuilder().append(escapeHtml(entry.getKey())).append(LABEL_SEP).toString());
		rightCol.add(parseTextForHtmlTags(entry.getValue()));
		header.add(leftCol);
		header.add(rightCol);
		table.add(header);
	}

	Tag kpiTable = new Tag("table", kpiTableClass);
	createTableRowForSystemKPIs(this.processReportItem, kpiTable);
	table.add(kpiTable);
	main.add(table);
    }

    // Creates the steps table. This function adds a table tag, header row tag,
    // header row text, data rows, and data rows text to the compileHTML document.
    // Add table to main and can only alter attributes from other functions.
    // main comes from compileHTML.
    public void addStepTableData(ReportItemsFactory stepAttributes) {

    	Tag table	= new Tag("table",stepTableClass);

    // add to table row with step name
    Tag row		= new Tag("tr");
    Tag rowData	= new Tag("td", headerClassColSpan2);
    Tag step	= new Tag("b");

    // A type with no case here gives an empty label in the header row; manual steps (13) are
    // labelled as steps.
    String itemLabel = "";
    switch (stepAttributes.getType()) {
    case 1:
    case 13: {
    	itemLabel = Messages.getString("HtmlWriter.step", new Object[] { escapeHtml(stepAttributes.getName()) });
    	break;
    }
    case 2: {
    	itemLabel = Messages.getString("HtmlWriter.isservice", new Object[] { escapeHtml(stepAttributes.getName()) });
    	break;
    }
    case 3: {
    	itemLabel = Messages.getString("HtmlWriter.task", new Object[] { escapeHtml(stepAttributes.getName()) });
    	break;
    }
    case 4: {
    	itemLabel = Messages.getString("HtmlWriter.swimlane", new Object[] { escapeHtml(stepAttributes.getName()) });
    	break;
    }
    case 5: {
    	itemLabel = Messages.getString("HtmlWriter.transition", new Object[] { escapeHtml(stepAttributes.getName()) });
    	break;
    }
    case 6: {
        itemLabel = Messages.getString("HtmlWriter.messageFlow", new Object[] { escapeHtml(stepAttributes.getName()) });
        break;
    }
    
    }
    
  
    step.add(itemLabel);
    rowData.add(step);
    row.add(rowData);
    table.add(row);

    // add step and transition information data to table
    Iterator<Map.Entry<String,String>> iter = getAttributes(stepAttributes).entrySet().iterator();
    while (iter.hasNext()) {
    	Map.Entry<String, String> entry	= iter.next();
    	Tag header	= new Tag("tr");
    	Tag leftCol	= new Tag("td",verticalKeyClass);
    	Tag rightCol	= new Tag("td");
    
    	leftCol.add(entry.getKey());
    	rightCol.add(escapeHtml(entry.getValue()));
    	header.add(leftCol);
    	header.add(rightCol);
    	table.add(header);
    }

    // add documentation fields to table
    Iterator<Map.Entry<String,String>> docsIter = stepAttributes.getDocumentationFields().entrySet().iterator();
    while (docsIter.hasNext()) {
    	Map.Entry<String, String> entry	= docsIter.next();
    	Tag header	= new Tag("tr");
    	Tag leftCol	= new Tag("td",verticalKeyClass);
    	Tag rightCol	= new Tag("td");
    
    	leftCol.add(new StringBuilder().append(escapeHtml(entry.getKey())).append(LABEL_SEP).toString());
    
    	rightCol.add(parseTextForHtmlTags(entry.getValue()));
    	header.add(leftCol);
    	header.add(rightCol);
    	table.add(header);
    }

    // Add Inputs for a single step
    if (stepAttributes.getInputs().size() > 0) {
    	Tag inputTable = new Tag("table", inputsOutputsTableClass);

    	Tag inputTitleRow = new Tag("tr");
    	Tag inputTitle1 = new Tag("td", headerClassColSpan2);
    	inputTitle1.add(Messages.getString("HtmlWriter.inputs"));
    	inputTitleRow.add(inputTitle1);
    	inputTable.add(inputTitleRow);

    	inputTitleRow = new Tag("tr");
    	Tag inputTitle2 = new Tag("td", horizontalKey1Class);
    	inputTitle2.add(Messages.getString("HtmlWriter.fieldName"));
    	inputTitleRow.add(inputTitle2);
    	Tag inputTitle3 = new Tag("td", horizontalKey2Class);
    	inputTitle3.add(Messages.getString("HtmlWriter.fieldDescription"));
    	inputTitleRow.add(inputTitle3);
    	inputTable.add(inputTitleRow);
	
    	ListIterator<StepDataItem> inputItems = stepAttributes.getInputs().listIterator();
    	while (inputItems.hasNext()) {
    		StepDataItem input= inputItems.next();
    		Tag header = new Tag("tr");
    		Tag leftCol = new Tag("td",horizontalValue1Class);
    		Tag rightCol = new Tag("td",horizontalValue2Class);

    		leftCol.add(Messages.getString("HtmlWriter.stepDataItemNameType",new Object[] { escapeHtml(input.getName()), escapeHtml(input.getFieldType()) }));
    		rightCol.add(escapeHtml(input.getDescription()));

    		// add name type and description to inputIter
    		header.add(leftCol);
    		header.add(rightCol);
    		inputTable.add(header);
    	}
    	table.add(inputTable);
    }

    // Add Outputs for a single step
    if (stepAttributes.getOutputs().size() > 0) {
    	Tag outputTable = new Tag("table", inputsOutputsTableClass);

    	Tag outputTitleRow = new Tag("tr");
    	Tag outputTitle1 = new Tag("td", headerClassColSpan2);
    	outputTitle1.add(Messages.getString("HtmlWriter.outputs"));
    	outputTitleRow.add(outputTitle1);
    	outputTable.add(outputTitleRow);

    	outputTitleRow = new Tag("tr");
    	Tag outputTitle2 = new Tag("td", horizontalKey1Class);
    	outputTitle2.add(Messages.getString("HtmlWriter.fieldName"));
    	outputTitleRow.add(outputTitle2);
    	Tag outputTitle3 = new Tag("td", horizontalKey2Class);
    	outputTitle3.add(Messages.getString("HtmlWriter.fieldDescription"));
    	outputTitleRow.add(outputTitle3);
    	outputTable.add(outputTitleRow);

    	ListIterator<StepDataItem> outputItems = stepAttributes.getOutputs().listIterator();
    	while (outputItems.hasNext()) {
    		StepDataItem output = outputItems.next();
    		Tag header = new Tag("tr");
    		Tag leftCol = new Tag("td",horizontalValue1Class);
    		Tag rightCol = new Tag("td", horizontalValue2Class);

    		leftCol.add(Messages.getString("HtmlWriter.stepDataItemNameType",new Object[] {escapeHtml(output.getName()), escapeHtml(output.getFieldType()) }));
    		rightCol.add(escapeHtml(output.getDescription()));

    		// add name type and description to outputIter
    		header.add(leftCol);
    		header.add(rightCol);
    		outputTable.add(header);
    	}
    	table.add(outputTable);
    }
  
    Tag kpiTable = new Tag("table", kpiTableClass);
    createTableRowForBusinessKPIs(stepAttributes, kpiTable);
    table.add(kpiTable);


    main.add(table);
    }

    /**
     * Every business KPI repeats its own title row, unlike createTableRowForSystemKPIs, which
     * writes the title once before the first KPI.
     */
    protected void createTableRowForBusinessKPIs(ReportItemsFactory stepAttributes, Tag table){
    	// add a KPI to table
    	ListIterator<IBusinessKPI> iter = stepAttributes.getKPIs().listIterator();
    	while (iter.hasNext()) {
    		IBusinessKPI kpi = iter.next();
    		Tag titleRow = new Tag("tr");
    		Tag kpiTitle = new Tag("td", header1ClassColSpan2);
    		kpiTitle.add(Messages.getString("HtmlWriter.businessKPI"));
    		titleRow.add(kpiTitle);
    		table.add(titleRow);

    		titleRow = new Tag("tr");
    		Tag nameData = new Tag("td", header2ClassColSpan2);
    		nameData.add(escapeHtml(kpi.getName()));

    		titleRow.add(nameData);
    		table.add(titleRow);
	
    		// add KPI information to KPITableRow
    		Iterator kpiPropIter = stepAttributes.getKPIProperties(kpi).entrySet().iterator();
    		while (kpiPropIter.hasNext()) {
    			Map.Entry entry	= (Map.Entry)kpiPropIter.next();
    			Tag header	= new Tag("tr");
    			Tag leftCol	= new Tag("td",verticalKeyClass);
    			Tag rightCol	= new Tag("td");
    			leftCol.add(new StringBuilder().append(escapeHtml((String)entry.getKey())).append(LABEL_SEP).toString());
    			rightCol.add(parseTextForHtmlTags((String)entry.getValue()));
    			header.add(leftCol);
    			header.add(rightCol);
    			table.add(header);
    		}

    		// add a KPI dimensions to table
    		Iterator kpiDimensionIter = stepAttributes.getKPIDimension(kpi).entrySet().iterator();
    		// The dimension header row is added only when the KPI has at least one dimension.
    		if (kpiDimensionIter.hasNext()) {
    			Tag newRow	= new Tag("tr");
    			Tag middle	= new Tag("td", horizontalKey1Class);
    			middle.add(Messages.getString("HtmlWriter.dimesion"));
    			newRow.add(middle);

    			Tag right	= new Tag("td", horizontalKey2Class);
    			right.add(Messages.getString("HtmlWriter.associatedField"));
    			newRow.add(right);
    			table.add(newRow);

    			// add KPI dimension and its value to KPITableRow
    			while (kpiDimensionIter.hasNext()) {

    				Map.Entry entry	= (Map.Entry)kpiDimensionIter.next();
    				Tag header	= new Tag("tr");
    				Tag leftCol	= new Tag("td",horizontalValue1Class);
    				Tag rightCol	= new Tag("td",horizontalValue2Class);

    				leftCol.add(escapeHtml((String)entry.getKey()));
    				rightCol.add(escapeHtml((String)entry.getValue()));
    				header.add(leftCol);
    				header.add(rightCol);
    				table.add(header);
    			}
    		}
    	}
    }

    protected void createTableRowForSystemKPIs(ReportItemsFactory stepAttributes, Tag table) {
    	// add a KPI to table
    	boolean addTableTitleRow	= true;
    	ListIterator<IBusinessKPI> iter = stepAttributes.getKPIs().listIterator();
    	while (iter.hasNext()) {
    		IBusinessKPI kpi = iter.next();
    	
    		// The flag puts the system KPI title in once before the first KPI; with no KPIs the
    		// table stays empty.
    		if (addTableTitleRow) {
    			Tag titleRow	= new Tag("tr");
    			Tag kpiTitle = new Tag("td", header1ClassColSpan2);
    			kpiTitle.add(Messages.getString("HtmlWriter.systemKPI"));
    			titleRow.add(kpiTitle);
    			table.add(titleRow);
    			addTableTitleRow	= false;
    		}

    		Tag row	= new Tag("tr");
    		Tag nameData = new Tag("td", header2ClassColSpan2);
    		nameData.add(escapeHtml(kpi.getName()));
    		row.add(nameData);
    		table.add(row);

    		// add KPI information to KPITableRow
    		Iterator kpiPropIter = stepAttributes.getKPIProperties(kpi).entrySet().iterator();
    		while (kpiPropIter.hasNext()) {
    			Map.Entry entry	= (Map.Entry)kpiPropIter.next();
    			Tag header	= new Tag("tr");
    			Tag leftCol	= new Tag("td",verticalKeyClass);
    			Tag rightCol	= new Tag("td");
	
    			leftCol.add(new StringBuilder().append(escapeHtml((String)entry.getKey())).append(LABEL_SEP).toString());
    			rightCol.add(parseTextForHtmlTags((String)entry.getValue()));
    			header.add(leftCol);
    			header.add(rightCol);
    			table.add(header);
    		}

    		// add a KPI dimensions to table
    		Iterator kpiDimensionIter = stepAttributes.getKPIDimension(kpi).entrySet().iterator();
    		if (kpiDimensionIter.hasNext()) {
    			Tag newRow = new Tag("tr");
    			Tag inputTitle2 = new Tag("td", horizontalKey1Class);
    			inputTitle2.add(Messages.getString("HtmlWriter.dimesion"));
    			newRow.add(inputTitle2);

    			Tag inputTitle3 = new Tag("td", horizontalKey2Class);
    			inputTitle3.add(Messages.getString("HtmlWriter.associatedField"));
    			newRow.add(inputTitle3);
    			table.add(newRow);

    			// add KPI dimension and its value to KPITableRow
    			while (kpiDimensionIter.hasNext()) {

    				Map.Entry entry	= (Map.Entry)kpiDimensionIter.next();
    				Tag header	= new Tag("tr");
    				Tag leftCol	= new Tag("td",horizontalValue1Class);
    				Tag rightCol	= new Tag("td",horizontalValue2Class);
    				leftCol.add(escapeHtml((String)entry.getKey()));
    				rightCol.add(escapeHtml((String)entry.getValue()));
    				header.add(leftCol);
    				header.add(rightCol);
    				table.add(header);
    			}
    		}
    	}
    }

    @Override
    public File getTempJPEGFile() {
	return tempJPEG;
    }

    public void setJPEGTempFile(File tempFile) {
	this.tempJPEG	= tempFile;
    }

    @Override
    public File generateFile(String fileName) {
	// The date and report items are gathered before compileHTML, since initHTML reads
	// processAttributes for the title and addReportDate reads reportDate.
	setReportDate();
	collectReportItems();

	// The image file name defaults to the process name, so the image is written to the working
	// directory beside an HTML file of the same base name.
	this.reportFileName	= processAttributes.getName();
	if (fileName == null || fileName.equals("")) {
	    fileName	= new StringBuilder().append(reportFileName).append(HTML_EXT).toString();
	} else {
	    // A given file name must contain a dot; for example "c:/out/report.html" gives the base
	    // "c:/out/report", and the image becomes "c:/out/report.png". Without a dot, substring
	    // throws StringIndexOutOfBoundsException.
	    reportFileName	= fileName.substring(0, fileName.lastIndexOf('.'));
	}

	compileHTML();

	File reportHTML = new File(fileName);

	// To ensure HTML file is in UTF-8 format
	try {
	    FileOutputStream fileOut = new FileOutputStream(reportHTML);

	    // The markup is reread line by line and each line is written as UTF-8 bytes, matching the
	    // charset declared in the meta tag; every line, including the last, ends with "\n".
	    BufferedReader in = new BufferedReader(new StringReader(html.toString()));

	    String line	= "";

	    // ready() on a StringReader is true while the reader is open, so this check does not skip
	    // non-empty output.
	    if (in.ready()) {
	        while((line = in.readLine()) != null) {        	    
    	        line	= new StringBuilder().append(line).append("\n").toString();	    
    	        fileOut.write(line.getBytes("UTF-8"));
	        }
	        in.close();
	    }

	    fileOut.flush();
	    fileOut.close();
	}
	catch (Exception e) {
		e.printStackTrace();
	} 
	return reportHTML;
    }
    
    @Override
    public String generateForInternalViewer() {
	    // The internal viewer writes its image next to a name built from the user home and the
	    // process name, for example a process "Order" gives "<home>/Order_temp.png" with the
	    // default image type.
	    this.reportFileName	= new StringBuilder().append(this.userHome).append(File.separator).append(processAttributes.getName()).append("_temp").toString();
	    this.compileInternalHTML();
	    // generateForInternalViewer does not call collectReportItems or setReportDate, so
	    // processAttributes, stepAttrList and reportDate must already be set by an earlier
	    // generateFile call.
	    return html.toString();
    }

    class Sorter extends Collator {
	public static final int ASCEND	= 0;
	public static final int DESCEND	= 1;

	protected static final int STEPORDER	= 2; // sort by the order the step appears

	private Collator instance;
	private int order;

	public Sorter(int sortOrder) {
	    this.instance	= Collator.getInstance();
	    this.order		= sortOrder;
	}
	
	@Override
	public int compare(String source, String target) {	    
	    
	    if (order == STEPORDER) {
		// With STEPORDER every comparison returns 1, so a new key never equals an existing one and
		// the TreeMap keeps entries in insertion order; lookups by key cannot find anything in
		// this mode.
		return 1; // every new key sorts after the existing ones, keeping insertion order
	    }
	    else if (order == DESCEND) {
		// Descending order is the negated collator result, so keys that collate equal still
		// compare as equal and a later put replaces the earlier value.
		return -instance.compare(source, target);
	    }
	
	    return instance.compare(source, target);
    	}

    	@Override
    	public CollationKey getCollationKey(String source) {
    	    return instance.getCollationKey(source);
    	}

    	@Override
    	public int hashCode() {
    	    return instance.hashCode();
    	}
    }
    
    /* (non-Javadoc)
     * @see com.talrero.process.editor.documentation.ProcessReporter#setCSSStyle(com.talrero.process.editor.documentation.HtmlWriter.CSSStyle)
     */
    @Override
    public void setCSSStyle( CSSStyle cssStyle ) {  
	// A null style is ignored and the previous style is kept.
	if (cssStyle != null) {
	    this.cssStyle = cssStyle;
	}
    }

    /* (non-Javadoc)
     * @see com.talrero.process.editor.documentation.ProcessReporter#setCustomCSSFile(java.lang.String)
     */
    @Override
    public void setCustomCSSFile( String cssFileName ) {  	
	// The name is written into an @import rule as is, so the caller gives the path relative to the
	// HTML file.
	this.importedCSSFileName = cssFileName;
    }
}
