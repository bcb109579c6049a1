/*
 * Manages one SQLite file that ships in the app's assets and adds tables to it at runtime.
 * create() copies the asset into the app's database directory when no file is there yet. open()
 * then fills the static db handle that most readers and writers use, so it must succeed before
 * them. The reflection-based methods (insert, insertRespectTypes, selectTable) instead take a
 * connection from SQLiteOpenHelper and map a model object to the table named by its simple class
 * name, matching fields to columns by name. The rest covers typed readers for lookup tables,
 * CREATE TABLE IF NOT EXISTS builders for request and review tables, and raw file export and
 * import through external storage.
 */
package com.quatatra.jti.app.Handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.Deliverable;
import com.quatatra.jti.app.DataBase.Delivery;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.DataBase.StockQuantity;
import com.quatatra.jti.app.DataBase.SubCategory;
import com.quatatra.jti.app.DataBase.Supplier;
import com.quatatra.jti.app.DataBase.VisitStatus;
import com.quatatra.jti.app.census.database.ClassHelper;
import com.quatatra.jti.app.census.database.QueryGenerator;
import com.quatatra.jti.app.census.database.Wrapper;
import com.quatatra.jti.app.census.models.connection.CompanyPosm;
import com.quatatra.jti.app.census.models.connection.NewOutletConfirmation;
import com.quatatra.jti.app.census.models.connection.Outlet;
import com.quatatra.jti.app.census.models.datebase.tbReviewedOutletPosm;
import com.quatatra.jti.app.census.models.datebase.tblPendingOutletRating;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Every instance shares the static db handle and DB_PATH, so a connection opened or closed through
 * one instance is the same connection for all others.
 */
public class DbHandler extends SQLiteOpenHelper {
    //database
    public static SQLiteDatabase db;
    /**
     * Used both as the asset file name read by copyDataBase and as the file name inside the app's
     * database directory, so the two must match.
     */
    public static String DB_NAME = "Winston";
    /**
     * Public so code that builds SQL through the class name, such as InsertDriver, can refer to
     * the driver table.
     */
    public static String TABLE_DRIVER = "tbDriver";

    /**
     * Filled only by the one-argument constructor; until then it is empty, and DB_PATH + DB_NAME
     * would be a bare relative name.
     */
    private static String DB_PATH = "";
    private static String TABLE_BARCODEREASON = "tbBarcodeReason";
    private static String TABLE_CATEGORY = "tbSubCategory";
    private static String TABLE_UPDATECATEGORY = "tbOutletCategoryUpdate";
    private static String TABLE_DELIVERABLE = "tbDeliverable";
    private static String TABLE_DELIVERY = "tbDelivery";
    private static String TABLE_NEWOUTLET = "tbNewOutlet";
    private static String TABLE_OUTLET = "tbOutlet";
    private static String TABLE_OUTLET_CLASS = "tbClass";
    private static String TABLE_ALLPOSMATERIAL = "tbAllPOSMaterial";
    private static String TABLE_POSMATERIAL = "tbOutletPOSMaterial";
    private static String TABLE_POSMATERIALSTATUS = "tbPOSMaterialStatus";
    private static String TABLE_PRODUCT = "tbCigarettes";
    private static String TABLE_STOCKQUANTITY = "tbStockQuantity";
    private static String TABLE_SUPPLIER = "tbSupplier";
    private static String TABLE_VISITSTATUS = "tbVisitStatus";
    private static String TABLE_VISIBILITY = "tbVisibility";
    private static String TABLE_ROUTETYPE = "tbRouteType";
    private static String TABLE_ROUTE = "tbRoute";
    private static String TABLE_CONFIRMATION = "tbConfirmation";
    private static String TABLE_NEW_OUTLET_CONFIRMATION = "tbNewOutletConfirmation";
    /**
     * Must match the table name created by createTblPendingPosmIfNotExists, because
     * getAllPendingPosms reads columns from it by position.
     */
    private static String TABLE_NEW_POSM = "tblPendingPosm";
    /**
     * Set only by the one-argument constructor; create, copyDataBase, insert's Toast messages and
     * reCreateRequestAndReviewTables read it.
     */
    private Context context;


