package com.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.PosmActivity;

public class Helper {

    /**
     * True when the driver's open route of the chosen template and type is of type "Short Visit",
     * read as RouteActivity reads it.
     */
    public static boolean isShortVisit(Context context) {
        DbHandler db = new DbHandler(context);
        if (!db.open() || LoginActivity.Driver == null)
            return false;
        Cursor cursor = db.RowQuery("select t.RouteTypeName from tbRoute r inner join tbRouteType t on r.RouteType = t.RouteTypeId"
                        + " where r.RouteTemplate = ? and r.RouteDriver = ? and r.RouteEndingDate is null and t.RouteTypeName = ?",
                new String[]{String.valueOf(DriverActivity.RouteId), String.valueOf(LoginActivity.Driver.DriverId),
                        String.valueOf(DriverActivity.RouteTypeName)});
        boolean shortVisit = cursor.getCount() > 0 && "Short Visit".equals(cursor.getString(0));
        cursor.close();
        return shortVisit;
    }

    /**
     * Asks the question with Yes and No buttons; onOk runs on Yes.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", onOk)
                .setNegativeButton("No", null)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        PosmActivity.hideKeyboard(activity);
    }

    /**
     * The whole number a field holds, or orElse when it holds none: empty, a lone "-", or too
     * many digits for an int.
     */
    public static int parseInt(CharSequence text, int orElse) {
        try {
            return Integer.parseInt(String.valueOf(text));
        } catch (NumberFormatException e) {
            return orElse;
        }
    }
}
