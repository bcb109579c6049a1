/*
 * Stores one outlet census record together with the outcome of its review as a flat set of public
 * fields. The New_Outlet fields describe the outlet, and tmrRating plus the block from state to
 * pendingId describe the review. An instance is filled in one of three ways: left at Java defaults
 * by the empty constructor, set argument by argument, or built from a SentData. In that last case
 * the SentData's outlet object supplies the outlet fields, its Rating supplies tmrRating, and the
 * review values arrive as separate arguments. getId hands the row id to IdentifierInterface
 * callers, and toString renders only the review part, never the outlet data.
 */
package com.quatatra.jti.app.census.models.datebase;

import android.text.TextUtils;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;
import com.quatatra.jti.app.census.models.IdentifierInterface;
import com.quatatra.jti.app.census.models.connection.SentData;

public class tblReviewedOutlet implements IdentifierInterface
{
    /**
     * Row identifier tagged with the project's PrimaryKey, AutoIncreament and NotNull annotations;
     * no constructor here assigns it, so a freshly built object reports 0 from getId until
     * something outside this class sets the field.
     */
    @PrimaryKey
    @AutoIncreament
    @NotNull
    public int id;
    /**
     * Set from SentData.Rating in the SentData constructor and from the last argument of the full
     * constructor; it is kept as text, so no range or number check happens here.
     */
    public String tmrRating;
    /**
     * Unlike most of the identifiers below, which are int, the outlet id is a String and is stored
     * exactly as passed, including null or empty.
     */
    public String New_OutletId;
    public String New_OutletName;
    /**
     * The boolean and int outlet fields have no "unset" marker: an object made with the empty
     * constructor reads false and 0 for all of them, which this class cannot tell apart from a
     * real false answer or an id of 0.
     */
    public boolean New_OutletContracted;
    public int New_OutletPreviousOutletId;
    public boolean New_OutletTobaccoHandling;
    public int New_OutletGovernorateId;
    public int New_OutletDistrictId;
    public int New_OutletCityOrVillageId;
    public String New_OutletStreet;
    public String New_OutletLandmark;
    public int New_OutletStoreloactionAId;
    public int New_OutletStoreloactionBId;
    public int New_OutletAreaCategoryId;
    public String New_OutletLandLineFixedPhoneNumber;
    public String New_OutletOwnerName;
    public String New_OutletContactPersonName;
    public String New_OutletContactPersonJobTitle;
    public String New_OutletContactPersonMobileNumber;
    public int New_OutletDecisionMakerId;
    public int New_OutletEstablishementYearId;
    public int New_OutletChannelId;
    public int New_OutletSubChannelId;
    public boolean New_OutletChain;
    public String New_OutletChainName;
    public int New_OutletNumberOfCheckoutId;
    public int New_OutletCheckoutTypeId;
    public boolean New_OutletDataSharingPossibility;
    public int New_OutletDataTypeId;
    public int New_OutletDatabyId;
    public int New_OutletSharingWayId;
    public int New_OutletPurshaseSourceId;
    public String New_OutletNameTheSourceOfPurshase;
    public boolean New_OutletWeeklySalesVolumeRefusedToAnswer;
    public int New_OutletClassificationPerSalesVolume;
    public int New_OutletClassificationPerTMR;
    public boolean New_OutletCompaniesAndBrands;
    public int New_OutletCompaniesVolumeId;
    public boolean New_OutletExclusivityInVisibility;
    public int New_OutletBrandingId;
    public int New_OutletCompanyOfExclusivity;
    public int New_OutletNumberOfUnits;
    /**
     * Six per-company volume fields, one each, filled in the same order by both constructors;
     * adding another means a new field plus an assignment in each constructor.
     */
    public int New_OutletJTIVolumeId;
    public int New_OutletPMIVolumeId;
    public int New_OutletBATVolumeId;
    public int New_OutletIMPVolumeId;
    public int New_OutletRegieVolumeId;
    public int New_OutletOtherVolumeId;
    /**
     * Visit date, check-in and check-out times are held as strings and are not parsed or validated
     * here, so their format is whatever the caller or SentData supplied.
     */
    public String New_OutletVisitDate;
    public String New_OutletCheckInTime;
    public String New_OutletCheckOutTime;
    /**
     * The four GPS values are stored as text, each set from the same-named source field; no
     * numeric conversion or bounds check happens in this class.
     */
    public String New_OutletGPSLattIn;
    public String New_OutletGPSLattOut;
    public String New_OutletGPSLongIn;
    public String New_OutletGPSLongInOut;
    public int New_OutletDriverId;
    public int New_OutletZoneId;
    public int New_OutletSequence;

