/*
 * Static helpers for the process editor. One group finds GEF edit parts by model uid to select,
 * highlight or decorate steps with debug and breakpoint icons, and another places boundary events
 * and picks connection anchors. Type helpers resolve the QName of a data field or expression
 * operand by walking IS document structures, and cache each ServerDoc and TN document wrapper in
 * maps kept on the IBusinessProcessDiagram, so repeated lookups skip the server. Other helpers
 * load diagrams from the workspace, open editors and perspectives, toggle workbench activities,
 * convert intermediate receive and publish steps into invoke steps, and read label fonts and
 * colors from the plugin preference store. The only mutable static state is calledByDebugger,
 * which suppresses setCurrentProcessDirty while it is set.
 */
package com.talrero.process.editor.utils;

import com.softwareag.is.core.logicalservers.LogicalServer;
import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.softwareag.is.ui.editor.utils.OpenAssetEditorUtils;
import com.softwareag.is.ui.navigator.NavigatorHelper;
import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.softwareag.process.common.model.ILink.Terminal;
import com.softwareag.process.common.model.INode;
import com.talrero.core.util.StringUtils;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.IXmlColor;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.core.xml.XmlColor;
import com.talrero.expression.IExpression;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.ISConnectionUtil;
import com.talrero.process.connection.is.IntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.connection.is.ServerDoc;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.dialogs.ISNamespaceTree;
import com.talrero.process.editor.figures.AbstractStepPart;
import com.talrero.process.editor.figures.StepConnectionAnchor;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EmptyFileBpdSerializationException;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IFontStyle;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeReceiveStep;
import com.talrero.process.model.IInvokeSendStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.ILabelLayout;
import com.talrero.process.model.ILogicalDataItem;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOrnamented;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IPublishStep;
import com.talrero.process.model.IReceiveStep;
import com.talrero.process.model.IReplyStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITnDocWrapper;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.IUid;
import com.talrero.process.model.IUidAble;
import com.talrero.process.model.IWmExpression;
import com.talrero.process.model.IWmExpression.IWmExpressionRow;
import com.talrero.process.model.ProcessIDUtil;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSOperation;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.ide.IDE;

/**
 * Every member is static and the class keeps no instance state, so it is only used through the
 * class name.
 */
public class ProcessEditorUtils {
	/**
	 * Prefix removed by getEDAEventDestinationName; only its length is used there, to decide how
	 * many leading characters of an event name are cut off.
	 */
	public static String EDA_NAMESPACE = "http://namespaces.softwareag.com/EDA";
	
	private static String STEP_STATUS_DONE = "status_completed.gif";
	private static String STEP_STATUS_ELIGIBLE = "Icon_StatusColumn.gif";
	/**
	 * Separator between the four parts of the ServerDoc cache keys built by getServerDoc and
	 * makeServerDocKey.
	 */
	public static final String PIPE = "|";
	/**
	 * Joins namespace and local part in formatQNameType; getQNameFromString splits on the same
	 * character, at its last occurrence.
	 */
	public static final String COLON = ":";
	/**
	 * Separates the levels of a member path such as item/itemname when lookupFieldType and
	 * getDataTypeWithDynamicLookup tokenize it.
	 */
	public static final String FIELD_PATH_SEPARATOR = "/";
	
	public static final String DEBUG_STATUS_HIDE = "HideDebugStatus";
	public static final String DEBUG_STATUS_SHOW = "ShowDebugStatus";
	public static final String DEBUG_STATUS_CLEAR = "ClearDebugStatus";

	
	/**
	 * Shared by every caller and thread. While it is true, setCurrentProcessDirty does nothing, so
	 * model changes made for the debugger do not mark the active editor dirty. It is changed only
	 * through setCalledByDebugger, and nothing in this class resets it.
	 */
	private static boolean calledByDebugger = false;

	/**
	 * Selects the edit parts whose model uid value matches one of the comma-separated ids in
	 * modelUid. The registry is keyed by model object, so each key is tested for IUidAble and
	 * compared by getUid().getValue(), and the scan for one id stops at its first match. The first
	 * id in the list replaces the selection and later ids append to it, so "a,b" leaves both
	 * selected. If the first id matches nothing, the later ones are appended to whatever was
	 * already selected.
	 */
	public static void selectStep(String modelUid, GraphicalViewer graphicalViewer) {
	
        if (modelUid == null) return;
        String[] idList = modelUid.split(",");
        if (idList == null) {
        	idList = new String[1];
        	idList[0] = modelUid;
        }
        for(int j = 0; j < idList.length; j++) {
        	String id = idList[j];
	        Map editPartRegistry = graphicalViewer.getEditPartRegistry();
	        Iterator iteratorOnKeys = editPartRegistry.keySet().iterator();
	        boolean found = false;
	        while(iteratorOnKeys.hasNext() && !found) {
	        	Object uidPart = null;
	            uidPart = iteratorOnKeys.next();
	            if ((uidPart instanceof IUidAble) && (uidPart != null) && (uidPart instanceof IUidAble)) {
		                if (((IUidAble) uidPart).getUid() != null) {
		                    String elementID = ((IUidAble) uidPart).getUid().getValue();
		                    if (elementID.equals(id)) {
		                        found = true;
		                        AbstractEditPart  editPart =  (AbstractEditPart) editPartRegistry.get(uidPart);
		                        if (j == 0)
		                           graphicalViewer.select(editPart);
		                        else
		                        	graphicalViewer.appendSelection(editPart);
		                    }
		                }
	            	}
	        	}
	        }
     }


	/**
	 * Counterpart of selectStep: parses the same comma-separated ids, compares them in the same
	 * way and stops at the first match per id. It removes each matching edit part from the
	 * selection and leaves other selected parts alone.
	 */
	public static void deselectStep(String modelUid, GraphicalViewer graphicalViewer)
	{
        if (modelUid == null) return;
        
        String[] idList = modelUid.split(",");
        if (idList == null) {
        	idList = new String[1];
        	idList[0] = modelUid;
        }
        for(int j = 0; j < idList.length; j++) {
        	String id = idList[j];
	        Map editPartRegistry = graphicalViewer.getEditPartRegistry();
	        Iterator iteratorOnKeys = editPartRegistry.keySet().iterator();
	        boolean found = false;
	        while(iteratorOnKeys.hasNext() && !found) {
	        	Object uidPart = null;
	            uidPart = iteratorOnKeys.next();
	            if ((uidPart instanceof IUidAble) && (uidPart != null) && (uidPart instanceof IUidAble)) {
		                if (((IUidAble) uidPart).getUid() != null) {
		                    String elementID = ((IUidAble) uidPart).getUid().getValue();
		                    if (elementID.equals(id)) {
		                        found = true;
		                        AbstractEditPart  editPart =  (AbstractEditPart) editPartRegistry.get(uidPart);
		                        graphicalViewer.deselect(editPart);
		                    }
		                }
	            	}
	        	}
	        }
	}
	
	/* 
	 * Highlights the step part whose model uid matches modelUid
	*/
	public static void highlightStep(String modelUid, GraphicalViewer graphicalViewer)
	{
        if (modelUid == null) return;
        
        // Unlike selectStep, only AbstractStepPart edit parts are considered and the uid is
        // compared through toString(). Every matching part is highlighted, not just the first.
        for (Object ep : graphicalViewer.getEditPartRegistry().values()) {
            if (ep != null && ep instanceof AbstractStepPart) {
                AbstractStepPart stepPart = (AbstractStepPart) ep;
                
                if (stepPart.getStepModel().getUid().toString().equals(modelUid)) {
                    stepPart.highlightStep();
                }
            }
        }
	}
	
	/**
	 * Puts imgDesc on every step part whose uid string equals stepId as its debug status
	 * decoration. clearDebugStatusIcons removes it from all step parts by passing false and null.
	 */
	public static void addStepStatusIcons(String stepId, GraphicalViewer graphicalViewer, ImageDescriptor imgDesc) {
		
        if (stepId == null) return;
		
        for (Object ep : graphicalViewer.getEditPartRegistry().values()) {
            if (ep != null && ep instanceof AbstractStepPart) {
            	AbstractStepPart stepPart = (AbstractStepPart) ep;
            	if (stepPart.getStepModel().getUid().toString().equals(stepId)) {
            		stepPart.addDebugStatusFigure(true, imgDesc);
            	}
            }
        }
	}

	/**
	 * Matches step parts in the same way as addStepStatusIcons but sets the breakpoint decoration.
	 * clearBreakpointIcon undoes it for one step, and clearDebugBreakpointIcons for all.
	 */
	public static void addBreakpointIcons(String stepId, GraphicalViewer graphicalViewer, ImageDescriptor imgDesc) {
		
        if (stepId == null) return;
		
        for (Object ep : graphicalViewer.getEditPartRegistry().values()) {
            if (ep != null && ep instanceof AbstractStepPart) {
            	AbstractStepPart stepPart = (AbstractStepPart) ep;
            	if (stepPart.getStepModel().getUid().toString().equals(stepId)) {
            		stepPart.addBreakpointFigure(true, imgDesc);
            	}
            }
        }
	}
	
	/**
	 * Calls the same addBreakpointFigure with false and no image, which removes the breakpoint
	 * decoration from each matching step part.
	 */
	public static void clearBreakpointIcon(String stepId, GraphicalViewer graphicalViewer) {
		
        if (stepId == null) return;
		
        for (Object ep : graphicalViewer.getEditPartRegistry().values()) {
            if (ep != null && ep instanceof AbstractStepPart) {
            	AbstractStepPart stepPart = (AbstractStepPart) ep;
            	if (stepPart.getStepModel().getUid().toString().equals(stepId)) {
            		stepPart.addBreakpointFigure(false, null);
            	}
            }
        }
	}

	

