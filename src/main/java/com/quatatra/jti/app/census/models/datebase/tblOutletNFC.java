/*
 * Local NFC status row for one outlet. It has its own auto-increment primary key apart from the
 * int outlet_id, and tblPendingOutletNFC builds these rows through toOutletNFC.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblOutletNFC implements IdentifierInterface {

    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;

    public int outlet_id;
    public boolean is_nfc_created;
    public String nfc_creation_date;
    public String note;

    public tblOutletNFC(){}

    /**
     * is_nfc_created arrives as a boxed Boolean and is unboxed on assignment, so passing null
     * throws NullPointerException.
     */
    public tblOutletNFC(int outlet_id , Boolean is_nfc_created , String nfc_creation_date , String note){
        this.outlet_id = outlet_id;
        this.is_nfc_created = is_nfc_created;
        this.nfc_creation_date = nfc_creation_date;
        this.note = note;
    }

    @Override
    public int getId() {
        return id;
    }
}
