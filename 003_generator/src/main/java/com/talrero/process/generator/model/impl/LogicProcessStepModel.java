/*
 * Holds, as a mutable bean, everything the generator records about one process step: identity and
 * labels, the component to generate or invoke, join, timeout, retry and business-calendar
 * settings, loop and boundary-event data, and keyed collections of input and output transitions
 * and documents. Callers fill it through setters and add/remove methods and read it back through
 * getters. Nothing is derived or validated, apart from the null guard on the step-lock flag and
 * the type check in setEventType. The constructor creates every transition and document collection
 * and sets the defaults. Getters hand out the live collections and arrays, so a caller's changes
 * through them change this model. writeObject dumps the bean as XML to standard output.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessStepCustomLogModel;
import com.talrero.process.generator.model.ILogicProcessStepDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepErrorModel;
import com.talrero.process.generator.model.ILogicProcessStepInputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicProcessStepOutputTransitionModel;
import com.talrero.process.generator.model.ILogicProcessStepPipelineDocumentModel;
import com.talrero.process.generator.model.ILogicProcessStepRetryModel;
import com.talrero.process.generator.model.ILogicProcessStepTimeoutModel;
import com.talrero.process.generator.model.ILogicProcessStepUnsatisfiedJoinModel;
import com.talrero.process.generator.model.ILogicServerModel;
import com.talrero.process.model.IEvent;

import java.beans.XMLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain field-backed implementation of ILogicProcessStepModel; its public no-argument constructor
 * is what XMLEncoder in writeObject needs to build a default instance for comparison.
 */
public class LogicProcessStepModel implements ILogicProcessStepModel {

	/**
	 * Defaults to START; setEventType only replaces it with an IEvent.EventType, so it can never
	 * become null.
	 */
	private IEvent.EventType eventType = IEvent.EventType.START;

	/**
	 * A single message document kept apart from the subscribed and published maps; null until
	 * setLogicProcessMessageDocumentModel is called.
	 */
	private ILogicProcessStepDocumentModel messageDocument;

	private String _stepLabel;

	private String _stepId;

	private String _componentToGenerate;

	private String _componentToGenerateNamespace;

	private String _componentToInvoke;

	/**
	 * Set to false by the constructor, but the setter accepts a Boolean object, so null can be
	 * stored later and returned by getIsStartStep.
	 */
	private Boolean _isStartStep;

	/**
	 * Starts true; the getter unboxes it, which cannot fail because the constructor sets it and
	 * the only setter takes a primitive.
	 */
	private Boolean _isStartStepServiceRequired;

	/**
	 * Its setter takes a primitive boolean, so once set it is never null again.
	 */
	private Boolean _isStepLockRequired;
	
	private String _correlationService;

	private String _correlationField;

	private String _joinExpression;

	/**
	 * Join timeout in milliseconds, reached through getJoinTimeoutMs and setJoinTimeoutMs; null
	 * until set, with no default.
	 */
	private Long _timeoutMs;

	private String _containerId;

	private ILogicServerModel _logicalServerModel;

	private ILogicProcessStepTimeoutModel _logicTimeoutStepModel;

	private ILogicProcessStepErrorModel _logicErrorStepModel;

	private ILogicProcessStepErrorModel _logicContainerErrorStepModel;

	private ILogicProcessStepRetryModel _logicRetryStepModel;
	
	/**
	 * Raw HashSet, so log models equal by equals and hashCode are stored once and iteration order
	 * is unspecified.
	 */
	private final HashSet _processStepCustomLogModels;

	/**
	 * Raw map keyed by source step id; a second transition added for the same source replaces the
	 * first.
	 */
	private final HashMap _logicProcessStepInputTransitionModels;

	/**
	 * Keyed by document user name; being a HashMap, it iterates in no defined order.
	 */
	private final HashMap _logicProcessStepSubscribedDocumentModels;

	/**
	 * Declared as HashMap but built as a LinkedHashMap, so output transitions iterate in the order
	 * their targets were first added; re-adding an existing target keeps its original position.
	 */
	private final HashMap _logicProcessStepOutputTransitionModels;

	/**
	 * Keyed by whatever string addLogicProcessStepPublishedDocumentModel receives as the qualified
	 * name; removal only works with that same string.
	 */
	private final HashMap _logicProcessStepPublishedDocumentModels;

	/**
	 * Defaults to 1 in the constructor; the setter accepts any Integer, null included.
	 */
	private Integer _maximumRetries;

