/*
 * Maps the numeric review-state ids 1 to 4 to their display labels.
 */
package com.quatatra.jti.app.Handler;

public class ReviewStatesHandler
{
    /**
     * These ids are the case labels in convertState, so changing one changes which label that
     * number gets.
     */
    public static final int WAITING_CONFIRMATION_ID = 1;
    public static final int ACCEPTED_ID = 2;
    public static final int REJECTED_ID = 3;
    public static final int NEED_EDIT_ID = 4;

    private static final String UNKNOWN = "Unknown";
    public static final String WAITING_CONFIRMATION_STR = "Waiting Confirmation";
    public static final String ACCEPTED_STR = "Accepted";
    public static final String REJECTED_STR = "Rejected";
    public static final String NEED_EDIT_STR = "Needs Edit";

    /**
     * Any id outside 1 to 4, e.g. 0 or 5, matches no case and returns "Unknown".
     */
    public static String convertState(int state)
    {
        String states = UNKNOWN;
        switch(state)
        {
            case WAITING_CONFIRMATION_ID:
                states = WAITING_CONFIRMATION_STR;
                break;
            case ACCEPTED_ID:
                states = ACCEPTED_STR;
                break;
            case REJECTED_ID:
                states = REJECTED_STR;
                break;
            case NEED_EDIT_ID:
                states = NEED_EDIT_STR;
                break;
        }
        return states;
    }

}
