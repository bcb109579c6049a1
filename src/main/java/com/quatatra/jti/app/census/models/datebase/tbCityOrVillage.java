/*
 * City or village lookup row tied to a district by DistrictId. getId returns CityOrVillageId and
 * toString returns the name, which is null until assigned.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbCityOrVillage implements IdentifierInterface{

    public int CityOrVillageId;
    public String CityOrVillageName;
    public int DistrictId;
    public boolean Active;

    @Override
    public String toString() {
        return CityOrVillageName;
    }

    @Override
    public int getId() {
        return CityOrVillageId;
    }
}