	/**
	 * Flow-level retry count and interval are plain strings, separate from the Integer
	 * _maximumRetries, and are reached through the ISFlowRetry accessors.
	 */
	private String _flowMaximumRetries;
	private String _flowRetryInterval;
	/**
	 * _joinCalendarTime and _joinCalendarAlias back the static business-calendar accessors; the
	 * four fields below back the ...PipelineVariable accessors and are independent of them.
	 */
	private String _joinCalendarTime;
	private String _joinCalendarAlias;
	private String pipelineDynamicBusinessCalendarAlias;
    private String pipelineDynamicBusinessCalendarDays;
    private String pipelineDynamicBusinessCalendarHours;
    private String pipelineDynamicBusinessCalendarMinutes;
	
	/**
	 * Not initialized, so getIsSubprocessEndStep returns null until a value is set.
	 */
	private Boolean _isSubprocessEndStep;

	/**
	 * Pipeline input, global input and pipeline output documents are three separate maps keyed by
	 * document user name; the same name may appear in more than one.
	 */
	private final HashMap _logicProcessStepPipelineInputDocuments;
	private final HashMap _logicProcessStepGlobalInputDocuments;
	private final HashMap _logicProcessStepPipelineOutputDocuments;
	
	/**
	 * Primitive flags, so they read as false until set.
	 */
	private boolean _isStepModified;
	private boolean _isVolatilePTE;
	private String _generatedComponent;
	/**
	 * String-typed flags: they hold whatever text callers pass, and nothing in this class
	 * interprets them.
	 */
	private String _isXPATHJoinExpression;
	/**
	 * Starts as the string "1" set in the constructor, as does _stepTimeoutType; the two are set
	 * independently afterwards.
	 */
	private String _timeoutType;
	private String _timeoutInXpath;
	
	/* Step Timeout Propertes */
	private String _stepTimeoutType;
	/**
	 * Defaults to "static"; no code here keeps it consistent with _stepTimeoutMs,
	 * _stepTimeoutInXpath or _stepTimeoutVariable, so callers must set those together.
	 */
	private String _stepTimeoutValueType = "static";
	private Long _stepTimeoutMs;
	private String _stepTimeoutInXpath;
	private String _isXPathJoinTimeout;
	private String _isXPathStepTimeout;
	/**
	 * Stored and returned as the same array reference, so edits to the array after
	 * setGlobalDataForConditions show through the getter.
	 */
	private String _globalDataUserNames[];
	/**
	 * Starts true; the Boolean setter can also store null here.
	 */
	private Boolean _isLogPipe;
	
	/**
	 * _isJMS and _isEForm are Boolean fields whose accessors take and return boolean, so the
	 * constructor defaults are what keep the getters from unboxing null.
	 */
	private Boolean _isJMS;
	private Boolean _isTransactional;
	private Boolean _isEForm;
	private String	_eFormTemplate;
	private String	_eFormContentRepositoryFriendlyName;
	/**
	 * Only one subprocess transition is held; addSubprocessTransition overwrites whatever was
	 * there.
	 */
	private ILogicProcessStepOutputTransitionModel subprocessTransition;
	private StepType sType;
	
	private String _joinType;
	/**
	 * _isContainerLoopCondition and _containerLoopStartStep are set separately; setting one does
	 * not set the other.
	 */
	private boolean _isContainerLoopCondition;
	private boolean _isEDA = false;
	private String _containerLoopStartStep;
	private String _timeoutVariable;
	private String _stepTimeoutVariable;
	private boolean suppressJoinFailure;
	private boolean synchPoint;
	private boolean _isCompensating;
	
	/**
	 * Records the id of the step this boundary event hangs off; the field is declared further
	 * down, which Java allows for instance fields used in methods.
	 */
	public void setParentOfBoundaryEvent(String stepID) {
		parentOfBoundaryEvent = stepID;
	}
	
	public String getParentOfBoundaryEvent() {
		return parentOfBoundaryEvent;
	}
	
	/**
	 * Loop settings default to no pre-test and a maximum of 0; loopMaxField and loopCondition stay
	 * null until set.
	 */
	private boolean testBefore = false;
	private int loopMax = 0;
	private String loopMaxField;
	private String loopCondition;
	private ILogicProcessStepUnsatisfiedJoinModel _logicUnsatisfiedJoinStepModel;
	/**
	 * Boundary events keyed by string, starting as an empty HashMap.
	 */
	private Map <String, ILogicProcessStepModel> _boundaryEvents = new HashMap<String, ILogicProcessStepModel> ();
	/**
	 * Stays null unless setParentOfBoundaryEvent is called.
	 */
	private String parentOfBoundaryEvent = null;
	
