/*
 * Form for a POSM exchange request: it fills outlet details from a server lookup and lets the user
 * pick a delivery date. onCreate creates a DbHandler, installs the date listener, reads the user
 * session, binds views and ensures the pending exchange table exists. The outlet-code button
 * starts a background thread that checks connectivity, calls ApiHandler and posts the results back
 * to the UI thread with runOnUiThread. The date button opens a DatePickerDialog seeded from the
 * shared calendar, and its listener writes the chosen date back into that calendar.
 */
package com.quatatra.jti.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.OutletForPosmExchangeData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PosmExchangeActivity extends AppCompatActivity {

    //View Variables
    private EditText posm_exchange_tb_outlet_name;
    private EditText posm_exchange_tb_outlet_code;
    private EditText posm_exchange_tb_outlet_phone_number;
    private EditText posm_exchange_tb_outlet_person_in_charge;
    private CheckBox posm_exchange_tb_outlet_contracted;
    private EditText posm_exchange_tb_amount_of_the_contract;
    private Button posm_exchange_b_request_date_of_delivery;
    private EditText posm_exchange_tb_best_time_for_removal;
    private RecyclerView posm_exchange_remove_list;
    private RecyclerView posm_exchange_install_list;
    private TextView posm_exchange_remove_list_header;

    //General variables
    private Calendar calendar = Calendar.getInstance();
    /**
     * Created in onCreate and passed to every DatePickerDialog this screen opens.
     */
    private DatePickerDialog.OnDateSetListener date;
    private String _entityId = "";
    private UserSession mUser;

    private DbHandler db;

    //Launch this activity
    public static void start(Context context) {
        Intent intent = new Intent(context, PosmExchangeActivity.class);
        context.startActivity(intent);
    }

    //Launch this activity for an existing entity
    public static void start(Context context, String _entityId) {
        Intent intent = new Intent(context, PosmExchangeActivity.class);
        intent.putExtra("__id", _entityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posm_exchange);

        //Initializing database instance
        db = new DbHandler(this);
        //For date view
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        //Get current session for user
        initUser();
        //init views
        initViews();
        //init database table
        initDbTable();
    }

    /**
     * Locale.US keeps ASCII digits whatever the device locale. Example: monthOfYear 2 and
     * dayOfMonth 5 give year-03-05, because the format adds 1 back to the 0-based month.
     */
    private void updateDateField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        posm_exchange_b_request_date_of_delivery.setText(sdf.format(calendar.getTime()));
    }

    private void initViews() {
        posm_exchange_remove_list_header = findViewById(R.id.posm_exchange_remove_list_header);
        posm_exchange_tb_outlet_name = findViewById(R.id.posm_exchange_tb_outlet_name);
        posm_exchange_tb_outlet_code = findViewById(R.id.posm_exchange_tb_outlet_code);
        posm_exchange_tb_outlet_phone_number = findViewById(R.id.posm_exchange_tb_outlet_phone_number);
        posm_exchange_tb_outlet_person_in_charge = findViewById(R.id.posm_exchange_tb_outlet_person_in_charge);
        posm_exchange_tb_outlet_contracted = findViewById(R.id.posm_exchange_tb_outlet_contracted);
        posm_exchange_tb_amount_of_the_contract = findViewById(R.id.posm_exchange_tb_amount_of_the_contract);
        posm_exchange_b_request_date_of_delivery = findViewById(R.id.posm_exchange_b_request_date_of_delivery);
        posm_exchange_tb_best_time_for_removal = findViewById(R.id.posm_exchange_tb_best_time_for_removal);
        posm_exchange_remove_list = findViewById(R.id.posm_exchange_remove_list);
        posm_exchange_install_list = findViewById(R.id.posm_exchange_install_list);
    }

    private void initDbTable() {
        //Creating data base if it's not created
        db.createTblPendingPosmExchangeIfNotExists();
    }

    private void initUser() {
        mUser = UserSession.getUser(getIntent());
    }

    public void posm_exchange_b_outlet_code_click(View view) {
        loadCurrentPosmsForSelectedOutlet();
    }

    /**
     * Does nothing for an empty code. The code is copied into a final String first, because the
     * worker thread reads it instead of touching the EditText.
     */
    private void loadCurrentPosmsForSelectedOutlet() {
        if (!TextUtils.isEmpty(posm_exchange_tb_outlet_code.getText())) {

            final String code = posm_exchange_tb_outlet_code.getText().toString();

            // The connectivity check and the API request run off the main thread; every view
            // change goes through runOnUiThread.
            Thread thread = new Thread(){
                @Override
                public void run() {
                    ConnectionHandler connectionHandler = new ConnectionHandler(PosmExchangeActivity.this);
                    // Being offline only shows a toast and does not return, so the API request is
                    // still attempted, and a failure is caught below and only printed.
                    if (!connectionHandler.hasActiveInternetConnection()) {
                        PosmExchangeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PosmExchangeActivity.this,
                                        "You are offline, please type the outlet name manually.", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    try {

                        //get outlet data through the API
                        ApiHandler mHandler = new ApiHandler(PosmExchangeActivity.this);
                        final OutletForPosmExchangeData data = mHandler.getOutletForPosmExchangeDataById(code);
                        PosmExchangeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Outlet fields are overwritten with the server values, including
                                // the contracted checkbox.
                                posm_exchange_tb_outlet_contracted.setChecked(data.Contracted);
                                posm_exchange_tb_outlet_person_in_charge.setText(data.ContactPerson);
                                posm_exchange_tb_outlet_phone_number.setText(data.OutletPhone);
                                posm_exchange_tb_outlet_name.setText(data.OutletName);

                                // The header is shown only when the remove list has an adapter
                                // with at least one item, and hidden when there is no adapter.
                                posm_exchange_remove_list_header.setVisibility((posm_exchange_remove_list.getAdapter() != null
                                        && posm_exchange_remove_list.getAdapter().getItemCount() > 0) ? View.VISIBLE : View.GONE);
                            }
                        });


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    public void posm_exchange_b_request_date_of_delivery_click(View view) {
        // The dialog opens on the date held in calendar, so the last pick is preselected.
        new DatePickerDialog(PosmExchangeActivity.this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void posm_exchange_b_cancel_click(View view) {
        finish();
    }

    public void posm_exchange_b_done_click(View view) {

    }

    public void posm_exchange_b_install_add_click(View view) {

    }

    public void contract_b_outlet_nfc_clicked(View view) {

    }
}
