/*
 * Lists the stored POSM reviews, each titled with the reviewed material's name, and opens a dialog
 * for the tapped review. onCreate binds the views and DbHandler, then loadReviews reads every
 * tblReviewedPosm row, looks up its material, and fills a fresh ReviewListAdapter; onResume
 * reloads the same way. From the dialog, reviews needing changes go back to PosmActivity for
 * editing, and rejected ones can be deleted locally and on the server.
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
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.ReviewStatesHandler;
import com.quatatra.jti.app.census.models.datebase.ReviewHolder;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the adapter as its click listener, so taps arrive in recyclerViewListClicked.
 */
public class ReviewedPosmListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_posm_list_view;
    private TextView review_posm_empty_view;
    private DbHandler dbHandler;
    /**
     * Recreated by every loadReviews call; the click handler and dialog always use the current
     * instance.
     */
    private ReviewListAdapter reviewListAdapter;

    /**
     * Starts this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedPosmListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewed_posm_list);
        initViews();
        // Runs after initViews, since loading needs dbHandler and both views.
        loadReviews();
    }

    private void loadReviews() {
        List<tblReviewedPosm> list = dbHandler.selectTable(tblReviewedPosm.class);
        List<ReviewHolder> holders = new ArrayList<>();
        for (tblReviewedPosm item : list) {
            // Each row needs an extra material lookup by posmId.
            AllPOSMaterial material = dbHandler.getPosmMaterialById(item.posmId);
            // The material name is used as the title; when the lookup returns null, the title
            // falls back to the reviewer's name.
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item, material != null ? material.POSMaterialName : item.reviewerName, item.reviewDate, item.state);
            holders.add(reviewHolder);
        }
        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_posm_list_view.setAdapter(reviewListAdapter);
        review_posm_list_view.setLayoutManager(new LinearLayoutManager(this));
        // With zero rows only the empty text is shown; otherwise only the list is.
        if (list.isEmpty()) {
            review_posm_list_view.setVisibility(View.GONE);
            review_posm_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_posm_list_view.setVisibility(View.VISIBLE);
            review_posm_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void recyclerViewListClicked(View v, final int position) {
        // Nothing opens if the adapter has no holder at this position or the holder has no entity.
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);
        if (plainHolder != null && plainHolder.entity != null) {
            final tblReviewedPosm review = (tblReviewedPosm) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * The title is the readable state name and the message is the review's toString. NEED_EDIT_ID
     * adds an Edit button. REJECTED_ID labels the negative button Delete; for any other state it
     * is an OK that only closes.
     */
    public void showDialog(final tblReviewedPosm review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                // Navigate to Data Entry to correct.
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reopens the POSM entry screen on the pending record named by pendingId
                        // so it can be corrected.
                        PosmActivity.start(ReviewedPosmListActivity.this, review.pendingId);
                    }
                });
            }
            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // The local delete by pendingId comes first, then the server delete by
                        // confirmationId, then the list removal. An exception stops the remaining
                        // steps and shows the failure toast.
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            dbHandler.deleteReviewEntity(tblReviewedPosm.class, review.pendingId);
                            new ApiHandler(ReviewedPosmListActivity.this).deleteContractReview(review.confirmationId);
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedPosmListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database on every resume, so changes made in PosmActivity appear on
        // return. The adapter is non-null once onCreate's load has run.
        if (reviewListAdapter != null) {
            loadReviews();
            reviewListAdapter.refreshList();
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);
        review_posm_list_view = (RecyclerView) findViewById(R.id.review_posm_list_view);
        review_posm_empty_view = (TextView) findViewById(R.id.review_posm_empty_view);
    }

    /**
     * Finishes this screen.
     */
    public void review_posm_b_back_click(View view) {
        finish();
    }
}
