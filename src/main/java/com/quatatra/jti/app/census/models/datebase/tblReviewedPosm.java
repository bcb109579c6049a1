/*
 * Holds one POSM request together with the outcome of its review. An instance is set field by
 * field or built from a tblPendingPosm, whose request fields are carried over while the review
 * values come from separate arguments. getId returns the row id for IdentifierInterface, and
 * toString renders only the review part.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblReviewedPosm implements IdentifierInterface
{
    /**
     * Marked by the project's PrimaryKey, AutoIncreament and NotNull annotations and never
     * assigned by any constructor here, so it reads 0 until set from outside.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;
    public int tmrId;
    public int posmId;
    public String outletId;
    public String outletName;
    public boolean contracted;
    public String requestDate;
    public String bestTimeForDelivery;
    public String note;
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    public String reviewDate;
    public String confirmationId;
    public String pendingId;
    /**
     * branded and brandId are declared last but copied with the other request fields in the
     * pending constructor; the empty constructor leaves them false and 0.
     */
    public boolean branded;
    public int brandId;

    public tblReviewedPosm()
    {
    }

    /**
     * Stores every argument in the field of the same name without validation; this is needed on
     * each line because the parameters shadow the fields.
     */
    public tblReviewedPosm(int tmrId,
                           int posmId,
                           String outletId,
                           String outletName,
                           boolean contracted,
                           String requestDate,
                           String bestTimeForDelivery,
                           String note,
                           int state,
                           String reviewerName,
                           String ssvComment,
                           String tdaComment,
                           String reviewDate,
                           String confirmationId,
                           String pendingId,
                           boolean branded ,
                           int brandId)
    {
        this.tmrId = tmrId;
        this.posmId = posmId;
        this.outletId = outletId;
        this.outletName = outletName;
        this.contracted = contracted;
        this.requestDate = requestDate;
        this.bestTimeForDelivery = bestTimeForDelivery;
        this.note = note;
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
        this.branded = branded ;
        this.brandId = brandId;
    }

    /**
     * Carries the request part, tmrId through note together with branded and brandId, over from
     * thePosm and takes the review outcome from the arguments; a null thePosm throws
     * NullPointerException on the first assignment.
     */
    public tblReviewedPosm(tblPendingPosm thePosm,
                           int state,
                           String reviewerName,
                           String ssvComment,
                           String tdaComment,
                           String reviewDate,
                           String confirmationId,
                           String pendingId)
    {
        this.tmrId = thePosm.tmrId;
        this.posmId = thePosm.posmId;
        this.outletId = thePosm.outletId;
        this.outletName = thePosm.outletName;
        this.contracted = thePosm.contracted;
        this.requestDate = thePosm.requestDate;
        this.branded = thePosm.branded;
        this.brandId = thePosm.brandId ;
        this.bestTimeForDelivery = thePosm.bestTimeForDelivery;
        this.note = thePosm.note;
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
    }

    @Override
    public int getId()
    {
        return id;
    }

    /**
     * Gives the reviewer name always, the SSV and TDA comments only when TextUtils.isEmpty finds
     * them neither null nor "", then the review date as formatted by
     * GlobalStatics.formatJodaTimeString; no request field appears.
     */
    @Override
    public String toString()
    {
        String result = "";
        result += "Reviewer Name: " + reviewerName + "\r\n\n";
        if(!TextUtils.isEmpty(ssvComment))
            result += "SSV Comment: " + ssvComment + "\r\n\n";
        if(!TextUtils.isEmpty(tdaComment))
            result += "TDA Comment: " + tdaComment + "\r\n\n";
        result += "Review Date: " + GlobalStatics.formatJodaTimeString(reviewDate);
        return result;
    }
}
