package com.quatatra.jti.app.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Util.GlobalStatics;
import com.quatatra.jti.app.Handler.ReviewStatesHandler;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.census.models.datebase.ReviewHolder;

import java.util.List;

/**
 * Shows ReviewHolder items with date, name, state text and an icon chosen by stateId.
 */
public class ReviewListAdapter extends AbstractAdapter {

    public ReviewListAdapter(Activity activity, List list , RecyclerViewClickListener listener) {
        super(activity, list,listener);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ReviewViewHolder(getView(R.layout.item_review, parent));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewViewHolder vh = (ReviewViewHolder) holder;
        // The cast assumes every list entry is a ReviewHolder. A null from getItemAt would
        // fail on the next line.
        ReviewHolder currentReview =  (ReviewHolder) getItemAt(position);

        vh.date.setText(GlobalStatics.formatJodaTimeString(currentReview.date));
        vh.name.setText(currentReview.name);
        vh.state.setText(ReviewStatesHandler.convertState(currentReview.stateId));
        // Accepted and rejected reviews get their own icons. Every other value, including unknown
        // ones, falls back to the pen icon.
        int icon = 0;
        switch (currentReview.stateId){
            case ReviewStatesHandler.ACCEPTED_ID:
                icon = R.drawable.ic_check;
                break;
            case ReviewStatesHandler.REJECTED_ID:
                icon = R.drawable.ic_denied;
                break;
            default:
                icon=R.drawable.ic_pen;
                break;
        }
        vh.icon.setImageResource(icon);
        // Keeps the bound item on the holder so it stays reachable after rebinding.
        vh.tag = currentReview;
    }

    /**
     * Clicks go to the itemListener of the adapter that made the holder.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, date, state;
        ImageView icon;

        Object tag;

        ReviewViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.review_item_name);
            date = itemView.findViewById(R.id.review_item_date);
            state = itemView.findViewById(R.id.review_item_state);
            icon = itemView.findViewById(R.id.review_item_iv_icon);
            itemView.setOnClickListener(this); // Not the best way but ok
        }

        @Override
        public void onClick(View v) {
            // The layout position can lag the adapter position right after removeItemAt, until the
            // next layout pass.
            itemListener.recyclerViewListClicked(v, this.getLayoutPosition());
        }
    }
}
