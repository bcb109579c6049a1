/*
 * Holds one POSM request row as a record of public fields, built either empty or through the full
 * constructor, and exposes its id through getId for IdentifierInterface. The constructor fills
 * every column except id, so id stays 0 until something assigns it.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingPosm implements IdentifierInterface{

    /**
     * id carries the project's auto-increment, primary-key and not-null annotations, but no code
     * here ever writes it.
     */
    @AutoIncreament
    @PrimaryKey @NotNull public int id;
    public int tmrId;
    public int posmId;
    public String outletId;
    public String outletName;
    public boolean contracted;
    public String requestDate ;
    public String bestTimeForDelivery;
    public String note;
    public boolean branded;
    public int brandId;

    public tblPendingPosm() {
    }

    public tblPendingPosm(int tmrId, int posmId,
                          String outletId, String outletName,
                          boolean contracted, String requestDate,
                          String bestTimeForDelivery, String note, boolean branded,int brandId) {
        this.tmrId = tmrId;
        this.posmId = posmId;
        this.outletId = outletId;
        this.outletName = outletName;
        this.contracted = contracted;
        this.requestDate = requestDate;
        this.bestTimeForDelivery = bestTimeForDelivery;
        this.note = note;
        this.branded = branded;
        this.brandId = brandId;
    }

    /**
     * Returns id unchanged, so a freshly constructed record reports 0.
     */
    @Override
    public int getId() {
        return id;
    }
}
