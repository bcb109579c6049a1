/*
 * Looks up cached outlet data in the local database by outlet code through DbHandler.selectTable.
 * It gives either one outlet summary or the list of POSM holder rows for that code.
 */
package com.Util;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.connection.OutletPosmHolder;

import java.util.List;

public class OfflineDataHelper {
    private static final String OUTLET_CODE = "OutletCode";

    public static OutletMiniModel getOutlet(DbHandler myDb, String outletCode)
    {
        OutletMiniModel res = null;

        List<OutletMiniModel> models = myDb.selectTable(OutletMiniModel.class,
                new String[]{OUTLET_CODE},
                new String[] {outletCode});

        // Only the first match is returned; the result is null when the handler returns null or an
        // empty list.
        if (models != null && models.size() > 0)
            res = models.get(0);

        return res;
    }

    public static List<OutletPosmHolder> getOutletPosms(DbHandler myDb, String outletCode)
    {
        return myDb.selectTable(OutletPosmHolder.class,
                new String[]{OUTLET_CODE},
                new String[] {outletCode});
    }
}
