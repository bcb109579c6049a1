/*
 * Holds one branding row as an id and a name; getId returns the id and toString returns the name,
 * or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbBranding implements IdentifierInterface {
    public int BrandingId;
    public String BrandingName;

    @Override
    public String toString() {
        return this.BrandingName;
    }

    @Override
    public int getId() {
        return this.BrandingId;
    }
}
