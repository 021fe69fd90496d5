/*
 * Defines the contract for an event step in a process model. The two nested enums classify the
 * event: EventType by where the event sits in the flow, and EventFlavor by what triggers it. Each
 * enum converts three ways. A constant becomes display text through Messages.getString, display
 * text maps back by comparing it with toString, and an int index maps to a constant. Unmatched
 * text or an out-of-range index yields a default constant rather than an error.
 */
package com.talrero.process.model;

public interface IEvent extends IStep, ICustomIdProvider, ICorrelationProvider {
    
    /**
     * Represents possible BPMN event types
     */
    public enum EventType {
        /**
         * The trailing numbers are the indices fromIndex accepts; the two EVENT_SUBPROCESS
         * constants continue the sequence as 6 and 7. fromIndex hard-codes these numbers, so
         * reordering the constants changes ordinal() but not fromIndex.
         */
        START, // 0
        INTERMEDIATE_CATCH,              // 1
        INTERMEDIATE_THROW,              // 2
        INTERMEDIATE_BOUNDARY_INTERRUPTING,        // 3
        INTERMEDIATE_BOUNDARY_NONINTERRUPTING,        // 4
        END,            // 5
        EVENT_SUBPROCESS_INTERRUPTING,
        EVENT_SUBPROCESS_NONINTERRUPTING;

        /**
         * Null-safe: a null type returns false instead of throwing, and only START returns true.
         */
        public static boolean isStartStep(EventType eventType) {
            if (eventType != null && eventType.equals(START)) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            // Each constant reads its text from Messages under its own key, so the result depends
            // on that lookup, not on the constant name.
            switch (this) {
                case START:
                    return Messages.getString("IEvent.start"); //$NON-NLS-1$
                case INTERMEDIATE_CATCH:
                    return Messages.getString("IEvent.intermediateCatching"); //$NON-NLS-1$
                case INTERMEDIATE_THROW:
                    return Messages.getString("IEvent.intermediateThrowing"); //$NON-NLS-1$
                case INTERMEDIATE_BOUNDARY_INTERRUPTING:
                    return Messages.getString("IEvent.intermediateBoundaryInterrupting"); //$NON-NLS-1$
                case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
                    return Messages.getString("IEvent.intermediateBoundaryNoninterrupting"); //$NON-NLS-1$
                case END:
                    return Messages.getString("IEvent.end"); //$NON-NLS-1$
                case EVENT_SUBPROCESS_INTERRUPTING:
                    return Messages.getString("IEvent.eventSubprocessInterrupting"); //$NON-NLS-1$
                case EVENT_SUBPROCESS_NONINTERRUPTING:
                    return Messages.getString("IEvent.eventSubprocessNoninterrupting"); //$NON-NLS-1$
            }

            // No constant reaches this line, since all eight are handled above; it is here because
            // javac does not treat a switch statement over an enum as exhaustive.
            return Messages.getString("IEvent.start"); //$NON-NLS-1$
        }

        /**
         * Only the two boundary types get distinct labels; every other type, END for example,
         * falls through to "Interrupting". A null argument throws NullPointerException, as any
         * switch on a null enum does.
         */
        public static String getShortVersion(EventType eventType){
            /* Name are preliminary waiting for appropriate figure names */
            switch (eventType) {
                case INTERMEDIATE_BOUNDARY_INTERRUPTING:
                    return "Interrupting"; //$NON-NLS-1$
                case INTERMEDIATE_BOUNDARY_NONINTERRUPTING:
                    return "Non-Interrupting"; //$NON-NLS-1$
            }
            
            return "Interrupting"; //$NON-NLS-1$
        }
        
        /**
         * Compares the display text, not the constant name, by calling toString on each constant
         * in declaration order; the text Messages gives for "IEvent.end" yields END. Unknown text
         * yields START, and a null argument throws because equals is called on it.
         */
        public static EventType fromString(String evtType) {
            if (evtType.equals(START.toString())) {
                return START;
            } else if (evtType.equals(INTERMEDIATE_CATCH.toString())) {
                return INTERMEDIATE_CATCH;
            } else if (evtType.equals(INTERMEDIATE_THROW.toString())) {
                return INTERMEDIATE_THROW;
            } else if (evtType.equals(INTERMEDIATE_BOUNDARY_INTERRUPTING.toString())) {
                return INTERMEDIATE_BOUNDARY_INTERRUPTING;
            } else if (evtType.equals(INTERMEDIATE_BOUNDARY_NONINTERRUPTING.toString())) {
                return INTERMEDIATE_BOUNDARY_NONINTERRUPTING;
            } else if (evtType.equals(END.toString())) {
                return END;
            } else if (evtType.equals(EVENT_SUBPROCESS_INTERRUPTING.toString())) {
                return EVENT_SUBPROCESS_INTERRUPTING;
            } else if (evtType.equals(EVENT_SUBPROCESS_NONINTERRUPTING.toString())) {
                return EVENT_SUBPROCESS_NONINTERRUPTING;
            }

            return START;
        }

