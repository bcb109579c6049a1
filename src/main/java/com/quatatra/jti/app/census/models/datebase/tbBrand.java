/*
 * Brand row with its own local id, marked as primary key, auto-increment and not-null, kept apart
 * from the int BrandId, plus a brand name and an int company number. getId returns the local id
 * and toString returns only the brand name.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbBrand implements IdentifierInterface {
    /**
     * No constructor or setter writes this field. It stays 0 until code in this package or a
     * loader sets it.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    int id;

    int BrandId;
    String BrandName;
    int BrandCompany;

    /**
     * Fills only the three brand fields, so id keeps its default of 0.
     */
    public tbBrand(int brandId, String brandName, int brandCompany) {
        BrandId = brandId;
        BrandName = brandName;
        BrandCompany = brandCompany;
    }
    public tbBrand() {

    }
    @Override
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return BrandName;
    }
    public int getBrandId() {
        return BrandId;
    }

    public void setBrandId(int brandId) {
        BrandId = brandId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public int getBrandCompany() {
        return BrandCompany;
    }

    public void setBrandCompany(int brandCompany) {
        BrandCompany = brandCompany;
    }
}
