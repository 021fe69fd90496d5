/*
 * Graphical process-diagram editor built on GEF with a flyout palette, also acting as outline and
 * property-sheet source, workspace resource listener and breakpoint listener. Opening goes through
 * init, which admits workspace files directly and routes external files through an import wizard,
 * and then setInput, which either seeds an empty file with a fresh model and saves it or loads the
 * file and runs a fixed chain of upgrade conversions. Saving writes the model plus JPEG and SVG
 * renderings beside it, then validates and turns errors into problem markers. The diagram and its
 * factory are created lazily and shared by every path; the factory's file extension is fixed the
 * first time it is resolved. Dirtiness combines a local flag with the command stack, and workspace
 * moves or deletions of the edited file rename, reopen or close the editor.
 */
package com.talrero.process.editor;

import com.softwareag.process.common.model.ILink;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.process.editor.actions.CopyAction;
import com.talrero.process.editor.actions.CutAction;
import com.talrero.process.editor.actions.PasteAction;
import com.talrero.process.editor.actions.ProcessEditorAlignmentAction;
import com.talrero.process.editor.actions.ProcessEditorMatchHeightAction;
import com.talrero.process.editor.actions.ProcessEditorMatchWidthAction;
import com.talrero.process.editor.actions.SaveAsAction;
import com.talrero.process.editor.dnd.GenericTransferDropTargetListener;
import com.talrero.process.editor.dnd.MetadataDropTargetListener;
import com.talrero.process.editor.dnd.StepTransferDropTargetListener;
import com.talrero.process.editor.figures.AnnotationFactory;
import com.talrero.process.editor.figures.AnnotationNodeFactory;
import com.talrero.process.editor.figures.ContainerPart;
import com.talrero.process.editor.figures.ContainerStepFactory;
import com.talrero.process.editor.figures.ErrorEventStepFactory;
import com.talrero.process.editor.figures.GatewayStepFactory;
import com.talrero.process.editor.figures.InvokeStepFactory;
import com.talrero.process.editor.figures.NoneEventStepFactory;
import com.talrero.process.editor.figures.PoolFactory;
import com.talrero.process.editor.figures.ReceiveStepFactory;
import com.talrero.process.editor.figures.SignalEventFactory;
import com.talrero.process.editor.figures.TerminateStepFactory;
import com.talrero.process.editor.figures.TimerEventStepFactory;
import com.talrero.process.editor.marker.ProcessMarkerManager;
import com.talrero.process.editor.outlineview.ExternalPoolFilter;
import com.talrero.process.editor.outlineview.ModelPropertyChangeListener;
import com.talrero.process.editor.outlineview.OutlineViewContentProvider;
import com.talrero.process.editor.outlineview.OutlineViewLabelProvider;
import com.talrero.process.editor.outlineview.SwimlaneFilter;
import com.talrero.process.editor.tools.StepCreationTool;
import com.talrero.process.editor.ui.render.CanvasToImageUtil;
import com.talrero.process.editor.ui.render.ImageFileFormat;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.editor.wizards.ImportProcessWizard;
import com.talrero.process.editor.wizards.ImportProcessWizardPage;
import com.talrero.process.editor.wmtde.IWmTde;
import com.talrero.process.editor.wmtde.WmTdeUtil;
import com.talrero.process.model.BpdFactory;
import com.talrero.process.model.BpdSerializationException;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotationFlow;
import com.talrero.process.model.IAnnotationFlowSource;
import com.talrero.process.model.IAnnotationFlowTarget;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBpdFactory;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IJoin;
import com.talrero.process.model.IMessageFlow;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.ITransitionTarget;
import com.talrero.process.model.IUidAble;
import com.talrero.process.model.ProcessIDUtil;
import com.talrero.process.model.upgrade.ModelUpgradeManager;
import com.talrero.process.model.validator.ModelErrorInfo;
import com.talrero.process.model.validator.ProcessGraphUIValidator;
import com.talrero.process.model.validator.ProcessModelValidator;
import com.talrero.process.properties.util.StepSignatureMetadataUtil;
import com.talrero.sc.StringUtils;
import com.talrero.sc.eclipse.graph.parts.DesignerScalableFreeformRootEditPart;
import com.talrero.sc.eclipse.graph.rulers.DefaultRuler;
import com.talrero.sc.eclipse.graph.rulers.DefaultRulerProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.dnd.TransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteStack;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.activities.ActivityManagerEvent;
import org.eclipse.ui.activities.IActivityManagerListener;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ProcessEditor extends FlyoutPaletteGraphicalEditor 
	implements ITabbedPropertySheetPageContributor, 
	ISelectionProvider, IGotoMarker, IResourceChangeListener, IPerspectiveListener, IPageListener,
	IActivityManagerListener, IToggleBreakpointsTarget,
	IDebugTarget, PropertyChangeListener {

	/**
	 * Vertical ruler (constructed with false) returned by getRuler for WEST; its partner below is
	 * the horizontal one for NORTH. Both exist even though getRulerVisibility reports false.
	 */
	private DefaultRuler leftRuler = new DefaultRuler(false);
	private DefaultRuler topRuler = new DefaultRuler(true);
	public static final String PALETTE_SEPARATOR_ID = "helloworldgefplugin id";
	public static final String PALETTE_GROUP_CONTROL_ID = "Controls";
	/**
	 * Created lazily by getBpdFactory from fileExtension; after that it stays fixed for the life
	 * of the editor.
	 */
	protected IBpdFactory bpdFactory;
	/**
	 * Created lazily by getBusinessProcessDiagram. resourceChanged reads this field directly so
	 * that a workspace event arriving before any model exists does not create one.
	 */
	private IBusinessProcessDiagram businessProcessDiagram;
	/**
	 * Toggled only by commandStackChanged; see that method for how it flips.
	 */
	private boolean wasSavePreviouslyNeeded = false;
	/**
	 * Built once by getAdapter and then reused for every outline request.
	 */
	private Object processOutlinePage; 
	public Object outlinePage;
	
	/**
	 * The last selection passed to setSelection; getSelection returns only this value and it stays
	 * null until setSelection is first called.
	 */
	private ISelection editorSelection;
	
	/**
	 * Notified in registration order by setSelection; add does not reject duplicates, so a
	 * listener registered twice is called twice.
	 */
	protected List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();
	private ToolBarManager toolBarMgr = null;

	/**
	 * Filled lazily from the site id by getActiveFileExtension or addProcessEditorPaletteButtons,
	 * whichever runs first.
	 */
	protected String editorId = null;
	/**
	 * Resolved from the workbench editor registry in getActiveFileExtension; getBpdFactory and
	 * createEditPartFactory substitute "process" when it is still null.
	 */
	protected String fileExtension = null;
	/**
	 * Explicit dirty flag set through setDirty; isDirty returns true if either this flag or the
	 * command stack reports dirty.
	 */
	private boolean dirty = false;
	
	private IWmTde wmTde;
	
	/**
	 * Page on which the shared part listener is registered; init sets it and pageActivated moves
	 * the listener to each newly activated page.
	 */
	private IWorkbenchPage activePage = null;

	private TabbedPropertySheetPage tabbedPropertySheetPage;
	
	/**
	 * Last mouse-down or mouse-up point in viewer control coordinates, recorded by the listener
	 * from addMouseListener unless a StepCreationTool is active; setMouseLocation can overwrite
	 * it.
	 */
	private Point mouseLocation = null;
	
	/**
	 * System.currentTimeMillis() value taken together with mouseLocation.
	 */
	private long mouseDownTime = 0;
	
	private MouseListener mouseListener = null;
	
	/**
	 * One instance only, so remove and add calls across init, pageActivated and dispose always
	 * refer to the same object.
	 */
	private IPartListener2 partListener = null;
    
    public static final String EMPTY_STEP_TEMPLATE = "EmptyStep";
    public static final String START_STEP_TEMPLATE = "StartStep";
    public static final String END_STEP_TEMPLATE = "EndStep";
    public static final String CONTAINER_STEP_TEMPLATE = "ContainerStep";
    public static final String POOL_STEP_TEMPLATE = "Pool";
    public static final String ANNOTATION_STEP_TEMPLATE = "AnnotationStep";
    public static final String TEST_DOCUMENT_TEMPLATE_1 = "TestDocumentTemplate1";
    public static final String TEST_DOCUMENT_TEMPLATE_2 = "TestDocumentTemplate2";
	
    private ProcessPartFactory partFactory;
    
    private ContainerDrillDownAdapter containerDrillDownAdapter;
	
	/**
	 * Filled by ModelUpgradeManager.handleJoinConversion during load and read immediately
	 * afterwards by updateOldOrJoin.
	 */
	private List<IStep> oldORJoinSteps;
    
    /**
     * Assigned while addToPalette builds the palette; null until then.
     */
    public PaletteStack taskStack;
    public PaletteStack startEventStack;
    public PaletteStack intermediateEventStack;
    public PaletteStack endEventStack;
    public PaletteStack gatewayStack;

    /**
     * Created in addShowControls; each mirrors a per-file preference key.
     */
    private Button showIOCheckBox;
    private Button showAnnotationsCheckBox;
    private Button showStepTypeCheckBox;

	/**
	 * Create a new ProcessEditor instance.
	 */
	public ProcessEditor() {
		// Selection is the tool the edit domain returns to after other tools finish.
		getEditDomain().setDefaultTool(new SelectionTool());
		
        // Listen for changes of workspace resources
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Registered here and removed in dispose; resourceChanged handles the events.
        if( workspace != null ) workspace.addResourceChangeListener(this);
        
        // The active window can be null while the workbench is starting, in which case no
        // perspective or page listener is added; dispose removes them from whatever window is
        // active at that time.
        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)  {
        	PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
        	PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPageListener(this);
        }

        PlatformUI.getWorkbench().getActivitySupport().getActivityManager().addActivityManagerListener(this);
        // Breakpoint events go to breakpointAdded, breakpointRemoved and breakpointChanged;
        // dispose and terminate both remove this listener.
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Workspace files are accepted as they are; external file-store inputs must first be
		// imported into the workspace, and any other input type skips super.init.
		if( input instanceof IFileEditorInput ) {
			super.init(site, input);
		} else if( input instanceof FileStoreEditorInput ) {
			// The user is asked whether to import; declining or cancelling the wizard leads to the
			// close-and-throw path below.
			boolean answer = MessageDialog.openConfirm(
					site.getShell(),
					Messages.getString("ProcessEditor.importProcessDialogTitle"),
					Messages.getString("ProcessEditor.confirmImportProcessFile"));
			if (answer) {
				FileStoreEditorInput fsei = (FileStoreEditorInput) input;
				IPath location = new Path(fsei.getURI().getPath());
				System.out.println("loc: " + location.toOSString());

				ImportProcessWizard wizard = new ImportProcessWizard();
	        	// The wizard is told not to open the imported file itself; on OK this init
	        	// continues with the imported workspace file as its input instead.
	        	wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
	        	wizard.setShouldOpen(false);
				// The wizard page starts with the external file already chosen, using its OS path
				// taken from the input URI.
				ImportProcessWizardPage page = wizard.mainPage;
				page.setSelectedFile(location.toOSString());

				Shell parent = site.getShell();
	        	WizardDialog dialog = new WizardDialog(parent, wizard);
	        	dialog.create();
	        	dialog.open();
	        	
	        	// Only a finished wizard yields a workspace file; the return skips the
	        	// cancellation below.
	        	if (dialog.getReturnCode() == Window.OK) {
		        	IFile file = wizard.getEditorFile();
					super.init(site, new FileEditorInput(file));
					return;
	        	}
			}
			// Closes, without saving, any editor with this editor id that already shows the same
			// external input, then throws PartInitException so the workbench abandons opening.
			// Failures while closing are swallowed so the exception is still thrown.
			try {
				// close possible opened editor
				IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages(); 

				for ( int i = 0; i < pages.length; i++ ) {
					IWorkbenchPage thePage = pages[i];
					IEditorReference[] editorRef = thePage.getEditorReferences();
					for ( int j = 0; j < editorRef.length; j++) {
						if ( editorRef[j].getId().equals("com.talrero.process.editor") ) {
							if (editorRef[j].getEditorInput().equals(input)) {
								editorRef[j].getPage().closeEditors(new IEditorReference[]{editorRef[j]}, false);					
							}
						}
					}
				}
			} catch (Exception e) {
				// ignore that we could not close the editor
			}
			
			// Cancel opening
			throw new org.eclipse.ui.PartInitException(Messages.getString("ProcessEditor.error.openExternalFile"));
		}

        // Makes this editor the site's selection provider, so values pushed through setSelection
        // reach workbench selection listeners.
        getEditorSite().setSelectionProvider(this);
        
        activePage = getEditorSite().getWorkbenchWindow().getActivePage();
        if (activePage != null) {
        	// Removing before adding keeps a single registration when init runs again against the
        	// same page.
        	activePage.removePartListener(getPartListener());
        	activePage.addPartListener(getPartListener());
        }
	}
	
	
    /**
     * Loads or creates the model for a workspace file and adjusts it to the current format.
     * Non-file inputs and files without an extension return right after super.setInput with no
     * model loaded.
     */
    @Override
	protected void setInput(IEditorInput input)
    {
    	super.setInput(input);
    	
		// Extract the file name minus its dot* file extension
		// ///////////////////////////////////////////////////
		String filePath = "";
		String fileName = "";
		String processId = "";
		IProject project = null;
		IFile file = null;
		
		if (this.getEditorInput() instanceof IFileEditorInput) {
			file = ((IFileEditorInput)(this.getEditorInput())).getFile();
			String extension = file.getFileExtension();
			if(extension == null) {
				return;
			}
	        // Strips the last ".<extension>" from the file name, for example "Order.process" with
	        // extension "process" becomes "Order".
	        fileName = file.getLocation().lastSegment().substring(0, file.getLocation().lastSegment().lastIndexOf("." + extension));
			filePath = file.getLocation().toString();
			// Starts out as the full workspace path such as "/Proj/Order.process"; it is converted
			// to a real process id further down.
			processId = getResourceFullWorkspacePath();
			project = file.getProject();
			
            try {
    	        // If the file is empty, initialize and save an empty model.
                IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();
    	        // An empty file receives a fresh model with id, name, creator and visual settings
    	        // taken from preferences, and is saved at once without validation.
    	        if (fileIsEmpty(file)) {
                	IBusinessProcessDiagram bpd = getBusinessProcessDiagram();
                	bpd.setProcessId(processId);
                	bpd.setProcessName(fileName);
                	// The creator is the operating-system user name taken from the JVM's user.name
                	// property.
                	String creator = System.getProperty("user.name");
                	bpd.setCreator(creator);    

                	String transTextPref = store.getString("pref_show_line_text");
                	if (!bpd.getTransitionTextSetting().equals(transTextPref)) {
                		bpd.setTransitionTextSetting(transTextPref);
                	}
                	String style = store.getString("pref_visual_style");
                	// A stored visual style of "0" selects BPMN style; any other value, including
                	// an unset empty string, clears it.
                	if (style.equals("0")) {
                		bpd.setBPMNStyle(true);
                	}
                	else {
                		bpd.setBPMNStyle(false);
                	}

                	bpd.loadDefaultLogicalDataItem();

                	doSave(null, false);
    	        } else {

    	            // Load the existing model and upgrade it to the current version
                    IXMLSerializerInfo loadInfo = new XMLSerializerInfo();
                    // Lets the loader mark loadInfo as updated; the conversions below and
                    // updateOldOrJoin can also mark it, and the flag decides whether to offer a
                    // save.
                    loadInfo.setUpdateOnLoad(true);
                 	getBusinessProcessDiagram().loadFromFilePath(filePath, loadInfo);
                	
                    String transitionTextSetting = getBusinessProcessDiagram().getTransitionTextSetting();
                    
                    // Use the preference when the model has an empty transition text setting
                    if(transitionTextSetting != null && transitionTextSetting.equals("")) {
                    	// A model stored with an empty transition text setting takes the global
                    	// preference; a null setting is left unchanged.
                    	getBusinessProcessDiagram().setTransitionTextSetting(store.getString("pref_show_line_text"));
                    }
                    
                	//default show inputs/outputs check box with opened process on the value in preference.
                    boolean show = store.getBoolean("pref_show_inputs_outputs");
					// Uses the global show-inputs/outputs preference as the default of this file's
					// own key, so the file follows the global value until its check box is
					// toggled.
					store.setDefault(getShowInputsOutputsPrefKey(), show);
					
					// Conversions run in this fixed order. updateOldOrJoin must come right after
					// handleJoinConversion because it reads the list that call fills and rewrites
					// those joins before the later conversions run.
					ModelUpgradeManager modelUpgradeManager = new ModelUpgradeManager(getBusinessProcessDiagram(),loadInfo, 
							ProcessEditorUtils.getShowEventGatewayLabelPreference(), Messages.getString("ProcessEditor.defaultLabel.Timer"), Messages.getString("ProcessEditor.0")); //$NON-NLS-1$
					
					modelUpgradeManager.handleStepLayoutConversion();
					modelUpgradeManager.handleContainerSizing();
                	modelUpgradeManager.resetConnectionTerminalLocation();				
					modelUpgradeManager.handleTransitionLabelConversion();
					modelUpgradeManager.handleBPMN2VisualStyleConversion();
					modelUpgradeManager.handleTaskType();
					oldORJoinSteps = new ArrayList<IStep>();
					modelUpgradeManager.handleJoinConversion(oldORJoinSteps);
					updateOldOrJoin(loadInfo);
					modelUpgradeManager.handleTimeoutTransitionConversion();
					modelUpgradeManager.handleErrorTransitionConversion();
					modelUpgradeManager.handleIntermediateReceiveConversion();
					modelUpgradeManager.handlePublishConversion();
					modelUpgradeManager.adjustWrapperServices();
					modelUpgradeManager.handleReplyConversion();
					modelUpgradeManager.handleReferencedProcessConversion();
					modelUpgradeManager.handleQOSMinLogLevelConversion();
					modelUpgradeManager.handleNegativeCoordinateConversion();
					modelUpgradeManager.handleEOSStepResubmitLoadFromDotProcess();
					modelUpgradeManager.handleQOSLoadFromDotProcess();
					modelUpgradeManager.resaveModelsPriorTo96();
                    
                	// When loading or any conversion changed the model, the user is asked whether
                	// to save the upgraded model.
                	if( loadInfo.updated() ) {
                		// Ask the user whether the upgraded model should be saved
                		Shell parent = getEditorSite().getShell();
                        boolean answer = MessageDialog.openConfirm(
                        		parent,
                        		Messages.getString("ProcessEditor.upgradeProcessDialogTitle"),
                        		Messages.getString(
                        				"ProcessEditor.upgradeProcessDialogText", 
                        				new Object[]{getBusinessProcessDiagram().getProcessName()}
                        				));
                        if (answer) {
                            // Saves now and, through updateAfterLoad, once more on the next
                            // selectionChanged call.
                            updateAfterLoad = true;
                            doSave(null);
                        }
                	}
                }
    	        
                setPartName(fileName);
                // The editor listens to the model; propertyChange reacts only to "bpmnStyle".
                getBusinessProcessDiagram().addPropertyChangeListener(this);
                
                ProcessEditorUtils.enableProcessDevelopmentPerspective(ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage());

            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (CoreException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (BpdSerializationException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            try {
				// Turns the workspace path into a process id; an unparsable path leaves the id
				// empty rather than aborting the load.
				getBusinessProcessDiagram().setProcessId(ProcessIDUtil.getProcessIDFromWorkspacePath(processId));
			} catch (ParseException e) {
				getBusinessProcessDiagram().setProcessId("");
				e.printStackTrace();
			}
			// resourceChanged later uses this project name as the path of the project's delta
			// beneath the workspace root delta.
			getBusinessProcessDiagram().setCurrentProject(project.getName());
			getBusinessProcessDiagram().setCurrentProjectPath(project.getLocation().makeAbsolute().toOSString());
			
			reloadModelReferences();
			
			hideActionSets();

            for (IStep step : getBusinessProcessDiagram().getCanvasPool().getMasterStepsMap().values()) {
            	if (step instanceof IPoolStep) {
            		continue;
            	}
            	else {
            		break;
            	}
            }
		}

		return;
    }
	
    
    
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only a BPMN style change marks the current process dirty through the utility; other
		// model property events are ignored here.
		if(evt.getPropertyName().equals("bpmnStyle")) {
			ProcessEditorUtils.setCurrentProcessDirty();
		}
		
	}

	/**
	 * Inputs and outputs are shown when either the global preference or this file's own key is
	 * true. The root edit part always receives the flag; the container part is asked to draw only
	 * when showing. Any Throwable from drawing is printed, so viewer initialization continues.
	 */
	private void handleInputOutput() {
		boolean show = ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_inputs_outputs") ||
				ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(getShowInputsOutputsPrefKey());

		((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowInputsOutputs(show); 
		if (!show) {
			return;
		}
		try {
			((ContainerPart)getViewer().getContents()).showInputsOutputs();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * (-1, -1) is the marker for an unset endpoint, so only non-null points with both coordinates
	 * zero or more count as defined; (0, 0) is defined, (-1, 5) is not.
	 */
	private boolean connectionEndpointDefined(com.softwareag.process.common.geometry.Point endpoint) {
		if (endpoint != null && endpoint.x >= 0 && endpoint.y >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rebases connection endpoints inside every pool other than the canvas pool onto the pool's
	 * inner origin, and clears every endpoint attached at a BOTTOM terminal to (-1, -1) so it is
	 * unset.
	 */
	private void forceConnectionTerminalLocation() {		
		for (IPool pool : getBusinessProcessDiagram().listPools()) {
			if (!getBusinessProcessDiagram().getCanvasPool().equals(pool)) {
				IPoolStep poolStep = BpdUtil.getPoolReference(pool);
				// The inner origin is the pool location pushed past the grab bar on its leading
				// side: with a horizontal pool at (100, 50) and bar width W the origin is (100 +
				// W, 50), so an endpoint at (300, 120) becomes (200 - W, 70).
				Point poolLoc = new Point(poolStep.getLocation().x, poolStep.getLocation().y);
				if ( pool.getOrientation().equals(IPool.Orientation.HORIZONTAL) ) {
					poolLoc.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;			
				}
				else {
					poolLoc.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
				}
				for (ITransition trans : pool.listTransitions()) {
					if (connectionEndpointDefined(trans.getTargetLocation())) {
						trans.setTargetLocation(trans.getTargetLocation().x - poolLoc.x,  trans.getTargetLocation().y - poolLoc.y);
					}
					if (connectionEndpointDefined(trans.getSourceLocation())) {
						trans.setSourceLocation(trans.getSourceLocation().x - poolLoc.x,  trans.getSourceLocation().y - poolLoc.y);
					}
				}
				for (IAnnotationFlow flow : pool.listAnnotationFlows()) {
					if (connectionEndpointDefined(flow.getTargetLocation())) {
						flow.setTargetLocation(flow.getTargetLocation().x - poolLoc.x, flow.getTargetLocation().y - poolLoc.y);
					}
					if (connectionEndpointDefined(flow.getSourceLocation())) {
						flow.setSourceLocation(flow.getSourceLocation().x - poolLoc.x, flow.getSourceLocation().y - poolLoc.y);
					}
				}
			} 

			// This loop runs for every pool, the canvas pool included, because it sits outside the
			// non-canvas check above.
			for (IStep step : pool.getMasterStepsMap().values()) {
				if (step instanceof ITransitionSource) {
					for (ITransition output : ((ITransitionSource)step).getOutboundTransitions()) {
						if (output.getSourceTerminal().equals(ILink.Terminal.BOTTOM)) {
							output.setSourceLocation(-1, -1);
						}
					}
				}
				if (step instanceof ITransitionTarget) {
					for (ITransition input : ((ITransitionTarget)step).getInboundTransitions()) {
						if (input.getTargetTerminal().equals(ILink.Terminal.BOTTOM)) {
							input.setTargetLocation(-1, -1);
						}
					}
				}
				// Annotation nodes are skipped for annotation flows, so only the flows of ordinary
				// steps have their BOTTOM endpoints cleared.
				if (step instanceof IAnnotationFlowSource  && !(step instanceof IAnnotationNode)) {
					for (IAnnotationFlow output : ((IAnnotationFlowSource)step).listOutgoingAnnotationFlows()) {
						if (output.getSourceTerminal().equals(ILink.Terminal.BOTTOM)) {
							output.setSourceLocation(-1, -1);
						}
					}
				}
				if (step instanceof IAnnotationFlowTarget && !(step instanceof IAnnotationNode)) {
					for (IAnnotationFlow input : ((IAnnotationFlowTarget)step).listIncomingAnnotationFlows()) {
						if (input.getTargetTerminal().equals(ILink.Terminal.BOTTOM)) {
							input.setTargetLocation(-1, -1);
						}
					}
				}
			}
		}
		
		// A message flow can join two pools, so each end is rebased against its own pool, and only
		// when that pool is not the canvas pool. A BOTTOM terminal is cleared instead of shifted.
		for (IMessageFlow flow : getBusinessProcessDiagram().getMessageFlows()) {
			IPool pool = flow.getTarget().getParentPool();
			if (!pool.equals(getBusinessProcessDiagram().getCanvasPool())) {
				IPoolStep poolStep = BpdUtil.getPoolReference(pool);
				Point poolLoc = new Point(poolStep.getLocation().x, poolStep.getLocation().y);
				if ( pool.getOrientation().equals(IPool.Orientation.HORIZONTAL) ) {
					poolLoc.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;			
				}
				else {
					poolLoc.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
				}
				if (flow.getTargetTerminal().equals(ILink.Terminal.BOTTOM)) {
					flow.setTargetLocation(-1, -1);
				}
				else if (connectionEndpointDefined(flow.getTargetLocation())) {
					flow.setTargetLocation(flow.getTargetLocation().x - poolLoc.x, flow.getTargetLocation().y - poolLoc.y);
				}
			}
			pool = flow.getSource().getParentPool();
			if (!pool.equals(getBusinessProcessDiagram().getCanvasPool())) {
				IPoolStep poolStep = BpdUtil.getPoolReference(pool);
				Point poolLoc = new Point(poolStep.getLocation().x, poolStep.getLocation().y);
				if ( pool.getOrientation().equals(IPool.Orientation.HORIZONTAL) ) {
					poolLoc.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;			
				}
				else {
					poolLoc.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
				}
				if (flow.getSourceTerminal().equals(ILink.Terminal.BOTTOM)) {
					flow.setSourceLocation(-1, -1);
				}
				else if (connectionEndpointDefined(flow.getSourceLocation())) {
					flow.setSourceLocation(flow.getSourceLocation().x - poolLoc.x, flow.getSourceLocation().y - poolLoc.y);
				}
			}
		}
	}
		
	
	/**
	 * Only complex joins carry a condition text. replaceAll treats oldId as a regular expression
	 * and newId as a replacement pattern, so every match in the condition is rewritten.
	 */
	private void updateComplexJoinCondition(ITransitionTarget joinStep, String oldId, String newId) {		

		if (joinStep.getJoin() != null && joinStep.getJoin().getType().equals(IJoin.JoinType.PRT_COMPLEX)) {
			String condStr = joinStep.getJoin().getJoinCondition();
			String newCondStr = condStr.replaceAll(oldId, newId);
			joinStep.getJoin().setJoinCondition(newCondStr);
		}
	}
    
    
	/**
	 * Puts the next boundary event one default event width to the left for each event already
	 * attached, starting from the step's bottom-right corner: a step at (100, 200) sized 120 x 60
	 * with two events and default width w gives (220 - 2w, 260).
	 */
	private com.softwareag.process.common.geometry.Point adjustMultipleBoundaryEventsLocation(IStep step, Point stepLoc, Dimension stepSize) {
		//Avoid overlapping boundary events
		com.softwareag.process.common.geometry.Point evtLoc = new com.softwareag.process.common.geometry.Point(stepLoc.x + stepSize.width, stepLoc.y + stepSize.height);
    	if (step.getBoundaryEvents() != null) {
        	evtLoc.x -= step.getBoundaryEvents().size() * IModelerConstants.DEFAULT_BOUNDARY_EVENT_DIMENSION.width;
    	}
    	return evtLoc;
	}

	/**
	 * Uses the tracked page and falls back to the active window's page; with neither available
	 * nothing is hidden.
	 */
	private void hideActionSets() {
		IWorkbenchPage page = this.activePage;
		if (page == null) {
			page = ProcessEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}
		 
		if (page != null) {
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
			page.hideActionSet("org.eclipse.ui.WorkingSetActionSet");
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
			page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation");
		}
	}
	
	/**
	 * A file counts as empty when the very first read returns -1. An OUT_OF_SYNC_LOCAL failure
	 * triggers one refresh of the file alone and a second attempt; any other CoreException is
	 * rethrown.
	 */
	private boolean fileIsEmpty(IFile file) throws IOException, CoreException {
	    InputStream contents = null;
		try {
			contents = file.getContents();
		} catch (CoreException e) {
			// We had an issue getting the contents, retry:
			System.err.println("Error code " + e.getStatus().getCode() + " while checking fileIsEmpty: " + e);
			// If the issue was not "out of sync", then we should propagate the 
			// exception:
			if(e.getStatus().getCode() != IResourceStatus.OUT_OF_SYNC_LOCAL) {
				throw e;
			}
			// To remedy the "out of sync" condition, we should refresh the file handle
			// before attempting to access the contents again:
			System.err.println("Rrefreshing file handle..");
			file.refreshLocal(IResource.DEPTH_ZERO, null);
			contents = file.getContents();
		}
		
	    byte[] oneByte = new byte[1];
	    if (contents.read(oneByte) == -1) {
	      return true;
	    }
	    return false;
	}

    
    protected String getProcessName() {
    	
        // Expects the file name to contain ".process"; indexOf returns -1 otherwise and substring
        // throws. "Order.process" gives "Order".
        return getFileName().substring(0, getFileName().indexOf(".process")); //$NON-NLS-1$
    }
    
    protected String getResourceFullWorkspacePath() {
    	// Full workspace path such as "/Proj/Order.process"; used as the initial process id and as
    	// the suffix of the per-file preference keys.
    	return ((IFileEditorInput)getEditorInput()).getFile().getFullPath().toString();
    }
    
    protected String getFileName() {
	    return getFile().getName();
    }
    
    /*
	 * Returns the IFile of the edited process.
	 */
	public IFile getFile() {
		return ((IFileEditorInput)getEditorInput()).getFile();
	}


    //EditorPart
    //====================
    public boolean isDirty() {
    	// The explicit flag wins when set; otherwise the command stack decides.
    	if( !dirty ) return getCommandStack().isDirty();
    	else 
    		return dirty;
    }
    
    public boolean isSaveAsAllowed() {
        return true;
    }
    
    /**
     * Both branches fire PROP_DIRTY and pass the event to the superclass; they differ only in the
     * flag, which becomes true when the editor is dirty and the flag was false, and false in every
     * other case.
     */
    public void commandStackChanged(EventObject event) {
    	if(isDirty() && !wasSavePreviouslyNeeded()) {
    			setSavePreviouslyNeeded(true);
    			firePropertyChange(IEditorPart.PROP_DIRTY); 
    			super.commandStackChanged(event);
    		} else {
    			setSavePreviouslyNeeded(false);
                firePropertyChange(IEditorPart.PROP_DIRTY); 
    			super.commandStackChanged(event);
    		}
    	}
    
	public void setDirty(boolean dirty) {
		// Returning on an unchanged value keeps PROP_DIRTY from firing for nothing.
		if(this.dirty == dirty) {
			return;
		}
		this.dirty = dirty;
        firePropertyChange(IEditorPart.PROP_DIRTY); 
	}
    
    private void setSavePreviouslyNeeded(boolean savePreviouslyNeeded) {
    	this.wasSavePreviouslyNeeded = savePreviouslyNeeded;
    }
    
    private boolean wasSavePreviouslyNeeded() {
    	return wasSavePreviouslyNeeded;
    }
    
    public void doSaveAs() {
        SaveAsAction saveAsAction = new SaveAsAction(getSite().getShell(),  this);
    	saveAsAction.run();
    }
    
    /**
     * Marks the command stack clean and clears the flag without writing any file.
     */
    public void simulateSave(){
    	getCommandStack().markSaveLocation(); //required for events to be removed from command stack
    	this.setDirty(false);
    }

	/**
	 * Before serialization, each invoke step of REFPROCESS type in an internal pool has its child
	 * process's none start events, message start events and catching event protocols extracted
	 * again; external pools are skipped.
	 */
	private void extractChildProcessMetadata() {
		for (IPool p : getBusinessProcessDiagram().listPools()) {
			if( !p.isExternal() ) {
				for (IStep s : p.getMasterStepsMap().values()) {
					if ( s instanceof IInvokeStep ) {
						IInvokeStep is = (IInvokeStep) s;
						if (is.getInvokeType().equals(IInvokeStep.InvokeType.REFPROCESS) ) {
							StepSignatureMetadataUtil.extractChildProcessNoneStartEvents(is);
							StepSignatureMetadataUtil.extractChildProcessStartMessageEvents(is);
							StepSignatureMetadataUtil.extractChildProcessCatchingEventProtocols(is);
						}
					}
				}
			}
		}
	}

    /**
     * Writes a BPMN file beside the process file, refreshes the project so the workspace sees it,
     * then marks the editor clean. Validation and markers follow even if serialization failed, in
     * which case the editor stays dirty.
     */
    public void doSaveBPMN(IProgressMonitor monitor) {
		String location = ((IFileEditorInput) getEditorInput()).getFile().getLocation().toOSString();

		location = location.replaceAll(".process", ".bpmn");

		File bpmnFile = new File(location);

		extractChildProcessMetadata();

		try {
			getBusinessProcessDiagram().saveAsBPMN(bpmnFile);

			try {
				((IFileEditorInput) getEditorInput()).getFile().getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
			}

			getCommandStack().markSaveLocation();
			setDirty(false);
		} catch (BpdSerializationException e) {
			e.printStackTrace();
		}

		// The model is treated as valid only if validate() returns true and getModelErrors() is
		// null or empty; graph UI validation runs either way and reuses any marker manager created
		// here.
		ProcessModelValidator processModelValidator = new ProcessModelValidator(getBusinessProcessDiagram());
		boolean valid = processModelValidator.validate();
		if( valid ) {
			ArrayList<ModelErrorInfo> errors = processModelValidator.getModelErrors();
			if( errors != null && errors.size() > 0 )
				valid = false;
		}

		ProcessMarkerManager processMarkerManager = null;
		if( !valid ) {
			processMarkerManager = logErrorMessages(processModelValidator);
		} else {
			clearErrorMessages();
		}

		validateGraphUI(processMarkerManager);
	}

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
    	// The plain save always validates afterwards.
    	doSave(monitor, true);
    }
    
    /**
     * The validateModel flag lets the empty-file path in setInput save without validating a blank
     * model. canSave is checked first, so a read-only file results in a dialog and no write.
     */
    public void doSave(IProgressMonitor monitor, boolean validateModel) {
    	File file = ((IFileEditorInput)getEditorInput()).getFile().getLocation().toFile();
    	
    	if(!canSave()) { 
			return;
		}
    	
    	extractChildProcessMetadata();
		
		try {
			getBusinessProcessDiagram().saveToFile(file);
			// Also write JPEG and SVG renderings of the canvas next to the process file
			File targetFile = new File(file.toString().replace(".process", ".jpg"));
			CanvasToImageUtil canvasToImageUtil = new CanvasToImageUtil();
        	ByteArrayOutputStream output = canvasToImageUtil.getImageByteArray(this, ImageFileFormat.JPEG);
			FileOutputStream fis = null;
			try{
				fis = new FileOutputStream(targetFile);
				fis.write(output.toByteArray());
			} finally {
				if(fis != null) {
					fis.close();
				}
			}

			targetFile = new File(file.toString().replace(".process", ".svg"));
			output = canvasToImageUtil.getImageByteArray(this, ImageFileFormat.SVG);
			try{
				fis = new FileOutputStream(targetFile);
				fis.write(output.toByteArray());
			} finally {
				if(fis != null) {
					fis.close();
				}
			}

			// The images and the model were written through java.io, so the project is refreshed
			// in full to make the workspace see them.
			try {
				((IFileEditorInput)getEditorInput()).getFile().getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
			}
			// Reached only when the model and both images were written; any IOException or
			// serialization error skips it, leaving the editor dirty.
			getCommandStack().markSaveLocation();
			this.setDirty(false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BpdSerializationException e) {
			e.printStackTrace();
		}

		if (validateModel) {
			ProcessModelValidator processModelValidator = new ProcessModelValidator(getBusinessProcessDiagram());
			boolean valid = processModelValidator.validate();
			if( valid ) {
				ArrayList<ModelErrorInfo> errors = processModelValidator.getModelErrors();
				if( errors != null && errors.size() > 0 )
					valid = false;
			}

			ProcessMarkerManager processMarkerManager = null;
			if( !valid ) {
				processMarkerManager = logErrorMessages(processModelValidator);
			} else {
				clearErrorMessages();
			}

			validateGraphUI(processMarkerManager);
		}
    }
    
	/**
	 * validateEdit gives the workspace a chance to make the file writable, for example through a
	 * version-control checkout; a non-OK status is shown as an error and blocks the save.
	 */
	private boolean canSave() {
		IFile file = ((IFileEditorInput)getEditorInput()).getFile();
		IStatus status= ResourcesPlugin.getWorkspace().validateEdit(new IFile[]{file}, null);
		if (!status.isOK()) {
			try {
				throw new CoreException(status);
			} catch (CoreException e) {
				e.printStackTrace();
				MessageDialog.openError(getEditorSite().getShell(),Messages.getString("ProcessEditor.error.SaveFile"), e.getMessage());
				return false;
			}
		}
		
		// try to write to see if we are able to.
		try {
			File fileOs = ((IFileEditorInput)getEditorInput()).getFile().getLocation().toFile();
			// Opening in append mode checks write access without truncating the file. Only
			// FileNotFoundException blocks the save; other IOExceptions are printed and the save
			// goes ahead.
			FileOutputStream fileOutputStream = new FileOutputStream(fileOs, true);
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			MessageDialog.openError(getEditorSite().getShell(), Messages.getString("ProcessEditor.error.SaveFile"), e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}

    public ProcessPartFactory getPartFactory() {
    	return partFactory;
    }
 
	/**
     * Returns the business process diagram, creating it on first use.
     */
    public IBusinessProcessDiagram getBusinessProcessDiagram() {
    	if (businessProcessDiagram == null) {
    		businessProcessDiagram = this.getBpdFactory().newBusinessProcessDiagram();
            // make sure a new diagram has an ID
        	if(businessProcessDiagram.getID() == null || businessProcessDiagram.getID().trim().length() == 0) {
        		businessProcessDiagram.setID(UUID.randomUUID().toString());
        	}
        	if( getModel() == null )
        		setModel(businessProcessDiagram);
    	}
    	return businessProcessDiagram;
    }

    /**
     * Replaces the diagram, but an editor model that is already set is left unchanged.
     */
    public void setBusinessProcessDiagram(IBusinessProcessDiagram poeProcess) {
    	this.businessProcessDiagram = poeProcess;
    	if( getModel() == null )
    		setModel(businessProcessDiagram);
    }

    /**
     * The extension comes from the editor registry entry matching the site id, or "process" when
     * no site exists yet. The factory built from it is cached, so later changes to fileExtension
     * do not affect it.
     */
    public IBpdFactory getBpdFactory() {
    	if( bpdFactory == null ) {
    		// First try the extension registered for the active editor
    		getActiveFileExtension();

    		// If we didn't get it, use the default extension
    		if( fileExtension == null ) {
    			fileExtension = "process";
    		}

			bpdFactory = new BpdFactory(fileExtension);
    	}
    	
    	return bpdFactory;
    }
    
    /**
     * Set by setInput when the user accepts saving an upgraded model; the next selectionChanged
     * saves again and clears it.
     */
    private boolean updateAfterLoad;
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);

		if( updateAfterLoad ) {
			updateAfterLoad = false;
			doSave(null);
		}
		
		// Only when the event comes from a process editor is the property sheet updated, first
		// with the event's selection and then with the window selection service's current
		// selection.
		if(part instanceof ProcessEditor ) {
			TabbedPropertySheetPage thisPropSheetPage = (TabbedPropertySheetPage) getAdapter(IPropertySheetPage.class);
			if (thisPropSheetPage != null && thisPropSheetPage.getControl() != null) {
				if (selection != null) {
					thisPropSheetPage.selectionChanged(part, selection);
				}
				selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
				if (selection != null) {
					thisPropSheetPage.selectionChanged(part, selection);
				}
			}
		}
	}
    
    /**
     * Each listener gets a new event with this editor as source; the stored value is what
     * getSelection returns afterwards.
     */
    public void setSelection(ISelection selection) {
		this.editorSelection = selection;
		Iterator<ISelectionChangedListener> listeners = selectionChangedListeners.iterator();
		while(listeners.hasNext()) {
			ISelectionChangedListener listener = listeners.next();
			listener.selectionChanged(new SelectionChangedEvent(this, selection));
		}
	}


	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public ISelection getSelection() {
		return this.editorSelection;
	}


    
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}
	
	
	
	
	
	//GraphicalEditorWithPalette
	//========================
	/**
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithPalette#configureGraphicalViewer()
     */
    protected void configureGraphicalViewer() {
        // The context menu is registered under its own id so contributions can target it; the
        // final false excludes editor-input contributions. The mouse listener needs the viewer
        // control created by the superclass.
        super.configureGraphicalViewer();

        GraphicalViewer viewer = getGraphicalViewer();

        // hook up the context menu
        // /////////////////////////
        ContextMenuProvider cmProvider = new ProcessEditorContextMenuProvider(this, viewer, getActionRegistry(), getBpdFactory());
    	cmProvider.setParent(null);
        viewer.setContextMenu(cmProvider);
        ((IEditorSite) getSite()).registerContextMenu("com.talrero.process.editor.uicanvas.contextmenu", cmProvider, getGraphicalViewer(), false);
        addMouseListener();
    }
    
	/**
     * Makes the action registry accessible.
     */
    public ActionRegistry getActionRegistry() {
        return super.getActionRegistry();
    }
	
	/**
	 * @see org.eclipse.gef.ui.parts.GraphicalEditor#addDropTargetListeners(GraphicalViewer)
	 */
	protected void addDropTargetListeners(GraphicalViewer viewer) {

		// The step and metadata listeners are added first, then contributed ones. A contribution
		// whose class name contains "ISDataProvider" is held back and added last.
		TransferDropTargetListener stepListener = new StepTransferDropTargetListener(viewer);
		((StepTransferDropTargetListener)stepListener).setBpdFactory(getBpdFactory());
		((StepTransferDropTargetListener)stepListener).setProcessEditor(this);
		viewer.addDropTargetListener(stepListener);
		org.eclipse.jface.util.TransferDropTargetListener metadataListener = (org.eclipse.jface.util.TransferDropTargetListener) new MetadataDropTargetListener(viewer, getBpdFactory(), this);
		viewer.addDropTargetListener(metadataListener);

		try {
			org.eclipse.jface.util.TransferDropTargetListener isListener = null;
			
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IExtensionPoint ep = reg.getExtensionPoint("com.talrero.process.editor", "EditorDropTargetListener");
			IExtension[] extensions = ep.getExtensions();
			
			for (int i=0; i<extensions.length; i++) {
				IExtension ext = extensions[i];
				IConfigurationElement[] ce = ext.getConfigurationElements();
				
				for (int j=0; j<ce.length; j++) {
					IConfigurationElement element = ce[j];
					
					
					// Each contribution must be a GenericTransferDropTargetListener. Any
					// exception, a failed cast included, ends the whole loop because the catch
					// sits outside it, so later contributions and the held-back listener are not
					// added.
					GenericTransferDropTargetListener listener = (GenericTransferDropTargetListener) element.createExecutableExtension("class");
					listener.setBpdFactory(getBpdFactory());
					listener.setProcessEditor(this);
					listener.setViewer(viewer);
					

					if (listener.getClass().getName().contains("ISDataProvider")) {
						isListener = listener;
					} else {
						viewer.addDropTargetListener(listener) ;
					}
				}
			}
			
			if (isListener != null) { //add it to the end
				viewer.addDropTargetListener(isListener);
			}
			
		} catch (Exception e) {
			System.out.println("exception loading plugin: " + e);
			e.printStackTrace(System.out);
		}
		
		
	}

	/*
	 * Method declared on GraphicalEditor.
	 */
	protected Object createContents() {
		// The canvas pool is the root model object of the viewer.
		return getBusinessProcessDiagram().getCanvasPool();
	}

	
	/**
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithPalette#createEditPartFactory()
     */
    protected EditPartFactory createEditPartFactory() {
        // Takes the first extension that has a ProcessPartFactoryRegistration whose extension
        // attribute equals fileExtension, defaulting to "process". Each call creates a new factory
        // and stores it in partFactory, including the call made by the outline page.
        IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint("com.talrero.process.editor.ProcessPartFactory"); //$NON-NLS-1$
    	IExtension[] extensions = p.getExtensions();
    	boolean done = false;
    	for (IExtension extension : extensions) {
    		// done is tested only between extensions, so all registration elements of the
    		// extension being scanned are still visited.
    		if( done ) break;
    		IConfigurationElement[] elements = extension.getConfigurationElements();
	        for (IConfigurationElement element : elements) {
	        	if("ProcessPartFactoryRegistration".equals(element.getName())) { //$NON-NLS-1$
		            String targetFileExt = element.getAttribute("extension"); //$NON-NLS-1$
		        	
		        	if( fileExtension == null ) {
		        		fileExtension = "process";
		        	}
		        	
		            if( fileExtension.equals(targetFileExt) ) {
			            try {
			            	partFactory = (ProcessPartFactory) element.createExecutableExtension("class"); //$NON-NLS-1$
			            	
			            	partFactory.setBpdFactory(getBpdFactory());
				            done = true;
			            } catch (CoreException e) {
			            	System.out.println("Exception getting process part factory! :(");
			            	e.printStackTrace();
			            }    	
		            }
	        	}
	        }
    	}
    	
    	// With no matching registration the editor cannot create edit parts, so opening fails with
    	// this message.
    	if( partFactory == null )
    		throw new RuntimeException("Missing part factory for file extension [" + fileExtension + "].  Check the com.talrero.process.model.BpdFactory contribution.");
        
        return partFactory;
    }
    
    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getVerticalRulerProvider()
     */
   protected Object getVerticalRulerProvider() {
		// A provider is created only when getRuler returns a ruler for the side.
		DefaultRuler ruler = (DefaultRuler)getRuler(PositionConstants.WEST);
		DefaultRulerProvider provider = null;
		if (ruler != null){
        	provider = new DefaultRulerProvider(ruler);
		}
		return provider;
	}
	
    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette#getHorizontalRulerProvider()
     */
	protected Object getHorizontalRulerProvider() {
		DefaultRuler ruler = (DefaultRuler)getRuler(PositionConstants.NORTH);
		DefaultRulerProvider provider = null;
		if (ruler != null){
        	provider = new DefaultRulerProvider(ruler);
		}
		return provider;
	}
 
	/**
     * The property grid is not enabled.
     */
    public boolean isPropertyGridEnabled() {
		return false;
	}
	 
	 public boolean isPropertyGridVisible() {
	 	return false;
	 }
	 
	 public boolean isSnapToGeometryEnabled() {
	 	return true;
	 }

	public boolean getRulerVisibility() {
		return false;
	}
	
	/**
	 * @see org.eclipse.gef.ui.parts.GraphicalEditor#getRuler(int)
	 */
	public Object getRuler(int orientation) {
		// Only NORTH and WEST have rulers; any other orientation yields null.
		DefaultRuler result = null;
		switch (orientation) {
		case PositionConstants.NORTH:
			result = topRuler;
			break;
		case PositionConstants.WEST:
			result = leftRuler;
			break;
	    default:
	    	break;
		}
		return result;
	}

    
    
	
	//IAdaptable
	//===========
	
    /*
     * Added adapter for outline
     */
	public Object getAdapter(Class required) {
		// The outline page is created once. The property sheet page is created again whenever it
		// is missing or its control is gone or disposed, so a reopened Properties view gets a
		// working page.
		if (IContentOutlinePage.class.equals(required)) {
			if (this.processOutlinePage == null) {
				this.processOutlinePage = new OutlinePage(new TreeViewer(), this);
			}
			return this.processOutlinePage;
		} else if (required == IPropertySheetPage.class) {
			if (tabbedPropertySheetPage == null || tabbedPropertySheetPage.getControl() == null || tabbedPropertySheetPage.getControl().isDisposed()) {
				tabbedPropertySheetPage = new TabbedPropertySheetPage(this);
			}
			return tabbedPropertySheetPage;
		}
		return super.getAdapter(required);
	}

    //ITabbedPropertySheetPageContributor
    //===================================
	public String getContributorId() {
		// Must match the contributor id of the tabbed property contributions that supply this
		// editor's tabs.
		return "com.talrero.process.editor.properties";
	}


	//ProcessEditorUI
	//===============
	public Control getEditor()
	{
		return getGraphicalViewer().getControl();
	}

	public ScalableFreeformRootEditPart getRootEditPart()
	{
		return (ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart();
	}

	public GraphicalViewer getViewer()
	{
		return getGraphicalViewer();
	}

	/**
	 * The tool bar and the show/hide items in a top row, the canvas with its palette below.
	 */
	public void createPartControl(Composite parent) {
		// A two-column grid: child 0 is the tool bar, child 1 is the palette-and-canvas composite
		// added by the superclass and spanning both columns, and child 2 is the show/hide row.
		// Moving child 2 above the canvas puts it in the first row beside the tool bar. This
		// depends on the superclass adding exactly one child.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		toolBarMgr = new ToolBarManager(SWT.FLAT);
		toolBarMgr.createControl(composite);
		super.createPartControl(composite);
		Control canvas = composite.getChildren()[1];
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		addShowHideItems(composite);
		composite.getChildren()[2].moveAbove(canvas);
		addProcessEditorPaletteButtons();
	}

	private void addShowHideItems(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		// Left-aligned at the top and not grabbing space, so the row stays next to the tool bar.
		GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gridData.horizontalIndent = 35;
		buttonComposite.setLayoutData(gridData);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.fill = false;
		layout.justify = true;
		layout.spacing = 15;
		buttonComposite.setLayout(layout);
		addShowControls(buttonComposite);
	}

	/**
	 * Each check box reads and writes a per-file preference key and saves the plugin preferences
	 * at once. I/O and annotations also update the root edit part flag, and the annotation state
	 * is applied to the container when the box is created.
	 */
	private void addShowControls(Composite composite) {
		Label showLabel = new Label(composite, SWT.LEFT);
		showLabel.setText(Messages.getString("ProcessEditor.Show"));

		showIOCheckBox = new Button(composite, SWT.CHECK);
		showIOCheckBox.setText(Messages.getString("ProcessEditor.IO"));
		showIOCheckBox.setSelection(ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(getShowInputsOutputsPrefKey()));
		((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowInputsOutputs(showIOCheckBox.getSelection());
		showIOCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessEditorPlugin.getDefault().getPreferenceStore().setValue(getShowInputsOutputsPrefKey(), showIOCheckBox.getSelection());
				ProcessEditorPlugin.getDefault().savePluginPreferences();
				((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowInputsOutputs(showIOCheckBox.getSelection());
				((ContainerPart)getViewer().getContents()).showInputsOutputs();
			}
		});

		showAnnotationsCheckBox = new Button(composite, SWT.CHECK);
		showAnnotationsCheckBox.setText(Messages.getString("ProcessEditor.Notes"));
		showAnnotationsCheckBox.setSelection(ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(getShowAnnotationPrefKey()));
		((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowAnnotations(showAnnotationsCheckBox.getSelection());
		if (showAnnotationsCheckBox.getSelection()) {
			((ContainerPart)getViewer().getContents()).addAnnotations();
		} else {
			((ContainerPart)getViewer().getContents()).removeAnnotations();
		}
		showAnnotationsCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessEditorPlugin.getDefault().getPreferenceStore().setValue(getShowAnnotationPrefKey(), showAnnotationsCheckBox.getSelection());
				ProcessEditorPlugin.getDefault().savePluginPreferences();
				if (showAnnotationsCheckBox.getSelection()) {
					((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowAnnotations(true);
					((ContainerPart)getViewer().getContents()).addAnnotations();
				} else {
					((DesignerScalableFreeformRootEditPart)getRootEditPart()).setShowAnnotations(false);
					((ContainerPart)getViewer().getContents()).removeAnnotations();
				}
			}
		});

		showStepTypeCheckBox = new Button(composite, SWT.CHECK);
		showStepTypeCheckBox.setText(Messages.getString("ProcessEditor.StepTypes"));
		showStepTypeCheckBox.setSelection(ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(getShowStepTypePrefKey()));
		showStepTypeCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProcessEditorPlugin.getDefault().getPreferenceStore().setValue(getShowStepTypePrefKey(), showStepTypeCheckBox.getSelection());
				ProcessEditorPlugin.getDefault().savePluginPreferences();
				((ContainerPart)getViewer().getContents()).showStepType();
				((ContainerPart)getViewer().getContents()).refresh();
			}
		});
	}

	public String getShowStepTypePrefKey() {
		// Per-file key, for example "pref_show_steptype/Proj/Order.process"; the two keys below
		// use the same scheme.
		return "pref_show_steptype" + getResourceFullWorkspacePath();
	}

	public String getShowAnnotationPrefKey() {
		return "pref_show_annotation" + getResourceFullWorkspacePath();
	}

	public String getShowInputsOutputsPrefKey() {
		return "pref_show_inputs_outputs" + getResourceFullWorkspacePath();
	}

	/**
	 * Collects contributed palette actions whose editorContribution targetID equals this editor's
	 * id and groups them by their group attribute. The groups "process" and "process.annotations"
	 * always come first, new groups follow in the order first seen, and each group, even an empty
	 * one, is followed by a separator.
	 */
	private void addProcessEditorPaletteButtons() {
		IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint("com.talrero.process.editor.ProcessEditorPaletteButton"); //$NON-NLS-1$
		List<String> groupList = new ArrayList<String>();
		Map<String, List<Action>> buttonMap = new HashMap<String, List<Action>>();
		String gnProcess = "process";
		String gnAnnotations = "process.annotations";
		groupList.add(gnProcess);
		buttonMap.put(gnProcess, new ArrayList<Action>());
		groupList.add(gnAnnotations);
		buttonMap.put(gnAnnotations, new ArrayList<Action>());
		if (p != null) {
			IExtension[] extensions = p.getExtensions();
			for (int x = 0; x < extensions.length; x++) {
				IConfigurationElement[] elements = extensions[x].getConfigurationElements();
				for (IConfigurationElement element : elements) {
					if ("editorContribution".equals(element.getName())) {
						if (editorId == null) {
							editorId = getSite().getId();
						}
						String targetEditorId = element.getAttribute("targetID");
						if (editorId.equals(targetEditorId)) {
							IConfigurationElement[] children = element.getChildren("action");
							for (IConfigurationElement child : children) {
								try {
									ProcessEditorPaletteAction action = (ProcessEditorPaletteAction) child.createExecutableExtension("class");
									action.setEditor(this);
									action.setBpdFactory(getBusinessProcessDiagram().getBpdFactory());
									action.setViewer(getGraphicalViewer());
									// An action without a group attribute yields a null key;
									// HashMap accepts it, so such actions form their own group.
									String group = child.getAttribute("group");
									List<Action> groupButtons = buttonMap.get(group);
									if (groupButtons != null) {
										groupButtons.add(action);
									} else {
										groupList.add(group);
										List<Action> buttonList = new ArrayList<Action>();
										buttonList.add(action);
										buttonMap.put(group, buttonList);
									}
								} catch (CoreException e) {
									e.printStackTrace();
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		for (String group : groupList) {
			List<Action> groupButtons = buttonMap.get(group);
			for (Action button : groupButtons) {
				toolBarMgr.add(button);
			}
			toolBarMgr.add(new Separator());
		}
		toolBarMgr.update(true);
	}

	protected String getActiveFileExtension() {
		// Looks up the editors registry entry whose id equals the site id and takes its raw
		// extensions attribute. Returns null when neither a cached extension nor a site is
		// available.
		if (fileExtension == null) {
			if (editorId == null) {
				if (getSite() == null) {
					return null;
				}
				editorId = getSite().getId();
			}
			IExtensionPoint p = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.editors");
			IExtension[] extensions = p.getExtensions();
			boolean done = false;
			for (IExtension extension : extensions) {
				if (done) break;
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for (IConfigurationElement element : elements) {
					String elementId = element.getAttribute("id");
					if (editorId.equals(elementId)) {
						fileExtension = element.getAttribute("extensions");
					}
				}
			}
		}
		return fileExtension;
	}

	@Override
	protected void initializeActionRegistry() {
		// Builds the registry from the superclass actions plus alignment, match-size and clipboard
		// actions; the order of the three adds is not significant for registration.
		super.createActions();
		addAlignmentActions(getActionRegistry());
		addMatchActions(getActionRegistry());
		addCutCopyAndPasteActions();
	}

	/**
	 * Each clipboard action takes the workbench's standard id as both id and definition id, so key
	 * bindings and the global Edit menu route to it. Adding it to the selection actions keeps its
	 * enablement in step with the selection.
	 */
	private void addCutCopyAndPasteActions() {
		ActionRegistry registry = getActionRegistry();
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

		IAction action = new CopyAction(this);
		action.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		action.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		action.setActionDefinitionId(ActionFactory.COPY.getId());
		action.setId(ActionFactory.COPY.getId());
		getSite().getKeyBindingService().registerAction(action);
		getSelectionActions().add(action.getId());
		registry.registerAction(action);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), action);

		CutAction cutAction = new CutAction(this);
		cutAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		cutAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
		cutAction.setActionDefinitionId(ActionFactory.CUT.getId());
		cutAction.setId(ActionFactory.CUT.getId());
		getSite().getKeyBindingService().registerAction(cutAction);
		getSelectionActions().add(cutAction.getId());
		registry.registerAction(cutAction);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);

		PasteAction pasteAction = new PasteAction(this);
		pasteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		pasteAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		pasteAction.setActionDefinitionId(ActionFactory.PASTE.getId());
		pasteAction.setId(ActionFactory.PASTE.getId());
		getSite().getKeyBindingService().registerAction(pasteAction);
		getSelectionActions().add(pasteAction.getId());
		registry.registerAction(pasteAction);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);

		// Needed so the global handlers just set take effect in the menus and tool bar.
		getEditorSite().getActionBars().updateActionBars();
	}

	@Override
	public List getSelectionActions() {
		return super.getSelectionActions();
	}

	/**
	 * One alignment action per edge or centre line; listing each id among the selection actions
	 * updates its enablement as the selection changes.
	 */
	private void addAlignmentActions(ActionRegistry registry) {
		IAction action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.LEFT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.CENTER);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.RIGHT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.TOP);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.MIDDLE);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorAlignmentAction((IWorkbenchPart) this, PositionConstants.BOTTOM);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	}

	private void addMatchActions(ActionRegistry registry) {
		// The tool tips are set here because the match-size actions get only their editor from the
		// constructor.
		IAction action = new ProcessEditorMatchWidthAction(this);
		action.setToolTipText(Messages.getString("ProcessEditor.matchWidthAction.tip"));
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		action = new ProcessEditorMatchHeightAction(this);
		action.setToolTipText(Messages.getString("ProcessEditor.matchHeightAction.tip"));
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	}
	
	
	
	//OutlinePage Class
	//=================
	class OutlinePage extends ContentOutlinePage implements IAdaptable, PropertyChangeListener {

		private PageBook pageBook;
		private org.eclipse.jface.viewers.TreeViewer outline;
		private Canvas overview;
		private IAction showOutlineAction, showOverviewAction;
		/**
		 * Page ids given to showPage by the two tool bar actions.
		 */
		static final int ID_OUTLINE  = 0;
		static final int ID_OVERVIEW = 1;
		private Thumbnail thumbnail;
		private DisposeListener disposeListener;
		private ProcessEditor processEditor;
        
        protected ViewerFilter hideExternalPoolsFilter;
        protected ViewerFilter hideSwimLanesFilter;
        
        protected Action hideExternalPoolsAction;
        protected Action hideSimLanesAction;
        protected ModelPropertyChangeListener modelPropertyChangeListener = null;
		
		/**
		 * Create a new OutlinePage instance.
		 * 
		 * @param viewer
		 */
		public OutlinePage(EditPartViewer viewer) {
			super(viewer);
		}
		
		/**
		 * The editor reference is needed only to give the editor focus after a tree selection.
		 */
		public OutlinePage(EditPartViewer viewer, ProcessEditor processEditor) {
			super(viewer);
			this.processEditor = processEditor;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.gef.ui.parts.ContentOutlinePage#init(org.eclipse.ui.part.IPageSite)
		 */
		public void init(IPageSite pageSite) {
			// Routes undo, redo and delete to the editor's actions while the outline has focus,
			// then updates the bars so the handlers apply.
			super.init(pageSite);
			ActionRegistry registry = getActionRegistry();
			IActionBars bars = pageSite.getActionBars();
			String id = ActionFactory.UNDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.REDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.DELETE.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.updateActionBars();
		}

		protected void configureOutlineViewer() {
			// Sharing the editor's edit domain means commands from the outline use the editor's
			// command stack.
			getViewer().setEditDomain(ProcessEditor.this.getEditDomain());
			getViewer().setEditPartFactory(createEditPartFactory());
			IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
			showOutlineAction = new Action() {
				public void run() {
					showPage(ID_OUTLINE);
				}
				
				public String getText(){ 
					return Messages.getString("ProcessEditor.outlineView.outline");
				}
			};
			showOutlineAction.setImageDescriptor(ImageDescriptor.createFromFile(ProcessEditorPlugin.class, "outline.gif")); //$NON-NLS-1$
			tbm.add(showOutlineAction);
			showOverviewAction = new Action() {
				public void run() {
					showPage(ID_OVERVIEW);
				}
				
				public String getText(){ 
					return Messages.getString("ProcessEditor.outlineView.overview");
				}
			};
			showOverviewAction.setImageDescriptor(ImageDescriptor.createFromFile(ProcessEditorPlugin.class, "overview.gif")); //$NON-NLS-1$
			tbm.add(showOverviewAction);
			showPage(ID_OUTLINE);
		}
		
		/**
		 * Order matters: configureOutlineViewer ends by calling showPage, which needs both the
		 * tree and the overview canvas to exist already.
		 */
		public void createControl(Composite parent) {
			pageBook = new PageBook(parent, SWT.NONE);
			overview = new Canvas(pageBook, SWT.NONE);
			createOutlineView(pageBook);
			pageBook.showPage(outline.getControl());
			configureOutlineViewer();
			hookOutlineViewer();
			initializeOutlineViewer();
		}
		
		public void dispose() {
			// Unhooks before deactivating the thumbnail; the editor's outlinePage field is cleared
			// after the superclass dispose.
			unhookOutlineViewer();
			if (thumbnail != null) {
				thumbnail.deactivate();
				thumbnail = null;
			}
			super.dispose();
			outlinePage = null;
			outlinePage = null;
		}

		public Control getControl() {
			return pageBook;
		}
		
		/**
		 * Hook the outline viewer
		 */
		protected void hookOutlineViewer() {
			// Keeps the GEF viewer given to the constructor in step with the editor's selection
			// through the shared synchronizer.
			getSelectionSynchronizer().addViewer(getViewer());
		}

		/**
		 * Initialize the outline viewer with business process data
		 */
		protected void initializeOutlineViewer() {
			
	        // The root edit part is the tree input; the content provider also receives the
	        // diagram.
	        outline.setInput(ProcessEditor.this.getRootEditPart());
	        
	        this.hookListeners();
	        this.createFilters();
	        this.createActions();
	        this.createMenus();
		}
		
		/**
		 * Create the overview thumbnail  
		 */
		protected void initializeOverview() {
			// Created lazily on the first switch to the overview. The thumbnail mirrors the
			// printable layers of a scalable freeform root; for any other root type no thumbnail
			// is built.
			LightweightSystem lws = new LightweightSystem(overview);
			RootEditPart rep = getGraphicalViewer().getRootEditPart();
			if(rep instanceof ScalableFreeformRootEditPart){
				ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)rep;
				thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
				thumbnail.setBorder(new MarginBorder(3));
				thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
				lws.setContents(thumbnail);
				// When the canvas control is disposed the thumbnail stops tracking it;
				// unhookOutlineViewer removes this listener while the control is still alive.
				disposeListener = new DisposeListener(){
					public void widgetDisposed(DisposeEvent e) {
						if (thumbnail != null) {
							thumbnail.deactivate();
							thumbnail = null;
						}
					}
				};
				getEditor().addDisposeListener(disposeListener);
			}
		}
		
		/**
		 * Create the outline viewer with the contentProvider and labelProvider
		 */
		protected void createOutlineView(Composite parent) {
		
	        outline = new org.eclipse.jface.viewers.TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	        outline.setContentProvider(new OutlineViewContentProvider(getRootEditPart(), getBusinessProcessDiagram()));
	        outline.setLabelProvider(new OutlineViewLabelProvider());
	        outline.collapseAll();
			
		}
		

        protected void hookListeners() {

            // Only IUidAble or KPI elements are handled. A KPI appears as a child item, so its
            // parent item's data is used when that is IUidAble; each handled element is then
            // selected on the canvas and the editor takes focus.
            outline.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    if (event.getSelection() instanceof IStructuredSelection) {
                        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                        
                        for (Iterator<Object> iterator = selection.iterator(); iterator.hasNext();) {
                        			Object model = iterator.next();
                                    if( !(model instanceof IUidAble) && ! (model instanceof IBusinessKPI)) continue;
                                    
                                    // a KPI is shown as a child item; select its parent element instead
                                    if (model instanceof IBusinessKPI) {
                                    	Widget widget = outline.testFindItem(model);		
                                    	if(widget != null && widget instanceof TreeItem) {
                                    		org.eclipse.swt.widgets.TreeItem item = (org.eclipse.swt.widgets.TreeItem) widget;
                                    		TreeItem parentItem = item.getParentItem();
                                    		if(parentItem != null) {
                                    			Object obj = parentItem.getData();
                                    			if(obj instanceof IUidAble) {
                                    				model = obj;
                                    			}
                                    		}
                                    	}
                                    }
                                                                        
                                    ProcessEditorUtils.selectStep(ProcessEditorUtils.getSelectStepId(model), getGraphicalViewer());
                                    
                                    if (processEditor != null) {
                                    	processEditor.setFocus();
                                    }
                        }
                    }
                }
                    
            });
            
        }
        
        protected void createFilters() {
            this.hideExternalPoolsFilter = new ExternalPoolFilter();
            this.hideSwimLanesFilter = new SwimlaneFilter();
        }
        
        protected void updateFilter(Action action) {
            // Reads the action's checked state at run time: checked adds the filter, unchecked
            // removes it.
            if (action == this.hideExternalPoolsAction) {
                if (action.isChecked()) {
                    outline.addFilter(this.hideExternalPoolsFilter);
                }
                else {
                	outline.removeFilter(this.hideExternalPoolsFilter);
                }
            }
            else if (action == this.hideSimLanesAction) {
                if (action.isChecked()) {
                	outline.addFilter(this.hideSwimLanesFilter);
                }
                else {
                	outline.removeFilter(this.hideSwimLanesFilter);
                }
            }
        }
        
        protected void createActions() {
        	this.hideExternalPoolsAction = new Action(Messages.getString("ProcessEditor.hideExternalPools")) {
                @Override
                public void run() {
                    OutlinePage.this.updateFilter(hideExternalPoolsAction);
                }
            };

            // Both filters start off, matching the unfiltered tree.
            this.hideExternalPoolsAction.setChecked(false);

            this.hideSimLanesAction = new Action(Messages.getString("ProcessEditor.hideSwimLanes")) {
                @Override
                public void run() {
                    OutlinePage.this.updateFilter(hideSimLanesAction);
                }
            };
        	this.hideSimLanesAction.setChecked(false);
        }
        
        protected void createMenus() {
            IMenuManager rootMenuManager = getSite().getActionBars().getMenuManager();
            this.fillMenu(rootMenuManager);
        }
        
        protected void fillMenu(IMenuManager rootMenuManager) {
            // The Filters submenu goes into the outline page's view menu.
            IMenuManager filterSubmenu = new MenuManager(Messages.getString("ProcessEditor.Filters"));
            rootMenuManager.add(filterSubmenu);

            filterSubmenu.add(this.hideExternalPoolsAction);
            filterSubmenu.add(this.hideSimLanesAction);
        }

		/**
		 * Set the contents of the outline viewer
		 */
		public void setContents(Object contents) {
			getViewer().setContents(contents);
		}

		/**
		 * Show a page
		 * @param id
		 */
		protected void showPage(int id) {
			// Switching to the outline hides the thumbnail; switching to the overview builds it on
			// first use and shows it.
			if (id == ID_OUTLINE) {
				showOutlineAction.setChecked(true);
				showOverviewAction.setChecked(false);
				if(thumbnail != null)
					this.thumbnail.setVisible(false);
				pageBook.showPage(outline.getControl());
			} else if (id == ID_OVERVIEW) {
				if (thumbnail == null)
					initializeOverview();
				showOutlineAction.setChecked(false);
				showOverviewAction.setChecked(true);
				pageBook.showPage(overview);
				thumbnail.setVisible(true);
			}
		}

		protected void unhookOutlineViewer() {
			getSelectionSynchronizer().removeViewer(getViewer());
			// The dispose listener is removed only while the editor control still exists and is
			// not disposed.
			if(disposeListener != null && getEditor() != null && !getEditor().isDisposed())
				getEditor().removeDisposeListener(disposeListener);
		}

		public Object getAdapter(Class type) {
			// The zoom manager is kept on the graphical viewer as a property keyed by the class
			// name string.
			if (type == ZoomManager.class)
				return getGraphicalViewer().getProperty(
					ZoomManager.class.toString());
			return null;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			
		}
	}

	public IWmTde getWmTde() {
		// Looked up from the extension utility on first use; while the lookup returns null it is
		// repeated on every call.
		if(wmTde == null) {
			wmTde = WmTdeUtil.getWmTdeExtension();
		}
		
		return wmTde; 
	}

	public void reloadModelReferences() {
	}
	// Shape Factory
	// =============	
	/**
	 * Create the "tool" in the palette.
	 */
	@Override
	protected void addToPalette( PaletteRoot paletteRoot) {
		// The palette may be built before anything else has created the factory.
		if (this.bpdFactory == null){
			getBpdFactory();
		}
		PaletteGroup toolsGroup = new PaletteGroup("Tools");
		
		ToolEntry selectionTool = new SelectionToolEntry();
		
		toolsGroup.add(selectionTool);
				
		// The transition tool's SimpleFactory builds instances of the class of a throwaway
		// transition from the factory.
		toolsGroup.add( new ProcessConnectionCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.Transition"),
				Messages.getString("ProcessEditor.paletteEntry.Transition"),
				new SimpleFactory(this.bpdFactory.newTransition().getClass()),
				ProcessEditorPlugin.getDefault().getImageDescriptor("16.line.curved.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("16.line.curved.png")));
		
		paletteRoot.add(toolsGroup);
	 	paletteRoot.setDefaultEntry(selectionTool);
	 	
	 	// Reused for each stack: addAll has already added the entries to the stack, so clearing
	 	// the list afterwards leaves the stacks intact.
	 	List<ToolEntry> entries = new ArrayList<ToolEntry>();
	 	PaletteDrawer drawer;
	 	StepCreationToolEntry ent;
		//		 TASKS
		drawer = new PaletteDrawer(Messages.getString("ProcessEditor.paletteEntry.Activities"));

		/* ----------------------Tasks-------------------------------- */
		taskStack = new PaletteStack(Messages.getString("ProcessEditor.48"), null, ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"));
		// Seven task variants, differing only in invoke type and icon, share one stack; the
		// subprocess and call-activity entries follow as separate drawer items.
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.NoneTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.EMPTY), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_basic_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.ServiceTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.ISSERVICE),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_service_26x16.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_service_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.UserTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.TASK), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_user_26x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_task_user_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.ManualTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.MANUAL), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_manual_26x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_task_manual_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.RuleTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.RULE), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_rule_26x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_task_rule_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.SendTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.SEND), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_send_26x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_send_26x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.ReceiveTask"), null, new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.RECEIVE), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_receive_26x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_task_receive_26x16.png"));
		entries.add(ent);
		
		taskStack.addAll(entries);
		drawer.add(taskStack);
		
		ent = new StepCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.Subprocess"),
				null,
				new ContainerStepFactory(this, this.bpdFactory),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_subprocess_transparent_26x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_subprocess_transparent_26x16.png")
				);
		
		drawer.add(ent);
		
		ent = new StepCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.CallActivity"),
				null,
				new InvokeStepFactory(this, this.bpdFactory, IInvokeStep.InvokeType.REFPROCESS),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_call_activity_transparent_26x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_call_activity_transparent_26x16.png")
				);
		
		drawer.add(ent);
		
		paletteRoot.add(drawer);
		
		//		 EVENTS
		//-----------------------------------------------------------
		entries.clear();
		drawer = new PaletteDrawer(Messages.getString("ProcessEditor.paletteEntry.Events"));

		// Three start variants: none, message and signal.
		startEventStack = new PaletteStack(Messages.getString("ProcessEditor.59"), null, null);		
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.StartNone"), null, new NoneEventStepFactory(this, this.bpdFactory, IEvent.EventType.START), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_start_none_event_16x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_start_none_event_16x16.png"));
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.StartMessage"), null, new ReceiveStepFactory(this, this.bpdFactory, IEvent.EventType.START), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_start_message_event_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_start_message_event_16x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.StartSignal"), null, new SignalEventFactory(this, this.bpdFactory, IEvent.EventType.START), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_signal_start_topLevel_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_signal_start_topLevel_16x16.png"));
		entries.add(ent);

		startEventStack.addAll(entries);
		drawer.add(startEventStack);
		
		//INTERMEDIATE EVENTS
		entries.clear();	
		// Five intermediate variants: none throw, message catch, signal catch, and interrupting
		// error and timer boundary events.
		intermediateEventStack = new PaletteStack(Messages.getString("ProcessEditor.62"), null, null);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.IntermediateNone"), null, new NoneEventStepFactory(this, this.bpdFactory, IEvent.EventType.INTERMEDIATE_THROW), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_non_intermediate_event_throw_16x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_non_intermediate_event_throw_16x16.png"));
		entries.add(ent);

		ent = new StepCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.IntermediateMessage"), 
				null, 
				new ReceiveStepFactory(this, this.bpdFactory, IEvent.EventType.INTERMEDIATE_CATCH), 				
				ProcessEditorPlugin.getDefault().getImageDescriptor("16.intermediate.event.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("16.intermediate.event.png"));
		entries.add(ent);

        ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.IntermediateSignal"), null, new SignalEventFactory(this, this.bpdFactory, IEvent.EventType.INTERMEDIATE_CATCH), ProcessEditorPlugin.getDefault().getImageDescriptor(
				"palette_signal_intermediate_bound_interrupt_16x16.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_signal_intermediate_bound_interrupt_16x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.ErrorBoundary"),
				null, 
				new ErrorEventStepFactory(this, this.bpdFactory, IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING), 
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_error_boundary_interrupting_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_error_boundary_interrupting_16x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(
				Messages.getString("ProcessEditor.paletteEntry.TimerBoundary"), 
				null, 
				new TimerEventStepFactory(this, this.bpdFactory, IEvent.EventType.INTERMEDIATE_BOUNDARY_INTERRUPTING), 
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_timer_boundary_interrupting_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_timer_boundary_interrupting_16x16.png"));
		entries.add(ent);

		intermediateEventStack.addAll(entries);
		drawer.add(intermediateEventStack);
		
		// END EVENTS
		entries.clear();
		// Five end variants: none, message, terminate, signal and error.
		endEventStack = new PaletteStack(Messages.getString("ProcessEditor.66"), null, null);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.EndNone"), null, new NoneEventStepFactory(this, this.bpdFactory, IEvent.EventType.END), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_none_event_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_end_none_event_16x16.png"));
		entries.add(ent);

		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.68"), null, new ReceiveStepFactory(this, this.bpdFactory, IEvent.EventType.END), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_message_event_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_message_event_16x16.png"));
		
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.EndTerminate"), null, new TerminateStepFactory(this, this.bpdFactory), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_terminate_event_16x16.png"),
				ProcessEditorPlugin.getDefault().getImageDescriptor("palette_end_terminate_event_16x16.png"));
		entries.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.EndSignal"), null, new SignalEventFactory(this, this.bpdFactory, IEvent.EventType.END), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_signal_end_16x16.png"), ProcessEditorPlugin.getDefault()
				.getImageDescriptor("palette_signal_end_16x16.png"));
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.EndError"), null, new ErrorEventStepFactory(this, this.bpdFactory, IEvent.EventType.END), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_error_end_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_error_end_16x16.png"));		
		entries.add(ent);

		endEventStack.addAll(entries);
		drawer.add(endEventStack);
		
		paletteRoot.add(drawer);

		// GATEWAYS		
		drawer = new PaletteDrawer(Messages.getString("ProcessEditor.paletteEntry.Gateway"));
		gatewayStack = new PaletteStack(Messages.getString("ProcessEditor.paletteEntry.Gateway"), null,  ProcessEditorPlugin.getDefault().getImageDescriptor("16.gateway.png"));
		entries.clear();
		// Four gateway types, one stack entry each.
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Gateway.Complex"), null, new GatewayStepFactory(this, this.bpdFactory, IGatewayStep.GatewayType.COMPLEX), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_gateway_complex_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_gateway_complex_16x16.png"));		
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Gateway.Exclusive"), null, new GatewayStepFactory(this, this.bpdFactory, IGatewayStep.GatewayType.EXCLUSIVE), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_gateway_exclusive_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_gateway_exclusive_16x16.png"));		
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Gateway.Inclusive"), null, new GatewayStepFactory(this, this.bpdFactory, IGatewayStep.GatewayType.INCLUSIVE), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_gateway_inclusive_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_gateway_inclusive_16x16.png"));		
		entries.add(ent);
		
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Gateway.Parallel"), null, new GatewayStepFactory(this, this.bpdFactory, IGatewayStep.GatewayType.PARALLEL), ProcessEditorPlugin.getDefault().getImageDescriptor("palette_gateway_parallel_16x16.png"), ProcessEditorPlugin
				.getDefault().getImageDescriptor("palette_gateway_parallel_16x16.png"));		
		entries.add(ent);

		gatewayStack.addAll(entries);
		drawer.add(gatewayStack);
		
		paletteRoot.add(drawer);

		// Pool
		drawer = new PaletteDrawer(Messages.getString("ProcessEditor.paletteEntry.Pool"));
		// Pool and the two annotation tools get their own drawers without stacks.
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Pool"), null, new PoolFactory(this, this.bpdFactory), ProcessEditorPlugin.getDefault().getImageDescriptor("16.pool.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("16.pool.png"));		
		drawer.add(ent);

		paletteRoot.add(drawer);
		
		drawer = new PaletteDrawer(Messages.getString("ProcessEditor.paletteEntry.Annotation"));
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Note"), null, new AnnotationFactory(this.bpdFactory), ProcessEditorPlugin.getDefault().getImageDescriptor("16.note.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("16.note.png"));
		drawer.add(ent);
		ent = new StepCreationToolEntry(Messages.getString("ProcessEditor.paletteEntry.Text"), null, new AnnotationNodeFactory(this.bpdFactory), ProcessEditorPlugin.getDefault().getImageDescriptor("16.annotation.png"), ProcessEditorPlugin.getDefault().getImageDescriptor("16.annotation.png"));
		drawer.add(ent);

		paletteRoot.add(drawer);

	}

	@Override
	public void gotoMarker(IMarker marker) {
		// Uses the marker's "stepUID" and falls back to "objectID" when it is empty. If reading
		// fails or both are empty, the canvas selection is cleared.
		String stepUID = null;
		try {
			stepUID = (String)marker.getAttribute("stepUID");
			if (stepUID == null || stepUID.isEmpty()) {
				// fall back to the object ID of the marker
				stepUID = (String)marker.getAttribute("objectID");
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		
		if (stepUID != null && !stepUID.isEmpty()) {
			ProcessEditorUtils.selectStep(stepUID, getGraphicalViewer());
		}
		else {
			getGraphicalViewer().deselectAll();
		}
	}
    
	/**
	 * Creates problem markers for the model validation errors
	 */
	private ProcessMarkerManager logErrorMessages(ProcessModelValidator processModelValidator) {
		// Creates a marker manager for the diagram and file, and one problem marker per non-null
		// error; the manager is returned so graph UI validation can add to it.
		ProcessMarkerManager processMarkerManager = null;
		processMarkerManager = new ProcessMarkerManager(getBusinessProcessDiagram(),getFile());

		ArrayList modelErrors = processModelValidator.getModelErrors();
			
		if (modelErrors != null && modelErrors.size() != 0) {		
			ModelErrorInfo error;
			for (int i = 0; i < modelErrors.size(); i++ ) {
				error = (ModelErrorInfo) modelErrors.get(i);
				
				if(error != null) {
					// Creating marker in problem view
					processMarkerManager.createProblemMarker(
							 error.getErrorCode(),
							 error.getModelId(),
							 error.getLocation(),
							 error.getErrorType()
							 );
				}
			}
		}
		return processMarkerManager;	
	}
	
	/**
	 * Graph UI errors become markers too; a manager is created on the first error only when the
	 * caller passed none.
	 */
	private void validateGraphUI(ProcessMarkerManager processMarkerManager) {
		ProcessGraphUIValidator processGraphUIValidator = new ProcessGraphUIValidator(getBusinessProcessDiagram());

		// checking for special case validation for UI graph
		boolean valid = processGraphUIValidator.validate();

		if( !valid ) {	
			// Create problem markers for the errors
			List<ModelErrorInfo> modelErrors = processGraphUIValidator.getErrorStack();
			
			if (modelErrors != null && modelErrors.size() != 0) {
				ModelErrorInfo error;
				for (int i = 0; i < modelErrors.size(); i++ ) {
					error = modelErrors.get(i);
					
					if(error != null) {
						// Creating marker in problem view
						if( processMarkerManager== null )
							processMarkerManager = new ProcessMarkerManager(getBusinessProcessDiagram(),getFile());
						
						processMarkerManager.createProblemMarker(
								 error.getErrorCode(),
								 error.getModelId(),
								 error.getLocation(),
								 error.getErrorType()
								 );
					}
				}
			}
		}
	}
	
	private void clearErrorMessages() {
		// Its only effect comes from the ProcessMarkerManager constructor for this diagram and
		// file.
		new ProcessMarkerManager(getBusinessProcessDiagram(),getFile());
	}

	@Override
	public void dispose() {
		// remove the listener
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null ) {
			workspace.removeResourceChangeListener(this);
		}

		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)  {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(this);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePageListener(this);
		}
		if (activePage != null && partListener != null) {
			activePage.removePartListener(partListener);
		}

		PlatformUI.getWorkbench().getActivitySupport().getActivityManager().removeActivityManagerListener(this);
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		super.dispose();
	}

	/**
	 * Reacts to the edited process file being deleted or moved.
	 */
	public void resourceChanged(final IResourceChangeEvent event) {

		// Only post-change and pre-delete events are handled. For pre-delete the visitor does not
		// run, so changed stays empty and the method returns there.
		if( (event.getType() != IResourceChangeEvent.POST_CHANGE)&&(event.getType() != IResourceChangeEvent.PRE_DELETE) ) {
			return;
		}
		
		final IResourceDelta rootDelta = event.getDelta();
		
		if( businessProcessDiagram== null)
			return;
		
		final String projPath= getBusinessProcessDiagram().getCurrentProject();
		if( projPath== null )
			return;
		
		if( rootDelta== null )
			return;
		
		// The model's project name is used as the path of the project's delta; events elsewhere in
		// the workspace are ignored.
		IResourceDelta docDelta= rootDelta.findMember(new Path(projPath));
		if( docDelta== null )
			return;
		
		final ArrayList changed= new ArrayList();
		final ArrayList deletedList = new ArrayList();
		final HashMap<String, IFile> movedFromFilesMap = new HashMap<String, IFile>();
		final ArrayList openFiles = new ArrayList();

		final IFile editorInput = ((IFileEditorInput)this.getEditorInput()).getFile();
		// Visits every ".process" file (extension matched case-insensitively). MOVED_FROM deltas
		// map the old full path to the new file. A file whose base name equals this process name,
		// ignoring case, is recorded as changed, and also as deleted when it was removed without
		// moving and is this editor's input.
		IResourceDeltaVisitor visitor= new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) {
				IResource resource= delta.getResource();
				if( resource.getType()== IResource.FILE ) {
					if( "process".equalsIgnoreCase(resource.getFileExtension() ) ){
						IFile file = (IFile)resource;
						int flag = delta.getFlags();
						boolean fileMove = false;
						// Renaming "/P/A.process" to "/P/B.process" gives B a MOVED_FROM delta,
						// recording "/P/A.process" to B; A's delta carries MOVED_TO, so A counts
						// as changed but not deleted.
						if( (flag & IResourceDelta.MOVED_FROM) != 0 ) {
							System.out.println("file "+file.getLocation().toString()+" moved from "+delta.getMovedFromPath());
							movedFromFilesMap.put(delta.getMovedFromPath().toString(), file);
							fileMove = true;
						}
						if( (flag & IResourceDelta.MOVED_TO) != 0 ) {
							System.out.println("file "+file.getLocation().toString()+" moved to "+delta.getMovedToPath());
							delta.getMovedToPath();
							fileMove = true;
						}
						if( editorInput != null && file != null && editorInput.getLocation() != null && file.getLocation() != null &&
								editorInput.getLocation().toString().equals(file.getLocation().toString()) ) {
						}
							
						editorInput.getLocation();

						String compName = null;
						String name = resource.getName();
						int index = name.indexOf(".process");
						if( index != -1 ) {
							compName = name.substring(0, index);
						}

						if( compName != null && compName.equalsIgnoreCase(getProcessName())) {
							changed.add(resource);
							if (delta.getKind() == IResourceDelta.REMOVED && !fileMove && resource.equals(editorInput)) {
								deletedList.add(resource);
							}
						}
					}
				}
				// return true to continue visiting children.
				return true;
			}
		};
		
		if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
			try {
				docDelta.accept(visitor);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		if( changed.size()== 0 )
			return;
		
		// Closes, without saving, this input's editor on every page; it runs asynchronously
		// because resource events can arrive off the UI thread.
		if( deletedList.size() > 0) {
			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// close all the editors open with this file.
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages(); 
					for (int i = 0; i < pages.length; i++) {
						IEditorPart editorPart = pages[i].findEditor(getEditorInput());
						pages[i].closeEditor(editorPart, false);
					}
				}
			});
		}
		
		if( openFiles.size() > 0) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						IDE.openEditor(getSite().getPage(), (IFile)openFiles.get(0));
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// Runs after the deletion check so a moved editor can follow its file.
		checkIfFileIsMoved(movedFromFilesMap);
		movedFromFilesMap.clear();
	}
	
	/**
	 * Handles only the entry whose old path equals the editor's full path, then stops. It runs on
	 * the UI thread and waits for it.
	 */
	private void checkIfFileIsMoved(HashMap<String, IFile> movedFromFilesMap) {
		if (movedFromFilesMap == null || movedFromFilesMap.isEmpty()) {
			return;
		}
		IFile editorInput = ((IFileEditorInput)this.getEditorInput()).getFile();
		Set<String> keySet = movedFromFilesMap.keySet();
		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext()) {
			final String key = keys.next();
			if (key == null) {
				continue;
			}
			if (editorInput.getFullPath().toString().equals(key)) {
				final IFile file = movedFromFilesMap.get(key);
				
				try {
					if (file != null ) {
						getEditorSite().getShell().getDisplay().syncExec(new Runnable() {
							public void run() {
								setFocus();
								String processName = getBusinessProcessDiagram().getProcessName();
								// For the key "/P/A.process" this yields "A"; the process name is
								// renamed only when it still equals the old file's base name.
								String fileName = key.substring(key.lastIndexOf("/")+1, key.lastIndexOf(".process"));
								boolean changeProcessName = false;
								if (processName.equals(fileName)) {
									changeProcessName = true;
								}
								// For the moved file "B.process" this yields "B".
								String newProcessName = file.getLocation().lastSegment().substring(0, file.getLocation().lastSegment().lastIndexOf(".process")); 
								boolean isDirty = isDirty();
								
								try {
									if (changeProcessName) {
										getBusinessProcessDiagram().setProcessName(newProcessName);
									}
	
									IPath location = file.getLocation();
	
									if(location != null) {
										// Saves the in-memory model to the new location, then
										// refreshes that file so the workspace sees the write.
										getBusinessProcessDiagram().saveToFile(location.toFile());
									}
									
									file.refreshLocal(IResource.DEPTH_ZERO, null);
									
									// Opens an editor on the new file first and, in a later
									// asynchronous step, closes the editors still showing the old
									// input without saving.
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											try {
												IDE.openEditor(getSite().getPage(), file);
												Display.getDefault().asyncExec(new Runnable() {
													public void run() {
														// close all the editors open with the old file.
														IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages(); 
														for (int i = 0; i < pages.length; i++) {
															IEditorPart editorPart = pages[i].findEditor(getEditorInput());
															pages[i].closeEditor(editorPart, false);
														}
													}
												});
												
											} catch (PartInitException e) {
												e.printStackTrace();
											}
										}
									});
								} catch (Throwable t) {
									t.printStackTrace();
								}
								// Restores the dirty state captured before the save, so unsaved
								// edits still show as unsaved.
								setDirty(isDirty);
							}
						});
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Renames the process only when the old file's base name equals the current process name. For
	 * "/P/A.process" to "/P/B.process", "process" is found at index 2, so the old base is "A" and
	 * the new name is "B".
	 */
	protected void updateProcessProperty(IPath oldPath, IPath newPath) {
		String currentProcessName = getProcessName();
		String oldFileName = oldPath.lastSegment();
		int index = oldFileName.lastIndexOf(oldPath.getFileExtension());
		if( index<= 0) return;
		
		if( !oldFileName.substring(0, index-1).equals(currentProcessName) ) return;

		String fileName = newPath.lastSegment();
		String processName = fileName;
		
		String extension = newPath.getFileExtension();
		if( extension != null &&  extension.trim().length()> 0 ) {
			index = fileName.indexOf(extension);
			if( index> 0 ) {
				processName = processName.substring(0, index-1);
				getBusinessProcessDiagram().setProcessName(processName);
			}
		}
	}
	
	/**
	 * This method check the perspective and closes business process perspective.
	 * @param page
	 * @param perspective
	 */
	private void closeBAPerspective(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			// Activating the business perspective switches the page to the developer perspective
			// when it is registered, then closes the business one without saving parts or closing
			// the page.
			if( perspective.getId().equals("com.talrero.process.application.perspectives.businessPerspective") ) {
					IPerspectiveDescriptor devPerspective = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.talrero.process.application.perspectives.developerPerspective");
					if (devPerspective != null) {
						page.setPerspective(devPerspective);
				}
				// close business process perspective
				page.closePerspective(perspective, false, false);
			}
	}	

	public void perspectiveActivated(final IWorkbenchPage page,
			final IPerspectiveDescriptor perspective) {
		closeBAPerspective(page, perspective);
		// Entering the developer or debug perspective refreshes the property sheet, first with the
		// editor itself and then with the window selection, and hides the unwanted action sets.
		if( perspective.getId().equals("com.talrero.process.application.perspectives.developerPerspective")||
				perspective.getId().equals("com.talrero.process.application.perspectives.debugPerspective") )
		{			
			TabbedPropertySheetPage propSheetPage = (TabbedPropertySheetPage) getAdapter(IPropertySheetPage.class);
			if (propSheetPage != null && propSheetPage.getControl() != null) {
				ISelection selection = new StructuredSelection(this);
				IWorkbenchPart part = page.getActivePart();
				if(part != null && selection != null) {
					propSheetPage.selectionChanged(part, selection);
				}
				selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
				if(part != null && selection != null) {
					propSheetPage.selectionChanged(part, selection);
				}
			}
			hideActionSets();
		}
	}

	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
	}

	private IPartListener2 getPartListener() {
		// A single instance is kept so every add and remove call refers to the same listener.
		if (partListener == null) {
		partListener = new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference ref) {		
				// Reacts only to the Properties view becoming active. It tells the view that the
				// active editor of the tracked page is active and pushes that editor's own stored
				// selection; it returns when that editor is not a ProcessEditor or the page
				// selection cannot be read.
				if (ref.getId().equals("org.eclipse.ui.views.PropertySheet")) {
					ISelection sel = null;
					try {
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						sel = page.getSelection();
					} catch (Exception e) {
						return;
					}
					if( sel !=null && sel instanceof IStructuredSelection) {
						Object obj = ((IStructuredSelection)sel).getFirstElement();
					
						PropertySheet propSheet = (PropertySheet) ref.getPart(true);
						IWorkbenchPart part = activePage.getActiveEditor();
						if( propSheet == null || part == null ) {
							return;
						}
						
						if( !(part instanceof ProcessEditor)) {
							return;
							
						} else {
							propSheet.partActivated(part);
						}
						
						TabbedPropertySheetPage propPage =	(TabbedPropertySheetPage)part.getAdapter(IPropertySheetPage.class);
						ISelection selection = activePage.getSelection();
						selection = ((ProcessEditor) part).getSelection();
						if(part != null && selection != null) {
								propPage.selectionChanged(part, selection);
						}
					}
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				IWorkbenchPart part = activePage.getActiveEditor();
				if (part != null && !(part instanceof ProcessEditor)) {
					return;
				}
				
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {}
		};
		}
		return partListener;
	}	
	
	@Override
	public void pageActivated(IWorkbenchPage page) {
		
		// Moves the part listener from the previous page to the newly activated one.
		if (this.activePage != null) {
            this.activePage.removePartListener(getPartListener());
		}
		this.activePage = page;
        this.activePage.addPartListener(getPartListener());
        
        hideActionSets();
	}


	@Override
	public void pageClosed(IWorkbenchPage page) {

	}

	@Override
	public void pageOpened(IWorkbenchPage page) {

	}
	
	@Override
	protected void setPartName(String partName) {
		super.setPartName(partName);
		// Compares from the last dot, ignoring case: "Order.PROCESS" gives "Order". For "Order"
		// the index is -1, regionMatches returns false and the whole name is used. The model name
		// is set only when blank.
		final boolean isProcess = partName.regionMatches(true, partName.lastIndexOf('.'), ".process", 0, ".process".length());
		final String label = isProcess ? partName.substring(0, partName.lastIndexOf('.')) : partName;
		if (StringUtils.isBlank(this.getBusinessProcessDiagram().getProcessName())) {
			getBusinessProcessDiagram().setProcessName(label);
		}
	}
	
	private void addMouseListener() {

		Control ctl = this.getViewer().getControl();
		if (!ctl.isDisposed()) {
			// Removing the previous listener first keeps a single one attached when the viewer is
			// reconfigured.
			if (mouseListener != null) {
				ctl.removeMouseListener(mouseListener);
			}

			mouseListener = new MouseListener() {

				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
					if (needToSetLocation()) {
						setMouseLocation(e);
						setMouseDownTime(System.currentTimeMillis());
					}
				}

				private void setMouseLocation(MouseEvent e) {
					mouseLocation = new Point(e.x, e.y);
				}

				@Override
				public void mouseUp(MouseEvent e) {
					if (needToSetLocation()) {
						setMouseLocation(e);
						setMouseDownTime(System.currentTimeMillis());
					}
				}

				// While a StepCreationTool is active, clicks leave the recorded location and time
				// unchanged.
				private boolean needToSetLocation() {
					if (ProcessEditor.this.getViewer().getEditDomain().getActiveTool() instanceof StepCreationTool) {
						return false;
					} else {
						return true;
					}
				}
			};

			ctl.addMouseListener(mouseListener);
		}
	}
	
	public void setMouseLocation(Point pt) {
		this.mouseLocation = pt;
	}

	public long getMouseDownTime() {
		return mouseDownTime;
	}

	public void setMouseDownTime(long mouseDownTime) {
		this.mouseDownTime = mouseDownTime;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Control ctl = this.getViewer().getControl();
		if (!ctl.isDisposed()) {
			ctl.removeMouseListener(mouseListener);
		}
	}

	public Point getMouseLocation() {
		return mouseLocation;
	}

	/**
	 * Returns the containerDrillDownAdapter.
	 * 
	 * @return the containerDrillDownAdapter.
	 */
	public ContainerDrillDownAdapter getContainerDrillDownAdapter() {
		return containerDrillDownAdapter;
	}
	
	public void showAnnotations() {
		((ContainerPart)this.getViewer().getContents()).addAnnotations();
	}

	public boolean isStepTypeBadgeShown() {
		return ProcessEditorPlugin.getDefault().getPreferenceStore().getBoolean(getShowStepTypePrefKey());
	}
	
	public void 	activityManagerChanged(ActivityManagerEvent activityManagerEvent) {
		// Compares the current enabled state of the advanced activity with whether it was among
		// the previously enabled ids; only a change refreshes the property sheet and the action
		// sets. Exceptions from the property sheet are ignored.
		boolean enabled = false;
		boolean previouslyEnabled = false;
		enabled = activityManagerEvent.getActivityManager().getActivity("com.talrero.process.advanced.activity").isEnabled();
		if (activityManagerEvent.getPreviouslyEnabledActivityIds() != null) {
			for (Object obj: activityManagerEvent.getPreviouslyEnabledActivityIds()) {
				String id = (String)obj;
				if (id.equals("com.talrero.process.advanced.activity")) {
					previouslyEnabled = true;
					break;
				}
			}
		}
		if (enabled != previouslyEnabled) 
		{
			// enabled has changed
			TabbedPropertySheetPage propSheetPage = (TabbedPropertySheetPage) getAdapter(IPropertySheetPage.class);
			if (propSheetPage != null && propSheetPage.getControl() != null) {
				ISelection selection = new StructuredSelection(this);
				IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
				if (part != null) {
					try {
						propSheetPage.selectionChanged(part, selection);
					} catch (Exception e) {}
				}
				selection = getSite().getWorkbenchWindow().getSelectionService().getSelection();
				if (part != null) {
					if (selection == null) {
						selection = new StructuredSelection(this);
					}
					try {
						propSheetPage.selectionChanged(part, selection);
					} catch (Exception e) {}
				}
				
				hideActionSets();
			}
		}
	}	

	/**
	 * Same validate-then-markers sequence as at the end of doSave.
	 */
	private void validateModel() {
		ProcessModelValidator processModelValidator = new ProcessModelValidator(getBusinessProcessDiagram());
		boolean valid = processModelValidator.validate();
		if( valid ) {
			ArrayList errors = processModelValidator.getModelErrors();
			if( errors != null && errors.size() > 0 )
				valid = false;
		}

		ProcessMarkerManager processMarkerManager = null;
		if( !valid ) {
			processMarkerManager = logErrorMessages(processModelValidator);
		} else {
			clearErrorMessages();
		}

		validateGraphUI(processMarkerManager);
	}

	public void setWorkbenchPartSite(IWorkbenchPartSite site) {
		setSite(site);
	}
	@Override
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {		
	}
	@Override
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
	@Override
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}
	@Override
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
	@Override
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
	}
	@Override
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}
	@Override
	public String getModelIdentifier() {
		return null;
	}
	@Override
	public IDebugTarget getDebugTarget() {
		return null;
	}
	@Override
	public ILaunch getLaunch() {
		return null;
	}
	@Override
	public boolean canTerminate() {
		return false;
	}
	private boolean terminated= false;

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() throws DebugException {
		// Marks the target as terminated and not suspended, stops breakpoint notifications and
		// announces TERMINATE to debug listeners.
		terminated= true;
		suspended= false;
		
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));		
	}

	@Override
	public boolean canResume() {
		// Resume needs a live and suspended target; suspend, below, needs a live and running one.
		return (!isTerminated() && isSuspended());
	}

	@Override
	public boolean canSuspend() {
		return (!isTerminated() && !isSuspended());
	}
	private boolean suspended= false;

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void resume() throws DebugException {
	}

	@Override
	public void suspend() throws DebugException {
	}

	
	
	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		// Handles only breakpoints whose model identifier passes supportsBreakpoint and whose
		// marker modelID equals this diagram's process id.
		if (supportsBreakpoint(breakpoint)) {
		    try {
		        IMarker marker = breakpoint.getMarker();
		        final String stepID = (String)marker.getAttribute("stepID"); //$NON-NLS-1$
		        final String modelID = (String)marker.getAttribute("modelID"); //$NON-NLS-1$
				if( this != null && getBusinessProcessDiagram().getProcessId().equals(modelID)) {

					// The icon is picked from four: the enabled or disabled state of the
					// breakpoint, and the skip variant when the breakpoint manager is disabled; an
					// enabled breakpoint under a disabled manager shows "brkp_enabled_skip.gif".
					boolean isSkipped = !DebugPlugin.getDefault().getBreakpointManager().isEnabled();
					String bpEnabled = "brkp_enabled.gif";
					String bpDisabled = "brkp_disabled.gif";
					if (isSkipped) {
						bpEnabled = "brkp_enabled_skip.gif";
						bpDisabled = "brkp_disabled_skip.gif";
					}
					
					ImageDescriptor descriptor;
					if (breakpoint.isEnabled()) { 
						descriptor = ProcessEditorPlugin.getDefault().getImageDescriptor(bpEnabled);
					}
					else {
						descriptor = ProcessEditorPlugin.getDefault().getImageDescriptor(bpDisabled);
					}
					
		        final ImageDescriptor finalDescript = descriptor;
	        	// The viewer is updated through asyncExec on the display thread, since breakpoint
	        	// events can arrive on other threads.
	        	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						ProcessEditorUtils.addBreakpointIcons(stepID, ProcessEditor.this.getViewer(), finalDescript);						
					}
				});
				}
			} catch (CoreException e) {
			    ProcessEditorPlugin.log(e);
			}
		}
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Removal clears the icon on the marker's step without checking modelID.
		if (supportsBreakpoint(breakpoint)) {
		    try {
		        IMarker marker = breakpoint.getMarker();
		        final String stepID = (String)marker.getAttribute("stepID"); //$NON-NLS-1$
				if( this != null ) {
		        	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							ProcessEditorUtils.clearBreakpointIcon(stepID, ProcessEditor.this.getViewer());							
						}
					});
				}
			} catch (CoreException e) {
			    ProcessEditorPlugin.log(e);
			}
		}
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (supportsBreakpoint(breakpoint)) {
			// A change is handled as a fresh add, so the icon follows the new enabled state.
			breakpointAdded(breakpoint);
		}
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() throws DebugException {
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}

	@Override
	public IProcess getProcess() {
		return null;
	}

	@Override
	public IThread[] getThreads() throws DebugException {
		return null;
	}

	@Override
	public boolean hasThreads() throws DebugException {
		return false;
	}

	@Override
	public String getName() throws DebugException {
		return null;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Matches only breakpoints carrying this editor's breakpoint model identifier string.
		if (breakpoint.getModelIdentifier().equals("com.talrero.process.editor.debug.breakpoints")) {
			return true;
		}
		return false;
	}

	protected void fireEvent(DebugEvent event) {
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{event});
	}	
	
	@Override
	protected void initializeGraphicalViewer() {
		// The superclass sets the viewer contents first, which the input/output display needs.
		super.initializeGraphicalViewer();
		handleInputOutput();
	}
	
	/**
	 * Offers to reinterpret the joins collected during load. For example "A, B" is listed in the
	 * prompt. Either answer marks loadInfo updated, so setInput then offers to save the upgraded
	 * model.
	 */
	void updateOldOrJoin(IXMLSerializerInfo loadInfo) {
		if (oldORJoinSteps != null && !oldORJoinSteps.isEmpty()) {
			StringBuffer stepList = new StringBuffer();
			for (IStep s: oldORJoinSteps) {
				if (!stepList.toString().equals("")) {
					stepList.append(", ");
				}
				stepList.append(s.getName());				
			}
			Shell parent = getEditorSite().getShell();
	        boolean answer = MessageDialog.openQuestion(
	        		parent,
	        		Messages.getString("ProcessEditor.joinReformConversionPromptTitle"),
	        		Messages.getString(
	        				"ProcessEditor.joinReformConversionPromptMessage", 
	        				new Object[]{getBusinessProcessDiagram().getProcessName(), stepList.toString()}
	        				));
	        if (answer) {
		        for (IStep s: oldORJoinSteps) {
		        	if (s instanceof ITransitionTarget) {
		        		ITransitionTarget joinStep = (ITransitionTarget)s;
		        		// Accepting rewrites complex conditions token by token, split on single
		        		// spaces: "xor" becomes "or" and "or" becomes "unsynchronizedor" in one
		        		// pass, so "a xor b or c" becomes "a or b unsynchronizedor c". Non-complex
		        		// joins become PRT_MULTIMERGE_OR.
		        		if (joinStep.getJoin().getType() == IJoin.JoinType.PRT_COMPLEX) {
		        			IJoin join = joinStep.getJoin();
		        			String joinExp = join.getJoinCondition();
		                    if(joinExp != null){
		                    	String tokens[] = joinExp.split(" ");
		                    	if(tokens != null){
		                    		for(int i=0; i<tokens.length; i++){
		                    			if(tokens[i].equals("xor")){
		                    				tokens[i] = "or";
		                    			}
		                    			else if(tokens[i].equals("or")){
		                    				tokens[i] = "unsynchronizedor";
		                    			}
		                    		}
		                    	}
		                    	StringBuffer strBuff = new StringBuffer();
		                    	for(int j=0; j<tokens.length; j++){
		                    		if(j>0){
		                    			strBuff.append(" ");
		                    		}
		                    		strBuff.append(tokens[j]);
		                    	}
		                    	join.setJoinCondition(strBuff.toString());
		                    }
		        		}
		        		else {
		        			((ITransitionTarget)s).getJoin().setType(IJoin.JoinType.PRT_MULTIMERGE_OR);
		        		}
		        	}
		        }
	        } else {
		        // Declining changes only "xor" to "or" in complex conditions and leaves every join
		        // type as it is.
		        for (IStep s: oldORJoinSteps) {
		        	if (s instanceof ITransitionTarget) {    			
		        		ITransitionTarget joinStep = (ITransitionTarget)s;
		        		if (joinStep.getJoin().getType() == IJoin.JoinType.PRT_COMPLEX) {
		        			IJoin join = joinStep.getJoin();
		        			String joinExp = join.getJoinCondition();
		                    if(joinExp != null){
		                    	String tokens[] = joinExp.split(" ");
		                    	if(tokens != null){
		                    		for(int i=0; i<tokens.length; i++){
		                    			if(tokens[i].equals("xor")){
		                    				tokens[i] = "or";
		                    			}
		                    		}
		                    	}
		                    	StringBuffer strBuff = new StringBuffer();
		                    	for(int j=0; j<tokens.length; j++){
		                    		if(j>0){
		                    			strBuff.append(" ");
		                    		}
		                    		strBuff.append(tokens[j]);
		                    	}
		                    	join.setJoinCondition(strBuff.toString());
		                    }
		        		}
		        	}
		        }
	        }
	        loadInfo.setUpdated(true);
		}
	}

}
