/*
 * Flat outlet record made only of public fields: text contact and address details, an active flag,
 * a sequence, a state number, and many int fields named after lookup tables such as class,
 * district, governorate, city or village, number of checkout and POSM company. Nothing in the
 * class checks that any of these ids exists, and any id left unset reads 0. toString writes every
 * field in declaration order.
 */
package com.quatatra.jti.app.census.models.datebase;

public class tbOutlet {
    /**
     * The outlet's own number. Nothing here ties it to another table's key.
     */
    public int NewOutletId;
    public String NewOutletName;
    public String NewOutletOwnerName;
    public String NewOutletPhone;
    public String NewOutletCellPhone;
    public String NewOutletAddress;
    public int NewOutletCategoryId;
    /**
     * Stored as free text rather than an id, even though tbSupplier keys suppliers by an int
     * SupplierId.
     */
    public String NewOutletSupplier;
    /**
     * No constructor is declared, so Active starts false and every int starts at 0.
     */
    public boolean Active;
    public int NewOutletZoneId;
    /**
     * Plain int with no range enforced here.
     */
    public int NewOutletSequence;
    public int NewOutletClassId;
    public int NewOutletAreaCategoryId;
    public int NewOutletBrandingId;
    public int NewOutletChannelId;
    public int NewOutletCheckoutTypeId;
    public int NewOutletCityOrVillageId;
    public int NewOutletCompaniesVolumeId;
    public int NewOutletDatabyId;
    public int NewOutletDataTypeId;
    public int NewOutletDecisionMakerId;
    public int NewOutletDistrictId;
    public int NewOutletEstablishementYearId;
    public int NewOutletGovernorateId;
    /**
     * Named after tbGovernorateDriverChecked, whose own key is the int Id. Nothing here enforces
     * that link.
     */
    public int NewOutletGovernorateDriverCheckedId;
    /**
     * Named after tbNumberOfCheckout, whose getId returns its int id while its label lives in the
     * String Number.
     */
    public int NewOutletNumberOfCheckoutId;
    public int NewOutletPurshaseSourceId;
    public int NewOutletSharingWayId;
    public int NewOutletStoreloactionBId;
    public int NewOutletStoreloactionAId;
    public int NewOutletSubChannelId;
    public int NewOutletWeeklySalesVolumeId;
    public int NewOutletPOSMCompanyId;

    /**
     * Plain int with no values defined in this class. An unset record holds 0.
     */
    public int NewOutletState;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers and booleans are not, so a null
        // name prints as NewOutletName='null'.
        return "tbOutlet{" +
                "NewOutletId=" + NewOutletId +
                ", NewOutletName='" + NewOutletName + '\'' +
                ", NewOutletOwnerName='" + NewOutletOwnerName + '\'' +
                ", NewOutletPhone='" + NewOutletPhone + '\'' +
                ", NewOutletCellPhone='" + NewOutletCellPhone + '\'' +
                ", NewOutletAddress='" + NewOutletAddress + '\'' +
                ", NewOutletCategoryId=" + NewOutletCategoryId +
                ", NewOutletSupplier='" + NewOutletSupplier + '\'' +
                ", Active=" + Active +
                ", NewOutletZoneId=" + NewOutletZoneId +
                ", NewOutletSequence=" + NewOutletSequence +
                ", NewOutletClassId=" + NewOutletClassId +
                ", NewOutletAreaCategoryId=" + NewOutletAreaCategoryId +
                ", NewOutletBrandingId=" + NewOutletBrandingId +
                ", NewOutletChannelId=" + NewOutletChannelId +
                ", NewOutletCheckoutTypeId=" + NewOutletCheckoutTypeId +
                ", NewOutletCityOrVillageId=" + NewOutletCityOrVillageId +
                ", NewOutletCompaniesVolumeId=" + NewOutletCompaniesVolumeId +
                ", NewOutletDatabyId=" + NewOutletDatabyId +
                ", NewOutletDataTypeId=" + NewOutletDataTypeId +
                ", NewOutletDecisionMakerId=" + NewOutletDecisionMakerId +
                ", NewOutletDistrictId=" + NewOutletDistrictId +
                ", NewOutletEstablishementYearId=" + NewOutletEstablishementYearId +
                ", NewOutletGovernorateId=" + NewOutletGovernorateId +
                ", NewOutletGovernorateDriverCheckedId=" + NewOutletGovernorateDriverCheckedId +
                ", NewOutletNumberOfCheckoutId=" + NewOutletNumberOfCheckoutId +
                ", NewOutletPurshaseSourceId=" + NewOutletPurshaseSourceId +
                ", NewOutletSharingWayId=" + NewOutletSharingWayId +
                ", NewOutletStoreloactionBId=" + NewOutletStoreloactionBId +
                ", NewOutletStoreloactionAId=" + NewOutletStoreloactionAId +
                ", NewOutletSubChannelId=" + NewOutletSubChannelId +
                ", NewOutletWeeklySalesVolumeId=" + NewOutletWeeklySalesVolumeId +
                ", NewOutletPOSMCompanyId=" + NewOutletPOSMCompanyId +
                ", NewOutletState" + NewOutletState +
                '}';
    }
}
