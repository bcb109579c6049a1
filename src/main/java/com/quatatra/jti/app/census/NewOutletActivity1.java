/*
 * Shows a form that records a new outlet on a driver's route, or edits a reviewed outlet when an
 * entity id is passed, and saves the result to the local database. onCreate binds the views and
 * fills the spinners from the synced UiData reference data. It then hides the form until
 * GpsManager returns a first location, which becomes the check-in position. Governorate, district
 * and city spinners cascade through nested selection listeners, and several checkboxes enable or
 * disable the fields that depend on them. On save, the text fields and the rating are validated
 * and a SentData holding an Outlet and its POSM entries is built; after a second GPS wait for the
 * check-out location, the outlet, its POSM rows and a pending rating are inserted and the screen
 * finishes.
 */
package com.quatatra.jti.app.census;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.census.models.Companies;
import com.quatatra.jti.app.census.models.IdentifierInterface;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.CompanyPosm;
import com.quatatra.jti.app.census.models.connection.NewOutletData;
import com.quatatra.jti.app.census.models.connection.Outlet;
import com.quatatra.jti.app.census.models.connection.SentData;
import com.quatatra.jti.app.census.models.datebase.UiData;
import com.quatatra.jti.app.census.models.datebase.phase1.tbSubChannel;
import com.quatatra.jti.app.census.models.datebase.tbCityOrVillage;
import com.quatatra.jti.app.census.models.datebase.tbDistrict;
import com.quatatra.jti.app.census.models.datebase.tbPOSMCompany;
import com.quatatra.jti.app.census.models.datebase.tblPendingOutletRating;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.utils.DateUtils;
import com.quatatra.jti.app.census.utils.SharedPreferenceUtils;
import com.quatatra.jti.app.census.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class NewOutletActivity1 extends AppCompatActivity {

    /**
     * Delay in milliseconds (3000) used twice: before the first location poll in onCreate, and
     * between pressing save and reading the check-out location in saveUI.
     */
    public static final int GPS_WORM_UP = 3000;
    public static final String TAG = NewOutletActivity1.class.getSimpleName();

    /**
     * Stays true from creation until the city spinner first reports a selection. While it is true,
     * the district and city selection listeners restore the positions saved in
     * SharedPreferenceUtils, so a new form opens on the area used last time; afterwards a user's
     * choice of governorate or district no longer restores anything.
     */
    boolean isSpinnerLoading = true;

    /**
     * Opens the form for a brand new outlet; only the user is passed, under the EXTRA_USER key
     * that onCreate reads back through UserSession.getUser.
     */
    static public void start(Context context, UserSession user) {
        Intent intent = new Intent(context, NewOutletActivity1.class);
        intent.putExtra("EXTRA_USER", user);
        context.startActivity(intent);
    }

    /**
     * Opens the form in edit mode: the "__id" extra is the New_OutletId of a tblReviewedOutlet
     * row, which loadEntityData reads into the widgets and storeData deletes after the edited
     * outlet is saved.
     */
    static public void start(Context context, UserSession user, String _entityId) {
        Intent intent = new Intent(context, NewOutletActivity1.class);
        intent.putExtra("EXTRA_USER", user);
        intent.putExtra("__id", _entityId);
        context.startActivity(intent);
    }

    /**
     * the user who logged in
     */
    private UserSession mUser;
    /**
     * the starting date activity
     */
    private Date mInDate;

    /**
     * the core that has all entity names
     */
    private NewOutletData mOutletData;

    /**
     * The progress bar is shown while every direct child of mMainContainer is hidden, first during
     * the GPS warm-up and again while saving. InitToFirstScreen shows the children before it hides
     * the bar, so the bar ends up hidden even if it is itself one of those children.
     */
    private View mWaitingProgressbar;
    private RelativeLayout mMainContainer;

    //############## GPS VARIABLE

    private GpsManager mGpsManager;
    /**
     * Check-in location taken by the polling runnable in onCreate; the form stays hidden until it
     * is non-null, and saveUI copies it into the GPS-in fields.
     */
    private Location mStartLocation;


    private Spinner mAreaCategorySpinner;
    private Spinner mBatVolumeSpinner;
    private Spinner mBrandingSpinner;
    private CheckBox mChainCheckBox;
    private EditText mChainNameEditText;
    private Spinner mChannelSpinner;
    private Spinner mCheckoutNumberSpinner;
    private Spinner mCheckoutTypeSpinner;
    private Spinner mCitySpinner;
    private Spinner mClassPerTmrSpinner;
    private Spinner mCompanyOfExclusivitySpinner;
    private EditText mContactPersonJobEditText;
    private EditText mContactPersonMobileEditText;
    private EditText mContactPersonNameEditText;
    private CheckBox mContractedCheckBox;
    private Spinner mDataBySpinner;
    private Spinner mDateTypeSpinner;
    private Spinner mDecisionMakerSpinner;
    private Spinner mDistrictSpinner;
    private Spinner mEstablishYearSpinner;
    private CheckBox mExclusivityVisibilityCheckBox;
    private Spinner mGovernateSpinner;
    private Button mIMBButton;
    private Spinner mImpVolumeSpinner;
    private Button mJtiButton;
    private Button mBATButton;
    private Spinner mJtiVolumeSpinner;
    private EditText mLandLineNumberEditText;
    private EditText mLandmarkEditText;
    private Spinner mLocationASpinner;
    private Spinner mLocationBSpinner;
    private Button mOtherButton;
    private Spinner mOtherVolumeSpinner;
    private EditText mOutletNameEditText;
    private EditText mOutletStreetEditText;
    private EditText mOwnerNameEditText;
    private Button mPMIButton;
    private Spinner mPmiVolumeSpinner;
    private EditText mPreviousOutletEditText;
    private Spinner mPurchaseSourceSpinner;
    private CheckBox mRefusedToAnswerCheckBox;
    private Button mRegButton;
    private Spinner mRegieVolumeSpinner;
    private Spinner mSalesVolumeSpinner;
    private Button mSaveButton;
    private CheckBox mSharingCheckBox;
    private Spinner mSharingWaySpinner;
    private Spinner mSubChannelSpinner;
    private CheckBox mTebaccoHandlingCheckBox;
    private EditText mUnitsEditText;

    /**
     * Filtered subsets of the reference arrays that back the district, city and sub-channel
     * adapters. getIdFromSpinner indexes them by spinner position, so each must be the very list
     * handed to its adapter; they are rebuilt whenever the parent spinner changes.
     */
    private List<tbCityOrVillage> mShownCityList;
    private List<tbDistrict> mShownDistrictList;
    private List<tbSubChannel> mShownSubChannelList;

    // Autocomplete
    private AutoCompleteTextView mSourceOfPurchaseAutoComplete;

    /**
     * Empty for a new outlet. It can become null when the intent carries no "__id" extra, which is
     * why every check on it goes through TextUtils.isEmpty, where null and "" behave the same.
     */
    private String _entityId = "";

    /**
     * POSM entries gathered from PosmDialog for all companies at once; startDialog replaces only
     * the entries of the company being edited. Clearing the units field replaces the list with an
     * empty one, and saveUI stamps the outlet id on each entry.
     */
    private List<CompanyPosm> mPosmCompany = new ArrayList<>();
    /**
     * Rating field. It must hold a float from 0 to 3 inclusive to pass validateRating, and its raw
     * text is also stored in the pending rating row and reloaded from tmrRating in edit mode.
     */
    private EditText outlet_tb_rate;


    @Override
    protected void onStart() {
        super.onStart();
        // Depends on mGpsManager having been created in onCreate. When onCreate finishes early
        // because no sync data exists, Android skips onStart and onStop for that activity, so
        // neither runs with a null manager.
        mGpsManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGpsManager.onStop();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newoutlet1);

        // Read first, because getSequence and saveUI both need the driver id taken from this
        // session.
        mUser = UserSession.getUser(getIntent());
        setUI();
        // The checkbox is ticked before populatingUI attaches its listener, so
        // disableAfterTebaccoHandling does not run here and the tobacco-dependent widgets keep the
        // enabled state from the layout.
        mTebaccoHandlingCheckBox.setChecked(true);

        try {
            // With the new-outlet start method, getExtras exists but holds no "__id", so getString
            // returns null and no exception occurs. The catch only handles the case of no extras
            // bundle at all.
            _entityId = getIntent().getExtras().getString("__id");
        } catch (Exception ec) {
            Log.d("Outlet", "No _entityId bundled!");
        }

        // Run at creation so that its error dialogs (visual or rental route, or no outlet position
        // available) appear before the user fills the form; saveUI calls it again to get the value
        // it stores.
        getSequence();
        //############ load data needed from database
        List<UiData> data = new DbHandler(this).selectTable(UiData.class);

        // If no data exists, ask to sync first and close this screen
        if (data.isEmpty()) {
            Toast.makeText(this, "Sync first", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Only the first UiData row is used; it holds every reference table (governorates,
            // districts, channels, volumes and so on) that populatingUI turns into adapters.
            mOutletData = data.get(0).getDate();
            populatingUI();
            // The form-open time, formatted later as the check-in time, while the check-out time
            // is taken when save is pressed.
            mInDate = new Date();
            mGpsManager = new GpsManager(this);
            allMainChildrenVisibility(View.GONE);
            mWaitingProgressbar.setVisibility(View.VISIBLE);
            // Polls GpsManager until a location exists. The first poll runs after 3000 ms and each
            // failed poll re-posts itself after 1500 ms. The toast appears on every second failure
            // only: the poll at 3.0 s shows nothing, the one at 4.5 s shows it, the one at 6.0 s
            // shows nothing, and so on, because show flips after each miss.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                boolean show = false;

                @Override
                public void run() {
                    // Once the form is left there is nothing to wait for.
                    if (isFinishing())
                        return;
                    mStartLocation = mGpsManager.getLocation();
                    if (mStartLocation == null) {
                        handler.postDelayed(this, 1500);
                        if (show) {
                            Toast.makeText(getApplicationContext(), "Obtaining GPS coordinate", Toast.LENGTH_SHORT).show();
                        }
                        show = !show;
                    } else {
                        // Reached only once a start location exists, so a form that is visible
                        // always has mStartLocation set.
                        InitToFirstScreen();
                    }
                }
            }, GPS_WORM_UP);


            // Each company button opens the POSM dialog for its company id. The buttons are
            // enabled only while the units field has text; see the watcher in populatingUI.
            mJtiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.JTI.value);
                }
            });
            mPMIButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.PMI.value);
                }
            });
            mBATButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.BAT.value);
                }
            });
            mIMBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.IMP.value);
                }
            });
            mRegButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.REGIE.value);
                }
            });
            mOtherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog(view, Companies.OTHER.value);
                }
            });

            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButton();
                }
            });

            // Must come after populatingUI, because selectIdFromSpinner searches the adapters that
            // populatingUI attaches; with an empty entity id it does nothing.
            loadEntityData();
        }
    }

    private void loadEntityData() {

        if (!TextUtils.isEmpty(_entityId)) {

            try {


                DbHandler db = new DbHandler(this);
                // Looks up the reviewed outlet by its New_OutletId column. Only the first matching
                // row is used, and a null or empty result leaves the form as populatingUI set it.
                List<tblReviewedOutlet> outletList = db.selectTable(tblReviewedOutlet.class, new String[]{"New_OutletId"}, new String[]{String.valueOf(_entityId)});
                if (outletList != null && !outletList.isEmpty()) {

                    tblReviewedOutlet reviewedOutlet = outletList.get(0);

                    // The stored rating is written here and then overwritten by
                    // reviewedOutlet.tmrRating at the end of this block, so the text the field
                    // finally shows is tmrRating.
                    outlet_tb_rate.setText(db.getOutletRating(reviewedOutlet.New_OutletId));


                    mOutletNameEditText.setText(reviewedOutlet.New_OutletName);
                    mOutletStreetEditText.setText(reviewedOutlet.New_OutletStreet);
                    mContractedCheckBox.setChecked(reviewedOutlet.New_OutletContracted);
                    // -1 is the marker saveUI writes for an empty previous-outlet field, so it is
                    // turned back into an empty field here. For example, 42 is shown as "42" and
                    // -1 as "".
                    mPreviousOutletEditText.setText((reviewedOutlet.New_OutletPreviousOutletId == -1) ? "" : String.valueOf(reviewedOutlet.New_OutletPreviousOutletId));
                    mTebaccoHandlingCheckBox.setChecked(reviewedOutlet.New_OutletTobaccoHandling);
                    // Spinners are matched by entity id, not by position. An id that is absent
                    // from the adapter (such as -1 for a field left out) leaves that spinner on
                    // its current item.
                    selectIdFromSpinner(mGovernateSpinner, reviewedOutlet.New_OutletGovernorateId);
                    selectIdFromSpinner(mDistrictSpinner, reviewedOutlet.New_OutletDistrictId);
                    selectIdFromSpinner(mCitySpinner, reviewedOutlet.New_OutletCityOrVillageId);

                    mLandmarkEditText.setText(reviewedOutlet.New_OutletLandmark);

                    selectIdFromSpinner(mLocationASpinner, reviewedOutlet.New_OutletStoreloactionAId);
                    selectIdFromSpinner(mLocationBSpinner, reviewedOutlet.New_OutletStoreloactionBId);
                    selectIdFromSpinner(mAreaCategorySpinner, reviewedOutlet.New_OutletAreaCategoryId);

                    mLandLineNumberEditText.setText(reviewedOutlet.New_OutletLandLineFixedPhoneNumber);
                    mOwnerNameEditText.setText(reviewedOutlet.New_OutletOwnerName);

                    mContactPersonNameEditText.setText(reviewedOutlet.New_OutletContactPersonName);
                    mContactPersonJobEditText.setText(reviewedOutlet.New_OutletContactPersonJobTitle);

                    mContactPersonMobileEditText.setText(reviewedOutlet.New_OutletContactPersonMobileNumber);

                    selectIdFromSpinner(mDecisionMakerSpinner, reviewedOutlet.New_OutletDecisionMakerId);
                    selectIdFromSpinner(mEstablishYearSpinner, reviewedOutlet.New_OutletEstablishementYearId);
                    selectIdFromSpinner(mChannelSpinner, reviewedOutlet.New_OutletChannelId);

                    selectIdFromSpinner(mSubChannelSpinner, reviewedOutlet.New_OutletSubChannelId);

                    mChainCheckBox.setChecked(reviewedOutlet.New_OutletChain);
                    mChainNameEditText.setText(reviewedOutlet.New_OutletChainName);

                    selectIdFromSpinner(mCheckoutNumberSpinner, reviewedOutlet.New_OutletNumberOfCheckoutId);
                    selectIdFromSpinner(mCheckoutTypeSpinner, reviewedOutlet.New_OutletCheckoutTypeId);

                    mSharingCheckBox.setChecked(reviewedOutlet.New_OutletDataSharingPossibility);

                    selectIdFromSpinner(mDateTypeSpinner, reviewedOutlet.New_OutletDataTypeId);
                    selectIdFromSpinner(mDataBySpinner, reviewedOutlet.New_OutletDatabyId);
                    selectIdFromSpinner(mSharingWaySpinner, reviewedOutlet.New_OutletSharingWayId);

                    selectIdFromSpinner(mPurchaseSourceSpinner, reviewedOutlet.New_OutletPurshaseSourceId);
                    mSourceOfPurchaseAutoComplete.setText(reviewedOutlet.New_OutletNameTheSourceOfPurshase);

                    mRefusedToAnswerCheckBox.setChecked(reviewedOutlet.New_OutletWeeklySalesVolumeRefusedToAnswer);

                    selectIdFromSpinner(mSalesVolumeSpinner, reviewedOutlet.New_OutletClassificationPerSalesVolume);

                    selectIdFromSpinner(mClassPerTmrSpinner, reviewedOutlet.New_OutletClassificationPerTMR);

                    selectIdFromSpinner(mCompanyOfExclusivitySpinner, reviewedOutlet.New_OutletCompanyOfExclusivity);
                    selectIdFromSpinner(mBrandingSpinner, reviewedOutlet.New_OutletBrandingId);

                    mExclusivityVisibilityCheckBox.setChecked(reviewedOutlet.New_OutletExclusivityInVisibility);

                    mUnitsEditText.setText(String.valueOf(reviewedOutlet.New_OutletNumberOfUnits));

                    selectIdFromSpinner(mJtiVolumeSpinner, reviewedOutlet.New_OutletJTIVolumeId);
                    selectIdFromSpinner(mPmiVolumeSpinner, reviewedOutlet.New_OutletPMIVolumeId);
                    selectIdFromSpinner(mBatVolumeSpinner, reviewedOutlet.New_OutletBATVolumeId);
                    selectIdFromSpinner(mImpVolumeSpinner, reviewedOutlet.New_OutletIMPVolumeId);
                    selectIdFromSpinner(mRegieVolumeSpinner, reviewedOutlet.New_OutletRegieVolumeId);
                    selectIdFromSpinner(mOtherVolumeSpinner, reviewedOutlet.New_OutletOtherVolumeId);

                    // Copying the reviewed outlet's zone into the shared NewOutletData means
                    // saveUI writes this zone back to the edited outlet instead of the synced
                    // default.
                    mOutletData.ZoneId = reviewedOutlet.New_OutletZoneId;

                    outlet_tb_rate.setText(reviewedOutlet.tmrRating);
                }

            } catch (Exception ec) {
                // Any failure while filling the widgets (a missing column value, a cast in
                // selectIdFromSpinner, a null field passed to setText) stops the remaining
                // assignments and is only logged, so a partly filled form is possible.
                Log.d(NewOutletActivity1.class.getSimpleName(), "Loading entity id failed!");
            }
        }
    }

    /**
     * Selects the item with the stored id; the adapters hold the entities themselves. With no such
     * item the selection is left as it is, and a failed lookup is only logged.
     */
    private void selectIdFromSpinner(Spinner spinner, int id) {

        try {
            // Scans every item without stopping, so if two items share the id the later one stays
            // selected. A ClassCastException from items that do not implement IdentifierInterface
            // lands in the catch below.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (((IdentifierInterface) spinner.getItemAtPosition(i)).getId() == id) {
                    spinner.setSelection(i);
                }
            }
        } catch (Exception ec) {
            Log.d("selectIdFromSpinner", ec.getMessage());
        }

    }

    /**
     * Passes the dialog only this company's existing entries, so reopening a company's dialog
     * shows what was chosen before. The dialog's buttons then replace or remove exactly that
     * company's entries in mPosmCompany.
     */
    private void startDialog(final View view, final int companyId) {
        List<CompanyPosm> objects = new ArrayList<>();
        Iterator<CompanyPosm> iterator = mPosmCompany.iterator();
        while (iterator.hasNext()) {
            CompanyPosm companyPosm = iterator.next();
            if (companyPosm.CompanyOutletPOSMCompanyId == companyId) {
                objects.add(companyPosm);
            }
        }
        // getCompany narrows the POSM reference table to rows whose CompanyId matches, so the
        // dialog offers only this company's items.
        final PosmDialog posmDialog = PosmDialog.newInstance(getCompany(mOutletData.tbPOSMCompany, companyId), objects);
        posmDialog.setListener(new PosmDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(List<CompanyPosm> result) {
                // Removing before adding keeps each company's entries from piling up. Confirming
                // twice with two items leaves two entries, not four.
                deleteCompanyItems();
                mPosmCompany.addAll(result);
                posmDialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick() {
                // Cancelling also clears this company's previous entries rather than keeping them.
                deleteCompanyItems();
                posmDialog.dismiss();
            }

            private void deleteCompanyItems() {
                Iterator<CompanyPosm> iterator = mPosmCompany.iterator();
                while (iterator.hasNext()) {
                    CompanyPosm companyPosm = iterator.next();
                    if (companyPosm.CompanyOutletPOSMCompanyId == companyId) {
                        iterator.remove();
                    }
                }
            }
        });
        posmDialog.show(getFragmentManager(), "PosmDialog");
    }

    /**
     * Linear filter over the POSM reference array; it returns an empty list, never null, when no
     * row has the company id.
     */
    List<tbPOSMCompany> getCompany(tbPOSMCompany[] companies, int companyId) {
        List<tbPOSMCompany> output = new ArrayList<>();
        for (tbPOSMCompany company : companies) {
            if (company.CompanyId == companyId) {
                output.add(company);
            }
        }
        return output;
    }

    /**
     * Text fields are checked before the rating, and saveUI runs only when both checks pass; each
     * failing check shows its own toast.
     */
    void onButton() {
        if (validateEditText()) {
            if (validateRating()) {
                saveUI();
            }
        }
    }

    /**
     * Returns false with "Rating is required" for empty text. Text that does not parse as a float,
     * or that parses outside 0..3, makes the catch show the range toast. For example "2.5" passes,
     * while "0" also passes, and "4" or "abc" fail.
     */
    private boolean validateRating() {


        try {

            String outletTbRate = getTextFromEditText(outlet_tb_rate, false);

            if (TextUtils.isEmpty(outletTbRate)) {
                Toast.makeText(this, "Rating is required", Toast.LENGTH_SHORT).show();
                return false;
            }

            float rating = Float.parseFloat(outletTbRate);
            if (rating > 3 || rating < 0) {
                // Throws the empty-field IllegalArgumentException only to reach the catch below,
                // which shows the range message for out-of-range values and parse errors alike.
                throwEmptyFieldException();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Rating must fall between 1-3", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Will make all main children of RelateiveLayout (mMainContainer)
     * have their visibility passed in the {@param visibility} value
     *
     * @param visibility View.VISIBLE, View.GONE or View.INVISIBLE
     */
    private void allMainChildrenVisibility(int visibility) {
        // Only direct children of mMainContainer are changed; views nested inside them keep their
        // own visibility.
        for (int i = 0; i < mMainContainer.getChildCount(); i++) {
            mMainContainer.getChildAt(i).setVisibility(visibility);
        }

    }

    /**
     * Show the main screen and hide the progress bar
     */
    private void InitToFirstScreen() {
        // Ends the GPS warm-up wait by revealing the form.
        allMainChildrenVisibility(View.VISIBLE);
        mWaitingProgressbar.setVisibility(View.GONE);
    }

    /**
     * Main method that save the entity
     * First it collects all info, then after a short delay for the out GPS value
     * it stores the data in the database and finishes this activity.
     */
    void saveUI() {
        // Hide the UI and show the waiting progress bar while saving

        allMainChildrenVisibility(View.GONE);
        // The form stays hidden from here on; the delayed runnable at the end finishes the
        // activity once the data is stored.
        mWaitingProgressbar.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(this);
        final SentData sentData = new SentData();
        final Outlet outlet = new Outlet();
        sentData.outlet = outlet;

        // A random int New_ID and a UUID New_OutletId are assigned here. The UUID links the POSM
        // entries to the outlet, and New_ID is the key given to the pending rating row in
        // storeData.
        if (TextUtils.isEmpty(_entityId) || TextUtils.isEmpty(outlet.New_OutletId)) {
            outlet.New_ID = new Random().nextInt();
            outlet.New_OutletId = UUID.randomUUID().toString();
        }

        outlet.New_OutletName = getTextFromEditText(mOutletNameEditText, false);
        outlet.New_OutletStreet = getTextFromEditText(mOutletStreetEditText, false);
        outlet.New_OutletContracted = mContractedCheckBox.isChecked();
        String previousOutletText = getTextFromEditText(mPreviousOutletEditText, false);
        // Empty text becomes -1, the same marker loadEntityData turns back into an empty field;
        // non-empty text is parsed as an int.
        outlet.New_OutletPreviousOutletId = previousOutletText.isEmpty() ? -1 : Integer.parseInt(previousOutletText);
        outlet.New_OutletTobaccoHandling = mTebaccoHandlingCheckBox.isChecked();
        // Fixed reference arrays are indexed by spinner position, but district and city use the
        // filtered shown lists, because their adapters were built from those lists and not from
        // the full tables.
        outlet.New_OutletGovernorateId = getIdFromSpinner(mGovernateSpinner, mOutletData.tbGovernorate);
        outlet.New_OutletDistrictId = getIdFromSpinner(mDistrictSpinner, mShownDistrictList);
        outlet.New_OutletCityOrVillageId = getIdFromSpinner(mCitySpinner, mShownCityList);
        outlet.New_OutletLandmark = getTextFromEditText(mLandmarkEditText, false);
        outlet.New_OutletStoreloactionAId = getIdFromSpinner(mLocationASpinner, mOutletData.tbStoreloactionA);
        outlet.New_OutletStoreloactionBId = getIdFromSpinner(mLocationBSpinner, mOutletData.tbStoreloactionB);
        outlet.New_OutletAreaCategoryId = getIdFromSpinner(mAreaCategorySpinner, mOutletData.tbAreaCategory);

        // Only tobacco-handling outlets carry contact, channel, volume and POSM data. The else
        // branch overwrites every such field with null, -1, false or 0 so that values left in
        // disabled widgets are not saved.
        if (mTebaccoHandlingCheckBox.isChecked()) {

            outlet.New_OutletLandLineFixedPhoneNumber = getTextFromEditText(mLandLineNumberEditText, false);
            outlet.New_OutletOwnerName = getTextFromEditText(mOwnerNameEditText, false);
            outlet.New_OutletContactPersonName = getTextFromEditText(mContactPersonNameEditText, false);
            outlet.New_OutletContactPersonJobTitle = getTextFromEditText(mContactPersonJobEditText, false);
            outlet.New_OutletContactPersonMobileNumber = getTextFromEditText(mContactPersonMobileEditText, false);
            outlet.New_OutletDecisionMakerId = getIdFromSpinner(mDecisionMakerSpinner, mOutletData.tbDecisionMaker);
            outlet.New_OutletEstablishementYearId = getIdFromSpinner(mEstablishYearSpinner, mOutletData.tbEstablishementYear);
            outlet.New_OutletChannelId = getIdFromSpinner(mChannelSpinner, mOutletData.tbChannel);

            outlet.New_OutletSubChannelId = getIdFromSpinner(mSubChannelSpinner, mShownSubChannelList);

            outlet.New_OutletChain = mChainCheckBox.isChecked();
            // Without a chain, the chain name is not read and keeps whatever default the new
            // Outlet has.
            if (mChainCheckBox.isChecked()) {
                outlet.New_OutletChainName = getTextFromEditText(mChainNameEditText, false);
            }
            outlet.New_OutletNumberOfCheckoutId = getIdFromSpinner(mCheckoutNumberSpinner, mOutletData.tbNumberOfCheckout);
            outlet.New_OutletCheckoutTypeId = getIdFromSpinner(mCheckoutTypeSpinner, mOutletData.tbCheckoutType);
            outlet.New_OutletDataSharingPossibility = mSharingCheckBox.isChecked();
            if (mSharingCheckBox.isChecked()) {
                outlet.New_OutletDataTypeId = getIdFromSpinner(mDateTypeSpinner, mOutletData.tbDataType);
                outlet.New_OutletDatabyId = getIdFromSpinner(mDataBySpinner, mOutletData.tbDataby);
                outlet.New_OutletSharingWayId = getIdFromSpinner(mSharingWaySpinner, mOutletData.tbSharingWay);
            } else {
                // With sharing off, all three sharing ids get the -1 marker instead of whatever
                // their disabled spinners still show.
                outlet.New_OutletDataTypeId = outlet.New_OutletDatabyId = outlet.New_OutletSharingWayId = -1;
            }
            outlet.New_OutletPurshaseSourceId = getIdFromSpinner(mPurchaseSourceSpinner, mOutletData.tbPurshaseSource);
            outlet.New_OutletNameTheSourceOfPurshase = getTextFromEditText(mSourceOfPurchaseAutoComplete, false);

            outlet.New_OutletWeeklySalesVolumeRefusedToAnswer = mRefusedToAnswerCheckBox.isChecked();
            // A refusal to answer stores -1 for the sales-volume class, whatever the disabled
            // spinner shows.
            if (!mRefusedToAnswerCheckBox.isChecked()) {
                outlet.New_OutletClassificationPerSalesVolume = getIdFromSpinner(mSalesVolumeSpinner, mOutletData.tbWeeklySalesVolume);
            } else {
                outlet.New_OutletClassificationPerSalesVolume = -1;
            }

            outlet.New_OutletClassificationPerTMR = getIdFromSpinner(mClassPerTmrSpinner, mOutletData.tbClass);

            outlet.New_OutletCompanyOfExclusivity = getIdFromSpinner(mCompanyOfExclusivitySpinner, mOutletData.tbCompany);
            outlet.New_OutletBrandingId = getIdFromSpinner(mBrandingSpinner, mOutletData.tbBranding);

            outlet.New_OutletExclusivityInVisibility = mExclusivityVisibilityCheckBox.isChecked();

            String unitsText = getTextFromEditText(mUnitsEditText, false);
            // An empty units field counts as 0 units; other text is parsed as an int.
            outlet.New_OutletNumberOfUnits = unitsText.isEmpty() ? 0 : Integer.parseInt(unitsText);

            // All six company volume spinners share the one tbCompaniesVolume table, so each is
            // indexed against the same array.
            outlet.New_OutletJTIVolumeId = getIdFromSpinner(mJtiVolumeSpinner, mOutletData.tbCompaniesVolume);
            outlet.New_OutletPMIVolumeId = getIdFromSpinner(mPmiVolumeSpinner, mOutletData.tbCompaniesVolume);
            outlet.New_OutletBATVolumeId = getIdFromSpinner(mBatVolumeSpinner, mOutletData.tbCompaniesVolume);
            outlet.New_OutletIMPVolumeId = getIdFromSpinner(mImpVolumeSpinner, mOutletData.tbCompaniesVolume);
            outlet.New_OutletRegieVolumeId = getIdFromSpinner(mRegieVolumeSpinner, mOutletData.tbCompaniesVolume);
            outlet.New_OutletOtherVolumeId = getIdFromSpinner(mOtherVolumeSpinner, mOutletData.tbCompaniesVolume);

            // Every POSM entry gets the outlet's UUID here, because entries are built in the
            // dialog before the outlet id exists.
            for (CompanyPosm company : mPosmCompany) {
                company.CompanyOutletPOSMOutletId = outlet.New_OutletId;
            }

            sentData.CompanyPOSMs = mPosmCompany;
        } else {
            // A non-tobacco outlet is stored with all tobacco fields reset and an empty POSM list;
            // mPosmCompany itself is left untouched in memory.
            outlet.New_OutletLandLineFixedPhoneNumber = null;
            outlet.New_OutletOwnerName = null;
            outlet.New_OutletContactPersonName = null;
            outlet.New_OutletContactPersonJobTitle = null;
            outlet.New_OutletContactPersonMobileNumber = null;
            outlet.New_OutletDecisionMakerId = -1;
            outlet.New_OutletEstablishementYearId = -1;
            outlet.New_OutletChannelId = -1;
            outlet.New_OutletSubChannelId = -1;
            outlet.New_OutletChain = false;
            outlet.New_OutletChainName = null;
            outlet.New_OutletNumberOfCheckoutId = -1;
            outlet.New_OutletCheckoutTypeId = -1;
            outlet.New_OutletDataSharingPossibility = false;
            outlet.New_OutletDataTypeId = -1;
            outlet.New_OutletDatabyId = -1;
            outlet.New_OutletSharingWayId = -1;
            outlet.New_OutletPurshaseSourceId = -1;
            outlet.New_OutletNameTheSourceOfPurshase = null;
            outlet.New_OutletWeeklySalesVolumeRefusedToAnswer = false;
            outlet.New_OutletClassificationPerSalesVolume = -1;
            outlet.New_OutletClassificationPerTMR = -1;
            outlet.New_OutletCompanyOfExclusivity = -1;
            outlet.New_OutletBrandingId = -1;
            outlet.New_OutletExclusivityInVisibility = false;
            outlet.New_OutletNumberOfUnits = 0;
            outlet.New_OutletJTIVolumeId = -1;
            outlet.New_OutletPMIVolumeId = -1;
            outlet.New_OutletBATVolumeId = -1;
            outlet.New_OutletIMPVolumeId = -1;
            outlet.New_OutletRegieVolumeId = -1;
            outlet.New_OutletOtherVolumeId = -1;
            sentData.CompanyPOSMs = new ArrayList<>();
        }
        // Getting out Date and time format in which server accepts

        Date nowDate = new Date();
        // Visit date and check-out time come from the same instant; check-in time uses mInDate,
        // captured when the form was created.
        outlet.New_OutletVisitDate = DateUtils.getSimpleDateFormateAPI().format(nowDate);
        outlet.New_OutletCheckInTime = DateUtils.getSimpleDateFormateTime().format(mInDate);
        outlet.New_OutletCheckOutTime = DateUtils.getSimpleDateFormateTime().format(nowDate);
        // Then, Set GPS value
        if (mStartLocation != null) {
            // The GPS-in fields are set only when a start location exists; otherwise they keep the
            // Outlet defaults.
            outlet.New_OutletGPSLattIn = String.valueOf(mStartLocation.getLatitude());
            outlet.New_OutletGPSLongIn = String.valueOf(mStartLocation.getLongitude());
        }

        // The zone comes from the synced data, or from the reviewed outlet when loadEntityData
        // replaced it.
        outlet.New_OutletDriverId = mUser.getDriverId();
        outlet.New_OutletZoneId = mOutletData.ZoneId;

        // Recomputed at save time, so changes to the driver's visits since the form opened are
        // reflected; it returns -1 when no position could be found.
        outlet.New_OutletSequence = getSequence();

        try {

            sentData.Rating = getTextFromEditText(outlet_tb_rate, false);

            if (TextUtils.isEmpty(sentData.Rating)) {
                Toast.makeText(this, "Rating is required", Toast.LENGTH_SHORT).show();
                return;
            }


            // Same rule as validateRating: the rating must parse as a float in 0..3 inclusive; a
            // parse failure or a value outside that range falls into the catch.
            float rating = Float.parseFloat(sentData.Rating);
            if (rating > 3 || rating < 0) {
                throwEmptyFieldException();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Rating must fall between 1-3", Toast.LENGTH_LONG).show();
            return;
        }

        // Finally, wait a little to get the out GPS value then store the data
        new Handler().postDelayed(new Runnable() {
            @Override

            public void run() {
                // A second GPS_WORM_UP wait gives GpsManager time for a fresh fix. If none is
                // available, the GPS-out fields keep their defaults and the outlet is still
                // stored.
                Location location = mGpsManager.getLocation();
                if (location != null) {
                    outlet.New_OutletGPSLattOut = String.valueOf(location.getLatitude());
                    outlet.New_OutletGPSLongInOut = String.valueOf(location.getLongitude());
                }
                storeData(sentData);

                // Only in edit mode is a result set, carrying back the same "__id" so the caller
                // can tell which reviewed outlet was replaced.
                if (!TextUtils.isEmpty(_entityId)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("__id", _entityId);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        }, GPS_WORM_UP);

    }

    /**
     * Will validate of all fields of  EditText are filled to be saved
     *
     * @return True if it is valid, False otherwise
     */
    private boolean validateEditText() {
        // getTextFromEditText throws IllegalArgumentException on the first required field that is
        // empty, which stops the checks below it. Every empty field checked up to that point is
        // marked red and focused, whether required or not.
        try {
            // No need to have tobacco handling checked? You are exempted.
            boolean tobaccosFlag = true && mTebaccoHandlingCheckBox.isChecked();
            // Outlet name, street and landmark are always required; the remaining fields are
            // required only for tobacco-handling outlets.
            getTextFromEditText(mOutletNameEditText, true);
            getTextFromEditText(mOutletStreetEditText, true);
            getTextFromEditText(mLandmarkEditText, true);
            // Contact fields follow the tobacco flag. When tobacco handling is off, they are still
            // coloured if empty but do not block saving.
            getTextFromEditText(mLandLineNumberEditText, tobaccosFlag);
            getTextFromEditText(mOwnerNameEditText, tobaccosFlag);
            getTextFromEditText(mContactPersonNameEditText, tobaccosFlag);
            getTextFromEditText(mContactPersonJobEditText, tobaccosFlag);
            getTextFromEditText(mContactPersonMobileEditText, tobaccosFlag);
            // No Chain name? You are exempted if you wouldn't sign to chain
            getTextFromEditText(mChainNameEditText, tobaccosFlag && mChainCheckBox.isChecked());
            // Not a previous outlet? You are exempted if the new outlet is not contracted
            getTextFromEditText(mPreviousOutletEditText, tobaccosFlag && mContractedCheckBox.isChecked());
            // Source of purchase is required for tobacco-handling outlets even though the
            // purchase-source spinner beside it has no check of its own.
            getTextFromEditText(mSourceOfPurchaseAutoComplete, tobaccosFlag);

            return true;
        } catch (IllegalArgumentException ex) {
            // Any failed required field shows the same toast; the red background and focus from
            // getTextFromEditText point to the field concerned.
            Toast.makeText(getApplicationContext(), "Empty field", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    //############ stores the outlet, its POSM items and the rating in the database

    private void storeData(SentData sentData) {

        // Inserts the outlet first, then its POSM list, then a pending rating keyed by the
        // outlet's New_ID and holding the rating text and false. For an edit, the source
        // tblReviewedOutlet row is deleted last, once the replacement has been written.
        DbHandler dbHandler = new DbHandler(this);
        dbHandler.insert(sentData.outlet);
        dbHandler.insert(sentData.CompanyPOSMs);
        // The rating is read from the field again rather than from sentData.Rating; both hold the
        // same text, since the field is hidden while saving.
        tblPendingOutletRating tmrRating = new tblPendingOutletRating(sentData.outlet.New_ID, outlet_tb_rate.getText().toString(), false);
        dbHandler.insert(tmrRating);


        // Deleting the reviewed row only after the inserts leaves the original in place if an
        // insert throws first.
        if (!TextUtils.isEmpty(_entityId)) {
            dbHandler.deleteReviewEntity(tblReviewedOutlet.class, _entityId);
        }
    }

    /**
     * Get the text of editText and make sure it is filled and if not will focus on it
     *
     * @throws IllegalArgumentException when empty editText is not allowed
     * @param: editText EditText that will extract text from
     * @param: throwException whether an empty text throws an exception
     * @return: The text in editText
     */
    String getTextFromEditText(EditText editText, boolean throwException) {
        // An empty field always gets the failure background and focus, even when throwException is
        // false. Because of this, several empty optional fields can each be marked, and the last
        // one marked keeps the focus.
        if (editText.getText().toString().isEmpty()) {
            editText.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_edittext_failure));
            editText.requestFocus();
            if (throwException) {
                throwEmptyFieldException();
            }
        } else {
            // Filled fields lose any background drawable, which clears an earlier failure marking.
            editText.setBackground(null);

        }

        // The empty string is returned when the field is empty and no exception was requested;
        // callers such as saveUI turn it into -1 or 0.
        return editText.getText().toString();
    }

    /**
     * Called to throw an exception in case of empty editText
     */
    private void throwEmptyFieldException() {
        // Used both for empty required text and for an out-of-range rating; the callers tell the
        // two cases apart only by which catch handles it.
        throw new IllegalArgumentException("Empty text field");
    }

    /**
     * Called to get id of selected spinner item
     *
     * @param spinner : The spinner that the item will be selected from
     * @param list    : Persisted entity list that contains the key to the selected item
     * @return: The id (key value) of selected item in entity list.
     */
    int getIdFromSpinner(Spinner spinner, IdentifierInterface[] list) {
        // Get selected value from spinner
        int position = spinner.getSelectedItemPosition();
        // Nothing selected?
        return position < 0 ? -1 : list[position].getId();
    }

    /**
     * Same lookup for the filtered lists: position 2 returns the id of list.get(2). The list must
     * be in adapter order, and every element must implement IdentifierInterface for the cast to
     * succeed.
     */
    int getIdFromSpinner(Spinner spinner, List list) {
        // Get selected value from spinner
        int position = spinner.getSelectedItemPosition();
        // Nothing selected?
        return position < 0 ? -1 : ((IdentifierInterface) list.get(position)).getId();
    }

    /**
     * A helper emthod to create 'ArrayAdapter' for a list.
     *
     * @param list Persisted entity list that will furnish adapter with data
     * @return ArrayAdapter whose data is from list
     */
    ArrayAdapter<String> newAdapter(Object[] list) {
        // A null table yields a null adapter, so the spinner is left empty and its selection
        // position is -1, which getIdFromSpinner turns into -1.
        if (list == null) return null;

        // The adapter holds the entity objects themselves, so each row shows the entity's toString
        // and getItemAtPosition returns the entity that selectIdFromSpinner casts to
        // IdentifierInterface.
        ArrayAdapter dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    <T> ArrayAdapter<String> newAdapter(List<T> list) {
        // List version for the filtered district, city and sub-channel lists; a null list likewise
        // returns null.
        if (list == null) return null;

        ArrayAdapter dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    /**
     * Attaches an adapter from the NewOutletData tables to every spinner and wires the listeners.
     * It must run after setUI and after mOutletData is set, and before loadEntityData selects
     * stored ids.
     */
    public void populatingUI() {

        mGovernateSpinner.setAdapter(newAdapter(mOutletData.tbGovernorate));
        // The saved value is a position, not an id. If the synced governorate table changes order,
        // a different governorate is restored.
        mGovernateSpinner.setSelection(SharedPreferenceUtils.getINSTANCE(this).getGovernate());

        mGovernateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each governorate selection rebuilds the district list from scratch. District
                // GovernorateId is held as a String, so the int id is compared as text:
                // governorate 7 matches districts whose GovernorateId is "7".
                mShownDistrictList = new ArrayList<>();
                int selectedItemPosition = adapterView.getSelectedItemPosition();
                SharedPreferenceUtils.getINSTANCE(NewOutletActivity1.this).saveGovernate(selectedItemPosition);

                int GovernorateId = mOutletData.tbGovernorate[selectedItemPosition].GovernorateId;
                for (tbDistrict district : mOutletData.tbDistrict) {
                    if (district.GovernorateId.equals("" + GovernorateId)) {
                        mShownDistrictList.add(district);
                    }
                }
                mDistrictSpinner.setAdapter(newAdapter(mShownDistrictList));
                // Saved district positions are reapplied only during the initial load; later
                // governorate changes leave the new district adapter on its first item.
                if (isSpinnerLoading) {
                    mDistrictSpinner.setSelection(SharedPreferenceUtils.getINSTANCE(NewOutletActivity1.this).getDistrict());
                }
                // The district listener is replaced each time a governorate is chosen; its handler
                // reads mShownDistrictList, which now matches the new adapter.
                mDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        mShownCityList = new ArrayList<>();
                        int selectedItemPosition = adapterView.getSelectedItemPosition();
                        SharedPreferenceUtils.getINSTANCE(NewOutletActivity1.this).saveDistrict(selectedItemPosition);

                        // Cities are filtered by the integer DistrictId of the district at the
                        // selected position in the current shown list.
                        int districtId = mShownDistrictList.get(selectedItemPosition).DistrictId;
                        for (tbCityOrVillage item : mOutletData.tbCityOrVillage) {
                            if (item.DistrictId == districtId) {
                                mShownCityList.add(item);
                            }
                        }
                        mCitySpinner.setAdapter(newAdapter(mShownCityList));
                        if (isSpinnerLoading) {
                            mCitySpinner.setSelection(SharedPreferenceUtils.getINSTANCE(NewOutletActivity1.this).getCity());
                        }
                        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The first city selection ends the restore phase by clearing
                                // isSpinnerLoading, so later district changes start from the first
                                // city.
                                SharedPreferenceUtils.getINSTANCE(NewOutletActivity1.this).saveCity(mCitySpinner.getSelectedItemPosition());
                                isSpinnerLoading = false;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // These spinners index straight into their NewOutletData arrays, so their adapter order
        // matches what saveUI looks up.
        mLocationASpinner.setAdapter(newAdapter(mOutletData.tbStoreloactionA));
        mLocationBSpinner.setAdapter(newAdapter(mOutletData.tbStoreloactionB));
        mAreaCategorySpinner.setAdapter(newAdapter(mOutletData.tbAreaCategory));
        mDecisionMakerSpinner.setAdapter(newAdapter(mOutletData.tbDecisionMaker));
        mEstablishYearSpinner.setAdapter(newAdapter(mOutletData.tbEstablishementYear));
        mChannelSpinner.setAdapter(newAdapter(mOutletData.tbChannel));
        mChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                mShownSubChannelList = new ArrayList<>();

                // Sub-channels are rebuilt for each channel by matching SubChannelChannelId; the
                // sub-channel selection therefore resets to the first item whenever the channel
                // changes.
                int channelId = mOutletData.tbChannel[adapterView.getSelectedItemPosition()].ChannelId;
                for (tbSubChannel item : mOutletData.tbSubChannel) {
                    if (item.SubChannelChannelId == channelId) {
                        mShownSubChannelList.add(item);
                    }
                }
                mSubChannelSpinner.setAdapter(newAdapter(mShownSubChannelList));
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mCheckoutNumberSpinner.setAdapter(newAdapter(mOutletData.tbNumberOfCheckout));
        mCheckoutTypeSpinner.setAdapter(newAdapter(mOutletData.tbCheckoutType));
        mDateTypeSpinner.setAdapter(newAdapter(mOutletData.tbDataType));
        mDataBySpinner.setAdapter(newAdapter(mOutletData.tbDataby));
        mSharingWaySpinner.setAdapter(newAdapter(mOutletData.tbSharingWay));
        mPurchaseSourceSpinner.setAdapter(newAdapter(mOutletData.tbPurshaseSource));
        mSalesVolumeSpinner.setAdapter(newAdapter(mOutletData.tbWeeklySalesVolume));
        mClassPerTmrSpinner.setAdapter(newAdapter(mOutletData.tbClass));
        mCompanyOfExclusivitySpinner.setAdapter(newAdapter(mOutletData.tbCompany));
        mBrandingSpinner.setAdapter(newAdapter(mOutletData.tbBranding));
        mJtiVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));
        mPmiVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));
        mBatVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));
        mImpVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));
        mRegieVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));
        mOtherVolumeSpinner.setAdapter(newAdapter(mOutletData.tbCompaniesVolume));

        // Supplier names feed the purchase-source autocomplete only when that table was synced;
        // the field then still accepts free text.
        if (mOutletData.tbSupplier != null) {
            ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, mOutletData.tbSupplier);
            mSourceOfPurchaseAutoComplete.setAdapter(dataAdapter);
        }

        mUnitsEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The flag is true when the units field has text. With units entered, all six POSM
                // company buttons are enabled; with the field empty, they are disabled.
                boolean empty = s.length() > 0;
                mJtiButton.setEnabled(empty);
                mIMBButton.setEnabled(empty);
                mPMIButton.setEnabled(empty);
                mBATButton.setEnabled(empty);
                mRegButton.setEnabled(empty);
                mOtherButton.setEnabled(empty);
                if (!empty) {
                    // Clearing the units discards all collected POSM entries, for every company,
                    // by replacing the list.
                    mPosmCompany = new ArrayList<>();
                }
            }
        });
        // Each checkbox listener enables the widgets that depend on it; saveUI applies the
        // matching rule when it reads them (for example -1 for a refused sales volume).
        mRefusedToAnswerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mSalesVolumeSpinner.setEnabled(!isChecked);
            }
        });
        mContractedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mPreviousOutletEditText.setEnabled(isChecked);
            }
        });
        mTebaccoHandlingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                disableAfterTebaccoHandling(isChecked);
            }
        });
        mChainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                mChainNameEditText.setEnabled(isChecked);
            }
        });
        mSharingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                diableSharing(isChecked);
            }
        });
        mExclusivityVisibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mCompanyOfExclusivitySpinner.setEnabled(isChecked);
            }
        });
        // The sharing spinners start disabled until the sharing checkbox is ticked; the other
        // dependent widgets keep their layout state until their checkbox changes.
        diableSharing(false);
    }

    /**
     * Enables or disables the three data-sharing spinners together.
     */
    private void diableSharing(boolean b) {
        mDateTypeSpinner.setEnabled(b);
        mDataBySpinner.setEnabled(b);
        mSharingWaySpinner.setEnabled(b);
    }

    /**
     * Toggles every tobacco-only widget. A widget that also depends on its own checkbox is enabled
     * only when both hold, so ticking tobacco again does not, for example, enable the chain name
     * unless chain is ticked.
     */
    private void disableAfterTebaccoHandling(boolean isChecked) {
        mLandLineNumberEditText.setEnabled(isChecked);
        mOwnerNameEditText.setEnabled(isChecked);
        mContactPersonNameEditText.setEnabled(isChecked);
        mContactPersonJobEditText.setEnabled(isChecked);
        mContactPersonMobileEditText.setEnabled(isChecked);
        mChainNameEditText.setEnabled(mChainCheckBox.isChecked() && isChecked);
        mUnitsEditText.setEnabled(isChecked);
        mDecisionMakerSpinner.setEnabled(isChecked);
        mEstablishYearSpinner.setEnabled(isChecked);
        mChannelSpinner.setEnabled(isChecked);
        mSubChannelSpinner.setEnabled(isChecked);
        mCheckoutNumberSpinner.setEnabled(isChecked);
        mCheckoutTypeSpinner.setEnabled(isChecked);
        diableSharing(mSharingCheckBox.isChecked() && isChecked);
        mPurchaseSourceSpinner.setEnabled(isChecked);
        mSalesVolumeSpinner.setEnabled(!mRefusedToAnswerCheckBox.isChecked() && isChecked);
        mClassPerTmrSpinner.setEnabled(isChecked);
        mCompanyOfExclusivitySpinner.setEnabled(mExclusivityVisibilityCheckBox.isChecked() && isChecked);
        mBrandingSpinner.setEnabled(isChecked);
        mJtiVolumeSpinner.setEnabled(isChecked);
        mPmiVolumeSpinner.setEnabled(isChecked);
        mBatVolumeSpinner.setEnabled(isChecked);
        mImpVolumeSpinner.setEnabled(isChecked);
        mRegieVolumeSpinner.setEnabled(isChecked);
        mOtherVolumeSpinner.setEnabled(isChecked);
        mChainCheckBox.setEnabled(isChecked);
        mSharingCheckBox.setEnabled(isChecked);
        mRefusedToAnswerCheckBox.setEnabled(isChecked);
        mExclusivityVisibilityCheckBox.setEnabled(isChecked);
        // The POSM buttons follow only whether units text exists, not the tobacco flag; with
        // tobacco off the units field itself is disabled, but text already typed keeps the buttons
        // enabled.
        boolean empty = !mUnitsEditText.getText().toString().isEmpty();
        mJtiButton.setEnabled(empty);
        mIMBButton.setEnabled(empty);
        mPMIButton.setEnabled(empty);
        mBATButton.setEnabled(empty);
        mRegButton.setEnabled(empty);
        mOtherButton.setEnabled(empty);
        mSourceOfPurchaseAutoComplete.setEnabled(isChecked);
    }

    /**
     * Binds every field to its layout view; it must run before any other method here touches a
     * widget, since all of them assume these fields are non-null.
     */
    private void setUI() {

        mMainContainer = (RelativeLayout) findViewById(R.id.rl_main);
        mWaitingProgressbar = findViewById(R.id.pb_main);
        mGovernateSpinner = (Spinner) findViewById(R.id.spinner1);
        mDistrictSpinner = (Spinner) findViewById(R.id.spinner2);
        mCitySpinner = (Spinner) findViewById(R.id.spinner3);
        mLocationASpinner = (Spinner) findViewById(R.id.spinner4);
        mLocationBSpinner = (Spinner) findViewById(R.id.spinner5);
        mAreaCategorySpinner = (Spinner) findViewById(R.id.spinner6);
        mDecisionMakerSpinner = (Spinner) findViewById(R.id.spinner7);
        mEstablishYearSpinner = (Spinner) findViewById(R.id.spinner8);
        mChannelSpinner = (Spinner) findViewById(R.id.spinner9);
        mSubChannelSpinner = (Spinner) findViewById(R.id.spinner10);
        mCheckoutNumberSpinner = (Spinner) findViewById(R.id.spinner11);
        mCheckoutTypeSpinner = (Spinner) findViewById(R.id.spinner12);
        mDateTypeSpinner = (Spinner) findViewById(R.id.spinner13);
        mDataBySpinner = (Spinner) findViewById(R.id.spinner14);
        mSharingWaySpinner = (Spinner) findViewById(R.id.spinner15);
        mPurchaseSourceSpinner = (Spinner) findViewById(R.id.spinner16);
        mSalesVolumeSpinner = (Spinner) findViewById(R.id.spinner17);
        mClassPerTmrSpinner = (Spinner) findViewById(R.id.spinner18);
        mCompanyOfExclusivitySpinner = (Spinner) findViewById(R.id.spinner19);
        mBrandingSpinner = (Spinner) findViewById(R.id.spinner20);
        mJtiVolumeSpinner = (Spinner) findViewById(R.id.spinner21);
        mPmiVolumeSpinner = (Spinner) findViewById(R.id.spinner22);
        mBatVolumeSpinner = (Spinner) findViewById(R.id.spinner23);
        mImpVolumeSpinner = (Spinner) findViewById(R.id.spinner24);
        mRegieVolumeSpinner = (Spinner) findViewById(R.id.spinner25);
        mOtherVolumeSpinner = (Spinner) findViewById(R.id.spinner26);
        mContractedCheckBox = (CheckBox) findViewById(R.id.checkbox1);
        mTebaccoHandlingCheckBox = (CheckBox) findViewById(R.id.checkbox2);
        mChainCheckBox = (CheckBox) findViewById(R.id.checkbox3);
        mSharingCheckBox = (CheckBox) findViewById(R.id.checkbox4);
        mRefusedToAnswerCheckBox = (CheckBox) findViewById(R.id.checkbox5);
        mExclusivityVisibilityCheckBox = (CheckBox) findViewById(R.id.checkbox7);
        mOutletNameEditText = (EditText) findViewById(R.id.editText0);
        mOutletStreetEditText = (EditText) findViewById(R.id.editText1);
        mLandmarkEditText = (EditText) findViewById(R.id.editText2);
        mLandLineNumberEditText = (EditText) findViewById(R.id.editText3);
        mOwnerNameEditText = (EditText) findViewById(R.id.editText4);
        mContactPersonNameEditText = (EditText) findViewById(R.id.editText5);
        mContactPersonJobEditText = (EditText) findViewById(R.id.editText6);
        mContactPersonMobileEditText = (EditText) findViewById(R.id.editText7);
        mChainNameEditText = (EditText) findViewById(R.id.editText8);
        mPreviousOutletEditText = (EditText) findViewById(R.id.editText9);
        mUnitsEditText = (EditText) findViewById(R.id.editText10);
        mSourceOfPurchaseAutoComplete = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        mJtiButton = (Button) findViewById(R.id.btn_jti);
        mPMIButton = (Button) findViewById(R.id.btn_pmi);
        mBATButton = (Button) findViewById(R.id.btn_bat);
        mRegButton = (Button) findViewById(R.id.btn_reg);
        mOtherButton = (Button) findViewById(R.id.btn_other);
        mIMBButton = (Button) findViewById(R.id.btn_imb);
        mSaveButton = (Button) findViewById(R.id.btn_save);
        outlet_tb_rate = (EditText) findViewById(R.id.outlet_tb_rate);
    }

    //###########get sequence for new outlet from the visits of the driver's open route

    private int getSequence() {


        // Returns the OutletId of the visited outlet that comes just before the first unvisited
        // stop on the driver's open route, not a sequence number. Example with start sequence 0:
        // visits 1 (visited, outlet 10), 2 (visited, outlet 11) and 3 (unvisited, outlet 12) give
        // 11. It returns -1 when the database fails to open, no open route matches, the route is
        // visual or rental, or nothing fits.
        DbHandler db = new DbHandler(this);
        int Sequence = -1;
        if (db.open()) {
            //######## find the open route of this driver
            int RouteId = DriverActivity.RouteId;
            String RouteTypeName = DriverActivity.RouteTypeName;
            int StartSequence = 0;

            // Finds the driver's open route of this template and type: RouteEndingDate is null,
            // and the type name is escaped with DatabaseUtils.sqlEscapeString before it goes into
            // the query.
            Cursor ds = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId" +
                    " where RouteTemplate = " + RouteId + " and RouteDriver = " + mUser.getDriverId() + " and RouteEndingDate is null" +
                    " and RouteTypeName = " + DatabaseUtils.sqlEscapeString(String.valueOf(RouteTypeName)));

            // The first column of the row the cursor is on is taken as the open route id used in
            // every later query.
            if (ds.getCount() != 0) {
                int visitRouteId = ds.getInt(0);
                try {
                    // The start sequence defaults to 0 when tbVisitStart has no row or the query
                    // throws, so every visit on the route is then considered.
                    ds = db.RowQuery("select VisitStartSequence from tbVisitStart");
                    if (ds.getCount() > 0) {
                        StartSequence = ds.getInt(0);
                    }
                } catch (Exception ex) {
                }

                int VisualFlag = DriverActivity.VisualFlag;
                int RentalFlag = DriverActivity.RentalFlag;

                // New outlets are allowed only when neither DriverActivity flag equals 1;
                // otherwise an error dialog is shown and -1 is returned.
                if (VisualFlag != 1 && RentalFlag != 1) {
                    // Unvisited visits at or after the start sequence, in ascending order, so the
                    // first row is the next stop still to be visited.
                    ds = db.RowQuery("select OutletId,VisitSequence from tbVisit inner join tbOutlet on OutletId = VisitOutlet" +
                            " where VisitVisited = 0 and VisitRoute = " + visitRouteId + " and" +
                            " VisitSequence >= " + StartSequence + "  order by VisitSequence");

                    if (ds.getCount() > 0) {
                        // FirstVisitedSequence holds the sequence of that first unvisited stop and
                        // bounds the next query.
                        int FirstOutletId = ds.getInt(0);
                        int FirstVisitedSequence = ds.getInt(1);

                        // The latest visited stop before the first unvisited one, found through
                        // the descending order.
                        ds = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet" +
                                " where VisitVisited != 0 and" +
                                " VisitRoute = " + visitRouteId + " and" +
                                " VisitSequence >= " + StartSequence + " and VisitSequence < " + FirstVisitedSequence +
                                " order by VisitSequence desc");

                        if (ds.getCount() > 0) {
                            Sequence = ds.getInt(0);

                        } else {

                            // With no visited stop before it, the first unvisited outlet's id is
                            // used instead.
                            Sequence = FirstOutletId;
                        }

                    } else {

                        // With no unvisited stops left, the last visited stop on the route is
                        // used.
                        ds = db.RowQuery("select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet" +
                                " where VisitVisited != 0 and" +
                                " VisitRoute = " + visitRouteId + " and" +
                                " VisitSequence >= " + StartSequence + " order by VisitSequence desc");

                        if (ds.getCount() > 0) {
                            Sequence = ds.getInt(0);
                        } else {

                            // With no visits at all since the start sequence, a new outlet gets an
                            // error dialog, while edit mode returns -1 silently.
                            if (TextUtils.isEmpty(_entityId)) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                alert.setTitle("Error");
                                alert.setMessage("You cant't add new outlet now");
                                alert.setPositiveButton("OK", null);
                                alert.show();
                            }
                        }

                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Error");
                    alert.setMessage("Can't add new outlet during visual or rental route");
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }

                ds.close();
            }

        }
        // -1 also covers the database failing to open and the open-route query returning no rows.
        return Sequence;

    }
}
