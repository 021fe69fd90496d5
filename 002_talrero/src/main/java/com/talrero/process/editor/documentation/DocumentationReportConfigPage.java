/*
 * Wizard page that collects the settings for an HTML process report (file name, diagram image
 * format, sort order, stylesheet choice and output directory) and then writes the report.
 * createControl builds the widgets, and the radio-button listeners copy each choice into the
 * imageType, sortOrder and cssStyle fields as the user clicks. validateFilename reruns on every
 * name edit or image-type change and sets the page's error message and completion state. generate
 * first asks canGenerate to create the target file or confirm overwriting it, then hands the
 * stored settings to a ProcessReporter. dispose copies the path, image name and custom CSS name
 * into plain fields so they can still be read after the widgets are gone.
 */
package com.talrero.process.editor.documentation;

import com.softwareag.g11n.text.PunycodeCoder;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.documentation.HtmlWriter.CSSStyle;
import com.talrero.process.model.IBusinessProcessDiagram;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

public class DocumentationReportConfigPage extends WizardPage {
	private IEditorPart editor;
	/**
	 * Diagram used only when no editor was given; set it through setBpd before createControl so
	 * the name field can be prefilled from it.
	 */
	IBusinessProcessDiagram bpd=null;
	private Text directoryText;
	private Button jpg,png,svg;
	private Button defaultCSS,classicCSS,customCSS;
	private Text  customCSSText ;
	/**
	 * These start values match the radio buttons selected in createControl (default stylesheet,
	 * PNG), so the fields are correct even if the user never clicks.
	 */
	private CSSStyle cssStyle =CSSStyle.DEFAULT;
	private String  imageType=HtmlWriter.PNG;
	private Text reportNameText;
	private Button asc, desc,order;
	// 0 = ascending, 1 = descending, 2 = process order
	private int sortOrder = 0;
	/**
	 * Filled in by dispose and by the setters; after dispose, reportName holds the full path
	 * including directory and extension.
	 */
	String reportName,cssName,imageName;
	public DocumentationReportConfigPage(IEditorPart editor) {
		super("dirSelectPage"); //$NON-NLS-1$
		this.editor = editor;
		setTitle(Messages.getString("DocumentationReportConfigPage.configPageTitle")); //$NON-NLS-1$
		setMessage(Messages.getString("DocumentationReportConfigPage.configPageMessage")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		Label reportNameLabel = new Label(parent, SWT.NONE);
		reportNameLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		reportNameLabel.setText(Messages.getString("DocumentationReportConfigPage.fileName")); //$NON-NLS-1$
		
		reportNameText = new Text(parent, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 2;
		reportNameText.setLayoutData(data);
		// Local variable that hides the reportName field; the editor's diagram takes precedence
		// over bpd, and the editor must be a ProcessEditor for the cast to succeed.
		String reportName = null;
		if (editor != null) {
			reportName = ((ProcessEditor)editor).getBusinessProcessDiagram().getProcessName();
		}else if(getBpd()!=null){
			reportName = getBpd().getProcessName();
		}
		reportNameText.setText(reportName);
		reportNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Revalidates on every keystroke so the error message and the page's completion
				// state follow the name as it is typed.
				validateFilename();
			}
		});
		
		Composite groups = new Composite (parent, SWT.NONE);
		groups.setLayout(new GridLayout(2, false));
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 3;
		groups.setLayoutData(data);
		