	/**
	 * Clears the debug status decoration on every step part in the viewer; a null viewer is
	 * ignored.
	 */
	public static void clearDebugStatusIcons(GraphicalViewer viewer) {
		if (viewer != null){
	        for (Object ep : viewer.getEditPartRegistry().values()) {
	            if (ep != null && ep instanceof AbstractStepPart) {
	            	AbstractStepPart stepPart = (AbstractStepPart) ep;
	        		stepPart.addDebugStatusFigure(false, null);
	            }
	        }
		}
	}

	/**
	 * Clears the breakpoint decoration on every step part in the viewer; a null viewer is ignored.
	 */
	public static void clearDebugBreakpointIcons(GraphicalViewer viewer) {
		if (viewer != null){
	        for (Object ep : viewer.getEditPartRegistry().values()) {
	            if (ep != null && ep instanceof AbstractStepPart) {
	            	AbstractStepPart stepPart = (AbstractStepPart) ep;
	        		stepPart.addBreakpointFigure(false, null);
	            }
	        }
		}
	}

	/**
	 * Returns null when the model has no IUidAble uid. For a step whose parent container step is
	 * collapsed, the container's uid value is returned in place of the step's own.
	 */
	public static String getSelectStepId(Object model) {
		
        // A UID that represent the selected step
        String id = null;
        IUidAble uidModel = null;
		if (model instanceof IUidAble && ((IUidAble)model).getUid() != null) {
			uidModel = ((IUidAble)model);
			id = uidModel.getUid().getValue();
			if(model instanceof IStep) {
				IStep step = (IStep)model;
				IContainer container = step.getParentContainer();
				if (container != null) {
					IContainerStep containerStep = ((IContainerStep)container);
					if (containerStep.isCollapsed()) {
						id = containerStep.getUid().getValue();
					}
				}
			}

		}
		return id;
	}
	
	/*
	 * Looks up logical servers by name and returns the IS client
	 */
	public static IntegrationServerClient getISClientByLogicalServer(
			String logicalServer) {
		// Whether the connection may prompt for credentials is decided by shouldConnectWithPrompt,
		// which turns prompting off for the generator application and for config-file runs.
		return ISConnectionUtil.getISClientByLogicalServer(logicalServer, shouldConnectWithPrompt());
	}
	
	/**
	 * Gets a qualified name string for a QName type
	 * @param fieldType The QName from the type
	 * @return a String in the format of namespace:localPart, the local part for TN documents, or blank ("")
	 */
	public static String formatQNameType(QName fieldType) {

		if (fieldType == null) return "";
		
		// There are three outcomes. An IS document type with both a namespace and a local part
		// becomes namespace:localPart, so a QName with namespace "a.b" and local part "docX" gives
		// "a.b:docX". A type in the TnDoc namespace gives only its local part. Anything else gives
		// an empty string, while an IS document type that lacks either part keeps
		// QName.toString().
		String recordRefQualifiedName = fieldType.toString();
		if (WmISTypes.isISDocumentType(fieldType)) {
			if ((fieldType.getNamespaceURI() != null && !fieldType.getNamespaceURI().equals("")) && (fieldType.getLocalPart() != null && !fieldType.getLocalPart().equals(""))) {
				recordRefQualifiedName = fieldType.getNamespaceURI() + COLON + fieldType.getLocalPart();
			}
		} else if (fieldType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
			recordRefQualifiedName = fieldType.getLocalPart();
		} else {
			recordRefQualifiedName = "";
		}
		return recordRefQualifiedName;
	}
	
	/**
	 * Reverses the namespace:localPart form by splitting at the last colon: "a.b:docX" gives
	 * namespace "a.b" and local part "docX", and "x:y:z" gives namespace "x:y". A value with no
	 * colon, or whose only colon is its first character, becomes a local part with no namespace.
	 * Null or empty input returns null.
	 */
	public static QName getQNameFromString(String value) {
		QName qName = null;
		if (StringUtils.neitherNullNorEmpty(value)) {

			if (value.lastIndexOf(':') > 0) {
				String namespace = value.substring(0,value.lastIndexOf(':'));
				String localPart = value.substring(value.lastIndexOf(':') + 1);
				qName = new QName(namespace, localPart);
			} else {
				qName = new QName(value);
			}
		}
		return qName;
	}
	
	/**
	 * return the field type of specified datamodel
	 * @return the QName of the field type
	 */
	public static QName lookupFieldType(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, String logicalServer) {
		
		// A type already stored on the wrapper is returned and no server lookup happens. Past this
		// check dmWrapper is dereferenced, so callers must pass a non-null wrapper.
		if (dmWrapper != null && dmWrapper.getFieldType() != null) {
			return dmWrapper.getFieldType();
		}
		
		ILogicalDataItem dm = dmWrapper.getDataItem();
		
		if (dm != null) {
			// check if this is someone specifying a member of a DataModel (the name will not match
			// the expected field name)
			QName fieldType = dm.getType();
			String fieldPath = dmWrapper.getFieldPath();
			// An empty path, or one equal to the item's display name, means the item itself and
			// falls through to its own type. Any other path names a member inside a document. The
			// TN types checked next have fixed member types and return before any server call.
			if (fieldPath != null && (!fieldPath.equals("")) && !dm.getDisplayName().equals(fieldPath)) {
			
			    String recQualName = null;
				if (dm.getType().equals(WmISTypes.TNPROFILE)) {
					return WmISTypes.STRING;
				}
				if ((dm.getType().equals(WmISTypes.TNSENDER)) || (dm.getType().equals(WmISTypes.TNRECEIVER))) {
					return WmISTypes.RECORD; 
				}
				if (dm.getType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
					recQualName = dm.getType().getLocalPart();
				} else if (WmISTypes.isISDocumentType(dm.getType())) {
		        	recQualName = formatQNameType(dm.getType());
				}
				// The client is requested before the empty-name check below, so a connection is
				// attempted even when that check then returns the item's own type.
				IntegrationServerClient isClient = null;
				if (isClient == null) {
					isClient = getISClientByLogicalServer(logicalServer);
				}
				if (recQualName == null || recQualName.equals("")) {
					return dm.getType();
				}

				// getAndCacheServerDoc keys the diagram's cache with the wrapper's field path, so
				// each distinct path is fetched from the server once and later read from bpd's
				// map. A missing document ends the lookup with null.
				ServerDoc serverDoc = getAndCacheServerDoc(dmWrapper, bpd, logicalServer, isClient);
				if (serverDoc == null) {
					return null;
				}
				
				// sample: item/itemname
				StringTokenizer tokenizer = new StringTokenizer(fieldPath, FIELD_PATH_SEPARATOR);
				ServerDoc nestedDoc = serverDoc;
				int count = tokenizer.countTokens();
				while (tokenizer.hasMoreTokens()) {
						final String nextToken = tokenizer.nextToken();
						// lookup field, if this is the last field in the path retrieved the field type
						if (count == 1) {
							fieldType = getFieldTypeByFieldName(nestedDoc, nextToken);
							break;
						}
						// otherwise lookup nested serverdoc
						try {
							// A failing nested lookup is ignored and nestedDoc stays at the
							// current level, so the remaining segments are resolved against that
							// level.
							nestedDoc = nestedDoc.getNestedDoc(nextToken);
						} catch (Exception e) {
						}
						count--;
					}
			} 
			// For a top-level path this is still dm.getType(); for a member path it is what
			// getFieldTypeByFieldName returned for the last segment.
			return fieldType;
		}
		return null;
	}
	
	/**
	 * return the field type of specified datamodel
	 * @param row The expression row in question
	 * @param whichSide left or right as a string
	 * @return the QName of the field type
	 */
	public static QName getDataTypeWithDynamicLookup(IWmExpressionRow row, String whichSide, IBusinessProcessDiagram bpd, String logicalServer) {
		// Any value other than "left" selects the right side. The row's stored type works as a
		// cache: when it is non-null no lookup happens, and otherwise the resolved type, null
		// included, is written back into the row at the end.
		boolean leftSide = whichSide.equals("left");
		QName fieldType = leftSide ? row.getLeftType() : row.getRightType();
		if (fieldType == null) {		
			ILogicalDataItem operand = null;
			if (leftSide) {
				operand = row.getLeftOperand();
			} else if (row.getRightOperand() != null && row.getRightOperand() instanceof ILogicalDataItem){
				operand = (ILogicalDataItem) row.getRightOperand();
			}
			String fieldPath = leftSide ? row.getLeftFieldPath() : row.getRightFieldPath();
			if (operand != null) {
				// check if this is someone specifying a member of a DataModel (the name will not match
				// the expected field name).  If it is an expected field name (top level), simply 
				// return the type
				
			    if (fieldPath != null && (!fieldPath.equals("")) && !operand.getDisplayName().equals(fieldPath)) {
					
				    String recQualName = null;
					// Uses the same member-path rules as lookupFieldType: members of a TN profile
					// are strings, and members of a TN sender or receiver are records, without
					// contacting the server.
					if (operand.getType().equals(WmISTypes.TNPROFILE)) {
						return WmISTypes.STRING;
					}
					if ((operand.getType().equals(WmISTypes.TNSENDER)) || (operand.getType().equals(WmISTypes.TNRECEIVER))) {
						return WmISTypes.RECORD; 
					}
					if (operand.getType().getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) {
						recQualName = operand.getType().getLocalPart();
					} else if (WmISTypes.isISDocumentType(operand.getType())) {
			        	recQualName = formatQNameType(operand.getType());
					}
					if (recQualName != null && !recQualName.equals("")) {
						// Goes straight to getServerDoc with the operand's type, so the cache key
						// is logicalServer|recQualName|fieldPath|type. The IS client is requested
						// on every call that reaches this line.
						ServerDoc serverDoc = getServerDoc(recQualName, logicalServer, fieldPath, operand.getType(), bpd, getISClientByLogicalServer(logicalServer));
						if (serverDoc == null) {
							return null;
						}
						
						// sample: item/itemname
						StringTokenizer tokenizer = new StringTokenizer(fieldPath, FIELD_PATH_SEPARATOR);
						ServerDoc nestedDoc = serverDoc;
						int count = tokenizer.countTokens();
						// Trace for "a/b/c": count is 3, "a" and "b" descend two nested levels,
						// and "c" is looked up as a field of the innermost document.
						while (tokenizer.hasMoreTokens()) {
								final String nextToken = tokenizer.nextToken();
								// lookup field, if this is the last field in the path retrieved the field type
								if (count == 1) {
									fieldType = getFieldTypeByFieldName(nestedDoc, nextToken);
									break;
								}
								// otherwise lookup nested serverdoc
								try {
									nestedDoc = nestedDoc.getNestedDoc(nextToken);
								} catch (Exception e) {
								}
								count--;
							}
					} else {
						// A member path on a type that is neither a TN document nor an IS document
						// falls back to the operand's own type.
						fieldType = operand.getType();
					}
				} else {
					fieldType = operand.getType();
				}
			}
		}
		// Storing the result on the row lets later calls for the same side return at once. A null
		// result is stored as well, so such rows are looked up again on the next call.
		if (leftSide) {
			row.setLeftType(fieldType);
		} else {
			row.setRightType(fieldType);
		}
		return fieldType;
	}
	
