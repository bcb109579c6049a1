/*
 * Stores a route comment reason with its own auto-increment row id, kept apart from reason_id. The
 * reason fields are private and read only through getters, and toString returns the reason text.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblRouteCommentReason implements IdentifierInterface {
    @AutoIncreament
    @PrimaryKey
    @NotNull
    public int id;
    /**
     * Only the two-argument constructor sets reason_id and reason. The no-arg constructor leaves
     * them at 0 and null, so toString then returns null.
     */
    private int reason_id;
    private String reason;

    public tblRouteCommentReason(){

    }

    public tblRouteCommentReason(int reason_id, String reason) {
        this.reason_id = reason_id;
        this.reason = reason;
    }

    public int getReason_id() {
        return reason_id;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString(){
        return reason;
    }

    @Override
    public int getId() {
        return this.id;
    }
}