    /**
     * These seven review fields are never derived from outlet data and come only from constructor
     * arguments, so a caller must supply them even when building from SentData.
     */
    public int state;
    public String reviewerName;
    public String ssvComment;
    public String tdaComment;
    public String reviewDate;
    public String confirmationId;
    public String pendingId;

    /**
     * Leaves every field at its Java default (0, false or null); toString on such an object prints
     * the reviewer name as "null" and hands a null reviewDate to
     * GlobalStatics.formatJodaTimeString.
     */
    public tblReviewedOutlet()
    {
    }

    /**
     * Assigns every field except id straight from the argument of the matching name, with no
     * validation, defaulting or trimming; a new field needs both a parameter here and an
     * assignment below, or it stays at its default.
     */
    public tblReviewedOutlet(String new_OutletId,
                             String new_OutletName,
                             boolean new_OutletContracted,
                             int new_OutletPreviousOutletId,
                             boolean new_OutletTobaccoHandling,
                             int new_OutletGovernorateId,
                             int new_OutletDistrictId,
                             int new_OutletCityOrVillageId,
                             String new_OutletStreet,
                             String new_OutletLandmark,
                             int new_OutletStoreloactionAId,
                             int new_OutletStoreloactionBId,
                             int new_OutletAreaCategoryId,
                             String new_OutletLandLineFixedPhoneNumber,
                             String new_OutletOwnerName,
                             String new_OutletContactPersonName,
                             String new_OutletContactPersonJobTitle,
                             String new_OutletContactPersonMobileNumber,
                             int new_OutletDecisionMakerId,
                             int new_OutletEstablishementYearId,
                             int new_OutletChannelId,
                             int new_OutletSubChannelId,
                             boolean new_OutletChain,
                             String new_OutletChainName,
                             int new_OutletNumberOfCheckoutId,
                             int new_OutletCheckoutTypeId,
                             boolean new_OutletDataSharingPossibility,
                             int new_OutletDataTypeId,
                             int new_OutletDatabyId,
                             int new_OutletSharingWayId,
                             int new_OutletPurshaseSourceId,
                             String new_OutletNameTheSourceOfPurshase,
                             boolean new_OutletWeeklySalesVolumeRefusedToAnswer,
                             int new_OutletClassificationPerSalesVolume,
                             int new_OutletClassificationPerTMR,
                             boolean new_OutletCompaniesAndBrands,
                             int new_OutletCompaniesVolumeId,
                             boolean new_OutletExclusivityInVisibility,
                             int new_OutletBrandingId,
                             int new_OutletCompanyOfExclusivity,
                             int new_OutletNumberOfUnits,
                             int new_OutletJTIVolumeId,
                             int new_OutletPMIVolumeId,
                             int new_OutletBATVolumeId,
                             int new_OutletIMPVolumeId,
                             int new_OutletRegieVolumeId,
                             int new_OutletOtherVolumeId,
                             String new_OutletVisitDate,
                             String new_OutletCheckInTime,
                             String new_OutletCheckOutTime,
                             String new_OutletGPSLattIn,
                             String new_OutletGPSLattOut,
                             String new_OutletGPSLongIn,
                             String new_OutletGPSLongInOut,
                             int new_OutletDriverId,
                             int new_OutletZoneId,
                             int new_OutletSequence,
                             int companyOutletPOSMId,
                             String companyOutletPOSMOutletId,
                             int companyOutletPOSMCompanyId,
                             int companyOutletPOSMPOSMId,
                             int companyOutletPOSMAmount,
                             int state,
                             String reviewerName,
                             String ssvComment,
                             String tdaComment,
                             String reviewDate,
                             String confirmationId,
                             String pendingId,
                             String tmrRating)
    {
        // Assignments follow field declaration order, which makes a missing or doubled line easy
        // to spot against the list above; the order has no other effect since no assignment reads
        // another field.
        New_OutletId = new_OutletId;
        New_OutletName = new_OutletName;
        New_OutletContracted = new_OutletContracted;
        New_OutletPreviousOutletId = new_OutletPreviousOutletId;
        New_OutletTobaccoHandling = new_OutletTobaccoHandling;
        New_OutletGovernorateId = new_OutletGovernorateId;
        New_OutletDistrictId = new_OutletDistrictId;
        New_OutletCityOrVillageId = new_OutletCityOrVillageId;
        New_OutletStreet = new_OutletStreet;
        New_OutletLandmark = new_OutletLandmark;
        New_OutletStoreloactionAId = new_OutletStoreloactionAId;
        New_OutletStoreloactionBId = new_OutletStoreloactionBId;
        New_OutletAreaCategoryId = new_OutletAreaCategoryId;
        New_OutletLandLineFixedPhoneNumber = new_OutletLandLineFixedPhoneNumber;
        New_OutletOwnerName = new_OutletOwnerName;
        New_OutletContactPersonName = new_OutletContactPersonName;
        New_OutletContactPersonJobTitle = new_OutletContactPersonJobTitle;
        New_OutletContactPersonMobileNumber = new_OutletContactPersonMobileNumber;
        New_OutletDecisionMakerId = new_OutletDecisionMakerId;
        New_OutletEstablishementYearId = new_OutletEstablishementYearId;
        New_OutletChannelId = new_OutletChannelId;
        New_OutletSubChannelId = new_OutletSubChannelId;
        New_OutletChain = new_OutletChain;
        New_OutletChainName = new_OutletChainName;
        New_OutletNumberOfCheckoutId = new_OutletNumberOfCheckoutId;
        New_OutletCheckoutTypeId = new_OutletCheckoutTypeId;
        New_OutletDataSharingPossibility = new_OutletDataSharingPossibility;
        New_OutletDataTypeId = new_OutletDataTypeId;
        New_OutletDatabyId = new_OutletDatabyId;
        New_OutletSharingWayId = new_OutletSharingWayId;
        New_OutletPurshaseSourceId = new_OutletPurshaseSourceId;
        New_OutletNameTheSourceOfPurshase = new_OutletNameTheSourceOfPurshase;
        New_OutletWeeklySalesVolumeRefusedToAnswer = new_OutletWeeklySalesVolumeRefusedToAnswer;
        New_OutletClassificationPerSalesVolume = new_OutletClassificationPerSalesVolume;
        New_OutletClassificationPerTMR = new_OutletClassificationPerTMR;
        New_OutletCompaniesAndBrands = new_OutletCompaniesAndBrands;
        New_OutletCompaniesVolumeId = new_OutletCompaniesVolumeId;
        New_OutletExclusivityInVisibility = new_OutletExclusivityInVisibility;
        New_OutletBrandingId = new_OutletBrandingId;
        New_OutletCompanyOfExclusivity = new_OutletCompanyOfExclusivity;
        New_OutletNumberOfUnits = new_OutletNumberOfUnits;
        New_OutletJTIVolumeId = new_OutletJTIVolumeId;
        New_OutletPMIVolumeId = new_OutletPMIVolumeId;
        New_OutletBATVolumeId = new_OutletBATVolumeId;
        New_OutletIMPVolumeId = new_OutletIMPVolumeId;
        New_OutletRegieVolumeId = new_OutletRegieVolumeId;
        New_OutletOtherVolumeId = new_OutletOtherVolumeId;
        New_OutletVisitDate = new_OutletVisitDate;
        New_OutletCheckInTime = new_OutletCheckInTime;
        New_OutletCheckOutTime = new_OutletCheckOutTime;
        New_OutletGPSLattIn = new_OutletGPSLattIn;
        New_OutletGPSLattOut = new_OutletGPSLattOut;
        New_OutletGPSLongIn = new_OutletGPSLongIn;
        New_OutletGPSLongInOut = new_OutletGPSLongInOut;
        New_OutletDriverId = new_OutletDriverId;
        New_OutletZoneId = new_OutletZoneId;
        New_OutletSequence = new_OutletSequence;
        // Review values are stored through this because their parameters shadow the fields of the
        // same name, whereas the New_Outlet parameters start with a lowercase n and need no
        // qualifier.
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
        // The rating is the final parameter, after pendingId, so callers passing arguments
        // positionally must put it last.
        this.tmrRating = tmrRating;
    }

