// Stand-in for the vendor's com.wm.io.comm.ILink: the communication link to a server. Each call is
// one request/response exchange of Java-serialized objects over a socket to the link's host and port.
package com.wm.io.comm;

public interface ILink {

    /** Opens the link: checks that a server answers at the link's address. */
    void connect() throws CommException;

    /** One request/response exchange: a request of the given kind, sent for the link's user. */
    Object exchange(String kind, String name, Object[] args) throws CommException;

    void disconnect();
}
