/*
 * Holds the settings of one logic process as a mutable bean: identity strings, timeout values,
 * queue names, a set of boolean switches, and references to sub-models for error, cancel and
 * timeout steps, global data, properties, partner links, server connections and generated
 * components. Each accessor reads or writes one field with no checks or conversion, so nulls and
 * any text are stored as given. Steps are kept in a map keyed by step id, and referenced process
 * ids in a set. Both collections are created with the object and returned by reference.
 * writeObject prints the whole bean as XML to standard output.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessCancelStepModel;
import com.talrero.process.generator.model.ILogicProcessErrorStepModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGlobalDataModel;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessPartnerLinksModel;
import com.talrero.process.generator.model.ILogicProcessPropertiesModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessTimeoutStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;

import java.beans.XMLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Has only the implicit no-argument constructor. Every field except the step map, the reference-id
 * set and the three flags initialised to false reads null, false or zero until its setter runs.
 */
public class LogicProcessModel implements ILogicProcessModel
{
    private String                                  _processLabel;
    private String                                  _processId;
    private String                                  _packageName;
    private String                                  _focalRole;
    /**
     * Timeout kept as text, apart from the numeric _processTimeoutMs. The two are written through
     * different methods and never kept in step, so one can change without the other.
     */
    private String                                  _timeoutMs;
    private String                                  _timeoutPipelineValue;
    private String                                  _timeoutCalendarValue;
    private String                                  _timeoutCalendarAlias;
    /**
     * Read by getProcessTimeoutMs. It is 0 when never set.
     */
    private long                                    _processTimeoutMs;
    private String                                  _processTimeoutType;
    /**
     * Held as a String rather than a boolean, so any text, null included, passes through
     * unchanged. Nothing in this class parses it.
     */
    private String                                  _isXPathProcessTimeout;
    private String                                  _processTimeoutInXpath;
    private String                                  _transitionQueue;
    private String                                  _subscriptionQueue;
    private boolean                                 _isSynchronous;
    private boolean                                 _isModelFirstGeneration;
    private boolean                                 _isModelVersionFirstGeneration;
    private boolean									_isTransactional;
    private boolean                                 _isVolatilePTE;
    private boolean                                 _isVolatileGlobalData;
    /**
     * Connection models keyed by String. The map given to setLogicServerModels is stored itself,
     * not copied, so the caller's later changes show through getLogicServerModels.
     */
    private Map<String, ILogicServerConnectionModel> _logicServerModels;
    private ILogicProcessGeneratedComponentsModel    _logicProcessDeploymentModel;
    /**
     * Second, independent slot for a components model. Setting either slot leaves the other
     * untouched.
     */
    private ILogicProcessGeneratedComponentsModel    _clonedLogicProcessDeploymentModel;
    private ILogicProcessErrorStepModel             _logicProcessErrorStepModel;
    private ILogicProcessCancelStepModel            _logicProcessCancelStepModel;
    private ILogicProcessTimeoutStepModel           _logicProcessTimeoutStepModel;
    /**
     * Raw map from step id to step model, created with the object so add and remove never meet
     * null. Because the type is raw, the compiler does not check what is stored in it.
     */
    private HashMap                                 _logicProcessStepModels          = new HashMap();
    private short                                   _loggingLevel;
    private boolean                                 _isSingleServer;
    /**
     * These explicit false initialisers equal Java's default for boolean, so these flags read
     * false before their setters run, like the other flags.
     */
    private boolean                                 _isJMS                           = false;
    private boolean                                 _isEForm                         = false;
    private boolean                                 _isEDA                           = false;
    private boolean                                 _isVolatile;
    private ILogicProcessGlobalDataModel            _logicProcessGlobalDataModel;
    private boolean                                 _isLogTransitions;
    private ILogicProcessPropertiesModel            _logicProcessPropertiesModel;
    private String                                  _timeoutInXpath;
    private String                                  _timeoutType;
    private ILogicProcessPartnerLinksModel          _logicProcessPartnerLinksModel;
    private String                                  _processVersion;
    private boolean                                 _isSubscriptionTriggerChange;
    private boolean                                 _isTransitionTriggerChange;
    /**
     * Raw set of process ids. Adding an id that is already present leaves the set unchanged, so
     * each id appears once.
     */
    private HashSet                                 _referenceProcessIds             = new HashSet();
    private String                                  _connectionAlias;
    private boolean 								generateUnsyncJNDeadPath;
    /**
     * Null until setReferencedDocRecursiveList runs. Unlike the step map and the id set, this list
     * is not created with the object.
     */
    private ArrayList<String>						referencedDocRecursiveList;
    private boolean isFailProcessOnStepFailure;
    private boolean isGenerateEDAAssets;
    
