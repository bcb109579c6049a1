/*
 * Lists the stored reviews of single POSM exchanges, each titled with its outlet name, and lets
 * the user open one in a dialog. onCreate binds the views and a DbHandler, then loadReviews
 * converts every tblReviewedPosmExchangeSingle row into a ReviewHolder and sets a fresh
 * ReviewListAdapter; onResume reloads in the same way. Tapping a row goes through
 * recyclerViewListClicked to showDialog. Depending on the review state, the dialog sends the user
 * to PosmExchangeSingleActivity for correction or deletes a rejected review locally and on the
 * server.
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
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click listener, so row taps come back to recyclerViewListClicked.
 */
public class ReviewedPosmExchangeSingleListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_posm_exchange_single_list_view;
    private TextView review_posm_exchange_single_empty_view;
    private DbHandler dbHandler;
    /**
     * Rebuilt on every load; the dialog's delete step removes rows from whichever adapter is
     * current.
     */
    private ReviewListAdapter reviewListAdapter;

    /**
     * Opens this screen from any context with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedPosmExchangeSingleListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_posm_exchange_single_list);
        // The views and dbHandler are bound before the first load, which reads all of them.
        initViews();
        loadReviews();
    }

    /**
     * Each row becomes a holder of id, entity, outlet name, review date and state, in database
     * order.
     */
    private void loadReviews() {
        List<tblReviewedPosmExchangeSingle> list = dbHandler.selectTable(tblReviewedPosmExchangeSingle.class);
        List<ReviewHolder> holders = new ArrayList<>();
        for (tblReviewedPosmExchangeSingle item : list) {
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item,
                    item.outlet_name,
                    item.reviewDate, item.state);
            holders.add(reviewHolder);
        }
        // A new adapter is built on every call rather than updating the old one, so the list
        // always mirrors the table at load time.
        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_posm_exchange_single_list_view.setAdapter(reviewListAdapter);
        review_posm_exchange_single_list_view.setLayoutManager(new LinearLayoutManager(this));
        // Zero rows shows only the empty text; one or more rows shows only the list.
        if (list.isEmpty()) {
            review_posm_exchange_single_list_view.setVisibility(View.GONE);
            review_posm_exchange_single_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_posm_exchange_single_list_view.setVisibility(View.VISIBLE);
            review_posm_exchange_single_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void recyclerViewListClicked(View v, final int position) {
        // Holders without an entity are skipped, so such rows open nothing.
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);
        if (plainHolder != null && plainHolder.entity != null) {
            final tblReviewedPosmExchangeSingle review = (tblReviewedPosmExchangeSingle) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * The dialog title comes from the state, and the message is the entity's toString. Edit
     * appears only for NEED_EDIT_ID. The negative button reads Delete for REJECTED_ID and OK
     * otherwise, and OK only dismisses.
     */
    public void showDialog(final tblReviewedPosmExchangeSingle review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                // Navigate to Data Entry to correct.
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Edit passes the review's pendingId so the exchange entry screen can load
                        // the record to correct.
                        PosmExchangeSingleActivity.start(ReviewedPosmExchangeSingleListActivity.this, review.pendingId);
                    }
                });
            }

            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // Deletion runs local row by pendingId, then the server call by
                        // confirmationId, then the list removal; if any step throws, the remaining
                        // ones are skipped and a failure toast appears.
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            dbHandler.deleteReviewEntity(tblReviewedPosmExchangeSingle.class, review.pendingId);
                            new ApiHandler(ReviewedPosmExchangeSingleListActivity.this).deleteContractReview(review.confirmationId);
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedPosmExchangeSingleListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.show();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so returning from the edit screen shows fresh states; the adapter
        // is set once onCreate's load has completed.
        if (reviewListAdapter != null) {
            loadReviews();
            reviewListAdapter.refreshList();
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);
        review_posm_exchange_single_list_view = (RecyclerView) findViewById(R.id.review_posm_exchange_single_list_view);
        review_posm_exchange_single_empty_view = (TextView) findViewById(R.id.review_posm_exchange_single_empty_view);
    }

    /**
     * Back button handler: finishes this screen.
     */
    public void review_posm_exchange_b_back_click(View view) {
        finish();
    }

}
