package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializable;

/**
 * Defines a Process milestone.
 */
public interface IMilestone extends IXMLSerializable, IPropertyChanger {
        /**
         * Accessor for the id of this milestone.
         */
        String getId();

        /**
         * Accessor for the name of this milestone.
         * @return the name
         */
        String getName();

        /**
         * Setter for the name of this milestone.
         * @param name the name to set
         */
        void setName(String name);

        /**
         * Accessor for the description of this milestone.
         * @return the description
         */
        String getDescription();

        /**
         * Setter for the description of this milestone.
         * @param description the description to set
         */
        void setDescription(String description);

        /**
         * Accessor for the type of this milestone.
         * @return the type
         */
        MilestoneType getType();

        /**
         * Setter for the type of this milestone.
         * @param type the type to set
         */
        void setType(MilestoneType type);

        /**
         * Accessor for the step id marked with this milestone.
         * @return the stepId
         */
        String getStepId();

        /**
         * Setter for the step id marked with this milestone.
         * @param stepId the stepId to set
         */
        void setStepId(String stepId);

        /**
         * Accessor for the state of this milestone.
         * @return the state
         */
        MilestoneState getState();

        /**
         * Setter for the state of this milestone.
         * @param state the state to set
         */
        void setState(MilestoneState state);

        /**
         * Is this milestone checked in a milestone report ?
         * @return the checked
         */
        boolean isChecked();

        /**
         * Set true if you want this milestone checked in a milestone report.
         * @param checked the checked to set
         */
        void setChecked(boolean checked);

    /**
     * Represent a milestone state.
     */
    public static enum MilestoneState {
        /**
         * The order matches toShort: STARTED is 0 and COMPLETED is 1.
         */
        STARTED,
        COMPLETED
        ;
        /**
         * localized string representation
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Localized, so the result is for display only; use name() or toShort() for persisted
            // or compared values.
            switch (this) {
            case COMPLETED:
                return Messages.getString("IMilestone.milestoneState.complete"); //$NON-NLS-1$
            case STARTED:
            // The default branch is unreachable with two constants, but if a constant is added
            // without a case it is shown as STARTED.
            default:
                return Messages.getString("IMilestone.milestoneState.start"); //$NON-NLS-1$
            }
        }
        /**
         * Numeric code: STARTED=0, COMPLETED=1. A new constant without its own case would also map
         * to 0 and collide with STARTED.
         */
        public short toShort() {
            switch (this) {
            case COMPLETED:
                return 1;
            case STARTED:
            default:
                return 0;
            }
        }

    }

    /**
     * Represent a milestone type.
     */
    public static enum MilestoneType {
        /**
         * The order matches toShort: STEP is 0 and PROCESS is 1.
         */
        STEP,
        PROCESS
        ;
        /**
         * localized string representation
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Localized display text; it varies with locale, so it is not to be used as a key.
            switch (this) {
            case PROCESS:
                return Messages.getString("IMilestone.milestoneType.process"); //$NON-NLS-1$
            case STEP:
            default:
                return Messages.getString("IMilestone.milestoneType.step"); //$NON-NLS-1$
            }
        }
        /**
         * Numeric code: STEP=0, PROCESS=1. Unlisted constants fall to 0, the same as STEP.
         */
        public short toShort() {
            switch (this) {
            case PROCESS:
                return 1;
            case STEP:
            default:
                return 0;
            }
        }
    }
}
