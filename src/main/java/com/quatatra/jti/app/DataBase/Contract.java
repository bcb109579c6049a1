/*
 * Contract of an outlet, linked by numeric outlet id, with two boolean flags.
 */
package com.quatatra.jti.app.DataBase;

public class Contract  {

    public int ContractId;

    public int ContractOutlet;

    /**
     * The end date stays a String and is never parsed here.
     */
    public String ContractEndDate;

    public boolean ContractExeclusivity;

    public boolean ContractExist;

    public Contract(int contractId, int contractOutlet, String contractEndDate, boolean contractExeclusivity,boolean contractExist) {
        ContractId = contractId;
        ContractOutlet = contractOutlet;
        ContractEndDate = contractEndDate;
        ContractExeclusivity = contractExeclusivity;
        ContractExist = contractExist;
    }

}
