// Stand-in for the vendor's com.wm.driver.comm.b2b.WmSecurityContext: the user credentials a
// connection presents to the server.
package com.wm.driver.comm.b2b;

public class WmSecurityContext {

    private final String user;
    private final String password;

    public WmSecurityContext(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
