/*
 * Holds string ids for editor actions; interface fields are implicitly public static final
 * constants.
 */
package com.talrero.process.editor.utils;

/**
 * Interface containing action id constants.
 */

public interface IPluginConstants {
    String NEW_TASK_ACTION_ID = "newTaskActionId";
    String NEW_WEB_SERVICE_CONNECTOR_ACTION_ID = "newWebServiceConnectorActionId";
    String NEW_FLOW_SERVICE_ACTION_ID = "newFlowServiceActionId";
    String AUTOLAYOUTACTION_ID = "AUTOLAYOUTACTION";
}
