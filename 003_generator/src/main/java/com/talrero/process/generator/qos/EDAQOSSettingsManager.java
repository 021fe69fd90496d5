/*
 * Moves process QoS settings between the designer and Integration Server through the
 * wm.prt.monitor services. getQOSSettings asks the default logical server for a model's current
 * QoS document, while saveQOSSettings sends the diagram's EDA logging level to every logical
 * server the diagram uses; both identify the model by its process ID and version. getEDAEvents and
 * getStepResubmission unpack values from pipeline documents, and server error messages reach the
 * user through an Eclipse error dialog.
 */
package com.talrero.process.generator.qos;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.connection.is.IntegrationServerConnectionException;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.generator.plugins.parsers.modelerfile.Messages;
import com.talrero.process.metadatadeployer.actions.DbEDAEvents;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.EDAEvents;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.properties.util.IQOSSettingsManager;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class EDAQOSSettingsManager implements IQOSSettingsManager {

    IBusinessProcessDiagram bpd = null;

    /**
     * Only saveQOSSettings uses this to reach each logical server, so it must be set through the
     * constructor or setter before that call; getQOSSettings gets its client another way.
     */
    IGeneratorConnectionManager connectionManager = null;

    public EDAQOSSettingsManager() {

    }

    public EDAQOSSettingsManager(IGeneratorConnectionManager _generatorConnectionManager, IBusinessProcessDiagram bpd) {

        this.bpd = bpd;
        this.connectionManager = _generatorConnectionManager;
    }

    /**
     * @return the bpd
     */
    public IBusinessProcessDiagram getBpd() {

        return bpd;
    }

    /**
     * @param bpd the bpd to set
     */
    public void setBpd(IBusinessProcessDiagram bpd) {

        this.bpd = bpd;
    }

    /**
     * @return the connectionManager
     */
    public IGeneratorConnectionManager getConnectionManager() {

        return connectionManager;
    }

    /**
     * @param connectionManager the connectionManager to set
     */
    public void setConnectionManager(IGeneratorConnectionManager connectionManager) {

        this.connectionManager = connectionManager;
    }

    /**
     * Returns the nested wm.prt.model:QoSChange document from the getModelQoS reply, or null when
     * the server returns nothing or reports a message. A non-empty message counts as an error and
     * is shown in a dialog instead of being returned, so callers see the same null as for an empty
     * reply.
     */
    @Override
    public IData getQOSSettings(IBusinessProcessDiagram bpd) throws Throwable {

        final String processId = bpd.getProcessId();
        final String processVersion = bpd.getProcessVersion();

        // the QoS settings are read from the default logical server
        try {
            String deafultServer = ServerConfigurationManager.getDefaultLogicalServer().getLogicalServer();
            IIntegrationServerClient client = ProcessEditorUtils
                .getISClientByLogicalServer(deafultServer);

            IData pipeline = IDataFactory.create();
            IDataCursor cursor = pipeline.getCursor();
            cursor.insertAfter("ModelID", processId);
            cursor.insertAfter("ModelVersion", processVersion);

            client.clearCache();
            IData qosData =
                client
                    .invoke(
                            "wm.prt.monitor",
                            "getModelQoS",
                            pipeline);

            if (qosData == null) {
                return null;
            }

            String msg =
                IDataUtil.getString(
                        qosData.getCursor(),
                        "message");

            if (msg != null && !msg.isEmpty()) {
                handleException(msg);
                return null;
            } else {
                return IDataUtil
                    .getIData(qosData.getCursor(),"wm.prt.model:QoSChange");
            }
        } catch (Exception e) {
            // Any Exception here is printed and rethrown as IntegrationServerConnectionException
            // carrying only its localized message, so callers lose the original type and stack.
            e.printStackTrace();
            throw new IntegrationServerConnectionException(e.getLocalizedMessage());
        }

    }

    /**
     * A DbEDAEvents built without starting events generates its events from the pipeline's
     * EventLoggingLevel string, and those events are returned; a pipeline without that key passes
     * null to generateEDAEvents.
     */
    public EDAEvents getEDAEvents(IData pipeline) {

        String eventLoggingLevel =
            IDataUtil.getString(
                    pipeline.getCursor(),
                    "EventLoggingLevel");
        DbEDAEvents events = new DbEDAEvents(null);
        events.generateEDAEvents(eventLoggingLevel);
        return events.getEdaEvents();
    }

    /**
     * Maps each StepID in the EnableResubmission document list to its EnableResubmissionValue. A
     * missing or empty list gives an empty map, never null; a repeated StepID keeps the later
     * value, so (S1,"true") then (S1,"false") leaves S1 mapped to "false".
     */
    public Map<String,String> getStepResubmission(IData pipeline) {

        Map<String,String> result = new HashMap<String,String>();

        IData[] resubmissionSteps =
            IDataUtil.getIDataArray(
                    pipeline.getCursor(),
                    "EnableResubmission");
        if (resubmissionSteps == null || resubmissionSteps.length <= 0) {
            return result;
        }
        for (int i = 0; i < resubmissionSteps.length; i++) {
            IDataCursor stepCursor = resubmissionSteps[i].getCursor();
            String stepID = IDataUtil.getString(stepCursor, "StepID");
            String enable =
                IDataUtil.getString(
                        stepCursor,
                        "EnableResubmissionValue");
            result.put(stepID, enable);
        }

        return result;
    }



    /**
     * Returns false without contacting any server when the diagram, its business process config or
     * that config's EDA events are null. It returns true only when the server set is non-empty and
     * every changeModelQoS call came back without throwing.
     */
    @Override
    public boolean saveQOSSettings(IBusinessProcessDiagram bpd) throws Throwable {

        if (bpd == null || bpd.getBusinessProcessConfig() == null) {
            return false;
        }

        EDAEvents edaEvents = bpd.getBusinessProcessConfig().getEDAEvents();

        DbEDAEvents dbEDAEvents = new DbEDAEvents(edaEvents);

        if (edaEvents == null) {
            return false;
        }

        // Every server in this set is contacted below; an empty set means nothing is saved.
        HashSet<String> logicalServer = BpdUtil.getLogicalServersList(bpd);
        final String processId = bpd.getProcessId();
        final String processVersion = bpd.getProcessVersion();
        
        IData newQos = IDataFactory.create();
        IDataCursor newQosCursor = newQos.getCursor();
        if (newQosCursor.first("ModelID")) {
        	newQosCursor.setValue(processId);
        } else {
            IDataUtil.put(newQosCursor, "ModelID", processId);
        }
        if (newQosCursor.first("ModelVersion")) {
        	newQosCursor.setValue(processVersion);
        } else {
            IDataUtil.put(newQosCursor, "ModelVersion", processVersion);
        }
        
        // DbEDAEvents derives the logging level from the diagram's EDA events; the same value is
        // written again into the nested document below.
        IDataUtil.put(newQosCursor, "LoggingLevel", dbEDAEvents.getQOSSetting());

        // A second document with the same values is put into it under "wm.prt.model:QoSChange", so
        // the pipeline carries the same values at the top level and as its nested QoSChange value.
        IDataUtil.put(newQos.getCursor(), "wm.prt.model:QoSChange", IDataFactory.create(new Object[][] {
                { "ModelID", processId }, { "ModelVersion", processVersion }, { "LoggingLevel", dbEDAEvents.getQOSSetting() } }));

        try {
            // The same newQos document goes to each server in turn. An exception from one server
            // stops the loop and propagates, so servers earlier in the set's iteration order have
            // already received the new settings while later ones are never contacted.
            for (String server : logicalServer) {
                IIntegrationServerClient client = connectionManager.getConnectionToIS(server);
                client.clearCache();
                System.out.println(new StringBuilder("UPDATE QOS TO ").append(newQos.toString()).toString());
                client.invoke("wm.prt.monitor", "changeModelQoS", newQos);
            }

            return !logicalServer.isEmpty();
        } catch (Exception e) {
            throw e;
        } finally {
            // The cursor is destroyed whether the loop finishes or throws; a failure while
            // destroying is only printed, so it cannot replace the method's result or exception.
            try {
                newQosCursor.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the text as both the dialog message and an ERROR status for the generator plug-in,
     * under the localized gettingQOSSettings title and parented to the default display's active
     * shell. SWT dialogs need the UI thread, so getQOSSettings must run there whenever the server
     * can report a message.
     */
    void handleException(String error) {
        IStatus status =
            new Status(
                    IStatus.ERROR,
                    "com.talrero.process.generator",
                    error,
                    null);
        ErrorDialog.openError(
                Display.getDefault().getActiveShell(),
                Messages.getString("generator.error.gettingQOSSettings"),
                error,
                status);
    }

}
