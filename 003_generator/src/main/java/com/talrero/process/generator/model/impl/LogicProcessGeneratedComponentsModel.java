/*
 * Records what one process generation produced, so it can be kept as a receipt and read back
 * later. Generated components are stored per process step id, and PRT fragments and triggers per
 * logic server key. It also holds referenced step models, business-calendar alias to logic server
 * pairs, the process label, id and version, the server connection map and several boolean flags.
 * Generator code fills the maps through the add methods or replaces them wholesale through the
 * setters. writeXML hands this whole object to ProcessGenerationReceiptSerializer, and readXML
 * builds a model from an element through ProcessGenerationReceiptDeserializer. The maps are plain
 * HashMaps with no synchronization, and the getters return them by reference.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.core.xml.XMLMemStream;
import com.talrero.exceptions.WmException;
import com.talrero.process.generator.model.ILogicProcessGeneratedComponentsModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedPRTFragmentModel;
import com.talrero.process.generator.model.ILogicProcessGeneratedTriggerModel;
import com.talrero.process.generator.model.ILogicProcessStepGeneratedComponentModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.generator.model.ILogicServerConnectionModel;
import com.talrero.process.generator.receipt.persist.IProcessGenerationReceiptXmlTags;
import com.talrero.process.generator.receipt.persist.ProcessGenerationReceiptDeserializer;
import com.talrero.process.generator.receipt.persist.ProcessGenerationReceiptSerializer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class LogicProcessGeneratedComponentsModel extends XMLMemStream
   implements ILogicProcessGeneratedComponentsModel, IProcessGenerationReceiptXmlTags
{
  
  /* HashMap<ProcessStepId, getProcessStepGeneratedComponentModel> */
  HashMap<String, ILogicProcessStepGeneratedComponentModel> _generatedStepComponents;
  /**
   * Holds PRT fragments keyed by the logic server string passed to addGeneratedPRTFragmentModel,
   * so there is at most one fragment per key.
   */
  HashMap<String, ILogicProcessGeneratedPRTFragmentModel> _generatedPRTFragments;
  /**
   * Holds generated triggers keyed by logic server, with the same one-entry-per-key rule as the
   * fragment map.
   */
  HashMap<String,ILogicProcessGeneratedTriggerModel> _generatedTriggers;
  /**
   * Holds referenced step models under whatever key the caller of addReferencedStepModel chooses.
   */
  HashMap<String,ILogicProcessStepModel> referencedSteps;
  /**
   * Maps each business-calendar alias to a logic server.
   */
  HashMap<String,String> _calendarList;

  private String _generatedPackage;
  private String _processLabel;
  private String _processId;
  private String _processVersion;
  /**
   * Unlike the maps, this is not created in the constructor, so it stays null until set_serverMap
   * is called.
   */
  private Map<String,ILogicServerConnectionModel> _serverMap;
  /**
   * This and the three flags below are never set in the constructor, so they read false until
   * their setters run.
   */
  private boolean volPTE;
  private boolean _jms;
  private boolean _eForm;
  private boolean _eda;
  
  
  
  /**
   * Creates every map here except the server map, so the add and remove methods work on a fresh
   * model without any setup call.
   */
  public LogicProcessGeneratedComponentsModel()
  {
    _generatedStepComponents = new HashMap<String, ILogicProcessStepGeneratedComponentModel>();
    _generatedPRTFragments = new HashMap<String, ILogicProcessGeneratedPRTFragmentModel>();
    _generatedTriggers = new HashMap<String,ILogicProcessGeneratedTriggerModel>();
    referencedSteps = new HashMap<String,ILogicProcessStepModel>();
    _calendarList = new HashMap<String,String>();
  }
  
  /**
   * Adding a second model under the same step id replaces the first one.
   */
  public void addProcessStepGeneratedComponentModel(String processStepId,  ILogicProcessStepGeneratedComponentModel processStepGeneratedComponentModel)
  {
    _generatedStepComponents.put(processStepId, processStepGeneratedComponentModel);
  }
  
  public ILogicProcessStepGeneratedComponentModel getProcessStepGeneratedComponentModel(String processStepId)
  {
    return _generatedStepComponents.get(processStepId);
  }
  
  public void removeProcessStepGeneratedComponentModel(String processStepId)
  {
    _generatedStepComponents.remove(processStepId);
  }

  /**
   * Returns the live map, so edits made through it change this model and what writeXML later
   * serializes.
   */
  public HashMap<String, ILogicProcessGeneratedPRTFragmentModel> getPRTFragments()
  {
    return _generatedPRTFragments;
  }

  /**
   * A fragment added under an existing logic server key overwrites the earlier one.
   */
  public void addGeneratedPRTFragmentModel(String logicServer, ILogicProcessGeneratedPRTFragmentModel  logicProcessStepDeployedFragmentModel)
  {
    this._generatedPRTFragments.put(logicServer, logicProcessStepDeployedFragmentModel);
  }
  
  public void removeGeneratedPRTFragmentModel(String logicServer)
  {
    _generatedPRTFragments.remove(logicServer);
  }

  /**
   * Keeps the caller's map itself, not a copy, so later changes on either side are shared. After a
   * null is passed, the add and remove methods throw NullPointerException.
   */
  public void setPRTFragments(HashMap<String, ILogicProcessGeneratedPRTFragmentModel> hashMap)
  {
    _generatedPRTFragments = hashMap;
  }

  public HashMap<String, ILogicProcessGeneratedTriggerModel> getGeneratedTriggerModels()
  {
    return _generatedTriggers;
  }

  public void setTriggerModels(HashMap<String, ILogicProcessGeneratedTriggerModel> hashMap)
  {
    _generatedTriggers = hashMap;
  }

  /**
   * As with fragments, a trigger for an existing logic server key replaces the stored one.
   */
  public void addGeneratedTriggerModel(String logicServer,
		  ILogicProcessGeneratedTriggerModel logicProcessGeneratedTriggerModel) {
	 _generatedTriggers.put(logicServer,logicProcessGeneratedTriggerModel);
  }

  public void removeGeneratedTriggerModel(String logicServer) {
	  _generatedTriggers.remove(logicServer);
  }
  
  
  

  // getter/setter for generated package
  public String getGeneratedPackage()
  { 
    return _generatedPackage;
  }

  public void setGeneratedPackage(String generatedPackage)
  {
    _generatedPackage = generatedPackage;
  }


  /**
   * Each call starts a new empty byte stream and returns the stream produced by the inherited
   * save.
   */
  public ByteArrayOutputStream writeObject()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    return save(out);
  }
  
  /***************************************************************************
   * Getter Setter for Process  - Name, Id, version and Logic Server
   ***************************************************************************/
  public String get_processLabel()
  {
    return _processLabel;
  }
  
  public void set_processLabel(String name)
  { 
    _processLabel = name;
  }
  
  public String get_processId()
  {
    return _processId;
  }
  
  public void set_processId(String id)
  { 
    _processId = id;
  }
  
  public String get_processVersion()
  {
    return _processVersion;
  }
  
  public void set_processVersion(String version)
  {
    _processVersion = version;
  }
   
	public Map<String, ILogicServerConnectionModel> get_serverMap() {
	  return _serverMap;
	}
	
	public void set_serverMap(Map<String, ILogicServerConnectionModel> map)
	{
	 _serverMap = map;
	}
	
	/***********************************************
	* Methods to read or write to XML
	*/
	protected QName getXmlDocumentQName()
	{    
	    // A new QName is built on every call, with the local name "process" in this namespace.
	    return new QName("http://www.talrero.com/bpm/2006/", "process");
	}
	
	/**
	 * Builds a new deserializer on each call and returns the model it builds from the element.
	 * This instance's own fields are neither read nor changed.
	 */
	public LogicProcessGeneratedComponentsModel readXML(Element moment) throws WmException {
		ProcessGenerationReceiptDeserializer processGenerationReceiptDeSerializer = new ProcessGenerationReceiptDeserializer();
		return processGenerationReceiptDeSerializer.deserializeProcessInfo(moment);
	}
	
	public void writeXML(Element element) throws WmException {
		// The serializer gets this model and the target element, so every field the receipt needs
		// must be set before writeXML is called.
		ProcessGenerationReceiptSerializer processGenerationReceiptSerializer = new ProcessGenerationReceiptSerializer(this, element);
		processGenerationReceiptSerializer.serializeProcessInfo();
	}
	
	/**
	 * Returns the live step map, like the other map getters.
	 */
	public HashMap<String, ILogicProcessStepGeneratedComponentModel> getProcessStepGeneratedComponentModels()
	{
		return _generatedStepComponents;
	}
	
  public void setProcessStepGeneratedComponentModels(HashMap<String, ILogicProcessStepGeneratedComponentModel> stepMap)
  {
    // Like setPRTFragments, this stores the given map by reference.
    _generatedStepComponents = stepMap;
  }
  
  public boolean getVolPTE()
  {
    return volPTE;
  }
  
  public void setVolPTE(boolean volpte)
  {
    this.volPTE = volpte;
  }
  
  /**
   * A key that is already present has its step model replaced.
   */
  public void addReferencedStepModel(String key, ILogicProcessStepModel referencedStepModel)
  {
    this.referencedSteps.put(key,referencedStepModel);
   }
  
  public HashMap<String,ILogicProcessStepModel> getReferencedStepModel()
  {
    return referencedSteps;
  }
  
  public boolean getIsJMS()
  {
    return _jms;    
  }

  public void setIsJMS(boolean jms)
  {
    _jms = jms;  
  }
  
  public void set_processBusinessCalendarList(HashMap<String,String> map) {
	  this._calendarList = map;
  }
  public HashMap<String,String> get_processBusinessCalendarList() {
	  return this._calendarList;
  }
  
  /**
   * Adding an alias that is already present changes which logic server it maps to.
   */
  public void add_processBusinessCalendars(String alias,String logicServer) {
	  this._calendarList.put(alias, logicServer);
	  
  }

  public boolean getIsEForm()
  {
    return _eForm;    
  }

  public void setIsEForm(boolean eForm)
  {
    this._eForm=eForm;
  }
  
  
  public boolean getIsEDA()
  {
    return _eda;    
  }

  public void setIsEDA(boolean eda)
  {
    this._eda=eda;
  }
}
