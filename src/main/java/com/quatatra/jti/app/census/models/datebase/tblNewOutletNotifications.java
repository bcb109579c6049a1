/*
 * Notification record for a new outlet, identified by the String new_outlet_id. It has the same
 * fields as the other review records: nullable Double ratings, Integer ids and states for tmr, ssv
 * and tda, comments, and string dates.
 */
package com.quatatra.jti.app.census.models.datebase;

public class tblNewOutletNotifications {
    public int id;
    public String new_outlet_id;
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
