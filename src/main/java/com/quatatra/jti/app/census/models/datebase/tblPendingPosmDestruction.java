/*
 * Holds one pending POSM destruction request as a flat record of public fields, built empty or
 * through the all-values constructor, and identified through getId for IdentifierInterface. Every
 * field other than id and tmrId is a String, so age and age_in_the_store keep whatever text the
 * caller supplies, with no parsing or checks.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingPosmDestruction implements IdentifierInterface {

    /**
     * Neither constructor sets id; it stays 0 unless assigned elsewhere, and getId reports that
     * value.
     */
    @AutoIncreament
    @PrimaryKey @NotNull public int id;
    public int tmrId;
    public String requestDate;
    public String posm_id;
    public String posm_description;
    public String age;
    public String age_in_the_store;
    public String coming_from_outlet_code;
    public String coming_from_outlet_name;
    public String reason_of_destruction;
    public String note;

    public tblPendingPosmDestruction() {
    }

    /**
     * Assigns each argument to the field of the same name, and null strings are stored as given.
     */
    public tblPendingPosmDestruction(int tmrId, String requestDate, String posm_id,
                                     String posm_description, String age, String age_in_the_store,
                                     String coming_from_outlet_code, String coming_from_outlet_name,
                                     String reason_of_destruction, String note) {
        this.tmrId = tmrId;
        this.requestDate = requestDate;
        this.posm_id = posm_id;
        this.posm_description = posm_description;
        this.age = age;
        this.age_in_the_store = age_in_the_store;
        this.coming_from_outlet_code = coming_from_outlet_code;
        this.coming_from_outlet_name = coming_from_outlet_name;
        this.reason_of_destruction = reason_of_destruction;
        this.note = note;
    }

    @Override
    public int getId() {
        return id;
    }
}
