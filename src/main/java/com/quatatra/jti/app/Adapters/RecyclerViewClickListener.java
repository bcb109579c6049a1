/*
 * Callback through which adapter rows report the tapped view and its row position.
 */
package com.quatatra.jti.app.Adapters;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position);
}