    @Override
    public String getProcessLabel()
    {
        return _processLabel;
    }

    @Override
    public void setProcessLabel(String processLabel)
    {
        this._processLabel = processLabel;
    }

    @Override
    public String getProcessId()
    {
        return _processId;
    }

    @Override
    public void setProcessId(String processId)
    {
        this._processId = processId;
    }

    @Override
    public String getPackageName()
    {
        return _packageName;
    }

    @Override
    public void setPackageName(String packageName)
    {
        this._packageName = packageName;
    }

    @Override
    public String getFocalRole()
    {
        return _focalRole;
    }

    @Override
    public void setFocalRole(String focalRole)
    {
        this._focalRole = focalRole;
    }

    /**
     * Returns 0 until setProcessTimeoutMs is called. It is independent of the string returned by
     * getTimeoutMs.
     */
    @Override
    public long getProcessTimeoutMs()
    {
        return _processTimeoutMs;
    }

    @Override
    public void setProcessTimeoutMs(long timeoutMs)
    {
        this._processTimeoutMs = timeoutMs;
    }

    @Override
    public String getProcessTimeoutType()
    {
        return _processTimeoutType;
    }

    @Override
    public void setProcessTimeoutType(String timeoutType)
    {
        this._processTimeoutType = timeoutType;
    }

    @Override
    public String getProcessTimeoutInXpath()
    {
        return _processTimeoutInXpath;
    }

    @Override
    public void setProcessTimeoutInXpath(String timeoutInXpath)
    {
        this._processTimeoutInXpath = timeoutInXpath;
    }

    /**
     * Flag kept as a String. The value is neither parsed nor validated on the way in or out.
     */
    @Override
    public String getIsXpathProcessTimeout()
    {
        return _isXPathProcessTimeout;
    }

    @Override
    public void setIsXpathProcessTimeout(String isXPathTimeout)
    {
        this._isXPathProcessTimeout = isXPathTimeout;
    }

    @Override
    public String getTimeoutMs()
    {
        return _timeoutMs;
    }

    @Override
    public void setTimeoutMs(String timeoutMs)
    {
        this._timeoutMs = timeoutMs;
    }

    @Override
    public boolean getIsSynchronous()
    {
        return _isSynchronous;
    }

    @Override
    public void setIsSynchronous(boolean isSynchronous)
    {
        this._isSynchronous = isSynchronous;
    }

    @Override
    public Map<String, ILogicServerConnectionModel> getLogicServerModels()
    {
        return _logicServerModels;
    }

    /**
     * Stores the caller's map reference as is, null included. No defensive copy is made.
     */
    @Override
    public void setLogicServerModels(Map<String, ILogicServerConnectionModel> map)
    {
        this._logicServerModels = map;
    }

    @Override
    public ILogicProcessGeneratedComponentsModel getLogicProcessGeneratedComponentsModel()
    {
        return _logicProcessDeploymentModel;
    }

    /**
     * Replaces only the primary components model. The cloned slot keeps whatever was set through
     * setClonedLogicProcessGeneratedComponentsModel.
     */
    @Override
    public void setLogicProcessGeneratedComponentsModel(ILogicProcessGeneratedComponentsModel logicProcessDeploymentModel)
    {
        this._logicProcessDeploymentModel = logicProcessDeploymentModel;
    }

    @Override
    public ILogicProcessGeneratedComponentsModel getClonedLogicProcessGeneratedComponentsModel()
    {
        return _clonedLogicProcessDeploymentModel;
    }