	private String edaEventName = null;
	private boolean isWSReceive = false;
	private String inputScalarRecordName;
	private String outputScalarRecordName;
	private String inputScalarNSEventName;
	private String outputScalarNSEventName;
	public void setJoinType(String joinType) {
		_joinType = joinType;
	}
	
	/**
	 * Returns the live map, so callers can add or remove boundary events on it directly.
	 */
	public Map <String, ILogicProcessStepModel> getBoundaryEvents () {
		return _boundaryEvents;
	}
	
	public void setBoundaryEvents (Map <String, ILogicProcessStepModel> events) {
		// Keeps the caller's map itself rather than copying it, so later changes the caller makes
		// show up here, and passing null makes getBoundaryEvents return null.
		_boundaryEvents = events;
	}
	
	public String getJoinType() {
		return _joinType;
	}
	
	public void setSuppressJoinFailure(boolean suppressJoinFailure) {
		this.suppressJoinFailure = suppressJoinFailure;
	}
	public boolean isSuppressJoinFailure() {
		return suppressJoinFailure;
	}
	public void setSynchronizationPoint(boolean synchPoint) {
		this.synchPoint = synchPoint;
	}
	public boolean isSynchronizationPoint() {
		return synchPoint;
	}
	
	// create the models that need it:
	public LogicProcessStepModel() {
		// The seven document and transition maps are final and created here, so they exist for the
		// model's whole life and only their contents change.
		_logicProcessStepSubscribedDocumentModels = new HashMap();
		_logicProcessStepPublishedDocumentModels = new HashMap();
		_logicProcessStepInputTransitionModels = new HashMap();
		_logicProcessStepOutputTransitionModels = new LinkedHashMap();
		_logicProcessStepPipelineInputDocuments = new HashMap();
		_logicProcessStepPipelineOutputDocuments = new HashMap();
		_logicProcessStepGlobalInputDocuments = new HashMap();
		
		// Retry maximum starts at 1.
		_maximumRetries = new Integer(1);
		
		_processStepCustomLogModels = new HashSet();
		_isStartStep = new Boolean(false);
		// Join and step timeout types both start as "1" and are changed independently.
		_timeoutType = "1";
        _stepTimeoutType = "1";
        
        _isLogPipe = new Boolean(true);
        _isJMS = new Boolean(false);
        _isTransactional = new Boolean (false);
        // suppressJoinFailure and synchPoint are primitives, so these Boolean objects are unboxed
        // to false, the value the fields already had.
        suppressJoinFailure = new Boolean(false);
        synchPoint = new Boolean(false);
        
	    // Set here so getIsStartStepServiceRequired can unbox it without a null check.
	    _isStartStepServiceRequired = new Boolean(true);
	    
	    _isEForm = new Boolean (false);
	}

	/** {@inheritDoc} */
	public String getStepLabel() {
		return _stepLabel;
	}

	/** {@inheritDoc} */
	public void setStepLabel(String stepLabel) {
		_stepLabel = stepLabel;
	}
	
	public ILogicProcessStepModel.StepType getStepType() {
		return sType;
	}
	
	public void setStepType(ILogicProcessStepModel.StepType stype) {
		sType = stype;
	}

	/** {@inheritDoc} */
	public String getStepId() {
		return _stepId;
	}

	/** {@inheritDoc} */
	public void setStepId(String stepId) {
		_stepId = stepId;
	}

	/** {@inheritDoc} */
	public String getComponentToGenerate() {
		return _componentToGenerate;
	}

	/** {@inheritDoc} */
	public void setComponentToGenerate(String componentToGenerate) {
		_componentToGenerate = componentToGenerate;
	}
	
	/** {@inheritDoc} */
	public String getComponentToGenerateNamespace() {
		return _componentToGenerateNamespace;
	}

	/** {@inheritDoc} */
	public void setComponentToGenerateNamespace(String componentToGenerateNamespace) {
		_componentToGenerateNamespace = componentToGenerateNamespace;
	}
	
	/** {@inheritDoc} */
	public String getComponentToInvoke() {
		return _componentToInvoke;
	}

	/** {@inheritDoc} */
	public void setComponentToInvoke(String componentToInvoke) {
		_componentToInvoke = componentToInvoke;
	}
	
	/** {@inheritDoc} */
	public Boolean getIsLogPipe() {
		return _isLogPipe;
	}

	/** {@inheritDoc} */
	public void setIsLogPipe(Boolean isLogPipe) {
		_isLogPipe = isLogPipe;
	}
	
	/** {@inheritDoc} */
	public Boolean getIsStartStep() {
		return _isStartStep;
	}

