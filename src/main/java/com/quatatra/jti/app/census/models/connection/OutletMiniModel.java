/*
 * Compact outlet summary made mostly of display strings. Its id field carries the NotNull,
 * AutoIncreament and PrimaryKey markers, and it is exposed through IdentifierInterface. Every
 * getter returns the matching public field directly, so writes to the fields show up in the
 * getters at once. Two booleans are returned boxed.
 */
package com.quatatra.jti.app.census.models.connection;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class OutletMiniModel implements IdentifierInterface {

    /**
     * The three markers are all on this one field; as a primitive int it reads 0 until assigned.
     */
    @NotNull
    @AutoIncreament
    @PrimaryKey
    public int id;

    public String OutletName;
    public String OutletCode;
    public String OwnerName;
    public boolean Contracted;
    public String OutletPhone;
    public String ContactPerson;
    public boolean DataSharingAvaliability;
    /**
     * Checkout count and exclusivity are kept as text here, whereas Outlet stores the matching
     * values as int ids.
     */
    public String NumberOfCheckouts;
    public String CompanyOfExeclusivity;
    public String AllPosmsString;

    public String getOutletName() {
        return OutletName;
    }

    public String getOutletCode() {
        return OutletCode;
    }

    public String getOwnerName() {
        return OwnerName;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getContracted() {
        return Contracted;
    }

    public String getOutletPhone() {
        return OutletPhone;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    /**
     * Autoboxed from a primitive boolean, so it is never null.
     */
    public Boolean getDataSharingAvaliability() {
        return DataSharingAvaliability;
    }

    public String getNumberOfCheckouts() {
        return NumberOfCheckouts;
    }

    public String getCompanyOfExeclusivity() {
        return CompanyOfExeclusivity;
    }

    public String getAllPosmsString() {
        return AllPosmsString;
    }

    @Override
    public int getId() {
        return id;
    }
}
