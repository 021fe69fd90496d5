/*
 * Reads and writes service metadata, batches service updates, resets a service's cache and loads
 * or saves pipelines, each by invoking a named server service through gServFacade. getServiceInfo
 * and putServiceInfo form a round trip. The first strips the "interface" and "service" keys from
 * the reply, and the second adds them back before saving. An info document read by one can
 * therefore be edited and handed to the other.
 */
package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

public class DefaultServiceAPI extends AbstractServerAPI
{
  /**
   * The lookup keys are removed from the reply, so the caller receives only the service's
   * properties, with no identifying names.
   */
  public IData getServiceInfo(NSService svc)
    throws Exception
  {
    NSName nsName = svc.getNSName();

    String interfaceName = nsName.getInterfaceName().toString();
    String serviceName = nsName.getNodeName().toString();

    Object[][] pairs = { { "interface", interfaceName }, { "service", serviceName } };
    IData out = this.gServFacade.invoke("wm.server.services", "serviceInfo", IDataFactory.create(pairs));

    IDataUtil.remove(out.getCursor(), "interface");
    IDataUtil.remove(out.getCursor(), "service");

    return out;
  }

  /**
   * in is the caller's own document, not a copy, so the "interface" and "service" keys written
   * below stay in serviceInfo after this returns.
   */
  public void putServiceInfo(NSService svc, IData serviceInfo) throws Exception
  {
    NSName nsName = svc.getNSName();

    String interfaceName = nsName.getInterfaceName().toString();
    String serviceName = nsName.getNodeName().toString();

    IData in = serviceInfo;

    IDataUtil.put(in.getCursor(), "interface", interfaceName);
    IDataUtil.put(in.getCursor(), "service", serviceName);

    this.gServFacade.invoke("wm.server.services", "serviceInfoSet", in);
  }

  /**
   * Each part is sent only if it is non-null and holds at least one entry. If neither qualifies,
   * no server call is made and null is returned. Callers must therefore handle a null result.
   */
  public IData updateServices(IData javaInfo, IData runtimeInfo)
    throws Exception
  {
    IData in = IDataFactory.create();

    if ((runtimeInfo != null) && (IDataUtil.size(runtimeInfo.getCursor()) > 0)) {
      IDataUtil.put(in.getCursor(), "updateRuntimeProperties", runtimeInfo);
    }

    if ((javaInfo != null) && (IDataUtil.size(javaInfo.getCursor()) > 0)) {
      IDataUtil.put(in.getCursor(), "updateJavaServices", javaInfo);
    }

    // Guards against sending an empty update request when both inputs were null or empty.
    if (IDataUtil.size(in.getCursor()) > 0) {
      return this.gServFacade.invoke("wm.server.nsimpl", "updateServices", in);
    }

    return null;
  }

  public NSService createService(NSPackage pkg, NSName name, NSServiceType stype)
    throws Exception
  {
    // The only method here that goes through the facade's query object rather than invoke.
    return this.gServFacade.getQuery().createService(pkg, name, stype);
  }

  public void resetServiceCache(NSService svc)
    throws Exception
  {
    NSName nsName = svc.getNSName();

    // The cache reset is keyed by the full name, interface and node together, not by the two
    // separate parts used elsewhere in this class.
    String fullName = nsName.getFullName();

    IData in = IDataFactory.create();
    IDataUtil.put(in.getCursor(), "serviceName", fullName);

    this.gServFacade.invoke("wm.server.cache", "resetCache", in);
  }

  public IData getPipeline(IData in) throws Exception
  {
    IData out = this.gServFacade.invoke("wm.server.flow.pipe", "restorePipelineFromFile", in);
    // Only the nested "pipeline" document is returned; any other keys in the reply are dropped.
    return IDataUtil.getIData(out.getCursor(), "pipeline");
  }

  public IData savePipeline(IData in) throws Exception
  {
    IData out = null;
    out = this.gServFacade.invoke("wm.server.flow.pipe", "savePipelineToFile", in);
    return out;
  }
}
