/*
 * Counts rows awaiting confirmation across a fixed set of local database tables.
 * getPendingConfirmationsCount walks the table names from getConfirmationTables and adds up what
 * getPendingReviewsInTable returns for each. A row counts when its state column equals 4.
 */
package com.Util;

import android.content.Context;
import android.database.Cursor;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;

public class ConfirmationHelper {

    public static int getPendingConfirmationsCount(Context act) {
        final DbHandler myDb = new DbHandler(act);
        int res = 0;
        for(String confTable : getConfirmationTables())
        {
            res += getPendingReviewsInTable(act, confTable);
        }
        myDb.close();
        return res;
    }

    /**
     * The first name is a literal and the others are the simple names of the reviewed-model
     * classes, so renaming one of those classes changes the table that gets queried.
     */
    private static String[] getConfirmationTables()
    {
        return new String[] {
                "tbConfirmation",
                tblReviewedOutlet.class.getSimpleName(),
                tblReviewedDeactivatedOutlet.class.getSimpleName(),
                tblReviewedPosm.class.getSimpleName(),
                tblReviewedPosmDestruction.class.getSimpleName(),
                tblReviewedPosmExchangeSingle.class.getSimpleName(),
                tblReviewedContract.class.getSimpleName()
        };
    }

    public static int getPendingReviewsInTable(Context act, String tableName)
    {
        // Stays -1 when the query throws or returns a null cursor, and that -1 is added as-is into
        // the total.
        int res = -1;
        final DbHandler myDb = new DbHandler(act);
        try {
            myDb.open();
            // Only the row count is used; selecting the state column alone keeps each result row
            // narrow.
            final Cursor cursor = myDb.RowQuery("select state from " + tableName + " where state = 4");
            if (cursor != null)
                res = cursor.getCount();
        } catch (Exception ex) {
            return res;
        }
        return res;
    }
}