	/** {@inheritDoc} */
	public void setIsStartStep(Boolean isStartStep) {
		_isStartStep = isStartStep;
	}

	/** {@inheritDoc} */
	public String getCorrelationService() {
		return _correlationService;
	}

	/** {@inheritDoc} */
	public void setCorrelationService(String correlationService) {
		_correlationService = correlationService;
	}

	/** {@inheritDoc} */
	public String getCorrelationField() {
		return _correlationField;
	}

	/** {@inheritDoc} */
	public void setCorrelationField(String correlationField) {
		_correlationField = correlationField;
	}

	/** {@inheritDoc} */
	public String getJoinExpression() {
		return _joinExpression;
	}

	/** {@inheritDoc} */
	public void setJoinExpression(String joinExpression) {
		_joinExpression = joinExpression;
	}

	/** {@inheritDoc} */
	public String getContainerId() {
		return _containerId;
	}

	/** {@inheritDoc} */
	public void setContainerId(String containerId) {
		_containerId = containerId;
	}

	/** {@inheritDoc} */
	public String getIsXPATHJoinExpression() {
		return _isXPATHJoinExpression;
	}

	/** {@inheritDoc} */
	public void setIsXPATHJoinExpression(String isXPATHJoinExpression) {
		_isXPATHJoinExpression = isXPATHJoinExpression;
	}
	
	/** {@inheritDoc} */
	public Long getJoinTimeoutMs() {
		// Join timeout lives in _timeoutMs; the step timeout has its own field, _stepTimeoutMs.
		return _timeoutMs;
	}

	/** {@inheritDoc} */
	public void setJoinTimeoutMs(Long timeoutMs) {
		_timeoutMs = timeoutMs;
	}

	/** {@inheritDoc} */
	public String getJoinTimeoutPipelineVariable() {
		return _timeoutVariable;
	}

	/** {@inheritDoc} */
	public void setJoinTimeoutPipelineVariable(String variable) {
		_timeoutVariable = variable;
	}

	/** {@inheritDoc} */
	public String getStepTimeoutPipelineVariable() {
		return _stepTimeoutVariable;
	}

	/** {@inheritDoc} */
	public void setStepTimeoutPipelineVariable(String variable) {
		_stepTimeoutVariable = variable;
	}
	
	/** {@inheritDoc} */
	public Long getStepTimeoutMs() {
		return _stepTimeoutMs;
	}

	/** {@inheritDoc} */
	public void setStepTimeoutMs(Long stepTimeoutMs) {
		_stepTimeoutMs = stepTimeoutMs;
	}

	/** {@inheritDoc} */
	public ILogicServerModel getLogicServerModel() {
		return _logicalServerModel;
	}

	/** {@inheritDoc} */
	public void setLogicServer(ILogicServerModel logicalServerModel) {
		// Pairs with getLogicServerModel despite the different name.
		_logicalServerModel = logicalServerModel;
	}

	/** {@inheritDoc} */
	public ILogicProcessStepTimeoutModel getTimeoutStepModel() {
		return _logicTimeoutStepModel;
	}

	/** {@inheritDoc} */
	public void setTimeoutStepModel(ILogicProcessStepTimeoutModel timeoutStepModel) {
		_logicTimeoutStepModel = timeoutStepModel;
	}

	/** {@inheritDoc} */
	public ILogicProcessStepErrorModel getLogicErrorStepModel() {
		return _logicErrorStepModel;
	}

	/** {@inheritDoc} */
	public void setErrorStepModel(ILogicProcessStepErrorModel logicErrorStepModel) {
		_logicErrorStepModel = logicErrorStepModel;
	}

	/** {@inheritDoc} */
	public ILogicProcessStepErrorModel getContainerErrorStepModel() {
		return _logicContainerErrorStepModel;
	}

	/** {@inheritDoc} */
	public void setContainerErrorStepModel(ILogicProcessStepErrorModel logicContainerErrorStepModel) {
		_logicContainerErrorStepModel = logicContainerErrorStepModel;
	}

	/** {@inheritDoc} */
	public ILogicProcessStepRetryModel getRetryStepModel() {
		return _logicRetryStepModel;
	}

	/** {@inheritDoc} */
	public void setRetryStepModel(ILogicProcessStepRetryModel logicRetryStepModel) {
		_logicRetryStepModel = logicRetryStepModel;
	}

	/** {@inheritDoc} */
	public HashSet getProcessStepCustomLogModel() {
		// Returns the live set; adding to it directly has the same effect as
		// addProcessStepCustomLogModel.
		return _processStepCustomLogModels;
	}

