/*
 * Fetches route, outlet and lookup data from a JSON web service, maps each element onto a model
 * with Gson and writes it into local SQLite tables through DbHandler; the table uploaders send
 * queued local rows and delete each one once the reply parses as true. Every URL joins
 * getPublicIp, an endpoint name, any query parameters and the apiKey parameter. Fetch methods
 * build their own DbHandler from the stored Context, while upload methods use one passed in.
 * Entity-sync entry points create and clear their table before the private helper inserts, so a
 * failed request leaves it empty. getOutletByCode, deleteContractReview and
 * getOutletMiniDataByCode run their requests on worker threads.
 */
package com.quatatra.jti.app.Handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.Util.GlobalHelper;
import com.quatatra.jti.app.DataBase.AllCigarettes;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.Contract;
import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.DismissSalesReason;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.DataBase.Outlet;
import com.quatatra.jti.app.DataBase.OutletPOSMaterial;
import com.quatatra.jti.app.DataBase.OutletSupplier;
import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.DataBase.PlanoDesign;
import com.quatatra.jti.app.DataBase.Planogram;
import com.quatatra.jti.app.DataBase.Route;
import com.quatatra.jti.app.DataBase.RouteCount;
import com.quatatra.jti.app.DataBase.RouteType;
import com.quatatra.jti.app.DataBase.StaticOption;
import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.DataBase.Visit;
import com.quatatra.jti.app.DataBase.VisitStatus;
import com.quatatra.jti.app.DataBase.VisitTemplate;
import com.quatatra.jti.app.DataBase.Visual;
import com.quatatra.jti.app.DataBase.VisualPOSMaterial;
import com.quatatra.jti.app.Services.Token;
import com.quatatra.jti.app.census.models.connection.OutletForPosmExchangeData;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.connection.OutletPosmHolder;
import com.quatatra.jti.app.census.models.connection.SentData;
import com.quatatra.jti.app.census.models.datebase.UiData;
import com.quatatra.jti.app.census.models.datebase.tbBrand;
import com.quatatra.jti.app.census.models.datebase.tblDeactivateOutletReview;
import com.quatatra.jti.app.census.models.datebase.tblNewContractReview;
import com.quatatra.jti.app.census.models.datebase.tblNewOutletNotifications;
import com.quatatra.jti.app.census.models.datebase.tblNewPosmConfirmation;
import com.quatatra.jti.app.census.models.datebase.tblNewPosmExchangeSingleConfirmation;
import com.quatatra.jti.app.census.models.datebase.tblOutletNFC;
import com.quatatra.jti.app.census.models.datebase.tblPendingContract;
import com.quatatra.jti.app.census.models.datebase.tblPendingDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmExchangeSingle;
import com.quatatra.jti.app.census.models.datebase.tblPosmDestructionConfirmation;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;
import com.quatatra.jti.app.census.models.datebase.tblRouteCommentReason;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's LongLogTag check flags tags longer than 23 characters. Many tags here, such as the one
 * for reviewed POSM destructions, are longer, so the warning is suppressed for the whole class.
 */
@SuppressLint("LongLogTag")
public class ApiHandler {
    /**
     * Every method that creates its own DbHandler passes this Context to it. The no-argument
     * constructor leaves it null.
     */
    Context context;
    public boolean dohold = true;
    /**
     * Leaves context null. An instance built this way suits the methods that take a DbHandler
     * argument or never build one, such as postData, postDataAsJson and the requestGetPending
     * lookups.
     */
    public ApiHandler() {

    }

    /**
     * The stored Context is what every GetAndStore method hands to its new DbHandler. It also
     * fixes which database those methods write to.
     */
    public ApiHandler(Context ctx) {
        context = ctx;
    }

    /**
     * The two separators are chosen by whether a URL already carries a query string. "?" opens the
     * query on a bare endpoint, and "&" appends the key after parameters already present.
     */
    private static final String quiestionMark = "?";
    private static final String andMark = "&";
    private static final String KEY = "YOUR_API_KEY";
    /**
     * Added to every request as a query parameter, either as the second argument to
     * JsonHandler.GET or directly inside the HttpPost URL.
     */
    public static final String apiKey = "apiKey=" + KEY;

    /**
     * Endpoint names are concatenated straight onto this value with no separator added here. Any
     * trailing slash the endpoints need must already be in API_SUB_URL.
     */
    public static String getPublicIp() {
        return GlobalOptionsHandler.PublicIP + GlobalOptionsHandler.API_SUB_URL;
    }

