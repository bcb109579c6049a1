/*
 * Outlet summary that carries its POSM items as OutletPosmHolder entries; Contracted is a boxed
 * Boolean and may be null.
 */
package com.quatatra.jti.app.census.models.connection;

import java.util.List;

public class OutletForPosmExchangeData {
    public String OutletCode;
    public String OutletName;
    public String ContactPerson;
    public String OutletPhone;
    public Boolean Contracted;
    public List<OutletPosmHolder> POSMs;
}