    /**
     * Hands name, factory and version straight to SQLiteOpenHelper and sets neither context nor
     * DB_PATH, so methods that use those fields depend on an earlier one-argument construction.
     */
    public DbHandler(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Fixes the helper to DB_NAME at version 1 and takes the parent of the platform's path for
     * that name plus a slash, so DB_PATH + DB_NAME is the full path that open, copyDataBase and
     * the export and import methods all use.
     */
    public DbHandler(Context context) {

        super(context, DB_NAME, null, 1);
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        this.context = context;
    }


    /**
     * Left empty because the schema arrives with the copied asset, and tables added later are made
     * by the IfNotExists methods rather than by the helper.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * With version 1 passed by the one-argument constructor, no schema step runs here;
     * reCreateRequestAndReviewTables drops and rebuilds tables in its place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Runs the copy only on first use, when no database file exists. Opening and closing a
     * readable database first makes the helper create the databases directory and an empty file,
     * so the FileOutputStream in copyDataBase has a directory to write into.
     */
    public void create() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            this.getReadableDatabase().close();
            try {

                copyDataBase();
            } catch (IOException e) {

                // An IOException from the copy is rethrown as an Error, which callers that catch
                // only Exception will not intercept.
                throw new Error("Error copying database");
            }
        }
    }

    private boolean hcheckDataBase() {
        if (db == null) {
            try {

                db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                        SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {

                Log.e("Dbhandlar:checkDataBase", "Db Check Failed", e);
            }
            return (db != null);
        }
        return true;
    }

    /**
     * Only the file's presence decides whether create copies; its contents and tables are not
     * checked.
     */
    private boolean checkDataBase() {

        File dbFile = context.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    /**
     * Streams the asset in 1 KB chunks over the file at DB_PATH + DB_NAME, replacing the empty
     * database the helper just made. The loop ends when read returns -1 at end of stream.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Opens only when the static handle is null, so repeated calls from any instance reuse one
     * read-write connection and still return true. A failed open is caught as SQLException, the
     * parent of SQLiteException; the handle stays null and false is returned, so later
     * static-handle calls cannot use it.
     */
    public boolean open() {
        boolean x = false;
        try {

            String myPath = DB_PATH + DB_NAME;
            if (db == null) {
                db = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            x = true;
        } catch (SQLException sqle) {
            db = null;
        }
        return x;
    }

    /**
     * Closes the shared handle for every instance and nulls it, so open() has to run again before
     * static-handle methods work. The super call then closes the helper's own connection from
     * getReadableDatabase or getWritableDatabase.
     */
    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
        super.close();
    }

    /**
     * Formats the current moment as a four-digit year, two-digit month and day, then 24-hour
     * hours, minutes and seconds, separated by dashes, a space and colons, using the device's
     * default locale.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The caller supplies the pattern; ExportDb passes "yyyyMMddHHmmss", which yields a 14-digit
     * stamp with no separators.
     */
    public String getDateTime(String TimeFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TimeFormat,
                Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Uses the static handle directly, so open() must have run. The cursor comes back already on
     * its first row, so callers can read columns at once; on an empty result that read fails
     * because moveToFirst returned false. The caller owns and must close the cursor.
     */
    public Cursor RowQuery(String Query, String[] Args) {

        Cursor x = db.rawQuery(Query, Args);
        x.moveToFirst();
        return x;
    }

    /**
     * Returns null when the static handle is null or when any exception is thrown, including SQL
     * errors, so every caller must check for null. Calling moveToFirst matters even for CREATE,
     * DROP and DELETE text: rawQuery defers running the statement until the cursor is first
     * filled, and the create, drop and clear methods depend on this.
     */
    public Cursor RowQuery(String Query) {
        try {

            if (db != null) {
                if (db.isOpen()) {
                    open();
                }
                Cursor x = db.rawQuery(Query, null);
                x.moveToFirst();
                return x;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * keysValues[i] is paired with values[i], so values needs at least as many entries. Every
     * value is stored as a string, and the WHERE clause is a single equality on whereCase with
     * whereValue bound as an argument. Returns the number of rows changed.
     */
    public int update(String Dbtable, String[] keysValues, String[] values,
                      String whereCase, String whereValue) {
        ContentValues values1 = new ContentValues();
        for (int i = 0; i < keysValues.length; i++) {
            values1.put(keysValues[i], values[i]);
        }
        return db.update(Dbtable, values1, whereCase + " = ?",
                new String[]{whereValue});
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports an error instead of
     * throwing.
     */
    public long InsertQuery(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /**
     * Pairs ptcolumns[i] with ptvalues[i]; a null value is stored as SQL NULL, not as text.
     */
    public long InsertQuery(String table, String[] ptcolumns, String[] ptvalues) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < ptcolumns.length; i++) {
            values.put(ptcolumns[i], ptvalues[i]);
        }
        return db.insert(table, null, values);
    }

    /**
     * Same pairing, but a row that breaks a uniqueness or key constraint is skipped without an
     * error, and the existing row stays unchanged.
     */
    public long InsertQueryIgnore(String table, String[] ptcolumns, String[] ptvalues) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < ptcolumns.length; i++) {
            values.put(ptcolumns[i], ptvalues[i]);
        }
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The where text goes into the SQL as written with no bound arguments; a null where deletes
     * every row. Returns the number of rows removed.
     */
    public long DeleteQuery(String table, String where) {
        return db.delete(table, where, null);
    }

    /**
     * The placeholders in where are filled from whereArgs in order.
     */
    public long DeleteQueryWithArg(String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    /**
     * The DELETE is passed through rawQuery, so moveToFirst is what makes it run before the cursor
     * is closed.
     */
    public void DeleteTable(String table) {
        Cursor x = db.rawQuery("delete from " + table, null);
        x.moveToFirst();
        x.close();
    }

    /**
     * When user and pass are both non-null, both are bound as arguments; if either is null the
     * first active driver is returned. Columns are read by position 0 to 21, so the Driver
     * constructor order must follow the table's column order. Integer.parseInt on columns 0, 6, 7
     * and 18 to 21 throws on NULL or non-numeric text, and nothing here catches it. Column 14
     * counts as active only when it holds exactly 1.
     */
    public Driver getDriver(String user, String pass) {
        Driver driver = null;
        String selectQuery = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1";
        String[] args = null;
        if (user != null && pass != null) {
            selectQuery += " and DriverUsername=? and DriverPassword=?;";
            args = new String[]{user, pass};
        }
        Cursor c = db.rawQuery(selectQuery, args);
        if (c.moveToFirst()) {
            driver = new Driver(Integer.parseInt(c.getString(0)), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), Integer.parseInt(c.getString(6)), Integer.parseInt(c.getString(7)), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getInt(14) == 1, c.getString(15), c.getString(16), c.getString(17), Integer.parseInt(c.getString(18)), Integer.parseInt(c.getString(19)), Integer.parseInt(c.getString(20)), Integer.parseInt(c.getString(21)));
        }
        c.close();
        return driver;
    }

    /**
     * True when any active driver has this password, whatever the username. String.valueOf turns a
     * null pass into the text "null", which is then matched literally.
     */
    public Boolean isCorrectPassword(String pass) {
        String selectQuery = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1" + " and DriverPassword=?;";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(pass)});
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Orders by POSMaterialCode descending as stored, so text codes sort by character and not by
     * number. An empty table gives an empty list. A failure before the list exists, such as a
     * missing table, returns null, and a failure partway through returns the rows read so far.
     */
    public List<AllPOSMaterial> AllPOSMaterials() {
        List<AllPOSMaterial> outletPOSMaterials = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_ALLPOSMATERIAL + " order by POSMaterialCode desc";
            Cursor c = db.rawQuery(selectQuery, null);
            outletPOSMaterials = new LinkedList<>();
            if (c.moveToFirst()) {
                do {
                    int POSMaterialId = c.getInt(0);
                    String POSMaterialCode = c.getString(1);
                    String POSMaterialName = c.getString(2);
                    int CompanyId = c.getInt(3);
                    AllPOSMaterial material = new AllPOSMaterial(POSMaterialId, POSMaterialCode, POSMaterialName, CompanyId);
                    outletPOSMaterials.add(material);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return outletPOSMaterials;
    }
    /**
     * Reads each row positionally in the column order that createTblPendingPosmIfNotExists
     * declares: id, tmrId, posmId, outletId, outletName, contracted, requestDate,
     * bestTimeForDelivery, note, branded, brandId. Reordering those columns silently shifts every
     * value.
     */
    public List<tblPendingPosm> getAllPendingPosms() {
        List<tblPendingPosm> posms = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_NEW_POSM + "";
            Cursor c = db.rawQuery(selectQuery, null);
            posms = new LinkedList<>();
            tblPendingPosm detail;
            if (c.moveToFirst()) {
                do {
                    // Starting at -1 makes the first pre-increment read column 0, and each later
                    // read moves one column on.
                    int counter = -1;
                    boolean isContracted;

                    int id = c.getInt(++counter);
                    int tmrId = c.getInt(++counter);
                    int posmId = c.getInt(++counter);
                    String outletId = c.getString(++counter);
                    String outletName = c.getString(++counter);
                    // Any positive stored value counts as true here, unlike selectTable, which
                    // accepts only 1.
                    isContracted = c.getInt(++counter) > 0 ? true : false;
                    String rDate = c.getString(++counter);
                    String bestTime = c.getString(++counter);

                    String note = c.getString(++counter);
                    boolean isBranded = c.getInt(++counter) > 0 ? true : false;
                    int brandId = c.getInt(++counter);

                    detail = new tblPendingPosm(tmrId, posmId, outletId, outletName, isContracted, rDate, bestTime, note, isBranded, brandId);
                    // The constructor takes no id, so the row id is set afterwards; otherwise the
                    // primary key would be lost.
                    detail.id = id;
                    posms.add(detail);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.d("_getAllPendingPosms", e.getMessage());
        }
        return posms;
    }

    /**
     * Where is a raw condition without the keyword, for example "CigarettesCompany=1", which
     * becomes "... where CigarettesCompany=1  order by CigarettesCompany". An empty string lists
     * every row. A null Where throws inside the try, so the method returns null.
     */
    public List<Cigarettes> getProducts(String Where) {
        List<Cigarettes> products = null;
        try {
            String selectQuery;
            if (Where.length() == 0)
                selectQuery = "SELECT * FROM " + TABLE_PRODUCT + "  order by CigarettesCompany";
            else
                selectQuery = "SELECT * FROM " + TABLE_PRODUCT + " where " + Where + "  order by CigarettesCompany";
            Cursor c = db.rawQuery(selectQuery, null);
            products = new LinkedList<Cigarettes>();
            if (c.moveToFirst()) {
                do {
                    int ProductId = Integer.parseInt(c.getString(0));
                    String ProductName = c.getString(1);
                    String ProductCode = c.getString(2);
                    String ProductImg = c.getString(3);
                    int ProductCompa = Integer.parseInt(c.getString(4));
                    Cigarettes p = new Cigarettes(ProductId, ProductName, ProductCode, ProductImg, ProductCompa);
                    products.add(p);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return products;
    }

    /**
     * The third column is parsed as an integer flag for finished statuses; a NULL or non-numeric
     * value stops the loop and the statuses read so far are returned.
     */
    public List<VisitStatus> getVisitStatus() {
        List<VisitStatus> statuses = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_VISITSTATUS;
            Cursor c = db.rawQuery(selectQuery, null);
            statuses = new LinkedList<VisitStatus>();
            if (c.moveToFirst()) {
                do {
                    int StatusId = Integer.parseInt(c.getString(0));
                    String StatusName = c.getString(1);
                    int StatusIsFinish = Integer.parseInt(c.getString(2));
                    VisitStatus status = new VisitStatus(StatusId, StatusName, StatusIsFinish);
                    statuses.add(status);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return statuses;
    }

    /**
     * Reads only the first two columns, id and description; any later columns in the table are
     * ignored.
     */
    public List<BarcodeReason> getBarcodeReason() {
        List<BarcodeReason> reasons = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_BARCODEREASON;
            Cursor c = db.rawQuery(selectQuery, null);
            reasons = new LinkedList<BarcodeReason>();
            if (c.moveToFirst()) {
                do {
                    int skuReasonID = Integer.parseInt(c.getString(0));
                    String SkuReasonDescription = c.getString(1);

                    BarcodeReason reason = new BarcodeReason(skuReasonID, SkuReasonDescription);
                    reasons.add(reason);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return reasons;
    }

    /**
     * Same two-column shape as getBarcodeReason, with the id parsed from text, so a non-numeric id
     * stops the read early.
     */
    public List<Deliverable> getDeliverable() {
        List<Deliverable> deliverables = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_DELIVERABLE;
            Cursor c = db.rawQuery(selectQuery, null);
            deliverables = new LinkedList<Deliverable>();
            if (c.moveToFirst()) {
                do {
                    int DeliverableID = Integer.parseInt(c.getString(0));
                    String DeliverableDescription = c.getString(1);

                    Deliverable deliverable = new Deliverable(DeliverableID, DeliverableDescription);
                    deliverables.add(deliverable);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return deliverables;
    }

    /**
     * Targets the tables named after the Outlet and CompanyPosm model classes, which insert and
     * selectTable also use. Both deletes key on the outlet's New_OutletId, so the outlet and its
     * linked POSM rows go together.
     */
    public void deleteOutlet(Outlet outletToDelete) {
        DeleteQueryWithArg("Outlet", "New_OutletId=?", new String[]{outletToDelete.New_OutletId});
        DeleteQueryWithArg("CompanyPosm", "CompanyOutletPOSMOutletId=?", new String[]{outletToDelete.New_OutletId});
    }

    /**
     * Returns only the last item's result, so an earlier failure is hidden by a later success. An
     * empty list returns false.
     */
    public <T> boolean insert(List<T> contents) {
        boolean inserted = false;
        for (T item : contents)
            inserted = this.insert(item);
        return inserted;
    }

    /**
     * The table name is the object's simple class name, so a tbReviewedOutletPosm object lands in
     * table tbReviewedOutletPosm. It opens the helper's writable connection, not the static
     * handle, and closes it after a successful insert. insertOrThrow turns failures into
     * SQLException, which is caught and shown as a Toast, so this needs a context and a thread
     * with a Looper.
     */
    public <T> boolean insert(T content) {

        boolean inserted = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValue = null;
        try {
            contentValue = QueryGenerator.newInstance().getContentValue(content);

            long result = db.insertOrThrow(content.getClass().getSimpleName(), null, contentValue);
            db.close();
            if (result > 0)
                inserted = true;
            return inserted;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            Toast.makeText(context, sqle.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reached only after one of the catches ran, because every path that gets a result has
        // already returned.
        Toast.makeText(context, "False returned!", Toast.LENGTH_SHORT).show();
        return inserted;
    }

    /**
     * Same table naming and connection as insert, but values come from
     * getContentValueRespectTypes, and failures are only printed, with no Toast, so no UI context
     * is needed.
     */
    public <T> boolean insertRespectTypes(T content) {
        boolean inserted = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValue = null;
        try {
            contentValue = QueryGenerator.newInstance().getContentValueRespectTypes(content);

            long result = db.insertOrThrow(content.getClass().getSimpleName(), null, contentValue);
            db.close();
            if (result > 0)
                inserted = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return inserted;
    }

    /**
     * Passing null for both columns and arguments asks the generator for a query without
     * conditions.
     */
    public <T> List<T> selectTable(Class<T> contentClass) {
        return selectTable(contentClass, null, null);
    }

    /**
     * QueryGenerator builds the SELECT from the class and conditionalColumn, and args fill its
     * placeholders in the same order. Each row becomes a new instance from Wrapper, and each field
     * is filled from the column that has the field's own name.
     */
    public <T> List<T> selectTable(Class<T> contentClass, String[] conditionalColumn, String[] args) {

        List<T> contents = new ArrayList<>();
        try {
            Field[] fields = ClassHelper.getClassFields(contentClass);

            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = QueryGenerator.newInstance().getSelectQuery(contentClass, conditionalColumn);

            Cursor cursor = db.rawQuery(selectQuery, args);

            if (cursor.moveToFirst()) {
                do {
                    T content = Wrapper.newInstance().createContents(contentClass);
                    // map each column onto the field of the same name
                    for (int j = 0; j < fields.length; j++) {
                        Field field = fields[j];
                        String fieldName = field.getName();
                        int columnIndex = cursor.getColumnIndex(fieldName);
                        // Only a stored 1 maps to true, so 2 or any other non-zero value becomes
                        // false.
                        if (field.getType().getName().equals("boolean"))
                            field.set(content, cursor.getInt(columnIndex) == 1);
                        else if (field.getType().getName().equals("java.util.Date")) {
                            // The pattern needs milliseconds, so text such as "yyyy-MM-dd
                            // HH:mm:ss" without ".SSS" fails to parse and the field keeps its
                            // default null; a NULL column leaves it untouched too.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            try {
                                String dateString = cursor.getString(columnIndex);
                                if (dateString != null) {
                                    Date date = format.parse(dateString);
                                    field.set(content, date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if (field.getType().getName().equals("java.lang.String"))
                            field.set(content, cursor.getString(columnIndex));
                        else if (field.getType().getName().equals("int"))
                            field.set(content, cursor.getInt(columnIndex));
                        else if (field.getType().getName().equals("float"))
                            field.set(content, cursor.getFloat(columnIndex));
                    }
                    // Field types other than boolean, Date, String, int and float are skipped and
                    // keep the instance's defaults.
                    contents.add(content);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return contents;
    }

    /**
     * A NULL or non-numeric id stops the loop, and the statuses read up to that row are returned.
     */
    public List<POSMaterialStatus> getPOSMaterialStatus() {
        List<POSMaterialStatus> statuses = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_POSMATERIALSTATUS;
            Cursor c = db.rawQuery(selectQuery, null);
            statuses = new LinkedList<>();
            if (c.moveToFirst()) {
                do {
                    int status_id = Integer.parseInt(c.getString(0));
                    String status_name = c.getString(1);
                    POSMaterialStatus status = new POSMaterialStatus(status_id, status_name);
                    statuses.add(status);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return statuses;
    }

    /**
     * The fourth column is the channel id and must be numeric; the third, the code, is kept as
     * text.
     */
    public List<SubCategory> getCategories() {
        List<SubCategory> outletCategory = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_CATEGORY;
            Cursor c = db.rawQuery(selectQuery, null);
            outletCategory = new LinkedList<SubCategory>();
            if (c.moveToFirst()) {
                do {
                    int id = Integer.parseInt(c.getString(0));
                    String name = c.getString(1);
                    String code = c.getString(2);
                    int channelId = Integer.parseInt(c.getString(3));
                    SubCategory category = new SubCategory(id, name, code, channelId);
                    outletCategory.add(category);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return outletCategory;
    }

    /**
     * The model is named Class, so it is fully qualified here to avoid clashing with
     * java.lang.Class, which the generic methods use.
     */
    public List<com.quatatra.jti.app.DataBase.Class> getClasses() {
        List<com.quatatra.jti.app.DataBase.Class> outlet_classes = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_OUTLET_CLASS;
            Cursor c = db.rawQuery(selectQuery, null);
            outlet_classes = new LinkedList<com.quatatra.jti.app.DataBase.Class>();
            if (c.moveToFirst()) {
                do {
                    int id = Integer.parseInt(c.getString(0));
                    String name = c.getString(1);
                    com.quatatra.jti.app.DataBase.Class outletClass = new com.quatatra.jti.app.DataBase.Class(id,
                            name);
                    outlet_classes.add(outletClass);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return outlet_classes;
    }

    public List<Supplier> getSuppliers() {
        List<Supplier> Suppliers = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_SUPPLIER;
            Cursor c = db.rawQuery(selectQuery, null);
            Suppliers = new LinkedList<Supplier>();
            if (c.moveToFirst()) {
                do {
                    int SupplierId = Integer.parseInt(c.getString(0));
                    String SupplierName = c.getString(1);
                    int SupplierType = Integer.parseInt(c.getString(2));
                    Supplier supplier = new Supplier(SupplierId, SupplierName, SupplierType);
                    Suppliers.add(supplier);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return Suppliers;
    }

    /**
     * Returns an ArrayList instead of the LinkedList the other readers build, but callers see only
     * List. A NULL visit date throws on isEmpty and an unparseable one throws ParseException;
     * either ends the loop and returns the rows gathered so far.
     */
    public List<Confirmation> getConfirmations() {
        List<Confirmation> confirmations = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_CONFIRMATION;
            Cursor c = db.rawQuery(selectQuery, null);
            confirmations = new ArrayList<>();
            if (c.moveToFirst()) {
                // Built once per query and reused for every row; an empty date string becomes null
                // instead of being parsed.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                do {

                    Confirmation confirmation = new Confirmation();
                    confirmation.ConfirmationId = c.getString(0);
                    confirmation.SupervisorId = c.getInt(1);
                    confirmation.SupervisorName = c.getString(2);
                    confirmation.SupervisorVisitDate = c.getString(3).isEmpty() ? null : dateFormat.parse(c.getString(3));
                    confirmation.SupervisorVisitTime = c.getString(4);
                    confirmation.SupervisorVisitRecommendations = c.getString(5);
                    confirmation.SupervisorVisitAverage = c.getString(6);
                    confirmation.SupervisorVisitTypeId = c.getInt(7);
                    confirmation.SupervisorVisitConfirmed = c.getInt(8);
                    confirmations.add(confirmation);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        return confirmations;
    }

    /**
     * visibilityIn picks the VisibilityIn or VisibilityOut column. The product id is written into
     * the SQL as a number and the visit id is bound. For example, true, 7 and visit "A" run
     * "SELECT VisibilityIn FROM tbVisibility where VisibilityVisit=? and VisibilityProduct=7;"
     * with "A". No row or a non-numeric value returns 0.
     */
    public int getVisibilityAmount(int productID, String VisitID, boolean visibilityIn) {
        int x = 0;
        try {
            String selectQuery;
            if (visibilityIn)
                selectQuery = "SELECT VisibilityIn FROM " + TABLE_VISIBILITY;
            else
                selectQuery = "SELECT VisibilityOut FROM " + TABLE_VISIBILITY;
            selectQuery += " where VisibilityVisit=? and VisibilityProduct=" + productID + ";";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(VisitID)});
            if (c.moveToFirst())
                x = Integer.parseInt(c.getString(0));
            c.close();
        } catch (Exception ex) {
        }
        return x;
    }

    /**
     * Both ids are bound as text. A missing row returns 0, which callers cannot tell apart from a
     * stored amount of 0.
     */
    public int getDeleverableAmount(int ID, String VisitId) {
        int x = 0;
        try {
            String selectQuery = "SELECT DeliveryAmount FROM " + TABLE_DELIVERY +
                    " where DeliveryDeliverable=? and DeliveryVisit=?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(ID), String.valueOf(VisitId)});
            if (c.moveToFirst())
                x = Integer.parseInt(c.getString(0));
            c.close();
        } catch (Exception ex) {

        }
        return x;
    }

    /**
     * The INSERT names no columns, so the 22 bound values must follow tbDriver's column order, the
     * same order getDriver reads back. String.valueOf turns null fields into the text "null" and
     * booleans into "true" or "false". Exceptions are swallowed.
     */
    public void InsertDriver(Driver d) {
        try {
            String qurery = "INSERT INTO " + DbHandler.TABLE_DRIVER + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            String[] args = new String[]{String.valueOf(d.DriverId), String.valueOf(d.DriverName), String.valueOf(d.DriverFatherName), String.valueOf(d.DriverMotherName), String.valueOf(d.DriverUsername), String.valueOf(d.DriverPassword), String.valueOf(d.DriverZone), String.valueOf(d.DriverCar), String.valueOf(d.DriverLicenseNumber), String.valueOf(d.DriverPhone), String.valueOf(d.DriverCellPhone), String.valueOf(d.DriverAddress), String.valueOf(d.DriverBlood), String.valueOf(d.DriverBirthDate), String.valueOf(d.DriverIsActive), String.valueOf(d.DriverEndDate), String.valueOf(d.DriverGender), String.valueOf(d.DriverEducation), String.valueOf(d.DriverShirtSize), String.valueOf(d.DriverPantSize), String.valueOf(d.DriverOvercoatsize), String.valueOf(d.DriverShoeSize)};
            Cursor c = db.rawQuery(qurery, args);
            c.close();
        } catch (Exception e) {
        }
    }

    /**
     * Always adds a new row through InsertQuery and never updates an existing one, so
     * getDeleverableAmount reads whichever matching row comes first.
     */
    public void setDeleverableAmount(Delivery delv) {
        try {
            String[] names = new String[]{"DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"};
            String[] vals = new String[]{delv.DeliveryId, String.valueOf(delv.DeliveryDeliverable), String.valueOf(delv.DeliveryOutlet), delv.DeliveryVisit, String.valueOf(delv.DeliveryAmount)};
            InsertQuery(DbHandler.TABLE_DELIVERY, names, vals);
        } catch (Exception ex) {

        }
    }

    /**
     * Defaults to -1, not 0, so a missing row differs from a stored zero. The cigarette id is
     * written into the SQL and the visit id is bound.
     */
    public int getStockAmount(int cigaretteid, String visitid) {
        int x = -1;
        try {
            String qurery = "SELECT StockQuantityAmount FROM " + DbHandler.TABLE_STOCKQUANTITY + " where StockQuantityCigarette=" + cigaretteid + " and StockQuantityVisit=?;";
            Cursor c = db.rawQuery(qurery, new String[]{String.valueOf(visitid)});
            if (c.moveToFirst()) {
                x = Integer.parseInt(c.getString(0));
            }
            c.close();

        } catch (Exception e) {

        }
        return x;
    }

    /**
     * Adds one row per call with the comment stored as given; a null comment becomes SQL NULL
     * through ContentValues.
     */
    public void setStockAmount(StockQuantity stq) {
        try {
            String[] names = new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"};
            String[] vals = new String[]{stq.StockQuantityId, stq.StockQuantityVisit, String.valueOf(stq.StockQuantityCigarette), String.valueOf(stq.StockQuantityAmount), stq.StockQuantityComment};
            InsertQuery(DbHandler.TABLE_STOCKQUANTITY, names, vals);
        } catch (Exception ex) {

        }
    }

    /**
     * Deletes child rows whose visit reference is SQL NULL or the literal text null or NULL, which
     * is the text String.valueOf writes for a null reference. SQLite LIKE ignores ASCII case, so
     * the '%null' test also matches visibility ids ending in NULL.
     */
    public void deleteNullVisit() {
        DeleteQuery("tbDismissSales", "DismissSalesVisit is null or DismissSalesVisit='null' or DismissSalesVisit='NULL'");
        DeleteQuery("tbDelivery", "DeliveryVisit is null or DeliveryVisit='null' or  DeliveryVisit='NULL'");
        DeleteQuery("tbPOSImage", "VisitId is null or VisitId='null' or VisitId='NULL'");
        DeleteQuery("tbPOSMaterialVisit", "POSMaterialVisitVisit is null or POSMaterialVisitVisit='NULL' or POSMaterialVisitVisit='null'");
        DeleteQuery("tbStockQuantity", "StockQuantityVisit is null or StockQuantityVisit = 'NULL' or StockQuantityVisit='NULL'");
        DeleteQuery("tbVisibility", "VisibilityId like '%null' or VisibilityId is null or VisibilityId='NULL' or VisibilityId='null'");
        DeleteQuery("tbSales", "SalesVisit is null or SalesVisit='null' or SalesVisit='NULL'");

    }

    /**
     * The visit id is bound once and reused for all seven child tables. The last delete ignores
     * VisitID: it removes new POSM rows for every outlet that has any visit whose status or
     * visited flag is not 1.
     */
    public void deleteVisit(String VisitID) {
        String[] visitArgs = new String[]{String.valueOf(VisitID)};
        DeleteQueryWithArg("tbDismissSales", "DismissSalesVisit = ?", visitArgs);
        DeleteQueryWithArg("tbDelivery", "DeliveryVisit = ?", visitArgs);
        DeleteQueryWithArg("tbPOSImage", "VisitId = ?", visitArgs);
        DeleteQueryWithArg("tbPOSMaterialVisit", "POSMaterialVisitVisit = ?", visitArgs);
        DeleteQueryWithArg("tbStockQuantity", "StockQuantityVisit = ?", visitArgs);
        DeleteQueryWithArg("tbVisibility", "VisibilityVisit = ?", visitArgs);
        DeleteQueryWithArg("tbSales", "SalesVisit = ?", visitArgs);
        DeleteQuery("tbNewPOSMaterial",
                "NewOutletPOSMaterialId in (select NewOutletPOSMaterialId from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and (VisitStatus!=1 or VisitVisited!=1))");
    }

    /**
     * Appends each non-null column of the current row followed by ", ", keeping the trailing
     * separator; values 5, abc and NULL give "5, abc, ". The cursor must already be on a row.
     */
    public String getRowToString(Cursor row) {
        String srow = "";
        String[] cnames = row.getColumnNames();
        for (int i = 0; i < cnames.length; i++) {
            String x = row.getString(row.getColumnIndex(cnames[i]));
            if (x != null)
                srow += (row.getString(row.getColumnIndex(cnames[i])) + ", ");
        }
        return srow;
    }

    /**
     * A missing table or closed handle also reads as empty, because sizeOfTable reports 0 in those
     * cases.
     */
    public boolean isTableNotEmpty(String Tablename) {
        return sizeOfTable(Tablename) != 0;
    }

    /**
     * RowQuery leaves the cursor on its single count row, so column 0 can be read at once. A null
     * cursor, from a closed handle or a missing table, throws inside the try, and the count stays
     * 0.
     */
    public int sizeOfTable(String Table_name) {
        int x = 0;
        try {

            Cursor c = RowQuery("select count(*) from " + Table_name);
            x = c.getInt(0);
            c.close();
        } catch (Exception e) {

        }
        return x;
    }

    /**
     * The file is named by a 14-digit timestamp plus ".db", with "(1)" or "(2)" added when an
     * export in the same second already exists. The path returned is relative to external storage,
     * for example "JTI/DataBases/Export/" followed by that name, or "" when nothing was written.
     */
    public String ExportDb() {
        // A first-choice name such as a 14-digit stamp plus ".db"; it is rebuilt below if that
        // file already exists.
        String Exportpath = getDateTime("yyyyMMddHHmmss") + ".db";
        try {
            File sd = Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();
            // Nothing is written when the external storage root is not writable; the empty string
            // tells the caller so.
            if (sd.canWrite()) {
                File Exportdb = new File(DB_PATH + "/" + DB_NAME);
                File Exportedfile = new File(sd, "JTI" + "/DataBases/Export/" + Exportpath);
                // Each retry reads the clock again, so a second that has rolled over gives a new
                // stamp with the suffix; only two suffixes are tried before writing.
                if (Exportedfile.exists()) {
                    Exportpath = getDateTime("yyyyMMddHHmmss") + "(1).db";
                    Exportedfile = new File(sd, "JTI" + "/DataBases/Export/" + Exportpath);
                }
                if (Exportedfile.exists()) {
                    Exportpath = getDateTime("yyyyMMddHHmmss") + "(2).db";
                    Exportedfile = new File(sd, "JTI" + "/DataBases/Export/" + Exportpath);
                }

                // The export folder has to exist already, since FileOutputStream creates no parent
                // directories; if it is missing the IOException is logged and "" is returned.
                if (Exportdb.exists()) {
                    InputStream src = new FileInputStream(Exportdb);
                    OutputStream dst = new FileOutputStream(Exportedfile);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = src.read(buffer)) != -1) {
                        dst.write(buffer, 0, length);
                    }
                    src.close();
                    dst.flush();
                    dst.close();
                } else {
                    return "";
                }

            } else {
                return "";
            }
        } catch (IOException e) {
            Log.w("Dbhandler:Dbexport", e.getMessage());
            return "";
        }


        return "JTI" + "/DataBases/Export/" + Exportpath;
    }

    /**
     * Importdbpath is relative to the external storage root. When the root is not writable the
     * method returns without importing or signalling anything; a missing source file throws
     * FileNotFoundException to the caller.
     */
    public void ImportDb(String Importdbpath) throws IOException {
        File sd = Environment.getExternalStorageDirectory();
        Environment.getDataDirectory();
        if (sd.canWrite()) {
            File Importdb = new File(sd, Importdbpath);
            File Importdatabase = new File(DB_PATH + "/" + DB_NAME);
            // Opened first, so a missing or unreadable file throws before the live one is deleted.
            InputStream src = new FileInputStream(Importdb);

            // close() releases the shared handle and the helper's connection before the file is
            // deleted and rewritten, so callers must call open() again before using the
            // static-handle methods.
            if (Importdatabase.exists()) {
                close();
                Importdatabase.delete();
            }
            OutputStream dst = new FileOutputStream(Importdatabase);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = src.read(buffer)) != -1) {
                dst.write(buffer, 0, length);
            }
            src.close();
            dst.flush();
            dst.close();
        }
    }

    /**
     * Reads the first row of tbDriver without filtering on DriverIsActive and returns -1 when the
     * table is empty. It depends on RowQuery returning a cursor, so open() must have set db first.
     */
    public int getDriverId() {

        String selectQuery = "SELECT * FROM " + TABLE_DRIVER;

        Cursor cursor = RowQuery(selectQuery);

        int id = -1;
        if (cursor.getCount() > 0) {
            id = Integer.parseInt(cursor.getString(0));
            cursor.close();
        }

        return id;
    }

    /**
     * Column 1 of the first driver row, or null when the table is empty; the same need for an open
     * db applies.
     */
    public String getDriverName() {
        String selectQuery = "SELECT * FROM " + TABLE_DRIVER;
        Cursor cursor = RowQuery(selectQuery);
        String name = cursor.getCount() > 0 ? cursor.getString(1) : null;
        cursor.close();
        return name;
    }

    /**
     * Goes through RowQuery, so a closed handle or SQL error leaves the table uncreated without
     * any sign. IF NOT EXISTS makes repeat calls do nothing and keeps an existing table's columns
     * unchanged.
     */
    public void createTblOutletNfcIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS [tblOutletNFC]( " +
                "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "[outlet_id] INTEGER NULL, " +
                "[is_nfc_created] BOOLEAN NULL, " +
                "[nfc_creation_date] DATE NULL, " +
                "[note] NVARCHAR(100) NULL)";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Same create-once pattern; an existing table keeps whatever columns it already has.
     */
    public void createTblRouteCommentReasonsIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS [tblRouteCommentReason]( [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "[reason_id] INTEGER NULL, [reason] NVARCHAR(50) NULL)";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The autoincrement id is separate from BrandId, so one brand id can appear in several rows.
     */
    public void createBrandTableIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tbBrand( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " BrandId INTEGER," +
                " BrandName TEXT," +
                " BrandCompany INTEGER)";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }
    /**
     * Sent through runQuery, which closes the cursor only when RowQuery returned one.
     */
    public void createTblOutletMiniModelIfNotExist() {
        runQuery("CREATE TABLE IF NOT EXISTS OutletMiniModel( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " OutletName VARCHAR," +
                " OutletCode VARCHAR," +
                " OwnerName VARCHAR," +
                " Contracted BOOLEAN," +
                " OutletPhone VARCHAR," +
                " ContactPerson VARCHAR," +
                " DataSharingAvaliability BOOLEAN," +
                " NumberOfCheckouts VARCHAR," +
                " CompanyOfExeclusivity VARCHAR," +
                " AllPosmsString VARCHAR); ");
    }

    /**
     * OutletCode is declared INTEGER here while OutletMiniModel declares it VARCHAR, so SQLite
     * applies different type affinity to the same-named column in the two tables.
     */
    public void createTblOutletPosmHolderIfNotExists() {
        runQuery("CREATE TABLE IF NOT EXISTS OutletPosmHolder( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " PosmId INTEGER," +
                " PosmDescription VARCHAR," +
                " Count INTEGER," +
                " OutletCode INTEGER); ");
    }

    /**
     * Runs any statement through RowQuery for its side effect only and discards the result;
     * failures leave no trace.
     */
    public void runQuery(String q) {
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }


    /**
     * No IF EXISTS is used, but RowQuery swallows the error from a missing table, so dropping an
     * absent table is harmless.
     */
    private void dropTable(String table) {
        if (table != null)
            runQuery("DROP TABLE " + table);
    }

    /**
     * Same columns as tblOutletNFC, kept in a separate table for records that are still pending.
     */
    public void createTblPendingOutletNfcIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS [tblPendingOutletNFC]( " +
                "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "[outlet_id] INTEGER NULL, " +
                "[is_nfc_created] BOOLEAN NULL, " +
                "[nfc_creation_date] DATE NULL, " +
                "[note] NVARCHAR(100) NULL)";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The column order here is what getAllPendingPosms relies on when it reads by position.
     */
    public void createTblPendingPosmIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblPendingPosm( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                " tmrId INTEGER," +
                " posmId INTEGER," +
                " outletId VARCHAR," +
                " outletName VARCHAR," +
                " contracted BOOLEAN," +
                " requestDate VARCHAR," +
                " bestTimeForDelivery VARCHAR," +
                " note VARCHAR," +
                " branded BOOLEAN," +
                " brandId INTEGER);";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    public void createTblPendingPosmExchangeIfNotExists() {
        Log.d("PENDING POSM EXCHANGE", "NOT IMPLEMENTED YET!");
    }

    /**
     * contracted is INTEGER here but BOOLEAN in the reviewed copy of this table; both end up
     * stored as SQLite numbers.
     */
    public void createTblPendingPosmExchangeSingleIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblPendingPosmExchangeSingle " +
                "( id INTEGER" +
                " PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, " +
                "tmrId INTEGER, requestDate VARCHAR, outlet_name VARCHAR, " +
                "outlet_code VARCHAR, outlet_phone_number VARCHAR, person_in_charge VARCHAR," +
                " contracted INTEGER, amount_of_the_contract VARCHAR, request_date_of_removal VARCHAR," +
                " best_time_of_removal VARCHAR, remove_posm_id VARCHAR, remove_posm_description VARCHAR," +
                " remove_posm_barcode VARCHAR, remove_posm_reason VARCHAR, remove_posm_age VARCHAR, " +
                "install_posm_id VARCHAR," +
                " install_posm_description VARCHAR, install_posm_barcode VARCHAR, " +
                "install_posm_reason VARCHAR, install_posm_age VARCHAR, note VARCHAR );";
        Cursor cursor = RowQuery(q);

        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Drops and rebuilds 15 tables, so all pending and reviewed rows in them are lost. Dropping
     * first matters because the IfNotExists creators would keep an old column layout. Each dropped
     * name has a matching creator called below.
     */
    public void reCreateRequestAndReviewTables() {
        String[] tables = new String[]{
                "tblPendingOutletNFC",
                "tblPendingOutletRating",
                "tblPendingPosm",
                "tblPendingPosmExchangeSingle",
                "tblPendingPosmDestruction",
                "tblPendingContract",
                "tblPendingDeactivatedOutlet",
                "tblRouteCommentReason",
                "tblReviewedPosmExchangeSingle",
                "tblReviewedContract",
                "tblReviewedDeactivatedOutlet",
                "tblReviewedPosm",
                "tblReviewedPosmDestruction",
                "tblReviewedOutlet",
                "tbReviewedOutletPosm"};

        try {
            for (String t : tables) {
                try {
                    // Each drop has its own try, so a failure on one table does not stop the
                    // remaining drops.
                    dropTable(t);
                } catch (Exception ex) {
                    Log.d("DroppingTable: ", ex.getMessage());
                }
            }
            createTblPendingPosmIfNotExists();
            createTblPendingOutletNfcIfNotExist();
            createTblPendingOutletRatingIfNotExists();
            createTblPendingPosmExchangeSingleIfNotExists();
            createTblPendingPosmDestructionIfNotExists();
            createTblPendingContractIfNotExists();
            createTblPendingDeactivatedIfNotExist();
            createTblRouteCommentReasonsIfNotExists();
            createTblReviewedPosmExchangeSingleIfNotExists();
            createTblReviewedContractsIfNotExist();
            createTblReviewedDeactivatedOutletIfNotExist();
            createTblReviewedPosmIfNotExist();
            createTblReviewedPosmDestructionIfNotExists();
            createTblReviewedOutletsIfNotExists();
            createTblReviewedOutletPosmsIfNotExists();
        } catch (Exception ex) {
            Toast.makeText(context, "Re-Create Requests Failed: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ages and ids are stored as text, so they are not compared numerically in SQL.
     */
    public void createTblPendingPosmDestructionIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblPendingPosmDestruction(" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, " +
                "tmrId INTEGER, requestDate VARCHAR, posm_id VARCHAR, posm_description VARCHAR, age VARCHAR, " +
                "age_in_the_store VARCHAR, coming_from_outlet_code VARCHAR, coming_from_outlet_name VARCHAR, " +
                "reason_of_destruction VARCHAR, note VARCHAR); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Dates and yes or no answers are declared INTEGER, so callers must store them as numbers or
     * flags.
     */
    public void createTblPendingContractIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblPendingContract( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
                ", tmrId INTEGER, requestDate INTEGER, outlet_name VARCHAR, outletId VARCHAR, rate REAL, contract_reason VARCHAR" +
                ", data_sharing_availability INTEGER, number_of_checkouts INTEGER, home_delivery INTEGER, number_of_employees INTEGER" +
                ", exclusivity INTEGER, company_of_exclusivity VARCHAR, exclusivity_contract_expiry_date INTEGER, posm_availability INTEGER" +
                ", open_twenty_four_holidays INTEGER, main_source_of_purchase VARCHAR, cigarettes_weekly_volume_by_cartons INTEGER" +
                ", jti_products_weekly_volume_by_cartons INTEGER, amount_proposed INTEGER, posm_to_be_installed INTEGER" +
                ", starting_date_of_the_contract INTEGER, exclusivity_in_branding INTEGER, who_are_the_other_companies VARCHAR" +
                ", note VARCHAR);";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The pending table uses outlet_code and request_date, while the reviewed table uses outletId
     * and requestDate, so rows cannot be copied between them column by column.
     */
    public void createTblPendingDeactivatedIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS tblPendingDeactivatedOutlet("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL"
                + ", request_date INTEGER, tmrId INTEGER"
                + ", outlet_name VARCHAR, outlet_code VARCHAR, contracted BOOLEAN"
                + ", posm_description VARCHAR, is_the_outlet_closed_permanently BOOLEAN, reason_to_delete_the_account VARCHAR"
                + ", note VARCHAR); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Adds the review columns that every reviewed table shares: state, reviewer name, two
     * comments, review date, confirmation id and pendingId. deleteReviewEntity matches on
     * pendingId.
     */
    public void createTblReviewedPosmIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedPosm("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL" +
                ", tmrId INTEGER, posmId INTEGER, outletId VARCHAR" +
                ", outletName VARCHAR, contracted BOOLEAN, requestDate INTEGER" +
                ", bestTimeForDelivery VARCHAR, note VARCHAR, state INTEGER" +
                ", reviewerName VARCHAR, ssvComment VARCHAR, tdaComment VARCHAR" +
                ", reviewDate VARCHAR, confirmationId VARCHAR, pendingId VARCHAR" +
                ", branded BOOLEAN, brandId INTEGER); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Mirrors tblPendingPosmDestruction column for column, followed by the same review columns.
     */
    public void createTblReviewedPosmDestructionIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedPosmDestruction("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL" +
                ", tmrId INTEGER, requestDate VARCHAR, posm_id VARCHAR" +
                ", posm_description VARCHAR, age VARCHAR, age_in_the_store VARCHAR" +
                ", coming_from_outlet_code VARCHAR, coming_from_outlet_name VARCHAR" +
                ", reason_of_destruction VARCHAR, note VARCHAR, state INTEGER" +
                ", reviewerName VARCHAR, ssvComment VARCHAR, tdaComment VARCHAR" +
                ", reviewDate VARCHAR, confirmationId VARCHAR, pendingId VARCHAR" +
                "); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The pending exchange columns followed by the shared review columns, with contracted declared
     * BOOLEAN here.
     */
    public void createTblReviewedPosmExchangeSingleIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedPosmExchangeSingle("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL"
                + ", tmrId INTEGER, requestDate VARCHAR" +
                ", outlet_name VARCHAR, outlet_code VARCHAR, outlet_phone_number VARCHAR" +
                ", person_in_charge VARCHAR, contracted BOOLEAN" +
                ", amount_of_the_contract VARCHAR, request_date_of_removal VARCHAR" +
                ", best_time_of_removal VARCHAR, remove_posm_id VARCHAR" +
                ", remove_posm_description VARCHAR, remove_posm_barcode VARCHAR" +
                ", remove_posm_reason VARCHAR, remove_posm_age VARCHAR" +
                ", install_posm_id VARCHAR, install_posm_description VARCHAR" +
                ", install_posm_barcode VARCHAR, install_posm_reason VARCHAR" +
                ", install_posm_age VARCHAR, note VARCHAR, state INTEGER" +
                ", reviewerName VARCHAR, ssvComment VARCHAR, tdaComment VARCHAR" +
                ", reviewDate VARCHAR, confirmationId VARCHAR, pendingId VARCHAR" +
                "); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Unlike tblPendingContract, the yes or no answers are declared BOOLEAN and
     * posm_to_be_installed is VARCHAR.
     */
    public void createTblReviewedContractsIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedContract("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL"
                + ", tmrId INTEGER, requestDate INTEGER, outlet_name VARCHAR" +
                ", outletId VARCHAR, rate REAL, contract_reason VARCHAR" +
                ", data_sharing_availability BOOLEAN, number_of_checkouts INTEGER" +
                ", home_delivery BOOLEAN, number_of_employees INTEGER" +
                ", exclusivity BOOLEAN, company_of_exclusivity VARCHAR" +
                ", exclusivity_contract_expiry_date INTEGER, posm_availability BOOLEAN" +
                ", open_twenty_four_holidays BOOLEAN, main_source_of_purchase VARCHAR" +
                ", cigarettes_weekly_volume_by_cartons INTEGER, jti_products_weekly_volume_by_cartons INTEGER" +
                ", amount_proposed INTEGER, posm_to_be_installed VARCHAR" +
                ", starting_date_of_the_contract INTEGER, exclusivity_in_branding BOOLEAN" +
                ", who_are_the_other_companies VARCHAR, note VARCHAR" +
                ", state INTEGER, reviewerName VARCHAR, ssvComment VARCHAR" +
                ", tdaComment VARCHAR, reviewDate VARCHAR" +
                ", confirmationId VARCHAR, pendingId VARCHAR); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Reviewed deactivations record the outlet as outletId, where the pending table uses
     * outlet_code.
     */
    public void createTblReviewedDeactivatedOutletIfNotExist() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedDeactivatedOutlet("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL"
                + ", requestDate INTEGER, tmrId INTEGER, outlet_name VARCHAR" +
                ", outletId VARCHAR, contracted BOOLEAN, posm_description VARCHAR" +
                ", is_the_outlet_closed_permanently BOOLEAN, reason_to_delete_the_account VARCHAR" +
                ", note VARCHAR, state INTEGER, reviewerName VARCHAR" +
                ", ssvComment VARCHAR, tdaComment VARCHAR, reviewDate VARCHAR" +
                ", confirmationId VARCHAR, pendingId VARCHAR); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The New_Outlet column names follow the Outlet keys used elsewhere, such as New_OutletId,
     * with the review columns and tmrRating appended.
     */
    public void createTblReviewedOutletsIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tblReviewedOutlet("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL"
                + ", New_OutletId VARCHAR, New_OutletName VARCHAR" +
                ", New_OutletContracted BOOLEAN, New_OutletPreviousOutletId INTEGER" +
                ", New_OutletTobaccoHandling BOOLEAN, New_OutletGovernorateId INTEGER" +
                ", New_OutletDistrictId INTEGER, New_OutletCityOrVillageId INTEGER" +
                ", New_OutletStreet VARCHAR, New_OutletLandmark VARCHAR" +
                ", New_OutletStoreloactionAId INTEGER, New_OutletStoreloactionBId INTEGER" +
                ", New_OutletAreaCategoryId INTEGER, New_OutletLandLineFixedPhoneNumber VARCHAR" +
                ", New_OutletOwnerName VARCHAR, New_OutletContactPersonName VARCHAR" +
                ", New_OutletContactPersonJobTitle VARCHAR, New_OutletContactPersonMobileNumber VARCHAR" +
                ", New_OutletDecisionMakerId INTEGER, New_OutletEstablishementYearId INTEGER" +
                ", New_OutletChannelId INTEGER, New_OutletSubChannelId INTEGER" +
                ", New_OutletChain BOOLEAN, New_OutletChainName VARCHAR" +
                ", New_OutletNumberOfCheckoutId INTEGER, New_OutletCheckoutTypeId INTEGER" +
                ", New_OutletDataSharingPossibility BOOLEAN, New_OutletDataTypeId INTEGER" +
                ", New_OutletDatabyId INTEGER, New_OutletSharingWayId INTEGER" +
                ", New_OutletPurshaseSourceId INTEGER, New_OutletNameTheSourceOfPurshase VARCHAR" +
                ", New_OutletWeeklySalesVolumeRefusedToAnswer BOOLEAN, New_OutletClassificationPerSalesVolume INTEGER" +
                ", New_OutletClassificationPerTMR INTEGER, New_OutletCompaniesAndBrands BOOLEAN" +
                ", New_OutletCompaniesVolumeId INTEGER, New_OutletExclusivityInVisibility BOOLEAN" +
                ", New_OutletBrandingId INTEGER, New_OutletCompanyOfExclusivity INTEGER" +
                ", New_OutletNumberOfUnits INTEGER" +
                ", New_OutletJTIVolumeId INTEGER, New_OutletPMIVolumeId INTEGER" +
                ", New_OutletBATVolumeId INTEGER, New_OutletIMPVolumeId INTEGER" +
                ", New_OutletRegieVolumeId INTEGER, New_OutletOtherVolumeId INTEGER" +
                ", New_OutletVisitDate VARCHAR, New_OutletCheckInTime VARCHAR" +
                ", New_OutletCheckOutTime VARCHAR, New_OutletGPSLattIn VARCHAR" +
                ", New_OutletGPSLattOut VARCHAR, New_OutletGPSLongIn VARCHAR" +
                ", New_OutletGPSLongInOut VARCHAR, New_OutletDriverId INTEGER" +
                ", New_OutletZoneId INTEGER, New_OutletSequence INTEGER" +
                ", state INTEGER, reviewerName VARCHAR, ssvComment VARCHAR" +
                ", tdaComment VARCHAR, reviewDate VARCHAR" +
                ", confirmationId VARCHAR" +
                ", pendingId VARCHAR" +
                ", tmrRating VARCHAR" +
                ", BOOLEAN Contraband); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The table name must equal the tbReviewedOutletPosm class name, because
     * insertOutletReviewPosms writes through the reflective insert.
     */
    public void createTblReviewedOutletPosmsIfNotExists() {
        String q = "CREATE TABLE IF NOT EXISTS tbReviewedOutletPosm("
                + " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
                ", CompanyOutletPOSMId INTEGER, CompanyOutletPOSMOutletId VARCHAR" +
                ", CompanyOutletPOSMCompanyId INTEGER" +
                ", CompanyOutletPOSMPOSMId INTEGER, CompanyOutletPOSMAmount INTEGER); ";
        Cursor cursor = RowQuery(q);
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * The extra try is redundant, since RowQuery already swallows errors, but it also guards the
     * cursor close.
     */
    public void createTblPendingOutletRatingIfNotExists() {
        try {
            String q = "CREATE TABLE IF NOT EXISTS tblPendingOutletRating("
                    + " id INTEGER" +
                    " PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL" +
                    ", outletId INTEGER" +
                    ", rating REAL" +
                    ", contraband BOOLEAN); ";
            Cursor cursor = RowQuery(q);
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The cast throws ClassCastException unless the outlet really is a NewOutletConfirmation.
     * Insertion goes through a fresh DbHandler built on the given context, into the table named
     * NewOutletConfirmation, and the log and Toast appear whether or not the insert succeeded.
     */
    public void addToWaitingConfirmationOutlet(Context context, Outlet outlet) {
        NewOutletConfirmation newOutletConfirmation = (NewOutletConfirmation) outlet;
        DbHandler dbHandler = new DbHandler(context);
        dbHandler.insert(newOutletConfirmation);
        String logMsg = "Outlet has been added to WaitingConfirmation table";
        Log.d("_OUTLET", logMsg);
        Toast.makeText(context, logMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the first outlet whose New_OutletId matches, or null when none does.
     */
    public Outlet getOutlet(String OutletId) {
        List<Outlet> outlets = selectTable(Outlet.class, new String[]{"New_OutletId"}, new String[]{OutletId});
        return outlets.isEmpty() ? null : outlets.get(0);
    }

    /**
     * The pending id is written into the SQL as a number, and the table is the class's simple
     * name. Returns true when at least one row was removed.
     */
    public <T> boolean deleteReviewEntity(Class<T> tClass, int pendingId) {
        long res = DeleteQuery(tClass.getSimpleName(), "pendingId = " + pendingId);
        return res > 0;
    }

    /**
     * The string form binds the id as an argument; a null pendingId becomes the text "null".
     */
    public <T> boolean deleteReviewEntity(Class<T> tClass, String pendingId) {
        long res = DeleteQueryWithArg(tClass.getSimpleName(), "pendingId = ?", new String[]{String.valueOf(pendingId)});
        return res > 0;
    }

    /**
     * Returns null when no row matches or when an id or company value is not numeric, since
     * Integer.valueOf throws inside the try.
     */
    public AllPOSMaterial getPosmMaterialById(int posmId) {
        AllPOSMaterial m = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_ALLPOSMATERIAL + " WHERE POSMaterialId = " + posmId;
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    String posmMatId = c.getString(0);
                    String posmMatCode = c.getString(1);
                    String posmMatName = c.getString(2);
                    String posmMatComp = c.getString(3);

                    m = new AllPOSMaterial();
                    m.POSMaterialId = Integer.valueOf(posmMatId);
                    m.POSMaterialCode = posmMatCode;
                    m.POSMaterialName = posmMatName;
                    m.POSMaterialCompany = Integer.valueOf(posmMatComp);
                }
            }
            c.close();
        } catch (Exception ex) {

        }
        return m;
    }

    /**
     * A null list is ignored. Each converted row is inserted separately, opening and closing a
     * writable connection every time, and individual failures are not reported back.
     */
    public void insertOutletReviewPosms(List<CompanyPosm> companyPOSMs) {
        if (companyPOSMs != null) {
            for (CompanyPosm posm : companyPOSMs) {
                tbReviewedOutletPosm p = new tbReviewedOutletPosm(posm);
                this.insert(p);
            }
        }
    }

    /**
     * Matches the rating's outletId against the outlet's New_ID and returns the first rating, or
     * "0" when none exists.
     */
    public String getOutletRating(Outlet outlet) {
        List<tblPendingOutletRating> rating = this.selectTable(tblPendingOutletRating.class,
                new String[]{"outletId"},
                new String[]{String.valueOf(outlet.New_ID)});
        return rating != null && !rating.isEmpty() ? rating.get(0).rating : "0";
    }

    /**
     * Same lookup keyed by an id already in text form.
     */
    public String getOutletRating(String outletNewId) {
        List<tblPendingOutletRating> rating = this.selectTable(tblPendingOutletRating.class,
                new String[]{"outletId"},
                new String[]{outletNewId});
        return rating != null && !rating.isEmpty() ? rating.get(0).rating : "0";
    }

    /**
     * Defaults to false when the outlet has no rating row.
     */
    public boolean getOutletContraband(Outlet outlet) {
        List<tblPendingOutletRating> rating = this.selectTable(tblPendingOutletRating.class,
                new String[]{"outletId"},
                new String[]{String.valueOf(outlet.New_ID)});
        return rating != null && !rating.isEmpty() ? rating.get(0).contraband : false;
    }

    /**
     * Text-id form of the contraband lookup, with the same false default.
     */
    public boolean getOutletContraband(String outletNewId) {
        List<tblPendingOutletRating> rating = this.selectTable(tblPendingOutletRating.class,
                new String[]{"outletId"},
                new String[]{outletNewId});
        return rating != null && !rating.isEmpty() ? rating.get(0).contraband : false;
    }

    /**
     * Unlike DeleteTable, this tolerates a closed handle, because RowQuery returns null instead of
     * throwing.
     */
    public void clearTable(String tblName) {
        Cursor c = RowQuery("DELETE FROM " + tblName);
        if (c != null)
            c.close();
    }

    /**
     * Adds up the row counts of six reviewed tables; a missing table counts as 0 through
     * sizeOfTable, and tbReviewedOutletPosm is not included.
     */
    public int countConfirmationTables() {
        int count = 0;
        try{
            count = sizeOfTable("tblReviewedDeactivatedOutlet") +
                    sizeOfTable("tblReviewedPosmDestruction") +
                    sizeOfTable("tblReviewedPosmExchangeSingle") +
                    sizeOfTable("tblReviewedContract") +
                    sizeOfTable("tblReviewedOutlet") +
                    sizeOfTable("tblReviewedPosm");
        }catch(Exception ex){
            Log.d("countConfirmationTables", ex.getMessage());
        }
        return count;
    }

    /**
     * Uses the same positional mapping and parsing as getDriver, with tmrId written into the SQL;
     * an inactive or unknown driver yields null.
     */
    public Driver getDriverById(int tmrId) {
        Driver driver = null;
        String selectQuery = "SELECT * FROM " + TABLE_DRIVER + " where DriverIsActive=1 and DriverId=" + tmrId;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            driver = new Driver(Integer.parseInt(c.getString(0)), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), Integer.parseInt(c.getString(6)), Integer.parseInt(c.getString(7)), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getInt(14) == 1, c.getString(15), c.getString(16), c.getString(17), Integer.parseInt(c.getString(18)), Integer.parseInt(c.getString(19)), Integer.parseInt(c.getString(20)), Integer.parseInt(c.getString(21)));
        }
        c.close();
        return driver;
    }

}
