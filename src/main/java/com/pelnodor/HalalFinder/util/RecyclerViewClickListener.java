/*
 * Receives a tapped row's view and layout position from AdvanceRecyclerAdapter.
 */
package com.pelnodor.HalalFinder.util;

import android.view.View;

public interface RecyclerViewClickListener {
    public void recyclerViewListClicked(View v, int position);
}
