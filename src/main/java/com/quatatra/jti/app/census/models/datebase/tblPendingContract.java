/*
 * Pending contract request stored locally under its own auto-increment key. It holds the
 * requesting tmrId, the outlet's name and id, a float rate, and answers about exclusivity,
 * checkouts, staff, purchasing, weekly volumes, POSM and the proposed amount. Dates are kept as
 * strings with no format enforced, and the full constructor sets every field except id.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingContract implements IdentifierInterface {


    /**
     * Marked primary key, auto-increment and not-null. Neither constructor writes it, so it stays
     * 0 until set from outside.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;

    public int tmrId;
    public String requestDate;
    public String outlet_name;
    /**
     * The outlet is referenced by a String here, unlike the int outlet ids used by the rating and
     * NFC rows.
     */
    public String outletId;
    /**
     * Float with no range check, so any value, including negative or NaN, is stored as given.
     */
    public float rate;
    public String contract_reason;
    public boolean data_sharing_availability;
    /**
     * A raw count stored as an int, not an id into tbNumberOfCheckout.
     */
    public int number_of_checkouts;
    public boolean home_delivery;
    public int number_of_employees;
    public boolean exclusivity;
    public String company_of_exclusivity;
    /**
     * Kept as text and independent of the exclusivity flag. Nothing clears it when exclusivity is
     * false.
     */
    public String exclusivity_contract_expiry_date;
    public boolean posm_availability;
    public boolean open_twenty_four_holidays;
    public String main_source_of_purchase;
    /**
     * Both weekly volumes are plain int carton counts, and no relation between the two totals is
     * checked here.
     */
    public int cigarettes_weekly_volume_by_cartons;
    public int jti_products_weekly_volume_by_cartons;
    /**
     * Plain int amount with no currency or range rule in this class.
     */
    public int amount_proposed;
    public String posm_to_be_installed;
    public String starting_date_of_the_contract;
    public boolean exclusivity_in_branding;
    public String who_are_the_other_companies;
    public String note;

    public tblPendingContract() {
    }

    /**
     * The 24 arguments map one to one, in declaration order, onto the fields after id. Several
     * Strings and booleans sit next to each other, so swapping two of them still compiles, and
     * callers must keep the exact order.
     */
    public tblPendingContract(int tmrId, String requestDate, String outlet_name, String outletId, float rate, String contract_reason, boolean data_sharing_availability, int number_of_checkouts, boolean home_delivery, int number_of_employees, boolean exclusivity, String company_of_exclusivity, String exclusivity_contract_expiry_date, boolean posm_availability, boolean open_twenty_four_holidays, String main_source_of_purchase, int cigarettes_weekly_volume_by_cartons, int jti_products_weekly_volume_by_cartons, int amount_proposed, String posm_to_be_installed, String starting_date_of_the_contract, boolean exclusivity_in_branding, String who_are_the_other_companies, String note) {
        this.tmrId = tmrId;
        this.requestDate = requestDate;
        this.outlet_name = outlet_name;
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
    }

    @Override
    public int getId() {
        return id;
    }
}
