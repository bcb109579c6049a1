/*
 * Holds one weekly sales volume row; getId returns the id, and toString joins class and value, so
 * class "A" with value "100" gives "A: 100".
 */
package com.quatatra.jti.app.census.models.datebase.phase2;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbWeeklySalesVolume implements IdentifierInterface {
    public int WeeklySalesVolumeId;
    public String WeeklySalesVolumeValue;
    public String WeeklySalesVolumeClass;

    @Override
    public String toString() {
        // String concatenation turns a null field into the text "null", so an unset class gives
        // "null: 100".
        return this.WeeklySalesVolumeClass + ": " + this.WeeklySalesVolumeValue;
    }

    @Override
    public int getId() {
        return this.WeeklySalesVolumeId;
    }
}