    @Override
    public void setClonedLogicProcessGeneratedComponentsModel(ILogicProcessGeneratedComponentsModel logicProcessDeploymentModel)
    {
        this._clonedLogicProcessDeploymentModel = logicProcessDeploymentModel;
    }
    
    @Override
    public ILogicProcessErrorStepModel getLogicProcessErrorStepModel()
    {
        return _logicProcessErrorStepModel;
    }
    
    @Override
    public ILogicProcessCancelStepModel getLogicProcessCancelStepModel()
    {
        return _logicProcessCancelStepModel;
    }

    @Override
    public void setLogicProcessErrorStepModel(ILogicProcessErrorStepModel logicProcessLevelErrorStepModel)
    {
        this._logicProcessErrorStepModel = logicProcessLevelErrorStepModel;                
    }
    
    @Override
    public void setLogicProcessCancelStepModel(ILogicProcessCancelStepModel logicProcessLevelCancelStepModel)
    {
        this._logicProcessCancelStepModel = logicProcessLevelCancelStepModel;                
    }

    @Override
    public ILogicProcessTimeoutStepModel getLogicProcessTimeoutStepModel()
    {
        return _logicProcessTimeoutStepModel;
    }
    
    /**
     * Writes the field that getLogicProcessTimeoutStepModel reads.
     */
    @Override
    public void setLogicProcesslTimeoutStepModel(ILogicProcessTimeoutStepModel logicProcessLevelTimeoutStepModel)
    {
        this._logicProcessTimeoutStepModel = logicProcessLevelTimeoutStepModel;
    }

    /**
     * Keyed by step id, so adding a second model under an existing id replaces the first. HashMap
     * also accepts a null id as a key.
     */
    @Override
    public void addLogicProcessStepModel(String processStepId, ILogicProcessStepModel logicProcessStepModel)
    {
        this._logicProcessStepModels.put(processStepId, logicProcessStepModel);
    }

    /**
     * Removing an id that is not present leaves the map unchanged and does not throw.
     */
    @Override
    public void removeLogicProcessStepModel(String processStepId)
    {
        this._logicProcessStepModels.remove(processStepId);
    }
    
    /**
     * Returns the live map, not a copy. Callers that put or remove entries change this model's
     * steps directly, bypassing add and remove.
     */
    @Override
    public HashMap getLogicProcessSteps()
    {
        return this._logicProcessStepModels;
    }
    
    @Override
    public boolean getIsModelFirstGeneration()
    {
        return _isModelFirstGeneration;
    }

    @Override
    public void setIsModelFirstGeneration(boolean isModelFirstGeneration)
    {
        this._isModelFirstGeneration = isModelFirstGeneration;
    }

    @Override
    public boolean getIsModelVersionFirstGeneration()
    {
        return _isModelVersionFirstGeneration;
    }

    @Override
    public void setIsModelVersionFirstGeneration(boolean isModelVersionFirstGeneration)
    {
        this._isModelVersionFirstGeneration = isModelVersionFirstGeneration;
    }
    
    /**
     * Reads the same field as getIsVolatilePTE, so both names return the one value written by
     * setIsVolatilePTE.
     */
    @Override
    public boolean isVolatilePTE() {
		return _isVolatilePTE;
	}

    /**
     * Global-data volatility is a separate flag from both _isVolatile and _isVolatilePTE.
     */
    @Override
	public boolean isVolatileGlobalData() {
		return _isVolatileGlobalData;
	}

    @Override
	public void setIsVolatileGlobalData(boolean isVolatileGlobalData) {
		this._isVolatileGlobalData = isVolatileGlobalData;
	}

    public boolean hasReferencedSubprocesses()
	{
		return false;
	}
    /**
     * Also returns false, whatever steps were added through addLogicProcessStepModel.
     */
    public boolean hasWorkflowSteps()
	{
		return false;
	}	

	@Override
    public boolean getIsVolatilePTE()
    {
        return _isVolatilePTE;
    }

    @Override
    public void setIsVolatilePTE(boolean isVolatilePTE)
    {
        this._isVolatilePTE = isVolatilePTE;
    }    

