// Stand-in for the vendor's com.wm.driver.comm.b2b.http.SessionHTTPLink: the link to the stand-in
// Integration Server. Every exchange opens a socket to host:port, writes one Java-serialized
// request and reads one Java-serialized response:
//   request  Object[] { String kind ("connect" | "query" | "invoke"), String name, Object[] args, String user }
//   response Object[] { Boolean ok, Object value }   (value is a ServiceException when ok is false)
package com.wm.driver.comm.b2b.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.net.NetException;
import com.wm.util.comm.LinkParameters;

public class SessionHTTPLink implements ILink {

    private final LinkParameters parameters;
    private volatile boolean open;

    public SessionHTTPLink(LinkParameters parameters) {
        this.parameters = parameters;
    }

    public LinkParameters getLinkParameters() {
        return parameters;
    }

    public void connect() throws CommException {
        Object[] answer = (Object[]) exchangeOn("connect", null, new Object[0]);
        if (!Boolean.TRUE.equals(answer[0])) {
            Throwable refusal = (Throwable) answer[1];
            throw new CommException(refusal.getMessage(), refusal);
        }
        open = true;
    }

    private String user() {
        return parameters.getSecurityContext() == null ? null : parameters.getSecurityContext().getUser();
    }

    public Object exchange(String kind, String name, Object[] args) throws CommException {
        if (!open) {
            throw new CommException("link to " + address() + " is not open", null);
        }
        return exchangeOn(kind, name, args);
    }

    private String address() {
        return parameters.getHost() + ":" + parameters.getPort();
    }

    private Object exchangeOn(String kind, String name, Object[] args) throws CommException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(parameters.getHost(), parameters.getPort()), 10000);
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(new Object[] { kind, name, args, user() });
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            return in.readObject();
        } catch (IOException e) {
            throw new CommException(address() + ": " + e.getMessage(),
                    new NetException(address() + ": " + e.getMessage(), e));
        } catch (ClassNotFoundException e) {
            throw new CommException("unreadable answer from " + address(), e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing a finished exchange
            }
        }
    }

    public void disconnect() {
        open = false;
    }
}
