/*
 * Pending NFC status for an outlet, with the same data fields as tblOutletNFC and its own
 * auto-increment key. toOutletNFC turns a pending row into a new tblOutletNFC holding the same
 * outlet, flag, date and note.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingOutletNFC implements IdentifierInterface {

    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;

    public int outlet_id;
    public boolean is_nfc_created;
    public String nfc_creation_date;
    public String note;

    public tblPendingOutletNFC(){}

    /**
     * The boxed Boolean is unboxed on assignment, so a null argument throws NullPointerException.
     */
    public tblPendingOutletNFC(int outlet_id , Boolean is_nfc_created , String nfc_creation_date , String note){
        this.outlet_id = outlet_id;
        this.is_nfc_created = is_nfc_created;
        this.nfc_creation_date = nfc_creation_date;
        this.note = note;
    }

    /**
     * Copies only the four data fields. The new row's id starts at 0 and is unrelated to this
     * pending row's key.
     */
    public tblOutletNFC toOutletNFC(){
        return new tblOutletNFC(outlet_id , is_nfc_created , nfc_creation_date , note);
    }

    @Override
    public int getId() {
        return id;
    }
}
