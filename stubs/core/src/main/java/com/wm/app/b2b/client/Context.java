// Stand-in for the vendor's com.wm.app.b2b.client.Context: the older client session API. The
// project only keeps a reference to one; it carries no calls itself.
package com.wm.app.b2b.client;

public class Context {
}
