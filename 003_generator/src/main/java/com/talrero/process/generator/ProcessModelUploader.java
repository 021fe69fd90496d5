/*
 * Sends one process model's data to an Integration Server as an IData pipeline, either to add the
 * model or to remove it. Both methods log a status message, open the "Default" connection through
 * the connection manager, fill the pipeline from the ProcessModelInfo and invoke a service in the
 * wm.prt.model folder. Any exception thrown in that sequence becomes a logged warning.
 */
package com.talrero.process.generator;

import com.talrero.process.connection.is.IGeneratorConnectionManager;
import com.talrero.process.connection.is.IIntegrationServerClient;
import com.talrero.process.generator.common.IGeneratorLog;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Random;

public final class ProcessModelUploader {

    private final ProcessModelInfo pmi;
    private final IGeneratorConnectionManager generatorConnectionManager;
    private final IGeneratorLog genLog;

    /**
     * Seeded from the clock and shared by every instance; it only supplies message ids, which are
     * random and can repeat.
     */
    private final static Random mesgIdGenerator = new Random(System.currentTimeMillis());

    public ProcessModelUploader(ProcessModelInfo pmi, IGeneratorConnectionManager generatorConnectionManager, IGeneratorLog genLog) {
        this.pmi = pmi;
        this.generatorConnectionManager = generatorConnectionManager;
        this.genLog = genLog;
    }

    /**
     * Declared to throw Exception, yet connection and invoke failures inside the try all end in
     * the catch below.
     */
    public void uploadModels() throws Exception {
        try {
            //
            //log status
            //
            genLog.log(new CodeGenMessage(mesgIdGenerator.nextInt(),
                    null,
                    Messages.getString("generator.modelFileUpload"),
                    pmi.getProcessName(),
                    "Status"));

            final IIntegrationServerClient isServerClient = generatorConnectionManager.getConnectionToIS("Default");

            // construct the IData pipeline, populating the inputs
            final IData inputDocument = IDataFactory.create();
            final IDataCursor idc = inputDocument.getCursor();
            idc.insertAfter("Package", pmi.getProcessPackage());
            idc.insertAfter("ProcessName", pmi.getProcessName());
            idc.insertAfter("ProcessProject", pmi.getProcessProject());
            // File data and images are inserted even when null, as they are when the info was
            // built without allData or an image file was absent.
            idc.insertAfter("ProcessModel", pmi.getProcessFileData());
            idc.insertAfter("ProcessConfig", pmi.getProcessConfigFileData());
            idc.insertAfter("ProcessImageJPEG", pmi.getProcessImageJPG());

            idc.insertAfter("ProcessImageSVG", pmi.getProcessImageSVG());
            // The cursor is released once all keys are in; the pipeline itself is then passed to
            // invoke.
            idc.destroy();

            // invoke the service that uploads the model files
            isServerClient.invoke("wm.prt.model", "addModel", inputDocument);

        }
        catch (Exception e) {
            //
            //log a warning, the failure is not propagated
            //
            genLog.log(new CodeGenMessage(mesgIdGenerator.nextInt(),
                    null,
                    Messages.getString("generator.modelFileUpload.Warning"),
                    "Warning"));
        }
    }

    /**
     * Identifies the model by package, name and project only; no file data is sent.
     */
    public void removeModels() throws Exception {
        try {
            //
            //log status
            //
            genLog.log(new CodeGenMessage(mesgIdGenerator.nextInt(),
                    null,
                    Messages.getString("generator.modelFileRemove"),
                    pmi.getProcessName(),
                    "Status"));

            final IIntegrationServerClient isServerClient = generatorConnectionManager.getConnectionToIS("Default");

            // construct the IData pipeline, populating the inputs
            final IData inputDocument = IDataFactory.create();
            final IDataCursor idc = inputDocument.getCursor();
            idc.insertAfter("Package", pmi.getProcessPackage());
            idc.insertAfter("ProcessName", pmi.getProcessName());
            idc.insertAfter("ProcessProject", pmi.getProcessProject());
            idc.destroy();

            // invoke the service that deletes the model files
            isServerClient.invoke("wm.prt.model", "removeModel", inputDocument);

        }
        catch (Exception e) {
            //
            //log a warning, the failure is not propagated
            //
            genLog.log(new CodeGenMessage(mesgIdGenerator.nextInt(),
                    null,
                    Messages.getString("generator.modelFileRemove.Warning"),
                    "Warning"));
        }
    }


}
