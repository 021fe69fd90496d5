// Stand-in for the vendor's com.wm.driver.comm.b2b.WmConnection: a client connection to the server
// through a link. sendReceive invokes a named service and returns its output; sendOnly sends a
// request without waiting, its answer (if any) goes to the message handler registered for the
// service. Query uses query() for the namespace operations.
package com.wm.driver.comm.b2b;

import java.util.HashMap;
import java.util.Map;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.net.NetException;

public class WmConnection {

    private final ILink link;
    private final WmConnectionParms parms;
    private final Map<String, IMessageHandler> handlers = new HashMap<String, IMessageHandler>();
    private IMessageHandler defaultHandler;
    private ILinkListener linkListener;
    private volatile boolean connected = true;

    protected WmConnection(ILink link, WmConnectionParms parms) {
        this.link = link;
        this.parms = parms;
    }

    public WmConnectionParms getConnectionParms() {
        return parms;
    }

    public IData sendReceive(String service, Object options, IData input) throws ServiceException {
        return (IData) exchange("invoke", service, new Object[] { input });
    }

    public void sendOnly(final String service, Object options, final IData input) throws ServiceException {
        if (!connected) {
            throw new ServiceException("Not connected");
        }
        Thread t = new Thread("sendOnly " + service) {
            public void run() {
                try {
                    final Object answer = exchange("invoke", service, new Object[] { input });
                    IMessageHandler h;
                    synchronized (handlers) {
                        h = handlers.containsKey(service) ? handlers.get(service) : defaultHandler;
                    }
                    if (h != null && connected) {
                        h.handleMessage(link, new Message(service, (IData) answer));
                    }
                } catch (ServiceException e) {
                    // no answer for a one-way request
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** One namespace operation on the server (see Query). */
    public Object query(String op, Object[] args) throws ServiceException {
        return exchange("query", op, args);
    }

    private Object exchange(String kind, String name, Object[] args) throws ServiceException {
        if (!connected) {
            throw new ServiceException("Not connected");
        }
        Object[] response;
        try {
            response = (Object[]) link.exchange(kind, name, args);
        } catch (CommException e) {
            ILinkListener l = linkListener;
            if (l != null) {
                l.linkError(e);
            }
            throw serviceException(e);
        }
        if (Boolean.TRUE.equals(response[0])) {
            return response[1];
        }
        throw (ServiceException) response[1];
    }

    /** A link failure as a failed call: the network's own exception is named when there is one. */
    static ServiceException serviceException(CommException e) {
        Throwable cause = e.getWrappedException();
        if (cause instanceof NetException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause == null ? new ServiceException(e) : new ServiceException(cause);
    }

    public void registerMessageHandler(String service, IMessageHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(service);
            } else {
                handlers.put(service, handler);
            }
        }
    }

    public void setDefaultHandler(IMessageHandler handler) {
        this.defaultHandler = handler;
    }

    public void setLinkListener(ILinkListener listener) {
        this.linkListener = listener;
    }

    public void setLinkReady() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
        link.disconnect();
    }

    private static class Message implements IMessage {

        private final String service;
        private final IData data;

        Message(String service, IData data) {
            this.service = service;
            this.data = data;
        }

        public String toString() {
            return service + " " + data;
        }
    }
}