    /**
     * Builds a reviewed record from data already gathered for an outlet: tmrRating comes from
     * theOutletData.Rating, each New_Outlet field from the matching field of theOutletData.outlet,
     * and the seven review values from the remaining arguments. Every field set here is a String
     * or a primitive, so later reassigning a field on theOutletData.outlet does not change this
     * record.
     */
    public tblReviewedOutlet(SentData theOutletData,
                             int state,
                             String reviewerName,
                             String ssvComment,
                             String tdaComment,
                             String reviewDate,
                             String confirmationId,
                             String pendingId)
    {
        // theOutletData is dereferenced here and theOutletData.outlet on the next line, so a null
        // for either throws NullPointerException and no object is produced.
        this.tmrRating = theOutletData.Rating;
        New_OutletId = theOutletData.outlet.New_OutletId;
        New_OutletName = theOutletData.outlet.New_OutletName;
        New_OutletContracted = theOutletData.outlet.New_OutletContracted;
        New_OutletPreviousOutletId = theOutletData.outlet.New_OutletPreviousOutletId;
        New_OutletTobaccoHandling = theOutletData.outlet.New_OutletTobaccoHandling;
        New_OutletGovernorateId = theOutletData.outlet.New_OutletGovernorateId;
        New_OutletDistrictId = theOutletData.outlet.New_OutletDistrictId;
        New_OutletCityOrVillageId = theOutletData.outlet.New_OutletCityOrVillageId;
        New_OutletStreet = theOutletData.outlet.New_OutletStreet;
        New_OutletLandmark = theOutletData.outlet.New_OutletLandmark;
        New_OutletStoreloactionAId = theOutletData.outlet.New_OutletStoreloactionAId;
        New_OutletStoreloactionBId = theOutletData.outlet.New_OutletStoreloactionBId;
        New_OutletAreaCategoryId = theOutletData.outlet.New_OutletAreaCategoryId;
        New_OutletLandLineFixedPhoneNumber = theOutletData.outlet.New_OutletLandLineFixedPhoneNumber;
        New_OutletOwnerName = theOutletData.outlet.New_OutletOwnerName;
        New_OutletContactPersonName = theOutletData.outlet.New_OutletContactPersonName;
        New_OutletContactPersonJobTitle = theOutletData.outlet.New_OutletContactPersonJobTitle;
        New_OutletContactPersonMobileNumber = theOutletData.outlet.New_OutletContactPersonMobileNumber;
        New_OutletDecisionMakerId = theOutletData.outlet.New_OutletDecisionMakerId;
        New_OutletEstablishementYearId = theOutletData.outlet.New_OutletEstablishementYearId;
        New_OutletChannelId = theOutletData.outlet.New_OutletChannelId;
        New_OutletSubChannelId = theOutletData.outlet.New_OutletSubChannelId;
        New_OutletChain = theOutletData.outlet.New_OutletChain;
        New_OutletChainName = theOutletData.outlet.New_OutletChainName;
        New_OutletNumberOfCheckoutId = theOutletData.outlet.New_OutletNumberOfCheckoutId;
        New_OutletCheckoutTypeId = theOutletData.outlet.New_OutletCheckoutTypeId;
        New_OutletDataSharingPossibility = theOutletData.outlet.New_OutletDataSharingPossibility;
        New_OutletDataTypeId = theOutletData.outlet.New_OutletDataTypeId;
        New_OutletDatabyId = theOutletData.outlet.New_OutletDatabyId;
        New_OutletSharingWayId = theOutletData.outlet.New_OutletSharingWayId;
        New_OutletPurshaseSourceId = theOutletData.outlet.New_OutletPurshaseSourceId;
        New_OutletNameTheSourceOfPurshase = theOutletData.outlet.New_OutletNameTheSourceOfPurshase;
        New_OutletWeeklySalesVolumeRefusedToAnswer = theOutletData.outlet.New_OutletWeeklySalesVolumeRefusedToAnswer;
        New_OutletClassificationPerSalesVolume = theOutletData.outlet.New_OutletClassificationPerSalesVolume;
        New_OutletClassificationPerTMR = theOutletData.outlet.New_OutletClassificationPerTMR;
        New_OutletCompaniesAndBrands = theOutletData.outlet.New_OutletCompaniesAndBrands;
        New_OutletCompaniesVolumeId = theOutletData.outlet.New_OutletCompaniesVolumeId;
        New_OutletExclusivityInVisibility = theOutletData.outlet.New_OutletExclusivityInVisibility;
        New_OutletBrandingId = theOutletData.outlet.New_OutletBrandingId;
        New_OutletCompanyOfExclusivity = theOutletData.outlet.New_OutletCompanyOfExclusivity;
        New_OutletNumberOfUnits = theOutletData.outlet.New_OutletNumberOfUnits;
        New_OutletJTIVolumeId = theOutletData.outlet.New_OutletJTIVolumeId;
        New_OutletPMIVolumeId = theOutletData.outlet.New_OutletPMIVolumeId;
        New_OutletBATVolumeId = theOutletData.outlet.New_OutletBATVolumeId;
        New_OutletIMPVolumeId = theOutletData.outlet.New_OutletIMPVolumeId;
        New_OutletRegieVolumeId = theOutletData.outlet.New_OutletRegieVolumeId;
        New_OutletOtherVolumeId = theOutletData.outlet.New_OutletOtherVolumeId;
        New_OutletVisitDate = theOutletData.outlet.New_OutletVisitDate;
        New_OutletCheckInTime = theOutletData.outlet.New_OutletCheckInTime;
        New_OutletCheckOutTime = theOutletData.outlet.New_OutletCheckOutTime;
        New_OutletGPSLattIn = theOutletData.outlet.New_OutletGPSLattIn;
        New_OutletGPSLattOut = theOutletData.outlet.New_OutletGPSLattOut;
        New_OutletGPSLongIn = theOutletData.outlet.New_OutletGPSLongIn;
        New_OutletGPSLongInOut = theOutletData.outlet.New_OutletGPSLongInOut;
        New_OutletDriverId = theOutletData.outlet.New_OutletDriverId;
        New_OutletZoneId = theOutletData.outlet.New_OutletZoneId;
        New_OutletSequence = theOutletData.outlet.New_OutletSequence;
        // The review arguments are stored only after the whole outlet copy, so if that copy
        // throws, the constructor fails as a whole and no partly filled object reaches the caller.
        this.state = state;
        this.reviewerName = reviewerName;
        this.ssvComment = ssvComment;
        this.tdaComment = tdaComment;
        this.reviewDate = reviewDate;
        this.confirmationId = confirmationId;
        this.pendingId = pendingId;
    }

