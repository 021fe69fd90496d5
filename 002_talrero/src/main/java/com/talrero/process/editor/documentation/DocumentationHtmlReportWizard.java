/*
 * One-page wizard that generates the process documentation and then opens the generated file in a
 * workbench browser. performFinish first asks the page to generate the report. It then reads the
 * Eclipse web-browser preference XML to find the selected browser, and escapes spaces in the path
 * for external browsers. Any failure while reading that preference is swallowed, so the unescaped
 * file name is used. The getters delegate to the page and need addPages to have run.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.model.IBusinessProcessDiagram;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Wizard class for editor documentation
 */
public class DocumentationHtmlReportWizard extends Wizard {
	private DocumentationReportConfigPage mainPage;
	private IEditorPart editor;
	
	
	private IBusinessProcessDiagram bpd = null;

	public DocumentationHtmlReportWizard(IEditorPart editor) {
		super();
		this.editor = editor;
	}

	public void addPages(){
		super.addPages();
		mainPage = new DocumentationReportConfigPage (editor);
		addPage(mainPage);
	}

	/**
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// When generation fails, nothing is opened and false is returned, which keeps the wizard
		// open.
		boolean generated = mainPage.generate();
		if (generated) {
			String fileName = mainPage.getFileName();
			try {
			    String prefXml =
			        Platform.getPreferencesService().getString(
			            "org.eclipse.ui.browser",
			            "browsers",
			            null, null);
		        
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // With this feature set, any DOCTYPE in the preference string makes parsing throw,
		        // and the catch below leaves fileName unchanged.
		        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        DocumentBuilder builder;
		        Document doc;
		        builder = factory.newDocumentBuilder();
		        doc = builder.parse(new InputSource(new StringReader(prefXml)));
		        // Find the currently selected browser
		        Element root = doc.getDocumentElement();
		        if (root.getNodeName().equals("web-browsers") ) {
		            String browserChoice = root.getAttribute("current");
		            // "current" is taken as an index into the element children; a value that is
		            // not a number throws and is swallowed by the catch.
		            int choice = (new Integer(browserChoice)).intValue();
		            
		            // Index 0 is skipped, so the first listed browser never gets its path escaped.
		            if (choice > 0) {
					    int i = 0;
					    for (int j=0; j<root.getChildNodes().getLength(); j++) {
					        Node child = root.getChildNodes().item(j);
					        if (child.getNodeType() == Node.ELEMENT_NODE) {
					            // i counts only element nodes, skipping whitespace text nodes. For
					            // example, current="2" matches the third element child.
					            if (choice ==  i++) {
					            	if(child.getNodeName().equals("external")){
					            		String extBrowser = ((Element)child).getAttribute("name");
					            		if(!extBrowser.equals("Internet Explorer")){
					            			// Every space is replaced, e.g. "my report.html"
					            			// becomes "my%20report.html", for external browsers
					            			// not named "Internet Explorer".
					            			fileName = mainPage.getFileName().replaceAll(" ", "%20");
					            		}
					            	}
					                break;
					            }
					        }
					    }
					}
			    }
			}
			catch (Exception e) {
			}
						
			try {
			    URL fileUrl;
				// Builds a file URL with no host from the possibly escaped path. Failures to build
				// or open it are ignored, and the wizard still reports success.
				fileUrl = new URL("file", null, fileName);
				PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null).openURL(fileUrl);
			} catch (MalformedURLException e) {
			} catch (PartInitException e) {
			}
		}
		return generated;
	}

	public String getReportFile() {
		return mainPage.getReportName();
	}

	public String getCSSFile() {
		return mainPage.getCssName();
	}

	public String getImageName() {
		return mainPage.getImgName();
	}


}