	/** {@inheritDoc} */
	public void addProcessStepCustomLogModel(ILogicProcessStepCustomLogModel logicProcessStepCustomLogModel) {
		// HashSet.add ignores an element equal to one already present, so adding the same log
		// model twice keeps one.
		_processStepCustomLogModels.add(logicProcessStepCustomLogModel);
	}

	/** {@inheritDoc} */
	public HashMap getLogicProcessStepInputTransitionModel() {
		// Returns the internal map, not a copy.
		return _logicProcessStepInputTransitionModels;
	}

	/** {@inheritDoc} */
	public void addLogicProcessStepInputTransitionModel(
			String sourceStepId, 
			ILogicProcessStepInputTransitionModel logicStepInputTransitionModel) {
			
		// Replaces any transition already stored under sourceStepId; HashMap also accepts a null
		// key.
		_logicProcessStepInputTransitionModels.put(sourceStepId, logicStepInputTransitionModel);
		}

	/** {@inheritDoc} */
	public void removeLogicProcessStepInputTransitionModel(String sourceStepId) {
		// Removing an id that is not present does nothing.
		_logicProcessStepInputTransitionModels.remove(sourceStepId);
	}
	
	/** {@inheritDoc} */
	public HashMap getProcessStepInputPipelineDocumentModels() {
		return _logicProcessStepPipelineInputDocuments;
	}

	/** {@inheritDoc} */
	public void addProcessStepInputPipelineDocumentModel(
			String docUserName, 
			ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel) {
			
		// Replaces any pipeline input document already stored under docUserName.
		_logicProcessStepPipelineInputDocuments.put(docUserName, logicProcessStepDocumentModel);
		}

	/** {@inheritDoc} */
	public void removeProcessStepInputPipelineDocumentModel(String docUserName) {
		_logicProcessStepPipelineInputDocuments.remove(docUserName);
	}
	
	/** {@inheritDoc} */
	public HashMap getProcessStepInputGlobalDocumentModels() {
		return _logicProcessStepGlobalInputDocuments;
	}

	/** {@inheritDoc} */
	public void addProcessStepInputGlobalDocumentModel(
			String docUserName, 
			ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel) {
			
		// Replaces any global input document already stored under docUserName; the pipeline input
		// map is not touched.
		_logicProcessStepGlobalInputDocuments.put(docUserName, logicProcessStepDocumentModel);
		}

	/** {@inheritDoc} */
	public void removeProcessStepInputGlobalDocumentModel(String docUserName) {
		_logicProcessStepGlobalInputDocuments.remove(docUserName);
	}
	
	
	/** {@inheritDoc} */
	public HashMap getLogicProcessStepSubscribedDocumentModel() {
		// Returns the internal map, so changes made on it change this model.
		return _logicProcessStepSubscribedDocumentModels;
	}

	/** {@inheritDoc} */
	public void addLogicProcessStepSubscribedDocumentModel(
			String documentUserName, 
			ILogicProcessStepDocumentModel logicStepDocumentModel) {
			
		// A later document with the same user name replaces the earlier one.
		_logicProcessStepSubscribedDocumentModels.put(documentUserName, logicStepDocumentModel);
		}

	/** {@inheritDoc} */
	public void removeLogicProcessStepSubscribedDocumentModel(String documentUserName) {
		_logicProcessStepSubscribedDocumentModels.remove(documentUserName);
	}

	/** {@inheritDoc} */
	public HashMap getLogicProcessStepOutputTransitionModel() {
		// Returns the LinkedHashMap typed as HashMap, so iteration keeps insertion order.
		return _logicProcessStepOutputTransitionModels;
	}

	/** {@inheritDoc} */
	public void addLogicProcessStepOutputTransitionModel(
			String targetStepId, 
			ILogicProcessStepOutputTransitionModel logicProcessStepOutputTransitionModel) {
			
		// Example: adding targets B, C and then B again iterates as B, C, with B now mapped to the
		// second model.
		_logicProcessStepOutputTransitionModels.put(targetStepId, logicProcessStepOutputTransitionModel);
		}

	/** {@inheritDoc} */
	public void removeLogicProcessStepOutputTransitionModel(String targetStepId) {
		_logicProcessStepOutputTransitionModels.remove(targetStepId);
	}

	/** {@inheritDoc} */
	public HashMap getProcessStepOutputPipelineDocumentModels() {
		return _logicProcessStepPipelineOutputDocuments;
	}

