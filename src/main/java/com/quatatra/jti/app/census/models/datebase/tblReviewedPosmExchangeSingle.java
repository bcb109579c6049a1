/*
 * Represents a reviewed POSM exchange request: the request details plus the review result, with
 * its own numeric row id. One constructor copies the request fields from a
 * tblPendingPosmExchangeSingle and takes the review fields as arguments. A second constructor
 * takes every value directly. Neither constructor sets id. toString builds multi-line text from
 * the reviewer, any non-empty comments and the formatted review date.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblReviewedPosmExchangeSingle implements IdentifierInterface {
    /**
     * The annotations mark this as the auto-increment, non-null primary key. No constructor
     * assigns it, so a new object keeps 0 until the field is set elsewhere.
     */
    @AutoIncreament
    @PrimaryKey
    @NotNull
    public int id;

    public int tmrId;
    public String requestDate;
    public String outlet_name;
    public String outlet_code;
    public String outlet_phone_number;
    public String person_in_charge;
    /**
     * This is a boxed Boolean, so it can hold null as well as true or false. It is copied as given
     * and never unboxed here.
     */
    public Boolean contracted;
    public String amount_of_the_contract;
    public String request_date_of_removal;
    public String best_time_of_removal;
    public String remove_posm_id;
    public String remove_posm_description;
    public String remove_posm_barcode;
    public String remove_posm_reason;
    public String remove_posm_age;
    public String install_posm_id;
    public String install_posm_description;
    public String install_posm_barcode;
    public String install_posm_reason;
    public String install_posm_age;
    public String note;
    /**
     * This int is taken unchanged from the constructor argument. No code in this class checks its
     * range or reads it.
     */
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    /**
     * This is kept as a string and is only passed to GlobalStatics.formatJodaTimeString when
     * toString builds its text.
     */
    public String reviewDate;
    public String confirmationId;
    public String pendingId;

    /**
     * Leaves every field at its default: 0 for ints and null for references. On such an object
     * toString starts with "Reviewer Name: null".
     */
    public tblReviewedPosmExchangeSingle(){

    }

    /**
     * The pending record must not be null. Reading its first field would throw a
     * NullPointerException before any review field is set.
     */
    public tblReviewedPosmExchangeSingle(tblPendingPosmExchangeSingle pendingPosmExchangeSingle, int state, String reviewerName,
                                         String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId){

        // These lines copy the 21 request fields one by one from the pending record. The
        // references are shared, not cloned. String and Boolean values cannot be changed in place,
        // so later reassignments on the pending record do not change this object.
        this.tmrId = pendingPosmExchangeSingle.tmrId;
        this.requestDate = pendingPosmExchangeSingle.requestDate;
        this.outlet_name = pendingPosmExchangeSingle.outlet_name;
        this.outlet_code = pendingPosmExchangeSingle.outlet_code;
        this.outlet_phone_number = pendingPosmExchangeSingle.outlet_phone_number;
        this.person_in_charge = pendingPosmExchangeSingle.person_in_charge;
        this.contracted = pendingPosmExchangeSingle.contracted;
        this.amount_of_the_contract = pendingPosmExchangeSingle.amount_of_the_contract;
        this.request_date_of_removal = pendingPosmExchangeSingle.request_date_of_removal;
        this.best_time_of_removal = pendingPosmExchangeSingle.best_time_of_removal;
        this.remove_posm_id = pendingPosmExchangeSingle.remove_posm_id;
        this.remove_posm_description = pendingPosmExchangeSingle.remove_posm_description;
        this.remove_posm_barcode = pendingPosmExchangeSingle.remove_posm_barcode;
        this.remove_posm_reason = pendingPosmExchangeSingle.remove_posm_reason;
        this.remove_posm_age = pendingPosmExchangeSingle.remove_posm_age;
        this.install_posm_id = pendingPosmExchangeSingle.install_posm_id;
        this.install_posm_description = pendingPosmExchangeSingle.install_posm_description;
        this.install_posm_barcode = pendingPosmExchangeSingle.install_posm_barcode;
        this.install_posm_reason = pendingPosmExchangeSingle.install_posm_reason;
        this.install_posm_age = pendingPosmExchangeSingle.install_posm_age;
        this.note = pendingPosmExchangeSingle.note;

        // The review outcome comes only from the arguments. Nothing here ties pendingId or
        // confirmationId to the source record, so callers must pass matching values.
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
    }

    /**
     * The parameters follow the field declaration order and leave out id. Most neighbouring
     * parameters are Strings, so the compiler cannot catch two swapped arguments; keep call sites
     * in this order.
     */
    public tblReviewedPosmExchangeSingle(int tmrId,
                                         String requestDate,
                                         String outlet_name,
                                         String outlet_code,
                                         String outlet_phone_number,
                                         String person_in_charge,
                                         Boolean contracted,
                                         String amount_of_the_contract,
                                         String request_date_of_removal,
                                         String best_time_of_removal,
                                         String remove_posm_id,
                                         String remove_posm_description,
                                         String remove_posm_barcode,
                                         String remove_posm_reason,
                                         String remove_posm_age,
                                         String install_posm_id,
                                         String install_posm_description,
                                         String install_posm_barcode,
                                         String install_posm_reason,
                                         String install_posm_age,
                                         String note,
                                         int state,
                                         String reviewerName,
                                         String ssvComment,
                                         String tdaComment,
                                         String reviewDate,
                                         String confirmationId,
                                         String pendingId) {

        this.tmrId = tmrId;
        this.requestDate = requestDate;
        this.outlet_name = outlet_name;
        this.outlet_code = outlet_code;
        this.outlet_phone_number = outlet_phone_number;
        this.person_in_charge = person_in_charge;
        this.contracted = contracted;
        this.amount_of_the_contract = amount_of_the_contract;
        this.request_date_of_removal = request_date_of_removal;
        this.best_time_of_removal = best_time_of_removal;
        this.remove_posm_id = remove_posm_id;
        this.remove_posm_description = remove_posm_description;
        this.remove_posm_barcode = remove_posm_barcode;
        this.remove_posm_reason = remove_posm_reason;
        this.remove_posm_age = remove_posm_age;
        this.install_posm_id = install_posm_id;
        this.install_posm_description = install_posm_description;
        this.install_posm_barcode = install_posm_barcode;
        this.install_posm_reason = install_posm_reason;
        this.install_posm_age = install_posm_age;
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
     * Returns the row id, which stays 0 on objects built by any constructor here until something
     * assigns id.
     */
    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String toString(){

        // The text is built in a fixed order: reviewer, SSV comment, TDA comment, review date.
        // Each entry except the last ends with "\r\n\n", which leaves a blank line between
        // entries.
        String popUpText = "";

        // The reviewer line is always added, even when reviewerName is null or empty. A null
        // reviewerName shows as "Reviewer Name: null".
        popUpText += "Reviewer Name: " + this.reviewerName + "\r\n\n";

        // TextUtils.isEmpty is true for null and for a zero-length string, so a missing comment
        // leaves out the whole line.
        if(!TextUtils.isEmpty(ssvComment))
            popUpText += "SSV Comment: " + this.ssvComment + "\r\n\n";

        // Example: reviewer "R1", ssvComment "ok" and tdaComment "" give "Reviewer Name:
        // R1\r\n\nSSV Comment: ok\r\n\nReview Date: " followed by the formatted date, with no TDA
        // line.
        if(!TextUtils.isEmpty(tdaComment))
            popUpText += "TDA Comment: " + this.tdaComment + "\r\n\n";

        // The date line is added last and has no trailing separator. reviewDate goes to
        // GlobalStatics.formatJodaTimeString without a null or empty check here.
        popUpText += "Review Date: " + GlobalStatics.formatJodaTimeString(this.reviewDate);

        return popUpText;
    }
}
