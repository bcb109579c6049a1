/*
 * Represents an outlet deactivation request after review: the request's outlet, contract, POSM and
 * closure answers plus the review results. It is built empty, from every value directly, or from a
 * tblPendingDeactivatedOutlet with the review values added. getId serves IdentifierInterface, and
 * toString renders the review part in the same layout as tblReviewedContract.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblReviewedDeactivatedOutlet implements IdentifierInterface{

    /**
     * Neither constructor sets id, so it is independent of the pending record's id and stays 0
     * until set elsewhere.
     */
    @AutoIncreament
    @PrimaryKey @NotNull public int id;
    public String requestDate ;
    public int tmrId;
    public String outlet_name;
    public String outletId;
    public boolean contracted;
    public String posm_description;
    public boolean is_the_outlet_closed_permanently;
    public String reason_to_delete_the_account;
    public String note;
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    public String reviewDate;
    public String confirmationId;
    public String pendingId;

    public tblReviewedDeactivatedOutlet() {
    }

    /**
     * The argument order starts with requestDate and then tmrId, and each value goes to the
     * same-named field. Swapping two of the many String arguments would still compile, so check
     * call sites when reordering.
     */
    public tblReviewedDeactivatedOutlet(String requestDate, int tmrId, String outlet_name,
                                        String outletId, boolean contracted,
                                        String posm_description,
                                        boolean is_the_outlet_closed_permanently,
                                        String reason_to_delete_the_account, String note,
                                        int state, String reviewerName, String ssvComment, String tdaComment,
                                        String reviewDate, String confirmationId, String pendingId) {

        this.requestDate = requestDate;
        this.tmrId = tmrId;
        this.outlet_name = outlet_name;
        this.outletId = outletId;
        this.contracted = contracted;
        this.posm_description = posm_description;
        this.is_the_outlet_closed_permanently = is_the_outlet_closed_permanently;
        this.reason_to_delete_the_account = reason_to_delete_the_account;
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
     * Field names differ between the two classes: request_date becomes requestDate and outlet_code
     * becomes outletId, while the rest copy by the same name. A null pendingOutlet throws a
     * NullPointerException on the first read, and its own id is not carried over; pendingId comes
     * from the caller.
     */
    public tblReviewedDeactivatedOutlet(tblPendingDeactivatedOutlet pendingOutlet, int state,
                                        String reviewerName, String ssvComment, String tdaComment,
                                        String reviewDate, String confirmationId, String pendingId) {
        this.requestDate = pendingOutlet.request_date;
        this.tmrId = pendingOutlet.tmrId;
        this.outlet_name = pendingOutlet.outlet_name;
        this.outletId = pendingOutlet.outlet_code;
        this.contracted = pendingOutlet.contracted;
        this.posm_description = pendingOutlet.posm_description;
        this.is_the_outlet_closed_permanently = pendingOutlet.is_the_outlet_closed_permanently;
        this.reason_to_delete_the_account = pendingOutlet.reason_to_delete_the_account;
        this.note = pendingOutlet.note;
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Writes the reviewer line, then the SSV and TDA comment lines only when they are non-empty,
     * then the formatted review date, with lines separated by \r\n\n. With both comments null, the
     * result is just the reviewer line followed by the date line.
     */
    @Override
    public String toString() {
        String stringReview = "Reviewer Name: "+reviewerName+"\r\n\n";
        if(!TextUtils.isEmpty(ssvComment)){
            stringReview += "SSV Comment: "+ssvComment+"\r\n\n";
        }
        if(!TextUtils.isEmpty(tdaComment)){
            stringReview += "TDA Comment: "+tdaComment+"\r\n\n";
        }
        stringReview += "Review Date: "+GlobalStatics.formatJodaTimeString(reviewDate);
        return stringReview ;
    }
}
