package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;

/**
 * A participant is represented as a participant type and an id. A participant
 * id is mapped to an actual user at runtime.
 */
public interface IParticipant extends IPropertyChanger {

    /**
     * toString is localized; persist name() or ordinal, never the display text.
     */
    public enum Type {
	/**
	 * A group is specified as Type
	 */
	ROLE {
            // The label is read from resources each time it is called.
            @Override
			public String toString() {
                return Messages.getString("ParticipantType.role"); //$NON-NLS-1$
            }
        },
        /**
     	 * A human is specified as Type
     	 */
    	HUMAN {
            @Override
			public String toString() {
                return Messages.getString("ParticipantType.human"); //$NON-NLS-1$
            }
        };
    }

    /**
     * Get the type of the participant
     *
     * @return type of the participant
     */
    public Type getType();

    /**
     * Set the type of the participant
     *
     * @param type
     *            of the participant
     */
    public void setType(Type type);

    /**
     * Get the name of the participant
     *
     * @return name of the participant
     */
    public String getName();

    /**
     * Set the name of the participant
     *
     * @param name
     *            of the participant
     */
    public void setName(String name);

    /**
     * Get the id of the participant.<br>
     * The id will represent:
     * <ul>
     * <li>username when the type is HUMAN</li>
     * <li>group name when type is ROLE</li>
     * </ul>
     *
     * @return id of the participant
     */
    public String getID();

    /**
     * Set the id of the participant
     *
     * @param id
     *            of the participant
     */
    public void setID(String id);
}
