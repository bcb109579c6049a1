/*
 * Holds one pending single POSM exchange request as a record of public fields: outlet and contact
 * details, contract data, and two parallel groups, one for the POSM being removed and one for the
 * POSM being installed, each with an id, description, barcode, reason and age. Records are built
 * empty or with the all-values constructor, and their id is exposed through getId for
 * IdentifierInterface.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tblPendingPosmExchangeSingle implements IdentifierInterface {

    /**
     * id is left to outside code: neither constructor assigns it, so it stays 0 until set.
     */
    @AutoIncreament
    @PrimaryKey @NotNull public int id;
    public int tmrId;
    public String requestDate;
    public String outlet_name;
    public String outlet_code;
    public String outlet_phone_number;
    public String person_in_charge;
    /**
     * Stored as a primitive, so the empty constructor leaves it false.
     */
    public boolean contracted;
    public String amount_of_the_contract;
    public String request_date_of_removal;
    public String best_time_of_removal;
    /**
     * The remove_ fields and the install_ fields mirror each other one to one, so a change to one
     * group should keep the other group and the constructor's argument order in step.
     */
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

    public tblPendingPosmExchangeSingle() {
    }

    /**
     * contracted arrives as a boxed Boolean and is unboxed on assignment, so passing null throws a
     * NullPointerException after the earlier fields are set and before the remaining ones are.
     */
    public tblPendingPosmExchangeSingle(int tmrId, String requestDate, String outlet_name,
                                        String outlet_code, String outlet_phone_number,
                                        String person_in_charge, Boolean contracted, String amount_of_the_contract,
                                        String request_date_of_removal, String best_time_of_removal,
                                        String remove_posm_id, String remove_posm_description, String remove_posm_barcode,
                                        String remove_posm_reason, String remove_posm_age, String install_posm_id,
                                        String install_posm_description, String install_posm_barcode,
                                        String install_posm_reason, String install_posm_age, String note) {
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
    }

    /**
     * Returns the stored id, which is 0 for any record made by these constructors.
     */
    @Override
    public int getId() {
        return id;
    }
}
