package com.talrero.process.model;

import java.util.List;

/**
 * Interface for objects that can provide an IParticipant list.
 */
public interface IParticipantProvider {

    /**
     * Get the participants.
     * 
     * @return list of participants
     */
    public abstract List<IParticipant> getParticipants();

    /**
     * Set the participants
     * 
     * @param participants the list to be set
     */
    public abstract void setParticipants(List<IParticipant> participants);

    /**
     * Add a participant to the list
     * 
     * @param participant the participant to set
     */
    public abstract void addParticipant(IParticipant participant);

    /**
     * Remove a participant from the list
     * 
     * @param participant the participant to be removed
     */
    public abstract void removeParticipant(IParticipant participant);

}