	/** {@inheritDoc} */
	public void addProcessStepOutputPipelineDocumentModel(
			String docUserName, 
			ILogicProcessStepPipelineDocumentModel logicProcessStepDocumentModel) {
			
		// Replaces any pipeline output document already stored under docUserName.
		_logicProcessStepPipelineOutputDocuments.put(docUserName, logicProcessStepDocumentModel);
		}

	/** {@inheritDoc} */
	public void removeProcessStepOutputPipelineDocumentModel(String docUserName) {
		_logicProcessStepPipelineOutputDocuments.remove(docUserName);
	}
	
	/** {@inheritDoc} */
	public HashMap getLogicProcessStepPublishedDocumentModel() {
		return _logicProcessStepPublishedDocumentModels;
	}

	/** {@inheritDoc} */
	public void addLogicProcessStepPublishedDocumentModel(
			String documentQualName, 
			ILogicProcessStepDocumentModel logicStepDocumentModel) {
			
		// Keyed by documentQualName.
		_logicProcessStepPublishedDocumentModels.put(documentQualName, logicStepDocumentModel);
		}

	/** {@inheritDoc} */
	public void removeLogicProcessStepPublishedDocumentModel(String documentUserName) {
		// Must be given the same string used as documentQualName when adding, or nothing is
		// removed.
		_logicProcessStepPublishedDocumentModels.remove(documentUserName);
	}
	
	/** {@inheritDoc} */
	public String[] getGlobalDataForConditions() {
		// Returns the stored array itself, or null if setGlobalDataForConditions was never called.
		return _globalDataUserNames;
	}

	/** {@inheritDoc} */
	public void setGlobalDataForConditions(String globalDataUserNames[]) {
		_globalDataUserNames = globalDataUserNames;
	}

	/** {@inheritDoc} */
	public Integer getRetryMax() {
		// Returns 1 unless setRetryMax has changed it, and null if it was set to null.
		return _maximumRetries;
	}

	/** {@inheritDoc} */
	public void setRetryMax(Integer retryMax) {
		_maximumRetries = retryMax;
	}

	/** {@inheritDoc} */
	public Boolean getIsSubprocessEndStep() {
		// May return null, because the constructor does not set this field.
		return _isSubprocessEndStep;
	}

	/** {@inheritDoc} */
	public void setIsSubprocessEndStep(Boolean isSubprocessEndStep) {
		_isSubprocessEndStep = isSubprocessEndStep;
	}
	
    /** {@inheritDoc} */
    public boolean isStepModified() {
        return _isStepModified;
    }

    /** {@inheritDoc} */
    public void setIsStepModified(boolean isStepModified) {
        _isStepModified = isStepModified;
    }
    
    /** {@inheritDoc} */
    public boolean isVolatilePTE() {
        return _isVolatilePTE;
    }

    /** {@inheritDoc} */
    public void setIsVolatilePTE(boolean isVolatilePTE) {
        _isVolatilePTE = isVolatilePTE;
    }
    
    /** {@inheritDoc} */
    public void setGeneratedComponent(String generatedComponent) {
    	_generatedComponent = generatedComponent;
    }
    	
    /** {@inheritDoc} */
    public String getGeneratedComponent() {
    	return _generatedComponent;
    }
    	
    /** {@inheritDoc} */
    public String getTimeoutType() {
    	return _timeoutType;
    }

    /** {@inheritDoc} */
    public void setTimeoutType(String timeoutType) {
    	_timeoutType = timeoutType;
    }

    /** {@inheritDoc} */
    public String getTimeoutInXpath() {
    	return _timeoutInXpath;
    }

    /** {@inheritDoc} */
    public void setTimeoutInXpath(String timeoutInXpath) {
    	_timeoutInXpath = timeoutInXpath;
    }

    public void setStepTimeoutType(String stepTimeoutType) {
        _stepTimeoutType = stepTimeoutType;
    }

    public String getStepTimeoutType() {
        return _stepTimeoutType;
    }

    public void setStepTimeoutValueType(String valueType) {
        _stepTimeoutValueType = valueType;
    }

    public String getStepTimeoutValueType() {
        return _stepTimeoutValueType;
    }

    public String getStepTimeoutInXpath() {
        return _stepTimeoutInXpath;
    }

    /** {@inheritDoc} */
    public void setStepTimeoutInXpath(String timeoutInXpath) {
        _stepTimeoutInXpath = timeoutInXpath;
    }
  
    /** {@inheritDoc} */
    public String getIsXPATHStepTimeout() {
    	return _isXPathStepTimeout;
    }
    
    /** {@inheritDoc} */
    public void setIsXPATHStepTimeout(String isXPathStepTimeout) {
    	_isXPathStepTimeout = isXPathStepTimeout;
    }

