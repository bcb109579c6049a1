/*
 * Flat record of one surveyed outlet: visit date and check-in/out times, location ids, owner and
 * contact details, channel and classification ids, one volume id per company, and GPS readings.
 * SentData carries one instance, and NewOutletConfirmation extends it without adding anything. All
 * fields are public with no validation or defaults beyond Java's own.
 */
package com.quatatra.jti.app.census.models.connection;

public class Outlet {

    /**
     * Dates and times are kept as plain strings, and no format is enforced here.
     */
    public String New_OutletCheckInTime;
    public String New_OutletVisitDate;
    public String New_OutletCheckOutTime;
    /**
     * Two identifiers exist: New_ID is an int, and New_OutletId is a String.
     */
    public int New_ID;
    public String New_OutletId;
    public int New_OutletZoneId;
    public String New_OutletName;
    public String New_OutletStreet;
    public String New_OutletLandmark;
    /**
     * Reference ids are primitive ints, so an unset id reads 0 and cannot be told apart from a
     * real id of 0.
     */
    public int New_OutletGovernorateId;
    public int New_OutletCityOrVillageId;
    public int New_OutletDistrictId;
    public int New_OutletDriverId;
    public int New_OutletSharingWayId;
    public boolean New_OutletDataSharingPossibility;
    public String New_OutletOwnerName;
    public String New_OutletContactPersonName;
    public String New_OutletContactPersonMobileNumber;
    public String New_OutletContactPersonJobTitle;

    public int New_OutletChannelId;
    public int New_OutletSubChannelId;

    public String New_OutletLandLineFixedPhoneNumber;
    public int New_OutletAreaCategoryId;
    /**
     * The six per-company volume ids line up one-to-one with the six Companies constants: BAT,
     * JTI, IMP, PMI, Regie and Other.
     */
    public int New_OutletBATVolumeId;
    public int New_OutletJTIVolumeId;
    public int New_OutletIMPVolumeId;
    public int New_OutletPMIVolumeId;
    public int New_OutletRegieVolumeId;
    public int New_OutletOtherVolumeId;
    public int New_OutletNumberOfUnits;
    public int New_OutletDatabyId;
    public int New_OutletDecisionMakerId;
    public int New_OutletEstablishementYearId;
    public int New_OutletStoreloactionAId;
    public int New_OutletStoreloactionBId;
    /**
     * GPS readings are strings, so no numeric parsing or range check happens in this class.
     */
    public String New_OutletGPSLongInOut;
    public String New_OutletGPSLongIn;
    public String New_OutletGPSLattIn;
    public String New_OutletGPSLattOut;
    public boolean New_OutletCompaniesAndBrands;
    public boolean New_OutletWeeklySalesVolumeRefusedToAnswer;
    public int New_OutletCompaniesVolumeId;
    public int New_OutletBrandingId;

    public boolean New_OutletExclusivityInVisibility;
    public int New_OutletClassificationPerTMR;
    public int New_OutletClassificationPerSalesVolume;
    public boolean New_OutletTobaccoHandling;

    public int New_OutletNumberOfCheckoutId;
    public boolean New_OutletChain;
    public String New_OutletChainName;
    public int New_OutletDataTypeId;
    public int New_OutletCheckoutTypeId;
    public boolean New_OutletContracted;
    public int New_OutletCompanyOfExclusivity;
    public int New_OutletPurshaseSourceId;
    public String New_OutletNameTheSourceOfPurshase;
    /**
     * Both are ints and default to 0 when they are not filled.
     */
    public int New_OutletSequence;
    public int New_OutletPreviousOutletId;

}
