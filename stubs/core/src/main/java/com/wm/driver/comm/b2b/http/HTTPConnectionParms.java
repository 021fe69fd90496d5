// Stand-in for the vendor's com.wm.driver.comm.b2b.http.HTTPConnectionParms: the settings of an
// HTTP(S) server connection: address, credentials, session use, quality of service, locale, proxies.
package com.wm.driver.comm.b2b.http;

import java.util.Locale;

import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.util.comm.LinkParameters;

public class HTTPConnectionParms extends WmConnectionParms {

    private String user;
    private String password;
    private boolean useSession;
    private int qos;
    private Locale locale = Locale.getDefault();
    private String proxy;
    private String proxyUser;
    private String proxyPassword;
    private String secureProxy;
    private String secureProxyUser;
    private String secureProxyPassword;

    public HTTPConnectionParms(String hostAndPort) {
        super(hostAndPort);
    }

    public HTTPConnectionParms(String hostAndPort, String proxy) {
        super(hostAndPort);
        this.proxy = proxy;
    }

    public int getTransportType() {
        return secure ? 2 : 1;
    }

    public void setUserCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setQOS(int qos) {
        this.qos = qos;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setProxy(String proxy, String user, String password) {
        this.proxy = proxy;
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setSecureProxy(String proxy, String user, String password) {
        this.secureProxy = proxy;
        this.secureProxyUser = user;
        this.secureProxyPassword = password;
    }

    public LinkParameters getLinkParameters() {
        return new LinkParameters(host, port, secure, new WmSecurityContext(user, password));
    }
}