	/**
	 * return the field type of specified datamodel
	 * @return the QName of the field type
	 */
	public static QName getFieldTypeByFieldName(ServerDoc serverDoc, String fieldName) {
		// Turns the short IS type code that the document reports for the field into a QName
		// through WmISTypes.forISTypeShort; a null document gives null.
		if (serverDoc == null) {
			return null;
		}
		return WmISTypes.forISTypeShort(serverDoc.getFieldType(fieldName));
	}
	
	/*
	 * Looks up a serverDoc first against the cache then goes against the
	 * IS if necessary
	 * @returns null if not found
	 */
	public static ServerDoc getServerDoc(String recQualName, String logicalServer, String fieldpath, QName dataType, IBusinessProcessDiagram bpd, IIntegrationServerClient isClient) {
		// Key example: server "LS1", record "a.b:docX", path "item/itemname" and a type with
		// namespace "ns" and local part "doc" give "LS1|a.b:docX|item/itemname|{ns}doc", because
		// QName.toString() writes {namespace}local. The same record reached through a different
		// path gets its own key and its own fetch.
		ServerDoc serverDoc = null;
		String serverDocKey = logicalServer + PIPE + recQualName + PIPE + fieldpath + PIPE + dataType;
		// Without a diagram there is no cache, and null is returned without contacting the server.
		if (bpd != null) {
			if (!bpd.getCachedServerDocs().containsKey(serverDocKey)) {
				if (recQualName == null || recQualName.equals("")) {
					return null;
				}
				try {
					if (isClient == null) {
						return null;
					}
					// The server is asked with the short IS type code of dataType and the
					// qualified record name. The result is cached before returning, so a second
					// call with the same key reads the map.
					serverDoc = isClient.getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName);
					bpd.addServerDocToCache(serverDocKey, serverDoc);
					
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				serverDoc = (ServerDoc) bpd.getCachedServerDocs().get(serverDocKey);
			} 
		}
		return serverDoc;
	}
	
