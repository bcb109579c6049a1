/*
 * Lists the stored supervisor visit confirmations, newest first, and lets the driver approve one
 * that is not yet approved by entering a password. onCreate wires the back button and calls
 * loadConfirmation. loadConfirmation reads the rows through DbHandler, sorts them with this
 * activity's own compare, and builds one summary string per row. A tap opens showDialog for the
 * row at that position. Its confirm handler checks the password, marks the row confirmed, inserts
 * an approval record and reloads the list, so the row's "Approved" marker shows at once.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.Confirmation;
import com.quatatra.jti.app.DataBase.ConfirmationAprove;
import com.quatatra.jti.app.Handler.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implementing Comparator lets the activity itself be passed to Collections.sort as the ordering
 * for visits.
 */
public class ListOfConfirmationActivity  extends MainActivity implements Comparator<Confirmation>{
    private ListView mListView;

    /**
     * Starts this screen from any context and passes no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ListOfConfirmationActivity.class);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_confirmation);
        mListView = (ListView) findViewById(R.id.con_listView);

        // This button is the way off the screen, because onBackPressed below ignores the system
        // back key.
        findViewById(R.id.con_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadConfirmation();
    }

    /**
     * Builds a new adapter and click listener on each call; if open() fails, the list keeps its
     * previous adapter and listener.
     */
    private void loadConfirmation() {
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()){
            final List<Confirmation> allConfirmations = db.getConfirmations();

            // Sorting has to happen before the strings are built, because clicks look up rows by
            // position in this same list.
            Collections.sort(allConfirmations, this);
            String[] ItemsString= new String[allConfirmations.size()];
            for(int i = 0; i < allConfirmations.size(); i++) {
                Confirmation confirmation = allConfirmations.get(i);
                Date supervisorVisitDate = confirmation.SupervisorVisitDate;

                // Dates are shown as two-digit day, two-digit month and four-digit year separated
                // by slashes; a missing date shows a placeholder instead.
                String date = supervisorVisitDate == null ? "No date av" : new SimpleDateFormat("dd/MM/yyyy").format(supervisorVisitDate);
                // The third field reads "Approved" only when SupervisorVisitConfirmed equals 1;
                // any other value leaves it blank.
                ItemsString[i] = date +"      "+"Avg: "+confirmation.SupervisorVisitAverage +"      "+ (confirmation.SupervisorVisitConfirmed == 1 ? "Approved": "");
            }

            ArrayAdapter<String> adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, ItemsString);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // position matches the index in allConfirmations because ItemsString was
                    // filled in the same order; the list is final so this listener can capture it.
                    final Confirmation confirmation = allConfirmations.get(position);
                    showDialog(confirmation);
                }
            });
        }
    }

    /**
     * Shows one visit's details: read-only with an Ok button when already approved, otherwise with
     * a password field and Confirmed and Not now buttons.
     */
    void showDialog(final Confirmation confirmation){
        Date supervisorVisitDate = confirmation.SupervisorVisitDate;
        String dateString = supervisorVisitDate == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(supervisorVisitDate);
        String dateTitle = supervisorVisitDate == null ? "" : " on " + dateString;
        // When the date is missing, the title drops the date part and the body shows a
        // placeholder.
        String dateBody = supervisorVisitDate == null ? "Date not av" : dateString;
        String title = "By "+confirmation.SupervisorName + dateTitle;
        // Any type id other than 1 is shown as "Work behind".
        String type = confirmation.SupervisorVisitTypeId == 1 ? "Work with" : "Work behind";
        String message = "Type: "+type +"\n" +
                "Avg: "+confirmation.SupervisorVisitAverage +"\n" +
                "On: "+dateBody +" "+confirmation.SupervisorVisitTime +"\n" +
                "Message: "+confirmation.SupervisorVisitRecommendations+"\n";
        boolean alreadyApproved = confirmation.SupervisorVisitConfirmed == 1;
        // The field is created in both cases but is attached to the dialog only when the visit is
        // not yet approved.
        final EditText editText  =new EditText(this);
        editText.setHint("Your password");
        editText.setSingleLine(true);
        // With IME_ACTION_DONE, the keyboard's Done key reaches the editor-action listener below,
        // which clicks the positive button.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title).
                        setMessage(message)
                .setView(alreadyApproved ? null : editText)
                .setCancelable(true);

        if (!alreadyApproved){
            // The null listener is replaced after show(), so the dialog stays open when a password
            // check fails instead of closing on the first press.
            builder.setPositiveButton("Confirmed", null)
                    .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }else {
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        // getButton returns the dialog's buttons only after it has been shown, so the listeners
        // below are attached after this call.
        final AlertDialog dialog = builder.show();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });

        if (!alreadyApproved) {
            // This handler replaces the builder's one, so the dialog closes only through the
            // explicit dismiss at the end.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DbHandler db = new DbHandler(getApplicationContext());
                    if (db.open()) {
                        // An empty or wrong password returns before any write and leaves the
                        // dialog open for another try.
                        if (editText.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please enter your password to confirm", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!db.isCorrectPassword(editText.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Sets SupervisorVisitConfirmed to "1" on the tbConfirmation row whose
                        // ConfirmationId matches.
                        String col[] = {"SupervisorVisitConfirmed"};
                        String val[] = {"1"};
                        db.update("tbConfirmation", col, val, "ConfirmationId", confirmation.ConfirmationId);

                        ConfirmationAprove aprove = new ConfirmationAprove();
                        aprove.ConfirmationId = confirmation.ConfirmationId;
                        aprove.ConfirmationSupervisorId = confirmation.SupervisorId;
                        aprove.ConfirmationDriverId = db.getDriverId();
                        aprove.ConfirmationDriverName = db.getDriverName();
                        // The approval time is the device's current local time, down to the
                        // minute, in a year-month-day, 'T', hour:minute pattern.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                        aprove.ConfirmationDriverConfirmedDate = dateFormat.format(new Date());

                        String colApp[] = {"ConfirmationId", "ConfirmationDriverId", "ConfirmationDriverName", "ConfirmationDriverConfirmedDate", "ConfirmationSupervisorId"};
                        String valApp[] = {aprove.ConfirmationId, String.valueOf(aprove.ConfirmationDriverId), aprove.ConfirmationDriverName, aprove.ConfirmationDriverConfirmedDate, String.valueOf(aprove.ConfirmationSupervisorId)};
                        // The approval row links the confirmation and supervisor ids to the driver
                        // id and name read from the database.
                        db.InsertQueryIgnore("tbConfirmationAprove", colApp, valApp);
                    }
                    // The reload runs even when open() failed, and it refreshes the list before
                    // the dialog closes.
                    loadConfirmation();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Does nothing, so the system back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    // Newest visit first: by date, then by time; visits without a date last.
    @Override
    public int compare(Confirmation lhs, Confirmation rhs) {
        // Two dated visits on the same date are ordered by SupervisorVisitTime, later first;
        // otherwise the later date comes first.
        if (lhs.SupervisorVisitDate != null && rhs.SupervisorVisitDate != null) {
            if (lhs.SupervisorVisitDate.equals(rhs.SupervisorVisitDate)) {
                return rhs.SupervisorVisitTime.compareTo(lhs.SupervisorVisitTime);
            } else {
                return rhs.SupervisorVisitDate.compareTo(lhs.SupervisorVisitDate);
            }
        }
        // Example: lhs dated and rhs undated gives Boolean.compare(false, true) = -1, so lhs sorts
        // first; two undated visits compare equal.
        return Boolean.compare(lhs.SupervisorVisitDate == null, rhs.SupervisorVisitDate == null);
    }
}