    /**
     * Logging level as a short, 0 until set. No range is enforced.
     */
    @Override
    public short getLoggingLevel()
    {
        return _loggingLevel;
    }

    @Override
    public void setLoggingLevel(short loggingLevel)
    {
    	this._loggingLevel = loggingLevel;
    }
    
    @Override
    public boolean getIsSingleServer()
    {
        return _isSingleServer;
    }

    @Override
    public void setIsSingleServer(boolean isSingleServer)
    {
    	this._isSingleServer = isSingleServer;
    }
    @Override
    public boolean getIsVolatile()
    {
        return _isVolatile;
    }

    @Override
    public void setIsVolatile(boolean isVolatile)
    { this._isVolatile = isVolatile;
    }
    
    @Override
    public boolean getIsLogTransitions()
    {
        return _isLogTransitions;
    }

    @Override
    public void setIsLogTransitions(boolean isLogTransitions)
    {       this._isLogTransitions = isLogTransitions;
    }

    @Override
    public ILogicProcessGlobalDataModel getLogicProcessGlobalDataItemModel()
    {
       return this._logicProcessGlobalDataModel;
    }

    @Override
    public void setLogicProcessGlobalDataItemModel(ILogicProcessGlobalDataModel logicProcessGlobalDataModel)
    {
      this._logicProcessGlobalDataModel = logicProcessGlobalDataModel;      
    }

    @Override
    public ILogicProcessPropertiesModel getLogicProcessPropertiesModel()
    {
        return this._logicProcessPropertiesModel;
    }

    @Override
    public void setLogicProcessPropertiesModel(ILogicProcessPropertiesModel logicProcessPropertiesModel)
    {
        this._logicProcessPropertiesModel = logicProcessPropertiesModel;        
    }

    /**
     * _timeoutType and _timeoutInXpath are separate from _processTimeoutType and
     * _processTimeoutInXpath. Each pair has its own accessors, and neither is copied into the
     * other.
     */
    @Override
    public String getTimeoutType()
    {
        return _timeoutType;
    }

    @Override
    public void setTimeoutType(String timeoutType)
    {
        this._timeoutType = timeoutType;
    }

    @Override
    public String getTimeoutInXpath()
    {
        return _timeoutInXpath;
    }

    @Override
    public void setTimeoutInXpath(String timeoutInXpath)
    {
        this._timeoutInXpath = timeoutInXpath;
    }

    @Override
    public ILogicProcessPartnerLinksModel getLogicProcessPartnerLinksModel()
    {
        return _logicProcessPartnerLinksModel;
    }

    @Override
    public void setLogicProcessPartnerLinksModel(ILogicProcessPartnerLinksModel logicProcessPartnerLinksModel)
    {
        this._logicProcessPartnerLinksModel = logicProcessPartnerLinksModel;
    }

    @Override
    public String getProcessVersion()
    {
        return _processVersion;
    }

    @Override
    public void setProcessVersion(String processVersion)
    {
        this._processVersion = processVersion;        
    }

    /**
     * The subscription and transition trigger-change flags are independent of each other, and both
     * start false.
     */
    @Override
    public void setIsSubscriptionTriggerChange(boolean subscriptionTriggerChanged)
    {
       _isSubscriptionTriggerChange = subscriptionTriggerChanged;       
    }

    @Override
    public boolean getIsSubscriptionTriggerChange()
    {
        return _isSubscriptionTriggerChange;
    }

    @Override
    public void setIsTransitionTriggerChange(boolean transitionTriggerChanged)
    {
        _isTransitionTriggerChange = transitionTriggerChanged;
    }

    @Override
    public boolean getIsTransitionTriggerChange()
    {
       return _isTransitionTriggerChange;
    }

    /**
     * Returns the live set, so callers can add or remove ids directly, bypassing
     * addReferenceProcessIds.
     */
    @Override
    public HashSet getReferenceProcessIds()
    {
        return _referenceProcessIds;
    }

    /**
     * A duplicate id is ignored by the set, and HashSet accepts null as an element.
     */
    @Override
    public void addReferenceProcessIds(String newId)
    {
        this._referenceProcessIds.add(newId);        
    }

    
    @Override
    public String getConnectionAlias() {
		return _connectionAlias;
	}

