/*
 * Holds one POSM destruction request together with the outcome of its review. An instance is set
 * field by field or built from a tblPendingPosmDestruction, in which case the ten request fields
 * are taken over from the pending record and the seven review fields come from the remaining
 * arguments. getId exposes the row id for IdentifierInterface, and toString summarises only the
 * review.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblReviewedPosmDestruction implements IdentifierInterface
{
    /**
     * Marked by the project's PrimaryKey, AutoIncreament and NotNull annotations; no constructor
     * sets it, so it stays 0 until assigned from outside.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;
    public int tmrId;
    public String requestDate;
    /**
     * posm_id, both ages and the source outlet code are all strings here, so nothing is parsed or
     * range-checked when they are set and any text, null included, is kept as given.
     */
    public String posm_id;
    public String posm_description;

    public String age;
    public String age_in_the_store;
    public String coming_from_outlet_code;
    public String coming_from_outlet_name;
    public String reason_of_destruction;
    public String note;

    /**
     * These review fields have the same names and types as in the other reviewed types, and only
     * toString reads them in this class.
     */
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    public String reviewDate;
    public String confirmationId;
    public String pendingId;

    public tblReviewedPosmDestruction()
    {
    }

    /**
     * Assigns every field except id from its same-named argument, in declaration order, with no
     * checks or defaults.
     */
    public tblReviewedPosmDestruction(int tmrId,
                                      String requestDate,
                                      String posm_id,
                                      String posm_description,
                                      String age,
                                      String age_in_the_store,
                                      String coming_from_outlet_code,
                                      String coming_from_outlet_name,
                                      String reason_of_destruction,
                                      String note,
                                      int state,
                                      String reviewerName,
                                      String ssvComment,
                                      String tdaComment,
                                      String reviewDate,
                                      String confirmationId,
                                      String pendingId)
    {
        this.tmrId = tmrId;
        this.requestDate = requestDate;
        this.posm_id = posm_id;
        this.posm_description = posm_description;
        this.age = age;
        this.age_in_the_store = age_in_the_store;
        this.coming_from_outlet_code = coming_from_outlet_code;
        this.coming_from_outlet_name = coming_from_outlet_name;
        this.reason_of_destruction = reason_of_destruction;
        this.note = note;
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
    }

    /**
     * Copies the ten request fields from pendingPosmDestruction and stores the review outcome from
     * the other arguments; a null pendingPosmDestruction throws NullPointerException on the first
     * line, so no object is produced.
     */
    public tblReviewedPosmDestruction(tblPendingPosmDestruction pendingPosmDestruction,
                                      int state,
                                      String reviewerName,
                                      String ssvComment,
                                      String tdaComment,
                                      String reviewDate,
                                      String confirmationId,
                                      String pendingId)
    {
        this.tmrId = pendingPosmDestruction.tmrId;
        this.requestDate = pendingPosmDestruction.requestDate;
        this.posm_id = pendingPosmDestruction.posm_id;
        this.posm_description = pendingPosmDestruction.posm_description;
        this.age = pendingPosmDestruction.age;
        this.age_in_the_store = pendingPosmDestruction.age_in_the_store;
        this.coming_from_outlet_code = pendingPosmDestruction.coming_from_outlet_code;
        this.coming_from_outlet_name = pendingPosmDestruction.coming_from_outlet_name;
        this.reason_of_destruction = pendingPosmDestruction.reason_of_destruction;
        this.note = pendingPosmDestruction.note;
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
     * With reviewerName "R1", ssvComment "late" and a null tdaComment, the result is "Reviewer
     * Name: R1\r\n\nSSV Comment: late\r\n\nReview Date: " plus the formatted date; none of the
     * destruction details appear.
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