		Group imageTypeGroup = new Group(groups, SWT.NONE);
		imageTypeGroup.setLayout(new GridLayout());
		imageTypeGroup.setText(Messages.getString("DocumentationReportConfigPage.imageType")); //$NON-NLS-1$
		data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		imageTypeGroup.setLayoutData(data);
		
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// setImageType runs before validateFilename because choosing SVG adds a naming
				// rule, so switching to or from SVG can change whether the current name is
				// accepted.
				setImageType(event.widget);
				validateFilename();
			}
		};
		
		png = new Button(imageTypeGroup, SWT.RADIO);
		png.setText(Messages.getString("DocumentationReportConfigPage.png")); //$NON-NLS-1$
		png.addSelectionListener(listener);
		png.setSelection(true);
		
		jpg = new Button(imageTypeGroup, SWT.RADIO);
		jpg.setText(Messages.getString("DocumentationReportConfigPage.jpeg")); //$NON-NLS-1$
		jpg.addSelectionListener(listener);
		
		svg = new Button(imageTypeGroup, SWT.RADIO);
		svg.setText(Messages.getString("DocumentationReportConfigPage.svg")); //$NON-NLS-1$
		svg.addSelectionListener(listener);

		Group sortGroup = new Group(groups, SWT.NONE);
		sortGroup.setLayout(new GridLayout());
		sortGroup.setText(Messages.getString("DocumentationReportConfigPage.sortOrder")); //$NON-NLS-1$
		data = new GridData(SWT.FILL, SWT.FILL, false, true);
		sortGroup.setLayoutData(data);
		
		SelectionAdapter sortListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Maps the three sort buttons to the codes 0, 1 and 2 kept in sortOrder; events
				// from any other widget leave it unchanged.
				if (event.widget == asc)
					sortOrder = 0;
				else if (event.widget == desc)
					sortOrder = 1;
				else if (event.widget == order){
					sortOrder = 2;
				}
			}
		};
		
		asc = new Button(sortGroup, SWT.RADIO);
		asc.setText(Messages.getString("DocumentationReportConfigPage.asc")); //$NON-NLS-1$
		asc.setSelection(true);
		asc.addSelectionListener(sortListener);

		desc = new Button(sortGroup, SWT.RADIO);
		desc.setText(Messages.getString("DocumentationReportConfigPage.desc")); //$NON-NLS-1$
		desc.addSelectionListener(sortListener);
		
		order = new Button(sortGroup, SWT.RADIO);
		order.setText(Messages.getString("DocumentationReportConfigPage.order")); //$NON-NLS-1$
		order.addSelectionListener(sortListener);
		
		
		Group CSSGroup = new Group(parent, SWT.NONE);
		CSSGroup.setLayout(new GridLayout(2, false));
		CSSGroup.setText(Messages.getString("DocumentationReportConfigPage.CSSType")); //$NON-NLS-1$
		data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 3;
		CSSGroup.setLayoutData(data);
		
		SelectionAdapter cssListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only the custom style enables the path field, and getCustomCSSFileName likewise
				// reads that field only while the custom button is selected.
				if (event.widget == defaultCSS){
					cssStyle = CSSStyle.DEFAULT;
					customCSSText.setEnabled(false);
				}else if (event.widget == classicCSS){
					cssStyle = CSSStyle.CLASSIC;
					customCSSText.setEnabled(false);
				}else if (event.widget == customCSS){
					cssStyle = CSSStyle.IMPORTED;
				    customCSSText.setEnabled(true);  
				}
			}
		};
		defaultCSS = new Button(CSSGroup, SWT.RADIO);
		defaultCSS.setText(Messages.getString("DocumentationReportConfigPage.defaultCSS")); //$NON-NLS-1$
		defaultCSS.addSelectionListener(cssListener);
		defaultCSS.setSelection(true);
		data = new GridData(SWT.LEFT,GridData.CENTER,false,false);
		data.horizontalSpan = 2;
		defaultCSS.setLayoutData(data);
		
		
		classicCSS= new Button(CSSGroup, SWT.RADIO);
		classicCSS.setText(Messages.getString("DocumentationReportConfigPage.classicCSS")); //$NON-NLS-1$
		classicCSS.addSelectionListener(cssListener);
		data = new GridData(SWT.LEFT,GridData.CENTER,false,false);
		data.horizontalSpan = 2;
		classicCSS.setLayoutData(data);
		
		
		customCSS= new Button(CSSGroup, SWT.RADIO);
		customCSS.setText(Messages.getString("DocumentationReportConfigPage.customCSS")); //$NON-NLS-1$
		customCSS.addSelectionListener(cssListener);
		data = new GridData(SWT.FILL,GridData.CENTER,false,false);
		customCSS.setLayoutData(data);
		
		customCSSText = new Text(CSSGroup, SWT.BORDER);
		// The field starts with a help text rather than a path; if the custom style is chosen
		// without editing it, getCustomCSSFileName returns that text.
		customCSSText.setText(Messages.getString("DocumentationReportConfigPage.customCSS.help"));
		customCSSText.setToolTipText(Messages.getString("DocumentationReportConfigPage.customCSS.tooltip"));
		customCSSText.setEnabled(false);
		data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		customCSSText.setLayoutData(data);
		
		Label dir = new Label(parent, SWT.NONE);
		dir.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
		dir.setText(Messages.getString("DocumentationReportConfigPage.directory")); //$NON-NLS-1$
		directoryText = new Text(parent, SWT.BORDER);
		data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		directoryText.setLayoutData(data);
		// The output directory defaults to the user's home directory, taken from the JVM system
		// property.
		directoryText.setText(System.getProperty("user.home")); //$NON-NLS-1$
		
		Button browseButton = new Button(parent, SWT.NONE);
		browseButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		browseButton.setText(Messages.getString("DocumentationReportConfigPage.browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// The directory dialog is parented on a newly created Shell on the same
					// display as the browse button.
					Shell shell = new Shell(((Button)e.getSource()).getParent().getDisplay());
					DirectoryDialog fileDialog = new DirectoryDialog(shell);
					fileDialog.setFilterPath(directoryText.getText());
					fileDialog.setText(Messages.getString("DocumentationReportConfigPage.fileDialogTitle")); //$NON-NLS-1$
					fileDialog.setMessage(Messages.getString("DocumentationReportConfigPage.fileDialogMessage")); //$NON-NLS-1$
					
					// open blocks until the dialog closes and returns null on cancel, in which
					// case the directory field keeps its previous text.
					String directory = fileDialog.open();
					fileDialog.getParent().pack();
					if (directory != null) {
						directoryText.setText(directory);
					}						
				}
        	
        });
						
		// The page's control is the parent composite passed in, not a new child composite.
		super.setControl(parent);
	}
	
	/**
	 * Returns false and marks the page incomplete when the name is empty, or when SVG is chosen
	 * and Punycode encoding changes the name. If the name widget is null or disposed, or the
	 * encoder throws ParseException, it falls through to clearing the error and completing the
	 * page.
	 */
	private boolean validateFilename(){
		if (reportNameText != null && !reportNameText.isDisposed()) {
			String name = reportNameText.getText();
			if(name == null || name.equals("")) { //$NON-NLS-1$
				setErrorMessage(Messages.getString("DocumentationReportConfigPage.emptyReportnameErrorMsg")); //$NON-NLS-1$
				setPageComplete(false);
				return false;
			}
			if(imageType.equals(HtmlWriter.SVG)) {
				PunycodeCoder coder = new PunycodeCoder();
				coder.setJavaMode(true);	
				try {
					String encodedStr = coder.encode(name);
					if(!name.equals(encodedStr)) {
						setErrorMessage(Messages.getString("DocumentationReportConfigPage.NonAsciiSVGNameErrorMsg")); //$NON-NLS-1$
						setPageComplete(false);
						return false;
					}
				} catch (ParseException ex) { }
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
	
	protected void setImageType(Widget widget) {
		// Only the three image buttons change imageType; any other widget leaves the current value
		// in place.
		if (widget == jpg)
			imageType = HtmlWriter.JPEG;
		else if (widget == png)
			imageType = HtmlWriter.PNG;
		else if (widget == svg)
			imageType = HtmlWriter.SVG;
	}
	
	public String getCustomCSSFileName() {
		// Returns the field's text only while the custom button is selected and both widgets are
		// still alive; otherwise it returns an empty string, which generate passes on to the
		// reporter.
		if (!customCSS.isDisposed() && customCSS.getSelection() &&
			(customCSSText != null && !customCSSText.isDisposed()))
			return customCSSText.getText();
		else
			return ""; //$NON-NLS-1$
	}

	public CSSStyle getCSSStyle() {
		return cssStyle;
	}
	
	public String getFileName() {
		// Built from the live widgets on each call: directory "/home/u" and name "Claims" give
		// "/home/u/Claims.html". The extension is always appended, so a typed "Claims.html"
		// becomes "Claims.html.html", whereas dispose keeps an existing .html or .htm.
		if (directoryText.getText() != null && reportNameText.getText()!= null)
			return directoryText.getText() + File.separator + reportNameText.getText() + ".html"; //$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

	
	public boolean canGenerate () {
		// An empty file name stops generation without showing any dialog.
		if (!getFileName().equals("")) { //$NON-NLS-1$
			File file = new File(getFileName());

			// Try to create a new file at the given location
			try {
				// createNewFile tests and creates in one step: true means a new empty file now
				// exists at the path, false means something was already there, which leads to the
				// overwrite confirmation.
				if (file.createNewFile()) {
					// File did not exist prior to this method being called
					return true;
				} else {
					// File already exists on the file system. The user must
					// confirm that they want it overwritten.
					boolean okToContinue =
							MessageDialog.openConfirm(
								getShell(),
								getTitle(),
								Messages.getString("DocumentationReportConfigPage.fileExistsOverwriteMsg", //$NON-NLS-1$
									new Object[] { getFileName() }));
					
					if (!okToContinue) {
						// The user has decided not to overwrite the file,
						// so return false to cancel finishing the wizard
						return false;
					} else {
						// The user has decided that they want to overwrite
						// the file, so return true to continue finishing
						// the wizard. The file does not need to be created
						// at this point because it already exists.
						return true;
					}
				}
			} catch (IOException e) {
				// On an I/O failure, such as a missing directory, the user sees the path and the
				// exception message, and generation is refused.
				MessageDialog.openError(
					getShell(),
					getTitle(),
					Messages.getString("DocumentationReportConfigPage.cannotCreateFile", //$NON-NLS-1$
						new Object[] { getFileName(), e.getLocalizedMessage() }));
				e.printStackTrace();
				return false;
			}		
		} else
			//file name is empty
			return false;
	}
	
	public boolean generate () {
		// canGenerate must run first: it may create the file or ask the user, and a refusal there
		// returns false before any reporter is built.
		if (canGenerate()) {
			DocumentationGenerator docGenerator =  new DocumentationGenerator();
			docGenerator.setBpd(getBpd());
			// Both the editor and bpd are passed, and either may be null depending on how the page
			// was set up. All settings are pushed into the reporter before generateFile writes to
			// the path.
			ProcessReporter reporter = docGenerator.getGenerator(DocumentationGenerator.HTML,editor,getBpd());
			reporter.setImageType(imageType);
			reporter.setSortOrder(sortOrder);
			reporter.setCSSStyle(getCSSStyle());
			reporter.setCustomCSSFile(getCustomCSSFileName());
			reporter.generateFile(getFileName());
		} else
			return false;
		
		// Returns true once generateFile has been called; the File it returns is not checked.
		return true;
	}
	
	@Override
	public void dispose() {
		// Widget contents are copied before super.dispose so they stay available through the
		// getters afterwards. Example: directory "/home/u" and name "Claims" give reportName
		// "/home/u/Claims.html", and a name already ending in .htm keeps that extension.
		reportName = reportNameText.getText();
		if((reportName!=null) && !reportName.endsWith(".html") && !reportName.endsWith(".htm"))
			reportName += ".html";
		reportName =directoryText.getText()+File.separator+reportName;
		
		// getImgName reads the reportName just built, so this call must stay after the path is
		// assembled.
		imageName = getImgName();
		
		// cssName is updated only when the custom style was active; otherwise it keeps its earlier
		// value, which is null unless setCssName was called.
		if(customCSSText.isEnabled())
			cssName = customCSSText.getText();
		
		super.dispose();
	}

	public String getImgName(){
		// Requires reportName to be set first, by dispose or setReportName; it also stores its
		// result in the imageName field. A trailing .html or .htm is stripped and the image type
		// constant appended, so "/home/u/Claims.html" with PNG becomes "/home/u/Claims" followed
		// by HtmlWriter.PNG.
		imageName = reportName;
		
		if(imageName.endsWith(".html"))
			imageName = imageName.substring(0, imageName.lastIndexOf(".html"));
		else if(imageName.endsWith(".htm"))
			imageName = imageName.substring(0, imageName.lastIndexOf(".htm"));
		
		// Comparison is by reference against the HtmlWriter constants that setImageType(Widget)
		// assigns; a value not identical to one of them gets no suffix.
		if (imageType == HtmlWriter.SVG){
			imageName += HtmlWriter.SVG;
		}
		else if (imageType == HtmlWriter.JPEG){
			imageName += HtmlWriter.JPEG;
		}
		else if (imageType == HtmlWriter.PNG){
			imageName += HtmlWriter.PNG;
		}
		
		return imageName;
	}

	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getCssName() {
		return cssName;
	}
	public void setCssName(String cssName) {
		this.cssName = cssName;
	}

	public String getImageType() {
		return imageType;
	}


	/**
	 * Sets the format directly, without updating the radio buttons or rerunning validation.
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}


	public IBusinessProcessDiagram getBpd() {
		return bpd;
	}


	public void setBpd(IBusinessProcessDiagram bpd) {
		this.bpd = bpd;
	}

}