    /**
     * Satisfies IdentifierInterface by returning the stored row id unchanged, which is 0 for an
     * object whose id was never set.
     */
    @Override
    public int getId()
    {
        return id;
    }

    /**
     * Builds a review summary and ignores every outlet field: reviewer name always, each comment
     * only when present, then the formatted review date, with each part but the last ending in
     * "\r\n\n". For example, reviewerName "R1", an empty ssvComment and tdaComment "ok" give
     * "Reviewer Name: R1\r\n\nTDA Comment: ok\r\n\nReview Date: " followed by the formatted date.
     */
    @Override
    public String toString()
    {
        String result = "";
        // The reviewer name is added without an empty check, so a null name appears as the text
        // "null" and an empty one leaves just the label.
        result += "Reviewer Name: " + reviewerName + "\r\n\n";
        // TextUtils.isEmpty is true for both null and "", so a missing SSV comment is left out
        // entirely rather than shown as "null" or a bare label.
        if(!TextUtils.isEmpty(ssvComment))
            result += "SSV Comment: " + ssvComment + "\r\n\n";
        // The TDA comment follows the same rule and, when both are present, always comes after the
        // SSV line.
        if(!TextUtils.isEmpty(tdaComment))
            result += "TDA Comment: " + tdaComment + "\r\n\n";
        // No line break follows the date; reviewDate is passed to
        // GlobalStatics.formatJodaTimeString as stored, so its expected format and null handling
        // are decided there.
        result += "Review Date: " + GlobalStatics.formatJodaTimeString(reviewDate);
        return result;
    }
}