    /** {@inheritDoc} */
    public String getIsXPATHJoinTimeout() {
    	return _isXPathJoinTimeout;
    }
    
    /** {@inheritDoc} */
    public void setIsXPATHJoinTimeout(String isXPathJoinTimeout) {
    	_isXPathJoinTimeout = isXPathJoinTimeout;
    }

    /** {@inheritDoc} */
    public String getISFlowRetry() {
    	// Returns _flowMaximumRetries, a string unrelated to the Integer returned by getRetryMax.
    	return _flowMaximumRetries;
    }
    
    /** {@inheritDoc} */
    public void setISFlowRetry(String flowRetry) {
    	_flowMaximumRetries = flowRetry;
    }
    
    /** {@inheritDoc} */
    public String getISFlowRetryInterval() {
    	// Returns the interval text exactly as set, with no parsing.
    	return _flowRetryInterval;
    }
    
    /** {@inheritDoc} */
    public void setISFlowRetryInterval(String flowRetryInterval) {
    	_flowRetryInterval = flowRetryInterval;
    }
    
    /** {@inheritDoc} */
    public void setIsContainerLoop(boolean isLoop) {
    	_isContainerLoopCondition = isLoop;
    }
    
    /** {@inheritDoc} */
    public boolean getIsContainerLoop() {
    	return _isContainerLoopCondition;
    }
    
    public void setContainerLoopStartStep(String startStepId) {
    	_containerLoopStartStep = startStepId;
    }
    
    public String getContainerLoopStartStep() {
    	return _containerLoopStartStep;
    }
    
    public void setIsJMS(boolean isJMS) {
    	_isJMS = isJMS;
    }
    
    /** {@inheritDoc} */
    public boolean getIsJMS() {
    	// Unboxes _isJMS; the constructor default keeps it non-null.
    	return _isJMS;
    }
	
    public String getStaticBusinessCalendarTimeout() {
    	return _joinCalendarTime;
    }
    
    public void setStaticBusinessCalendarTimeout(String time) {
    	_joinCalendarTime = time;
    }
    
    public String getBusinessCalendarAlias() {
    	return _joinCalendarAlias;
    }
    
    public void setBusinessCalendarAlias(String alias) {
    	_joinCalendarAlias = alias;
    }
    
	public void setDynamicBusinessCalendarAliasPipelineVariable(String pipeline) {
        pipelineDynamicBusinessCalendarAlias = pipeline;
    }

    public String getDynamicBusinessCalendarAliasPipelineVariable() {
        return pipelineDynamicBusinessCalendarAlias;
    }
    
    public void setDynamicBusinessCalendarDaysPipelineVariable(String days) {
        pipelineDynamicBusinessCalendarDays = days;
    }
    
    public String getDynamicBusinessCalendarDaysPipelineVariable() {
        return pipelineDynamicBusinessCalendarDays;
    }
    
    public void setDynamicBusinessCalendarHoursPipelineVariable(String hours) {
        pipelineDynamicBusinessCalendarHours = hours;
    }

    public String getDynamicBusinessCalendarHoursPipelineVariable() {
        return pipelineDynamicBusinessCalendarHours;
    }
    
    public void setDynamicBusinessCalendarMinutesPipelineVariable(String minutes) {
        pipelineDynamicBusinessCalendarMinutes = minutes;
    }

    public String getDynamicBusinessCalendarMinutesPipelineVariable() {
        return pipelineDynamicBusinessCalendarMinutes;
    }

    /** {@inheritDoc} */
	public void writeObject() {
			System.out.println("Writing Process Error Step Information \n");
			
        	XMLEncoder encoder = null;

			// XMLEncoder writes the bean properties that have matching getter and setter names and
			// differ from a default-constructed instance, so values still at their constructor
			// defaults are left out.
			encoder = new XMLEncoder(System.out);
			encoder.writeObject(this);
			// flush pushes the encoded XML to System.out; the encoder is not closed, since
			// XMLEncoder.close would also close System.out.
			encoder.flush();
			
			System.out.println("\n\n");
	}
	
	public boolean getIsCompensating() {
		return _isCompensating;
	}
	public void setIsCompensating(boolean value) {
		_isCompensating = value;
	}
	
	public boolean getIsStartStepServiceRequired() {
		// Unboxing cannot fail: the constructor sets true and the setter takes a primitive.
		return _isStartStepServiceRequired;
	}
	public void setIsStartStepServiceRequired(boolean value) {
		_isStartStepServiceRequired = value;
	}
	public ILogicProcessStepUnsatisfiedJoinModel getUnsatisfiedJoinStepModel() 
	{		
		return _logicUnsatisfiedJoinStepModel;
	}

