/*
 * Holds one visit of a route as plain public fields, with no behaviour of its own.
 */
package com.quatatra.jti.app.DataBase;

/**
 * One planned or done outlet visit of a route.
 */
public class Visit {

    /**
     * The id is text while the outlet, driver and route ids are ints, and
     * StockQuantity.StockQuantityVisit refers to it as a String.
     */
    public String VisitId;

    public int VisitOutlet;

    public int VisitDriver;

    public String VisitDate;

    public String VisitTimeIn;

    public String VisitTimeOut;

    public int VisitStatus;

    public String VisitStatusComment;

    /**
     * GPS coordinates are stored as text, one latitude and longitude pair for time in and one for
     * time out.
     */
    public String VisitGPSLattIn;

    public String VisitGPSLattOut;

    public String VisitGPSLongIn;

    public String VisitGPSLongOut;

    public String VisitComment;

    public int VisitRoute;

    public int VisitSequence;

    public boolean VisitVisited;

    public int VisitBarcodeReason;
}
