/*
 * Lists reviewed new-outlet requests from tblReviewedOutlet and lets the user edit or delete them.
 * initViews binds a first adapter over the raw table rows; loadReviews then replaces it with one
 * over ReviewHolder wrappers, which is what the click and removal code cast to. Instead of
 * reloading on resume, this screen starts the edit form for a result and, when that form returns
 * OK, removes the edited entry by its pendingId. The empty-state text is recomputed from the
 * adapter's list after loading and after each removal by id.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Adapters.RecyclerViewClickListener;
import com.quatatra.jti.app.Adapters.ReviewListAdapter;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.ReviewStatesHandler;
import com.quatatra.jti.app.census.NewOutletActivity1;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.datebase.ReviewHolder;
import com.quatatra.jti.app.census.models.datebase.tbDriver;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;

import java.util.ArrayList;
import java.util.List;

public class ReviewedOutletsListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_outlet_recycler_view;
    private ReviewListAdapter reviewListAdapter;
    private DbHandler dbHandler;
    private TextView review_outlet_empty_view;
    /**
     * Request code for the edit form; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int ACTIVITY_RESULY_REQUEST_CODE = 1;

    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedOutletsListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reviewed_outlets_list);

        initViews();
        loadReviews();
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);

        if (plainHolder != null && plainHolder.entity != null) {
            tblReviewedOutlet review = (tblReviewedOutlet) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * Only refreshes the existing adapter; the table is not reread here, so rows changed elsewhere
     * appear only after the activity is recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reviewListAdapter != null) {
            reviewListAdapter.refreshList();
        }
    }

    private void loadReviews() {
        List<tblReviewedOutlet> list = dbHandler.selectTable(tblReviewedOutlet.class);
        List<ReviewHolder> holders = new ArrayList<>();

        for (tblReviewedOutlet item: list) {
            // The label is New_OutletName and the date is reviewDate, not a request date.
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item, item.New_OutletName, item.reviewDate, item.state);
            holders.add(reviewHolder);
        }

        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_outlet_recycler_view.setAdapter(reviewListAdapter);
        review_outlet_recycler_view.setLayoutManager(new LinearLayoutManager(this));

        updateListEmptyIndicator();
    }

    /**
     * Reads the adapter's list rather than the table, so it reflects items already removed from
     * the adapter.
     */
    private void updateListEmptyIndicator() {
        if (reviewListAdapter.getList().isEmpty()) {
            review_outlet_recycler_view.setVisibility(View.GONE);
            review_outlet_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_outlet_recycler_view.setVisibility(View.VISIBLE);
            review_outlet_empty_view.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);

        // These raw rows fill the adapter only until loadReviews, called next in onCreate,
        // replaces it.
        List list = dbHandler.selectTable(tblReviewedOutlet.class);

        review_outlet_recycler_view = findViewById(R.id.review_outlet_recycler_view);
        reviewListAdapter = new ReviewListAdapter(this, list, this);
        review_outlet_recycler_view.setAdapter(reviewListAdapter);
        review_outlet_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Must be found before loadReviews calls updateListEmptyIndicator, which uses it.
        review_outlet_empty_view = findViewById(R.id.review_outlet_empty_view);
    }

    public void showDialog(final tblReviewedOutlet review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());

            // Edit is offered only for NEED_EDIT_ID.
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Builds the same session extra as the new outlet request button, plus
                        // "__id" carrying pendingId so the form opens the existing request;
                        // LoginActivity.Driver must be set.
                        Intent intent = new Intent(ReviewedOutletsListActivity.this, NewOutletActivity1.class);
                        UserSession userSession = new UserSession();
                        tbDriver driver = new tbDriver();
                        driver.DriverId = LoginActivity.Driver.DriverId;
                        userSession.setDriver(driver);
                        intent.putExtra("EXTRA_USER", userSession);
                        intent.putExtra("__id", review.pendingId);
                        startActivityForResult(intent, ACTIVITY_RESULY_REQUEST_CODE);
                    }
                });
            }

            // The label is "delete" only for REJECTED_ID; for other states the button reads "ok"
            // and only closes the dialog.
            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        //delete
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            // Removes the local row, then the server review, then the list item.
                            // An exception at any step skips the rest and shows a toast, and
                            // earlier steps are not undone.
                            dbHandler.deleteReviewEntity(tblReviewedOutlet.class, review.pendingId);
                            new ApiHandler(ReviewedOutletsListActivity.this).deleteContractReview(review.confirmationId);
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedOutletsListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_RESULY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The form is expected to return the pendingId it edited under "__id"; a null or empty
            // id removes nothing.
            String entityId = data.getStringExtra("__id");

            if (!TextUtils.isEmpty(entityId)) {
                removeItemById(entityId);
            }
        }
    }

    /**
     * Scans adapter positions in order, comparing pendingId, and stops at the first match, so with
     * duplicate ids only the first is removed. Example: with items whose ids are A, B and C,
     * entityId B removes position 1 and leaves A and C.
     */
    private void removeItemById(String entityId) {
        for(int i = 0; i < reviewListAdapter.getItemCount(); i++) {
            ReviewHolder reviewHolder = (ReviewHolder) reviewListAdapter.getItemAt(i);
            // The cast assumes each holder's entity is a tblReviewedOutlet, which loadReviews
            // ensures.
            if (reviewHolder != null && entityId.equals(((tblReviewedOutlet) reviewHolder.entity).pendingId)) {
                reviewListAdapter.removeItemAt(i);
                updateListEmptyIndicator();
                break;
            }
        }
    }


    public void review_outlet_b_back_click(View view) {
        finish();
    }
}