    /**
     * Returns the parsed drivers without storing them. If the response is not a JSON array, ja
     * stays null and an empty list is returned. An element that fails to read is logged and
     * skipped, so the list can be shorter than the array.
     */
    public List<Driver> GetDrivers() {
        String result;
        List<Driver> drivers = new ArrayList<Driver>();
        result = JsonHandler.GET(getPublicIp() + "GetDrivers", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetDrivers", e.getMessage());
        }
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // A new Gson is built for each element, so no mapping state carries over from
                    // one element to the next.
                    Gson gson = new Gson();
                    Driver driver = gson.fromJson(ja.getJSONObject(i).toString(), Driver.class);
                    drivers.add(driver);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetDrivers", e.getMessage());
                }
            }
        }
        return drivers;
    }

    /**
     * Appends every route type from the response to tbRouteType. Nothing is cleared first, so
     * whether repeated runs duplicate rows depends on the table's keys and InsertQuery. An
     * unparseable response or a database that fails to open skips all inserts.
     */
    public void GetAndStoreRouteTypes() {
        String result = JsonHandler.GET(getPublicIp() + "GetRouteType", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    RouteType routeType = gson.fromJson(ja.getJSONObject(i).toString(), RouteType.class);
                    // InsertQuery pairs names and values by index, so this array and the next one
                    // must keep the same length and order. Adding a column means adding it to both
                    // at the same position.
                    String[] n = new String[]{"RouteTypeId", "RouteTypeName", "RouteTypeCheckStock", "RouteTypeCheckPOSMaterial", "RouteTypePlanogram", "RouteTypeDeliverables", "RouteTypeVisuals", "RouteTypeOutletCategory", "RouteTypeSales", "RouteTypeRental", "RouteTypeVisibility"};
                    // Boolean flags are stored as "1" or "0". For example, RouteTypeCheckStock
                    // true becomes "1" and RouteTypeRental false becomes "0", matching the integer
                    // form that SQLite uses for booleans.
                    String[] v = new String[]{String.valueOf(routeType.RouteTypeId), routeType.RouteTypeName, String.valueOf(routeType.RouteTypeCheckStock ? 1 : 0), String.valueOf(routeType.RouteTypeCheckPOSMaterial ? 1 : 0), String.valueOf(routeType.RouteTypePlanogram ? 1 : 0), String.valueOf(routeType.RouteTypeDeliverables ? 1 : 0), String.valueOf(routeType.RouteTypeVisuals ? 1 : 0), String.valueOf(routeType.RouteTypeOutletCategory ? 1 : 0), String.valueOf(routeType.RouteTypeSales ? 1 : 0), String.valueOf(routeType.RouteTypeRental ? 1 : 0), String.valueOf(routeType.RouteTypeVisibility ? 1 : 0)};
                    db.InsertQuery("tbRouteType", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:", e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike most fetches, this endpoint answers with a single JSON object rather than an array.
     * The driver id and finished flag travel in the query string, so the key follows with "&".
     */
    public void GetAndStoreRouteCount(int driverID, int RouteFinished) {
        String result = JsonHandler.GET(getPublicIp() + "GetRouteCount" + quiestionMark + "driverID=" + driverID + "&RouteFinished=" + RouteFinished,
                andMark + apiKey);
        JSONObject ja = null;
        try {
            ja = new JSONObject(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreRouteCount", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        // Here the whole mapping and insert sit under a catch of Exception. Gson mapping errors
        // and insert errors are therefore logged instead of reaching the caller.
        if (ja != null && db.open())
            try {
                Gson gson = new Gson();
                RouteCount routeCount = gson.fromJson(ja.toString(), RouteCount.class);
                String[] n = new String[]{"RouteCount"};
                // The model field is spelled Routecount while the column is RouteCount. Gson fills
                // the field from the JSON key of the same spelling.
                String[] v = new String[]{String.valueOf(routeCount.Routecount)};
                db.InsertQuery("tbRouteCount", n, v);
            } catch (Exception e) {
                Log.w("ApiHandler:GetAndStoreRouteCount", e.getMessage());
            }
    }

    /**
     * The order matters. The table must exist before clearTable runs, and clearing before the
     * fetch means a failed request leaves the table empty rather than holding stale brands. The
     * table name is taken from the model's simple class name, so the class and table names must
     * match.
     */
    public void GetAndStoreBrandsEntities(int driverId) {
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.createBrandTableIfNotExists();
        dbHandler.clearTable(tbBrand.class.getSimpleName());
        getAndStoreBrands(dbHandler, driverId);
    }

    /**
     * Same create, clear, then fetch order as the brand sync. The reason table is emptied even
     * when the request that follows fails.
     */
    public void GetAndStoreRouteCommentReasons() {
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.createTblRouteCommentReasonsIfNotExists();
        dbHandler.clearTable(tblRouteCommentReason.class.getSimpleName());
        getAndStoreRouteCommentReasons(dbHandler);
    }

    /**
     * A response that is not a JSON array is caught by the outer handler, and nothing is inserted.
     * An empty array skips opening the database altogether. Within the loop, an element that fails
     * to map or insert is logged and skipped, and the remaining elements still go in.
     */
    private void getAndStoreRouteCommentReasons(DbHandler dbHandler) {
        String result = JsonHandler.GET(getPublicIp() + "GetRouteCommentReasons", quiestionMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblRouteCommentReason tblRouteCommentReason = gson.fromJson(ja.getJSONObject(i).toString(), tblRouteCommentReason.class);
                        dbHandler.insert(tblRouteCommentReason);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetRouteCommentReasons", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.w("ApiHandler:GetRouteCommentReasons", e.getMessage());
        }
    }

    /**
     * Refreshes six reviewed-entity tables for one driver. All tables are created and cleared
     * first, then each helper makes its own request, so one failing endpoint leaves only its table
     * empty. Each helper also makes further requests per element for the pending record and the
     * reviewer name, so the sync costs many round trips.
     */
    public void GetAndStoreReviewedEntities(int driverId) {
        DbHandler dbHandler = new DbHandler(context);
        createReviewTablesIfNotAlreadyExists(dbHandler);
        clearAllReviewTables(dbHandler);
        getAndStoreReviewedContracts(dbHandler, driverId);
        getAndStoreReviewedPosms(dbHandler, driverId);
        getAndStoreReviewedOutlets(dbHandler, driverId);
        getAndStoreReviewedDeactivatedOutlets(dbHandler, driverId);
        getAndStoreReviewedPosmDestructions(dbHandler, driverId);
        getAndStoreReviewedPosmExchangeSingles(dbHandler, driverId);
    }

    /**
     * For each confirmation, the pending destruction is fetched by pendingId and combined with the
     * review outcome. A non-numeric pendingId makes Integer.valueOf throw NumberFormatException,
     * which the inner catch logs before skipping that element.
     */
    private void getAndStoreReviewedPosmDestructions(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedPosmDestructionForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblPosmDestructionConfirmation confirmation = gson.fromJson(ja.getJSONObject(i).toString(), tblPosmDestructionConfirmation.class);
                        tblPendingPosmDestruction thePosm = requestGetPendingPosmDestruction(Integer.valueOf(confirmation.pendingId));
                        // The state and date are chosen by the same test, so both always come from
                        // the same reviewer. Example: if tda_response_state_id is null and
                        // ssv_response_state_id is 2, the row gets state 2 and ssv_response_date.
                        // If tda holds a value other than WAITING_CONFIRMATION_ID, tda's state and
                        // date are used.
                        tblReviewedPosmDestruction reviewedEntity = new tblReviewedPosmDestruction(
                                thePosm,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? confirmation.tda_response_state_id : confirmation.ssv_response_state_id,
                                getReviewerName(confirmation.ssv_id, confirmation.ssv_response_state_id, confirmation.tda_id, confirmation.tda_response_state_id),
                                confirmation.ssv_comment,
                                confirmation.tda_comment,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID? confirmation.tda_response_date : confirmation.ssv_response_date,
                                String.valueOf(confirmation.confirmationId),
                                confirmation.pendingId);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedPOSMDestructionForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedPOSMDestructionForTMR", e.getMessage());
        }
    }

    /**
     * Follows the same per-element flow as the destruction sync. The pending exchange is looked up
     * by entity_id, and entity_id is also stored as the last constructor argument.
     */
    private void getAndStoreReviewedPosmExchangeSingles(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedPosmExchangeSinglesForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblNewPosmExchangeSingleConfirmation confirmation = gson.fromJson(ja.getJSONObject(i).toString(), tblNewPosmExchangeSingleConfirmation.class);
                        tblPendingPosmExchangeSingle thePosm = requestGetPendingPosmExchangeSingle(Integer.valueOf(confirmation.entity_id));
                        tblReviewedPosmExchangeSingle reviewedEntity = new tblReviewedPosmExchangeSingle(
                                thePosm,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? confirmation.tda_response_state_id : confirmation.ssv_response_state_id,
                                getReviewerName(confirmation.ssv_id, confirmation.ssv_response_state_id, confirmation.tda_id, confirmation.tda_response_state_id),
                                confirmation.ssv_comment,
                                confirmation.tda_comment,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? confirmation.tda_response_date : confirmation.ssv_response_date,
                                String.valueOf(confirmation.confirmationId),
                                confirmation.entity_id);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedPosmExchangeSinglesForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedPosmExchangeSinglesForTMR", e.getMessage());
        }
    }

    /**
     * Reviews are keyed by outlet_id, which is parsed as an integer for the pending lookup.
     * review.id is stored as text for the review identifier.
     */
    private void getAndStoreReviewedDeactivatedOutlets(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedDeactivatedOutletsForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblDeactivateOutletReview review = gson.fromJson(ja.getJSONObject(i).toString(), tblDeactivateOutletReview.class);
                        tblPendingDeactivatedOutlet theOutlet = requestGetPendingDeactivatedOutlet(Integer.valueOf(review.outlet_id));
                        tblReviewedDeactivatedOutlet reviewedEntity = new tblReviewedDeactivatedOutlet(
                                theOutlet,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_state_id : review.ssv_response_state_id,
                                getReviewerName(review.ssv_id, review.ssv_response_state_id, review.tda_id, review.tda_response_state_id),
                                review.ssv_comment,
                                review.tda_comment,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_date : review.ssv_response_date,
                                String.valueOf(review.id),
                                review.outlet_id);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedDeactivatedOutletsForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedDeactivatedOutletsForTMR", e.getMessage());
        }
    }

    /**
     * Unlike the other reviewed syncs, new_outlet_id is passed to the pending lookup as a string
     * without integer parsing. That lookup returns a SentData rather than a pending table model.
     */
    private void getAndStoreReviewedOutlets(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedOutletsForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblNewOutletNotifications review = gson.fromJson(ja.getJSONObject(i).toString(), tblNewOutletNotifications.class);
                        SentData theOutlet = requestGetPendingOutletData(review.new_outlet_id);
                        tblReviewedOutlet reviewedEntity = new tblReviewedOutlet(
                                theOutlet,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_state_id : review.ssv_response_state_id,
                                getReviewerName(review.ssv_id, review.ssv_response_state_id, review.tda_id, review.tda_response_state_id),
                                review.ssv_comment,
                                review.tda_comment,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_date : review.ssv_response_date,
                                String.valueOf(review.id),
                                review.new_outlet_id);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedOutletsForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedOutletsForTMR", e.getMessage());
        }
    }

    /**
     * The "?" is attached to the endpoint name and apiKey is passed alone. The resulting request
     * has the same shape as the other parameterless calls. The driverId argument is not part of
     * the URL.
     */
    private void getAndStoreBrands(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetBrands" + quiestionMark, apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tbBrand brand = gson.fromJson(ja.getJSONObject(i).toString(), tbBrand.class);
                        dbHandler.insert(brand);
                    } catch (Exception e) {
                        Log.w("ApiHandler:getAndStoreBrands", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.w("ApiHandler:getAndStoreBrands", e.getMessage());
        }
    }

    /**
     * The pending POSM comes from requestGetPendingPosm, which also makes its own request for the
     * outlet name. Each confirmation here therefore costs three or four requests: the POSM, its
     * outlet name, and one reviewer-name call.
     */
    private void getAndStoreReviewedPosms(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedPOSMsForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblNewPosmConfirmation confirmation = gson.fromJson(ja.getJSONObject(i).toString(), tblNewPosmConfirmation.class);
                        tblPendingPosm thePosm = requestGetPendingPosm(Integer.valueOf(confirmation.new_posm_id));
                        tblReviewedPosm reviewedEntity = new tblReviewedPosm(
                                thePosm,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? confirmation.tda_response_state_id : confirmation.ssv_response_state_id,
                                getReviewerName(confirmation.ssv_id, confirmation.ssv_response_state_id, confirmation.tda_id, confirmation.tda_response_state_id),
                                confirmation.ssv_comment,
                                confirmation.tda_comment,
                                confirmation.tda_response_state_id != null && confirmation.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? confirmation.tda_response_date : confirmation.ssv_response_date,
                                String.valueOf(confirmation.confirmationId),
                                confirmation.new_posm_id);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedPOSMsForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedPOSMsForTMR", e.getMessage());
        }
    }

    /**
     * Contract reviews use new_contract_id both for the pending lookup, parsed as an integer, and
     * as the stored link back to the pending contract.
     */
    private void getAndStoreReviewedContracts(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetReviewedContractsForTMR?tmrID=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblNewContractReview review = gson.fromJson(ja.getJSONObject(i).toString(), tblNewContractReview.class);
                        tblPendingContract theContract = requestGetPendingContract(Integer.valueOf(review.new_contract_id));
                        tblReviewedContract reviewedEntity = new tblReviewedContract(
                                theContract,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_state_id : review.ssv_response_state_id,
                                getReviewerName(review.ssv_id, review.ssv_response_state_id, review.tda_id, review.tda_response_state_id),
                                review.ssv_comment,
                                review.tda_comment,
                                review.tda_response_state_id != null && review.tda_response_state_id != ReviewStatesHandler.WAITING_CONFIRMATION_ID ? review.tda_response_date : review.ssv_response_date,
                                String.valueOf(review.id),
                                review.new_contract_id);
                        dbHandler.insert(reviewedEntity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetReviewedContractsForTMR", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ApiHandler:GetReviewedContractsForTMR", e.getMessage());
        }
    }

    /**
     * Tables are addressed by each model's simple class name, so renaming a model class changes
     * which table is cleared.
     */
    private void clearAllReviewTables(DbHandler dbHandler) {
        dbHandler.clearTable(tblReviewedContract.class.getSimpleName());
        dbHandler.clearTable(tblReviewedOutlet.class.getSimpleName());
        dbHandler.clearTable(tblReviewedDeactivatedOutlet.class.getSimpleName());
        dbHandler.clearTable(tblReviewedPosm.class.getSimpleName());
        dbHandler.clearTable(tblReviewedPosmDestruction.class.getSimpleName());
        dbHandler.clearTable(tblReviewedPosmExchangeSingle.class.getSimpleName());
    }

    /**
     * Runs before clearAllReviewTables in GetAndStoreReviewedEntities, so the clears and inserts
     * that follow find their tables.
     */
    private void createReviewTablesIfNotAlreadyExists(DbHandler dbHandler) {
        dbHandler.createTblReviewedContractsIfNotExist();
        dbHandler.createTblReviewedOutletPosmsIfNotExists();
        dbHandler.createTblReviewedDeactivatedOutletIfNotExist();
        dbHandler.createTblReviewedPosmIfNotExist();
        dbHandler.createTblReviewedOutletsIfNotExists();
        dbHandler.createTblReviewedPosmDestructionIfNotExists();
        dbHandler.createTblPendingPosmExchangeSingleIfNotExists();
        dbHandler.createTblPendingPosmIfNotExists();
    }

    /**
     * The response arrives as JSON text. A name returned as a quoted string has its quotes
     * stripped and is trimmed; for example, the quoted text Main Shop becomes Main Shop. A literal
     * "null" reply or a server message containing "request is invalid" yields "Unknown". If GET
     * throws, the name also stays "Unknown".
     */
    public String getOutletName(String id) {
        String DEFAULT = "Unknown";
        String name = DEFAULT;
        try {
            name = JsonHandler.GET(getPublicIp() + "GetOutletNameStringById" + quiestionMark + "outletId=" + id, andMark + apiKey);
        } catch (Exception e) {
            Log.d("ApiHandler:getOutletName: FAILED, ", e.getMessage());
        }
        if (!name.equals("null") && !name.contains("request is invalid")) {
            if (name.contains("\"")) name = name.replace("\"", "").trim();
        } else
            name = DEFAULT;
        return name;
    }

    /**
     * An empty or null code shows a toast and returns without starting a thread. Otherwise a
     * worker thread keeps the request off the caller's thread. The offline toast is only a
     * warning: the lookup still runs, and whatever getOutletName returns replaces the field's
     * text.
     */
    public void getOutletByCode(final Activity activity, final String code, final EditText editTextToUpdate) {
        if (TextUtils.isEmpty(code)) {
            GlobalHelper.displayToastOnActivityThread(activity, "Outlet code must be set!");
            return;
        }

        Thread thread = new Thread() {
            public void run() {
                ConnectionHandler connectionHandler = new ConnectionHandler(activity);
                if (!connectionHandler.hasActiveInternetConnection()) {
                    GlobalHelper.displayToastOnActivityThread(activity, "You are offline, please type the outlet name manually.");
                }

                final String name = getOutletName(code);
                // Android views may only be changed on the main thread. The name computed on the
                // worker is therefore posted back through runOnUiThread before setText.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editTextToUpdate.setText(name);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * An empty code returns a new, empty OutletMiniModel rather than null. Otherwise the request
     * runs on a separate thread, but join blocks the caller until it ends. The method is
     * synchronous, and it returns null when the lookup failed.
     */
    public OutletMiniModel getOutletMiniDataByCode(final Activity activity, final String code) {
        if (TextUtils.isEmpty(code)) {
            GlobalHelper.displayToastOnActivityThread(activity, "Outlet code must be set!");
            return new OutletMiniModel();
        }
        else {
            OutletMiniDataThread outletMiniDataThread = new OutletMiniDataThread(activity, code);
            Thread t = new Thread(outletMiniDataThread);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return outletMiniDataThread.getOutletMiniModel();
        }
    }

    /**
     * Only the first element of the returned array is used. An empty array or non-array response
     * raises JSONException and returns null. Gson mapping errors are not JSONException and are not
     * caught here.
     */
    public OutletForPosmExchangeData getOutletForPosmExchangeDataById(String id) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletForPosmExchangeData" + quiestionMark + "outletId=" + id, andMark + apiKey);
        OutletForPosmExchangeData entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), OutletForPosmExchangeData.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetOutletForPosmExchangeData", e.getMessage());
        }
        return entity;
    }

    /**
     * The admin reviewer's name is requested when that reviewer's state is past
     * WAITING_CONFIRMATION_ID and tda_id is positive; otherwise the supervisor's name is requested
     * by ssv_id. Example: tda state WAITING+1 with tda_id 7 calls GetNameOfAUser with id 7. With a
     * null ssv_id in the fallback, string concatenation sends the text null as the id.
     */
    private String getReviewerName(Integer ssv_id, Integer ssv_response_state_id, Integer tda_id, Integer tda_response_state_id) {
        String name = "Unknown";
        try {
            if (tda_response_state_id != null && tda_response_state_id > ReviewStatesHandler.WAITING_CONFIRMATION_ID && tda_id != null && tda_id > 0)
                name = JsonHandler.GET(getPublicIp() + "GetNameOfAUser" + quiestionMark + "id=" + tda_id, andMark + apiKey);
            else
                name = JsonHandler.GET(getPublicIp() + "GetNameOfASupervisor" + quiestionMark + "id=" + ssv_id, andMark + apiKey);
        } catch (Exception e) {
            Log.d("getReviewerName: FAILED, ", e.getMessage());
        }
        // Strips the JSON string quotes from the reply. If the request threw, the default
        // "Unknown" is returned unchanged.
        if (name.contains("\"")) name = name.replace("\"", "").trim();
        return name;
    }

    /**
     * Returns null when the array is empty or unparseable. A found entity gets its outletName
     * filled by a second request, because the stored reviewed row needs a readable outlet name.
     */
    public tblPendingPosm requestGetPendingPosm(int id) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingPOSMEntityById" + quiestionMark + "pendingId=" + id, andMark + apiKey);
        tblPendingPosm entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), tblPendingPosm.class);
            if (entity != null) entity.outletName = getOutletName(entity.outletId);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingPOSMEntityById", e.getMessage());
        }
        return entity;
    }

    /**
     * Reads the first element of the returned array. An empty array or a non-array response
     * returns null after logging.
     */
    public tblPendingPosmDestruction requestGetPendingPosmDestruction(int id) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingPosmDestructionEntityById" + quiestionMark + "pendingId=" + id, andMark + apiKey);
        tblPendingPosmDestruction entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), tblPendingPosmDestruction.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingPosmDestructionEntityById", e.getMessage());
        }
        return entity;
    }

    /**
     * Same single-element lookup as the other pending requests, returning null when the server
     * sends no element.
     */
    public tblPendingPosmExchangeSingle requestGetPendingPosmExchangeSingle(int id) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingPosmExchangeSingleEntityById" + quiestionMark + "pendingId=" + id, andMark + apiKey);
        tblPendingPosmExchangeSingle entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), tblPendingPosmExchangeSingle.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingPosmExchangeSingleEntityById", e.getMessage());
        }
        return entity;
    }

    /**
     * Same single-element lookup, keyed by the pending contract id.
     */
    public tblPendingContract requestGetPendingContract(int id) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingContractEntityById" + quiestionMark + "pendingId=" + id, andMark + apiKey);
        tblPendingContract entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), tblPendingContract.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingContractEntityById", e.getMessage());
        }
        return entity;
    }

    /**
     * Same single-element lookup, keyed by the pending deactivation id.
     */
    public tblPendingDeactivatedOutlet requestGetPendingDeactivatedOutlet(int id) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingDeactivatedOutletEntityById" + quiestionMark + "pendingId=" + id, andMark + apiKey);
        tblPendingDeactivatedOutlet entity = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            entity = gson.fromJson(ja.getJSONObject(0).toString(), tblPendingDeactivatedOutlet.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingDeactivatedOutletEntityById", e.getMessage());
        }
        return entity;
    }

    /**
     * The identifier is placed into the query exactly as given, and the first array element is
     * mapped onto SentData.
     */
    public SentData requestGetPendingOutletData(String guid) {
        String result = JsonHandler.GET(getPublicIp() + "GetPendingOutletEntityById" + quiestionMark + "pendingId=" + guid, andMark + apiKey);
        SentData outlet = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            JSONObject obj = ja.getJSONObject(0);
            outlet = gson.fromJson(obj.toString(), SentData.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetPendingOutletEntityById", e.getMessage());
        }
        return outlet;
    }


    /**
     * Expects a single JSON object. The JSON parse is guarded, but the Gson mapping and insert are
     * outside any try, so a Gson mapping error reaches the caller. HasCommonDates and Active are
     * stored as "1" or "0".
     */
    public void GetAndStoreRoutes(int driverID, int RouteFinished) {
        String result = JsonHandler.GET(getPublicIp() + "GetRoute" + quiestionMark + "driverID=" + driverID + "&RouteFinished=" + RouteFinished, andMark + apiKey);
        JSONObject ja = null;
        try {
            ja = new JSONObject(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            Gson gson = new Gson();
            Route route = gson.fromJson(ja.toString(), Route.class);
            String[] n = new String[]{"RouteId", "RouteDriver", "RouteStartingDate", "RouteEndingDate", "RouteTemplate", "RouteType", "HasCommonDates", "Active"};
            String[] v = new String[]{String.valueOf(route.RouteId), String.valueOf(route.RouteDriver), route.RouteStartingDate, route.RouteEndingDate, String.valueOf(route.RouteTemplate), String.valueOf(route.RouteType), String.valueOf(route.HasCommonDates ? 1 : 0), String.valueOf(route.Active ? 1 : 0)};
            db.InsertQuery("tbRoute", n, v);
        }
    }

    /**
     * The route id selects the templates. Day of week and sub-route are stored as the strings Gson
     * produced, and the numeric fields are turned into text with String.valueOf.
     */
    public void GetAndStoreVisitTemplateRoutes(int visitTemplateRoute) {
        final String vtr = "VisitTemplateRoutes";
        String result = JsonHandler.GET(getPublicIp() + "GetVisitTemplates" + quiestionMark + "visitTemplateRoute=" + visitTemplateRoute,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:" + vtr + ":JSONArray", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    VisitTemplate visitTemplate = gson.fromJson(ja.getJSONObject(i).toString(), VisitTemplate.class);
                    String[] n = new String[]{"VisitTemplateId", "VisitTemplateOutlet", "VisitTemplateRoute",
                            "VisitTemplateSequence", "VisitTemplateDayofWeek", "VisittemplateWeek", "VisitTemplateDay",
                            "VisitTemplateSubRoute"};
                    String[] v = new String[]{String.valueOf(visitTemplate.VisitTemplateId),
                            String.valueOf(visitTemplate.VisitTemplateOutlet),
                            String.valueOf(visitTemplate.VisitTemplateRoute),
                            String.valueOf(visitTemplate.VisitTemplateSequence),
                            visitTemplate.VisitTemplateDayofWeek,
                            String.valueOf(visitTemplate.VisittemplateWeek),
                            String.valueOf(visitTemplate.VisitTemplateDay),
                            visitTemplate.VisitTemplateSubRoute};
                    db.InsertQuery("tbVisitTemplate", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:" + vtr + ":Gson", e.getMessage());
                }
            }
        }
    }

    /**
     * Visits for one driver and route. Each element's errors, of any exception type, are logged
     * and skip only that visit. VisitId is already a string in the model, and VisitVisited is
     * stored as "1" or "0".
     */
    public void GetAndStoreVisit(int driverID, int Route) {
        String result = JsonHandler.GET(getPublicIp() + "GetVisits" + quiestionMark + "driverID=" + driverID + "&routeID=" + Route,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisit", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Visit visit = gson.fromJson(ja.getJSONObject(i).toString(), Visit.class);
                    String[] n = new String[]{"VisitId", "VisitOutlet", "VisitDriver",
                            "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment",
                            "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut",
                            "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VisitBarcodeReason"};
                    String[] v = new String[]{visit.VisitId,
                            String.valueOf(visit.VisitOutlet),
                            String.valueOf(visit.VisitDriver),
                            visit.VisitDate,
                            visit.VisitTimeIn,
                            visit.VisitTimeOut,
                            String.valueOf(visit.VisitStatus),
                            visit.VisitStatusComment,
                            visit.VisitGPSLattIn,
                            visit.VisitGPSLattOut,
                            visit.VisitGPSLongIn,
                            visit.VisitGPSLongOut,
                            visit.VisitComment,
                            String.valueOf(visit.VisitRoute),
                            String.valueOf(visit.VisitSequence),
                            String.valueOf(visit.VisitVisited ? 1 : 0),
                            String.valueOf(visit.VisitBarcodeReason)};
                    db.InsertQuery("tbVisit", n, v);
                } catch (Exception e) {
                    Log.w("ApiHandler:GetAndStoreVisit", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns true only if at least one confirmation was newly inserted, since InsertQueryIgnore
     * returning a value above zero marks a new row. Existing rows that are ignored leave the flag
     * false, so callers can tell whether anything new arrived.
     */
    public boolean GetAndStoreConfirmation(int driverID) {
        String result = JsonHandler.GET(getPublicIp()
                        + "GetConfirmationRequest" + quiestionMark + "driverID=" + driverID,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.e("ApiHandler", "GetAndStoreConfirmation", e);
        }
        DbHandler db = new DbHandler(context);
        final String pattern = "MM/dd/yyyy";
        // The Gson date format lets SupervisorVisitDate be parsed from "MM/dd/yyyy" text. The
        // SimpleDateFormat below writes it back in the same pattern, so the stored text keeps that
        // layout.
        Gson gson = new GsonBuilder().setDateFormat(pattern).create();
        boolean insertedNewRecord = false;

        // The database is opened before the array is checked, so it is opened even when the
        // response failed to parse.
        if (db.open() && ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Confirmation confirmation = gson.fromJson(ja.getJSONObject(i).toString(),
                            Confirmation.class);
                    String[] n = new String[]{"ConfirmationId", "SupervisorId", "SupervisorName",
                            "SupervisorVisitDate", "SupervisorVisitTime",
                            "SupervisorVisitRecommendations", "SupervisorVisitAverage", "SupervisorVisitTypeId"};
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    String supervisorVisitDate = format.format(confirmation.SupervisorVisitDate);
                    String[] v = new String[]{confirmation.ConfirmationId,
                            String.valueOf(confirmation.SupervisorId),
                            confirmation.SupervisorName,
                            supervisorVisitDate,
                            confirmation.SupervisorVisitTime,
                            confirmation.SupervisorVisitRecommendations,
                            confirmation.SupervisorVisitAverage,
                            String.valueOf(confirmation.SupervisorVisitTypeId)};
                    if (db.InsertQueryIgnore("tbConfirmation", n, v) > 0) insertedNewRecord = true;
                } catch (Exception e) {
                }
            }
        }
        return insertedNewRecord;
    }

    /**
     * Sub-categories keep their parent category id as text, so tbSubCategory rows can be joined to
     * categories by that column.
     */
    public void GetAndStoreSubCategories() {
        final String subCategories = "subCategories";
        String result = JsonHandler.GET(getPublicIp() + "GetSubCategories", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:" + subCategories + ":JSONArray", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    SubCategory subCategory = gson.fromJson(ja.getJSONObject(i).toString(), SubCategory.class);
                    String[] n = new String[]{"SubCategoryId", "SubCategoryName", "SubCategoryCode", "SubCategoryCategoryId"};
                    String[] v = new String[]{String.valueOf(subCategory.SubCategoryId), subCategory.SubCategoryName, subCategory.SubCategoryCode, String.valueOf(subCategory.SubCategoryCategoryId)};
                    db.InsertQuery("tbSubCategory", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:" + subCategories + ":Gson", e.getMessage());
                }
            }
        }
    }

    /**
     * The fully qualified Class model is used because java.lang.Class would otherwise be picked up
     * by the simple name.
     */
    public void GetAndStoreClasses() {
        String result = JsonHandler.GET(getPublicIp() + "GetClasses", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreClasses", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    com.quatatra.jti.app.DataBase.Class aClass = gson.fromJson(ja.getJSONObject(i).toString(), com.quatatra.jti.app.DataBase.Class.class);
                    String[] n = new String[]{"ClassId", "ClassName"};
                    String[] v = new String[]{String.valueOf(aClass.ClassId), aClass.ClassName};
                    db.InsertQuery("tbClass", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreClasses", e.getMessage());
                }
            }
        }
    }

    /**
     * Each supplier's type is stored as text next to its id and name.
     */
    public void GetAndStoreSuppliers() {
        String result = JsonHandler.GET(getPublicIp() + "GetSuppliers", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreSuppliers", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Supplier supplier = gson.fromJson(ja.getJSONObject(i).toString(), Supplier.class);
                    String[] n = new String[]{"SupplierId", "SupplierName", "SupplierType"};
                    String[] v = new String[]{String.valueOf(supplier.SupplierId), supplier.SupplierName, String.valueOf(supplier.SupplierType)};
                    db.InsertQuery("tbSupplier", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreSuppliers", e.getMessage());
                }
            }
        }
    }

    /**
     * A flat id and name lookup for POS material statuses.
     */
    public void GetAndStorePOSMaterialStatuses() {
        String result = JsonHandler.GET(getPublicIp() + "GetPOSMaterialStatus", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePOSMaterialStatuses", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    POSMaterialStatus posMaterialStatus = gson.fromJson(ja.getJSONObject(i).toString(), POSMaterialStatus.class);
                    String[] n = new String[]{"POSMaterialStatusId", "POSMaterialStatusName"};
                    String[] v = new String[]{String.valueOf(posMaterialStatus.POSMaterialStatusId), posMaterialStatus.POSMaterialStatusName};
                    db.InsertQuery("tbPOSMaterialStatus", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePOSMaterialStatuses", e.getMessage());
                }
            }
        }
    }

    /**
     * VisitStatusFinish is stored through String.valueOf, so its text form depends on the model
     * field's type.
     */
    public void GetAndStoreVisitStatuses() {
        String result = JsonHandler.GET(getPublicIp() + "GetVisitStatuses", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisitStatuses", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    VisitStatus visitStatus = gson.fromJson(ja.getJSONObject(i).toString(), VisitStatus.class);
                    String[] n = new String[]{"VisitStatusId", "VisitStatusName", "VisitStatusFinish"};
                    String[] v = new String[]{String.valueOf(visitStatus.VisitStatusId), visitStatus.VisitStatusName, String.valueOf(visitStatus.VisitStatusFinish)};
                    db.InsertQuery("tbVisitStatus", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisitStatuses", e.getMessage());
                }
            }
        }
    }

    /**
     * DismissSalesReasonForEachItem is stored as "1" or "0", like the other boolean flags in this
     * class.
     */
    public void GetAndStoreDismissSalesReasons() {
        String result = JsonHandler.GET(getPublicIp() + "GetDismissSalesReasons", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreDismissSalesReasons", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    DismissSalesReason dismissSalesReason = gson.fromJson(ja.getJSONObject(i).toString(), DismissSalesReason.class);
                    String[] n = new String[]{"DismissSalesReasonId", "DismissSalesReasonText", "DismissSalesReasonForEachItem"};
                    String[] v = new String[]{String.valueOf(dismissSalesReason.DismissSalesReasonId), dismissSalesReason.DismissSalesReasonText, String.valueOf(dismissSalesReason.DismissSalesReasonForEachItem ? 1 : 0)};
                    db.InsertQuery("tbDismissSalesReason", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreDismissSalesReasons", e.getMessage());
                }
            }
        }
    }

    /**
     * A flat id and description lookup for barcode reasons.
     */
    public void GetAndStoreBarcodeReasons() {
        String result = JsonHandler.GET(getPublicIp() + "GetBarcodeReasons", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreBarcodeReasons", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    BarcodeReason barcodeReason = gson.fromJson(ja.getJSONObject(i).toString(), BarcodeReason.class);
                    String[] n = new String[]{"BarcodeReasonId", "BarcodeReasonDescription"};
                    String[] v = new String[]{String.valueOf(barcodeReason.BarcodeReasonId), barcodeReason.BarcodeReasonDescription};
                    db.InsertQuery("tbBarcodeReason", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreBarcodeReasons", e.getMessage());
                }
            }
        }
    }

    /**
     * A flat id and name lookup for deliverables.
     */
    public void GetAndStoreDeliverables() {
        String result = JsonHandler.GET(getPublicIp() + "GetDeliverables", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreDeliverables", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Deliverable deliverable = gson.fromJson(ja.getJSONObject(i).toString(), Deliverable.class);
                    String[] n = new String[]{"DeliverableId", "DeliverableName"};
                    String[] v = new String[]{String.valueOf(deliverable.DeliverableId), deliverable.DeliverableName};
                    db.InsertQuery("tbDeliverable", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreDeliverables", e.getMessage());
                }
            }
        }
    }

    /**
     * Unlike the other list fetches, a single try covers the whole loop. A JSONException on any
     * element ends the loop, while rows inserted before it stay. Gson mapping errors are not
     * caught here.
     */
    public void GetAndStoreStaticOption() {
        String result = JsonHandler.GET(getPublicIp() + "GetOptions", quiestionMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            DbHandler db = new DbHandler(context);
            if (db.open()) {
                for (int i = 0; i < ja.length(); i++) {
                    Gson gson = new Gson();
                    StaticOption staticOption = gson.fromJson(ja.getJSONObject(i).toString(), StaticOption.class);
                    String[] n = new String[]{"OptionId", "OptionName", "OptionValue"};
                    String[] v = new String[]{String.valueOf(staticOption.OptionId), staticOption.OptionName, String.valueOf(staticOption.OptionValue)};
                    db.InsertQuery("tbStaticOption", n, v);
                }
            }
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreStaticOption", e.getMessage());
        }
    }

    /**
     * Fields are read with optString instead of a Gson model, so a missing key is stored as an
     * empty string rather than failing. An unparseable response returns early, before any database
     * is opened.
     */
    public void GetAndStoreVisitStarts(int visitStartRoute) {
        final String visitStart = "GetAndStoreVisitStarts";
        String result = JsonHandler.GET(getPublicIp() + "GetVisitStart" + quiestionMark + "visitStartRoute=" + visitStartRoute,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:" + visitStart, e.getMessage());
            return;
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject start = ja.getJSONObject(i);
                    String[] n = new String[]{"VisitStartId", "VisitStartRoute", "VisitStartSequence"};
                    String[] v = new String[]{start.optString("VisitStartId"), start.optString("VisitStartRoute"), start.optString("VisitStartSequence")};
                    db.InsertQuery("tbVisitStart", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:" + visitStart, e.getMessage());
                }
            }
        }
    }

    /**
     * Outlet POS material counts for the driver's zone. All four values are numeric model fields
     * written as text.
     */
    public void GetAndStoreOutletPOSMaterials(int driverZone) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletPOSMaterial" + quiestionMark + "zoneID=" + driverZone,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutletPOSMaterials", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    OutletPOSMaterial outletPOSMaterial = gson.fromJson(ja.getJSONObject(i).toString(), OutletPOSMaterial.class);
                    String[] n = new String[]{"OutletPOSMaterialId", "OutletPOSMaterialOutlet", "OutletPOSMaterialPOSMaterial", "OutletPOSMaterialCount"};
                    String[] v = new String[]{
                            String.valueOf(outletPOSMaterial.OutletPOSMaterialId),
                            String.valueOf(outletPOSMaterial.OutletPOSMaterialOutlet),
                            String.valueOf(outletPOSMaterial.OutletPOSMaterialPOSMaterial),
                            String.valueOf(outletPOSMaterial.OutletPOSMaterialCount)
                    };
                    db.InsertQuery("tbOutletPOSMaterial", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreOutletPOSMaterials", e.getMessage());
                }
            }
        }
    }

    /**
     * Planogram rows and columns give the grid size that the plano design entries fill.
     */
    public void GetAndStorePlanograms() {
        String result = JsonHandler.GET(getPublicIp() + "GetPlanogram", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePlanograms", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Planogram planogram = gson.fromJson(ja.getJSONObject(i).toString(), Planogram.class);
                    String[] n = new String[]{"PlanogramId", "PlanogramPOSMaterial", "PlanogramRows", "PlanogramColumns"};
                    String[] v = new String[]{String.valueOf(planogram.PlanogramId), String.valueOf(planogram.PlanogramPOSMaterial), String.valueOf(planogram.PlanogramRows), String.valueOf(planogram.PlanogramColumns)};
                    db.InsertQuery("tbPlanogram", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePlanograms", e.getMessage());
                }
            }
        }
    }

    /**
     * Each design row links a planogram, a product and a grid position through row and column.
     */
    public void GetAndStorePlanoDesigns() {
        String result = JsonHandler.GET(getPublicIp() + "GetPlanoDesign", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStorePlanoDesigns", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    PlanoDesign planoDesign = gson.fromJson(ja.getJSONObject(i).toString(), PlanoDesign.class);
                    String[] n = new String[]{"PlanoDesignId", "PlanoDesignPlanogram", "PlanoDesignCigarette", "PlanoDesignType", "PlanoDesignRow", "PlanoDesignColumn"};
                    String[] v = new String[]{String.valueOf(planoDesign.PlanoDesignId), String.valueOf(planoDesign.PlanoDesignPlanogram), String.valueOf(planoDesign.PlanoDesignCigarette), planoDesign.PlanoDesignType, String.valueOf(planoDesign.PlanoDesignRow), String.valueOf(planoDesign.PlanoDesignColumn)};
                    db.InsertQuery("tbPlanoDesign", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStorePlanoDesigns", e.getMessage());
                }
            }
        }
    }

    /**
     * The query parameter is spelled DriverID here, while other endpoints use driverID or tmrId.
     */
    public void GetAndStoreOutletSupplier(int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletSuppliers" + quiestionMark + "DriverID=" + driverId, andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutletSupplier", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    OutletSupplier outletSupplier = gson.fromJson(ja.getJSONObject(i).toString(), OutletSupplier.class);
                    String[] n = new String[]{"OutletSupplierId", "OutletSupplierOutlet", "OutletSupplierSupplier"};
                    String[] v = new String[]{String.valueOf(outletSupplier.OutletSupplierId), String.valueOf(outletSupplier.OutletSupplierOutlet), String.valueOf(outletSupplier.OutletSupplierSupplier)};
                    db.InsertQuery("tbOutletSupplier", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreOutletSupplier", e.getMessage());
                }
            }
        }
    }

    /**
     * ContractExeclusivity and ContractExist are stored as "1" or "0", and ContractEndDate is
     * stored as the text received.
     */
    public void GetAndStoreContracts(int zoneid) {
        String result = JsonHandler.GET(getPublicIp() + "GetContracts" + quiestionMark + "zoneID=" + zoneid, andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreContracts", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Contract contract = gson.fromJson(ja.getJSONObject(i).toString(), Contract.class);
                    String[] n = new String[]{"ContractId", "ContractOutlet", "ContractEndDate", "ContractExeclusivity", "ContractExist"};
                    String[] v = new String[]{String.valueOf(contract.ContractId), String.valueOf(contract.ContractOutlet), contract.ContractEndDate, String.valueOf(contract.ContractExeclusivity ? 1 : 0), String.valueOf(contract.ContractExist ? 1 : 0)};
                    db.InsertQuery("tbContract", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreContracts", e.getMessage());
                }
            }
        }
    }

    /**
     * Outlet details for a zone. Phone and address fields are stored as received, and the id
     * fields are written as text.
     */
    public void GetAndStoreOutlets(int driverZone) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletInfosByZoneId" + quiestionMark + "zoneID=" + driverZone,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreOutlets", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Outlet outlet = gson.fromJson(ja.getJSONObject(i).toString(), Outlet.class);
                    String[] n = new String[]{"OutletId", "OutletName", "OutletOwnerName", "OutletPhone", "OutletCellPhone", "OutletAddress", "OutletSubCategory", "OutletClassId", "OutletZone"};
                    String[] v = new String[]{String.valueOf(outlet.OutletId),
                            outlet.OutletName,
                            outlet.OutletOwnerName,
                            outlet.OutletPhone,
                            outlet.OutletCellPhone,
                            outlet.OutletAddress,
                            String.valueOf(outlet.OutletSubCategory),
                            String.valueOf(outlet.OutletClassId),
                            String.valueOf(outlet.OutletZone)};
                    db.InsertQuery("tbOutlet", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreOutlets", e.getMessage());
                }
            }
        }
    }

    /**
     * The driver id comes from the local database instead of a parameter, and is read before open
     * is called. The same DbHandler is then used for the inserts.
     */
    public void GetAndStoreAllPOSMaterials() {
        DbHandler db = new DbHandler(context);
        String driverId = String.valueOf(db.getDriverId());
        String result = JsonHandler.GET(getPublicIp() + "GetPOSMaterials" + quiestionMark + "tmrId=" + driverId, andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreAllPOSMaterials", e.getMessage());
        }
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    AllPOSMaterial allPOSMaterial = gson.fromJson(ja.getJSONObject(i).toString(), AllPOSMaterial.class);
                    String[] n = new String[]{"POSMaterialId", "POSMaterialCode", "POSMaterialName", "POSMaterialCompany"};
                    String[] v = new String[]{String.valueOf(allPOSMaterial.POSMaterialId), allPOSMaterial.POSMaterialCode, allPOSMaterial.POSMaterialName, String.valueOf(allPOSMaterial.POSMaterialCompany)};
                    db.InsertQuery("tbAllPOSMaterial", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreAllPOSMaterials", e.getMessage());
                }
            }
        }
    }

    public void GetAndStoreVisuals(int routeID) {
        String result = JsonHandler.GET(getPublicIp() + "GetVisualByRouteID" + quiestionMark + "routeID=" + routeID,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisuals", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Visual visual = gson.fromJson(ja.getJSONObject(i).toString(), Visual.class);
                    String[] n = new String[]{"VisualId", "VisualName", "VisualDescription"};
                    String[] v = new String[]{String.valueOf(visual.VisualId), visual.VisualName, visual.VisualDescription};
                    db.InsertQuery("tbVisual", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisuals", e.getMessage());
                }
            }
        }
    }

    public void GetAndStoreVisualPOSMaterials(int visualId) {
        String result = JsonHandler.GET(getPublicIp() + "GetVisualPOSMaterial" + quiestionMark + "visualID=" + visualId,
                andMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreVisualPOSMaterials", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    VisualPOSMaterial visualPOSMaterial = gson.fromJson(ja.getJSONObject(i).toString(), VisualPOSMaterial.class);
                    String[] n = new String[]{"VisualPOSMaterialId", "VisualPOSMaterialVisual", "VisualPOSMaterialPOSMaterial"};
                    String[] v = new String[]{String.valueOf(visualPOSMaterial.VisualPOSMaterialId), String.valueOf(visualPOSMaterial.VisualPOSMaterialVisual), String.valueOf(visualPOSMaterial.VisualPOSMaterialPOSMaterial)};
                    db.InsertQuery("tbVisualPOSMaterial", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreVisualPOSMaterials", e.getMessage());
                }
            }
        }
    }

    /**
     * This endpoint and GetAllProducts map onto the same five columns but feed different tables,
     * tbCigarettes here and tbAllCigarettes below.
     */
    public void GetAndStoreCigarettes() {
        String result = JsonHandler.GET(getPublicIp() + "GetProducts", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreCigarettes", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    Cigarettes cigarettes = gson.fromJson(ja.getJSONObject(i).toString(), Cigarettes.class);
                    String[] n = new String[]{"CigarettesId", "CigarettesName", "CigarettesCode", "CigarettesImage", "CigarettesCompany"};
                    String[] v = new String[]{String.valueOf(cigarettes.CigarettesId), cigarettes.CigarettesName, cigarettes.CigarettesCode, cigarettes.CigarettesImage, String.valueOf(cigarettes.CigarettesCompany)};
                    db.InsertQuery("tbCigarettes", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreCigarettes", e.getMessage());
                }
            }
        }
    }

    /**
     * Same column mapping as GetAndStoreCigarettes, written to tbAllCigarettes from the
     * GetAllProducts endpoint.
     */
    public void GetAndStoreAllCigarettes() {
        String result = JsonHandler.GET(getPublicIp() + "GetAllProducts", quiestionMark + apiKey);
        JSONArray ja = null;
        try {
            ja = new JSONArray(result);
        } catch (JSONException e) {
            Log.w("ApiHandler:GetAndStoreAllCigarettes", e.getMessage());
        }
        DbHandler db = new DbHandler(context);
        if (ja != null && db.open()) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    Gson gson = new Gson();
                    AllCigarettes cigarettes = gson.fromJson(ja.getJSONObject(i).toString(), AllCigarettes.class);
                    String[] n = new String[]{"CigarettesId", "CigarettesName", "CigarettesCode", "CigarettesImage", "CigarettesCompany"};
                    String[] v = new String[]{String.valueOf(cigarettes.CigarettesId), cigarettes.CigarettesName, cigarettes.CigarettesCode, cigarettes.CigarettesImage, String.valueOf(cigarettes.CigarettesCompany)};
                    db.InsertQuery("tbAllCigarettes", n, v);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetAndStoreAllCigarettes", e.getMessage());
                }
            }
        }
    }

    /**
     * Each row is sent as one JSON object. A reply that parses as true deletes that row by its
     * first column, so the first column must identify the row. Any other reply or exception
     * returns false, leaving that row and all later rows for the next attempt. An empty table, or
     * a database that fails to open, returns true.
     */
    public boolean postDataFromDatabaseAsJson(String function, String tableName, DbHandler db) {
        boolean sent = false;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("Cache-Control", "no-cache");
        if (db.open()) {
            String holder;
            Cursor cursor = db.RowQuery("select * from " + tableName);
            Log.w("ApiHandler:" + function, tableName + " Count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        holder = cursorToSingleString(cursor);
                        StringEntity se = new StringEntity(holder, "UTF-8");
                        // One HttpPost is reused, and each row replaces the previous entity before
                        // execute.
                        httppost.setEntity(se);
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + function, responseBody);
                        // Boolean.parseBoolean is true only for the text true in any letter case.
                        // A reply of True deletes the row, while a quoted "true" or any error page
                        // stops the upload.
                        if (Boolean.parseBoolean(responseBody))
                            db.DeleteQuery(tableName, cursor.getColumnName(0) + "=" + cursor.getString(0));
                        else
                            return sent;
                    } catch (Exception ex) {
                        Log.w("ApiHandler:" + function, ex.getMessage());
                        return sent;
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return true;
    }

    // Converts the cursor's current row into a JSON object string.
    private String cursorToSingleString(Cursor crs) {
        int nColumns = crs.getColumnCount();
        JSONObject row = new JSONObject();
        for (int i = 0; i < nColumns; i++) {
            String colName = crs.getColumnName(i);
            try {
                if (colName != null) {
                    switch (crs.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(colName, null);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(colName, crs.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(colName, crs.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(colName, crs.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(colName, crs.getBlob(i).toString());
                            break;
                    }
                }
            } catch (JSONException e) {

            }
        }
        return row.toString();
    }

    /**
     * Serializes every row, from the first, into one JSON array of objects, using the same column
     * type mapping as cursorToSingleString. It closes the cursor it is given, so the caller cannot
     * reuse it. An empty cursor reports isAfterLast immediately and yields an empty array.
     */
    private String cursorToArrayString(Cursor crs) {
        JSONArray arr = new JSONArray();
        crs.moveToFirst();
        while (!crs.isAfterLast()) {
            int nColumns = crs.getColumnCount();
            JSONObject row = new JSONObject();
            for (int i = 0; i < nColumns; i++) {
                String colName = crs.getColumnName(i);
                try {
                    if (colName != null) {
                        switch (crs.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                row.put(colName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(colName, crs.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.put(colName, crs.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.put(colName, crs.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                row.put(colName, crs.getBlob(i).toString());
                                break;
                        }
                    }
                } catch (JSONException e) {

                }
            }
            arr.put(row);
            // The loop leaves through moveToNext returning false after the last row, as well as
            // through the isAfterLast test.
            if (!crs.moveToNext()) break;
        }
        crs.close();
        return arr.toString();
    }

    /**
     * Sends each row as a form with every column under its own name. A true reply deletes the row
     * where the first column equals the quoted value. Example: columns Id and Name with row 5 and
     * x post Id=5&Name=x, then delete where Id='5'. The first failure returns false and keeps the
     * remaining rows.
     */
    public boolean postDataFromDataBase(String function, String tablename, DbHandler db) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        if (db.open()) {
            Cursor cursor = db.RowQuery("select * from " + tablename);
            String[] names = cursor.getColumnNames();
            // The values array is reused for every row. Only values[0] matters after the send,
            // because it feeds the delete condition.
            String[] values = new String[names.length];
            Log.w("ApiHandler:" + function, tablename + " Count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        values[i] = cursor.getString(i);
                        nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    try {
                        HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                        httppost.setEntity(entity);
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + function, responseBody);
                        if (Boolean.parseBoolean(responseBody))
                            db.DeleteQuery(tablename, names[0] + "='" + values[0] + "'");
                        else
                            return false;
                    } catch (IOException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return true;
    }

    /**
     * Columns are read by position, not by name: the first names.length columns of the table are
     * sent under the given names. The order of names must match the table's column order. Send,
     * delete and stop rules are the same as the other form overload.
     */
    public boolean postDataFromDataBase(String function, String[] names, String tablename, DbHandler db) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        String[] values = new String[names.length];
        if (db.open()) {
            Cursor cursor = db.RowQuery("select * from " + tablename);
            Log.w("ApiHandler:" + function, tablename + "Count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    for (int j = 0; j < names.length; j++) {
                        values[j] = cursor.getString(j);
                    }
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + function, responseBody);
                        if (Boolean.parseBoolean(responseBody))
                            db.DeleteQuery(tablename, names[0] + "='" + values[0] + "'");
                        else
                            return false;
                    } catch (IOException e) {
                        Log.e("ApiHandler:" + function, "Sending Error", e);
                        return false;
                    }
                }
                while (cursor.moveToNext());
                // The cursor is closed only on the non-empty path, after the last row has been
                // sent.
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Sends only the rows whose whereperameter column equals wherevalue, compared as a quoted
     * string. Columns are mapped positionally onto names, as in the overload without a filter.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String function, String[] names, String tablename, DbHandler db, String whereperameter, String wherevalue) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        String[] values = new String[names.length];
        if (db.open()) {
            Cursor cursor = db.RowQuery("select * from " + tablename + " where " + whereperameter + "='" + wherevalue + "';");
            Log.w("ApiHandler:" + function, tablename + "Count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    for (int j = 0; j < names.length; j++) {
                        values[j] = cursor.getString(j);
                    }
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + function, responseBody);
                        if (Boolean.parseBoolean(responseBody))
                            db.DeleteQuery(tablename, names[0] + "='" + values[0] + "'");
                        else
                            return false;
                    } catch (IOException e) {
                        Log.e("ApiHandler:" + function, "Sending Error", e);
                        return false;
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        }
        return true;
    }

    /**
     * The join keeps only rows whose whereperameter column matches a tbVisit VisitId with
     * VisitStatus 1 and VisitVisited 1. Select * lists the named table's columns before tbVisit's,
     * so the positional names still map onto the named table's own columns.
     */
    public boolean postDataFromDataBaseAcorrdingToWhere(String function, String[] names, String tablename, DbHandler db, String whereperameter) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        String[] values = new String[names.length];
        if (db.open()) {
            Cursor cursor = db.RowQuery("select * from " + tablename + ",tbVisit where " + whereperameter + "= VisitId and VisitStatus=1 and VisitVisited=1;");
            Log.w("ApiHandler:" + function, tablename + "Count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    for (int j = 0; j < names.length; j++) {
                        values[j] = cursor.getString(j);
                    }
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
                    }
                    try {
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    } catch (UnsupportedEncodingException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                    try {
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.w("ApiHandler:" + function, responseBody);
                        // The delete targets only the named table; the joined tbVisit row is left
                        // as it is.
                        if (Boolean.parseBoolean(responseBody))
                            db.DeleteQuery(tablename, names[0] + "='" + values[0] + "'");
                        else
                            return false;
                    } catch (IOException e) {
                        Log.w("ApiHandler:" + function, e.getMessage());
                        return false;
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        }
        return true;
    }

    /**
     * A missing old token is sent as the text "null", so the form always carries all four fields.
     * UserId and RoleTypeId are sent as their decimal text.
     */
    public boolean postNewTMRFirebaseToken(Token token) {
        String[] keys = new String[]{"NewToken", "OldToken", "UserId", "RoleTypeId"};
        String[] values = new String[4];
        values[0] = token.NewToken;
        values[1] = token.OldToken == null ? "null" : token.OldToken;
        values[2] = String.valueOf(token.UserId);
        values[3] = String.valueOf(token.RoleTypeId);
        return postData("PostDeviceToken", keys, values);
    }

    /**
     * Names and values are paired by index, so values must be at least as long as names. The
     * result is the parsed reply; an IO failure or an encoding failure returns false. Nothing is
     * stored or deleted here.
     */
    public boolean postData(String function, String[] names, String[] values) {
        boolean sent = false;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
        httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
        httppost.setHeader("Cache-Control", "no-cache");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < names.length; i++) {
            nameValuePairs.add(new BasicNameValuePair(names[i], values[i]));
        }
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            Log.w("ApiHandler:" + function, e.getMessage());
            return sent;
        }
        try {
            HttpResponse response = httpclient.execute(httppost);
            String responseBody = EntityUtils.toString(response.getEntity());
            Log.w("ApiHandler:" + function, "IsSent:" + responseBody);
            sent = Boolean.parseBoolean(responseBody);
        } catch (IOException e) {
            Log.w("ApiHandler:" + function, e.getMessage());
        }
        return sent;
    }

    /**
     * The object is serialized with Gson and posted as a UTF-8 JSON body. The reply counts as
     * success under the same parseBoolean rule as postData. Only IOException is caught.
     */
    public <T> boolean postDataAsJson(String function, T sentObj) {
        boolean sent = false;
        try {
            Gson gson = new Gson();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getPublicIp() + function + quiestionMark + apiKey);
            String json = gson.toJson(sentObj);
            StringEntity postingString = new StringEntity(json, "UTF-8");
            httppost.setEntity(postingString);
            httppost.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            sent = Boolean.parseBoolean(result);
        } catch (IOException e) {
            Log.w("ApiHandler:" + function, e.getMessage());
        }
        return sent;
    }

    /**
     * Posts every row of tbVisitPush through postData and stops at the first failure, returning
     * false. Rows are not deleted here. Every entry in names must be a column of tbVisitPush: a
     * missing one makes getColumnIndex return -1, the read throws, and the catch turns that into
     * false.
     */
    public boolean postPushVisit(DbHandler db) {
        final String debugingtitle = "ApiHandler";
        final String pushvisit = "postOutletVisit";
        final String visitpush = "tbVisitPush";
        final String visitpk = "VisitPK";
        boolean isSent = false;
        try {
            String[] names = new String[]{visitpk, "VisitId", "VisitOutlet", "VisitDriver",
                    "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment",
                    "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut",
                    "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason"};
            String[] values = new String[names.length];
            Cursor visitscursor = db.RowQuery("select * from " + visitpush + ";");
            do {
                for (int i = 0; i < values.length; i++) {
                    // VisitVisited is stored as an integer but sent as the text true or false.
                    // Example: a stored 1 is sent as true, and any other value as false.
                    if (names[i].equals("VisitVisited"))
                        values[i] = visitscursor.getInt(visitscursor.getColumnIndex(names[i])) == 1 ? "true" : "false";
                    else
                        values[i] = visitscursor.getString(visitscursor.getColumnIndex(names[i]));
                }
                if (!postData(pushvisit, names, values)) return isSent;
            } while (visitscursor.moveToNext());
            visitscursor.close();
            isSent = true;
        } catch (Exception e) {
            Log.e(debugingtitle, pushvisit, e);
        }
        return isSent;
    }

    /**
     * Uses the admin server rather than getPublicIp. The username and password are URI-encoded so
     * characters such as & or spaces cannot break the query. Success is read from the Succeeded
     * key; a missing key or malformed reply is caught and returns false.
     */
    public boolean AdminLogin(String un, String pass) {
        String url = GlobalOptionsHandler.AdminServer + "/Api/Main/";
        String function = "GetUserLoginInfo";
        boolean succeeded = false;
        String result = JsonHandler.GET(url + function + quiestionMark + "username=" + Uri.encode(un) + "&password="
                + Uri.encode(pass), andMark + apiKey);
        try {
            JSONObject object = new JSONObject(result);
            succeeded = Boolean.parseBoolean(object.getString("Succeeded"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return succeeded;
    }

    /**
     * Requires the reply to be exactly "true". Unlike parseBoolean, a quoted value, surrounding
     * whitespace or different letter case counts as inactive, and so does a failed request.
     */
    public boolean isCensusActive() {
        String result = JsonHandler.GET(getPublicIp() + "GetCensusActive", quiestionMark + apiKey);
        return "true".equals(result);
    }

    /**
     * The raw response is handed whole to UiData, with no parsing here. Its query parameter is
     * spelled driveId.
     */
    public void GetAndStoreUiData(int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetNewOutletsData" + quiestionMark + "driveId=" + driverId, andMark + apiKey);
        DbHandler db = new DbHandler(context);
        UiData data = new UiData(result);
        db.insert(data);
    }

    /**
     * Fire and forget: the post runs on a new thread and its result is ignored. The catch covers
     * only creating and starting the thread, not failures inside run.
     */
    public void deleteContractReview(final String id) {
        final String url = "PostDeleteContractReview";
        try {
            Thread thread = new Thread() {
                public void run() {
                    String[] keys = new String[]{"Id"};
                    String[] values = new String[]{id};
                    postData(url, keys, values);
                }
            };
            thread.start();
        } catch (Exception ex) {
            Log.d(url + ": Failed, ", ex.getMessage());
        }
    }

    /**
     * Same create, clear, then fetch order as the other entity syncs, so a failed request leaves
     * the NFC table empty.
     */
    public void GetAndStoreOutletNfcEntities(int driverId) {
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.createTblOutletNfcIfNotExist();
        dbHandler.clearTable(tblOutletNFC.class.getSimpleName());
        getAndStoreOutletNFCs(dbHandler, driverId);
    }

    /**
     * Response errors are caught by the outer handler, and per-element errors skip only that
     * element. An empty array leaves the database unopened.
     */
    private void getAndStoreOutletNFCs(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletNfcForDriver" + quiestionMark + "tmrId=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        tblOutletNFC entity = gson.fromJson(ja.getJSONObject(i).toString(), tblOutletNFC.class);
                        dbHandler.insert(entity);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetOutletNfcForDriver", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.w("ApiHandler:GetOutletNfcForDriver", e.getMessage());
        }
    }

    /**
     * A synchronous lookup on the calling thread that returns the first element, or null on an
     * empty or unparseable reply.
     */
    public OutletMiniModel getOutletMiniDataById(String id) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletMiniDataById" + quiestionMark + "outletId=" + id, andMark + apiKey);
        OutletMiniModel outletMini = null;
        try {
            JSONArray ja = new JSONArray(result);
            Gson gson = new Gson();
            outletMini = gson.fromJson(ja.getJSONObject(0).toString(), OutletMiniModel.class);
        } catch (JSONException e) {
            Log.w("ApiHandler:getOutletMiniDataById", e.getMessage());
        }
        return outletMini;
    }
    /**
     * Runnable used by getOutletMiniDataByCode. run stores its result in a field that the caller
     * reads after join.
     */
    public class OutletMiniDataThread implements Runnable {
        private Activity context;
        private String outletCode;
        /**
         * Volatile, so a value written by the worker is visible to whichever thread reads it. The
         * field stays null when the lookup fails.
         */
        private volatile OutletMiniModel outletMiniModel;

        public OutletMiniDataThread(Activity activity, String outletCode) {
            this.context = activity;
            this.outletCode = outletCode;
        }

        @Override
        public void run() {
            ConnectionHandler connectionHandler = new ConnectionHandler(context);
            // The offline toast is only a warning, and the request is still attempted afterwards.
            if (!connectionHandler.hasActiveInternetConnection()) {
                GlobalHelper.displayToastOnActivityThread(context, "You are offline, please type the outlet name manually.");
            }
            try {
                // The outer catch handles failures from the request itself, and the inner one
                // handles a reply that is not a usable array.
                String result = JsonHandler.GET(getPublicIp() + "GetOutletMiniDataById?outletId=" + outletCode, andMark + apiKey);
                try {
                    JSONArray ja = new JSONArray(result);
                    Gson gson = new Gson();
                    outletMiniModel = gson.fromJson(ja.getJSONObject(0).toString(), OutletMiniModel.class);
                } catch (JSONException e) {
                    Log.w("ApiHandler:GetOutletMiniDataById", e.getMessage());
                }
            } catch (Exception e) {
                Log.d("ApiHandler:getOutletName: FAILED, ", e.getMessage());
            }
        }
        /**
         * Replaces the activity used for the connectivity check and the toast. It only has an
         * effect if called before run starts.
         */
        public void setContext(Activity context) {
            this.context = context;
        }

        /**
         * Returns null until run has assigned the model, and afterwards too if the lookup failed.
         */
        public OutletMiniModel getOutletMiniModel() {
            return outletMiniModel;
        }
    }

    /**
     * Same create, clear, then fetch order as the other entity syncs, so a failed request leaves
     * the holder table empty.
     */
    public void GetAndStoreOutletPosmOfflineSync(int driverId) {
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.createTblOutletPosmHolderIfNotExists();
        dbHandler.clearTable(OutletPosmHolder.class.getSimpleName());
        getAndStoreOutletPosmOfflineData(dbHandler, driverId);
    }

    /**
     * Each array element becomes one OutletPosmHolder row. Elements that fail to map or insert are
     * logged and skipped.
     */
    private void getAndStoreOutletPosmOfflineData(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetPosmsDataForOfflineSync" + quiestionMark + "tmrId=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        OutletPosmHolder omm = gson.fromJson(ja.getJSONObject(i).toString(), OutletPosmHolder.class);
                        dbHandler.insert(omm);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetPosmsDataForOfflineSync", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.w("ApiHandler:GetPosmsDataForOfflineSync", e.getMessage());
        }
    }


    /**
     * The offline outlet table is named after OutletMiniModel and is emptied before the fetch, so
     * it holds only the latest response.
     */
    public void GetAndStoreOutletDataForOfflineSync(int driverId) {
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.createTblOutletMiniModelIfNotExist();
        dbHandler.clearTable(OutletMiniModel.class.getSimpleName());
        getAndStoreOutletOfflineData(dbHandler, driverId);
    }

    /**
     * Each element maps onto OutletMiniModel, the same model returned by the online lookups, and
     * is inserted as one row of the offline table.
     */
    private void getAndStoreOutletOfflineData(DbHandler dbHandler, int driverId) {
        String result = JsonHandler.GET(getPublicIp() + "GetOutletDataForOfflineSync" + quiestionMark + "tmrId=" + driverId, andMark + apiKey);
        try {
            JSONArray ja = new JSONArray(result);
            int arrLength = ja.length();
            if (arrLength > 0 && dbHandler.open()) {
                for (int i = 0; i < arrLength; i++) {
                    try {
                        Gson gson = new Gson();
                        OutletMiniModel omm = gson.fromJson(ja.getJSONObject(i).toString(), OutletMiniModel.class);
                        dbHandler.insert(omm);
                    } catch (Exception e) {
                        Log.w("ApiHandler:GetOutletDataForOfflineSync", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            Log.w("ApiHandler:GetOutletDataForOfflineSync", e.getMessage());
        }
    }
}
