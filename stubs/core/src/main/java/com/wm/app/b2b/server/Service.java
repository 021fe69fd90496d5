// Stand-in for the vendor's com.wm.app.b2b.server.Service: the server-side API that runs a service
// inside the Integration Server's own JVM. The stand-in Integration Server is a separate program and
// none runs inside this process, so every in-process call fails, as it does outside a server.
package com.wm.app.b2b.server;

import com.wm.data.IData;

public class Service {

	public static IData doInvoke(String ifcName, String svcName, IData input) throws Exception {
		throw new Exception("No Integration Server runs in this process; cannot invoke " + ifcName + ":" + svcName);
	}
}
