package com.quatatra.jti.app.DataBase;

/**
 * A driver's route. RouteEndingDate is null while the route is open.
 */
public class Route {

    public int RouteId;

    public int RouteDriver;

    public String RouteStartingDate;

    public String RouteEndingDate;

    public int RouteTemplate;

    public int RouteType;

    public boolean HasCommonDates;

    public boolean Active;
}
