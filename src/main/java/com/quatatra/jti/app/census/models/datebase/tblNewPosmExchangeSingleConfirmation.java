/*
 * Single confirmation record for a POSM exchange, keyed by confirmationId and naming its subject
 * only through the generic String entity_id. Its ratings, ids and states under tmr, ssv and tda
 * are nullable boxed values, and its dates are strings.
 */
package com.quatatra.jti.app.census.models.datebase;

public class tblNewPosmExchangeSingleConfirmation {
    public int confirmationId;
    public String entity_id;
    public Double tmr_rating;
    public Double ssv_rating;
    public Double tda_rating;
    public String tda_comment;
    public String ssv_comment;
    public String creation_date;
    public String ssv_response_date;
    public String tda_response_date;
    public Integer tmr_id;
    public Integer ssv_id;
    public Integer tda_id;
    public Integer ssv_response_state_id;
    public Integer tda_response_state_id;
}
