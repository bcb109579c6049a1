/*
 * Holds app-wide settings as static fields with built-in defaults, and refreshes them from the
 * server and the local database. UpdateGlobalOptions first asks ApiHandler to fetch and store the
 * options and ignores any failure. It then calls GetGlobalOptions, which reads tbStaticOption and
 * overwrites each known field, so the database values are applied even when the fetch fails.
 */
package com.quatatra.jti.app.Handler;

import android.content.Context;
import android.database.Cursor;

public class GlobalOptionsHandler {

    public static final String API_SUB_URL = "/api/Main/";

    public static int CigarettesCompany = 163;
    public static boolean OutOfStockCorrectionIsRequired = true; //Default is true
    public static boolean AvailabilityIsCheckedByDefault = true; //Default is true
    public static boolean FlagEditOutlet = false; //Default is false
    public static int NumericTextMaximum = 999;
    public static int CigarettesQtyLimit = 5;

    public static int AvailibilityCode = -1;
    public static String AvailibilityName = "'AV'";

    public static String PORT;
    public static String PublicIP = "http://192.168.0.104:9810";
    /**
     * The admin server: AdminLogin asks it and isAdminsServerRunning probes it.
     */
    public static String AdminServer = "http://203.0.113.10:803";


    public static void UpdateGlobalOptions(Context c){
        ApiHandler apiHandler = new ApiHandler(c);

        try {
            apiHandler.GetAndStoreStaticOption();
        } catch (Exception e) {

        }

        GetGlobalOptions(c);
    }

    public static void GetGlobalOptions(Context c){
        try {
            DbHandler handler = new DbHandler(c);

            // If the database fails to open or any read throws, the exception is swallowed and the
            // fields keep their previous values.
            if(handler.open()){
                Cursor c1 = handler.RowQuery("select * from tbStaticOption;");

                // Each row is read as a name in column 1 and a value in column 2; names that match
                // no field are ignored, so those options keep their defaults.
                if (c1.getCount() > 0)
                    do {
                        // Booleans are read as integers where only 1 means true. AvailibilityName
                        // gets single quotes around the stored text, so a stored AV becomes 'AV',
                        // in the same form as the default.
                        String cname = c1.getString(1);
                        if(cname.equals("CigarettesCompany")) CigarettesCompany = c1.getInt(2);
                        else if (cname.equals("OutOfStockCorrectionIsRequired")) OutOfStockCorrectionIsRequired = (c1.getInt(2) == 1);
                        else if (cname.equals("AvailabilityIsCheckedByDefault")) AvailabilityIsCheckedByDefault = (c1.getInt(2) == 1);
	    		    	 else if (cname.equals("FlagEditOutlet")) FlagEditOutlet = (c1.getInt(2) == 1);
                        else if (cname.equals("NumericTextMaximum")) NumericTextMaximum = c1.getInt(2);
                        else if (cname.equals("CigarettesQtyLimit")) CigarettesQtyLimit = c1.getInt(2);
                        else if (cname.equals("AvailibilityCode")) AvailibilityCode = c1.getInt(2);
                        else if (cname.equals("AvailibilityName")) AvailibilityName = "'"+c1.getString(2) + "'";

                    } while (c1.moveToNext());

                c1.close();
            }
        } catch (Exception e) {

        }
    }

}
