package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSignature;

public class DefaultCodeGenAPI extends AbstractServerAPI {

    /**
     * Returns the list of supported code generation types and other information.
     * 
     * @return IData containing keys:
     *         noGenCode - This template does not generate code. These templates provide code for a new service.
     *         types - list of valid template templates, java, c on base install. This list can be augumented with custom generators.
     */
    public IData getGenTypes() throws Exception {
        // Sends an empty input; the types list comes back as returned by the server.
        return gServFacade.invoke("wm.server.codegen", "getGenTypes", IDataFactory.create());
    }

    /**
     * Generates an interface / header file in the specified language from the input and output signatures of a flow service.
     * 
     * @param pkg
     * @param svc
     * @param sig
     * @param spec
     * @param type
     * @return IData containing keys: interfacetext - a String containing the interface/class/include definition, the generated text of the interface/header file
     */
    public IData genIM(NSPackage pkg, NSName svc, NSSignature sig, NSName spec, String type) throws Exception {
        // input: pkg, svc, sig, spec, type
        // output: interfacetext

        Object[][] o = { { "pkg", pkg.getName() }, { "svc", svc }, { "sig", sig }, { "spec", spec }, { "type", type } };
        // Only the package name is sent, not the NSPackage object; pkg must be non-null.
        return gServFacade.invoke("wm.server.codegen", "genIM", IDataFactory.create(o));
    }

    /**
     * Generates a client interface and service stub in the specified language for the given service.
     * 
     * @param svcs
     * @param type
     * @return IData containing keys: interfacetext - a String containing the interface/class definition stubtext - a String containing the stub/class
     *         definition of the generated service This wrapper will reassign the key results to the root level.
     */
    public IData genClients(NSName[] svcs, String type) throws Exception {
        Object[][] o = { { "svcs", svcs }, { "type", type } };
        IData out = gServFacade.invoke("wm.server.codegen", "genClients", IDataFactory.create(o));
        // Unwraps the "results" entry, so the caller gets interfacetext and stubtext at the top
        // level, or null if the entry is missing.
        return (IData) ValuesEmulator.get(out, "results");
    }

    /**
     * Generate a WebTap service for the given IS document type.
     * 
     * @param pkg
     * @param svc
     * @param type
     */
    public IData genWebTapIM(NSPackage pkg, NSName svc, String type) throws Exception {
        // Only the package name is sent; pkg must be non-null.
        Object[][] o = { { "pkg", pkg.getName() }, { "svc", svc }, { "type", type } };
        return gServFacade.invoke("wm.server.codegen", "genWebTapIM", IDataFactory.create(o));
    }

}