	/** {@inheritDoc} */
	public void setUnsatisfiedJoinStepModel(ILogicProcessStepUnsatisfiedJoinModel logicUnsatisfiedJoinStepModel) 
	{
		_logicUnsatisfiedJoinStepModel = logicUnsatisfiedJoinStepModel;
	}
	
	public void setIsEForm(boolean isEForm) {
		_isEForm = isEForm;
	}
	public boolean getIsEForm() {
		return _isEForm;
	}
	public void setEFormTemplate(String eFormTemplate) {
		_eFormTemplate = eFormTemplate;
	}
	public String getEFormTemplate() {
		return _eFormTemplate;
	}
	public void setEFormContentRepositoryFriendlyName(String eFormContentRepositoryFriendlyName) {
		_eFormContentRepositoryFriendlyName = eFormContentRepositoryFriendlyName;
	}
	public String getEFormContentRepositoryFriendlyName() {
		return _eFormContentRepositoryFriendlyName;
	}
	public boolean getIsStepLockRequired() {
		// not set by the constructor; treat unset as false
		return _isStepLockRequired != null && _isStepLockRequired;
	}
	public void setIsStepLockRequired(boolean value) {
		// Autoboxed, so after any call the getter's null guard no longer changes the result.
		_isStepLockRequired = value;
	}
	
	public Object getEventType() {
		// Returned as Object; callers must cast to IEvent.EventType.
		return eventType;
	}
	
	public void setEventType(Object type) {
		// Other types and null fail the instanceof test and leave the current event type
		// unchanged; for example, setEventType("START") has no effect.
		if (type instanceof IEvent.EventType) {
			eventType = (IEvent.EventType) type;
		}
	}
	
	public void setLogicProcessMessageDocumentModel(ILogicProcessStepDocumentModel documentModel) {
		messageDocument = documentModel;
	}
	public ILogicProcessStepDocumentModel getLogicProcessMessageDocumentModel() {
		return messageDocument;
	}
	public boolean getIsTestBefore() {
		return testBefore;
	}
	public void setIsTestBefore(boolean testBefore) {
		this.testBefore = testBefore;
	}
	public int getLoopMaximum() {
		// Returns 0 until setLoopMaximum is called.
		return loopMax;
	}
	public void setLoopMaximum(int loopMax) {
		this.loopMax = loopMax;
	}
	
	public String getLoopMaximumField() {
		return loopMaxField;
	}
	
	public void setLoopMaximumField(String fieldPath) {
		this.loopMaxField = fieldPath;
	}
	
	public void setLoopCondition (String condition) {
		loopCondition = condition;
	}
	
	public String getLoopCondition() {
        return loopCondition;
    }
	
	public ILogicProcessStepOutputTransitionModel getSubprocessTransition() {
		return subprocessTransition;
	}
	public void addSubprocessTransition(ILogicProcessStepOutputTransitionModel subprocessTransition) {
		// Despite the add prefix, this overwrites any earlier subprocess transition.
		this.subprocessTransition = subprocessTransition;
	}
		
	public void setEDAEventName (String edaEventName) {
		this.edaEventName = edaEventName;
	}
	
	public String getEDAEventName () {
		return edaEventName;
	}
	
	public void setIsEDA (boolean isEDA) {
		_isEDA = isEDA;
	}
	
	public boolean getIsEDA() {
		return _isEDA;
	}
		
	public void setIsWSReceive (boolean isWSReceive) {
		this.isWSReceive = isWSReceive;
	}
	
	public boolean isWSReceive() {
		return isWSReceive;
	}
	
	public void setInputScalarRecordName(String recName) {
		// The input and output scalar record names and NS event names are four separate fields;
		// setting one never fills another.
		inputScalarRecordName = recName;
	}
	
	public void setOutputScalarRecordName(String recName) {
		outputScalarRecordName = recName;
	}
	
	public String getInputScalarRecordName() {
		return inputScalarRecordName;
	}
	
	public String getOutputScalarRecordName() {
		return outputScalarRecordName;
	}
	
	public void setInputScalarNSEventName (String recName) {
		inputScalarNSEventName = recName;
	}
	
	public void setOutputScalarNSEventName (String recName) {
		outputScalarNSEventName = recName;
	}
	
	public String getInputScalarNSEventName () {
		return inputScalarNSEventName;
	}
	
	public String getOutputScalarNSEventName () {
		return outputScalarNSEventName;
	}
}
