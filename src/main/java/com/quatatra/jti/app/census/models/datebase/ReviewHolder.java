/*
 * Holds one review entry in public fields: a review id, an untyped entity object, a name, a date
 * string and a state id.
 */
package com.quatatra.jti.app.census.models.datebase;

public class ReviewHolder {
    public int reviewId;
    public Object entity;
    public String name;
    public String date;
    public int stateId;
    public ReviewHolder() { }

    public ReviewHolder(int reviewId, Object entity, String name,String Date,int stateId) {
        this.reviewId = reviewId;
        this.entity = entity;
        this.name = name;
        this.date = Date;
        this.stateId = stateId;
    }
}
