// Stand-in for the vendor's com.wm.lang.ns.NSSignature: a service's input and output records.
package com.wm.lang.ns;

import java.io.Serializable;

public class NSSignature implements Serializable {

    private static final long serialVersionUID = 1L;

    private NSRecord input;
    private NSRecord output;

    public NSSignature(NSRecord input, NSRecord output) {
        this.input = input;
        this.output = output;
    }

    public NSRecord getInput() {
        return input;
    }

    public NSRecord getOutput() {
        return output;
    }
}