        /**
         * Inverse of the trailing index numbers: fromIndex(6) gives EVENT_SUBPROCESS_INTERRUPTING,
         * while 8 or -1 hit default and give START, the same result as 0.
         */
        public static EventType fromIndex(int i) {
            switch (i) {
                case 0: {
                    return START;
                }
                case 1: {
                    return INTERMEDIATE_CATCH;
                }
                case 2: {
                    return INTERMEDIATE_THROW;
                }
                case 3: {
                    return INTERMEDIATE_BOUNDARY_INTERRUPTING;
                }
                case 4: {
                    return INTERMEDIATE_BOUNDARY_NONINTERRUPTING;
                }
                case 5: {
                    return END;
                }
                case 6: {
                    return EVENT_SUBPROCESS_INTERRUPTING;
                }
                case 7: {
                    return EVENT_SUBPROCESS_NONINTERRUPTING;
                }
                default: {
                    return START;
                }
            }
        }
    }

    /**
     * Represents possible BPMN event flavors
     */
    public enum EventFlavor {
        /**
         * Indices 0 to 6 follow declaration order; fromIndex below maps any other int to NONE.
         */
        NONE, // 0
        MESSAGE, // 1
        SIGNAL, // 2
        ERROR, // 3
        TERMINATE, // 4
        TIMER, // 5
        CASE; // 6

        @Override
        public String toString() {
            switch (this) {
                case NONE:
                    return Messages.getString("IEvent.None"); //$NON-NLS-1$
                case MESSAGE:
                    return Messages.getString("IEvent.Message"); //$NON-NLS-1$
                case SIGNAL:
                    return Messages.getString("IEvent.Signal"); //$NON-NLS-1$
                case ERROR:
                    return Messages.getString("IEvent.Error"); //$NON-NLS-1$
                case TERMINATE:
                    return Messages.getString("IEvent.Terminate"); //$NON-NLS-1$
                case TIMER:
                    return Messages.getString("IEvent.Timer"); //$NON-NLS-1$
                case CASE:
                    return Messages.getString("IEvent.Case"); //$NON-NLS-1$
                }
                
                return Messages.getString("IEvent.None"); //$NON-NLS-1$
            }
                
            /**
             * NONE through TERMINATE must equal their display text exactly, but TIMER and CASE are
             * matched with endsWith, so any string ending with their text maps to them. The checks
             * run in order, so an exact match on an earlier flavor wins. Text matching nothing
             * gives NONE, and null throws.
             */
            public static EventFlavor fromString(String evtFlavor) {
                if(evtFlavor.equals(NONE.toString())) {
                    return NONE;
                }
                else if(evtFlavor.equals(MESSAGE.toString())) {
                    return MESSAGE;
                }
                else if(evtFlavor.equals(SIGNAL.toString())) {
                    return SIGNAL;
            }
            else if(evtFlavor.equals(ERROR.toString())) {
                return ERROR;
            }
            else if(evtFlavor.equals(TERMINATE.toString())) {
                return TERMINATE;
            }
            else if(evtFlavor.endsWith(TIMER.toString())) {
                return TIMER;
            }
            else if(evtFlavor.endsWith(CASE.toString())) {
                return CASE;
            }
                
                return NONE;
            }

            /**
             * Index 5 gives TIMER and 6 gives CASE; 7 or any negative index gives NONE, which
             * cannot be told apart from index 0.
             */
            public static EventFlavor fromIndex(int i) {
                switch(i){
                    case 0: {
                        return NONE;
                    }
                    case 1: {
                        return MESSAGE;
                    }
                    case 2: {
                        return SIGNAL;
                    }
                    case 3: {
                        return ERROR;
                    }
                    case 4: {
                        return TERMINATE;
                    }
                    case 5: {
                        return TIMER;
                    }
                    case 6: {
                        return CASE;
                    }
                    default: {
                        return NONE;
                }
            }
        }
    }

    /**
     * Sets type of the event.
     */
    public abstract void setEventType(EventType evtType);

    /**
     * Returns type of the event
     * 
     * @return type of the event
     */
    public abstract EventType getEventType();

    /**
     * Sets BPMN flavor of the event.
     */
    public abstract void setEventFlavor(EventFlavor evtFlavor);

    /**
     * Returns flavor of the event
     * 
     * @return flavor of the event
     */
    public abstract EventFlavor getEventFlavor();

}
