/*
 * Builds maps of process metadata from a business process diagram and hands them to
 * ProcessAuditJDBCConnection as rows for the process, image, step, transition, custom-field and
 * stage tables. The constructor reads the EDA events and the model's id, version, creator, project
 * and master step map; no database work happens until localJDBCDeploy or localJDBCSimulate runs.
 * Both write the process row, a JPEG and an SVG image, then walk the steps recursively (each step
 * row followed by its transitions and logged fields), then the stages. Rendering an image sets
 * processImageLocation, which getStepDef subtracts from every step position, so images must be
 * rendered before steps. All rows share processId, modelVersion and the deployment version cached
 * per processId.
 */
package com.talrero.process.metadatadeployer;

import com.softwareag.process.common.model.INode;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.WmISTypes;
import com.talrero.process.editor.ProcessEditor;
import com.talrero.process.editor.figures.ContainerStepPart;
import com.talrero.process.editor.ui.render.CanvasToImageUtil;
import com.talrero.process.editor.ui.render.ImageFileFormat;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IAnnotation;
import com.talrero.process.model.IAnnotationNode;
import com.talrero.process.model.IBusinessProcessConfig;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IContainer;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IDataItemWrapper;
import com.talrero.process.model.IEvent;
import com.talrero.process.model.IGatewayStep;
import com.talrero.process.model.IInputProvider;
import com.talrero.process.model.IInvokeStep;
import com.talrero.process.model.IMilestone;
import com.talrero.process.model.IModelerConstants;
import com.talrero.process.model.IOutputProvider;
import com.talrero.process.model.IPool;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.IStage;
import com.talrero.process.model.IStep;
import com.talrero.process.model.ITimerEventStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.ITransitionSource;
import com.talrero.process.model.IUid;
import com.talrero.sc.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

public class MetadataDeployer {
	/**
	 * Image type codes stored under "imageType"; getProcessImage renders JPEG only for JPEG_DATA
	 * and SVG for any other value.
	 */
	public static final int JPEG_DATA = 1;
	public static final int SVG_TYPE = 2;
	/**
	 * Step type codes that getStepDef stores under "type"; the instanceof checks there decide
	 * which one a step gets.
	 */
	public static final int STEP_TYPE_TASK = 1;
	public static final int STEP_TYPE_INLINE = 2;
	public static final int STEP_TYPE_SUBPROCESS = 3;
	public static final int STEP_TYPE_GROUP = 4;
	public static final int STEP_TYPE_NOTE = 6;
	public static final int STEP_TYPE_NOTE_NODE = 11;  // note nodes
	public static final int STEP_TYPE_BOUNDARY_TIMER_EVENT = 12;
	// the value 13 is not to be shifted around!!!
	public static final int STEP_TYPE_INLINE_BPMN = 13;
	public static final int STEP_TYPE_CALL_ACTIVITY = 14;
	public static final int STEP_TYPE_SERVICE = 30;
	public static final int STEP_TYPE_USER = 31;
	public static final int STEP_TYPE_MANUAL = 32;
	public static final int STEP_TYPE_RULE = 33;
	public static final int STEP_TYPE_SEND = 34;
	public static final int STEP_TYPE_RECEIVE = 35;
	public static final int STEP_TYPE_GATEWAY = 40;
	public static final int STEP_TYPE_START_EVENT = 50;
	public static final int STEP_TYPE_INT_EVENT = 80;
	public static final int STEP_TYPE_END_EVENT = 110;
	public static final String PROCESS_EXTENSION = ".process";
	/**
	 * Process type codes stored under "processType"; BAM_TYPE is the default and forces
	 * "trackingenabled" to 1 in getProcessDef.
	 */
	public static final int PRT_TYPE = 1;
	public static final int WORKFLOW_TYPE = 2;
	public static final int BAM_TYPE = 3;
        public static final int IPE_TYPE = 4;
	
	
	/**
	 * Every insert, commit, rollback and version or state lookup in this class goes through this
	 * connection.
	 */
	private ProcessAuditJDBCConnection jdbcConn;
	private IBusinessProcessDiagram modelFile;
	/**
	 * Keyed by processId and filled lazily by getDeploymentVersion, so every row written by one
	 * instance carries the same deployment version.
	 */
	private Map<String, Integer> deploymentVersionCache;
	private String processName;
	private String processFilePath;
	private String processId;
	private String modelVersion;
	private String project;
	/**
	 * Master steps map of an internal pool, set by loadModelFile; it is the root map handed to
	 * uploadStepDef.
	 */
	private Map<IUid, IStep> stepModelMap;
	private Integer processType = new Integer(MetadataDeployer.BAM_TYPE);
	private String creator;
	private IGeneratorConnectionManager connMgr;
	/**
	 * Passed through to ISNamespaceUtil.lookupFieldType when a logged field's type is resolved.
	 */
	private boolean isDeployerCall = false;
	/**
	 * Null unless the five-argument constructor is used; with no editor getProcessImage renders
	 * nothing and returns a null image with zero width and height.
	 */
	private ProcessEditor editor = null;
	/**
	 * Top-left of the last rendered image; getStepDef subtracts it so step coordinates are
	 * relative to that image.
	 */
	private Point processImageLocation = new Point(0,0);
    /**
     * Stays null when the model or its config is null, which makes getEventLoggingLevel return 0.
     */
    private DbEDAEvents edaEvents = null;
        
	/**
	 * modelFile must be non-null because uploadMetadata dereferences it; the EDA events are read
	 * first, then the model's fields.
	 */
	public MetadataDeployer(IBusinessProcessDiagram modelFile, String filePath, ProcessAuditJDBCConnection dbConn, IGeneratorConnectionManager connMgr) {
		this.modelFile = modelFile;
		this.processFilePath = filePath;
		this.jdbcConn = dbConn;
		this.connMgr = connMgr;
        setEdaEventInfo();
		uploadMetadata();
	}


