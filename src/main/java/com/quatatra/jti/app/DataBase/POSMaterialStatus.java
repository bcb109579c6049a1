/*
 * Holds one POS material status as an id and a name, both set together by the constructor and read
 * as public fields.
 */
package com.quatatra.jti.app.DataBase;

/**
 * Holds an id and a name.
 */
public class POSMaterialStatus {

    public int POSMaterialStatusId;

    public String POSMaterialStatusName;

    public POSMaterialStatus(int pOSMaterialStatusId, String pOSMaterialStatusName) {
        POSMaterialStatusId = pOSMaterialStatusId;
        POSMaterialStatusName = pOSMaterialStatusName;
    }
}
