/*
 * Outlet deactivation request stored locally under its own auto-increment key. It holds the
 * request date, tmrId, outlet name and code, contract and permanent-closure flags, a POSM
 * description, a reason and a note.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingDeactivatedOutlet implements IdentifierInterface {


    /**
     * Marked primary key, auto-increment and not-null. Neither constructor sets it, so it starts
     * at 0.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;

    public String request_date;
    public int tmrId;
    public String outlet_name;
    /**
     * The outlet is identified here by a String code, unlike the int outlet_id used by the NFC
     * rows.
     */
    public String outlet_code;
    public boolean contracted;
    public String posm_description;
    public boolean is_the_outlet_closed_permanently;
    public String reason_to_delete_the_account;
    public String note;
    public tblPendingDeactivatedOutlet() {
    }

    /**
     * Nine arguments fill the fields in declaration order, and id is left at 0. Both booleans are
     * primitive, so a caller cannot leave them unknown.
     */
    public tblPendingDeactivatedOutlet(String request_date, int tmrId, String outlet_name, String outlet_code, boolean contracted, String posm_description, boolean is_the_outlet_closed_permanently, String reason_to_delete_the_account, String note) {
        this.request_date = request_date;
        this.tmrId = tmrId;
        this.outlet_name = outlet_name;
        this.outlet_code = outlet_code;
        this.contracted = contracted;
        this.posm_description = posm_description;
        this.is_the_outlet_closed_permanently = is_the_outlet_closed_permanently;
        this.reason_to_delete_the_account = reason_to_delete_the_account;
        this.note = note;
    }
    @Override
    public int getId() {
        return id;
    }
}
