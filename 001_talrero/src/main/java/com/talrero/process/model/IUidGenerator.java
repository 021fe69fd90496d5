/*
 * Hands out IUid values, optionally prefixed by the kind of object, and is seeded through
 * addUsedUids with ids that are already in use.
 */
package com.talrero.process.model;

import java.util.List;

public interface IUidGenerator {

    public static enum PrefixType {

        /**
         * Each constant maps to a distinct letter, so a prefix alone tells which kind of object an
         * id belongs to.
         */
        CONTAINER, POOL, TRANSITION, STEP, LOGICAL_DATA_ITEM, VARAIBLE_DATA_ITEM, SWIMLANE, ANNOTATION_NODE, ANNOTATION;

        /**
         * Returns a one-letter prefix for each kind; for example, STEP gives S and SWIMLANE gives
         * W. Every constant has a case, so the empty default is never returned.
         */
        public String getUidPrefix() {
            String val = "";
            switch (this) {
            case POOL:
                val = "P";
                break;
            case CONTAINER:
                val = "C";
                break;
            case TRANSITION:
                val = "T";
                break;
            case STEP:
                val = "S";
                break;
            case LOGICAL_DATA_ITEM:
                val = "D";
                break;
            case VARAIBLE_DATA_ITEM:
                val = "V";
                break;
            case SWIMLANE:
                val = "W";
                break;
            case ANNOTATION_NODE:
                val = "N";
                break;
            case ANNOTATION:
                val = "A";
                break;
            }
            return val;
        }
    }

    public IUid getNextUid();

    public IUid getNextUid(PrefixType type);

    // Use this method to seed the uid generators.
    public void addUsedUids(List<IUid> uids);
}
