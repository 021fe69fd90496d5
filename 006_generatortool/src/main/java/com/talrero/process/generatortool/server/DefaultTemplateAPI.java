/*
 * Loads and saves a service's templates and their settings through gServFacade. Template text and
 * encoding go directly to "wm.server.services". The template and templateType settings are read
 * and written through DefaultServiceAPI's service-info round trip.
 */
package com.talrero.process.generatortool.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSService;

public class DefaultTemplateAPI extends AbstractServerAPI
{
  public IData getTemplate(NSService svc, String templateName, String encoding)
    throws Exception
  {
    // The NSName object itself is passed under "service", not its string form as DefaultServiceAPI
    // uses.
    Object[][] pairs = { { "service", svc.getNSName() }, { "template", templateName }, { "encoding", encoding } };

    IData out = this.gServFacade.invoke("wm.server.services", "loadTemplate", IDataFactory.create(pairs));

    return out;
  }

  public void putTemplate(NSService svc, String templateName, String template, String encoding)
    throws Exception
  {
    Object[][] pairs = { { "service", svc.getNSName() }, { "template", templateName }, { "src", template }, { "encoding", encoding } };

    this.gServFacade.invoke("wm.server.services", "saveTemplate", IDataFactory.create(pairs));
  }

  public IData getTemplateInfo(NSService svc)
    throws Exception
  {
    // getServiceInfo returns the whole info document; only the two template fields are copied into
    // the two-entry result below.
    DefaultServiceAPI service = this.gServFacade.getDefaultServiceAPI();

    IData serviceInfo = service.getServiceInfo(svc);

    IData out = IDataFactory.create(2);

    IDataUtil.put(out.getCursor(), "template", IDataUtil.get(serviceInfo.getCursor(), "template"));
    IDataUtil.put(out.getCursor(), "templateType", IDataUtil.get(serviceInfo.getCursor(), "templateType"));

    return out;
  }

  /**
   * The whole templateInfo document is written as service info, and putServiceInfo adds the
   * "interface" and "service" keys to it in place.
   */
  public void putTemplateInfo(NSService svc, IData templateInfo) throws Exception
  {
    DefaultServiceAPI serviceAPI = this.gServFacade.getDefaultServiceAPI();

    serviceAPI.putServiceInfo(svc, templateInfo);
  }

  public String getTemplateEncoding(NSService svc) throws Exception
  {
    Object[][] pairs = { { "service", svc.getNSName() } };

    IData out = this.gServFacade.invoke("wm.server.services", "getTemplateEncoding", IDataFactory.create(pairs));

    IDataCursor cur = out.getCursor();

    String encoding = IDataUtil.getString(cur, "encoding");

    // The cursor is released once the single value has been read.
    cur.destroy();

    return encoding;
  }
}
