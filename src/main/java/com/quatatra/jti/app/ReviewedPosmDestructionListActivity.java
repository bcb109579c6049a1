/*
 * Shows the locally stored POSM destruction reviews as a list and lets the user act on one by
 * tapping it. onCreate binds the views and the DbHandler, then loadReviews turns every
 * tblReviewedPosmDestruction row into a ReviewHolder for a fresh ReviewListAdapter, and onResume
 * repeats that load. A tap goes through recyclerViewListClicked to showDialog, which offers
 * editing for reviews that need changes and deletion for rejected ones. The adapter, database
 * handler and views are fields shared by all of these steps, so initViews has to run before any
 * load.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Adapters.RecyclerViewClickListener;
import com.quatatra.jti.app.Adapters.ReviewListAdapter;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.ReviewStatesHandler;
import com.quatatra.jti.app.census.models.datebase.ReviewHolder;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the adapter as the click listener, so row taps come back to
 * recyclerViewListClicked.
 */
public class ReviewedPosmDestructionListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_posm_destruction_list_view;
    private TextView review_posm_destruction_empty_view;
    private DbHandler dbHandler;
    /**
     * A new instance replaces this on every loadReviews call; clicks and dialog buttons read
     * whichever one is current.
     */
    private ReviewListAdapter reviewListAdapter;

    /**
     * Launches this screen from any context; no extras are attached.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedPosmDestructionListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewed_posm_destruction_list);
        // initViews must come first, because loadReviews reads dbHandler and both views, which
        // stay null until it runs.
        initViews();
        loadReviews();
    }

    /**
     * Reads every row of the table, wraps each as a ReviewHolder titled with its POSM description,
     * and binds a new adapter with a vertical list layout.
     */
    private void loadReviews() {
        List<tblReviewedPosmDestruction> list = dbHandler.selectTable(tblReviewedPosmDestruction.class);
        List<ReviewHolder> holders = new ArrayList<>();
        for (tblReviewedPosmDestruction item : list) {
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item,
                    item.posm_description,
                    item.reviewDate, item.state);
            holders.add(reviewHolder);
        }
        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_posm_destruction_list_view.setAdapter(reviewListAdapter);
        review_posm_destruction_list_view.setLayoutManager(new LinearLayoutManager(this));
        // Exactly one of list and empty text is visible: zero rows hides the list and shows the
        // empty message, any rows do the reverse.
        if (list.isEmpty()) {
            review_posm_destruction_list_view.setVisibility(View.GONE);
            review_posm_destruction_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_posm_destruction_list_view.setVisibility(View.VISIBLE);
            review_posm_destruction_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void recyclerViewListClicked(View v, final int position) {
        // The position comes from the adapter callback; a missing holder or one without an entity
        // opens no dialog.
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);
        if (plainHolder != null && plainHolder.entity != null) {
            final tblReviewedPosmDestruction review = (tblReviewedPosmDestruction) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * The title is the state name from ReviewStatesHandler and the body is the entity's toString.
     * The buttons depend on state: NEED_EDIT_ID adds Edit, REJECTED_ID turns the negative button
     * into Delete, and any other state shows only OK, which just closes the dialog.
     */
    public void showDialog(final tblReviewedPosmDestruction review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                // Navigate to Data Entry to correct.
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the data entry screen for the pending record behind this review,
                        // identified by its pendingId.
                        PosmDestructionActivity.start(ReviewedPosmDestructionListActivity.this, review.pendingId);
                    }
                });
            }

            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The steps run in order: remove the local row by pendingId, tell the
                        // server by confirmationId, then drop the row from the list. An exception
                        // in any step skips the later ones and shows the failure toast.
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            dbHandler.deleteReviewEntity(tblReviewedPosmDestruction.class, review.pendingId);
                            new ApiHandler(ReviewedPosmDestructionListActivity.this).deleteContractReview(review.confirmationId);
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedPosmDestructionListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Rebuilds the list from the database whenever the screen comes back, so a review corrected in
     * data entry shows its current state. The adapter is already set here once onCreate's load has
     * finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (reviewListAdapter != null) {
            loadReviews();
            reviewListAdapter.refreshList();
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);
        review_posm_destruction_list_view = (RecyclerView) findViewById(R.id.review_posm_destruction_list_view);
        review_posm_destruction_empty_view = (TextView) findViewById(R.id.review_posm_destruction_empty_view);
    }

    /**
     * Closes this screen and returns to the one that opened it.
     */
    public void review_posm_destruction_b_back_click(View view) {
        finish();
    }
}
