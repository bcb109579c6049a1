/*
 * Base RecyclerView adapter that owns the hosting Activity, a raw List of rows and one click
 * listener. Subclasses create and bind their own holders, while this class supplies the row count,
 * layout inflation, indexed lookup and the change notifications after removal or refresh.
 */
package com.quatatra.jti.app.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Each adapter's holders report their clicks to the listener of their own adapter.
     */
    public RecyclerViewClickListener itemListener;
    private Activity mActivity;
    private List mList;


    public AbstractAdapter(Activity activity,List list
            ,RecyclerViewClickListener listener) {
        mActivity = activity;
        mList = list;
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public Activity getActivity() {
        return mActivity;
    }

    View getView(int item, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches each row itself, and the parent only
        // supplies layout params.
        return LayoutInflater.from(getActivity()).inflate(item,
                parent, false);
    }

    public List getList() {
        return mList;
    }

    public Object getItemAt(int i) {
        // An index at or past the end gives null, for example i = 3 on a three-item list.
        if (mList.size() <= i)
            return null;
        return mList.get(i);
    }

    public void removeItemAt(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        // After the removal, rows from position onward are rebound so that the positions they show
        // match the shorter list.
        notifyItemRangeChanged(position, mList.size());
    }
    public void  refreshList() {
        notifyDataSetChanged();
    }

}
