/*
 * Holds the name, project, package and file contents of one process model, filled through chained
 * setters that each return this. from reads the names from a diagram and, when allData is true,
 * loads the .process and .config files from the project directory, plus the .jpg and .svg images
 * if present. Byte arrays are stored and returned as the same references, so the setter's caller
 * and every getter caller share them.
 */
package com.talrero.process.generator;

import com.talrero.process.model.IBusinessProcessDiagram;

import java.io.File;
import java.io.FileInputStream;

public final class ProcessModelInfo {

    /**
     * All fields stay null until set; from with allData false fills only the three names.
     */
    private String processName;
    private String processProject;
    private String processPackage;
    private byte[] processFileData;
    private byte[] processConfigFileData;

    //
    // optional fields
    //
    private byte[] processImageJPG;
    /**
     * Both images stay null when their file is absent from the project directory.
     */
    private byte[] processImageSVG;

    // setter methods return reference to this to allow builder-style usage
    public ProcessModelInfo setProcessName(final String bpdName) {
        this.processName = bpdName;
        return this;
    }

    public ProcessModelInfo setProcessProject(final String project) {
        this.processProject = project;
        return this;
    }

    public ProcessModelInfo setProcessPackage(final String bpdPackage) {
        this.processPackage = bpdPackage;
        return this;
    }

    public ProcessModelInfo setProcessFileData(final byte[] bpdData) {
        this.processFileData = bpdData;
        return this;
    }

    public ProcessModelInfo setProcessConfigFileData(final byte[] configData) {
        this.processConfigFileData = configData;
        return this;
    }

    public ProcessModelInfo setProcessImageJPG(final byte[] image) {
        this.processImageJPG = image;
        return this;
    }

    public ProcessModelInfo setProcessImageSVG(final byte[] image) {
        this.processImageSVG = image;
        return this;
    }

    // getter methods
    public String getProcessName() {
        return processName;
    }

    public String getProcessProject() {
        return processProject;
    }

    public String getProcessPackage() {
        return processPackage;
    }

    public byte[] getProcessFileData() {
        return processFileData;
    }

    public byte[] getProcessConfigFileData() {
        return processConfigFileData;
    }

    public byte[] getProcessImageJPG() {
        return processImageJPG;
    }

    public byte[] getProcessImageSVG() {
        return processImageSVG;
    }

    /**
     * Loads every file as well, the same as from(bpd, true).
     */
    public static ProcessModelInfo from(final IBusinessProcessDiagram bpd) throws Exception {
        return ProcessModelInfo.from(bpd, true);
    }

    public static ProcessModelInfo from(final IBusinessProcessDiagram bpd, boolean allData) throws Exception {

        //
        // get the names and other basic info
        //
        final String projectPath = bpd.getCurrentProjectPath();
        final String processName = bpd.getProcessName();
        final String processPackage = bpd.getPackageName();
        // The project name is the last path segment, so "/ws/OrderProject" gives "OrderProject".
        final String processProject = new File(projectPath).getName();

        //
        // construct a new ProcessModelInfo object using a builder-style process
        //
        ProcessModelInfo pmi = new ProcessModelInfo()
                .setProcessName(processName)
                .setProcessProject(processProject)
                .setProcessPackage(processPackage);

        // When false, no file is read and the byte fields stay null.
        if (allData) {
        	
            //
            // get the physical files as well
            //
            File f = new File(projectPath, processName + ".process");
            byte[] bpdData = new byte[(int) f.length()];
            // try-with-resources closes the stream even when read throws.
            try (FileInputStream fis = new FileInputStream(f)) {
                fis.read(bpdData);
            }

            // set data
            pmi.setProcessFileData(bpdData);

            //
            // get config
            //
            f = new File(projectPath, processName + ".config");
            byte[] configData = new byte[(int) f.length()];
            try (FileInputStream fis = new FileInputStream(f)) {
                fis.read(configData);
            }
            pmi.setProcessConfigFileData(configData);

            //
            // process image, try to load if available, but don't fail anything if it's not there
            //
            f = new File(projectPath, processName + ".jpg");
            // Checked with exists first, so a missing image leaves the field null instead of
            // failing.
            if (f.exists()) {
                byte[] imageData = new byte[(int) f.length()];
                try (FileInputStream fis = new FileInputStream(f)) {
                    fis.read(imageData);
                }
                pmi.setProcessImageJPG(imageData);
            }

            //
            // retrieve SVG version of the process image
            //
            f = new File(projectPath, processName + ".svg");
            if (f.exists()) {
                byte[] imageData = new byte[(int) f.length()];
                try (FileInputStream fis = new FileInputStream(f)) {
                    fis.read(imageData);
                }
                pmi.setProcessImageSVG(imageData);
            }
        }

        return pmi;
    }
}
