/*
 * Represents a contract request after review: the full set of contract answers from the request
 * plus the review results. It is built empty, from every value directly, or by copying the answers
 * out of a tblPendingContract and adding the review values. getId serves IdentifierInterface, and
 * toString renders only the review part as display text. All fields are plain public fields with
 * no checks, so callers are responsible for their validity.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblReviewedContract implements IdentifierInterface {

    /**
     * Neither constructor assigns id, so a reviewed record does not inherit the pending record's
     * id and stays 0 until set elsewhere.
     */
    @AutoIncreament
    @PrimaryKey @NotNull public int id;
    public int tmrId;
    public String requestDate ;
    public String outlet_name;
    public String outletId;
    /**
     * rate is a float while most numeric answers are int, and the copy constructor assigns the
     * pending value to it directly.
     */
    public float rate;
    public String contract_reason;
    public boolean data_sharing_availability;
    public int number_of_checkouts ;
    public boolean home_delivery;
    public int number_of_employees;
    public boolean exclusivity;
    public String company_of_exclusivity;
    public String exclusivity_contract_expiry_date;
    public boolean posm_availability;
    public boolean open_twenty_four_holidays;
    public String main_source_of_purchase;
    public int cigarettes_weekly_volume_by_cartons;
    public int jti_products_weekly_volume_by_cartons;
    public int amount_proposed;
    public String posm_to_be_installed;
    public String starting_date_of_the_contract;
    public boolean exclusivity_in_branding;
    public String who_are_the_other_companies;
    public String note;
    /**
     * From state onward the fields hold review results, which both constructors take as arguments;
     * toString reads only reviewerName, the two comments and reviewDate.
     */
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    public String reviewDate;
    public String confirmationId;
    public String pendingId;

    public tblReviewedContract() {
    }

    /**
     * Takes outletName in camel case and stores it in outlet_name; every other argument goes to
     * the field of the same name.
     */
    public tblReviewedContract(int tmrId, String requestDate, String outletName,
                               String outletId, float rate, String contract_reason,
                               boolean data_sharing_availability, int number_of_checkouts,
                               boolean home_delivery, int number_of_employees,
                               boolean exclusivity, String company_of_exclusivity,
                               String exclusivity_contract_expiry_date,
                               boolean posm_availability, boolean open_twenty_four_holidays,
                               String main_source_of_purchase,
                               int cigarettes_weekly_volume_by_cartons,
                               int jti_products_weekly_volume_by_cartons, int amount_proposed,
                               String posm_to_be_installed, String starting_date_of_the_contract,
                               boolean exclusivity_in_branding, String who_are_the_other_companies,
                               String note, int state, String reviewerName, String ssvComment, String tdaComment,
                               String reviewDate, String confirmationId, String pendingId) {
        this.tmrId = tmrId;
        this.requestDate = requestDate;
        this.outlet_name = outletName;
        this.outletId = outletId;
        this.rate = rate;
        this.contract_reason = contract_reason;
        this.data_sharing_availability = data_sharing_availability;
        this.number_of_checkouts = number_of_checkouts;
        this.home_delivery = home_delivery;
        this.number_of_employees = number_of_employees;
        this.exclusivity = exclusivity;
        this.company_of_exclusivity = company_of_exclusivity;
        this.exclusivity_contract_expiry_date = exclusivity_contract_expiry_date;
        this.posm_availability = posm_availability;
        this.open_twenty_four_holidays = open_twenty_four_holidays;
        this.main_source_of_purchase = main_source_of_purchase;
        this.cigarettes_weekly_volume_by_cartons = cigarettes_weekly_volume_by_cartons;
        this.jti_products_weekly_volume_by_cartons = jti_products_weekly_volume_by_cartons;
        this.amount_proposed = amount_proposed;
        this.posm_to_be_installed = posm_to_be_installed;
        this.starting_date_of_the_contract = starting_date_of_the_contract;
        this.exclusivity_in_branding = exclusivity_in_branding;
        this.who_are_the_other_companies = who_are_the_other_companies;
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
     * Copies the request answers field by field from pc, so a null pc throws a
     * NullPointerException at the first read. pc's id is not copied, and the only link back to the
     * pending record is whatever the caller passes as pendingId. Adding a field to both classes
     * means adding a copy line here too.
     */
    public tblReviewedContract(tblPendingContract pc, int state, String reviewerName,
                               String ssvComment, String tdaComment, String reviewDate,
                               String confirmationId, String pendingId) {
        this.tmrId = pc.tmrId;
        this.requestDate = pc.requestDate;
        this.outlet_name = pc.outlet_name ;
        this.outletId = pc.outletId;
        this.rate = pc.rate;
        this.contract_reason = pc.contract_reason;
        this.data_sharing_availability = pc.data_sharing_availability;
        this.number_of_checkouts = pc.number_of_checkouts ;
        this.home_delivery = pc.home_delivery;
        this.number_of_employees = pc.number_of_employees;
        this.exclusivity = pc.exclusivity;
        this.company_of_exclusivity = pc.company_of_exclusivity;
        this.exclusivity_contract_expiry_date = pc.exclusivity_contract_expiry_date;
        this.posm_availability = pc.posm_availability;
        this.open_twenty_four_holidays = pc.open_twenty_four_holidays;
        this.main_source_of_purchase = pc.main_source_of_purchase;
        this.cigarettes_weekly_volume_by_cartons = pc.cigarettes_weekly_volume_by_cartons;
        this.jti_products_weekly_volume_by_cartons = pc.jti_products_weekly_volume_by_cartons;
        this.amount_proposed = pc.amount_proposed;
        this.posm_to_be_installed = pc.posm_to_be_installed;
        this.starting_date_of_the_contract = pc.starting_date_of_the_contract;
        this.exclusivity_in_branding = pc.exclusivity_in_branding;
        this.who_are_the_other_companies = pc.who_are_the_other_companies;
        this.note = pc.note;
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
     * Builds the review summary text. The reviewer line is always included, and each comment line
     * is included only when TextUtils.isEmpty is false for it, so null and empty strings are
     * skipped. The formatted review date comes last, with no trailing separator.
     */
    @Override
    public String toString() {
        // Each line ends with \r\n\n, which leaves a blank line between entries; a null
        // reviewerName prints as the text null through string concatenation.
        String stringReview = "Reviewer Name: "+reviewerName+"\r\n\n";
        if(!TextUtils.isEmpty(ssvComment)){
            stringReview += "SSV Comment: "+ssvComment+"\r\n\n";
        }
        if(!TextUtils.isEmpty(tdaComment)){
            stringReview += "TDA Comment: "+tdaComment+"\r\n\n";
        }
        // For example, reviewerName A, an empty ssvComment and tdaComment ok give Reviewer Name:
        // A, then TDA Comment: ok, then Review Date: followed by whatever
        // GlobalStatics.formatJodaTimeString returns for reviewDate.
        stringReview += "Review Date: "+GlobalStatics.formatJodaTimeString(reviewDate);
        return stringReview ;
    }
}