	/**
	 * Constructs and returns the key for loading serverdoc from cache for a given logical server and dmwrapper object
	 */
	public static String makeServerDocKey(String logicalServer, IDataItemWrapper dmWrapper) {
		// Uses the same four-part key format as getServerDoc. The record name comes from the field
		// type when that is an IS document type, and otherwise from the data item's type. The path
		// falls back to the field name when the field path is null or empty, and a null wrapper
		// gives an empty key.
		String serverDocKey = "";
		if (dmWrapper != null) {
			final String recQualName = formatQNameType(WmISTypes.isISDocumentType(dmWrapper.getFieldType()) ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType());
			final String fieldPath = StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath()) ? dmWrapper.getFieldPath() : dmWrapper.getFieldName();
			final QName dataType = dmWrapper.getFieldType() != null ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType();
			serverDocKey = logicalServer + PIPE + recQualName + PIPE + fieldPath + PIPE + dataType;
		}
		return serverDocKey;
	}
	
	/*
	 * Looks up a serverDoc first against the cache then goes against the
	 * IS if necessary
	 */
	public static ServerDoc getAndCacheServerDoc(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, String logicalServer, IntegrationServerClient isClient) {
		// Derives the data type and record name the same way as makeServerDocKey but passes the
		// field path as it is, then leaves fetching and caching to getServerDoc. When the wrapper
		// has no field type it must have a data item, because its type is read here.
		final QName dataType = dmWrapper.getFieldType() != null ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType();
		final String recQualName = formatQNameType(WmISTypes.isISDocumentType(dmWrapper.getFieldType()) ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType());
		return getServerDoc(recQualName, logicalServer, dmWrapper.getFieldPath(), dataType, bpd, isClient);
	}
	
	/*
	 * Returns the server doc from the cache attached to the BPD. If it is not cached yet,
	 * it is loaded through the supplied IS client (or from the parent doc for records) and cached.
	 */
	public static ServerDoc getCachedServerDocNoReconnect(IDataItemWrapper dmWrapper, IBusinessProcessDiagram bpd, String logicalServer, IntegrationServerClient isClient) {
		// A routine to return IS server doc for a data item from the cache attached to a BPD.
		ServerDoc serverDoc = null;
		try {
			// Uses only the client passed in and never asks for a new connection; without one it
			// returns null at once.
			if (isClient == null) return null;

			final QName dataType = dmWrapper.getFieldType() != null ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType();
			final String recQualName = formatQNameType(WmISTypes.isISDocumentType(dmWrapper.getFieldType()) ? dmWrapper.getFieldType() : dmWrapper.getDataItem().getType());
		
			// The key comes from makeServerDocKey, so a wrapper without a field path is keyed by
			// its field name.
			final String serverDocKey = makeServerDocKey(logicalServer, dmWrapper);
			if (bpd != null) {
				if (!bpd.getCachedServerDocs().containsKey(serverDocKey)) {
					// A record field is not fetched on its own. The parent wrapper's document is
					// resolved first and the nested document named by this field is taken from it.
					// The parent must itself be a data item wrapper; any failure here is printed
					// and leaves serverDoc null.
					if (dataType.equals(WmISTypes.RECORD)) {
						try {
							IDataItemWrapper parent = (IDataItemWrapper) dmWrapper.getParent();
							final QName parentDataType = parent.getFieldType() != null ? parent.getFieldType() : parent.getDataItem().getType();
							final String parentRecQualName = formatQNameType(WmISTypes.isISDocumentType(parent.getFieldType()) ? parent.getFieldType() : parent.getDataItem().getType());
							
							ServerDoc parentDoc = ProcessEditorUtils.getServerDoc(parentRecQualName, logicalServer, parent.getFieldPath(), parentDataType, bpd, isClient);
							// Pull its nest doc
							if (parentDoc != null) serverDoc = parentDoc.getNestedDoc(dmWrapper.getFieldName());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						if (recQualName != null && !recQualName.equals("")) {
							serverDoc = isClient.getServerDoc(WmISTypes.getISTypeShort(dataType), recQualName);
						}
					}
					// Only a found document is cached, so a miss leads to a fresh attempt on the
					// next call.
					if (serverDoc != null) bpd.addServerDocToCache(serverDocKey, serverDoc);
				} else {
					serverDoc = (ServerDoc) bpd.getCachedServerDocs().get(serverDocKey);
				}
			}
			if (serverDoc != null) {
				return serverDoc;
			} else {
				// Removing the key drops any entry stored under it, so the next call goes back to
				// the client instead of reading the cache.
				bpd.getCachedServerDocs().remove(serverDocKey);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverDoc;
	}
	
	/**
	 * Returns the cached TnDoc wrapper object for the given type
	 */
	public static ITnDocWrapper getAndCacheTnDoc(QName docType, String logicalServer, IBusinessProcessDiagram bpd) {
		// Only reads the TN cache; entries are put there by loadTnDocFromIS. It applies only to
		// types in the TnDoc namespace other than TNPARTICIPANTS. The key is the logical server
		// joined to the local part with no separator, the same shape as the logicalServer +
		// tnDocID key used when loading, so server "LS1" and local part "ABC" look up "LS1ABC". A
		// miss or any other type returns null.
		if (docType != null && (docType.getNamespaceURI().equals("http://talrero.com/bpm/TnDoc/2006")) && !docType.equals(WmISTypes.TNPARTICIPANTS)) {
			Map<String, ITnDocWrapper> tnCache = bpd.getCachedTnDocs();
			final ITnDocWrapper tnDoc = tnCache.get(logicalServer + docType.getLocalPart());
			if (tnDoc != null) {
				return tnDoc;
			}
		}
		return null;
	}
	
	/**
	 * Loads TNDoc from integration server. If the type name for the TNDoc cannot be found on the IS,
	 * then method returns null. If we're unable to connect to integration server, it will throw
	 * IntegrationServerConnectionException.
	 * 
	 * A found TnDoc is cached in the BPD.
	 * @return the TnDoc wrapper or null
	 */
	public static ITnDocWrapper loadTnDocFromIS(String logicalServer, String tnDocID, IBusinessProcessDiagram bpd) throws IntegrationServerConnectionException{
		IntegrationServerClient isClient;
		// A failure to obtain a client and a null client are both reported as
		// IntegrationServerConnectionException with an empty message, so callers cannot tell them
		// apart by message.
		try {
			isClient = getISClientByLogicalServer(logicalServer);
		} catch (Exception e) {
			throw new IntegrationServerConnectionException("");
		}
		if (isClient != null) {
			// The server maps the TN document id to its type name. A null or empty name means the
			// id was not found; null is returned and nothing is cached.
			final String typeName = isClient.getTnDocTypeNameById(tnDocID);
			if (StringUtils.neitherNullNorEmpty(typeName)) {
				// The new wrapper records name, id and logical server and is cached under server
				// plus id, the key that getAndCacheTnDoc reads.
				final String key = logicalServer + tnDocID;
				ITnDocWrapper tnNode = bpd.getBpdFactory().newTnDocWrapper();
				tnNode.setName(typeName);
				tnNode.setId(tnDocID);
				tnNode.setLogicalServer(logicalServer);
				bpd.cacheTnDoc(key, tnNode);
				return tnNode;
			}
		} else {
			throw new IntegrationServerConnectionException("");
		}
		return null;
	}
	
	/**
	 * Returns the TnDoc for specified step
	 */
	public static ITnDocWrapper getTnDocForStep(IStep step) {
		
		// The message type is picked by step kind: the output type of a receive step, or the input
		// type of a publish or reply step. Any other step leaves it null and gets null back.
		QName docType = null;
		
		if (step instanceof IReceiveStep) {
			docType = ((IReceiveStep)step).getOutputMessageType();
		} else if (step instanceof IPublishStep) {
			docType = ((IPublishStep)step).getInputMessageType();
		} else if (step instanceof IReplyStep) {
			docType = ((IReplyStep)step).getInputMessageType();
		}
		
		// The step must sit in a container that belongs to a pool attached to a diagram, because
		// the TN cache lives on the diagram.
		IBusinessProcessDiagram bpd = step.getParentContainer().getParentPool().getBusinessProcessDiagram();
		String logicalServer = step.getLogicalServer();
		
		return getAndCacheTnDoc(docType, logicalServer, bpd);
	}

	
	/*
	 * Walks the conditions of the transitions and of the receive step filters
	 * and resolves the field types of their expression rows.
	 */
	public static void loadExpressionRowFieldTypes(IBusinessProcessDiagram bpd)
	{
		// Only the one pool returned by BpdUtil.getAnInternalPool is scanned, first its
		// transitions and then its steps.
		IPool pool =  BpdUtil.getAnInternalPool(bpd);
		
		// First comb the transitions for such rows
		Map<IUid, ITransition> transitions = pool.getMasterTransitionsMap();
		Iterator<ITransition> iter = transitions.values().iterator();
		while (iter.hasNext()) {
			
			ITransition transition =  iter.next();
			// Condition rows on a transition are resolved against the logical server of the
			// transition's source step.
			IStep sourceStep = transition.getSource();
						
			IExpression exp = transition.getCondition().getExpression();
			if (exp != null && exp instanceof IWmExpression) {
				IWmExpression wmExp = (IWmExpression) exp;
				ListIterator<IWmExpressionRow> eIter = wmExp.getTableRows().listIterator();
				while (eIter.hasNext()) {
					IWmExpressionRow row = eIter.next();
					
					// Get left type
					if (StringUtils.neitherNullNorEmpty(row.getLeftFieldPath())) {
						// A row with a left path on a transition without a source is skipped
						// entirely, right side included, and a warning goes to the console.
						if (sourceStep == null) { 
							System.out.println("warning: source step null for transition " + transition);
							continue;
						}
						sourceStep.getLogicalServer();
						getDataTypeWithDynamicLookup(row, "left", bpd, sourceStep.getLogicalServer());
					}
					
					// Get right type
					if (StringUtils.neitherNullNorEmpty(row.getRightFieldPath()) && sourceStep != null) {
						// The right side is checked on its own, so a row with only a right path is
						// resolved whenever the source step exists.
						getDataTypeWithDynamicLookup(row, "right", bpd, sourceStep.getLogicalServer());
					}
				}
			}
		}
		
		// Next comb the steps and pick up any wait fields
		for (IStep step : pool.getMasterStepsMap().values()) {
			// Filter rows of a receive step use that step's own logical server. Each resolved type
			// is stored on its row by getDataTypeWithDynamicLookup, so rows that already carry a
			// type cost no lookup.
			if (step instanceof IReceiveStep) {
				IExpression exp = ((IReceiveStep)step).getFilterCondition().getExpression();
				if (exp != null && exp instanceof IWmExpression) {
					IWmExpression wmExp = (IWmExpression) exp;
					ListIterator<IWmExpressionRow> eIter = wmExp.getTableRows().listIterator();
					while (eIter.hasNext()) {
						IWmExpressionRow row = eIter.next();
						
						// Get left type
						if (StringUtils.neitherNullNorEmpty(row.getLeftFieldPath())) {
							getDataTypeWithDynamicLookup(row, "left", bpd, step.getLogicalServer());
						}
						
						// Get right type
						if (StringUtils.neitherNullNorEmpty(row.getRightFieldPath())) {
							getDataTypeWithDynamicLookup(row, "right", bpd, step.getLogicalServer());
						}
					}
				}
			}
		}
	}

    
    /*
     * Test a string to see if it consists of a-z, A-Z, and 0-9, and a punctuation list
     */
    public static boolean validateStringForLetterOrDigit(String inputString, String[] exceptions)
    {
    	// Null or empty input counts as valid. Otherwise the whole string must match one bracketed
    	// character class, repeated, built from \p{Alnum} with each trimmed exception string
    	// inserted as is; exceptions {"_"} give the pattern [\p{Alnum}*_*\p{Alnum}*]*. Null
    	// entries are skipped, but a non-empty array still selects the longer form of the pattern.
    	if(StringUtils.neitherNullNorEmpty(inputString))
    	{
	    	String regexpPattern = "[\\p{Alnum}*";
	    
	    	if (exceptions != null && exceptions.length > 0){
		    	
	    		for(int i = 0; i < exceptions.length;i++){
	    			if (exceptions[i] != null){
	    				regexpPattern = regexpPattern + exceptions[i].trim() + "*";
	    			}
	    		}
	    		regexpPattern = regexpPattern + "\\p{Alnum}*]*";
	    	} else {
	    		regexpPattern = regexpPattern + "]*";
	    	}
	    	return Pattern.matches(regexpPattern, inputString);
    	}
    	return true;
    }
    
    /*
     * Utility method used to set the active process dirty
     */
    public static void setCurrentProcessDirty() {		
		// Skipped while calledByDebugger is set. Only the active editor is touched, and only when
		// it is a ProcessEditor. Any exception on the way, such as a null window or page in the
		// chain, is ignored, so the call never throws.
		if (calledByDebugger == false){
			try {
				IEditorPart activeEditor =  ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				if (activeEditor != null && activeEditor instanceof ProcessEditor) {
					ProcessEditor processEditor = (ProcessEditor)activeEditor;
					processEditor.setDirty(true);
				}
			} catch (Exception e) {}
		}
    }
    
    /*
     * Sets the logical servers to the default on the supplied steps
     */
    public static void setLogicalServer(IStep step) {
    	// A null step is ignored. When no default logical server is configured, the step keeps its
    	// current value.
    	if (step == null) return;
    	LogicalServer server = ServerConfigurationManager.getDefaultLogicalServer();
    	if (server != null) {
    		step.setLogicalServer(server.getLogicalServer());
    	}
    }
    
    /*
     * Iterates the process in question over all pools & steps and sets their logical servers to the default
     */
    public static void defaultAllLogicalServers(IBusinessProcessDiagram bpd) {
    	// Covers every pool of the diagram, but in each pool only the steps held in its master
    	// steps map.
    	for (IPool pool : bpd.listPools()) {
        	for (IStep step : pool.getMasterStepsMap().values()) {
        		ProcessEditorUtils.setLogicalServer(step);
        	}
    	}
    }

	/**
	 * Convenience method for loading a process definition from its process ID.
	 * @throws ParseException 
	 * @throws FileNotFoundException 
	 * @throws BpdSerializationException 
	 */
	public static IBusinessProcessDiagram loadProcessById(String processId) 
											throws ParseException, FileNotFoundException, BpdSerializationException {
		
		// Resolves the workspace path from the id and loads through loadProcessFromWorkspace. The
		// process id is then filled in only if neither the file nor its path supplied one.
		IBusinessProcessDiagram bpd = null;
		try {
			IXMLSerializerInfo loadInfo = new XMLSerializerInfo();
			final String workspacePath = ProcessIDUtil.getWorkspacePathFromProcessId(processId);
			bpd = loadProcessFromWorkspace(workspacePath, loadInfo);
		} catch (EmptyFileBpdSerializationException e) {
			throw e;
		}

		if (bpd != null) {
			final String existingProcessId = bpd.getProcessId();
			if (existingProcessId == null) {
				// If setting the requested id throws, the diagram gets an empty id instead of
				// staying null, and the error is printed.
				try {
					bpd.setProcessId(processId);
				} catch (Throwable e) {
					bpd.setProcessId("");
					e.printStackTrace();
				}
			}
		}
		
		return bpd;
	}
	
	/**
	 * Convenience method for loading a process definition from its workspace path.
	 * @throws BpdSerializationException
	 * @throws FileNotFoundException
	 */
	public static IBusinessProcessDiagram loadProcessFromWorkspace(String workspacePath, IXMLSerializerInfo loadInfo)
																		throws BpdSerializationException, FileNotFoundException {
		
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		assert workspace != null;
		// The workspace-relative path is turned into an absolute file system location, which both
		// the factory and the load call use.
		final String absoluteFilePath = workspace.getRoot().getFile(new Path(workspacePath)).getLocation().toString();
		final IBpdFactory bpdFactory = new BpdFactory(absoluteFilePath);

		final IBusinessProcessDiagram bpd = bpdFactory.newBusinessProcessDiagram();
		bpd.loadFromFilePath(absoluteFilePath, loadInfo);
		
		String processID = null;
		// A path that does not parse as a process id is only printed. The diagram then keeps
		// whatever id its file held.
		try {
			processID = ProcessIDUtil.getProcessIDFromWorkspacePath(workspacePath);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (processID != null && bpd.getProcessId() == null) {
			bpd.setProcessId(processID);
		}
		
		if (bpd.getCurrentProject() == null) {			
			// Project name is derived from the workspace path.
			bpd.setCurrentProject(ProcessIDUtil.getEclipseProjectNameFromWorkspacePath(workspacePath));
		}
		
		return bpd;
	}
	
	/**
	 * Convenience method for opening the process editor associated with a supplied process ID.
	 * @throws FileNotFoundException
	 */
	public static IEditorPart openProcessEditor(String processId) throws FileNotFoundException {
		// Returns null when the id is empty, when no page is active, or when the path cannot be
		// derived or the editor fails to open; these failures are printed, not thrown. The last
		// argument of IDE.openEditor activates the opened editor.
		IEditorPart editor = null;
		
		if (StringUtils.neitherNullNorEmpty(processId)) {
			
			final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			assert workbenchWindow != null;
			final IWorkspace workspace = ResourcesPlugin.getWorkspace();
			assert workspace != null;
			
			try {
				final String workspacePath = ProcessIDUtil.getWorkspacePathFromProcessId(processId);
				final IFile file = workspace.getRoot().getFile(new Path(workspacePath));				
				final IWorkbenchPage page = workbenchWindow.getActivePage();
				if (page != null) {
					editor = IDE.openEditor(page, file, true);
				}				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (PartInitException e1) {
				e1.printStackTrace();
			}
		}
		return editor;
	}
	
	public static boolean shouldShowAdvancedProperties() {
		// The anonymous contribution carries the plugin id and local id of the advanced properties
		// contribution. WorkbenchActivityHelper.filterItem reports it as filtered when the
		// workbench activities bound to those ids are disabled, and the method then returns false.
		IPluginContribution pc = new IPluginContribution() {
			public String getLocalId() {
				return "com.talrero.process.editor.properties";
			}
			
			public String getPluginId() {
				return "com.talrero.process.editor";
			}			
		};

		if (WorkbenchActivityHelper.filterItem(pc)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isProcessDeveloperEnabled() {
		// Reads the enabled state of the advanced activity directly, whereas
		// shouldShowAdvancedProperties asks whether the properties contribution is filtered.
		return PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity("com.talrero.process.advanced.activity").isEnabled();
	}

	public static void setBusinessAnalyst() {
		// Works on a copy of the enabled activity ids and writes the whole set back. The advanced
		// activity is removed, and the set written, only while advanced properties are currently
		// shown.
		Set enabledActivities = new HashSet(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds());
		if (shouldShowAdvancedProperties()) {
			enabledActivities.remove("com.talrero.process.advanced.activity");
			PlatformUI.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActivities);
		}
	}

	public static void setProcessDeveloper() {
		// Counterpart of setBusinessAnalyst: adds the advanced activity to a copy of the enabled
		// ids and writes it back only while advanced properties are currently hidden.
		Set enabledActivities = new HashSet(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds());
		if (!shouldShowAdvancedProperties()) {
			enabledActivities.add("com.talrero.process.advanced.activity");
			PlatformUI.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActivities);
		}
	}
	
	public static void enableProcessDevelopmentPerspective(IWorkbenchPage page) {
		final IPreferenceStore prefStore = ProcessEditorPlugin.getDefault().getPreferenceStore();

		// Values of the preference: "never" returns here, "prompt" asks below, and any other value
		// switches without asking.
		if (prefStore.getString("pref_switch_perspective").equals("never")) {
			return;
		}

		// Nothing happens without a page, or when the developer or debug perspective is already
		// active.
		if ((page == null) || page.getPerspective().getId().equals("com.talrero.process.application.perspectives.developerPerspective")
				|| page.getPerspective().getId().equals("com.talrero.process.application.perspectives.debugPerspective")) {
			return;
		}

		final IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
		// Only the registered developer perspective is considered; if it is not in the registry,
		// nothing happens.
		for (IPerspectiveDescriptor perspective : perspectives) {
			if (perspective.getId().equals("com.talrero.process.application.perspectives.developerPerspective")) {
				boolean switchPerspective = true;

				if (prefStore.getString("pref_switch_perspective").equals("prompt")) {
					final MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(page.getWorkbenchWindow().getShell(),
							Messages.getString("ProcessEditorUtils.BAPerspective.switchBAPerspectiveTitle"),
							Messages.getString("ProcessEditorUtils.BAPerspective.switchBAPerspectiveQuestion"),
							Messages.getString("ProcessEditorUtils.BAPerspective.rememberDecision"), false, prefStore,
							"pref_switch_perspective");

					// Yes switches; any other return code, closing the dialog included, keeps the
					// current perspective. With the toggle checked the answer is stored as
					// "always" or "never", so later calls no longer ask.
					if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
						if (dialog.getToggleState()) {
							prefStore.setValue("pref_switch_perspective", "always");
						}
					} else {
						switchPerspective = false;
						if (dialog.getToggleState()) {
							prefStore.setValue("pref_switch_perspective", "never");
						}
					}
				}

				if (switchPerspective) {
					try {
						// showPerspective only queues the switch on the display thread, so the
						// perspective may not have changed yet when this method returns. Errors
						// are ignored.
						showPerspective(perspective.getId());
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	/**
	 * Sets the shared flag read by setCurrentProcessDirty; it stays set until this is called again
	 * with false.
	 */
	public static void setCalledByDebugger(boolean calledByDebugger) {
		ProcessEditorUtils.calledByDebugger = calledByDebugger;
	}

	/**
	 * Launches the corresponding IS asset editor (flow service, document type, tndoc, web service)
	 */
	public static void launchISAssetEditor(String logicalServer, String nsNameString, ISNamespaceTree.AssetType assetType) {
		
		// A null or empty server or asset name does nothing. Any exception from the switch or from
		// opening an editor, including one from a null asset type, is absorbed by the outer catch.
		if (logicalServer == null || logicalServer.equals("") || nsNameString == null || nsNameString.equals(""))  {
			return;
		}
		try {
			String wsdName = null;
			switch (assetType) {
				case DOCUMENT_TYPE_WITH_TN:
				case DOCUMENT_TYPE:
					OpenAssetEditorUtils.openDocumentTypeEditor(logicalServer, null, nsNameString);
					break;
				// A web service asset is named by its connector. The descriptor editor is opened
				// on the connector's parent descriptor, or on the given name when that lookup
				// fails.
				case WEB_SERVICE:
					wsdName = getWSDFromWSConnector(logicalServer, nsNameString);
					OpenAssetEditorUtils.openWSDEditor(logicalServer, null, wsdName);
					break;
				// Every other asset type is opened as a flow service. The pipeline view is shown
				// first, and a failure to show it does not stop the editor from opening.
				default:
					try {
		                // Ensure that the pipeline view is visible
		                final IWorkbenchWindow window = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		                window.getActivePage().showView("com.softwareag.is.pipeline.view.views.PipelineView");
		            } catch (PartInitException e) {
		            }
					OpenAssetEditorUtils.openFlowServiceEditor(logicalServer, null, nsNameString);
					break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Retrieves the parent WSD from the supplied WSC name
	 * @return The WSD name
	 */
	public static String getWSDFromWSConnector(String logicalServer, String connectorNSName) {
		// Any failure, such as no client, no node, or a node that is not a FlowService, returns
		// the connector name unchanged.
		try {
			IntegrationServerClient isClient = getISClientByLogicalServer(logicalServer);
			FlowService wsc = (FlowService) isClient.getNode(NSName.create(connectorNSName));		
			return wsc.getParentWSD();
		} catch (Exception e) {
			return connectorNSName;
		}
	}

	/**
	 * Fully qualifies the web service connector for the given operation inside the wsd desc
	 */
	public static String getWSConnectorFullName(NSWSDescriptor desc, WSOperation operation) {

		String wsConnector = null;
		// Takes the first binder that has an operation of the same name and builds
		// interface:portType_node from the operation's service name. Interface "pkg.ws", port type
		// "MyPort" and node "doIt" give "pkg.ws:MyPort_doIt". Returns null when no binder has the
		// operation.
		for (WSBinder binder : desc.getBinders()) {
			if (binder.getOperation(operation.getOperationName()) != null) {
				NSName wscName = operation.getServiceName();
				wsConnector = wscName.getInterfaceName() + ":" + binder.getPortTypeName() + "_" + wscName.getNodeName();
				break;
			}
		}
		return wsConnector;
	}

	/**
	 * Gets an XmlColor object based on the color string.  Takes a string separated by commas
	 * ex: 255,255,255
	 * @param value
	 * @return XmlColor
	 * @throws DataFormatException
	 */
	public static IXmlColor getXmlColor(String value) {
	
		// Needs at least three comma-separated integers; "255,128,0" gives red 255, green 128 and
		// blue 0, and tokens after the third are ignored. Missing tokens or non-numbers, including
		// ones with spaces such as " 128", raise DataFormatException, an unchecked JFace
		// exception. The values are not range-checked here.
		StringTokenizer tokens = new StringTokenizer(value, ",");
		String red = null, green = null, blue = null;
		
		try {
			red = tokens.nextToken();
			green = tokens.nextToken();
			blue = tokens.nextToken();
		} catch (NoSuchElementException e) {
			throw new DataFormatException(e.getMessage());
		}
	
		int rval = 0;
		int gval = 0;
		int bval = 0;
	
		try {
			rval = Integer.parseInt(red);
			gval = Integer.parseInt(green);
			bval = Integer.parseInt(blue);
		} catch (NumberFormatException e) {
			throw new DataFormatException(e.getMessage());
		}
	
		return new XmlColor(rval, gval, bval);
	}
	
	/**
	 * Gets the font family from the model or preferences store
	 * @return The font family String
	 */
    public static String getFontFamily(IFontStyle fontStyle) {
    	// A null family on the model means the label font family preference applies.
    	if (fontStyle.getFontFamily() == null) {
    		final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();   		   		
    		return store.getString("pref_label_font_family");
    	} else {
    		return fontStyle.getFontFamily();
    	}
    }
    
    /**
     * Gets the font size, if the size is -1, then get the font size from the preference store.
     * @return the font size
     */
    public static int getFontSize(IFontStyle fontStyle) {
    	// Only -1 marks an unset size; any other value, 0 included, is returned as it is.
    	if (fontStyle.getFontSize() == -1) {
    		final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
    		return store.getInt("pref_label_font_size");
    	} else {
    		return fontStyle.getFontSize();
    	}
    }
    
    /**
     * @return The style based on the font style
     */
    public static int getFontStyle(IFontStyle fontStyle) {
		// Bits are OR-ed onto SWT.NORMAL, so a bold italic style gives SWT.BOLD | SWT.ITALIC.
		int fontstyle = SWT.NORMAL;
		if (fontStyle.isBoldFont()) {
			fontstyle |= SWT.BOLD;
		}
		if (fontStyle.isItalicFont()) {
			fontstyle |= SWT.ITALIC;
		}
		return fontstyle;
    }
    
    /**
     * Get the font color if it is set on the model
     * otherwise look it up in the preferences store
     * @return IXmlColor
     */
    public static IXmlColor getFontColor(IFontStyle fontStyle) {
    	// The preference string is parsed by getXmlColor, so a malformed value there raises
    	// DataFormatException.
    	if (fontStyle.getFontColor() == null) {
    		final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
    	    return getXmlColor(store.getString("pref_label_font_color"));
    	} else {
    		return fontStyle.getFontColor();
    	}
    }

    /* Returns the correct text for the connection label based on user defined preferences
	 * Title (e.g. transition description field)
	 * Condition (Expression used within alternate path or wait gateway)
	 * Neither (Nothing)
    */
	public static String getConnectionLabel(IConnectionLine connection) {
		final IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
		String showMode = store.getString("pref_show_line_text");
		// A null preference counts as showing text, and "none" yields an empty label.
		boolean showText = showMode != null ? !showMode.equals("none") : true;
		// Start with the description piece which is applicable to all connections
		String text = "";
		if (showText) {
			text = connection.getDescription();
			// This section applies only to the transitions
			if (connection instanceof ITransition) {
				// For transitions the mode decides, with a fallback when the chosen text is empty.
				// With "expression" a condition such as "x > 5" is shown, and an empty condition
				// falls back to the description. With "description" the description is shown, and
				// an empty one falls back to the condition. Any other mode keeps the connection's
				// description, as all non-transition connections do.
				ITransition transition = (ITransition) connection;
				String conditionExpression = transition.getStringForTransitionLabel() == null ? "" :
											transition.getStringForTransitionLabel();
				String transitionDescription = transition.getDescription() == null ? "" : transition.getDescription();
				// Which option was selected
				if ((showMode.equals("expression") && !conditionExpression.equals(""))
						|| (showMode.equals("description") && transitionDescription.equals(""))) {
					text = conditionExpression;
				} else if ((showMode.equals("description") && !transitionDescription.equals(""))
						|| (showMode.equals("expression") && conditionExpression.equals(""))){
					text = transitionDescription;
				}
			}
		}
		// A connection without a description would otherwise return null.
		if (text == null) {
			text = "";
		}
		return text;
	}
	
	/**
	 * Refreshes the given IS asset in the navigator
	 */
	public static void refreshISAssetEditor(String assetName, String logicalServer) throws IntegrationServerConnectionException{
		// A null client or a connection failure surfaces as IntegrationServerConnectionException
		// with an empty message, while other failures are only printed. The navigator is refreshed
		// only when the server returns a node for the name.
		try {
			IntegrationServerClient isClient = getISClientByLogicalServer(logicalServer);
			if (isClient == null){
				throw new IntegrationServerConnectionException("");
			}
			NSNode nsNode = isClient.getNode(NSName.create(assetName));
			if (nsNode != null) {
				NavigatorHelper.getInstance().refreshNode(nsNode, logicalServer);
			}
		} catch(IntegrationServerConnectionException e){
			throw new IntegrationServerConnectionException("");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Disposes all allocated resources, such as colors, fonts, etc
     */
    public static void dispose(Resource r) {
    	
    	// It's safe to use this convenience method to check for null and disposal
    	if (r != null && !r.isDisposed()) {
    	 	r.dispose();
    	}
    }
    
    /**
     * Converts an Intermediate receive step to an Invoke Step.
     * @return IInvokeStep
     */
    public static IInvokeStep convertIntermediateReceive(IReceiveStep step) {
    	
    	IInvokeStep newInvokeStep = null;
    	// The order matters. Transitions are first recorded into local lists, then removed; the
    	// new step replaces the old one in the container; only then are the transitions pointed at
    	// the new step and added back. For outbound transitions, each target step's join is saved
    	// before removal and set again after the transition is re-added.
    	List<ITransition> inboundTransitions = new LinkedList<ITransition>();
    	List<ITransition> outboundTransitions = new LinkedList<ITransition>();
    	Map<IStep, IJoin> targetJoins = new HashMap<IStep, IJoin>();
    	
    	try {
	    	// Temporarily remove all the connections attached to the step that is to be replaced
	    	// Recording original connections
    		for(ITransition trans: step.getInboundTransitions())
	    		inboundTransitions.add(trans);
	    	for(ITransition trans: step.getOutboundTransitions())
	    		outboundTransitions.add(trans);
	    	for(ITransition trans: inboundTransitions)
	    		step.getParentContainer().removeTransition(trans);
	    	for(ITransition trans: outboundTransitions) {
	    		targetJoins.put(trans.getTarget(), trans.getTarget().getJoin());
	    		step.getParentContainer().removeTransition(trans);
	    	}
	        
	    	// The invoke receive step comes from the container's factory. copyProperties gives it
	    	// the properties shared by all steps, and the receive-specific ones are copied below.
	    	newInvokeStep = step.getParentContainer().getBpdFactory().newInvokeReceiveStep();
	    	
	    	copyProperties(step, newInvokeStep);
	    	
	    	IInvokeReceiveStep invokeReceive = (IInvokeReceiveStep)newInvokeStep;
	    	invokeReceive.setReceiveProtocol(step.getReceiveProtocol());
	    	invokeReceive.setReceiveType(step.getReceiveType());
	    	invokeReceive.setFilterCondition(step.getFilterCondition());
	    	
	    	invokeReceive.setUseCorrelation(step.useCorrelation());
	    	invokeReceive.setCorrelationFieldName(step.getCorrelationFieldName());
	    	invokeReceive.setCorrelationServiceName(step.getCorrelationServiceName());
	    	
	    	invokeReceive.setDocumentType(step.getDocumentType());
	    	invokeReceive.setEFormContentRepositoryFriendlyName(step.getEFormContentRepositoryFriendlyName());
	    	invokeReceive.setEFormTemplate(step.getEFormTemplate());
	    	invokeReceive.setExternalizeConditionsFlag(step.getExternalizeConditionsFlag());
	    	invokeReceive.setStepLock(step.getStepLock());
	    	invokeReceive.setWrapperServiceLocalPart(step.getWrapperServiceLocalPart());
	    	
	    	// Fixed after copying: the event type, invoke type RECEIVE, and the default invoke
	    	// step size, which replaces the size copyProperties took from the old step.
	    	invokeReceive.setEventType(IEvent.EventType.INTERMEDIATE_CATCH);
	    	newInvokeStep.setInvokeType(IInvokeStep.InvokeType.RECEIVE);
	    	newInvokeStep.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width, IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));
	    	
	    	// Copy the parent information over
	
	    	IContainer parentContainer = step.getParentContainer();
	    	// The old step is removed before the new one is added. Both carry the same uid through
	    	// copyProperties, and at no point are both in the container at once.
	    	step.getParentContainer().removeChild(step);
	    	parentContainer.addChild(newInvokeStep); 
	    	
	    	// Restore the connections
	        for(ITransition trans: inboundTransitions) {        
	    		trans.setTarget(newInvokeStep);
	            newInvokeStep.getParentContainer().addTransition(trans);
	        }
	        for(ITransition trans: outboundTransitions) {            
	    		trans.setSource(newInvokeStep);
	            newInvokeStep.getParentContainer().addTransition(trans);
	    		trans.getTarget().setJoin(targetJoins.get(trans.getTarget()));
	        }
    	} catch (Exception e) {
    		// Any failure is printed to standard output and the method still returns. The result
    		// is null if the failure came before the factory call.
    		e.printStackTrace(System.out);
    	}
    	
    	return newInvokeStep;
    }

    /**
     * Converts an Intermediate publish step to an Invoke Step.
     * @return IInvokeStep
     */
    public static IInvokeStep convertPublish(IPublishStep step) {
    	
    	IInvokeStep newInvokeStep = null;
    	
    	List<ITransition> inboundTransitions = new LinkedList<ITransition>();
    	List<ITransition> outboundTransitions = new LinkedList<ITransition>();

    	try {
			// Follows the same replacement sequence as convertIntermediateReceive, but for a send
			// step, with two differences. The publish step's own join is copied to the new step,
			// and the joins of outbound targets are not saved and restored.
			newInvokeStep = step.getParentContainer().getBpdFactory().newInvokeSendStep();
			IInvokeSendStep invokeSend = (IInvokeSendStep)newInvokeStep;
			
			invokeSend.setJoin(step.getJoin());
			
	    	// Temporarily remove all the connections attached to the step that is to be replaced
	    	
	    	for(ITransition trans: step.getInboundTransitions())
	    		inboundTransitions.add(trans);
	    	for(ITransition trans: step.getOutboundTransitions())
	    		outboundTransitions.add(trans);
	    	for(ITransition trans: inboundTransitions)
	    		step.getParentContainer().removeTransition(trans);
	    	for(ITransition trans: outboundTransitions)
	    		step.getParentContainer().removeTransition(trans);
	        
	
			copyProperties(step, newInvokeStep);
			
			invokeSend.setInputLoggedFields(step.getInputLoggedFields());
			// Input message type and input data are copied only when the publish step is an input
			// provider.
			if (step instanceof IInputProvider){
	    		invokeSend.setInputMessageType(((IInputProvider) step).getInputMessageType());
	    		invokeSend.setInputLogicalDataList(((IInputProvider) step).listInputLogicalData());
	    	}
	
			invokeSend.setExternalizeConditionsFlag(step.getExternalizeConditionsFlag());
			invokeSend.setStepLock(step.getStepLock());
			invokeSend.setWrapperServiceLocalPart(step.getWrapperServiceLocalPart());
			
			// Invoke type SEND and the default invoke step size are set after copyProperties, so
			// they replace the copied size.
			newInvokeStep.setInvokeType(IInvokeStep.InvokeType.SEND);
			newInvokeStep.setSize(new Dimension(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width, IModelerConstants.DEFAULT_82_STEP_DIMENSION.height));
			
			// Copy the parent information over
			
			IContainer parentContainer = step.getParentContainer();
			step.getParentContainer().removeChild(step);
			parentContainer.addChild(newInvokeStep); 
			
	    	// Restore the connections        
	        for(ITransition trans: inboundTransitions) {			
				trans.setTarget(newInvokeStep);
	            newInvokeStep.getParentContainer().addTransition(trans);
	        }
	        for(ITransition trans: outboundTransitions) {			
				trans.setSource(newInvokeStep);
	            newInvokeStep.getParentContainer().addTransition(trans);
	        }
    	} catch (Exception e) {
    		e.printStackTrace(System.out);
    	}
    	
        return newInvokeStep;
    }

    /**
     * Utility method used during step conversions (from intermediate get and intermediate set to invoke step...)
     */
    private static void copyProperties(IStep sourceStep, IInvokeStep targetStep) {
		((IStep)targetStep).setParentContainer(sourceStep.getParentContainer());
		// Copies the properties that every step kind has. The uid is carried over, so the new step
		// keeps the old step's identity, and location and size are copied field by field into new
		// objects. Color and font style are set only when the source has them.
		targetStep.setUid(sourceStep.getUid());
    	
        Point location = new Point();
        location.x = sourceStep.getLocation().x;
        location.y = sourceStep.getLocation().y;
        targetStep.setLocation(location);
        
        Dimension size = new Dimension();
        size.height = sourceStep.getSize().height;
        size.width = sourceStep.getSize().width;
        targetStep.setSize(size);
        
        if (sourceStep.getColor() != null) {
            IXmlColor sourceXmlColor = sourceStep.getColor();
            targetStep.setColor(sourceXmlColor);
        }
    
        if (sourceStep.getFontStyle() != null) {
    		targetStep.setFontStyle(sourceStep.getFontStyle());
        }

        targetStep.setName(sourceStep.getName());
		targetStep.setLogicalServer(sourceStep.getLogicalServer());
		targetStep.setDescription(sourceStep.getDescription());
        
        // Documentation properties are gathered into a new list that is set on the target.
        if (sourceStep.getDocumentationProperties() != null) {
        	// The new list holds the same property objects as the source, so both steps share
        	// those objects.
        	List<IDocumentationProperty> docPropertyList = null;
        	docPropertyList = new LinkedList<IDocumentationProperty>();
            Iterator<IDocumentationProperty> it = sourceStep.getDocumentationProperties().iterator();
            while (it.hasNext()){
            	IDocumentationProperty docProperty = it.next();
            	try {
            		docPropertyList.add(docProperty);
	
                } catch(Exception e){
                	e.printStackTrace();
                }
            }
            targetStep.setDocumentationProperties(docPropertyList);
        }
        for (IBusinessKPI kpi : sourceStep.getBusinessKPIList()) {
        	targetStep.addBusinessKPI(kpi);
        }
        if (sourceStep instanceof IOrnamented) {
        	IOrnamented ornamentedStep = (IOrnamented)sourceStep;
        	
        	// A null or blank ornament key is not copied, and the target keeps its own.
        	if (ornamentedStep.getOrnamentKey() != null && ornamentedStep.getOrnamentKey().trim().length() > 0) {
        		targetStep.setOrnamentKey(ornamentedStep.getOrnamentKey());
        	}
        		
        	//check if customImage is present ...then copy it 
				byte[] customImage = ornamentedStep.getCustomOrnamentBytes();
				// Custom ornament bytes are copied into a new array, so the two steps do not share
				// one buffer.
				if ( customImage != null && customImage.length > 0) {
					//clone the byte[] array of image
				   	byte[] clonedImage = new byte[customImage.length];
				   	System.arraycopy(customImage, 0, clonedImage, 0, customImage.length);
					targetStep.setCustomOrnamentBytes(clonedImage);
				    }
		}	

        
		if (sourceStep instanceof IOutputProvider) {

			targetStep.setOutputMessageType(((IOutputProvider)sourceStep).getOutputMessageType());
    		targetStep.setOutputLogicalDataList(((IOutputProvider)sourceStep).listOutputLogicalData());

    		targetStep.setOutputLoggedFields(((IOutputProvider)sourceStep).getOutputLoggedFields());
		}

    	// Retry settings are copied only from steps that can be transition sources.
    	if (sourceStep instanceof ITransitionSource) {
    		targetStep.setRetryValue(((ITransitionSource)sourceStep).getRetryValue());
    	}
    	
        targetStep.setExtendedPropertiesMap(sourceStep.getExtendedPropertiesMap());
    }
    
    /**
     * Utility method to find the step to which the event is attached to
     * @return IStep
     */
    public static IStep findBoundaryEventParent(IStep event) {
    	// Scans every step in the event's container and compares each of its boundary events by
    	// equals; if several steps hold it, the last one scanned wins. Returns null for a null
    	// event or when no step holds it.
    	IStep parent = null;
    	
    	if (event != null) {
	    	Iterator<IStep> steps = event.getParentContainer().getMasterStepsMap().values().iterator();
	    	IStep step;
	    	
	    	while ( steps.hasNext() ) {
	    		step = steps.next();
	    		if (step.getBoundaryEvents() != null) {
		    		Iterator<IStep> events = step.getBoundaryEvents().values().iterator();
		    		while (events.hasNext()) {
		    			if (events.next().equals(event))
				    		parent = step;
		    		}
	    		}	
	    	}
    	}
    	
    	return parent;
    }

	/**
	 * Returns the size of the step based on the step type for the Layout and Settings menu default size
	 * @return The size
	 */
	public static org.eclipse.draw2d.geometry.Dimension getDefaultStepDimension(INode step) {
		// Start with the default step
	    org.eclipse.draw2d.geometry.Dimension dimension = getDimension(IModelerConstants.DEFAULT_STEP_DIMENSION);
	    
	    if (step instanceof IInvokeStep) {
	    	dimension = getDimension(IModelerConstants.DEFAULT_STEP_DIMENSION);
	    } else if (step instanceof IGatewayStep) {
	    	dimension = getDimension(IModelerConstants.DEFAULT_GATEWAY_DIMENSION);
	    } else if (step instanceof IEvent) {
	    	if ((((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING)) 
	    			|| (((IEvent)step).getEventType().equals(IEvent.EventType.INTERMEDIATE_BOUNDARY_NONINTERRUPTING))) {
	    		dimension = getDimension(IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION);
	    	} else {
	    		dimension = getDimension(IModelerConstants.DEFAULT_EVENT_DIMENSION);
	    	}
	    } else if (step instanceof IContainerStep) {
	    	if (!((IContainerStep)step).isCollapsed()) {
	    		dimension = getDimension(IModelerConstants.DEFAULT_CONTAINER_DIMENSION);
	    	} else {
		    	dimension = getDimension(IModelerConstants.DEFAULT_CONTAINER_COLLAPSED_DIMENSION);
	    	}
	    } else if (step instanceof IPoolStep) {
	    	dimension = new org.eclipse.draw2d.geometry.Dimension(-1,-1);
	    } else if (step instanceof IAnnotation) {
	    	dimension = getDimension(IModelerConstants.DEFAULT_ANNOTATION_DIMENSION);
	    } else if (step instanceof IAnnotationNode) {
	    	dimension = getDimension(IModelerConstants.DEFAULT_ANNOTATION_NODE_DIMENSION);
	    } else if (step instanceof ILabelLayout) {
	    	dimension = new org.eclipse.draw2d.geometry.Dimension(-1,-1);
	    }
	    return dimension;
	}
	
	/**
	 * Places the step's boundary events in map iteration order. The first is centered on the
	 * step's bottom-right corner. Each next one moves left along the bottom edge by its width plus
	 * 2, and once one would no longer overlap the step it jumps to the right edge and the rest
	 * move upward by their height plus 2.
	 */
	public static void resetBoundaryEventPosition(Rectangle stepRect, IStep stepModel) {
		final org.eclipse.draw2d.geometry.Point loc = stepRect.getLocation();
		org.eclipse.draw2d.geometry.Dimension stepSize = stepRect.getSize();
		// Use the default step size to place the events when the rectangle has no size
		if (stepSize.equals(new org.eclipse.draw2d.geometry.Dimension(0, 0))) {
			stepSize = getDefaultStepDimension(stepModel);
			// The default size is also written into stepRect, so the caller's rectangle changes
			// too.
			stepRect.setSize(stepSize);
		}

		Point newLoc = new Point(stepRect.getBottomRight().x, stepRect.getBottomRight().y);
		
		boolean first = true;
		boolean bottom = true;
		
		// Trace with a step at (100,50) sized 40x60 and 20x20 events: the corner is (140,110) and
		// the first event goes to (130,100). The second and third go to x 108 and x 86 and still
		// overlap the step. The fourth, at x 64, does not, so it moves to x 100+40-10 = 130, y
		// 100-22 = 78, and later events rise by 22 each.
		for (IStep boundaryEvent : stepModel.getBoundaryEvents().values()) {
			if (first) {
				newLoc.x -= boundaryEvent.getSize().width/2;
				newLoc.y -= boundaryEvent.getSize().height/2;
				boundaryEvent.setLocation(newLoc.getCopy());
				first = false;
			} else {
				if (bottom) {
					newLoc.x -= (boundaryEvent.getSize().width + 2);
				} else {
					newLoc.y -= (boundaryEvent.getSize().height + 2);
				}
				
				final Rectangle bounds = new Rectangle(newLoc.x, newLoc.y, boundaryEvent.getSize().width, boundaryEvent.getSize().height);
				final Rectangle stepBounds = new Rectangle(loc.x, loc.y, stepSize.width, stepSize.height);
				
				if (!stepBounds.intersects(bounds)) {
					bottom = false;
					newLoc.x = loc.x + stepSize.width - boundaryEvent.getSize().width/2;
					newLoc.y -= (boundaryEvent.getSize().height + 2);
				}
					
				boundaryEvent.setLocation(newLoc.getCopy());
			}
		}
	}
	
	public static boolean getShowEventGatewayLabelPreference() {
		// Reads the boolean preference pref_no_label_style from the plugin store; JFace returns
		// false when it has no value.
		return ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_no_label_style");
	}


	/**
	 * Determines which pair of anchor points is the closest to each other from the source anchor to the target anchor
	 * @return A map containing the terminal values for the "source" and "target" keys
	 */
	public static Map<String, Terminal> findShortestConnectionAnchorPoints(StepConnectionAnchor srcAnchor, StepConnectionAnchor tgtAnchor){
		// Each of the sixteen pairs of source and target terminals is measured and stored in a map
		// keyed by its distance. Equal distances share one key, so a later pair in this listing
		// replaces an earlier one: if TOP to TOP and BOTTOM to BOTTOM tie, BOTTOM to BOTTOM is
		// kept.
		final Map<Double, Map<String, Terminal>> distances = new HashMap<Double, Map<String, Terminal>>();
		Map<String, Terminal> result = new HashMap<String, Terminal>();
		result.put("source", Terminal.TOP);
		result.put("target", Terminal.TOP);
		distances.put(srcAnchor.getTerminalLocation(Terminal.TOP).getDistance(tgtAnchor.getTerminalLocation(Terminal.TOP)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.TOP);
		result.put("target", Terminal.BOTTOM);
		distances.put(srcAnchor.getTerminalLocation(Terminal.TOP).getDistance(tgtAnchor.getTerminalLocation(Terminal.BOTTOM)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.TOP);
		result.put("target", Terminal.LEFT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.TOP).getDistance(tgtAnchor.getTerminalLocation(Terminal.LEFT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.TOP);
		result.put("target", Terminal.RIGHT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.TOP).getDistance(tgtAnchor.getTerminalLocation(Terminal.RIGHT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.BOTTOM);
		result.put("target", Terminal.TOP);
		distances.put(srcAnchor.getTerminalLocation(Terminal.BOTTOM).getDistance(tgtAnchor.getTerminalLocation(Terminal.TOP)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.BOTTOM);
		result.put("target", Terminal.BOTTOM);
		distances.put(srcAnchor.getTerminalLocation(Terminal.BOTTOM).getDistance(tgtAnchor.getTerminalLocation(Terminal.BOTTOM)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.BOTTOM);
		result.put("target", Terminal.LEFT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.BOTTOM).getDistance(tgtAnchor.getTerminalLocation(Terminal.LEFT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.BOTTOM);
		result.put("target", Terminal.RIGHT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.BOTTOM).getDistance(tgtAnchor.getTerminalLocation(Terminal.RIGHT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.LEFT);
		result.put("target", Terminal.TOP);
		distances.put(srcAnchor.getTerminalLocation(Terminal.LEFT).getDistance(tgtAnchor.getTerminalLocation(Terminal.TOP)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.LEFT);
		result.put("target", Terminal.BOTTOM);
		distances.put(srcAnchor.getTerminalLocation(Terminal.LEFT).getDistance(tgtAnchor.getTerminalLocation(Terminal.BOTTOM)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.LEFT);
		result.put("target", Terminal.LEFT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.LEFT).getDistance(tgtAnchor.getTerminalLocation(Terminal.LEFT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.LEFT);
		result.put("target", Terminal.RIGHT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.LEFT).getDistance(tgtAnchor.getTerminalLocation(Terminal.RIGHT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.RIGHT);
		result.put("target", Terminal.TOP);
		distances.put(srcAnchor.getTerminalLocation(Terminal.RIGHT).getDistance(tgtAnchor.getTerminalLocation(Terminal.TOP)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.RIGHT);
		result.put("target", Terminal.BOTTOM);
		distances.put(srcAnchor.getTerminalLocation(Terminal.RIGHT).getDistance(tgtAnchor.getTerminalLocation(Terminal.BOTTOM)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.RIGHT);
		result.put("target", Terminal.LEFT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.RIGHT).getDistance(tgtAnchor.getTerminalLocation(Terminal.LEFT)), result);

		result = new HashMap<String, Terminal>();
		result.put("source", Terminal.RIGHT);
		result.put("target", Terminal.RIGHT);
		distances.put(srcAnchor.getTerminalLocation(Terminal.RIGHT).getDistance(tgtAnchor.getTerminalLocation(Terminal.RIGHT)), result);


		// toArray fills the exactly sized array it is given and returns it, so sorting its result
		// sorts sortedDistances. Index 0 then holds the smallest distance, whose terminal pair is
		// returned.
		final Double[] sortedDistances = new Double[distances.size()];
		Arrays.sort(distances.keySet().toArray(sortedDistances));

		return distances.get(sortedDistances[0]);
	}

	public static String getEDAEventDestinationName(String eventName) {
		StringBuffer destinationName = new StringBuffer("Event");
		// eventName must be at least as long as EDA_NAMESPACE, since that many leading characters
		// are cut off. Slashes in the rest become ::, so the namespace followed by
		// "/Orders/Created" gives "Event::Orders::Created".
		return destinationName.append(eventName.substring(EDA_NAMESPACE.length())).toString().replaceAll("/", "::");
	}

	public static String getDefaultJMSDestinationName(String processId){
		String processedProcessId = processId;
        // Slashes become underscores and a suffix is added, so "proj/folder/proc" gives
        // "proj_folder_proc_SUBQUEUE". A null id yields "null_SUBQUEUE" through string
        // concatenation.
        if(processedProcessId != null && processId.indexOf('/')!=-1) {
			processedProcessId = processId.replace('/','_');
		}
		return processedProcessId + "_SUBQUEUE";
	}

    /*
     * Corrects the layout for components that have their top offscreen
     */
	public static void revalidateLayout(Control control) {
		Control c = control;
		
		// Walk up the parents, resizing the items of any expand bar on the way,
		// until the top control or a scrolled composite is reached
		do {
			
			// The loop body also runs for the starting control, so an expand bar passed in
			// directly is resized too. Each item's height becomes its control's preferred height
			// at the bar's current width.
			if (c instanceof ExpandBar) {
				ExpandBar expandBar = (ExpandBar)c;
				for (ExpandItem expandItem : expandBar.getItems()) {
					expandItem.setHeight(expandItem.getControl().computeSize(expandBar.getSize().x, -1, true).y);
				}
			}
			
			// The walk stops with c at the first scrolled composite above the control, or at the
			// topmost control, whose parent is null.
			c = c.getParent();
		} while (c != null && c.getParent() != null && !(c instanceof ScrolledComposite));
	    
        // Check for a scrolled composite
		if (c instanceof ScrolledComposite) {
            ScrolledComposite scrolledComposite = (ScrolledComposite) c;
            // With expanding content, the minimum size becomes the content's preferred size, so
            // the scroll range follows it. Otherwise the content itself is packed to that size.
            if (scrolledComposite.getExpandHorizontal()
                    || scrolledComposite.getExpandVertical()) {
            	scrolledComposite.setMinSize(scrolledComposite.getContent()
                        .computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
            } else {
            	scrolledComposite.getContent().pack(true);
            }
        } 

        // Next rescope & lay it out
		if (c instanceof Composite) {
			// The ancestor reached, a scrolled composite or the topmost composite, then lays out
			// all its descendants, since both arguments of layout are true.
			Composite composite = (Composite)c;
			composite.layout(true, true);
		}
	}
	
	/**
	 * Determines whether connecting to the IS may prompt interactively for authentication.
	 * @return false if running as the generator application or with a config file argument, true otherwise
	 */
	public static boolean shouldConnectWithPrompt() {
		
		// Any application argument equal, ignoring case, to the generator application id or to
		// -configFile turns prompting off. No arguments, or only other arguments, leave it on.
		final String[] args = Platform.getApplicationArgs();
		if (args == null || args.length == 0) {
			// we're running non-headless
			return true;
		} else {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if ("com.talrero.process.generator.application".equalsIgnoreCase(arg) || "-configFile".equalsIgnoreCase(arg)) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Invokes show perspective given the ID
	 * @param perspectiveID
	 */
	public static void showPerspective(final String perspectiveID) {
		// Null or empty ids are ignored. The switch is queued with asyncExec and runs later on the
		// display thread, in whichever window is active at that time. A WorkbenchException there
		// is only printed, and errors while queuing are printed and logged.
		if (perspectiveID == null || perspectiveID.isEmpty()) {
			return;
		}
        
        try {
	        final IWorkbench workbench = PlatformUI.getWorkbench();
	        final Display display = workbench.getDisplay();
			display.asyncExec( new Runnable() {
			    public void run() {
			        try {
			        	PlatformUI.getWorkbench().showPerspective(perspectiveID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			        } catch (WorkbenchException e) {
			            e.printStackTrace();
			        }
			    }
			} );
		} catch (Exception ex){
			ex.printStackTrace();
		    ProcessEditorPlugin.log(ex);
		}
	}

	/**
	 * Converts com.softwareag.process.common.geometry.Dimension to org.eclipse.draw2d.geometry.Dimension
	 * @param dimension
	 * @return org.eclipse.draw2d.geometry.Dimension
	 */
	public static org.eclipse.draw2d.geometry.Dimension getDimension(com.softwareag.process.common.geometry.Dimension dimension) {
		// Copies width and height into a Draw2D dimension; a null input gives null.
		if (dimension == null) {
			return null;
		}
		return new org.eclipse.draw2d.geometry.Dimension(dimension.width, dimension.height);
	}
}
