/*
 * Holds one route type row: its id, its name, and one flag for each visit screen that the type
 * turns on or off.
 */
package com.quatatra.jti.app.DataBase;

/**
 * A route type and the visit screens it enables.
 */
public class RouteType {

    public int RouteTypeId;

    /**
     * Helper.isShortVisit reads this column from tbRouteType and compares it with "Short Visit".
     */
    public String RouteTypeName;

    public boolean RouteTypeCheckStock;

    public boolean RouteTypeCheckPOSMaterial;

    public boolean RouteTypePlanogram;

    public boolean RouteTypeDeliverables;

    public boolean RouteTypeVisuals;

    public boolean RouteTypeOutletCategory;

    public boolean RouteTypeSales;

    public boolean RouteTypeRental;

    public boolean RouteTypeVisibility;
}