	/**
	 * The editor is assigned only after the delegated constructor returns, which is harmless
	 * because construction renders no images.
	 */
	public MetadataDeployer(IBusinessProcessDiagram modelFile, String filePath, ProcessAuditJDBCConnection dbConn, IGeneratorConnectionManager connMgr, ProcessEditor editor) {
		this(modelFile,filePath,dbConn,connMgr);
		this.editor = editor;
	}

	public void setDeployerCall(boolean deployer){
		this.isDeployerCall = deployer;
	}
	/**
	 * Replaces the id chosen by loadModelFile (BAM key first) with the plain process id; call it
	 * before building any maps, since the version cache and every row are keyed by processId.
	 */
	public void setPRTProcessType() {
		this.processType = new Integer(MetadataDeployer.PRT_TYPE);
		if(this.modelFile != null) this.processId = this.modelFile.getProcessId();
	}

   public void setIPEProcessType() {
	this.processType = new Integer(MetadataDeployer.IPE_TYPE);
	if(this.modelFile != null) this.processId = this.modelFile.getProcessId();
   }
	
	/**
	 * Only loads fields from the model into this instance; nothing is written to the database
	 * here.
	 */
	public void uploadMetadata() {
		loadModelFile();
	}
	
	public void loadModelFile() {
		this.processName = this.modelFile.getProcessName();
		
		// Prefer the BAM process key; fall back to the process id
		this.processId = this.modelFile.getBAMProcessKey();
		// Example: a BAM key of null or "" makes processId fall back to getProcessId(); a
		// non-empty key is used as is.
		if (this.processId == null || this.processId.equals("")) {
			this.processId = this.modelFile.getProcessId();
		}
		stepModelMap = BpdUtil.getAnInternalPool(modelFile).getMasterStepsMap();
		this.modelVersion = this.modelFile.getProcessVersion();
		this.creator = this.modelFile.getCreator();
		this.project = this.modelFile.getCurrentProject();
							
	}
	
	/**
	 * Collects one process-definition row; besides model fields it reads the enable and tracking
	 * states from the database and the deployment version, so it needs a working connection.
	 */
	public Map getProcessDef() {
		Map processDef = new HashMap();
		
		processDef.put("procID", this.processId);
		processDef.put("modelversion", this.modelVersion);
		processDef.put("processType", this.processType); 
		processDef.put("label", this.processName);
		processDef.put("path", this.project);
		processDef.put("description", this.modelFile.getProcessDescription());
		processDef.put("creator", this.creator);
		
		// These two entries are fixed values, not read from the model.
		processDef.put("singleStop", new Boolean(true));
		processDef.put("stopNodeSize", new Integer(0));
		
        TimeZone tz = TimeZone.getTimeZone("GMT");
		Calendar calendar = Calendar.getInstance(tz);
		// The Timestamp is built from the calendar's epoch milliseconds, the current instant.
		processDef.put("deployTime", new Timestamp(calendar.getTimeInMillis()));
		// Read for the same processId and modelVersion; 0 when the lookup throws SQLException.
		processDef.put("enabled", this.getLastExecutionEnableState());
		processDef.put("deploymentversion", this.getDeploymentVersion());
		
		// BAM process type is always tracking-enabled -- i.e., set to 1
		if (this.processType.equals(BAM_TYPE)){
			processDef.put("trackingenabled", new Integer(1));
		}
		else {
			processDef.put("trackingenabled", this.getLastTrackingEnableState());
		}
		processDef.put("minLogLevel", new Integer(this.modelFile.getMinimumLoggingLevel()));
        processDef.put("volTracking", new Boolean(this.modelFile.isVolatileTracking()));
		processDef.put("volTransitions", new Boolean(this.modelFile.isVolatileTransitions()));
		
		processDef.put("optimizeLocally",new Boolean(this.modelFile.isOptimizeLocally()));
                
		// Raw bytes of the process file, or an empty array when the path is null or cannot be
		// read.
		processDef.put("processFile", this.getEditorInputByteArray());
		
               // default eventLoggingLevel in processDef table
               int eventLoggingLevel = getEventLoggingLevel();
               processDef.put("eventLoggingLevel",new Integer(eventLoggingLevel));
		return processDef;
	}
    /**
     * Returns the QOS setting of the EDA events, or 0 when the model had no config.
     */
    public int getEventLoggingLevel()
    {
        if(this.edaEvents == null) return 0;
        else return this.edaEvents.getQOSSetting();
    }
	
	/**
	 * Renders the current editor canvas, or with collapsableStep the inside of that container, and
	 * returns one image row; as a side effect it replaces processImageLocation with the rendered
	 * image's origin.
	 */
	public Map getProcessImage(int imageType, IContainerStep collapsableStep ) {

		Map processImage = new HashMap();

		CanvasToImageUtil canvasToImageUtil = new CanvasToImageUtil();
	    ByteArrayOutputStream output = null;
	    String collapsableStepId = null;
	    int imageWidth = 0;
	    int imageHeight = 0;
	    
	    if (collapsableStep != null)
	    {
	    	// stepID stays null for the top-level image, which is how those rows differ from
	    	// container images.
	    	collapsableStepId = collapsableStep.getUid().toString();
	    }
	    
	    if (editor != null)
	    {
	    	if (collapsableStep != null)
	    	{
	    		// save pointer to current container
	    		EditPart oldInput = editor.getViewer().getContents();
	    		
	    		try 
	    		{
		    		// Get corresponding ContainerStepPart from pool viewer
		        	EditPart collapsedEditPart = (EditPart)editor.getViewer().getEditPartRegistry().get(collapsableStep);
		        	if (collapsedEditPart instanceof ContainerStepPart)
		        	{
		        		ContainerStepPart editPart = (ContainerStepPart)collapsedEditPart;		        		
		        		// subprocess drilldown on ContainerStepPart
		        		subprocessDrillIn(editPart);	        		
		        		
		        		if (imageType == JPEG_DATA)
					    {
					    	output = canvasToImageUtil.getImageByteArray(editor,ImageFileFormat.JPEG);
					    }
					    else
					    {
					    	output = canvasToImageUtil.getImageByteArray(editor,ImageFileFormat.SVG);
					    }
					}
		    	}
		    	catch(Exception ex)
		    	{
		    		// Exceptions here are only printed; the finally block still restores the
		    		// previous view.
		    		ex.printStackTrace();
		    	}
	    		finally
	    		{
	    			// if current container has changed after drilldown, then we 
	    			// need to pop back out to: a) on error
	    			//                          b) after image acquisition
	    			if (editor.getViewer().getContents() != oldInput)
	    			{
	    				subprocessDrillIn(oldInput);
	    			}
	    		}
	    	}
	    	else
	    	{
			    if (imageType == JPEG_DATA)
			    {
			    	output = canvasToImageUtil.getImageByteArray(editor,ImageFileFormat.JPEG);
			    }
			    else
			    {
			    	output = canvasToImageUtil.getImageByteArray(editor,ImageFileFormat.SVG);
			    }
		    	
	    	}
		    // Origin and size are taken from the util after the render; getStepDef later uses the
		    // origin to offset steps.
		    this.processImageLocation = canvasToImageUtil.getImageLocation();
		    imageWidth = canvasToImageUtil.getImageDimension().width;
		    imageHeight = canvasToImageUtil.getImageDimension().height;
	    }	    
		
		processImage.put("procID", this.processId);
		processImage.put("modelversion", this.modelVersion);
		processImage.put("stepID", collapsableStepId);
		// Null when no editor was given or no image was produced.
		processImage.put("image", 	(output != null) ? output.toByteArray() : null);
		processImage.put("imageType", new Integer(imageType));
		processImage.put("imageHeight", imageHeight );
		processImage.put("imageWidth", imageWidth);
		processImage.put("deploymentversion", this.getDeploymentVersion());

		return processImage;
	}

