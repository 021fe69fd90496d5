// Stand-in for the administration client of a messaging realm (the JMS provider that an "nsp://"
// provider URL names), which cannot be had; written from its one caller, the generator's
// NirvanaUtils. It opens a link to the realm at the URL's host:port (the stand-in server answers as
// the realm, see stubs/server) and asks it to create channels; a realm where nothing answers fails.
// Wire format as SessionHTTPLink's, with the request kind "realm".
package com.talrero.stubs.realm;

import java.net.URI;

import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;

public class RealmClient {

    private final SessionHTTPLink link;

    /** Connects to the realm at the provider URL ("nsp://host:port"). */
    public RealmClient(String providerUrl) throws CommException {
        URI uri = URI.create(providerUrl);
        link = new SessionHTTPLink(new LinkParameters(uri.getHost(), uri.getPort(), false, null));
        link.connect();
    }

    /** Creates the channel; false when the realm already holds it (it is kept). */
    public boolean createChannel(String channelName) throws CommException {
        Object[] answer = (Object[]) link.exchange("realm", "createChannel", new Object[] { channelName });
        if (!Boolean.TRUE.equals(answer[0])) {
            Throwable refusal = (Throwable) answer[1];
            throw new CommException(refusal.getMessage(), refusal);
        }
        return ((Boolean) answer[1]).booleanValue();
    }

    public void close() {
        link.disconnect();
    }
}
