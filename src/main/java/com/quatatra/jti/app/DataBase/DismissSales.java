package com.quatatra.jti.app.DataBase;

/**
 * Dismissed-sale entry tying a string visit id to a product id and the numeric id of the chosen
 * reason.
 */
public class DismissSales  {

    public String DismissSalesId;

    public String DismissSalesVisit;

    public int  DismissSalesProduct;

    public int  DismissSalesReasonId;

    public DismissSales(String dismisssalesid,String dismisssalesvisit ,int dismisssalesproduct ,int dismisssalesreasonid) {
        DismissSalesId = dismisssalesid;
        DismissSalesVisit = dismisssalesvisit;
        DismissSalesProduct = dismisssalesproduct;
        DismissSalesReasonId = dismisssalesreasonid;
    }
}
