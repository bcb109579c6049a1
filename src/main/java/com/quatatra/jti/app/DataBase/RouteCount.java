package com.quatatra.jti.app.DataBase;

/**
 * The number of routes the server has for a driver. The JSON key is "Routecount".
 */
public class RouteCount {

    public int Routecount;
}
