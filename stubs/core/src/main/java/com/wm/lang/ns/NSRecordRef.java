// Stand-in for the vendor's com.wm.lang.ns.NSRecordRef: a document field that refers to a named
// document type. The referenced record is looked up in the namespace when there is one, otherwise
// the record given at construction is used.
package com.wm.lang.ns;

public class NSRecordRef extends NSField {

    private static final long serialVersionUID = 1L;

    private NSName targetName;
    private NSRecord target;

    public NSRecordRef(Namespace namespace, String name, NSRecord target, int dimensions) {
        super(namespace, name, FIELD_RECORDREF, dimensions);
        this.target = target;
        this.targetName = target == null ? null : target.getNSName();
    }

    public NSName getTargetName() {
        return targetName;
    }

    public NSRecord getNSRecord() {
        if (namespace != null && targetName != null) {
            NSNode node = namespace.getNode(targetName);
            if (node instanceof NSRecord) {
                return (NSRecord) node;
            }
        }
        return target;
    }
}
