/*
 * Bundles arrays of lookup-table records, one array per table class from the phase1, phase2 and
 * base packages, plus a single ZoneId. Every member is a public field with no defaults, so each
 * array stays null until a caller assigns it. The only behaviour is toString, which prints a
 * one-line dump of every field in declaration order. It is meant for logging or debugging a whole
 * bundle at once.
 */
package com.quatatra.jti.app.census.models.connection;

import com.quatatra.jti.app.census.models.datebase.phase1.tbAreaCategory;
import com.quatatra.jti.app.census.models.datebase.phase1.tbChannel;
import com.quatatra.jti.app.census.models.datebase.phase1.tbCheckoutType;
import com.quatatra.jti.app.census.models.datebase.phase1.tbDataType;
import com.quatatra.jti.app.census.models.datebase.phase1.tbDecisionMaker;
import com.quatatra.jti.app.census.models.datebase.phase1.tbEstablishementYear;
import com.quatatra.jti.app.census.models.datebase.phase1.tbSubChannel;
import com.quatatra.jti.app.census.models.datebase.phase2.tbBranding;
import com.quatatra.jti.app.census.models.datebase.phase2.tbCompaniesVolume;
import com.quatatra.jti.app.census.models.datebase.phase2.tbDataby;
import com.quatatra.jti.app.census.models.datebase.phase2.tbPurshaseSource;
import com.quatatra.jti.app.census.models.datebase.phase2.tbSharingWay;
import com.quatatra.jti.app.census.models.datebase.phase2.tbStoreloactionA;
import com.quatatra.jti.app.census.models.datebase.phase2.tbStoreloactionB;
import com.quatatra.jti.app.census.models.datebase.phase2.tbWeeklySalesVolume;
import com.quatatra.jti.app.census.models.datebase.tbCityOrVillage;
import com.quatatra.jti.app.census.models.datebase.tbClass;
import com.quatatra.jti.app.census.models.datebase.tbCompany;
import com.quatatra.jti.app.census.models.datebase.tbDistrict;
import com.quatatra.jti.app.census.models.datebase.tbGovernorate;
import com.quatatra.jti.app.census.models.datebase.tbNumberOfCheckout;
import com.quatatra.jti.app.census.models.datebase.tbOutletProduct;
import com.quatatra.jti.app.census.models.datebase.tbPOSMCompany;
import com.quatatra.jti.app.census.models.datebase.tbSupplier;

import java.util.Arrays;

public class NewOutletData {

    /**
     * Each field has the same name as its element type. Java resolves a bare name in an expression
     * to the variable before the type, so inside this class tbChannel means the array field.
     * Reaching a static member of the type from here needs the fully qualified class name.
     */
    public tbAreaCategory[] tbAreaCategory;
    public tbBranding[] tbBranding;
    public tbChannel[] tbChannel;
    public tbCheckoutType[] tbCheckoutType;
    public tbCityOrVillage[] tbCityOrVillage;
    public tbCompaniesVolume[] tbCompaniesVolume;
    public tbDataby[] tbDataby;
    public tbDataType[] tbDataType;
    public tbDecisionMaker[] tbDecisionMaker;
    public tbDistrict[] tbDistrict;
    public tbEstablishementYear[] tbEstablishementYear;
    public tbGovernorate[] tbGovernorate;
    public tbNumberOfCheckout[] tbNumberOfCheckout;
    public tbPurshaseSource[] tbPurshaseSource;
    public tbSharingWay[] tbSharingWay;
    public tbStoreloactionB[] tbStoreloactionB;
    public tbStoreloactionA[] tbStoreloactionA;
    public tbSubChannel[] tbSubChannel;
    public tbWeeklySalesVolume[] tbWeeklySalesVolume;
    public tbPOSMCompany[] tbPOSMCompany;
    public tbClass[] tbClass;
    public tbCompany[] tbCompany;
    public tbSupplier[] tbSupplier;
    public tbOutletProduct[] tbOutletProduct;
    /**
     * A plain int rather than an array, so it reads 0 until assigned.
     */
    public int ZoneId;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array and "[]" for an empty one, and formats
        // each element with that element's own toString. For example, if tbChannel was never set
        // and tbClass is empty, the output contains "tbChannel=null" and "tbClass=[]". ZoneId is
        // appended directly as a number. Any field added to the class has to be added here by
        // hand, or it is left out of the dump.
        return "NewOutletData{" +
                "tbAreaCategory=" + Arrays.toString(tbAreaCategory) +
                ", tbBranding=" + Arrays.toString(tbBranding) +
                ", tbChannel=" + Arrays.toString(tbChannel) +
                ", tbCheckoutType=" + Arrays.toString(tbCheckoutType) +
                ", tbCityOrVillage=" + Arrays.toString(tbCityOrVillage) +
                ", tbCompaniesVolume=" + Arrays.toString(tbCompaniesVolume) +
                ", tbDataby=" + Arrays.toString(tbDataby) +
                ", tbDataType=" + Arrays.toString(tbDataType) +
                ", tbDecisionMaker=" + Arrays.toString(tbDecisionMaker) +
                ", tbDistrict=" + Arrays.toString(tbDistrict) +
                ", tbEstablishementYear=" + Arrays.toString(tbEstablishementYear) +
                ", tbGovernorate=" + Arrays.toString(tbGovernorate) +
                ", tbNumberOfCheckout=" + Arrays.toString(tbNumberOfCheckout) +
                ", tbPurshaseSource=" + Arrays.toString(tbPurshaseSource) +
                ", tbSharingWay=" + Arrays.toString(tbSharingWay) +
                ", tbStoreloactionB=" + Arrays.toString(tbStoreloactionB) +
                ", tbStoreloactionA=" + Arrays.toString(tbStoreloactionA) +
                ", tbSubChannel=" + Arrays.toString(tbSubChannel) +
                ", tbWeeklySalesVolume=" + Arrays.toString(tbWeeklySalesVolume) +
                ", tbPOSMCompany=" + Arrays.toString(tbPOSMCompany) +
                ", tbClass=" + Arrays.toString(tbClass) +
                ", tbCompany=" + Arrays.toString(tbCompany) +
                ", tbSupplier=" + Arrays.toString(tbSupplier) +
                ", tbOutletProduct=" + Arrays.toString(tbOutletProduct) +
                ", ZoneId=" + ZoneId +
                '}';
    }
}
