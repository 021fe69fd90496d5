/*
 * Models a connection line from a transition source to a transition target inside a container. It
 * has a type, an optional condition and a compensating flag, and TransitionType gives each kind of
 * transition a localized label.
 */
package com.talrero.process.model;

public interface ITransition extends IConnectionLine, IUidAble, IGuidAble {

    public enum TransitionType {
        IF, ELSE, TIMEOUT, RETRY, UNSATISFIEDJOIN, ERROR;

        /**
         * Starts from an empty string, but every constant has its own case, so each one returns
         * its own Messages label.
         */
        public String toString() {
            String type = "";
            switch (this) {
            case IF:
                type = Messages.getString("ITransition.TransitionType.if"); //$NON-NLS-1$
                break;
            case ELSE:
                type = Messages.getString("ITransition.TransitionType.else"); //$NON-NLS-1$
                break;
            case TIMEOUT:
                type = Messages.getString("ITransition.TransitionType.timeout"); //$NON-NLS-1$
                break;
            case RETRY:
                type = Messages.getString("ITransition.TransitionType.retry"); //$NON-NLS-1$
                break;
            case UNSATISFIEDJOIN:
                type = Messages.getString("ITransition.TransitionType.UnsatisfiedJoin"); //$NON-NLS-1$
                break;
            case ERROR:
                type = Messages.getString("ITransition.TransitionType.error"); //$NON-NLS-1$
                break;
            }
            return type;
        }
    }

    /**
     * Typed as Object rather than TransitionType, so callers that need the enum have to cast the
     * result.
     */
    public Object getType();

    public void setType(Object type);

    public void setSource(ITransitionSource source);

    public void setTarget(ITransitionTarget target);

    public ITransitionSource getSource();

    public ITransitionTarget getTarget();

    public IContainer getParentContainer();

    public void setParentContainer(IContainer parent);

    public void initialize(IContainer parent);

    public void setCondition(ICondition newCond);

    public ICondition getCondition();

    public boolean isConditionSet();

    /**
     * Return end user readable string representation for transition label.
     * 
     * @return String
     */
    public String getStringForTransitionLabel();

    /**
     * Takes the source and the target as arguments instead of reading them from this transition,
     * so it can be asked about any pair.
     */
    public IContainer calculateLeastCommonAncestor(
            ITransitionSource transitionSource,
            ITransitionTarget transitionTarget);

    public boolean getIsCompensating();

    public void setIsCompensating(boolean isCompensating);
}
