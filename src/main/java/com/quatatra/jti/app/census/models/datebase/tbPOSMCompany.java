/*
 * Serializable POSM lookup entry keyed by POSMId, with toString returning POSMName. The class
 * declares no no-argument constructor.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

import java.io.Serializable;

public class tbPOSMCompany implements IdentifierInterface, Serializable {
    public int POSMId;
    public String POSMName;
    public int CompanyId;


    @Override
    public String toString() {
        return POSMName;
    }

    @Override
    public int getId() {
        return POSMId;
    }

    /**
     * The only constructor sets just the id and name. CompanyId stays 0 until it is assigned
     * directly.
     */
    public tbPOSMCompany(int id, String POSMName) {
        this.POSMId = id;
        this.POSMName = POSMName;
    }
}
