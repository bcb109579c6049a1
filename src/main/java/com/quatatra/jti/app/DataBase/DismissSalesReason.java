package com.quatatra.jti.app.DataBase;

/**
 * Reason for dismissing a sale, with its text and a boolean telling whether it applies to each
 * item.
 */
public class DismissSalesReason  {

    public int DismissSalesReasonId;

    public String DismissSalesReasonText;

    public boolean DismissSalesReasonForEachItem;

    public DismissSalesReason(int dismisssalesreasonid,String dismisssalesreasontext,boolean dismisssalesreasonforeachitem) {
        DismissSalesReasonId = dismisssalesreasonid;
        DismissSalesReasonText = dismisssalesreasontext;
        DismissSalesReasonForEachItem = dismisssalesreasonforeachitem;
    }
}
