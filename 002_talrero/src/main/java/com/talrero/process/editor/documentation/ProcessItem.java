/*
 * Gathers the reportable facts of one process diagram when it is constructed: name, project,
 * version, description, the diagram's documentation properties and its system-level KPIs. Before
 * reading the properties it registers the registry's default process documentation fields on the
 * diagram, so building an item also changes the diagram. The string getters turn null into an
 * empty string, and two helpers turn a KPI into ordered label-to-value maps for the report.
 */
package com.talrero.process.editor.documentation;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.preferences.DocumentationRegistry;
import com.talrero.process.model.IBusinessKPI;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IDocumentationField;
import com.talrero.process.model.IDocumentationProperty;
import com.talrero.process.model.IKPIDimension;
import com.talrero.process.model.ILogicalDataItem;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProcessItem implements ReportItem {
	
	private IBusinessProcessDiagram bpd;
	private String processName;
	private String description;
	private Map<String, String> documentationFields;
	private String version;
	private String project;
	private List<IBusinessKPI> systemKPIs = new LinkedList<IBusinessKPI>();
	
	public ProcessItem(IBusinessProcessDiagram bpd) {
		this.bpd = bpd;
		collectProcessReportingAttributes();
	}
	
	@SuppressWarnings("unchecked")
	public void collectProcessReportingAttributes () {
		setName(bpd.getProcessName());
		setProject(bpd.getCurrentProject());
		setVersion(bpd.getProcessVersion());
		setDescription(bpd.getProcessDescription());
		
		// Add the default documentation fields from the registry
		addDefaultDocumentation(bpd);
		
		// The defaults must be added before this list is read so that the registry fields are part
		// of it.
		List<IDocumentationProperty> documentationsList = bpd.getDocumentationProperties();

		Iterator iter = documentationsList.iterator();
		
		// Collect the documentation fields
		documentationFields = new LinkedHashMap<String, String>();
		
		// Properties with a null value are skipped; the others are stored as toString text in
		// insertion order, and a repeated name overwrites the value while keeping its first
		// position.
		while (iter.hasNext()){
			IDocumentationProperty docProp = (IDocumentationProperty) iter.next();
			if (docProp.getValue() != null) {
				documentationFields.put(docProp.getName(), 
						docProp.getValue() != null ? docProp.getValue().toString() : "");
			}
		}
		
		// Replaces the initial empty list with whatever list the diagram returns.
		systemKPIs = bpd.getSystemLevelKPIList();
	}
	
	public void setName(String label) {
		processName = label;
	}
	
	public String getName() {
		// Null becomes an empty string here and in the other string getters, so report code can
		// append the value without null checks.
		return processName != null ? processName : "";
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description != null ? description : "";
	}
	
	public void setDocumentationFields(Map<String, String> documentations) {
		this.documentationFields = documentations;
	}
	
	@SuppressWarnings("unchecked")
	public Map getDocumentationFields() {
		return documentationFields;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getProject() {
		return project != null ? project : ""; 
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() {
		return version != null ? version : "";	
	}

	public List<IBusinessKPI> getSystemKPIs() {
		return systemKPIs;
	}

	@SuppressWarnings("unchecked")
	public Map getKPIProperties(IBusinessKPI kpi){
		// Holds four entries in a fixed order, keyed by localized labels; a null KPI gives an
		// empty map. The field reads "Order/total" when the data item displays as "Order" and the
		// path is "total", the bare path when there is no data item, and an empty string when
		// there is no path.
		Map result = new LinkedHashMap();
		if(kpi!=null){
			result.put(Messages.getString("ProcessItem.description"), kpi.getDescription()); //$NON-NLS-1$
			result.put(Messages.getString("ProcessItem.unitOfMeasure"), kpi.getUnitOfMeasure()); //$NON-NLS-1$
			ILogicalDataItem dm = kpi.getAssociatedDataItem();
			String fieldName = kpi.getAssociatedFieldPath();
			if(dm!=null && fieldName!=null){
				fieldName = dm.getDisplayName() + "/" + fieldName;
			}
			result.put(Messages.getString("ProcessItem.associatedField"), fieldName != null ? fieldName : "" ); //$NON-NLS-1$
			result.put(Messages.getString("ProcessItem.aggregationType"), kpi.getAggregationType()!= null ? kpi.getAggregationType().toString() : "" ); //$NON-NLS-1$
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public Map getKPIDimension(IBusinessKPI kpi){
		// Only dimensions whose value list has at least three elements and a true used flag
		// appear, keyed by dimension name, so two dimensions with the same name collapse into one
		// entry. Example: dimension "Region" with an item displayed as "Customer", the path
		// "address/region" and true yields "Region" mapped to "Customer/address/region".
		Map result = new LinkedHashMap();
		if(kpi!=null){
			Map dimensionMap = kpi.getDimensionMap();
			if(dimensionMap!=null){
				Iterator<Map.Entry<IKPIDimension,List>> iter=dimensionMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<IKPIDimension,List> entry = iter.next();
					IKPIDimension dim = entry.getKey();
					List fieldResult=entry.getValue();
					// Each entry holds the data item, the field path and a "used" flag
					if(fieldResult!=null && fieldResult.size()>=3){
						boolean used = (Boolean)fieldResult.get(2);
						if(used){
							String dimensionName = dim.getName();
							ILogicalDataItem dm = (ILogicalDataItem)fieldResult.get(0);
							String fieldName = (String)fieldResult.get(1);
							if(dm!=null && fieldName!=null){
								fieldName = dm.getDisplayName() + "/" + fieldName;
							}
							result.put(dimensionName, fieldName != null ? fieldName : "");
						}
						
					}
					
				}
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Adds the default process documentation fields from the registry to the
	 * given IBusinessProcessDiagram.
	 */
	private void addDefaultDocumentation(IBusinessProcessDiagram bpd) {
		// Each registry entry for the PROCESS group is cast to IDocumentationField and added to
		// the diagram passed in.
		DocumentationRegistry docRegistry = ProcessEditorPlugin
				.getDefault().getDocumentationRegistry();

		Object regArray[] = docRegistry
				.listDocumentationForType(IDocumentationField.DocumentationGroupEnum.PROCESS);
		for ( int i = 0; i < regArray.length; i++) {
			IDocumentationField field = (IDocumentationField) regArray[i];
			bpd.addDefaultDocumentationProperty(field);
		}
	}
}
