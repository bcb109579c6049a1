package com.quatatra.jti.app.DataBase;

/**
 * A visual of a route.
 */
public class Visual {

    public int VisualId;

    public String VisualName;

    public String VisualDescription;
}
