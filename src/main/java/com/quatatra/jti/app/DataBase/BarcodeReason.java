/*
 * Pairs a numeric barcode reason id with its description text.
 */
package com.quatatra.jti.app.DataBase;

public class BarcodeReason  {

    public int BarcodeReasonId;

    public String BarcodeReasonDescription;

    public BarcodeReason(int barcodereasonid,String barcodereasondescription) {
        BarcodeReasonId = barcodereasonid;
        BarcodeReasonDescription = barcodereasondescription;
    }
}
