/*
 * Lists outlet deactivation requests that have come back with a review, read from the local
 * tblReviewedDeactivatedOutlet table. Each row is wrapped in a ReviewHolder for a RecyclerView;
 * when the table has no rows, an empty-state text is shown instead. Tapping a row opens a dialog
 * driven by the review state. Edit reopens the deactivation form for the pending request. Delete,
 * offered only for rejected reviews, removes the review from the local table, the server and the
 * list.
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
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;

import java.util.ArrayList;
import java.util.List;

public class ReviewedDeactivatedOutletsListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_deactivated_outlet_list_view;
    private ReviewListAdapter reviewListAdapter;
    /**
     * Created in initViews, which onCreate calls before loadReviews, the first reader of this
     * field.
     */
    private DbHandler dbHandler;
    private TextView review_deactivated_outlet_empty_view;


    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedDeactivatedOutletsListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reviewed_deactivated_outlets_list);

        initViews();
        loadReviews();
    }

    /**
     * Builds a new adapter over freshly read rows on every call, so an earlier adapter's positions
     * no longer apply.
     */
    private void loadReviews() {
        List<tblReviewedDeactivatedOutlet> list = dbHandler.selectTable(tblReviewedDeactivatedOutlet.class);
        List<ReviewHolder> holders = new ArrayList<>();

        for (tblReviewedDeactivatedOutlet item: list) {
            // The row label here is the reviewer's name, and the date is the request date; the
            // entity itself travels in the holder for the click handler to cast back.
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item, item.reviewerName, item.requestDate, item.state);
            holders.add(reviewHolder);
        }

        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_deactivated_outlet_list_view.setAdapter(reviewListAdapter);
        review_deactivated_outlet_list_view.setLayoutManager(new LinearLayoutManager(this));

        if (list.isEmpty()) {
            review_deactivated_outlet_list_view.setVisibility(View.GONE);
            review_deactivated_outlet_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_deactivated_outlet_list_view.setVisibility(View.VISIBLE);
            review_deactivated_outlet_empty_view.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);
        review_deactivated_outlet_list_view = findViewById(R.id.review_deactivated_outlet_list_view);
        review_deactivated_outlet_empty_view = findViewById(R.id.review_deactivated_outlet_empty_view);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is null only before the first load. Each later resume rereads the table so
        // edits made in the deactivation form show up, including a repeat load right after
        // onCreate.
        if (reviewListAdapter != null) {
            loadReviews();
            reviewListAdapter.refreshList();
        }
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The cast to ReviewHolder holds because loadReviews fills the adapter only with holders.
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);

        if (plainHolder != null && plainHolder.entity != null) {
            tblReviewedDeactivatedOutlet review = (tblReviewedDeactivatedOutlet) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * The title is the state converted to text, and the body is the review's toString.
     */
    public void showDialog(final tblReviewedDeactivatedOutlet review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());

            // Edit appears only for NEED_EDIT_ID and opens the form with pendingId, so the
            // existing request is edited rather than a new one started.
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeactivateOutletActivity.start(ReviewedDeactivatedOutletsListActivity.this, review.pendingId);
                    }
                });
            }

            // The label is "delete" only for REJECTED_ID; for other states this button is "ok" and
            // only dismisses the dialog.
            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        //delete
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            // The steps run in order: local row, server request, list item. Any
                            // exception stops the remaining steps and shows a toast, and what
                            // already ran stays done.
                            dbHandler.deleteReviewEntity(tblReviewedDeactivatedOutlet.class, review.pendingId);
                            new ApiHandler(ReviewedDeactivatedOutletsListActivity.this).deleteContractReview(review.confirmationId);
                            // Removes by the position captured when the dialog was built.
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedDeactivatedOutletsListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.show();
        }
    }

    public void review_deactivated_outlet_b_back_click(View view) {
        finish();
    }
}
