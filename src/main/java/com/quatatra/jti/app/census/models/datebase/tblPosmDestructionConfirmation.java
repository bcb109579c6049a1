/*
 * Holds one destruction confirmation with a TMR rating and matching SSV and TDA groups of id,
 * rating, response state, date and comment; the boxed fields may stay null, unlike the primitive
 * confirmationId.
 */
package com.quatatra.jti.app.census.models.datebase;

public class tblPosmDestructionConfirmation {

    public int confirmationId;
    public Integer tmr_id;
    public Double tmr_rating;

    public Integer ssv_id;
    public Double ssv_rating;
    public Integer ssv_response_state_id;
    public String ssv_response_date;
    public String ssv_comment;

    public Integer tda_id;
    public Double tda_rating;
    public Integer tda_response_state_id;
    public String tda_response_date;
    public String tda_comment;
    public String creation_date;
    public String pendingId;
}
