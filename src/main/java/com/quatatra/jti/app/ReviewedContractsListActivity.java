/*
 * Lists contract change requests that have come back with a review, read from the local
 * tblReviewedContract table, and lets the user act on one. Rows are wrapped in ReviewHolder
 * objects and shown in a RecyclerView; when the table has no rows, an empty-state text is shown
 * instead. Tapping a row opens a dialog whose buttons depend on the review state. Edit reopens the
 * contract form for the pending request. Delete, offered only for rejected reviews, removes the
 * review locally, on the server and from the list.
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
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;

import java.util.ArrayList;
import java.util.List;

public class ReviewedContractsListActivity extends AppCompatActivity implements RecyclerViewClickListener {

    private RecyclerView review_contract_list_view;
    private ReviewListAdapter reviewListAdapter;
    /**
     * Created in initViews, so initViews must run before loadReviews.
     */
    private DbHandler dbHandler;
    private TextView review_contract_empty_view;

    public static void start(Context context) {
        Intent starter = new Intent(context, ReviewedContractsListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reviewed_contracts_list);

        initViews();
        loadReviews();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so positions taken from
     * an earlier adapter do not carry over.
     */
    private void loadReviews() {
        List<tblReviewedContract> list = dbHandler.selectTable(tblReviewedContract.class);
        List<ReviewHolder> holders = new ArrayList<>();

        for (tblReviewedContract item: list) {
            // The holder keeps the entity itself, which the click handler casts back to
            // tblReviewedContract; the outlet name and request date are the label and date passed
            // for the row.
            ReviewHolder reviewHolder = new ReviewHolder(item.getId(), item, item.outlet_name, item.requestDate, item.state);
            holders.add(reviewHolder);
        }

        reviewListAdapter = new ReviewListAdapter(this, holders, this);
        review_contract_list_view.setAdapter(reviewListAdapter);
        review_contract_list_view.setLayoutManager(new LinearLayoutManager(this));

        if (list.isEmpty()) {
            review_contract_list_view.setVisibility(View.GONE);
            review_contract_empty_view.setVisibility(View.VISIBLE);
        } else {
            review_contract_list_view.setVisibility(View.VISIBLE);
            review_contract_empty_view.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        dbHandler = new DbHandler(this);
        review_contract_list_view = findViewById(R.id.review_contract_list_view);
        review_contract_empty_view = findViewById(R.id.review_contract_empty_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is null only until onCreate has loaded. After that, every resume rereads the
        // table so that changes saved by the edit screen appear, which also means a second load
        // right after the first onCreate.
        if (reviewListAdapter != null) {
            loadReviews();
            reviewListAdapter.refreshList();
        }
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        ReviewHolder plainHolder = (ReviewHolder) reviewListAdapter.getItemAt(position);

        if (plainHolder != null && plainHolder.entity != null) {
            tblReviewedContract review = (tblReviewedContract) plainHolder.entity;
            showDialog(review, position);
        }
    }

    /**
     * The dialog title is the state converted to text, and the message is the review's toString.
     */
    public void showDialog(final tblReviewedContract review, final int position) {
        if (review != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ReviewStatesHandler.convertState(review.state));
            builder.setMessage(review.toString());

            // Edit is offered only when the state is NEED_EDIT_ID; it passes pendingId so the form
            // opens the existing request.
            if (review.state == ReviewStatesHandler.NEED_EDIT_ID) {
                builder.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ContractActivity.start(ReviewedContractsListActivity.this, review.pendingId);
                    }
                });
            }

            // The negative button reads "delete" for rejected reviews and "ok" otherwise; for any
            // other state it only closes the dialog.
            builder.setNegativeButton(review.state == ReviewStatesHandler.REJECTED_ID ? R.string.delete : R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        //delete
                        if (review.state == ReviewStatesHandler.REJECTED_ID) {
                            // Removes the local row, then the server review, then the list item,
                            // in that order. An exception at any step skips the rest and shows a
                            // toast, and steps already done are not undone.
                            dbHandler.deleteReviewEntity(tblReviewedContract.class, review.pendingId);
                            new ApiHandler(ReviewedContractsListActivity.this).deleteContractReview(review.confirmationId);
                            // position is the one captured when the dialog was opened.
                            reviewListAdapter.removeItemAt(position);
                        }
                    } catch (Exception e) {
                        Toast.makeText(ReviewedContractsListActivity.this, R.string.delete_review_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            builder.show();
        }
    }

    public void review_contract_b_back_click(View view) {
        finish();
    }
}
