package com.talrero.sc.metadata.explorer.dnd;

import com.softwareag.metadata.api.IMetadataAsset;
import com.talrero.core.util.Logger;

/**
 * Holds the name and unique ID of a task type asset, used to configure a task step.
 */
public class TaskDataTransfer {
    private String label;

    private String taskId;
    private String taskName;

    /**
     * Only task type assets fill the fields; any other node leaves label, ID and name null, and
     * only a debug line tells.
     */
    public TaskDataTransfer(IMetadataAsset node) {
        if (node.isMemberOf("CAFTaskType"))
            extractValuesFrom(node);
        else
            Logger.debug("TaskDataTransfer: node was not a task type.");
    }

    /**
     * At least one of name or unique ID must be non-empty, or this throws.
     */
    private void extractValuesFrom(IMetadataAsset node) {
        String id = node
                .getAttribute("{http://namespaces.softwareag.com/webMethods/metadata}uniqueID");
        String name = node.getAttribute("name");
        // When the name is empty, the ID also serves as the label and task name.
        if (name == null || name.length() == 0) {
            name = id;
            // With both name and ID null or empty there is nothing to label the step with, so this
            // fails instead of leaving blanks.
            if (name == null || name.length() == 0)
                throw new RuntimeException(
                        "couldn't get enough info to configure task step");
        }

        label = name;
        taskName = name;
        // The ID is kept as read, so it may be null or empty while the label comes from the name.
        taskId = id;

        Logger.debug("name= " + getLabel());
        Logger.debug("id= " + getTaskId());
    }

    public String getLabel() {
        return label;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }
}
