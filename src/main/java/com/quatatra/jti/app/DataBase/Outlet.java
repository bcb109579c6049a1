package com.quatatra.jti.app.DataBase;

/**
 * Existing outlet, with numeric ids for outlet, sub-category, zone and class.
 */
public class Outlet {

    /**
     * Leaves ints zero and strings null so that the fields can be assigned one by one.
     */
    public Outlet() {
    }

    public int OutletId;

    public String OutletName;

    public String OutletOwnerName;

    public String OutletPhone;

    public String OutletCellPhone;

    public String OutletAddress;

    public int OutletSubCategory;

    public int OutletZone;

    public int OutletClassId;

    public Outlet(int outletId, String outletName, String outletOwnerName, String outletPhone, String outletCellPhone, String outletAddress, int outletSubCategory, int outletZoneId, int outletClassId) {
        OutletId = outletId;
        OutletName = outletName;
        OutletOwnerName = outletOwnerName;
        OutletPhone = outletPhone;
        OutletCellPhone = outletCellPhone;
        OutletAddress = outletAddress;
        OutletSubCategory = outletSubCategory;
        // The outletZoneId parameter fills the field named OutletZone.
        OutletZone = outletZoneId;
        OutletClassId = outletClassId;
    }
}
