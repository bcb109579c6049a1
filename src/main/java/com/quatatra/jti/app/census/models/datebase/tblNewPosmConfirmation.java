/*
 * Confirmation record for a new POSM, keyed by confirmationId and pointing at it through the
 * String new_posm_id. Its ratings, ids and response states are boxed, so each may be null, and its
 * dates stay as text.
 */
package com.quatatra.jti.app.census.models.datebase;

public class tblNewPosmConfirmation {
    public int confirmationId;
    public String new_posm_id;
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