    @Override
	public void setConnectionAlias(String connectionAlias) {
		this._connectionAlias = connectionAlias;
	}

    @Override
	public boolean getIsJMS() {
		return _isJMS;
	}

    /**
     * Writes the flag that getIsJMS reads.
     */
    @Override
	public void setISJMS(boolean isjms) {
		this._isJMS = isjms;
	}
	
    @Override
	public boolean getIsEDA() {
		return _isEDA;
	}

    @Override
	public void setIsEDA(boolean iseda) {
		this._isEDA = iseda;
	}

    @Override
	public String getTransitionQueue() {
		return _transitionQueue;
	}

    @Override
	public void setTransitionQueue(String queue) {
		this._transitionQueue = queue;
	}

    @Override
	public String getSubscriptionQueue() {
		return _subscriptionQueue;
	}

    @Override
	public void setSubscriptionQueue(String queue) {
		this._subscriptionQueue = queue;
	}

	/**
	 * Pipeline value, calendar value and calendar alias are three separate strings stored as
	 * given. Nothing here chooses between them or checks them against _processTimeoutType.
	 */
	@Override
	public String getProcessTimeoutPipelineValue() {
		return _timeoutPipelineValue;
	}

	@Override
	public void setProcessTimeoutPipelineValue(String timeout) {
		this._timeoutPipelineValue = timeout;
	}
	
	@Override
	public String getProcessTimeoutCalendarValue() {
		return _timeoutCalendarValue;
	}

	@Override
	public void setProcessTimeoutCalendarValue(String timeout) {
		this._timeoutCalendarValue = timeout;
	}

	@Override
	public String getProcessTimeoutCalendarAlias() {
		return _timeoutCalendarAlias;
	}

	@Override
	public void setProcessTimeoutCalendarAlias(String timeout) {
		this._timeoutCalendarAlias = timeout;
	}

	@Override
	public boolean getIsEForm() {
		return _isEForm;
	}

	@Override
	public void setIsEForm(boolean isEForm) {
		this._isEForm = isEForm;		
	}
	/**
	 * Prints a header line, then the XML made by java.beans.XMLEncoder, then blank lines, all to
	 * System.out.
	 */
	@Override
	public void writeObject()
	{
		System.out.println("Writing Process Model Information \n");
		XMLEncoder encoder = null;
		// XMLEncoder finds properties through JavaBeans introspection and writes those whose
		// values differ from a freshly built instance. Unset fields are left out, and nested
		// models are encoded through their own accessors.
		encoder = new XMLEncoder(System.out);
		encoder.writeObject(this);
		// Flushing pushes the buffered XML out. The encoder is not closed, and closing it would
		// also close System.out.
		encoder.flush();
		System.out.println("\n\n");
	}

	@Override
	public boolean getIsGenerateUnSynchJoinDeadPath() {
		return generateUnsyncJNDeadPath;
	}

	@Override
	public void setIsGenerateUnSynchJoinDeadPath(boolean generate) {
		this.generateUnsyncJNDeadPath = generate;
	}

	/**
	 * Stores the list reference itself, so changes the caller makes afterwards appear through
	 * getReferencedDocRecursiveList.
	 */
	@Override
	public void setReferencedDocRecursiveList(
			ArrayList<String> referencedDocRecursiveList) {
		this.referencedDocRecursiveList = referencedDocRecursiveList;
	}

	@Override
	public ArrayList<String> getReferencedDocRecursiveList() {
		return referencedDocRecursiveList;
	}

	@Override
	public boolean isFailProcessOnStepFailure() {
		return isFailProcessOnStepFailure;
	}

	@Override
	public void setFailProcessOnStepFailure(boolean flag) {
		this.isFailProcessOnStepFailure = flag;
	}

	@Override
	public boolean getIsGenerateEDAAssets() {
		return isGenerateEDAAssets;
	}

	@Override
	public void setIsGenerateEDAAssets(boolean value) {
		this.isGenerateEDAAssets = value;		
	}
}
