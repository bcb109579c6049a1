/*
 * Main route menu. Four buttons open the outlet, comment and view-route screens or close this one,
 * and a fifth does nothing. After wiring them, onCreate looks up the driver's open route for the
 * current template and route type, using values held in static fields of DriverActivity and
 * LoginActivity. When that route's type is named Short Visit, the button container is rebuilt with
 * only view route, outlet and sign out.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Outlet.OutletActivity;

/**
 * Extends MainActivity, so MainActivity's onCreate runs first and this screen then sets its own
 * layout.
 */
public class RouteActivity extends MainActivity {
    /**
     * Container of the menu buttons; the short-visit branch empties and refills it.
     */
    public LinearLayout lin_route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_route);


        lin_route = (LinearLayout) findViewById(R.id.lin_route);
        //To Go to Outlet Module
        final Button outlet_button = (Button) findViewById(R.id.outlet_button);
        outlet_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), OutletActivity.class);
                startActivityForResult(intent, 0);
            }

        });

        //To Go to Add Comment Module
        Button addcomment_button2 = (Button) findViewById(R.id.addcomment_button2);
        addcomment_button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), CommentActivity.class);
                startActivityForResult(intent, 0);
            }

        });

        //To Go to ViewRoute Module
        Button viewroute_button3 = (Button) findViewById(R.id.viewroute_button3);
        viewroute_button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ViewRouteActivity.class);
                startActivityForResult(intent, 0);
            }

        });

        //To Sign Out
        Button sginout_button4 = (Button) findViewById(R.id.sginout_button4);
        sginout_button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Signing out only finishes this activity; it is also the way out, because the
                // back key is ignored.
                finish();
            }

        });

        //Turn-off button currently has no action
        Button turnoff_button5 = (Button) findViewById(R.id.turnoff_button5);
        turnoff_button5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });


        // For short-visit routes, show only the view-route, outlet and sign-out buttons
        Runnable timer = new Runnable() {
            public void run() {
                DbHandler db = new DbHandler(RouteActivity.this);
                try {
                    // Finds an open route, meaning one with no ending date, that matches the
                    // template, the driver and the route type name.
                    Cursor ds = db.RowQuery("select RouteId from tbRoute " +
                            "inner join tbRouteType on RouteType = RouteTypeId where " +
                            "RouteTemplate = " + DriverActivity.RouteId + " and RouteDriver = " + LoginActivity.Driver.DriverId +
                            " and RouteEndingDate is null and RouteTypeName = '"
                            + String.valueOf(DriverActivity.RouteTypeName).replace("'", "''") + "'");
                    // Stays 0 when no route matches, and the following lookups then query RouteId
                    // 0.
                    int RouteId = 0;
                    if (ds.getCount() > 0)
                        RouteId = ds.getInt(0);

                    Cursor cursor = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                    Cursor RouteTypeCursor = db.RowQuery("select * from tbRouteType where RouteTypeId = " + cursor.getString(0));

                    // The second column of the tbRouteType row is taken as the type name compared
                    // below.
                    String RouteType = RouteTypeCursor.getString(1);

                    if (RouteType.equals("Short Visit")) {
                        // Already on the UI thread here, so runOnUiThread executes the block
                        // immediately.
                        RouteActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // The order of the addView calls sets the on-screen order: view
                                // route, outlet, sign out.
                                lin_route.removeAllViews();
                                lin_route.addView(viewroute_button3);
                                lin_route.addView(outlet_button);
                                lin_route.addView(sginout_button4);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        };
        timer.run();
    }


    /**
     * Left empty so the back key does not close the menu; sign out is the way to leave.
     */
    @Override
    public void onBackPressed() {

    }
}
