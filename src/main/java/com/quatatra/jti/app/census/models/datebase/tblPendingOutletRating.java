/*
 * Pending rating for one outlet under its own auto-increment key, holding an int outletId, a
 * rating kept as text, and a contraband flag.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingOutletRating implements IdentifierInterface {
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;

    public int outletId;
    /**
     * Kept as a String, so no numeric range or format is checked here, unlike the Double ratings
     * in the review records.
     */
    public String rating;
    public boolean contraband;

    public tblPendingOutletRating() {
    }

    /**
     * Sets the three data fields and leaves id at 0.
     */
    public tblPendingOutletRating(int outletId, String rating, boolean contraband) {
        this.outletId = outletId;
        this.rating = rating;
        this.contraband = contraband;
    }

    @Override
    public int getId() {
        return id;
    }
}
