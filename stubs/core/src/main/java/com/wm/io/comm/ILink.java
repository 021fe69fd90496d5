// Stand-in for the vendor's com.wm.io.comm.ILink: the communication link to a server. Each call is
// one request/response exchange of Java-serialized objects over a socket to the link's host and port.
package com.wm.io.comm;

public interface ILink {

    /** Opens the link: checks that a server answers at the link's address. */
    void connect() throws CommException;

    /** One request/response exchange. */
    Object exchange(Object request) throws CommException;

    void disconnect();
}
