package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

/**
 * Company lookup row. getId returns CompanyId and toString returns CompanyName, which is null
 * until assigned.
 */
public class tbCompany implements IdentifierInterface{
    public int CompanyId;
    public String CompanyName;

    @Override
    public String toString() {
        return CompanyName;
    }

    @Override
    public int getId() {
        return CompanyId;
    }
}
