// Stand-in for the vendor's com.wm.app.prt.model.SubprocessStepDef: the start step of a referenced (sub)process call; returnDocs names the
// documents the referenced process returns.
package com.wm.app.prt.model;

public class SubprocessStepDef extends PRTStepDef {

    private static final long serialVersionUID = 1L;

    public String[] returnDocs;
    
    private boolean dynamic;

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }
}
