/*
 * Outlet created in the field. Unlike Outlet, its id is a String.
 */
package com.quatatra.jti.app.DataBase;

public class NewOutlet  {

    public String NewOutletId;

    public String NewOutletName;

    public String NewOutletOwnerName;

    public String NewOutletPhone;

    public String NewOutletCellPhone;

    public String NewOutletAddress;

    /**
     * Category, zone, sequence and class are ints; the supplier is a String.
     */
    public int NewOutletCategoryId;

    public String NewOutletSupplier;

    public int NewOutletZoneId;

    public int NewOutletSequence;

    public int NewOutletClassId;

    /**
     * The eleven arguments map in field order. The last one, newoutletClassId, fills
     * NewOutletClassId, and the zone id fills NewOutletZoneId.
     */
    public NewOutlet(String newoutletid, String newoutletname, String newoutletownername, String newoutletphone, String newoutletcellphone, String newoutletaddress, int newoutletcategoryid, String newoutletsupplier, int newoutletzoneid, int newoutletsequence, int newoutletClassId) {
        NewOutletId = newoutletid;
        NewOutletName = newoutletname;
        NewOutletOwnerName = newoutletownername;
        NewOutletPhone = newoutletphone;
        NewOutletCellPhone = newoutletcellphone;
        NewOutletAddress = newoutletaddress;
        NewOutletCategoryId = newoutletcategoryid;
        NewOutletSupplier = newoutletsupplier;
        NewOutletZoneId = newoutletzoneid;
        NewOutletSequence = newoutletsequence;
        NewOutletClassId = newoutletClassId;
    }
}
