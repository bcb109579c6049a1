/*
 * Replacement for the app's API server, which cannot be had here. It serves every function the
 * app calls (GET and POST, on "/api/Main/" and "/Api/Main/") from its own tables, loaded from
 * stubs/server/data.json at start: GETs filter those rows by their query parameters, posts are
 * stored as rows of their tables and answered with exactly "true". "GET /" answers 200, the app's
 * connection probe. Run it standalone (README) or start it in-process from tests.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ApiServer {

    public static final Path DATA = Paths.get("stubs/server/data.json");

    /** Where a posted JSON entity is kept, by the function that posts it. */
    private static final Map<String, String> JSON_POSTS = new HashMap<>();
    /** Pending-entity GETs, by function, and the table each reads. */
    private static final Map<String, String> PENDING_GETS = new HashMap<>();
    /** Review lists for the driver, by function: the table and the field that names the pending id. */
    private static final Map<String, String[]> REVIEW_GETS = new HashMap<>();
    /** Columns the app posts as 1/0 and reads back with Gson as booleans. */
    private static final Map<String, Set<String>> BOOLEANS = new HashMap<>();

    static {
        JSON_POSTS.put("PostNewPosmFromTMR", "tblPendingPosm");
        JSON_POSTS.put("PostNewContractFromTMR", "tblPendingContract");
        JSON_POSTS.put("PostNewPosmDestructionFromTMR", "tblPendingPosmDestruction");
        JSON_POSTS.put("PostNewPosmExchangeSingleFromTMR", "tblPendingPosmExchangeSingle");
        JSON_POSTS.put("PostOutletDeactivationFromTMR", "tblPendingDeactivatedOutlet");
        JSON_POSTS.put("PostOutletNFC", "tblPendingOutletNFC");
        PENDING_GETS.put("GetPendingPOSMEntityById", "tblPendingPosm");
        PENDING_GETS.put("GetPendingContractEntityById", "tblPendingContract");
        PENDING_GETS.put("GetPendingPosmDestructionEntityById", "tblPendingPosmDestruction");
        PENDING_GETS.put("GetPendingPosmExchangeSingleEntityById", "tblPendingPosmExchangeSingle");
        PENDING_GETS.put("GetPendingDeactivatedOutletEntityById", "tblPendingDeactivatedOutlet");
        REVIEW_GETS.put("GetReviewedContractsForTMR", new String[]{"tblNewContractReview", "new_contract_id"});
        REVIEW_GETS.put("GetReviewedPOSMsForTMR", new String[]{"tblNewPosmConfirmation", "new_posm_id"});
        REVIEW_GETS.put("GetReviewedOutletsForTMR", new String[]{"tblNewOutletNotifications", "new_outlet_id"});
        REVIEW_GETS.put("GetReviewedDeactivatedOutletsForTMR", new String[]{"tblDeactivateOutletReview", "outlet_id"});
        REVIEW_GETS.put("GetReviewedPosmDestructionForTMR", new String[]{"tblPosmDestructionConfirmation", "pendingId"});
        REVIEW_GETS.put("GetReviewedPosmExchangeSinglesForTMR", new String[]{"tblNewPosmExchangeSingleConfirmation", "entity_id"});
        BOOLEANS.put("tblPendingPosm", Set.of("contracted", "branded"));
        BOOLEANS.put("tblPendingContract", Set.of("data_sharing_availability", "home_delivery", "exclusivity",
                "posm_availability", "open_twenty_four_holidays", "exclusivity_in_branding"));
        BOOLEANS.put("tblPendingPosmExchangeSingle", Set.of("contracted"));
        BOOLEANS.put("tblPendingDeactivatedOutlet", Set.of("contracted", "is_the_outlet_closed_permanently"));
        BOOLEANS.put("tblPendingOutletNFC", Set.of("is_nfc_created"));
    }

    private final JsonObject db;
    private final Map<String, Function<Map<String, String>, Object>> gets = new LinkedHashMap<>();
    private HttpServer http;

    public ApiServer(JsonObject data) {
        this.db = data;
        registerGets();
    }

    /** The tables of data.json. */
    public static ApiServer fromDataFile() throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            return new ApiServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9810;
        ApiServer server = fromDataFile().start(port);
        System.out.println("Replacement API server on http://127.0.0.1:" + server.port());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null)
            http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The rows of a table (created empty when missing); tests read posts and add rows here. */
    public synchronized JsonArray table(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray())
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public synchronized JsonObject add(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        try {
            String function = null;
            for (String base : new String[]{"/api/Main/", "/Api/Main/"})
                if (path.startsWith(base))
                    function = path.substring(base.length());
            if (path.equals("/") || path.isEmpty()) {
                answer = "OK";
            } else if (function == null) {
                status = 404;
                answer = "not found";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                answer = post(function, exchange.getRequestHeaders().getFirst("Content-type"), read(exchange.getRequestBody()));
            } else {
                answer = get(function, query(exchange.getRequestURI().getRawQuery()));
                if (answer == null) {
                    status = 404;
                    answer = "{\"Message\":\"The request is invalid.\"}";
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"Message\":\"" + e + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- GET

    synchronized String get(String function, Map<String, String> q) {
        Function<Map<String, String>, Object> f = gets.get(function);
        if (f == null)
            return null;
        Object result = f.apply(q);
        return result instanceof String ? (String) result : new Gson().toJson((JsonElement) result);
    }

    private void registerGets() {
        for (String[] plain : new String[][]{{"GetDrivers", "Driver"}, {"GetRouteType", "RouteType"},
                {"GetVisitStatuses", "VisitStatus"}, {"GetSubCategories", "SubCategory"}, {"GetClasses", "Class"},
                {"GetSuppliers", "Supplier"}, {"GetPOSMaterialStatus", "POSMaterialStatus"},
                {"GetDismissSalesReasons", "DismissSalesReason"}, {"GetBarcodeReasons", "BarcodeReason"},
                {"GetDeliverables", "Deliverable"}, {"GetOptions", "StaticOption"}, {"GetPlanogram", "Planogram"},
                {"GetPlanoDesign", "PlanoDesign"}, {"GetPOSMaterials", "AllPOSMaterial"}, {"GetProducts", "Cigarettes"},
                {"GetAllProducts", "Cigarettes"}, {"GetBrands", "tbBrand"}, {"GetRouteCommentReasons", "tblRouteCommentReason"}}) {
            gets.put(plain[0], q -> table(plain[1]));
        }
        gets.put("GetRoute", q -> {
            JsonObject route = currentRoute(q.get("driverID"));
            return route == null ? "null" : route;
        });
        gets.put("GetRouteCount", q -> {
            JsonObject count = new JsonObject();
            count.addProperty("Routecount", currentRoute(q.get("driverID")) == null ? 0 : 1);
            return count;
        });
        gets.put("GetVisitTemplates", q -> where("VisitTemplate", "VisitTemplateRoute", q.get("visitTemplateRoute")));
        gets.put("GetVisits", q -> where(where("Visit", "VisitDriver", q.get("driverID")), "VisitRoute", q.get("routeID")));
        gets.put("GetVisitStart", q -> where("VisitStart", "VisitStartRoute", q.get("visitStartRoute")));
        gets.put("GetConfirmationRequest", q -> {
            JsonArray open = new JsonArray();
            for (JsonElement e : where("Confirmation", "DriverId", q.get("driverID")))
                if (!e.getAsJsonObject().has("Confirmed"))
                    open.add(e);
            return open;
        });
        gets.put("GetOutletInfosByZoneId", q -> where("Outlet", "OutletZone", q.get("zoneID")));
        gets.put("GetOutletPOSMaterial", q -> whereIn("OutletPOSMaterial", "OutletPOSMaterialOutlet", outletsOfZone(q.get("zoneID"))));
        gets.put("GetContracts", q -> whereIn("Contract", "ContractOutlet", outletsOfZone(q.get("zoneID"))));
        gets.put("GetOutletSuppliers", q -> whereIn("OutletSupplier", "OutletSupplierOutlet", outletsOfDriver(q.get("DriverID"))));
        gets.put("GetOutletNfcForDriver", q -> whereIn("tblOutletNFC", "outlet_id", outletsOfDriver(q.get("tmrId"))));
        gets.put("GetOutletDataForOfflineSync", q -> whereIn("OutletMiniModel", "OutletCode", outletsOfDriver(q.get("tmrId"))));
        gets.put("GetPosmsDataForOfflineSync", q -> whereIn("OutletPosmHolder", "OutletCode", outletsOfDriver(q.get("tmrId"))));
        gets.put("GetVisualByRouteID", q -> where("Visual", "VisualRoute", q.get("routeID")));
        gets.put("GetVisualPOSMaterial", q -> where("VisualPOSMaterial", "VisualPOSMaterialVisual", q.get("visualID")));
        gets.put("GetNewOutletsData", q -> {
            JsonObject driver = first(where("Driver", "DriverId", q.get("driveId")));
            if (driver == null || table("NewOutletData").size() == 0)
                return "null";
            JsonObject data = table("NewOutletData").get(0).getAsJsonObject().deepCopy();
            data.add("ZoneId", driver.get("DriverZone"));
            return data;
        });
        for (Map.Entry<String, String[]> review : REVIEW_GETS.entrySet())
            gets.put(review.getKey(), q -> where(review.getValue()[0], "tmr_id", q.get("tmrID")));
        for (Map.Entry<String, String> pending : PENDING_GETS.entrySet())
            gets.put(pending.getKey(), q -> withBooleans(pending.getValue(), where(pending.getValue(), "id", q.get("pendingId"))));
        gets.put("GetPendingOutletEntityById", q -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : table("SentData"))
                if (q.get("pendingId").equals(text(e.getAsJsonObject().getAsJsonObject("outlet").get("New_OutletId"))))
                    found.add(e);
            return found;
        });
        gets.put("GetNameOfAUser", q -> nameOf("User", q.get("id")));
        gets.put("GetNameOfASupervisor", q -> nameOf("Supervisor", q.get("id")));
        gets.put("GetOutletNameStringById", q -> {
            JsonObject outlet = first(where("Outlet", "OutletId", q.get("outletId")));
            return outlet == null ? "null" : new Gson().toJson(text(outlet.get("OutletName")));
        });
        gets.put("GetOutletMiniDataById", q -> where("OutletMiniModel", "OutletCode", q.get("outletId")));
        gets.put("GetOutletForPosmExchangeData", q -> {
            JsonArray found = new JsonArray();
            JsonObject mini = first(where("OutletMiniModel", "OutletCode", q.get("outletId")));
            if (mini != null) {
                JsonObject data = new JsonObject();
                for (String key : new String[]{"OutletCode", "OutletName", "ContactPerson", "OutletPhone", "Contracted"})
                    data.add(key, mini.get(key));
                data.add("POSMs", where("OutletPosmHolder", "OutletCode", q.get("outletId")));
                found.add(data);
            }
            return found;
        });
        gets.put("GetCensusActive", q -> String.valueOf(db.has("censusActive") && db.get("censusActive").getAsBoolean()));
        gets.put("GetUserLoginInfo", q -> {
            boolean ok = false;
            for (JsonElement e : table("AdminUser")) {
                JsonObject user = e.getAsJsonObject();
                ok |= text(user.get("UserName")).equals(q.get("username")) && text(user.get("Password")).equals(q.get("password"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Succeeded", ok);
            return answer;
        });
    }

    /** The driver's first route that has no end date and no posted end. */
    private JsonObject currentRoute(String driverId) {
        Set<String> ended = new HashSet<>();
        for (JsonElement e : table("PostRouteWorking"))
            ended.add(text(e.getAsJsonObject().get("RouteId")));
        for (JsonElement e : where("Route", "RouteDriver", driverId)) {
            JsonObject route = e.getAsJsonObject();
            if (text(route.get("RouteEndingDate")).isEmpty() && !ended.contains(text(route.get("RouteId"))))
                return route;
        }
        return null;
    }

    private Set<String> outletsOfZone(String zone) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : where("Outlet", "OutletZone", zone))
            ids.add(text(e.getAsJsonObject().get("OutletId")));
        return ids;
    }

    private Set<String> outletsOfDriver(String driverId) {
        JsonObject driver = first(where("Driver", "DriverId", driverId));
        return driver == null ? new HashSet<String>() : outletsOfZone(text(driver.get("DriverZone")));
    }

    private String nameOf(String table, String id) {
        JsonObject person = first(where(table, "Id", id));
        return person == null ? "null" : new Gson().toJson(text(person.get("Name")));
    }

    private JsonArray withBooleans(String table, JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String column : BOOLEANS.getOrDefault(table, Set.of()))
                if (row.has(column) && row.get(column).isJsonPrimitive() && row.get(column).getAsJsonPrimitive().isNumber())
                    row.addProperty(column, row.get(column).getAsInt() != 0);
            out.add(row);
        }
        return out;
    }

    private JsonArray where(String table, String field, String value) {
        return where(table(table), field, value);
    }

    private static JsonArray where(JsonArray rows, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows)
            if (value != null && value.equals(text(e.getAsJsonObject().get(field))))
                out.add(e);
        return out;
    }

    private JsonArray whereIn(String table, String field, Set<String> values) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table))
            if (values.contains(text(e.getAsJsonObject().get(field))))
                out.add(e);
        return out;
    }

    private static JsonObject first(JsonArray rows) {
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    /** A value as text: numbers without a fraction, null as "". */
    static String text(JsonElement e) {
        if (e == null || e instanceof JsonNull)
            return "";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble()))
            return String.valueOf(p.getAsLong());
        return p.getAsString();
    }

    // ---------------------------------------------------------------- POST

    synchronized String post(String function, String contentType, String body) {
        if (contentType != null && contentType.startsWith("application/json")) {
            JsonObject entity = JsonParser.parseString(new String(body.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String pending = JSON_POSTS.get(function);
            if (pending != null) {
                entity.addProperty("id", nextId(pending));
                add(pending, entity);
                if (pending.equals("tblPendingOutletNFC")) {
                    JsonObject nfc = withBooleans(pending, single(entity)).get(0).getAsJsonObject();
                    nfc.addProperty("id", nextId("tblOutletNFC"));
                    add("tblOutletNFC", nfc);
                }
            } else if ("PostNewOutletFromTMR".equals(function)) {
                add("SentData", entity);
            } else {
                add(function, entity);
            }
            return "true";
        }
        JsonObject row = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.ISO_8859_1);
            row.add(key, eq < 0 ? JsonNull.INSTANCE : new JsonPrimitive(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1)));
        }
        add(function, row);
        if ("PostDriverConfirmation".equals(function))
            for (JsonElement e : where("Confirmation", "ConfirmationId", text(row.get("ConfirmationId"))))
                e.getAsJsonObject().addProperty("Confirmed", true);
        if ("PostDeleteContractReview".equals(function))
            for (String[] review : REVIEW_GETS.values())
                for (String idField : Arrays.asList("id", "confirmationId"))
                    for (JsonElement e : where(review[0], idField, text(row.get("Id"))))
                        table(review[0]).remove(e);
        return "true";
    }

    private static JsonArray single(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    private int nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table))
            if (e.getAsJsonObject().has("id"))
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return (int) max + 1;
    }

    /** Rows posted to a function, for tests. */
    public synchronized List<JsonElement> posted(String function) {
        return table(function).asList();
    }
}