	/**
	 * Makes the given part's model the root of the part factory and viewer, refreshes, then
	 * re-parents the editor's root part: under the part's parent for a ContainerStepPart, under
	 * the part itself otherwise. Null is ignored and exceptions are printed to standard out.
	 */
	protected void subprocessDrillIn(EditPart newInput)
	{
		if(newInput == null)
		{
			return;
		}
		Object oModel = newInput.getModel();
		try
		{
			if(newInput instanceof ContainerStepPart)
			{
				editor.getPartFactory().setRoot(oModel);
				editor.getViewer().setContents(oModel);
	            editor.getViewer().getRootEditPart().refresh();
	            editor.getRootEditPart().setParent(newInput.getParent());				
			}
			else
			{
				editor.getPartFactory().setRoot(oModel);
				editor.getViewer().setContents(oModel);
	            editor.getViewer().getRootEditPart().refresh();
	            editor.getRootEditPart().setParent(newInput);				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Builds the uid list of the step and, for a container, of everything nested in it; the
	 * returned map holds image null, width 0 and height 0.
	 */
	public Map getStepImage(IStep step) {
		//TODO not implemented
		Map result = new HashMap();
		
		 // construct uid string list using specified step as root
		List<String> childrenUids = new LinkedList<String>();
        childrenUids.add(step.getUid().toString());
 
        if (step instanceof IContainerStep) {
            collectNestedContainerChildrenUids((IContainerStep)step, childrenUids);
        }
        result.put("image", null);
        result.put("width",0);
        result.put("height",0);
		return result;
	}

	/**
	 * Depth-first: a nested container's descendants are added before the container, and each
	 * step's outbound transition uids follow it. Example: container C holding A (transition t) and
	 * container D with B gives [A, t, B, D]. Every child is cast to IStep.
	 */
	public void collectNestedContainerChildrenUids(IContainerStep container, List<String> children) 
	{
		List<INode> nodeList = container.getChildren();
        ListIterator<INode> childrenIter = nodeList.listIterator();
		while (childrenIter.hasNext())
		{	
			INode node = childrenIter.next();
			
			if (node instanceof IContainerStep) 
			{
				collectNestedContainerChildrenUids((IContainerStep)node, children);
			}
			children.add(((IStep)node).getUid().toString());
			if(node instanceof ITransitionSource)
			{
				List<ITransition> transitionList = ((ITransitionSource)node).getOutboundTransitions();
				ListIterator<ITransition> tIter = transitionList.listIterator();
				while(tIter.hasNext())
				{
					ITransition transition = tIter.next();
					children.add(transition.getUid().toString());
				}
			}
		}
	}

	/**
	 * Returns an empty array rather than null when there is no path or the read fails, so the
	 * process row always gets a byte array.
	 */
	protected byte[] getEditorInputByteArray() {
		if (this.processFilePath != null) {
			try {
				return BpdUtil.getFileAsByteArray(new File(this.processFilePath));
			}
			catch (IOException ioException) {
			}
		}
		return new byte[0];
	}

	
	/**
	 * Chooses a type code for the step, then works out its position relative to
	 * processImageLocation in one of three ways depending on the parent container; parentStepId is
	 * stored as given.
	 */
	public Map getStepDef(IStep step, String parentStepId) {
		Map stepDef = new HashMap();
		IContainer parent = step.getParentContainer();
		
		Integer stepType;
		String subprocessId = null;
		String component = null;
		// Invoke steps are typed by invoke type; only REFPROCESS fills "key" and only RULE and
		// TASK fill "component".
		if(step instanceof IInvokeStep)
		{
			IInvokeStep.InvokeType invokeType = ((IInvokeStep)step).getInvokeType();
			
            if (invokeType.equals(IInvokeStep.InvokeType.REFPROCESS)) {
            	IInvokeStep.InvokeSubType subType = ((IInvokeStep)step).getInvokeSubType();
            	// RSP sub-type gives 3 (subprocess), any other sub-type gives 14 (call activity);
            	// both store the invoke id as the key.
            	if (subType.equals(IInvokeStep.InvokeSubType.RSP)) {
            		stepType = new Integer(MetadataDeployer.STEP_TYPE_SUBPROCESS);
            	}
            	else {
            		stepType = new Integer(MetadataDeployer.STEP_TYPE_CALL_ACTIVITY);
            	}
            	subprocessId = ((IInvokeStep)step).getInvokeId();
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.RULE)) {
            	stepType=new Integer(MetadataDeployer.STEP_TYPE_RULE);
            	component = ((IInvokeStep)step).getInvokeContainer();
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.TASK)) {
            	stepType=new Integer(MetadataDeployer.STEP_TYPE_USER);
            	// Example: invoke id "T1" gives component "TASKID||T1".
            	component = new StringBuilder("TASKID||")
            	.append(((IInvokeStep)step).getInvokeId()).toString();
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.ISSERVICE)) {
            	stepType=new Integer(MetadataDeployer.STEP_TYPE_SERVICE);
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.RECEIVE)) {
            	stepType=new Integer(MetadataDeployer.STEP_TYPE_RECEIVE);
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.SEND)) {
            	stepType= new Integer(MetadataDeployer.STEP_TYPE_SEND);
            }
            else if (invokeType.equals(IInvokeStep.InvokeType.MANUAL)) {
            	stepType= new Integer(MetadataDeployer.STEP_TYPE_MANUAL);
            }
			else
			{
				// Invoke types not listed above fall back to the generic task code 1.
				stepType = new Integer(MetadataDeployer.STEP_TYPE_TASK);
			}
		}
		else if(step instanceof IContainerStep)
		{
		    // BPMN subprocess containers get 13, every other container step 2.
		    if(((IContainerStep)step).getContainerType().equals(IContainerStep.ContainerType.BPMN_SUBPROCESS)) {
		        stepType = new Integer(STEP_TYPE_INLINE_BPMN);
		    }
		    else {
		        stepType = new Integer(MetadataDeployer.STEP_TYPE_INLINE);
		    }		    
		}
		else if(step instanceof IAnnotation)
		{
			stepType = new Integer(MetadataDeployer.STEP_TYPE_NOTE);
		}
		else if(step instanceof IAnnotationNode)
        {
            stepType = new Integer(MetadataDeployer.STEP_TYPE_NOTE_NODE);
        }
		  else if(step instanceof ITimerEventStep)
        {
            // Tested before IEvent, so a step that is both a timer event step and an IEvent gets
            // 12, not an event code.
            stepType = new Integer(MetadataDeployer.STEP_TYPE_BOUNDARY_TIMER_EVENT);
        }
		else if(step instanceof IEvent)
		{
			// START gives 50, END gives 110, any other event type 80.
			if(((IEvent)step).getEventType().equals(IEvent.EventType.START))
			{
				stepType = new Integer(MetadataDeployer.STEP_TYPE_START_EVENT);
			}
			else if(((IEvent)step).getEventType().equals(IEvent.EventType.END))
			{
				stepType = new Integer(MetadataDeployer.STEP_TYPE_END_EVENT);
			}
			else
			{
				stepType = new Integer(MetadataDeployer.STEP_TYPE_INT_EVENT);
			}
		}
		else if(step instanceof IGatewayStep)
		{
			stepType = new Integer(MetadataDeployer.STEP_TYPE_GATEWAY);
		}
		else
		{
			stepType = new Integer(MetadataDeployer.STEP_TYPE_TASK);
		}

			
		stepDef.put("procID", this.processId);
		stepDef.put("modelversion", this.modelVersion);
		stepDef.put("nodeID", step.getUid().toString());
		stepDef.put("nodeLabel", step.getUniqueName());
		stepDef.put("nodeDesc", step.getDescription());
		stepDef.put("type", stepType);
		// Both flags are written as false for every step.
		stepDef.put("startNodes", new Boolean(false));
		stepDef.put("stopNodes", new Boolean(false));
		
		IPool canvas = this.modelFile.getCanvasPool();
		// Steps directly inside an internal pool other than the canvas
		if ((parent instanceof IPool) && (!parent.equals(canvas)) && !((IPool)parent).isExternal()) {
			// Get global offset
			Map<IUid, IStep> stepList = canvas.getMasterStepsMap();
			Set<IUid> uids = stepList.keySet();
			Iterator<IUid> iter = uids.iterator();
			Point parentLoc = new Point(0,0);
				
			while(iter.hasNext()) {
				IUid uid = iter.next();
				IStep s = stepList.get(uid);
				if (s instanceof IPoolStep && !((IPoolStep)s).isExternal()){
					parentLoc = new Point(s.getLocation().x, s.getLocation().y);
					break;
				}
			}				
			// Get local offset
			Point stepLoc = new Point(step.getLocation().x, step.getLocation().y);
			// draw2d Point.translate moves stepLoc in place and returns it. Example: pool step at
			// (100,50), step at (20,30), horizontal pool, image origin (10,10) gives x = 110 +
			// grab bar width and y = 70.
			Point translated = stepLoc.translate(parentLoc);
			if (((IPool)parent).getOrientation() == IPool.Orientation.HORIZONTAL) {
				translated.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
			}
			else {
				translated.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
			}
			Point stepLocation = new Point(translated.x - this.processImageLocation.x,
										translated.y - this.processImageLocation.y);
			stepDef.put("stepDimX", new Double(stepLocation.x));
			stepDef.put("stepDimY", new Double(stepLocation.y));
		}				
		// Steps contained within other steps (if CS is collapsed, then not found)
        else if ((parent instanceof IContainerStep) && !((IContainerStep)parent).isCollapsed()) {
            Point parentLoc = new Point(0,0);
            Point translated = new Point(step.getLocation().x, step.getLocation().y);
            if (!(parent instanceof IPool)) {
                translated.translate(((IStep)parent).getLocation().x, ((IStep)parent).getLocation().y);
            }
            boolean notfound=true;
            // Example: step (5,5) in expanded A at (40,40) inside expanded B at (100,100) on the
            // canvas gives (45,45), then (145,145) after B, then the loop ends at the canvas.
            while (notfound) {
                IContainer newParent = ((IContainerStep)parent).getParentContainer();
                if ((newParent instanceof IPool) && (newParent.equals(canvas))){
                    notfound=false;
                    break;
                }
                // A collapsed container shows its children apart, so its offset is not added.
                if (!(newParent instanceof IPool) && ((IContainerStep)newParent).isCollapsed()) {
                    notfound=false;
                    break;
                }
                // An ancestor pool gets the same first internal pool step offset and grab-bar
                // shift as case 1, but only when it is internal; an external pool ends the climb
                // without any offset.
                if (newParent instanceof IPool) {
                    Map<IUid, IStep> stepList = canvas.getMasterStepsMap();
                    Set<IUid> uids = stepList.keySet();
                    Iterator<IUid> iter = uids.iterator();
                    parentLoc = new Point(0,0);
                    
                    while(iter.hasNext()) {
                        IUid uid = iter.next();
                        IStep s = stepList.get(uid);
                        if (s instanceof IPoolStep && !((IPoolStep)s).isExternal()){
                            parentLoc = new Point(s.getLocation().x, s.getLocation().y);
                            break;
                        }
                    }
                    if (!((IPool)newParent).isExternal()) {
                        translated.translate(parentLoc);
                        if (((IPool)newParent).getOrientation() == IPool.Orientation.HORIZONTAL) {
                            translated.x += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
                        }
                        else {
                            translated.y += IModelerConstants.POOL_BORDER_GRAB_BAR_WIDTH;
                        }
                    }
                    notfound = false;
                    break;
                }
                else {
                    parentLoc =  new Point(((IStep)newParent).getLocation().x, ((IStep)newParent).getLocation().y);
                    translated.translate(parentLoc);
                    // Only the local copy of parent moves up here; the step's own parent is not
                    // changed.
                    parent=newParent;
                }
            }

            Point stepLoc = new Point(translated.x - this.processImageLocation.x,
                                      translated.y - this.processImageLocation.y);
            stepDef.put("stepDimX", new Double(stepLoc.x));
            stepDef.put("stepDimY", new Double(stepLoc.y));
        }				
		// Step successfully at lowest level, no parents
		else {
			Point translated = new Point(step.getLocation().x - this.processImageLocation.x,
										 step.getLocation().y - this.processImageLocation.y);
			stepDef.put("stepDimX", new Double(translated.x));
			stepDef.put("stepDimY", new Double(translated.y));
		}
		// Size is written without any offset, only the position is translated.
		int width = step.getSize().width;
		int height = step.getSize().height;		
		
		stepDef.put("stepDimH", new Double(height));
		stepDef.put("stepDimW", new Double(width));
		stepDef.put("serverDesc", step.getLogicalServer());
		stepDef.put("component", component);
		stepDef.put("key",subprocessId);
		stepDef.put("parentNodeId", parentStepId);
		// refStepId is written as null for every step.
		stepDef.put("refStepId", null);
		stepDef.put("deploymentversion", this.getDeploymentVersion());
		return stepDef;
	}
	
	/**
	 * One transition row; source and target positions are the steps' raw locations, with no
	 * image-origin offset, and the condition's expression is read directly so every transition
	 * needs one.
	 */
	public Map getTransitionDef(ITransition transition) {
		Map transitionDef = new HashMap();
		IStep src = transition.getSource();
		IStep tgt = transition.getTarget();
		
		transitionDef.put("procID", this.processId);
		transitionDef.put("modelversion", this.modelVersion);
		transitionDef.put("nodeID", src.getUid().toString());
		transitionDef.put("tarNodeID", tgt.getUid().toString());
		transitionDef.put("lineStyle", this.getLineStyle(transition));
		transitionDef.put("isDataConn", new Boolean(false));
		transitionDef.put("connLabel", transition.getDescription());
        transitionDef.put("condString", transition.getCondition().getExpression().getValue());
		transitionDef.put("srcX", new Double(src.getLocation().x));
		transitionDef.put("srcY", new Double(src.getLocation().y));
		transitionDef.put("tarX", new Double(tgt.getLocation().x));
		transitionDef.put("tarY", new Double(tgt.getLocation().y));
		transitionDef.put("levelChange", new Integer(0));
		transitionDef.put("deploymentversion", this.getDeploymentVersion());
		return transitionDef;
	}
	
	
	/**
	 * Merges a step's logged input and output fields and returns one map per field that is not a
	 * document type. Keys are the wrapper's string plus "_in" or "_out", so a field logged both
	 * ways yields two rows while repeats within one list keep only the last; inputs come first. A
	 * null step gives an empty list.
	 */
	public List<Map> getCustomFieldDef(IStep step) {
		
		List<Map> customFieldsList = new LinkedList<Map>();
		if(step != null)
		{
			Map<String, IDataItemWrapper> loggedFields = new LinkedHashMap<String, IDataItemWrapper>();

			// Get input fields
			if( step instanceof IInputProvider) {
				List<IDataItemWrapper> inputLoggedFields = ((IInputProvider)step).getInputLoggedFields();
				if(inputLoggedFields != null)
				{
					ListIterator<IDataItemWrapper> iter = inputLoggedFields.listIterator();
					while(iter.hasNext())
					{
						IDataItemWrapper wrapper = iter.next();
						loggedFields.put(wrapper.toString() + "_in", wrapper);
					}
				}		
			}
			// Get output fields
			if( step instanceof IOutputProvider) {
				List<IDataItemWrapper> outputLoggedFields = ((IOutputProvider)step).getOutputLoggedFields();
				if(outputLoggedFields != null)
				{
					ListIterator<IDataItemWrapper> iter = outputLoggedFields.listIterator();
					while(iter.hasNext())
					{
						IDataItemWrapper wrapper = iter.next();
						loggedFields.put(wrapper.toString() + "_out",wrapper);
					}
				}		
			}
			
			if(loggedFields != null)
			{
				Iterator<IDataItemWrapper> iter = loggedFields.values().iterator();
				while(iter.hasNext())
				{
					IDataItemWrapper dmWrapper = iter.next();
					
                    // document fields are skipped
                    if (WmISTypes.isISDocumentType(dmWrapper.getFieldType())) {
                        continue;
                    }
                    else {
                        Map customLogMap = createCustomLogFieldMap(dmWrapper, step);
                        // Empty maps, returned for a wrapper without a data item, are dropped.
                        if (customLogMap != null && customLogMap.size() > 0) {
                            customFieldsList.add(customLogMap);
                        }
                    }
				}
				
				return customFieldsList;
			}
		}
		
		return customFieldsList;
	}
	
	/**
	 * Returns an empty map when the wrapper or its data item is null, which getCustomFieldDef then
	 * skips.
	 */
	private Map createCustomLogFieldMap(IDataItemWrapper dmWrapper, IStep step) {
		Map customFieldDef = new HashMap();
		
		if (dmWrapper == null || dmWrapper.getDataItem() == null) {
			return customFieldDef;
		}
			
		customFieldDef.put("procID", this.processId);
		customFieldDef.put("modelversion", this.modelVersion);
		customFieldDef.put("nodeID", step.getUid().toString());
		customFieldDef.put("fieldAlias", dmWrapper.getAlias());
        

        // Keyed on the data item's QName: document types get a formatted doc type, the QName's
        // local part as doc name, and the field path (or the field name when the path is null or
        // empty); other types get "_" for both doc entries.
        if ( WmISTypes.isISDocumentType(dmWrapper.getDataItem().getQName()) ) {
        	String docType =ISNamespaceUtil.formatQNameType(dmWrapper.getDataItem().getQName());
        	customFieldDef.put("docType", docType);
            customFieldDef.put("docName", dmWrapper.getDataItem().getQName().getLocalPart());

            customFieldDef.put("fieldName", StringUtils.neitherNullNorEmpty(dmWrapper.getFieldPath()) ? 
            		dmWrapper.getFieldPath() : dmWrapper.getFieldName());
        }
        else {
        	customFieldDef.put("docType", "_");
        	customFieldDef.put("docName", "_");
            customFieldDef.put("fieldName", dmWrapper.getDataItem().getQName().getLocalPart());
        }
        
        // Resolve the field type; fall back to the data item's own type
        QName fieldType = ISNamespaceUtil.lookupFieldType(dmWrapper, this.getModelFile(), step.getLogicalServer(), connMgr, isDeployerCall);
        if((fieldType == null || fieldType.equals("")) && dmWrapper.getDataItem() != null){
        	fieldType = dmWrapper.getDataItem().getType();
        }
        customFieldDef.put("fieldType", MetadataDeployer.forProcessAuditDataType(fieldType));
		// dataItemType is written as 1 for every field.
		customFieldDef.put("dataItemType", new Integer(1));
		customFieldDef.put("deploymentversion", this.getDeploymentVersion());
		// 1 only when the mode's string form is exactly "INPUT", 0 for every other mode.
		if (dmWrapper.getMode().toString().equals("INPUT")) {
			customFieldDef.put("isInput", new Integer(1));
		}
		else {
			customFieldDef.put("isInput", new Integer(0));
		}
		
		return customFieldDef;
	}	
	
	/**
	 * Runs the same uploads as localJDBCDeploy, including a process row even when the connection
	 * reports a cluster constraint, and keeps nothing: the finally block rolls back on both
	 * success and failure. A SQLException is rethrown wrapped in a RuntimeException.
	 */
	public boolean localJDBCSimulate(){
		boolean success = false;
		
		try {
			this.uploadProcessDef();
			this.uploadProcessImage(MetadataDeployer.JPEG_DATA);
			this.uploadProcessImage(MetadataDeployer.SVG_TYPE);
			this.uploadStepDef(stepModelMap,null,null,null);
			this.uploadMilestonesDef(modelFile);
			
			success = true;
			return success;			
		}
		catch (SQLException e) {
			this.getJdbcConn().rollback();
			e.printStackTrace();
			throw new RuntimeException(e);
		}		
		finally {
			// Roll back ALL inserts whether or not successful
			this.getJdbcConn().rollback();
		}		
	}

	/**
	 * Order matters: the process row first, its result flag deciding whether to go on; the two
	 * top-level images next so processImageLocation is set before step positions are computed;
	 * then steps, transitions, custom fields and stages, committed together.
	 */
	public void localJDBCDeploy() {
		
		try {
			boolean clusterConstraint = this.uploadProcessDef();
			// A true result ends the call before anything else is written; the finally block then
			// rolls back the process row.
			if (clusterConstraint  == true ){
				System.err.println("MetadataDeployer(localJDBCDeploy): Cluster constraint detected, model already deployed");
				return;
			}
			this.uploadProcessImage(MetadataDeployer.JPEG_DATA);
			this.uploadProcessImage(MetadataDeployer.SVG_TYPE);
			this.uploadStepDef(stepModelMap,null,null,null);
			this.uploadMilestonesDef(modelFile);
			
			// The final rollback after a successful commit has nothing left to undo.
			this.getJdbcConn().commit();			
		}
		catch (SQLException e) {
			this.getJdbcConn().rollback();
			e.printStackTrace();
			throw new RuntimeException(e);
		}		
		finally {
			// Always roll back whatever is left uncommitted
			this.getJdbcConn().rollback();
		}		
	}

	/**
	 * Returns the connection's result for the insert, which localJDBCDeploy treats as the cluster
	 * constraint flag.
	 */
	private boolean uploadProcessDef() throws SQLException {
		return this.getJdbcConn().insertToProcessDefTable(this.getProcessDef());
	}
	
	/**
	 * Top-level image rows have a null step id because no container is passed.
	 */
	private void uploadProcessImage(int imageType) throws SQLException {
		this.getJdbcConn().insertToProcessImageTable(this.getProcessImage(imageType,null));
	}
	
	/**
	 * Recursive walk of a step map. Pool steps are only marked as seen. A container step, or a
	 * step reached at the top level whose parent is a container step, has its children walked
	 * first with the container uid as parentStepId, and then gets images if collapsed. Each unseen
	 * step then gets its row, transition rows and custom fields.
	 */
	private void uploadStepDef(Map<IUid, IStep> stepMap, String parentStepId, List<IUid> seenSteps, List<IUid> seenContainers)
		throws SQLException {
		
		if(seenSteps == null)
		{
			// A step appears both in the master map and among its container's children, so without
			// this list it would get two rows.
			seenSteps = new LinkedList<IUid>();		// A list to keep from duplicating steps in case of inlines.
		}
		if(seenContainers == null)
		{
			seenContainers = new LinkedList<IUid>();		// A list to keep track of processing containers only once.
		}
		
		
		Iterator iter = stepMap.entrySet().iterator();
		
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			IStep step = (IStep) entry.getValue();
			
			IContainerStep cStep = null;
			if(step instanceof IPoolStep)
			{
				seenSteps.add(step.getUid());
				continue;
			}
			// Step inside a container step, reached without a parent step id
			if ((step.getParentContainer() instanceof IContainerStep) && !(step.getParentContainer() instanceof IPool) &&
			   !step.getParentContainer().equals(step) && (parentStepId == null || parentStepId.equals(""))) {
				cStep = (IContainerStep)step.getParentContainer();
			}		
			else if(step instanceof IContainerStep) {
			    cStep = (IContainerStep) step; 
			}
			if(cStep != null) {
				String inlineStepId = cStep.getUid().toString();
				Map<IUid, IStep> children = new HashMap<IUid, IStep>();
				List<INode> nodes = cStep.getChildren();
				ListIterator<INode> iter1 = nodes.listIterator();
				while(iter1.hasNext())
				{
					INode node = iter1.next();
					if(node instanceof IStep) {
						children.put(((IStep)node).getUid(), (IStep)node);
					}
				}
				// Errors from the nested walk, SQLException included, are passed on to the caller,
				// so a failing container stops the walk and the deployment is rolled back.
				try {
	                // SQLException from the nested walk is passed on unchanged so the caller's
	                // rollback covers it; any other exception comes out wrapped in a new
	                // RuntimeException.
	                this.uploadStepDef(children,inlineStepId,seenSteps, seenContainers);
				} 
				catch (Exception e) {
					if (e instanceof SQLException) throw (SQLException)e;
					throw new RuntimeException(e);
				}
                // Each collapsed container gets one JPEG and one SVG image, both after its
                // children's rows, so those rows still use the image origin left by the top-level
                // render.
                if (!seenContainers.contains(cStep.getUid()) && cStep.isCollapsed()) {
	            	// getProcessImage overwrites processImageLocation; restoring it keeps later
	            	// step rows relative to the top-level image instead of the container image.
	            	Point savedImageLocation = this.processImageLocation;
	            	this.getJdbcConn().insertToProcessImageTable(this.getProcessImage(MetadataDeployer.JPEG_DATA,cStep));
	            	this.getJdbcConn().insertToProcessImageTable(this.getProcessImage(MetadataDeployer.SVG_TYPE,cStep));
	            	this.processImageLocation = savedImageLocation;
	            	seenContainers.add(cStep.getUid());
	            }
			}
			if(!seenSteps.contains(step.getUid()))
			{
				// The passed-in id is overwritten, so later entries in this same map are checked
				// against the value left by the previous step; seenSteps and seenContainers stop
				// any repeated container walk from writing rows or images twice.
				parentStepId=null;
				IContainer parent = step.getParentContainer();
				if(parent != null && parent instanceof IContainerStep)
				{
					IContainerStep stepContainer = (IContainerStep)parent;
					if(stepContainer.isCollapsed()) {
						parentStepId = stepContainer.getUid().toString();
					}
					// added test to filter out the determination of this step's parent
					// as being a pool incorrectly
					else if (parentStepId == null && !(parent instanceof IPool) ) {
						// parentStepId was just cleared, so this test reduces to the parent not
						// being a pool: any non-pool container step gives its uid, while a pool
						// gives its uid only when collapsed.
						parentStepId = stepContainer.getUid().toString();
					}
				}
				this.getJdbcConn().insertToStepDefTable(this.getStepDef(step,parentStepId));
				seenSteps.add(step.getUid());
				// Transition rows are written right after their source step's row, one per
				// outbound transition.
				if(step instanceof ITransitionSource)
				{
					List<ITransition> outboundTransitions = ((ITransitionSource)step).getOutboundTransitions();
					ListIterator<ITransition> tIter = outboundTransitions.listIterator();
					while(tIter.hasNext())
					{
						this.getJdbcConn().insertToTransDefTable(this.getTransitionDef(tIter.next()));
					}
				}
				// The whole list, possibly empty, goes to the connection in one call.
				this.getJdbcConn().insertToCustomDefTable(this.getCustomFieldDef(step));
			}
		}
	}

	
	/**
	 * Writes one stage row per configured stage, with its duration in milliseconds and the name,
	 * type, step id and state of its start and end milestones. Milestones are looked up by id in
	 * the config's set and dereferenced at once, so every stage's ids must resolve.
	 */
	public void uploadMilestonesDef(IBusinessProcessDiagram bpd) throws SQLException {
		IBusinessProcessConfig bpc = bpd.getBusinessProcessConfig();
        Integer dv = this.getDeploymentVersion();
	    
	    //----------- start the milestones upload -------------
        // get all the milestones
        Set<IMilestone> milestones = bpc.getMilestones();

        // get all the stages and save the information into the stage definition table
        Set<IStage> stages = bpc.getStages();
        Iterator<IStage> iterator = stages.iterator();
        while (iterator.hasNext()) {
            IStage stage = iterator.next();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("procID", this.processId);
            map.put("modelversion", this.modelVersion);
            map.put("deploymentversion", dv);
            map.put("stageID", stage.getId());
            map.put("stageName", stage.getName());
            map.put("description", stage.getDescription());
            map.put("stageType", stage.getStageType().toShort());
            map.put("operator", stage.getOperator().toShort());
            map.put("stopTrackingOnBreach", stage.isStopTrackingOnBreach());

            // convert the sla value to milliseconds
            BigInteger duration = stage.getValue();
            BigInteger resultDuration = BigInteger.ONE;
            IStage.UOM uom = stage.getUnitOfMeasure();
            switch (uom) {
            case MILLISECOND:
                resultDuration = duration;
                break;

            case SECOND:
                resultDuration = duration.multiply(new BigInteger("1000"));
                break;

            case MINUTE:
                resultDuration = duration.multiply(new BigInteger("60000"));
                break;

            case HOUR:
                resultDuration = duration.multiply(new BigInteger("3600000"));
                break;

            case DAY:
                resultDuration = duration.multiply(new BigInteger("86400000"));
                break;

            // Example: 1 WEEK gives 604800000 milliseconds, the same as 7 DAY.
            case WEEK:
                // 7 days
                resultDuration = duration.multiply(new BigInteger("604800000"));
                break;

            default:
                break;
            }
            map.put("duration", resultDuration);

            // get the start and end milestones for this stage
            String startMilestoneId = stage.getStartMilestoneId();
            IMilestone startMilestone = bpc.getMilestone(startMilestoneId, milestones);
            map.put("startMilestoneId", startMilestoneId);
            map.put("startMilestoneName", startMilestone.getName());
            map.put("startMilestoneType", startMilestone.getType().toShort());
            map.put("startMilestoneStepId", startMilestone.getStepId());
            map.put("startMilestoneState", startMilestone.getState().toShort());

            String endMilestoneId = stage.getEndMilestoneId();
            IMilestone endMilestone = bpc.getMilestone(endMilestoneId, milestones);
            map.put("endMilestoneId", endMilestoneId);
            map.put("endMilestoneName", endMilestone.getName());
            map.put("endMilestoneType", endMilestone.getType().toShort());
            map.put("endMilestoneStepId", endMilestone.getStepId());
            map.put("endMilestoneState", endMilestone.getState().toShort());

            this.getJdbcConn().insertToStageDefTable(map);
        }
	}
	
	public ProcessAuditJDBCConnection getJdbcConn() {
		return jdbcConn;
	}
	
	/**
	 * The first call for a processId reads the last deployed version and caches it plus one; later
	 * calls return the cached value. Example: last version 4 gives 5 for every row. A SQLException
	 * caches 1, and a null model returns 0 without caching.
	 */
	public Integer getDeploymentVersion() {
		int result = 0;
		if(this.modelFile == null) return new Integer(result);
		if(deploymentVersionCache == null) deploymentVersionCache = new HashMap<String, Integer>();
		if(deploymentVersionCache.containsKey(this.processId) == false) {
			try {
				int lastVersion = this.getJdbcConn().getLastDeploymentVersion(this.processId);
				deploymentVersionCache.put(this.processId, new Integer(lastVersion + 1));
			}
			catch (SQLException e) {
				deploymentVersionCache.put(this.processId, new Integer(1));
			}
		}
		return deploymentVersionCache.get(this.processId);
	}

	
	/**
	 * Returns the stored execution enable state for processId and modelVersion, or 0 when the
	 * query throws.
	 */
	public Integer getLastExecutionEnableState() {
		int enableState = 0;
		try {
			enableState = this.getJdbcConn().isProcessEnabled(this.processId, this.modelVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new Integer(enableState);
	}
	
	/**
	 * Same lookup for the tracking state; 0 when the query throws.
	 */
	public Integer getLastTrackingEnableState() {
		int enableState = 0;
		try {
			enableState = this.getJdbcConn().isTrackingEnabled(this.processId, this.modelVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new Integer(enableState);
	}
	
	/**
	 * Maps the line shape to a style code: STRAIGHT 2, CURVE 1, BENDPOINT 3. A null transition, a
	 * null shape or any other shape keeps the default 1.
	 */
	public Integer getLineStyle(ITransition transition) {
		int lineStyle = 1;
		if ( transition != null && transition.getLineShape() != null) {
			switch((IConnectionLine.LineShape)transition.getLineShape()) {
				case STRAIGHT:
					lineStyle = 2;
					break;
				case CURVE:
					lineStyle = 1;
					break;
				case BENDPOINT:
					lineStyle = 3;
					break;
				default:
					break;
			}
		}
		return lineStyle;
	}

	public IBusinessProcessDiagram getModelFile() {
		return modelFile;
	}

	public void setModelFile(IBusinessProcessDiagram modelFile) {
		this.modelFile = modelFile;
	}

	/**
	 * Delegates to the connection's own test; nothing is written.
	 */
	public void testJDBCConnection() {
        this.getJdbcConn().testDBConn();
	}
	
	/**
	 * Compares the QName's string form with the IS type constants: date gives "Date"; boolean,
	 * string and char give "String"; double, float, integer, long and short give "Number"; null or
	 * anything else gives "Binary".
	 */
	public static String forProcessAuditDataType(QName qName) {

		String fieldType = "Binary"; // default
		
		if (qName == null) {
			return fieldType;
		}
		else if (qName.toString().equals(WmISTypes.DATE.toString())) {
			fieldType = "Date";
		}
		else if (qName.toString().equals(WmISTypes.BOOLEAN.toString()) ||
				 qName.toString().equals(WmISTypes.STRING.toString()) ||
				 qName.toString().equals(WmISTypes.CHAR.toString())) {
			fieldType = "String";					 
		}
		else if (qName.toString().equals(WmISTypes.DOUBLE.toString()) ||
				 qName.toString().equals(WmISTypes.FLOAT.toString()) ||
				 qName.toString().equals(WmISTypes.INTEGER.toString()) ||
				 qName.toString().equals(WmISTypes.LONG.toString()) ||
				 qName.toString().equals(WmISTypes.SHORT.toString())) {
			fieldType = "Number";
		}
		
		return fieldType;
	}
	
        // Sets the event logging QOS from the EDA events of this process
    private void setEdaEventInfo() {

        // Leaving edaEvents null in either early return makes getEventLoggingLevel return 0.
        if (this.modelFile == null) {
            return;
        }
        
        IBusinessProcessConfig config = this.modelFile.getBusinessProcessConfig();
        if (config == null) {
            return;
        }
        
        // Wraps the config's EDA events; getEventLoggingLevel reads its QOS setting for the
        // process row.
        this.edaEvents = new DbEDAEvents(config.getEDAEvents());
    }
        
}
