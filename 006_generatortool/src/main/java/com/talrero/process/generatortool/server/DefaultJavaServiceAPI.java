package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSService;

/**
 * Exposes the server's Java service source services
 */
public class DefaultJavaServiceAPI extends AbstractServerAPI {

    public DefaultJavaServiceAPI() {
        super();
    }

    /**
     * Gets java flow service source.
     * 
     * @param svc java flow service
     * @return IData containing information about the java service
     *         service - name of service (input to function)
     *         extends - class extension of service, contains "" if none
     *         implements - interface list, sequence containing 0 or more. If there are no interfaces, it will still create the entry as an empty list.
     *         imports - import list, sequence.
     *         body - method body of java service, as a string.
     */
    public IData getSource(NSService svc) throws Exception {
        // Only the service name is sent; the server resolves the source from it.
        Object[][] o = { { "service", svc.getNSName() } };

        return gServFacade.invoke("wm.server.ns", "getMethod", IDataFactory.create(o));
    }

    /**
     * Gets java flow shared source.
     * 
     * @param svc associated java flow service that contains shared source.
     * @return IData containing information about the java service
     *         service - name of service (input to function)
     *         extends - class extension of service, contains "" if none, there will always be an entry.
     *         implements - interface list, there will always be an entry in the document for this, sequence containing 0 or more.
     *         imports - import list, there will always be an entry in the document for this, sequence containing 0 or more.
     *         shared - body of java service, this may be empty but there will always be an entry in the document for this.
     */
    public IData getSharedSource(NSService svc) throws Exception {
        Object[][] o = { { "service", svc.getNSName() } };

        return gServFacade.invoke("wm.server.ns", "getClass", IDataFactory.create(o));
    }

    /**
     * Puts java flow service source.
     * 
     * @param svc java flow service
     * @param source IData source of the java service which contains the following param values:
     *            service - name of service, if not included it will be set from svc. If there is a discrepancy this value will be overwritten by svc.
     *            extends - class extension of service, optional.
     *            implements - interface list, optional, sequence containing 0 or more. If there are no interfaces, it will still create the entry as an empty
     *            list.
     *            imports - import list, optional, sequence.
     *            body - method body of java service, optional, as a string.
     * @param build boolean to build or not build the source to an object.
     * @return status of action.
     */
    public IData putSource(NSService svc, IData source, boolean build) throws Exception {
        // fill in empty defaults for the entries the server expects
        if (ValuesEmulator.get(source, "body") == null) {
            ValuesEmulator.put(source, "body", "");
        }
        if (ValuesEmulator.get(source, "imports") == null) {
            ValuesEmulator.put(source, "imports", new String[0]);
        }
        // The build flag travels as the string "true" or "false", not as a boolean.
        Object[][] o = { { "service", svc.getNSName() }, { "info", source }, { "build", build ? "true" : "false" } };

        return gServFacade.invoke("wm.server.ns", "putMethod", IDataFactory.create(o));
    }

    /**
     * Puts java flow shared source.
     * 
     * @param svc associated java flow service that sourceCode will add shared sourceCode to.
     * @param sharedSource IData source of the java service which contains the following param values:
     *            service - name of service (input to function)
     *            extends - class extension of service, optional.
     *            implements - interface list, optional, sequence containing 0 or more.
     *            imports - import list, optional, sequence.
     *            shared - body of java service, optional. this may be empty but there will always be an entry in the document for this.
     * @param build boolean to build or not build the source to an object.
     * @return status of action.
     */
    public IData putSharedSource(NSService svc, IData sharedSource, boolean build) throws Exception {
        // fill in empty defaults for the entries the server expects
        if (ValuesEmulator.get(sharedSource, "shared") == null) {
            ValuesEmulator.put(sharedSource, "shared", "");
        }
        if (ValuesEmulator.get(sharedSource, "extends") == null) {
            ValuesEmulator.put(sharedSource, "extends", "");
        }
        if (ValuesEmulator.get(sharedSource, "implements") == null) {
            ValuesEmulator.put(sharedSource, "implements", new String[0]);
        }
        if (ValuesEmulator.get(sharedSource, "imports") == null) {
            ValuesEmulator.put(sharedSource, "imports", new String[0]);
        }
        Object[][] o = { { "service", svc.getNSName() }, { "info", sharedSource }, { "build", build ? "true" : "false" } };

        return gServFacade.invoke("wm.server.ns", "putClass", IDataFactory.create(o));
    }

    /**
     * Build java flow service source.
     * 
     * @param svc java flow service.
     * @return status of action.
     */
    public IData buildSource(NSService svc) throws Exception {
        Object[][] o = { { "service", svc.getNSName() } };

        return gServFacade.invoke("wm.server.ns", "buildClass", IDataFactory.create(o));
    }
}
